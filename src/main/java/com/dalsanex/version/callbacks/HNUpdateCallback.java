package com.dalsanex.version.callbacks;

public interface HNUpdateCallback {
    /**
     * Called when the update popup is closed without updating, or when none is needed.
     */
    void onDefaultPopupClosed();
}
