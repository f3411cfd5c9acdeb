package fenlanix;

import java.io.Serializable;
import java.net.InetAddress;

public class sharedclasses {
    /**
     * These ports are not final, so any code can change them at runtime.
     */
    public static int uport = 10002;
    public static int tport = 10003;

    public static final int TV = 1;
    public static final int UNKOWN = 0;
    public static final int DT = 2;
    public static final int LT = 3;

    public static final int NEED_IMG = 0;
    public static final int NEED_LARGE_IMG = 1;

    public static final int NEED_PREW = 2;
    public static final int NEED_VIDEO= 3;
    public static final int NEED_LARGE_VIDEO= 4;
    public static final int NEED_AUDIO_TUMB= 5;
    public static final int NEED_IMG_TUMB = 6;
    public static final int NEED_VIDEO_TUMB = 7;

    /**
     * The values 0 to 3 repeat the NEED_ and device codes, so a number means something only with
     * its field.
     */
    public static final int NAME_A_Z = 0;
    public static final int NAME_Z_A = 1;
    public static final int DATE_NEW = 2;
    public static final int DATE_OLD = 3;


    public static final int ATBL = 4;
    public static final int APH = 5;
    public static final int DESK = 6;

    /**
     * Every field must stay Serializable for these messages to serialize.
     */
    static public class UdpMessage implements Serializable {
        public String packagename;
        public DevId data;
    }
    static public class DevId implements Serializable{
        public InetAddress inetAdr;
        public String ipStr;
        public String devModel;
        public int ip;
        public String macStr;
        public long mac;
        /**
         * Defaults to 0, the same value as UNKOWN.
         */
        public int type = 0;
        public long lasttime;
    }

    static public class TcpMessage implements Serializable {
        public String packagename;
        public int mesType;

        public long dataSize=0;
        public int count=0;
        public int type; //sendmedia type
        public String devName;
    }
}
