/*
 * Registers the upgrade orb item and three payloads that carry JSON strings, and runs the server
 * side of a menu where a player gambles on changing one party Pokemon. openFor sends the client a
 * snapshot of the six party slots, the config and the bank balance. The client's Attempt payload
 * reaches handleAttempt, which checks cooldown, request fields, the held orb, the slot, the
 * last-Pokemon rule and the stake, in that order, before any money moves. Only after every check
 * passes is the bet taken, the cooldown stamped and the roll made; success applies the chosen
 * change and failure applies the configured penalty. Each finished attempt sends a Result and then
 * calls openFor again.
 */
package com.elletia.upgradepokemon;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elletia.upgradepokemon.client.ClientNetHandler;
import com.elletia.upgradepokemon.network.Net;
import com.mojang.logging.LogUtils;
import com.pixelmonmod.pixelmon.api.economy.BankAccount;
import com.pixelmonmod.pixelmon.api.economy.BankAccountProxy;
import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.ability.Ability;
import com.pixelmonmod.pixelmon.api.pokemon.growth.Growth;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * Server entry point of Upgrade Pokemon.
 *
 * <p>The server opens the UI, reads the money economy and resolves upgrade
 * attempts through {@link StorageProxy} / {@link BankAccountProxy}.
 * Server-to-client messages are JSON strings.
 */
@Mod(UpgradePokemon.MOD_ID)
@EventBusSubscriber(modid = UpgradePokemon.MOD_ID)
public class UpgradePokemon {

    public static final String MOD_ID = "upgradepokemon";
    public static final Logger LOG = LogUtils.getLogger();

    /** A player's party holds at most six slots. */
    public static final int PARTY_SIZE = 6;

    // ------------------------------------------------------------------
    // Items — deferred registration via ITEMS.register
    // ------------------------------------------------------------------

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);

    /**
     * Stacks are capped at one orb; handleAttempt accepts the orb in either the main hand or the
     * off hand.
     */
    public static final DeferredItem<Item> UPGRADE_ORB = ITEMS.register(
            "upgrade_orb", () -> new UpgradeOrbItem(new Item.Properties().stacksTo(1)));

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    private static final Gson GSON = new Gson();
    /**
     * Maps a player UUID to the epoch milliseconds of that player's last attempt that got past
     * every check; only handleAttempt reads or writes it.
     */
    private static final Map<UUID, Long> LAST_ATTEMPT = new HashMap<>();

    /**
     * Deferred items are only registered once ITEMS is attached to the mod event bus, so this must
     * run in the constructor, before registry events fire.
     */
    public UpgradePokemon(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(UpgradePokemon::commonSetup);
    }

    /**
     * Reads the config once at setup and logs the penalty mode and the money-boost flag.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        UpgradeConfig cfg = UpgradeConfig.get();
        LOG.info("Upgrade Pokemon ready (failure penalty: {}, money boost: {})",
                cfg.penalty(), cfg.moneyBoostEnabled);
    }

    // ------------------------------------------------------------------
    // Networking
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // All three payload types are registered under protocol version "1" in this one handler,
        // so both sides agree on the same set.
        PayloadRegistrar registrar = event.registrar("1");

        // Open and Result travel server to client and hand their raw JSON to ClientNetHandler;
        // Attempt is the only client-to-server payload.
        registrar.playToClient(Net.Open.TYPE, Net.Open.CODEC,
                (payload, context) -> ClientNetHandler.open(payload.json()));
        registrar.playToClient(Net.Result.TYPE, Net.Result.CODEC,
                (payload, context) -> ClientNetHandler.result(payload.json()));
        // The sender is cast to ServerPlayer because this handler is registered with playToServer;
        // handleAttempt still returns early on a null player.
        registrar.playToServer(Net.Attempt.TYPE, Net.Attempt.CODEC,
                (payload, context) -> handleAttempt((ServerPlayer) context.player(), payload.json()));
    }

    @SubscribeEvent
    public static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The orb is added only to the Tools and Utilities tab; every other tab is left unchanged.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(UPGRADE_ORB);
        }
    }

    // ------------------------------------------------------------------
    // Economy — resolved through BankAccountProxy
    // ------------------------------------------------------------------

    private static BankAccount account(ServerPlayer player) {
        // Returns null when no economy implementation is registered or when the lookup throws.
        // Callers read null as "no economy": openFor reports economy false, and handleAttempt
        // forces the bet to zero.
        try {
            return BankAccountProxy.hasImplementation() ? BankAccountProxy.getBankAccountNow(player) : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static double balanceOf(ServerPlayer player) {
        // Yields 0.0 when there is no account, when the balance is null or when reading it throws.
        // The BigDecimal is turned into a double only for the JSON sent by openFor.
        BankAccount acc = account(player);
        if (acc == null) {
            return 0.0;
        }
        try {
            BigDecimal balance = acc.getBalance();
            return balance == null ? 0.0 : balance.doubleValue();
        } catch (RuntimeException ignored) {
            return 0.0;
        }
    }

    // ------------------------------------------------------------------
    // Opening the GUI
    // ------------------------------------------------------------------

    /** Sends the party snapshot plus the effective config and economy state. */
    public static void openFor(ServerPlayer player) {
        // Only slots 0 to 5 are read and empty ones are skipped, so the array can hold fewer than
        // six entries. Each entry carries its own "i", which lets the client send back the real
        // slot index.
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        JsonArray slots = new JsonArray();
        for (int i = 0; i < PARTY_SIZE; i++) {
            Pokemon p = party.get(i);
            if (p != null) {
                slots.add(describe(i, p));
            }
        }

        JsonObject root = new JsonObject();
        root.add("slots", slots);
        // The whole config is serialised so the client sees the same values the server uses to
        // work out chances.
        root.add("cfg", GSON.toJsonTree(UpgradeConfig.get()));
        root.addProperty("economy", account(player) != null);
        root.addProperty("balance", balanceOf(player));

        // The snapshot goes out as a single JSON string inside an Open payload.
        PacketDistributor.sendToPlayer(player, new Net.Open(root.toString()));
    }

    /**
     * Builds one slot entry; missing form, nature, Tera type or size become empty strings. "hasHa"
     * says whether a hidden ability exists, and "ha" says whether the Pokemon already has it.
     */
    private static JsonObject describe(int slot, Pokemon p) {
        JsonObject o = new JsonObject();
        o.addProperty("i", slot);
        o.addProperty("name", p.getSpecies().getName());
        o.addProperty("form", p.getForm() == null ? "" : p.getForm().getName());
        // "display" carries the same species name as "name".
        o.addProperty("display", p.getSpecies().getName());
        o.addProperty("lvl", p.getPokemonLevel());
        o.addProperty("shiny", p.isShiny());
        o.addProperty("egg", p.isEgg());
        o.addProperty("bst", UpgradeLogic.baseStatTotal(p.getForm()));
        o.addProperty("iv", UpgradeLogic.ivTotal(p));
        Nature nature = p.getNature();
        o.addProperty("nature", nature == null ? "" : nature.getSerializedName());
        ResourceKey<Type> tera = teraKey(p);
        o.addProperty("tera", tera == null ? "" : tera.location().getPath());
        ResourceKey<Growth> growth = growthKey(p);
        o.addProperty("size", growth == null ? "" : growth.location().getPath());
        o.addProperty("hasHa", UpgradeLogic.hiddenAbilityOf(p) != null);
        o.addProperty("ha", UpgradeLogic.hasHiddenAbility(p));
        return o;
    }

    /** Safe Tera-Type read; returns null if the key cannot be read. */
    private static ResourceKey<Type> teraKey(Pokemon p) {
        // Returns null both when the holder has no key and when reading it throws. handleAttempt
        // relies on this: targetTera.equals(null) is false, so an unreadable current type never
        // counts as "same".
        try {
            return p.getTeraType().unwrapKey().orElse(null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Mirrors {@link #teraKey} for the growth (size). */
    private static ResourceKey<Growth> growthKey(Pokemon p) {
        try {
            // Works the same way as teraKey; a null here means a size target can never be rejected
            // as the same size.
            return UpgradeTargets.growthKeyOf(p.getGrowth().value());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------
    // A single upgrade attempt (server-authoritative)
    // ------------------------------------------------------------------

    private static void handleAttempt(ServerPlayer player, String json) {
        if (player == null) {
            return;
        }
        UpgradeConfig cfg = UpgradeConfig.get();

        // 1. Cooldown.
        long now = System.currentTimeMillis();
        Long last = LAST_ATTEMPT.get(player.getUUID());
        // The 1000L literal makes the product a long. Example: with cooldownSeconds 5, last 1000
        // and now 4000, the gap of 3000 is below 5000, so the attempt is rejected.
        if (last != null && now - last < cfg.cooldownSeconds * 1000L) {
            reject(player, "upgradepokemon.msg.cooldown");
            return;
        }

        // 2. Parse and validate the request.
        int slot;
        String mode;
        String target;
        double bet;
        try {
            // A missing "slot" or "mode", a wrong type or malformed JSON throws and ends as
            // bad_request. "target" defaults to "" and "bet" to 0.0.
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            slot = o.get("slot").getAsInt();
            mode = o.get("mode").getAsString();
            target = o.has("target") ? o.get("target").getAsString() : "";
            bet = o.has("bet") ? o.get("bet").getAsDouble() : 0.0;
        } catch (RuntimeException e) {
            reject(player, "upgradepokemon.msg.bad_request");
            return;
        }
        // The range is checked here so that party.get below only sees indices 0 to 5.
        if (slot < 0 || slot >= PARTY_SIZE) {
            reject(player, "upgradepokemon.msg.bad_request");
            return;
        }

        // 3. The orb must still be in hand.
        if (!(player.getMainHandItem().is(UPGRADE_ORB.get())
                || player.getOffhandItem().is(UPGRADE_ORB.get()))) {
            // The orb is checked again on the server for every attempt, since the player may have
            // put it away after the screen opened.
            reject(player, "upgradepokemon.msg.no_item");
            return;
        }

        // The party is re-read on each attempt instead of trusting the snapshot that openFor sent.
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        Pokemon pokemon = party.get(slot);
        if (pokemon == null) {
            reject(player, "upgradepokemon.msg.empty_slot");
            return;
        }
        if (pokemon.isEgg()) {
            reject(player, "upgradepokemon.msg.egg");
            return;
        }

        // 4. Never leave the player without a Pokemon.
        int owned = 0;
        // Counts the occupied slots for the last-Pokemon rule below.
        for (int i = 0; i < PARTY_SIZE; i++) {
            if (party.get(i) != null) {
                owned++;
            }
        }
        // The rule applies only when the penalty removes the Pokemon. Example: with one Pokemon
        // owned, DELETE is rejected but LEVELS is allowed.
        if (cfg.removesFromParty() && cfg.protectLastPokemon && owned <= 1) {
            reject(player, "upgradepokemon.msg.last_pokemon");
            return;
        }

        // 5. Stake check — the bet is only valid if the account can cover it.
        BankAccount acc = account(player);
        // A bet counts only when the boost is enabled, an account exists and the value is finite
        // and positive; NaN, infinity and negatives all become zero. Example: cap 500 and bet 800
        // give 500, while a cap of zero or less leaves the bet as sent. hasBalance only checks and
        // takes nothing.
        if (cfg.moneyBoostEnabled && acc != null && Double.isFinite(bet) && bet > 0.0) {
            double cap = UpgradeLogic.betForMaxBoost(cfg);
            if (cap > 0.0) {
                bet = Math.min(bet, cap);
            }
            if (!acc.hasBalance(BigDecimal.valueOf(bet))) {
                reject(player, "upgradepokemon.msg.not_enough_money");
                return;
            }
        } else {
            // From here on, bet > 0 implies acc is non-null, which is why the later take, add and
            // refund calls test bet first.
            bet = 0.0;
        }

        // 6. Dispatch per upgrade mode — resolve the target and its chance.
        //    The stake multiplier depends on level, IV total and shininess;
        //    the bet then raises the result.
        double stake = UpgradeLogic.stakeMultiplier(
                pokemon.getPokemonLevel(), UpgradeLogic.ivTotal(pokemon), pokemon.isShiny(), cfg);
        // Each mode sets at most one of these targets, and the second switch on the same mode
        // reads only that one.
        Species targetSpecies = null;
        Nature targetNature = null;
        ResourceKey<Type> targetTera = null;
        ResourceKey<Growth> targetSize = null;
        Ability targetAbility = null;
        double base;
        // Every case either rejects and returns or assigns base, so base is always set once the
        // switch ends.
        switch (mode) {
            case "species" -> {
                targetSpecies = UpgradeLogic.resolveSpecies(target);
                if (targetSpecies == null) {
                    reject(player, "upgradepokemon.msg.unknown_species");
                    return;
                }
                // Names are compared case-insensitively, so asking for the current species is
                // rejected before any chance is worked out.
                if (targetSpecies.getName().equalsIgnoreCase(pokemon.getSpecies().getName())) {
                    reject(player, "upgradepokemon.msg.same_species");
                    return;
                }
                base = UpgradeLogic.speciesChance(pokemon.getSpecies(), targetSpecies, stake, cfg);
            }
            case "shiny" -> {
                if (pokemon.isShiny()) {
                    reject(player, "upgradepokemon.msg.already_shiny");
                    return;
                }
                base = UpgradeLogic.flatChance(cfg.shinyChance, stake, cfg);
            }
            case "ivs" -> {
                // Once the IV total is at IV_MAX_TOTAL the mode is refused, so no roll or bet is
                // spent on it.
                if (UpgradeLogic.ivTotal(pokemon) >= UpgradeLogic.IV_MAX_TOTAL) {
                    reject(player, "upgradepokemon.msg.ivs_maxed");
                    return;
                }
                base = UpgradeLogic.flatChance(cfg.ivChance, stake, cfg);
            }
            case "nature" -> {
                targetNature = UpgradeTargets.resolveNature(target);
                if (targetNature == null) {
                    reject(player, "upgradepokemon.msg.unknown_nature");
                    return;
                }
                // Natures are compared by identity with the current one, so re-rolling to the same
                // nature is refused.
                if (targetNature == pokemon.getNature()) {
                    reject(player, "upgradepokemon.msg.same_nature");
                    return;
                }
                base = UpgradeLogic.flatChance(cfg.natureChance, stake, cfg);
            }
            case "ability" -> {
                targetAbility = UpgradeLogic.hiddenAbilityOf(pokemon);
                if (targetAbility == null) {
                    reject(player, "upgradepokemon.msg.no_hidden_ability");
                    return;
                }
                // Checked after the null test, so a Pokemon with no hidden ability gets
                // no_hidden_ability rather than this message.
                if (UpgradeLogic.hasHiddenAbility(pokemon)) {
                    reject(player, "upgradepokemon.msg.already_hidden_ability");
                    return;
                }
                base = UpgradeLogic.flatChance(cfg.abilityChance, stake, cfg);
            }
            case "tera" -> {
                targetTera = UpgradeTargets.resolveTera(target);
                if (targetTera == null) {
                    reject(player, "upgradepokemon.msg.unknown_type");
                    return;
                }
                if (targetTera.equals(teraKey(pokemon))) {
                    reject(player, "upgradepokemon.msg.same_tera");
                    return;
                }
                base = UpgradeLogic.flatChance(cfg.teraChance, stake, cfg);
            }
            case "size" -> {
                targetSize = UpgradeTargets.resolveGrowth(target);
                if (targetSize == null) {
                    reject(player, "upgradepokemon.msg.unknown_size");
                    return;
                }
                if (targetSize.equals(growthKey(pokemon))) {
                    reject(player, "upgradepokemon.msg.same_size");
                    return;
                }
                base = UpgradeLogic.flatChance(cfg.sizeChance, stake, cfg);
            }
            default -> {
                reject(player, "upgradepokemon.msg.bad_request");
                return;
            }
        }

        // nextDouble returns a value in [0, 1), so a chance of 1 or more always succeeds and 0 or
        // less never does.
        double chance = UpgradeLogic.withBoost(base, bet, cfg);

        // 7. Take the bet only now that every rejection check has passed.
        if (bet > 0.0 && !acc.take(BigDecimal.valueOf(bet))) {
            // take can still fail if the balance fell after the hasBalance check; nothing has been
            // changed yet, so rejecting here leaves the Pokemon and the cooldown untouched.
            reject(player, "upgradepokemon.msg.not_enough_money");
            return;
        }

        // The cooldown is stamped only once the attempt is committed; none of the rejections above
        // start one.
        LAST_ATTEMPT.put(player.getUUID(), now);

        // 8. Roll.
        boolean success = player.getRandom().nextDouble() < chance;

        // Captured before any change, so a species upgrade still reports the old name as "before".
        String before = pokemon.getSpecies().getName();
        String detail = before;
        // Stays NONE unless a penalty was really applied, so the client and the log show what
        // actually happened.
        String penalty = UpgradeConfig.FailurePenalty.NONE.name();
        int penaltyAmount = 0;
        boolean lost = false;

        // 9a. Success: apply the change — and refund the bet if configured.
        if (success) {
            // No default is needed, because unknown modes already returned in the first switch;
            // for "shiny" the detail stays the species name.
            switch (mode) {
                case "species" -> {
                    UpgradeLogic.applySpecies(pokemon, targetSpecies);
                    detail = targetSpecies.getName();
                }
                case "shiny" -> UpgradeLogic.applyShiny(pokemon);
                // Example: if applyIvs returns 12, the detail reads "+12 IV".
                case "ivs" -> detail = "+" + UpgradeLogic.applyIvs(pokemon, cfg.ivGain) + " IV";
                case "nature" -> {
                    UpgradeLogic.applyNature(pokemon, targetNature);
                    detail = UpgradeTargets.natureDisplay(targetNature);
                }
                case "ability" -> {
                    UpgradeLogic.applyHiddenAbility(pokemon, targetAbility);
                    detail = UpgradeLogic.translateOr(
                            targetAbility.getTranslationKey(), targetAbility.getName());
                }
                case "tera" -> {
                    UpgradeLogic.applyTera(pokemon, targetTera);
                    detail = UpgradeTargets.typeDisplay(targetTera);
                }
                case "size" -> {
                    UpgradeLogic.applySize(pokemon, UpgradeTargets.growthHolder(targetSize));
                    detail = UpgradeTargets.growthDisplay(targetSize);
                }
            }

            // The bet comes back only on success and only if refundBetOnSuccess is set; on failure
            // it is kept in every penalty case.
            if (bet > 0.0 && cfg.refundBetOnSuccess) {
                acc.add(BigDecimal.valueOf(bet));
            }
        } else {
            // 9b. Failure: apply the configured penalty. The staked money is
            //     not returned.
            switch (cfg.penalty()) {
                case DELETE -> {
                    // Clearing the slot removes the Pokemon; "lost" tells the client it is gone.
                    party.set(slot, null);
                    lost = true;
                    penalty = UpgradeConfig.FailurePenalty.DELETE.name();
                }
                case PC -> {
                    PCStorage pc = StorageProxy.getPCForPlayerNow(player);
                    // With no PC or a full PC the Pokemon stays in the party and the penalty
                    // remains NONE.
                    if (pc != null && pc.hasSpace()) {
                        // The slot is emptied before the Pokemon is added to the PC, so it is
                        // never in both places.
                        party.set(slot, null);
                        pc.add(pokemon);
                        penalty = UpgradeConfig.FailurePenalty.PC.name();
                    }
                    // else: no penalty is applied.
                }
                case LEVELS -> {
                    // The returned amount is what was actually removed; zero leaves the penalty as
                    // NONE.
                    penaltyAmount = UpgradeLogic.penaliseLevels(pokemon, cfg.levelPenalty);
                    if (penaltyAmount > 0) {
                        penalty = UpgradeConfig.FailurePenalty.LEVELS.name();
                    }
                }
                case IVS -> {
                    penaltyAmount = UpgradeLogic.penaliseIvs(pokemon, cfg.ivPenalty);
                    if (penaltyAmount > 0) {
                        penalty = UpgradeConfig.FailurePenalty.IVS.name();
                    }
                }
                default -> { }
            }
        }

        // 10. Results.
        JsonObject res = new JsonObject();
        // "chance" is sent as a fraction from 0 to 1, and "bet" is the amount after capping and
        // forcing, not the one requested.
        res.addProperty("ok", success);
        res.addProperty("mode", mode);
        res.addProperty("chance", chance);
        res.addProperty("detail", detail);
        res.addProperty("before", before);
        res.addProperty("lost", lost);
        res.addProperty("penalty", penalty);
        res.addProperty("penaltyAmount", penaltyAmount);
        res.addProperty("bet", bet);
        PacketDistributor.sendToPlayer(player, new Net.Result(res.toString()));

        // Example: a chance of 0.125 is logged as "12.500"; Locale.ROOT keeps the decimal point a
        // dot whatever the server locale.
        LOG.info("{} tried {} on {} ({}% odds, stake x{}, bet {}) -> {}{}",
                player.getGameProfile().getName(), mode, before,
                String.format(Locale.ROOT, "%.3f", chance * 100.0),
                String.format(Locale.ROOT, "%.2f", stake),
                bet,
                success ? "SUCCESS" : "FAILURE",
                success ? "" : " [" + penalty + (penaltyAmount > 0 ? " " + penaltyAmount : "") + "]");

        // 11. Refresh the screen (money and party may have changed).
        openFor(player);
    }

    /**
     * Shows the translated key in the action bar and sends a Result that holds only the rejected
     * flag and the reason key, with none of the outcome fields.
     */
    private static void reject(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable(key), true);
        JsonObject res = new JsonObject();
        res.addProperty("rejected", true);
        res.addProperty("reason", key);
        PacketDistributor.sendToPlayer(player, new Net.Result(res.toString()));
    }
}
