/*
 * Integration tests for the border menu and the border commands. They run a TestServer in a
 * temporary folder with a 100-block border, an 80-block start border centred at 5 / -5 and a
 * two-second duration. The first test covers the menu buttons, animation timing, cancelling, info,
 * reset and a restart. The second types values into chat and checks that invalid, too small or
 * cancelled entries leave the border as it was.
 */
package net.ellalor.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.WorldBorder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BorderMenuTest {

    @TempDir
    File dir;

    /**
     * Config keys and values are passed in pairs; size 100 and start size 80 differ, so a reset is
     * visible.
     */
    private TestServer start() throws Exception {
        return new TestServer(dir, "border.enabled", true, "border.size", 100, "border.start-size", 80,
                "border.start-center-x", 5, "border.start-center-z", -5, "border.duration-seconds", 2);
    }

    private static WorldBorder border(TestServer s) {
        return s.console.server().getWorlds().get(0).getWorldBorder();
    }

    @Test
    void buttonsAnimateTheBorderAndInfoAndResetWork() throws Exception {
        try (TestServer s = start()) {
            // border.enabled applies the configured border at start.
            assertEquals(100, border(s).getSize());
            assertEquals(5, border(s).getCenter().getX());

            s.run("join Alice", "cmd Alice border");
            assertTrue(s.saw("[Alice] opens \"Border Management\":"));
            // Clicking slots 6 and then 22 grows the border from 100 to 150 blocks, and the new
            // size is also written to border.size.
            s.run("click Alice 6", "click Alice 22");
            assertTrue(s.saw("[Broadcast] Die Border wächst von 100 auf 150 Blöcke."));
            assertEquals(150, border(s).getSize());
            assertEquals(150, s.savedConfig().getInt("border.size"));
            // The completion broadcast must not appear after 59 ticks, but must appear on the
            // 60th.
            s.run("tick 59");
            assertFalse(s.saw("Border-Animation abgeschlossen"));
            s.run("tick 1");
            assertTrue(s.saw("[Broadcast] Neue Border-Größe: 150 Blöcke."));

            // ABBRECHEN changes nothing.
            s.run("cmd Alice border", "click Alice 6", "click Alice 24");
            assertTrue(s.saw("[Alice] Border-Änderung abgebrochen."));
            assertEquals(150, border(s).getSize());

            s.run("cmd console border info");
            assertTrue(s.saw("[Console] Border: 150 Blöcke"));
            assertTrue(s.saw("Zentrum: 5 / -5"));
            s.run("cmd console border reset");
            assertEquals(80, border(s).getSize());
            assertEquals(-5, border(s).getCenter().getZ());
            // After the restart the border is still 80, so the reset outlasts a restart.
            s.restart();
            assertEquals(80, border(s).getSize());
        }
    }

    @Test
    void valuesTypedInChatAreUsedAndBadOnesRefused() throws Exception {
        try (TestServer s = start()) {
            // A tick passes between the chat entry and the next click; 250 typed after slot 18 is
            // applied by slot 22.
            s.run("join Alice", "cmd Alice border", "click Alice 18", "chat Alice 250", "tick 1", "click Alice 22");
            assertTrue(s.saw("[Alice] Border-Größe auf 250 Blöcke gesetzt."));
            assertTrue(s.saw("[Broadcast] Die Border wächst von 100 auf 250 Blöcke."));
            assertEquals(250, border(s).getSize());
            s.run("tick 60");

            // Slot 8 takes a duration of 7 seconds from chat, and slot 3 makes the change a
            // shrink, so 250 becomes 240.
            s.run("cmd Alice border", "click Alice 8", "chat Alice 7", "tick 1", "click Alice 3", "click Alice 22");
            assertTrue(s.saw("[Broadcast] Dauer: 7 Sekunde(n) | VERKLEINERT"));
            assertEquals(240, border(s).getSize());
            s.run("tick 160");

            // Invalid, too small and cancelled entries reopen the menu unchanged.
            s.run("cmd Alice border", "click Alice 18", "chat Alice abc", "tick 1");
            assertTrue(s.saw("[Alice] Ungültige Zahl. Bitte gib eine gültige Zahl ein."));
            s.run("click Alice 18", "chat Alice 5", "tick 1");
            assertTrue(s.saw("[Alice] Die Border muss mindestens 10 Blöcke groß sein."));
            s.run("click Alice 18", "chat Alice abbrechen", "tick 1", "click Alice 22");
            assertTrue(s.saw("[Alice] Eingabe abgebrochen."));
            assertTrue(s.saw("[Broadcast] Border ist bereits auf 240 Blöcken."));
            assertEquals(240, border(s).getSize());
            assertFalse(s.saw("<Alice>"), "menu entries stay out of public chat");
        }
    }
}
