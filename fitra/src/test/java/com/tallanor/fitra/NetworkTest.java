/*
 * Runs the real FiTraService, started by launch(), against a peer played by plain sockets on
 * loopback. UDP announcements sent to sharedclasses.uport make the app list a device. Sockets on
 * sharedclasses.tport and on a port the app names in a message's count field carry the TCP side,
 * in which every message is a TcpMessage serialized with byteutils. Each test calls launch() and
 * then network(true) before any peer talks, because the service's sockets exist only while the
 * network is up. The assertions on mesType follow the order the app answers in: a request, a reply
 * carrying a port, then per-file headers and replies.
 */
package com.tallanor.fitra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import fenlanix.byteutils;
import fenlanix.sharedclasses;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

/** Devices, send, receive, network: the app's real service and a peer on loopback. */
public class NetworkTest extends FitraTestBase {
    static final String PAC = "com.tallanor.fitra";

    @After
    public void networkDown() {
        network(false);
    }

    static sharedclasses.TcpMessage mes(int type) {
        sharedclasses.TcpMessage m = new sharedclasses.TcpMessage();
        m.packagename = PAC;
        m.mesType = type;
        return m;
    }

    /**
     * A single read into a 2048-byte buffer must hold one whole serialized message. Asserting more
     * than 0 bytes makes a connection the app has closed fail here, instead of deserializing an
     * empty buffer.
     */
    static sharedclasses.TcpMessage read(InputStream in) throws Exception {
        byte[] buf = new byte[2048];
        assertTrue(in.read(buf) > 0);
        return (sharedclasses.TcpMessage) byteutils.convObjFromBytes(buf);
    }

    /** A device announcing itself from loopback, as another FiTra would. */
    static void announce(DatagramSocket peer) throws Exception {
        // The peer's own socket is bound to an ephemeral loopback port, and the packet goes to
        // uport, where the app's UDP socket listens once the network is up.
        sharedclasses.UdpMessage um = new sharedclasses.UdpMessage();
        um.packagename = PAC;
        um.data = new sharedclasses.DevId();
        um.data.devModel = "peer pc";
        um.data.ipStr = "127.0.0.1";
        um.data.ip = byteutils.ByteArToIp(InetAddress.getLoopbackAddress().getAddress());
        um.data.type = sharedclasses.DESK;
        um.data.mac = 42;
        byte[] b = byteutils.convToBytes(um);
        peer.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), sharedclasses.uport));
    }

    @Test
    public void networkUpStartsListeningDownStops() throws Exception {
        launch();
        assertNotNull(MainActivity.ibinder);
        // Before network(true) the service has no UDP socket at all.
        assertNull(MainActivity.ibinder.getUdpSocket());
        network(true);
        assertEquals(ma.getString(R.string.network_available), ShadowToast.getTextOfLatestToast());
        assertNotNull(MainActivity.ibinder.getUdpSocket());
        assertNotNull(ma.discovery);
        network(false);
        assertEquals(ma.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        // After the network goes down, the socket object is still returned but is closed, while
        // discovery is set back to null.
        assertTrue(MainActivity.ibinder.getUdpSocket().isClosed());
        assertNull(ma.discovery);
    }

    @Test
    public void deviceIsListedSelectedAsTargetAndDropsOffWhenSilent() throws Exception {
        launch();
        // The interval is shortened before the network comes up. That way the peer, once silent,
        // drops off within waitFor's 30-second limit.
        service.interval = 200;
        network(true);
        ma.findViewById(R.id.button_first).performClick();
        idle();
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The loop ends only when interrupt() hits sleep or send and the exception is caught.
            // The socket itself is closed afterwards by the try-with-resources.
            Thread talking = new Thread(() -> {//the peer announces itself, as a device does, until it goes silent
                try {
                    while (true) {
                        announce(peer);
                        Thread.sleep(100);
                    }
                } catch (Exception silent) {
                }
            });
            talking.start();
            RecyclerView devs = ma.findViewById(R.id.devView);
            waitFor(() -> laidOut(devs).getAdapter().getItemCount() == 1);
            assertEquals("peer pc", ((TextView) row(devs, 0).findViewById(R.id.name_text)).getText().toString());
            // With a file picked but no target chosen, fabEnable leaves the button disabled. Only
            // the row click at 522 sets targid and enables it.
            FiTraService.files.add(new MainActivity.FileInf());
            ma.fabEnable();
            assertFalse(ma.fab.isEnabled());
            row(devs, 0).performClick();
            assertEquals("peer pc", FiTraService.targid.devModel);
            assertTrue(ma.fab.isEnabled());

            talking.interrupt();
            talking.join();
            // The silent device leaves MainActivity.clients, and losing the target disables the
            // send button again.
            waitFor(() -> MainActivity.clients.isEmpty() && !ma.fab.isEnabled());
        }
    }

    /** The peer holds the app's TCP port, so the app's own listener stays unbound: the peer receives. */
    @Test
    public void sendShowsCountdownProgressAndDoneAndCanBeCancelled() throws Exception {
        // Holding tport keeps the app's listener from binding, so only the peer receives on it.
        // The data socket takes any free port, which the test then hands to the app in
        // ready.count.
        try (ServerSocket control = new ServerSocket(sharedclasses.tport); ServerSocket data = new ServerSocket(0)) {
            launch();
            network(true);
            sharedclasses.DevId peer = new sharedclasses.DevId();
            peer.ipStr = "127.0.0.1";
            peer.devModel = "peer pc";
            MainActivity.clients.add(peer);
            FiTraService.targid = peer;
            File f = BrowseTest.file(ma.getFilesDir(), "a.bin");
            Files.write(f.toPath(), new byte[100_000]);
            MainActivity.FileInf inf = new MainActivity.FileInf();
            inf.name = "a.bin";
            inf.file = f;
            inf.size = f.length();
            FiTraService.files.add(inf);
            // The file grows from 100,000 to 100,005 bytes after it was picked. The request still
            // announces 100,000 at 561, and 579 shows that only those bytes are streamed.
            Files.write(f.toPath(), new byte[5], StandardOpenOption.APPEND);//grown since it was picked
            ma.fabEnable();
            ma.fab.performClick();
            idle();
            assertEquals("peer pc", ((TextView) dialog().getDialog().findViewById(R.id.textViewDev)).getText().toString());
            assertEquals("1", ((TextView) dialog().getDialog().findViewById(R.id.textViewFilesNum)).getText().toString());
            press(R.id.buttonOk);

            Socket c = control.accept();
            sharedclasses.TcpMessage req = read(c.getInputStream());
            assertEquals(0, req.mesType);
            assertEquals(100_000, req.dataSize);
            TextView progr = dialog().getDialog().findViewById(R.id.textViewProgr);
            // Once the countdown shows a number, advancing the main looper's clock 2 seconds
            // lowers it by exactly 2, for example from 60 to 58.
            waitFor(() -> progr.length() > 0);//the countdown's first second is shown
            int shown = Integer.parseInt(progr.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(String.valueOf(shown - 2), progr.getText().toString());

            // A type-4 reply with the data socket's port in count tells the app where to connect.
            // The same message is reused for the third send at 618.
            sharedclasses.TcpMessage ready = mes(4);
            ready.count = data.getLocalPort();
            c.getOutputStream().write(byteutils.convToBytes(ready));
            Socket d = data.accept();
            sharedclasses.TcpMessage head = read(d.getInputStream());
            assertEquals("a.bin", head.devName);
            // The app sends the file's bytes only after this second type-4 message, whose count is
            // 4096.
            sharedclasses.TcpMessage go = mes(4);
            go.count = 4096;
            d.getOutputStream().write(byteutils.convToBytes(go));
            byte[] got = d.getInputStream().readNBytes(100_000);
            assertArrayEquals(new byte[100_000], got);
            // The app closes the data connection right after the announced 100,000 bytes, so the 5
            // appended bytes never go out.
            assertEquals(-1, d.getInputStream().read());//the announced size alone
            ProgressBar bar = dialog().getDialog().findViewById(R.id.progressBar);
            waitFor(() -> ((Button) dialog().getDialog().findViewById(R.id.buttonCancelTrans)).getText()
                    .toString().equals(ma.getString(R.string.ok)));
            assertEquals(100, bar.getProgress());
            // Once the dialog reads OK, the peer's final type-3 message on the control connection
            // lets the send finish before the dialog is closed.
            c.getOutputStream().write(byteutils.convToBytes(mes(3)));
            SendDialog closed = dialog();
            press(R.id.buttonCancelTrans);
            assertNull(dialog());
            // The text is captured from the dismissed dialog. A synchronous PROGRESS_ACTION
            // broadcast must leave it unchanged, which shows the receiver was unregistered on
            // close.
            String before = closed.tvProgr.getText().toString();
            LocalBroadcastManager.getInstance(ma).sendBroadcastSync(new Intent(SendDialog.PROGRESS_ACTION).putExtra("progress", 7));
            assertEquals(before, closed.tvProgr.getText().toString());//a closed dialog no longer listens
            c.close();
            d.close();

            // the next send is cancelled by the user while it waits
            waitFor(() -> MainActivity.ibinder.getStatus() == 0);
            // The file list and the target from the first send remain, so the button sends again
            // without being set up anew.
            ma.fab.performClick();
            idle();
            press(R.id.buttonOk);
            Socket c2 = control.accept();
            assertEquals(0, read(c2.getInputStream()).mesType);
            press(R.id.buttonCancelTrans);
            waitFor(() -> dialog() == null);
            assertEquals(ma.getString(R.string.operation_aborted), ShadowToast.getTextOfLatestToast());
            // Cancelling while the app waits for the peer's reply closes the control connection,
            // which the peer reads as end of stream.
            assertEquals(-1, c2.getInputStream().read());

            // a file deleted after it was picked stops the send, which ends as aborted, not done
            waitFor(() -> MainActivity.ibinder.getStatus() == 0);
            MainActivity.FileInf gone = new MainActivity.FileInf();
            gone.name = "gone.bin";
            gone.file = new File(ma.getFilesDir(), "gone.bin");
            gone.size = 10;
            // Putting the missing file at index 0 makes it the first one sent. Its size of 10 is
            // invented, since the file does not exist on disk.
            FiTraService.files.add(0, gone);
            ma.fab.performClick();
            idle();
            press(R.id.buttonOk);
            Socket c3 = control.accept();
            read(c3.getInputStream());
            c3.getOutputStream().write(byteutils.convToBytes(ready));
            Socket d3 = data.accept();
            d3.setSoTimeout(10000);
            assertEquals("gone.bin", read(d3.getInputStream()).devName);
            d3.getOutputStream().write(byteutils.convToBytes(go));
            // After the missing file's header, the app closes the data connection instead of going
            // on to a.bin.
            assertEquals(-1, d3.getInputStream().read());//no other file's header in its place
            waitFor(() -> dialog() == null);
            assertEquals(ma.getString(R.string.operation_aborted), ShadowToast.getTextOfLatestToast());
            // Closing the control socket lets the service's send thread end. Waiting for that
            // thread keeps it from running into the next test.
            c3.close();//the peer hangs up: this send ends here, not in the next test
            waitFor(() -> !service.tcpST.isAlive());
        }
    }

    /**
     * Waits until the app's listener thread sits in accept(), so the connection is not refused. It
     * then sends a type-0 request announcing count files with size bytes in total, from a
     * desktop-type device named dev.
     */
    static Socket request(String dev, int count, long size) throws Exception {
        waitFor(() -> accepting(MainActivity.ibinder.getService().tcpLT));
        Socket s = new Socket(InetAddress.getLoopbackAddress(), sharedclasses.tport);
        sharedclasses.TcpMessage req = mes(0);
        req.devName = dev;
        req.count = count;
        req.dataSize = size;
        req.type = sharedclasses.DESK;
        s.getOutputStream().write(byteutils.convToBytes(req));
        return s;
    }

    /** After the user's OK: connects to the port the app answered on c and sends a file's header. */
    static Socket header(Socket c, String name, long size) throws Exception {
        // The app's reply on the control socket carries the data port in count. A type-1 header
        // then names the first file and its byte size.
        Socket d = new Socket(InetAddress.getLoopbackAddress(), read(c.getInputStream()).count);
        d.setSoTimeout(10000);
        sharedclasses.TcpMessage head = mes(1);
        head.devName = name;
        head.dataSize = size;
        d.getOutputStream().write(byteutils.convToBytes(head));
        return d;
    }

    @Test
    public void acceptedFilesLandInDownloads() throws Exception {
        launch();
        network(true);
        // The existing b.txt and readme in Downloads make the received copies come out as b(0).txt
        // and readme(0). c.bin has no clash and keeps its name.
        File old = BrowseTest.file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "b.txt");
        BrowseTest.file(old.getParentFile(), "readme");
        byte[] data = DesktopPeerTest.random(2000);
        try (Socket c = request("peer pc", 3, 2L * data.length)) {
            waitFor(() -> dialog() != null);
            assertEquals("peer pc", ((TextView) dialog().getDialog().findViewById(R.id.textViewDev)).getText().toString());
            press(R.id.buttonOk);
            sharedclasses.TcpMessage ready = read(c.getInputStream());
            assertEquals(4, ready.mesType);
            try (Socket d = new Socket(InetAddress.getLoopbackAddress(), ready.count)) {
                d.setSoTimeout(10000);
                OutputStream out = d.getOutputStream();
                // For each file the peer sends a header, waits for the app's type-4 reply, and
                // then sends the bytes. The empty b.txt therefore sends no bytes after its reply.
                for (Object[] f : new Object[][]{{"b.txt", new byte[0]}, {"c.bin", data}, {"readme", data}}) {//an empty file, then larger ones
                    sharedclasses.TcpMessage head = mes(1);
                    head.devName = (String) f[0];
                    head.dataSize = ((byte[]) f[1]).length;
                    out.write(byteutils.convToBytes(head));
                    assertEquals(4, read(d.getInputStream()).mesType);
                    out.write((byte[]) f[1]);
                }
                // After the last file, the app sends type 3 on the data connection and then on the
                // control connection.
                assertEquals(3, read(d.getInputStream()).mesType);
            }
            assertEquals(3, read(c.getInputStream()).mesType);
        }
        assertArrayEquals(new byte[0], Files.readAllBytes(new File(old.getParentFile(), "b(0).txt").toPath()));
        assertArrayEquals(data, Files.readAllBytes(new File(old.getParentFile(), "c.bin").toPath()));
        assertArrayEquals(data, Files.readAllBytes(new File(old.getParentFile(), "readme(0)").toPath()));//no extension
        waitFor(() -> ((ProgressBar) dialog().getDialog().findViewById(R.id.progressBar)).getProgress() == 100);

        press(R.id.buttonCancelTrans);
        // Two files with 0 bytes in total check that an all-empty transfer still completes.
        try (Socket c = request("peer pc", 2, 0)) {//empty files only: 0 bytes in all
            c.setSoTimeout(10000);
            waitFor(() -> dialog() != null);
            press(R.id.buttonOk);
            try (Socket d = header(c, "empty", 0)) {
                assertEquals(4, read(d.getInputStream()).mesType);
                sharedclasses.TcpMessage head = mes(1);
                head.devName = "empty2";
                // The second header sets only a name, so dataSize keeps the new message's default.
                d.getOutputStream().write(byteutils.convToBytes(head));
                assertEquals(4, read(d.getInputStream()).mesType);
            }
            assertEquals(3, read(c.getInputStream()).mesType);
        }
        assertTrue(new File(old.getParentFile(), "empty2").exists());
    }

    @Test
    public void receiveAbortedBySenderCancelledBeforeDataOrFailingEnds() throws Exception {
        launch();
        network(true);
        // A type-2 message from the sender, arriving while the dialog still waits for the user,
        // closes the dialog and shows the aborted toast.
        try (Socket c = request("peer pc", 1, 10)) {//the sender aborts before the user accepts
            waitFor(() -> dialog() != null);
            c.getOutputStream().write(byteutils.convToBytes(mes(2)));
            waitFor(() -> dialog() == null);
            assertEquals(ma.getString(R.string.operation_aborted), ShadowToast.getTextOfLatestToast());
        }
        try (Socket c = request("peer pc", 1, 10)) {//the user cancels before the data connection
            waitFor(() -> dialog() != null);
            press(R.id.buttonOk);
            assertEquals(4, read(c.getInputStream()).mesType);
            press(R.id.buttonCancelTrans);
            // Cancelling after the app has replied with its data port closes the control
            // connection.
            assertEquals(-1, c.getInputStream().read());
        }
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Nothing is written to Downloads in this test, so deleting it removes the directory
        // itself. The app then cannot create a.txt and closes the data connection at 727.
        downloads.delete();//the received file cannot be made
        try (Socket c = request("peer pc", 1, 10)) {
            waitFor(() -> dialog() != null);
            press(R.id.buttonOk);
            try (Socket d = header(c, "a.txt", 10)) {
                assertEquals(-1, d.getInputStream().read());
            }
        }
    }

    @Test
    public void requestDeclinedByCancelByTimeoutAndByTheNotification() throws Exception {
        launch();
        network(true);
        // Each of the three requests ends with the app answering type 5. The first decline comes
        // from the dialog's cancel button.
        try (Socket c = request("peer pc", 2, 10)) {
            waitFor(() -> dialog() != null);
            press(R.id.buttonCancel);
            assertEquals(5, read(c.getInputStream()).mesType);
        }
        waitFor(() -> dialog() == null);
        try (Socket c = request("peer pc", 2, 10)) {
            // Waiting until timeToCancel is set ensures the countdown has started. Only then does
            // advancing the clock by 61 seconds, one past the 60, make it expire.
            waitFor(() -> dialog() != null && service.tcpLT.timeToCancel > 0);//the 60 s countdown runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals(5, read(c.getInputStream()).mesType);
        }
        waitFor(() -> dialog() == null);
        try (Socket c = request("peer pc", 2, 10)) {
            waitFor(() -> dialog() != null);
            // A broadcast from the notification's button with receive set to false declines the
            // same way the dialog's cancel button does.
            ma.sendBroadcast(new Intent(FiTraService.ACT_NOTIF_BUTTON).putExtra("receive", false));
            idle();
            assertEquals(5, read(c.getInputStream()).mesType);
        }
        waitFor(() -> dialog() == null);
        // The listener returning to accept() shows that each peer's hang-up after a decline was
        // read. No aborted toast may have appeared, so a decline followed by a hang-up does not
        // count as an abort.
        waitFor(() -> accepting(service.tcpLT));//the peer's hang-ups after each decline are read
        idle();
        assertFalse(ShadowToast.showedToast(ma.getString(R.string.operation_aborted)));
    }
}
