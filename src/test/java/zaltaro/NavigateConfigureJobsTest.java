/*
 * Drives the Navigate and Configure menus of a session that holds control, clicking through each
 * submenu and checking both the commands the stub server logs and the status the activity shows.
 * Every test opens menus through open. Tests that start a navigation end it through stop before
 * reopening Navigate, because a running navigation puts Stop where Navigate was. Two tests restart
 * the stub server with narrower permissions or data and check which items are left.
 */
package zaltaro;

import static belsato.client.R.string.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Navigate and Configure dialogs. */
public class NavigateConfigureJobsTest extends AppTestBase {
    /**
     * Opens the session menu and picks one of its items by label; callers pass the string resource
     * id, not the text.
     */
    private void open(int menuItem) {
        click(string(L_MENU));
        clickItem(string(menuItem));
    }

    /**
     * Ends a running navigation and returns to free mode. The first wait makes sure the server's
     * navigation notification has arrived, so the menu already offers Stop. The last wait makes
     * sure the free-mode notification has arrived, so the next open finds Navigate again instead
     * of Stop.
     */
    private void stop() {
        host.waitFor(() -> ((MainActivity) host.top()).getNavigationMode() != Utils.UCW_NOTIFY_NAVIGATION_FREE);
        open(L_STOP);
        expectCommand("FREE_MODE");
        host.waitFor(() -> ((MainActivity) host.top()).getNavigationMode() == Utils.UCW_NOTIFY_NAVIGATION_FREE);
    }

    @Test
    public void navigateStartsEachWayOfMovingThroughTheServer() {
        sessionWithControl();
        open(L_NAVIGATE);
        // With every permission and every data list present, all seven ways appear in this fixed
        // order.
        assertEquals(Arrays.asList(string(L_JUMP_TO_CURRENT_POSITION), string(L_JUMP_TO_POSITION), string(L_TRAVEL_ON_ROAD),
                string(L_TRAVEL_ON_FLYPATH), string(L_DRIVE_AROUND), string(L_WALK_AROUND), string(L_EXECUTE_SCRIPT)),
                listWith(string(L_WALK_AROUND)));
        clickItem(string(L_JUMP_TO_POSITION));
        assertEquals(Arrays.asList("Town hall", "Station", "Bridge"), listWith("Station"));
        clickItem("Station");
        // Station is the second camera in the list, so its index 1 is sent.
        expectCommand("CHANGE_CAMERA 1");
        // Picking a camera leaves the dialogs up, so they are all closed here and the next step
        // starts from a bare screen.
        host.dialogs().forEach(android.app.Dialog::dismiss);

        open(L_NAVIGATE);
        clickItem(string(L_TRAVEL_ON_ROAD));
        assertEquals(Arrays.asList("Main street", "Harbour road"), listWith("Main street"));
        clickItem("Harbour road");
        expectCommand("START_TRAVEL 11");
        // The status line joins the travel label to the remaining control time, which still reads
        // 60 seconds right after the travel starts.
        assertTrue(host.waitFor(() -> shows(string(L_TRAVEL_IN_PROGRESS) + " " + String.format(string(L_CONTROL_REMAINING_TIME), 60))));
        stop();

        open(L_NAVIGATE);
        clickItem(string(L_TRAVEL_ON_FLYPATH));
        clickItem("Over the town");
        expectCommand("START_FLY 3");
        stop();

        open(L_NAVIGATE);
        clickItem(string(L_DRIVE_AROUND));
        assertTrue(shows(string(L_TRAVEL_SELECT_VEHICLE) + " :"));
        assertTrue(shows("Car"));
        // Starting without changing anything in the dialog sends the values it opens with.
        click(string(L_START));
        expectCommand("START_DRIVE offroad=0 road=10 direction=0 vehicle=0");
        stop();

        open(L_NAVIGATE);
        clickItem(string(L_EXECUTE_SCRIPT));
        // Scripts and animations share one list: Sunset, the second entry, is sent as script 1,
        // while Fountain starts an animation.
        assertEquals(Arrays.asList("Sunrise", "Sunset", "Fountain"), listWith("Sunset"));
        clickItem("Fountain");
        expectCommand("START_ANIMATION 7");
        // The animation has to be stopped before Navigate is offered again.
        stop();
        open(L_NAVIGATE);
        clickItem(string(L_EXECUTE_SCRIPT));
        clickItem("Sunset");
        expectCommand("EXECUTE_SCRIPT 1");
    }

    @Test
    public void driveCancelSendsNothing() {
        MainActivity main = sessionWithControl();
        open(L_NAVIGATE);
        clickItem(string(L_DRIVE_AROUND));
        click(string(L_CANCEL));
        // Cancel closes the drive dialog and every dialog behind it.
        assertEquals(0, host.dialogs().size());
        assertFalse(a3s.log().toString().contains("START_DRIVE"));

        // a dialog dismissed and shown again keeps its controls
        zaltaro.gui.A3sDialog dialog = new zaltaro.gui.A3sDialog(main, main, string(L_DRIVE_AROUND));
        dialog.addButton(string(L_START), null);
        dialog.showDialog();
        dialog.dismissDialog();
        dialog.showDialog();
        // The second show is given time to finish before its Start button is looked for.
        host.settle();
        assertTrue(shows(string(L_START)));
    }

    @Test
    public void navigateOffersOnlyWhatThePermissionsAndDataAllow() throws Exception {
        a3s.close();
        // Only walk and travel are permitted, the camera list is empty and a single road is
        // defined.
        a3s = startServer(with("permissions", "walk,travel", "cameras", "", "roads", "Field path:12:300:10:0:1"));
        sessionWithControl();
        open(L_NAVIGATE);
        // Jump to position drops out with the empty camera list, and only these two items remain.
        assertEquals(Arrays.asList(string(L_JUMP_TO_CURRENT_POSITION), string(L_WALK_AROUND)), listWith(string(L_WALK_AROUND)));
        clickItem(string(L_WALK_AROUND));
        expectCommand("START_WALK");
    }

    @Test
    public void jumpToCurrentPositionChecksTheGpsFirst() {
        sessionWithControl();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The first case turns the GPS provider off in the shadowed location manager, so no fix
        // can be had at all.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open(L_NAVIGATE);
        clickItem(string(L_JUMP_TO_CURRENT_POSITION));
        assertTrue(shows(string(L_GPS_DISABLED)));
        click(string(L_CLOSE));

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open(L_NAVIGATE);
        clickItem(string(L_JUMP_TO_CURRENT_POSITION));
        // With the provider on but no fix yet, the search notice shows.
        assertTrue(shows(string(L_GPS_POSITION_SEARCHING)));
        click(string(L_CLOSE));

        // A fix at 10, 10 is reported as not in range, so no jump is offered.
        simulate(10, 10);
        host.settle();
        open(L_NAVIGATE);
        clickItem(string(L_JUMP_TO_CURRENT_POSITION));
        assertTrue(shows(string(L_GPS_NOT_IN_RANGE)));
        click(string(L_CLOSE));

        simulate(35.5, 139.25);
        host.settle();
        open(L_NAVIGATE);
        clickItem(string(L_JUMP_TO_CURRENT_POSITION));
        // Once a fix is in range, choosing the item opens a second list that offers a single jump
        // or the automatic jump.
        assertEquals(Arrays.asList(string(L_JUMP_TO_CURRENT_POSITION), string(L_AUTOMATIC_JUMP_ON)),
                listWith(string(L_AUTOMATIC_JUMP_ON)));
        clickItem(string(L_JUMP_TO_CURRENT_POSITION));
        // The command carries the fix with four decimals, so 35.5 and 139.25 are sent as 35.5000
        // and 139.2500; only the start of the line is matched.
        assertTrue(host.waitFor(() -> a3s.log().stream().anyMatch(l -> l.startsWith("JUMP_TO_CURRENT_POSITION 35.5000 139.2500 12.0"))));
    }

    @Test
    public void configureOffersSettingsContextScenarioAndVisibility() throws Exception {
        MainActivity main = sessionWithControl();
        open(L_CONFIGURE);
        // The full Configure menu holds these four items in this order.
        assertEquals(Arrays.asList(string(L_SETTINGS), string(L_CHANGE_CONTEXT), string(L_CHANGE_SCENARIO),
                string(L_CHANGE_VISIBILITY)), listWith(string(L_SETTINGS)));
        clickItem(string(L_SETTINGS));
        clickItem(string(L_ENABLE_TRAFFIC));
        expectCommand("TOGGLE_TRAFFIC");
        // Row 0 of the settings list is Enable traffic. It is checked only once the server
        // confirms the toggle, hence the wait.
        assertTrue(host.waitFor(() -> listView(string(L_ENABLE_TRAFFIC)).isItemChecked(0)));
        // the server turns traffic off again: the check box follows
        a3s.push("belsato", Utils.UCW_NOTIFY_TRAFFIC_STOPPED, new byte[0]);
        assertTrue(host.waitFor(() -> !listView(string(L_ENABLE_TRAFFIC)).isItemChecked(0)));
        // The traffic notification changes row 0 only; row 1 stays unchecked.
        assertFalse(listView(string(L_ENABLE_TRAFFIC)).isItemChecked(1));
        host.dialogs().forEach(android.app.Dialog::dismiss);

        open(L_CONFIGURE);
        clickItem(string(L_CHANGE_CONTEXT));
        clickItem("Future");
        expectCommand("CHANGE_CONTEXT 1");
        host.dialogs().forEach(android.app.Dialog::dismiss);

        open(L_CONFIGURE);
        clickItem(string(L_CHANGE_SCENARIO));
        clickItem("Evening");
        expectCommand("CHANGE_SCENARIO 2");
        // Choosing a scenario closes every dialog by itself.
        assertEquals(0, host.dialogs().size());

        open(L_CONFIGURE);
        clickItem(string(L_CHANGE_VISIBILITY));
        clickItem("Buildings only");
        expectCommand("CHANGE_VISIBILITY 1");
        // The chosen visibility list is recorded in the project once the server answers.
        assertTrue(host.waitFor(() -> main.getProject().getCurrentVisibilityList() == 1));
    }

    @Test
    public void configureOffersOnlyWhatThePermissionsAndDataAllow() throws Exception {
        a3s.close();
        // Settings and contexts are permitted but the context list is empty, so Change context is
        // left out and only Settings is offered.
        a3s = startServer(with("permissions", "settings,contexts", "contexts", ""));
        sessionWithControl();
        open(L_CONFIGURE);
        assertEquals(Arrays.asList(string(L_SETTINGS)), listWith(string(L_SETTINGS)));
    }
}
