package example;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonNetwork;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleType;
import com.cobblemon.mod.common.battles.BattleTypes;
import com.cobblemon.mod.common.battles.ForfeitActionResponse;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.battles.interpreter.instructions.InitializeInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.battle.animations.HealthChangeAnimation;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;
import com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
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
 * display-scale N         the display's framebuffer pixels per window pixel (2: a high-DPI display)
 * leave                   leave the world (its server's settings no longer hold)
 * tick [N]                run N client ticks (default 1)
 * wait MS                 let MS milliseconds pass (for the mod's background work)
 * render [X1 Y1 X2 Y2]    draw one frame (HUD, then the open screen) and print its texts and textures, or
 *                         everything (fills too) drawn in that box
 * config                  open the mod's config screen through Mod Menu
 * gui                     open Cobblemon's battle screen, as Cobblemon does when a battle starts
 * close                   close the open screen
 * move X Y | click X Y [BUTTON] | release X Y [BUTTON] | drag X Y DX DY | scroll X Y AMOUNT | type TEXT
 * key CODE                press a key (GLFW code) on the game's keyboard: the open screen gets it, if any
 * press X Y [BUTTON]      press a mouse button without releasing it (then drag, then release)
 * click-on TEXT           click the middle of the text of the last frame that starts with TEXT
 * guest                   (before start) join as a guest of someone else's world, not an operator
 * mod ID                  (before start) load that mod too, from its stand-in in stubs/mods/ID (mega_showdown)
 * species NAME TYPE[/TYPE] HP ATK DEF SPA SPD SPE   a species and its base stats
 * movedata NAME TYPE physical|special|status POWER ACCURACY PP [PRIORITY] [target=T] [crit=RATIO] [effect=CHANCE]
 *                         a move, NAME as in its text key (quickattack); accuracy -1: never misses; target a
 *                         Showdown target, default normal
 * party MON...            the player's party; MON is species:level[:key=value...] with keys ball, tera, hp (a
 *                         number, or a percentage with %), nick, ability, item (a cobblemon item), moves (move
 *                         names, / between them; each with its full PP)
 * battle singles|doubles|triples wild|npc|pvp NAME MON...   start a battle against NAME's team
 * message KEY ARG...      a battle message, delivered through Cobblemon's message handler; KEY may leave out
 *                         "cobblemon.battle."; an ARG is @Trainer/Pokémon (that trainer's Pokémon), a translation
 *                         key (cobblemon.stat.attack.name), or a word (underscores stand for spaces)
 * switch PNX N            the Nth (from 0) Pokémon of that side's team takes the slot, as Cobblemon's switch packet
 * hp PNX VALUE            a battler's new HP (its share, 0..1, for an opponent), as Cobblemon's health packet
 * request                 the player's action requests, one per active slot (its moves, its gimmicks), as
 *                         Cobblemon's request packet; what the client answers reaches the server on the next tick
 *                         (printed): a forfeit (or run) ends the battle
 * file NAME [TEXT]        print the lines of a file in the config dir (those holding TEXT)
 * files DIR               print every file in that folder of the config dir, each with its name
 * exp N AMOUNT            the experience the player's Nth (from 0) party Pokémon gets if the player wins
 * end won|lost            the battle's end as Cobblemon plays it: the win message, the winners' experience (the
 *                         exp amounts; levels rise with it), one client tick to take the messages in, then the battle
 *                         end packet (the client battle is gone)
 * chat                    print the chat HUD's messages
 * write NAME TEXT         write a file in the config dir (a config to start with, say)
 * </pre>
 */
public class ExampleHost {
    public static final String MOD_VERSION = "1.0.0";

    static {
        // There is no window here (its handle is 0): LWJGL's argument checks would reject the mod's GLFW mouse polling;
        // without them GLFW, not initialised, answers that no button is pressed.
        System.setProperty("org.lwjgl.util.NoChecks", "true");
    }

    public final Path configDir;
    /**
     * A fixed UUID keeps the player's server party under the same key for every command of a run.
     */
    public final GameProfile profile = new GameProfile(UUID.fromString("0b5b4a0c-5a5e-4c39-9d1b-2f2a4b6c7d8e"), "Steve");
    public class_310 client;
    public MinecraftServer server;
    public class_3222 serverPlayer;
    public boolean hostsWorld = true;
    private final List<String> otherMods = new ArrayList<>();
    public PokemonBattle serverBattle;
    public List<Pokemon> opponentTeam = List.of();
    public class_332 lastFrame;
    private int packetsReceived;
    private final Map<Integer, Integer> experience = new HashMap<>();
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
        // Every run starts from an empty config dir, so files left by an earlier run never change
        // the result.
        deleteTree(configDir);
        ExampleHost host = new ExampleHost(configDir);
        try {
            for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
                line = line.strip();
                // Blank lines and lines starting with "#" are skipped. Every other line is echoed
                // before it runs, so output can be matched to commands.
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                host.run(line.split("\\s+"));
            }
        } finally {
            // The update server is stopped, and the server's stop event fired, even when a command
            // throws.
            host.stop();
        }
    }

    /** Runs one scenario command line. */
    public void run(String line) throws Exception {
        run(line.split("\\s+"));
    }

    /** Runs one scenario command. */
    public void run(String[] cmd) throws Exception {
        switch (cmd[0]) {
            case "releases" -> latestRelease = cmd[1];
            case "guest" -> hostsWorld = false;
            case "mod" -> otherMods.add(cmd[1]);
            case "species" -> species(cmd);
            case "movedata" -> moveData(cmd);
            case "party" -> party(Arrays.copyOfRange(cmd, 1, cmd.length));
            case "battle" -> battle(cmd[1], cmd[2], cmd[3], Arrays.stream(cmd, 4, cmd.length).map(this::pokemon).toList());
            case "start" -> start();
            // This needs start() first, because the client exists only after it. The same holds
            // for every screen and input command.
            case "display-scale" -> client.method_22683().setContentScale(Integer.parseInt(cmd[1]));
            // Leaving fires only the client's disconnect callbacks. The server and its player are
            // kept.
            case "leave" -> ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
            case "tick" -> tick(cmd.length > 1 ? Integer.parseInt(cmd[1]) : 1);
            case "wait" -> Thread.sleep(Long.parseLong(cmd[1]));
            case "render" -> System.out.print(cmd.length < 5 ? render().frame()
                    : render().frame(Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]), Integer.parseInt(cmd[3]), Integer.parseInt(cmd[4])));
            case "config" -> openConfigScreen();
            case "gui" -> client.method_1507(new BattleGUI());
            case "close" -> client.method_1507(null);
            case "move" -> client.field_1729.moveTo(d(cmd[1]), d(cmd[2]));
            case "click-on" -> clickOn(String.join(" ", Arrays.copyOfRange(cmd, 1, cmd.length)), 0);
            case "click" -> click(d(cmd[1]), d(cmd[2]), cmd.length > 3 ? Integer.parseInt(cmd[3]) : 0);
            case "press" -> {
                client.field_1729.moveTo(d(cmd[1]), d(cmd[2]));
                screen().method_25402(d(cmd[1]), d(cmd[2]), cmd.length > 3 ? Integer.parseInt(cmd[3]) : 0);
            }
            case "release" -> release(d(cmd[1]), d(cmd[2]), cmd.length > 3 ? Integer.parseInt(cmd[3]) : 0);
            case "drag" -> {
                client.field_1729.moveTo(d(cmd[1]), d(cmd[2]));
                screen().method_25403(d(cmd[1]), d(cmd[2]), 0, d(cmd[3]), d(cmd[4]));
            }
            case "scroll" -> {
                class_437 screen = screen();
                // The screen gets the scroll only if no allowMouseScroll callback refuses it, the
                // same way release does below.
                if (ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, d(cmd[1]), d(cmd[2]), 0, d(cmd[3]))) {
                    screen.method_25401(d(cmd[1]), d(cmd[2]), 0, d(cmd[3]));
                }
            }
            // Action 1 is a press, and there is no release, so a key held by a screen stays
            // logically down.
            case "key" -> client.field_1774.method_1466(client.method_22683().method_4490(), Integer.parseInt(cmd[1]), 0, 1, 0);
            case "type" -> {
                for (char c : String.join(" ", Arrays.copyOfRange(cmd, 1, cmd.length)).toCharArray()) screen().method_25400(c, 0);
            }
            case "message" -> BattleMessageHandler.INSTANCE.handle(new BattleMessagePacket(List.of(
                    message(cmd[1], Arrays.copyOfRange(cmd, 2, cmd.length)))), client);
            case "switch" -> {
                ActiveClientBattlePokemon active = activeByPnx(cmd[1]);
                // Positions starting with p1 are the player's side, and they switch in from the
                // server party. Any other position takes from opponentTeam.
                boolean own = cmd[1].startsWith("p1");
                List<Pokemon> team = own ? serverParty() : opponentTeam;
                active.setBattlePokemon(clientPokemon(team.get(Integer.parseInt(cmd[2])), own));
            }
            // The value is taken as it is: absolute HP for the player's battlers and a 0..1 share
            // for an opponent's, matching what clientPokemon gave them.
            case "hp" -> activeByPnx(cmd[1]).getAnimations().add(new HealthChangeAnimation(Float.parseFloat(cmd[2])));
            case "request" -> request();
            case "file" -> {
                String text = cmd.length > 2 ? String.join(" ", Arrays.copyOfRange(cmd, 2, cmd.length)) : "";
                // With no TEXT, every line matches, because every line contains the empty string.
                Files.readAllLines(configDir.resolve(cmd[1])).stream().filter(l -> l.contains(text)).forEach(System.out::println);
            }
            case "files" -> {
                try (Stream<Path> files = Files.list(configDir.resolve(cmd[1]))) {
                    // Files are listed sorted by path, so the output order does not depend on the
                    // file system.
                    for (Path file : files.sorted().toList()) {
                        System.out.println("--- " + file.getFileName());
                        Files.readAllLines(file).forEach(System.out::println);
                    }
                }
            }
            case "exp" -> experience.put(Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]));
            case "end" -> end(cmd[1].equals("won"));
            case "chat" -> client.field_1705.method_1743().messages().forEach(m -> System.out.println(m.getString()));
            case "write" -> {
                // The parent folders are made first, so a NAME inside a new folder can be written.
                Files.createDirectories(configDir.resolve(cmd[1]).getParent());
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
                "cobblemon", "1.7.1+1.21.1", "modmenu", "11.0.3"), otherMods);
        // All main entrypoints run before any client entrypoint, as Fabric Loader orders them.
        // Mods in otherMods are loaded alongside the ones given by version.
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);

        server = new MinecraftServer(hostsWorld ? profile : new GameProfile(UUID.randomUUID(), "Alex"));
        // A guest's world belongs to a random other profile. The client gets no integrated server,
        // and the player below gets permission level 0 instead of 4.
        if (hostsWorld) client.setIntegratedServer(server);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        serverPlayer = new class_3222(profile, hostsWorld ? 4 : 0);
        server.method_3760().method_14571().add(serverPlayer);
        ServerPlayNetworking.connect(server, serverPlayer);
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(profile);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(serverPlayer), null, server);
        // The server side sees the join before the client side does.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);
    }

    /** The update sources, served on this machine: they report latestRelease, or nothing. */
    private void startUpdateServer() throws IOException {
        // Port 0 lets the system pick a free port, so several runs don't clash. The port actually
        // bound is read back below, after start.
        updateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        updateServer.createContext("/", exchange -> {
            // Paths under /v2/ get the JSON array of versions. Every other path gets the object
            // holding a files list. With no release set, both get an empty body.
            String body = latestRelease == null ? "" : exchange.getRequestURI().getPath().startsWith("/v2/")
                    ? "[{\"version_type\":\"release\",\"version_number\":\"" + latestRelease + "\"}]"
                    : "{\"files\":[{\"type\":\"release\",\"versions\":[\"1.21.1\",\"Fabric\"],\"name\":\"cobblemon-battle-extras-fabric-" + latestRelease + ".jar\"}]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // With no release, the status is 404 and the length is -1. For HttpServer, -1 means no
            // body, while 0 would announce a chunked body. The empty write that follows is then a
            // no-op, and close ends the exchange.
            exchange.sendResponseHeaders(latestRelease == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        updateServer.start();
        // The mod reads its update address from this property. It must be set before the
        // entrypoints run in start(), which is why startUpdateServer comes first there.
        System.setProperty("cobblemonbattleextras.update.baseUrl", "http://127.0.0.1:" + updateServer.getAddress().getPort());
    }

    public void stop() {
        if (updateServer != null) updateServer.stop(0);
        if (server != null) ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    private void species(String[] cmd) {
        List<ElementalType> types = Arrays.stream(cmd[2].split("/")).map(ElementalTypes::get).toList();
        Map<Stat, Integer> base = new HashMap<>();
        Stats[] order = {Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED};
        for (int i = 0; i < order.length; i++) base.put(order[i], Integer.parseInt(cmd[3 + i]));
        PokemonSpecies.INSTANCE.register(new Species(cmd[1], types, base));
    }

    /** movedata NAME TYPE CATEGORY POWER ACCURACY PP PRIORITY [target=T] [crit=RATIO] [effect=CHANCE] */
    private void moveData(String[] cmd) {
        MoveTarget target = MoveTarget.normal;
        double crit = 1;
        Double[] effects = new Double[0];
        // PRIORITY is optional, so position 7 is a priority only when it holds no "=". For
        // example, "movedata tackle normal physical 40 100 35 target=normal" has no priority (0),
        // and its options start at 7. Any option key other than target, crit or effect throws.
        int first = cmd.length > 7 && !cmd[7].contains("=") ? 8 : 7;
        int priority = first == 8 ? Integer.parseInt(cmd[7]) : 0;
        for (int i = first; i < cmd.length; i++) {
            String[] kv = cmd[i].split("=", 2);
            switch (kv[0]) {
                case "target" -> target = MoveTarget.valueOf(kv[1]);
                case "crit" -> crit = Double.parseDouble(kv[1]);
                case "effect" -> effects = new Double[]{Double.parseDouble(kv[1])};
                default -> throw new IllegalArgumentException("Unknown key " + kv[0]);
            }
        }
        Moves.INSTANCE.register(new MoveTemplate(cmd[1], ElementalTypes.get(cmd[2]), switch (cmd[3]) {
            case "physical" -> DamageCategories.INSTANCE.getPHYSICAL();
            case "special" -> DamageCategories.INSTANCE.getSPECIAL();
            default -> DamageCategories.INSTANCE.getSTATUS();
        }, d(cmd[4]), d(cmd[5]), Integer.parseInt(cmd[6]), priority, target, crit, effects));
    }

    /** species:level[:key=value...] */
    public Pokemon pokemon(String spec) {
        String[] parts = spec.split(":");
        Species species = PokemonSpecies.getByName(parts[0]);
        if (species == null) throw new IllegalArgumentException("Unknown species " + parts[0]);
        Pokemon pokemon = new Pokemon(species, Integer.parseInt(parts[1]));
        // The experience starts at the threshold of the given level on the same level³ curve that
        // gainExperience uses. Without this, a gain would add to a total of 0 and no level would
        // rise until that total passed level³. For example, level 10 starts at 1000.
        pokemon.setExperience(pokemon.getLevel() * pokemon.getLevel() * pokemon.getLevel());
        pokemon.setCaughtBall(new PokeBall(class_2960.method_60655("cobblemon", "poke_ball")));
        for (int i = 2; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2);
            switch (kv[0]) {
                case "ball" -> pokemon.setCaughtBall(new PokeBall(class_2960.method_60655("cobblemon", kv[1])));
                case "tera" -> pokemon.setTeraType(new TeraType(kv[1]));
                case "nick" -> pokemon.setNickname(kv[1]);
                case "ability" -> pokemon.setAbility(new Ability(kv[1]));
                case "item" -> pokemon.setHeldItem(new class_1799(new class_1792(class_2960.method_60655("cobblemon", kv[1]))));
                case "moves" -> {
                    for (String name : kv[1].split("/")) {
                        MoveTemplate template = Moves.getByName(name);
                        if (template == null) throw new IllegalArgumentException("Unknown move " + name);
                        pokemon.getMoveSet().add(new Move(template, template.getPp()));
                    }
                }
                // The multiplication comes before the division, so small maxima don't round to 0.
                // For example, 50% of 45 gives 45*50/100 = 22, truncated. A plain number is taken
                // as absolute HP.
                case "hp" -> pokemon.setCurrentHealth(kv[1].endsWith("%")
                        ? pokemon.getMaxHealth() * Integer.parseInt(kv[1].substring(0, kv[1].length() - 1)) / 100
                        : Integer.parseInt(kv[1]));
                default -> throw new IllegalArgumentException("Unknown key " + kv[0]);
            }
        }
        return pokemon;
    }

    private void party(String[] specs) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(profile.getId(), null);
        ClientParty clientParty = CobblemonClient.INSTANCE.getStorage().getParty();
        party.clearParty();
        // All six client slots are written, and slots past the given specs become null, so a
        // shorter party clears the old ones. The client party holds the same Pokémon objects as
        // the server party, which end() relies on.
        for (int i = 0; i < 6; i++) {
            if (i < specs.length) party.add(pokemon(specs[i]));
            clientParty.set(i, i < specs.length ? party.get(i) : null);
        }
    }

    /** Starts a battle on the server, as Cobblemon does, and on the client as its packets would. */
    public void battle(String format, String kind, String opponentName, List<Pokemon> opponentTeam) {
        BattleType type = switch (format) {
            case "singles" -> BattleTypes.INSTANCE.getSINGLES();
            case "doubles" -> BattleTypes.INSTANCE.getDOUBLES();
            case "triples" -> BattleTypes.INSTANCE.getTRIPLES();
            default -> throw new IllegalArgumentException("Unknown format " + format);
        };
        List<Pokemon> party = serverParty();
        // A wild opponent is identified by the UUID of its first Pokémon, so its team must not be
        // empty. Other opponents get a name-based UUID, so the same name always gives the same
        // UUID.
        UUID opponentUuid = kind.equals("wild") ? opponentTeam.get(0).getUuid() : UUID.nameUUIDFromBytes(opponentName.getBytes());
        UUID battleId = UUID.randomUUID();
        this.opponentTeam = opponentTeam;

        serverBattle = new PokemonBattle(battleId, List.of(
                new BattleActor(profile.getId(), party.stream().map(BattlePokemon::new).toList()),
                new BattleActor(opponentUuid, opponentTeam.stream().map(BattlePokemon::new).toList())));
        // The server battle is initialised before the client battle exists, as Cobblemon's packets
        // would arrive in that order.
        new InitializeInstruction().invoke(serverBattle);

        ClientBattle battle = new ClientBattle(battleId, new BattleFormat(type));
        battle.setPvW(kind.equals("wild"));
        battle.setPvP(kind.equals("pvp"));
        ClientBattleActor me = new ClientBattleActor("p1", class_2561.method_43470(profile.getName()), profile.getId(), party, ActorType.PLAYER);
        ClientBattleActor them = new ClientBattleActor("p2", class_2561.method_43470(opponentName), opponentUuid, List.of(),
                kind.equals("wild") ? ActorType.WILD : kind.equals("npc") ? ActorType.NPC : ActorType.PLAYER);
        battle.getSide1().addActor(me);
        battle.getSide2().addActor(them);
        // Each side fills at most getSlotsPerActor() slots. A team smaller than the format leaves
        // slots empty, for example a single Pokémon in doubles.
        for (int i = 0; i < type.getSlotsPerActor(); i++) {
            if (i < party.size()) me.getActivePokemon().add(new ActiveClientBattlePokemon(me, clientPokemon(party.get(i), true)));
            if (i < opponentTeam.size()) them.getActivePokemon().add(new ActiveClientBattlePokemon(them, clientPokemon(opponentTeam.get(i), false)));
        }
        CobblemonClient.INSTANCE.setBattle(battle);
    }

    /** The player's action requests, one per active slot of the player's, and the choice they call for. */
    private void request() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        List<Pokemon> party = serverParty();
        for (ActiveClientBattlePokemon active : battle.getSide1().getActors().get(0).getActivePokemon()) {
            // Each active battler must be one of the party's Pokémon, matched by UUID, or this
            // throws.
            Pokemon pokemon = party.stream().filter(p -> p.getUuid().equals(active.getBattlePokemon().getUuid())).findFirst().orElseThrow();
            List<InBattleMove> moves = pokemon.getMoveSet().getMoves().stream()
                    .map(move -> new InBattleMove(move.getName(), move.getCurrentPp(), move.getMaxPp(), move.getTemplate().getTarget(), false))
                    .toList();
            // A species counts as able to mega evolve when any of its form names contains "mega",
            // ignoring case.
            boolean canMega = pokemon.getSpecies().getForms().stream().anyMatch(form -> form.getName().toLowerCase().contains("mega"));
            battle.getPendingActionRequests().add(new SingleActionRequest(active, new ShowdownMoveset(moves, canMega,
                    pokemon.getTeraType() != null ? pokemon.getTeraType().showdownId() : null)));
        }
        battle.setMustChoose(true);
    }

    /** The server's part: the client's answers arrive; a forfeit (a run, in a wild battle) ends the battle. */
    private void serverReceive(Object packet) {
        // Only action selections matter to the server here, and every other packet is ignored.
        if (!(packet instanceof BattleSelectActionsPacket select)) return;
        // A switch is printed by the species name of the incoming Pokémon, and as "?" if that
        // Pokémon is not in the player's party. Every other answer is printed through its
        // toString.
        List<String> answers = select.showdownActionResponses().stream().map(response -> response instanceof SwitchActionResponse s
                ? "switch " + serverParty().stream()
                        .filter(p -> p.getUuid().equals(s.getNewPokemonId())).findFirst().map(p -> p.getSpecies().getName()).orElse("?")
                : response.toString()).toList();
        System.out.println("< the server receives " + answers);
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // A forfeit ends the battle only if it names the battle the client is in. Answers for an
        // old battle are printed but change nothing.
        if (battle != null && battle.getBattleId().equals(select.battleId())
                && select.showdownActionResponses().stream().anyMatch(r -> r instanceof ForfeitActionResponse)) {
            System.out.println("< the battle ends: " + (battle.isPvW() ? "the player ran away" : "the player forfeited"));
            // The client and server battles are cleared together, so ticks stop advancing a battle
            // that has ended.
            CobblemonClient.INSTANCE.setBattle(null);
            serverBattle = null;
        }
    }

    /**
     * The battle's end: the server's win message, the winners' experience (the player's party shares its Pokémon with
     * the client's, as Cobblemon's update packets keep them alike), a client tick, then the battle end packet.
     */
    public void end(boolean won) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        class_2561 winner = won ? class_2561.method_43470(profile.getName()) : battle.getSide2().getActors().get(0).getDisplayName();
        BattleMessageHandler.INSTANCE.handle(new BattleMessagePacket(List.of(class_2561.method_43469("cobblemon.battle.win", winner))), client);
        List<Pokemon> party = serverParty();
        // Experience is granted only on a win. The amounts are cleared either way, so they never
        // carry over into the next battle. A slot past the end of the party throws.
        if (won) experience.forEach((slot, amount) -> gainExperience(party.get(slot), amount));
        experience.clear();
        // The tick runs while the client battle still exists, so the win message and the level
        // changes are taken in before the battle end clears it.
        tick(1);
        CobblemonClient.INSTANCE.setBattle(null);
        serverBattle = null;
    }

    /** Cobblemon's experience is a total; the level follows it (here the medium fast curve: level³). */
    private static void gainExperience(Pokemon pokemon, int amount) {
        pokemon.setExperience(pokemon.getExperience() + amount);
        // The level follows the total on a level³ curve and stops at 100. For example, a level 5
        // Pokémon (125) that gains 100 reaches 225: 216 lifts it to 6, and 343 is not reached, so
        // it stays at 6. One large gain can climb several levels at once.
        while (pokemon.getLevel() < 100 && pokemon.getExperience() >= (pokemon.getLevel() + 1) * (pokemon.getLevel() + 1) * (pokemon.getLevel() + 1)) {
            pokemon.setLevel(pokemon.getLevel() + 1);
        }
    }

    /** A battle message as Cobblemon's server words it. */
    public static class_2561 message(String key, String... args) {
        Object[] texts = Arrays.stream(args).map(arg -> {
            if (arg.startsWith("@")) {
                // An argument starting with @ needs a "/"; without one, owned[1] is missing and
                // this throws.
                String[] owned = arg.substring(1).split("/", 2);
                return class_2561.method_43469("cobblemon.battle.owned_pokemon",
                        class_2561.method_43470(owned[0].replace('_', ' ')), class_2561.method_43470(owned[1].replace('_', ' ')));
            }
            // Lowercase dotted words with at least one dot are taken as translation keys, for
            // example cobblemon.stat.attack.name. Anything else is literal text with underscores
            // turned into spaces, so quick_attack reads "quick attack".
            return arg.matches("[a-z_]+(\\.[a-z0-9_]+)+") ? class_2561.method_43471(arg) : class_2561.method_43470(arg.replace('_', ' '));
        }).toArray();
        // A key that already starts with "cobblemon." is kept as it is. Any other key gets
        // "cobblemon.battle." in front, so "win" and "cobblemon.battle.win" are the same message.
        return class_2561.method_43469(key.startsWith("cobblemon.") ? key : "cobblemon.battle." + key, texts);
    }

    /** The battler in a Showdown position: p1a, p2b ... */
    public ActiveClientBattlePokemon activeByPnx(String pnx) {
        return Arrays.stream(CobblemonClient.INSTANCE.getBattle().getSides())
                .flatMap(side -> StreamSupport.stream(side.getActiveClientBattlePokemon().spliterator(), false))
                .filter(active -> active.getPNX().equals(pnx)).findFirst().orElseThrow();
    }

    /** The player's party on the server, in slot order. */
    private List<Pokemon> serverParty() {
        List<Pokemon> party = new ArrayList<>();
        Cobblemon.INSTANCE.getStorage().getParty(profile.getId(), null).forEach(party::add);
        return party;
    }

    /** What the client knows of a battler: its own exactly, an opponent's HP as a share. */
    private static ClientBattlePokemon clientPokemon(Pokemon pokemon, boolean own) {
        // The player's own battlers carry absolute HP, while an opponent's carry its share of max
        // HP. For example, 30 of 60 becomes 0.5.
        return new ClientBattlePokemon(pokemon.getUuid(), pokemon.getDisplayName(false), pokemon.getSpecies(), pokemon.getLevel(),
                Gender.GENDERLESS, own ? pokemon.getCurrentHealth() : (float) pokemon.getCurrentHealth() / pokemon.getMaxHealth(),
                pokemon.getMaxHealth(), own);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.runTasks();
            client.field_1687.tick();
            class_437 screen = client.field_1755;
            if (screen != null) screen.method_25393();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            List<Object> sent = CobblemonNetwork.INSTANCE.sent();
            while (packetsReceived < sent.size()) serverReceive(sent.get(packetsReceived++));
            // The server battle advances after the client's answers have arrived, in the same
            // tick.
            if (serverBattle != null) serverBattle.tick();
        }
    }

    /** One frame: the in-game HUD, then the open screen and what renders after it. */
    public class_332 render() {
        class_332 context = new class_332(client);
        int mouseX = (int) (client.field_1729.method_1603() * client.method_22683().method_4486() / client.method_22683().method_4480());
        int mouseY = (int) (client.field_1729.method_1604() * client.method_22683().method_4502() / client.method_22683().method_4507());
        // The battle overlay is drawn only while a client battle exists, and always under the HUD
        // callbacks and the screen.
        if (CobblemonClient.INSTANCE.getBattle() != null) CobblemonClient.INSTANCE.getBattleOverlay().render(context, 1.0f);
        HudRenderCallback.EVENT.invoker().onHudRender(context, ignoreFreeze -> 1.0f);
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25394(context, mouseX, mouseY, 1.0f);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mouseX, mouseY, 1.0f);
        }
        // Whatever is drawn here comes after the screen and its afterRender callbacks, so it lies
        // above them in the frame.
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
        // The release goes only to the screen that got the press. If the press closed or replaced
        // the screen, the new screen gets no release.
        if (client.field_1755 == screen) release(x, y, button);
    }

    /** The game's mouse handler: Fabric API's allowMouseRelease callbacks first, then the screen's own handler. */
    private void release(double x, double y, int button) {
        class_437 screen = screen();
        if (ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, x, y, button)) {
            screen.method_25406(x, y, button);
        }
    }

    /** Clicks the middle of the first text of the last frame that starts with the given text. */
    public void clickOn(String text, int button) {
        // Only texts from the last render are searched. A screen opened since then is not seen
        // until the next render.
        class_332.Drawn drawn = lastFrame.drawn().stream()
                .filter(d -> d.kind().equals("text") && d.what().startsWith(text)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Nothing reads " + text));
        // The click lands on the middle of the text's box, and fractions are kept, so a box 31
        // wide clicks at x + 15.5.
        click(drawn.x() + drawn.w() / 2.0, drawn.y() + drawn.h() / 2.0, button);
    }

    private class_437 screen() {
        // Input commands need an open screen. Without one they fail here instead of being lost.
        if (client.field_1755 == null) throw new IllegalStateException("No screen is open");
        return client.field_1755;
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order puts every entry before its parent folder, so each folder is already
            // empty when it is deleted.
            for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
