/*
 * Asks for runtime permissions under the fixed request code 1991 and keeps callbacks in a static
 * pending list until the activity forwards the result to dispatchPermissionResult. A result is
 * matched to pending requests by comparing permission arrays element by element, in order. If
 * every permission is already granted, the system is not asked and the callback runs at once with
 * all results granted.
 */
package app.backgroundlocation;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.plugin.PluginActivity;

import java.util.ArrayList;
import java.util.Iterator;

// Simple helper to manage permission requests
public class PermissionHelper {

    /**
     * Shared by all callers; an entry leaves only when a result for an identical array is
     * dispatched, and requests without a callback are never added.
     */
    private static ArrayList<PendingPermissionRequest> pendingRequests = new ArrayList<>();

    // onRequestPermissionsResult callback should call
    // PermissionHelper.dispatchPermissionResult to notify us of a permission result
    public static <T extends Activity & PluginActivity> void dispatchPermissionResult(
            T mainActivity, int requestCode, String[] permissions, int[] grantResults
    ) {
        // check if this is from requestPermissions below (request code 1991)
        if (requestCode != 1991) {
            // Results under other request codes are ignored, so other components' permission
            // requests pass through untouched.
            return;
        }

        Iterator<PendingPermissionRequest> iter = pendingRequests.iterator();
        while (iter.hasNext()) {
            PendingPermissionRequest request = iter.next();

            if (request.permissions.length != permissions.length) {
                continue;
            }

            boolean match = true;
            // The comparison depends on order, so a pending {A, B} does not match a result for {B,
            // A}.
            for (int i = 0; i < request.permissions.length && i < permissions.length; i++) {
                if (!request.permissions[i].equals(permissions[i])) {
                    match = false;
                    break;
                }
            }

            // Every matching entry is called and removed, so two pending requests for the same
            // array both get the same result; iter.remove avoids a concurrent modification error
            // during the loop.
            if (match) {
                if (request.callback != null) request.callback.onPermissionResult(permissions, grantResults);
                iter.remove();
            }
        }
    }

    // Requests the given permissions; if all are already granted, reports the result right away.
    public static void requestPermissions(Activity mainActivity, String[] permissions, PermissionCallback callback) {
        boolean needsPermission = false;
        // One permission that is not granted is enough to ask for the whole array again.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(mainActivity, p)
                    != PackageManager.PERMISSION_GRANTED) {
                needsPermission = true;
                break;
            }
        }

        if (needsPermission) {
            if (callback != null) {
                pendingRequests.add(new PendingPermissionRequest(permissions, callback));
            }
            ActivityCompat.requestPermissions(
                    mainActivity,
                    permissions,
                    1991
            );
        } else {
            if (callback != null) {
                // For an empty permissions array, the loop above finds nothing missing and the
                // callback receives two empty arrays.
                int[] grantResults = new int[permissions.length];
                for (int i = 0; i < grantResults.length; i++) grantResults[i] = PackageManager.PERMISSION_GRANTED;
                callback.onPermissionResult(permissions, grantResults);
            }
        }
    }
}
