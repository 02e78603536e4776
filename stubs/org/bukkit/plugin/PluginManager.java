/* Stand-in for the Bukkit server, written from HyperVoice's calls: loads, enables and disables plug-ins. */
package org.bukkit.plugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    /** Creates the plug-in that a plugin.yml on the class path names as main, under its name. */
    public JavaPlugin loadPlugin(String descriptor) throws ReflectiveOperationException, java.io.IOException {
        Map<String, String> keys = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream(descriptor), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] pair = line.split(":", 2);
                if (pair.length == 2) keys.put(pair[0].trim(), pair[1].trim());
            }
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(keys.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(keys.get("name"));
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) { plugin.setEnabled(true); }
    public void disablePlugin(JavaPlugin plugin) { plugin.setEnabled(false); }
}
