/*
 * Tests TelaStatus against a board process that always reports the same status bits, 60 Hz and 2.5
 * A. The first test follows the real poll: a worker thread waits for the board and posts the reply
 * to the main looper, which until() drives. The other tests pause the activity so no poll runs and
 * feed replies straight to atualizaString. until() is also used by SemPlacaTest.
 */
package com.lanneno.becker;

import static com.lanneno.becker.MainActivityTest.background;
import static com.lanneno.becker.MainActivityTest.idle;
import static com.lanneno.becker.TelaAjustesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TelaStatusTest {

    static Process placa;

    /**
     * The bits add up to 867, passed to the script as decimal text.
     */
    @BeforeClass
    public static void startBoard() throws Exception {
        // Automatic, forward, cable error, motor on, safety ok, reversing.
        placa = Placa.start(String.valueOf(1 + 2 + 32 + 64 + 256 + 512), "60", "2.5");
    }

    @AfterClass
    public static void stopBoard() throws Exception {
        Placa.stop(placa);
    }

    /** Lets a poll's own thread finish and its reply reach the main looper. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 60 rounds of 50 ms, about 3 s, then returns without failing so the next assertion
        // reports; each sleep gives the worker real time and idle(0) runs what it posted.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    @Test
    public void statusIsPolledEverySecondWhileShown() throws InterruptedException {
        ActivityController<TelaStatus> controller = Robolectric.buildActivity(TelaStatus.class).setup();
        TelaStatus tela = controller.get();
        until(() -> !text(tela.txt_frequencia).isEmpty());
        assertEquals("AUTOMÁTICO", text(tela.txt_manual_auto));
        // The automatic bit gives the highlighted background and the reversing bit, with the motor
        // on, gives RECUANDO.
        assertEquals(R.drawable.bordaligado, background(tela.txt_manual_auto));
        assertEquals("RECUANDO", text(tela.txt_direcao));
        assertEquals("FREQUÊNCIA: 60 Hz", text(tela.txt_frequencia));
        assertEquals("CORRENTE: 2.5 A", text(tela.txt_corrente));
        assertEquals(R.drawable.bordaligado, background(tela.text_avanca));
        assertEquals(R.drawable.desmarcado, background(tela.text_recua));
        // The cable error bit shows its warning; no reverse error bit and the safety ok bit leave
        // the other two hidden.
        assertEquals(View.VISIBLE, tela.text_cabo.getVisibility());
        assertEquals(View.GONE, tela.txt_erro_rev.getVisibility());
        assertEquals(View.GONE, tela.txt_seguranca.getVisibility());

        // Clearing the field, then one second of looper time, lets the next poll fire and fill it
        // again.
        tela.txt_frequencia.setText("");
        idle(1000);
        until(() -> !text(tela.txt_frequencia).isEmpty());
        assertEquals("FREQUÊNCIA: 60 Hz", text(tela.txt_frequencia));

        // While paused, three seconds of looper time and a real wait bring no new value, so
        // polling stops when the screen is not shown.
        controller.pause();
        tela.txt_frequencia.setText("");
        idle(3000);
        Thread.sleep(300);
        idle(0);
        assertEquals("", text(tela.txt_frequencia));
    }

    @Test
    public void statusBitsAreDecoded() {
        // Paused so no poll overwrites the replies fed by hand.
        TelaStatus tela = Robolectric.buildActivity(TelaStatus.class).setup().pause().get();
        // All bits clear: manual, motor off, cable warning hidden and the safety warning shown,
        // since its ok bit is clear.
        tela.atualizaString("10,10,0,0,0");
        assertEquals("MANUAL", text(tela.txt_manual_auto));
        assertEquals(R.drawable.desmarcado, background(tela.txt_manual_auto));
        assertEquals("DESLIGADO", text(tela.txt_direcao));
        assertEquals(R.drawable.bordadesligado, background(tela.txt_direcao));
        assertEquals(R.drawable.desmarcado, background(tela.text_avanca));
        assertEquals(View.GONE, tela.text_cabo.getVisibility());
        assertEquals(View.VISIBLE, tela.txt_seguranca.getVisibility());

        // Left, right, motor on, reverse error.
        tela.atualizaString("10,10," + (8 + 16 + 64 + 128) + ",30,1.25");
        assertEquals("AVANÇANDO", text(tela.txt_direcao));
        assertEquals(R.drawable.bordaligado, background(tela.text_esquerda));
        assertEquals(R.drawable.bordaligado, background(tela.text_direita));
        assertEquals(View.VISIBLE, tela.txt_erro_rev.getVisibility());
        // Current is shown to one decimal, 1.25 becoming 1.3.
        assertEquals("CORRENTE: 1.3 A", text(tela.txt_corrente));

        // Reversing counts only while the motor is on; a non-numeric field changes nothing.
        tela.atualizaString("10,10,512,0,0");
        assertEquals("DESLIGADO", text(tela.txt_direcao));
        tela.atualizaString("10,10,x,0,0");
        assertEquals("DESLIGADO", text(tela.txt_direcao));
    }

    @Test
    public void onlyFiveFailuresInARowCloseTheScreen() {
        TelaStatus tela = Robolectric.buildActivity(TelaStatus.class).setup().pause().get();
        for (int i = 0; i < 4; i++) {
            // The reply text "exp" counts as a failed poll.
            tela.atualizaString("exp");
        }
        // A good reply after four failures resets the count, so four more do not close the screen.
        tela.atualizaString("10,10,0,0,0");
        for (int i = 0; i < 4; i++) {
            tela.atualizaString("exp");
        }
        assertFalse(tela.isFinishing());
        // Only the fifth failure in a row closes it, with the connection error toast.
        tela.atualizaString("exp");
        assertEquals("Erro de conexão!", ShadowToast.getTextOfLatestToast());
        assertTrue(tela.isFinishing());
    }
}
