/*
 * Tests EchossServiceProvider.getEchossServiceURL end to end. It covers the local checks that fail
 * before any connection, the JSON body it posts, and how the gateway's answer is mapped onto the
 * listener. proxyTo sends all HTTPS traffic through StampGateway by setting JVM-wide proxy
 * properties and the default SSL socket factory. stopServer undoes both after every test so they
 * cannot leak into other tests. Each ask clears the captured results, then settle waits for the
 * request thread and the posted callback.
 */
package com.norletro.echossserviceprovider;

import com.quarafen.psmeet2017.AppTestCase;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.StampGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EchossServiceProviderTest extends AppTestCase {

    /**
     * JUnit creates a new test instance for each test, so setter calls made in one test never
     * reach another.
     */
    private final EchossServiceProvider provider = new EchossServiceProvider();
    private ServerSocket server;
    /**
     * Captured when the test instance is built, before proxyTo replaces it, so stopServer can put
     * the original back.
     */
    private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * Written only by the listener: url on success, code and message on error.
     */
    private String url, code, message;

    private final EchossServiceProvider.OnDataListener listener = new EchossServiceProvider.OnDataListener() {
        @Override
        public void onSuccess(String result) {
            url = result;
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            code = errorCode;
            message = errorMessage;
        }
    };

    /** Routes the library's HTTPS gateway host to the stand-in on this machine, as README's settings do. */
    private void proxyTo(ServerSocket server) throws Exception {
        this.server = server;
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + server.getLocalPort());
        // Makes every later HTTPS connection in this JVM use the SSL context from
        // StampGateway.tls(). That is why stopServer has to restore the captured factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(StampGateway.tls().getSocketFactory());
    }

    private void ask(String region, String licenceId) throws InterruptedException {
        // Clears the previous call's results so an assertion cannot pass on a stale value from an
        // earlier ask.
        url = code = message = null;
        // The arguments shown in the body checks below: "skit" is sent as "return" and the email
        // as "user".
        provider.getEchossServiceURL(app, region, "skit", "", "visitor@example.com", licenceId, "", listener);
        settle();
    }

    @After
    public void stopServer() throws Exception {
        // Null when the test never called proxyTo, as in the argument-check test.
        if (server != null) server.close();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
    }

    @Test
    public void theGatewayRefusalComesBackThroughOnError() throws Exception {
        // Port 0 lets the system pick a free port; proxyTo then reads it back through
        // getLocalPort.
        proxyTo(StampGateway.start(0));
        ask("KR", "dLICENCE-1");
        assertNull(url);
        assertEquals("4010", code);
        assertTrue(message.contains("dLICENCE-1"));
        // lastRequest holds the body StampGateway last received, parsed here as JSON.
        JSONObject sent = new JSONObject(StampGateway.lastRequest);
        assertEquals(app.getPackageName(), sent.getString("application"));
        assertEquals("skit", sent.getString("return"));
        assertEquals("visitor@example.com", sent.getString("user"));
    }

    @Test
    public void regionLicenceAndConnectionAreCheckedBeforeAnyRequest() throws Exception {
        // No proxy is set in this test, so every case has to be rejected before a connection is
        // made. A lowercase region fails like a null one, with ESP01.
        ask("kr", "dLICENCE-1");
        assertEquals("ESP01", code);
        ask(null, "dLICENCE-1");
        assertEquals("ESP01", code);
        ask("KR", "YOUR_LICENSE_ID");
        assertEquals("ESP02", code);
        ask("KR", null);
        assertEquals("ESP02", code);
        // Stays in effect for the rest of the test, which is why the connection check comes last.
        goOffline();
        ask("KR", "dLICENCE-1");
        assertEquals("ESP03", code);
    }

    @Test
    public void theGatewayAnswerIsMappedToSuccessOrError() throws Exception {
        // A one-element array lets the handler lambda read an answer that the test replaces
        // between calls.
        final String[] answer = new String[1];
        proxyTo(StampGateway.start(0, exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // Only bodies starting with "{" get status 200. "busy" gets 500, and the provider
            // reports ESP03, the same code as having no connection.
            exchange.sendResponseHeaders(answer[0].startsWith("{") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }));

        answer[0] = "{\"resCd\":\"0000\",\"result\":{\"linkUrl\":\"http://stamp.example/s/1\"}}";
        ask("KR", "dLICENCE-1");
        assertEquals("http://stamp.example/s/1", url);
        // A success code with a null linkUrl is still an error, ESP04.
        answer[0] = "{\"resCd\":\"0000\",\"result\":{\"linkUrl\":null}}";
        ask("KR", "dLICENCE-1");
        assertEquals("ESP04", code);
        answer[0] = "busy";
        ask("KR", "dLICENCE-1");
        assertEquals("ESP03", code);
    }

    @Test
    public void acceptedSettingsAreSentAndRejectedOnesKeepThePreviousValue() throws Exception {
        proxyTo(StampGateway.start(0));
        // Valid values are set first. The invalid ones that follow must leave them unchanged: a
        // colour without "#", an opacity above 1, an empty description, "yes" and null for the
        // flags.
        provider.setBackgroundColor("#A1B2C3");
        provider.setBackgroundOpacity("0.75");
        provider.setDescription("Stamp Rally 2017");
        provider.setLoadingYn("n");
        provider.setIconYn("N");
        provider.setBackgroundColor("A1B2C3");
        provider.setBackgroundOpacity("1.5");
        provider.setDescription("");
        provider.setLoadingYn("yes");
        provider.setIconYn(null);
        ask("KR", "dLICENCE-1");

        JSONObject sent = new JSONObject(StampGateway.lastRequest);
        assertEquals("#A1B2C3", sent.getString("bgColor"));
        assertEquals("0.75", sent.getString("bgOpacity"));
        // The description is sent URL-encoded, so its spaces arrive as "+".
        assertEquals("Stamp+Rally+2017", sent.getString("description"));
        assertEquals("n", sent.getString("loadingYn"));
        assertEquals("N", sent.getString("eiconYn"));
    }
}
