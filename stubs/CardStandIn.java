/*
 * CardStandIn: a stand-in for the Wi-Fi SD card device, for running and testing the app on this
 * machine. It is not part of the app. It serves a folder as the card's /mnt/sd (so
 * <folder>/DCIM/100TEST/IMG.JPG is /mnt/sd/DCIM/100TEST/IMG.JPG) on one loopback address:
 *   UDP 55777  answers each discovery datagram with the seven label=value lines LaunchLoader reads
 *   HTTP 80    /cgi-bin/tslist, wifi_download, thumbNail, tscmd (GET_* and SET_*), GET / with
 *              Basic login, and /sd/... (the file itself)
 *   TCP 5566   keeps each connection open and pushes ">/mnt/sd/DCIM/...\0" for each new file and
 *              "</mnt/sd/DCIM/...\0" for each removed one
 * What the SET_* commands change (SSID, Wi-Fi key, login, auto-off) is kept in memory only.
 *
 * Usage: java stubs/CardStandIn.java <folder> [address]   (address default 127.0.0.1)
 * It prints "ready" once every listener is up and runs until killed. Run it only inside a fresh
 * network namespace: unshare -n sh -c 'ip link set lo up; java stubs/CardStandIn.java dir & ...'
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CardStandIn {

    /* Constant */
    // The discovery prefix LaunchLoader checks before it reads the seven lines
    private static final String PREFIX = "Transcend WiFiSD - ";
    private static final int THUMB_SIDE = 160;

    /* Variable */
    private static Path root;
    private static InetAddress address;
    private static final List<Socket> pushClients = new CopyOnWriteArrayList<>();

    // The card's settings, changed by the SET_* commands
    private static volatile String ssid = "WIFISD";
    private static volatile String key = "12345678";
    private static volatile boolean wpa = true;
    private static volatile String user = "admin";
    private static volatile String pass = "admin";
    private static volatile int autoOff = 0;
    private static volatile boolean wifiOn = true;

    private interface Loop {
        void run() throws Exception;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/CardStandIn.java <folder> [address]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        root = Paths.get(args[0]).toRealPath();
        address = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
        if (!address.isLoopbackAddress()) {
            System.err.println("not a loopback address: " + address.getHostAddress());
            System.exit(2);
        }
        startDiscovery();
        startHttp();
        startPush();
        System.out.println("ready");
    }

    private static void thread(String name, Loop loop) {
        new Thread(() -> {
            try {
                loop.run();
            } catch (Exception e) {
                // A dead listener ends the stand-in, so nobody waits on half of a card
                e.printStackTrace();
                System.exit(1);
            }
        }, name).start();
    }


    /********************************************
     *          UDP 55777: DISCOVERY
     ********************************************/
    private static void startDiscovery() throws IOException {
        // Bound to the wildcard address: only such a socket receives the broadcast to
        // 127.255.255.255. Datagrams from other machines get no answer.
        DatagramSocket socket = new DatagramSocket(55777);
        thread("discovery", () -> {
            byte[] buffer = new byte[4096];
            while (true) {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                if (!in.getAddress().isLoopbackAddress()) continue;
                byte[] out = discoveryReply().getBytes(UTF_8);
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            }
        });
    }

    // Seven lines in LaunchLoader's label order, LF only; a loopback address has netmask 255.0.0.0
    private static String discoveryReply() {
        String ip = address.getHostAddress();
        return PREFIX + "interface=lo\nip=" + ip + "\nnetmask=255.0.0.0\nrouter=" + ip
                + "\nmode=server\nessid=" + ssid + "\napmac=" + mac();
    }

    // A locally administered MAC made from the last four bytes of the served address
    private static String mac() {
        byte[] b = address.getAddress();
        return String.format("02:00:%02x:%02x:%02x:%02x", b[b.length - 4], b[b.length - 3], b[b.length - 2], b[b.length - 1]);
    }


    /********************************************
     *               HTTP 80
     ********************************************/
    private static void startHttp() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        server.createContext("/", CardStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = Objects.toString(ex.getRequestURI().getRawQuery(), "");
            Map<String, String> params = params(query);
            switch (path) {
                case "/":
                    login(ex);
                    break;
                case "/cgi-bin/tslist":
                    // The whole query is the card path, e.g. tslist?/mnt/sd/DCIM
                    list(ex, decode(query));
                    break;
                case "/cgi-bin/wifi_download":
                    String fd = decode(params.get("fd"));
                    String fn = decode(params.get("fn"));
                    sendFile(ex, local(fd == null || fn == null ? null : fd + "/" + fn, "/www/sd"));
                    break;
                case "/cgi-bin/thumbNail":
                    thumbnail(ex, local(decode(params.get("fn")), "/www/sd"));
                    break;
                case "/cgi-bin/thumbnail_video":
                case "/cgi-bin/thumbNail_video":
                    // Video thumbnails: the stand-in decodes no video
                    send(ex, 404, "No thumbnail\n");
                    break;
                case "/cgi-bin/tscmd":
                    command(ex, params);
                    break;
                default:
                    if (path.startsWith("/sd/")) {
                        sendFile(ex, local(decode(path), "/sd"));
                    } else {
                        send(ex, 404, "Not found\n");
                    }
            }
        } catch (IllegalArgumentException e) {
            send(ex, 400, "Fail " + e.getMessage() + "\n");
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return map;
    }

    // Paths come percent-escaped (PathUtil.getUrl, HttpClient); a '+' in them is a plus
    private static String decode(String raw) {
        return raw == null ? null : URLDecoder.decode(raw.replace("+", "%2B"), UTF_8);
    }

    // Settings values come form-encoded (URLEncoder): a '+' is a space
    private static String form(Map<String, String> params, String name) {
        String raw = params.get(name);
        if (raw == null) throw new IllegalArgumentException("no " + name);
        return URLDecoder.decode(raw, UTF_8);
    }

    // Maps a card path under prefix (/mnt/sd, /www/sd or /sd) into the served folder; null outside it
    private static Path local(String cardPath, String prefix) {
        if (cardPath == null || !(cardPath.equals(prefix) || cardPath.startsWith(prefix + "/"))) return null;
        Path path = root.resolve("." + cardPath.substring(prefix.length())).normalize();
        return path.startsWith(root) ? path : null;
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 sends "Content-length: 0" for an empty body
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static void sendFile(HttpExchange ex, Path file) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "Not found\n");
            return;
        }
        long size = Files.size(file);
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, size == 0 ? -1 : size);
        Files.copy(file, ex.getResponseBody());
    }

    // GET / with Basic credentials: 200 for the card's current user and password, else 401
    private static void login(HttpExchange ex) throws IOException {
        String auth = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
        String given = null;
        if (auth.startsWith("Basic ")) {
            try {
                given = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), UTF_8);
            } catch (IllegalArgumentException e) {
                given = null;
            }
        }
        if ((user + ":" + pass).equals(given)) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body>Wi-Fi SD card stand-in</body></html>\n".getBytes(UTF_8));
        } else {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"card\"");
            send(ex, 401, "Unauthorized\n");
        }
    }

    // "List Files = <path>\nFileName0=a&FileType0=Directory&...&FileCount=N\n" (RemoteFileListLoader)
    private static void list(HttpExchange ex, String cardPath) throws IOException {
        Path dir = local(cardPath, "/mnt/sd");
        if (dir == null || !Files.isDirectory(dir)) {
            send(ex, 404, "Not found\n");
            return;
        }
        StringBuilder sb = new StringBuilder("List Files = " + cardPath + "\n");
        int n = 0;
        try (Stream<Path> entries = Files.list(dir).sorted()) {
            for (Path entry : (Iterable<Path>) entries::iterator) {
                sb.append(n == 0 ? "" : "&").append("FileName").append(n).append('=').append(entry.getFileName())
                        .append("&FileType").append(n).append('=').append(Files.isDirectory(entry) ? "Directory" : "File");
                n++;
            }
        }
        // The app needs FileName0= even when the folder is empty
        sb.append(n == 0 ? "FileName0=" : "").append("&FileCount=").append(n).append('\n');
        send(ex, 200, sb.toString());
    }

    // A JPEG at most THUMB_SIDE on its longer side; the file itself where ImageIO cannot read it
    private static void thumbnail(HttpExchange ex, Path file) throws IOException {
        BufferedImage image = null;
        if (file != null && Files.isRegularFile(file)) {
            try {
                image = ImageIO.read(file.toFile());
            } catch (IOException | RuntimeException e) {
                image = null;
            }
        }
        if (image == null) {
            sendFile(ex, file);
            return;
        }
        double scale = Math.min(1.0, (double) THUMB_SIDE / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        send(ex, 200, "image/jpeg", out.toByteArray());
    }

    private static void command(HttpExchange ex, Map<String, String> params) throws IOException {
        String cmd = Objects.toString(params.get("CMD"), "");
        switch (cmd) {
            case "GET_EXIF":
                Path file = local(decode(params.get("PIC")), "/www/sd");
                if (file == null || !Files.isRegularFile(file)) {
                    send(ex, 404, "Not found\n");
                } else {
                    send(ex, 200, "Orientation: " + orientation(file) + "<br>\n");
                }
                return;
            case "GET_SD_INFO":
                send(ex, 200, sdInfo());
                return;
            case "GET_WIRELESS_INFO":
                // Nine lines, the MAC first and the version ninth (GetInformationLoader)
                send(ex, 200, "MAC=\"" + mac() + "\"\nIP=\"" + address.getHostAddress() + "\"\nNETMASK=\"255.0.0.0\"\n"
                        + "MODE=\"server\"\nSSID=\"" + ssid + "\"\nWPA=\"" + (wpa ? "on" : "off") + "\"\n"
                        + "AUTOOFF=\"" + autoOff + "\"\nWIFI=\"" + (wifiOn ? "on" : "off") + "\"\n"
                        + "VERSION=\"CardStandIn 1.0\"\nSuccess\n");
                return;
            case "GET_HOSTAP_INFO":
                send(ex, 200, "WIFISSID=" + ssid + "\nKEY=" + (wpa ? key : "") + "\nAUTOOFF=" + autoOff + "\nSuccess\n");
                return;
            case "SET_SSID":
                ssid = form(params, "SSID");
                break;
            case "SET_WPA_ENABLE":
                key = form(params, "KEY");
                wpa = true;
                break;
            case "SET_WPA_DISABLE":
                wpa = false;
                break;
            case "SET_LOGIN_USER":
                user = form(params, "USER");
                break;
            case "SET_LOGIN_PASS":
                pass = form(params, "PASS");
                break;
            case "SET_AUTO_SHUTDOWN":
                autoOff = Integer.parseInt(form(params, "OFF"));
                break;
            case "SHUTDOWN_WIFI":
                wifiOn = false;
                break;
            default:
                send(ex, 404, "Unknown command\n");
                return;
        }
        send(ex, 200, "Success\n");
    }

    // statvfs order: block size, fragment size, total blocks, free blocks; counts kept within int
    private static String sdInfo() throws IOException {
        FileStore store = Files.getFileStore(root);
        long total = store.getTotalSpace();
        long free = store.getUsableSpace();
        long block = 4096;
        while (total / block > Integer.MAX_VALUE) block *= 2;
        return "f_bsize:" + block + "\nf_frsize:" + block + "\nf_blocks:" + total / block
                + "\nf_bavail:" + free / block + "\nSuccess\n";
    }

    // The Orientation tag (0x0112) of a JPEG's Exif APP1 IFD0; 1 when there is none
    private static int orientation(Path file) {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            if (in.readUnsignedShort() != 0xFFD8) return 1;
            while (true) {
                int marker = in.readUnsignedShort();
                if (marker == 0xFFDA || marker == 0xFFD9 || (marker & 0xFF00) != 0xFF00) return 1;
                int length = in.readUnsignedShort() - 2;
                byte[] segment = new byte[length];
                in.readFully(segment);
                if (marker == 0xFFE1 && length > 14 && new String(segment, 0, 6, UTF_8).equals("Exif\0\0")) {
                    return exifOrientation(segment, 6);
                }
            }
        } catch (IOException | RuntimeException e) {
            return 1;
        }
    }

    private static int exifOrientation(byte[] b, int tiff) {
        boolean little = b[tiff] == 'I';
        int ifd = tiff + read(b, tiff + 4, 4, little);
        int count = read(b, ifd, 2, little);
        for (int i = 0; i < count; i++) {
            int entry = ifd + 2 + i * 12;
            if (read(b, entry, 2, little) == 0x0112) return read(b, entry + 8, 2, little);
        }
        return 1;
    }

    private static int read(byte[] b, int at, int size, boolean little) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            int octet = b[little ? at + size - 1 - i : at + i] & 0xFF;
            value = (value << 8) | octet;
        }
        return value;
    }


    /********************************************
     *          TCP 5566: NEW SHOTS
     ********************************************/
    private static void startPush() throws IOException {
        ServerSocket server = new ServerSocket(5566, 50, address);
        thread("push-accept", () -> {
            while (true) pushClients.add(server.accept());
        });
        // What the folder holds at start is known before "ready" is printed
        Map<String, Long> first = scan();
        while (first == null) first = scan();
        Map<String, Long> start = first;
        thread("push-watch", () -> {
            Map<String, Long> last = start;
            Set<String> known = new TreeSet<>(last.keySet());
            char lastKind = 0;
            while (true) {
                Thread.sleep(1000);
                Map<String, Long> now = scan();
                if (now == null) continue;
                // A file counts as new once its size has held for a second (a copy has finished)
                Set<String> added = new TreeSet<>();
                for (Map.Entry<String, Long> e : now.entrySet()) {
                    if (!known.contains(e.getKey()) && e.getValue().equals(last.get(e.getKey()))) added.add(e.getKey());
                }
                Set<String> removed = new TreeSet<>(known);
                removed.removeAll(now.keySet());
                last = now;
                // One kind per batch: the app drops removals that share a batch with additions
                char kind = !added.isEmpty() && (removed.isEmpty() || lastKind != '>') ? '>'
                        : !removed.isEmpty() ? '<' : 0;
                if (kind == '>') known.addAll(added);
                if (kind == '<') known.removeAll(removed);
                if (kind != 0) push(kind, kind == '>' ? added : removed);
                lastKind = kind;
            }
        });
    }

    // Card path and size of every file under <folder>/DCIM; null when the tree changed mid-walk
    private static Map<String, Long> scan() {
        Map<String, Long> files = new TreeMap<>();
        Path dcim = root.resolve("DCIM");
        if (!Files.isDirectory(dcim)) return files;
        try (Stream<Path> walk = Files.walk(dcim)) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                files.put("/mnt/sd/" + root.relativize(p).toString().replace('\\', '/'), Files.size(p));
            }
            return files;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void push(char kind, Set<String> paths) {
        StringBuilder sb = new StringBuilder();
        for (String path : paths) sb.append(kind).append(path).append('\0');
        byte[] batch = sb.toString().getBytes(UTF_8);
        for (Socket client : pushClients) {
            try {
                client.getOutputStream().write(batch);
                client.getOutputStream().flush();
            } catch (IOException e) {
                pushClients.remove(client);
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
