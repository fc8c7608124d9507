package com.quadarix.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Values to apply to a display rule in one step (MPDisplayRule.applyOptions): the set values of
 * the rule win over the target's own, and an icon, when given, replaces the target's icon.
 */
public class MPDisplayRuleOptions {
    @NonNull
    private final MPImmutableDisplayRule displayRule;
    /**
     * Null leaves the target's icon in place; it is package-private so it can be set after
     * construction.
     */
    @Nullable
    MPDisplayRule.IconSource icon;

    MPDisplayRuleOptions(@NonNull MPImmutableDisplayRule displayRule) {
        this.displayRule = displayRule;
    }

    @NonNull
    MPImmutableDisplayRule getDisplayRule() {
        return displayRule;
    }
}
