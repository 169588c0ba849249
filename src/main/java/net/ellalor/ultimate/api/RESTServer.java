/*
 * Serves read-only JSON about the game server over plain HTTP, using the JDK's built-in HttpServer
 * with one handler per URL prefix under /api/v1. start registers the handlers and stop shuts the
 * server and its thread pool down, so start must run before stop has anything to do. Every handler
 * passes a data-building lambda to handleAsync. That method answers CORS preflight, checks the
 * access key, runs the lambda on the Bukkit async scheduler and waits for it, then writes the
 * result through sendJson. The lambdas read live state from the plugin's managers and turn it into
 * Gson JsonObjects.
 */
package net.ellalor.ultimate.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.logging.Level;

import net.ellalor.ultimate.EllaLorUltimate;
import net.ellalor.ultimate.core.database.PlayerData;
import net.ellalor.ultimate.core.database.PlayerEntry;
import net.ellalor.ultimate.events.BossEventManager;
import net.ellalor.ultimate.leaderboards.LeaderboardManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RESTServer {

    /**
     * Owning plugin. It supplies config values, the logger and every manager the handlers read
     * from.
     */
    private final EllaLorUltimate plugin;
    /**
     * One shared Gson instance is used for every response body and error body.
     */
    private final Gson gson;
    /**
     * Stays null until start creates the server. stop checks it to tell whether anything was
     * started.
     */
    private HttpServer server;
    private ExecutorService executor;
    /**
     * Set at construction, so uptime_seconds counts from when this object was built, not from when
     * start ran.
     */
    private final long startTime;

    public RESTServer(EllaLorUltimate plugin) {
        this.plugin = plugin;
        this.gson = new GsonBuilder().create();
        this.startTime = System.currentTimeMillis();
    }

    public void start() {
        // The port comes from config key webdashboard.api-port and falls back to 8080 when the key
        // is absent.
        int port = plugin.getConfig().getInt("webdashboard.api-port", 8080);
        try {
            // A backlog of 0 lets the JDK pick its default queue length for pending connections.
            server = HttpServer.create(new InetSocketAddress(port), 0);
            // A cached pool adds threads as needed. Each request thread blocks for up to 15
            // seconds in handleAsync, so a fixed small pool could stall under load.
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);

            // GET Endpoints
            server.createContext("/api/v1/status", new StatusHandler());
            server.createContext("/api/v1/players", new PlayersHandler());
            // HttpServer routes each request to the longest matching prefix. /api/v1/players goes
            // to PlayersHandler, and /api/v1/player/<uuid> goes here.
            server.createContext("/api/v1/player/", new PlayerHandler());
            // This is registered next to /api/v1/bosses, but the longer prefix wins, so
            // /api/v1/bosses/status never reaches BossesHandler.
            server.createContext("/api/v1/bosses/status", new BossStatusHandler());
            server.createContext("/api/v1/bosses", new BossesHandler());
            server.createContext("/api/v1/events/status", new EventStatusHandler());
            server.createContext("/api/v1/events", new EventsHandler());
            server.createContext("/api/v1/leaderboards", new LeaderboardsHandler());
            server.createContext("/api/v1/premium", new PremiumHandler());
            server.createContext("/api/v1/teams", new TeamsHandler());
            server.createContext("/api/v1/server", new ServerHandler());

            server.start();
            plugin.getLogger().info("REST API server started on port " + port);
        } catch (Exception e) {
            // A bind failure such as a port already in use is only logged. The plugin keeps
            // running without the API, and server may stay null.
            plugin.getLogger().log(Level.SEVERE, "Failed to start REST API server", e);
        }
    }

    public void stop() {
        if (server != null) {
            // Waits up to 2 seconds for exchanges already in progress to finish before closing.
            server.stop(2);
            // HttpServer.stop does not end the executor's threads.
            executor.shutdownNow();
            plugin.getLogger().info("REST API server stopped.");
        }
    }

    // ========== Helpers ==========

    private boolean authenticate(HttpExchange exchange) {
        // Prüfe ?key=xxx oder Authorization: Bearer xxx
        URI uri = exchange.getRequestURI();
        // URI.getQuery returns the query already percent-decoded, or null when the URL has none.
        String query = uri.getQuery();
        if (query != null) {
            String[] params = query.split("&");
            for (String param : params) {
                String[] parts = param.split("=", 2);
                // The first key parameter decides on its own, so a Bearer header is not consulted
                // once a key parameter is present. With split limit 2, key=a=b yields the value
                // a=b.
                if (parts.length == 2 && parts[0].equals("key")) {
                    return plugin.getWebDashboardManager().validateAccessKey(parts[1]);
                }
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // The prefix check is case-sensitive. substring(7) drops the 7 characters of "Bearer ", so
        // "Bearer abc" yields "abc".
        if (auth != null && auth.startsWith("Bearer ")) {
            return plugin.getWebDashboardManager().validateAccessKey(auth.substring(7));
        }
        // A request with neither a key parameter nor a Bearer header is rejected.
        return false;
    }

    private void addCorsHeaders(HttpExchange exchange) {
        // Any origin is allowed, so browser dashboards on other hosts can call these GET
        // endpoints.
        exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        exchange.getResponseHeaders().add("Access-Control-Allow-Methods", "GET, OPTIONS");
        exchange.getResponseHeaders().add("Access-Control-Allow-Headers", "Authorization, Content-Type");
    }

    private void sendJson(HttpExchange exchange, int code, String json) {
        try {
            addCorsHeaders(exchange);
            // Content-Length has to be the UTF-8 byte count, not the character count. "ü" is one
            // char but two bytes.
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            // Closing the response body in try-with-resources ends the exchange. Without it the
            // client would wait for more data.
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            // Failures here, such as a client that disconnected, are logged. The caller is not
            // told.
            plugin.getLogger().log(Level.SEVERE, "Error sending response", e);
        }
    }

    private void handleOptions(HttpExchange exchange) {
        addCorsHeaders(exchange);
        try {
            // A length of -1 tells HttpServer the response has no body, which suits a 204
            // preflight reply.
            exchange.sendResponseHeaders(204, -1);
        } catch (Exception ignored) {}
    }

    // Baut eine korrekt escapte Fehlerantwort
    private String errorJson(String error, String message) {
        JsonObject obj = new JsonObject();
        obj.addProperty("error", error);
        // String.valueOf turns a null message into the text "null". An exception without a message
        // therefore still produces a string field, not a JSON null.
        obj.addProperty("message", String.valueOf(message));
        return gson.toJson(obj);
    }

    // ========== Async Response Helper ==========

    private void handleAsync(HttpExchange exchange, Supplier<String> dataSupplier) {
        // Preflight is answered before the key check because browsers send OPTIONS without the
        // Authorization header.
        if (exchange.getRequestMethod().equalsIgnoreCase("OPTIONS")) {
            handleOptions(exchange);
            return;
        }
        if (!authenticate(exchange)) {
            sendJson(exchange, 401, "{\"error\":\"Unauthorized\",\"message\":\"Invalid or missing access key\"}");
            return;
        }
        try {
            // The latch lets this request thread wait for the scheduler task. The two references
            // carry its outcome back across threads.
            CountDownLatch latch = new CountDownLatch(1);
            AtomicReference<String> result = new AtomicReference<>();
            AtomicReference<Exception> error = new AtomicReference<>();

            // The supplier runs on a scheduler thread, not on the HttpServer thread. The request
            // thread only blocks and waits.
            Bukkit.getAsyncScheduler().runNow(plugin, task -> {
                try {
                    result.set(dataSupplier.get());
                } catch (Exception ex) {
                    error.set(ex);
                } finally {
                    // The countdown sits in finally so the latch opens even when the supplier
                    // throws. Errors that are not Exceptions also release it, but leave both
                    // references empty.
                    latch.countDown();
                }
            });

            // After 15 seconds the client gets a 500. A supplier still running may set result
            // later, and that value is discarded.
            if (!latch.await(15, TimeUnit.SECONDS)) {
                sendJson(exchange, 500, "{\"error\":\"Timeout\",\"message\":\"Request timed out\"}");
                return;
            }
            if (error.get() != null) {
                // Exceptions thrown by a supplier become a 500 carrying the exception's message.
                // For example, PlayerHandler's "Player not found" is sent as that message.
                sendJson(exchange, 500, errorJson("Internal Server Error", error.get().getMessage()));
            } else {
                sendJson(exchange, 200, result.get());
            }
        } catch (Exception e) {
            // This catches failures around the wait itself, such as an interrupted await or a
            // rejected scheduler call.
            sendJson(exchange, 500, errorJson("Internal Server Error", e.getMessage()));
        }
    }

    // ========== Data helpers ==========

    private JsonObject playerToJson(Player player) {
        PlayerData data = plugin.getHeartManager().getPlayerData(player.getUniqueId());
        JsonObject obj = new JsonObject();
        obj.addProperty("uuid", player.getUniqueId().toString());
        obj.addProperty("name", player.getName());
        if (data != null) {
            // Stored heart values are halved for output, so a stored 7 becomes 3.5. max_hearts is
            // treated the same way.
            obj.addProperty("hearts", data.getHearts() / 2.0);
            obj.addProperty("max_hearts", data.getMaxHearts() / 2.0);
            obj.addProperty("kills", data.getKills());
            obj.addProperty("deaths", data.getDeaths());
            obj.addProperty("eliminations", data.getEliminations());
            obj.addProperty("premium", data.isPremium());
            obj.addProperty("eliminated", data.isEliminated());
        } else {
            // Without stored data the player is reported with zeroed stats and eliminated set to
            // true, so clients always get the same set of fields.
            obj.addProperty("hearts", 0);
            obj.addProperty("max_hearts", 0);
            obj.addProperty("kills", 0);
            obj.addProperty("deaths", 0);
            obj.addProperty("eliminations", 0);
            obj.addProperty("premium", false);
            obj.addProperty("eliminated", true);
        }
        // Combat state and ping are always read from the live Player, whether or not stored data
        // exists.
        obj.addProperty("in_combat", plugin.getCombatManager().isInCombat(player));
        obj.addProperty("ping", player.getPing());
        return obj;
    }

    // ========== Handlers ==========

    private class StatusHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            handleAsync(exchange, () -> {
                JsonObject json = new JsonObject();
                json.addProperty("online_players", Bukkit.getOnlinePlayers().size());
                json.addProperty("max_players", Bukkit.getMaxPlayers());
                // Only the first element of the array Bukkit.getTPS returns is reported.
                json.addProperty("tps", Bukkit.getTPS()[0]);
                // Integer division truncates, so 90500 ms since construction reports 90.
                json.addProperty("uptime_seconds", (System.currentTimeMillis() - startTime) / 1000);
                json.addProperty("server_version", Bukkit.getVersion());
                json.addProperty("bukkit_version", Bukkit.getBukkitVersion());
                return gson.toJson(json);
            });
        }
    }

    private class PlayersHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            handleAsync(exchange, () -> {
                JsonArray players = new JsonArray();
                for (Player player : Bukkit.getOnlinePlayers()) {
                    players.add(playerToJson(player));
                }
                JsonObject json = new JsonObject();
                // count equals the number of online players serialized, because each one adds
                // exactly one array entry.
                json.addProperty("count", players.size());
                json.add("players", players);
                return gson.toJson(json);
            });
        }
    }

    private class PlayerHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            handleAsync(exchange, () -> {
                String path = exchange.getRequestURI().getPath();
                // Everything after the registered prefix is taken as the id. A request for
                // /api/v1/player/ leaves an empty string here.
                String uuidStr = path.substring("/api/v1/player/".length());
                // Extra path segments are rejected. For example, /api/v1/player/<uuid>/x fails
                // before any lookup.
                if (uuidStr.isEmpty() || uuidStr.contains("/")) {
                    throw new IllegalArgumentException("Invalid player UUID");
                }
                // A malformed id makes UUID.fromString throw IllegalArgumentException, which
                // handleAsync turns into a 500 with that message.
                UUID uuid = UUID.fromString(uuidStr);
                Player player = Bukkit.getPlayer(uuid);
                if (player == null) {
                    // Offline-Spieler
                    PlayerData data = plugin.getHeartManager().getPlayerData(uuid);
                    if (data == null) {
                        throw new IllegalArgumentException("Player not found");
                    }
                    JsonObject obj = new JsonObject();
                    obj.addProperty("uuid", data.getUuid().toString());
                    obj.addProperty("name", data.getName());
                    obj.addProperty("hearts", data.getHearts() / 2.0);
                    obj.addProperty("max_hearts", data.getMaxHearts() / 2.0);
                    obj.addProperty("kills", data.getKills());
                    obj.addProperty("deaths", data.getDeaths());
                    obj.addProperty("eliminations", data.getEliminations());
                    obj.addProperty("premium", data.isPremium());
                    obj.addProperty("eliminated", data.isEliminated());
                    obj.addProperty("online", false);
                    return gson.toJson(obj);
                }
                // Online players reuse playerToJson, so their fields match the /players list plus
                // the online flag.
                JsonObject obj = playerToJson(player);
                obj.addProperty("online", true);
                return gson.toJson(obj);
            });
        }
    }

    private class BossesHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            handleAsync(exchange, () -> {
                BossEventManager bossManager = plugin.getBossEventManager();
                JsonObject json = new JsonObject();
                // A null boss manager means the boss system is unavailable, and the reply carries
                // a message instead of boss fields.
                if (bossManager != null) {
                    json.addProperty("active", bossManager.isEventActive());
                    // The boss fields are added only while an event is running. Otherwise the
                    // object holds just active=false.
                    if (bossManager.isEventActive()) {
                        json.addProperty("boss_type", "Zombie");
                        json.addProperty("health", plugin.getConfigManager().getBossHealth());
                        json.addProperty("damage", plugin.getConfigManager().getBossDamage());
                        json.addProperty("reward_kills", plugin.getConfigManager().getBossRewardKills());
                    }
                } else {
                    json.addProperty("active", false);
                    json.addProperty("message", "Boss system requires premium");
                }
                return gson.toJson(json);
            });
        }
    }

    private class BossStatusHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            handleAsync(exchange, () -> {
                BossEventManager bossManager = plugin.getBossEventManager();
                JsonObject json = new JsonObject();
                // enabled is read from config even when no boss manager exists, so it can be true
                // while premium_required is also reported.
                boolean enabled = plugin.getConfigManager().isBossEnabled();
                json.addProperty("enabled", enabled);
                if (bossManager != null) {
                    json.addProperty("active", bossManager.isEventActive());
                    json.addProperty("min_players", plugin.getConfigManager().getBossMinPlayers());
                    json.addProperty("interval_ticks", plugin.getConfigManager().getBossIntervalTicks());
                    json.addProperty("spawn_radius", plugin.getConfigManager().getBossSpawnRadius());
                    json.addProperty("health", plugin.getConfigManager().getBossHealth());
                    json.addProperty("damage", plugin.getConfigManager().getBossDamage());
                    json.addProperty("reward_kills", plugin.getConfigManager().getBossRewardKills());
                } else {
                    json.addProperty("active", false);
                    json.addProperty("premium_required", true);
                }
                return gson.toJson(json);
            });
        }
    }

    private class EventsHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            handleAsync(exchange, () -> {
                JsonArray events = new JsonArray();
                BossEventManager bossManager = plugin.getBossEventManager();
                // The list holds at most one entry, the boss event, and only while it is active.
                // Otherwise count is 0.
                if (bossManager != null && bossManager.isEventActive()) {
                    JsonObject ev = new JsonObject();
                    ev.addProperty("type", "boss");
                    ev.addProperty("name", "Boss Zombie");
                    ev.addProperty("active", true);
                    events.add(ev);
                }
                JsonObject json = new JsonObject();
                json.addProperty("count", events.size());
                json.add("events", events);
                return gson.toJson(json);
            });
        }
    }

    private class EventStatusHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            handleAsync(exchange, () -> {
                JsonObject json = new JsonObject();
                json.addProperty("boss_events_enabled", plugin.getConfigManager().isBossEnabled());
                BossEventManager bossManager = plugin.getBossEventManager();
                json.addProperty("boss_system_available", bossManager != null);
                if (bossManager != null) {
                    // boss_event_active is left out entirely when the boss system is unavailable.
                    // It is not sent as false.
                    json.addProperty("boss_event_active", bossManager.isEventActive());
                }
                return gson.toJson(json);
            });
        }
    }

    private class LeaderboardsHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            handleAsync(exchange, () -> {
                JsonObject json = new JsonObject();
                LeaderboardManager lb = plugin.getLeaderboardManager();
                if (lb != null) {
                    // Each type becomes its own array property in this fixed order, filled from
                    // the leaderboard manager's list for that type.
                    String[] types = {"kills", "hearts", "eliminations"};
                    for (String type : types) {
                        JsonArray arr = new JsonArray();
                        List<PlayerEntry> entries = lb.getLeaderboard(type);
                        for (PlayerEntry entry : entries) {
                            JsonObject e = new JsonObject();
                            // Rank and value are copied from the manager's entries as-is. This
                            // code does no sorting or renumbering.
                            e.addProperty("rank", entry.getRank());
                            e.addProperty("uuid", entry.getUuid().toString());
                            e.addProperty("name", entry.getName());
                            e.addProperty("value", entry.getValue());
                            arr.add(e);
                        }
                        json.add(type, arr);
                    }
                } else {
                    // A null leaderboard manager means no arrays at all, only this message.
                    json.addProperty("message", "Leaderboards require premium");
                }
                return gson.toJson(json);
            });
        }
    }

    private class PremiumHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            handleAsync(exchange, () -> {
                JsonObject json = new JsonObject();
                json.addProperty("premium", plugin.getPremiumManager().isPremium());
                // key_configured is true for any non-empty premium key in config. It says nothing
                // about whether the key is valid, which the premium field reports.
                json.addProperty("key_configured", !plugin.getConfigManager().getPremiumKey().isEmpty());
                return gson.toJson(json);
            });
        }
    }

    private class TeamsHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            handleAsync(exchange, () -> {
                // Liefert immer eine leere Team-Liste
                JsonObject json = new JsonObject();
                JsonArray teams = new JsonArray();
                json.add("teams", teams);
                json.addProperty("count", 0);
                return gson.toJson(json);
            });
        }
    }

    private class ServerHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) {
            handleAsync(exchange, () -> {
                JsonObject json = new JsonObject();
                // Version and name come from the plugin's descriptor, while the Bukkit values
                // describe the running server.
                json.addProperty("version", plugin.getDescription().getVersion());
                json.addProperty("name", plugin.getName());
                json.addProperty("motd", Bukkit.getMotd());
                json.addProperty("bukkit_version", Bukkit.getBukkitVersion());
                json.addProperty("server_version", Bukkit.getVersion());
                json.addProperty("minecraft_version", "1.21.4");
                json.addProperty("online_mode", Bukkit.getOnlineMode());
                json.addProperty("premium", plugin.getPremiumManager().isPremium());
                return gson.toJson(json);
            });
        }
    }
}
