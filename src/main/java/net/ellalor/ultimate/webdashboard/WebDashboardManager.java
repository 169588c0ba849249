package net.ellalor.ultimate.webdashboard;

import net.ellalor.ultimate.EllaLorUltimate;
import net.ellalor.ultimate.api.RESTServer;

/**
 * Runs the REST API while webdashboard.enabled is true and checks its access key.
 */
public class WebDashboardManager {

    private final EllaLorUltimate plugin;
    private RESTServer restServer;

    public WebDashboardManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        // Off unless set, and shutdown then has nothing to stop.
        if (!plugin.getConfig().getBoolean("webdashboard.enabled", false)) {
            plugin.getLogger().info("Web dashboard disabled in config.");
            return;
        }
        restServer = new RESTServer(plugin);
        restServer.start();
    }

    public void shutdown() {
        if (restServer != null) {
            restServer.stop();
            // Cleared after stopping, so a second shutdown does nothing.
            restServer = null;
        }
    }

    // An empty configured key lets no request in.
    public boolean validateAccessKey(String key) {
        String configured = plugin.getConfig().getString("webdashboard.access-key", "");
        // A null key from the request never equals the configured string, so it is refused.
        return !configured.isEmpty() && configured.equals(key);
    }
}
