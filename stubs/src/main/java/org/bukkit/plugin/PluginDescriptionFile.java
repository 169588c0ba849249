// Stand-in for the Paper server API, not the real server.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Name, version, main class and commands of plugin.yml. */
public class PluginDescriptionFile {

    private final Map<String, Object> values;

    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> loaded = new Yaml().load(stream);
        values = loaded == null ? new LinkedHashMap<>() : loaded;
    }

    /**
     * A missing key gives "null" here; Bukkit rejects a plugin.yml lacking name, version or main.
     */
    public String getName() { return String.valueOf(values.get("name")); }
    public String getVersion() { return String.valueOf(values.get("version")); }
    public String getMain() { return String.valueOf(values.get("main")); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = values.get("commands");
        return commands instanceof Map ? (Map<String, Map<String, Object>>) commands : Map.of();
    }
}
