package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.internal.util.client.zzf;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessageThreadTest {

    private static void ping(String url) throws InterruptedException {
        MessageThread thread = new MessageThread(new zzf(), url);
        thread.start();
        thread.join();
    }

    @Test
    public void pingsTheUrlAndLogsAFailedAnswer() throws Exception {
        List<String> hits = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 204 : 500, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ping(base + "/ok?id=7");
            assertEquals(List.of("GET /ok?id=7"), hits);
            assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
            ping(base + "/gone");
            assertEquals("Ping of " + base + "/gone answered HTTP 500", ShadowLog.getLogsForTag("Ads").get(0).msg);
        } finally {
            server.stop(0);
        }
    }
}
