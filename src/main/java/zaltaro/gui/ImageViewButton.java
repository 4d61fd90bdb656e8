/*
 * Wraps an ImageView as a touch control. buttonHit claims a pointer that goes down inside the
 * view's current bounds. Subclasses turn points into zones through UpdateCurrentZone, and buttonUp
 * releases the claimed pointer. pointerID, down, pressing and the two zone fields are the state
 * these calls share. buttonHit refreshes the hit rectangle on every down, so zones are computed
 * against the layout as it is at that touch.
 */
package zaltaro.gui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An on-screen joystick: an ImageView split in numbered zones (0 is none). A pointer that goes
 * down inside the button is taken by it and presses it until that pointer goes up. Coordinates
 * are those of the layout that holds the button; width and height are 0 while nothing is laid
 * out.
 */
public abstract class ImageViewButton {
	private ImageView button;
	/**
	 * -1 means no pointer is claimed; buttonUp compares against it so other fingers cannot release
	 * the button.
	 */
	private int pointerID = -1;

	protected int width = 0;
	protected int height = 0;
	protected Rect hitzone = new Rect();
	protected int currentZone = 0;
	protected int lastZone = 0;
	protected boolean pressing = false;
	protected boolean down = false;

	ImageViewButton(Context context) {
		button = new ImageView(context);
	}

	public ImageView Button() {
		return button;
	}

	/**
	 * Takes the view's current rectangle and size.
	 */
	public void InitHitZone() {
		// Uses the view's position in its parent, which is why touch coordinates must be in the
		// parent layout's space.
		hitzone.set(button.getLeft(), button.getTop(), button.getRight(), button.getBottom());
		width = button.getWidth();
		height = button.getHeight();
	}

	/**
	 * Sets currentZone from a point, keeping the zone before it in lastZone.
	 */
	public abstract void UpdateCurrentZone(int x, int y);

	public boolean isMouseOut(int x, int y) {
		return !hitzone.contains(x, y);
	}

	/**
	 * A down of a pointer inside the shown button takes that pointer and presses the button. y is
	 * shifted up by topOffset first.
	 */
	public boolean buttonHit(MotionEvent event, int topOffset) {
		int action = event.getActionMasked();
		// Moves and ups never claim the button, so only a fresh finger can take it.
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) return false;
		InitHitZone();
		int index = event.getActionIndex();
		// A hidden button never claims a touch, even one inside its old bounds.
		if (!button.isShown() || isMouseOut((int) event.getX(index), (int) event.getY(index) - topOffset)) return false;
		pointerID = event.getPointerId(index);
		down = true;
		return true;
	}

	/**
	 * The event of the button's own pointer releases it and answers true; null releases it too.
	 * On release the zone held last becomes lastZone, so its movement can be stopped.
	 */
	public boolean buttonUp(MotionEvent event) {
		// With an event, only the claimed pointer releases; while nothing is claimed, every event
		// is ignored.
		if (event != null && (pointerID < 0 || event.getPointerId(event.getActionIndex()) != pointerID)) return false;
		pointerID = -1;
		down = false;
		pressing = false;
		lastZone = currentZone;
		currentZone = 0;
		return true;
	}

	public boolean isDown() {
		return down;
	}

	/**
	 * Negative while the button is released.
	 */
	public int getPointerID() {
		return pointerID;
	}

	public int getCurrentZone() {
		return currentZone;
	}

	public int getLastZone() {
		return lastZone;
	}
}
