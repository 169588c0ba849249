/*
 * Runs the plugin with the mysql database type and checks that tables, player rows, the kill
 * leaderboard and daily mission progress round-trip through DatabaseManager. Player names carry a
 * random tag so rows from earlier runs never collide. The finally block deletes this run's player
 * and mission rows. The pool is limited to one connection with a short timeout, so the last check
 * can hold that connection and make a query fail.
 */
package net.ellalor.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.ellalor.ultimate.core.database.DatabaseManager;
import net.ellalor.ultimate.core.database.MySQLDatabase;
import net.ellalor.ultimate.core.database.PlayerEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs the MariaDB server of README.md on 127.0.0.1:3306; its rows outlive the test. */
class MySqlDatabaseTest {

    @TempDir
    File dir;

    @Test
    void storesPlayersLeaderboardAndMissionsInMariaDb() throws Exception {
        // Fresh names per run (at most 16 characters), since the database persists.
        String tag = Integer.toString(ThreadLocalRandom.current().nextInt(1 << 30), 36);
        String[] names = {"A" + tag, "B" + tag, "C" + tag};
        try (TestServer s = new TestServer(dir, "database.type", "mysql", "database.mysql.host", "127.0.0.1",
                "database.mysql.port", 3306, "database.mysql.username", "helden", "database.mysql.password", "helden",
                "database.pool.max-size", 1, "database.pool.connection-timeout", 250)) {
            DatabaseManager db = s.plugin().getDatabaseManager();
            // Each id stays null until its join succeeds, and the cleanup skips null ids.
            UUID[] ids = new UUID[3];
            try {
                assertTrue(s.plugin().isEnabled());
                assertInstanceOf(MySQLDatabase.class, db.getDatabase());
                // No local data.db file is created when the type is mysql.
                assertFalse(s.dataFile("data.db").exists());
                assertTrue(s.saw("MySQL tables created/verified."));
                // Table names are lower-cased before comparing, and containsAll allows other
                // tables to exist in the same catalog.
                try (Connection c = db.getConnection(); ResultSet rs = c.getMetaData().getTables(c.getCatalog(), null, "%", null)) {
                    List<String> tables = new java.util.ArrayList<>();
                    while (rs.next()) tables.add(rs.getString("TABLE_NAME").toLowerCase());
                    assertTrue(tables.containsAll(List.of("players", "teams", "missions")), tables.toString());
                }

                for (int i = 0; i < 3; i++) {
                    s.run("join " + names[i]);
                    ids[i] = s.player(names[i]).getUniqueId();
                    assertTrue(db.playerExists(ids[i]), names[i]);
                    // A new row starts at 6.0 hearts and 20.0 max hearts.
                    assertEquals(6.0, db.getHearts(ids[i]));
                    assertEquals(20.0, db.getMaxHearts(ids[i]));
                }

                // Kill counts near the INT maximum put these rows at the top; ranks follow the order.
                int top = Integer.MAX_VALUE;
                // The values top, top-2 and top-1 give the order names[0], names[2], names[1].
                db.setKills(ids[0], top);
                db.setKills(ids[1], top - 2);
                db.setKills(ids[2], top - 1);
                assertEquals(top - 2, db.getKills(ids[1]));
                List<PlayerEntry> board = db.getLeaderboard("kills", 50);
                assertTrue(board.size() >= 3 && board.size() <= 50, board.toString());
                // Ranks count from 1 in list order, and values never rise further down the list.
                for (int i = 0; i < board.size(); i++) {
                    assertEquals(i + 1, board.get(i).getRank());
                    if (i > 0) assertTrue(board.get(i - 1).getValue() >= board.get(i).getValue());
                }
                List<String> ours = board.stream().map(PlayerEntry::getName).filter(n -> n.endsWith(tag)).toList();
                assertEquals(List.of(names[0], names[2], names[1]), ours);
                PlayerEntry first = board.stream().filter(e -> e.getUuid().equals(ids[0])).findFirst().orElseThrow();
                assertEquals(top, first.getValue());

                // Saved twice for today (the second updates), once for yesterday.
                LocalDate today = LocalDate.now();
                db.saveMissionProgress(ids[0], 1, 2, false, today);
                db.saveMissionProgress(ids[0], 1, 5, false, today);
                db.saveMissionProgress(ids[0], 2, 9, true, today);
                db.saveMissionProgress(ids[0], 1, 3, false, today.minusDays(1));
                // The second save for mission 1 on the same day replaced 2 with 5; each date keeps
                // its own rows, and an unknown date or player gives an empty map.
                assertEquals(Map.of(1, 5, 2, 9), db.loadMissionProgress(ids[0], today));
                assertEquals(Map.of(1, 3), db.loadMissionProgress(ids[0], today.minusDays(1)));
                assertEquals(Map.of(), db.loadMissionProgress(ids[0], today.plusDays(1)));
                assertEquals(Map.of(), db.loadMissionProgress(ids[1], today));
                assertTrue(s.lines("[SEVERE]").isEmpty(), s.lines("[SEVERE]").toString());

                // With the pool's only connection taken, a query fails as a database error.
                try (Connection held = db.getConnection()) {
                    // playerExists turns the failed query into false and logs SEVERE instead of
                    // throwing.
                    assertFalse(db.playerExists(ids[0]));
                    assertTrue(s.saw("[SEVERE] [EllaLorUltimate] playerExists error: "));
                }
            } finally {
                // Cleanup runs even after a failed assertion, so this run's tagged rows are
                // removed from the shared database.
                try (Connection c = db.getConnection();
                     PreparedStatement players = c.prepareStatement("DELETE FROM players WHERE uuid = ?");
                     PreparedStatement missions = c.prepareStatement("DELETE FROM missions WHERE uuid = ?")) {
                    for (UUID id : ids) {
                        if (id == null) continue;
                        players.setString(1, id.toString());
                        players.executeUpdate();
                        missions.setString(1, id.toString());
                        missions.executeUpdate();
                    }
                }
            }
        }
    }
}
