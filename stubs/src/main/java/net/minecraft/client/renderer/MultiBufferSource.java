// Stand-in for the host (Minecraft 1.21.1), written for this project.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out the vertex buffer for a render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
