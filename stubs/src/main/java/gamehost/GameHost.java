// Stand-in for the host (Minecraft 1.21.1 with NeoForge 21.1 and Pixelmon), written for this project:
// a short game that loads the mod as NeoForge does and plays one player's part, one command a line.
package gamehost;

import com.elletia.upgradepokemon.UpgradePokemon;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.pixelmonmod.pixelmon.api.economy.BankAccount;
import com.pixelmonmod.pixelmon.api.economy.BankAccountProxy;
import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.UUID;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Registry;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class GameHost {

    private final IEventBus modBus = BusBuilder.builder().build();
    private final Minecraft mc = Minecraft.getInstance();
    private final Level serverLevel = new Level(false);
    private final Random random = new Random();
    private final Map<UUID, BankAccount> bank = new HashMap<>();
    private final ServerPlayer player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Player"));
    private int mouseX;
    private int mouseY;

    /** Boots the game in {@code gameDir}: the Pixelmon data, the bank, the player, then the mod. */
    public GameHost(Path gameDir) throws ReflectiveOperationException {
        FMLPaths.loadAbsolutePaths(gameDir);
        Language.getInstance();
        PixelmonSpecies.getAll();
        BankAccountProxy.setImplementation(p -> bank.computeIfAbsent(p.getUUID(), id -> new BankAccount()));
        mc.setScreen(null);
        mc.player = player;

        Class<?> mod = UpgradePokemon.class;
        // The mod is built only through a constructor taking the mod bus; NeoForge also accepts
        // constructors that take the mod container or the dist, which this lookup would not find.
        mod.getConstructor(IEventBus.class).newInstance(modBus);
        // The class goes on the mod bus whatever bus the annotation names, whereas NeoForge
        // registers it on the bus the annotation gives.
        if (mod.isAnnotationPresent(EventBusSubscriber.class)) modBus.register(mod);
        // Only these two setup events are posted; NeoForge also fires registration and client
        // setup events while loading, so handlers for those never run here.
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    public ServerPlayer player() {
        return player;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        GameHost game = new GameHost(Path.of(args.length > 0 ? args[0] : "run"));
        try (var files = java.nio.file.Files.list(FMLPaths.CONFIGDIR.get())) {
            files.forEach(f -> System.out.println("Config file: " + f));
        }
        System.out.println("Ready. Commands: pokemon, money, tab, give, use, click, scroll, type, key, wait, shot, party, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line.trim());
            if (!game.command(line.trim())) break;
        }
    }

    /** Runs one command line; false once the game should stop. */
    public boolean command(String line) throws Exception {
        String[] a = line.split("\\s+");
        Screen before = mc.screen;
        switch (a[0]) {
            case "pokemon" -> addPokemon(a);
            case "money" -> {
                BankAccountProxy.getBankAccountNow(player).setBalance(new BigDecimal(a[1]));
                System.out.println("Balance: " + a[1]);
            }
            case "tab" -> {
                BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.TOOLS_AND_UTILITIES);
                modBus.post(event);
                System.out.println("Tools & Utilities:");
                for (ItemStack stack : event.getParentEntries()) {
                    ResourceLocation id = Registry.of(Registry.ITEM).getKey(stack.getItem());
                    System.out.println("  " + Component.translatable("item." + id.getNamespace() + "." + id.getPath()).getString() + " (" + id + ")");
                }
            }
            case "give" -> {
                Item item = a[1].equals("empty") ? null : Registry.of(Registry.ITEM).get(ResourceLocation.parse(a[1]));
                if (item == null && !a[1].equals("empty")) System.out.println("No such item: " + a[1]);
                else player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
            }
            case "use" -> {
                ItemStack held = player.getMainHandItem();
                if (held.isEmpty()) System.out.println("Nothing in hand");
                else System.out.println("Used: " + held.getItem().use(serverLevel, player, InteractionHand.MAIN_HAND).getResult());
            }
            case "click" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                if (mc.screen != null) mc.screen.mouseClicked(mouseX, mouseY, 0);
            }
            case "scroll" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                if (mc.screen != null) mc.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(a[3]));
            }
            case "type" -> {
                String text = line.substring(line.indexOf(' ') + 1);
                for (char c : text.toCharArray()) if (mc.screen != null) mc.screen.charTyped(c, 0);
            }
            case "key" -> {
                int code = a[1].equals("escape") ? Screen.KEY_ESCAPE : EditBox.KEY_BACKSPACE;
                if (mc.screen != null) mc.screen.keyPressed(code, 0, 0);
            }
            case "wait" -> {
                for (int i = 0; i < Double.parseDouble(a[1]) * 20; i++) {
                    Thread.sleep(50);
                    if (mc.screen != null) mc.screen.tick();
                    render();
                }
            }
            case "shot" -> {
                File file = new File(a[1]);
                ImageIO.write(render().image(), "png", file);
                System.out.println("Saved " + file.getAbsolutePath());
            }
            case "party" -> printParty();
            case "quit" -> {
                return false;
            }
            default -> System.out.println("Unknown command: " + a[0]);
        }
        // The game draws a frame between inputs, as it does many times a second.
        render();
        if (mc.screen != before) {
            System.out.println(mc.screen == null ? "[screen] closed" : "[screen] opened " + mc.screen.getTitle().getString());
        }
        return true;
    }

    /** The open screen (or the world alone), drawn at the GUI scale. */
    public GuiGraphics render() {
        Window window = mc.getWindow();
        float scale = (float) window.getGuiScale();
        BufferedImage image = new BufferedImage((int) (window.getGuiScaledWidth() * scale),
                (int) (window.getGuiScaledHeight() * scale), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics ctx = new GuiGraphics(image, scale);
        ctx.fill(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight(), 0xFF5A7D46);
        if (mc.screen != null) mc.screen.render(ctx, mouseX, mouseY, 0f);
        return ctx;
    }

    private void addPokemon(String[] a) {
        var species = PixelmonSpecies.get(a[1]);
        if (species.isEmpty()) {
            System.out.println("No such species: " + a[1]);
            return;
        }
        Pokemon p = new Pokemon(species.get());
        for (BattleStatsType stat : BattleStatsType.values()) p.getIVs().setStat(stat, random.nextInt(32));
        p.setNature(Nature.values()[random.nextInt(Nature.values().length)]);
        for (int i = 2; i < a.length; i++) {
            if (a[i].equals("shiny")) p.setShiny(true);
            else if (a[i].equals("egg")) p.setEgg(true);
            else p.setLevel(Integer.parseInt(a[i]));
        }
        p.heal();
        if (!StorageProxy.getPartyNow(player).add(p)) System.out.println("The party is full");
        else System.out.println("Added " + describe(p));
    }

    private void printParty() {
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        for (int i = 0; i < 6; i++) {
            System.out.println("  slot " + (i + 1) + ": " + (party.get(i) == null ? "empty" : describe(party.get(i))));
        }
        for (Pokemon p : StorageProxy.getPCForPlayerNow(player).getAll()) System.out.println("  PC: " + describe(p));
        System.out.println("  balance: " + BankAccountProxy.getBankAccountNow(player).getBalance().toPlainString());
    }

    private static String describe(Pokemon p) {
        StringJoiner ivs = new StringJoiner("/");
        for (BattleStatsType stat : BattleStatsType.values()) ivs.add(String.valueOf(p.getIVs().getStat(stat)));
        return p.getSpecies().getName() + " Lv." + p.getPokemonLevel() + (p.isShiny() ? " shiny" : "") + (p.isEgg() ? " egg" : "")
                + " IVs " + ivs + " nature " + p.getNature().getSerializedName() + " ability " + p.getAbility().getName()
                + " (slot " + p.getAbilitySlot() + ") tera " + p.getTeraType().unwrapKey().orElseThrow().location().getPath()
                + " size " + p.getGrowth().value().displayName() + " HP " + p.getHealth() + "/" + p.getMaxHealth();
    }
}
