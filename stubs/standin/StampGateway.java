/*
 * Stand-in for the stamp-service gateway (each region's POST /fcm/gateway/initialize), which this
 * machine cannot reach. The gateway checks the licence id of the request, and this stand-in, like a
 * licence server that knows no licence, always refuses: it reads the posted JSON and answers
 * HTTP 200 with a resCd other than "0000" and a resMsg naming the licence id ("page") it was given.
 * The gateways speak HTTPS. The library's gateway host is pointed here by JVM settings
 * (https.proxyHost / https.proxyPort, and a trust store holding this stand-in's certificate), not
 * by a code change: the stand-in answers the proxy's CONNECT and serves the tunnelled HTTPS itself,
 * with the key and certificate that the build makes (target/test-classes/gateway.p12); see README.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StampGateway {

    /** The body of the last request, as it was posted. */
    public static volatile String lastRequest;

    private static final char[] PASSWORD = "stand-in".toCharArray();

    /** TLS with the stand-in's key, trusting its own certificate: the server's side and a caller's. */
    public static SSLContext tls() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = StampGateway.class.getResourceAsStream("/gateway.p12")) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /** The refusing gateway, behind a proxy on port (0: any free port). Closing the proxy stops both. */
    public static ServerSocket start(int port) throws Exception {
        return start(port, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!exchange.getRequestMethod().equals("POST")) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                lastRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("gateway: " + exchange.getRequestURI() + " " + lastRequest);
                JsonObject request = new JsonParser().parse(lastRequest).getAsJsonObject();
                String licence = request.has("page") ? request.get("page").getAsString() : "";
                JsonObject answer = new JsonObject();
                answer.addProperty("resCd", "4010");
                answer.addProperty("resMsg", "License '" + licence + "' is not registered.");
                send(exchange, 200, answer.toString());
            }
        });
    }

    /**
     * Serves gateway at /fcm/gateway/initialize over HTTPS, behind a proxy on port that answers each
     * CONNECT and tunnels that connection to the HTTPS server.
     */
    public static ServerSocket start(int port, HttpHandler gateway) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/fcm/gateway/initialize", gateway);
        server.start();
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    tunnel(proxy.accept(), server.getAddress());
                }
            } catch (IOException closed) {
                server.stop(0);
            }
        });
        return proxy;
    }

    private static void tunnel(Socket caller, InetSocketAddress server) {
        daemon(() -> {
            try (Socket in = caller; Socket out = new Socket(server.getAddress(), server.getPort())) {
                // The CONNECT request's head ends with an empty line; TLS starts after the answer.
                InputStream head = in.getInputStream();
                for (int last = 0, c; (c = head.read()) != -1 && !(c == '\n' && last == '\n'); ) {
                    if (c != '\r') last = c;
                }
                in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                daemon(() -> pump(out, in));
                pump(in, out);
            } catch (IOException ignored) {
                // the caller or the server closed the connection
            }
        });
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed the connection
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("Stamp gateway stand-in: HTTPS proxy on 127.0.0.1:" + port + ", POST /fcm/gateway/initialize");
        Thread.currentThread().join();
    }
}
