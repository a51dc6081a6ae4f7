/*
 * Tests Teste's check of whether a start-time slot is due, setting the clock through setHoras and
 * setMinutos instead of reading it. result() checks one slot time against that clock, and
 * checaHorarioLigar() checks the slot table, where ciclos_feitos and the private em_ciclo flag
 * change the outcome. The last test runs checaHorarioLigar2, which reads the real clock, and ends
 * it at its first printed line.
 */
package com.lanneno.becker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.TimeZone;

public class TesteTest {

    /**
     * JUnit builds a new instance per test, so each test gets a fresh Teste.
     */
    final Teste teste = new Teste();

    void at(int horas, int minutos) {
        teste.setHoras(horas);
        teste.setMinutos(minutos);
    }

    @Test
    public void mainPrintsTheAnswer() {
        // Output is captured and System.out restored in finally, even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Teste.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // At 00:00 with no cycle done, the empty slots (00:00) are due.
        assertEquals("1", printed.toString().trim());
    }

    @Test
    public void withNoCycleDoneAnySlotAlreadyPassedIsDue() {
        // Before any cycle a slot is due once its time has passed: at 12:05, slots at 10:00 and
        // 12:05 are due, 12:06 and 14:00 are not.
        at(12, 5);
        assertEquals(1, teste.result((byte) 10, (byte) 0));
        assertEquals(1, teste.result((byte) 12, (byte) 5));
        assertEquals(0, teste.result((byte) 12, (byte) 6));
        assertEquals(0, teste.result((byte) 14, (byte) 0));
    }

    @Test
    public void afterACycleOnlyTheExactMinuteOfASlotIsDue() {
        // After a cycle only an exact match counts: 10:00 and 14:00 match slots, 12:05 matches
        // none.
        teste.ciclos_feitos = 1;
        at(10, 0);
        assertEquals(1, teste.checaHorarioLigar()); // slot 0
        at(14, 0);
        assertEquals(1, teste.checaHorarioLigar()); // slot 2
        at(12, 5);
        assertEquals(0, teste.checaHorarioLigar());
    }

    @Test
    public void aRunningCycleIsDueAtOnce() throws Exception {
        teste.ciclos_feitos = 1;
        at(12, 5);
        // em_ciclo is private, so reflection sets it.
        java.lang.reflect.Field emCiclo = Teste.class.getDeclaredField("em_ciclo");
        emCiclo.setAccessible(true);
        emCiclo.setInt(teste, 1);
        assertEquals(1, teste.checaHorarioLigar());
    }

    @Test
    public void theLoopReadsTheClockInTwentyFourHours() {
        TimeZone zone = TimeZone.getDefault();
        PrintStream out = System.out;
        // Example: if the UTC hour is 9, the zone becomes GMT+5 and the local hour reads 14.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // A zone where it is now 14h; the loop's first line, the time it read, ends the loop.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - utc)));
        // Throwing from println stops the loop at its first printed line and hands that line to
        // the catch block.
        System.setOut(new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String x) {
                throw new IllegalStateException(x);
            }
        });
        try {
            teste.checaHorarioLigar2();
        } catch (IllegalStateException e) {
            // An hour of 14 or more holds only if the loop reads a 24-hour clock.
            assertTrue(e.getMessage(), Integer.parseInt(e.getMessage().split(":")[0]) >= 14);
        } finally {
            System.setOut(out);
            TimeZone.setDefault(zone);
        }
    }
}
