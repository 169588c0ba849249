/*
 * Runs a PvP tournament among all online players once enough are present. onStart records each
 * player's location, inventory and armor, empties the inventory, heals them and teleports them
 * around a random arena point. A check runs every second and from the death and quit handlers; it
 * prunes the alive set and calls endTournament once one player or none is left. endTournament
 * rewards the survivor if online, restores every online participant and stops the event; onStop
 * cancels the check task, restores again and clears all saved state.
 */
package net.ellalor.ultimate.eventsys;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * PvP-Turnier:
 * Alle Online-Spieler werden mit leerem Inventar in eine zufällige Arena teleportiert.
 * Tod oder Verlassen = ausgeschieden. Wer zuletzt lebt gewinnt.
 * Am Ende bekommen alle Teilnehmer Inventar, Rüstung und Position zurück.
 *
 * Belohnung laut Config (Standard: 5 Herzen + 15 Kills)
 */
public class PvPTournamentEvent extends GameEvent implements Listener {

    /**
     * Random point the players are spread around when they are teleported.
     */
    private Location arenaCenter;
    /**
     * Saved per participant UUID in onStart and read back by restorePlayer, as are the two maps
     * below.
     */
    private final Map<UUID, Location> originalLocations = new HashMap<>();
    private final Map<UUID, ItemStack[]> originalArmor = new HashMap<>();
    private final Map<UUID, ItemStack[]> originalInventory = new HashMap<>();
    /**
     * Participants still fighting; checkRoundEnd and the handlers remove UUIDs from it.
     */
    private final Set<UUID> alive = new HashSet<>();
    /**
     * Round number shown in the round announcement; onStop resets it to 0.
     */
    private int round = 0;
    private ScheduledTask roundTask;

    public PvPTournamentEvent(EllaLorUltimate plugin) {
        super(plugin, "pvptournament");
    }

    @Override
    public void onStart() {
        // Too few online players stops the event before anyone is saved, cleared or moved.
        int minPlayers = plugin.getConfig().getInt("events.pvptournament.min-players", 4);
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        if (online.size() < minPlayers) {
            broadcast("§6§l[Tournament] §7Nicht genug Spieler (benötigt: " + minPlayers + ").");
            stop(); return;
        }

        for (Player p : online) {
            participants.add(p.getUniqueId());
            alive.add(p.getUniqueId());
        }

        // Arena-Mittelpunkt zufällig wählen
        World world = online.get(0).getWorld();
        Random rand = new Random();
        int x = rand.nextInt(200) - 100;
        int z = rand.nextInt(200) - 100;
        int y = world.getHighestBlockYAt(x, z) + 1;
        arenaCenter = new Location(world, x + 0.5, y, z + 0.5);

        // Spieler in Arena teleportieren, Inventar speichern
        for (Player p : online) {
            originalLocations.put(p.getUniqueId(), p.getLocation().clone());
            // These arrays are what restorePlayer writes back; the inventory is cleared right
            // after.
            originalInventory.put(p.getUniqueId(), p.getInventory().getContents());
            originalArmor.put(p.getUniqueId(), p.getInventory().getArmorContents());

            // Inventar für Arena leeren
            p.getInventory().clear();
            p.setGameMode(GameMode.SURVIVAL);
            // Every fighter starts at full health and full food.
            p.setHealth(p.getMaxHealth());
            p.setFoodLevel(20);

            // Teleport zur Arena (zufällige Position)
            int angle = rand.nextInt(360);
            // Each player lands 5 to 14 blocks from the centre at a random whole-degree angle;
            // e.g. angle 0 with dist 5 puts them 5 blocks along positive X.
            int dist = rand.nextInt(10) + 5;
            Location teleport = arenaCenter.clone().add(
                    dist * Math.cos(Math.toRadians(angle)),
                    0,
                    dist * Math.sin(Math.toRadians(angle))
            );
            // Y is recomputed for the landing column, so the player stands on the terrain there
            // rather than at the centre's height.
            teleport.setY(world.getHighestBlockYAt(teleport.getBlockX(), teleport.getBlockZ()) + 1);
            p.teleport(teleport);

            p.sendMessage("§6§l[Tournament] §7Du nimmst am Turnier teil!");
        }

        broadcast("§6§l[Tournament] §7Ein PvP-Turnier beginnt! §e" + alive.size() + " §7Teilnehmer!");
        title("§6§lPvP Tournament!", "§e" + alive.size() + " Teilnehmer");

        startRound();
    }

    private void startRound() {
        round++;
        broadcast("§6§l[Tournament] §7Runde §e" + round + " §7beginnt! §e" + alive.size() + " §7Spieler verbleiben.");

        // Jede Sekunde prüfen, ob nur noch ein Spieler lebt
        if (roundTask != null) roundTask.cancel();
        roundTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            if (state != EventState.ACTIVE) { task.cancel(); return; }
            checkRoundEnd();
        }, 20L, 20L);
    }

    private void checkRoundEnd() {
        // Lebende Spieler überprüfen
        alive.removeIf(uid -> {
            Player p = Bukkit.getPlayer(uid);
            return p == null || !p.isOnline() || p.isDead();
        });

        // With one player left, that player wins; with none left, endTournament reports no winner.
        if (alive.size() <= 1) {
            endTournament();
        }
    }

    private void endTournament() {
        if (alive.isEmpty()) {
            broadcast("§6§l[Tournament] §7Kein Gewinner! Alle sind tot.");
            stop(); return;
        }

        // Reached with exactly one UUID in alive, since callers require at most one and the empty
        // case returned above.
        UUID winnerId = alive.iterator().next();
        Player winner = Bukkit.getPlayer(winnerId);

        // An offline winner gets nothing, but all participants are still restored.
        if (winner != null) {
            int hearts = plugin.getConfig().getInt("events.pvptournament.reward-hearts", 5);
            int kills = plugin.getConfig().getInt("events.pvptournament.reward-kills", 15);
            giveReward(winner, hearts, 100, kills);
            broadcast("§6§l[Tournament] §e" + winner.getName() + " §7hat das Turnier gewonnen!");
            title("§6§lTurnier Gewinner!", "§e" + winner.getName());
        }

        // Restored before stop(); onStop then calls restoreAll again with the same saved data.
        restoreAll();
        stop();
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (state != EventState.ACTIVE) return;
        Player victim = event.getEntity();
        if (!participants.contains(victim.getUniqueId())) return;

        alive.remove(victim.getUniqueId());

        Player killer = victim.getKiller();
        String msg = "§6§l[Tournament] §e" + victim.getName() + " §7ist ausgeschieden!";
        if (killer != null) msg += " (§a" + killer.getName() + "§7)";
        broadcast(msg);

        // Checked on the next tick, once the server has dropped the victim's items and handled the
        // death, so that restoring him at the end is not undone.
        Bukkit.getGlobalRegionScheduler().run(plugin, task -> {
            if (state == EventState.ACTIVE) checkRoundEnd();
        });
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (state != EventState.ACTIVE) return;
        Player player = event.getPlayer();
        if (!participants.contains(player.getUniqueId())) return;

        alive.remove(player.getUniqueId());
        broadcast("§6§l[Tournament] §e" + player.getName() + " §7hat das Spiel verlassen und ist ausgeschieden!");
        // Restored while the quit is handled, so the player leaves with their own items at their
        // old location.
        restorePlayer(player);
        // Checked straight away here, while deaths are checked on the next tick.
        checkRoundEnd();
    }

    private void restorePlayer(Player player) {
        UUID uid = player.getUniqueId();
        if (originalInventory.containsKey(uid)) {
            player.getInventory().setContents(originalInventory.get(uid));
        }
        if (originalArmor.containsKey(uid)) {
            player.getInventory().setArmorContents(originalArmor.get(uid));
        }
        if (originalLocations.containsKey(uid)) {
            player.teleport(originalLocations.get(uid));
        }
        // The game mode is not saved at start, so the server default is set instead.
        player.setGameMode(Bukkit.getDefaultGameMode());
    }

    private void restoreAll() {
        // Participants who are offline are skipped.
        for (UUID uid : participants) {
            Player p = Bukkit.getPlayer(uid);
            if (p != null) restorePlayer(p);
        }
    }

    @Override
    public void onStop() {
        if (roundTask != null) { roundTask.cancel(); roundTask = null; }
        restoreAll();
        // The saved data is cleared only after restoring, so the next run starts empty.
        originalLocations.clear();
        originalInventory.clear();
        originalArmor.clear();
        alive.clear();
        round = 0;
    }

    @Override public void onTick() {}
}
