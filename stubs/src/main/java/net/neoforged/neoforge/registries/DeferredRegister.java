// Stand-in for the host (NeoForge 21.1), written for this project.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

/** Entries a mod declares up front and puts in the game's registry when registered on its bus. */
public class DeferredRegister {

    public static Items createItems(String modid) {
        return new Items(modid);
    }

    public static class Items {
        private final String modid;
        private final List<DeferredItem<?>> entries = new ArrayList<>();

        Items(String modid) {
            this.modid = modid;
        }

        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) {
            DeferredItem<I> item = new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(modid, name), factory);
            entries.add(item);
            return item;
        }

        /** Puts every declared item in the item registry by its id. */
        public void register(IEventBus bus) {
            for (DeferredItem<?> item : entries) {
                Registry.of(Registry.ITEM).register(item.getId(), item.create());
            }
        }
    }
}
