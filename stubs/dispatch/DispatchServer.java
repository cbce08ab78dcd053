/*
 * Stand-in for the taxi dispatch server, which cannot be had: not the real server.
 * It listens on loopback, reads the app's frames ('*' u16 length or '+' int length, u16 type, then
 * TLV fields: u16 tag, u16 length, value), logs every packet the app sends (type and fields), and
 * sends the packets that a script file describes. It answers HTTP calls from the same script and logs
 * them, the registration API's encrypted body decrypted as the app's cipher makes it. An HTTP call to the
 * dispatch port (registration before any logon, when the app knows only the servers field's address) is
 * answered as one to the HTTP port.
 *
 * Script lines (# starts a comment):
 *   on TYPE PACKET       when the app sends a packet of TYPE ("connect": when the app connects), send PACKET
 *   http PATH BODY       answer an HTTP call to PATH with BODY (\n in BODY is a line break, x:HEX bytes); several lines
 *                        for one PATH answer its calls in turn, the last one from then on
 * PACKET is "TYPE FIELD..." with FIELD "TAG=ITEM,ITEM..." and ITEM "KIND:VALUE" ($HTTP_PORT: the HTTP port):
 *   b byte, z bool (0/1), h short, i int, l long ("now": the current time in ms), d double, s text (raw bytes when alone in the field,
 *   else u16 length + bytes), x hex bytes, n:TAG:KIND:VALUE a nested field. %XX escapes a character.
 *
 * Run: java dispatch.DispatchServer SCRIPT [PORT [HTTP_PORT]]
 */
package dispatch;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DispatchServer implements Closeable {
    private final Map<String, List<String>> answers = new HashMap<>();
    private final Map<String, List<String>> pages = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<OutputStream> clients = Collections.synchronizedList(new ArrayList<>());
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket socket;
    private final HttpServer http;

    public DispatchServer(List<String> script, int port, int httpPort) throws IOException {
        for (String line : script) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+", 3);
            if (w[0].equals("on")) answers.computeIfAbsent(w[1], k -> new ArrayList<>()).add(w[2]);
            else if (w[0].equals("http")) pages.computeIfAbsent(w[1], k -> new ArrayList<>()).add(w.length > 2 ? w[2].replace("\\n", "\n") : "");
            else throw new IllegalArgumentException("bad script line: " + line);
        }
        socket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 5);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            if (body.startsWith("data=")) {
                try {
                    body = decrypt(body.substring(5));
                } catch (GeneralSecurityException | IllegalArgumentException e) {
                    body += " (undecryptable: " + e + ")";
                }
            }
            record("http " + exchange.getRequestMethod() + " " + path + " " + body);
            List<String> bodies = pages.get(path);
            String page = bodies == null ? null : bodies.size() > 1 ? bodies.remove(0) : bodies.get(0);
            byte[] out = page == null ? new byte[0] : page.startsWith("x:") ? value(page) : page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(page == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        http.start();
        Thread t = new Thread(this::accept, "dispatch-accept");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Everything the app sent so far, one line a packet or HTTP call. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Waits until a logged line starts with PREFIX; returns it, or null after TIMEOUT ms. */
    public String await(String prefix, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        synchronized (log) {
            while (true) {
                for (String l : log) if (l.startsWith(prefix)) return l;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                log.wait(left);
            }
        }
    }

    /** Sends PACKET (script syntax) to every connected app. */
    public void send(String packet) throws IOException {
        byte[] frame = encode(packet);
        synchronized (clients) {
            for (OutputStream out : clients) {
                out.write(frame);
                out.flush();
            }
        }
    }

    /** Drops the link to every connected app, as a failing server would. */
    public void drop() throws IOException {
        synchronized (sockets) {
            for (Socket s : sockets) s.close();
        }
    }

    private void record(String line) {
        synchronized (log) {
            log.add(line);
            log.notifyAll();
        }
        System.out.println("dispatch: " + line);
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "dispatch-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        OutputStream out = null;
        try (Socket c = s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
            out = c.getOutputStream();
            clients.add(out);
            sockets.add(c);
            record("connect");
            answer(out, "connect");
            while (true) {
                int start = in.read();
                if (start < 0) break;
                int length, header;
                if (start == '*') {
                    length = in.readUnsignedShort();
                    header = 3;
                } else if (start == '+') {
                    length = in.readInt();
                    header = 5;
                } else if (start == 'P') {
                    relay(in, c, start);
                    break;
                } else {
                    record("bad start byte " + start);
                    break;
                }
                byte[] rest = new byte[length - header];
                in.readFully(rest);
                ByteBuffer b = ByteBuffer.wrap(rest);
                String type = String.valueOf(b.getShort() & 0xFFFF);
                StringBuilder line = new StringBuilder("recv ").append(type);
                while (b.remaining() >= 4) {
                    int tag = b.getShort() & 0xFFFF;
                    byte[] value = new byte[Math.min(b.getShort() & 0xFFFF, b.remaining())];
                    b.get(value);
                    line.append(' ').append(tag).append('=').append(show(value));
                }
                record(line.toString());
                answer(out, type);
            }
        } catch (IOException e) {
            record("disconnect " + e.getMessage());
        } finally {
            clients.remove(out);
            sockets.remove(s);
        }
        record("disconnect");
    }

    /** Hands an HTTP call that came to the dispatch port (its first byte read) to the HTTP side, and the answer back. */
    private void relay(InputStream in, Socket c, int first) throws IOException {
        try (Socket h = new Socket(InetAddress.getLoopbackAddress(), httpPort())) {
            OutputStream up = h.getOutputStream();
            up.write(first);
            Thread t = new Thread(() -> {
                try {
                    in.transferTo(up);
                } catch (IOException e) {
                    // the call is over
                }
            }, "dispatch-http");
            t.setDaemon(true);
            t.start();
            h.getInputStream().transferTo(c.getOutputStream());
        }
    }

    private void answer(OutputStream out, String event) throws IOException {
        for (String packet : answers.getOrDefault(event, Collections.emptyList())) {
            out.write(encode(packet));
        }
        out.flush();
    }

    /** A field value as text when it is printable UTF-8, else as hex. */
    private static String show(byte[] value) {
        String text = new String(value, StandardCharsets.UTF_8);
        boolean printable = value.length > 0 && text.codePoints().allMatch(ch -> ch >= 32 && ch != 0xFFFD);
        if (printable) return '"' + text + '"';
        StringBuilder hex = new StringBuilder("0x");
        for (byte x : value) hex.append(String.format("%02x", x));
        return hex.toString();
    }

    byte[] encode(String packet) {
        String[] words = packet.replace("$HTTP_PORT", String.valueOf(httpPort())).trim().split("\\s+");
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        for (int i = 1; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            field(fields, Integer.parseInt(words[i].substring(0, eq)), value(words[i].substring(eq + 1)));
        }
        byte[] body = fields.toByteArray();
        ByteBuffer frame = ByteBuffer.allocate(5 + body.length);
        frame.put((byte) '*').putShort((short) (5 + body.length)).putShort((short) Integer.parseInt(words[0])).put(body);
        return frame.array();
    }

    private static void field(ByteArrayOutputStream out, int tag, byte[] value) {
        out.writeBytes(ByteBuffer.allocate(4).putShort((short) tag).putShort((short) value.length).array());
        out.writeBytes(value);
    }

    private static byte[] value(String items) {
        String[] list = items.split(",");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String item : list) {
            String kind = item.substring(0, item.indexOf(':'));
            String v = unescape(item.substring(kind.length() + 1));
            switch (kind) {
                case "b": case "z": out.write(Integer.parseInt(v)); break;
                case "h": out.writeBytes(ByteBuffer.allocate(2).putShort((short) Integer.parseInt(v)).array()); break;
                case "i": out.writeBytes(ByteBuffer.allocate(4).putInt(Integer.parseInt(v)).array()); break;
                case "l": {
                    long l = v.equals("now") ? System.currentTimeMillis() : Long.parseLong(v);
                    out.writeBytes(ByteBuffer.allocate(8).putLong(l).array());
                    break;
                }
                case "d": out.writeBytes(ByteBuffer.allocate(8).putDouble(Double.parseDouble(v)).array()); break;
                case "s": {
                    byte[] text = v.getBytes(StandardCharsets.UTF_8);
                    if (list.length > 1) out.writeBytes(ByteBuffer.allocate(2).putShort((short) text.length).array());
                    out.writeBytes(text);
                    break;
                }
                case "x":
                    for (int i = 0; i < v.length(); i += 2) out.write(Integer.parseInt(v.substring(i, i + 2), 16));
                    break;
                case "n": {
                    String[] n = v.split(":", 2);
                    field(out, Integer.parseInt(n[0]), value(n[1]));
                    break;
                }
                default: throw new IllegalArgumentException("bad item " + item);
            }
        }
        return out.toByteArray();
    }

    /** The app's HTTP API cipher (request/ApiRequest, CryptoUtils): AES/CBC/PKCS5, key SHA-256(K1), IV MD5(K2), URL-safe Base64. */
    static final String K1 = "/RapvZG/YtQ51fyUn1d8RAD7EAwPO6MWxaiLc1UmPPFw9eRHRdjUsucvz";
    static final String K2 = "jqUNvCMSmvdeLasTeQX6jUMG5YdHPP0Ylr5Aj6ZS1Q4XVea9DF9ourErnLfX/Oz/ZN68msKfG4";

    static String decrypt(String text) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(K1.getBytes(StandardCharsets.UTF_8)), "AES"),
                new IvParameterSpec(MessageDigest.getInstance("MD5").digest(K2.getBytes(StandardCharsets.UTF_8))));
        return new String(c.doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String unescape(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        List<String> script = java.nio.file.Files.readAllLines(new File(args[0]).toPath());
        DispatchServer server = new DispatchServer(script, args.length > 1 ? Integer.parseInt(args[1]) : 0,
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("dispatch: listening on 127.0.0.1:" + server.port() + ", http " + server.httpPort());
        Thread.currentThread().join();
    }
}
