package net.ellalor.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    @TempDir
    File dir;

    @Test
    void missionsCountKillsOnceAndSurviveARestart() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Alice", "join Bob", "cmd Alice missions");
            assertTrue(s.saw("[Alice] 1. Toete 5 Spieler [0/5]"));
            assertTrue(s.saw("[Alice] 2. Toete 10 Spieler [0/10]"));
            assertTrue(s.saw("[Alice] 3. Sammle 3 Herzen [0/3]"));

            s.run("kill Bob Alice", "kill Bob Alice", "kill Bob Alice", "kill Bob Alice");
            s.restart();
            s.run("join Alice", "join Bob", "cmd Alice missions");
            assertTrue(s.saw("[Alice] 1. Toete 5 Spieler [4/5]"));
            s.run("kill Bob Alice", "kill Bob Alice");
            assertEquals(1, s.lines("[Alice] + Mission abgeschlossen: Toete 5 Spieler").size());
        }
    }

    @Test
    void leaderboardListsPlayersByKillsAfterTheCacheRefreshes() throws Exception {
        try (TestServer s = new TestServer(dir, "leaderboards.update-interval", 1)) {
            s.run("join Alice", "join Bob");
            UUID alice = s.player("Alice").getUniqueId();
            UUID bob = s.player("Bob").getUniqueId();
            s.plugin().getDatabaseManager().setKills(alice, 3);
            s.plugin().getDatabaseManager().setKills(bob, 7);
            s.run("tick 20", "cmd console leaderboard kills");
            assertTrue(s.saw("[Console] -------- Top Kills --------"));
            assertTrue(s.saw("[Console] #1 Bob - 7.0"));
            assertTrue(s.saw("[Console] #2 Alice - 3.0"));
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
            assertTrue(s.saw("(InventoryClickEvent cancelled)"));
            assertTrue(s.saw("[Alice] + Trails aktiviert."));
            s.run("click Alice 13");
            assertTrue(s.saw("[Alice] Trails deaktiviert."));
            assertFalse(s.saw("takes"));
        }
    }

    @Test
    void premiumOnlyFeaturesRefuseWhilePremiumIsInactive() throws Exception {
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
            s.run("join Alice", "cmd console event start koth", "cmd console event start koth");
            assertTrue(s.saw("[Console] Event koth gestartet."));
            assertTrue(s.saw("[Console] Event koth konnte nicht gestartet werden."));
            s.run("cmd Alice event stop koth", "cmd console event start nosuch");
            assertTrue(s.saw("[Alice] Event koth gestoppt."));
            assertTrue(s.saw("[Console] Event nosuch konnte nicht gestartet werden."));

            // A player's command from the console gets a short answer.
            s.run("cmd console missions");
            assertTrue(s.saw("[Console] Dieser Befehl ist nur für Spieler."));
        }
    }
}
