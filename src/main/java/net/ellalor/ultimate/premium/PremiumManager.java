/*
 * Manages a premium license for the plugin: at startup it reads a key from config, resolves a
 * persistent server id, and posts both to a key server's check-in endpoint; a valid answer starts
 * a fixed-rate async heartbeat, otherwise a recurring broadcast alert is scheduled. The heartbeat
 * pings the server, tolerates a limited number of failures, retries a full check-in, and on
 * definitive rejection revokes premium and disables the plugin. The fields licenseValid,
 * checkedIn, heartbeatFailures and lastReason are written by both the startup and heartbeat paths
 * and read by isPremium and the status command. The server id is kept in the data folder and
 * mirrored to a backup file that wins when the two disagree.
 */
package net.ellalor.ultimate.premium;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Also serves as the executor of a status command that reports the current license state.
 */
public class PremiumManager implements CommandExecutor {

    private static final String API_BASE_URL = "https://licenses.example/api";
    /**
     * Used as both the initial delay and the period, so the first ping happens ten seconds after a
     * successful check-in.
     */
    private static final long HEARTBEAT_INTERVAL_SECONDS = 10L;

    private final EllaLorUltimate plugin;
    private final HttpClient httpClient;
    private final String productName;

    /**
     * Trimmed configured key, or an empty string when none is set; it is null until initialize
     * runs, which is why later guards also test for null.
     */
    private String masterKey;
    private String serverId;
    private boolean licenseValid;
    /**
     * Set equal to licenseValid after each check-in and cleared by revocation and shutdown;
     * heartbeat pings and the unlock request only happen while it is true.
     */
    private boolean checkedIn;
    /**
     * Shared by the no-response path and the failed-fallback path, so two unanswered pings
     * followed by one failed fallback check-in already reach 3.
     */
    private int heartbeatFailures;
    private String lastReason;

    private ScheduledTask heartbeatTask;
    private ScheduledTask alertTask;

    public PremiumManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
        this.productName = plugin.getName();
        // This 5 second connect timeout is separate from the 7 second per-request timeout set in
        // postJson.
        this.httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        this.lastReason = "Premium nicht aktiviert";
    }

    public void initialize() {
        String key = plugin.getConfigManager().getPremiumKey();
        // Mapping a null key to an empty string lets the single isBlank check below cover both the
        // missing and the blank case.
        this.masterKey = key == null ? "" : key.trim();
        // Resolved before the blank-key check, so getServerId has a value even in free mode.
        this.serverId = resolveServerId();

        if (masterKey.isBlank()) {
            this.licenseValid = false;
            this.checkedIn = false;
            this.lastReason = "Kein Premium-Key konfiguriert";
            plugin.getLogger().info("Premium mode INACTIVE (kein Key konfiguriert).");
            startFreeModeAlert();
            return;
        }

        // The check-in is a blocking HTTP call on the calling thread and can take up to the
        // connect plus request timeouts.
        validateLicenseCheckIn();
        if (this.licenseValid) {
            startHeartbeat();
            plugin.getLogger().info("Premium mode ACTIVE (Server-ID: " + serverId + ").");
        } else {
            plugin.getLogger().warning("Premium mode INACTIVE (Key ungueltig: " + lastReason + ").");
            startFreeModeAlert();
        }
    }

    public boolean isPremium() {
        return licenseValid;
    }

    public String getServerId() {
        return serverId == null ? "unbekannt" : serverId;
    }

    public String getLastReason() {
        return lastReason;
    }

    public void shutdownSession() {
        stopHeartbeat();
        stopAlert();

        // The unlock result is ignored and setReasonOnError is false, so the last recorded reason
        // survives shutdown.
        if (checkedIn && masterKey != null && !masterKey.isBlank()) {
            String payload = buildPayload();
            postJson(API_BASE_URL + "/unlock", payload, false);
            this.checkedIn = false;
            return;
        }
        this.checkedIn = false;
    }

    private void startFreeModeAlert() {
        final String alert = "§c§lALERT: §7Dieser Server nutzt Minecraft Helden Ultimate. Besuche unseren Development Discord unter §bhttps://discord.gg/exampleinvite§7, um Premium zu erwerben.";

        // Send alert every 30 minutes (36000 ticks at 20 TPS), first after 30 seconds
        this.alertTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            Bukkit.broadcastMessage(alert);
        }, 600L, 36000L);

        plugin.getLogger().info("Premium alert task scheduled every 30 minutes.");
    }

    private void validateLicenseCheckIn() {
        debug("CHECK-IN start");
        String response = postJson(API_BASE_URL + "/check-in", buildPayload(), true);
        String normalized = normalize(response);
        // Validity is a substring test on the normalized body, so {"Valid" : true} becomes
        // {"valid":true} and matches; a null response normalizes to an empty string and counts as
        // invalid.
        this.licenseValid = normalized.contains("\"valid\":true");
        this.checkedIn = this.licenseValid;

        if (this.licenseValid) {
            heartbeatFailures = 0;
        }

        // This assignment replaces whatever postJson stored in lastReason, using a known marker
        // from the body when one is present.
        this.lastReason = this.licenseValid ? "OK" : extractReason(normalized, "Ungueltige Antwort vom Keyserver");
        debug("CHECK-IN result: valid=" + this.licenseValid + ", reason=" + this.lastReason);
    }

    private void heartbeatOnce() {
        // Revocation or shutdown may clear checkedIn while an async run is still pending, so each
        // run re-checks before sending.
        if (!checkedIn || masterKey == null || masterKey.isBlank()) {
            return;
        }

        debug("HEARTBEAT ping start");
        String response = postJson(API_BASE_URL + "/ping", buildPayload(), true);

        // A null response only comes from an exception in postJson, such as a timeout; non-2xx
        // answers still arrive here as a body.
        if (response == null) {
            heartbeatFailures++;
            debug("HEARTBEAT ping failed: no response, failures=" + heartbeatFailures);
            // Requiring licenseValid keeps revocation from being triggered again on later failed
            // pings.
            if (heartbeatFailures >= 3 && licenseValid) {
                revokePremiumRuntime("Lizenzserver nicht erreichbar");
            }
            return;
        }

        String normalized = normalize(response);

        if (normalized.contains("\"ok\":true") || normalized.contains("\"valid\":true")) {
            heartbeatFailures = 0;
            debug("HEARTBEAT ping ok");
            return;
        }

        // These markers end the license at once without a retry; server_blocked and
        // invalid_request are not in this list and fall through to the fallback check-in.
        if (normalized.contains("not_found")
                || normalized.contains("key_disabled")
                || normalized.contains("key_blocked")
                || normalized.contains("locked-by-other")
                || normalized.contains("key_expired")) {
            revokePremiumRuntime(extractReason(normalized, "Key vom Server deaktiviert"));
            return;
        }

        // The fallback check-in rewrites licenseValid, checkedIn and lastReason according to its
        // own answer.
        validateLicenseCheckIn();
        if (licenseValid) {
            checkedIn = true;
            heartbeatFailures = 0;
            debug("HEARTBEAT fallback check-in recovered license");
        } else {
            heartbeatFailures++;
            debug("HEARTBEAT fallback failed, failures=" + heartbeatFailures + ", reason=" + lastReason);
            if (heartbeatFailures >= 2) {
                revokePremiumRuntime(lastReason == null ? "Key vom Server deaktiviert" : lastReason);
            }
        }
    }

    private void revokePremiumRuntime(String reason) {
        // Returning when both flags are already false keeps repeated calls from logging and
        // disabling more than once.
        if (!licenseValid && !checkedIn) {
            return;
        }

        this.licenseValid = false;
        this.checkedIn = false;
        this.lastReason = reason;
        // The heartbeat is stopped first so no further pings are sent while the plugin is being
        // disabled.
        stopHeartbeat();

        plugin.getLogger().severe("======================================");
        plugin.getLogger().severe("  Premium deaktiviert: " + reason);
        plugin.getLogger().severe("  Plugin wird deaktiviert.");
        plugin.getLogger().severe("======================================");
        // Heartbeat calls arrive on an async thread, so disabling is handed to the global region
        // scheduler instead of running inline.
        Bukkit.getGlobalRegionScheduler().run(plugin, task -> plugin.getServer().getPluginManager().disablePlugin(plugin));
    }

    private void startHeartbeat() {
        // Cancelling any existing task first keeps repeated calls from stacking several
        // heartbeats.
        stopHeartbeat();
        if (!checkedIn) {
            return;
        }

        heartbeatTask = Bukkit.getAsyncScheduler().runAtFixedRate(
            plugin,
            task -> heartbeatOnce(),
            HEARTBEAT_INTERVAL_SECONDS,
            HEARTBEAT_INTERVAL_SECONDS,
            TimeUnit.SECONDS
        );
    }

    private void stopHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    private void stopAlert() {
        if (alertTask != null) {
            alertTask.cancel();
            alertTask = null;
        }
    }

    /**
     * Builds the JSON by hand; escapeJson handles only backslashes and double quotes.
     */
    private String buildPayload() {
        return "{"
            + "\"plugin\":\"" + escapeJson(productName) + "\","
            + "\"key\":\"" + escapeJson(masterKey) + "\","
            + "\"serverId\":\"" + escapeJson(serverId) + "\""
            + "}";
    }

    /**
     * Returns the body even for non-2xx status codes, so callers decide by content;
     * setReasonOnError controls whether failures overwrite lastReason.
     */
    private String postJson(String endpoint, String payload, boolean setReasonOnError) {
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(endpoint))
            .timeout(Duration.ofSeconds(7))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(payload))
            .build();

        try {
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            debug("HTTP POST " + endpoint + " -> " + response.statusCode() + " body=" + shorten(response.body()));
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                if (setReasonOnError) {
                    lastReason = "HTTP " + response.statusCode();
                }
            }
            return response.body();
        } catch (Exception ex) {
            debug("HTTP POST " + endpoint + " failed: " + ex.getMessage());
            if (setReasonOnError) {
                lastReason = "Keyserver Fehler: " + ex.getMessage();
            }
            return null;
        }
    }

    /**
     * Resolution order: on a mismatch the backup wins and is copied over the primary; a lone
     * primary is kept and mirrored to a missing backup; a lone backup restores the primary;
     * otherwise a new random UUID is written to both.
     */
    private String resolveServerId() {
        Path serverIdFile = plugin.getDataFolder().toPath().resolve("server-id.txt");
        Path backupServerIdFile = resolveBackupServerIdFile();
        try {
            Files.createDirectories(plugin.getDataFolder().toPath());
            // The primary read may throw into the catch below and yield a fallback id, while the
            // backup read swallows its errors and yields null.
            String fileId = readStoredServerId(serverIdFile);
            String backupId = readStoredServerIdSafely(backupServerIdFile);

            // For example, a primary holding "a" and a backup holding "b" leads to the primary
            // being rewritten to "b" and "b" returned.
            if (fileId != null && backupId != null && !fileId.equals(backupId)) {
                plugin.getLogger().warning("server-id.txt wurde geaendert - stelle Server-ID aus verstecktem Backup wieder her.");
                persistServerId(serverIdFile, backupId);
                protectServerIdFile(serverIdFile, false);
                protectServerIdFile(backupServerIdFile, true);
                return backupId;
            }

            if (fileId != null) {
                if (backupId == null) {
                    persistServerIdSafely(backupServerIdFile, fileId);
                }
                protectServerIdFile(serverIdFile, false);
                protectServerIdFile(backupServerIdFile, true);
                return fileId;
            }
            if (backupId != null) {
                plugin.getLogger().warning("server-id.txt fehlt oder ist ungueltig - stelle Server-ID wieder her.");
                persistServerId(serverIdFile, backupId);
                protectServerIdFile(serverIdFile, false);
                protectServerIdFile(backupServerIdFile, true);
                return backupId;
            }

            String generatedId = UUID.randomUUID().toString();
            persistServerId(serverIdFile, generatedId);
            persistServerIdSafely(backupServerIdFile, generatedId);
            protectServerIdFile(serverIdFile, false);
            protectServerIdFile(backupServerIdFile, true);
            return generatedId;
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte server-id.txt nicht lesen/schreiben, nutze Fallback-ID.");
            // This fallback id is not persisted, so a new one is produced on each start while the
            // files stay unreadable.
            return "fallback-" + UUID.randomUUID();
        }
    }

    /**
     * The backup sits two levels above the data folder: with a data folder /srv/plugins/X the
     * result is /srv/libraries/.mhu-system/.mhu-server-id.txt, with nearer locations used when the
     * path is too shallow.
     */
    private Path resolveBackupServerIdFile() {
        Path dataFolder = plugin.getDataFolder().toPath().toAbsolutePath();
        Path pluginParent = dataFolder.getParent();
        if (pluginParent == null || pluginParent.getParent() == null) {
            if (pluginParent == null) {
                return plugin.getDataFolder().toPath().resolve("server-id.backup.txt");
            }
            return pluginParent.resolve(".mhu-server-id.txt");
        }

        Path hiddenBackupDir = pluginParent.getParent().resolve("libraries").resolve(".mhu-system");
        return hiddenBackupDir.resolve(".mhu-server-id.txt");
    }

    private String readStoredServerId(Path file) throws IOException {
        if (!Files.exists(file)) {
            return null;
        }
        // A file holding only whitespace is treated the same as a missing file.
        String id = Files.readString(file, StandardCharsets.UTF_8).trim();
        return id.isEmpty() ? null : id;
    }

    private void persistServerId(Path file, String serverId) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        File ioFile = file.toFile();
        if (ioFile.exists()) {
            // The file may have been made read-only by protectServerIdFile, so write permission is
            // restored before overwriting it.
            ioFile.setWritable(true, false);
        }
        Files.writeString(
            file,
            serverId,
            StandardCharsets.UTF_8,
            StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING,
            StandardOpenOption.WRITE
        );
    }

    private String readStoredServerIdSafely(Path file) {
        try {
            return readStoredServerId(file);
        } catch (IOException ignored) {
            return null;
        }
    }

    private void persistServerIdSafely(Path file, String serverId) {
        try {
            persistServerId(file, serverId);
            // The backup copy is also marked hidden where DOS attributes exist.
            protectServerIdFile(file, true);
        } catch (IOException ignored) {
            // If backup location is unavailable, primary file still remains the source of truth.
        }
    }

    /**
     * Each step has its own try block so a failure in one, such as a filesystem without DOS
     * attributes, does not skip the others.
     */
    private void protectServerIdFile(Path file, boolean hidden) {
        try {
            File ioFile = file.toFile();
            ioFile.setReadable(true, false);
            ioFile.setWritable(false, false);
            ioFile.setExecutable(false, false);
        } catch (Exception ignored) {
            // Best effort filesystem hardening
        }

        if (hidden) {
            try {
                Files.setAttribute(file, "dos:hidden", true);
            } catch (Exception ignored) {
                // Ignore platforms without DOS attributes
            }
        }

        try {
            Files.setAttribute(file, "dos:readonly", true);
        } catch (Exception ignored) {
            // Ignore if read-only not supported
        }
    }

    private String normalize(String body) {
        // Lowercasing and stripping all whitespace let callers match fixed lowercase markers
        // regardless of the server's formatting.
        return body == null ? "" : body.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    private String escapeJson(String input) {
        return input.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private String extractReason(String body, String fallback) {
        if (body == null || body.isBlank()) {
            return fallback;
        }
        // Checks run in this order and the first marker found wins.
        if (body.contains("not_found")) return "KEY_NOT_FOUND";
        if (body.contains("key_disabled")) return "KEY_DISABLED";
        if (body.contains("key_blocked")) return "KEY_BLOCKED";
        if (body.contains("locked-by-other")) return "KEY_ALREADY_IN_USE";
        if (body.contains("key_expired")) return "KEY_EXPIRED";
        if (body.contains("server_blocked")) return "SERVER_BLOCKED";
        if (body.contains("invalid_request")) return "INVALID_REQUEST";
        return fallback;
    }

    /**
     * Collapses whitespace and caps the text at 180 characters plus an ellipsis so debug lines
     * stay short.
     */
    private String shorten(String body) {
        if (body == null) {
            return "null";
        }
        String sanitized = body.replaceAll("\\s+", " ").trim();
        if (sanitized.length() > 180) {
            return sanitized.substring(0, 180) + "...";
        }
        return sanitized;
    }

    private void debug(String message) {
        // The debug setting is read on every call, so nothing is logged unless it is enabled in
        // the config manager.
        if (!plugin.getConfigManager().isPremiumDebug()) {
            return;
        }
        plugin.getLogger().info("[LicenseDebug] " + message);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Arguments are ignored and true is always returned, so the server never prints a usage
        // message for this command.
        sender.sendMessage("§6§lPremium Status");
        if (licenseValid) {
            sender.sendMessage("§7Premium: §a+ Aktiv");
            sender.sendMessage("§7Server-ID: §f" + getServerId());
        } else {
            sender.sendMessage("§7Premium: §cx Inaktiv");
            sender.sendMessage("§7Grund: §f" + lastReason);
            sender.sendMessage("§7Hinterlege einen gueltigen Key unter §epremium.key §7in der config.yml.");
        }
        return true;
    }
}
