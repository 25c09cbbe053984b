/*
 * Drives ExampleActivity under Robolectric through start, stop, pause, resume and unrelated deep
 * links. Each test checks what reaches the permission request, the location service, the GPS
 * request and the page's WebView. Each test builds on the Launcher helpers, and tearDown destroys
 * any service left running, because its controller is static.
 */
package app.example;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static app.example.Launcher.allowPermissions;
import static app.example.Launcher.fix;
import static app.example.Launcher.lastScript;
import static app.example.Launcher.open;
import static app.example.Launcher.runStartedServices;
import static app.example.Launcher.service;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.Uri;

import app.backgroundlocation.BackgroundLocationPlugin;
import app.backgroundlocation.LocationResourceIds;

import io.gonative.android.plugins.backgroundlocation.LocationService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {
    /**
     * Uses a mixed-case Start, with callback and interval given as plain query parameters. The
     * tests expect this link to request permissions with code 1991 and to start updates every 5000
     * ms.
     */
    private static final String START = "example://backgroundLocation/Start?callback=onFix&interval=5000";

    @After
    public void tearDown() {
        // Without this, a service still running from one test would take the next test's start
        // intents.
        Launcher.destroyService();
    }

    @Test
    public void startLinkSendsEachFixToTheCallback() {
        ActivityController<ExampleActivity> host = open(START);
        ShadowActivity.PermissionsRequest request = shadowOf(host.get()).getLastRequestedPermission();
        // The same code PermissionHelperTest expects for every request.
        assertEquals(1991, request.requestCode);
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        allowPermissions(host.get());
        runStartedServices();
        // The notification icon must be the run-time id from LocationResourceIds, and it must
        // resolve to a drawable.
        int icon = shadowOf(service()).getLastForegroundNotification().getSmallIcon().getResId();
        assertEquals(LocationResourceIds.resourceId, icon);
        assertNotNull(host.get().getDrawable(icon));
        // The interval query parameter arrives as a GPS request interval of 5000.
        assertEquals(5000, locationRequest().getIntervalMillis());

        fix(1.5, -2.25, 60_000);
        assertEquals("onFix({\"latitude\":1.5,\"longitude\":-2.25,\"accuracy\":5,\"timestamp\":60000})",
                lastScript(host.get()));
    }

    @Test
    public void deniedFineLocationStartsNothing() {
        ActivityController<ExampleActivity> host = open(START);
        ShadowActivity.PermissionsRequest request = shadowOf(host.get()).getLastRequestedPermission();
        // Fine location denied, coarse granted: only index 0 is checked, so no service is started.
        host.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PERMISSION_DENIED, PERMISSION_GRANTED});
        assertNull(nextStartedService());
    }

    @Test
    public void configThatIsNotAJsonObjectStartsNothing() {
        ActivityController<ExampleActivity> host =
                open("example://backgroundLocation/start?data=" + Uri.encode("[\"onFix\"]"));
        assertNull(shadowOf(host.get()).getLastRequestedPermission());
        assertNull(nextStartedService());
    }

    @Test
    public void stopLinkFromNewIntentEndsTrackingForGood() {
        ActivityController<ExampleActivity> host = open(START);
        allowPermissions(host.get());
        runStartedServices();
        LocationService service = service();

        // The stop link arrives as a new intent, which ExampleActivity passes to the plugin just
        // as it does the launch link.
        host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("example://backgroundLocation/stop")));
        runStartedServices();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        fix(1, 1, 60_000);
        // No fix was fed before the stop, so a null last script shows that this one was not
        // delivered.
        assertNull(lastScript(host.get()));

        // runStartedServices destroyed the stopped service, so running is false and the pause and
        // resume actions start no new service.
        host.pause().resume();
        assertNull(nextStartedService());
    }

    @Test
    public void pauseHoldsFixesBackAndResumeSendsThemToTheNewestActivity() {
        // The config is a JSON object under data with no interval, so the default of 10000 ms
        // applies.
        String config = Uri.encode("{\"callback\":\"cb\"}");
        ActivityController<ExampleActivity> host = open("example://backgroundLocation/start?data=" + config);
        allowPermissions(host.get());
        runStartedServices();

        host.pause();
        // Delivers the pause action, which removes the GPS updates.
        runStartedServices();
        fix(1, 1, 60_000);
        assertNull(lastScript(host.get()));

        host.resume();
        runStartedServices();
        // The request made after resume reuses the stored interval.
        assertEquals(10000, locationRequest().getIntervalMillis());
        fix(2, 2, 120_000);
        assertEquals("cb({\"latitude\":2,\"longitude\":2,\"accuracy\":5,\"timestamp\":120000})",
                lastScript(host.get()));

        host.pause();
        // A new activity with no link, as after recreation. Its resume is expected to point fixes
        // at its own page while the old page stays paused.
        ActivityController<ExampleActivity> recreated = open(null);
        runStartedServices();
        fix(3, 3, 180_000);
        assertEquals("cb({\"latitude\":3,\"longitude\":3,\"accuracy\":5,\"timestamp\":180000})",
                lastScript(recreated.get()));
    }

    @Test
    public void otherLinksNeitherStartNorStopTracking() {
        ActivityController<ExampleActivity> host = open(START);
        allowPermissions(host.get());
        runStartedServices();

        for (String link : new String[] {
                "example://elsewhere/stop", "example://backgroundLocation/pause", "example://backgroundLocation"}) {
            host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            // A fresh plugin must report each of these links as not handled.
            assertFalse(link, new BackgroundLocationPlugin().handleDeepLink(host.get(), Uri.parse(link), new JSONObject()));
        }
        // None of the three links, including the pause link, sent any intent to the service.
        assertNull(nextStartedService());
        fix(1, 1, 60_000);
        // Tracking still runs, since the fix reaches the page.
        assertNotNull(lastScript(host.get()));
    }

    private static Intent nextStartedService() {
        // peek leaves the intent queued, unlike getNextStartedService.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
    }

    private static LocationRequest locationRequest() {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The first GPS request the shadow location manager recorded.
        return shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
    }
}
