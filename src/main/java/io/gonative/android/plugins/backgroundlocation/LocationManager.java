/*
 * Turns a JSON config into a start intent for LocationService, asking for fine and coarse location
 * first. Afterwards it sends the service action intents, but only while the service's static
 * running flag is set. Fixes flow back through the static runJavascript, which the service calls
 * and which reaches whichever activity setCurrentActivity stored last.
 */
package io.gonative.android.plugins.backgroundlocation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.backgroundlocation.PermissionHelper;
import app.plugin.PluginActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the location service once location permission is granted, hands it the stop, pause and
 * resume actions, and hands each fix to the page of the current activity.
 */
public class LocationManager {
    /**
     * Static so the service, which holds no manager instance, can reach the page. Weak so a
     * destroyed activity can still be collected, after which fixes are dropped.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    // Remembers the activity whose page gets the fixes.
    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    // Starts tracking with the JSON config; a config that is not a JSON object starts nothing.
    public void startTracking(Activity activity, String json) {
        JSONObject config;
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        // Missing keys fall back: no interval gives 10000 ms and no callback gives an empty
        // string.
        Intent intent = new Intent(activity, LocationService.class)
                .putExtra(LocationService.EXTRA_INTERVAL, config.optLong("interval", LocationService.DEFAULT_INTERVAL))
                .putExtra(LocationService.EXTRA_CALLBACK, config.optString("callback"));
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // The intent is built before asking, so the callback only has to start it. A denied fine
        // location starts nothing even when coarse is granted.
        PermissionHelper.requestPermissions(activity, permissions, (granted, grantResults) -> {
            // Index 0 is fine location.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContextCompat.startForegroundService(activity, intent);
            }
        });
    }

    // Hands a stop, pause or resume action to the service; while it is not running, nothing starts.
    public void sendServiceAction(Activity activity, String action) {
        // Without this check, startService would create a fresh service whose interval and
        // callback were never set.
        if (LocationService.running) {
            activity.startService(new Intent(activity, LocationService.class).setAction(action));
        }
    }

    static void runJavascript(String js) {
        // The stored activity must implement PluginActivity, or the cast throws.
        Activity activity = currentActivity.get();
        if (activity != null) {
            ((PluginActivity) activity).runJavascript(js);
        }
    }
}
