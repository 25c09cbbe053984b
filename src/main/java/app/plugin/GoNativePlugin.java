/*
 * Defines the lifecycle, page, request and deep-link hooks a host calls on a plugin. Each hook
 * takes the host's main activity typed as both an Activity and a PluginActivity, so a plugin can
 * use it for Android calls and to run scripts in the page. Every plugin must implement the
 * abstract hooks, while the default ones cost nothing unless overridden. The example host calls
 * only the one-argument init, isEnabled, handleDeepLink, onPause, onResume and
 * onRequestPermissionsResult, and the last four only while isEnabled returns true.
 */
package app.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

import org.json.JSONObject;

/**
 * The hooks through which the host drives a plugin. The hooks with a body here do nothing or
 * return false unless a plugin overrides them.
 */
public interface GoNativePlugin {
    /**
     * Takes the Application as well as the context; ExampleActivity calls the one-argument
     * overload instead.
     */
    void init(Application application, PluginContext context);

    /**
     * Empty by default, so a plugin that implements only the two-argument init does no setup when
     * a host calls this one.
     */
    default void init(PluginContext context) {}

    /**
     * Hosts check this before forwarding deep links, pauses, resumes and permission results.
     */
    boolean isEnabled();

    <T extends Activity & PluginActivity> void onStart(T mainActivity);

    <T extends Activity & PluginActivity> boolean handleUrlLoading(T mainActivity, Uri url, JSONObject query, String postBody);

    <T extends Activity & PluginActivity> void onPostCreate(T mainActivity);

    <T extends Activity & PluginActivity> void onWebViewCreated(T mainActivity, WebView webview);

    <T extends Activity & PluginActivity> void onStop(T mainActivity);

    Map<String, Object> getConstants();

    <T extends Activity & PluginActivity> void onRestart(T mainActivity);

    <T extends Activity & PluginActivity> void onNewIntent(T mainActivity, Intent intent);

    boolean onKeyDown(int keyCode, KeyEvent keyEvent);

    <T extends Activity & PluginActivity> void onPageStarted(T mainActivity, Map headers, String url);

    <T extends Activity & PluginActivity> void onCreate(T mainActivity, Bundle savedInstanceState, boolean firstPageLoad);

    <T extends Activity & PluginActivity> WebResourceResponse shouldInterceptRequest(T mainActivity, WebResourceRequest request);

    <T extends Activity & PluginActivity> Map<String, String> getHeaders(T mainActivity, boolean forMainPage);

    <T extends Activity & PluginActivity> void onStateChanged(T mainActivity, boolean enabled);

    default <T extends Activity & PluginActivity> void onWindowFocusChanged(T mainActivity, boolean hasFocus) {}

    default <T extends Activity & PluginActivity> void onRequestPermissionsResult(T mainActivity, int requestCode, String[] permissions, int[] grantResults) {}

    default <T extends Activity & PluginActivity> void onActivityResult(T mainActivity, int requestCode, int resultCode, Intent intent) {}

    /**
     * Returning false means the link was not handled; LocationTrackingTest expects this for links
     * outside the plugin's own.
     */
    default <T extends Activity & PluginActivity> boolean handleDeepLink(T mainActivity, Uri url, JSONObject data) {
        return false;
    }

    default <T extends Activity & PluginActivity> void onDestroy(T mainActivity) {}

    default <T extends Activity & PluginActivity> void onPause(T mainActivity) {}

    default <T extends Activity & PluginActivity> void onResume(T mainActivity) {}
}
