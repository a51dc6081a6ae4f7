package com.lanneno.becker;

/**
 * One of the board's start-time slots: slot number id starts the cycle at hr:min.
 */
public class Horario {

    int id, hr, min;

    public void setId(int id) {
        this.id = id;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setMin(int min) {
        this.min = min;
    }
}
