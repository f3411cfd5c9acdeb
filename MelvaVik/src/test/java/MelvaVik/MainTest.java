/*
 * Runs end-to-end JUnit 4 tests against one running program that the class setup starts through
 * main. The tests share that program, so they run in name order. Each one leaves the program idle
 * and ready for the next. Helper methods play the remote device. request, send and receive drive
 * the transfer messages over TCP. choose drives the real file chooser. waitFor and edt poll and
 * read Swing state on the event thread. The tests use message type 0 for a request, 1 for a file
 * header and 4 for acceptance. The senders' own comments mark 2 as cancel and 5 as decline, and 3
 * is answered with the done status.
 */
package MelvaVik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fenlanix.byteutils;
import fenlanix.sharedclasses;
import java.awt.Frame;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The desktop program as main() starts it, with logging on, on free ports; the test plays the other
 * device with fenlanix's messages: over UDP, hearing udpST's real broadcasts (so run it in a network
 * namespace, as CI does) and answering from a second loopback address, over TCP on loopback.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {
    /**
     * j3 checks that the program's announcements carry this exact package name.
     */
    static final String PN = "com.tallanor.fitra";
    static final InetAddress LO = InetAddress.getLoopbackAddress();
    static Main m;
    static File home, dl;
    static DatagramSocket peerU;
    static ServerSocket peerT;
    static int uport, tport;
    /**
     * Sends to this device go to the loopback address, on the port set by sendTo.
     */
    static sharedclasses.DevId peer = new sharedclasses.DevId();//the TCP peer, as a device the list offers
    /**
     * Filled by the default handler installed in start. j5 checks that it is still null.
     */
    static Throwable crash;//an exception that ended one of the program's threads

    @BeforeClass
    public static void start() throws Exception {
        // Catches any thread that ends with an exception and has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
        home = Files.createTempDirectory("melvavik").toFile();
        dl = new File(home, "Downloads");
        System.setProperty("user.home", home.getPath());
        peerU = new DatagramSocket(0);
        // A ten-second timeout makes j3's receive fail instead of hanging.
        peerU.setSoTimeout(10000);
        // Free ports are found by binding port 0 and closing the socket again, so the program can
        // bind the same numbers.
        try (DatagramSocket u = new DatagramSocket(0); ServerSocket t = new ServerSocket(0)) {
            sharedclasses.uport = uport = u.getLocalPort();
            sharedclasses.tport = tport = t.getLocalPort();
        }
        // Returns only after the window and service exist, because main waits on the event thread.
        Main.main(new String[]{"log"});
        sharedclasses.uport = peerU.getLocalPort();//the program binds uport, udpST announces to the peer's port
        // Finds the program's window among the open frames.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof Main) {
                m = (Main) f;
            }
        }
        // Speeds up announcements and dropping: a silent device is removed after about 600 ms.
        m.service.interval = 200;
        waitFor(() -> m.netLable.getText().equals(str("available")) && accepting(m.service.tcpLT));//listening on tport
        peerT = new ServerSocket(0, 5, LO);
        peerT.setSoTimeout(10000);
        // The program's sends will now reach peerT.
        sendTo(peerT.getLocalPort());
        peer.devModel = "peer";
        peer.ipStr = LO.getHostAddress();
    }

    @Test
    public void j2_windowShowsNetworkStateAndIp() throws Exception {
        String ip = FiTraService.selfid.ipStr;
        // The program's own address must be a real, non-loopback interface address.
        assertFalse(InetAddress.getByName(ip).isLoopbackAddress());
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));
        // The IP label shows the "ip" text followed directly by the address.
        assertTrue(edt(() -> m.isShowing() && m.ipLable.getText().equals(str("ip") + ip)));
        assertTrue(dl.isDirectory());
        assertEquals(dl.getPath(), m.service.downloadDir);
    }

    @Test
    public void j3_announcesItselfListsPeersAndDropsSilentOnes() throws Exception {
        byte[] b = new byte[2048];
        // Receives a real udpST broadcast, sent to peerU's port because of the uport switch in
        // start.
        peerU.receive(new DatagramPacket(b, b.length));
        sharedclasses.UdpMessage got = (sharedclasses.UdpMessage) byteutils.convObjFromBytes(b);
        assertEquals(PN, got.packagename);
        assertEquals(FiTraService.selfid.ipStr, got.data.ipStr);

        // A second loopback address, which on Linux also routes to the loopback interface.
        InetAddress lo2 = InetAddress.getByName("127.0.0.2");
        sharedclasses.UdpMessage um = new sharedclasses.UdpMessage();
        um.packagename = PN;
        um.data = new sharedclasses.DevId();
        um.data.devModel = "phone";
        um.data.ipStr = lo2.getHostAddress();
        um.data.ip = byteutils.ByteArToIp(lo2.getAddress());
        byte[] out = byteutils.convToBytes(um);
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(lo2, 0))) {
            // Resends every 100 ms, at most 100 times, until the device shows up in the list.
            for (int i = 0; i < 100 && edt(() -> m.devListModel.isEmpty()); i++) {
                s.send(new DatagramPacket(out, out.length, LO, uport));
                Thread.sleep(100);
            }
        }
        assertEquals("phone   " + lo2.getHostAddress(), edt(() -> {
            // Selecting the row sets FiTraService.targid through the selection listener.
            m.devList.setSelectedIndex(0);
            return ((JLabel) m.devList.getCellRenderer().getListCellRendererComponent(m.devList, m.devListModel.get(0), 0, true, false)).getText();
        }));
        assertEquals("phone", FiTraService.targid.devModel);
        // With no more packets, dlchecker drops the phone.
        waitFor(() -> m.devListModel.isEmpty());

        choose(file("v.txt", "v".getBytes()));//Send to the device that has dropped off does nothing
        assertFalse(edt(() -> {
            m.sendBtn.doClick();
            return m.sendTimer.isRunning();
        }));
        assertFalse(edt(() -> m.cancelBtn.isVisible()));
    }

    @Test
    public void j4_cancelBeforeAcceptEndsTheRequest() throws Exception {//before any receive has begun
        try (Socket c = request(1, 10)) {//the peer cancels before this program accepts
            write(c, msg(2, 0));
            // -1 means the program closed the request connection.
            assertEquals(-1, c.getInputStream().read());
        }
        waitFor(() -> m.statusLable.getText().equals(str("err2")) && !m.service.foreground);
    }

    @Test
    public void j4_sendsFilesAndCancelsWithoutAnswer() throws Exception {
        // Five text bytes and 200000 random ones.
        File a = file("a.txt", "hello".getBytes()), b = file("b.bin", random(200000));
        choose(a, b);
        Files.write(a.toPath(), "!".getBytes(), StandardOpenOption.APPEND);//grown since it was picked: the announced size goes
        try (Socket c = send(); ServerSocket ds = new ServerSocket(0, 1, LO)) {
            try (Socket o = new Socket(LO, tport)) {//another device's request meanwhile: busy, this send goes on
                write(o, msg(0, 1));
                // A second request during a send is answered with type 5.
                assertEquals(5, read(o).mesType);
            }
            // The listener is back in accept, ready for further requests.
            waitFor(() -> accepting(m.service.tcpLT));
            assertTrue(edt(() -> m.cancelBtn.isVisible() && m.service.foreground && m.statusLable.getText().equals(" ")));
            // Accepts the request and passes the test's data port in count.
            write(c, msg(4, ds.getLocalPort()));
            try (Socket d = ds.accept()) {
                for (File f : new File[]{a, b}) {
                    sharedclasses.TcpMessage h = read(d);
                    assertEquals(f.getName(), h.devName);
                    write(d, msg(4, 65536));
                    // Compares the data sent against the file's bytes cut or padded to the size
                    // announced in the header.
                    assertArrayEquals(Arrays.copyOf(Files.readAllBytes(f.toPath()), (int) h.dataSize), d.getInputStream().readNBytes((int) h.dataSize));
                }
            }
            // The peer's type 3 ends the send, which shows the "done" status.
            write(c, msg(3, 0));
            assertEquals(-1, c.getInputStream().read());
        }
        waitFor(() -> m.statusLable.getText().equals(str("done")) && m.progrBar.getValue() == 100);

        assertEquals(60000, m.sendTimer.getInitialDelay());
        // A 300 ms timeout with a peer that never answers lets the timer cancel. The finally block
        // restores the default for later tests.
        m.sendTimer.setInitialDelay(300);
        try (Socket c = send()) {
            assertEquals(-1, c.getInputStream().read());
        } finally {
            m.sendTimer.setInitialDelay(60000);
        }
        waitFor(() -> m.statusLable.getText().equals(str("err2")) && !m.service.foreground);
    }

    @Test
    public void j5_receivesIntoDownloadsRenamingClashes() throws Exception {
        // An older a.txt already in Downloads forces the incoming one to be renamed.
        Files.write(new File(dl, "a.txt").toPath(), "old".getBytes());
        byte[] a = "new".getBytes(), b = random(300000);
        receive(a, b);
        assertEquals("old", new String(Files.readAllBytes(new File(dl, "a.txt").toPath())));
        // A clash gets "(0)" before the extension. The next clash of the same name gets "(1)".
        assertArrayEquals(a, Files.readAllBytes(new File(dl, "a(0).txt").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(dl, "b.bin").toPath()));

        byte[] c = random(2000);//an empty file, then one larger
        receive(new byte[0], c);
        assertArrayEquals(new byte[0], Files.readAllBytes(new File(dl, "a(1).txt").toPath()));
        assertArrayEquals(c, Files.readAllBytes(new File(dl, "b(0).bin").toPath()));
        receive(new byte[0], new byte[0]);//only empty files
        assertEquals(0, Files.size(new File(dl, "b(1).bin").toPath()));

        try (Socket r = request(1, 10)) {//a name too long for this file system: that receive ends
            edt(() -> m.acceptBtn.doClick());
            // The program's accept message carries its data port in count.
            try (Socket d = new Socket(LO, read(r).count)) {
                d.setSoTimeout(10000);
                // A name of 300 characters.
                write(d, header("n".repeat(300), 10));
                assertEquals(-1, d.getInputStream().read());
            }
        }
        waitFor(() -> m.statusLable.getText().equals(str("err2")) && !m.service.foreground);
        assertNull(crash);
    }

    @Test
    public void j6_declineCancelAndBreakEachLeaveItReady() throws Exception {
        try (Socket c = request(1, 10)) {//this program declines: no error when the peer then hangs up
            edt(() -> m.declineBtn.doClick());
            assertEquals(5, read(c).mesType);
        }
        // Waits until the program is no longer in a transfer.
        waitFor(() -> !m.service.foreground);
        assertEquals(" ", edt(() -> m.statusLable.getText()));

        choose(file("x.txt", "x".getBytes()));
        for (int t : new int[]{5, 2}) {//the peer declines, the peer cancels
            try (Socket c = send()) {
                write(c, msg(t, 0));
                assertEquals(-1, c.getInputStream().read());
            }
            // A peer decline shows err1 and a peer cancel shows err3.
            waitFor(() -> m.statusLable.getText().equals(str(t == 5 ? "err1" : "err3")) && !m.service.foreground);
        }

        try (ServerSocket s = new ServerSocket(0, 1, LO)) {//the device's program has just quit: no one listens
            sendTo(s.getLocalPort());
        }
        try {
            clickSend();
            // The send thread ends after the failed connect. Cancel is still needed to reset the
            // window.
            waitFor(() -> !m.service.tcpST.isAlive());
            edt(() -> m.cancelBtn.doClick());
            waitFor(() -> m.statusLable.getText().equals(str("err2")) && !m.service.foreground);
        } finally {
            // Points sends back at peerT for the tests that follow.
            sendTo(peerT.getLocalPort());
        }

        File big = new File(home, "big.bin");
        try (RandomAccessFile r = new RandomAccessFile(big, "rw")) {
            // A 64 MB file, so that far more data remains than the 100000 bytes the test reads.
            r.setLength(64 << 20);
        }
        File gone = file("a0.txt", "g".getBytes());//listed before big.bin
        for (File[] fs : new File[][]{{big}, {gone, big}}) {//the data connection breaks; a picked file is gone at Send
            choose(fs);
            if (fs[0] == gone) {
                // The file is deleted after it was picked but before Send.
                gone.delete();
            }
            try (Socket c = send(); ServerSocket ds = new ServerSocket(0, 1, LO)) {
                write(c, msg(4, ds.getLocalPort()));
                try (Socket d = ds.accept()) {
                    d.setSoTimeout(10000);
                    read(d);
                    write(d, msg(4, 65536));
                    // For the deleted file the program sends nothing. For big.bin the test reads
                    // 100000 bytes and then closes the data connection.
                    assertEquals(fs[0] == gone ? 0 : 100000, d.getInputStream().readNBytes(100000).length);
                }
                waitFor(() -> m.statusLable.getText().equals(str("err2")));
            }
            waitFor(() -> !m.service.foreground);
        }

        try (Socket c = request(1, 1000000)) {//Cancel while receiving
            edt(() -> m.acceptBtn.doClick());
            try (Socket d = new Socket(LO, read(c).count)) {
                d.setSoTimeout(10000);
                write(d, header("c.bin", 1000000));
                read(d);
                // Sends 300000 of the 1000000 announced bytes, so the bar moves but the receive is
                // not finished.
                d.getOutputStream().write(new byte[300000]);
                waitFor(() -> m.progrBar.getValue() > 0);
                edt(() -> m.cancelBtn.doClick());
                // Cancel closes the request connection too.
                assertEquals(-1, c.getInputStream().read());
            }
            waitFor(() -> m.statusLable.getText().equals(str("err2")) && !m.service.foreground);
        }
        // A normal receive afterwards shows the program recovered.
        receive("y".getBytes(), random(1000));
    }

    @Test
    public void j7_logsNetworkSteps() throws Exception {
        String log = new String(Files.readAllBytes(new File(home, "MelvaVik.log").toPath()));
        assertTrue(log, log.contains("UdpConnection - started") && log.contains("Udplistener - started") && log.contains("netlable changed"));
    }

    // the peer sends a.txt and b.bin, this program accepts
    static void receive(byte[] a, byte[] b) throws Exception {
        // Announces two files whose total size is the sum of both arrays.
        try (Socket c = request(2, a.length + b.length)) {
            // The request text names the peer and the count of two files.
            assertTrue(edt(() -> m.progrLable.getText().contains("peer") && m.progrLable.getText().contains(" 2 ")));
            edt(() -> m.acceptBtn.doClick());
            sharedclasses.TcpMessage r = read(c);
            assertEquals(4, r.mesType);
            try (Socket d = new Socket(LO, r.count)) {
                d.setSoTimeout(10000);
                for (Object[] f : new Object[][]{{"a.txt", a}, {"b.bin", b}}) {
                    // For each file, the test sends its header, waits for the program's type 4,
                    // then sends the raw bytes.
                    write(d, header((String) f[0], ((byte[]) f[1]).length));
                    assertEquals(4, read(d).mesType);
                    d.getOutputStream().write((byte[]) f[1]);
                }
                assertEquals(3, read(d).mesType);
            }
            // Both the data and the request connections end with a type 3 message.
            assertEquals(3, read(c).mesType);
        }
        waitFor(() -> m.statusLable.getText().equals(str("done")) && m.progrBar.getValue() == 100 && !m.service.foreground);
    }

    static Socket request(int count, long size) throws Exception {
        // Waits until the listener is in accept, so that the connection is taken at once.
        waitFor(() -> accepting(m.service.tcpLT));
        Socket c = new Socket(LO, tport);
        c.setSoTimeout(10000);
        sharedclasses.TcpMessage t = msg(0, count);
        t.dataSize = size;
        t.devName = "peer";
        write(c, t);
        // Returns once the window offers Accept.
        waitFor(() -> m.acceptBtn.isVisible());
        return c;
    }

    // the program listens on tport; its sends go to the peer's port (one machine cannot hold both)
    static void sendTo(int port) throws Exception {
        // The port is set through reflection on FiTraService's declared tport field.
        java.lang.reflect.Field f = FiTraService.class.getDeclaredField("tport");
        f.setAccessible(true);
        f.setInt(m.service, port);
    }

    // the peer listed and picked, Send; the peer takes the request
    static Socket send() throws Exception {
        clickSend();
        // Waits at most ten seconds for the program's request connection.
        Socket c = peerT.accept();
        c.setSoTimeout(10000);
        sharedclasses.TcpMessage t = read(c);
        assertEquals(0, t.mesType);
        // The request's count is the number of picked files.
        assertEquals(m.service.filesToSend.size(), t.count);
        waitFor(() -> m.cancelBtn.isVisible());
        return c;
    }

    static void clickSend() throws Exception {
        edt(() -> {//the peer has just announced itself and is picked
            // A fresh lasttime keeps dlchecker from dropping the peer before Send checks the list.
            peer.lasttime = System.currentTimeMillis();
            synchronized (FiTraService.clients) {
                FiTraService.clients.remove(peer);
                FiTraService.clients.add(peer);
            }
            m.refreshDevList();
            m.devList.setSelectedValue(peer, false);
            m.sendBtn.doClick();
        });
    }

    // Add files: the names typed into the file chooser, then Open
    static void choose(File... files) throws Exception {
        // invokeLater is used because the modal dialog blocks the event-thread call that opens it.
        SwingUtilities.invokeLater(() -> m.addBtn.doClick());
        waitFor(() -> m.fileChooser.isShowing());
        String names = "";
        for (File f : files) {
            // Quoted paths separated by spaces let the chooser take several files at once.
            names += " \"" + f.getPath() + "\"";
        }
        String typed = names.trim();
        edt(() -> {
            BasicFileChooserUI ui = (BasicFileChooserUI) m.fileChooser.getUI();
            ui.setFileName(typed);
            // Acts as the Open button.
            ui.getApproveSelectionAction().actionPerformed(null);
        });
        // Waits until the dialog has closed and the service's list holds the chosen files.
        waitFor(() -> !m.fileChooser.isShowing() && m.service.filesToSend.size() == files.length && m.service.filesToSend.get(0).file.equals(files[0]));
    }

    static sharedclasses.TcpMessage msg(int type, int count) {
        // count carries a file count, a port or zero, depending on the type.
        sharedclasses.TcpMessage t = new sharedclasses.TcpMessage();
        t.packagename = PN;
        t.mesType = type;
        t.count = count;
        return t;
    }

    static sharedclasses.TcpMessage header(String name, long size) {
        sharedclasses.TcpMessage t = msg(1, 0);
        t.devName = name;
        t.dataSize = size;
        return t;
    }

    static void write(Socket s, Object o) throws Exception {
        s.getOutputStream().write(byteutils.convToBytes(o));
    }

    static sharedclasses.TcpMessage read(Socket s) throws Exception {//one message, even if the next has come with it
        return (sharedclasses.TcpMessage) new ObjectInputStream(s.getInputStream()).readObject();
    }

    static File file(String name, byte[] data) throws Exception {
        File f = new File(home, name);
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        // Seeded with n, so each size always gives the same bytes.
        new Random(n).nextBytes(b);
        return b;
    }

    static String str(String key) {
        return Main.strbundle.getString(key);
    }

    /** The listener thread waits in accept() on its own socket: a peer's connection now reaches it. */
    static boolean accepting(Thread listener) {
        // Checks the thread's stack for ServerSocket.accept.
        return listener != null && Arrays.stream(listener.getStackTrace()).anyMatch(
                f -> f.getClassName().equals(ServerSocket.class.getName()) && f.getMethodName().equals("accept"));
    }

    static <T> T edt(Callable<T> c) throws Exception {
        // Runs the call on the event thread and blocks for its result. A thrown exception comes
        // back wrapped by FutureTask.get.
        FutureTask<T> f = new FutureTask<T>(c);
        SwingUtilities.invokeLater(f);
        return f.get();
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        // Polls on the event thread every 50 ms for at most 15 seconds. On timeout it fails with
        // the current status text.
        for (long end = System.currentTimeMillis() + 15000; !edt(c); Thread.sleep(50)) {
            assertTrue("timed out; status " + m.statusLable.getText(), System.currentTimeMillis() < end);
        }
    }
}
