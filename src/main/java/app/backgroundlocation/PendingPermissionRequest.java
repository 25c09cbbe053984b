/*
 * Pairs a requested permission array with the callback run when its results arrive.
 */
package app.backgroundlocation;

class PendingPermissionRequest {
    String[] permissions;
    PermissionCallback callback;

    PendingPermissionRequest(String[] permissions, PermissionCallback callback) {
        this.permissions = permissions;
        this.callback = callback;
    }
}
