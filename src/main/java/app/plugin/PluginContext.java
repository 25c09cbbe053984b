package app.plugin;

/**
 * Handed to a plugin's init hooks by the host.
 */
public class PluginContext {
}
