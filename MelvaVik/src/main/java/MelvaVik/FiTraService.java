/*
 * Discovers peer devices on the local network and transfers files to and from them. A
 * UdpConnection thread waits for a non-loopback IPv4 address and a broadcast UDP socket. It then
 * starts a UDP listener, which answers discovery packets carrying the same package name and
 * records their senders in clients, and a TCP listener for incoming transfer requests. Sending
 * runs TcpSenderThread on a control connection (request type 0); the peer answers type 4 with a
 * port, and a TransferThread streams each file after a type 1 informer. Receiving mirrors this
 * with TcpListnerThread and a ReceiverThread on an ephemeral port. The foreground flag and status
 * mark the transfer in progress, and when the UDP listener ends, discovery restarts from scratch.
 */
package MelvaVik;

import fenlanix.byteutils;
import fenlanix.sharedclasses;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class FiTraService {
    /**
     * Identity of this device. getSelfIpAndMac fills in its address fields, UdpConnection adds
     * model and type, and the UDP listener replaces it with a fresh DevId when it ends, so the
     * next UdpConnection starts again from ip 0.
     */
    public static sharedclasses.DevId selfid = new sharedclasses.DevId();
    /**
     * Peer chosen as the send target; startSend reads only its ipStr.
     */
    public static sharedclasses.DevId targid = new sharedclasses.DevId();
    private int uport = sharedclasses.uport;
    private int tport = sharedclasses.tport;
    /**
     * Milliseconds used both as the retry delay in UdpConnection and as the minimum gap between
     * discovery replies to one bound client.
     */
    public int interval = 2000;
    /**
     * Created by UdpConnection, used for receive and send by UdpListnerThr, and set back to null
     * by closeSockets so a new UdpConnection binds again.
     */
    private DatagramSocket socket;
    private ServerSocket serverSocket;

    String packageName;

    public UdpListnerThr udpLT;
    public TcpListnerThread tcpLT;
    public TcpSenderThread tcpST;
    public UdpConnection udpConn;

    /**
     * netavailable turns true once the UDP socket is bound and gates startSend. binded selects
     * whether the UDP listener records and throttles clients or just answers every packet.
     */
    public boolean netavailable = false, binded = false;
    private Main main;
    /**
     * Discovered peers, newest first. The UDP listener scans and inserts only while holding the
     * clients monitor; volatile covers only the reference, which is never reassigned here.
     */
    public static volatile ArrayList<sharedclasses.DevId> clients = new ArrayList();

    public int status;/*0-none, 1-receiving foreground, 2-sending foreground, 3-receiving, 4-sending*/
    public String downloadDir;/*dironclient download dir*/
    public volatile boolean foreground = false;

    /**
     * TransferThread reads the first count entries by index, so the list must not shrink while a
     * send runs.
     */
    public ArrayList<FileInf> filesToSend;//info about files to send
    /**
     * Loopback address in the same int form as selfid.ip. A packet from it, or an own ip equal to
     * it, means there is no usable network yet.
     */
    int localip;

    /**
     * Takes the package name that every UDP and TCP message must carry to be accepted, and makes a
     * first address lookup. It creates the UdpConnection but leaves starting it to the caller.
     */
    public FiTraService(Main main) {

        this.main = main;

        packageName = Main.strbundle.getString("packagename");
        InetAddress localaddress = InetAddress.getLoopbackAddress();
        localip = byteutils.ByteArToIp(localaddress.getAddress());

        getSelfIpAndMac(selfid);
        filesToSend = new ArrayList<FileInf>();
        udpConn = new UdpConnection();
    }

    //takes foreground for one transfer: false while another one holds it
    synchronized boolean takeForeground() {
        // Test and set run under the instance lock, so when two transfers race here only the first
        // gets true; the caller that gets false must not use the connection.
        boolean free = !foreground;
        foreground = true;
        return free;
    }

    /**
     * Metadata for one queued file. TransferThread sends name and size in the informer and then
     * exactly size bytes of file, so size must match what the file still holds.
     */
    public static class FileInf {
        Path path;
        File file;
        String name;
        Boolean dir;
        Boolean canRead;
        Long size;
        FileTime createTime;
        FileTime changeTime;
    }

    /**
     * Only the Windows branch probes anything; on "nix" or any other OS the result stays UNKOWN.
     */
    public int getCompType() {  //0 - не определено, 2 - прочее, 3 - Notebook
        int result = sharedclasses.UNKOWN;
        if (Main.OS.equals("win")) {
            result = getWinCompType();
        } else if (Main.OS.equals("nix")) {
        }
        return result;
    }

    /**
     * Runs the command named in the resource bundle and joins its stdout lines without separators.
     * Any output containing "Notebook" gives LT, any other output gives DT, and an IO error or
     * interrupt leaves UNKOWN.
     */
    int getWinCompType() {
        int result = sharedclasses.UNKOWN;

        try {
            Process process = Runtime.getRuntime().exec(Main.strbundle.getString("getWinTypeComand"));

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = "";
            String comandresult = "";
            while ((line = reader.readLine()) != null) {
                comandresult = comandresult.concat(line);
            }
            reader.close();
            // Output is read to the end before waiting, so the child cannot stall on a full pipe
            // while this thread waits for it to exit.
            process.waitFor();

            if (comandresult.contains("Notebook")) {
                result = sharedclasses.LT;
            } else {
                result = sharedclasses.DT;
            }
        } catch (IOException | InterruptedException ex) {
            Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }

    /**
     * One-shot startup thread: it ends after handing off to the listeners and the UI, and the UDP
     * listener's cleanup creates a new one for each restart.
     */
    public class UdpConnection extends Thread {

        @Override
        public void run() {

            if (main.logOn) {
                try {
                    main.logWriter.write("\nUdpConnection - started ");
                    main.logWriter.flush();
                } catch (IOException ex) {
                    Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Zero means no IPv4 address was found and localip means only loopback, so this loop
            // polls every interval until a real address appears.
            while (selfid.ip == 0 || selfid.ip == localip) {
                getSelfIpAndMac(selfid);
                try {
                    sleep(interval);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    this.interrupt();
                }
            }

            // Retries the bind on uport until it succeeds; broadcast is enabled so discovery
            // packets can go to the broadcast address.
            while (socket == null) {
                try {
                    socket = new DatagramSocket(uport);
                    socket.setBroadcast(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    sleep(interval);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    this.interrupt();
                }
            }

            // Set before the listeners start so startSend can be used as soon as the UI reports
            // the network.
            netavailable = true;

            try {
                selfid.devModel = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException ex) {
                Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
            }

            selfid.type = getCompType();

            // Started only after the socket exists, because UdpListnerThr calls receive on it
            // straight away.
            udpLT = new UdpListnerThr();
            udpLT.start();

            tcpLT = new TcpListnerThread();
            tcpLT.start();

            // Label changes and main.startNetThrads run on the Swing event thread, in that order,
            // after both listeners have been started.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    main.setNetLableText(Main.strbundle.getString("available"), Main.strbundle.getString("ip") + selfid.ipStr);
                    if (main.logOn) {
                        try {
                            main.logWriter.write("UdpConnection - netlable changed \n");
                            main.logWriter.flush();
                        } catch (IOException ex) {
                            Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    main.startNetThrads();
                }
            });

            if (main.logOn) {
                try {
                    main.logWriter.write("\nUdpConnection - stoped ");
                    main.logWriter.flush();
                } catch (IOException ex) {
                    Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        }

    }

    public DatagramSocket getUdpSocket() {
        return socket;
    }

    /**
     * Both fields go back to null so later code sees no socket. Closing the DatagramSocket makes a
     * blocked receive throw SocketException, which ends the UDP listener loop.
     */
    public void closeSockets() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ex) {
                Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
            }
            serverSocket = null;
        }
    }

    /**
     * Resets ip and mac to 0 and then scans every interface. Each non-loopback IPv4 address
     * overwrites the fields, so the last one found wins. When none is found, ip stays 0, which
     * callers treat as no network. Any exception is printed and leaves whatever was set before it.
     */
    public static void getSelfIpAndMac(sharedclasses.DevId self) {
        try {
            self.ip = 0;
            self.mac = 0;
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        boolean isIPv4 = addr.getHostAddress().indexOf(':') < 0;
                        if (isIPv4) {
                            self.ip = byteutils.ByteArToIp(addr.getAddress());
                            self.ipStr = byteutils.longToIp(self.ip);
                            byte[] b = intf.getHardwareAddress();
                            self.mac = byteutils.ByteArToMac(b);
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < b.length; i++) {
                                // %02X prints each byte as two unsigned hex digits, so bytes
                                // {0x00, 0x1A, 0xFF} give "00-1A-FF", with no dash after the last
                                // byte.
                                sb.append(String.format("%02X%s", b[i], (i < b.length - 1) ? "-" : ""));
                            }
                            self.macStr = sb.toString();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return;
    }

    /**
     * Receives discovery packets until interrupted or a socket error, answers those with a
     * matching package name, and on any exit tears down and restarts discovery in its finally
     * block.
     */
    public class UdpListnerThr extends Thread {

        public void run() {
            try {
                if (main.logOn) {
                    try {
                        main.logWriter.write("\nUdplistener - started ");
                        main.logWriter.flush();
                    } catch (IOException ex) {
                        Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                byte[] buf;
                while (!this.isInterrupted()) {
                    // A fresh buffer for each packet. receive truncates datagrams longer than 2048
                    // bytes, and the whole buffer is handed to deserialization.
                    buf = new byte[2048];
                    DatagramPacket inPacket = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(inPacket);// ждем пакеты от клиентов
                        InetAddress address = inPacket.getAddress();
                        int ip = byteutils.ByteArToIp(address.getAddress());

                        // A packet from loopback triggers an address refresh. If the refresh finds
                        // no address, the interrupt flag stops the loop and the finally block
                        // restarts discovery.
                        if (ip == localip) {//ip-локальное вернулось-обновим идентификационные свойства своего дейвайса
                            getSelfIpAndMac(selfid);
                            if (selfid.ip == 0) {
                                netavailable = false;
                                this.interrupt();
                                if (main.logOn) {
                                    try {
                                        main.logWriter.write("\nUdplistener - net unavailable!!! ");
                                        main.logWriter.flush();
                                    } catch (IOException ex) {
                                        Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            }
                        } else if (ip != selfid.ip) {//может это мы сами?
                            //проверим кто это с нами на одной волне
                            if (main.logOn) {
                                try {
                                    main.logWriter.write("\nUdplistener - client detected " + Integer.toString(ip));
                                    main.logWriter.flush();
                                } catch (IOException ex) {
                                    Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            // Packets that fail to deserialize come back null, and packets from
                            // other applications fail the package-name check; neither is answered.
                            sharedclasses.UdpMessage umes = (sharedclasses.UdpMessage) byteutils.convObjFromBytes(inPacket.getData());
                            if (umes != null && umes.packagename.equals(packageName)) {
                                // The scan and the insert happen under one monitor, so the list
                                // cannot change between finding no match and adding the device.
                                synchronized (clients) {//начало секции для работы со списком клиентов
                                    if (main.logOn) {
                                        try {
                                            main.logWriter.write("\nUdplistener - syncronized start ");
                                            main.logWriter.flush();
                                        } catch (IOException ex) {
                                            Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }

                                    try {
                                        Boolean sendResponse = false, dontAdd = false;
                                        // Duplicates are matched by sender ip only. With interval
                                        // 2000 and lasttime 10000, a packet at 11500 gets no reply
                                        // and leaves lasttime unchanged, while one at 12100 gets a
                                        // reply and sets lasttime to 12100.
                                        if (binded) {//если из UI запущен бинд
                                            sharedclasses.DevId devId = umes.data;//клиент
                                            Long time = System.currentTimeMillis();
                                            if (clients.size() > 0) {
                                                for (sharedclasses.DevId id : clients) {//проверим на наличие в списке
                                                    if (id.ip == ip) {//такой клиент есть в списке
                                                        dontAdd = true;//запретим добавление  в список без проверки времени с момента последнего пакета от него
                                                        if (time - id.lasttime > interval) {//если прошлый  пакет пришел больше чем interval назад
                                                            id.lasttime = System.currentTimeMillis();//обновим время последнего пакета
                                                            sendResponse = true;//- можно пслать ответ
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!dontAdd) {//если такого клиента нет в списке - добавим его
                                                devId.lasttime = time;//установим время последнего пакета для добавляемого клиента
                                                // Inserted at index 0 so the newest device comes
                                                // first; its lasttime starts the throttle for later
                                                // packets.
                                                clients.add(0, devId);//добавим клиента
                                                sendResponse = true;//можно слать ответ
                                                if (main.logOn) {
                                                    try {
                                                        main.logWriter.write("\nUdplistener - client added ");
                                                        main.logWriter.flush();
                                                    } catch (IOException ex) {
                                                        Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                                                    }
                                                }
                                            }
                                        } else {// из UI запущен анбинд
                                            sendResponse = true;
                                        }

                                        // The reply goes unicast to the sender on uport. The
                                        // peer's listener treats it like any discovery packet, so
                                        // when bound, the interval check is what stops two devices
                                        // from answering each other on every packet.
                                        if (sendResponse) {
                                            sharedclasses.UdpMessage retmess = new sharedclasses.UdpMessage();
                                            retmess.packagename = packageName;
                                            retmess.data = selfid;

                                            byte[] sendData = byteutils.convToBytes(retmess);
                                            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, address, uport);// отправляем
                                            socket.send(sendPacket);
                                            if (main.logOn) {
                                                try {
                                                    main.logWriter.write("\nUdplistener - response sended ");
                                                    main.logWriter.flush();
                                                } catch (IOException ex) {
                                                    Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                                                }
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (main.logOn) {
                                        try {
                                            main.logWriter.write("\nUdplistener - syncronized end ");
                                            main.logWriter.flush();
                                        } catch (IOException ex) {
                                            Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }

                                }//конец секции for clients
                            }

                        }
                    } catch (SocketException ex) {
                        ex.printStackTrace();
                        this.interrupt();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        this.interrupt();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (main.logOn) {
                    try {
                        main.logWriter.write("\nUdplistener - finally ");
                        main.logWriter.flush();
                    } catch (IOException ex) {
                        Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // Closing both sockets also ends the TCP listener's accept, so the whole network
                // side restarts together.
                closeSockets();

                if (main.logOn) {
                    try {
                        main.logWriter.write("\nUdplistener - error ");
                        main.logWriter.flush();
                    } catch (IOException ex) {
                        Logger.getLogger(FiTraService.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        main.setNetLableText(Main.strbundle.getString("unavailable"), Main.strbundle.getString("ip"));
                    }
                });

                netavailable = false;
                // The two threads held by main are stopped because the network they depend on is
                // gone.
                main.udpST.interrupt();
                main.dlchecker.interrupt();

                if (udpConn == null) {
                    udpConn = new UdpConnection();
                }
                // clients and selfid are reset before the new UdpConnection starts, so it waits
                // for a fresh address and the list refills from new discovery packets.
                clients.clear();
                selfid = new sharedclasses.DevId();

                udpConn = new UdpConnection();
                udpConn.start();
            }

        }
    }

    /**
     * Serves one control connection at a time on tport. It takes a transfer request, waits for the
     * UI decision made through receive, and watches for cancel (2) or done (3). Its fields are
     * shared with receive and receiveDone, which run on other threads.
     */
    public class TcpListnerThread extends Thread {

        public Socket clsocket;
        /**
         * Stays null until receive(true) creates it for an accepted request.
         */
        ReceiverThread receiverThread;
        OutputStream outsream;
        /**
         * busy keeps the read loop of the current control connection running; receive(false) and
         * receiveDone clear it before the peer hangs up, so that hang-up is not reported as an
         * abort.
         */
        boolean busy, done;
        sharedclasses.TcpMessage tmes;
        byte[] firstbuff, inbuff;
        int sockbufsz, timeToCancel, bytecount, progr, count, recivedcount;
        long recived, totalsize, size;
        File recfile;

        public void run() {
            try {
                // A server socket left over from an earlier run is closed first so tport can be
                // bound again.
                if (serverSocket != null) {
                    serverSocket.close();
                    serverSocket = null;
                }
                serverSocket = new ServerSocket(tport);//начинаем слушать
                accepting:
                while (!this.isInterrupted()) {
                    // Blocks until a peer connects; the next connection is accepted only after
                    // this one's loop has ended.
                    clsocket = serverSocket.accept();
                    try {
                        InputStream instream = clsocket.getInputStream();
                        outsream = clsocket.getOutputStream();
                        int bufsz = 2048;
                        busy = true;
                        firstbuff = new byte[bufsz];

                        while (busy) {
                            // Each read is parsed as one whole serialized message, so a control
                            // message must arrive in one read and fit in 2048 bytes.
                            bytecount = instream.read(firstbuff);
                            if (bytecount != -1) {//если есть сообщения
                                //разберем сообщение
                                tmes = (sharedclasses.TcpMessage) byteutils.convObjFromBytes(firstbuff);
                                if (tmes.packagename.equals(packageName)) {
                                    // The && short-circuit means only a request (type 0) tries to
                                    // take the foreground. A request refused here gets type 5 and
                                    // its socket is closed while the transfer in progress keeps
                                    // going.
                                    if (tmes.mesType == 0 && !takeForeground()) {//если уже заняты
                                        sharedclasses.TcpMessage outmes = new sharedclasses.TcpMessage();
                                        outmes.packagename = packageName;
                                        outmes.mesType = 5;//отправим отбой
                                        outsream.write(byteutils.convToBytes(outmes));
                                        clsocket.close();//only this request ends, the transfer in progress goes on
                                        continue accepting;
                                    } else {//a request while free, or the messages of the transfer it starts
                                        switch (tmes.mesType) {
                                            case 0://первое-обработаем здесь, далее уйдем в receiver
                                                foreground = true;
                                                // Stores the file count and total byte size that
                                                // ReceiverThread later checks against, then asks the
                                                // UI. The UI's answer comes back through receive
                                                // while this loop keeps reading for cancel or done.
                                                count = tmes.count;//количество файлов
                                                totalsize = tmes.dataSize;//общий размер
                                                recived = 0;
                                                recivedcount = 0;
                                                progr = 0;

                                                String dev = tmes.devName;
                                                int type = tmes.type;
                                                status = 1;//фоновая закачка на поток

                                                main.showProgr(dev, type, count, totalsize, false);
                                                break;
                                            case 2:
                                                // The peer cancelled: the data receiver is
                                                // interrupted if it exists, and the UI gets the err2
                                                // result.
                                                if (receiverThread != null) {//none until a request is accepted
                                                    receiverThread.interrupt();
                                                }
                                                onAbortTransfer();
                                                busy = false;
                                                break;
                                            case 3://просто ставим флаг на выход, сокет закроется ниже
                                                busy = false;
                                                break;
                                            default:
                                        }
                                    }
                                }
                            } else {
                                // End of stream while still busy means the peer vanished
                                // mid-transfer, which is reported as an abort; an expected hang-up
                                // finds busy already false.
                                if (busy) {
                                    onAbortTransfer();
                                    busy = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // On any error the socket is closed and the foreground released. The close
                        // below then repeats on a closed socket, which has no effect.
                        clsocket.close();
                        foreground = false;
                        e.printStackTrace();
                    }
                    clsocket.close();
                    foreground = false;
                }
                if (clsocket != null && !clsocket.isClosed()) {
                    clsocket.close();
                }
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports "err2" to main and resets status to idle.
         */
        private void onAbortTransfer() {
            main.doneTransfer("err2");
            status = 0;
        }

        /**
         * Runs on its own thread so the UI thread does not block on socket writes. Accepting
         * starts a ReceiverThread and sends type 4 with its port in count. Refusing sends type 5
         * and clears the counters.
         */
        public void receive(Boolean receive) {//выввывается после нажатия кнопки
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    if (receive) {//если с разрешением на получение из UI-запустим здесь
                        sharedclasses.TcpMessage outmes = new sharedclasses.TcpMessage();
                        // The constructor binds port 0, so the system picks a free port and
                        // getSocketPort already holds it when the type 4 message is written.
                        receiverThread = new ReceiverThread(tmes.dataSize);//создаем и запускаем rt
                        receiverThread.start();
                        outmes.packagename = packageName;
                        outmes.count = receiverThread.getSocketPort();
                        outmes.mesType = 4;
                        try {
                            outsream.write(byteutils.convToBytes(outmes));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    } else {//не будем получать. инициируем отбой
                        busy = false;//the peer's hang-up that follows is no abort
                        sharedclasses.TcpMessage outmes = new sharedclasses.TcpMessage();
                        outmes.packagename = packageName;
                        outmes.mesType = 5;
                        try {
                            outsream.write(byteutils.convToBytes(outmes));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        count = 0;
                        totalsize = 0;
                        recived = 0;
                        status = 0;
                    }
                }
            }
            );
            thread.start();
        }

        /**
         * Sends done (3) on the control connection so the sender's loop exits, and returns status
         * to idle.
         */
        public void receiveDone() {
            sharedclasses.TcpMessage outmes = new sharedclasses.TcpMessage();
            outmes.packagename = packageName;
            outmes.mesType = 3;
            busy = false;//before the answer: the peer's hang-up that follows is no abort
            try {
                outsream.write(byteutils.convToBytes(outmes));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            status = 0;
        }

    }//end of TcpListnerThr

    /**
     * Accepts the single data connection for an accepted request and writes each announced file
     * into downloadDir. It ends after the last file, at end of stream, or on error, and then
     * releases the foreground.
     */
    public class ReceiverThread extends Thread {

        int port, sockbufsz, bytecount, recivedcount = 0, progr = 0;
        long totalsize, size, recived = 0;
        boolean busy, done;
        ServerSocket servsocket;
        Socket csocket;
        String name;
        FileOutputStream fileOutputStream;

        /**
         * If the bind fails, port stays 0 and servsocket stays null, so the port sent to the peer
         * is 0 and run fails at accept.
         */
        public ReceiverThread(Long dsz) {
            totalsize = dsz;
            try {
                servsocket = new ServerSocket(0);
                port = servsocket.getLocalPort();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }

        public int getSocketPort() {
            return port;
        }

        public void run() {
            try {
                // Only one connection is accepted; every file of the batch comes over it, one
                // after another.
                csocket = servsocket.accept();//это не ожидает получения множества
                this.setPriority(7);
                if (csocket != null) {
                    try {
                        // This size is sent to the sender in each type 4 reply; the sender uses
                        // the smaller of it and its own send buffer. When it cannot be read, 512
                        // KiB is used.
                        sockbufsz = csocket.getReceiveBufferSize();
                    } catch (SocketException ex) {
                        ex.printStackTrace();
                        sockbufsz = 512 * 1024;
                    }
                }

                OutputStream outstream = csocket.getOutputStream();
                InputStream instream = csocket.getInputStream();
                status = 3;
                busy = true;
                byte[] firstbuff = new byte[2048];

                while (busy) {
                    bytecount = instream.read(firstbuff);
                    if (bytecount != -1) {//если есть чего читать
                        //разберем сообщение
                        sharedclasses.TcpMessage tmes = (sharedclasses.TcpMessage) byteutils.convObjFromBytes(firstbuff);

                        if (tmes.packagename.equals(packageName)) {
                            switch (tmes.mesType) {
                                // Informer for one file: devName carries the file name and
                                // dataSize its exact length. The raw file bytes follow only after
                                // this side answers type 4.
                                case 1://запинали файл до получения informer
                                    try {
                                        //имя приходит от отправителя - оставляем только имя файла без каталогов
                                        name = tmes.devName == null ? null : new File(tmes.devName).getName();
                                        File recfile = new File(downloadDir + main.fileSep + name);
                                        size = 0;
                                        // An existing file is never overwritten; the name gets a
                                        // numeric suffix from createIfExists.
                                        if (recfile.exists()) {
                                            recfile = createIfExists(downloadDir + main.fileSep + name);
                                        }
                                        if (recfile.createNewFile()) {//просто создали пустой файл
                                        }

                                        sharedclasses.TcpMessage outmes = new sharedclasses.TcpMessage();
                                        outmes.packagename = packageName;
                                        outmes.mesType = 4;
                                        outmes.count = sockbufsz;//размер буфера сокета, потом уменьшу
                                        outstream.write(byteutils.convToBytes(outmes));
                                        outstream.flush();// скинулись
                                        done = false;
                                        // Opened in append mode on a file just created empty, so
                                        // it is written from the start.
                                        fileOutputStream = new FileOutputStream(recfile, true);//в конце файла
                                        //получаем
                                        int count = (int) Math.min(sockbufsz, tmes.dataSize);//this file's buffer
                                        byte[] inbuff = new byte[count];
                                        while (!done) {
                                            int b = instream.read(inbuff, 0, count);
                                            if (b == -1) {
                                                done = true;
                                            } else {
                                                fileOutputStream.write(inbuff, 0, b);
                                                size += b;
                                                // Stops as soon as exactly the announced number of
                                                // bytes has been written; end of stream also ends
                                                // the loop, with a shorter file.
                                                if (size == tmes.dataSize) {
                                                    done = true;
                                                }
                                                if (tmes.dataSize - size < count) {
                                                    count = (int) (tmes.dataSize - size);
                                                }
                                                recived += b;
                                                checkNotif();
                                            }
                                        }
                                        fileOutputStream.close();
                                        recivedcount++;
                                        // Both totals must be reached. For files of 10 and 0
                                        // bytes, after the first one recived is 10 (the total) but
                                        // recivedcount is 1 of 2, so it waits for the empty file's
                                        // informer.
                                        if (recived >= totalsize && recivedcount >= tcpLT.count) {//all bytes and all files: empty ones too
                                            //если приняли все
                                            outmes.mesType = 3;
                                            outstream.write(byteutils.convToBytes(outmes));
                                            outstream.flush();
                                            busy = false;
                                            tcpLT.receiveDone();
                                            main.doneTransfer(null);

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        busy = false;
                                    } finally {
                                        if (fileOutputStream != null) {//none when the first file failed before it
                                            fileOutputStream.close();
                                        }
                                    }
                                default:
                            }
                        }
                    } else {
                        busy = false;
                    }
                }
                csocket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (csocket != null) {//also after an error
                        csocket.close();
                    }
                    servsocket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                this.setPriority(Thread.NORM_PRIORITY);
                // Releases the foreground whatever way the receiver ended.
                foreground = false;
            }
            return;
        }

        /**
         * Percent uses integer division on longs: with totalsize 3000 and recived 1000, the result
         * is 33. main.progress is called only when the percent rises, not on every chunk.
         */
        private void checkNotif() {
            final int p = totalsize > 0 ? Math.round(recived * 100 / totalsize) : 100;//only empty files: all there
            if (p > progr) {
                progr = p;
                main.progress(name, size, p);
            }
        }

    }

    /**
     * Splits at the last dot after the last separator and inserts "(i)" before the extension,
     * starting at 0. "dir/report.txt" becomes "dir/report(0).txt", then "(1)" and so on.
     * "my.dir/notes" has no extension and becomes "my.dir/notes(0)". The first name that does not
     * exist is returned.
     */
    public File createIfExists(String name) {
        File res = null;
        int dot = name.lastIndexOf(".");
        if (dot < 0 || dot < name.lastIndexOf(File.separatorChar)) {//у файла нет расширения
            dot = name.length();
        }
        String ext = name.substring(dot);
        String base = name.substring(0, dot);
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            res = new File(base + "(" + Integer.toString(i) + ")" + ext);
            if (!res.exists()) {
                break;
            }
        }
        return res;
    }

    /**
     * Closing the data socket's input stream closes that socket, so a blocked read in
     * ReceiverThread fails. Closing the control socket ends TcpListnerThread's read. Failures such
     * as no receiver yet are caught and printed.
     */
    public void abortReceive() {
        try {//возможно уже поздно, я или приостановил или всё получено
            tcpLT.receiverThread.csocket.getInputStream().close();
            tcpLT.receiverThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tcpLT.clsocket != null) {
            try {//по идее здесь не выходим фоновое получение т.к. зависеть это будет от вышестоящего,не отменим еще раницу в цепочке
                tcpLT.clsocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        status = 0;
        foreground = false;
    }

    //в UI запускает tcpSender
    public void startSend(Long totalsize) {
        if (netavailable) {//если сеть доступна
            tcpST = new TcpSenderThread();
            tcpST.clIPstr = targid.ipStr;
            tcpST.totalsz = totalsize;
            tcpST.start();
        }
    }

    /**
     * Sender side of the control connection. It sends the request (type 0) and waits for refuse
     * (5), accept (4), cancel (2) or done (3). On accept it starts a TransferThread for the data.
     */
    public class TcpSenderThread extends Thread {

        Socket clsocket;
        TransferThread transferThread;
        sharedclasses.TcpMessage tmes;
        byte[] firstbuff;
        String clIPstr;
        int sockbufsz, timeToCancel;
        Boolean exit = false;
        long totalsz;

        public void run() {
            try {
                // When another transfer holds the foreground, no connection is made.
                if (takeForeground()) {//если для общего потока пакетов работы нет лишь запускаем рассылку
                    try {
                        clsocket = new Socket(clIPstr, tport);//тут может повиснуть, т.к. подобных хендлеров нет будет работать до SocketTimeoutException
                        foreground = true;
                        // The request carries the file count, the total size, and this device's
                        // model and type; the receiver shows these in its UI.
                        tmes = new sharedclasses.TcpMessage();
                        tmes.mesType = 0;
                        tmes.count = filesToSend.size();
                        tmes.packagename = packageName;
                        tmes.devName = selfid.devModel;
                        tmes.type = selfid.type;
                        tmes.dataSize = totalsz;
                        OutputStream outstr = clsocket.getOutputStream();//для отправки(сокет на получение)
                        InputStream instr = clsocket.getInputStream();//от сервера
                        //пишем в сокет, тот в сервер
                        outstr.write(byteutils.convToBytes(tmes));
                        // status 2 marks a send waiting on the control connection; TransferThread
                        // moves it to 4 once data flows.
                        status = 2;//работаем на поток
                        //здесь будем обрабатывать получаемые сообщения
                        firstbuff = new byte[2048];
                        while (!exit) {
                            int b = instr.read(firstbuff, 0, firstbuff.length);
                            if (b != -1) {
                                sharedclasses.TcpMessage inmes = (sharedclasses.TcpMessage) byteutils.convObjFromBytes(firstbuff);
                                if (inmes.packagename.equals(packageName)) {//верное сообщение, теперь че
                                    // Any valid message stops main's sendTimer.
                                    main.sendTimer.stop();//таймер если запущен-отключим на любой принятый пакет
                                    switch (inmes.mesType) {
                                        case 2://отмена отправки
                                            main.doneTransfer("err3");
                                            exit = true;
                                            break;
                                        case 3://done
                                            exit = true;
                                            break;
                                        // count carries the receiver's data port. The
                                        // TransferThread takes file count and total size from the
                                        // request, so it sends the same number of files the
                                        // receiver expects.
                                        case 4://он готов принимать
                                            transferThread = new TransferThread();
                                            transferThread.port = inmes.count;
                                            transferThread.ipstr = clIPstr;//скопировал из клиента
                                            transferThread.count = tmes.count;
                                            transferThread.dataSize = tmes.dataSize;
                                            transferThread.start();
                                            break;
                                        case 5://отбой
                                            main.doneTransfer("err1");
                                            exit = true;
                                            break;
                                        default:
                                            //other
                                            break;
                                    }
                                }
                            } else {
                                // End of stream before any message that ends the exchange means
                                // the receiver went away, reported as err2.
                                if (!exit) {//если умерли и закачка не аварийно стопорнулась
                                    exit = true;
                                    main.doneTransfer("err2");
                                }
                            }
                        }
                        instr.close();
                        outstr.flush();
                        outstr.close();
                        clsocket.close();
                        foreground = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                // If this thread was interrupted, the request message is reused as a cancel (2),
                // so the receiver's TCP listener aborts its side too.
                if (this.isInterrupted()) {//при прерывании НИТИ пошлем отмену сами
                    if (clsocket != null && !clsocket.isClosed()) {
                        try {
                            foreground = false;
                            tmes.mesType = 2;
                            clsocket.getOutputStream().write(byteutils.convToBytes(tmes));
                            clsocket.getOutputStream().flush();
                            clsocket.close();
                        } catch (IOException er) {
                            er.printStackTrace();
                        }
                    }
                }
                if (clsocket != null) {//also after an error
                    try {
                        clsocket.close();
                    } catch (IOException er) {
                        er.printStackTrace();
                    }
                }
                foreground = false;
                status = 0;
            }
        }
    }

    /**
     * The data socket is closed first so TransferThread's writes fail, then the control socket so
     * the sender's read ends; either may be null at this point.
     */
    public void cancelSend() {
        if (tcpST != null) {//мы подключены и можем разорвать
            if (tcpST.transferThread != null) {//файлы уже пошли, а никто не отменил
                try {
                    tcpST.transferThread.socket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            try {
                if (tcpST.clsocket != null) {//none while it connects or when connecting failed
                    tcpST.clsocket.close();//закрыли отправку
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        status = 0;
        foreground = false;
    }

    /**
     * Streams files to the receiver's data port. For each of the first count entries it sends an
     * informer (type 1), waits for type 4 with the receiver's buffer size, then writes exactly the
     * file's size in bytes. The final result goes to main.doneTransfer.
     */
    public class TransferThread extends Thread {

        int port, sockbufsz, count, inbufsz, p;
        long fsize, dataSize;
        String ipstr;
        sharedclasses.TcpMessage tmes;
        byte[] buff;
        FileInputStream fis = null;
        Socket socket;

        public void run() {

            this.setPriority(8);
            try {
                socket = new Socket(ipstr, port);
                try {
                    // This side's send buffer size caps the chunk size; 512 KiB is used when it
                    // cannot be read.
                    sockbufsz = socket.getSendBufferSize();
                } catch (SocketException ex) {
                    ex.printStackTrace();
                    sockbufsz = 512 * 1024;
                }

                status = 4;
                long send = 0;
                int progr = 0;
                for (int i = 0; i < count; i++) {//отправим все фалы в сокет
                    FileInf fileInf = filesToSend.get(i);
                    long size = fileInf.size;
                    //отправим информер о данном файле
                    tmes = new sharedclasses.TcpMessage();
                    tmes.packagename = packageName;
                    tmes.mesType = 1;
                    tmes.devName = fileInf.name;
                    // p still holds the last percent, so each new file name is shown at the
                    // progress already reached.
                    main.progress(fileInf.name, send, p);
                    tmes.dataSize = size;
                    buff = byteutils.convToBytes(tmes);
                    try {
                        OutputStream outputStream = socket.getOutputStream();       //для отправки(сокет на получение)
                        InputStream inputStream = socket.getInputStream();          //от сервера
                        outputStream.write(buff);
                        outputStream.flush();

                        Boolean done = false;
                        buff = new byte[2048];
                        int b = inputStream.read(buff);
                        if (b != -1) {
                            sharedclasses.TcpMessage inmes = (sharedclasses.TcpMessage) byteutils.convObjFromBytes(buff);
                            if (inmes.packagename.equals(packageName)) {
                                if (inmes.mesType == 4) {//готов принимать
                                    try {
                                        inbufsz = inmes.count;
                                        // The chunk size only ever shrinks to the receiver's size,
                                        // so across files it stays the smallest value seen.
                                        if (inbufsz < sockbufsz) {
                                            sockbufsz = inbufsz;
                                        }
                                        buff = new byte[sockbufsz];
                                        fis = new FileInputStream(fileInf.file);//читаем файл
                                        //отправим
                                        int read = 0;
                                        fsize = 0;
                                        while (fsize < size) {
                                            // With a 100000-byte file and a 65536-byte buffer, the
                                            // first read asks for up to 65536 and later ones for
                                            // the rest. A short read just loops again.
                                            read = fis.read(buff, 0, (int) Math.min(buff.length, size - fsize));//no more than announced
                                            outputStream.write(buff, 0, read);
                                            outputStream.flush();
                                            fsize += read;
                                            send += read;
                                            // Batch percent over dataSize: with dataSize 4000 and
                                            // send 1000, p is 25; main.progress is called only
                                            // when it rises.
                                            p = Math.round(send * 100 / (dataSize));
                                            if (p > progr) {
                                                progr = p;
                                                main.progress(fileInf.name, send, p);
                                            }
                                        }
                                    } catch (FileNotFoundException ex) {
                                        ex.printStackTrace();
                                        break;//the peer waits for this file's bytes: the transfer stops
                                    } finally {
                                        if (fis != null) {
                                            fis.close();
                                        }

                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // Fewer bytes sent than announced is reported as err2; a full send reports success
                // with null.
                main.doneTransfer(send < dataSize ? "err2" : null);
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.setPriority(Thread.NORM_PRIORITY);
                // Priority and status go back to normal however the transfer ended.
                status = 0;
            }
        }

    }

}
