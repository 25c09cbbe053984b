/*
 * Supplies do-nothing defaults for the GoNativePlugin callbacks, so a subclass overrides only the
 * hooks it needs, as BackgroundLocationPlugin does for deep links, pause, resume and permission
 * results. Boolean handlers return false, so they never claim the event. Handlers that return
 * objects give null, and isEnabled reports true.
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

public class PluginBase implements GoNativePlugin {

    @Override
    public void init(Application application, PluginContext context) {

    }

    @Override
    public boolean isEnabled() {
        // A plugin counts as enabled unless a subclass overrides this.
        return true;
    }

    @Override
    public <T extends Activity & PluginActivity> void onStart(final T mainActivity) {

    }

    @Override
    public <T extends Activity & PluginActivity> boolean handleUrlLoading(T mainActivity, Uri url, JSONObject query, String postBody) {
        // By default no URL load is claimed.
        return false;
    }

    @Override
    public <T extends Activity & PluginActivity> void onPostCreate(T mainActivity) {

    }

    @Override
    public <T extends Activity & PluginActivity> void onWebViewCreated(T mainActivity, WebView webview) {

    }

    @Override
    public <T extends Activity & PluginActivity> void onStop(final T mainActivity) {

    }

    @Override
    public Map<String, Object> getConstants() {
        // Null means the plugin supplies no constants.
        return null;
    }

    @Override
    public <T extends Activity & PluginActivity> void onRestart(final T mainActivity) {

    }

    @Override
    public <T extends Activity & PluginActivity> void onNewIntent(final T mainActivity, Intent intent) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key events are left unhandled unless a subclass overrides this.
        return false;
    }

    @Override
    public <T extends Activity & PluginActivity> void onPageStarted(T mainActivity, Map headers, String url) {

    }

    @Override
    public <T extends Activity & PluginActivity> void onCreate(T mainActivity, Bundle savedInstanceState, boolean firstPageLoad) {

    }

    @Override
    public <T extends Activity & PluginActivity> WebResourceResponse shouldInterceptRequest(T mainActivity, WebResourceRequest request) {
        // Null intercepts no request.
        return null;
    }

    @Override
    public <T extends Activity & PluginActivity> Map<String, String> getHeaders(T mainActivity, boolean forMainPage) {
        // Null adds no extra headers to either the main page or other requests.
        return null;
    }

    @Override
    public <T extends Activity & PluginActivity> void onStateChanged(T mainActivity, boolean enabled) {

    }
}
