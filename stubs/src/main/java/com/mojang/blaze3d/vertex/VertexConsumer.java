// Stand-in for the host (Minecraft 1.21.1), written for this project.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes vertices: a position through a transform, then its colour. */
public interface VertexConsumer {

    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(int argb);
}
