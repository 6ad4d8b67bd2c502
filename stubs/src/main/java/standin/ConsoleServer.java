// Stand-in for the Paper server, not the real one (see README): the console host. It loads and
// enables every jar in plugins/, turns each line typed on standard input into the server's call or
// event, and disables the plug-ins at "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * Drives a Server from console lines; unlike the real server, which ticks on its own about twenty
 * times a second, ticks here pass only during a "wait n" line, one every 50 ms, so scheduled tasks
 * run only then.
 */
public final class ConsoleServer {

    private ConsoleServer() {}

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, ConsoleServer.class.getClassLoader());
            server.load(loader, loader.findResource("plugin.yml"));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank() && !run(server, line.trim())) System.out.println("Unknown line: " + line);
            } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                System.out.println("Unknown line: " + line);
            }
        }
        server.stop();
    }

    /** Runs one line; false when it is not one the server knows. */
    private static boolean run(Server server, String line) throws InterruptedException {
        String[] w = line.split("\\s+");
        if (line.startsWith("/")) server.dispatch(server.getConsoleSender(), line.substring(1));
        else if (w[0].equals("join")) server.join(w[1]);
        else if (w[0].equals("wait")) {
            for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                server.tick(1);
                Thread.sleep(50);
            }
        } else {
            boolean op = w[0].equals("op");
            if (w.length < 2) return false;
            Player p = server.getPlayer(w[op ? 1 : 0]);
            if (p == null) System.out.println("Unknown player: " + w[op ? 1 : 0]);
            else if (op) p.setOp(true);
            else return act(p, w, line);
        }
        return true;
    }

    private static boolean act(Player p, String[] w, String line) {
        switch (w[1]) {
            case "use" -> p.use(Integer.parseInt(w[2]));
            case "drop" -> p.drop(Integer.parseInt(w[2]));
            case "chest" -> p.chest(Integer.parseInt(w[2]));
            case "shield" -> p.shield();
            case "jump" -> p.jump(Float.parseFloat(w[2]));
            case "break" -> p.breakBlock(Material.valueOf(w[2].toUpperCase()));
            case "trade" -> p.trade();
            case "close" -> p.close();
            case "die" -> p.die();
            case "quit" -> p.quit();
            case "show" -> p.show();
            default -> {
                if (!w[1].startsWith("/")) return false;
                p.performCommand(line.substring(line.indexOf('/') + 1));
            }
        }
        return true;
    }
}
