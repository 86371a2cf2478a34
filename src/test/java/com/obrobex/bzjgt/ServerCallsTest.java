/*
 * Runs SFWClient.CallServer and Utils' update check and server-URL lookup against an HttpServer on
 * a free loopback port. startServer sets up two contexts: /cse/<method> answers from the query and
 * args it received, and /up/update.json gives fixed update info whose download URL points back at
 * the same server. Each call waits for its callback by idling the Robolectric main looper, then
 * asserts the callback ran there. stopServer puts back Utils.hostUrl, which two tests overwrite,
 * so no test leaks the loopback URL into another.
 */
package com.obrobex.bzjgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SFWClient and Utils against a server on loopback that answers from what it receives. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private HttpServer server;
    private String base;
    /**
     * Captured when the instance is built, before any test swaps Utils.hostUrl; JUnit builds a
     * fresh instance per test, so this holds the shipped value.
     */
    private final String shippedHostUrl = Utils.hostUrl;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the real port only after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // POST /cse/<method>?android=1 with form field args: "Echo" answers the call as it came,
        // "Refuse" answers succeed 0, any other method is not found.
        server.createContext("/cse/", exchange -> {
            // For /cse/Echo?android=1 this gives "Echo", since getPath leaves the query out.
            String method = exchange.getRequestURI().getPath().substring("/cse/".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String args = URLDecoder.decode(body.substring("args=".length()), "UTF-8");
            JSONObject echo = new JSONObject();
            try {
                // An args value that is not a JSON array throws here and gets the empty 500 reply.
                echo.put("query", exchange.getRequestURI().getQuery()).put("args", new JSONArray(args));
                if (method.equals("Echo")) {
                    // retVal is the echo object itself; the test compares its JSON text, so it
                    // relies on query staying ahead of args.
                    reply(exchange, 200, new JSONObject().put("succeed", 1).put("retVal", echo));
                } else if (method.equals("Refuse")) {
                    // A 200 answer with succeed 0 and a string retVal, which the client is
                    // expected to report through onError.
                    reply(exchange, 200, new JSONObject().put("succeed", 0).put("retVal", "refused " + args));
                } else {
                    // A 404 with a body; the test expects only the status code in the reported
                    // error.
                    reply(exchange, 404, echo);
                }
            } catch (Exception e) {
                reply(exchange, 500, new JSONObject());
            }
        });
        server.createContext("/up/update.json", exchange -> {
            try {
                // base is read at request time, after startServer has set it.
                reply(exchange, 200, new JSONObject().put("v", 3).put("i", "修正错误").put("url", base + "app.apk"));
            } catch (Exception e) {
                reply(exchange, 500, new JSONObject());
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * sendResponseHeaders needs the exact byte length before the body is written; close ends the
     * exchange.
     */
    private static void reply(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @After
    public void stopServer() {
        server.stop(0);
        Utils.hostUrl = shippedHostUrl;
    }

    /** What reached the callback, and on which thread. */
    static class Answer implements IServerCallback {
        Object value;
        /**
         * Also the done flag: call() polls until it is non-null, so either callback ends the wait.
         */
        String method;
        /**
         * Recorded so call() can check the callback ran on the main looper.
         */
        Looper looper;

        @Override
        public void onReceiveData(Object retVal, String method) {
            this.value = retVal;
            this.method = method;
            this.looper = Looper.myLooper();
        }

        @Override
        public void onError(String error, String method) {
            // Errors are folded into value with an "error: " prefix, so tests read one field for
            // both outcomes.
            this.value = "error: " + error;
            this.method = method;
            this.looper = Looper.myLooper();
        }
    }

    /**
     * Sleeps and idles the main looper by turns until a callback has run or 10 seconds pass. The
     * sleep gives the request time, and idling runs whatever was posted to the main looper. On
     * timeout, answer.looper is null and assertSame fails.
     */
    private static Answer call(String serverUrl, String method, Object... args) throws Exception {
        Answer answer = new Answer();
        new SFWClient(serverUrl).CallServer(method, answer, args);
        long deadline = System.currentTimeMillis() + 10000;
        while (answer.method == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper(), answer.looper);
        return answer;
    }

    @Test
    public void callServerPostsArgsAndHandsBackRetVal() throws Exception {
        // The query shows the client adds android=1, and the args keep their text, number and
        // boolean as JSON types.
        String sent = "{\"query\":\"android=1\",\"args\":[\"张三\",3,true]}";
        Answer withSlash = call(base, "Echo", "张三", 3, true);
        assertEquals("Echo", withSlash.method);
        assertEquals(sent, withSlash.value.toString());
        // The same call with base lacking its trailing slash must still reach /cse/Echo.
        assertEquals(sent, call(base.substring(0, base.length() - 1), "Echo", "张三", 3, true).value.toString());
    }

    @Test
    public void callServerReportsRefusalsAndHttpErrors() throws Exception {
        // retVal of a refusal becomes the error text, here "refused " plus the args array.
        assertEquals("error: refused [\"a\"]", call(base, "Refuse", "a").value);
        // No args still posts args=[]; Missing falls to the 404 branch.
        assertEquals("error: 网络错误，错误号:404", call(base, "Missing").value);
    }

    @Test
    public void checkUpdateReadsTheServersUpdateInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Points checkUpdate at the loopback server; stopServer restores the shipped URL
        // afterwards.
        Utils.hostUrl = base;
        Utils.UpdateInfo info = Utils.checkUpdate(context);
        assertEquals(3, info.Version);
        assertEquals("修正错误", info.VersionInfo);
        assertEquals(base + "app.apk", info.DownloadUrl);
        // With no active network, checkUpdate must give null.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(Utils.checkUpdate(context));
    }

    @Test
    public void getSvrUrlPrefersTheTestUrlFile() throws Exception {
        Utils.hostUrl = base;
        Context context = RuntimeEnvironment.getApplication();
        // No testurl.txt exists yet, so getSvrUrl falls back to Utils.hostUrl.
        assertEquals(base, Utils.getSvrUrl(context));
        File file = new File(context.getFilesDir(), "testurl.txt");
        // Only the first line of the file is expected back.
        Files.write(file.toPath(), "http://127.0.0.1:9/test/\nsecond line\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("http://127.0.0.1:9/test/", Utils.getSvrUrl(context));
    }
}
