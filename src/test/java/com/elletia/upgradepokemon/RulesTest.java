/*
 * Checks the rules beneath the jobs: every rejection message and that a rejection changes nothing,
 * config loading and its fallbacks, the pricing and chance math in UpgradeLogic, target search in
 * UpgradeTargets, and the Net payload codecs. The game-driven tests use Game as JobsTest does,
 * while pricing and search call static helpers directly with a fresh UpgradeConfig holding the
 * defaults.
 */
package com.elletia.upgradepokemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elletia.upgradepokemon.network.Net;
import com.google.gson.Gson;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.ability.Ability;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules and error paths the jobs rest on. */
class RulesTest {

    @Test
    void rejectionsLeavePartyAndBalanceUntouched() throws Exception {
        // Certain chance and no cooldown, so any attempt that got past the checks would change the
        // party; that is what gives the unchanged party print its meaning.
        Game game = Game.start("{\"minChance\": 1, \"maxChance\": 1, \"cooldownSeconds\": 0}");
        // Slots end up Bulbasaur 0, the Eevee egg 1, Mew 2 and Dratini 3, leaving 4 and 5 empty.
        Pokemon bulbasaur = game.add("Bulbasaur", 30);
        game.run("pokemon Eevee 5 egg");
        Pokemon mew = game.add("Mew", 40);
        // Mew gets perfect IVs for the ivs rejection; Dratini is made shiny and given Marvel Scale
        // for the shiny and has-its-hidden-ability rejections.
        for (BattleStatsType stat : BattleStatsType.values()) mew.getIVs().setStat(stat, 31);
        Pokemon dratini = game.add("Dratini", 50);
        dratini.setShiny(true);
        dratini.setAbility(new Ability("Marvel Scale"));
        // 1,000 is below the 5,000 bet in the cases.
        game.run("money 1000");
        String nature = bulbasaur.getNature().getSerializedName();

        // A LinkedHashMap keeps the cases in insertion order.
        Map<String, String> cases = new java.util.LinkedHashMap<>();
        cases.put("not json", "Invalid upgrade request");
        cases.put("{\"slot\": 0}", "Invalid upgrade request");
        // Slot 6 is past the six-slot party, so it counts as a malformed request rather than an
        // empty slot.
        cases.put("{\"slot\": 6, \"mode\": \"shiny\"}", "Invalid upgrade request");
        cases.put("{\"slot\": 0, \"mode\": \"fly\"}", "Invalid upgrade request");
        cases.put("{\"slot\": 4, \"mode\": \"shiny\"}", "That party slot is empty");
        cases.put("{\"slot\": 1, \"mode\": \"shiny\"}", "Eggs cannot be upgraded");
        cases.put("{\"slot\": 0, \"mode\": \"shiny\", \"bet\": 5000}", "Not enough money for that bet");
        cases.put("{\"slot\": 0, \"mode\": \"species\", \"target\": \"Agumon\"}", "Unknown species");
        // Lowercase bulbasaur still matches, so species names compare without regard to case.
        cases.put("{\"slot\": 0, \"mode\": \"species\", \"target\": \"bulbasaur\"}", "It already is that species");
        cases.put("{\"slot\": 0, \"mode\": \"nature\", \"target\": \"grumpy\"}", "Unknown nature");
        cases.put("{\"slot\": 0, \"mode\": \"nature\", \"target\": \"" + nature + "\"}", "It already has that nature");
        cases.put("{\"slot\": 0, \"mode\": \"tera\", \"target\": \"mystery\"}", "Unknown Tera type");
        // Grass is Bulbasaur's first type, which a new Pokémon takes as its Tera type, and
        // Ordinary is a new Pokémon's size.
        cases.put("{\"slot\": 0, \"mode\": \"tera\", \"target\": \"grass\"}", "It already has that Tera type");
        cases.put("{\"slot\": 0, \"mode\": \"size\", \"target\": \"tiny\"}", "Unknown size");
        cases.put("{\"slot\": 0, \"mode\": \"size\", \"target\": \"Ordinary\"}", "It already is that size");
        cases.put("{\"slot\": 3, \"mode\": \"shiny\"}", "It is already shiny");
        cases.put("{\"slot\": 2, \"mode\": \"ivs\"}", "Its IVs are already perfect");
        cases.put("{\"slot\": 2, \"mode\": \"ability\"}", "This species has no hidden ability");
        cases.put("{\"slot\": 3, \"mode\": \"ability\"}", "It already has its hidden ability");
        String before = game.run("party");
        for (var c : cases.entrySet()) {
            // Each request is passed as the assertion message so a failing case names itself.
            assertTrue(game.attempt(c.getKey()).contains("[action bar] " + c.getValue()), c.getKey());
        }
        // The hand no longer holds the orb, and send, unlike attempt, does not give one first.
        game.run("give empty");
        assertTrue(game.send("{\"slot\": 0, \"mode\": \"shiny\"}").contains("[action bar] Hold the Upgrade Orb"));
        assertEquals(before, game.run("party"));

        // With a 3-second cooldown the first attempt succeeds and the next, sent at once, is
        // refused.
        UpgradeConfig.get().cooldownSeconds = 3;
        game.attempt("{\"slot\": 0, \"mode\": \"shiny\"}");
        before = game.run("party");
        assertTrue(game.attempt("{\"slot\": 3, \"mode\": \"ivs\"}").contains("[action bar] Wait a moment"));
        assertEquals(before, game.run("party"));

        UpgradeConfig.get().cooldownSeconds = 0;
        // Clearing slots 1 to 5 leaves Bulbasaur alone, and risking the sole Pokémon is refused.
        for (int i = 1; i < 6; i++) game.party().set(i, null);
        before = game.run("party");
        assertTrue(game.attempt("{\"slot\": 0, \"mode\": \"ivs\"}").contains("[action bar] You cannot risk your last Pokémon"));
        assertEquals(before, game.run("party"));
    }

    @Test
    void configLoading() throws Exception {
        // A file with minChance 0.001 and no configVersion loads as 0.0001 and is rewritten with
        // configVersion 2.
        Game game = Game.start("{\"minChance\": 0.001}");
        assertEquals(0.0001, UpgradeConfig.get().minChance);
        Path file = game.dir.resolve("config/upgradepokemon.json");
        assertEquals(2, new Gson().fromJson(Files.readString(file), UpgradeConfig.class).configVersion);
        // The same value with configVersion 2 is kept, and 0.005 without a version is kept too, so
        // only the 0.001 case is replaced.
        Game.start("{\"minChance\": 0.001, \"configVersion\": 2}");
        assertEquals(0.001, UpgradeConfig.get().minChance);

        Game.start("{\"minChance\": 0.005}");
        assertEquals(0.005, UpgradeConfig.get().minChance);

        // An unreadable file falls back to the defaults but is kept for its owner to mend; an
        // empty one gets the defaults written.
        game = Game.start("{\"minChance\": ");
        assertEquals(0.0001, UpgradeConfig.get().minChance);
        assertEquals("{\"minChance\": ", Files.readString(game.dir.resolve("config/upgradepokemon.json")));
        game = Game.start("");
        assertEquals(0.0001, UpgradeConfig.get().minChance);
        // The empty file was replaced by the defaults, checked here through houseEdge 0.85.
        assertEquals(0.85, new Gson().fromJson(Files.readString(game.dir.resolve("config/upgradepokemon.json")), UpgradeConfig.class).houseEdge);

        // An unknown penalty name falls back to DELETE, while " pc " is trimmed and matched
        // regardless of case.
        Game.start("{\"failurePenalty\": \"explode\"}");
        assertEquals(UpgradeConfig.FailurePenalty.DELETE, UpgradeConfig.get().penalty());
        Game.start("{\"failurePenalty\": \" pc \"}");
        assertEquals(UpgradeConfig.FailurePenalty.PC, UpgradeConfig.get().penalty());
    }

    @Test
    void pricing() {
        // A fresh UpgradeConfig carries the defaults, so these static helpers need no Game.
        UpgradeConfig cfg = new UpgradeConfig();
        // Largest rarity multiplier, not the product: paradox 3.0 and legendary 4.0 give 4.0.
        assertEquals(4.0, UpgradeLogic.rarityMultiplier(Game.species("RagingBolt"), cfg));
        assertEquals(1.0, UpgradeLogic.rarityMultiplier(Game.species("Pikachu"), cfg));

        // Price lists match the base of the line, names normalized.
        assertEquals(3.0, UpgradeLogic.costMultiplier(Game.species("Dragonite"), cfg));
        assertEquals(3.0, UpgradeLogic.costMultiplier(Game.species("Jangmoo"), cfg));
        assertEquals(1.5, UpgradeLogic.costMultiplier(Game.species("Pikachu"), cfg));
        assertEquals(2.0, UpgradeLogic.costMultiplier(Game.species("Venusaur"), cfg));
        assertEquals(1.0, UpgradeLogic.costMultiplier(Game.species("Gyarados"), cfg));

        // A pre-evolution is valued from its next stage only.
        assertEquals(420 * 0.9, UpgradeLogic.targetValue(Game.species("Dratini"), cfg), 1e-9);
        // 540 is Gyarados's own base stat total, taken without any factor.
        assertEquals(540, UpgradeLogic.targetValue(Game.species("Gyarados"), cfg), 1e-9);

        // Stake, clamp and the money boost cap.
        assertEquals(2.25, UpgradeLogic.stakeMultiplier(100, 186, true, cfg), 1e-9);
        // A negative first argument with 0 and false gives 1.0.
        assertEquals(1.0, UpgradeLogic.stakeMultiplier(-5, 0, false, cfg), 1e-9);
        // Chances are clamped between 0.0001 and 0.9 in the defaults, so 3 and −1 land on those
        // ends.
        assertEquals(0.9, UpgradeLogic.clamp(3, cfg));
        assertEquals(0.0001, UpgradeLogic.clamp(-1, cfg));
        assertEquals(250_000, UpgradeLogic.betForMaxBoost(cfg));
        // A million in money gives a boost of 0.25, though that is four times the 250,000
        // max-boost bet.
        assertEquals(0.25, UpgradeLogic.boostFromMoney(1_000_000, cfg));
        // 0.8 + 0.25 = 1.05 is clamped to 0.9; in the species chance below, 200/378 ≈ 0.529, its
        // fourth power ≈ 0.0784, and × 0.85 × 1.5 / 3 gives about 0.0333.
        assertEquals(0.9, UpgradeLogic.withBoost(0.8, 1_000_000, cfg));
        // Magikarp (200) into Dratini (valued 378) at stake 1.5, pseudo price 3.
        assertEquals(0.85 * Math.pow(200 / 378.0, 4) * 1.5 / 3, UpgradeLogic.speciesChance(
                Game.species("Magikarp"), Game.species("Dratini"), 1.5, cfg), 1e-9);
    }

    @Test
    void targetSearch() {
        // With a limit of 40 only these three species match in this data, and Magikarp comes ahead
        // of Charmander and Omanyte.
        List<String> hits = UpgradeTargets.search("species", "ma", 40).stream().map(UpgradeTargets.Option::id).toList();
        assertEquals(List.of("Magikarp", "Charmander", "Omanyte"), hits);
        // Matching works on the display name, period and space included.
        assertEquals(List.of("Mr. Mime"), UpgradeTargets.search("species", "mr. m", 40).stream().map(UpgradeTargets.Option::display).toList());
        // The last argument caps the number of hits.
        assertEquals(3, UpgradeTargets.search("species", "a", 3).size());
        List<String> tera = UpgradeTargets.catalogue("tera").stream().map(UpgradeTargets.Option::id).toList();
        // Nineteen entries: stellar is offered, while mystery is not, in line with its rejection
        // as an unknown Tera type in the first test.
        assertEquals(19, tera.size());
        assertTrue(tera.contains("stellar"));
        assertFalse(tera.contains("mystery"));
    }

    @Test
    void payloadCodecRoundTripAndLengthCap() {
        ByteBuf wire = Unpooled.buffer();
        // Accented and symbol characters must survive encode and decode, with nothing left unread
        // in the buffer.
        Net.Result.CODEC.encode(wire, new Net.Result("{\"detail\": \"Flabébé ✦\"}"));
        assertEquals(new Net.Result("{\"detail\": \"Flabébé ✦\"}"), Net.Result.CODEC.decode(wire));
        assertEquals(0, wire.readableBytes());
        // A 32,768-character Open payload is over the codec's length cap, so encoding throws.
        assertThrows(RuntimeException.class, () -> Net.Open.CODEC.encode(Unpooled.buffer(), new Net.Open("x".repeat(32768))));
    }
}
