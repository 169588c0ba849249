/*
 * Starts the plug-in in a temporary folder and checks what start-up produces. The first test
 * expects the data files to exist and the premium command to report inactive, with a reason, when
 * no key is set. It also expects Discord to stay off without a token and the first ALERT broadcast
 * to arrive on time. The second test sets a premium key and expects it to stay inactive, with the
 * key server's answer as the reason.
 */
package net.ellalor.ultimate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginStartTest {

    @TempDir
    File dir;

    @Test
    void enablesAndAnswersPremiumWithoutKey() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            assertTrue(s.plugin().isEnabled());
            for (String file : new String[] {"config.yml", "lang/messages_de.yml", "server-id.txt", "data.db"}) {
                assertTrue(s.dataFile(file).exists(), file);
            }
            s.run("join Alice", "cmd Alice premium");
            assertTrue(s.saw("[Alice] Premium: x Inaktiv"));
            assertTrue(s.saw("[Alice] Grund: Kein Premium-Key konfiguriert"));
            // Discord stays off without a token; the rest runs.
            assertTrue(s.saw("Discord bot token not configured. Discord features disabled."));

            // No ALERT may appear after "tick 599", and exactly one must appear after the
            // following "tick 1", which pins the first broadcast to that last step.
            s.run("tick 599");
            assertFalse(s.saw("ALERT"));
            s.run("tick 1");
            assertEquals(1, s.lines("[Broadcast] ALERT").size());
        }
    }

    @Test
    void keyThatTheKeyServerRefusesStaysInactive() throws Exception {
        try (TestServer s = new TestServer(dir, "premium.key", "SOME-KEY")) {
            assertFalse(s.plugin().getPremiumManager().isPremium());
            s.run("join Alice", "cmd Alice premium");
            assertTrue(s.saw("[Alice] Premium: x Inaktiv"));
            assertTrue(s.saw("[Alice] Grund: Ungueltige Antwort vom Keyserver"));
        }
    }
}
