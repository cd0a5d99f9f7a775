/*
 * Opens the settings screen through the host and checks the text it shows for a fresh world. It
 * then uses the screen's buttons and slider and confirms through the status command that the
 * server's state changed.
 */
package com.zentazo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 15: the settings screen, opened as the mod list does, shows and changes the server's state. */
class SettingsScreenTest extends HostTestBase {
    @Test
    void screenShowsAndChangesTheServerState() throws Exception {
        start(true, true);
        assertTrue(host.openScreen("zentazo"));
        String t = host.screen.text();
        for (String s : new String[]{"Próxima renovación en 15:00", "Chunks — Overworld: 1", "Bioma actual: ",
                "Sin invasión en curso", "deslizador Repetir el mismo bioma: 10 %"})
            assertTrue(t.contains(s), s);
        // The ▶ mark appears only once an interval button has been clicked.
        assertFalse(t.contains("▶"), t);
        assertTrue(host.screen.click("Pausar"));
        host.settleScreen();
        assertTrue(host.screen.click("30 min"));
        host.settleScreen();
        t = host.screen.text();
        assertTrue(t.contains("botón Reanudar") && t.contains("botón ▶ 30 min"), t);
        assertTrue(host.screen.slide("Repetir el mismo bioma", 40));
        // The real-time wait and the two settles give the slider's value time to reach the server
        // before status is asked.
        Thread.sleep(450);
        host.settleScreen();
        host.settleScreen();
        int n = host.player.seen.size();
        host.command("/zentazo status");
        assertTrue(seenSince(n).contains("Intervalo 30 min | repetir 40% | quedan 900 s | en pausa"), seenSince(n));
        assertTrue(host.screen.click("Cerrar"));
        assertTrue(host.screen.isClosed());
    }
}
