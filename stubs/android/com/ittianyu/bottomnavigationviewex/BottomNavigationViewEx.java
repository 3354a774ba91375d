// Stand-in for BottomNavigationViewEx (com.github.ittianyu:BottomNavigationViewEx): material's
// BottomNavigationView with the helpers the app uses, mapped onto material's own settings.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: the items do not slide when one is selected. */
    public void enableAnimation(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** false: every item keeps its label (true: only the selected one shows it). */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable
                ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /** Selects the index-th menu item, so the item-selected listener runs. */
    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }
}
