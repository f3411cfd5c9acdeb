package MelvaVik;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * The desktop user of com.tallanor.fitra.DesktopPeerTest, in a process of its own: Main.main, then the
 * window: picks the device found, adds the file named on stdin, Send; then Accept. Says on stdout
 * "listed &lt;ip&gt;", "sent", "received" or "timeout &lt;status&gt;".
 */
public class DesktopDriver {
    static Main m;

    public static void main(String[] args) throws Exception {
        Main.main(new String[0]);
        for (Frame f : Frame.getFrames()) {
            if (f instanceof Main) m = (Main) f;
        }
        waitFor(() -> {//the app shows in the device list: the user picks it; the app may connect once this program listens
            if (!m.devListModel.isEmpty()) m.devList.setSelectedIndex(0);
            return FiTraService.targid.ipStr != null && accepting(m.service.tcpLT);
        });
        say("listed " + FiTraService.targid.ipStr);
        String path = new BufferedReader(new InputStreamReader(System.in)).readLine();

        SwingUtilities.invokeLater(() -> m.addBtn.doClick());
        waitFor(() -> m.fileChooser.isShowing());
        edt(() -> {
            BasicFileChooserUI ui = (BasicFileChooserUI) m.fileChooser.getUI();
            ui.setFileName(path);
            ui.getApproveSelectionAction().actionPerformed(null);
            return true;
        });
        waitFor(() -> m.service.filesToSend.size() == 1);
        SwingUtilities.invokeAndWait(() -> m.sendBtn.doClick());
        waitFor(() -> m.statusLable.getText().equals(Main.strbundle.getString("done")) && !m.service.foreground);
        say("sent");

        waitFor(() -> m.acceptBtn.isVisible());
        SwingUtilities.invokeAndWait(() -> m.acceptBtn.doClick());
        waitFor(() -> m.statusLable.getText().equals(Main.strbundle.getString("done")) && !m.service.foreground);
        say("received");
    }

    /** The listener thread waits in accept() on its own socket: a peer's connection now reaches it. */
    static boolean accepting(Thread listener) {
        return listener != null && Arrays.stream(listener.getStackTrace()).anyMatch(
                f -> f.getClassName().equals(ServerSocket.class.getName()) && f.getMethodName().equals("accept"));
    }

    static void say(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static <T> T edt(Callable<T> c) throws Exception {
        FutureTask<T> f = new FutureTask<T>(c);
        SwingUtilities.invokeLater(f);
        return f.get();
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !edt(c); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                say("timeout " + m.statusLable.getText());
                System.exit(1);
            }
        }
    }
}
