/*
 * The start: plays the host's part around HyperVoice with the stand-ins beside it. It enables the
 * plug-in on the Bukkit stand-in, starts the voice chat stand-in and runs a script file a line at a
 * time, printing what each line gives.
 */
package example;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

import dev.zenlenix.api.ZenleNixAPI;
import dev.zenlenix.lang.Values;
import dev.zenlenix.runtime.ExecutionContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Host {
    private static final VoicechatServerApi voice = new VoicechatServerApi();

    public static void main(String[] args) throws Exception {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { System.out.println("  [" + r.getLoggerName() + "] " + r.getLevel() + ": " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });

        Bukkit.getServer().getServicesManager().register(BukkitVoicechatService.class, new BukkitVoicechatService(voice));
        JavaPlugin plugin = Bukkit.getPluginManager().loadPlugin("plugin.yml");
        Bukkit.getPluginManager().enablePlugin(plugin);
        voice.start();

        String script = Path.of(args[0]).getFileName().toString();
        List<String> lines = Files.readAllLines(Path.of(args[0]));
        for (int n = 1; n <= lines.size(); n++) {
            String line = lines.get(n - 1).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                hostLine(line.split("\\s+"), line, new ExecutionContext(null, script, n));
            } catch (RuntimeException ex) {
                System.out.println("  error: " + ex.getMessage());
            }
            Bukkit.getScheduler().tick();
        }
    }

    private static void hostLine(String[] w, String line, ExecutionContext ctx) {
        Player p = w.length > 1 ? Bukkit.getPlayerExact(w[1]) : null;
        if (p == null && List.of("move", "quit", "disable", "speak", "whisper").contains(w[0]))
            throw new IllegalArgumentException("no player " + (w.length > 1 ? w[1] : "") + " is online");
        switch (w[0]) {
            case "join" -> voice.connect(Bukkit.getServer().join(w[1]).getUniqueId(), "world", at(w));
            case "move" -> voice.getConnectionOf(p.getUniqueId()).getPlayer().setPosition(at(w));
            case "quit" -> voice.disconnect(p.getUniqueId());
            case "disable" -> voice.getConnectionOf(p.getUniqueId()).setDisabled(true);
            case "speak", "whisper" -> {
                List<String> heard = new ArrayList<>();
                for (Map.Entry<UUID, Float> e : voice.speak(p.getUniqueId(), w[0].equals("whisper")).entrySet())
                    heard.add(Bukkit.getServer().getPlayer(e.getKey()).getName()
                        + (e.getValue() == null ? "" : " (carried " + Values.str(e.getValue()) + " blocks)"));
                System.out.println("  heard by: " + (heard.isEmpty() ? "nobody" : String.join(", ", heard)));
            }
            default -> {
                int colon = line.indexOf(':');
                if (colon > 0 && !line.substring(0, colon).contains(" ")) {
                    ctx.player = Bukkit.getPlayerExact(line.substring(0, colon));
                    line = line.substring(colon + 1).trim();
                }
                String value = ZenleNixAPI.run(ctx, line);
                if (value != null) System.out.println("  = " + value);
            }
        }
    }

    private static Position at(String[] w) {
        return new Position(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
    }
}
