/*
 * Checks that packets cross the wire in both directions between the packet classes and a
 * DispatchServer over a loopback socket. Inbound, the server is given a one-line script, and in()
 * reads the frame that comes back and parses it with PacketFactory. It then walks dotted paths
 * through fields, collections, arrays and maps with get(), comparing each value's string form.
 * Outbound, out() writes Packet.toBytes() to the socket and matches the server's next log line
 * against a regular expression. The shared server, socket and in fields must be set by the test
 * before either helper runs.
 */
package ru.calbeto.packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.lang.reflect.Array;
import java.net.Socket;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import dispatch.DispatchServer;
import ru.calbeto.client.packet.MmsPacket;
import ru.calbeto.taxi.driver.packet.*;
import ru.calbeto.taxi.driver.protocol.packet.DriverPacket;

import static org.junit.Assert.*;

/** Frames between the packet classes and the dispatch stand-in, both ways, over a socket. */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {
    /**
     * Shared by in() and out(); set only inside everyPacketTypeCrossesTheWire, so neither helper
     * works outside it.
     */
    DispatchServer server;
    Socket socket;
    DataInputStream in;

    /** The stand-in sends SCRIPT; PacketFactory must give CLS (if given) with each "path=value" of CHECKS. */
    void in(String script, Class<?> cls, String... checks) throws Exception {
        server.send(script);
        // A frame starts with '*' and a big-endian unsigned 16-bit length that counts the three
        // header bytes too.
        assertEquals('*', in.read());
        // For a declared length of 10, the array is 10 bytes and readFully fills indexes 3..9 with
        // the 7 bytes still on the wire.
        byte[] frame = new byte[in.readUnsignedShort()];
        in.readFully(frame, 3, frame.length - 3);
        // The three header bytes already consumed are written back so parsePacket sees the whole
        // frame as it was sent.
        frame[0] = '*';
        frame[1] = (byte) (frame.length >> 8);
        frame[2] = (byte) frame.length;
        Packet p = new PacketFactory(null).parsePacket(frame);
        // A null cls skips the class check, which the common-field loop relies on.
        if (cls != null) assertEquals(script, cls, p.getClass());
        for (String check : checks) {
            // The split is limited to 2 parts so an expected value may itself contain '='.
            String[] kv = check.split("=", 2);
            Object o = p;
            for (String name : kv[0].split("\\.")) o = get(o, name);
            // Every leaf is compared by String.valueOf, so numbers, lists and nulls are all
            // checked as text, e.g. "values=[1, 2]".
            assertEquals(script + " " + kv[0], kv[1], String.valueOf(o));
        }
    }

    /**
     * Resolves one path step: "size" and "length" are reserved for collections and arrays, a Map
     * is looked up by the step parsed as an Integer key, and anything else is read as a declared
     * field, climbing superclasses until one declares it.
     */
    static Object get(Object o, String name) throws Exception {
        if (name.equals("size")) return ((Collection<?>) o).size();
        if (name.equals("length")) return Array.getLength(o);
        if (o instanceof Map) return ((Map<?, ?>) o).get(Integer.valueOf(name));
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) { /* superclass */ }
        }
    }

    /** P goes out through Packet.toBytes; the stand-in's log line must match LINE. */
    void out(Packet p, String line) throws Exception {
        // The line to check is the first one logged after this count, so earlier log entries never
        // satisfy the match.
        int before = server.log().size();
        socket.getOutputStream().write(p.toBytes());
        // Polls for at most 500 × 10 ms, about 5 s, for the server to log the packet.
        for (int i = 0; i < 500 && server.log().size() == before; i++) Thread.sleep(10);
        String got = server.log().get(before);
        // String.matches needs the whole line to match, so quotes are escaped and any extra field
        // makes the test fail.
        assertTrue(got + " !~ " + line, got.matches(line));
    }

    @Test
    public void everyPacketTypeCrossesTheWire() throws Exception {
        // Both ports are 0 and the script is empty; the server only answers what send() asks for,
        // and port() gives the listening port.
        try (DispatchServer srv = new DispatchServer(Collections.emptyList(), 0, 0);
             Socket s = new Socket(InetAddress.getLoopbackAddress(), srv.port())) {
            server = srv;
            socket = s;
            in = new DataInputStream(s.getInputStream());
            // Waits up to 5000 ms for the server to log the connection before anything is sent.
            assertNotNull(server.await("connect", 5000));
            // Each frame must be rejected with ProtocolException: the second starts with '#'
            // instead of '*', and the third declares 9 bytes but holds only 5.
            for (byte[] bad : new byte[][]{{'*', 0, 4, 0}, {'#', 0, 5, 0, 3}, {'*', 0, 9, 0, 3}}) {
                try {
                    new PacketFactory(null).parsePacket(bad);
                    fail("accepted " + bad[0] + " " + bad[2]);
                } catch (ProtocolException expected) { /* refused */ }
            }

            // incoming: types with only the common fields (kind 255, sequence 248, text 246)
            for (int type : new int[]{2, 6, 15, 19, 20, 25, 36, 41, 42, 51, 56, 76, 80, 83, 90, 92}) {
                // For type 15 the script is "15 255=b:3 248=i:15 246=s:t15", and the parsed packet
                // must give kind 3, sequenceNumber 15 and text "t15".
                in(type + " 255=b:3 248=i:" + type + " 246=s:t" + type, null, "kind=3", "sequenceNumber=" + type, "text=t" + type);
            }
            // DriverRecord keeps its values in a map keyed by Integer, and wire field 0 lands
            // under key 77 and field 20 under key 18.
            in("1 0=i:5 20=b:30", DriverRecord.class, "values.77=5", "values.18=30");
            in("3 0=l:1234567", TimePacket.class, "timestamp=1234567");
            // Field 1 (int 42) must become the text, not field 246 ("hi").
            in("4 1=i:42 246=s:hi", TextMessage.class, "text=42");
            in("13 25=i:4 3=s:A1", StatusPacket.class, "status=4");
            in("17 2=h:3,i:9,s:Orders 1=h:1,s:cl,b:2,i:77,i:5,s:addr,s:info", OrderListPacket.class, "label=Orders", "entries.size=1");
            in("18 0=i:2 2=i:40", SlotPacket.class, "index=2", "height=40");
            in("27 0=i:8 6=i:3", MmsPacket.class, "id=8", "partIndex=3");
            // The 16-bit field 4 holding 65535 must come out as offset -1, i.e. read as signed.
            in("28 3=i:12 4=h:65535", OrderBasePacket.class, "count=12", "offset=-1");
            in("30 1=i:7 3=s:Cap", ParamsPacket.class, "low=7", "caption=Cap");
            // Type 32 is parsed into a different class by the int in field 0: 6, 17, 18, 20, 22
            // and 23 each have their own class, and 99 gives a ResultPacket with that code.
            in("32 255=b:1 0=i:6 25=s:Ivan", PositionMessage.class, "driverName=Ivan");
            in("32 255=b:1 0=i:17 236=s:Cap", OrderDetailPacket.class, "caption=Cap");
            in("32 255=b:1 0=i:18 6=s:Menu", MenuPacket.class, "title=Menu");
            in("32 255=b:1 0=i:20 4=s:Form", ValuesMessage.class, "text=Form");
            in("32 255=b:1 0=i:22 3=s:Setup", SettingsMessage.class, "title=Setup");
            in("32 255=b:1 0=i:23 8=s:Street", TripInfoMessage.class, "address=Street");
            in("32 255=b:1 0=i:99 2=s:Oops", ResultPacket.class, "resultCode=99", "message=Oops");
            in("44 0=s:100 1=d:4.5", DriverPacket.class, "balance=100", "score=4.5");
            in("53 1=s:k1,s:Title", ItemListMessage.class, "items.size=1");
            in("60 1=b:2 2=i:7", ListPacket.class, "kind=2", "serial=7");
            in("64 7=s:Title 14=h:3", DriverStatePacket.class, "title=Title", "zone=3");
            // Repeating field 2 must collect both bytes into values, in wire order.
            in("66 0=s:Line 2=b:1 2=b:2", TextListPacket.class, "text=Line", "values=[1, 2]");
            in("70 0=b:2 1=s:Night", ModePacket.class, "mode=2", "name=Night");
            in("73 0=s:Free 1=b:1", DriverStatusPacket.class, "label=Free", "code=1");
            // Types without a class of their own give UnknownPacket; "4095" has no fields at all.
            in("75 0=i:1", UnknownPacket.class, "typeCode=75");
            in("4095", UnknownPacket.class, "typeCode=4095");
            in("78 1=s:f 2=i:3", FilePartPacket.class, "fileName=f", "partCount=3");
            // The hex value x:0102 is two bytes, so the payload array's length is 2.
            in("79 2=i:2 3=x:0102", PartPacket.class, "total=2", "payload.length=2");
            in("86 0=i:5", CounterPacket.class, "value=5");
            in("94 0=s:Go 5=i:1500", RouteMessage.class, "comment=Go", "distance=1500");
            in("95 0=s:Stop 4=i:50", StopMessage.class, "title=Stop", "radius=50");

            // outgoing, as the stand-in logs them
            Packet request = new StringRequest("hello");
            request.heading = 90;
            request.tag = "t1";
            request.note = "n1";
            // Common fields follow field 0 in the order 251, 247, 249; heading 90 is sent as the
            // 32-bit 0x0000005a.
            out(request, "recv 63 0=\"hello\" 251=0x0000005a 247=\"t1\" 249=\"n1\"");
            out(new CommandPacket(3, 7), "recv 58 0=0x03 1=0x00000007");
            // A second argument of 0 must leave field 1 out entirely.
            out(new CommandPacket(3, 0), "recv 58 0=0x03");
            out(new IdPacket(9), "recv 34 0=0x00000009");
            out(new OffsetPacket(11), "recv 37 0=0x0000000b");
            out(new NamedPacket(5, "Hi"), "recv 67 0=0x0005 1=\"Hi\"");
            // Each string goes out as a repeated field 0 before the 16-bit field 1, where 1001 is
            // 0x03e9.
            out(new StringListPacket(1001, new String[]{"k", "v"}, (byte) 0), "recv 65 0=\"k\" 0=\"v\" 1=0x03e9 2=0x00");
            // A lone empty string must produce no field 0; 85 is 0x0055.
            out(new StringListPacket(85, new String[]{""}, (byte) 1), "recv 65 1=0x0055 2=0x01");
            out(new TripEventPacket((byte) 1, "a:b", (byte) 2), "recv 74 0=0x01 1=\"a:b\" 2=0x02");
            out(new UnknownPacket(4095), "recv 4095");
            // The log shows fields in the order 1, 3, 2, so field 1 carries the second argument
            // (3) and field 3 the first (2).
            out(new FileDataPacket(2, 3, new byte[]{1, 2, 3}), "recv 26 1=0x00000003 3=0x00000002 2=0x010203");
            out(new MmsPacket(1, 2, 3, 4, 5, (byte) 1, 6, new byte[]{9}),
                    "recv 27 0=0x00000001 1=0x00000002 2=0x00000003 3=0x00000004 4=0x00000005 5=0x01 6=0x00000006 7=0x09");
            // Only the field layout is fixed: each coordinate is any 16 hex digits, and the third
            // argument 0 must give 8 zero bytes.
            out(new LocationPacket(55.5, 37.5, 0), "recv 46 252=0x\\w{16} 1=0x\\w{16} 2=0x\\w{16} 3=0x0{16}");
            OrderPacket order = new OrderPacket();
            order.addRecordAt("c1", (byte) 4, -1, 55.5, 37.5);
            // 254 and 253 are the IEEE 754 double bit patterns of 55.5 and 37.5; the -1 argument
            // must produce no field 1.
            out(order, "recv 50 0=0x04 2=\"c1\" 254=0x404bc00000000000 253=0x4042c00000000000");
        }
    }
}
