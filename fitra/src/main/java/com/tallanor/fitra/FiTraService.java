/*
 * Runs the background side of a LAN file transfer between devices that run this app. It follows
 * Wi-Fi and Ethernet connectivity, answers discovery datagrams on port 10002 with this device's
 * DevId, and uses port 10003 for control connections, both to accept requests to receive and to
 * make requests to send. An incoming request shows a notification with a 60 s countdown; on
 * acceptance a ReceiverThread opens an ephemeral data port, whose number goes back to the sender,
 * and writes each announced file into Downloads. A send runs TcpSenderThread for the control
 * exchange and TransferThread for the data, reading the static files list. The threads share
 * status, foregnotif, the sockets and binded, and report to the activity through local broadcasts.
 */
package com.tallanor.fitra;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fenlanix.byteutils;
import fenlanix.sharedclasses;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FiTraService extends Service {
    public FiTraService(){super();

    }
    /**
     * These codes go into selfid.type and travel to peers in discovery answers and requests;
     * getDeviceType picks only among UNKNOWN, TV, ATBL, APH and DESK.
     */
    public static final int UNKNOWN=0, TV=1, DT=2, LT=3, ATBL=4, APH=5, DESK=6;
    /**
     * True while an activity is bound; progress broadcasts and the upkeep of the client list
     * happen only then.
     */
    public boolean binded;
    public static final String PROGRESS_ACTION = "progr_action";
    public static final String ACT_NOTIF_BUTTON = "act_notif_button";
    /**
     * The intent last built to open MainActivity for the current operation; the binder hands it
     * out through getStartIntent.
     */
    public Intent startIntent;

    /**
     * 0-none, 1-receive request, 2-sending, 3-receiving, 4-transferring, 6-error
     */
    private int status;
    /**
     * Assigned in onStartCommand before the network callbacks are registered, and onNetAvbl and
     * onNetLost broadcast through it.
     */
    LocalBroadcastManager lbm;
    private boolean netAv;
    String packageName, appPath;
    private ServerSocket serverSocket;
    private DatagramSocket socket;
    /**
     * uport carries discovery datagrams in both directions, because answers go to the sender's
     * address on this same port. tport is the fixed control port. File data uses a separate
     * ephemeral port.
     */
    private final int uport = 10002, tport=10003;
    /**
     * The minimum gap in ms between answers to a device already in the list while bound; a device
     * heard again sooner gets no answer.
     */
    public int interval = 2000;
    Context context;
    NotificationCompat.Builder foregnotif;
    /**
     * One id serves the request, progress and result notices, so each notify replaces the notice
     * before it.
     */
    public final int foregrId = 10001;
    public NotificationManager notificationManager;
    public String NOTIF_CNL_ID = "Fitra notification";
    /**
     * Shared with MainActivity. TcpSenderThread takes its size and byte total for the request, and
     * TransferThread reads it by index, so the list has to stay the same for the length of a send.
     */
    public static volatile ArrayList<MainActivity.FileInf> files = new ArrayList<>();
    /**
     * selfid is rebuilt in onCreate and filled by getSelfIpAndMac. targid is the chosen peer,
     * whose ipStr startTransfer dials, and onNetLost resets it.
     */
    public static sharedclasses.DevId selfid, targid = new sharedclasses.DevId();
    /**
     * True while a send holds the service in the foreground. While it is set, TcpListnerThread
     * declines incoming requests with type 5 and a new TcpSenderThread does nothing.
     */
    public boolean foreground = false;
    /**
     * timer counts down the 60 s window for answering an incoming request; sendtimer counts down
     * the wait for the peer's answer to an outgoing one.
     */
    public CountDownTimer timer, sendtimer;
    public NotificationChannel notificationChannel;
    UdpListnerThr udpLT;
    TcpListnerThread tcpLT;
    TcpSenderThread tcpST;
    public File downloadDir;
    /**
     * Chosen in onCreate, because Android 12 and later require PendingIntents to state their
     * mutability.
     */
    private int flags;


    /**
     * Classes the device from its UI mode. In normal mode a screen below the large size bucket
     * counts as a phone, so a SIZE_NORMAL screen gives APH, while SIZE_LARGE or SIZE_XLARGE gives
     * ATBL. Desk and television modes map directly, and every other mode stays UNKNOWN.
     */
    public static int getDeviceType(Context ctx)
    {   int dt = UNKNOWN;
        switch (ctx.getResources().getConfiguration().uiMode &Configuration.UI_MODE_TYPE_MASK)
        {
            case Configuration.UI_MODE_TYPE_NORMAL:
                int sl = ctx.getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK;
                if (sl < Configuration.SCREENLAYOUT_SIZE_LARGE)
                    dt = APH;
                else
                    dt = ATBL;
                break;
            case Configuration.UI_MODE_TYPE_DESK:
                dt = DESK;
                break;
            case Configuration.UI_MODE_TYPE_TELEVISION:
                dt = TV;
                break;
        }
        return  dt;
    }

    /**
     * Fills ip, ipStr, mac and macStr of id from the non-loopback IPv4 addresses of all
     * interfaces. Each match overwrites the one before, so the last IPv4 address in enumeration
     * order is kept. A failure is only logged, and fields not yet set keep their old values.
     */
    public static void getSelfIpAndMac(sharedclasses.DevId id)
    {   try {
        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        for (NetworkInterface intf : interfaces) {
            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
            for (InetAddress addr : addrs) {
                if (!addr.isLoopbackAddress()) {
                    String sAddr = addr.getHostAddress();
                    // The text form of an IPv6 address always contains a colon and an IPv4 one
                    // never does.
                    boolean isIPv4 = sAddr.indexOf(':') < 0;

                    if (isIPv4) {
                        id.ip = byteutils.ByteArToIp(addr.getAddress());
                        id.ipStr = byteutils.longToIp(id.ip);
                        byte[] mac = intf.getHardwareAddress();
                        if (mac != null) {
                            id.mac = byteutils.ByteArToMac(mac);
                            StringBuilder buf = new StringBuilder();
                            for (int idx = 0; idx < mac.length; idx++)
                                buf.append(String.format("%02X%s", mac[idx], (idx < mac.length - 1) ? "-" : ""));
                            id.macStr = buf.toString();
                        } else
                            id.macStr = "";
                    }

                }
            }
        }
    } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Sets up everything that needs no network: the notification channel, the PendingIntent flags,
     * the download folder, this device's model and type, and both countdowns. Sockets and listener
     * threads wait for onNetAvbl.
     */
    @Override
    public void onCreate()
    {   super.onCreate();
        netAv = false;
        binded = false;
        appPath = getApplicationInfo().dataDir;
        context = getApplicationContext();
        packageName = getString(R.string.pac_name);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8 on; on earlier versions the builder ignores
        // the channel id.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            notificationChannel = createNotifChnl();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        else
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Received files are written straight into the public Downloads folder.
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        selfid = new sharedclasses.DevId(); selfid.devModel = Build.MANUFACTURER + " " + Build.MODEL;
        selfid.type = getDeviceType(context);
        try
        {   timer = createTimer(60000, 1000);
            sendtimer = createSendTimer(60000, 1000);
        }
        catch(Exception e){ e.printStackTrace();}

    }

    /**
     * The request is met by any network with Wi-Fi or Ethernet transport, either one being enough.
     * onAvailable starts the sockets and listeners and onLost stops them.
     */
    private void regNetCalBack(Context context)
    {   ConnectivityManager connectivityManager = (ConnectivityManager)
            context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        connectivityManager.registerNetworkCallback(
                builder.build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        Toast.makeText(context, R.string.network_available, Toast.LENGTH_SHORT).show();
                            onNetAvbl();
                    }
                    @Override
                    public void onLost(Network network) {
                        Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                        onNetLost();
                    }
                }
        );
    }

    /**
     * Opens the control and discovery sockets, reads this device's current address and starts both
     * listener threads, then tells the activity the network is up. The lock keeps these steps from
     * interleaving with the socket closing in onNetLost.
     */
    private void onNetAvbl()
    {   synchronized (this)
    {
        try
        {
            // TcpListnerThread.run closes whatever socket is here and binds tport again, so a
            // failure here is only logged.
            serverSocket = new ServerSocket(tport);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        };

        try {
            // Bound to the discovery port on all addresses. Broadcast is enabled so the same
            // socket, handed out by getUdpSocket, can also send to the broadcast address.
            socket = new DatagramSocket(uport);
            socket.setBroadcast(true);
            // selfid needs the current address before the UDP thread compares senders against it
            // and before any answer carries it.
            getSelfIpAndMac(selfid);
            udpLT = new UdpListnerThr();
            udpLT.start();
            tcpLT= new TcpListnerThread();
            tcpLT.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        netAv = true;
    }
        status=0;
        // A net_action broadcast with net set to true tells the activity the network is up.
        Intent intent = new Intent("net_action");
        intent.putExtra("net", true);
        lbm.sendBroadcast(intent);
    }

    /**
     * Tells the activity the network is gone, interrupts the listener, receiver and sender
     * threads, forgets the chosen peer and closes both sockets. An interrupt alone does not
     * release a thread blocked in receive or accept; closing the sockets makes those calls throw,
     * which ends the loops.
     */
    private void onNetLost()
    {   Intent intent = new Intent("net_action");
        intent.putExtra("net", false);
        lbm.sendBroadcast(intent);
        if (udpLT!=null)
        {   udpLT.interrupt();
            udpLT = null;
        }
        if (tcpLT !=null)
        {   if (tcpLT.receiverThread != null)
            {   tcpLT.receiverThread.interrupt();
                tcpLT.receiverThread = null;
            }
            tcpLT.interrupt();
            tcpLT = null;
        }
        if (tcpST !=null)
        {   if (tcpST.transferThread != null)
            {   tcpST.transferThread.interrupt();
                tcpST.transferThread = null;
            }
            tcpST.interrupt();
            tcpST = null;
        }


        netAv = false;
        // A fresh empty DevId drops the chosen peer, so no send is aimed at an address on the old
        // network.
        targid = new sharedclasses.DevId();
        synchronized (this) {
            if (socket != null)
                socket.close();
            if (serverSocket != null)
                try {
                    serverSocket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
        }
        status=0;

    }

    /**
     * Gets the local broadcast manager, registers for network changes and for the notification's
     * Ok and Cancel buttons, and returns START_STICKY so the system recreates the service after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startid )
    {   Toast.makeText(this, R.string.service_connected, Toast.LENGTH_SHORT).show();
        lbm = LocalBroadcastManager.getInstance(context);
        // Network callbacks are used from Lollipop on; older versions get the connectivity
        // broadcast, handled by NetworkChangeReceiver.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
            regNetCalBack(context);
        else
            registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        NotificationReceiver nr = new NotificationReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)//for the notification's own buttons, not for other apps
            context.registerReceiver(nr, new IntentFilter(ACT_NOTIF_BUTTON), Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(nr, new IntentFilter(ACT_NOTIF_BUTTON), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        status = 0;
        return START_STICKY;
    }

    /**
     * binded gates the progress broadcasts. onUnbind returns true, so a later bind goes through
     * onRebind, which sets binded again.
     */
    @Override
    public IBinder onBind(Intent intent)
    {   binded = true;
        return new mBinder();
    }
    @Override
    public void onRebind(Intent intent)

    {   binded = true;
    }
    @Override
    public boolean onUnbind(Intent intent)
    {   binded = false;
        return true;
    }

    /**
     * Receives the files of one accepted request over its own data connection. The constructor
     * binds an ephemeral port, so the number can go to the sender before run starts accepting. run
     * then loops over type 1 headers: it answers each with type 4 and its receive buffer size,
     * writes exactly dataSize bytes to a new file, and after the last file confirms with type 3.
     */
    public class ReceiverThread extends Thread
    {
        ServerSocket servsocket; Socket csocket; int port, recivedcount=0, progr=0, sockbufsz, bytecount; String name;
        FileOutputStream fileOutputStream; boolean done, busy; long totalsize = 0, recived = 0, size; sharedclasses.TcpMessage tmes;
        /**
         * tsize is the total size announced in the request. A failed bind is only logged and
         * leaves port at 0.
         */
        public ReceiverThread(Long tsize)
    {
        totalsize = tsize;
        try{

        // Port 0 lets the system pick a free port.
        servsocket = new ServerSocket(0);
        port = servsocket.getLocalPort(); }
        catch (Exception ex){ex.printStackTrace();}
        }
        public int getSocketPort()
        {   return port;
        }

        public void run()
        {
            try
            {

        startIntent = new Intent("act_receiving");
                startIntent.setClass(context, MainActivity.class);
        PendingIntent startActionIntent = PendingIntent.getActivity(context, 0, startIntent,
                flags);
        foregnotif = createNotif();
        foregnotif.setContentTitle(getString(R.string.start_receive)).setContentText(getString(R.string.preparing))
                .setContentIntent(startActionIntent).setSilent(true).setProgress(100,0,true);
        notificationManager.notify(foregrId,foregnotif.build());
        // Holds the service in the foreground for the whole receive, with the preparing notice
        // shown.
        startForeground(foregrId,foregnotif.build());
        if (binded)
        {   Intent intent = new Intent(PROGRESS_ACTION);
            intent.putExtra("start", true);
            lbm.sendBroadcast(intent);
        }
            // Blocks until the sender's TransferThread connects to the port sent in the type 4
            // answer on the control connection.
            csocket = servsocket.accept();

        // The raised priority lasts for the data loop; finally sets it back.
        setPriority(Thread.NORM_PRIORITY + 3);
        if (csocket != null)
        {   try
            {
                // This size goes to the sender, which sends chunks no larger than the smaller of
                // it and its own send buffer.
                sockbufsz = csocket.getReceiveBufferSize();
            } catch (SocketException ex)
            {
                ex.printStackTrace();
                sockbufsz = 512 * 1024;
            }
        }

            OutputStream outputStream = csocket.getOutputStream();
            InputStream inputStream = csocket.getInputStream();
            status = 3;
            busy = true;
            // 2048 bytes hold one serialized header; convObjFromBytes ignores the zeros after it.
            byte[] buff = new byte[2048];

                    while (busy)
                    {   if ((bytecount = inputStream.read(buff)) != -1)
                    {
                        // A header arrives with no file bytes behind it, because the sender waits
                        // for the type 4 reply before sending data.
                        tmes = (sharedclasses.TcpMessage) byteutils.convObjFromBytes(buff);
                        // Only type 1 headers of this app start a file; any other message read
                        // here leaves the loop waiting for the next read.
                        if (tmes.packagename.equals(packageName) && tmes.mesType == 1) {
                          try {
                            done = false;
                            name = tmes.devName;
                            // keep only the last path element of the sender's file name
                            String safeName = new File(String.valueOf(name)).getName();
                            // A name sent as a/b.txt is therefore saved as b.txt in Downloads.
                            File fl = new File(downloadDir.getPath() + "/" + safeName);
                            size = 0;

                            if (fl.exists()) {
                                // A taken name gets a counter: a.txt becomes a(0).txt, or a(1).txt
                                // if that exists too.
                                fl = createIfExists(downloadDir.getPath() + "/" + safeName);
                            }
                            // createNewFile is false if the name was taken in the meantime; then
                            // only an error notice is shown.
                            if (fl.createNewFile()) {
                               sharedclasses.TcpMessage answ = new  sharedclasses.TcpMessage();
                                answ.packagename = packageName;
                                answ.mesType = 4;
                                // On the data connection the count of a type 4 reply is the
                                // receive buffer size; on the control connection it is the data
                                // port.
                                answ.count = sockbufsz ;
                                byte[] answbuff = byteutils.convToBytes(answ);
                                outputStream.write(answbuff);
                                outputStream.flush();
                                fileOutputStream = new FileOutputStream(fl, true);
                                byte[] rbuff;
                                // The read size never exceeds dataSize, so no bytes of the next
                                // header are taken: a 100-byte file with a 64 KiB buffer reads
                                // into 100 bytes. For an empty file sbufsz is 0, the read returns
                                // 0, and size equal to 0 ends the loop at once.
                                int sbufsz = (int) Math.min(sockbufsz, tmes.dataSize);
                                rbuff = new byte[sbufsz];
                                    while (!done) {
                                        int rq = inputStream.read(rbuff, 0, sbufsz);
                                        if (rq == -1)
                                            done = true;
                                        else {
                                            fileOutputStream.write(rbuff, 0, rq);
                                            size += rq;
                                            if (size == tmes.dataSize)
                                                done = true;
                                            // Shrinks the last read to the bytes still owed: with
                                            // dataSize 100000 and a 65536 buffer, the second read
                                            // asks for 34464.
                                            if (tmes.dataSize - size < sbufsz)
                                                sbufsz = (int) (tmes.dataSize - size);
                                            recived += rq;
                                            checkNotif();
                                        }
                                    }
                                    fileOutputStream.close();
                                    // recivedcount is measured against the file count from the
                                    // request, which the control thread holds in tcpLT.count.
                                    recivedcount++;
                                    if (recived >= totalsize && recivedcount >= tcpLT.count) {//all bytes and all files, empty ones too
                                        answ.mesType = 3;
                                        byte[] doneb = byteutils.convToBytes(answ);
                                        outputStream.write(doneb);
                                        outputStream.flush();

                                        // A maximum of 0 removes the progress bar from the notice.
                                        foregnotif.setProgress(0, 1, false);
                                        foregnotif.setContentText(getString(R.string.completed));
                                        notificationManager.notify(foregrId, foregnotif.build());
                                        busy = false;
                                        // receiveDone also sends type 3 on the control connection
                                        // and ends its loop, so the sender's hang-up that follows
                                        // is not taken as an abort.
                                        tcpLT.receiveDone();
                                        sendDoneIntent();
                                    }

                            } else {
                                foregnotif.setContentTitle(getString(R.string.err_title)).setContentText(getString(R.string.file_create_err));
                                notificationManager.notify(foregrId, foregnotif.build());
                            }
                          } catch (Exception e) {
                              e.printStackTrace();
                              // Any failure inside a file ends the whole receive loop.
                              busy=false;
                          } finally {
                              if (fileOutputStream != null)
                                  fileOutputStream.close();
                          }
                        }
                    }   else
                    busy = false;
                }
                csocket.close();
    }
            catch (Exception ex)
            {   ex.printStackTrace();
            } finally
            {   try {   servsocket.close();    }
             catch (Exception ex)
            {   ex.printStackTrace();}
                // Priority, foreground state and status are reset on every way out of run;
                // stopForeground(false) leaves the last notice visible.
                setPriority(Thread.NORM_PRIORITY);
                stopForeground(false);
                status=0;
            }

        }

        /**
         * Percent of the announced total, in integer division: 5 MB of 200 MB gives 2. The notice
         * and the broadcast go out only when the value grows, at most once per percent. An empty
         * total counts as 100.
         */
        private void checkNotif()
        {   int prc = totalsize == 0 ? 100 : Math.round(recived*100/totalsize);
            if (prc>progr)
            {   progr = prc;
                foregnotif.setProgress(100,progr,false).setSilent(true);
                foregnotif.setContentText(getString(R.string.transfer));
                notificationManager.notify(foregrId,foregnotif.build());
                if (binded)
                {       Intent intent = new Intent(PROGRESS_ACTION);
                        intent.putExtra("filename", name);
                        intent.putExtra("timer", false);
                        intent.putExtra("progress", progr);
                        intent.putExtra("size", recived);
                    lbm.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Answers discovery datagrams on uport. A datagram from another address that holds a message
     * with this app's package name is answered with selfid, sent to the sender's address on uport.
     * While bound, a sender new to MainActivity.clients is put at its head and announced with
     * dev_data; a known sender is answered only if more than interval ms have passed since its
     * last answer.
     */
    public class UdpListnerThr extends Thread
    {
        UdpListnerThr()
        {
        }
        public void run()
        {   Intent intent;
            try
            {   while (!isInterrupted())
            {   byte[] buff = new byte[2048];
                // dp.getData returns the whole 2048-byte array; convObjFromBytes ignores the zeros
                // after the object.
                DatagramPacket dp = new DatagramPacket(buff, buff.length);
                try {
                    socket.receive(dp);
                    InetAddress ia = dp.getAddress();
                    int ip = byteutils.ByteArToIp(ia.getAddress());
                    // Skips datagrams from this device's own address, which the socket also
                    // receives when this device broadcasts.
                    if (ip != selfid.ip)
                    {   sharedclasses.UdpMessage mes = (sharedclasses.UdpMessage) byteutils.convObjFromBytes(dp.getData());
                        // Bytes that hold no message give null from convObjFromBytes and are
                        // skipped here.
                        if (mes != null && mes.packagename.equals(packageName))
                        {   synchronized (MainActivity.clients)
                            {
                                try {
                                    Boolean send = false;
                                    // While nothing is bound no list is kept, and every sender is
                                    // answered.
                                    if (binded) {
                                        sharedclasses.DevId fdev = mes.data;
                                        Boolean found = false;
                                        Long now = System.currentTimeMillis();
                                        if (MainActivity.clients.size() != 0) {
                                            for (sharedclasses.DevId dev : MainActivity.clients)
                                                if (dev.ip == ip) {
                                                    found = true;
                                                    // With interval 2000, a device heard 1000 ms after
                                                    // its last answer gets none; at 2500 ms it is
                                                    // answered and its time is reset.
                                                    if (now - dev.lasttime > interval) {
                                                        dev.lasttime = System.currentTimeMillis();
                                                        send = true;
                                                    }
                                                    break;
                                                }
                                        }
                                        if (!found) {
                                            fdev.lasttime = now;
                                            MainActivity.clients.add(0, fdev);
                                            send = true;
                                            intent = new Intent("dev_data");
                                            intent.putExtra("dev", true);
                                            lbm.sendBroadcast(intent);
                                        }
                                    } else
                                        send = true;

                                    if (send) {
                                        sharedclasses.UdpMessage answ = new sharedclasses.UdpMessage();
                                        answ.packagename = packageName;
                                        answ.data = selfid;
                                        byte[] answb = byteutils.convToBytes(answ);
                                        // The answer goes to the sender's address on the fixed
                                        // discovery port, not to the datagram's source port.
                                        DatagramPacket pack = new  DatagramPacket(answb, answb.length, ia, uport);
                                        socket.send(pack);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (SocketException se)
                {   se.printStackTrace();
                    // A socket closed by onNetLost throws here, and the interrupt ends the loop.
                    interrupt();
                } catch (IOException ioe)
                {   ioe.printStackTrace();
                    interrupt();
                }
            }
        }catch (Exception ex)
            {   ex.printStackTrace();
            }
        }

   }
    /**
     * Serves control connections on tport, one peer at a time. A type 0 request stores the count
     * and total, shows the Ok and Cancel notice and starts the answer countdown; receive then
     * answers type 4 with a data port, or type 5. Type 2 aborts, type 3 ends the session, and a
     * hang-up while busy counts as an abort. While a send holds the foreground, every request is
     * declined with type 5.
     */
    public class TcpListnerThread extends Thread
    {   byte[] firstbuff;
        OutputStream outsream; int bytecount, count, recivedcount, progr; long totalsize, recived;
        sharedclasses.TcpMessage tmes; File recfile;
        ReceiverThread receiverThread;
        public Socket clsocket;
        boolean done, busy; int timeToCancel;
        TcpListnerThread() {}
        public void run()
        {   try {
            // Replaces the server socket opened by onNetAvbl with a fresh one on the same port.
            if (serverSocket !=null)
            {   serverSocket.close();
                serverSocket =  null;
            }
            serverSocket = new ServerSocket(tport);
            while (true) {
                            // The interrupt is checked only between connections; a thread waiting
                            // in accept is released when onNetLost closes serverSocket.
                            if (isInterrupted()) {

                                if (clsocket !=null && !clsocket.isClosed())
                                    clsocket.close();
                                serverSocket.close();
                                break;
                            }
                            status = 0;
                            clsocket = serverSocket.accept();
                        try {
                            InputStream inputStream = clsocket.getInputStream();
                            outsream = clsocket.getOutputStream();
                            busy = true;
                            byte[] buff = new byte[2048];
                            while ( busy)  {
                                if ((bytecount = inputStream.read(buff)) != -1) {
                                    // Each read is parsed from the start of buff as one message,
                                    // and the zeros after it are ignored.
                                    tmes = (sharedclasses.TcpMessage) byteutils.convObjFromBytes(buff);
                                    if (tmes.packagename.equals(packageName))
                                    {  if (foreground)
                                    {   sharedclasses.TcpMessage answ = new  sharedclasses.TcpMessage();
                                        answ.packagename = packageName;
                                        answ.mesType = 5;
                                        byte[] answb = byteutils.convToBytes(answ);
                                        outsream.write(answb);
                                        busy = false;//only this request ends: the peer's hang-up is no abort of the transfer in progress
                                    }
                                    else
                                    {   switch (tmes.mesType) {
                                            case 0:
                                                // ReceiverThread reads count to know when all files
                                                // are in.
                                                count = tmes.count;
                                                totalsize = tmes.dataSize;
                                                recived = 0;
                                                recivedcount = 0;
                                                progr = 0;
                                                status = 1;
                                                // The same intent updates a bound activity and,
                                                // through the notice, opens MainActivity with the
                                                // request's sender, count, size and icon.
                                                startIntent = new Intent("act_start_receive");
                                                startIntent.putExtra("dev", tmes.devName);
                                                startIntent.putExtra("count", count);
                                                startIntent.putExtra("size", totalsize);
                                                startIntent.putExtra("img", CustomUtils.getImgRes(tmes.type));
                                                if (binded)
                                                    lbm.sendBroadcast(startIntent);
                                                startIntent.setClass(context, MainActivity.class);
                                                PendingIntent startActionIntent = PendingIntent.getActivity(context, 0, startIntent,
                                                        flags);
                                                Intent intentok = new Intent();
                                                intentok.setAction(ACT_NOTIF_BUTTON);
                                                intentok.putExtra("receive", true);
                                                // Request codes 1 and 2 keep the Ok and Cancel
                                                // PendingIntents apart; intents that differ only in
                                                // their extras would otherwise share one
                                                // PendingIntent.
                                                PendingIntent okActionIntent = PendingIntent.getBroadcast(context, 1,
                                                        intentok, flags);
                                                Intent intentcansel = new Intent();
                                                intentcansel.setAction(ACT_NOTIF_BUTTON);
                                                intentcansel.putExtra("receive", false);
                                                PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 2,
                                                        intentcansel, flags);

                                                foregnotif = createNotif();
                                                foregnotif.setContentTitle(getString(R.string.receive_files_cancel_after))
                                                        .setContentText("receive " + count + " files from " + tmes.devName)
                                                        .setContentIntent(startActionIntent)
                                                        .setSilent(false)
                                                        .setPriority(NotificationCompat.PRIORITY_MAX)
                                                        .addAction(0, "Cancel", cancelIntent)
                                                        .addAction(0, "Ok", okActionIntent)
                                                        .setAutoCancel(true);
                                                notificationManager.notify(foregrId, foregnotif.build());
                                                try {
                                                    // When the 60 s run out, the timer declines the
                                                    // request just as a Cancel tap would.
                                                    timer.start();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                break;

                                            case 2:
                                                if (receiverThread != null)//none before the user accepts
                                                    receiverThread.interrupt();
                                                onAbortTransfer();
                                                busy = false;
                                                break;
                                            case 3:
                                                busy = false;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                }
                                    else
                                    {   if (busy)
                                        {   onAbortTransfer();
                                            busy=false;
                                        }
                                    }
                            }
                            stopForeground(false);
                        } catch (Exception ex)
                        {   status = 6;
                            clsocket.close();
                            stopForeground(true);
                            ex.printStackTrace();
                        } finally
                        {  clsocket.close();
                        }
                    }
        } catch (Exception ex){ex.printStackTrace();}
            finally {   stopForeground(false);
                foreground = false;
                status = 0;
            }
        }

        /**
         * Turns the notice into an aborted notice without buttons, stops the answer countdown,
         * resets status and tells the activity through cancel_oper with reason 1.
         */
        private void onAbortTransfer()
        {   foregnotif.setProgress(0,1,false);
            foregnotif.setContentTitle(getString(R.string.operation_aborted));
            foregnotif.clearActions().setContentText("").setAutoCancel(true);
            notificationManager.notify(foregrId,foregnotif.build());
            try{timer.cancel();}
            catch (Exception e){e.printStackTrace();}
            status = 0;
            sendAbortIntent();
        }

        /**
         * Answers the pending request on a new thread, so the socket write never runs on the
         * caller's thread, be it a broadcast receiver, the binder or a timer callback. Accepting
         * builds the ReceiverThread first, because its constructor binds the port that returns in
         * the count of the type 4 answer. Declining sends type 5, removes the notice and clears
         * the request's totals.
         */
        public void  receive(Boolean receive)
        {   new Thread(new Runnable() {
            public void run() {
                if (receive)
                {   timeToCancel = -1;
                    timer.cancel();
                    sharedclasses.TcpMessage answ = new  sharedclasses.TcpMessage();
                    // tmes still holds the last type 0 request, so dataSize is its total size.
                    receiverThread = new ReceiverThread(tmes.dataSize);
                    receiverThread.start();
                    answ.packagename = packageName;
                    answ.count = receiverThread.getSocketPort();
                    answ.mesType = 4;
                    try {
                        outsream.write(byteutils.convToBytes(answ));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else
                {
                    timeToCancel = -1;
                    busy = false; // the peer's hang-up that follows is no abort
                    timer.cancel();
                    sharedclasses.TcpMessage answ = new  sharedclasses.TcpMessage();
                    answ.packagename = packageName;
                    answ.mesType = 5;
                    try {outsream.write(byteutils.convToBytes(answ));} catch (Exception ex){ex.printStackTrace();}
                    notificationManager.cancel(foregrId);
                    // true removes the notice as well as the foreground state.
                    stopForeground(true);
                    count = 0; totalsize = 0; recived=0; status = 0;

                }
            }
            }).start();
        }

        /**
         * Called by ReceiverThread after the last file: it confirms with type 3 on the control
         * connection and clears busy, so the peer's hang-up that follows is not taken as an abort.
         */
        public void receiveDone()
        {   sharedclasses.TcpMessage answ = new  sharedclasses.TcpMessage();
            answ.packagename = packageName;
            answ.mesType = 3;
            busy = false;
            try {
                outsream.write(byteutils.convToBytes(answ)); }
            catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Runs one outgoing send over the control connection. It dials the target on tport and sends a
     * type 0 request with the file count, the total size and this device's model and type. Then it
     * goes foreground, starts the answer countdown and acts on the answers: type 4 starts a
     * TransferThread to the port given in count, type 2 aborts, type 3 ends, and type 5 means the
     * peer declined or is busy.
     */
    public class TcpSenderThread extends Thread
    {   byte[] firstbuff;
        int timeToCancel;
        String clIPstr;
        TransferThread transferThread;
        Boolean exit = false; sharedclasses.TcpMessage tmes; Socket clsocket;
        TcpSenderThread()
        {
        }

    public void run()
        {   try
        {
            // Another send holding the foreground makes this thread do nothing.
            if (!foreground)
            {
                try {
                    clsocket = new Socket(clIPstr, tport);
                    tmes = new sharedclasses.TcpMessage();
                    tmes.mesType = 0;
                    tmes.count = files.size();
                    tmes.packagename = packageName;
                    tmes.devName = selfid.devModel;
                    tmes.type = selfid.type;
                    tmes.dataSize = CustomUtils.getSize(files);
                    OutputStream outputStream = clsocket.getOutputStream();
                    InputStream inputStream = clsocket.getInputStream();
                    status = 2;
                    foregnotif = createNotif();
                    foregnotif.setContentTitle(getString(R.string.start_transfer))
                            .setContentText(getString(R.string.preparing))
                            .setSilent(true)
                            .setProgress(100, 0, true);
                    startIntent = new Intent();
                    startIntent.setClass(context, MainActivity.class);
                    PendingIntent startActionIntent = PendingIntent.getActivity(context, 0, startIntent,
                            flags);
                    foregnotif.setContentIntent(startActionIntent);
                    startForeground(foregrId, foregnotif.build());
                    // From here on, incoming requests are declined with type 5.
                    foreground = true;
                    sendtimer.start();

                    byte[] sbuff = byteutils.convToBytes(tmes);
                    outputStream.write(sbuff);
                    firstbuff = new byte[2048];
                    while (!exit) {
                        if (inputStream.read(firstbuff, 0, 2048) != -1) {
                            sharedclasses.TcpMessage answ = (sharedclasses.TcpMessage) byteutils.convObjFromBytes(firstbuff);
                            if (answ.packagename.equals(packageName)) {
                                // Any answer from the peer stops the countdown.
                                sendtimer.cancel();
                                switch (answ.mesType) {
                                    case 2:
                                        foregnotif.setProgress(0, 1, false);
                                        foregnotif.setContentText(getString(R.string.operation_aborted));
                                        notificationManager.notify(foregrId, foregnotif.build());
                                        sendAbortIntent();
                                        exit = true;
                                        break;
                                    case 3:
                                        exit = true;
                                        break;
                                    case 4:
                                        transferThread = new TransferThread();
                                        // The receiver's data port arrives in count.
                                        transferThread.port = answ.count;
                                        transferThread.ipstr = clIPstr;
                                        // count and dataSize come from the request, so
                                        // TransferThread sends the same files and measures
                                        // progress against the same total.
                                        transferThread.count= this.tmes.count;
                                        transferThread.dataSize = this.tmes.dataSize;
                                        transferThread.start();
                                        break;
                                    case 5:
                                        Intent intent = new Intent("cancel_oper");
                                        lbm.sendBroadcast(intent);
                                        foregnotif.setProgress(0, 1, false).setAutoCancel(true);
                                        foregnotif.clearActions().setContentText("").setContentTitle(getString(R.string.operation_canceled));
                                        notificationManager.notify(foregrId, foregnotif.build());
                                        exit = true;
                                        break;

                                    default:
                                        break;
                                }
                            }
                        } else {
                            if (!exit) {
                                exit = true;
                                foregnotif.setProgress(0, 1, false).clearActions()
                                        .setContentText(getString(R.string.operation_aborted));
                                notificationManager.notify(foregrId, foregnotif.build());
                                sendAbortIntent();
                            }
                        }
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    clsocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } finally {
            // After an interrupt from onNetLost, the peer is sent type 2 before the socket is
            // closed, if the socket still stands.
            if (isInterrupted())
            {   if (clsocket!=null && !clsocket.isClosed())
                try {
                    foreground = false;
                    tmes.mesType = 2;
                    clsocket.getOutputStream().write(byteutils.convToBytes(tmes));
                    clsocket.getOutputStream().flush();
                    clsocket.close();
                } catch (IOException ioException)
                {   ioException.printStackTrace();}
            }
            if (clsocket != null)//closed on every way out, with its streams
                try { clsocket.close(); } catch (IOException e) { e.printStackTrace(); }
            stopForeground(false);
            foreground = false;
            status = 0;
        }
        }
    }

    /**
     * Finds the first free name of the form base(i)ext, counting from 0: /d/a.txt gives
     * /d/a(0).txt, then /d/a(1).txt, and /d/README gives /d/README(0). A dot counts as an
     * extension only after the last slash, so /d/v1.2/README is numbered at the end.
     */
    public File createIfExists(String filename)
    {   int dot=filename.lastIndexOf(".");
        if (dot <= filename.lastIndexOf("/")) dot = filename.length();//no extension: the number goes at the end
        String ext = filename.substring(dot), base = filename.substring(0,dot); int i = 0;
        File file = null;
        while (i<Integer.MAX_VALUE){
            file = new File(base + "("+i+")"+ext);
            if (!file.exists())
                break;
            i++;
        }
        return file;
    }
    /**
     * Stops a receive from this side. Closing the data input makes the blocked read in
     * ReceiverThread fail, and closing the control socket ends TcpListnerThread's session with
     * this peer through its error path.
     */
    public void abortReceive()
    {   try {
            tcpLT.receiverThread.csocket.getInputStream().close();
            tcpLT.receiverThread.interrupt();
          } catch (Exception e)//no data connection yet: csocket is null
        {   e.printStackTrace(); }
        if (tcpLT.clsocket !=null)
        { try {
            tcpLT.clsocket.close();
        } catch (IOException e)
        {   e.printStackTrace();
        }
        }
        status=0;
    }
    /**
     * Reason 1 marks an abort; a decline sends cancel_oper without it.
     */
    public void sendAbortIntent()
    {   Intent intent = new Intent("cancel_oper");
    intent.putExtra("reason", 1);
        lbm.sendBroadcast(intent);
    }
    public void sendDoneIntent()
    {       Intent intent = new Intent(PROGRESS_ACTION);
            intent.putExtra("done", true);
        lbm.sendBroadcast(intent);
    }

    /**
     * Stops a send from this side, as the user or the expired sendtimer asks. Closing the data
     * socket and the control socket makes the blocked reads and writes in TransferThread and
     * TcpSenderThread fail, so both threads end. A socket that does not exist yet only causes a
     * logged exception.
     */
    public void cancelSend()
    {   try {tcpST.transferThread.socket.close();}
    catch (Exception e)
    {   e.printStackTrace(); }

        try{ tcpST.clsocket.close();}
        catch (Exception e){e.printStackTrace();}
        foregnotif.setProgress(0,1,false).setContentText(getString(R.string.operation_aborted));
        notificationManager.notify(foregrId,foregnotif.build());
        sendAbortIntent();
        status = 0;
    }

    /**
     * Sends the files over the data connection. For each entry it sends a type 1 header with the
     * name and size, waits for the receiver's type 4 reply, lowers its chunk size to the
     * receiver's buffer if that is smaller, and streams exactly the announced size. Progress is
     * counted against the request's total, and whether all of that total was sent decides if the
     * result is completed or aborted.
     */
    public class TransferThread extends Thread
        {   Socket socket; int port, sockbufsz, count, inbufsz; String ipstr;
            sharedclasses.TcpMessage tmes; FileInputStream fis = null; long fsize, dataSize;
            byte [] buff;
            TransferThread()
            {
            }
        public void run()

        {

            try {
                setPriority(Thread.NORM_PRIORITY+3);
                socket = new Socket(ipstr, port);
                try {
                    // Chunks start at the send buffer size, or at 512 KiB if that size cannot be
                    // read.
                    sockbufsz = socket.getSendBufferSize();
                } catch (SocketException ex) {
                    ex.printStackTrace();
                    sockbufsz = 512 * 1024;
                }
                status = 4;
                foregnotif.setProgress(100, 0, false).setContentText("Transfer");
                notificationManager.notify(foregrId, foregnotif.build());
                Intent intent = new Intent(PROGRESS_ACTION);
                long done = 0;
                int count = 0, progr = 0;

                // this.count is the count from the request; the local count is the index into
                // files.
                while (count<this.count)
                {   MainActivity.FileInf inf = files.get(count);
                    long size = inf.size;
                    tmes = new sharedclasses.TcpMessage();
                    tmes.packagename = packageName;
                    tmes.mesType = 1;
                    tmes.devName = inf.name;
                    // One intent object is reused, so it keeps the last progress extras while it
                    // names the next file.
                    intent.putExtra("filename", tmes.devName);
                    lbm.sendBroadcast(intent);
                    tmes.dataSize = size;
                    buff = byteutils.convToBytes(tmes);
                    try {
                            OutputStream outputStream = socket.getOutputStream();
                            InputStream inputStream = socket.getInputStream();
                        outputStream.write(buff);
                        outputStream.flush();
                        buff = new byte[2048];

                            // Waits for the receiver's reply before sending any file bytes, so a
                            // header and file data never share a read on the other side.
                            if (inputStream.read(buff) != -1)
                    {   tmes = (sharedclasses.TcpMessage) byteutils.convObjFromBytes(buff);
                        if (tmes.packagename.equals(packageName))
                        {
                            if (tmes.mesType == 4)
                            {   inbufsz = tmes.count; if (inbufsz<sockbufsz)
                                sockbufsz = inbufsz;
                                buff = new byte[sockbufsz];
                                try {
                                fis = new FileInputStream(inf.file);
                                fsize = 0;
                                {   while (true)
                                {   if(fsize<size)
                                {   int rq = fis.read(buff, 0, (int) Math.min(buff.length, size - fsize));//no more than announced
                                    outputStream.write(buff,0,rq);
                                    outputStream.flush();
                                    fsize += rq;
                                    done += rq;
                                    // Integer percent of the request total: 3 MB of 200 MB gives
                                    // 1. No division is done for an empty file, because this
                                    // branch runs only while bytes are still owed.
                                    int prc = Math.round(done*100/
                                            dataSize);
                                    if(prc>progr)
                                    {   progr = prc;
                                        foregnotif.setProgress(100, progr, false)
                                        .setContentText(getString(R.string.transfer));
                                        notificationManager.notify(foregrId, foregnotif.build());
                                        if (binded)
                                        {
                                            intent.putExtra("timer", false);
                                            intent.putExtra("progress", progr);
                                            intent.putExtra("size", done);
                                            lbm.sendBroadcast(intent);
                                        }
                                    }
                                }   else
                                { break;}
                                }
                                }
                                } catch (FileNotFoundException ex)
                                {   ex.printStackTrace();
                                    throw ex;//the peer waits for this file's bytes: stop here
                                } finally
                                {   if (fis !=null)
                                        fis.close();
                                }
                            }
                        }
                    }
                            }
                        catch (Exception ex)
                        {  ex.printStackTrace();
                           // A failure, a missing file included, ends the whole send; done then
                           // stays below dataSize and the result shows as aborted.
                           break;
                        }
                    count++;
                    }

                // The result is judged by bytes: done reaching the announced total gives
                // completed.
                foregnotif.setProgress(0,1,false).setContentText(getString(done < dataSize ? R.string.operation_aborted : R.string.completed));
                notificationManager.notify(foregrId, foregnotif.build());
                if (done < dataSize) sendAbortIntent(); else sendDoneIntent();
                socket.close();
                }
            catch (Exception e)
            {   e.printStackTrace();}
            finally {
                // Priority and status are reset on every way out of run.
                setPriority(Thread.NORM_PRIORITY);
                status = 0;
            }

        }
    }

    /**
     * The bound activity's handle on the service: it starts sends, answers and cancels requests
     * and transfers, and reads the status, the countdown and the start intent.
     */
    class mBinder extends Binder
    {
        FiTraService getService()
        {
            return FiTraService.this;
        }
        DatagramSocket getUdpSocket()
        {   if (socket!=null)
            return socket;
        else
            return null;
        }

        void startTransfer()
        {   if (netAv) {
            tcpST =
                    new TcpSenderThread();
            tcpST.clIPstr = targid.ipStr;
            tcpST.start();
        }
        }

        /**
         * Accepts the pending request; tcpLT exists only once onNetAvbl has run.
         */
        void startRecive()
        {   tcpLT.receive(true);
        }
        /**
         * With send true, the user stops waiting for the answer to a send, which only halts the
         * countdown; with false, the incoming request is declined.
         */
        void cancelReceive(Boolean send)
        {   if (send)
        {if (sendtimer !=null)
           sendtimer.cancel(); }
        else
            tcpLT.receive(false);
        }

        /**
         * With send true an outgoing send is stopped, and with false a running receive. The
         * matching countdown is stopped first so it cannot fire during the cancel.
         */
        void cancelTransf(Boolean send)
        {   if (send)
        {   if (sendtimer!=null)
            sendtimer.cancel();
            cancelSend();
        }
        else
        {   if (timer !=null)
            timer.cancel();
            abortReceive();
        }
        }


        /**
         * Seconds left to answer the request, or -1 once it was answered or ran out.
         */
        int getTimerCount()
        {
            return tcpLT.timeToCancel;
        }

        /**
         * One of the codes listed at the status field.
         */
        int getStatus()
        {   return status;
        }
        Intent getStartIntent()
        {   return startIntent;
        }
    }

    /**
     * Used before Lollipop in place of the network callback: a connected Wi-Fi or Ethernet network
     * starts the listeners, and any other state stops them.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
            {
                int type = activeNetwork.getType();
                if (type == ConnectivityManager.TYPE_WIFI|| type == ConnectivityManager.TYPE_ETHERNET)
                    onNetAvbl();
                else
                    onNetLost();
            }
            else
                onNetLost();
        }
    }
    /**
     * Handles the Ok and Cancel buttons of the request notice; an intent without the extra counts
     * as Cancel.
     */
    public class NotificationReceiver extends BroadcastReceiver
    {
        public void onReceive(final Context context, Intent intent) {
            Boolean send = intent.getBooleanExtra("receive", false);
            tcpLT.receive(send);
            if (!send)
                lbm.sendBroadcast(new Intent("cancel_oper"));//closes the request dialog
        }

    }

    /**
     * Each notice is built fresh on the app's one channel, with the launcher icon.
     */
    public NotificationCompat.Builder createNotif() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIF_CNL_ID);

        builder     .setSmallIcon(R.mipmap.ic_launcher);
        return  builder;
    }
    public NotificationChannel createNotifChnl()
    {   NotificationChannel notificationChannel =
            new NotificationChannel(NOTIF_CNL_ID, "FiTra", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(getString(R.string.app_notification));
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
            notificationChannel.setAllowBubbles(true);
        notificationManager.createNotificationChannel(notificationChannel);
        return notificationChannel;
    }
    /**
     * Countdown for answering an incoming request. Each tick puts the seconds left into
     * tcpLT.timeToCancel and the notice title; at the end the request is declined as by a Cancel
     * tap, and the activity's dialog is closed.
     */
    public CountDownTimer createTimer(long total, long tick)
    {   return new CountDownTimer(total, tick)
    {
        public void onTick(long millisUntilFinished) {
            // The cast binds before the division: 59500 ms gives 59 s.
            tcpLT.timeToCancel = (int)millisUntilFinished/1000;
            foregnotif.setContentTitle(getString(R.string.receive_files_cancel_after) + " " + tcpLT.timeToCancel).setSilent(true);
            notificationManager.notify(foregrId,foregnotif.build());
        }
        public void onFinish() {
            tcpLT.timeToCancel = -1;
            tcpLT.receive(false);
            lbm.sendBroadcast(new Intent("cancel_oper"));//closes the request dialog
        }
    };}

    /**
     * Countdown for the peer's answer to an outgoing request. Ticks show the seconds left in the
     * notice and, while bound, in a progress broadcast with timer set to true; at the end the send
     * is cancelled as if the user had stopped it.
     */
    public CountDownTimer createSendTimer(long total, long tick)
    {   return new CountDownTimer(total, tick)
    {   final Intent intent = new Intent(PROGRESS_ACTION);
        public void onTick(long millisUntilFinished) {
            tcpST.timeToCancel = (int)millisUntilFinished/1000;
                foregnotif.setContentText(getString(R.string.waiting_for_answer)+tcpST.timeToCancel);
                notificationManager.notify(foregrId,foregnotif.build());
                if (binded)
                {   intent.putExtra("timer", true);
                    intent.putExtra("seconds", tcpST.timeToCancel);
                    lbm.sendBroadcast(intent);
                }
        }
        public void onFinish() {
            cancelSend();
        }
    };}



}
