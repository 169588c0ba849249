/*
 * Turns a configured date range into an in-season flag and a reward multiplier, which other code
 * reads through the two getters. onStart parses both dates, sets the flag for today and announces
 * the result. It then schedules a repeating check that calls onTick while the event stays ACTIVE.
 * onTick broadcasts only when the flag flips, and onStop cancels the check and restores the
 * neutral flag and multiplier.
 */
package net.ellalor.ultimate.eventsys;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;

public class SeasonalEvent extends GameEvent {

    private LocalDate startDate;
    private LocalDate endDate;
    private double rewardMultiplier = 1.0;

    private boolean activeSeason = false;

    private ScheduledTask seasonCheckTask;

    public SeasonalEvent(EllaLorUltimate plugin) {
        super(plugin, "seasonal");
    }

    @Override
    public void onStart() {
        loadDates();
        // loadDates assigns a field only after a successful parse, so on a first run a bad value
        // leaves it null and the event stops here before anything is scheduled.
        if (startDate == null || endDate == null) {
            plugin.getLogger().warning("Seasonal event: Ungültige Daten in der config.");
            stop();
            return;
        }

        LocalDate today = LocalDate.now();
        // Both bounds are inclusive: a day equal to startDate or to endDate counts as in season.
        activeSeason = !today.isBefore(startDate) && !today.isAfter(endDate);

        if (activeSeason) {
            rewardMultiplier = plugin.getConfig().getDouble("events.seasonal.reward-multiplier", 2.0);
            broadcast("§6§l[Seasonal] §7Eine besondere Jahreszeit ist aktiv! Alle Belohnungen sind x" + rewardMultiplier + "!");
            broadcast("§7Zeitraum: §e" + startDate + " §7bis §e" + endDate);
        } else {
            broadcast("§6§l[Seasonal] §7Derzeit ist keine besondere Jahreszeit aktiv.");
            broadcast("§7Nächster Zeitraum: §e" + startDate + " §7bis §e" + endDate);
        }

        // Check every 6000 ticks (five minutes)
        seasonCheckTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            // The repeating check also ends itself once the event is no longer ACTIVE, independent
            // of onStop cancelling it.
            if (state != EventState.ACTIVE) {
                task.cancel();
                return;
            }
            onTick();
        }, 6000L, 6000L);
    }

    private void loadDates() {
        try {
            String startStr = plugin.getConfig().getString("events.seasonal.start-date", "2026-01-01");
            String endStr = plugin.getConfig().getString("events.seasonal.end-date", "2026-12-31");
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            // If only the end date fails to parse, startDate is already updated while endDate
            // keeps its earlier value.
            startDate = LocalDate.parse(startStr, formatter);
            endDate = LocalDate.parse(endStr, formatter);
        } catch (Exception e) {
            plugin.getLogger().warning("Seasonal event: Konnte Daten nicht parsen.");
        }
    }

    @Override
    public void onTick() {
        LocalDate today = LocalDate.now();
        boolean wasActive = activeSeason;
        activeSeason = !today.isBefore(startDate) && !today.isAfter(endDate);

        // onTick compares against the flag stored by the previous check, so an unchanged state
        // repeats no message.
        if (activeSeason != wasActive) {
            if (activeSeason) {
                // The multiplier is reread so a config edit applies when a new season begins. When
                // the season ends below, the multiplier keeps its last value and only onStop
                // resets it, so isActiveSeason is what tells whether it currently applies.
                rewardMultiplier = plugin.getConfig().getDouble("events.seasonal.reward-multiplier", 2.0);
                broadcast("§6§l[Seasonal] §7Die Jahreszeit ist jetzt aktiv! x" + rewardMultiplier + " Belohnungen!");
            } else {
                broadcast("§6§l[Seasonal] §7Die Jahreszeit ist vorbei.");
            }
        }
    }

    @Override
    public void onStop() {
        if (seasonCheckTask != null) { seasonCheckTask.cancel(); seasonCheckTask = null; }
        activeSeason = false;
        rewardMultiplier = 1.0;
    }

    public boolean isActiveSeason() { return activeSeason; }
    public double getRewardMultiplier() { return rewardMultiplier; }
}
