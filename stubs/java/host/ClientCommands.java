// The host's side of the client command stand-in: builds the dispatcher, fires the registration
// event, runs a typed line and shows its feedback translated (and an error in its place).
package host;

import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_7157;

public final class ClientCommands {
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private ClientCommands() {
    }

    /** Runs a line typed in chat, such as "/optimix status"; each shown line goes to shown. */
    public static void run(String line, Consumer<String> shown) {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() { });
        }
        try {
            dispatcher.execute(line.substring(1), message -> shown.accept(message.getString()));
        } catch (CommandSyntaxException e) {
            shown.accept("Error: " + e.getMessage());
        }
    }
}
