/*
 * Connects a Discord bot through JDA using the token, guild id and channel id from the plugin
 * config, then posts formatted status lines to one text channel. initialize must run first,
 * because it sets the enabled flag and resolves the guild and log channel. Every logging method
 * goes through sendLog, which drops messages while disabled or while no channel was found. When
 * role sync is configured, the manager also registers itself as a Bukkit listener so that player
 * joins trigger an asynchronous role assignment. shutdown posts a final message before closing the
 * connection.
 */
package net.ellalor.ultimate.discord;

import java.util.EnumSet;
import java.util.List;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class DiscordManager implements Listener {

    private final EllaLorUltimate plugin;
    private JDA jda;
    /**
     * Null when no guild id is configured or the bot cannot see that guild; the log channel and
     * the join handler both depend on it.
     */
    private Guild guild;
    private TextChannel logChannel;
    /**
     * Only set true after a successful connection, so sendLog stays silent on any setup failure.
     */
    private boolean enabled;

    public DiscordManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    /**
     * Blocks the calling thread in awaitReady until the gateway session is usable, so the guild
     * and channel lookups below run against a connected client; any exception from build or the
     * wait lands in the catch and leaves logging off.
     */
    public void initialize() {
        String token = plugin.getConfigManager().getDiscordToken();
        if (token == null || token.isEmpty()) {
            plugin.getLogger().warning("Discord bot token not configured. Discord features disabled.");
            this.enabled = false;
            return;
        }

        try {
            jda = JDABuilder.createLight(token,
                            EnumSet.of(GatewayIntent.GUILD_MESSAGES, GatewayIntent.MESSAGE_CONTENT,
                                    GatewayIntent.GUILD_MEMBERS))
                    .build();
            jda.awaitReady();

            String guildId = plugin.getConfigManager().getDiscordGuildId();
            if (guildId != null && !guildId.isEmpty()) {
                guild = jda.getGuildById(guildId);
            }

            String logChannelId = plugin.getConfigManager().getDiscordLogChannel();
            // The channel is looked up through the guild, so a missing or unknown guild id also
            // disables logging even when a channel id is set.
            if (logChannelId != null && !logChannelId.isEmpty() && guild != null) {
                logChannel = guild.getTextChannelById(logChannelId);
            }

            this.enabled = true;
            plugin.getLogger().info("Discord bot connected successfully.");
            // The listener is registered only after the connection succeeds, so joins are never
            // handled when the bot failed to start.
            if (plugin.getConfigManager().isDiscordRoleSync()) {
                Bukkit.getPluginManager().registerEvents(this, plugin);
            }
            // Sent after enabled is set, otherwise sendLog would drop it.
            sendLog(":white_check_mark: **Server gestartet** - Minecraft Helden Ultimate v" + plugin.getDescription().getVersion());
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to initialize Discord bot: " + e.getMessage());
            this.enabled = false;
        }
    }

    public void shutdown() {
        if (jda != null) {
            // The stop message is queued before jda.shutdown is called.
            sendLog(":red_circle: **Server gestoppt**");
            jda.shutdown();
        }
    }

    public void sendLog(String message) {
        if (!enabled || logChannel == null) return;
        // Sending is asynchronous; a failure is only logged as a warning and never retried.
        logChannel.sendMessage(message).queue(null,
                error -> plugin.getLogger().warning("Failed to send Discord log: " + error.getMessage()));
    }

    public void logBan(String playerName, String reason) {
        sendLog(":hammer: **Spieler gebannt:** " + playerName + " | Grund: " + reason);
    }

    public void logElimination(String playerName, String killerName) {
        sendLog(":skull: **Eliminierung:** " + playerName + " wurde von " + killerName + " eliminiert!");
    }

    public void logEvent(String eventName, String details) {
        sendLog(":tada: **Event:** " + eventName + " | " + details);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The config flag is rechecked on each join, so turning sync off later stops role updates
        // without unregistering the listener.
        if (!plugin.getConfigManager().isDiscordRoleSync() || guild == null) return;

        Player player = event.getPlayer();

        // complete() blocks until the REST call returns, which is why this runs on the async
        // scheduler rather than the event thread.
        Bukkit.getAsyncScheduler().runNow(plugin, task -> {
            Member member = guild.retrieveMemberById(player.getUniqueId().toString()).complete();

            if (member != null) {
                if (plugin.getPremiumManager().isPremium()) {
                    // Role names are matched case-insensitively; when several roles share the
                    // name, the first one returned is used.
                    List<Role> premiumRole = guild.getRolesByName("Premium", true);
                    if (!premiumRole.isEmpty()) {
                        guild.addRoleToMember(member, premiumRole.get(0)).queue();
                    }
                }
            }
        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    public JDA getJda() {
        return jda;
    }
}
