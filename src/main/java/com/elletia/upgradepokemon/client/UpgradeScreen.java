/*
 * Lets the player attempt an upgrade on a party Pokémon and shows the outcome as a spinning dial.
 * The server's JSON snapshot is parsed into slots and config. The player picks a slot, a mode, a
 * target from a live suggestion list where the mode needs one, and optionally a money bet, and the
 * locally estimated chance is drawn as an arc. Pressing attempt sends the choice to the server and
 * starts a free spin; showResult plans an ease-out that lands inside or outside the arc to match
 * the verdict, and advance, called from both tick and render, reveals it once the pointer stops.
 * Snapshots arriving mid-spin wait in pendingSnapshot until the spin ends, is rejected, times out
 * or is reset, because applying one rebuilds every widget; Pixelmon's party overlay stays hidden
 * while the screen is open.
 */
package com.elletia.upgradepokemon.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elletia.upgradepokemon.UpgradeConfig;
import com.elletia.upgradepokemon.UpgradeLogic;
import com.elletia.upgradepokemon.UpgradeTargets;
import com.elletia.upgradepokemon.network.Net;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.growth.Growth;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.client.gui.PixelmonOverlayScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Party slots on the left, mode and target on the right, joined by a dial that
 * spins out the verdict decided by the server. The target row is a live,
 * searchable selector for every mode that needs a target.
 */
public class UpgradeScreen extends Screen {

    /**
     * One shared instance; parse uses it only to map the snapshot's cfg object onto UpgradeConfig.
     */
    private static final Gson GSON = new Gson();

    /**
     * Number of party rows drawn; a slot's index picks its row, and indexes with no slot get
     * placeholder cards.
     */
    private static final int PARTY_SIZE = 6;
    // ── wheel animation (seconds; SPIN_SPEED degrees per second at full speed) ──
    private static final double SPIN_SPEED = 360.0;
    /** Seconds spent accelerating from rest to full speed. */
    private static final double RAMP = 0.25;
    /** Scales the brake's sweep: 360 · duration · BRAKE_K / 4 degrees. */
    private static final double BRAKE_K = 2.0;
    /** Brake length in seconds — long enough to watch the deceleration. */
    private static final double BRAKE_TIME_MIN = 5.0;
    /**
     * Added to BRAKE_TIME_MIN after scaling by Math.random(), so each brake lasts at least 5 and
     * under 6 seconds.
     */
    private static final double BRAKE_TIME_SPREAD = 1.0;
    /**
     * Seconds the pointer rests on its landing before advance ends the spin and reveals the
     * verdict.
     */
    private static final double VERDICT_PAUSE = 0.4;
    /** Keep landings off the boundary so the verdict can't contradict the drawn arc. */
    private static final double EDGE_MARGIN = 0.4;
    /** Safety net: stop the wheel this long in if the server never answers. */
    private static final double WAIT_LIMIT = 6.0;
    /** Clicks fire every time the pointer crosses a 6° gap, so tick density follows speed. */
    private static final double TICK_STEP = 6.0;
    /** Minimum gap between clicks, so the fast start reads as a whir, not noise. */
    private static final long CLICK_GAP_NANOS = 60_000_000L;
    /**
     * Row pitch of the two-column mode grid; each button is two pixels shorter, leaving a gap
     * between rows.
     */
    private static final int MODE_ROW_H = 18;
    /**
     * Modes fill two columns, so the row count rounds up: for example 7 modes would need (7 + 1) /
     * 2 = 4 rows.
     */
    private static final int MODE_ROWS = (UpgradeLogic.MODES.length + 1) / 2;
    /** Most suggestion rows shown at once; the rest are reached by scrolling. */
    private static final int SUGGESTION_ROWS = 6;
    /**
     * One dropdown row; drawing, hit-testing and suggestionRowsShown all use this same height, so
     * rows line up with clicks.
     */
    private static final int SUGGESTION_ROW_H = 18;
    /** Most suggestions fetched per query. */
    private static final int MAX_SUGGESTIONS = 40;
    /**
     * Added to the panel height, with BET_ROW_GAP, only when the bet row is visible.
     */
    private static final int BET_ROW_H = 18;
    /**
     * Space above the two boxes, covering the title band drawn in renderBackground.
     */
    private static final int PANEL_HEADER_H = 30;
    /**
     * Gap between the boxes and the next row below them, which is the bet row or, when betting is
     * off, the info line.
     */
    private static final int BOX_GAP = 8;
    private static final int BET_ROW_GAP = 8;
    /**
     * Height reserved for the centred info line; the attempt and close buttons sit directly below
     * it.
     */
    private static final int INFO_ROW_H = 14;
    private static final int BUTTON_H = 20;
    private static final int PANEL_BOTTOM_PAD = 8;
    /** Size of the square [−] / [+] bet buttons. */
    private static final int BET_BTN = 16;
    private static final int BET_GAP = 4;
    /**
     * Width of the bet text field inside the 68-pixel bet card; BET_FIELD_PAD insets it from the
     * card's left edge.
     */
    private static final int BET_FIELD_W = 58;
    private static final int BET_FIELD_PAD = 5;
    /**
     * Party entries from the latest snapshot; parse clears and refills it, and each entry keeps
     * its server index rather than its list position.
     */
    private final List<Slot> slots = new ArrayList<>();
    /**
     * Replaced by each snapshot's cfg when that parses to non-null; the default instance covers
     * the case where it doesn't.
     */
    private UpgradeConfig cfg = new UpgradeConfig();
    /**
     * Whether the snapshot reports an economy; together with cfg.moneyBoostEnabled it decides
     * whether the bet row exists.
     */
    private boolean economy = false;
    /**
     * Balance from the snapshot; it caps the bet through maxBet.
     */
    private double balance = 0.0;
    /**
     * Matches a Slot.index, or -1 for no selection; applySnapshot resets it when that index is
     * gone.
     */
    private int selected = -1;
    /**
     * Current mode id, compared against UpgradeLogic.MODES entries and switched on by the
     * estimate, resolution and rendering code.
     */
    private String mode = "species";
    /**
     * Recreated by every init and null in modes without a target, so each use checks it for null
     * first.
     */
    private EditBox targetField;
    /**
     * Recreated by init while the bet row is visible, null otherwise.
     */
    private EditBox betField;
    /** Target text kept across widget rebuilds. */
    private String pendingText = "";
    /** The money bet on the attempt, clamped to {@link #maxBet()}. */
    private long bet = 0L;
    /**
     * While non-null the info line shows it instead of hints, and the dial keeps showing
     * wheelChance instead of a fresh estimate.
     */
    private Component resultLine = null;
    /**
     * Null until a verdict is revealed, then true or false to colour the ring in the dial centre;
     * resetWheel and a new attempt clear it.
     */
    private Boolean verdictOk = null;
    /**
     * Kept so render can refresh its active flag every frame.
     */
    private FlatButton attemptButton;
    // ── wheel state ──
    private boolean spinning = false;
    /**
     * System.nanoTime taken when attempt is pressed; elapsed measures spin time from here.
     */
    private long spinStartNanos = 0L;
    /**
     * Chance drawn during and after a spin: the local estimate at launch, replaced by the server's
     * chance when its reply carries one.
     */
    private double wheelChance = 0.0;
    /**
     * Angle in [0, 360) where the brake ends, or -1 while no verdict has been planned.
     */
    private double landingAngle = -1.0;
    /**
     * Pointer angle while idle; a spin starts from it and a finished, rejected or timed-out spin
     * writes its final angle back.
     */
    private double restAngle = 0.0;
    /**
     * restAngle captured at launch; every swept distance is measured from it.
     */
    private double spinFrom = 0.0;
    /** Seconds (on spin-elapsed) at which the ease-out starts; -1 = not braking yet. */
    private double brakeAt = -1.0;
    /**
     * Free-spin distance at brakeAt, so sweptAt continues from exactly there without a jump.
     */
    private double brakeFrom = 0.0;
    /** Brake length in seconds, randomised per attempt. */
    private double brakeDuration = 1.0;
    /**
     * Last 6-degree mark passed, counted on the absolute angle spinFrom + swept; clatter clicks
     * only when the mark moves forward.
     */
    private int lastTickMark = 0;
    /**
     * Time of the last click, compared against CLICK_GAP_NANOS.
     */
    private long lastClickNanos = 0L;
    /** The server's result, held until the wheel has stopped. */
    private String pendingResultJson = null;
    /** A server broadcast that arrived mid-animation; applied once the landing settles or a change resets the wheel. */
    private String pendingSnapshot = null;
    // ── live search ──
    /** Options matching the target query. */
    private final List<UpgradeTargets.Option> suggestions = new ArrayList<>();
    /**
     * Index of the first visible suggestion; computeSuggestions resets it to 0 whenever the list
     * is rebuilt.
     */
    private int suggestionScroll = 0;
    // ── layout ──
    private int panelX, panelY, panelW, panelH;
    private int boxY, boxH, boxW, leftX, rightX;
    /**
     * The dial centre sits midway across the panel and halfway down the boxes; its radii come from
     * the gap between the boxes.
     */
    private int dialCx, dialCy, dialInner, dialOuter;
    private int infoY;
    private int buttonsY;
    /**
     * Party row height, chosen from the screen height in layout.
     */
    private int rowH;
    // ── cached target resolution, rebuilt only when text/mode change ──
    private UpgradeTargets.Option cachedTarget = null;
    /**
     * Text and mode that cachedTarget was resolved from; targetOption re-resolves only when either
     * differs, and null results are cached too.
     */
    private String cachedTargetFor = null;
    private String cachedTargetMode = null;
    /**
     * Top of the bet row, or -1 when it is hidden.
     */
    private int betY;
    /**
     * Top of the target field, just under the mode grid.
     */
    private int fieldY;
    /**
     * Bet row x positions, laid out left to right by layout.
     */
    private int betMinusX, betFieldX, betPlusX, betCardX, betCardW, betMaxX;
    // ── party panel suppression ──
    private boolean overlayWasVisible = false;

    /**
     * The opening snapshot is parsed directly rather than through applySnapshot, since no widgets
     * exist yet; init builds them later.
     */
    public UpgradeScreen(String json) {
        super(Component.translatable("upgradepokemon.screen.title"));
        parse(json);
        hidePartyOverlay();
    }

    /** Hides Pixelmon's party overlay while this screen is open. */
    private void hidePartyOverlay() {
        // Any Throwable is caught, so the screen still opens if Pixelmon's overlay flag can't be
        // read or written, and the saved state then falls back to false.
        try {
            overlayWasVisible = PixelmonOverlayScreen.isVisible;
            PixelmonOverlayScreen.isVisible = false;
        } catch (Throwable t) {
            overlayWasVisible = false;
        }
    }

    /**
     * Puts back the visibility recorded by hidePartyOverlay; failures are swallowed for the same
     * reason.
     */
    private void restorePartyOverlay() {
        try {
            PixelmonOverlayScreen.isVisible = overlayWasVisible;
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void removed() {
        // Runs when the screen closes or is replaced, so the party overlay comes back however the
        // screen is left.
        super.removed();
        restorePartyOverlay();
    }

    /**
     * Entry point for server snapshots while the screen is open. During a spin only the newest one
     * is held; a later snapshot overwrites an earlier one.
     */
    public void update(String json) {
        // A rebuild mid-spin would swap the widgets out from under the wheel.
        // Defer it to the landing instead.
        if (spinning) {
            pendingSnapshot = json;
            return;
        }
        applySnapshot(json);
    }

    private void applySnapshot(String json) {
        parse(json);
        // Drop the selection if its slot vanished from the new snapshot, so estimate and attempt
        // can't use a stale index.
        if (selected >= 0 && slots.stream().noneMatch(s -> s.index() == selected)) selected = -1;
        // Rebuilding needs the screen to be attached; before that, init will build from the parsed
        // state anyway.
        if (this.minecraft != null) rebuildWidgets();
    }

    private void parse(String json) {
        slots.clear();
        // Keys read without a has check (slots, i, name, lvl, shiny, bst, iv, and display when the
        // species doesn't resolve) must be present or the accessor calls fail; the others fall
        // back to defaults here.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        UpgradeConfig parsed = GSON.fromJson(root.get("cfg"), UpgradeConfig.class);
        if (parsed != null) cfg = parsed;
        // A missing economy flag means no economy, and a missing balance counts as 0.
        economy = root.has("economy") && root.get("economy").getAsBoolean();
        balance = root.has("balance") ? root.get("balance").getAsDouble() : 0.0;
        // A new balance or config can lower the cap, so the held bet is clamped again: a bet of
        // 500 against a new maxBet of 300.7 becomes 300.
        bet = Math.min(bet, (long) maxBet());
        JsonArray arr = root.getAsJsonArray("slots");
        for (int i = 0; i < arr.size(); i++) {
            JsonObject o = arr.get(i).getAsJsonObject();
            String name = o.get("name").getAsString();
            String form = o.has("form") ? o.get("form").getAsString() : "";
            // Resolve the species once for the row and the estimate; fall back to
            // the snapshot's display name if it doesn't resolve.
            Species species = UpgradeLogic.resolveSpecies(name);
            String display = species != null ? UpgradeLogic.displayName(species) : o.get("display").getAsString();
            slots.add(new Slot(o.get("i").getAsInt(), display, o.get("lvl").getAsInt(),
                    o.get("shiny").getAsBoolean(), o.has("egg") && o.get("egg").getAsBoolean(),
                    o.get("bst").getAsInt(), o.get("iv").getAsInt(), form, species,
                    str(o, "nature"), str(o, "tera"), str(o, "size"),
                    o.has("hasHa") && o.get("hasHa").getAsBoolean(), o.has("ha") && o.get("ha").getAsBoolean()));
        }
    }

    /**
     * Missing optional strings become empty, which displayOrDash later shows as a dash.
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    // ──────────────────────────────────────────────────────────────────
    //  Layout
    // ──────────────────────────────────────────────────────────────────

    /** Whether the destination pane draws a sprite (species mode only). */
    private boolean modeHasSprite() { return "species".equals(mode); }

    /**
     * The bet row needs both the config switch and an economy reported by the server.
     */
    private boolean betRowVisible() { return cfg.moneyBoostEnabled && economy; }

    /**
     * The value from UpgradeLogic.betForMaxBoost, when positive, caps the bet together with the
     * balance; otherwise only the balance does. For example a cap of 2000 and a balance of 750
     * allow 750, a cap of 0 also allows 750, and a negative balance allows 0.
     */
    private double maxBet() {
        double cap = UpgradeLogic.betForMaxBoost(cfg);
        double limit = cap > 0 ? Math.min(cap, balance) : balance;
        return Math.max(0, limit);
    }

    /**
     * Derives every position from the screen size and the bet row's visibility; it must run before
     * widgets are added or anything is drawn.
     */
    private void layout() {
        // Party rows grow with screen height: 24 px at 320 and above, 21 from 270, 19 below.
        rowH = height >= 320 ? 24 : height >= 270 ? 21 : 19;
        boxW = 152;

        // With rowH 24 the party box needs 18 + 6·24 + 8 = 170 px; the taller of the two columns
        // sets the height of both boxes.
        int leftBoxH = 18 + PARTY_SIZE * rowH + 8;
        // Header, mode grid, a 10 px gap, the 16 px target field and 40 px for the summary beneath
        // it.
        int rightBoxH = 18 + MODE_ROWS * MODE_ROW_H + 10 + 16 + 40;
        boxH = Math.max(leftBoxH, rightBoxH);

        int betBlock = betRowVisible() ? BET_ROW_GAP + BET_ROW_H : 0;
        // At most 2·152 + 160 = 464 px wide, shrinking to leave 10 px at each side of narrow
        // screens.
        panelW = Math.min(width - 20, boxW * 2 + 140 + 20);
        panelH = PANEL_HEADER_H + boxH + BOX_GAP + betBlock
                + INFO_ROW_H + BUTTON_H + PANEL_BOTTOM_PAD;

        panelX = (width - panelW) / 2;
        // Never closer than 2 px to the top, even when the panel is taller than the screen.
        panelY = Math.max(2, (height - panelH) / 2);

        boxY = panelY + PANEL_HEADER_H;
        leftX = panelX + 10;
        rightX = panelX + panelW - 10 - boxW;

        dialCx = panelX + panelW / 2;
        dialCy = boxY + boxH / 2;
        // Half the gap between the boxes minus 8, clamped to 28..52: a 464-wide panel leaves a 140
        // px gap, giving 62, which clamps to an outer radius of 52 and an inner one of 39.
        int room = (rightX - (leftX + boxW)) / 2 - 8;
        dialOuter = Math.max(28, Math.min(52, room));
        dialInner = dialOuter - 13;

        // Same offset the mode grid ends at plus the 10 px gap, so the field sits right below the
        // last mode row.
        fieldY = boxY + 18 + MODE_ROWS * MODE_ROW_H + 10;

        // Rows below the boxes stack downward from here: the bet row if shown, then the info line,
        // then the buttons.
        int cursor = boxY + boxH + BOX_GAP;
        if (betRowVisible()) {
            betY = cursor;
            cursor += betBlock;
        } else {
            betY = -1;
        }
        infoY = cursor;
        buttonsY = infoY + INFO_ROW_H;

        // [−][ bet ][+]  [max]; the max chip sits a little apart from [+].
        int rowX = panelX + 72;
        betMinusX = rowX;
        betCardX = rowX + BET_BTN + BET_GAP;
        betCardW = 68;
        betFieldX = betCardX + BET_FIELD_PAD;
        betPlusX = betCardX + betCardW + BET_GAP;
        // Two extra pixels set the max chip a little apart from the [+] button.
        betMaxX = betPlusX + BET_BTN + BET_GAP + 2;
    }

    /**
     * Runs on open and on every rebuildWidgets: layout first, then party rows, mode grid, optional
     * target field, optional bet row and the two buttons. Each rebuild makes fresh widgets from
     * the fields that survive it: selected, mode, pendingText and bet.
     */
    @Override
    protected void init() {
        layout();

        // Left column: party slots.
        for (Slot slot : slots) {
            // Rows are placed by party index, leaving holes for renderEmptySlots to fill.
            int y = boxY + 18 + slot.index() * rowH;
            int idx = slot.index();
            addRenderableWidget(new SlotButton(leftX + 6, y, boxW - 12, rowH - 2, slot,
                    idx == selected, b -> {
                // A new slot changes the odds, so the wheel is reset; the rebuild moves the
                // highlight, since each row fixes its selected state when built.
                selected = idx;
                resetWheel();
                rebuildWidgets();
            }));
        }

        // Right column: the mode grid.
        int colW = (boxW - 12 - 4) / 2;
        // Columns are (152 − 12 − 4) / 2 = 68 px wide with a 4 px gap; mode i goes to column i % 2
        // and row i / 2.
        for (int i = 0; i < UpgradeLogic.MODES.length; i++) {
            String m = UpgradeLogic.MODES[i];
            int col = i % 2, row = i / 2;
            int x = rightX + 6 + col * (colW + 4);
            int y = boxY + 18 + row * MODE_ROW_H;
            boolean active = m.equals(mode);
            addRenderableWidget(new FlatButton(x, y, colW, MODE_ROW_H - 2,
                    Component.translatable("upgradepokemon.mode." + m),
                    active ? FlatButton.Style.SELECTED : FlatButton.Style.NORMAL, b -> {
                // The typed target belongs to the old mode's kind of option, so it is cleared.
                mode = m;
                pendingText = "";
                resetWheel();
                rebuildWidgets();
            }));
        }

        if (UpgradeLogic.needsTarget(mode)) {
            // Species mode leaves room on the left for the sprite well drawn in renderBackground.
            int inset = modeHasSprite() ? 28 : 13;
            targetField = new EditBox(font, rightX + inset, fieldY,
                    boxW - inset - 10, 16, Component.translatable("upgradepokemon.field." + mode));
            targetField.setMaxLength(32);
            targetField.setBordered(false);
            targetField.setHint(Component.translatable("upgradepokemon.field." + mode)
                    .copy().withStyle(ChatFormatting.DARK_GRAY));
            // setValue runs before setResponder, so restoring pendingText here doesn't trigger
            // this screen's responder or reset the wheel again.
            targetField.setValue(pendingText);
            // Each edit saves the text for later rebuilds, invalidates the wheel and refreshes the
            // dropdown.
            targetField.setResponder(v -> {
                pendingText = v;
                resetWheel();
                computeSuggestions(v);
            });
            addRenderableWidget(targetField);
            // Rebuilds keep the same query — recompute so the popup survives them.
            computeSuggestions(pendingText);
        } else {
            // Without a target field the list is cleared, so suggestionsVisible and the summary
            // see no stale entries.
            targetField = null;
            suggestions.clear();
        }

        if (betRowVisible()) initBetRow(); else betField = null;

        int buttonW = 96;
        attemptButton = addRenderableWidget(new FlatButton(dialCx - buttonW - 4, buttonsY,
                buttonW, BUTTON_H, Component.translatable("upgradepokemon.button.attempt"),
                FlatButton.Style.PRIMARY, b -> attempt()));
        // Disabled during a spin or whenever estimate reports no valid attempt; render refreshes
        // this every frame.
        attemptButton.active = !spinning && estimate() >= 0;
        addRenderableWidget(new FlatButton(dialCx + 4, buttonsY, buttonW, BUTTON_H,
                Component.translatable("upgradepokemon.button.close"), FlatButton.Style.GHOST, b -> onClose()));
    }

    private void initBetRow() {
        // Each [−] or [+] press moves the bet by moneyPerPercent, at least 1: with 250, a bet of
        // 1000 goes to 750 or 1250, still clamped by setBet.
        long step = Math.max(1L, (long) cfg.moneyPerPercent);
        addRenderableWidget(new FlatButton(betMinusX, betY, BET_BTN, BET_BTN,
                Component.literal("-"), FlatButton.Style.NORMAL, b -> setBet(bet - step)));
        betField = new CenteredEditBox(font, betFieldX, betY + 1,
                BET_FIELD_W, BET_BTN - 2, Component.translatable("upgradepokemon.label.bet"));
        betField.setMaxLength(12);
        betField.setBordered(false);
        // Digits only, so no sign or decimal point can reach the responder; empty text passes.
        betField.setFilter(s -> {
            for (int i = 0; i < s.length(); i++) if (!Character.isDigit(s.charAt(i))) return false;
            return true;
        });
        betField.setValue(String.valueOf(bet));
        betField.setResponder(v -> {
            long parsed = 0;
            // Empty text counts as 0.
            if (!v.isEmpty()) try { parsed = Long.parseLong(v); } catch (NumberFormatException ignored) { }
            long clamped = Math.max(0, Math.min(parsed, (long) maxBet()));
            bet = clamped;
            resetWheel();
            // Writes back only when clamping changed the number: typing 9000 with a maxBet of 750
            // leaves 750 in the field.
            if (clamped != parsed) betField.setValue(String.valueOf(clamped));
        });
        addRenderableWidget(betField);
        addRenderableWidget(new FlatButton(betPlusX, betY, BET_BTN, BET_BTN,
                Component.literal("+"), FlatButton.Style.NORMAL, b -> setBet(bet + step)));
        // Sets the bet to maxBet truncated to a whole amount.
        addRenderableWidget(new FlatButton(betMaxX, betY, 34, BET_BTN,
                Component.translatable("upgradepokemon.button.max"), FlatButton.Style.NORMAL,
                b -> setBet((long) maxBet())));
    }

    /**
     * Clamps into [0, maxBet]: a press of [−] at 100 with a step of 250 gives 0.
     */
    private void setBet(long value) {
        bet = Math.max(0, Math.min(value, (long) maxBet()));
        if (betField != null) betField.setValue(String.valueOf(bet));
        resetWheel();
    }

    /** Landing depends on the stake too, so the wheel is stale after any change. */
    private void resetWheel() {
        // The held snapshot is saved before the wheel fields are cleared, so it can still be
        // applied below once the reset is done.
        String heldSnapshot = pendingSnapshot;
        spinning = false;
        brakeAt = -1.0;
        landingAngle = -1.0;
        pendingResultJson = null;
        pendingSnapshot = null;
        resultLine = null;
        // Mid-spin this also drops any held result, and applies a held snapshot now. A reply that
        // arrives afterwards finds spinning false and is revealed at once.
        verdictOk = null;
        if (heldSnapshot != null) {
            // The rebuild replaces the fields, so a field being typed in is focused again after it.
            boolean inTarget = targetField != null && getFocused() == targetField;
            boolean inBet = betField != null && getFocused() == betField;
            // applySnapshot rebuilds the widgets, so focus is read from the old fields before it
            // and given to the new ones after it.
            applySnapshot(heldSnapshot);
            if (inTarget) setFocused(targetField);
            if (inBet) setFocused(betField);
        }
    }

    /**
     * Looks up by party index rather than list position; null when nothing or a vanished slot is
     * selected.
     */
    private Slot selectedSlot() {
        for (Slot s : slots) if (s.index() == selected) return s;
        return null;
    }

    private UpgradeTargets.Option targetOption() {
        if (targetField == null) return null;
        String text = targetField.getValue();
        // Repeated every frame by rendering and estimate, so the cache keeps lookups to one per
        // text or mode change.
        if (text.equals(cachedTargetFor) && mode.equals(cachedTargetMode)) return cachedTarget;
        cachedTargetFor = text;
        cachedTargetMode = mode;
        cachedTarget = resolveOption(mode, text);
        return cachedTarget;
    }

    /**
     * Turns text into an option for the mode, or null for blank text, no match or a mode without
     * targets. The id is what attempt sends and what equality checks compare: the species name,
     * the nature's serialized name, or the path of a tera or growth registry key; only species
     * options carry a Species.
     */
    private static UpgradeTargets.Option resolveOption(String mode, String text) {
        if (text == null || text.isBlank()) return null;
        return switch (mode) {
            case "species" -> {
                Species s = UpgradeLogic.resolveSpecies(text);
                yield s == null ? null : new UpgradeTargets.Option(s.getName(), UpgradeLogic.displayName(s), s);
            }
            case "nature" -> {
                Nature n = UpgradeTargets.resolveNature(text);
                yield n == null ? null : new UpgradeTargets.Option(n.getSerializedName(), UpgradeTargets.natureDisplay(n), null);
            }
            case "tera" -> {
                ResourceKey<Type> k = UpgradeTargets.resolveTera(text);
                yield k == null ? null : new UpgradeTargets.Option(k.location().getPath(), UpgradeTargets.typeDisplay(k), null);
            }
            case "size" -> {
                ResourceKey<Growth> k = UpgradeTargets.resolveGrowth(text);
                yield k == null ? null : new UpgradeTargets.Option(k.location().getPath(), UpgradeTargets.growthDisplay(k), null);
            }
            default -> null;
        };
    }

    /**
     * Returns -1 when no attempt is possible (no slot, an egg, nothing to change, no resolved
     * target); otherwise the chance before any bet boost. Non-target modes check the slot itself,
     * while target modes first need a resolved option that differs from the slot's current value.
     */
    private double baseEstimate() {
        Slot s = selectedSlot();
        if (s == null || s.egg()) return -1;
        // Slot-dependent multiplier from level, IVs and shininess, passed into each chance
        // calculation.
        double stake = stakeMultiplier(s);
        return switch (mode) {
            case "shiny" -> s.shiny() ? -1 : UpgradeLogic.flatChance(cfg.shinyChance, stake, cfg);
            // IVs already at UpgradeLogic.IV_MAX_TOTAL leave nothing to raise.
            case "ivs" -> s.iv() >= UpgradeLogic.IV_MAX_TOTAL ? -1
                    : UpgradeLogic.flatChance(cfg.ivChance, stake, cfg);
            // Only offered when the species has a hidden ability and the slot isn't already on it.
            case "ability" -> s.hasHiddenAbility() && !s.onHiddenAbility()
                    ? UpgradeLogic.flatChance(cfg.abilityChance, stake, cfg) : -1;
            default -> {
                UpgradeTargets.Option to = targetOption();
                if (to == null) yield -1;
                yield switch (mode) {
                    // A target with the slot's own species name is not a change.
                    case "species" -> {
                        // Both the slot's species and the target's must have resolved to compare
                        // and price the change.
                        if (s.species() == null || to.species() == null) yield -1;
                        if (to.species().getName().equalsIgnoreCase(s.species().getName()))
                            yield -1;
                        yield UpgradeLogic.speciesChance(s.species(), to.species(), stake, cfg);
                    }
                    // Stored ids are compared to the option id ignoring case, so picking the
                    // current nature, tera type or size gives -1.
                    case "nature" -> to.id().equalsIgnoreCase(s.nature()) ? -1
                            : UpgradeLogic.flatChance(cfg.natureChance, stake, cfg);
                    case "tera" -> to.id().equalsIgnoreCase(s.tera()) ? -1
                            : UpgradeLogic.flatChance(cfg.teraChance, stake, cfg);
                    case "size" -> to.id().equalsIgnoreCase(s.size()) ? -1
                            : UpgradeLogic.flatChance(cfg.sizeChance, stake, cfg);
                    default -> -1;
                };
            }
        };
    }

    private double stakeMultiplier(Slot s) {
        return UpgradeLogic.stakeMultiplier(s.level(), s.iv(), s.shiny(), cfg);
    }

    /**
     * A hidden bet row passes 0, so a leftover bet value doesn't boost the odds.
     */
    private double estimate() {
        return UpgradeLogic.withBoost(baseEstimate(), betRowVisible() ? bet : 0, cfg);
    }

    /**
     * Options matching the query, up to {@link #MAX_SUGGESTIONS}. Nothing is
     * offered when the query already names an option exactly.
     */
    private void computeSuggestions(String query) {
        // Every recompute starts from the top of a fresh list.
        suggestions.clear();
        suggestionScroll = 0;
        // Matching works on the trimmed, lower-cased query; blank text shows no list.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return;
        // An exact resolve already names the entry; offering it again just repeats what's typed.
        UpgradeTargets.Option exact = resolveOption(mode, query.trim());
        if (exact != null && (exact.id().equalsIgnoreCase(q) || exact.display().equalsIgnoreCase(q))) return;
        suggestions.addAll(UpgradeTargets.search(mode, q, MAX_SUGGESTIONS));
    }

    private boolean suggestionsVisible() {
        return targetField != null && !suggestions.isEmpty();
    }

    /**
     * Dropdown starts 20 px below the field's top, just under its card.
     */
    private int suggestionTop() { return targetField.getY() + 20; }

    /**
     * Rows that actually fit above the panel's bottom edge; can be zero. Drawing,
     * clicks and scrolling all use this count so they agree on which row is where.
     */
    private int suggestionRowsShown() {
        // Example: a dropdown top of 100 and a panel bottom at 220 give (220 − 6 − 100) / 18 = 6
        // rows of room; with 10 suggestions scrolled to 7 only 3 remain, so 3 rows show.
        int room = (panelY + panelH - 6 - suggestionTop()) / SUGGESTION_ROW_H;
        return Math.max(0, Math.min(Math.min(SUGGESTION_ROWS, room),
                suggestions.size() - suggestionScroll));
    }

    // ──────────────────────────────────────────────────────────────────
    //  Attempt / animation
    // ──────────────────────────────────────────────────────────────────

    private void attempt() {
        Slot s = selectedSlot();
        // Checked again here as well as through the button's active flag, so a press can't start a
        // second spin or an invalid attempt.
        if (s == null || spinning || estimate() < 0) return;
        JsonObject o = new JsonObject();
        o.addProperty("slot", s.index());
        o.addProperty("mode", mode);
        UpgradeTargets.Option to = targetOption();
        // Sends the resolved id when there is one, otherwise the raw field text, or an empty
        // string in modes without a field.
        o.addProperty("target", to != null ? to.id()
                : (targetField != null ? targetField.getValue() : ""));
        // The bet only counts while the bet row is visible, matching estimate.
        o.addProperty("bet", betRowVisible() ? bet : 0);
        // The spin starts locally without waiting; the server's reply arrives later through
        // showResult.
        spinning = true;
        spinStartNanos = System.nanoTime();
        brakeAt = -1.0;
        spinFrom = restAngle;
        // Mark taken from the start angle, so the first click sounds at the next 6° boundary
        // rather than at once.
        lastTickMark = (int) Math.floor(restAngle / TICK_STEP);
        landingAngle = -1.0;
        pendingResultJson = null;
        resultLine = null;
        verdictOk = null;
        // The wheel shows the odds on display when the attempt started (bet
        // included) until the server sends its own.
        wheelChance = estimate();
        Sfx.launch();
        PacketDistributor.sendToServer(new Net.Attempt(o.toString()));
    }

    /**
     * Handles the server's reply; a rejection stops the wheel, otherwise the verdict is either
     * scheduled as a landing or shown at once.
     */
    public void showResult(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        if (o.has("rejected") && o.get("rejected").getAsBoolean()) {
            // Freeze the pointer at its current angle so it doesn't jump back to where the spin
            // began.
            restAngle = norm(spinFrom + sweptAt(elapsed()));
            spinning = false;
            brakeAt = -1.0;
            landingAngle = -1.0;
            pendingResultJson = null;
            // A rejection ends the spin at once, so apply any snapshot held back during it.
            if (pendingSnapshot != null) {
                applySnapshot(pendingSnapshot);
                pendingSnapshot = null;
            }
            if (o.has("reason")) {
                String reason = o.get("reason").getAsString();
                // The reason is used as a translation key.
                resultLine = reason == null ? null
                        : Component.translatable(reason).copy().withStyle(ChatFormatting.GOLD);
            } else resultLine = null;
            Sfx.denied();
            return;
        }
        // Read before the landing is picked, so the arc the pointer aims for is the server's.
        if (o.has("chance")) wheelChance = o.get("chance").getAsDouble(); // the server's odds replace the estimate
        if (spinning) {
            pendingResultJson = json;
            // The server must send ok with every non-rejected reply.
            landingAngle = pickLandingAngle(o.get("ok").getAsBoolean());
            // Pick a brake start so the ease-out ends exactly on the landing angle.
            double duration = BRAKE_TIME_MIN + Math.random() * BRAKE_TIME_SPREAD;
            // For a 5-second brake: 360 · 5 · 2 / 4 = 900°, which equals SPIN_SPEED · duration /
            // 2, the distance brakeDistance covers by its end.
            double sweep = SPIN_SPEED * duration * BRAKE_K / 4.0;
            // The brake can't start in the past, nor before 0.75 s, which keeps it after the 0.25
            // s ramp where free spin advances exactly SPIN_SPEED per second.
            double tmin = Math.max(elapsed(), RAMP * 3.0);
            // Extra free-spin degrees so that free distance plus brake sweep ends on the landing
            // angle modulo 360. Example: spinFrom 0, tmin 1.0 s (315° swept), landing 100°, sweep
            // 900°: align = norm(100 − 900 − 315) = 325, so the brake starts at 1.0 + 325/360 ≈
            // 1.90 s with 640° swept, and 640 + 900 = 1540 ≡ 100°.
            double align = norm(landingAngle - sweep - (spinFrom + freeSwept(tmin)));
            double tb = tmin + align / SPIN_SPEED;
            brakeFrom = freeSwept(tb);
            brakeDuration = duration;
            brakeAt = tb;
            return;
        }
        // Not spinning means the wheel already stopped by timeout or reset, so the verdict is
        // shown at once.
        reveal(json);
    }

    /**
     * Where the pointer lands. A success must stop inside the chance arc and a
     * miss outside it, or the verdict contradicts the picture.
     */
    private double pickLandingAngle(boolean success) {
        // Same clamp as renderDial, so the landing agrees with the drawn arc: a chance of 0.25
        // gives a 90° arc, a success lands in [0.4, 89.6] and a miss in [90.4, 359.6]; a tiny
        // chance still gets a 2° arc.
        double arc = Math.max(2.0, Math.min(358.0, wheelChance * 360.0));
        return success ? uniformIn(0, arc) : uniformIn(arc, 360.0);
    }

    /** Uniform on [from, to], kept EDGE_MARGIN off both edges; the midpoint if the band is too narrow. */
    private static double uniformIn(double from, double to) {
        // Example: from 0 to 2 gives the band 0.4..1.6; a range of 0.8° or less collapses to its
        // midpoint.
        double a = from + EDGE_MARGIN, b = to - EDGE_MARGIN;
        if (b <= a) return (from + to) / 2;
        return a + Math.random() * (b - a);
    }

    /**
     * Turns a verdict into resultLine, verdictOk and a sound; called either at once or from
     * advance after the landing.
     */
    private void reveal(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        boolean ok = o.get("ok").getAsBoolean();
        String detail = o.get("detail").getAsString();
        // A missing penalty is treated as NONE and a missing amount as 0.
        String penalty = o.has("penalty") ? o.get("penalty").getAsString() : "NONE";
        int amount = o.has("penaltyAmount") ? o.get("penaltyAmount").getAsInt() : 0;

        // Show a species id under its display name.
        Species named = UpgradeLogic.resolveSpecies(detail);
        if (named != null) detail = UpgradeLogic.displayName(named);

        verdictOk = ok;
        if (ok) {
            resultLine = Component.translatable("upgradepokemon.result.success", detail)
                    .copy().withColor(Theme.RGB_SUCCESS).withStyle(ChatFormatting.BOLD);
            Sfx.success();
            return;
        }
        // Each penalty gets its own line and sound.
        switch (penalty) {
            case "DELETE" -> {
                resultLine = Component.translatable("upgradepokemon.result.lost", detail)
                        .copy().withColor(Theme.RGB_FAILURE).withStyle(ChatFormatting.BOLD);
                Sfx.lost();
            }
            case "PC" -> {
                resultLine = Component.translatable("upgradepokemon.result.pc", detail)
                        .copy().withColor(Theme.RGB_FAILURE);
                Sfx.lost();
            }
            // IVS and LEVELS show the amount lost, 0 when the key is missing.
            case "IVS" -> {
                resultLine = Component.translatable("upgradepokemon.result.ivs", amount)
                        .copy().withColor(Theme.RGB_FAILURE);
                Sfx.failed();
            }
            case "LEVELS" -> {
                resultLine = Component.translatable("upgradepokemon.result.levels", amount)
                        .copy().withColor(Theme.RGB_FAILURE);
                Sfx.failed();
            }
            // Covers NONE as well as any penalty name not listed above.
            default -> {
                resultLine = Component.translatable("upgradepokemon.result.failed")
                        .copy().withColor(Theme.RGB_FAILURE);
                Sfx.failed();
            }
        }
    }

    /**
     * Client ticks also drive the animation, so it keeps moving and can time out between frames.
     */
    public void tick() { advance(); }

    /**
     * Time-based, so calling it from both tick and render just samples the same clock; nothing
     * happens while idle.
     */
    private void advance() {
        if (!spinning) return;
        double t = elapsed();

        if (brakeAt < 0) {
            // Free spin until the server's answer sets a brake point.
            clatter(freeSwept(t), 0);
            // No answer after 6 seconds: stop where the pointer is and say so; a reply that comes
            // later finds the wheel stopped and is revealed at once.
            if (t > WAIT_LIMIT) {
                // The pointer stays where it stopped rather than jumping back.
                restAngle = norm(spinFrom + freeSwept(t));
                spinning = false;
                resultLine = Component.translatable("upgradepokemon.result.no_answer")
                        .copy().withStyle(ChatFormatting.GRAY);
                // Apply a snapshot that arrived mid-spin.
                if (pendingSnapshot != null) {
                    applySnapshot(pendingSnapshot);
                    pendingSnapshot = null;
                }
            }
            return;
        }

        // Ease-out from the brake point; the clicks thin out alongside the speed.
        double u = Math.max(0.0, Math.min(1.0, (t - brakeAt) / brakeDuration));
        // u is brake progress clamped to 0..1, passed as the tick sound's progress so clicks
        // follow the braking.
        clatter(sweptAt(t), u);
        // Stops only after the brake plus VERDICT_PAUSE: a 5 s brake starting at 1.9 s reveals the
        // verdict at 7.3 s.
        if (t - brakeAt >= brakeDuration + VERDICT_PAUSE) {
            spinning = false;
            // Rest exactly on the planned angle, which the brake ended on modulo 360.
            restAngle = landingAngle;
            if (pendingResultJson != null) {
                // Revealed before a held snapshot is applied; the rebuild leaves resultLine alone,
                // so the verdict stays on screen.
                reveal(pendingResultJson);
                pendingResultJson = null;
            }
            if (pendingSnapshot != null) {
                applySnapshot(pendingSnapshot);
                pendingSnapshot = null;
            }
        }
    }

    /**
     * At full speed the pointer crosses 60 marks a second, one every 16.7 ms, but the 60 ms gap
     * lets at most about 16 clicks a second through; lastTickMark advances even on suppressed
     * marks, so they are never played later.
     */
    private void clatter(double swept, double progress) {
        int mark = (int) Math.floor((spinFrom + swept) / TICK_STEP);
        if (mark > lastTickMark) {
            lastTickMark = mark;
            long now = System.nanoTime();
            if (now - lastClickNanos >= CLICK_GAP_NANOS) {
                lastClickNanos = now;
                Sfx.tick(progress);
            }
        }
    }

    /**
     * Seconds since the attempt began, from the monotonic nanosecond clock.
     */
    private double elapsed() {
        return (System.nanoTime() - spinStartNanos) / 1e9;
    }

    /** Degrees turned after t seconds of free spin: a linear speed ramp over RAMP
     *  seconds, then full speed. */
    private static double freeSwept(double t) {
        // Example: at t = 0.1 s the ramp has swept 360 · 0.01 / 0.5 = 7.2°; at t = 0.25 s both
        // formulas give 45°, so the curve is continuous; at 1.0 s it reaches 45 + 270 = 315°.
        if (t <= 0) return 0;
        if (t < RAMP) return SPIN_SPEED * t * t / (2 * RAMP);
        return SPIN_SPEED * (RAMP / 2 + (t - RAMP));
    }

    /** Total degrees turned, free or braking — the shape the brake planner solves against. */
    private double sweptAt(double t) {
        // brakeDistance(0) is 0, so the switch from free spin to the brake at brakeAt has no jump.
        if (brakeAt < 0 || t < brakeAt) return freeSwept(t);
        return brakeFrom + brakeDistance(t - brakeAt);
    }

    /** Degrees swept tau seconds into the brake, easing to a stop at brakeDuration. */
    private double brakeDistance(double tau) {
        // w runs from 1 at the brake's start to 0 at its end; shaped = 0.5 − w³ + w⁴/2 goes from 0
        // to 0.5, so a full brake covers SPIN_SPEED · duration / 2 degrees, e.g. 900° in 5 s. Its
        // rate is SPIN_SPEED · (3w² − 2w³): 360°/s at the start, 0 at the end.
        double w = 1 - Math.min(1.0, Math.max(0.0, tau / brakeDuration));
        double shaped = 0.5 - (Math.pow(w, 3) - 2 * Math.pow(w, 4) / 4);
        // The brake starts at SPIN_SPEED, so speed carries over unbroken from free spin into the
        // brake.
        return SPIN_SPEED * brakeDuration * shaped;
    }

    /** Pointer direction for drawing. */
    private double pointerAngle(double t) {
        // Idle pointers show the last resting angle.
        if (!spinning) return restAngle;
        return norm(spinFrom + sweptAt(Math.max(0, t)));
    }

    /**
     * Java's % keeps the sign, so −35 % 360 is −35 and is shifted to 325; results lie in [0, 360).
     */
    private static double norm(double deg) {
        double d = deg % 360.0;
        return d < 0 ? d + 360.0 : d;
    }

    // ──────────────────────────────────────────────────────────────────
    //  Rendering
    // ──────────────────────────────────────────────────────────────────

    @Override
    public void renderBackground(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        // Draws the panel, boxes, field cards and dial behind the widgets; positions come from the
        // last layout.
        super.renderBackground(ctx, mouseX, mouseY, delta);

        // Outer frame, body, and a header band across the top.
        float x1 = panelX, y1 = panelY;
        float x2 = panelX + panelW, y2 = panelY + panelH;
        float rr = x2 - 1;
        Theme.roundRect(ctx, x1, y1, x2, y2, 7, Theme.PANEL_EDGE);
        Theme.roundRect(ctx, x1 + 1, y1 + 1, rr, y2 - 1, 6, 6, 6, 6, Theme.PANEL_TOP, Theme.PANEL_BOTTOM);
        float bandBottom = panelY + 22;
        // Header band with only its top corners rounded, over the panel body.
        Theme.roundRect(ctx, x1 + 1, y1 + 1, rr, bandBottom, 6, 6, 0, 0, Theme.RED, Theme.RED_DEEP);
        Theme.rect(ctx, x1 + 7, y1 + 1, x2 - 7, y1 + 1 + Theme.px() * 2, 0x33FFFFFF);
        Theme.rect(ctx, x1 + 1, bandBottom, x2 - 1, bandBottom + 2, Theme.INK);

        // The strip joining the two boxes.
        float eqL = leftX + boxW, eqR = rightX;
        // A strip at the dial's height joining the party box to the mode box.
        Theme.rect(ctx, eqL, dialCy - 3, eqR, dialCy + 3, Theme.INK);
        Theme.rect(ctx, eqL, dialCy - 3, eqR, dialCy - 2, 0x14F4EEE3);
        Theme.rect(ctx, eqL, dialCy + 2, eqR, dialCy + 3, 0x14F4EEE3);

        // The two boxes.
        for (int bx : new int[] { leftX, rightX }) {
            Theme.card(ctx, bx, boxY, bx + boxW, boxY + boxH, 5, Theme.CARD, Theme.CARD_EDGE);
            Theme.roundRect(ctx, bx + 7, boxY + 6, bx + 9, boxY + 14, 1, Theme.RED);
        }

        // Destination field (species mode adds a sprite well).
        if (targetField != null) {
            int fy = targetField.getY();
            // Field card border turns red while the target field has focus.
            Theme.card(ctx, rightX + 6, fy - 4, rightX + boxW - 6, fy + 16, 3,
                    Theme.FIELD, targetField.isFocused() ? Theme.RED : Theme.ROW_EDGE);
            if (modeHasSprite()) {
                Theme.disc(ctx, rightX + 17, fy + 6, 8, Theme.BADGE);
                // Species mode shows the resolved target's sprite in the well beside the field.
                UpgradeTargets.Option to = targetOption();
                if (to != null && to.species() != null) {
                    PokemonSprites.draw(ctx, to.species(), "", false, rightX + 9, fy - 2);
                }
            }
        }

        // Bet row card (contains [− · field · + · max]).
        if (betRowVisible()) {
            // Outer bet card spans the panel; the inner card frames the bet field and takes a red
            // border while it has focus.
            Theme.card(ctx, panelX + 10, betY - 1, panelX + panelW - 10, betY + BET_ROW_H - 1, 3,
                    Theme.CARD, Theme.CARD_EDGE);
            Theme.card(ctx, betCardX, betY, betCardX + betCardW, betY + BET_BTN, 2,
                    Theme.FIELD, betField != null && betField.isFocused() ? Theme.RED : Theme.ROW_EDGE);
        }

        // The dial is part of the background pass, so widgets draw over it.
        renderDial(ctx, delta);
    }

    @Override
    public void render(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        // Advancing every frame keeps the animation smooth between client ticks; the button is
        // refreshed afterwards because a spin may have just ended.
        advance();
        if (attemptButton != null) attemptButton.active = !spinning && estimate() >= 0;

        // Widgets draw here; the text and overlays below come after, so they sit on top.
        super.render(ctx, mouseX, mouseY, delta);

        MutableComponent title = this.title.copy().withStyle(ChatFormatting.BOLD);
        int cx = panelX + panelW / 2;
        int tw = font.width(title);
        ctx.drawCenteredString(font, title, cx, panelY + 7, Theme.CREAM);
        Theme.pokeball(ctx, cx - tw / 2f - 11, panelY + 11, 5, Theme.CREAM,
                Theme.CREAM, Theme.RED_DEEP);
        Theme.pokeball(ctx, cx + tw / 2f + 10, panelY + 11, 5, Theme.CREAM,
                Theme.CREAM, Theme.RED_DEEP);

        // Box headers get the box width minus their 13 px indent and a 6 px margin.
        int headerRoom = boxW - 13 - 6;
        ctx.drawString(font, Component.literal(fitKey(font, "upgradepokemon.label.party", headerRoom)),
                leftX + 13, boxY + 6, Theme.CREAM);
        ctx.drawString(font, Component.literal(fitKey(font, "upgradepokemon.label.mode", headerRoom)),
                rightX + 13, boxY + 6, Theme.CREAM);

        renderEmptySlots(ctx);
        renderTargetSummary(ctx);
        if (betRowVisible()) renderBetRow(ctx);
        // The dropdown is drawn after the summary and widgets so it covers them.
        renderSuggestions(ctx, mouseX, mouseY);
        renderInfoLine(ctx);
    }

    /**
     * Picks one line in order of precedence: spinning, a result, no slot, an egg, no valid
     * attempt, then the stake warning.
     */
    private void renderInfoLine(GuiGraphics ctx) {
        Slot s = selectedSlot();
        // Same choice as the dial, so the info line and the dial agree on which chance is current.
        double shown = (!spinning && resultLine == null) ? estimate() : wheelChance;
        Component line; int color = Theme.TEXT_DIM;
        if (spinning) {
            // Cycles 0–3 dots every 0.4 s; padding with spaces keeps the text the same length as
            // the dots change.
            int dots = (int) ((System.nanoTime() / 400_000_000L) % 4);
            line = Component.translatable("upgradepokemon.state.spinning").copy()
                    .append(".".repeat(dots) + " ".repeat(3 - dots));
            color = Theme.CREAM;
        } else if (resultLine != null) {
            line = resultLine; color = Theme.CREAM;
        } else if (s == null) { line = Component.translatable("upgradepokemon.hint.pick"); color = Theme.GOLD; }
        else if (s.egg()) { line = Component.translatable("upgradepokemon.hint.egg"); color = Theme.GOLD; }
        else if (shown < 0) {
            line = Component.translatable(UpgradeLogic.needsTarget(mode)
                    ? "upgradepokemon.hint.pick_target" : "upgradepokemon.hint.nothing_to_do");
            color = Theme.GOLD;
        } else {
            line = stakeWarning(s);
            // The warning is tinted when failure deletes the Pokémon.
            color = cfg.penalty() == UpgradeConfig.FailurePenalty.DELETE ? Theme.RED_SOFT : Theme.TEXT_DIM;
        }
        if (line != null) ctx.drawCenteredString(font, line, panelX + panelW / 2, infoY, color);
    }

    /** What a failed attempt costs under the configured penalty. */
    private Component stakeWarning(Slot s) {
        // With no penalty, the ivs mode shows the configured IV gain instead of a plain no-penalty
        // note.
        return switch (cfg.penalty()) {
            case DELETE -> Component.translatable("upgradepokemon.warn.lose", s.display());
            case PC -> Component.translatable("upgradepokemon.warn.pc", s.display());
            case IVS -> Component.translatable("upgradepokemon.warn.ivs", cfg.ivPenalty);
            case LEVELS -> Component.translatable("upgradepokemon.warn.levels", cfg.levelPenalty);
            case NONE -> mode.equals("ivs")
                    ? Component.translatable("upgradepokemon.label.iv_gain", cfg.ivGain)
                    : Component.translatable("upgradepokemon.warn.none");
        };
    }

    private void renderBetRow(GuiGraphics ctx) {
        ctx.drawString(font, Component.translatable("upgradepokemon.label.bet"),
                panelX + 16, betY + 5, Theme.CREAM);
        // Example: a boost of 0.035 shows as +3.50%.
        double boost = UpgradeLogic.boostFromMoney(bet, cfg);
        String boostText = "+" + String.format(Locale.ROOT, "%.2f", boost * 100.0) + "%";
        String balanceText = Component.translatable("upgradepokemon.label.balance", formatMoney(balance)).getString();
        // Balance hugs the right edge; the boost sits just to its left.
        int right = panelX + panelW - 16;
        int balanceW = font.width(balanceText);
        ctx.drawString(font, Component.literal(balanceText), right - balanceW, betY + 5, Theme.TEXT_DIM);
        ctx.drawString(font, Component.literal(boostText).withStyle(ChatFormatting.BOLD),
                right - balanceW - 12 - font.width(boostText), betY + 5,
                boost > 0 ? Theme.MINT : Theme.MUTED);
    }

    /**
     * Rounds to a whole number with digit grouping: 1234567.6 shows as 1,234,568.
     */
    private static String formatMoney(double value) {
        return String.format(Locale.ROOT, "%,d", Math.round(value));
    }

    /** Placeholder cards for party positions with no Pokémon. */
    private void renderEmptySlots(GuiGraphics ctx) {
        for (int i = 0; i < PARTY_SIZE; i++) {
            int idx = i;
            // Party positions with a slot are drawn by their SlotButton instead.
            if (slots.stream().anyMatch(s -> s.index() == idx)) continue;
            int y = boxY + 18 + i * rowH;
            int x1 = leftX + 6, x2 = leftX + boxW - 6, h = rowH - 2;
            Theme.card(ctx, x1, y, x2, y + h, 3, Theme.ROW_EMPTY, Theme.ROW_EMPTY_EDGE);
            Theme.pokeball(ctx, x1 + 11, y + h / 2f, 6, Theme.ROW_EMPTY_BALL, Theme.ROW_EMPTY_BALL, Theme.ROW_EMPTY);
            ctx.drawString(font, Component.translatable("upgradepokemon.label.empty_slot"),
                    x1 + 23, y + (h - 8) / 2, Theme.MUTED);
        }
    }

    /** Current value → chosen target, with the target's rarity. */
    private void renderTargetSummary(GuiGraphics ctx) {
        // Skipped while the dropdown is open, since both use the space under the field.
        if (suggestionsVisible()) return;
        Slot s = selectedSlot();
        // Starts under the target field or, without one, just below the mode grid.
        int y = targetField != null ? targetField.getY() + 19 : boxY + 18 + MODE_ROWS * MODE_ROW_H + 12;
        int px1 = rightX + 8, px2 = rightX + boxW - 8;
        int gutter = 10;
        // Two columns of (136 − 10) / 2 = 63 px for the 152 px box, "from" on the left and "to" on
        // the right.
        int colW = (px2 - px1 - gutter) / 2;
        int mid = px1 + colW + gutter;

        Theme.rect(ctx, px1, y - 2, px2, y - 1, Theme.CARD_EDGE);
        if (s == null) {
            ctx.drawString(font, Component.literal(fitKey(font, "upgradepokemon.hint.pick", px2 - px1)),
                    px1, y + 4, Theme.GOLD);
            return;
        }

        ctx.drawString(font, Component.literal(fitKey(font, "upgradepokemon.label.from", colW)),
                px1, y + 1, Theme.TEXT_DIM);
        ctx.drawString(font, Component.literal(fit(font, s.display(), colW)), px1, y + 12, Theme.CREAM);
        ctx.drawString(font, Component.literal(fit(font, currentValue(s), colW)), px1, y + 23, Theme.TEXT_DIM);
        // The slot's stake multiplier, shown only when it adds something.
        double stake = stakeMultiplier(s);
        if (stake > 1.0) {
            String bonus = Component.translatable("upgradepokemon.label.stake",
                    String.format(Locale.ROOT, "%.2f", stake)).getString();
            ctx.drawString(font, Component.literal(fit(font, bonus, colW)), px1, y + 33, Theme.MINT);
        }
        // Modes without a target show the slot's IV total in the right column instead.
        if (!UpgradeLogic.needsTarget(mode)) {
            ctx.drawString(font, Component.literal(fit(font, "IV " + s.iv() + "/" + UpgradeLogic.IV_MAX_TOTAL, colW)),
                    mid, y + 23, Theme.TEXT_DIM);
            return;
        }

        ctx.drawString(font, Component.literal(fitKey(font, "upgradepokemon.label.to", colW)),
                mid, y + 1, Theme.TEXT_DIM);
        UpgradeTargets.Option to = targetOption();
        if (to == null) {
            ctx.drawString(font, Component.literal(fitKey(font, "upgradepokemon.hint.pick_target_short", colW)),
                    mid, y + 12, Theme.GOLD);
            return;
        }
        // A null costLabel means no rarity line; when one exists the target name turns gold.
        String rarity = to.species() == null ? null : UpgradeLogic.costLabel(to.species(), cfg);
        ctx.drawString(font, Component.literal("→"), mid - 8, y + 12, Theme.RED);
        ctx.drawString(font, Component.literal(fit(font, to.display(), colW)), mid, y + 12,
                rarity == null ? Theme.CREAM : Theme.GOLD);
        if (to.species() != null) {
            // The target's BST is compared against the slot's own.
            int toBst = UpgradeLogic.baseStatTotal(to.species());
            // Red when the target has a higher BST than the slot.
            ctx.drawString(font, Component.literal(fit(font, "BST " + toBst, colW)),
                    mid, y + 23, toBst > s.bst() ? Theme.RED_SOFT : Theme.MINT);
        }
        if (rarity != null) {
            String rarName = fit(font, Component.translatable("upgradepokemon.rarity." + rarity).getString(), colW);
            ctx.drawString(font, Component.literal(rarName), px2 - font.width(rarName), y + 33, Theme.GOLD);
        }
    }

    /** The slot's current value of whatever the mode changes. */
    private String currentValue(Slot s) {
        // Species, shiny and ivs modes fall to the default and show the slot's BST.
        return switch (mode) {
            case "nature" -> displayOrDash(s.nature(), "nature");
            case "tera" -> displayOrDash(s.tera(), "tera");
            case "size" -> displayOrDash(s.size(), "size");
            case "ability" -> Component.translatable(s.onHiddenAbility()
                    ? "upgradepokemon.label.hidden_ability" : "upgradepokemon.label.normal_ability").getString();
            default -> "BST " + s.bst();
        };
    }

    /** Stored ids resolve through the same options as targets; unknown ids are
     *  capitalised and missing ones shown as a dash. */
    private static String displayOrDash(String id, String mode) {
        // Ids resolve through resolveOption for the same display names as the target list.
        if (id == null || id.isEmpty()) return "-";
        UpgradeTargets.Option option = resolveOption(mode, id);
        return option == null ? capitalise(id) : option.display();
    }

    /**
     * Only the first character is upper-cased; an empty string is returned as is.
     */
    private static String capitalise(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Draws the ring with its success arc, the graduation ticks, a verdict ring in the centre, the
     * rotated pointer and the percentage.
     */
    private void renderDial(GuiGraphics ctx, float delta) {
        // A fresh estimate only when idle with no result, otherwise the chance the wheel spun
        // with, so the arc doesn't move under a landed pointer.
        double shown = (!spinning && resultLine == null) ? estimate() : wheelChance;
        // The arc spans the chance, clamped so both parts of the ring stay visible.
        double arc = shown < 0 ? 0 : Math.max(2.0, Math.min(358.0, shown * 360.0));

        float cx = dialCx, cy = dialCy;
        float ringOut = dialOuter - 3, ringIn = dialOuter - 10;
        // Rim and body.
        Theme.disc(ctx, cx, cy, dialOuter + 1, Theme.CARD_EDGE);
        Theme.disc(ctx, cx, cy, dialOuter, Theme.DIAL_FACE);
        // Success arc, then the rest of the ring.
        if (shown < 0) {
            // No valid attempt: the whole ring is drawn as plain track.
            Theme.arc(ctx, cx, cy, ringIn, ringOut, 0, 360, Theme.TRACK);
        } else {
            Theme.arc(ctx, cx, cy, ringIn, ringOut, 0, arc, Theme.MINT);
            Theme.arc(ctx, cx, cy, ringIn, ringOut, arc, 360.0, Theme.LOSE_ARC);
        }
        // Twelve graduation ticks.
        for (int i = 0; i < 12; i++) {
            // One tick every 30°.
            Theme.radialLine(ctx, cx, cy, ringOut + 1.2f, dialOuter - 0.6f, i * 30.0, 0.8f, 0x55F4EEE3);
        }
        // Markers at both ends of the success arc.
        if (shown >= 0) {
            // Markers at 0° and at the arc's end, the two edges the landing keeps EDGE_MARGIN away
            // from.
            Theme.radialLine(ctx, cx, cy, ringIn - 1.5f, ringOut + 1.5f, 0, 1.4f, Theme.CREAM);
            Theme.radialLine(ctx, cx, cy, ringIn - 1.5f, ringOut + 1.5f, arc, 1.4f, Theme.CREAM);
        }

        // Centre well, with a verdict ring once a result is in.
        float buttonOut = dialInner - 4, buttonIn = buttonOut - 4;
        Theme.disc(ctx, cx, cy, buttonOut, Theme.INK);
        if (verdictOk != null) {
            Theme.arc(ctx, cx, cy, buttonIn - 0.5f, buttonOut - 1, 0, 360,
                    verdictOk ? Theme.MINT : Theme.RED);
        }
        Theme.disc(ctx, cx, cy, buttonIn, Theme.CREAM);

        // Idle passes 0, and pointerAngle then returns restAngle anyway.
        double now = spinning ? elapsed() : 0.0;
        PoseStack pose = ctx.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0);
        // Translate to the dial centre, then rotate, so the pointer turns around the centre; push
        // and pop keep the transform from reaching later drawing.
        pose.mulPose(Axis.ZP.rotationDegrees((float) pointerAngle(now)));
        Theme.pointer(ctx, ringOut + 1, dialOuter + 7, 5, Theme.CREAM);
        pose.popPose();

        if (shown >= 0) {
            MutableComponent pct = Component.literal(formatChance(shown) + "%").withStyle(ChatFormatting.BOLD);
            // Drawn without shadow.
            ctx.drawString(font, pct, dialCx - font.width(pct) / 2, dialCy - 9, Theme.INK, false);
            MutableComponent label = Component.translatable("upgradepokemon.label.chance_short");
            ctx.drawString(font, label, dialCx - font.width(label) / 2, dialCy + 2, Theme.DIAL_SUBTEXT, false);
        } else {
            ctx.drawString(font, "--", dialCx - font.width("--") / 2, dialCy - 4, Theme.DIAL_SUBTEXT, false);
        }
    }

    /** The suggestion dropdown under the target field. */
    private void renderSuggestions(GuiGraphics ctx, int mouseX, int mouseY) {
        // Nothing to draw without a field or with no suggestions, and nothing when no row fits.
        if (!suggestionsVisible()) return;
        int rows = suggestionRowsShown();
        if (rows <= 0) return;

        int x1 = rightX + 6, x2 = rightX + boxW - 6;
        int y1 = suggestionTop(), y2 = y1 + rows * SUGGESTION_ROW_H + 2;
        Theme.card(ctx, x1, y1, x2, y2, 3, Theme.FIELD_DROPDOWN, Theme.ROW_EDGE);

        for (int r = 0; r < rows; r++) {
            UpgradeTargets.Option option = suggestions.get(suggestionScroll + r);
            // Each row starts 1 px below the card top; mouseClicked reverses the same offsets.
            int ry = y1 + 1 + r * SUGGESTION_ROW_H;
            boolean hover = mouseX >= x1 && mouseX < x2 && mouseY >= ry && mouseY < ry + SUGGESTION_ROW_H;
            if (hover) {
                Theme.roundRect(ctx, x1 + 2, ry, x2 - 2, ry + SUGGESTION_ROW_H, 2, Theme.withAlpha(Theme.RED, 0x40));
            }
            int textX = x1 + 6;
            if (option.species() != null) {
                PokemonSprites.draw(ctx, option.species(), "", false, x1 + 3, ry + 1);
                textX = x1 + 24;
            }
            // Premium species are named in gold.
            boolean premium = option.species() != null && UpgradeLogic.isPremium(option.species(), cfg);
            ctx.drawString(font, Component.literal(option.display()), textX, ry + 5,
                    premium ? Theme.GOLD : Theme.CREAM);
            if (option.species() != null) {
                String bst = String.valueOf(UpgradeLogic.baseStatTotal(option.species()));
                ctx.drawString(font, Component.literal(bst), x2 - 6 - font.width(bst), ry + 5, Theme.TEXT_DIM);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks go to the dropdown; other buttons and clicks outside it go on to the
        // widgets.
        if (suggestionsVisible() && button == 0) {
            // Clicks anywhere on the dropdown are consumed, so nothing beneath it fires.
            int rows = suggestionRowsShown();
            int x1 = rightX + 6, x2 = rightX + boxW - 6;
            int y1 = suggestionTop(), y2 = y1 + rows * SUGGESTION_ROW_H + 2;
            if (rows > 0 && mouseX >= x1 && mouseX < x2 && mouseY >= y1 && mouseY < y2) {
                // Reverses the drawing offsets: with the top at 100, a click at y 140 gives (140 −
                // 100 − 1) / 18 = 2, the third visible row, counted from suggestionScroll.
                int r = (int) ((mouseY - y1 - 1) / SUGGESTION_ROW_H);
                if (r >= 0 && r < rows) {
                    // Fill in the display name; the field resolves it like typed text.
                    UpgradeTargets.Option option = suggestions.get(suggestionScroll + r);
                    // Filling in the display name makes the field resolve it just as if it had
                    // been typed.
                    pendingText = option.display();
                    targetField.setValue(pendingText);
                    // Cleared after setValue, so the dropdown closes whatever the field's
                    // responder recomputed.
                    suggestions.clear();
                }
                // Clicks on the dropdown's padding are consumed too.
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // While the list is open every scroll goes to it, wherever the mouse is.
        if (suggestionsVisible()) {
            int rows = suggestionRowsShown();
            int max = Math.max(0, suggestions.size() - rows);
            // Scrolling up (positive scrollY) moves one row toward the start; the result is
            // clamped to 0..size − rows.
            suggestionScroll = Math.max(0, Math.min(max, suggestionScroll - (int) Math.signum(scrollY)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** The detail a row can afford to show, given how wide the column is. */
    private static String statsLine(Font font, Slot slot, int room) {
        // Tried from longest to shortest; the first that fits wins, and if none fits the shortest
        // is truncated.
        String[] variants = {
                String.format("Lv.%d  BST %d  IV %d/%d", slot.level(), slot.bst(), slot.iv(), UpgradeLogic.IV_MAX_TOTAL),
                String.format("Lv.%d  BST %d  IV %d", slot.level(), slot.bst(), slot.iv()),
                String.format("Lv.%d BST %d IV %d", slot.level(), slot.bst(), slot.iv()),
                String.format("Lv.%d  BST %d", slot.level(), slot.bst()),
        };
        for (String v : variants) {
            if (font.width(v) <= room) return v;
        }
        return fit(font, variants[variants.length - 1], room);
    }

    /** A translated label, truncated to the space it actually has. */
    private static String fitKey(Font font, String key, int room) {
        // The key is translated before measuring, so the cut follows the localised text's width.
        return fit(font, Component.translatable(key).getString(), room);
    }

    /**
     * Truncate {@code text} to fit {@code room} px, marking the cut with "…".
     * Every fixed-column draw routes through here so long localised text can't
     * run into the next column.
     */
    private static String fit(Font font, String text, int room) {
        if (font.width(text) <= room) return text;
        String ellipsis = "…";
        // Keeps as much text as fits beside the ellipsis; room narrower than the ellipsis keeps
        // none.
        return font.plainSubstrByWidth(text, Math.max(0, room - font.width(ellipsis))) + ellipsis;
    }

    /** Percent with two decimals below 1%, one decimal otherwise. */
    private static String formatChance(double chance) {
        // Example: 0.005 gives 0.50 and 0.25 gives 25.0.
        double pct = chance * 100.0;
        return pct < 1.0 ? String.format(Locale.ROOT, "%.2f", pct) : String.format(Locale.ROOT, "%.1f", pct);
    }

    /**
     * In single-player a pause screen would halt the integrated server, holding back the reply the
     * wheel waits for.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * One party entry from a snapshot; species is null when the name didn't resolve, and nature,
     * tera and size are empty strings when absent.
     */
    private record Slot(int index, String display, int level, boolean shiny, boolean egg, int bst, int iv,
            String form, Species species, String nature, String tera, String size,
            boolean hasHiddenAbility, boolean onHiddenAbility) {
    }

    /** A party row: sprite, name and stats. */
    private class SlotButton extends Button {
        private final Slot slot;
        /**
         * Fixed when built; selecting a row rebuilds all rows rather than changing this.
         */
        private final boolean isSelected;

        SlotButton(int x, int y, int w, int h, Slot slot, boolean isSelected, OnPress onPress) {
            // Empty message, since renderWidget draws the row's whole content itself.
            super(x, y, w, h, Component.empty(), onPress, DEFAULT_NARRATION);
            this.slot = slot;
            this.isSelected = isSelected;
        }

        @Override
        protected void renderWidget(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
            boolean hover = isHovered();
            // The selected style wins over hover.
            int fill = isSelected ? Theme.ROW_SELECTED : (hover ? Theme.ROW_HOVER : Theme.ROW);
            int border = isSelected ? Theme.RED : (hover ? Theme.ROW_HOVER_EDGE : Theme.ROW_EDGE);
            float x1 = getX(), y1 = getY(), x2 = getX() + width, y2 = getY() + height;
            Theme.card(ctx, x1, y1, x2, y2, 3, fill, border);

            // Sprite well + portrait.
            Theme.disc(ctx, x1 + 11, y1 + height / 2.0f, 8, Theme.BADGE);
            // Sprite drawn with the slot's form and shininess, vertically centred in the row.
            PokemonSprites.draw(ctx, slot.species(), slot.form(), slot.shiny(),
                    getX() + 3, getY() + (height - 16) / 2);

            Font font = UpgradeScreen.this.font;
            int tx = getX() + 23;
            // Text room runs from the 23 px indent to 4 px short of the right edge.
            int room = (getX() + width - 4) - tx;
            int top = getY() + (height - 19) / 2;
            // A shiny name gets 10 px less room to leave space for the star appended after it.
            String title = fit(font, slot.display(), slot.shiny() ? room - 10 : room);
            if (slot.shiny()) title = title + " ✦";
            ctx.drawString(font, Component.literal(title), tx, top,
                    slot.shiny() ? Theme.GOLD : Theme.CREAM);

            // Level, BST and IVs, shortened to fit.
            ctx.drawString(font, Component.literal(statsLine(font, slot, room)),
                    tx, top + 10, Theme.TEXT_DIM);
        }
    }
}
