/*
 * Holds the one LocationService controller and the start-id counter as static state shared with
 * the tests. For a start link to lead to a running service, open, allowPermissions and
 * runStartedServices must be called in that order, and destroyService must run between tests. The
 * run test reads the link and the fixes from system properties, with defaults, and prints a script
 * only when it differs from the one before.
 */
package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.gonative.android.plugins.backgroundlocation.LocationService;

import java.util.Arrays;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command: mvn -q test -Dtest=Launcher -Dlink='…' -Dfixes='lat,lon;lat,lon'.
 * Robolectric stands in for the device: it opens the example activity with the link, allows the
 * permission request, runs the services the activity started, feeds each fix through its location
 * manager and prints each script the page ran. The tests drive the device through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Null whenever no service runs. runStartedServices creates it on the first intent and reuses
     * it after, as Android hands later intents to the same running service.
     */
    private static ServiceController<LocationService> service;
    /**
     * Never reset, so ids keep rising across tests.
     */
    private static int startId;

    @Test
    public void run() {
        String link = System.getProperty("link", "example://backgroundLocation/start?callback=onLocation");
        String fixes = System.getProperty("fixes", "52.52,13.405;48.8566,2.3522");
        ActivityController<ExampleActivity> host = open(link);
        allowPermissions(host.get());
        runStartedServices();
        String last = null;
        // A fix an hour after the last, so that no update interval holds one back.
        long time = 1_800_000_000_000L;
        for (String fix : fixes.split(";")) {
            // Each fix is written lat,lon; a malformed pair throws and fails the run.
            String[] latLon = fix.split(",");
            // The first fix gets time 1_800_003_600_000, and each one after it is another hour
            // later.
            fix(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), time += 3_600_000);
            String script = lastScript(host.get());
            // A fix that never reaches the page leaves the last script unchanged, so that script
            // is not printed twice.
            if (!Objects.equals(script, last)) {
                System.out.println(script);
            }
            last = script;
        }
    }

    // Destroys the service a test left running, so that the next one starts from nothing.
    static void destroyService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    static ActivityController<ExampleActivity> open(String link) {
        // A null link gives an intent with no data, which the activity ignores.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        // setup runs create, start, post-create, resume and visible, so the launch link is handled
        // and onResume has run before this returns.
        return Robolectric.buildActivity(ExampleActivity.class, intent).setup();
    }

    // Answers the last permission request, if there is one, as a person who allows it.
    static void allowPermissions(ExampleActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        // Granting in the shadow application as well keeps later permission checks consistent with
        // the result reported below.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Calls the activity directly, as the system would, so the host forwards the result to the
        // plugin.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    // Delivers each intent started for the location service, as Android would, and destroys the
    // service once it stops itself.
    static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(LocationService.class, intent).create();
            }
            // Each command gets a new, higher start id.
            service.withIntent(intent).startCommand(0, ++startId);
            // Destroying the service clears LocationService.running, so later pause or resume
            // actions start nothing.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
    }

    static LocationService service() {
        // Throws when no service is running.
        return service.get();
    }

    static void fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(time);
        // Derives elapsed realtime in nanoseconds from the millisecond time, so fixes an hour
        // apart are also an hour apart on that clock.
        location.setElapsedRealtimeNanos(time * 1_000_000);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling the main looper delivers the fix to the listener, and through the host to the
        // WebView, before lastScript reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastScript(ExampleActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is the content view's only child, as ExampleActivity sets it. The result is
        // null until a script has run.
        return shadowOf((WebView) content.getChildAt(0)).getLastEvaluatedJavascript();
    }
}
