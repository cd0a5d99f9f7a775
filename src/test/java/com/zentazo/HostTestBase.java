package com.zentazo;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

/** Starts the server through the example's host classes, with the mod loaded as the host loads it. */
abstract class HostTestBase {
    @TempDir
    Path world;
    Host host;

    Host start(boolean zentazo, boolean operator) throws IOException {
        host = new Host(world, zentazo, operator, 7);
        host.player.display = line -> {};
        return host;
    }

    /** What the player saw from the given line count on. */
    String seenSince(int from) {
        return String.join("\n", host.player.seen.subList(from, host.player.seen.size()));
    }

    @AfterEach
    void stop() {
        if (host != null) host.stop();
    }
}
