/*
 * Integration tests for the player and console commands: daily missions with their progress across
 * restarts and midnight, the leaderboard after its cache refreshes, the cosmetics menu,
 * premium-only glow and event start and stop. Each test starts a TestServer in a temporary folder
 * with only the config keys it needs, then checks chat lines, database rows and server state.
 */
package net.ellalor.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    @TempDir
    File dir;

    @Test
    void missionsCountKillsAndHeartsOnceAndSurviveARestart() throws Exception {
        // points-to-win 1 lets a single point win KOTH, which winKoth relies on below.
        try (TestServer s = new TestServer(dir, "events.koth.points-to-win", 1)) {
            s.run("join Alice", "join Bob", "cmd Alice missions");
            assertTrue(s.saw("[Alice] 1. Toete 5 Spieler [0/5]"));
            assertTrue(s.saw("[Alice] 2. Toete 10 Spieler [0/10]"));
            assertTrue(s.saw("[Alice] 3. Sammle 3 Herzen [0/3]"));

            // Four kills are made before the restart, so 4/5 afterwards shows the progress came
            // from storage.
            s.run("kill Bob Alice", "kill Bob Alice", "kill Bob Alice", "kill Bob Alice");
            s.restart();
            s.run("join Alice", "join Bob", "cmd Alice missions");
            assertTrue(s.saw("[Alice] 1. Toete 5 Spieler [4/5]"));
            assertTrue(s.saw("[Alice] 2. Toete 10 Spieler [4/10]"));
            // Kills 5 to 11 push both kill missions past their targets; each completion message
            // must still appear exactly once.
            for (int i = 5; i <= 11; i++) s.run("kill Bob Alice");
            assertEquals(1, s.lines("[Alice] + Mission abgeschlossen: Toete 5 Spieler").size());
            assertEquals(1, s.lines("[Alice] + Mission abgeschlossen: Toete 10 Spieler").size());
            // The completion flags are read straight from the SQLite file; ids 0 and 1 are entries
            // 1 and 2 of the mission list.
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + s.dataFile("data.db"));
                 ResultSet rs = c.createStatement().executeQuery(
                         "SELECT COUNT(*) FROM missions WHERE mission_id IN (0, 1) AND completed = 1")) {
                assertEquals(2, rs.getInt(1));
            }
            s.restart();
            s.run("join Alice", "join Bob", "cmd Alice missions");
            assertTrue(s.saw("[Alice] 1. Toete 5 Spieler [+]"));
            assertTrue(s.saw("[Alice] 2. Toete 10 Spieler [+]"));

            // A loot crate gives 1 heart, a KOTH win 2.
            s.run("cmd console event start lootcrate");
            int[] p = GameEventsTest.xz(s, "Koordinaten: ");
            s.run("use Alice " + p[0] + " 65 " + p[1], "cmd Alice missions");
            assertTrue(s.saw("[Alice] 3. Sammle 3 Herzen [1/3]"));
            // A KOTH win adds two more hearts, 1 + 2 = 3, which completes the heart mission
            // exactly once.
            GameEventsTest.winKoth(s);
            assertEquals(1, s.lines("[Alice] + Mission abgeschlossen: Sammle 3 Herzen").size());

            // Past midnight the missions start again: UTC+14 is always a later date than UTC-12.
            TimeZone zone = TimeZone.getDefault();
            try {
                // Bob's kill counts on the UTC-12 date; switching to UTC+14 moves to the next
                // date, where his progress starts again at 0.
                TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
                s.run("kill Alice Bob", "cmd Bob missions");
                assertEquals("[Bob] 1. Toete 5 Spieler [1/5]", s.last("[Bob] 1. "));
                TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
                s.run("cmd Bob missions");
                assertEquals("[Bob] 1. Toete 5 Spieler [0/5]", s.last("[Bob] 1. "));
            } finally {
                // Restores the JVM default zone so later tests run with the normal zone.
                TimeZone.setDefault(zone);
            }
        }
    }

    @Test
    void leaderboardListsPlayersByKillsAfterTheCacheRefreshes() throws Exception {
        // update-interval 1 lets the 20 ticks below refresh the cache, so kills written straight
        // to the database show up in the list.
        try (TestServer s = new TestServer(dir, "leaderboards.update-interval", 1)) {
            s.run("join Alice", "join Bob");
            UUID alice = s.player("Alice").getUniqueId();
            UUID bob = s.player("Bob").getUniqueId();
            s.plugin().getDatabaseManager().setKills(alice, 3);
            s.plugin().getDatabaseManager().setKills(bob, 7);
            s.run("tick 20", "cmd console leaderboard kills");
            assertTrue(s.saw("[Console] -------- Top Kills --------"));
            // Bob ranks first with the higher count, and values print as doubles, for example 7.0.
            assertTrue(s.saw("[Console] #1 Bob - 7.0"));
            assertTrue(s.saw("[Console] #2 Alice - 3.0"));
            // With no argument the hearts board is shown.
            s.run("cmd console leaderboard");
            assertTrue(s.saw("[Console] -------- Top Herzen --------"));
        }
    }

    @Test
    void cosmeticsMenuTogglesTheClickedCosmetic() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alice", "cmd Alice cosmetics");
            assertTrue(s.saw("[Alice] opens \"Cosmetics\": 11=Kill Effect 13=Trails 15=Title"));
            s.run("click Alice 13");
            // The click event is cancelled, and "takes" never appears, so no item is moved out of
            // the menu.
            assertTrue(s.saw("(InventoryClickEvent cancelled)"));
            assertTrue(s.saw("[Alice] + Trails aktiviert."));
            s.run("click Alice 13");
            assertTrue(s.saw("[Alice] Trails deaktiviert."));
            assertFalse(s.saw("takes"));
        }
    }

    @Test
    void premiumOnlyFeaturesRefuseWhilePremiumIsInactive() throws Exception {
        // Glow and the golden-apple blocker are both switched on, yet without premium glow is
        // refused and the apple is eaten without being cancelled.
        try (TestServer s = new TestServer(dir, "combat.blocker.gap", true, "hearts.glow.enabled", true)) {
            s.run("join Alice", "cmd Alice glow", "eat Alice golden_apple");
            assertTrue(s.saw("[Alice] Glow ist nur mit Premium verfügbar."));
            assertFalse(s.player("Alice").isGlowing());
            assertTrue(s.saw("[Alice] eats GOLDEN_APPLE"));
            assertFalse(s.saw("cancelled"));
        }
    }

    @Test
    void eventCommandStartsAndStopsEvents() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // Starting koth twice: the second start must fail while the first is still running.
            s.run("join Alice", "cmd console event start koth", "cmd console event start koth");
            assertTrue(s.saw("[Console] Event koth gestartet."));
            assertTrue(s.saw("[Console] Event koth konnte nicht gestartet werden."));
            // A player may stop an event too, and an unknown event name cannot be started.
            s.run("cmd Alice event stop koth", "cmd console event start nosuch");
            assertTrue(s.saw("[Alice] Event koth gestoppt."));
            assertTrue(s.saw("[Console] Event nosuch konnte nicht gestartet werden."));

            // A player's command from the console gets a short answer.
            s.run("cmd console missions");
            assertTrue(s.saw("[Console] Dieser Befehl ist nur für Spieler."));
        }
    }
}
