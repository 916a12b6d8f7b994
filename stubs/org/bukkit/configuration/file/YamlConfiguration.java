// Заглушка API Paper: YAML-файл настроек, читается и пишется через SnakeYAML
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private static final Yaml YAML = new Yaml(blockStyle());

    public YamlConfiguration(Map<String, Object> values) { super(values); }

    /**
     * Unlike Bukkit, logs a missing file too and throws on malformed YAML.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> values = YAML.load(reader);
            return new YamlConfiguration(values != null ? values : new LinkedHashMap<>());
        } catch (IOException e) {
            Logger.getLogger("Server").severe("Cannot load " + file + ": " + e);
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    @Override
    public String saveToString() { return YAML.dump(values); }

    private static DumperOptions blockStyle() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return options;
    }
}
