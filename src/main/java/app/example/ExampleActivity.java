/*
 * Hosts one WebView page and one BackgroundLocationPlugin. It forwards to the plugin each deep
 * link, whether from the launch intent or a later one, along with each pause, resume and
 * permission result, but only while the plugin says it is enabled. The plugin is created and
 * initialised in onCreate before the first link is handled, so every later hook finds it set.
 * Scripts the plugin sends back through runJavascript run in the same WebView, which is the page's
 * only view.
 */
package app.example;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import app.backgroundlocation.BackgroundLocationPlugin;
import app.plugin.PluginActivity;
import app.plugin.PluginContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stands in for the host app, the web-view app shell that loads plugins and is not part of this
 * project: it loads BackgroundLocationPlugin and forwards its deep links, pause, resume and
 * permission results to it, and runs the plugin's scripts in its own WebView.
 */
public class ExampleActivity extends Activity implements PluginActivity {
    private BackgroundLocationPlugin plugin;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // Created and initialised before handleDeepLink below, which calls plugin.isEnabled and
        // would otherwise hit a null field.
        plugin = new BackgroundLocationPlugin();
        plugin.init(new PluginContext());
        handleDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }

    // The link's query parameters become the JSON object "data".
    private void handleDeepLink(Intent intent) {
        Uri url = intent.getData();
        // A launch with no data, such as opening the activity with a null link, passes nothing on.
        if (url == null || !plugin.isEnabled()) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        // Values stay strings, so ?callback=onFix&interval=5000 becomes
        // {"callback":"onFix","interval":"5000"}. A name given twice keeps only the one value
        // getQueryParameter returns, the first.
        for (String name : url.getQueryParameterNames()) {
            data.put(name, url.getQueryParameter(name));
        }
        plugin.handleDeepLink(this, url, new JSONObject(data));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (plugin.isEnabled()) {
            plugin.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (plugin.isEnabled()) {
            plugin.onResume(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (plugin.isEnabled()) {
            plugin.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void runJavascript(String js) {
        // The null callback discards the script's result.
        webView.evaluateJavascript(js, null);
    }
}
