/*
 * Reports, by its success flag, whether refreshing the update status worked.
 */
package com.dalsanex.version.callbacks;

public interface GetUpdateCallback {
    void onRefeshUpdateStatusFinished(boolean success);
}
