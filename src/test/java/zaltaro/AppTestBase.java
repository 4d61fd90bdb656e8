/*
 * Base for end-to-end tests of the app. Before each test it resets the app's static state and
 * starts an A3S server and a content server on free ports. It copies the sample content with its
 * addresses rewritten to the A3S port, and creates an AppHost. After each test it disconnects the
 * client and closes both servers. Subclasses drive the screens by visible text: view finds a shown
 * view, click and clickItem act and then let the host settle, and expectCommand waits on the
 * server's log. The A3S server must be started before the content is copied, because copy reads
 * its port.
 */
package zaltaro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import a3sstub.A3sServer;
import a3sstub.AppHost;
import a3sstub.ContentServer;
import zaltaro.gui.HomeMenu;

/**
 * Runs the app as a user does: the stand-ins of stubs/ on free ports (the sample content with
 * its server addresses pointed at this run's A3S server), SplashActivity started by AppHost, and
 * clicks on the real views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class AppTestBase {
    /**
     * Holds the project file, its thumbnail and the copied content; JUnit deletes the folder after
     * each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected A3sServer a3s;
    protected ContentServer content;
    protected AppHost host;
    protected File contentRoot;

    @Before
    public void startStandIns() throws Exception {
        // These lists and the two flags are static, so they are set back to their starting values
        // before each test; reflection reaches the private flags.
        StoreData.clear();
        Field showing = HomeMenu.class.getDeclaredField("isHomeMenu");
        showing.setAccessible(true);
        // A null target writes the static field, so no instance is needed.
        showing.set(null, false);
        Field conference = MainActivity.class.getDeclaredField("isConferenceStarted");
        conference.setAccessible(true);
        conference.set(null, false);
        // Started before the copy below, which writes this server's port into the XML files.
        a3s = startServer(new Properties());
        contentRoot = temp.newFolder("content");
        copy(new File("stubs/content").toPath(), contentRoot.toPath());
        content = new ContentServer(0, contentRoot);
        content.useAsProxy();
        host = new AppHost();
    }

    @After
    public void stopStandIns() throws Exception {
        // Disconnects only when an activity was started and a client exists, so tests that never
        // open a session skip it.
        if (host.top() != null && MainActivity.client != null) MainActivity.client.Disconnect();
        a3s.close();
        content.close();
    }

    /** An A3S server on a free port with the sample project, changed by the given keys. */
    protected A3sServer startServer(Properties changes) throws IOException {
        Properties project = new Properties();
        try (java.io.Reader in = Files.newBufferedReader(new File("stubs/sample/project.properties").toPath())) {
            project.load(in);
        }
        project.putAll(changes);
        File dir = temp.newFolder();
        Files.copy(new File("stubs/sample/thumbnail.png").toPath(), new File(dir, "thumbnail.png").toPath());
        File file = new File(dir, "project.properties");
        try (java.io.Writer out = Files.newBufferedWriter(file.toPath())) {
            project.store(out, null);
        }
        return new A3sServer(0, file);
    }

    /**
     * Reads the arguments in pairs: with("a", "1", "b", "2") sets a=1 and b=2. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    protected static Properties with(String... keyValues) {
        Properties p = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) p.setProperty(keyValues[i], keyValues[i + 1]);
        return p;
    }

    private void copy(Path from, Path to) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.walk(from)) {
            // files::iterator lets the stream feed a for-each loop; the try block closes the
            // stream.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                // The walk visits a directory before its contents, so each directory exists before
                // files are written into it.
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else if (file.toString().endsWith(".xml")) {
                    String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                    text = text.replace("127.0.0.1:7000", "127.0.0.1:" + a3s.port())
                            .replace("globalport=\"7000\"", "globalport=\"" + a3s.port() + "\"");
                    Files.write(target, text.getBytes(StandardCharsets.UTF_8));
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }

    protected String session() {
        return "a3s://127.0.0.1:" + a3s.port();
    }

    /** Starts the app from the launcher (url null) or from a link. */
    protected Activity startApp(String url) {
        // The app is always entered through SplashActivity: the launcher intent models a tap on
        // the icon, the VIEW intent a tapped link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (url == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        return host.start(intent);
    }

    /** Writes a file into the app's storage, as an earlier run would have left it. */
    protected void storeFile(String name, String text) throws IOException {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Writes UTF-8 into the application's files directory, replacing any file of that name.
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected String storedFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Null when the file is absent, so tests can assert that a file was deleted.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    protected boolean shows(String text) {
        return host.texts().contains(text);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Each dialog is inserted at the front, so the last dialog in host.dialogs() is searched
        // first and the activity's window last.
        for (Dialog dialog : host.dialogs()) roots.add(0, dialog.getWindow().getDecorView());
        roots.add(host.top().getWindow().getDecorView());
        return roots;
    }

    private static View find(View view, String text, boolean clickable) {
        // A view that is not VISIBLE ends the search of its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only TextViews, buttons included, match, and only on their whole text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && (!clickable || view.isClickable())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view with this text, dialogs first, buttons before plain texts. */
    protected View view(String text) {
        // All roots are searched for a clickable match before any plain text, so a button wins
        // over a label with the same text even in a window further down.
        for (boolean clickable : new boolean[] {true, false}) {
            for (View root : roots()) {
                View found = find(root, text, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The input box of the input overlay with this label. */
    protected android.widget.EditText edit(String label) {
        // Depends on the overlay layout: the label's grandparent holds the input box as its second
        // child. A label that is not shown gives a NullPointerException.
        ViewGroup overlay = (ViewGroup) view(label).getParent().getParent();
        return (android.widget.EditText) overlay.getChildAt(1);
    }

    protected void click(String text) {
        View view = view(text);
        // The message lists every shown text, so a failed lookup shows what was on screen.
        assertNotNull("no view shows " + text + " in " + host.texts(), view);
        // A disabled view fails the test instead of receiving the click.
        assertTrue(text + " is disabled", view.isEnabled());
        view.performClick();
        // Follows every click so the next lookup runs once the host has settled.
        host.settle();
    }

    private static ListView list(View view, String item) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // A list matches when any adapter item equals the string.
            for (int i = 0; i < list.getCount(); i++) if (item.equals(list.getItemAtPosition(i))) return list;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i), item);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown list (menu or list dialog) that holds item, dialogs first. */
    protected ListView listView(String item) {
        for (View root : roots()) {
            ListView found = list(root, item);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the item of a shown list. */
    protected void clickItem(String item) {
        ListView found = listView(item);
        assertNotNull("no list holds " + item + " in " + host.texts(), found);
        for (int i = 0; i < found.getCount(); i++) {
            if (item.equals(found.getItemAtPosition(i))) {
                // The row view is built fresh by the adapter and the position doubles as the id;
                // performItemClick calls the list's item-click listener.
                found.performItemClick(found.getAdapter().getView(i, null, found), i, i);
                break;
            }
        }
        host.settle();
    }

    /** The items of the shown list that holds item. */
    protected List<String> listWith(String item) {
        List<String> items = new ArrayList<>();
        ListView found = listView(item);
        // A list that is not found gives an empty result; items are cast to String, so a list of
        // other objects throws ClassCastException.
        for (int i = 0; found != null && i < found.getCount(); i++) items.add((String) found.getItemAtPosition(i));
        return items;
    }

    /** Waits until the A3S server has logged this command line. */
    protected void expectCommand(String line) {
        // waitFor answers whether the condition came true; on failure the message shows the whole
        // log.
        assertTrue("server log " + a3s.log() + " lacks " + line, host.waitFor(() -> a3s.log().contains(line)));
    }

    protected String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens a session on this run's A3S server from the home menu's Input from URL. */
    protected void openSessionFromHome() {
        // Goes from the home menu through the URL overlay to a connected session, then checks that
        // its status bar shows the no-control text.
        click(string(belsato.client.R.string.L_MENU_INPUT_FROM_URL));
        edit(string(belsato.client.R.string.L_SERVER_URL)).setText(session());
        click(string(belsato.client.R.string.L_CONNECT));
        assertTrue(shows(string(belsato.client.R.string.L_NO_CONTROL)));
    }

    /** A GPS fix, as the location service delivers it. */
    protected static void simulate(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(12);
        location.setTime(System.currentTimeMillis());
        android.location.LocationManager manager = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Robolectric's shadow LocationManager hands the fix to the registered listeners as a real
        // update would.
        org.robolectric.Shadows.shadowOf(manager).simulateLocation(location);
    }

    /** Opens a session on this run's A3S server straight from a link, and takes control. */
    protected MainActivity sessionWithControl() {
        // Opening by link skips the home menu; control is then taken from the session menu.
        startApp(session());
        click(string(belsato.client.R.string.L_MENU));
        clickItem(string(belsato.client.R.string.L_TAKE_CONTROL));
        expectCommand("TAKE_CONTROL");
        // The logged command alone is not enough: the test also waits until the app records that
        // this user has single control, then settles the screen.
        host.waitFor(() -> MainActivity.getUserControl() == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL);
        host.settle();
        return (MainActivity) host.top();
    }
}
