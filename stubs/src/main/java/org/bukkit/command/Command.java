// Stand-in for the Paper server API, not the real server (see README): a command that plugin.yml declares, run by the executor set on it.
package org.bukkit.command;

public class Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
