// Stand-in for the host (Mojang's authlib), written for this project.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID getId, String getName) {}
