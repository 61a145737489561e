package com.elletia.upgradepokemon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Upgrade Orb. Using it opens the Upgrade screen; the server sends the
 * party snapshot through {@link UpgradePokemon#openFor}.
 */
public class UpgradeOrbItem extends Item {

    public UpgradeOrbItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server opens the screen, so the snapshot it sends is authoritative.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            UpgradePokemon.openFor(serverPlayer);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
