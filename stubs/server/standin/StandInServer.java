/*
 * Stand-in server: replaces every server the app talks to (the JSON API, board pages, images,
 * media and the map's version and tile hosts), which can't be had here. It listens with HTTPS on
 * port 443 (the certificate that res/raw/mariababy_com.crt holds, its key in stand-in.p12) and
 * with plain HTTP on port 80, on the address that the app's hosts resolve to through the hosts
 * file given to the JVM (-Djdk.net.hosts.file, stubs/hosts). Each module registers its routes.
 * HTTP/1.1 is written by hand: the map's tile client reads header names byte by byte
 * ("Content-Length", "Transfer-Encoding", "Content-Encoding"), and ?framing=chunked or
 * ?framing=gzip on any request changes how the reply's body is framed.
 */
package standin;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    public static final class Request {
        public String method, host, path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body;

        /** A parameter from the form body, else from the query string. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        public String cookie(String name) {
            String all = headers.get("cookie");
            if (all != null) {
                for (String pair : all.split(";\\s*")) {
                    if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
                }
            }
            return null;
        }
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply of(int status, String contentType, byte[] body) {
            return new Reply(status, contentType, body);
        }

        public static Reply json(Object value) {
            return of(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String contentType, String text) {
            return of(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Route {
        final String host, prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new Gson();

    /** The JSON API, for a test that changes what the server holds. */
    public ApiServer api;

    private final List<Route> routes = new ArrayList<>();
    private final List<ServerSocket> listeners = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    private StandInServer() throws Exception {
        InetAddress address = InetAddress.getByName("service.clinic.example");
        String dir = System.getProperty("standin.dir", "stubs/server");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/stand-in.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        listen(tls.getServerSocketFactory().createServerSocket(), new InetSocketAddress(address, 443));
        listen(new ServerSocket(), new InetSocketAddress(address, 80));
    }

    private void listen(ServerSocket listener, InetSocketAddress address) throws IOException {
        listener.setReuseAddress(true);
        listener.bind(address, 50);
        listeners.add(listener);
        acceptors.add(daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    connections.add(client);
                    daemon(() -> serve(client));
                } catch (IOException closed) {
                    return;
                }
            }
        }));
    }

    private static Thread daemon(Runnable job) {
        Thread thread = new Thread(job, "stand-in");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Starts both listeners with every module's routes. */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        server.api = new ApiServer(server);
        MapServer.register(server);
        return server;
    }

    /** Closes the listeners and connections; the ports are free again when it returns. */
    public void stop() throws IOException {
        for (ServerSocket listener : listeners) listener.close();
        for (Socket connection : connections) connection.close();
        try {
            // a listener closed while its thread waits in accept lets go of its port once that thread leaves
            for (Thread acceptor : acceptors) acceptor.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Routes requests for host ("*" for any) whose path starts with prefix; the first match wins. */
    public synchronized void route(String host, String prefix, Handler handler) {
        routes.add(new Route(host, prefix, handler));
    }

    private synchronized Handler find(String host, String path) {
        for (Route route : routes) {
            if ((route.host.equals("*") || route.host.equals(host)) && path.startsWith(route.prefix)) {
                return route.handler;
            }
        }
        return null;
    }

    /** Answers HTTP/1.1 requests on one connection until either side closes it. */
    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String head;
            while ((head = readHead(in)) != null) {
                String[] lines = head.split("\r\n");
                String[] line = lines[0].split(" ");
                Request request = new Request();
                request.method = line[0];
                for (int i = 1; i < lines.length; i++) {
                    int colon = lines[i].indexOf(':');
                    if (colon > 0) request.headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
                }
                String length = request.headers.get("content-length");
                // The request body is read only by Content-Length, so a request sent with
                // Transfer-Encoding: chunked is taken as having an empty body and its chunk bytes
                // are then read as the next request's head; an HTTP/1.1 server, as the standard
                // requires, decodes a chunked request body instead.
                request.body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
                String host = request.headers.get("host");
                request.host = host == null ? "" : host.replaceAll(":\\d+$", "");
                int q = line[1].indexOf('?');
                request.path = q < 0 ? line[1] : line[1].substring(0, q);
                parse(q < 0 ? null : line[1].substring(q + 1), request.query);
                String type = request.headers.get("content-type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parse(new String(request.body, StandardCharsets.UTF_8), request.form);
                }
                write(out, reply(request), request.query.get("framing"));
                if ("close".equalsIgnoreCase(request.headers.get("connection"))) break;
            }
        } catch (IOException e) {
            // the client went away, or the server stopped
        } finally {
            connections.remove(client);
        }
    }

    private Reply reply(Request request) {
        try {
            Handler handler = find(request.host, request.path);
            Reply reply = handler == null ? null : handler.handle(request);
            return reply != null ? reply : Reply.text(404, "text/plain", "Not found: " + request.host + request.path);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            return Reply.text(500, "text/plain", String.valueOf(e));
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, matched = 0;
        while ((b = in.read()) >= 0) {
            head.write(b);
            matched = b == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : b == '\r' ? 1 : 0;
            if (matched == 4) return head.toString(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static void write(OutputStream out, Reply reply, String framing) throws IOException {
        // Every status other than 200 and 404 goes out with the reason phrase "Status" (a 500
        // reads "HTTP/1.1 500 Status"), unlike usual HTTP servers, which send the standard phrase
        // such as "Internal Server Error"; only the number reaches a client that reads the status
        // code alone.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status)
                .append(reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Status");
        if (reply.contentType != null) head.append("\r\nContent-Type: ").append(reply.contentType);
        reply.headers.forEach((name, value) -> head.append("\r\n").append(name).append(": ").append(value));
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        if ("chunked".equals(framing)) {
            head.append("\r\nTransfer-Encoding: chunked");
            int half = reply.body.length / 2;
            for (int[] part : new int[][] {{0, half}, {half, reply.body.length - half}}) {
                payload.write((Integer.toHexString(part[1]) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                payload.write(reply.body, part[0], part[1]);
                payload.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            payload.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        } else {
            if ("gzip".equals(framing)) {
                head.append("\r\nContent-Encoding: gzip");
                try (GZIPOutputStream gzip = new GZIPOutputStream(payload)) {
                    gzip.write(reply.body);
                }
            } else {
                payload.write(reply.body);
            }
            head.append("\r\nContent-Length: ").append(payload.size());
        }
        out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        payload.writeTo(out);
        out.flush();
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
