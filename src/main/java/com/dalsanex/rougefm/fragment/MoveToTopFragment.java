/*
 * Gives fragments a public RecyclerView and a moveToTop call that jumps it to its first position
 * when set.
 */
package com.dalsanex.rougefm.fragment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public abstract class MoveToTopFragment extends Fragment {
    public RecyclerView recyclerView;

    public void moveToTop() {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }
}
