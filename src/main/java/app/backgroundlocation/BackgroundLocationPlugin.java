/*
 * Starts and stops a background location service from `backgroundLocation` deep links, and pauses
 * or resumes it as the host activity pauses and resumes. Each request goes through one static
 * LocationManager that is created on first use and pointed at the current activity before every
 * call. Permission results that reach this plugin are passed on to PermissionHelper, which runs
 * the callbacks of its pending requests.
 */
package app.backgroundlocation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.plugin.PluginActivity;
import app.plugin.PluginBase;
import app.plugin.PluginContext;

import io.gonative.android.plugins.backgroundlocation.LocationManager;

import org.json.JSONObject;

public class BackgroundLocationPlugin extends PluginBase {
    /**
     * Static, so all plugin instances and recreated activities in the same process share one
     * manager and the tracking state it holds.
     */
    private static LocationManager locationManager;

    private void startLocationService(Activity mainActivity, String jsonString) {
        getLocationManager(mainActivity).startTracking(
                mainActivity,
                jsonString
        );
    }

    private void stopLocationService(Activity mainActivity) {
        getLocationManager(mainActivity).sendServiceAction(
                mainActivity,
                "ACTION_STOP_LOCATION_SERVICE"
        );
    }

    /**
     * Created lazily once, but setCurrentActivity is called with the current activity on every
     * lookup, not only at creation.
     */
    private LocationManager getLocationManager(Activity mainActivity) {
        if (locationManager == null) {
            locationManager = new LocationManager();
        }
        locationManager.setCurrentActivity(mainActivity);
        return locationManager;
    }

    private void pauseLocationService(Activity mainActivity) {
        getLocationManager(mainActivity).sendServiceAction(
                mainActivity,
                "ACTION_PAUSE_LOCATION_SERVICE"
        );
    }

    private void resumeLocationService(Activity mainActivity) {
        getLocationManager(mainActivity).sendServiceAction(
                mainActivity,
                "ACTION_RESUME_LOCATION_SERVICE"
        );
    }

    @Override
    public void init(PluginContext context) {

    }

    @Override
    public <T extends Activity & PluginActivity> void onWindowFocusChanged(T mainActivity, boolean hasFocus) {

    }

    @Override
    public <T extends Activity & PluginActivity> void onRequestPermissionsResult(T mainActivity, int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding, callbacks queued by PermissionHelper.requestPermissions would
        // never run or leave its pending list.
        PermissionHelper.dispatchPermissionResult(mainActivity, requestCode, permissions, grantResults);
    }

    @Override
    public <T extends Activity & PluginActivity> void onActivityResult(T mainActivity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public <T extends Activity & PluginActivity> boolean handleDeepLink(T mainActivity, Uri url, JSONObject data) {
        // Returning false for any other host leaves the link to other handlers.
        if (!"backgroundLocation".equals(url.getHost())) {
            return false;
        }
        // The path match ignores case, so "/START" also starts tracking.
        if ("/start".equalsIgnoreCase(url.getPath())) {
            String jsonString = data.toString();
            // optString gives "" for a missing key, so {"interval":5} sends the whole object's
            // text, while {"data":"{\"interval\":5}"} sends only the inner string.
            if (!data.optString("data").isEmpty()) {
                jsonString = data.optString("data");
            }
            startLocationService(mainActivity, jsonString);
            return true;
        }
        if ("/stop".equalsIgnoreCase(url.getPath())) {
            stopLocationService(mainActivity);
            return true;
        }
        // Paths other than /start and /stop under this host are not claimed.
        return false;
    }

    @Override
    public <T extends Activity & PluginActivity> void onDestroy(T mainActivity) {

    }

    @Override
    public <T extends Activity & PluginActivity> void onPause(final T mainActivity) {
        // Runs on every activity pause, whether or not tracking was ever started.
        pauseLocationService(mainActivity);
    }

    @Override
    public <T extends Activity & PluginActivity> void onResume(T mainActivity) {
        resumeLocationService(mainActivity);
    }


}
