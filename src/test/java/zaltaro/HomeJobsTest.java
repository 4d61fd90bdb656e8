/*
 * Drives the home screens through AppTestBase. It seeds favorite.xml and history.xml in storage
 * and starts the app from the launcher or a link. It then checks the splash loading, the menu
 * button states, the URL overlay, the list screens and the content details dialog. Thumbnails are
 * checked by the colour of their centre pixel, sessions by the commands the A3S server logged.
 */
package zaltaro;

import static belsato.client.R.string.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Splash start, home menu, input from URL, lists and content details. */
public class HomeJobsTest extends AppTestBase {
    private static final String ENTRY = "\t\t<A3SContent id=\"%s\">\n\t\t\t<Title>%s</Title>\n\t\t\t<Description>d</Description>\n"
            + "\t\t\t<Copyright>c</Copyright>\n\t\t\t<Date>2026/12/01 10:00:00</Date>\n\t\t\t<Image>%s</Image>\n\t\t</A3SContent>\n";

    /**
     * Takes entries in threes of id, title and image; ("park", "Kept park", "park") gives one
     * entry.
     */
    private void storeList(String file, String... idTitleImage) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<A3SContents id=\"\" title=\"t\" author=\"\">\n");
        for (int i = 0; i < idTitleImage.length; i += 3) {
            xml.append(String.format(ENTRY, idTitleImage[i], idTitleImage[i + 1], idTitleImage[i + 2]));
        }
        storeFile(file, xml.append("</A3SContents>\n").toString());
    }

    private static void builtWhileTheLooperWaits(java.util.function.BooleanSupplier built) throws InterruptedException {
        // Polls on the test thread up to 1000 times, 10 ms apart, about ten seconds, without
        // running the main looper, then asserts once more.
        for (int i = 0; i < 1000 && !built.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(built.getAsBoolean());
    }

    /** The thumbnail of the tile with this caption. */
    private ImageView tile(String caption) {
        // The caption's great-grandparent is the tile, whose second child holds the thumbnail two
        // levels down; a change in the tile layout breaks this walk.
        ViewGroup tile = (ViewGroup) view(caption).getParent().getParent().getParent();
        return (ImageView) ((ViewGroup) ((ViewGroup) tile.getChildAt(1)).getChildAt(0)).getChildAt(0);
    }

    private static int centre(Bitmap bitmap) {
        // Masks off alpha so colours compare as 0xRRGGBB.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void splashLoadsStoredListsAndTheContentListWithThumbnailsThenOpensTheMenu() throws Exception {
        // One stored favourite and no history file, so history starts empty.
        storeList("favorite.xml", "park", "Kept park", "park");
        startApp(null);

        assertTrue(host.top() instanceof MainActivity);
        assertEquals("Kept park", StoreData.getA3SListFavorite().get(0).getTitle());
        assertEquals(0, StoreData.getA3SListHistory().size());
        // All three entries come from the content server's sample list.
        assertEquals(3, StoreData.getA3SListServer().size());
        // each thumbnail came from the content server: the city image is blue in its middle
        assertEquals(0x2979FF, centre(StoreData.getA3SListServer().get(0).getBitmap(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void homeMenuShowsTheNewSampleStripAndDisablesButtonsOfEmptyLists() throws Exception {
        storeList("favorite.xml", "park", "Kept park", "park");
        startApp(null);

        assertTrue(shows("Sample contents: " + string(L_MENU_NEW_SAMPLE_DATA)));
        assertTrue(shows("1. Harbour city"));
        assertTrue(shows("3. Sample project (direct link)"));
        assertTrue(view(string(L_MENU_INPUT_FROM_URL)).isEnabled());
        assertTrue(view(string(L_MENU_FAVORITE)).isEnabled());
        // History is empty, so its button is disabled, while favourites with one entry stays
        // enabled.
        assertFalse(view(string(L_MENU_HISTORY)).isEnabled());
        assertTrue(view(string(L_MENU_FULL_LIST)).isEnabled());
    }

    @Test
    public void inputFromUrlRejectsABadUrlKeepingItThenConnectsThroughTheSplash() throws Exception {
        startApp(null);
        click(string(L_MENU_INPUT_FROM_URL));
        EditText edit = edit(string(L_SERVER_URL));
        // The space in the host is what makes this URL invalid.
        edit.setText("a3s://bad host:1");
        click(string(L_CONNECT));

        assertTrue(shows(string(L_INVALID_URL)));
        // The rejected text stays in the box so it can be corrected.
        assertEquals("a3s://bad host:1", edit.getText().toString());
        // The error must be dismissed before the same box is used again.
        click(string(L_OK));

        edit.setText(session());
        click(string(L_CONNECT));
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(a3s.log().contains("GET_PROJECT_INFO"));
        // the session opened from the home menu shows its status bar
        assertTrue(shows(string(L_NO_CONTROL)));
    }

    @Test
    public void inputFromUrlBackReturnsToTheMenu() {
        startApp(null);
        click(string(L_MENU_INPUT_FROM_URL));
        assertFalse(shows("1. Harbour city"));
        click(string(L_BACK));
        assertTrue(shows("1. Harbour city"));
        // The URL overlay is gone, not just covered by the menu.
        assertNull(view(string(L_SERVER_URL)));
    }

    @Test
    public void favoritesListShowsNumberedTilesAndClearEmptiesItAndDisablesTheButton() throws Exception {
        storeList("favorite.xml", "park", "Kept park", "park", "city", "Kept city", "city");
        startApp(null);
        click(string(L_MENU_FAVORITE));
        assertTrue(shows("1. Kept park"));
        assertTrue(shows("2. Kept city"));
        // The tile holds a BitmapDrawable, and its centre colour ties it to the park thumbnail.
        assertEquals(0x00C853, centre(((android.graphics.drawable.BitmapDrawable) tile("1. Kept park").getDrawable()).getBitmap()));

        click(string(L_MENU_CLEAR_FAVORITES));
        assertEquals(0, StoreData.getA3SListFavorite().size());
        // Clearing deletes the file rather than saving an empty list.
        assertNull(storedFile("favorite.xml"));
        assertFalse(view(string(L_MENU_FAVORITE)).isEnabled());
        // After clearing, the screen is back at the home menu.
        assertTrue(shows("1. Harbour city"));
    }

    @Test
    public void favoritesThenHistoryTappedBeforeEitherShowsShowsHistoryAlone() throws Exception {
        storeList("favorite.xml", "park", "Kept park", "park");
        storeList("history.xml", "city", "Seen city", "city");
        startApp(null);
        // each list is built on its own thread; the screen takes it when the main looper runs
        view(string(L_MENU_FAVORITE)).performClick();
        // performClick without settle leaves the looper paused, so the favourites list is built
        // but not yet shown.
        builtWhileTheLooperWaits(() -> StoreData.getDataListLayout() != null);
        Object favorites = StoreData.getDataListLayout();
        view(string(L_MENU_HISTORY)).performClick();
        // Waits for a different layout object, the history list, while neither list has reached
        // the screen.
        builtWhileTheLooperWaits(() -> StoreData.getDataListLayout() != favorites);
        // Settling runs both queued screen changes; only history may end up shown.
        host.settle();
        assertTrue(shows("1. Seen city"));
        click(string(L_BACK));
        // Back from history returns to the menu and does not uncover the favourites list.
        assertFalse(shows("1. Kept park"));
        assertTrue(view(string(L_MENU_HISTORY)).isShown());
    }

    @Test
    public void fullListBackReturnsToTheMenu() {
        startApp(null);
        click(string(L_MENU_FULL_LIST));
        assertTrue(shows(string(L_BACK)));
        click(string(L_BACK));
        assertTrue(view(string(L_MENU_FULL_LIST)).isShown());
    }

    @Test
    public void detailsShowTheContentAndConnectGoesThroughTheServerList() {
        startApp(null);
        tile("1. Harbour city").performClick();
        host.settle();
        // Tapping a server-list tile opens its details in a dialog, which offers no Delete.
        assertTrue(shows(string(L_MENU_TITLE) + "Harbour city"));
        assertTrue(shows("(c) Sample data"));
        assertTrue(shows(string(L_MENU_RELEASE_DATE) + "2026/11/01"));
        assertNull(view(string(L_MENU_DELETE)));

        click(string(L_CONNECT));
        assertTrue(host.top() instanceof MainActivity);
        // The request may be logged after the session screen appears, so the log is polled.
        assertTrue(host.waitFor(() -> a3s.log().contains("GET_PROJECT_INFO")));
        assertTrue(shows(string(L_NO_CONTROL)));
    }

    @Test
    public void historyDetailsDeleteRemovesTheEntryAndSaves() throws Exception {
        storeList("history.xml", "park", "Seen park", "park", "city", "Seen city", "city");
        startApp(null);
        click(string(L_MENU_HISTORY));
        tile("2. Seen city").performClick();
        host.settle();
        // History details show the stored date with its time.
        assertTrue(shows(string(L_MENU_HISTORY_DATE) + "2026/12/01 10:00:00"));

        click(string(L_MENU_DELETE));
        assertEquals(1, StoreData.getA3SListHistory().size());
        // The saved file no longer holds the deleted title.
        assertFalse(storedFile("history.xml").contains("Seen city"));
        assertTrue(shows("1. Seen park"));
        assertFalse(shows("2. Seen city"));
    }

    @Test
    public void detailsBackClosesTheDialog() {
        startApp(null);
        tile("2. Riverside park").performClick();
        host.settle();
        // The details come as exactly one dialog, and Back closes it.
        assertEquals(1, host.dialogs().size());
        click(string(L_BACK));
        assertEquals(0, host.dialogs().size());
    }

    @Test
    public void historyTileShowsTheThumbnailSavedByTheSession() throws Exception {
        // Opening from a link adds a history entry whose image names a file in storage.
        startApp(session());
        host.settle();
        String saved = StoreData.getA3SListHistory().get(0).getImage();
        assertTrue(storedFile(saved) != null);
        // Back leaves the session for the home menu.
        host.pressBack();
        click(string(L_MENU_HISTORY));
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) tile("1. Sample project").getDrawable()).getBitmap();
        // the sample thumbnail is a purple bar on dark grey
        assertEquals(0xAA00FF, centre(shown));
    }

    @Test
    public void leavingTheHomeMenuForASessionLetsTheSessionShowItsStatusBar() {
        startApp(null);
        // The direct-link tile connects straight from its details; the status bar must be visible,
        // not merely present.
        tile("3. Sample project (direct link)").performClick();
        host.settle();
        click(string(L_CONNECT));
        TextView status = (TextView) view(string(L_NO_CONTROL));
        assertTrue(status != null && status.isShown());
    }
}
