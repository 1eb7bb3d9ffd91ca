/*
 * Checks what the app-list parser hands its listener when no list can be read: no server running,
 * an unknown path, a truncated JSON body, and a document whose links are empty strings. Every case
 * goes through select, which calls SelectAllApps with a fresh Listener and waits for its callback.
 * setUp writes the two JSON bodies into a temporary folder, which the local AppLinkServer later
 * serves. It also seeds Globals with earlier link values, so the test can see whether blank links
 * overwrite them.
 */
package vintage.dream.fullscreenvideocallerid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;

import applink.AppLinkServer;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.Global.Globals;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.modal.AppList;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.parser.AppListJSONParser;

/** The parser's failure paths: server down, 404, bad JSON, and blank links. */
@RunWith(RobolectricTestRunner.class)
public class AppListJSONParserTest {

    /**
     * JUnit creates this folder anew for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The server is started partway through the test, so it can still be null in tearDown.
     */
    private HttpServer server;

    /** A context that is the parser's listener, as the hub is. */
    static class Listener extends ContextWrapper implements AppListJSONParser.AppListListener {
        /**
         * select polls this flag, so received is only read after the callback has run.
         */
        boolean called;
        ArrayList<AppList> received;

        Listener() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void OnAppListReceived(ArrayList<AppList> appList, boolean forExitDialog) {
            called = true;
            received = appList;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The data array is never closed, so parsing this body cannot succeed.
        Files.write(folder.getRoot().toPath().resolve("bad.json"), "{\"data\": [".getBytes("UTF-8"));
        // Both links are empty strings, but the data array holds one valid entry.
        Files.write(folder.getRoot().toPath().resolve("blank.json"),
                "{\"ac_link\": \"\", \"privacy_link\": \"\", \"data\": [{\"name\": \"A\", \"package\": \"com.example.a\", \"icon\": \"\"}]}".getBytes("UTF-8"));
        // These values must survive the blank links in blank.json.
        Globals.accountLink = "market://earlier";
        Globals.privacyPolicy = "http://earlier/privacy";
    }

    @After
    public void tearDown() {
        // A failing assertion before the server starts leaves this field null.
        if (server != null) {
            server.stop(0);
        }
    }

    private Listener select(String path) {
        final Listener listener = new Listener();
        new AppListJSONParser().SelectAllApps(listener, path, true);
        // Waits for the callback whatever the outcome, so a null list means the parser reported
        // nothing, not that it has not answered yet.
        TestSupport.await(() -> listener.called);
        return listener;
    }

    @Test
    public void failuresGiveNullAndBlankLinksKeepEarlierValues() throws Exception {
        // No server is listening yet, so the request cannot connect, and the listener is still
        // called with null.
        assertNull(select("/app_link/blank").received);

        server = AppLinkServer.start(HubTest.serverPort(), folder.getRoot().toPath());
        assertNull(select("/app_link/unknown").received);
        assertNull(select("/app_link/bad").received);

        // The blank document still yields its one entry, while the empty links leave the earlier
        // Globals values and the splash_json preference untouched.
        ArrayList<AppList> apps = select("/app_link/blank/").received;
        assertEquals(1, apps.size());
        assertEquals("com.example.a", apps.get(0).getPackageName());
        assertEquals("market://earlier", Globals.accountLink);
        assertEquals("http://earlier/privacy", Globals.privacyPolicy);
        assertTrue(Globals.getPrefString(RuntimeEnvironment.getApplication(), "splash_json").isEmpty());
    }
}
