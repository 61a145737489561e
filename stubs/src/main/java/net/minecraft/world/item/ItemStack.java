// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

/** An item in a slot; EMPTY holds nothing. */
public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack((Item) null);

    private final Item item;

    public ItemStack(ItemLike item) {
        this.item = item == null ? null : item.asItem();
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    public boolean is(Item other) {
        return item != null && item == other;
    }
}
