// Stand-in for the Paper server API, not the real server.
package org.bukkit.boss;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Showing a bar to a player and taking it away are printed; title and progress changes are not. */
public class BossBar {

    private final List<Player> players = new CopyOnWriteArrayList<>();
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public String getTitle() { return title; }
    public void setTitle(String value) { title = value; }

    public void setProgress(double value) {
        if (value < 0.0 || value > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + value + ")");
        progress = value;
    }

    /**
     * Visibility is stored but never used here; in Bukkit an invisible bar is hidden.
     */
    public void setVisible(boolean value) { visible = value; }

    public void addPlayer(Player player) {
        players.add(player);
        Bukkit.getServer().out("[" + player.getName() + "] boss bar: " + title);
    }

    public void removeAll() {
        for (Player player : players) Bukkit.getServer().out("[" + player.getName() + "] boss bar removed: " + title);
        players.clear();
    }
}
