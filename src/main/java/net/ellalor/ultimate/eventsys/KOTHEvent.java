package net.ellalor.ultimate.eventsys;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * King of the Hill:
 * An einer zufälligen Position wird ein Hill gebaut. Spieler, die im Radius
 * des Hills stehen, bekommen jede Sekunde einen Punkt. Wer zuerst die
 * eingestellte Punktzahl erreicht, gewinnt.
 *
 * Belohnung laut Config (Standard: 2 Herzen + 5 Kills)
 */
public class KOTHEvent extends GameEvent {

    /**
     * Horizontal radius in blocks for scoring and for the particle ring; compared squared, so 5
     * means players within 25 squared-distance of the center score.
     */
    private static final int HILL_RADIUS = 5;

    private Location hillCenter;
    private final Map<UUID, Integer> playerPoints = new HashMap<>();
    private UUID winner;
    /** Each changed block with the type it had before, which onStop puts back. */
    private final Map<Block, Material> placedBlocks = new LinkedHashMap<>();
    private ScheduledTask tickTask;

    public KOTHEvent(EllaLorUltimate plugin) {
        super(plugin, "koth");
    }

    @Override
    public void onStart() {
        // Zufällige Position erzeugen
        World world = Bukkit.getWorlds().get(0);
        if (world == null) { stop(); return; }

        Random rand = new Random();
        // Range is -200..199 on each axis, so the hill lands within a 400x400 square around the
        // world origin, not around spawn.
        int x = rand.nextInt(400) - 200;
        int z = rand.nextInt(400) - 200;
        // One above the highest block, so the beacon sits on top of the terrain rather than
        // replacing it.
        int y = world.getHighestBlockYAt(x, z) + 1;

        // Adding 0.5 centers the location in the block, so distance checks measure from the middle
        // of the beacon.
        hillCenter = new Location(world, x + 0.5, y, z + 0.5);

        // Hill-Blöcke setzen (5x5 Plattform)
        buildHill(world);

        broadcast("§6§l[KOTH] §7Ein Hill erscheint bei §e" + x + " / " + z + "§7! Betrete den Hill um Punkte zu sammeln!");

        timerSeconds = plugin.getConfig().getInt("events.koth.duration-seconds", 300);

        int pointsToWin = plugin.getConfig().getInt("events.koth.points-to-win", 100);
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage("§6§l[KOTH] §7Erreiche §e" + pointsToWin + " §7Punkte um zu gewinnen!");
        }

        // Tick für Punkte (alle Sekunde)
        tickTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            // Stops the repeating task as soon as the event leaves ACTIVE, even if onStop did not
            // cancel it first.
            if (state != EventState.ACTIVE) { task.cancel(); return; }
            onTick();
        }, 1L, 20L);
    }

    private void buildHill(World world) {
        Block center = hillCenter.getBlock();
        // Physics is off for every block change here so neighbours are not updated while the hill
        // is built.
        placedBlocks.put(center, center.getType());
        center.setType(Material.BEACON, false);

        // Plattform als IRON_BLOCK
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                Block base = world.getBlockAt(hillCenter.clone().add(dx, -1, dz));
                // Only air, grass, dirt and stone under the hill are replaced and recorded with
                // their type; other blocks keep their type and are not recorded.
                if (base.getType() == Material.AIR || base.getType() == Material.GRASS_BLOCK
                        || base.getType() == Material.DIRT || base.getType() == Material.STONE) {
                    placedBlocks.put(base, base.getType());
                    base.setType(Material.IRON_BLOCK, false);
                }
            }
        }

        // Raum über dem Hill freimachen
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Block layer = world.getBlockAt(hillCenter.clone().add(dx, 1, dz));
                // The three-by-three layer above the beacon is recorded too, so onStop puts back
                // what these cells held.
                placedBlocks.put(layer, layer.getType());
                layer.setType(Material.AIR, false);
            }
        }
    }

    @Override
    public void onTick() {
        // Guards against ticks arriving after onStop has cleared hillCenter.
        if (hillCenter == null || state != EventState.ACTIVE) return;

        // A winner set earlier ends the event here if the previous end did not stop it.
        if (winner != null) {
            endWithWinner();
            return;
        }

        // onTick runs once a second; when duration-seconds have passed, the hill ends untaken.
        if (timerSeconds-- <= 0) {
            endWithWinner();
            return;
        }

        int pointsToWin = plugin.getConfig().getInt("events.koth.points-to-win", 100);

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.getWorld().equals(hillCenter.getWorld())) continue;
            // Uses full 3D distance, so players far above or below the center do not score even
            // inside the horizontal ring.
            if (p.getLocation().distanceSquared(hillCenter) <= (HILL_RADIUS * HILL_RADIUS)) {
                UUID uid = p.getUniqueId();
                // One point per tick per player; with a 20-tick period that is one point per
                // second, so the default 100 points take 100 seconds on the hill.
                playerPoints.merge(uid, 1, Integer::sum);
                int pts = playerPoints.get(uid);

                // Nachricht alle 5 Punkte
                if (pts % 5 == 0) {
                    p.sendMessage("§6§l[KOTH] §7Du hast §e" + pts + " §7Punkte!");
                }

                // The first player in iteration order to reach the target wins; others reaching it
                // in the same tick are not checked.
                if (pts >= pointsToWin) {
                    winner = uid;
                    endWithWinner();
                    return;
                }
            }
        }

        // Particles auf dem Hill
        spawnHillParticles();
    }

    private void spawnHillParticles() {
        if (hillCenter == null) return;
        World world = hillCenter.getWorld();

        // Beacon-Strahl simulieren
        world.spawnParticle(Particle.END_ROD, hillCenter.clone().add(0, 30, 0), 1, 0, 15, 0, 0);

        // Kreis-Marker
        double angleStep = Math.PI / 6;
        // Twelve steps of pi/6 cover the full circle, one marker every 30 degrees on the scoring
        // radius.
        for (int i = 0; i < 12; i++) {
            double angle = i * angleStep;
            double px = hillCenter.getX() + HILL_RADIUS * Math.cos(angle);
            double pz = hillCenter.getZ() + HILL_RADIUS * Math.sin(angle);
            Location edge = new Location(world, px, hillCenter.getY() + 0.5, pz);
            world.spawnParticle(Particle.REDSTONE, edge, 1, 0, 0, 0, 0,
                    new Particle.DustOptions(Color.fromRGB(255, 170, 0), 1.5f));
        }
    }

    private void endWithWinner() {
        Player winnerPlayer = winner == null ? null : Bukkit.getPlayer(winner);
        int hearts = plugin.getConfig().getInt("events.koth.reward-hearts", 2);
        int kills = plugin.getConfig().getInt("events.koth.reward-kills", 5);

        // Without a winner, or with one who has gone offline since scoring, no reward is given and
        // the hill counts as not taken.
        if (winnerPlayer != null) {
            giveReward(winnerPlayer, hearts, 50, kills);
            broadcast("§6§l[KOTH] §e" + winnerPlayer.getName() + " §7hat den Hill erobert und gewinnt!");
            title("§6§lKOTH Gewinner!", "§e" + winnerPlayer.getName());
        } else {
            broadcast("§6§l[KOTH] §7Der Hill wurde nicht erobert.");
        }
        stop();
    }

    @Override
    public void onStop() {
        if (tickTask != null) { tickTask.cancel(); tickTask = null; }
        // Gesetzte Blöcke zurücksetzen
        placedBlocks.forEach((b, type) -> b.setType(type, false));
        placedBlocks.clear();
        playerPoints.clear();
        hillCenter = null;
        winner = null;
    }
}
