/*
 * Runs TelaAjustes against one board process started for the whole class, covering the board
 * clock, the start-time slots and the motor settings. open() goes through MenuAjustes so each
 * screen receives the intent a real button sends, then runs the looper once so the board's first
 * reply is shown. The board keeps what a test writes until stopBoard, so a later open(3) or slot
 * read in the same class sees earlier writes. Tests that change the default time zone restore it
 * in a finally block.
 */
package com.lanneno.becker;

import static com.lanneno.becker.MainActivityTest.click;
import static com.lanneno.becker.MainActivityTest.idle;
import static com.lanneno.becker.MainActivityTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TelaAjustesTest {

    /**
     * Shared by all tests in the class.
     */
    static Process placa;

    @BeforeClass
    public static void startBoard() throws Exception {
        placa = Placa.start("0", "0", "0");
    }

    @AfterClass
    public static void stopBoard() throws Exception {
        Placa.stop(placa);
    }

    /** Opens the settings screen from the menu's button for ajuste 1, 2 or 3. */
    static TelaAjustes open(int ajuste) {
        MenuAjustes menu = Robolectric.buildActivity(MenuAjustes.class).setup().get();
        click(screen(menu), new String[]{"RELÓGIO DA PLACA", "HORÁRIOS DE PARTIDA", "MOTOR"}[ajuste - 1]);
        // The menu's started intent carries the ajuste extra that selects which settings group
        // TelaAjustes shows.
        TelaAjustes tela = Robolectric.buildActivity(TelaAjustes.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        idle(0);
        return tela;
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** The phone's clock as the screen shows the board's, down to the hour. */
    static String phoneClock(TelaAjustes tela) {
        Calendar c = Calendar.getInstance();
        return tela.diaSemana(c.get(Calendar.DAY_OF_WEEK)) + ", " + c.get(Calendar.DAY_OF_MONTH) + "/"
                + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + ":";
    }

    @Test
    public void boardClockIsReadAndSetToThePhonesTime() {
        TelaAjustes tela = open(1);
        assertEquals("Dados recebidos!", ShadowToast.getTextOfLatestToast());
        assertTrue(text(tela.txt_horario_placa).startsWith(phoneClock(tela)));

        TimeZone zone = TimeZone.getDefault();
        // Shifting the default zone 5 hours (5 × 3,600,000 ms) ahead of the current offset makes
        // the phone's clock differ from the board's before it is written.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 5 * 3600000, "+5"));
        try {
            click(tela.layout_horario_placa, "GRAVAR HORÁRIO DO CELULAR");
            assertEquals("Dados Gravados!", ShadowToast.getTextOfLatestToast());
            tela = open(1);
            // After writing and reopening, the board's clock must read the shifted phone time,
            // followed by minutes and seconds.
            assertTrue(text(tela.txt_horario_placa).matches(phoneClock(tela) + "\\d+:\\d+"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void startTimeSlotsAreReadAndWritten() {
        TelaAjustes tela = open(2);
        assertEquals("Dados recebidos!", ShadowToast.getTextOfLatestToast());
        // Changing the slot fires its selection listener, which reads that slot from the board
        // once the looper runs.
        tela.spinner_horario.setSelection(4);
        idle(0);
        tela.spinner_horario_hr.setSelection(7);
        tela.spinner_horario_min.setSelection(45);
        click(tela.layout_horario, "GRAVAR");
        assertEquals("Dados Gravados!", ShadowToast.getTextOfLatestToast());

        // Slot 0 was never written, so it shows hour 0; going back to slot 4 must read 7:45 from
        // the board again.
        tela.spinner_horario.setSelection(0);
        idle(0);
        assertEquals(0, tela.spinner_horario_hr.getSelectedItemPosition());
        tela.spinner_horario.setSelection(4);
        idle(0);
        assertEquals(7, tela.spinner_horario_hr.getSelectedItemPosition());
        assertEquals(45, tela.spinner_horario_min.getSelectedItemPosition());

        // SAIR sits inside the first child of the screen's root, not directly in the root.
        click(((ViewGroup) screen(tela)).getChildAt(0), "SAIR");
        assertTrue(tela.isFinishing());
    }

    @Test
    public void motorSettingsAreReadSteppedAndWritten() {
        TelaAjustes tela = open(3);
        // These are the board's motor values before any write in this process.
        assertEquals("60 2.5 5 10 3", text(tela.text_frequencia) + " " + text(tela.text_corrente) + " "
                + text(tela.text_tempo_corrente) + " " + text(tela.text_tempo) + " " + text(tela.text_tentativas));
        // One step each: frequency +1, current −0.1, current time +1, time −1, attempts +1, giving
        // 61 2.4 6 9 4 after the board returns them.
        tela.bt_mais_freq.performClick();
        tela.bt_menos_corrente.performClick();
        tela.bt_mais_tempo_corrente.performClick();
        tela.bt_menos_tempo.performClick();
        tela.bt_mais_tenta.performClick();
        click(tela.layout_motor, "GRAVAR");
        assertEquals("Dados gravados!", ShadowToast.getTextOfLatestToast());

        tela = open(3);
        assertEquals("61 2.4 6 9 4", text(tela.text_frequencia) + " " + text(tela.text_corrente) + " "
                + text(tela.text_tempo_corrente) + " " + text(tela.text_tempo) + " " + text(tela.text_tentativas));
    }

    /**
     * Sets the field to from, clicks once and returns the new text, so each bound is tested from a
     * known value.
     */
    static String step(View button, TextView field, String from) {
        field.setText(from);
        button.performClick();
        return text(field);
    }

    @Test
    public void motorButtonsKeepTheirBounds() {
        TelaAjustes tela = open(3);
        // At the top and bottom of each range a click leaves the value unchanged.
        assertEquals("100", step(tela.bt_mais_freq, tela.text_frequencia, "100"));
        assertEquals("0", step(tela.bt_menos_freq, tela.text_frequencia, "0"));
        // The field is 0 from the line before, and a long click on plus takes it to 9.
        tela.bt_mais_freq.performLongClick();
        assertEquals("9", text(tela.text_frequencia));
        assertEquals("12.0", step(tela.bt_mais_corrente, tela.text_corrente, "12.0"));
        assertEquals("0.0", step(tela.bt_menos_corrente, tela.text_corrente, "0.0"));
        assertEquals("100", step(tela.bt_mais_tempo, tela.text_tempo, "100"));
        assertEquals("0", step(tela.bt_menos_tempo, tela.text_tempo, "0"));
        // Attempts and current time stop at 1, not at 0.
        assertEquals("1", step(tela.bt_menos_tenta, tela.text_tentativas, "1"));
        assertEquals("1", step(tela.bt_menos_tempo_corrente, tela.text_tempo_corrente, "1"));
    }

    @Test
    public void badRepliesShowAnError() {
        TelaAjustes tela = open(2);
        // Three fields is too few for a slot reply.
        tela.atualizaString("40,10,60");
        assertEquals("Erro ao receber/gravar dados!", ShadowToast.getTextOfLatestToast());
        // A non-numeric hour is a read error.
        tela.atualizaString("30,10,1,x,0,C");
        assertEquals("Erro ao receber/gravar dados!", ShadowToast.getTextOfLatestToast());
        // Hour 24 parses but is out of range, so the reply is reported as invalid rather than as
        // an error.
        tela.atualizaString("30,10,1,24,0,C");
        assertEquals("Dados recebidos inválidos!", ShadowToast.getTextOfLatestToast());
    }
}
