/*
 * Carries one boolean permission result, set once at construction and read back through
 * getPermission.
 */
package com.dalsanex.rougefm.service;

public class HasPermissionEvent {
    private boolean hasPermission;
    public HasPermissionEvent(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    public boolean getPermission() {
        return hasPermission;
    }
}
