package example;

import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

/**
 * The example host: plays the game's part for the mod, as Minecraft, Fabric Loader and Cobblemon would, and no more.
 * It starts the mod through the entrypoints of fabric.mod.json, joins a singleplayer world, runs ticks, opens
 * screens, passes input and prints what each frame draws. A scenario file says what it does, one command a line:
 * <pre>
 * releases VERSION        the latest release the update sources on this machine report (default: none)
 * start                   start the mod and join the world
 * tick [N]                run N client ticks (default 1)
 * wait MS                 let MS milliseconds pass (for the mod's background work)
 * render                  draw one frame (HUD, then the open screen) and print it
 * config                  open the mod's config screen through Mod Menu
 * close                   close the open screen
 * move X Y | click X Y [BUTTON] | release X Y [BUTTON] | drag X Y DX DY | scroll X Y AMOUNT | key CODE | type TEXT
 * click-on TEXT           click the middle of the text of the last frame that starts with TEXT
 * file NAME [TEXT]        print the lines of a file in the config dir (those holding TEXT)
 * write NAME TEXT         write a file in the config dir (a config to start with, say)
 * </pre>
 */
public class ExampleHost {
    public static final String MOD_VERSION = "1.0.0";

    public final Path configDir;
    public final GameProfile profile = new GameProfile(UUID.fromString("0b5b4a0c-5a5e-4c39-9d1b-2f2a4b6c7d8e"), "Steve");
    public class_310 client;
    public MinecraftServer server;
    public class_3222 serverPlayer;
    public class_332 lastFrame;
    private String latestRelease;
    private HttpServer updateServer;

    public ExampleHost(Path configDir) {
        this.configDir = configDir;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ExampleHost <scenario file>");
            System.exit(2);
        }
        Path configDir = Path.of("target", "example-run", "config");
        deleteTree(configDir);
        ExampleHost host = new ExampleHost(configDir);
        try {
            for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                host.run(line.split("\\s+"));
            }
        } finally {
            host.stop();
        }
    }

    /** Runs one scenario command. */
    public void run(String[] cmd) throws Exception {
        switch (cmd[0]) {
            case "releases" -> latestRelease = cmd[1];
            case "start" -> start();
            case "tick" -> tick(cmd.length > 1 ? Integer.parseInt(cmd[1]) : 1);
            case "wait" -> Thread.sleep(Long.parseLong(cmd[1]));
            case "render" -> System.out.print(render().frame());
            case "config" -> openConfigScreen();
            case "close" -> client.method_1507(null);
            case "move" -> client.field_1729.moveTo(d(cmd[1]), d(cmd[2]));
            case "click-on" -> clickOn(String.join(" ", Arrays.copyOfRange(cmd, 1, cmd.length)), 0);
            case "click" -> click(d(cmd[1]), d(cmd[2]), cmd.length > 3 ? Integer.parseInt(cmd[3]) : 0);
            case "release" -> screen().method_25406(d(cmd[1]), d(cmd[2]), cmd.length > 3 ? Integer.parseInt(cmd[3]) : 0);
            case "drag" -> screen().method_25403(d(cmd[1]), d(cmd[2]), 0, d(cmd[3]), d(cmd[4]));
            case "scroll" -> screen().method_25401(d(cmd[1]), d(cmd[2]), 0, d(cmd[3]));
            case "key" -> screen().method_25404(Integer.parseInt(cmd[1]), 0, 0);
            case "type" -> {
                for (char c : String.join(" ", Arrays.copyOfRange(cmd, 1, cmd.length)).toCharArray()) screen().method_25400(c, 0);
            }
            case "file" -> {
                String text = cmd.length > 2 ? String.join(" ", Arrays.copyOfRange(cmd, 2, cmd.length)) : "";
                Files.readAllLines(configDir.resolve(cmd[1])).stream().filter(l -> l.contains(text)).forEach(System.out::println);
            }
            case "write" -> {
                Files.createDirectories(configDir);
                Files.writeString(configDir.resolve(cmd[1]), String.join(" ", Arrays.copyOfRange(cmd, 2, cmd.length)));
            }
            default -> throw new IllegalArgumentException("Unknown command: " + cmd[0]);
        }
    }

    private static double d(String value) {
        return Double.parseDouble(value);
    }

    /** Starts the mod as Fabric Loader would, then joins the singleplayer world. */
    public void start() throws IOException {
        startUpdateServer();
        client = new class_310(640, 360, 2);
        FabricLoader loader = FabricLoader.start(configDir, Map.of(
                "minecraft", "1.21.1", "fabricloader", "0.16.9", "fabric-api", "0.116.0+1.21.1",
                "cobblemon", "1.6.1+1.21.1", "modmenu", "11.0.3"));
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);

        server = new MinecraftServer(profile);
        client.setIntegratedServer(server);
        serverPlayer = new class_3222(profile, 4);
        server.method_3760().method_14571().add(serverPlayer);
        ServerPlayNetworking.connect(server, serverPlayer);
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(profile);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);
    }

    /** The update sources, served on this machine: they report latestRelease, or nothing. */
    private void startUpdateServer() throws IOException {
        updateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        updateServer.createContext("/", exchange -> {
            String body = latestRelease == null ? "" : exchange.getRequestURI().getPath().startsWith("/v2/")
                    ? "[{\"version_type\":\"release\",\"version_number\":\"" + latestRelease + "\"}]"
                    : "{\"files\":[{\"type\":\"release\",\"versions\":[\"1.21.1\",\"Fabric\"],\"name\":\"cobblemon-battle-extras-fabric-" + latestRelease + ".jar\"}]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(latestRelease == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        updateServer.start();
        System.setProperty("cobblemonbattleextras.update.baseUrl", "http://127.0.0.1:" + updateServer.getAddress().getPort());
    }

    public void stop() {
        if (updateServer != null) updateServer.stop(0);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.runTasks();
            client.field_1687.tick();
            class_437 screen = client.field_1755;
            if (screen != null) screen.method_25393();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    /** One frame: the in-game HUD, then the open screen and what renders after it. */
    public class_332 render() {
        class_332 context = new class_332(client);
        int mouseX = (int) (client.field_1729.method_1603() / client.method_22683().method_4495());
        int mouseY = (int) (client.field_1729.method_1604() / client.method_22683().method_4495());
        HudRenderCallback.EVENT.invoker().onHudRender(context, ignoreFreeze -> 1.0f);
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25394(context, mouseX, mouseY, 1.0f);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mouseX, mouseY, 1.0f);
        }
        client.method_1566().draw(context);
        lastFrame = context;
        return context;
    }

    /** Mod Menu's "Config" button. */
    public void openConfigScreen() {
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        client.method_1507(api.getModConfigScreenFactory().create(client.field_1755));
    }

    public void click(double x, double y, int button) {
        client.field_1729.moveTo(x, y);
        class_437 screen = screen();
        screen.method_25402(x, y, button);
        if (client.field_1755 == screen) screen.method_25406(x, y, button);
    }

    /** Clicks the middle of the first text of the last frame that starts with the given text. */
    public void clickOn(String text, int button) {
        class_332.Drawn drawn = lastFrame.drawn().stream()
                .filter(d -> d.kind().equals("text") && d.what().startsWith(text)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Nothing reads " + text));
        click(drawn.x() + drawn.w() / 2.0, drawn.y() + drawn.h() / 2.0, button);
    }

    private class_437 screen() {
        if (client.field_1755 == null) throw new IllegalStateException("No screen is open");
        return client.field_1755;
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
