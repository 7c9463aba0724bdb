/*
 * Holds one PermissionFlow reference fixed at construction and has no behaviour of its own.
 */
package app.alarm.ui;

public final class PermissionHolder {
    public final PermissionFlow permissions;

    public PermissionHolder(PermissionFlow permissionFlow) {
        this.permissions = permissionFlow;
    }
}
