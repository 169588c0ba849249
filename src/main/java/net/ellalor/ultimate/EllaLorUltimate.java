/*
 * Bukkit plugin entry point that builds every module in a fixed order on enable, shuts the modules
 * that hold running state down on disable, and answers most commands. Config, language and
 * database are set up first, because the modules built after them get this plugin and reach shared
 * parts through its getters, such as getConfigManager and getDatabaseManager. The premium command
 * goes to PremiumManager. All other commands arrive at onCommand, which serves leaderboard, event
 * and border info or reset to any sender and the rest only to players.
 */
package net.ellalor.ultimate;

import java.util.Locale;

import net.ellalor.ultimate.blocker.ItemBlocker;
import net.ellalor.ultimate.border.BorderManager;
import net.ellalor.ultimate.bosses.BossManager;
import net.ellalor.ultimate.combat.CombatManager;
import net.ellalor.ultimate.core.config.ConfigManager;
import net.ellalor.ultimate.core.database.DatabaseManager;
import net.ellalor.ultimate.core.lang.LangManager;
import net.ellalor.ultimate.cosmetics.CosmeticsManager;
import net.ellalor.ultimate.discord.DiscordManager;
import net.ellalor.ultimate.events.BossEventManager;
import net.ellalor.ultimate.eventsys.EventManager;
import net.ellalor.ultimate.glow.GlowManager;
import net.ellalor.ultimate.gui.BorderGUI;
import net.ellalor.ultimate.hearts.HeartManager;
import net.ellalor.ultimate.leaderboards.LeaderboardManager;
import net.ellalor.ultimate.missions.MissionManager;
import net.ellalor.ultimate.premium.PremiumManager;
import net.ellalor.ultimate.webdashboard.WebDashboardManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Hauptklasse: creates and starts every module in an order in which each finds what it needs, and
 * handles the commands of plugin.yml other than premium.
 */
public class EllaLorUltimate extends JavaPlugin {

    /**
     * Module references are set once in onEnable and handed to other modules through the getters
     * below; any module not yet reached is still null.
     */
    private ConfigManager configManager;
    private LangManager langManager;
    private DatabaseManager databaseManager;
    private PremiumManager premiumManager;
    private HeartManager heartManager;
    private CombatManager combatManager;
    private BorderManager borderManager;
    private BorderGUI borderGUI;
    private ItemBlocker itemBlocker;
    private BossManager bossManager;
    private BossEventManager bossEventManager;
    private EventManager eventManager;
    private GlowManager glowManager;
    private CosmeticsManager cosmeticsManager;
    private LeaderboardManager leaderboardManager;
    private MissionManager missionManager;
    private DiscordManager discordManager;
    private WebDashboardManager webDashboardManager;

    @Override
    public void onEnable() {
        // Config is loaded before any module is built, because modules read it in initialize;
        // WebDashboardManager, for example, checks webdashboard.enabled there.
        configManager = new ConfigManager(this);
        configManager.loadConfig();
        langManager = new LangManager(this);
        langManager.initialize();
        // The database is ready before any module that reads or writes player rows, such as
        // HeartManager creating a row on join.
        databaseManager = new DatabaseManager(this);
        databaseManager.initialize();

        premiumManager = new PremiumManager(this);
        premiumManager.initialize();
        // With PremiumManager as its executor, the premium command never reaches onCommand below.
        getCommand("premium").setExecutor(premiumManager);

        heartManager = new HeartManager(this);
        heartManager.initialize();
        combatManager = new CombatManager(this);
        combatManager.initialize();
        borderManager = new BorderManager(this);
        borderManager.initialize();
        // BorderGUI has no initialize step, so it is registered here directly to receive the
        // events it listens for.
        borderGUI = new BorderGUI(this);
        getServer().getPluginManager().registerEvents(borderGUI, this);
        itemBlocker = new ItemBlocker(this);
        itemBlocker.initialize();
        bossManager = new BossManager(this);
        bossManager.initialize();
        bossEventManager = new BossEventManager(this);
        bossEventManager.initialize();
        eventManager = new EventManager(this);
        eventManager.initialize();
        glowManager = new GlowManager(this);
        glowManager.initialize();
        cosmeticsManager = new CosmeticsManager(this);
        cosmeticsManager.initialize();
        leaderboardManager = new LeaderboardManager(this);
        leaderboardManager.initialize();
        missionManager = new MissionManager(this);
        missionManager.initialize();
        discordManager = new DiscordManager(this);
        discordManager.initialize();
        webDashboardManager = new WebDashboardManager(this);
        webDashboardManager.initialize();

        getLogger().info("EllaLorUltimate v" + getDescription().getVersion() + " aktiviert.");
    }

    /**
     * The database is closed last, after the modules that are shut down before it.
     */
    @Override
    public void onDisable() {
        // Each module may be missing when onEnable failed part way.
        if (eventManager != null) eventManager.shutdown();
        if (webDashboardManager != null) webDashboardManager.shutdown();
        if (discordManager != null) discordManager.shutdown();
        if (premiumManager != null) premiumManager.shutdownSession();
        if (databaseManager != null) databaseManager.shutdown();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The name and first argument are lower-cased with Locale.ROOT, so matching ignores case
        // and does not depend on the server locale.
        String name = command.getName().toLowerCase(Locale.ROOT);
        // sub is empty when no argument was given, which the leaderboard branch turns into its
        // default board.
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";

        // Befehle, die auch die Konsole nutzen kann
        if (name.equals("leaderboard")) {
            // "/leaderboard" alone shows the hearts board; "/leaderboard kills" passes "kills" as
            // the board name, with 10 as the second argument.
            leaderboardManager.formatLeaderboard(sub.isEmpty() ? "hearts" : sub, 10).forEach(sender::sendMessage);
            return true;
        }
        if (name.equals("event")) {
            // Both an action and an event name are required; returning false makes Bukkit print
            // the command's usage from plugin.yml.
            if (args.length < 2 || !(sub.equals("start") || sub.equals("stop"))) return false;
            boolean start = sub.equals("start");
            // An event that stops itself while starting counts as not started.
            boolean done = start ? eventManager.startEvent(args[1]) && eventManager.isEventActive(args[1])
                    : eventManager.stopEvent(args[1]);
            String action = start ? "gestartet" : "gestoppt";
            sender.sendMessage(done ? "§aEvent §e" + args[1] + " §a" + action + "."
                    : "§cEvent §e" + args[1] + " §ckonnte nicht " + action + " werden.");
            return true;
        }
        // Border info and reset are checked before the player test so the console can use them; a
        // bare "/border" falls through to the menu below.
        if (name.equals("border") && sub.equals("info")) {
            sender.sendMessage(borderManager.getInfo());
            return true;
        }
        if (name.equals("border") && sub.equals("reset")) {
            borderManager.resetToStartBorder();
            // getCurrentSize is read after the reset, so the message shows the start size it was
            // reset to.
            sender.sendMessage("§aBorder auf Startgröße zurückgesetzt: §e" + borderManager.getCurrentSize() + " Blöcke.");
            return true;
        }

        // Ab hier nur für Spieler
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cDieser Befehl ist nur für Spieler.");
            return true;
        }
        // A command that reaches this switch without a matching case returns false, so Bukkit
        // prints its usage.
        switch (name) {
            case "border" -> borderGUI.open(player);
            case "cosmetics" -> cosmeticsManager.openMenu(player);
            case "glow" -> glowManager.toggleGlow(player);
            // Each line of the daily mission list goes out as its own chat message.
            case "missions" -> missionManager.getDailyMissions(player).forEach(player::sendMessage);
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Each getter returns null until onEnable has created that module.
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public PremiumManager getPremiumManager() {
        return premiumManager;
    }

    public HeartManager getHeartManager() {
        return heartManager;
    }

    public CombatManager getCombatManager() {
        return combatManager;
    }

    public WebDashboardManager getWebDashboardManager() {
        return webDashboardManager;
    }

    public BorderManager getBorderManager() {
        return borderManager;
    }

    public BossEventManager getBossEventManager() {
        return bossEventManager;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public LeaderboardManager getLeaderboardManager() {
        return leaderboardManager;
    }

    public MissionManager getMissionManager() {
        return missionManager;
    }

    public DiscordManager getDiscordManager() {
        return discordManager;
    }
}
