/*
 * Exercises the joystick buttons under Robolectric: each button is laid out on a bare Activity,
 * the main looper is idled so layout gives it real bounds, and the button is then fed coordinates
 * or hand-built MotionEvents while its zone, pressed state and owning pointer are read back. The
 * last test drives a ControlsLayer bound to a MainActivity, setting MainActivity's static
 * navigationMode by reflection, and checks the action bytes each zone writes, resetting the
 * joystick with buttonUp(null) between zones.
 */
package zaltaro.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zaltaro.MainActivity;
import zaltaro.Utils;

/** Which zone a point falls in, press and release by pointer, and the actions of each zone. */
@RunWith(RobolectricTestRunner.class)
public class JoystickZonesTest {
    private Activity screen;

    @Before
    public void showScreen() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * InitHitZone is called only after the looper has run layout, so the view's position and size
     * are final by then.
     */
    private <T extends ImageViewButton> T laidOut(T button, int left, int top, int width, int height) {
        FrameLayout frame = new FrameLayout(screen);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        frame.addView(button.Button(), params);
        screen.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        button.InitHitZone();
        return button;
    }

    private static MotionEvent event(int action, int index, float[][] points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // The pointer index goes above the action code: ACTION_POINTER_UP (6) for index 1 gives 6
        // | 1 << 8 = 262. Pointer i always has id i, so index and id coincide.
        int masked = action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        return MotionEvent.obtain(0, 0, masked, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void gridZonesAreNumberedRowByRow() {
        GridImageViewButton upDown = laidOut(new GridImageViewButton(screen, 1, 2), 100, 50, 64, 128);
        // The 1x2 grid covers x 100..164 and y 50..178, so each zone is 64 px high: y 60 is in the
        // top half (zone 1), y 170 in the bottom half (zone 2).
        upDown.UpdateCurrentZone(132, 60);
        assertEquals(1, upDown.getCurrentZone());
        upDown.UpdateCurrentZone(132, 170);
        assertEquals(2, upDown.getCurrentZone());
        assertEquals(1, upDown.getLastZone());

        // Two columns over x 0..128: x 10 is on the left (zone 1), x 120 on the right (zone 2), so
        // zones run left to right within a row.
        GridImageViewButton leftRight = laidOut(new GridImageViewButton(screen, 2, 1), 0, 0, 128, 64);
        leftRight.UpdateCurrentZone(10, 30);
        assertEquals(1, leftRight.getCurrentZone());
        leftRight.UpdateCurrentZone(120, 30);
        assertEquals(2, leftRight.getCurrentZone());
        // outside: the zone stays, the button is lifted
        leftRight.UpdateCurrentZone(300, 30);
        assertEquals(2, leftRight.getCurrentZone());
        assertFalse(leftRight.isDown());
    }

    @Test
    public void circleSectorsGoRoundFromBelowTheRightEdge() {
        CircleImageViewButton round = laidOut(new CircleImageViewButton(screen, 8), 0, 0, 128, 128);
        for (int zone = 1; zone <= 8; zone++) {
            double angle = Math.toRadians(zone * 45);
            // Points 40 px from the centre at zone times 45 degrees; screen y grows downward, so
            // the angles turn clockwise: zone 1 is at (92, 92), below and right of centre, and
            // zone 8 lies on the right edge.
            round.UpdateCurrentZone((int) (64 + 40 * Math.cos(angle)), (int) (64 + 40 * Math.sin(angle)));
            assertEquals(zone, round.getCurrentZone());
        }
        // An untouched button reports zone 0, the same value a released one returns to.
        assertEquals(0, new CircleImageViewButton(screen, 8).getCurrentZone());
    }

    @Test
    public void aButtonTakesThePointerThatGoesDownOnItUntilThatPointerGoesUp() {
        // The button covers y 100..228; with topOffset 20 an event at y 190 counts as 170, inside
        // the button, while (300, 300) is outside whatever the offset.
        GridImageViewButton button = laidOut(new GridImageViewButton(screen, 1, 2), 0, 100, 64, 128);
        assertFalse(button.buttonHit(event(MotionEvent.ACTION_DOWN, 0, new float[][] {{300, 300}}), 0));
        assertTrue(button.getPointerID() < 0);

        // topOffset: the event's y is counted from above the button's layout
        assertTrue(button.buttonHit(event(MotionEvent.ACTION_DOWN, 0, new float[][] {{30, 190}}), 20));
        assertTrue(button.isDown());
        assertEquals(0, button.getPointerID());
        button.UpdateCurrentZone(30, 120);
        // Pointer 1 goes down and up at (300, 40), off the button; neither event changes the
        // button, which stays down for pointer 0.
        assertFalse(button.buttonHit(event(MotionEvent.ACTION_POINTER_DOWN, 1, new float[][] {{30, 190}, {300, 40}}), 20));
        assertFalse(button.buttonUp(event(MotionEvent.ACTION_POINTER_UP, 1, new float[][] {{30, 190}, {300, 40}})));
        assertTrue(button.isDown());

        // The owning pointer's up releases the button and frees its pointer id; zone 1, set by the
        // move to y 120, becomes the last zone.
        assertTrue(button.buttonUp(event(MotionEvent.ACTION_UP, 0, new float[][] {{30, 190}})));
        assertFalse(button.isDown());
        assertTrue(button.getPointerID() < 0);
        assertEquals(1, button.getLastZone());
        assertEquals(0, button.getCurrentZone());

        assertTrue(button.buttonHit(event(MotionEvent.ACTION_DOWN, 0, new float[][] {{30, 190}}), 20));
        // A null event releases the button too, which the last test uses to reset a joystick
        // between zones.
        assertTrue(button.buttonUp(null));
        assertFalse(button.isDown());
    }

    @Test
    public void eachZoneMapsToTheMovementsOfTheNavigationMode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        MainActivity.utils = new Utils();
        ControlsLayer controls = new ControlsLayer(screen, main);
        screen.setContentView(controls.getControlsLayout());
        controls.setLeftControlVisibility(false);
        shadowOf(Looper.getMainLooper()).idle();
        // set(null, ...) works because navigationMode is static; the test relies on the controls
        // reading the new mode on their next call.
        Field mode = MainActivity.class.getDeclaredField("navigationMode");
        mode.setAccessible(true);

        // zone k of the round joystick for free, travel and fly (5-7), then walk (9)
        byte[][] free = {{5, 3}, {3, -1}, {4, 3}, {4, -1}, {4, 2}, {2, -1}, {5, 2}, {5, -1}};
        // -1 marks an empty slot: zone 1 gives two actions, {5, 3} in free mode or {5, 1} walking,
        // while zone 2 gives only one, 3 or 1.
        byte[][] walk = {{5, 1}, {1, -1}, {4, 1}, {4, -1}, {4, 0}, {0, -1}, {5, 0}, {5, -1}};
        for (int navigation : new int[] {5, 6, 7, 9}) {
            mode.set(null, navigation);
            for (int zone = 1; zone <= 8; zone++) {
                ImageViewButton round = controls.leftController(navigation);
                double angle = Math.toRadians(zone * 45);
                // The same 40 px circle as in the earlier test, shifted by the view's left and
                // top, since the event is given in layout coordinates.
                float x = (float) (round.Button().getLeft() + 64 + 40 * Math.cos(angle));
                float y = (float) (round.Button().getTop() + 64 + 40 * Math.sin(angle));
                MotionEvent down = event(MotionEvent.ACTION_DOWN, 0, new float[][] {{x, y}});
                assertTrue(round.buttonHit(down, 0));
                controls.FindLeftControlCurrentZone(down, 0, main, navigation);
                byte[] actions = controls.getCurrentActionsArray();
                assertArrayEquals("mode " + navigation + " zone " + zone, navigation == 9 ? walk[zone - 1] : free[zone - 1],
                        new byte[] {actions[0], actions[1]});
                round.buttonUp(null);
                // Recomputing after buttonUp(null) with the same event must clear all three slots,
                // so no action is left over from the zone before.
                controls.FindLeftControlCurrentZone(down, 0, main, navigation);
                assertArrayEquals(new byte[] {-1, -1, -1}, controls.getCurrentActionsArray());
            }
        }

        // the up/down joystick: top then bottom
        int[][] right = {{5, 0, 1}, {6, 96, 97}, {8, 96, 97}, {9, 2, 3}};
        for (int[] expected : right) {
            mode.set(null, expected[0]);
            ImageViewButton upDown = controls.rightController();
            for (int zone = 1; zone <= 2; zone++) {
                float x = upDown.Button().getLeft() + 20;
                float y = upDown.Button().getTop() + (zone == 1 ? 10 : upDown.Button().getHeight() - 10);
                MotionEvent down = event(MotionEvent.ACTION_DOWN, 0, new float[][] {{x, y}});
                assertTrue(upDown.buttonHit(down, 0));
                controls.FindRightControlCurrentZone(down, 0, main);
                assertEquals("mode " + expected[0] + " zone " + zone, expected[zone], controls.getCurrentActionsArray()[2]);
                upDown.buttonUp(null);
                controls.FindRightControlCurrentZone(down, 0, main);
            }
        }

        // the drive joystick in drive mode: left then right
        mode.set(null, 8);
        controls.setLeftControlVisibility(true);
        ImageViewButton drive = controls.leftController(8);
        for (int zone = 1; zone <= 2; zone++) {
            float x = drive.Button().getLeft() + (zone == 1 ? 10 : drive.Button().getWidth() - 10);
            MotionEvent down = event(MotionEvent.ACTION_DOWN, 0, new float[][] {{x, drive.Button().getTop() + 20}});
            assertTrue(drive.buttonHit(down, 0));
            controls.FindLeftControlCurrentZone(down, 0, main, 8);
            // Only the two left-controller slots are compared: the left edge gives 4 and the right
            // edge 5, each with no second action.
            assertArrayEquals(new byte[] {(byte) (zone == 1 ? 4 : 5), -1}, java.util.Arrays.copyOf(controls.getCurrentActionsArray(), 2));
            drive.buttonUp(null);
            controls.FindLeftControlCurrentZone(down, 0, main, 8);
        }
    }
}
