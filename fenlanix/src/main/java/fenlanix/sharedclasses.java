/*
 * Defines integer code sets for device kinds, sort orders and NEED_ requests, two mutable static
 * ports, and three serializable holders with public fields, where UdpMessage nests a DevId.
 */
package fenlanix;

import java.net.InetAddress;

public class sharedclasses {

    public static final int UNKOWN = 0;
    public static final int TV = 1;
    public static final int DT = 2;
    public static final int LT = 3;
    public static final int ATBL = 4;
    public static final int APH = 5;
    public static final int DESK = 6;

    /**
     * Unlike the constants these are not final, so one assignment changes the value for every
     * reader in the process.
     */
    public static int uport=10002;
    public static int tport=10003;

    /**
     * These codes reuse 0 to 3 like the other sets, so an int alone cannot show which set it came
     * from.
     */
    public static final int NAME_A_Z = 0;
    public static final int NAME_Z_A = 1;
    public static final int DATE_NEW = 2;
    public static final int DATE_OLD = 3;

    public static final int NEED_IMG=0;
    public static final int NEED_LARGE_IMG=1;
    public static final int NEED_PREW=2;
    public static final int NEED_VIDEO=3;
    public static final int NEED_LARGE_VIDEO=4;
    public static final int NEED_AUDIO_TUMB=5;
    public static final int NEED_IMG_TUMB=6;
    public static final int NEED_VIDEO_TUMB=7;

    public static class DevId implements java.io.Serializable {
        public int ip;
        public long mac;
        public String macStr;
        public String ipStr;
        public String devModel;
        /**
         * Left unset, an int reads as zero, which matches UNKOWN.
         */
        public int type;
        public long lasttime;
        public InetAddress inetAdr;

    }

    /**
     * Serializing this also writes its DevId, so every DevId field type must stay serializable.
     */
    public static class UdpMessage implements java.io.Serializable{
        public String packagename;
        public DevId data;

    }

    public static class TcpMessage implements java.io.Serializable{
        public String packagename;
        public int mesType;
        public int type;
        public int count;
        public long dataSize;
        public String devName;

    }

}
