// Stand-in for the Paper server API, not the real server.
package org.bukkit.command;

/** A command from plugin.yml; its executor is the plug-in until another is set. */
public class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String name, String usage, CommandExecutor owner) {
        super(name, usage);
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor value) { executor = value; }

    /** A false answer sends the usage, with <command> replaced by the label. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Exceptions pass out unwrapped here; Bukkit wraps them in CommandException.
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && getUsage() != null && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return handled;
    }
}
