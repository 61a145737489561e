// Stand-in for the host (NeoForge 21.1), written for this project.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** An item that exists once its DeferredRegister has been registered on the mod bus. */
public class DeferredItem<T extends Item> implements Supplier<T>, ItemLike {

    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    DeferredItem(ResourceLocation id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** Makes the item on the first registration and keeps it. */
    T create() {
        if (value == null) value = factory.get();
        return value;
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Item " + id + " is not registered yet");
        return value;
    }

    @Override
    public Item asItem() {
        return get();
    }
}
