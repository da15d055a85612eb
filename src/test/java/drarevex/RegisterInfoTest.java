/*
 * Runs RegisterInfo and the DataTransfer connector against RegistrationServer on loopback. It also
 * tests DataTransfer's frame reader against a bare ServerSocket on the same port. Before each
 * test, the DataTransfer singleton is freed so the next use connects afresh, and the server is
 * started through Play, which records its port in system properties. After each test the singleton
 * is freed again. awaitAnswer polls isConnecting for about three seconds. The frame tests write
 * bytes in chosen pieces and wait for two ContentPackages on the out queue.
 */
package drarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvato.kiemkhach.KiemKhachActivity;
import com.solvato.kiemkhach.Play;

import drarevex.connector.ContentPackage;
import drarevex.connector.DataTransfer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;



/** RegisterInfo and the connector against the registration server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RegisterInfoTest {

    private static int port;

    @Before
    public void startServer() throws Exception {
        // initialises KiemKhachActivity (its static Handler) on the test's looper thread before the pool thread reads it
        KiemKhachActivity.firstTime = true;
        DataTransfer.freeInstance();
        Play.server(true);
        // The recorded port is kept for the frame tests, which listen on it themselves once the
        // server is stopped.
        port = Integer.getInteger("drarevex.port");
    }

    @After
    public void freeConnection() {
        DataTransfer.freeInstance();
    }

    private static void awaitAnswer(RegisterInfo info) throws InterruptedException {
        // 300 polls of 10 ms give the answer about 3 s before the test fails.
        for (int i = 0; i < 300 && info.isConnecting(); i++) {
            Thread.sleep(10);
        }
        assertFalse("no answer", info.isConnecting());
    }

    @Test
    public void checkConnectionIsTrueAndTheIdCheckIsRefused() throws Exception {
        RegisterInfo info = new RegisterInfo(RuntimeEnvironment.getApplication(), ActiveDatabase.GAME_ID);
        assertTrue(info.checkConnection());
        awaitAnswer(info);
        // The server refuses the check with result 0, and firstTime stays as startServer set it.
        assertEquals(0, info.getResult());
        assertTrue(KiemKhachActivity.firstTime);
    }

    @Test
    public void isRegisterEndsRefused() throws Exception {
        RegisterInfo info = new RegisterInfo(RuntimeEnvironment.getApplication(), ActiveDatabase.GAME_ID);
        // isRegister returns true when it starts the request. The refusal shows only in the result
        // once the answer arrives.
        assertTrue(info.isRegister());
        awaitAnswer(info);
        assertEquals(0, info.getResult());
    }

    @Test
    public void withNoServerCheckConnectionIsFalse() throws Exception {
        Play.server(false);
        assertFalse(new RegisterInfo(RuntimeEnvironment.getApplication(), ActiveDatabase.GAME_ID).checkConnection());
        // the pool thread DataTransfer started before the failed connect ends as well
        for (int i = 0; i < 100 && poolRunning(); i++) {
            Thread.sleep(10);
        }
        assertFalse(poolRunning());
    }

    private static boolean poolRunning() {
        // Any thread with a DataTransfer$ThreadPool frame on its stack counts as the pool still
        // running.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(f -> f.getClassName().equals("drarevex.connector.DataTransfer$ThreadPool"));
    }

    @Test
    public void theReaderParsesTwoFramesArrivingInOneRead() throws Exception {
        // Both frames come in one write, so the reader must split them at the end of the first
        // frame.
        assertTwoFrames(new byte[] {2, '0', '1', -1, -1, 'a', (byte) 0xC0, (byte) 0x80,
                4, '0', '2', 3, 7, (byte) 0xE1, (byte) 0xBB, (byte) 0x9D, (byte) 0xC0, (byte) 0x80});
    }

    @Test
    public void theReaderJoinsFramesArrivingInPieces() throws Exception {
        // the type byte alone, then a frame cut inside its terminator, then the second frame
        assertTwoFrames(new byte[] {2}, new byte[] {'0', '1', -1, -1, 'a', (byte) 0xC0},
                new byte[] {(byte) 0x80, 4, '0', '2', 3, 7, (byte) 0xE1, (byte) 0xBB},
                new byte[] {(byte) 0x9D, (byte) 0xC0, (byte) 0x80});
    }

    private static void assertTwoFrames(byte[]... pieces) throws Exception {
        // Stopping the server frees the port. DataTransfer reads the host and port once per JVM,
        // so its next connection reaches this socket.
        Play.server(false);
        try (ServerSocket peer = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            // getInstance is called before accept so that the connection is already waiting.
            // Parsed frames land on the out queue.
            Vector queue = DataTransfer.getInstance().getOutQueue();
            try (Socket c = peer.accept()) {
                OutputStream out = c.getOutputStream();
                for (byte[] piece : pieces) {
                    out.write(piece);
                    out.flush();
                    // A 50 ms pause after each piece makes it likely that each piece arrives in
                    // its own read.
                    Thread.sleep(50);
                }
                // Up to 3 s is allowed for both frames to be parsed before the socket closes.
                for (int i = 0; i < 300 && queue.size() < 2; i++) {
                    Thread.sleep(10);
                }
            }
            assertEquals(2, queue.size());
            ContentPackage first = (ContentPackage) queue.get(0);
            ContentPackage second = (ContentPackage) queue.get(1);
            // The four fields are joined into one string, so one assertion shows the whole frame.
            assertEquals("2 1 -1 a", first.type + " " + first.appID + " " + first.segment + " " + first.data);
            assertEquals("4 2 3 \u1edd", second.type + " " + second.appID + " " + second.segment + " " + second.data);
        }
    }
}
