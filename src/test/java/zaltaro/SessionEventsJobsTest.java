/*
 * Plays server notifications into a running session and touch events onto its screen, then checks
 * the status text, dialogs and commands that follow. Most notifications go out through the stub
 * server's push under a sender name. One test hands a prepared buffer straight to
 * NativeA3sClient.DataCallback instead. Time-driven behaviour such as the control countdown, the
 * joystick stop and double-tap detection is driven by moving the main looper's clock forward
 * rather than by waiting. Touch helpers turn fractions of a joystick's size into screen points and
 * dispatch single- or multi-pointer MotionEvents to the activity's display view.
 */
package zaltaro;

import static belsato.client.R.string.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

import zaltaro.gui.ImageViewButton;

/** Server notifications, on-screen controls, help, GPS. */
public class SessionEventsJobsTest extends AppTestBase {
    /**
     * Packs one int into a blob, which is the payload for notifications that carry a number of
     * seconds or a list index.
     */
    private static byte[] seconds(int value) throws Exception {
        A3sBlob blob = new A3sBlob(A3sBlob.A3S_BLOB_NO_EXTENSION);
        blob.WriteInt(value);
        return blob.GetBytes();
    }

    /**
     * Notifications from the session's own server are sent under the belsato name; the save
     * notifications below use a3s instead.
     */
    private void push(int code, byte[] payload) throws Exception {
        a3s.push("belsato", code, payload);
    }

    /**
     * Waits on the host until the text shows, and returns false if it never does.
     */
    private boolean eventually(String text) {
        return host.waitFor(() -> shows(text));
    }

    /** Lets seconds pass, one at a time, until the text shows (at most three). */
    private boolean tickUntil(String text) {
        // The text is checked before each second passes, so text that is already on screen costs
        // no time.
        for (int second = 0; second < 3 && !shows(text); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return shows(text);
    }

    @Test
    public void controlNotificationsSetTheStatusAndTheControlTimeCountsDown() throws Exception {
        startApp(session());
        push(Utils.UCW_NOTIFY_CONTROL_NONE, new byte[0]);
        assertTrue(eventually(string(L_VIEW_ONLY)));
        push(Utils.UCW_NOTIFY_CONTROL_SINGLE_WAITCONTROL, seconds(30));
        // After one simulated second the wait time counts down from 30 to 29.
        assertTrue(eventually(String.format(string(L_WAIT_TIME_BEFORE_CONTROL), 30)));
        assertTrue(tickUntil(String.format(string(L_WAIT_TIME_BEFORE_CONTROL), 29)));
        push(Utils.UCW_NOTIFY_CONTROL_SINGLE_NOCONTROL, new byte[0]);
        assertTrue(eventually(string(L_NO_CONTROL)));
        push(Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL, seconds(3));
        // With control held and no navigation running, the status shows the free remaining time.
        assertTrue(eventually(String.format(string(L_CONTROL_REMAINING_TIME_FREE), 3)));
        push(Utils.UCW_NOTIFY_NAVIGATION_FLY, new byte[0]);
        // A fly notification keeps the remaining control time and puts the fly label in front of
        // it.
        assertTrue(eventually(string(L_FLY_IN_PROGRESS) + " " + String.format(string(L_CONTROL_REMAINING_TIME), 3)));
        assertTrue(tickUntil(string(L_FLY_IN_PROGRESS) + " " + String.format(string(L_CONTROL_REMAINING_TIME), 2)));
    }

    @Test
    public void joysticksStopWhenOneSecondOfControlIsLeft() throws Exception {
        MainActivity main = sessionWithControl();
        push(Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL, seconds(2));
        host.waitFor(() -> shows(String.format(string(L_CONTROL_REMAINING_TIME_FREE), 2)));
        // Pressing a quarter of the way down the up/down joystick sends MOVE_IN.
        press(main, main.getControls().rightController(), 0.5, 0.25);
        expectCommand("MOVE_IN");
        // the action slots start as zeros, and all three are sent with the stop
        for (int second = 0; second < 3 && !a3s.log().contains("STOP_COMMAND 0 0 0"); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.settle();
        }
        expectCommand("STOP_COMMAND 0 0 0");
        // The stop also releases the joystick itself.
        assertFalse(main.getControls().rightController().isDown());
    }

    @Test
    public void trafficEnvironmentVisibilityAndInfoNotificationsAreRead() throws Exception {
        MainActivity main = sessionWithControl();
        // The payload 1 becomes the project's current visibility list.
        push(Utils.UCW_NOTIFY_VISIBILITY_CHANGED, seconds(1));
        assertTrue(host.waitFor(() -> main.getProject().getCurrentVisibilityList() == 1));
        // These two started notifications are what leave both settings rows checked at the end.
        push(Utils.UCW_NOTIFY_ENVIRONMENT_STARTED, new byte[0]);
        push(Utils.UCW_NOTIFY_TRAFFIC_STARTED, new byte[0]);
        // an info message (speed: an int and a byte) followed by a navigation change in one blob
        A3sBlob blob = new A3sBlob(A3sBlob.A3S_BLOB_NO_EXTENSION);
        blob.StringPack("belsato");
        blob.WriteByte(Utils.UCW_NOTIFY_ADD_INFO_MSG);
        // The value 9 equals the number of bytes that follow for this message: four single bytes,
        // one four-byte int and one byte.
        blob.WriteInt(9);
        for (byte b : new byte[] {7, 1, 0, 5}) blob.WriteByte(b);
        blob.WriteInt(80);
        blob.WriteByte((byte) 1);
        blob.StringPack("belsato");
        // The second message follows right after the first, with its own sender name and code,
        // then an int 0 and nothing else.
        blob.WriteByte(Utils.UCW_NOTIFY_NAVIGATION_TRAVEL);
        blob.WriteInt(0);
        // Both messages reach the data callback in a single buffer, so both must be split out of
        // it.
        NativeA3sClient.DataCallback(blob.GetBytes());
        // The travel status proves that the second message took effect as well.
        assertTrue(eventually(string(L_TRAVEL_IN_PROGRESS) + " " + String.format(string(L_CONTROL_REMAINING_TIME), 60)));
        // Navigation is ended so that the menu opens in its free-mode form.
        push(Utils.UCW_NOTIFY_NAVIGATION_FREE, new byte[0]);
        host.waitFor(() -> main.getNavigationMode() == Utils.UCW_NOTIFY_NAVIGATION_FREE);
        click(string(L_MENU));
        clickItem(string(L_CONFIGURE));
        clickItem(string(L_SETTINGS));
        // Row 0 is traffic and row 1 the other setting; both read as checked after the started
        // notifications.
        assertTrue(listView(string(L_ENABLE_TRAFFIC)).isItemChecked(0));
        assertTrue(listView(string(L_ENABLE_TRAFFIC)).isItemChecked(1));
    }

    @Test
    public void savingShowsTheSavingScreenUntilItIsFinished() throws Exception {
        startApp(session());
        a3s.push("a3s", Utils.UCW_NOTIFY_SAVE_PROJECT_STARTED, new byte[0]);
        // Saving covers the session with its own screen and a please-wait line.
        assertTrue(eventually(string(L_SAVING_DATA)));
        assertTrue(shows(string(L_PLEASE_WAIT)));
        a3s.push("a3s", Utils.UCW_NOTIFY_SAVE_PROJECT_STOPPED, new byte[0]);
        // When saving stops, the status from before returns: No control here, and View only in the
        // second round.
        assertTrue(eventually(string(L_NO_CONTROL)));
        assertFalse(shows(string(L_SAVING_DATA)));
        push(Utils.UCW_NOTIFY_CONTROL_NONE, new byte[0]);
        assertTrue(eventually(string(L_VIEW_ONLY)));
        a3s.push("a3s", Utils.UCW_NOTIFY_SAVE_PROJECT_STARTED, new byte[0]);
        assertTrue(eventually(string(L_SAVING_DATA)));
        a3s.push("a3s", Utils.UCW_NOTIFY_SAVE_PROJECT_STOPPED, new byte[0]);
        assertTrue(eventually(string(L_VIEW_ONLY)));
        assertFalse(shows(string(L_SAVING_DATA)));
    }

    @Test
    public void conferenceStartedEndsTheSessionWithAReturnToHome() throws Exception {
        // Starting with no link opens the home menu, so the session is entered from home and there
        // is a home to return to.
        startApp(null);
        openSessionFromHome();
        push(Utils.UCW_NOTIFY_CONFERENCE_STARTED, new byte[0]);
        assertTrue(eventually(string(L_CONFERENCE_STARTED_NOW)));
        click(string(L_RETURN_TO_HOME));
        // The home list shows its first entry with its number.
        assertTrue(shows("1. Harbour city"));
    }

    /** Touches the joystick at a fraction of its width and height and keeps it pressed. */
    private void press(MainActivity main, ImageViewButton joystick, double fx, double fy) {
        touch(main, MotionEvent.ACTION_DOWN, joystick, fx, fy);
    }

    private void touch(MainActivity main, int action, ImageViewButton joystick, double fx, double fy) {
        // The joystick fractions are turned into a screen point first.
        float[] point = point(main, joystick, fx, fy);
        touch(main, action, point[0], point[1]);
    }

    private static float[] point(MainActivity main, ImageViewButton joystick, double fx, double fy) {
        ImageView button = joystick.Button();
        // The button's top is measured inside the controls layout, which sits inside the main
        // frame. Both tops are added so that y is in the coordinates of the display view; no
        // offsets are added to x.
        int offset = main.getMainFrame().getTop() + main.getControls().getControlsLayout().getTop();
        // For example, fx 0.9 lands nine tenths of the way across the button, near its right edge.
        return new float[] {(float) (button.getLeft() + fx * button.getWidth()), (float) (offset + button.getTop() + fy * button.getHeight())};
    }

    private static void touch(MainActivity main, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event stamped with the current uptime. It is recycled after dispatch
        // because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        main.display.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Fingers ids[i] at points[i]; the finger at index goes down or up. */
    private static void touches(MainActivity main, int action, int index, int[] ids, float[]... points) {
        // ids and points run in parallel: pointer i has id ids[i] and coordinates points[i], so
        // ids must hold at least points.length entries.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // The pointer index is shifted into the action's index bits, so ACTION_POINTER_UP with
        // index 0 lifts the first pointer listed.
        MotionEvent event = MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        main.display.dispatchTouchEvent(event);
        event.recycle();
    }

    private int sent(String command) {
        // Counts exact log lines, so a repeated command can be told from a single one.
        return java.util.Collections.frequency(a3s.log(), command);
    }

    @Test
    public void joysticksSendTheirMovementsAndStopThemOnRelease() throws Exception {
        MainActivity main = sessionWithControl();
        // The round left joystick, indexed 5, is visible as soon as the session has control.
        ImageViewButton round = main.getControls().leftController(5);
        assertTrue(round.Button().isShown());
        // Pressing nine tenths of the way across moves right.
        press(main, round, 0.9, 0.5);
        expectCommand("MOVE_RIGHT");
        touch(main, MotionEvent.ACTION_UP, round, 0.9, 0.5);
        // Releasing sends a stop whose first slot holds 5 and whose other slots hold -1.
        expectCommand("STOP_COMMAND 5 -1 -1");

        press(main, main.getControls().rightController(), 0.5, 0.8);
        expectCommand("MOVE_OUT");
        touch(main, MotionEvent.ACTION_UP, main.getControls().rightController(), 0.5, 0.8);
        // The up/down joystick's stop fills the last slot instead.
        expectCommand("STOP_COMMAND -1 -1 1");

        // two fingers: the round joystick's goes up first, the up/down one's keeps moving out
        float[] left = point(main, round, 0.9, 0.5), right = point(main, main.getControls().rightController(), 0.5, 0.8);
        // Counting from the current total lets the checks below ignore the earlier MOVE_OUT.
        int out = sent("MOVE_OUT");
        touches(main, MotionEvent.ACTION_DOWN, 0, new int[] {0}, left);
        touches(main, MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 1}, left, right);
        assertTrue(host.waitFor(() -> sent("MOVE_OUT") == out + 1));
        // Lifting pointer 0 moves the remaining finger to index 0, but it keeps id 1, so the next
        // move must still reach the up/down joystick and send another MOVE_OUT.
        touches(main, MotionEvent.ACTION_POINTER_UP, 0, new int[] {0, 1}, left, right);
        touches(main, MotionEvent.ACTION_MOVE, 0, new int[] {1}, right);
        assertTrue(host.waitFor(() -> sent("MOVE_OUT") == out + 2));
        touches(main, MotionEvent.ACTION_UP, 0, new int[] {1}, right);

        // In drive mode a different left joystick is shown, and its release sends 4 in the first
        // slot.
        push(Utils.UCW_NOTIFY_NAVIGATION_DRIVE, new byte[0]);
        host.waitFor(() -> main.getControls().leftController(Utils.UCW_NOTIFY_NAVIGATION_DRIVE).Button().isShown());
        press(main, main.getControls().leftController(Utils.UCW_NOTIFY_NAVIGATION_DRIVE), 0.25, 0.5);
        expectCommand("MOVE_LEFT");
        touch(main, MotionEvent.ACTION_UP, main.getControls().leftController(Utils.UCW_NOTIFY_NAVIGATION_DRIVE), 0.25, 0.5);
        expectCommand("STOP_COMMAND 4 -1 -1");
    }

    @Test
    public void touchesOnTheVideoSendMouseEventsAndADoubleTapJumps() throws Exception {
        MainActivity main = sessionWithControl();
        // Touches away from the joysticks reach the video as mouse events with the same
        // coordinates.
        touch(main, MotionEvent.ACTION_DOWN, 400, 200);
        touch(main, MotionEvent.ACTION_MOVE, 420, 210);
        touch(main, MotionEvent.ACTION_UP, 420, 210);
        expectCommand("MOUSE_LEFT_DOWN 400 200");
        expectCommand("MOUSE_MOVE 420 210");
        expectCommand("MOUSE_LEFT_UP 420 210");

        // In free mode a double tap jumps to the tapped point.
        doubleTap(main, 300, 150);
        expectCommand("JUMP 300 150");

        // During a travel, double taps switch the move mode instead: first to spin, then to look.
        push(Utils.UCW_NOTIFY_NAVIGATION_TRAVEL, new byte[0]);
        host.waitFor(() -> main.getNavigationMode() == Utils.UCW_NOTIFY_NAVIGATION_TRAVEL);
        doubleTap(main, 300, 150);
        expectCommand("MOVEMODE_SPIN");
        doubleTap(main, 300, 150);
        expectCommand("MOVEMODE_LOOK");
    }

    private static void doubleTap(MainActivity main, float x, float y) {
        // Two taps 100 ms apart make the double tap. The second of idle afterwards lets delayed
        // work from the gesture run before the next gesture starts.
        for (int tap = 0; tap < 2; tap++) {
            touch(main, MotionEvent.ACTION_DOWN, x, y);
            touch(main, MotionEvent.ACTION_UP, x, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void helpShowsTheBalloonsOfTheControlStateAndATouchClosesIt() throws Exception {
        startApp(session());
        // A second passes first, so the screen's periodic refresh has run before help opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(string(L_HELP));
        // On this large landscape screen help shows balloons, and without control only the top
        // balloon for that state appears.
        assertTrue(eventually(string(L_HELP_NOCONTROL_TOP)));

        click(string(L_MENU));
        clickItem(string(L_TAKE_CONTROL));
        // Taking control swaps in the three balloons of the free state.
        assertTrue(eventually(string(L_HELP_FREE_LEFT)));
        assertTrue(shows(string(L_HELP_FREE_TOP)));
        assertTrue(shows(string(L_HELP_FREE_RIGHT)));
        assertFalse(shows(string(L_HELP_NOCONTROL_TOP)));

        // The first child of the balloon text's parent receives the touch, and a touch on it
        // closes help.
        View balloon = ((android.view.ViewGroup) view(string(L_HELP_FREE_LEFT)).getParent()).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        balloon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        host.settle();
        assertFalse(shows(string(L_HELP_FREE_LEFT)));
    }

    @Test
    public void helpOnAShortScreenIsASimpleList() {
        sessionWithControl();
        click(string(L_HELP));
        // Without the large-screen qualifiers, help comes as a list.
        assertTrue(eventually(string(L_HELP_FREE_ROTATE)));
        // the list's first row leads with a picture of the Menu button
        assertEquals(2, host.texts().stream().filter(string(L_MENU)::equals).count());
        // at the next refresh the joysticks give way to the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(((MainActivity) host.top()).getControls().Visible());
    }

    @Test
    public void locationFixesDriveTheAutomaticJumpAndGpsTroubleShowsANotice() {
        MainActivity main = sessionWithControl();
        simulate(35.25, 139.5);
        // The GPS client records the simulated fix.
        assertTrue(host.waitFor(() -> main.getGPSClient().getCurrentLatitude() == 35.25));
        click(string(L_MENU));
        clickItem(string(L_NAVIGATE));
        clickItem(string(L_JUMP_TO_CURRENT_POSITION));
        // With automatic jump on, each new fix sends a jump with its coordinates.
        clickItem(string(L_AUTOMATIC_JUMP_ON));
        simulate(35.5, 139.75);
        assertTrue(host.waitFor(() -> a3s.log().stream().anyMatch(l -> l.startsWith("JUMP_TO_CURRENT_POSITION 35.5000 139.7500"))));

        main.getGPSClient().onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
        // An out-of-service status shows its notice.
        assertTrue(eventually(string(L_GPS_OUT_OF_SERVICE)));
        click(string(L_CLOSE));
        main.getGPSClient().onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        assertTrue(eventually(string(L_GPS_TEMPORARILY_UNAVAILABLE)));
        // After Close, the out-of-service notice is gone while the new notice shows.
        assertNull(view(string(L_GPS_OUT_OF_SERVICE)));
    }
}
