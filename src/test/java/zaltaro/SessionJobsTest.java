/*
 * Covers the life of a session from the link that starts the app. It tests choosing a server from
 * a server list, connecting and password checks, refusal of unsupported server versions, and the
 * session menu's items. It also tests leaving, whether by the menu, by the server closing the link
 * or by Back. Tests that need a differently configured stub server close the running one and start
 * another through useServer before launching the app. Results are read from the stub server's
 * command log, the text on screen, the stored history and favorite files and the shadowed native
 * client.
 */
package zaltaro;

import static belsato.client.R.string.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import a3sstub.ShadowNativeA3sClient;

/** Open a link, connect and authenticate, the session menu, leaving. */
public class SessionJobsTest extends AppTestBase {
    /**
     * Binds a free local port and closes the socket again, so a connection to the returned port
     * finds no listener.
     */
    private static int deadPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void useServer(java.util.Properties changes) throws Exception {
        a3s.close();
        a3s = startServer(changes);
    }

    @Test
    public void serverListLinkTriesTheLeastLoadedServersInTurnUntilOneConnects() throws Exception {
        int dead = deadPort();
        // Three servers: one with status -1, a busy one with 5 of 9 clients on the live stub port,
        // and an idle one with 1 of 9 clients on the dead port.
        String list = "<A3SServers>\n"
                + "<A3SServer id=\"down\" globalip=\"127.0.0.1\" globalport=\"" + dead + "\" status=\"-1\" />\n"
                + "<A3SServer id=\"busy\" globalip=\"127.0.0.1\" globalport=\"" + a3s.port() + "\" status=\"0\" clientcount=\"5\" clientmax=\"9\" framecount=\"1\" />\n"
                + "<A3SServer id=\"idle\" globalip=\"127.0.0.1\" globalport=\"" + dead + "\" status=\"0\" clientcount=\"1\" clientmax=\"9\" framecount=\"1\" />\n"
                + "</A3SServers>\n";
        // The list is stored under the id the link asks for, retry.
        Files.write(new File(contentRoot, "servers/retry.xml").toPath(), list.getBytes(StandardCharsets.UTF_8));

        // Only the busy server listens, so the session opens only if the client moves on after the
        // dead port fails.
        startApp("a3slist://contents.example/contents/api.php?cmd=getservers&id=retry");
        assertTrue(a3s.log().contains("GET_PROJECT_INFO"));
        assertTrue(shows(string(L_NO_CONTROL)));
        assertFalse(shows(string(L_CANNOT_CONNECT_TO_SERVER)));
    }

    @Test
    public void sessionShowsMenuHelpAndStatusAndIsAddedToHistoryWithItsThumbnail() throws Exception {
        startApp(session());
        assertTrue(shows(string(L_MENU)));
        assertTrue(shows(string(L_HELP)));
        assertTrue(shows(string(L_NO_CONTROL)));
        // The session becomes the first history entry.
        A3SContents.A3SContent entry = StoreData.getA3SListHistory().get(0);
        assertEquals(session(), entry.getID());
        assertEquals("Sample project", entry.getTitle());
        assertTrue(storedFile("history.xml").contains("<Title>Sample project</Title>"));
        // The thumbnail saved with the entry has the same bytes as the sample project's image.
        assertArrayEquals(Files.readAllBytes(new File("stubs/sample/thumbnail.png").toPath()),
                Files.readAllBytes(new File(host.top().getFilesDir(), entry.getImage()).toPath()));
    }

    @Test
    public void passwordDialogRetriesAWrongPasswordAndFailsOnTheThird() throws Exception {
        useServer(with("password", "secret"));
        startApp(session());
        // The first two wrong passwords each show an error and let the user try again.
        for (int attempt = 1; attempt <= 2; attempt++) {
            edit(string(L_PASSWORD)).setText("wrong");
            click(string(L_CONNECT));
            assertTrue(shows(string(L_INVALID_PASSWORD)));
            click(string(L_OK));
        }
        // The third wrong password ends the attempt.
        edit(string(L_PASSWORD)).setText("wrong");
        click(string(L_CONNECT));
        assertTrue(shows(string(L_AUTHENTICATION_FAILED)));
        assertTrue(shows(string(L_RETURN_TO_HOME)));
        // No project info is requested when authentication fails.
        assertFalse(a3s.log().contains("GET_PROJECT_INFO"));
    }

    @Test
    public void rightPasswordOpensTheSession() throws Exception {
        useServer(with("password", "secret"));
        startApp(session());
        edit(string(L_PASSWORD)).setText("secret");
        click(string(L_CONNECT));
        assertTrue(a3s.log().contains("GET_PROJECT_INFO"));
        assertTrue(shows(string(L_NO_CONTROL)));
    }

    @Test
    public void userNameSchemeIsNotSupported() throws Exception {
        // A server that asks for a user name as well as a password uses a scheme the client
        // reports as unknown.
        useServer(with("user", "ann", "password", "secret"));
        startApp(session());
        assertTrue(shows(string(L_UNKNOWN_AUTHENTICATION_SCHEME)));
    }

    @Test
    public void nothingListeningMeansCannotConnect() throws Exception {
        startApp("a3s://127.0.0.1:" + deadPort());
        assertTrue(shows(string(L_CANNOT_CONNECT_TO_SERVER)));
    }

    @Test
    public void oldAndNewerServersAreRefused() throws Exception {
        // Version 4.0 gets its own error, 3.2 a different one, and 6.0 is reported as newer.
        useServer(with("version", "4.0"));
        startApp(session());
        assertTrue(shows(string(L_CONNECT_ERROR_OLDSERVER4)));

        useServer(with("version", "3.2"));
        // Each refusal leaves a Return to home button, which must be clicked before the app is
        // started again.
        click(string(L_RETURN_TO_HOME));
        startApp(session());
        assertTrue(shows(string(L_CONNECT_ERROR_OLDSERVER23)));

        useServer(with("version", "6.0"));
        click(string(L_RETURN_TO_HOME));
        startApp(session());
        assertTrue(shows(string(L_SERVER_IS_NEWER)));
        assertTrue(shows(string(L_RETURN_TO_HOME)));
    }

    @Test
    public void menuTakesAndReleasesControl() {
        MainActivity main = sessionWithControl();
        // Control starts with 60 free seconds.
        assertTrue(shows(String.format(string(L_CONTROL_REMAINING_TIME_FREE), 60)));
        click(string(L_MENU));
        // With control and no navigation running, the menu holds these seven items in this order.
        assertEquals(java.util.Arrays.asList(string(L_NAVIGATE), string(L_CONFIGURE), string(L_RELEASE_CONTROL),
                string(L_MENU_ADD_FAVORITE), string(L_VIDEOSIZE), string(L_DISCONNECT_AND_RETURN_TO_HOME),
                string(L_DISCONNECT_AND_CLOSE)), listWith(string(L_NAVIGATE)));
        clickItem(string(L_RELEASE_CONTROL));
        expectCommand("LOSE_CONTROL");
        assertTrue(host.waitFor(() -> shows(string(L_NO_CONTROL))));
        // Releasing control keeps the menu layer in place.
        assertTrue(main.getMenuLayer() != null);
    }

    @Test
    public void menuStopsANavigationAndCloses() throws Exception {
        sessionWithControl();
        click(string(L_MENU));
        clickItem(string(L_NAVIGATE));
        clickItem(string(L_WALK_AROUND));
        expectCommand("START_WALK");
        assertTrue(host.waitFor(() -> shows(string(L_WALKING_IN_PROGRESS) + " " + String.format(string(L_CONTROL_REMAINING_TIME), 60))));
        click(string(L_MENU));
        // While walking, Stop takes the place of Navigate in the menu.
        assertFalse(listWith(string(L_STOP)).contains(string(L_NAVIGATE)));
        clickItem(string(L_STOP));
        expectCommand("FREE_MODE");
        click(string(L_MENU));
        clickItem(string(L_MENU_ADD_FAVORITE));
        // Adding a favorite reports success in a toast and writes the project to favorite.xml.
        assertEquals(string(L_LOCAL_INFO_ADD_FAVORITE_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertTrue(storedFile("favorite.xml").contains("<Title>Sample project</Title>"));
    }

    @Test
    public void menuSetsTheVideoSize() {
        startApp(session());
        click(string(L_MENU));
        clickItem(string(L_VIDEOSIZE));
        assertEquals(java.util.Arrays.asList(string(L_FIT), string(L_ZOOM), string(L_STRETCH)), listWith(string(L_ZOOM)));
        // Zoom is the second entry, so the native client's display mode becomes 1, and the menu
        // closes.
        clickItem(string(L_ZOOM));
        ShadowNativeA3sClient nativeClient = Shadow.extract(MainActivity.client);
        assertEquals(1, nativeClient.getVideoDisplayMode());
        assertEquals(0, host.dialogs().size());
    }

    @Test
    public void menuDisconnectsAndReturnsHomeOrCloses() throws Exception {
        startApp(null);
        openSessionFromHome();
        click(string(L_MENU));
        clickItem(string(L_DISCONNECT_AND_RETURN_TO_HOME));
        assertTrue(shows("1. Harbour city"));
        // Returning home after a session leaves the History button enabled.
        assertTrue(view(string(L_MENU_HISTORY)).isEnabled());

        click(string(L_MENU_HISTORY));
        // History is opened and left with Back before a new session starts.
        click(string(L_BACK));
        MainActivity session = (MainActivity) startApp(session());
        click(string(L_MENU));
        clickItem(string(L_DISCONNECT_AND_CLOSE));
        // Disconnect and close finishes the session activity.
        assertTrue(session.isFinishing());
    }

    @Test
    public void serverClosingTheLinkShowsTheErrorAndReturnsHome() throws Exception {
        startApp(null);
        openSessionFromHome();
        // Closing the stub server drops the link under the running session.
        a3s.close();
        assertTrue(host.waitFor(() -> shows(string(L_RETURN_TO_HOME))));
        click(string(L_RETURN_TO_HOME));
        assertTrue(shows("1. Harbour city"));
    }

    @Test
    public void refusedVideoStreamShowsTheError() throws Exception {
        // The stub server refuses the video connection.
        useServer(with("refuse", "video"));
        startApp(session());
        assertTrue(shows(string(L_CANNOT_CONNECT_TO_VIDEO_STREAM)));
        assertTrue(shows(string(L_RETURN_TO_HOME)));

        // a project without video: its error alone, and no session is built
        useServer(with("video", "0"));
        click(string(L_RETURN_TO_HOME));
        startApp(session());
        assertTrue(shows(string(L_NO_VIDEO_STREAM)));
        assertFalse(shows(string(L_CANNOT_CONNECT_TO_VIDEO_STREAM)));
        assertFalse(shows(string(L_MENU)));
    }

    @Test
    public void backOnTheHomeMenuExits() {
        startApp(null);
        host.pressBack();
        // Back on the home menu leaves no activity on top.
        assertNull(host.top());
    }

    @Test
    public void backInASessionDisconnectsAndReturnsHome() {
        startApp(null);
        openSessionFromHome();
        host.pressBack();
        assertTrue(shows("1. Harbour city"));
        // One second later, nothing of the session's status is left on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shows(string(L_NO_CONTROL)));
    }
}
