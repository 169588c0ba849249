/*
 * Loads the message file for the configured language into a flat map of dotted keys. Lookups can
 * add placeholder replacement and the configured prefix. initialize or reload must run before any
 * lookup, since the map starts empty.
 */
package net.ellalor.ultimate.core.lang;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class LangManager {

    private final EllaLorUltimate plugin;
    private final Map<String, String> messages = new HashMap<>();
    private String lang;

    public LangManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        // Falls back to "de" when the config sets no language.
        lang = plugin.getConfig().getString("lang", "de");
        loadLangFile();
    }

    private void loadLangFile() {
        String fileName = "lang/messages_" + lang + ".yml";
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            // Copies the bundled file of the same name into the data folder on first use, without
            // overwriting an existing copy.
            plugin.saveResource(fileName, false);
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Clearing first means keys removed from the file disappear on reload.
        messages.clear();
        flattenSection(config, null);
    }

    /**
     * Recurses into nested sections and joins keys with dots, starting from a null prefix at the
     * root; welcome under join becomes join.welcome. Only string values are kept, so lists and
     * numbers are skipped.
     */
    private void flattenSection(ConfigurationSection section, String prefix) {
        for (String key : section.getKeys(false)) {
            String fullKey = prefix == null ? key : prefix + "." + key;
            if (section.isConfigurationSection(key)) {
                flattenSection(section.getConfigurationSection(key), fullKey);
            } else if (section.isString(key)) {
                messages.put(fullKey, section.getString(key));
            }
        }
    }

    public void reload() {
        initialize();
    }

    public String getMessage(String path) {
        // A missing key returns a red placeholder naming the path instead of null.
        return messages.getOrDefault(path, "§cMissing message: " + path);
    }

    public String getMessage(String path, Map<String, String> replacements) {
        String msg = getMessage(path);
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            // Each key k replaces every %k% in the message; for example {count=3} turns "%count%
            // left" into "3 left".
            msg = msg.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return msg;
    }

    public String getPrefix() {
        return getMessage("prefix");
    }

    public String getPrefixMessage(String path) {
        return getPrefix() + getMessage(path);
    }

    public String getPrefixMessage(String path, Map<String, String> replacements) {
        return getPrefix() + getMessage(path, replacements);
    }

    public String getLang() {
        return lang;
    }
}
