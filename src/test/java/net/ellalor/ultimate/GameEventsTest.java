/*
 * Drives each event type through a scripted test server and checks what it leaves behind. Commands
 * such as join, tp, tick, use, kill and quit go in through run. Assertions then check the output
 * lines, blocks in the first world, inventories, the world border and the totals stored in the
 * database. Each test builds its own TestServer with config overrides given as key/value pairs and
 * closes it through try-with-resources. Game time moves only through tick commands, so each timing
 * check brackets the expected tick: one tick early shows nothing and the next tick shows the
 * result.
 */
package net.ellalor.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ellalor.ultimate.eventsys.EventState;

import org.bukkit.Material;
import org.bukkit.WorldBorder;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameEventsTest {

    /**
     * JUnit gives each test a fresh temporary directory, so the servers of different tests never
     * share data files.
     */
    @TempDir
    File dir;

    @Test
    void autoScheduleStartsKothAfter200TicksOnlyWithEnoughPlayers() throws Exception {
        // The first server uses default KOTH settings; the second gets its own subdirectory b so
        // both runs start from separate data.
        try (TestServer s = new TestServer(new File(dir, "a"), "events.auto-schedule", true)) {
            // Only 199 of the 200 ticks pass here, so the auto schedule must not have fired yet.
            s.run("join Alice", "tick 199");
            assertFalse(s.saw("Starting event"));
            s.run("tick 1");
            // The 200th tick starts KOTH, which the hill announcement proves.
            assertTrue(s.saw("[Broadcast] [KOTH] Ein Hill erscheint bei"));
        }
        // The same 200 ticks pass, but with min-players 2 and only Alice online the scheduler
        // reports 2 needed, 1 present, and starts nothing.
        try (TestServer s = new TestServer(new File(dir, "b"), "events.auto-schedule", true, "events.koth.min-players", 2)) {
            s.run("join Alice", "tick 200");
            assertTrue(s.saw("Not enough players to start koth (need 2, have 1)"));
            assertFalse(s.saw("Starting event"));
        }
    }

    @Test
    void kothScoresAPointASecondOnTheHillAndRewardsTheWinner() throws Exception {
        try (TestServer s = new TestServer(dir, "events.koth.points-to-win", 3, "events.koth.duration-seconds", 10)) {
            // Bob is sent far off to 500/500 so only Alice can stand on the hill.
            s.run("join Alice", "join Bob", "tp Bob 500 65 500", "cmd console event start koth");
            // The hill centre is read from the announcement; the beacon sits at y 65 and the iron
            // base reaches at least two blocks out at y 64.
            int[] p = xz(s, "Ein Hill erscheint bei ");
            assertEquals(Material.BEACON, type(s, p[0], 65, p[1]));
            assertEquals(Material.IRON_BLOCK, type(s, p[0] - 2, 64, p[1] + 2));

            // Alice stands on the block centre above the beacon; with 3 points to win there is no
            // win after 40 ticks, but a win comes on tick 41.
            s.run("tp Alice " + (p[0] + 0.5) + " 66 " + (p[1] + 0.5), "tick 40");
            assertFalse(s.saw("hat den Hill erobert"));
            s.run("tick 1");
            assertTrue(s.saw("[Broadcast] [KOTH] Alice hat den Hill erobert und gewinnt!"));
            assertTrue(s.saw("[Bob] title: KOTH Gewinner! | Alice"));
            // Alice has the base 6.0 hearts from joining plus the KOTH reward of 4.0 hearts, 5
            // kills and 50 xp.
            assertTotals(s, "Alice", 6.0 + 4.0, 5, 50);
            // Ending the event restores the hill area: the beacon becomes air and the base goes
            // back to grass.
            assertEquals(Material.AIR, type(s, p[0], 65, p[1]));
            assertEquals(Material.GRASS_BLOCK, type(s, p[0] - 2, 64, p[1] + 2));

            // A hill that nobody takes ends after duration-seconds and can be started again.
            s.run("tp Alice 500 65 500", "cmd console event start koth", "tick 200");
            p = xz(s, "Ein Hill erscheint bei ");
            // duration-seconds 10 is 200 ticks, so after 200 ticks the hill still stands and the
            // 201st tick ends it.
            assertFalse(s.saw("nicht erobert"));
            s.run("tick 1");
            assertTrue(s.saw("[Broadcast] [KOTH] Der Hill wurde nicht erobert."));
            assertEquals(Material.AIR, type(s, p[0], 65, p[1]));
            // The totals are unchanged, so a hill nobody takes pays no one.
            assertTotals(s, "Alice", 6.0 + 4.0, 5, 50);
            s.run("cmd console event start koth");
            // A third accepted start after the timeout proves the event went back to a startable
            // state.
            assertEquals(3, s.lines("[Console] Event koth gestartet.").size());
        }
    }

    @Test
    void supplyDropLandsAfterItsTrailAndGoesToTheFirstOpenerEachRun() throws Exception {
        try (TestServer s = new TestServer(dir, "events.supplydrop.loot", List.of("FEATHER 7"))) {
            s.run("join Alice", "join Bob");
            // Each pair is the opener, then the second visitor; the second round swaps roles to
            // show a new run pays its own first opener.
            for (String[] pair : new String[][] {{"Alice", "Bob"}, {"Bob", "Alice"}}) {
                s.run("cmd console event start supplydrop");
                int[] p = xz(s, "Ein Versorgungsdrop fällt bei ");
                // The chest is still missing after 30 ticks and lands on tick 31 at the announced
                // coordinates.
                s.run("tick 30");
                assertEquals(Material.AIR, type(s, p[0], 65, p[1]));
                s.run("tick 1");
                assertEquals("[Broadcast] [SupplyDrop] Der Drop ist gelandet bei " + p[0] + " / " + p[1] + "!",
                        s.last("Der Drop ist gelandet"));
                useChest(s, p, pair[0], pair[1], 7);
                assertTrue(s.saw("[Broadcast] [SupplyDrop] " + pair[0] + " hat den Versorgungsdrop geöffnet!"));
                // The supply drop reward on top of the base 6.0 hearts is 2.0 hearts, 3 kills and
                // 30 xp; each player's totals are checked after their own win.
                assertTotals(s, pair[0], 6.0 + 2.0, 3, 30);
            }
        }
    }

    @Test
    void lootCrateHintsTheWayFromSpawnAndGoesToTheFirstOpenerEachRun() throws Exception {
        try (TestServer s = new TestServer(dir, "events.lootcrate.loot", List.of("FEATHER 5"))) {
            s.run("join Alice", "join Bob");
            for (String[] pair : new String[][] {{"Alice", "Bob"}, {"Bob", "Alice"}}) {
                s.run("cmd console event start lootcrate");
                // The crate coordinates come from the broadcast, and the hint must name the
                // compass sector of the crate centre as seen from spawn.
                int[] p = xz(s, "Koordinaten: ");
                String hint = s.last("Richtung: ");
                assertTrue(hint.contains("Richtung: " + direction(p[0] + 0.5, p[1] + 0.5) + " ("), hint);
                useChest(s, p, pair[0], pair[1], 5);
                assertTrue(s.saw("[Broadcast] [LootCrate] " + pair[0] + " hat die Lootkiste geöffnet!"));
                // The loot crate reward is 2.0 hearts, 2 kills and 25 xp.
                assertTotals(s, pair[0], 6.0 + 2.0, 2, 25);
            }
        }
    }

    @Test
    void treasureHuntGivesCluesAtTheIntervalUntilTheFinderUsesTheChest() throws Exception {
        try (TestServer s = new TestServer(dir, "events.treasurehunt.clue-interval-seconds", 2)) {
            s.run("join Alice", "cmd console event start treasurehunt");
            assertTrue(s.saw("[Broadcast] Hinweise folgen alle 2 Sekunden..."));
            // A clue interval of 2 seconds is 40 ticks, so nothing appears after 39 ticks and clue
            // #1 comes on tick 40.
            s.run("tick 39");
            assertFalse(s.saw("Hinweis #"));
            s.run("tick 1");
            assertTrue(s.saw("[Broadcast] [Schatzsuche] Hinweis #1: Der Schatz ist"));
            s.run("tick 120");
            // The next 120 ticks give clues at ticks 80, 120 and 160, four in all; the fourth
            // gives exact coordinates, used to check clue #2's direction and the ender chest.
            assertEquals(4, s.lines("Hinweis #").size());
            int[] p = xz(s, "Hinweis #4: Koordinaten: X=");
            assertTrue(s.saw("Hinweis #2: Suche in Richtung " + direction(p[0] + 0.5, p[1] + 0.5) + "."));
            assertEquals(Material.ENDER_CHEST, type(s, p[0], 65, p[1]));

            s.run("use Alice " + p[0] + " 65 " + p[1]);
            assertTrue(s.saw("[Broadcast] [Schatzsuche] Alice hat den Schatz gefunden!"));
            // The treasure reward is 6.0 hearts, 8 kills and 50 xp, and the chest is removed.
            assertTotals(s, "Alice", 6.0 + 6.0, 8, 50);
            assertEquals(Material.AIR, type(s, p[0], 65, p[1]));
        }
    }

    @Test
    void pvpTournamentEliminatesByDeathAndQuitAndGivesEverythingBack() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alice", "join Bob", "join Carol", "join Dave");
            // Diamonds and far-off positions let the test check that the tournament takes
            // inventories and places and later gives them back.
            s.player("Alice").getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
            s.player("Dave").getInventory().addItem(new ItemStack(Material.DIAMOND, 2));
            s.run("tp Alice 300 65 300", "tp Bob -300 65 300", "tp Dave 0 65 300", "cmd console event start pvptournament");
            assertTrue(s.saw("[Broadcast] [Tournament] Ein PvP-Turnier beginnt! 4 Teilnehmer!"));
            assertEquals(0, count(s.player("Alice"), Material.DIAMOND));
            // During the fight Alice is moved near the origin, within 120 blocks on X.
            assertTrue(Math.abs(s.player("Alice").getLocation().getX()) < 120);

            // Bob dies to Alice and Carol quits; two players remain, so 20 ticks pass without a
            // winner.
            s.run("kill Bob Alice", "quit Carol", "tick 20");
            assertTrue(s.saw("[Broadcast] [Tournament] Bob ist ausgeschieden! (Alice)"));
            assertTrue(s.saw("[Broadcast] [Tournament] Carol hat das Spiel verlassen und ist ausgeschieden!"));
            assertFalse(s.saw("hat das Turnier gewonnen"));
            // Dave's death leaves Alice alone, and the win is announced on the next tick.
            s.run("kill Dave Alice", "tick 1");
            assertTrue(s.saw("[Broadcast] [Tournament] Alice hat das Turnier gewonnen!"));
            // The tournament reward is 10.0 hearts, 15 kills and 100 xp.
            assertTotals(s, "Alice", 6.0 + 10.0, 15, 100);
            assertEquals(3, count(s.player("Alice"), Material.DIAMOND));
            assertEquals(300, s.player("Alice").getLocation().getX());
            assertEquals(-300, s.player("Bob").getLocation().getX());
            // The last one to fall gets his things and place back after his death is over.
            assertEquals(2, count(s.player("Dave"), Material.DIAMOND));
            assertEquals(300, s.player("Dave").getLocation().getZ());

            // Carol rejoins and the new tournament counts all four players again, so eliminations
            // from the last run do not carry over.
            s.run("join Carol", "cmd console event start pvptournament");
            assertEquals("[Broadcast] [Tournament] Runde 1 beginnt! 4 Spieler verbleiben.", s.last("Runde "));
        }
    }

    @Test
    void lastSurvivorShrinksTheBorderUntilOneIsLeftThenRestoresIt() throws Exception {
        // Setting min-players to null clears that config value, so the event's own minimum
        // applies.
        try (TestServer s = new TestServer(dir, "border.enabled", true, "border.size", 100,
                "events.lastsurvivor.border-shrink-interval", 1, "events.lastsurvivor.min-players", null)) {
            // Without min-players the event itself asks for 4 and stops, leaving the border as it is.
            s.run("join Alice", "cmd console event start lastsurvivor");
            assertTrue(s.saw("[Broadcast] [LastSurvivor] Nicht genug Spieler (benötigt: 4)."));
            // This is the first world's border, read again after each step.
            WorldBorder border = s.console.server().getWorlds().get(0).getWorldBorder();
            assertEquals(100, border.getSize());
            s.run("join Bob", "join Carol", "join Dave", "join Eve");
            // An interval of 1 means 20 ticks: the size is 100 after 19 ticks, 90 on tick 20 and
            // 80 after 20 more, 10 blocks per shrink.
            s.run("cmd console event start lastsurvivor", "tick 19");
            assertEquals(100, border.getSize());
            s.run("tick 1");
            assertEquals(90, border.getSize());
            assertTrue(s.saw("[Broadcast] [LastSurvivor] Die Grenze schrumpft! 90 Blöcke."));
            s.run("tick 20");
            assertEquals(80, border.getSize());

            // Bob dies, Carol quits and Eve dies, which leaves Alice and Dave, so there is no
            // survivor yet.
            s.run("kill Bob Alice", "quit Carol", "kill Eve");
            assertFalse(s.saw("letzte Überlebende"));
            s.run("kill Dave");
            assertTrue(s.saw("[Broadcast] [LastSurvivor] Alice ist der letzte Überlebende!"));
            // The last survivor reward is 10.0 hearts, 20 kills and 100 xp.
            assertTotals(s, "Alice", 6.0 + 10.0, 20, 100);
            // Within 40 ticks after the end, the border is back at its configured 100.
            s.run("tick 40");
            assertEquals(100, border.getSize());

            // Eve took part in the first run only.
            s.run("quit Eve", "join Carol", "cmd console event start lastsurvivor", "join Eve", "kill Eve");
            // Only Eve's death in the first run counts; she joined after the second start, so her
            // death then is not an elimination.
            assertEquals(1, s.lines("Eve ist ausgeschieden").size());
        }
    }

    @Test
    void bossEventEndsWhenThePlayerKillsTheBossAndIsRefusedWhileOneLives() throws Exception {
        try (TestServer s = new TestServer(dir, "boss-events.health", 50.0, "boss-events.reward-kills", 7)) {
            s.run("join Alice", "tp Alice 100 65 100", "cmd console event start boss", "entities");
            assertTrue(s.saw("[Broadcast] [BossEvent] Ein Boss erscheint!"));
            // The entities line starts with the UUID and ends with the health, here the configured
            // 50.0.
            String line = s.last(" ZOMBIE Boss Zombie ");
            assertTrue(line.endsWith(" 50.0"), line);
            String boss = line.split(" ")[0];
            // 2*20*20 = 800 bounds the squared distance, so the boss spawned within about 28.3
            // blocks of Alice.
            assertTrue(s.console.server().getEntity(UUID.fromString(boss)).getLocation()
                    .distanceSquared(s.player("Alice").getLocation()) <= 2 * 20 * 20);

            // Alice kills the boss; since she had no kills before, her kill count equals
            // reward-kills 7.
            s.run("kill " + boss + " Alice", "tick 20");
            assertTrue(s.saw("[Broadcast] [BossEvent] Der Bosskampf ist beendet!"));
            assertEquals(7, s.plugin().getDatabaseManager().getKills(s.player("Alice").getUniqueId()));
            assertEquals(EventState.FINISHED, s.plugin().getEventManager().getEvent("boss").getState());

            // A boss spawned outside the event manager blocks the next start: the event stays
            // FINISHED and only that one zombie exists.
            s.plugin().getBossEventManager().spawnBossEvent();
            s.run("cmd console event start boss");
            assertTrue(s.saw("[Broadcast] [BossEvent] Ein Bosskampf läuft bereits!"));
            assertEquals(EventState.FINISHED, s.plugin().getEventManager().getEvent("boss").getState());
            assertEquals(1, s.console.server().getEntities().stream()
                    .filter(e -> e.getType() == EntityType.ZOMBIE).count());
        }
    }

    @Test
    void seasonMultipliesRewardsOnlyWhileActiveAndStopsOnBadDates() throws Exception {
        try (TestServer s = new TestServer(dir, "events.seasonal.start-date", "bald",
                "events.seasonal.reward-multiplier", 1.5, "events.koth.points-to-win", 1)) {
            // The start-date "bald" does not parse as a date, so the event stops at once with a
            // warning.
            s.run("join Alice", "cmd console event start seasonal");
            assertEquals(EventState.FINISHED, s.plugin().getEventManager().getEvent("seasonal").getState());
            assertTrue(s.saw("[WARNING] [EllaLorUltimate] Seasonal event: Ungültige Daten in der config."));

            // The live config is changed in place, and each start reads the new dates.
            FileConfiguration config = s.plugin().getConfig();
            LocalDate today = LocalDate.now();
            config.set("events.seasonal.start-date", today.minusDays(1).toString());
            config.set("events.seasonal.end-date", today.plusDays(1).toString());
            s.run("cmd console event start seasonal");
            assertTrue(s.saw("[Broadcast] [Seasonal] Eine besondere Jahreszeit ist aktiv! Alle Belohnungen sind x1.5!"));
            // 4.0 × 1.5 = 6.0 hearts, 5 × 1.5 = 7.5 kills shown as 8, and 50 × 1.5 = 75 xp.
            winKoth(s);
            // 2 hearts, 5 kills and 50 xp times 1.5, rounded
            assertTotals(s, "Alice", 6.0 + 6.0, 8, 75);

            config.set("events.seasonal.start-date", today.minusDays(10).toString());
            config.set("events.seasonal.end-date", today.minusDays(5).toString());
            // The window ended five days ago, so the restarted event reports no season and the
            // next KOTH pays the plain 4.0, 5 and 50.
            s.run("cmd console event stop seasonal", "cmd console event start seasonal");
            assertTrue(s.saw("[Broadcast] [Seasonal] Derzeit ist keine besondere Jahreszeit aktiv."));
            winKoth(s);
            assertTotals(s, "Alice", 12.0 + 4.0, 8 + 5, 75 + 50);

            // The season ends while the event runs: UTC+14 is always a later date than UTC-12.
            TimeZone zone = TimeZone.getDefault();
            // The default time zone is JVM-wide, so it is saved and restored in finally, even when
            // an assertion fails.
            try {
                // Etc/GMT+12 means UTC-12 because Etc names invert the sign; end-date is set to
                // today there, so the restart is active.
                TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
                config.set("events.seasonal.end-date", LocalDate.now().toString());
                s.run("cmd console event stop seasonal", "cmd console event start seasonal");
                assertEquals(2, s.lines("Eine besondere Jahreszeit ist aktiv!").size());
                // Switching to UTC+14 makes today later than end-date, and 6000 ticks later the
                // running event has ended the season.
                TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
                s.run("tick 6000");
                assertTrue(s.saw("[Broadcast] [Seasonal] Die Jahreszeit ist vorbei."));
                // After the season ends, the KOTH reward is unmultiplied again.
                winKoth(s);
                assertTotals(s, "Alice", 16.0 + 4.0, 13 + 5, 125 + 50);
            } finally {
                TimeZone.setDefault(zone);
            }
        }
    }

    /** Compass direction from the spawn (0, 0) as in Minecraft: north is -Z, east is +X. */
    private static String direction(double dx, double dz) {
        String[] names = {"Norden", "Nordosten", "Osten", "Südosten", "Süden", "Südwesten", "Westen", "Nordwesten"};
        // atan2(dx, -dz) measures clockwise from north, so dx 10 and dz 0 give 90; adding 360 and
        // taking % 360 turns negative angles positive.
        double angle = (Math.toDegrees(Math.atan2(dx, -dz)) + 360) % 360;
        // Adding 22.5 centres each 45-degree sector on its direction: 90 gives 112.5/45 = 2,
        // Osten, and 350 gives 372.5/45 = 8, which % 8 wraps to Norden.
        return names[(int) ((angle + 22.5) / 45) % 8];
    }

    /** KOTH with points-to-win 1: Alice steps on the hill and wins on the first tick. */
    static void winKoth(TestServer s) {
        s.run("cmd console event start koth");
        int[] p = xz(s, "Ein Hill erscheint bei ");
        // s.last must be Alice's line, so an older win text cannot pass the check.
        s.run("tp Alice " + (p[0] + 0.5) + " 66 " + (p[1] + 0.5), "tick 1");
        assertEquals("[Broadcast] [KOTH] Alice hat den Hill erobert und gewinnt!", s.last("hat den Hill erobert"));
    }

    /** first, then second uses the chest at p: first gets its n feathers, second none, the chest goes. */
    private static void useChest(TestServer s, int[] p, String first, String second, int n) {
        assertEquals(Material.CHEST, type(s, p[0], 65, p[1]));
        int before = count(s.player(second), Material.FEATHER);
        // Both uses happen in one run, the opener first.
        s.run("use " + first + " " + p[0] + " 65 " + p[1], "use " + second + " " + p[0] + " 65 " + p[1]);
        assertEquals(n, count(s.player(first), Material.FEATHER));
        // The second player's feathers are compared with the earlier count, since they may hold
        // feathers from an earlier round.
        assertEquals(before, count(s.player(second), Material.FEATHER));
        assertEquals(Material.AIR, type(s, p[0], 65, p[1]));
    }

    /** The two numbers after the text in the last output line that has it. */
    static int[] xz(TestServer s, String text) {
        // The pattern is the quoted text, a possibly negative integer, the shortest run of
        // non-digits and a second integer, so "bei 12 / -34" gives 12 and -34.
        Pattern pattern = Pattern.compile(Pattern.quote(text) + "(-?\\d+)\\D+?(-?\\d+)");
        // Searching from the newest line makes repeated announcements yield the current run's
        // coordinates.
        for (int i = s.out.size() - 1; i >= 0; i--) {
            Matcher m = pattern.matcher(s.out.get(i));
            if (m.find()) return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        }
        // fail throws, so nothing is returned; its generic return type only lets it stand as the
        // return value.
        return fail("no line with " + text);
    }

    private static Material type(TestServer s, int x, int y, int z) {
        return s.console.server().getWorlds().get(0).getBlockAt(x, y, z).getType();
    }

    private static int count(Player player, Material material) {
        // Empty slots are null and skipped, and the amounts of all stacks of the material are
        // added up.
        return Arrays.stream(player.getInventory().getContents())
                .filter(i -> i != null && i.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }

    private static void assertTotals(TestServer s, String name, double hearts, int kills, int xp) {
        Player player = s.player(name);
        // Hearts and kills come from the database, while xp comes from the live player.
        assertEquals(hearts, s.plugin().getDatabaseManager().getHearts(player.getUniqueId()), name + " hearts");
        assertEquals(kills, s.plugin().getDatabaseManager().getKills(player.getUniqueId()), name + " kills");
        assertEquals(xp, player.getTotalExperience(), name + " xp");
    }
}
