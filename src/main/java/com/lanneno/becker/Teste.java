/*
 * Decides whether any of 20 slots, held as parallel hour and minute arrays, is due at the time
 * stored in horas and minutos. Callers set that time first, through setHoras and setMinutos or
 * through the clock loop in checaHorarioLigar2. result compares one slot with the stored time,
 * using looser rules while ciclos_feitos is 0. checaHorarioLigar returns 1 when em_ciclo is 1 or
 * any slot matches, and 0 otherwise.
 */
package com.lanneno.becker;

import java.util.Calendar;

public class Teste {

    private byte[] HORA_LIB = {10, 11, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private byte[] MIN_LIB = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private int em_ciclo;
    byte ciclos_feitos = 0;
    private int horas, minutos;


    /**
     * Refreshes horas and minutos from the clock every second and never returns. Setting x to 99
     * ends the scan at the first slot that matches.
     */
    void checaHorarioLigar2() {
        while (true) {
            setHoras(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            setMinutos(Calendar.getInstance().get(Calendar.MINUTE));
            System.out.println(horas + ":" + minutos);
            int res = 0;
            for (int x = 0; x < 20; x++) {
                res = result(HORA_LIB[x], MIN_LIB[x]);
                System.out.println("res: " + res);
                if (res == 1) {
                    x = 99;
                }

            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    byte checaHorarioLigar() {
        if (em_ciclo == 1) {
            return 1;
        }
        int res = 0;
        for (int x = 0; x < 20; x++) {
            res = result(HORA_LIB[x], MIN_LIB[x]);
            if (res == 1) {
                return 1;
            }
        }
        return 0;
    }

    // Sem ciclos feitos, libera qualquer horário já passado; depois, só o horário exato
    byte result(byte hora_mem, byte minuto_mem) {
        if (ciclos_feitos == 0) {
            if (hora_mem < horas) {
                return 1;
            } else if (hora_mem > horas) {
                return 0;
            } else if (minuto_mem <= minutos) {
                return 1;
            } else {
                return 0;
            }
        } else if (hora_mem == horas && minuto_mem == minutos) {
            return 1;
        }
        return 0;
    }

    /**
     * Checks a window from the first hour and minute pair to the second, and an end of 0:00 turns
     * the check off. For a window of 8:15 to 10:30, 9:00 and 10:20 give 1, while 8:10 gives 0.
     */
    private int result(int hora_mem, int minuto_mem, int hora_mem1, int minuto_mem1) {
        if (hora_mem1 == 0 && minuto_mem1 == 0) {
            return 0;
        }
        if (horas > hora_mem && horas < hora_mem1) {
            System.out.println("if 1");
            return 1;
        } else if ((horas > hora_mem || horas == hora_mem) && horas == hora_mem1 && minutos <= minuto_mem1) {
            System.out.println("if 2");
            return 1;
        } else if (horas == hora_mem && horas < hora_mem1 && minutos >= minuto_mem) {
            System.out.println("if 3");
            return 1;
        }
        return 0;
    }

    public void setHoras(int horas) {
        this.horas = horas;
    }

    public void setMinutos(int minutos) {
        this.minutos = minutos;
    }

    /**
     * Runs one check with horas and minutos still at their default of 0 and prints the byte it
     * returns.
     */
    public static void main(String[] args) {
        Teste t = new Teste();
        System.out.println(t.checaHorarioLigar());
    }

}
