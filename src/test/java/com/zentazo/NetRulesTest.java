/*
 * Checks the rules the settings screen depends on by sending Net payloads through the host as a
 * client would. The codec test round-trips both payload types through one Netty buffer. The other
 * tests start a world, send actions with act, and then read the result in two places: Cycle.state
 * on the server, and Net.latest, the last sync the client holds. Editing rights come from
 * Net.canEdit, which here follows the server config file and the player's permission level.
 */
package com.zentazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The rules the settings screen rests on: Net's codecs, who may edit, what each action does. */
class NetRulesTest extends HostTestBase {
    /**
     * Runs the server's queued tasks right after sending, so the payload's handler has run before
     * the caller asserts on state.
     */
    private void act(int action, int value) {
        PacketDistributor.sendToServer(new Net.ActionPayload(action, value));
        host.server.runQueuedTasks();
    }

    @Test
    void payloadsReadBackWhatWasWritten() {
        ByteBuf b = Unpooled.buffer();
        Net.ActionPayload a = new Net.ActionPayload(Net.SET_REPEAT, -7);
        Net.ActionPayload.STREAM_CODEC.encode(b, a);
        // Eight bytes means both ints are written at a fixed four bytes each; as a varint, -7
        // alone would need five.
        assertEquals(8, b.readableBytes());
        assertEquals(a, Net.ActionPayload.STREAM_CODEC.decode(b));
        Net.SyncPayload s = new Net.SyncPayload(true, false, true, 2, 3, 4, 5, 6, 7, 8, 9, true, "jungla_ñ");
        Net.SyncPayload.STREAM_CODEC.encode(b, s);
        // EMPTY is written after s in the same buffer, so each decode must take exactly its own
        // bytes for both to read back in order and leave none.
        Net.SyncPayload.STREAM_CODEC.encode(b, Net.SyncPayload.EMPTY);
        assertEquals(s, Net.SyncPayload.STREAM_CODEC.decode(b));
        assertEquals(Net.SyncPayload.EMPTY, Net.SyncPayload.STREAM_CODEC.decode(b));
        assertEquals(0, b.readableBytes());
    }

    @Test
    void withEditingForOperatorsOnlyOthersSeeItReadOnlyButGoHome() throws Exception {
        start(true, false);
        assertTrue(Net.canEdit(host.player));
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/zentazo-server.toml"), "guiEveryoneCanEdit = false\n");
        host.restart();
        // With editing limited to operators, level 2 is the lowest that may edit and level 1 is
        // refused.
        host.player.setPermissionLevel(2);
        assertTrue(Net.canEdit(host.player));
        host.player.setPermissionLevel(1);
        assertFalse(Net.canEdit(host.player));
        host.openScreen("zentazo");
        String t = host.screen.text();
        assertTrue(t.contains("Solo lectura: no tienes permiso") && t.contains("botón Pausar (inactivo)")
                && t.contains("deslizador Intervalo: 15 min (inactivo)"), t);
        // Both actions from a read-only player are ignored: the cycle keeps running, and the sync
        // sent back still says canEdit is false.
        act(Net.SET_RUNNING, 0);
        act(Net.RESET_DEFAULTS, 0);
        assertTrue(Cycle.state.running);
        assertFalse(Net.latest.canEdit());
        // Going home is allowed even when read-only: from block 500.5 the player ends within 16
        // blocks of the origin on both axes.
        host.player.moveTo(500.5, 80, 500.5);
        assertTrue(host.screen.click("Ir al chunk"));
        host.settleScreen();
        assertTrue(Math.abs(host.player.getX()) < 16 && Math.abs(host.player.getZ()) < 16, "" + host.player.position());
    }

    @Test
    void actionsClampTheirValuesAndResetKeepsThePause() throws Exception {
        start(true, true);
        CycleState s = Cycle.state;
        act(Net.SET_INTERVAL, 0);
        // Interval 0 is clamped to 1 minute, and the 900 s countdown is cut to that minute, 60 s.
        assertEquals(List.of(1, 60), List.of(s.intervalMin, s.secondsLeft));
        act(Net.SET_INTERVAL, 999);
        // 999 is clamped to 240 minutes, yet the countdown stays at 60 s, so a longer interval
        // does not lengthen it.
        assertEquals(List.of(240, 60), List.of(s.intervalMin, s.secondsLeft));
        act(Net.SET_REPEAT, 101);
        act(Net.SET_TRADER, -1);
        act(Net.SET_INVASION, 250);
        assertEquals(List.of(100, 0, 100), List.of(s.repeatPct, s.traderChance, s.invasionChance));
        act(Net.SET_REPEAT, -3);
        act(Net.SET_TRADER, 101);
        act(Net.SET_INVASION, -9);
        assertEquals(List.of(0, 100, 0), List.of(s.repeatPct, s.traderChance, s.invasionChance));
        act(Net.SET_RUNNING, 0);
        assertFalse(Net.latest.running());
        s.secondsLeft = 5000;
        act(Net.RESET_DEFAULTS, 0);
        assertFalse(s.running);
        assertEquals(List.of(15, 10, 10, 10, 900),
                List.of(s.intervalMin, s.repeatPct, s.traderChance, s.invasionChance, s.secondsLeft));
        // NOW resumes a paused cycle and sets the countdown to 1 s.
        act(Net.NOW, 0);
        assertTrue(s.running && Net.latest.running());
        assertEquals(1, s.secondsLeft);
    }

    @Test
    void onANormalWorldTheScreenSaysSoAndActionsOnlyAnswer() throws Exception {
        start(false, true);
        Net.latest = Net.SyncPayload.EMPTY;
        host.openScreen("zentazo");
        // assertNotSame proves that opening the screen brought a fresh sync; its content still
        // equals EMPTY on a world that is not ZentaZo.
        assertNotSame(Net.SyncPayload.EMPTY, Net.latest);
        assertEquals(Net.SyncPayload.EMPTY, Net.latest);
        String t = host.screen.text();
        assertTrue(t.contains("Este mundo no se creó con el tipo de mundo ZentaZo") && t.contains("Ir al chunk (inactivo)"), t);
        host.player.moveTo(500.5, 80, 500.5);
        // GOTO_HOME on such a world leaves the player where it stood.
        act(Net.GOTO_HOME, 0);
        assertEquals(500.5, host.player.getX());
    }
}
