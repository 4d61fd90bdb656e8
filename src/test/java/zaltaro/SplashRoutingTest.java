/*
 * Checks how SplashActivity sorts a VIEW link into the server, list or content URI it keeps in
 * StoreData: each test clears that shared state, launches the activity on one link through open,
 * then reads back what was stored.
 */
package zaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How SplashActivity routes the links it is given as VIEW data. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {
    @Before
    public void clear() {
        // StoreData outlives a single test, so without this a URI stored by one test would show up
        // in the next.
        StoreData.clear();
    }

    private static void open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        Robolectric.buildActivity(SplashActivity.class, intent).create();
    }

    @Test
    public void a3sLinkIsAServer() {
        open("a3s://10.0.0.1:7000/stream");
        assertEquals("a3s://10.0.0.1:7000/stream", StoreData.getServerUri());
        assertNull(StoreData.getContentUri());
    }

    @Test
    public void a3slistContentListReplacesTheDefaultList() {
        open("a3slist://contents.example/contents/api.php?cmd=getcontents&id=tour");
        // A getcontents link becomes the list URI, with only the a3slist scheme turned into http.
        assertEquals("http://contents.example/contents/api.php?cmd=getcontents&id=tour", StoreData.getListUri());
        assertNull(StoreData.getContentUri());
        assertNull(StoreData.getServerUri());
    }

    @Test
    public void otherA3slistLinkIsAServerList() {
        open("a3slist://contents.example/contents/api.php?cmd=getservers&id=city");
        assertEquals("http://contents.example/contents/api.php?cmd=getservers&id=city", StoreData.getContentUri());
        // A getservers link goes to the content URI instead, and the list stays at DEFAULT_URL
        // with the same scheme swap.
        assertEquals(SplashActivity.DEFAULT_URL.replace("a3slist://", "http://"), StoreData.getListUri());
    }
}
