package com.tallanor.fitra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fenlanix.sharedclasses;

import org.junit.After;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's real service (here, in network namespace fitra-a, 10.203.0.1) and the real desktop
 * program (MelvaVik.Main, a process of its own in fitra-b, 10.203.0.2, played by MelvaVik.DesktopDriver)
 * find each other by their broadcasts over the veth link, both on ports 10002/10003, and move a file
 * each way. .ci/run makes the namespaces and runs the tests in fitra-a.
 */
public class DesktopPeerTest extends FitraTestBase {
    static final String APP_IP = "10.203.0.1", DESK_IP = "10.203.0.2";
    Process desk;
    final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();

    @After
    public void stop() {
        if (desk != null) desk.destroyForcibly();
        if (main != null) network(false);//FitraTestBase destroys the activity
    }

    /** The desktop driver's next line, while the app's main looper keeps running. */
    String next() throws InterruptedException {
        String line = null;
        for (long end = System.currentTimeMillis() + 30000; line == null && System.currentTimeMillis() < end; idle()) {
            line = lines.poll(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull("the desktop said nothing", line);
        return line;
    }

    sharedclasses.DevId desktop() {
        synchronized (MainActivity.clients) {
            return MainActivity.clients.stream().filter(d -> DESK_IP.equals(d.ipStr)).findFirst().orElse(null);
        }
    }

    /** The dialog's cancel button turns into OK once the transfer is done. */
    boolean done() {
        return dialog() != null && ((Button) dialog().getDialog().findViewById(R.id.buttonCancelTrans))
                .getText().toString().equals(ma.getString(R.string.ok));
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        for (int i = 0; i < n; i++) b[i] |= (b[i] == 0 ? 1 : 0);
        return b;
    }

    @Test
    public void desktopAndAppFindEachOtherAndMoveFilesBothWays() throws Exception {
        assertNotNull("runs in namespace fitra-a, as .ci/run makes it",
                NetworkInterface.getByInetAddress(InetAddress.getByName(APP_IP)));
        launch();
        network(true);
        File home = Files.createTempDirectory("melvavik").toFile();
        String cp = new File("../MelvaVik/target/classes").getAbsolutePath() + File.pathSeparator
                + new File("../fenlanix/target/classes").getAbsolutePath() + File.pathSeparator
                + new File("target/test-classes").getAbsolutePath();
        desk = new ProcessBuilder("ip", "netns", "exec", "fitra-b", System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home, "-cp", cp, "MelvaVik.DesktopDriver")
                .redirectError(new File("target/desktop-peer.err")).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(desk.getInputStream()))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();

        // each lists the other
        assertEquals("listed " + APP_IP, next());
        waitFor(() -> desktop() != null);

        // desktop -> app: the app's receive dialog, OK, the file in Downloads
        byte[] toApp = random(300_000), toDesk = random(400_000);
        File src = new File(home, "to-app.bin");
        Files.write(src.toPath(), toApp);
        File dl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dl.mkdirs();
        waitFor(() -> accepting(service.tcpLT));
        OutputStream in = desk.getOutputStream();
        in.write((src.getPath() + "\n").getBytes());
        in.flush();
        waitFor(() -> dialog() != null);
        assertEquals(desktop().devModel, ((TextView) dialog().getDialog().findViewById(R.id.textViewDev)).getText().toString());
        press(R.id.buttonOk);
        assertEquals("sent", next());
        waitFor(this::done);
        assertArrayEquals(toApp, Files.readAllBytes(new File(dl, "to-app.bin").toPath()));
        press(R.id.buttonCancelTrans);
        waitFor(() -> dialog() == null && MainActivity.ibinder.getStatus() == 0);

        // app -> desktop: the desktop picked from the device list, a file, send, OK; the desktop accepts
        ma.findViewById(R.id.button_first).performClick();
        idle();
        RecyclerView devs = ma.findViewById(R.id.devView);
        waitFor(() -> laidOut(devs).getAdapter().getItemCount() == 1);
        row(devs, 0).performClick();
        assertEquals(DESK_IP, FiTraService.targid.ipStr);
        File f = new File(ma.getFilesDir(), "to-desk.bin");
        Files.write(f.toPath(), toDesk);
        MainActivity.FileInf inf = new MainActivity.FileInf();
        inf.name = f.getName();
        inf.file = f;
        inf.size = f.length();
        FiTraService.files.add(inf);
        ma.fabEnable();
        assertTrue(ma.fab.isEnabled());
        ma.fab.performClick();
        idle();
        press(R.id.buttonOk);
        assertEquals("received", next());
        assertArrayEquals(toDesk, Files.readAllBytes(new File(home, "Downloads/to-desk.bin").toPath()));
        waitFor(this::done);
    }
}
