/*
 * Checks byteutils in both directions. A UdpMessage with its DevId and InetAddress survives
 * serialization even when copied into a larger zero-filled buffer, as a receive leaves it, and a
 * TcpMessage keeps a dataSize beyond the int range. Zero bytes, plain text and a serialized object
 * of a non-message class all read back as null, and the IPv4 and MAC packing round-trips.
 */
package fenlanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import org.junit.Test;

public class byteutilsTest {

    @Test
    public void messagesRoundTripAlsoFromZeroPaddedReceiveBuffer() throws Exception {
        sharedclasses.UdpMessage umes = new sharedclasses.UdpMessage();
        umes.packagename = "com.tallanor.fitra";
        umes.data = new sharedclasses.DevId();
        umes.data.ip = 0x0A000005;
        umes.data.ipStr = "10.0.0.5";
        umes.data.devModel = "pc";
        umes.data.type = sharedclasses.DESK;
        umes.data.inetAdr = InetAddress.getByAddress(new byte[]{10, 0, 0, 5});
        byte[] sent = byteutils.convToBytes(umes);
        // 2048 is the size of the service's UDP and TCP receive buffers; the zeros after the
        // copied bytes must not disturb the read.
        byte[] buf = new byte[2048];
        System.arraycopy(sent, 0, buf, 0, sent.length);
        sharedclasses.UdpMessage got = (sharedclasses.UdpMessage) byteutils.convObjFromBytes(buf);
        assertEquals("com.tallanor.fitra", got.packagename);
        assertEquals(0x0A000005, got.data.ip);
        assertEquals("pc", got.data.devModel);
        assertEquals(sharedclasses.DESK, got.data.type);
        assertEquals(umes.data.inetAdr, got.data.inetAdr);

        sharedclasses.TcpMessage tmes = new sharedclasses.TcpMessage();
        tmes.packagename = "p";
        tmes.mesType = 1;
        tmes.count = 3;
        // Five billion needs more than 31 bits, so this shows that dataSize travels as a long.
        tmes.dataSize = 5_000_000_000L;
        tmes.devName = "a.txt";
        sharedclasses.TcpMessage tgot = (sharedclasses.TcpMessage) byteutils.convObjFromBytes(byteutils.convToBytes(tmes));
        assertEquals(1, tgot.mesType);
        assertEquals(3, tgot.count);
        assertEquals(5_000_000_000L, tgot.dataSize);
        assertEquals("a.txt", tgot.devName);
    }

    @Test
    public void bytesWithoutMessageGiveNull() throws Exception {
        assertNull(byteutils.convObjFromBytes(new byte[2048]));
        assertNull(byteutils.convObjFromBytes("hello".getBytes()));
        // ArrayList serializes without trouble, but its class name fails the resolveClass filter,
        // so the read gives null.
        assertNull(byteutils.convObjFromBytes(byteutils.convToBytes(new java.util.ArrayList<>(java.util.List.of("x")))));//no message class
    }

    @Test
    public void ipAndMacConversions() throws Exception {
        byte[] addr = InetAddress.getByName("192.168.1.200").getAddress();
        int ip = byteutils.ByteArToIp(addr);
        assertEquals("192.168.1.200", byteutils.longToIp(ip));
        // ByteBuffer writes big-endian, so matching the original address bytes shows the int is in
        // network byte order.
        assertArrayEquals(addr, java.nio.ByteBuffer.allocate(4).putInt(ip).array());
        assertEquals(0x0011223344FFL, byteutils.ByteArToMac(new byte[]{0x00, 0x11, 0x22, 0x33, 0x44, (byte) 0xFF}));
    }
}
