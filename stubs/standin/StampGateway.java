/*
 * Stand-in for the stamp-service gateway (each region's POST /fcm/gateway/initialize), which this
 * machine cannot reach. The gateway checks the licence id of the request, and this stand-in, like a
 * licence server that knows no licence, always refuses: it reads the posted JSON and answers
 * HTTP 200 with a resCd other than "0000" and a resMsg naming the licence id ("page") it was given.
 * The library's gateway host is pointed here by a JVM setting (http.proxyHost / http.proxyPort),
 * not by a code change; see README.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StampGateway {

    /** The body of the last request, as it was posted. */
    public static volatile String lastRequest;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fcm/gateway/initialize", new HttpHandler() {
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
        server.start();
        return server;
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("Stamp gateway stand-in on http://127.0.0.1:" + port + "/fcm/gateway/initialize");
    }
}
