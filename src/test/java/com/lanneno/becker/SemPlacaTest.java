/*
 * Checks how the settings and status screens behave when no board answers, reusing the open, text,
 * idle and until helpers from the other test classes. The settings screen must report each failed
 * read or write yet stay open and keep its local buttons working, while the status screen must
 * keep polling off the main thread and close after its fifth failure.
 */
package com.lanneno.becker;

import static com.lanneno.becker.MainActivityTest.idle;
import static com.lanneno.becker.TelaAjustesTest.open;
import static com.lanneno.becker.TelaAjustesTest.text;
import static com.lanneno.becker.TelaStatusTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** With the board stand-in stopped (its network still up), every exchange fails. */
@RunWith(RobolectricTestRunner.class)
public class SemPlacaTest {

    @BeforeClass
    public static void stopBoard() throws Exception {
        // start() returns only after the ready line, so the stop comes after the script has
        // finished its setup.
        Placa.stop(Placa.start("0", "0", "0"));
    }

    @Test
    public void settingsShowTheErrorAndStayUsable() {
        TelaAjustes tela = open(3);
        assertEquals("Erro ao receber/gravar dados!", ShadowToast.getTextOfLatestToast());
        // The plus button still steps the field locally after a failed read, to 1 here.
        tela.bt_mais_freq.performClick();
        assertEquals("1", text(tela.text_frequencia));
        // Cleared so the next check sees only the toast that salvar3 produced.
        ShadowToast.reset();
        tela.salvar3(null);
        assertEquals("Erro ao receber/gravar dados!", ShadowToast.getTextOfLatestToast());
        assertFalse(tela.isFinishing());
    }

    @Test
    public void statusClosesAfterFiveFailedPolls() throws InterruptedException {
        TelaStatus tela = Robolectric.buildActivity(TelaStatus.class).setup().get();
        // For failures 1 to 4 the screen must stay open, and one second of looper time must take
        // under half a second of real time, which holds only if the main thread is not waiting on
        // the board.
        for (int falhas = 1; falhas < 5; falhas++) {
            int n = falhas;
            until(() -> tela.exp == n);
            assertFalse(tela.isFinishing());
            // The poll waits for the board on its own thread, not on the main one.
            long inicio = System.nanoTime();
            idle(1000);
            assertTrue(System.nanoTime() - inicio < 500_000_000L);
        }
        // The fifth failure closes the screen with the connection error toast.
        until(tela::isFinishing);
        assertEquals("Erro de conexão!", ShadowToast.getTextOfLatestToast());
        assertTrue(tela.isFinishing());
    }
}
