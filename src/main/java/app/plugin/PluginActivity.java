/*
 * Lets a plugin run script in the host's page without knowing the activity class.
 */
package app.plugin;

/**
 * Implemented by the host's main activity; plugins hand scripts to its page through it.
 */
public interface PluginActivity {
    void runJavascript(String js);
}
