package fenlanix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Conversions both programs share: messages to and from bytes (Java serialization), IPv4
 * addresses as int in network byte order, MAC addresses as long.
 */
public class byteutils {

    public static byte[] convToBytes(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.flush();
        return bos.toByteArray();
    }

    /**
     * Reads the object at the start of buf; the bytes after it (a receive buffer's zeros) are
     * ignored. Gives null where buf holds no serialized object, or one of a class that is no
     * message: only sharedclasses' messages and their InetAddress are read from the network.
     */
    public static Object convObjFromBytes(byte[] buf) {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buf)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!desc.getName().startsWith("fenlanix.sharedclasses$") && !desc.getName().matches("java\\.net\\.Inet[46]?Address"))
                    throw new InvalidClassException(desc.getName(), "no message");
                return super.resolveClass(desc);
            }
        }) {
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static int ByteArToIp(byte[] b) {
        int ip = 0;
        for (int i = 0; i < 4; i++) {
            ip = (ip << 8) | (b[i] & 0xFF);
        }
        return ip;
    }

    public static String longToIp(int ip) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    public static long ByteArToMac(byte[] b) {
        long mac = 0;
        for (byte x : b) {
            mac = (mac << 8) | (x & 0xFF);
        }
        return mac;
    }
}
