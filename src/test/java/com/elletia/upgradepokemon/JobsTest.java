/*
 * Drives each job a player sees end to end, each test in a fresh Game so config, party, bank and
 * registered payloads do not carry over between tests. Attempts go through Game.attempt, which
 * hands over a new orb and sends the JSON as the screen would, and the assertions then read the
 * same Pokémon objects, the bank and the screen's drawn texts. Several tests change
 * UpgradeConfig.get() partway through, and the later attempts in that test run under the changed
 * values.
 */
package com.elletia.upgradepokemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elletia.upgradepokemon.client.UpgradeScreen;
import com.elletia.upgradepokemon.network.Net;
import com.google.gson.Gson;
import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Collections;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** One test a job, each through a game of its own. */
class JobsTest {

    /**
     * Chance pinned at 1 with no cooldown, so every valid attempt succeeds and attempts can follow
     * one another at once.
     */
    private static final String CERTAIN = "{\"minChance\": 1, \"maxChance\": 1, \"cooldownSeconds\": 0}";
    /**
     * The opposite pin: every valid attempt fails, so only the failure penalty decides what
     * happens to the Pokémon.
     */
    private static final String HOPELESS = "{\"minChance\": 0, \"maxChance\": 0, \"cooldownSeconds\": 0}";

    @Test
    void modLoadsWritesDefaultConfigAndRegistersPayloads() throws Exception {
        // A null config means no file is written first, so the mod must create one itself from its
        // defaults.
        Game game = Game.start(null);
        UpgradeConfig written = new Gson().fromJson(
                Files.readString(game.dir.resolve("config/upgradepokemon.json")), UpgradeConfig.class);
        // These are the defaults any change to UpgradeConfig must keep in step with; configVersion
        // 2 is also the version the loader writes when it updates an older file in RulesTest.
        assertEquals(0.0001, written.minChance);
        assertEquals("DELETE", written.failurePenalty);
        assertEquals(3, written.cooldownSeconds);
        assertEquals(2, written.configVersion);
        // Game.start cleared both registrar maps, so these ids can only be present if this start
        // registered them.
        assertTrue(PayloadRegistrar.TO_CLIENT.keySet().containsAll(java.util.List.of(Net.Open.TYPE.id(), Net.Result.TYPE.id())));
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(Net.Attempt.TYPE.id()));
    }

    @Test
    void orbIsInToolsTabAndOpensScreenWithPartyByIndexAndBalance() throws Exception {
        Game game = Game.start(CERTAIN);
        assertTrue(game.run("tab").contains("Upgrade Orb (upgradepokemon:upgrade_orb)"));
        // Bulbasaur lands in slot 0 and Dratini in slot 1; moving Dratini to slot 2 leaves a gap,
        // so the screen must lay out rows by slot index rather than packing them.
        game.add("Bulbasaur", 30);
        Pokemon dratini = game.add("Dratini", 50);
        game.party().set(1, null);
        game.party().set(2, dratini);
        game.run("money 300000", "give upgradepokemon:upgrade_orb", "use");

        assertInstanceOf(UpgradeScreen.class, Minecraft.getInstance().screen);
        var texts = game.screenTexts();
        assertTrue(texts.contains("Balance: 300,000"));
        assertTrue(texts.containsAll(java.util.List.of("Bulbasaur", "Dratini")));
        // Six slots minus the two filled ones gives four Empty rows.
        assertEquals(4, Collections.frequency(texts, "Empty"));
        // The third row, Shiny, Attempt: the upgrade lands on party slot 2.
        game.run("click 95 104", "click 340 78", "click 188 248");
        // The shiny flag on the Dratini object shows the screen sent slot 2, not Dratini's
        // position 1 among the filled slots.
        assertTrue(dratini.isShiny());
    }

    @Test
    void eachModeSucceedsAndChangesThePokemon() throws Exception {
        Game game = Game.start(CERTAIN);
        // Eevee is added only so Bulbasaur is never the last Pokémon, which RulesTest shows is
        // refused.
        Pokemon p = game.add("Bulbasaur", 30);
        game.add("Eevee", 10);

        // Health drops to 1 first so the check after the species change shows the upgrade heals to
        // the new maximum.
        p.setHealth(1);
        game.attempt("{\"slot\": 0, \"mode\": \"species\", \"target\": \"Ivysaur\"}");
        assertEquals("Ivysaur", p.getSpecies().getName());
        assertEquals(p.getMaxHealth(), p.getHealth());

        p.setNature(Nature.HARDY);
        game.attempt("{\"slot\": 0, \"mode\": \"nature\", \"target\": \"modest\"}");
        assertSame(Nature.MODEST, p.getNature());

        game.attempt("{\"slot\": 0, \"mode\": \"shiny\"}");
        assertTrue(p.isShiny());

        // Bulbasaur is Ivysaur by now, so the ability mode gives Ivysaur's hidden ability,
        // Chlorophyll, and sets ability slot 2.
        game.attempt("{\"slot\": 0, \"mode\": \"ability\"}");
        assertEquals("Chlorophyll", p.getAbility().getName());
        assertEquals(2, p.getAbilitySlot());

        // With every IV at 28 and Speed at 10, one IV upgrade brings HP to 31 and Speed to 16.
        for (BattleStatsType stat : BattleStatsType.values()) p.getIVs().setStat(stat, 28);
        p.getIVs().setStat(BattleStatsType.SPEED, 10);
        game.attempt("{\"slot\": 0, \"mode\": \"ivs\"}");
        assertEquals(31, p.getIVs().getStat(BattleStatsType.HP));
        assertEquals(16, p.getIVs().getStat(BattleStatsType.SPEED));

        // The target is given as Fire but is stored under the lowercase key fire.
        game.attempt("{\"slot\": 0, \"mode\": \"tera\", \"target\": \"Fire\"}");
        assertEquals("fire", p.getTeraType().unwrapKey().orElseThrow().location().getPath());

        game.attempt("{\"slot\": 0, \"mode\": \"size\", \"target\": \"giant\"}");
        assertEquals("Giant", p.getGrowth().value().displayName());
    }

    @Test
    void attemptThroughTheScreenShowsTheVerdictAndTheRefreshedParty() throws Exception {
        Game game = Game.start(CERTAIN);
        game.add("Bulbasaur", 30);
        game.add("Dratini", 50);
        // The click coordinates are screen positions, so they must move with any layout change to
        // UpgradeScreen; the typed ivy ends with Ivysaur chosen as the target.
        game.run("money 300000", "give upgradepokemon:upgrade_orb", "use",
                "click 95 61", "click 340 60", "click 364 138", "type ivy", "click 350 164", "click 188 248");
        // Right after Attempt the screen shows its Rolling state; the verdict only appears once
        // the game clock has advanced 7.5 seconds.
        assertTrue(game.screenTexts().stream().anyMatch(t -> t.startsWith("Rolling")));
        game.run("wait 7.5");

        var texts = game.screenTexts();
        assertTrue(texts.contains("Success: Ivysaur"), texts.toString());
        // 405 is Ivysaur's base stat total and 186 is six IVs at 31, so the row is drawn from the
        // refreshed party, not the Bulbasaur snapshot.
        assertTrue(texts.contains("Lv.30  BST 405  IV " + UpgradeLogic.ivTotal(game.party().get(0)) + "/186"));
        assertEquals("Ivysaur", game.party().get(0).getSpecies().getName());

        // A row picked mid-spin shows the party as the server left it: Dratini is gone.
        UpgradeConfig.get().maxChance = 0;
        // With maxChance at 0 the Dratini attempt fails, and the default DELETE penalty empties
        // slot 1.
        game.run("click 95 82", "click 340 78", "click 188 248", "click 95 61");
        assertNull(game.party().get(1));
        assertFalse(game.screenTexts().contains("Dratini"));
    }

    @Test
    void betIsCappedTakenOnTheRollAndRefundedOnSuccessOnlyWhenConfigured() throws Exception {
        Game game = Game.start(CERTAIN);
        game.add("Bulbasaur", 30);
        game.add("Eevee", 10);
        game.run("money 300000");

        // The million bet is cut to 250,000, the betForMaxBoost of the defaults, leaving 300,000 −
        // 250,000 = 50,000.
        game.attempt("{\"slot\": 0, \"mode\": \"shiny\", \"bet\": 1000000}");
        assertEquals(0, new BigDecimal(50000).compareTo(game.bank().getBalance()));

        UpgradeConfig.get().refundBetOnSuccess = true;
        // With refunds on, the successful 20,000 bet is taken and then handed back, so the balance
        // stays at 50,000.
        game.attempt("{\"slot\": 0, \"mode\": \"nature\", \"target\": \"" + otherNature(game.party().get(0)) + "\", \"bet\": 20000}");
        assertEquals(0, new BigDecimal(50000).compareTo(game.bank().getBalance()));

        // This attempt fails under penalty NONE and the 10,000 bet is kept: 50,000 − 10,000 =
        // 40,000.
        UpgradeConfig.get().minChance = 0;
        UpgradeConfig.get().maxChance = 0;
        UpgradeConfig.get().failurePenalty = "NONE";
        game.attempt("{\"slot\": 1, \"mode\": \"shiny\", \"bet\": 10000}");
        assertEquals(0, new BigDecimal(40000).compareTo(game.bank().getBalance()));
    }

    /**
     * Picks Bold, or Calm when it is already Bold, so the request never hits the
     * already-has-that-nature rejection.
     */
    private static String otherNature(Pokemon p) {
        return (p.getNature() == Nature.BOLD ? Nature.CALM : Nature.BOLD).getSerializedName();
    }

    @Test
    void eachFailurePenalty() throws Exception {
        // HOPELESS sets no penalty, so the first attempt runs under the default DELETE.
        Game game = Game.start(HOPELESS);
        Pokemon bulbasaur = game.add("Bulbasaur", 30);
        Pokemon dratini = game.add("Dratini", 50);
        Pokemon eevee = game.add("Eevee", 5);
        // The same PC object is read after each attempt to see where the Pokémon went.
        PCStorage pc = StorageProxy.getPCForPlayerNow(game.host.player());

        game.attempt("{\"slot\": 0, \"mode\": \"shiny\"}");
        // DELETE empties the slot without putting the Pokémon in the PC.
        assertNull(game.party().get(0));
        assertFalse(pc.getAll().contains(bulbasaur));

        UpgradeConfig.get().failurePenalty = "PC";
        game.attempt("{\"slot\": 1, \"mode\": \"shiny\"}");
        assertNull(game.party().get(1));
        assertTrue(pc.getAll().contains(dratini));
        while (pc.hasSpace()) pc.add(dratini);
        // The loop above fills every PC space with the same Dratini reference, so the PC penalty
        // has nowhere to send Eevee and it stays in slot 2.
        game.attempt("{\"slot\": 2, \"mode\": \"shiny\"}");
        assertSame(eevee, game.party().get(2));

        UpgradeConfig.get().failurePenalty = "IVS";
        eevee.getIVs().setStat(BattleStatsType.HP, 3);
        eevee.getIVs().setStat(BattleStatsType.ATTACK, 20);
        // HP goes 3 → 0 and Attack 20 → 15: each drops by 5 and HP stops at 0.
        game.attempt("{\"slot\": 2, \"mode\": \"shiny\"}");
        assertEquals(0, eevee.getIVs().getStat(BattleStatsType.HP));
        assertEquals(15, eevee.getIVs().getStat(BattleStatsType.ATTACK));

        UpgradeConfig.get().failurePenalty = "LEVELS";
        // Eevee was added at level 5 and ends at level 1.
        game.attempt("{\"slot\": 2, \"mode\": \"shiny\"}");
        assertEquals(1, eevee.getPokemonLevel());

        UpgradeConfig.get().failurePenalty = "NONE";
        // Adding Pichu keeps the party from being down to a single Pokémon, and under NONE the
        // party print before and after the failed attempt must match exactly.
        game.add("Pichu", 20);
        String before = game.run("party");
        game.attempt("{\"slot\": 0, \"mode\": \"shiny\"}");
        assertEquals(before, game.run("party"));
    }
}
