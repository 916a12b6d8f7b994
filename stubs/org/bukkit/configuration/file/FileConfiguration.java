// Заглушка API Paper: настройки, которые хранятся в файле
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration(Map<String, Object> values) { super(values); }

    public abstract String saveToString();

    /**
     * Unlike Bukkit, missing parent folders are not created.
     */
    public void save(File file) throws IOException { Files.writeString(file.toPath(), saveToString()); }
}
