// Заглушка API Paper: задача планировщика сервера
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private int taskId = -1;

    public BukkitRunnable runTaskTimer(JavaPlugin plugin, long delay, long period) {
        taskId = plugin.getServer().getScheduler().runTaskTimer(this, delay, period);
        return this;
    }

    public int getTaskId() { return taskId; }

    /**
     * Cancelling before scheduling does nothing; Bukkit throws IllegalStateException.
     */
    public void cancel() { Bukkit.getServer().getScheduler().cancelTask(taskId); }
}
