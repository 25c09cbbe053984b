/*
 * Checks PermissionHelper against the host activity. Permissions already granted complete at once
 * with no system request. A system result completes pending requests only when its request code
 * and permission list match theirs exactly, in the same order, and only once. The shared callback
 * adds each grantResults array to results, so the list's size counts completions.
 */
package app.example;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.backgroundlocation.PermissionCallback;
import app.backgroundlocation.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String[] CAMERA_AND_MIC = {CAMERA, RECORD_AUDIO};
    private static final int[] BOTH_GRANTED = {PERMISSION_GRANTED, PERMISSION_GRANTED};

    private final List<int[]> results = new ArrayList<>();
    private final PermissionCallback callback = (permissions, grantResults) -> results.add(grantResults);
    private ExampleActivity host;

    @Before
    public void openHost() {
        // A host opened with no link, so the plugin makes no request of its own.
        host = Launcher.open(null).get();
    }

    @Test
    public void alreadyGrantedRunsTheCallbackAtOnce() {
        shadowOf(host.getApplication()).grantPermissions(CAMERA_AND_MIC);
        PermissionHelper.requestPermissions(host, CAMERA_AND_MIC, callback);
        assertArrayEquals(BOTH_GRANTED, results.get(0));
        // The helper made no system request.
        assertNull(shadowOf(host).getLastRequestedPermission());
    }

    @Test
    public void resultReachesEveryPendingRequestWithTheSamePermissionsOnce() {
        PermissionHelper.requestPermissions(host, CAMERA_AND_MIC, callback);
        // The same request made twice is sent with code 1991, and both stay pending.
        PermissionHelper.requestPermissions(host, CAMERA_AND_MIC, callback);
        assertEquals(1991, shadowOf(host).getLastRequestedPermission().requestCode);

        int[] grantResults = {PERMISSION_GRANTED, PERMISSION_DENIED};
        host.onRequestPermissionsResult(1991, CAMERA_AND_MIC, grantResults);
        assertEquals(2, results.size());
        // The callback receives the result array as given, denial included.
        assertArrayEquals(grantResults, results.get(1));

        host.onRequestPermissionsResult(1991, CAMERA_AND_MIC, grantResults);
        // The first result completed both requests, so a repeat completes nothing.
        assertEquals(2, results.size());
    }

    @Test
    public void resultWithAnotherCodeOrOtherPermissionsCompletesNothing() {
        PermissionHelper.requestPermissions(host, CAMERA_AND_MIC, callback);
        // Wrong code, then a subset, then the same permissions in another order.
        host.onRequestPermissionsResult(7, CAMERA_AND_MIC, BOTH_GRANTED);
        host.onRequestPermissionsResult(1991, new String[] {CAMERA}, new int[] {PERMISSION_GRANTED});
        host.onRequestPermissionsResult(1991, new String[] {RECORD_AUDIO, CAMERA}, BOTH_GRANTED);
        assertTrue(results.isEmpty());

        // The original request is still pending after the mismatches.
        host.onRequestPermissionsResult(1991, CAMERA_AND_MIC, BOTH_GRANTED);
        assertEquals(1, results.size());
    }
}
