/*
 * Checks the XML list classes on their own. A3SContents parses content entries from a string, and
 * its changes write to or delete a file in internal storage. A3SServers parses server entries and
 * sorts them. The Robolectric application supplies the Context and its files directory.
 */
package zaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A3SContents (content lists, favourites, history) and A3SServers (server lists). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A Title before any item is not the list's title, the title attribute is empty, and the last
     * item is never closed.
     */
    private static final String LIST = "<A3SContents id=\"l\" title=\"\" author=\"me\">"
            + "<Title>ignored before any item</Title>"
            + "<A3SContent id=\"a\"><Title>A &amp; B</Title><Description>d</Description><Copyright>c</Copyright>"
            + "<Date>2026/01/02</Date><Image>ia</Image></A3SContent>"
            + "<A3SContent id=\"b\"><Title>Second</Title></A3SContent>"
            + "<A3SContent id=\"open\"><Title>never closed</Title>";

    @Test
    public void contentListParsesItemsAndDropsAnUnclosedOne() {
        A3SContents list = new A3SContents(context, "x.xml", LIST);
        assertEquals(2, list.size());
        // An empty title attribute reads as <no title>.
        assertEquals("<no title>", list.getTitle());
        assertEquals("me", list.getAuthor());
        assertEquals("A & B", list.get(0).getTitle());
        assertEquals("ia", list.get(0).getImage());
        // A missing Image element reads as an empty string.
        assertEquals("", list.get(1).getImage());
        // Null text gives an empty list rather than an error.
        assertEquals(0, new A3SContents(context, "x.xml", null).size());

        // a header without attributes: an untitled list that saves
        A3SContents bare = new A3SContents(context, "bare.xml", "<A3SContents><A3SContent id=\"a\"><Title>t</Title></A3SContent></A3SContents>");
        assertEquals(1, bare.size());
        assertEquals("<no title>", bare.getTitle());
        // A list whose header had no attributes still saves, returning 0.
        assertEquals(0, bare.save());
    }

    @Test
    public void insertAndRemoveSaveAFileThatReadsBackTheSame() {
        // Starts empty from null text; each change below writes favorite.xml.
        A3SContents list = new A3SContents(context, "favorite.xml", null);
        // A3SContent is an inner class, so each item is created through a list instance.
        A3SContents.A3SContent item = list.new A3SContent();
        item.setID("a3s://h:1");
        item.setTitle("T");
        item.setDate("2026/12/16 10:00:00");
        item.setImage("thumb");
        list.insert(0, item);
        A3SContents.A3SContent first = list.new A3SContent();
        first.setID("newer");
        // add puts the newer item first, ahead of the one inserted at 0, as the read-back shows.
        list.add(first);

        A3SContents read = new A3SContents(context, "favorite.xml", FileManager.OpenAsString(context, "favorite.xml", FileManager.LOCATION_INTERNAL));
        assertEquals(2, read.size());
        assertEquals("newer", read.get(0).getID());
        assertEquals("a3s://h:1", read.get(1).getID());
        assertEquals("2026/12/16 10:00:00", read.get(1).getDate());
        assertEquals("thumb", read.get(1).getImage());

        read.remove(0);
        // remove saves at once, so the file now holds one entry.
        assertEquals(1, new A3SContents(context, "favorite.xml", FileManager.OpenAsString(context, "favorite.xml", 1)).size());
        read.clear();
        // clear deletes the file instead of saving an empty list.
        assertFalse(new File(context.getFilesDir(), "favorite.xml").exists());
    }

    @Test
    public void serverListSortsDownServersLastAndTheLeastLoadedFirst() {
        A3SServers servers = new A3SServers("<A3SServers>"
                + "<A3SServer id=\"down\" globalip=\"d\" globalport=\"1\" status=\"-1\"/>"
                + "<A3SServer id=\"busy\" globalip=\"b\" globalport=\"2\" status=\"0\" clientcount=\"7\" clientmax=\"9\" framecount=\"1\"/>"
                + "<A3SServer id=\"idle\" globalip=\"i\" globalport=\"3\" status=\"0\" clientcount=\"1\" clientmax=\"9\" framecount=\"2\"/>"
                + "</A3SServers>");
        assertEquals(3, servers.size());
        // A missing clientcount reads as 0, and status -1 is kept as given.
        assertEquals(0, servers.get(0).getClientCount());
        assertEquals(-1, servers.get(0).getStatus());
        servers.sort();
        // The least loaded running server comes first: 1 of 9 clients before 7 of 9, with the
        // status -1 server last.
        assertEquals("idle", servers.get(0).getID());
        assertEquals("i", servers.get(0).getIp());
        assertEquals(3, servers.get(0).getPort());
        assertEquals("busy", servers.get(1).getID());
        assertEquals("down", servers.get(2).getID());
        // Null or malformed XML gives an empty list, not an exception.
        assertTrue(new A3SServers(null).size() == 0 && new A3SServers("<broken").size() == 0);
    }
}
