// Stand-in for the Paper server API, not the real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The host's part: makes the server folder (run/ unless an argument names another), loads the
 * plug-in, and turns each line of standard input into what a player or the server would do, until
 * "stop" or the end of input. Tests drive it in-process through run(line).
 */
public class ConsoleServer {

    private final Server server;
    private final JavaPlugin plugin;

    public ConsoleServer(File folder, Consumer<String> output) throws ReflectiveOperationException {
        folder.mkdirs();
        server = new Server(folder, output);
        Bukkit.setServer(server);
        plugin = server.loadPlugin();
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer console = new ConsoleServer(new File(args.length > 0 ? args[0] : "run"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) console.run(line);
        console.stop();
        System.exit(0);
    }

    public Server server() { return server; }
    public JavaPlugin plugin() { return plugin; }

    public void stop() { server.shutdown(); }

    /** One console line; a mistake in it is printed, not thrown. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+", 3);
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> server.join(w[1]);
                case "quit" -> server.quit(player(w[1]));
                case "cmd" -> server.dispatchCommand(sender(w[1]), w[2]);
                case "chat" -> {
                    Player p = player(w[1]);
                    // Fired on the console thread here, whereas the server fires this event for
                    // player chat on a thread off the main one.
                    if (!fire(new AsyncPlayerChatEvent(p, w[2]))) server.out("<" + p.getName() + "> " + w[2]);
                }
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
                case "use" -> use(player(w[1]), w[2].split("\\s+"));
                case "eat" -> {
                    Player p = player(w[1]);
                    if (!fire(new PlayerItemConsumeEvent(p, new ItemStack(Material.valueOf(w[2].toUpperCase()))))) {
                        server.out("[" + p.getName() + "] eats " + w[2].toUpperCase());
                    }
                }
                case "tp" -> {
                    double[] c = coords(w[2].split("\\s+"));
                    player(w[1]).teleport(new Location(world(), c[0], c[1], c[2]));
                }
                case "hit" -> {
                    String[] rest = w[2].split("\\s+");
                    hit(entity(w[1]), entity(rest[0]), Double.parseDouble(rest[1]));
                }
                case "kill" -> die((LivingEntity) entity(w[1]), w.length > 2 ? player(w[2]) : null);
                case "entities" -> server.getEntities().stream().filter(e -> !(e instanceof Player))
                        .forEach(e -> server.out(e.getUniqueId() + " " + e.getType() + " " + e.getName() + " "
                                + ((LivingEntity) e).getHealth()));
                case "tick" -> {
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tick();
                }
                default -> server.out("Unknown line: " + line);
            }
        } catch (RuntimeException e) {
            server.out("Error in \"" + line + "\": " + e);
        }
    }

    private World world() { return server.getWorlds().get(0); }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException("No player online named " + name);
        return p;
    }

    private CommandSender sender(String name) {
        return name.equalsIgnoreCase("console") ? server.getConsoleSender() : player(name);
    }

    /** A player online by name, or any entity by UUID. */
    private Entity entity(String nameOrUuid) {
        Player p = server.getPlayer(nameOrUuid);
        if (p != null) return p;
        Entity e = server.getEntity(UUID.fromString(nameOrUuid));
        if (e == null) throw new IllegalArgumentException("No entity " + nameOrUuid);
        return e;
    }

    private static double[] coords(String[] xyz) {
        return new double[] {Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2])};
    }

    /** Calls the event and says so when it was cancelled; true when cancelled. */
    private boolean fire(Event event) {
        server.getPluginManager().callEvent(event);
        boolean cancelled = event instanceof Cancellable c && c.isCancelled();
        if (cancelled) server.out("(" + event.getEventName() + " cancelled)");
        return cancelled;
    }

    /** An uncancelled click takes the item out of the menu into the player's inventory. */
    private void click(Player p, int slot) {
        InventoryView view = p.getOpenInventory();
        if (view == null) throw new IllegalStateException(p.getName() + " has no inventory open");
        if (fire(new InventoryClickEvent(view, slot))) return;
        ItemStack item = view.getTopInventory().getItem(slot);
        if (item != null) {
            view.getTopInventory().setItem(slot, null);
            // The whole stack goes straight into the player's inventory, as a shift-click would,
            // rather than onto the cursor as a plain click does on a server.
            p.getInventory().addItem(item);
            server.out("[" + p.getName() + "] takes " + item.describe());
        }
    }

    /** A right click with the held item; an uncancelled click on a chest opens it. */
    private void use(Player p, String[] xyz) {
        double[] c = coords(xyz);
        Block block = world().getBlockAt((int) Math.floor(c[0]), (int) Math.floor(c[1]), (int) Math.floor(c[2]));
        if (fire(new PlayerInteractEvent(p, p.getInventory().getItemInMainHand(), block))) return;
        if (block.getState() instanceof Chest chest) p.openInventory(chest.getInventory());
    }

    private static ArrayList<ItemStack> carried(Player p) {
        ArrayList<ItemStack> items = new ArrayList<>();
        for (ItemStack item : p.getInventory().getContents()) if (item != null) items.add(item);
        for (ItemStack item : p.getInventory().getArmorContents()) if (item != null) items.add(item);
        return items;
    }

    private void hit(Entity attacker, Entity victim, double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, victim, damage);
        if (fire(event) || !(victim instanceof LivingEntity target)) return;
        double health = Math.max(0, target.getHealth() - event.getFinalDamage());
        target.setHealth(health);
        server.out(target.getName() + " takes " + event.getFinalDamage() + " damage, health " + health);
        if (health <= 0) die(target, attacker instanceof Player p ? p : null);
    }

    /**
     * A player drops what he carries once the death event is over, then comes back at the spawn at
     * once; any other entity is removed.
     */
    private void die(LivingEntity victim, Player killer) {
        victim.setKiller(killer);
        victim.setHealth(0);
        EntityDeathEvent event = victim instanceof Player p
                ? new PlayerDeathEvent(p, carried(p), 0) : new EntityDeathEvent(victim, new ArrayList<>(), 5);
        fire(event);
        server.out(victim.getName() + " died" + (killer == null ? "" : ", killed by " + killer.getName())
                + ", drops " + event.getDrops().size() + " items and " + event.getDroppedExp() + " xp");
        // The player respawns at once at the world spawn, whereas on a server he stays dead until
        // he chooses to respawn.
        if (victim instanceof Player p) {
            p.getInventory().clear();
            p.setKiller(null);
            p.setHealth(p.getMaxHealth());
            p.teleport(world().getSpawnLocation());
        } else {
            victim.remove();
        }
    }
}
