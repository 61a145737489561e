// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.world;

/** What using an item did, with the stack left in hand. */
public record InteractionResultHolder<T>(InteractionResult getResult, T getObject) {

    /** SUCCESS on the client, CONSUME on the server. */
    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean clientSide) {
        return new InteractionResultHolder<>(clientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME, object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }
}
