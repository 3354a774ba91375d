/*
 * Callback that receives the clicked view, its position and a slug.
 */
package com.dalsanex.rougefm.interfaces;

import android.view.View;

public interface IMyViewHolderClicks {
    void onItemClick(View caller, int position, String slug);
}
