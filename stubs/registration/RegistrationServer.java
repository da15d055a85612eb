/*
 * Stand-in for the registration (licence) server that drarevex.RegisterInfo talks to; the real server can't be had.
 * Written from the client's side (drarevex.connector.ReaderThread and ClientConnector): a small loopback server
 * that reads frames [type][text][0xC0 0x80] and answers each text frame with a type-2 frame for the request's app
 * id (its first two bytes) whose text is "0". It is a licence server, so it always refuses. Both segment bytes of
 * the answer are 0xFF (-1, the last piece) so RegisterInfo ends its read.
 *
 * Start: java -cp <classes> registration.RegistrationServer <port>   and run the game with
 *        -Ddrarevex.host=127.0.0.1 -Ddrarevex.port=<port>.  Tests use start(port) and stop().
 */
package registration;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistrationServer {

    private ServerSocket server;
    private Thread acceptThread;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        RegistrationServer s = new RegistrationServer();
        System.out.println("registration server stand-in on 127.0.0.1:" + s.start(Integer.parseInt(args[0])));
        s.acceptThread.join();
    }

    /** Listens on the loopback port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::accept, "registration-server");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return server.getLocalPort();
    }

    /** Stops listening and closes every open connection. */
    public void stop() throws IOException {
        server.close();
        try {
            // The port is only free once the blocked accept has returned.
            acceptThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket c : clients) {
            c.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket c = server.accept();
                clients.add(c);
                Thread t = new Thread(() -> serve(c), "registration-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void serve(Socket c) {
        try (c) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int prev = -1;
            int b;
            while ((b = in.read()) != -1) {
                if (prev == 0xC0 && b == 0x80) {
                    byte[] f = frame.toByteArray(); // type, app id (2 bytes), text ..., 0xC0
                    // text types as ReaderThread reads them, with the whole header (type, app id, 2 bytes)
                    if (f.length > 5 && (f[0] == 2 || f[0] == 4 || f[0] == 5)) {
                        out.write(new byte[] {2, f[1], f[2], -1, -1, '0', (byte) 0xC0, (byte) 0x80});
                        out.flush();
                    }
                    frame.reset();
                    prev = -1;
                    continue;
                }
                frame.write(b);
                prev = b;
            }
        } catch (IOException e) {
            // connection closed
        }
        clients.remove(c);
    }
}
