/*
 * Serves a daily quest file from a local HTTP server and drives the daily cycle through console
 * commands. The cycle covers the first fetch and completing both daily quests. Next, a reload
 * replaces the set. Last, when the URL points at a closed port, the cached set is kept, including
 * after a restart in a new JVM. The HTTP handler reads the day field on every request, so setting
 * day[0] decides what the next fetch returns.
 */
package org.braretec.questory.manager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;
import org.braretec.questory.host.HostServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The daily file fetched from a server on this machine, applied on a tick after the first, completed, replaced by reload (completed on its own quests), and kept from the cache when the URL is unreachable, also after a restart. */
class DailyQuestTest {
    @TempDir
    Path dir;
    /**
     * Holds the response body the HTTP handler sends; set before each fetch.
     */
    private final String[] day = new String[1];

    private static String payload(String id) {
        // Each quest id appears in game as daily_, the daily id, an underscore and the quest id,
        // as the list assertions below show.
        return "{\"daily_id\":\"" + id + "\",\"quests\":[{\"id\":\"wood\",\"title\":\"Daily Wood\",\"description\":\"\",\"requirements\":"
                + "[{\"type\":\"item_obtain\",\"item\":\"minecraft:oak_log\",\"count\":2}],\"rewards\":[]},"
                + "{\"id\":\"apple\",\"title\":\"Daily Apple\",\"description\":\"\",\"requirements\":"
                + "[{\"type\":\"item_obtain\",\"item\":\"minecraft:apple\",\"count\":1}],\"rewards\":[]}]}";
    }

    @Test
    void fetchRolloverCompleteReloadAndCacheFallback() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // config URL is written.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/daily.json", ex -> {
            byte[] body = day[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        day[0] = payload("2025-10-14");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/questory-common.hjson"), "{\n configVersion: \"1.2.0\"\n dailyEnable: true\n"
                + " dailyFetchOnWorldLoad: false\n dailyRemoteUrl: \"http://127.0.0.1:" + http.getAddress().getPort() + "/daily.json\"\n}\n");
        HostServer server = new HostServer(dir);
        try {
            // the rollover's fetch runs off the tick thread; its result is applied on a later tick
            String out = server.type("join Alice", "questify daily status");
            // Polls up to 50 times, 100 ms apart (about 5 seconds in all), for the status to show
            // the fetched id. The trailing comma keeps a longer id from matching.
            for (int i = 0; i < 50 && !out.contains("id=2025-10-14,"); i++) {
                Thread.sleep(100);
                out = server.type("questify daily status");
            }
            out += server.type("as Alice questify list");
            assertTrue(out.contains("[Alice] [ ] Daily Wood (daily_2025-10-14_wood)"), out);
            assertTrue(out.contains("[console] Daily {enabled=true, id=2025-10-14,"), out);

            out = server.type("give Alice minecraft:oak_log 2", "give Alice minecraft:apple 1",
                    "as Alice questify complete daily_2025-10-14_wood", "as Alice questify complete daily_2025-10-14_apple");
            assertTrue(out.contains("[Alice] Daily completed: 2025-10-14 (2/2)"), out);

            // Changing day[0] before the reload makes the next fetch return the second set. The
            // first set must then be gone from the list and archived under daily/history.
            day[0] = payload("2025-10-15");
            out = server.type("questify daily reload", "as Alice questify list");
            assertTrue(out.contains("[console] Daily reloaded") && out.contains("(daily_2025-10-15_wood)"), out);
            assertFalse(out.contains("daily_2025-10-14_wood"), out);
            assertTrue(Files.exists(dir.resolve("data/questory/daily/history/2025-10-14.json")));
            out = server.type("give Alice minecraft:oak_log 2", "give Alice minecraft:apple 1",
                    "as Alice questify complete daily_2025-10-15_wood", "as Alice questify complete daily_2025-10-15_apple");
            assertTrue(out.contains("[Alice] Daily completed: 2025-10-15 (2/2)"), out);

            int closed;
            // Opening and at once closing a socket on port 0 gives a port with nothing listening,
            // so fetches to it fail.
            try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
                closed = s.getLocalPort();
            }
            out = server.type("questify daily seturl http://127.0.0.1:" + closed + "/daily.json", "questify daily reload",
                    "questify daily status");
            assertTrue(out.contains("[console] Daily reloaded"), out);
            // After the failed reload the status still shows the previous daily id next to the new
            // URL, so the cached set was kept.
            assertTrue(out.contains("id=2025-10-15, url=http://127.0.0.1:" + closed), out);
            server.stop();
            // A fresh JVM on the same folder must still show the completed daily wood quest, now
            // served from the cache.
            out = HostServer.inNewJvm(dir, "join Alice", "as Alice questify list");
            assertTrue(out.contains("[Alice] [✓] Daily Wood (daily_2025-10-15_wood)"), out);
        } finally {
            // The HTTP server is stopped even when an assertion fails.
            http.stop(0);
        }
    }
}
