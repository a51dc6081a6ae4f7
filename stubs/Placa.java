// Stand-in for the motor-control board (a device, not rebuilt): answers the app's UDP requests on
// port 5554 as the board does, keeping what the app writes until it stops. Run it through
// placa.sh; arguments: status bits, frequency (Hz) and current (A) that "10,10" reports.
// Replies go to the sender's port 6554 after a short pause, since the app binds that port only
// after sending, and end in ",C" as requests do: the app keeps its 64-byte buffer's zero padding,
// so the last field it reads must not be the last one sent.
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Calendar;

public class Placa {

    public static void main(String[] args) throws Exception {
        long offset = 0; // board clock minus this machine's clock, in ms
        int[][] slots = new int[21][2]; // slots[n] = {hour, minute} of slot n, 1..20
        String motor = "60,25,5,10,3"; // frequency, current in tenths, current time, time, attempts
        try (DatagramSocket socket = new DatagramSocket(5554)) {
            System.out.println("placa pronta");
            while (true) {
                DatagramPacket in = new DatagramPacket(new byte[256], 256);
                socket.receive(in);
                String[] f = new String(in.getData(), 0, in.getLength()).trim().split(",");
                String reply = f[0] + "," + f[1];
                try {
                    Calendar c = Calendar.getInstance();
                    switch (f[0] + "," + f[1]) {
                        case "10,10":
                            reply += "," + args[0] + "," + args[1] + "," + args[2];
                            break;
                        case "20,10":
                            c.setTimeInMillis(System.currentTimeMillis() + offset);
                            reply += "," + c.get(Calendar.HOUR_OF_DAY) + "," + c.get(Calendar.MINUTE) + "," + c.get(Calendar.SECOND)
                                    + "," + c.get(Calendar.DAY_OF_WEEK) + "," + c.get(Calendar.DAY_OF_MONTH)
                                    + "," + (c.get(Calendar.MONTH) + 1) + "," + c.get(Calendar.YEAR);
                            break;
                        case "20,11":
                            c.set(Integer.parseInt(f[8]), Integer.parseInt(f[7]) - 1, Integer.parseInt(f[6]),
                                    Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
                            offset = c.getTimeInMillis() - System.currentTimeMillis();
                            break;
                        case "30,10":
                            int n = Integer.parseInt(f[2]);
                            reply += "," + n + "," + slots[n][0] + "," + slots[n][1];
                            break;
                        case "30,11":
                            slots[Integer.parseInt(f[2])] = new int[]{Integer.parseInt(f[3]), Integer.parseInt(f[4])};
                            break;
                        case "40,10":
                            reply += "," + motor;
                            break;
                        case "40,11":
                            motor = String.join(",", f[2], f[3], f[4], f[5], f[6]);
                            break;
                        default:
                            continue;
                    }
                } catch (RuntimeException e) {
                    continue; // a malformed request or a slot out of 1..20 gets no reply
                }
                byte[] out = (reply + ",C").getBytes();
                Thread.sleep(100);
                socket.send(new DatagramPacket(out, out.length, in.getAddress(), 6554));
            }
        }
    }
}
