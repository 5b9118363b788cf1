// The start: does the game's part and no more. Builds every "client" entrypoint and starts it,
// creates the client with the frame rate given as the first argument, joins a game, then on its
// main thread fires END_CLIENT_TICK and ticks the game objects about 20 times a second, and runs
// each line from standard input that starts with "/" as a client command, printing the feedback.
// At the end of input it stops.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_702;
import net.minecraft.class_761;

public final class ExampleClient {
    private static final String END_OF_INPUT = new String("end of input");

    private ExampleClient() {
    }

    public static void main(String[] args) throws InterruptedException {
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        class_310 client = new class_310(Integer.parseInt(args[0]));
        class_702 particleManager = new class_702();
        class_761 worldRenderer = new class_761(client);
        class_634 networkHandler = new class_634();
        networkHandler.method_11120();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(END_OF_INPUT);
        }, "Input reader");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            particleManager.method_3057();
            worldRenderer.method_3252();
            worldRenderer.method_3269();
            networkHandler.method_18784();
            // Unlike the game's fixed 20 ticks a second, a tick here lasts about 50 ms and ends
            // early when an input line arrives.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == END_OF_INPUT) return;
            if (line != null && line.startsWith("/")) {
                ClientCommands.run(line, System.out::println);
            }
        }
    }
}
