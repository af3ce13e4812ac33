// Stand-in for the game client's start and for Fabric Loader (neither is served here). It loads the
// mod through fabric.mod.json and its mixin configs, applies the mixins by calling their handlers at
// the stand-in game's injection points, and then plays each line read from standard input.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2635;
import net.minecraft.class_310;
import net.minecraft.class_355;
import net.minecraft.class_4587;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class GameClient {
    private static final List<Object> MIXINS = new ArrayList<>();

    private GameClient() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));

        JsonObject mod = readJson("fabric.mod.json");
        for (JsonElement entry : mod.getAsJsonArray("mixins")) {
            JsonObject config = readJson(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            // Only each config's "mixins" and "client" arrays are read, so a "server" array is
            // never applied, as on a client. The "environment" field of an object entry is not
            // read, unlike Fabric Loader, which uses it to skip a config meant for the other side.
            for (String side : new String[] {"mixins", "client"}) {
                if (!config.has(side)) {
                    continue;
                }
                for (JsonElement name : config.getAsJsonArray(side)) {
                    MIXINS.add(create(config.get("package").getAsString() + "." + name.getAsString()));
                }
            }
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name.getAsString())).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name.getAsString())).onInitializeClient();
        }

        class_310 client = class_310.method_1551();
        FabricClientCommandSource source = message -> client.field_1705.method_1743().method_1812(message);
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // The second argument is null here, whereas Fabric API passes a CommandRegistryAccess to
        // each registration listener.
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(dispatcher, null));
        client.method_1514();

        class_634 network = new class_634();
        class_355 tab = new class_355();
        class_1007 renderer = new class_1007();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            int lastSpace = rest.lastIndexOf(' ');
            if (line.startsWith("/")) {
                try {
                    dispatcher.execute(line.substring(1), source);
                } catch (CommandSyntaxException error) {
                    source.sendFeedback(class_2561.method_43470(error.getMessage() + ": " + line));
                }
                continue;
            }
            switch (words[0]) {
                case "chat" -> {
                    class_2561 message = class_2561.method_43470(rest);
                    if (ClientReceiveMessageEvents.ALLOW_CHAT.listeners().stream()
                            .allMatch(listener -> listener.allowReceiveChatMessage(message, null, null, null, Instant.now()))) {
                        client.field_1705.method_1743().method_1812(message);
                    }
                }
                case "game", "overlay" -> {
                    boolean overlay = words[0].equals("overlay");
                    class_2561 message = class_2561.method_43470(rest);
                    for (ClientReceiveMessageEvents.ModifyGame listener : ClientReceiveMessageEvents.MODIFY_GAME.listeners()) {
                        message = listener.modifyReceivedGameMessage(message, overlay);
                    }
                    client.field_1705.method_1755(overlay ? class_2556.field_11733 : class_2556.SYSTEM, message, null);
                }
                case "packet" -> {
                    String[] packet = rest.split(" ", 2);
                    class_2556 type = packet[0].equals("GAME_INFO") ? class_2556.field_11733 : class_2556.valueOf(packet[0]);
                    network.method_11121(new class_2635(class_2561.method_43470(packet.length > 1 ? packet[1] : ""), type, null));
                }
                case "join" -> tab.entries.add(new class_640(profile(rest.substring(0, lastSpace)), Integer.parseInt(rest.substring(lastSpace + 1))));
                case "me" -> client.field_1724 = new class_742(profile(rest));
                case "sidebar" -> client.field_1687.method_8428().addSidebarScore(rest.substring(0, lastSpace), Integer.parseInt(rest.substring(lastSpace + 1)));
                case "tab" -> tab.method_48213().forEach(entry -> System.out.println("[TAB] " + tab.method_1918(entry)));
                case "nametag" -> {
                    class_10055 state = new class_10055();
                    renderer.method_62604(new class_742(profile(rest)), state, 1F);
                    renderer.method_3926(state, new class_4587(), new class_11659(), new class_12075());
                }
                default -> System.out.println("Unknown line: " + line);
            }
        }
    }

    /**
     * Plays a stand-in game method: the mixin handlers injected at its HEAD, then its body, then the
     * handlers at its RETURN. A handler that cancels or sets a return value decides the result.
     */
    public static <R> R inject(String method, Supplier<R> body, Object... args) {
        CallbackInfoReturnable<R> head = callInjects(method, "HEAD", null, args);
        if (head != null) {
            return head.getReturnValue();
        }
        R value = body.get();
        CallbackInfoReturnable<R> atReturn = callInjects(method, "RETURN", value, args);
        return atReturn == null ? value : atReturn.getReturnValue();
    }

    /** Makes the named call inside method through the mixin handler that redirects it, if one does. */
    @SuppressWarnings("unchecked")
    public static <R> R redirect(String method, String call, Supplier<R> original, Object... receiverAndArgs) {
        for (Object mixin : MIXINS) {
            for (Method handler : mixin.getClass().getDeclaredMethods()) {
                Redirect redirect = handler.getAnnotation(Redirect.class);
                // A redirect is matched by finding the call's name inside the target descriptor
                // text, not resolved against bytecode as Mixin does. The first match wins, in
                // getDeclaredMethods order, which Java does not specify.
                if (redirect != null && names(redirect.method(), method) && redirect.at().target().contains(";" + call + "(")) {
                    return (R) invoke(mixin, handler, receiverAndArgs);
                }
            }
        }
        return original.get();
    }

    /** Returns the callback of the first handler that cancelled, or null. */
    private static <R> CallbackInfoReturnable<R> callInjects(String method, String at, R value, Object[] args) {
        for (Object mixin : MIXINS) {
            for (Method handler : mixin.getClass().getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                // Only the value of the first @At is compared, so any further @At entries and
                // other @At settings that Mixin honours have no effect here.
                if (inject == null || !names(inject.method(), method) || !inject.at()[0].value().equals(at)) {
                    continue;
                }
                CallbackInfoReturnable<R> callback = new CallbackInfoReturnable<>(method, inject.cancellable(), value);
                Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
                handlerArgs[args.length] = callback;
                invoke(mixin, handler, handlerArgs);
                if (callback.isCancelled()) {
                    return callback;
                }
            }
        }
        return null;
    }

    private static boolean names(String[] targets, String method) {
        return Arrays.stream(targets).anyMatch(target -> target.split("\\(")[0].equals(method));
    }

    /**
     * An exception thrown by a handler reaches the caller wrapped in a RuntimeException. Under
     * Mixin, the woven handler's exception propagates unwrapped.
     */
    private static Object invoke(Object mixin, Method handler, Object[] args) {
        try {
            handler.setAccessible(true);
            return handler.invoke(mixin, args);
        } catch (InvocationTargetException error) {
            throw new RuntimeException(error.getCause());
        } catch (IllegalAccessException error) {
            throw new IllegalStateException(error);
        }
    }

    private static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (Reader reader = new InputStreamReader(GameClient.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Offline-style profile: the same name always gets the same id. */
    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }
}
