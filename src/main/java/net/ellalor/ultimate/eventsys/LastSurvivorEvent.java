/*
 * Runs a last-player-standing event. onStart enrolls every online player as a participant and in
 * the alive set, saves the current border size and starts a repeating task that shrinks the
 * border. The death and quit handlers remove participants from the alive set. Those handlers and
 * the shrink task call endEvent once one player or none is left. endEvent rewards the sole
 * survivor if they are online and stops the event; onStop cancels the shrink task and sets the
 * border back to the saved size.
 */
package net.ellalor.ultimate.eventsys;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Last Survivor:
 * Alle Online-Spieler nehmen teil.
 * Die Weltgrenze schrumpft in einstellbaren Abständen um jeweils 10 Blöcke.
 * Tod oder Verlassen = ausgeschieden. Wer zuletzt lebt gewinnt.
 * Startet nur mit genügend Spielern (Standard: 4).
 *
 * Belohnung laut Config (Standard: 5 Herzen + 20 Kills)
 */
public class LastSurvivorEvent extends GameEvent implements Listener {

    /**
     * UUIDs of participants still in play; it shrinks as players die or quit, and its size decides
     * when the event ends.
     */
    private final Set<UUID> alive = new HashSet<>();
    /**
     * Border size read when the event starts and written back by onStop.
     */
    private int startBorderSize;
    private ScheduledTask borderTask;

    public LastSurvivorEvent(EllaLorUltimate plugin) {
        super(plugin, "lastsurvivor");
    }

    @Override
    public void onStart() {
        // Minimale Spielerzahl prüfen
        int minPlayers = plugin.getConfig().getInt("events.lastsurvivor.min-players", 4);
        // Copied into a list so the size check and the enrolment loop see the same snapshot of who
        // is online.
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Too few players stops the event before any border change, so onStop leaves the border
        // as it is.
        if (online.size() < minPlayers) {
            broadcast("§6§l[LastSurvivor] §7Nicht genug Spieler (benötigt: " + minPlayers + ").");
            stop(); return;
        }

        // Saved before any shrinking, so onStop has the size to restore.
        startBorderSize = plugin.getBorderManager().getCurrentSize();

        for (Player p : online) {
            participants.add(p.getUniqueId());
            alive.add(p.getUniqueId());
            p.sendMessage("§6§l[LastSurvivor] §7Du nimmst teil! Sei der Letzte der überlebt!");
        }

        broadcast("§6§l[LastSurvivor] §7Der Kampf beginnt! §e" + alive.size() + " §7Teilnehmer!");
        broadcast("§7Die Grenze schrumpft alle §e" + plugin.getConfig().getInt("events.lastsurvivor.border-shrink-interval", 60) + " §7Sekunden!");
        title("§6§lLast Survivor!", "§e" + alive.size() + " Teilnehmer");

        startBorderShrink();
    }

    private void startBorderShrink() {
        int shrinkInterval = plugin.getConfig().getInt("events.lastsurvivor.border-shrink-interval", 60);

        // The interval is config seconds times 20 ticks, so the default 60 gives a first shrink
        // after 1200 ticks and another every 1200 ticks; the task cancels itself once the state
        // leaves ACTIVE.
        borderTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            if (state != EventState.ACTIVE) { task.cancel(); return; }

            int current = plugin.getBorderManager().getCurrentSize();
            // Shrinks by 10 per run but never below 10, e.g. 100 becomes 90, 15 becomes 10, and 10
            // stays 10.
            int newSize = Math.max(10, current - 10); // Schrumpft um 10 Blöcke
            plugin.getBorderManager().setBorder(newSize);
            broadcast("§6§l[LastSurvivor] §7Die Grenze schrumpft! §e" + newSize + " §7Blöcke.");

            // The alive count is also checked after each shrink, so the event can end here as well
            // as in the handlers.
            if (alive.size() <= 1) endEvent();
        }, shrinkInterval * 20L, shrinkInterval * 20L);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (state != EventState.ACTIVE) return;
        Player victim = event.getEntity();
        // Only players enrolled at start count, so anyone who joined later is ignored.
        if (!participants.contains(victim.getUniqueId())) return;

        alive.remove(victim.getUniqueId());

        Player killer = victim.getKiller();
        String msg = "§6§l[LastSurvivor] §e" + victim.getName() + " §7ist ausgeschieden!";
        if (killer != null) msg += " (§a" + killer.getName() + "§7)";
        broadcast(msg);

        // With one player left, endEvent rewards them; with none left, it ends with no winner.
        if (alive.size() <= 1) endEvent();
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (state != EventState.ACTIVE) return;
        Player player = event.getPlayer();
        if (!participants.contains(player.getUniqueId())) return;

        alive.remove(player.getUniqueId());
        broadcast("§6§l[LastSurvivor] §e" + player.getName() + " §7hat aufgegeben!");
        if (alive.size() <= 1) endEvent();
    }

    private void endEvent() {
        if (alive.isEmpty()) {
            broadcast("§6§l[LastSurvivor] §7Kein Überlebender! Niemand gewinnt.");
            stop(); return;
        }

        // Callers only get here when at most one UUID is left, so after the empty check this is
        // the single survivor.
        UUID winnerId = alive.iterator().next();
        Player winner = Bukkit.getPlayer(winnerId);

        // An offline survivor gets no reward or announcement, but the event still stops.
        if (winner != null) {
            int hearts = plugin.getConfig().getInt("events.lastsurvivor.reward-hearts", 5);
            int kills = plugin.getConfig().getInt("events.lastsurvivor.reward-kills", 20);
            giveReward(winner, hearts, 100, kills);
            broadcast("§6§l[LastSurvivor] §e" + winner.getName() + " §7ist der letzte Überlebende!");
            title("§6§lLast Survivor!", "§e" + winner.getName());
        }
        stop();
    }

    @Override
    public void onStop() {
        // The border only changes once the shrink task runs, so only then does it return to the
        // saved start size.
        if (borderTask != null) {
            borderTask.cancel(); borderTask = null;
            plugin.getBorderManager().setBorder(startBorderSize);
        }
        // Emptied so a later start fills it again from scratch.
        alive.clear();
    }

    @Override public void onTick() {}
}
