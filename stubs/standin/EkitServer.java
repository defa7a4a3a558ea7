/*
 * Stand-in for the event server's E-Kit API behind R.string.base_url (GET /e_kits?event_id=…),
 * which this machine cannot reach. It answers from the e-kit data that whoever starts it gives it:
 * a JSON file whose keys are event ids, each holding that event's e_kits in the form the app reads.
 * Status "Success" with the event's e_kits; "Unauthorized" when the Key, Authentication-Token or
 * Client-Id header is missing or empty; "No Data" when the event has no e-kits. See README.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class EkitServer {

    public static HttpServer start(String dataFile, int port) throws IOException {
        final JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/e_kits", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Headers headers = exchange.getRequestHeaders();
                String event = null;
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("event_id=")) event = URLDecoder.decode(pair.substring(9), "UTF-8");
                }
                JsonObject answer = new JsonObject();
                if (isEmpty(headers.getFirst("Key")) || isEmpty(headers.getFirst("Authentication-Token")) || isEmpty(headers.getFirst("Client-Id"))) {
                    answer.addProperty("status", "Unauthorized");
                } else if (event == null || !data.has(event) || data.getAsJsonArray(event).size() == 0) {
                    answer.addProperty("status", "No Data");
                } else {
                    answer.addProperty("status", "Success");
                    answer.add("e_kits", data.get(event));
                }
                System.out.println("e-kit server: event " + event + ": " + answer.get("status").getAsString());
                StampGateway.send(exchange, 200, answer.toString());
            }
        });
        server.start();
        return server;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(args[0], port);
        System.out.println("E-Kit server stand-in on http://127.0.0.1:" + port + "/e_kits, data " + args[0]);
    }
}
