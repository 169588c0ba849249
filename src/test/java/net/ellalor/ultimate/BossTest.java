/*
 * Integration tests for the two boss systems. BossManager spawns typed bosses with per-type stats
 * and fires the custom boss events. BossEventManager spawns a single boss zombie whose state the
 * REST API also reports. Both tests need two players online and check the boss bar each player
 * sees, the cleared drops with 500 xp, the kills credited to the killer and the broadcasts.
 */
package net.ellalor.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ellalor.ultimate.bosses.BossType;
import net.ellalor.ultimate.bosses.events.BossDamageEvent;
import net.ellalor.ultimate.bosses.events.BossKillEvent;
import net.ellalor.ultimate.bosses.events.BossSpawnEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BossTest {

    @TempDir
    File dir;

    /** Records the boss events and gives every dying entity a drop for the plug-in to clear. */
    public static class Recorder implements Listener {
        final List<BossSpawnEvent> spawns = new CopyOnWriteArrayList<>();
        final List<BossDamageEvent> damages = new CopyOnWriteArrayList<>();
        final List<BossKillEvent> kills = new CopyOnWriteArrayList<>();

        @EventHandler public void onSpawn(BossSpawnEvent e) { spawns.add(e); }
        @EventHandler public void onDamage(BossDamageEvent e) { damages.add(e); }
        @EventHandler public void onKill(BossKillEvent e) { kills.add(e); }

        /**
         * LOWEST runs ahead of the plug-in's death handling, so "drops 0 items" shows that the
         * plug-in cleared this dirt, not that nothing dropped.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        public void onDeath(EntityDeathEvent e) { e.getDrops().add(new ItemStack(Material.DIRT)); }
    }

    /**
     * Registers a fresh Recorder under the plug-in so it receives every boss event fired
     * afterwards.
     */
    private static Recorder recorder(TestServer s) {
        Recorder r = new Recorder();
        s.console.server().getPluginManager().registerEvents(r, s.plugin());
        return r;
    }

    @Test
    void bossManagerSpawnsBossWithItsStatsAndRewardsTheKiller() throws Exception {
        // Own stats per type (health, damage, reward-kills); premium-only types weigh heavily,
        // so they would win most rolls if the premium filter failed.
        Map<BossType, double[]> stats = Map.of(
                BossType.ENDER_TITAN, new double[] {111, 7, 3},
                BossType.NETHER_LORD, new double[] {122, 8, 4},
                BossType.SHADOW_KING, new double[] {133, 9, 5});
        // min-players 2 means both Alice and Bob must be online, and the later "tick 100" steps
        // match boss-events.interval-ticks.
        try (TestServer s = new TestServer(dir, "boss-events.min-players", 2, "boss-events.interval-ticks", 100,
                "bosses.ender-titan.health", 111.0, "bosses.ender-titan.damage", 7.0, "bosses.ender-titan.reward-kills", 3,
                "bosses.nether-lord.health", 122.0, "bosses.nether-lord.damage", 8.0, "bosses.nether-lord.reward-kills", 4,
                "bosses.shadow-king.health", 133.0, "bosses.shadow-king.damage", 9.0, "bosses.shadow-king.reward-kills", 5,
                "bosses.void-beast.spawn-weight", 10000, "bosses.ancient-dragon.spawn-weight", 10000)) {
            Recorder r = recorder(s);
            // No boss exists after 11999 ticks, and exactly one appears on the 12000th.
            s.run("join Alice", "join Bob", "tick 11999");
            assertTrue(r.spawns.isEmpty());
            s.run("tick 1");
            assertEquals(1, r.spawns.size());

            BossSpawnEvent spawn = r.spawns.get(0);
            BossType type = spawn.getType();
            double[] cfg = stats.get(type);
            // stats holds only the non-premium types, so a null lookup means a premium-only boss
            // spawned without premium.
            assertNotNull(cfg, "non-premium boss expected, got " + type);
            String name = type.getDisplayName();
            LivingEntity boss = spawn.getBoss();
            // assertSame shows that the event carries the live entity the server tracks.
            assertSame(boss, s.console.server().getEntity(boss.getUniqueId()));
            Location at = boss.getLocation();
            // The spawn point lies within 20 blocks of the origin on X and Z, at height 65.
            assertTrue(Math.abs(at.getX()) <= 20 && Math.abs(at.getZ()) <= 20 && at.getY() == 65, at.toString());
            assertEquals(cfg[0], boss.getHealth());
            assertEquals(cfg[0], boss.getMaxHealth());
            assertEquals(cfg[1], boss.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue());
            assertTrue(boss.getCustomName().endsWith(name));
            assertNotNull(boss.getEquipment().getHelmet());
            // A helmet drop chance of 0 keeps the boss's equipment out of its drops.
            assertEquals(0f, boss.getEquipment().getHelmetDropChance());
            for (String p : new String[] {"Alice", "Bob"}) {
                // (int) cfg[0] truncates the health, for example 111.0 to 111, matching the start
                // of each player's boss bar text.
                assertTrue(s.saw("[" + p + "] boss bar: " + name + " [" + (int) cfg[0]), p);
            }
            assertTrue(s.saw("[Broadcast] !! BOSS EVENT! " + name + " ist erschienen!"));

            String id = boss.getUniqueId().toString();
            Player alice = s.player("Alice");
            // Alice hits the boss for 10; the recorded BossDamageEvent must name her and carry
            // exactly 10.0.
            s.run("hit Alice " + id + " 10");
            assertEquals(1, r.damages.size());
            assertSame(alice, r.damages.get(0).getDamager());
            assertEquals(10.0, r.damages.get(0).getDamage());
            // One boss at a time.
            s.run("tick 100");
            assertEquals(1, r.spawns.size());

            // Killing the boss as Alice clears the Recorder's dirt, gives 500 xp and adds
            // reward-kills to her kills, for example 3 for ENDER_TITAN.
            s.run("kill " + id + " Alice");
            assertTrue(s.saw(name + " died, killed by Alice, drops 0 items and 500 xp"));
            assertEquals((int) cfg[2], s.plugin().getDatabaseManager().getKills(alice.getUniqueId()));
            assertEquals(1, r.kills.size());
            assertSame(alice, r.kills.get(0).getKiller());
            assertEquals(type, r.kills.get(0).getType());
            assertTrue(s.saw("[Alice] boss bar removed: " + name));
            assertTrue(s.saw("[Broadcast] Alice hat den " + name + " besiegt!"));

            // Too few players: no next boss; enough again: the next one comes.
            s.run("quit Bob", "tick 100");
            assertEquals(1, r.spawns.size());
            s.run("join Bob", "tick 100");
            assertEquals(2, r.spawns.size());
        }
    }

    @Test
    void bossEventZombieSpawnsAndRewardsItsKillerShownByRestApi() throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed again before the REST
        // server binds to it.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        try (TestServer s = new TestServer(dir, "boss-events.enabled", false, "boss-events.min-players", 2,
                "boss-events.health", 150.0, "boss-events.damage", 6.0, "boss-events.reward-kills", 7,
                "webdashboard.enabled", true, "webdashboard.api-port", port, "webdashboard.access-key", "k")) {
            Recorder r = recorder(s);
            HttpClient http = HttpClient.newHttpClient();
            // The access key travels as the key query parameter and must equal
            // webdashboard.access-key, here k.
            HttpRequest bosses = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/api/v1/bosses?key=k")).build();

            s.run("join Alice", "join Bob", "tick 11999");
            assertTrue(s.plugin().getBossEventManager() != null && !s.plugin().getBossEventManager().isEventActive());
            s.run("tick 1");
            // The zombie is found by its coloured custom name, because it fires no BossSpawnEvent.
            List<Entity> zombies = s.console.server().getEntities().stream()
                    .filter(e -> "§6§lBoss Zombie".equals(e.getCustomName())).toList();
            assertEquals(1, zombies.size());
            LivingEntity boss = (LivingEntity) zombies.get(0);
            assertEquals(150.0, boss.getHealth());
            assertEquals(150.0, boss.getMaxHealth());
            assertEquals(6.0, boss.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue());
            assertTrue(s.saw("[Alice] boss bar: Boss Zombie [150"));
            assertTrue(s.saw("[Bob] boss bar: Boss Zombie [150"));
            // BossManager stays out with boss-events.enabled false.
            assertTrue(r.spawns.isEmpty());

            HttpResponse<String> live = http.send(bosses, HttpResponse.BodyHandlers.ofString());
            assertEquals(200, live.statusCode());
            // The JSON body is checked as raw text for the active flag and the configured health
            // of 150.0.
            assertTrue(live.body().contains("\"active\":true"), live.body());
            assertTrue(live.body().contains("\"health\":150.0"), live.body());

            UUID alice = s.player("Alice").getUniqueId();
            s.run("kill " + boss.getUniqueId() + " Alice");
            assertTrue(s.saw("Boss Zombie died, killed by Alice, drops 0 items and 500 xp"));
            // boss-events.reward-kills 7 is added to Alice's kill count in the database.
            assertEquals(7, s.plugin().getDatabaseManager().getKills(alice));
            assertTrue(s.saw("[Alice] boss bar removed: Boss Zombie"));
            assertFalse(s.plugin().getBossEventManager().isEventActive());

            // Once the zombie is dead, the API reports the event as inactive.
            String after = http.send(bosses, HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(after.contains("\"active\":false"), after);
        }
    }
}
