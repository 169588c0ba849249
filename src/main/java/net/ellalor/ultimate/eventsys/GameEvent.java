/*
 * Base for game events, holding a lifecycle state, participant UUIDs, a timer value and an
 * optional scheduled task. start and stop drive the state and call the subclass hooks; stop
 * cancels the stored task before onStop and clears participants afterwards. giveReward grants
 * hearts, experience and kills, scaled by the seasonal event's multiplier while a season is
 * active.
 */
package net.ellalor.ultimate.eventsys;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.ellalor.ultimate.EllaLorUltimate;
import net.ellalor.ultimate.core.database.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Abstract base class for all random game events.
 * Each event has a lifecycle: INIT -> STARTING -> ACTIVE -> ENDING -> FINISHED.
 */
public abstract class GameEvent {

    protected final EllaLorUltimate plugin;
    protected final String name;
    /**
     * EventManager reads this to decide whether an event may be started or stopped.
     */
    protected EventState state = EventState.INIT;
    protected final Set<UUID> participants = new HashSet<>();
    protected int timerSeconds;
    /**
     * Any task a subclass stores here is cancelled by stop before onStop runs.
     */
    protected ScheduledTask task;

    public GameEvent(EllaLorUltimate plugin, String name) {
        this.plugin = plugin;
        this.name = name;
    }

    public abstract void onStart();
    public abstract void onStop();
    public abstract void onTick();

    public void start() {
        // STARTING is set before onStart, so a second startEvent during that call is rejected.
        state = EventState.STARTING;
        onStart();
        // onStart may already have stopped the event
        if (state == EventState.STARTING) {
            state = EventState.ACTIVE;
        }
    }

    public void stop() {
        // ENDING is set first, so monitors that check for ACTIVE, like the one in BossEvent,
        // cancel themselves.
        state = EventState.ENDING;
        if (task != null) {
            task.cancel();
            task = null;
        }
        onStop();
        // Each run of an event has its own participants.
        participants.clear();
        state = EventState.FINISHED;
    }

    public void addParticipant(Player player) {
        if (player != null) participants.add(player.getUniqueId());
    }

    protected void giveReward(Player player, int hearts, int xp, int kills) {
        if (player == null) return;
        // An active season multiplies every reward; outside it rewards are not multiplied.
        if (plugin.getEventManager().getEvent("seasonal") instanceof SeasonalEvent seasonal
                && seasonal.isActiveSeason()) {
            double multiplier = seasonal.getRewardMultiplier();
            // Rounded to the nearest whole number: with a multiplier of 1.5, 3 hearts become 4.5
            // and then 5, and 25 xp becomes 37.5 and then 38.
            hearts = (int) Math.round(hearts * multiplier);
            xp = (int) Math.round(xp * multiplier);
            kills = (int) Math.round(kills * multiplier);
        }
        PlayerData data = plugin.getHeartManager().getPlayerData(player.getUniqueId());
        if (data != null) {
            // Both values grow by two per heart, the same units as player health; current health
            // is capped at 20.0 even when the stored value is higher.
            data.setHearts(data.getHearts() + hearts * 2.0);
            player.setHealth(Math.min(player.getHealth() + hearts * 2.0, 20.0));
            plugin.getHeartManager().savePlayerData(player.getUniqueId());
            // Mission 2 is "Sammle 3 Herzen".
            plugin.getMissionManager().addProgress(player, 2, hearts);
        }
        // Kills and experience are granted even when no heart data was found.
        plugin.getDatabaseManager().setKills(player.getUniqueId(),
                plugin.getDatabaseManager().getKills(player.getUniqueId()) + kills);
        player.giveExp(xp);
    }

    protected void broadcast(String msg) {
        Bukkit.broadcastMessage(msg);
    }

    protected void title(String titleText, String subText) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Fade-in, stay and fade-out times are given in ticks.
            p.sendTitle(titleText, subText, 10, 40, 10);
        }
    }

    public String getName() { return name; }
    public EventState getState() { return state; }
    /**
     * Returns the live set, not a copy.
     */
    public Set<UUID> getParticipants() { return participants; }
}
