/*
 * Receives permission names and their grant results in matching order.
 */
package app.backgroundlocation;

public interface PermissionCallback {
    void onPermissionResult(String[] permissions, int[] grantResults);
}
