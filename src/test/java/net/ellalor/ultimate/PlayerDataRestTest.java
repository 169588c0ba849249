/*
 * Starts the plugin with its web dashboard on a free local port and checks player data through
 * both the database and the REST API under /api/v1/. start picks the port. request sends raw calls
 * with an optional Authorization header. json sends a GET with the access key as a query parameter
 * and requires status 200. The tests cover row creation on join, key checks on each endpoint,
 * player lookups and the combat tag with its one-second timer.
 */
package net.ellalor.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerDataRestTest {

    @TempDir
    File dir;

    private final HttpClient http = HttpClient.newHttpClient();
    private int port;

    private TestServer start() throws Exception {
        // Port 0 lets the operating system choose a free port, which is read and then released for
        // the server to use.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The key "geheim" is what request callers and json send, and the one-second combat timer
        // is short enough for the last test to wait out.
        return new TestServer(dir, "webdashboard.enabled", true, "webdashboard.api-port", port,
                "webdashboard.access-key", "geheim", "combat.timer-seconds", 1);
    }

    private HttpResponse<String> request(String method, String path, String authorization) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/api/v1/" + path))
                .method(method, HttpRequest.BodyPublishers.noBody());
        if (authorization != null) builder.header("Authorization", authorization);
        return http.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    private JsonObject json(String path) throws Exception {
        HttpResponse<String> response = request("GET", path + "?key=geheim", null);
        assertEquals(200, response.statusCode(), response.body());
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    @Test
    void joiningPlayerGetsARowThatASecondJoinKeeps() throws Exception {
        try (TestServer s = start()) {
            s.run("join Alice");
            UUID alice = s.player("Alice").getUniqueId();
            assertEquals(6.0, s.plugin().getDatabaseManager().getHearts(alice));
            assertEquals(20.0, s.plugin().getDatabaseManager().getMaxHearts(alice));
            JsonObject shown = json("player/" + alice);
            // The API shows half the stored values, so 6.0 becomes 3.0 and 20.0 becomes 10.0.
            assertEquals(3.0, shown.get("hearts").getAsDouble());
            assertEquals(10.0, shown.get("max_hearts").getAsDouble());

            s.plugin().getDatabaseManager().setHearts(alice, 10.0);
            // Rejoining keeps the changed 10.0, so a join does not reset an existing row.
            s.run("quit Alice", "join Alice");
            assertEquals(10.0, s.plugin().getDatabaseManager().getHearts(alice));
        }
    }

    @Test
    void restApiAnswersWithTheKeyOnly() throws Exception {
        try (TestServer s = start()) {
            s.run("join Alice", "join Bob", "quit Bob");
            // Every listed endpoint accepts a Bearer header that carries the key.
            for (String path : new String[] {"status", "players", "bosses", "bosses/status", "events", "events/status",
                    "leaderboards", "premium", "teams", "server"}) {
                assertEquals(200, request("GET", path, "Bearer geheim").statusCode(), path);
            }
            JsonObject premium = json("premium");
            assertFalse(premium.get("premium").getAsBoolean());
            assertFalse(premium.get("key_configured").getAsBoolean());

            // A wrong key in the query, a wrong key in the header and no key at all each give 401,
            // while OPTIONS gets 204 without a key.
            assertEquals(401, request("GET", "status?key=falsch", null).statusCode());
            assertEquals(401, request("GET", "status", "Bearer falsch").statusCode());
            assertEquals(401, request("GET", "status", null).statusCode());
            assertEquals(204, request("OPTIONS", "status", null).statusCode());

            JsonObject online = json("player/" + s.player("Alice").getUniqueId());
            assertTrue(online.get("online").getAsBoolean());
            assertFalse(online.get("in_combat").getAsBoolean());
            assertEquals(0, online.get("ping").getAsInt());

            // Bob has left; his id is the name-based UUID of "OfflinePlayer:Bob", and the API
            // still finds him by it and reports him offline.
            UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            JsonObject offline = json("player/" + bob);
            assertFalse(offline.get("online").getAsBoolean());
            assertEquals("Bob", offline.get("name").getAsString());

            // A random UUID and a malformed id both give 500, the first with "Player not found" in
            // the body.
            HttpResponse<String> unknown = request("GET", "player/" + UUID.randomUUID() + "?key=geheim", null);
            assertEquals(500, unknown.statusCode());
            assertTrue(unknown.body().contains("Player not found"));
            assertEquals(500, request("GET", "player/kein-uuid?key=geheim", null).statusCode());
        }
    }

    @Test
    void hitsBetweenPlayersTagBothForTheTimer() throws Exception {
        try (TestServer s = start()) {
            // Alice hits Bob for 2, and both attacker and victim are tagged.
            s.run("join Alice", "join Bob", "join Carl", "hit Alice Bob 2");
            String alice = "player/" + s.player("Alice").getUniqueId();
            String bob = "player/" + s.player("Bob").getUniqueId();
            assertTrue(json(alice).get("in_combat").getAsBoolean());
            assertTrue(json(bob).get("in_combat").getAsBoolean());

            // A mob's hit does not tag; a player's arrow does.
            UUID zombie = s.console.server().getWorlds().get(0)
                    .spawnEntity(s.player("Carl").getLocation(), EntityType.ZOMBIE).getUniqueId();
            s.run("hit " + zombie + " Carl 2");
            assertFalse(s.plugin().getCombatManager().isInCombat(s.player("Carl")));
            // A projectile shot by Bob that hits Carl counts as Bob's hit, so Carl is tagged.
            s.console.server().getPluginManager().callEvent(new EntityDamageByEntityEvent(
                    new Projectile(s.player("Bob"), s.player("Bob").getLocation()), s.player("Carl"), 1));
            assertTrue(s.plugin().getCombatManager().isInCombat(s.player("Carl")));

            // The wait is real time, not ticks: 1100 ms exceeds the one-second timer, so both tags
            // have expired.
            Thread.sleep(1100);
            assertFalse(json(alice).get("in_combat").getAsBoolean());
            assertFalse(json(bob).get("in_combat").getAsBoolean());
        }
    }
}
