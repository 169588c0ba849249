/*
 * Copies the bundled config.yml into plugins/EllaLorUltimate under the test's folder, rewrites it
 * and creates a ConsoleServer whose output lines collect in out. Tests feed console lines through
 * run, check output with lines, saw and last, and look at files with dataFile and savedConfig.
 * restart stops the console and creates a new one on the same folder, so files already written
 * stay in place; close, called by try-with-resources, stops it.
 */
package net.ellalor.ultimate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import standin.ConsoleServer;

/**
 * The plug-in on the console stand-in in a folder of the test's, with config.yml overrides
 * (path, value pairs) over the bundled one; events are not auto-scheduled unless a test says so.
 */
final class TestServer implements AutoCloseable {

    final File folder;
    /**
     * A thread-safe list, since lines can arrive from the async scheduler's pool threads while the
     * test thread reads them.
     */
    final List<String> out = new java.util.concurrent.CopyOnWriteArrayList<>();
    ConsoleServer console;

    TestServer(File folder, Object... overrides) throws Exception {
        this.folder = folder;
        File config = new File(folder, "plugins/EllaLorUltimate/config.yml");
        config.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // Files.copy throws when config.yml already exists, so each TestServer needs a fresh
            // folder; restart reuses the folder without copying again.
            Files.copy(in, config.toPath());
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config);
        yaml.set("events.auto-schedule", false);
        // Pairs are set after auto-schedule, so a test can turn it back on. An odd count leaves
        // the last path without a value and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < overrides.length; i += 2) yaml.set((String) overrides[i], overrides[i + 1]);
        yaml.save(config);
        start();
    }

    void start() throws ReflectiveOperationException {
        console = new ConsoleServer(folder, out::add);
    }

    void restart() throws ReflectiveOperationException {
        console.stop();
        start();
    }

    TestServer run(String... lines) {
        for (String line : lines) console.run(line);
        return this;
    }

    EllaLorUltimate plugin() {
        return (EllaLorUltimate) console.plugin();
    }

    Player player(String name) {
        return console.server().getPlayer(name);
    }

    List<String> lines(String part) {
        return out.stream().filter(l -> l.contains(part)).toList();
    }

    boolean saw(String part) {
        return !lines(part).isEmpty();
    }

    String last(String part) {
        List<String> found = lines(part);
        // Null when no line matches; otherwise the latest matching line.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    File dataFile(String name) {
        return new File(folder, "plugins/EllaLorUltimate/" + name);
    }

    YamlConfiguration savedConfig() {
        return YamlConfiguration.loadConfiguration(dataFile("config.yml"));
    }

    @Override
    public void close() throws IOException {
        console.stop();
    }
}
