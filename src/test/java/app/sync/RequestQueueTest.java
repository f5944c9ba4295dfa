/*
 * Drives RequestQueue against a real HTTP server on a loopback port, so each SyncRequest crosses
 * the network and its callback is posted to the Robolectric main looper. Each test clears
 * RequestQueueProvider.instance and starts a fresh server. It then enqueues requests and pumps the
 * looper in waitFor until the callbacks recorded in results reach the expected count. The server
 * records the order of the paths it handled and the most requests it held at once, and the tests
 * use these to check sending order and that only one request is out at a time.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    private HttpServer server;
    private String base;
    private final List<String> served = Collections.synchronizedList(new ArrayList<>());
    /**
     * inFlight counts handlers running now and maxInFlight keeps its highest value; maxInFlight is
     * volatile because the server's pool threads write it and the test thread reads it.
     */
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile int maxInFlight;
    /**
     * Filled by the callbacks; waitFor polls its size.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Clears the provider's static instance so a test does not start with one set by an
        // earlier test.
        RequestQueueProvider.instance = null;
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            maxInFlight = Math.max(maxInFlight, inFlight.incrementAndGet());
            String path = exchange.getRequestURI().getPath();
            served.add(path);
            // The 50 ms sleep keeps each request open, so a second request sent before the first
            // reply would overlap it and push maxInFlight to 2.
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
            byte[] body = ("done " + path).getBytes(StandardCharsets.UTF_8);
            inFlight.decrementAndGet();
            // Paths starting with /fail get status 500, which Volley reports through onError; the
            // others get 200 with the body "done <path>".
            exchange.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Four server threads could serve requests side by side, so a maxInFlight of 1 comes from
        // the queue, not the server.
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private SyncRequest request(int id, String path) {
        SyncCallback callback = new SyncCallback() {
            @Override
            public void onSuccess(Context context, String response, int index) {
                results.add(index + ":" + response);
            }

            @Override
            public void onError(Context context, VolleyError error, int index) {
                results.add(index + ":error");
            }
        };
        // The id given here is the index the callback reports, as "0:done /a" shows for request 0.
        return new SyncRequest(id, callback, RuntimeEnvironment.getApplication(), 1, base + path, new HashMap<>());
    }

    /**
     * Polls for up to 10 seconds, idling the main looper so posted callbacks run; on timeout it
     * returns quietly and the assertions that follow catch the shortfall.
     */
    private void waitFor(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void sendsQueuedRequestsOneAtATimeInOrder() throws Exception {
        RequestQueue queue = new RequestQueue();
        queue.enqueue(request(0, "/a"));
        queue.enqueue(request(1, "/b"));
        queue.enqueue(request(2, "/c"));
        // Only two of three are pending right after enqueueing, because the first has already left
        // the queue to be sent.
        assertEquals(2, queue.pending.size());

        waitFor(3);

        assertEquals(List.of("0:done /a", "1:done /b", "2:done /c"), results);
        assertEquals(List.of("/a", "/b", "/c"), served);
        assertEquals(1, maxInFlight);
        assertFalse(queue.busy);
    }

    @Test
    public void anErrorDropsThePendingRequests() throws Exception {
        RequestQueue queue = new RequestQueue();
        queue.enqueue(request(0, "/fail"));
        queue.enqueue(request(1, "/b"));
        queue.enqueue(request(2, "/c"));

        waitFor(1);
        // The extra 200 ms and idle give a wrongly sent /b or /c time to reach the server and the
        // results.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("0:error"), results);
        assertEquals(List.of("/fail"), served);
        assertTrue(queue.pending.isEmpty());
        assertFalse(queue.busy);

        // A new request after the error is still sent, so the failure did not leave the queue
        // busy.
        queue.enqueue(request(3, "/d"));
        waitFor(2);
        assertEquals("3:done /d", results.get(1));
    }
}
