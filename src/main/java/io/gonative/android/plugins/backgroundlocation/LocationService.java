/*
 * Runs as a foreground service that asks the GPS provider for updates at the interval from its
 * start intent, turning each Location into a call of the page's callback. An intent without a
 * known action carries the interval and callback, posts the ongoing notification and starts
 * updates. Pause removes updates, resume requests them again with the stored interval, and stop
 * also drops the notification and ends the service. The static running flag, set in onCreate and
 * cleared in onDestroy, lets LocationManager avoid starting the service just to deliver an action.
 */
package io.gonative.android.plugins.backgroundlocation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.IBinder;

import app.backgroundlocation.LocationResourceIds;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tracks location in the foreground: asks for GPS updates every interval ms and calls the page's
 * callback with each fix. Stop, pause and resume come as intent actions.
 */
public class LocationService extends Service implements LocationListener {
    /**
     * Extra keys shared with LocationManager, which fills them from the config's interval and
     * callback.
     */
    static final String EXTRA_INTERVAL = "interval";
    static final String EXTRA_CALLBACK = "callback";
    /**
     * In milliseconds; used when the start intent has no interval.
     */
    static final long DEFAULT_INTERVAL = 10000;
    private static final String CHANNEL_ID = "background_location";

    static boolean running;

    /**
     * Kept from the start intent so that a resume after pause asks for the same interval and calls
     * the same callback.
     */
    private long interval;
    private String callback;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Pause and stop share the removal, so no fix arrives after either; only stop also ends
        // the foreground state and the service.
        if ("ACTION_STOP_LOCATION_SERVICE".equals(action) || "ACTION_PAUSE_LOCATION_SERVICE".equals(action)) {
            locationManager().removeUpdates(this);
            if ("ACTION_STOP_LOCATION_SERVICE".equals(action)) {
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
            }
        } else if ("ACTION_RESUME_LOCATION_SERVICE".equals(action)) {
            requestUpdates();
        } else {
            interval = intent.getLongExtra(EXTRA_INTERVAL, DEFAULT_INTERVAL);
            callback = intent.getStringExtra(EXTRA_CALLBACK);
            // LocationManager starts this through startForegroundService, which requires the
            // service to call startForeground soon after it starts.
            startForeground(1, notification());
            requestUpdates();
        }
        // The system does not recreate the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // LinkedHashMap keeps the key order in the script. A fix at 1.5, -2.25 with accuracy 5 at
        // time 60000 and callback onFix gives
        // onFix({"latitude":1.5,"longitude":-2.25,"accuracy":5,"timestamp":60000}).
        Map<String, Object> fix = new LinkedHashMap<>();
        fix.put("latitude", location.getLatitude());
        fix.put("longitude", location.getLongitude());
        fix.put("accuracy", location.getAccuracy());
        fix.put("timestamp", location.getTime());
        LocationManager.runJavascript(callback + "(" + new JSONObject(fix) + ")");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    private void requestUpdates() {
        // Minimum distance 0, so only the interval limits how often fixes come. The listener runs
        // on the looper of the calling thread, which is the main thread onStartCommand runs on.
        locationManager().requestLocationUpdates(
                android.location.LocationManager.GPS_PROVIDER, interval, 0, this);
    }

    /**
     * Fully qualified because this package's own LocationManager class hides the system one.
     */
    private android.location.LocationManager locationManager() {
        return getSystemService(android.location.LocationManager.class);
    }

    private Notification notification() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel with an existing id adds no second channel, so each start can do it.
        notificationManager.createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, "Location tracking", NotificationManager.IMPORTANCE_LOW));
        // Read at run time: LocationResourceIds.resourceId is not a compile-time constant.
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(LocationResourceIds.resourceId)
                .setContentTitle("Location tracking")
                .setOngoing(true)
                .build();
    }
}
