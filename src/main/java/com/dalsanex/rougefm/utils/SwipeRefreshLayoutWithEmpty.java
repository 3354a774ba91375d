/*
 * A SwipeRefreshLayout that decides whether the pull-to-refresh gesture may start by checking only
 * the visible one of two views inside a child container, so refresh works with either view shown.
 * canChildScrollUp asks getContainer for the first ViewGroup child, which is cached after the
 * first lookup, then tests that container's first child if visible, otherwise its second.
 */
package com.dalsanex.rougefm.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutWithEmpty extends SwipeRefreshLayout {
    private ViewGroup container;

    public SwipeRefreshLayoutWithEmpty(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutWithEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scans the direct children in order and caches the first ViewGroup found. It throws if there
     * is none, or if that container does not hold exactly two children. Later layout changes are
     * not rechecked once the container is cached.
     */
    private ViewGroup getContainer() {
        if (container != null) {
            return container;
        }

        for (int i=0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewGroup) {
                container = (ViewGroup) getChildAt(i);
                if (container.getChildCount() != 2){
                    throw new RuntimeException("Container must have an empty view and content view");
                }
                break;
            }
        }

        if (container == null)
        {
            throw new RuntimeException("Container view not found");
        }

        return container;
    }

    /**
     * SwipeRefreshLayout starts a refresh only when this returns false. The result is true when
     * the chosen view can still scroll toward its top (direction -1). A first child that is
     * INVISIBLE or GONE hands the check to the second child.
     */
    @Override
    public boolean canChildScrollUp() {
        ViewGroup container = getContainer();

        View child;
        if (container == null) {
            return false;
        } else {
            View first_view = container.getChildAt(0);

            if(first_view.getVisibility() == View.VISIBLE) {
                child = first_view;
            } else {
                child = container.getChildAt(1);
            }
        }

        return ViewCompat.canScrollVertically(child, -1);
    }
}
