/*
 * Starts the host, asks for status and checks that server ticks reach the cycle's countdown.
 */
package com.zentazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 1: the @Mod class registers the commands and the cycle's handlers. */
class ModStartTest extends HostTestBase {
    @Test
    void commandAnswersAndTicksReachTheCycle() throws Exception {
        start(true, true);
        host.command("/zentazo status");
        assertTrue(seenSince(0).contains("Intervalo 15 min | repetir 10% | quedan 900 s"));
        // Twenty ticks are one second at the game's 20 ticks per second, so the 900 s countdown
        // drops to 899.
        host.tick(20, false);
        assertEquals(899, Cycle.state.secondsLeft);
    }
}
