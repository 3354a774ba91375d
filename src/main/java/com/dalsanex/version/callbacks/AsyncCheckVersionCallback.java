package com.dalsanex.version.callbacks;

public interface AsyncCheckVersionCallback extends HNUpdateCallback {
    /**
     * @return true if the caller handles the update itself, so the default popup is not shown
     */
    boolean onCheckVersionFinished(boolean shouldShowUpdate);
}
