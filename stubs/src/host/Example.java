// Stand-in for the host (Minecraft 1.21.1 with NeoForge 21.1), not the real game: the example that plays the
// host's part. Arguments: <world folder> <zentazo|normal> <op|noop> [seed]. Then it reads lines from standard input
// and prints what the player would see:
//   /<command>                 runs a command as the player
//   tick N                     advances N ticks, at 20 a second of real time
//   use X Y Z FACE [SLOT]      right-clicks the block on FACE (up, down, north, south, east, west) with the item in SLOT
//   portal [end]               steps through a Nether portal (or an End portal) where the player stands
//   place X Y Z BLOCK          places a block (such as chest or nether_portal)
//   break X Y Z                breaks the block
//   kill TYPE                  kills every entity of that type in the player's dimension
//   look | block X Y Z | entities
//   screen | click LABEL | slide LABEL VALUE | close
//   restart | quit
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class Example {
    private Example() {}

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("Uso: <carpeta del mundo> <zentazo|normal> <op|noop> [semilla]");
            return;
        }
        long seed = args.length > 3 ? Long.parseLong(args[3]) : args[0].hashCode();
        Host host = new Host(Path.of(args[0]), args[1].equalsIgnoreCase("zentazo"), args[2].equalsIgnoreCase("op"), seed);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                run(host, line);
            } catch (RuntimeException e) {
                System.out.println("No se pudo: " + e);
            }
        }
        host.stop();
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private static void print(List<String> lines) { lines.forEach(System.out::println); }

    static void run(Host host, String line) throws InterruptedException {
        if (line.startsWith("/")) {
            host.command(line);
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "tick" -> host.tick(Integer.parseInt(w[1]), true);
            case "use" -> host.use(pos(w, 1), Direction.valueOf(w[4].toUpperCase(Locale.ROOT)),
                    w.length > 5 ? Integer.parseInt(w[5]) : -1);
            case "portal" -> host.portal(w.length > 1 && w[1].equals("end"));
            case "place" -> System.out.println(host.place(pos(w, 1), w[4]) ? "Colocado." : "Bloque desconocido: " + w[4]);
            case "break" -> host.breakBlock(pos(w, 1));
            case "kill" -> System.out.println(host.kill(w[1]) + " entidades eliminadas.");
            case "look" -> print(host.look());
            case "block" -> print(host.block(pos(w, 1)));
            case "entities" -> print(host.entities());
            case "screen" -> System.out.print(host.openScreen("zentazo") ? host.screen.text() : "El mod no tiene pantalla de ajustes.\n");
            case "click", "slide" -> {
                String label = line.substring(w[0].length()).strip();
                boolean ok;
                if (w[0].equals("click")) ok = host.screen.click(label);
                else {
                    int sp = label.lastIndexOf(' ');
                    ok = host.screen.slide(label.substring(0, sp), Integer.parseInt(label.substring(sp + 1)));
                }
                host.settleScreen();
                System.out.print(ok ? host.screen.text() : "No hay un control activo llamado \"" + label + "\".\n");
            }
            case "close" -> host.screen.close();
            case "restart" -> host.restart();
            default -> System.out.println("Orden desconocida: " + w[0]);
        }
    }
}
