/*
 * Shows a Swing window that lists devices found on the local network and runs file transfers
 * through a FiTraService owned by the window. Buttons write the chosen files and target into the
 * service and call it, and the service's threads report back through showProgr, progress and
 * doneTransfer, which post their UI changes to the Swing event thread. Both sides share
 * FiTraService's static targid and clients. Access to clients is guarded by locking that list.
 * main builds the window, then sets up the service and its download folder, shows the window and
 * only then starts the UDP connection. startNetThrads later runs one thread that broadcasts this
 * device every interval and one that drops silent devices.
 */
package MelvaVik;

import fenlanix.byteutils;
import fenlanix.sharedclasses;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The desktop program's start and its window: network state and IP, the devices found on the LAN,
 * files to send, and one transfer at a time (a request to accept or decline, progress, its end).
 */
public class Main extends JFrame {

    /**
     * The keys read from this bundle below are the texts of labels, buttons, statuses and the
     * message patterns.
     */
    static ResourceBundle strbundle = ResourceBundle.getBundle("MelvaVik.strings");
    /**
     * "win" when os.name begins with "win" in any case, otherwise "nix".
     */
    static String OS = System.getProperty("os.name").toLowerCase().startsWith("win") ? "win" : "nix";

    String fileSep = File.separator;
    /**
     * main sets this to true only after logWriter has been opened.
     */
    boolean logOn = false;
    FileWriter logWriter;

    /**
     * Set by main right after the constructor returns and before the window is shown.
     */
    FiTraService service;
    /**
     * Both are created and started by startNetThrads.
     */
    Thread udpST, dlchecker;
    /**
     * One-shot timer that is restarted at each Send and stopped by doneTransfer. If it fires
     * first, it runs the same listener as Cancel.
     */
    Timer sendTimer;
    boolean send;//the transfer shown is a send (else a receive)

    JLabel netLable, ipLable, filesLable, progrLable, statusLable;
    /**
     * Kept in step with FiTraService.clients by refreshDevList.
     */
    DefaultListModel<sharedclasses.DevId> devListModel = new DefaultListModel<sharedclasses.DevId>();
    JList<sharedclasses.DevId> devList = new JList<sharedclasses.DevId>(devListModel);
    JFileChooser fileChooser = new JFileChooser();
    JButton addBtn, sendBtn, acceptBtn, declineBtn, cancelBtn;
    JProgressBar progrBar = new JProgressBar(0, 100);

    public Main() {
        super(strbundle.getString("title"));
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        netLable = new JLabel(strbundle.getString("unavailable"));
        ipLable = new JLabel(strbundle.getString("ip"));
        JPanel top = new JPanel(new GridLayout(2, 1));
        top.add(netLable);
        top.add(ipLable);

        devList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        devList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                sharedclasses.DevId dev = (sharedclasses.DevId) value;
                return super.getListCellRendererComponent(list, dev.devModel + "   " + dev.ipStr, index, isSelected, cellHasFocus);
            }
        });
        devList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Clearing the selection, as happens when the selected device is removed from the
                // model, leaves targid on the old device. Send guards against this by checking
                // that the model still holds it.
                if (devList.getSelectedValue() != null) {
                    FiTraService.targid = devList.getSelectedValue();
                }
            }
        });
        JScrollPane devPane = new JScrollPane(devList);
        devPane.setBorder(BorderFactory.createTitledBorder(strbundle.getString("devices")));

        fileChooser.setMultiSelectionEnabled(true);
        filesLable = new JLabel(strbundle.getString("nofiles"));
        addBtn = new JButton(strbundle.getString("add"));
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (fileChooser.showOpenDialog(Main.this) == JFileChooser.APPROVE_OPTION) {
                    // An approved pick replaces the earlier list. A cancelled dialog keeps the
                    // earlier list.
                    service.filesToSend.clear();
                    long total = 0;
                    for (File f : fileChooser.getSelectedFiles()) {
                        FiTraService.FileInf inf = new FiTraService.FileInf();
                        inf.file = f;
                        inf.path = f.toPath();
                        inf.name = f.getName();
                        // The length is read at pick time and not read again before the send.
                        inf.size = f.length();
                        service.filesToSend.add(inf);
                        total += inf.size;
                    }
                    // For example, two files of 1000 and 536 bytes give a count of 2 and the size
                    // "1.5 KB".
                    filesLable.setText(MessageFormat.format(strbundle.getString("files"), service.filesToSend.size(), sizeStr(total)));
                }
            }
        });
        sendBtn = new JButton(strbundle.getString("send"));
        sendBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Does nothing when no file is picked or when the target is no longer listed, for
                // example after dlchecker dropped it.
                if (service.filesToSend.isEmpty() || !devListModel.contains(FiTraService.targid)) {
                    return;
                }
                long total = 0;
                for (FiTraService.FileInf inf : service.filesToSend) {
                    total += inf.size;
                }
                // The panel switches to the send state before the timer starts and before the
                // service is told to send, with the total bytes of all picked files.
                showProgr(FiTraService.targid.devModel, FiTraService.targid.type, service.filesToSend.size(), total, true);
                sendTimer.restart();
                service.startSend(total);
            }
        });
        JPanel filesPanel = new JPanel();
        filesPanel.add(filesLable);
        filesPanel.add(addBtn);
        filesPanel.add(sendBtn);

        acceptBtn = new JButton(strbundle.getString("accept"));
        acceptBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                acceptBtn.setVisible(false);
                declineBtn.setVisible(false);
                cancelBtn.setVisible(true);
                // The buttons change first, so that during the accepted receive only Cancel is
                // offered.
                service.tcpLT.receive(true);
            }
        });
        declineBtn = new JButton(strbundle.getString("decline"));
        declineBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                service.tcpLT.receive(false);
                // Passing " " clears the status line while keeping its height.
                endTransfer(" ");
            }
        });
        ActionListener cancel = new ActionListener() {//Cancel, and sendTimer when the peer does not answer
            public void actionPerformed(ActionEvent e) {
                // The status is posted first. The service is then told to stop the side given by
                // the send flag that showProgr stored.
                doneTransfer("err2");
                if (send) {
                    service.cancelSend();
                } else {
                    service.abortReceive();
                }
            }
        };
        cancelBtn = new JButton(strbundle.getString("cancel"));
        cancelBtn.addActionListener(cancel);
        // Sixty seconds without the transfer ending makes the timer cancel it with the "err2"
        // status.
        sendTimer = new Timer(60000, cancel);
        sendTimer.setRepeats(false);

        progrLable = new JLabel(" ");
        progrBar.setStringPainted(true);
        progrBar.setString("");
        statusLable = new JLabel(" ");
        JPanel buttons = new JPanel();
        buttons.add(acceptBtn);
        buttons.add(declineBtn);
        buttons.add(cancelBtn);
        JPanel bottom = new JPanel(new GridLayout(5, 1));
        bottom.add(filesPanel);
        bottom.add(progrLable);
        bottom.add(progrBar);
        bottom.add(buttons);
        bottom.add(statusLable);
        // Starts with all three transfer buttons hidden and Add and Send enabled.
        endTransfer(" ");

        add(top, BorderLayout.NORTH);
        add(devPane, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
        setSize(520, 460);
        setLocationRelativeTo(null);
    }

    /**
     * Sizes below 1024 bytes are shown whole. Larger sizes have one decimal in KB or MB, for
     * example 1536 gives "1.5 KB" and 3145728 gives "3.0 MB". The decimal mark follows the default
     * locale.
     */
    static String sizeStr(long size) {
        if (size < 1024) {
            return size + " B";
        }
        return size < 1024 * 1024 ? String.format("%.1f KB", size / 1024.0) : String.format("%.1f MB", size / 1048576.0);
    }

    /**
     * Both texts are set as given. The device list is then synced with clients.
     */
    public void setNetLableText(String state, String ip) {
        netLable.setText(state);
        ipLable.setText(ip);
        refreshDevList();
    }

    /**
     * Runs two passes under the clients lock. The first goes backwards, so removing an entry
     * doesn't shift the indices still to be checked. The second appends devices not yet shown, in
     * the order of clients. Both passes match devices through DevId's equals.
     */
    void refreshDevList() {
        synchronized (FiTraService.clients) {
            for (int i = devListModel.size() - 1; i >= 0; i--) {
                if (!FiTraService.clients.contains(devListModel.get(i))) {
                    devListModel.remove(i);
                }
            }
            for (sharedclasses.DevId dev : FiTraService.clients) {
                if (!devListModel.contains(dev)) {
                    devListModel.addElement(dev);
                }
            }
        }
    }

    /**
     * Collects the broadcast address of every interface address that has one. IPv6 addresses have
     * none and are skipped.
     */
    ArrayList<InetAddress> getBroadcasts() throws SocketException {
        ArrayList<InetAddress> res = new ArrayList<InetAddress>();
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress adr : intf.getInterfaceAddresses()) {
                if (adr.getBroadcast() != null) {
                    res.add(adr.getBroadcast());
                }
            }
        }
        res.add(InetAddress.getLoopbackAddress());//UdpListnerThr checks this machine's address on each packet from loopback
        return res;
    }

    //called by UdpConnection once the sockets are up
    public void startNetThrads() {
        udpST = new Thread() {//announces this device on the LAN
            public void run() {
                // The message is built once. Its data is read from selfid on each round, so a
                // changed selfid goes out in the next announcement.
                sharedclasses.UdpMessage mes = new sharedclasses.UdpMessage();
                mes.packagename = strbundle.getString("packagename");
                while (!isInterrupted()) {
                    mes.data = FiTraService.selfid;
                    try {
                        byte[] buf = byteutils.convToBytes(mes);
                        for (InetAddress adr : getBroadcasts()) {
                            // The same bytes go to each address on the shared UDP socket, to port
                            // sharedclasses.uport.
                            service.getUdpSocket().send(new DatagramPacket(buf, buf.length, adr, sharedclasses.uport));
                        }
                    } catch (Exception ex) {
                        // A failed round is only printed, and the loop tries again after the next
                        // sleep.
                        ex.printStackTrace();
                    }
                    try {
                        // interval is read on each round, so a changed value applies from the next
                        // sleep.
                        sleep(service.interval);
                    } catch (InterruptedException ex) {
                        // An interrupt during the sleep ends the thread. The loop test catches an
                        // interrupt that comes at any other time.
                        break;
                    }
                }
            }
        };
        dlchecker = new Thread() {//drops the devices gone silent
            public void run() {
                while (!isInterrupted()) {
                    long time = System.currentTimeMillis();
                    synchronized (FiTraService.clients) {
                        for (Iterator<sharedclasses.DevId> it = FiTraService.clients.iterator(); it.hasNext();) {
                            // A device is dropped once its last sighting is more than three
                            // intervals old, for example after 600 ms when interval is 200.
                            if (time - it.next().lasttime > 3 * service.interval) {
                                it.remove();
                            }
                        }
                    }
                    // The Swing model is updated on the event thread, after the lock has been
                    // released.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            refreshDevList();
                        }
                    });
                    try {
                        sleep(service.interval);
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
            }
        };
        udpST.start();
        dlchecker.start();
    }

    //a transfer starts: an incoming request (send false) to accept or decline, or this program's send
    public void showProgr(final String dev, int type, final int count, final long totalsize, final boolean send) {
        // Everything runs on the event thread, so network threads may call this.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Main.this.send = send;
                // The pattern gets the device, the file count and the size text.
                progrLable.setText(MessageFormat.format(strbundle.getString(send ? "sending" : "request"), dev, count, sizeStr(totalsize)));
                progrBar.setValue(0);
                progrBar.setString("");
                statusLable.setText(" ");
                // A request offers Accept and Decline. A send offers Cancel. Add and Send stay
                // disabled until endTransfer.
                acceptBtn.setVisible(!send);
                declineBtn.setVisible(!send);
                cancelBtn.setVisible(send);
                addBtn.setEnabled(false);
                sendBtn.setEnabled(false);
            }
        });
    }

    public void progress(final String name, final long size, final int p) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // p is a percentage that fits the bar's 0–100 range. name and size describe the
                // file being moved.
                progrBar.setValue(p);
                progrBar.setString(name + "   " + sizeStr(size) + "   " + p + "%");
            }
        });
    }

    //err: null - done, err1 - declined, err2 - connection broke or aborted, err3 - cancelled by the peer
    public void doneTransfer(final String err) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Stopping the timer first keeps it from firing Cancel after the transfer has
                // already ended.
                sendTimer.stop();
                // A null err shows the "done" text. Any other value is used as a bundle key.
                endTransfer(strbundle.getString(err == null ? "done" : err));
            }
        });
    }

    /**
     * Called directly only on the event thread, from the constructor and from the Decline
     * listener.
     */
    void endTransfer(String status) {
        statusLable.setText(status);
        acceptBtn.setVisible(false);
        declineBtn.setVisible(false);
        cancelBtn.setVisible(false);
        addBtn.setEnabled(true);
        sendBtn.setEnabled(true);
    }

    public static void main(final String[] args) throws Exception {
        // The window and service are built on the event thread. main returns once this has
        // finished.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Main main = new Main();
                if (Arrays.asList(args).contains("log")) {
                    try {
                        // The log file is MelvaVik.log in the user's home folder. If opening it
                        // fails, the program runs with logging off.
                        main.logWriter = new FileWriter(new File(System.getProperty("user.home"), "MelvaVik.log"));
                        main.logOn = true;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                main.service = new FiTraService(main);
                // Received files go to the Downloads folder in the home folder, which is created
                // if it is missing.
                File dir = new File(System.getProperty("user.home"), "Downloads");
                dir.mkdirs();
                main.service.downloadDir = dir.getPath();
                main.service.binded = true;//this window shows the device list
                main.setVisible(true);
                // The network starts last, after the service is fully set up and the window is
                // showing.
                main.service.udpConn.start();
            }
        });
    }
}
