/*
 * Launches the bash board script with the given status bits, frequency and current, and blocks
 * until it prints its ready line so tests never send requests before it listens.
 */
package com.lanneno.becker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Runs the board stand-in (stubs/placa.sh, as root) at the address that surefire gives placa.ip. */
class Placa {

    /**
     * Errors are merged into the output and every line before the marker is echoed, so script
     * failures show in the test log; a stream that ends without the marker means the process
     * exited.
     */
    static Process start(String bits, String frequencia, String corrente) throws IOException {
        Process placa = new ProcessBuilder("bash", "stubs/placa.sh", bits, frequencia, corrente).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(placa.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.equals("placa pronta")) {
                return placa;
            }
            System.out.println(line);
        }
        throw new IOException("the board stand-in did not start");
    }

    static void stop(Process placa) throws InterruptedException {
        placa.destroy();
        // Waiting for exit keeps a later start from overlapping this process.
        placa.waitFor();
    }
}
