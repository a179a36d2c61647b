// Stand-in for Bukkit's Command: a command a plug-in registered in its plugin.yml.
package org.bukkit.command;

public class Command {
}
