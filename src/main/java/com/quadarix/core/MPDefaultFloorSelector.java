/*
 * Shows a building's floors as a column of tappable text buttons. Each setter stores its piece of
 * state (floor list, selected index, user's floor index, shown flag, zoomed-out flag) and then
 * calls refresh. Because refresh restyles every button and recomputes visibility, the calls may
 * come in any order.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The floor selector the map control shows by default: a column of the building's floors, top
 * floor first, the selected one in bold on blue and marked selected, the user's floor with a dot. It
 * hides while the map is zoomed out beyond where locations show.
 */
public class MPDefaultFloorSelector extends LinearLayout implements MPFloorSelectorInterface {
    /**
     * Zoom levels below this hide the selector: at 15.5 it hides, and at 16 it may show.
     */
    private static final float MIN_ZOOM = 16f;
    private static final int SELECTED_COLOR = 0xFF3071D9;

    private final List<MPFloor> mFloors = new ArrayList<>();
    private OnFloorSelectionChangedListener mListener;
    /**
     * Integer.MAX_VALUE here and below stands for no floor; it matches a button only if a floor
     * has that index.
     */
    private int mSelectedFloorIndex = Integer.MAX_VALUE;
    private int mUserFloorIndex = Integer.MAX_VALUE;
    private boolean mShown;
    private boolean mZoomedOut;

    public MPDefaultFloorSelector(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // A column sized to its buttons at the map's end side, so the rest of the map takes taps.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        // Starts hidden. refresh shows it only once show(true) has been called, the zoom is at
        // least MIN_ZOOM and the list is non-empty.
        setVisibility(GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setOnFloorSelectionChangedListener(@Nullable OnFloorSelectionChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void setList(@Nullable List<MPFloor> floors) {
        mFloors.clear();
        if (floors != null) {
            mFloors.addAll(floors);
            // Sorts by floor index, highest first: indices 0, 2, 1 become 2, 1, 0, so the top
            // floor is the top button.
            mFloors.sort((a, b) -> Integer.compare(b.getFloorIndex(), a.getFloorIndex()));
        }
        // Buttons are rebuilt in list order, so child i always belongs to mFloors.get(i), which
        // refresh relies on.
        removeAllViews();
        for (MPFloor floor : mFloors) {
            TextView button = new TextView(getContext());
            button.setPadding(24, 16, 24, 16);
            button.setOnClickListener(v -> {
                // Selection is updated before the listener runs, so the listener sees the tapped
                // floor already styled as selected.
                setSelectedFloor(floor);
                if (mListener != null) mListener.onFloorSelectionChanged(floor);
            });
            addView(button);
        }
        refresh();
    }

    @Override
    public void show(boolean show, boolean animated) {
        mShown = show;
        refresh();
    }

    @Override
    public void setSelectedFloor(MPFloor floor) {
        // The floor must not be null; only its index is kept.
        setSelectedFloorByZIndex(floor.getFloorIndex());
    }

    @Override
    public void setSelectedFloorByZIndex(int floorIndex) {
        mSelectedFloorIndex = floorIndex;
        refresh();
    }

    @Override
    public void zoomLevelChanged(float zoom) {
        mZoomedOut = zoom < MIN_ZOOM;
        refresh();
    }

    @Override
    public boolean isAutoFloorChangeEnabled() {
        return true;
    }

    @Override
    public void setUserPositionFloor(int floorIndex) {
        mUserFloorIndex = floorIndex;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < mFloors.size(); i++) {
            MPFloor floor = mFloors.get(i);
            TextView button = (TextView) getChildAt(i);
            boolean selected = floor.getFloorIndex() == mSelectedFloorIndex;
            // A floor without a name shows its index, so an unnamed floor with index 2 reads 2.
            String name = floor.getName() != null ? floor.getName() : String.valueOf(floor.getFloorIndex());
            button.setText(floor.getFloorIndex() == mUserFloorIndex ? name + " \u2022" : name);
            button.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            button.setTextColor(selected ? Color.WHITE : Color.BLACK);
            button.setBackgroundColor(selected ? SELECTED_COLOR : Color.WHITE);
            button.setSelected(selected);
        }
        setVisibility(mShown && !mZoomedOut && !mFloors.isEmpty() ? VISIBLE : GONE);
    }
}
