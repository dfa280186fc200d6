/*
 * Runs each screen against files served over HTTPS and checks both what it shows and what it saves
 * in its private files. Every screen downloads once at start, and the Update menu item starts
 * another download. A 404, or a connection cut partway, must leave the cached file and its rows as
 * they were. Tests wait on the progress bar or on the expected text, because downloads end on the
 * main looper only when it is idled.
 */
package com.dravovia.frenchfootball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import dataserver.DataServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;

/** Each screen's download from the stand-in data server, at start and on Update. */
public class DownloadTest extends AppTest {

    static final String TOP_SCORERS = "[{'t':'Paris','j':'Mbaye','g':9}]";

    /** The file as the app saved it, and as the server served it. */
    static void assertSaved(String name, String json) {
        // The comparison is on the whole text, so the app must store the response body exactly as
        // received.
        assertEquals(name, json(json), FileUtil.openFile(name, context()));
    }

    @Test
    public void eachScreenSavesAndShowsItsFileAtStart() throws Exception {
        serve("dashboard.json", DashboardTest.DASHBOARD);
        Dashboard dashboard = start(Dashboard.class);
        waitFor(() -> text(dashboard, R.id.dashTextPontos).equals("30pts"));
        assertSaved("dashboard.json", DashboardTest.DASHBOARD);

        String live = "[{'home':'Paris','away':'Lyon','placar':'1:0','statusID':2}]";
        serve("live.json", live);
        MatchesPredictor predictor = start(MatchesPredictor.class);
        waitFor(() -> rows(predictor, R.id.list_predictor) == 1);
        // Index 4 of a forecast row is the away team, the last of its five texts.
        assertEquals("Lyon", row(predictor, R.id.list_predictor, 0).get(4));
        assertSaved("live.json", live);
        // Started again with live.json cached, it also downloads dashboard.json.
        String changed = DashboardTest.DASHBOARD.replace("'gpht':1.4", "'gpht':1.5");
        serve("dashboard.json", changed);
        start(MatchesPredictor.class);
        waitFor(() -> FileUtil.openFile("dashboard.json", context()).equals(json(changed)));

        // Caching an empty list first means the single row can only come from the downloaded
        // live.json, which still holds the match served above. Index 1 of a live row is the score.
        cache("live.json", "[]");
        Live liveScreen = start(Live.class);
        waitFor(() -> rows(liveScreen, R.id.list_live) == 1);
        assertEquals("1:0", row(liveScreen, R.id.list_live, 0).get(1));

        serve("artilharia.json", TOP_SCORERS);
        Artilharia artilharia = start(Artilharia.class);
        waitFor(() -> rows(artilharia, R.id.list_artilharia) == 1);
        assertEquals("Mbaye", row(artilharia, R.id.list_artilharia, 0).get(1));
        assertSaved("artilharia.json", TOP_SCORERS);

        String table = "[{'pos':1,'t':'Paris','j':15,'v':11,'pts':35}]";
        serve("classifica.json", table);
        Standing standing = start(Standing.class);
        waitFor(() -> rows(standing, R.id.list_standing) == 1);
        // Index 4 of a table row is the points, shown as text.
        assertEquals("35", row(standing, R.id.list_standing, 0).get(4));
        assertSaved("classifica.json", table);

        String fixtures = "[{'home':'Nice','away':'Metz','placar':'2:2','date':'soon'}]";
        serve("jogos.json", fixtures);
        Matches matches = start(Matches.class);
        waitFor(() -> rows(matches, R.id.list_matches) == 1);
        // Index 2 of a fixture row is the away team. Its date "soon" does not parse, so it shows
        // as sent.
        assertEquals("Metz", row(matches, R.id.list_matches, 0).get(2));
        assertSaved("jogos.json", fixtures);
    }

    @Test
    public void updateDownloadsAgainAndShowsTheChangedFile() throws Exception {
        serve("artilharia.json", TOP_SCORERS);
        Artilharia artilharia = start(Artilharia.class);
        // Waiting for the first download to end keeps it from fetching the changed file, so the
        // two rows must come from the Update.
        waitForDownload(artilharia, R.id.progressArtilharia);
        serve("artilharia.json", "[{'t':'Lyon','j':'Dubois','g':7},{'t':'Nice','j':'Roux','g':5}]");
        update(artilharia);
        waitFor(() -> rows(artilharia, R.id.list_artilharia) == 2);
        assertEquals("Dubois", row(artilharia, R.id.list_artilharia, 0).get(1));

        serve("dashboard.json", DashboardTest.DASHBOARD);
        Dashboard dashboard = start(Dashboard.class);
        waitFor(() -> text(dashboard, R.id.dashTextPontos).equals("30pts"));
        // Only Lyon's points, stored as the string '30', change, so 33pts proves the dashboard
        // reread the file after Update.
        serve("dashboard.json", DashboardTest.DASHBOARD.replace("'pts':'30'", "'pts':'33'"));
        update(dashboard);
        waitFor(() -> text(dashboard, R.id.dashTextPontos).equals("33pts"));

        serve("live.json", "[{'home':'Paris','away':'Lyon'}]");
        MatchesPredictor predictor = start(MatchesPredictor.class);
        waitFor(() -> rows(predictor, R.id.list_predictor) == 1);
        serve("live.json", "[{'home':'Paris','away':'Lyon'},{'home':'Lyon','away':'Paris'}]");
        update(predictor);
        waitFor(() -> rows(predictor, R.id.list_predictor) == 2);
    }

    static void update(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_update);
    }

    @Test
    public void aFailedDownloadLeavesTheCachedCopyOnScreen() throws Exception {
        cache("artilharia.json", TOP_SCORERS);
        // After the failed download, the list must still show the cached entry and the saved file
        // must stay untouched.
        Artilharia artilharia = start(Artilharia.class);
        // Nothing is served: the server answers 404.
        waitForDownload(artilharia, R.id.progressArtilharia);
        assertEquals("Mbaye", row(artilharia, R.id.list_artilharia, 0).get(1));
        assertSaved("artilharia.json", TOP_SCORERS);
    }

    @Test
    public void aDownloadBrokenPartwayLeavesTheCachedCopy() throws Exception {
        // In place of the data server, one whose connection breaks after the first bytes of a file.
        server.stop();
        // It takes the data server's SSL setup and path so the screens' requests reach it.
        HttpsServer broken = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        broken.setHttpsConfigurator(new HttpsConfigurator(DataServer.ssl()));
        broken.createContext(DataServer.PATH, exchange -> {
            // A length of 0 sends the body chunked, with no length for the client to check.
            // Throwing after the first two bytes aborts the exchange, so the client reads a
            // truncated JSON body.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("[{".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("connection broken");
        });
        broken.start();
        try {
            cache("live.json", "[{'home':'Paris','away':'Lyon'}]");
            cache("dashboard.json", DashboardTest.DASHBOARD);
            // Each screen here has its file cached, and after its download fails the file must
            // still match the cached text.
            waitForDownload(start(MatchesPredictor.class), R.id.progressPredictor);
            assertSaved("live.json", "[{'home':'Paris','away':'Lyon'}]");

            cache("artilharia.json", TOP_SCORERS);
            waitForDownload(start(Artilharia.class), R.id.progressArtilharia);
            assertSaved("artilharia.json", TOP_SCORERS);

            waitForDownload(start(Dashboard.class), R.id.progressDashboard);
            assertSaved("dashboard.json", DashboardTest.DASHBOARD);
        } finally {
            // Stopped in finally so a failing assertion still frees the port.
            broken.stop(0);
        }
    }
}
