package com.quadarix.core;

/**
 * The user's position on the map: the latest position result, shown again on refresh by the map
 * provider's position presenter, with the solution's position indicator rule.
 */
final class PositionIndicator {
    private final MPIMapConfig mConfig;
    /**
     * Read once into a local in refresh, so the null check and the update see the same result.
     */
    private volatile MPPositionResultInterface mPositionResult;
    private MPDisplayRule mDisplayRule;

    PositionIndicator(MPIMapConfig config) {
        mConfig = config;
    }

    void setPositionResult(MPPositionResultInterface positionResult) {
        mPositionResult = positionResult;
        refresh();
    }

    /** Shows the latest position, visible if the config shows the user's position. */
    void refresh() {
        MPIPositionPresenter presenter = mConfig.mMapProvider != null ? mConfig.mMapProvider.getPositionPresenter() : null;
        MPPositionResultInterface positionResult = mPositionResult;
        // Nothing is shown until there is a provider with a presenter and a first position.
        if (presenter == null || positionResult == null) return;
        DisplayRuleManager rules = QuadaRix.getInternal().getDisplayRuleManager().get();
        MPDisplayRule rule = rules != null ? rules.getDisplayRule(MPSolutionDisplayRule.POSITION_INDICATOR) : null;
        // The presenter only hears the rule when it changes, compared by identity; a null rule is
        // passed on too.
        if (rule != mDisplayRule) {
            mDisplayRule = rule;
            presenter.updateDisplayRule(rule);
        }
        presenter.update(positionResult, mConfig.mShowUserPosition, 1f);
    }
}
