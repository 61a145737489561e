package com.elletia.upgradepokemon.client;

import net.minecraft.client.Minecraft;

/** Client-side handling of the upgrade packets. */
public final class ClientNetHandler {

    private ClientNetHandler() {}

    /** State: open the GUI, or refresh it in place if already open. */
    public static void open(String json) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof UpgradeScreen open) {
            open.update(json);
        } else {
            // Any other screen, or none, is replaced by a new UpgradeScreen built from the same
            // JSON.
            mc.setScreen(new UpgradeScreen(json));
        }
    }

    /** Result: show the outcome on the open GUI. */
    public static void result(String json) {
        // Only an open UpgradeScreen gets the result; it is dropped on any other screen.
        if (Minecraft.getInstance().screen instanceof UpgradeScreen open) {
            open.showResult(json);
        }
        // A result arriving after the GUI closed is ignored.
    }
}
