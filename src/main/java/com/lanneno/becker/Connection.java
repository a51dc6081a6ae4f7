/*
 * Performs one UDP request and reply exchange with a board. The message goes out from a socket
 * bound to local port 5554 to port 5554 at the board's address. That socket is then closed, and a
 * new one bound to port 6554 waits for the answer.
 */
package com.lanneno.becker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Connection {

    DatagramSocket placa_socket;
    DatagramSocket smart_socket;

    DatagramPacket send_packet;
    DatagramPacket receivePacket;

    InetAddress IPAddress;

    int portasmart = 5554,
        portaplaca = 6554;

    // Sends the message over UDP and waits up to one second for the board's reply; returns "exp" on failure.
    public String client(String message, String serverAddress){

        String chegou="";
        try {

            // Binding to the fixed port 5554 throws if that port is already bound, and that path
            // returns "exp".
            smart_socket = new DatagramSocket(portasmart);
            // The system property placa.ip, when set, replaces the board's address (runs and tests).
            IPAddress = InetAddress.getByName(System.getProperty("placa.ip", serverAddress));
            smart_socket.setReuseAddress(true);

            byte[] send_data = message.getBytes();

            // The destination port is the same number as the local sending port, 5554.
            send_packet = new DatagramPacket(send_data, send_data.length, IPAddress, portasmart);

            smart_socket.send(send_packet);
            // The reply socket is bound only after this close, and UDP drops datagrams sent to an
            // unbound port.
            smart_socket.close();

            byte receiveData[] = new byte[64];
            receivePacket = new DatagramPacket(receiveData, receiveData.length);

            placa_socket = new DatagramSocket(portaplaca);
            // If no reply comes, receive throws after 1000 ms, and the catch turns that into
            // "exp".
            placa_socket.setSoTimeout(1000);

            placa_socket.receive(receivePacket);

            if(receivePacket!=null){
                // The string covers all 64 bytes of the buffer rather than the received length,
                // and it is decoded with the platform charset.
                chegou = new String(receivePacket.getData());
            }

            placa_socket.close();
        }catch (Exception e){
            // Either socket may already be closed here, and closing a closed DatagramSocket does
            // nothing.
            try{
                if(smart_socket!=null){
                    smart_socket.close();
                }
                if(placa_socket!=null){
                    placa_socket.close();
                }
            }catch (Exception r){
                r.printStackTrace();
            }
            e.printStackTrace();
            return "exp";
        }
        return chegou;
    }

}
