package zaltaro.gui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

import belsato.client.R;

import zaltaro.MainActivity;
import zaltaro.Utils;

/**
 * Maps on-screen joystick zones to navigation action codes and sends them through
 * MainActivity.utils. Slots 0 and 1 of each action array belong to the left (free or drive)
 * controller and slot 2 to the right one. The value -1 means no action. The gesture callbacks do
 * nothing and consume no event.
 */
public class ControlsLayer implements GestureDetector.OnGestureListener  {
	private FrameLayout mainFrame;
	private CircleImageViewButton freecontroller;
	private GridImageViewButton rightcontroller;
	private GridImageViewButton drivecontroller;

	private byte[] actionarray;
	private byte[] lastactionarray;
	
	
	/**
	 * get the left controller
	 * @param navMode
	 * @return the left or drive controller
	 */
	public ImageViewButton leftController(int navMode)
	{
		// Drive mode uses the two-zone drive controller in place of the circular one.
		return navMode == Utils.UCW_NOTIFY_NAVIGATION_DRIVE ? drivecontroller : freecontroller;
	}

	
	/**
	 * get the right controller
	 * @return right controller
	 */
	public ImageViewButton rightController()
	{
		return rightcontroller;
	}
	
	public FrameLayout getControlsLayout()
	{
		return mainFrame;
	}
	
	
	public byte[] getCurrentActionsArray()
	{
		return actionarray;
	}
	
	public boolean Visible()
	{
		return mainFrame.getVisibility() == View.VISIBLE;
	}
	public void setVisibility(boolean value)
	{
		if (value)
		{
			mainFrame.setVisibility(View.VISIBLE);
		}
		else
		{
			mainFrame.setVisibility(View.INVISIBLE);			
		}
	}

	public void setLeftControlVisibility(boolean isDriveMode)
	{
		if (isDriveMode)
		{
			drivecontroller.Button().setVisibility(View.VISIBLE);
			freecontroller.Button().setVisibility(View.INVISIBLE);			
		}
		else
		{
			drivecontroller.Button().setVisibility(View.INVISIBLE);			
			freecontroller.Button().setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) { return false; }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	public ControlsLayer(Context ctx, MainActivity act)
	{
		mainFrame = new FrameLayout(ctx);
		freecontroller = new CircleImageViewButton(ctx, 8);
		
		rightcontroller = new GridImageViewButton(ctx, 1, 2);
		drivecontroller = new GridImageViewButton(ctx, 2, 1); 
		// Both arrays start as zeros. The -1 "no action" value is only written by the zone mappers
		// and by ResetArrays.
		actionarray = new byte[3];
		lastactionarray = new byte[3];
		
		
		// Setup top Framelayout
        FrameLayout.LayoutParams topFrameLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mainFrame.setLayoutParams(topFrameLayout);

		float scale = act.getResources().getDisplayMetrics().density;
		// This converts 128 dp to pixels with rounding, e.g. density 2.0 gives 256 px for big and
		// 128 px for small. The 10 px margins below are not scaled.
		int big = (int)((128 * scale) + 0.5f);
		int small = big/2;
		
		FrameLayout.LayoutParams freecontrollerLayout = new FrameLayout.LayoutParams(big, big);
		freecontrollerLayout.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		freecontrollerLayout.setMargins(10, 0, 10, 0);
		freecontroller.Button().setLayoutParams(freecontrollerLayout);

		FrameLayout.LayoutParams rightcontrollerLayout = new FrameLayout.LayoutParams(small, big);
		rightcontrollerLayout.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		// The extra right margin is a quarter of big, e.g. 64 px at density 2.0.
		rightcontrollerLayout.setMargins(10, 0, 10+(big/4), 0);
		rightcontroller.Button().setLayoutParams(rightcontrollerLayout);
		
		FrameLayout.LayoutParams drivecontrollerLayout = new FrameLayout.LayoutParams(big, small);
		drivecontrollerLayout.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		drivecontrollerLayout.setMargins(10, 0, 10, 0);
		drivecontroller.Button().setLayoutParams(drivecontrollerLayout);
		
		freecontroller.Button().setImageResource(R.drawable.gamecontroller);
		drivecontroller.Button().setImageResource(R.drawable.controllerleftright);
		rightcontroller.Button().setImageResource(R.drawable.controllerupdown);
		
		// The free and drive controllers share the same left-centred spot, and only one is visible
		// at a time (see setLeftControlVisibility).
		mainFrame.addView(freecontroller.Button());
		mainFrame.addView(rightcontroller.Button());
		mainFrame.addView(drivecontroller.Button());
		drivecontroller.Button().setVisibility(View.INVISIBLE);
	}
	
	 /**
	  * Start sends each of this side's slots that is not -1 as a separate message. Stop first
	  * overwrites the other side's slots with -1 in the passed array, then sends the whole array
	  * in one message with STOP_COMMAND. IOExceptions are printed and dropped, so a lost message is
	  * not resent.
	  */
	 private synchronized void ToggleNavigationAction(byte[] actions, MainActivity clientActivity, boolean start, boolean left)
	 {
			if ((actions == null) || (clientActivity == null)) return;
			if (start)
	    	{
	 			for (int i = 0; i < actions.length;i++)
	 			{
	 				if ((left) && (i < 2))
	 				{
	 					if (actions[i] != -1)
	 					{
	 						try {
	 							MainActivity.utils.inform(MainActivity.client, Utils.UCW_COMMAND_MAIN, actions[i]);
	 						} catch (IOException e) {
	 							e.printStackTrace();
	 						}
	 					}
	 				}
	 				else if (!left)
	 				{
	 					if ((i == 2) && (actions[i] != -1))
	 					{
	 						try {
	 							MainActivity.utils.inform(MainActivity.client, Utils.UCW_COMMAND_MAIN, actions[i]);
	 						} catch (IOException e) {
	 							e.printStackTrace();
	 						}
	 					}
	 				}
	 			}
	    	}
	    	else
	    	{
	    		if (left)
	    		{
	    			actions[2] = -1;
	    		}
	    		else
	    		{
	    			actions[0] = -1;
	    			actions[1] = -1;
	    		}

    			try {
    				MainActivity.utils.informBytes(MainActivity.client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_STOP_COMMAND, actions);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
	    	}
	 }
	
	 
	 /**
	  * Fills slots 0 and 1 for a zone of the circular controller. Zone 0 or any value outside 1..8
	  * clears both slots. A navigation mode not listed for a zone leaves the array unchanged, e.g.
	  * zones 2 and 6 in drive mode. Odd zones combine two actions: in free mode, zone 1 gives
	  * {MOVE_RIGHT, MOVE_DOWN}, which is the code of zone 8 plus the code of zone 2.
	  */
	 private synchronized void FreeControlNavigation(int zone, MainActivity clientActivity, byte[] array)
	 {
			if (clientActivity == null) return;

			switch(zone)
			{
			case 1:
				switch (clientActivity.getNavigationMode())
				{
				case Utils.UCW_NOTIFY_NAVIGATION_FREE:
				case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
				case Utils.UCW_NOTIFY_NAVIGATION_FLY:
					array[0] = Utils.UCW_COMMAND_MOVE_RIGHT;
					array[1] = Utils.UCW_COMMAND_MOVE_DOWN;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_DRIVE:
					array[0] = Utils.UCW_COMMAND_MOVE_RIGHT;
					array[1] = -1;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_WALK:
					array[0] = Utils.UCW_COMMAND_MOVE_RIGHT;
					array[1] = Utils.UCW_COMMAND_MOVE_OUT;
					break;
				}
				break;
			case 2:
				switch (clientActivity.getNavigationMode())
				{
				case Utils.UCW_NOTIFY_NAVIGATION_FREE:
				case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
				case Utils.UCW_NOTIFY_NAVIGATION_FLY:
					array[0] = Utils.UCW_COMMAND_MOVE_DOWN;
					array[1] = -1;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_WALK:
					array[0] = Utils.UCW_COMMAND_MOVE_OUT;
					array[1] = -1;
					break;
				}
				break;
			case 3:
				switch (clientActivity.getNavigationMode())
				{
				case Utils.UCW_NOTIFY_NAVIGATION_FREE:
				case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
				case Utils.UCW_NOTIFY_NAVIGATION_FLY:
					array[0] = Utils.UCW_COMMAND_MOVE_LEFT;
					array[1] = Utils.UCW_COMMAND_MOVE_DOWN;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_DRIVE:
					array[0] = Utils.UCW_COMMAND_MOVE_LEFT;
					array[1] = -1;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_WALK:
					array[0] = Utils.UCW_COMMAND_MOVE_LEFT;
					array[1] = Utils.UCW_COMMAND_MOVE_OUT;
					break;
				}
				break;
			case 4:
				switch (clientActivity.getNavigationMode())
				{
				case Utils.UCW_NOTIFY_NAVIGATION_FREE:
				case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
				case Utils.UCW_NOTIFY_NAVIGATION_FLY:
				case Utils.UCW_NOTIFY_NAVIGATION_DRIVE:
				case Utils.UCW_NOTIFY_NAVIGATION_WALK:
					array[0] = Utils.UCW_COMMAND_MOVE_LEFT;
					array[1] = -1;
					break;
				}
				break;
			case 5:
				switch (clientActivity.getNavigationMode())
				{
				case Utils.UCW_NOTIFY_NAVIGATION_FREE:
				case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
				case Utils.UCW_NOTIFY_NAVIGATION_FLY:
					array[0] = Utils.UCW_COMMAND_MOVE_LEFT;
					array[1] = Utils.UCW_COMMAND_MOVE_UP;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_DRIVE:
					array[0] = Utils.UCW_COMMAND_MOVE_LEFT;
					array[1] = -1;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_WALK:
					array[0] = Utils.UCW_COMMAND_MOVE_LEFT;
					array[1] = Utils.UCW_COMMAND_MOVE_IN;
					break;
				}
				break;
			case 6:
				switch (clientActivity.getNavigationMode())
				{
				case Utils.UCW_NOTIFY_NAVIGATION_FREE:
				case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
				case Utils.UCW_NOTIFY_NAVIGATION_FLY:
					array[0] = Utils.UCW_COMMAND_MOVE_UP;
					array[1] = -1;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_WALK:
					array[0] = Utils.UCW_COMMAND_MOVE_IN;
					array[1] = -1;
					break;
				}
				break;
			case 7:
				switch (clientActivity.getNavigationMode())
				{
				case Utils.UCW_NOTIFY_NAVIGATION_FREE:
				case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
				case Utils.UCW_NOTIFY_NAVIGATION_FLY:
					array[0] = Utils.UCW_COMMAND_MOVE_RIGHT;
					array[1] = Utils.UCW_COMMAND_MOVE_UP;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_DRIVE:
					array[0] = Utils.UCW_COMMAND_MOVE_RIGHT;
					array[1] = -1;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_WALK:
					array[0] = Utils.UCW_COMMAND_MOVE_RIGHT;
					array[1] = Utils.UCW_COMMAND_MOVE_IN;
					break;
				}
				break;
			case 8:
				switch (clientActivity.getNavigationMode())
				{
				case Utils.UCW_NOTIFY_NAVIGATION_FREE:
				case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
				case Utils.UCW_NOTIFY_NAVIGATION_FLY:
				case Utils.UCW_NOTIFY_NAVIGATION_DRIVE:
				case Utils.UCW_NOTIFY_NAVIGATION_WALK:
					array[0] = Utils.UCW_COMMAND_MOVE_RIGHT;
					array[1] = -1;
					break;
				}
				break;
				
			default:
				array[0] = -1;
				array[1] = -1;
				break;
			}
	 }

	 
	 /**
	  * Only slot 2 is written. Zones 1 and 2 map to a pair of codes that depends on the mode
	  * (MOVE_IN/OUT, SPEED_UP/DOWN or MOVE_UP/DOWN), and any other zone maps to -1. An unlisted
	  * mode leaves slot 2 unchanged.
	  */
	 private synchronized void RightControlNavigation(int zone, MainActivity clientActivity, byte[] array)
	 {
			if (clientActivity == null) return;

			switch(zone)
			{
			case 1:
				switch (clientActivity.getNavigationMode())
				{
				case Utils.UCW_NOTIFY_NAVIGATION_FREE:
					array[2] = Utils.UCW_COMMAND_MOVE_IN;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
				case Utils.UCW_NOTIFY_NAVIGATION_FLY:
				case Utils.UCW_NOTIFY_NAVIGATION_DRIVE:
					array[2] = Utils.UCW_COMMAND_SPEED_UP;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_WALK:
					array[2] = Utils.UCW_COMMAND_MOVE_UP;
					break;
				}
				break;
			case 2:
				switch (clientActivity.getNavigationMode())
				{
				case Utils.UCW_NOTIFY_NAVIGATION_FREE:
					array[2] = Utils.UCW_COMMAND_MOVE_OUT;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
				case Utils.UCW_NOTIFY_NAVIGATION_FLY:
				case Utils.UCW_NOTIFY_NAVIGATION_DRIVE:
					array[2] = Utils.UCW_COMMAND_SPEED_DOWN;
					break;
				case Utils.UCW_NOTIFY_NAVIGATION_WALK:
					array[2] = Utils.UCW_COMMAND_MOVE_DOWN;
					break;
				}
				break;
			default:
				array[2] = -1;
				break;
			}
	 }

	 
	 /**
	  * Slot 1 is always cleared. Zone 1 gives MOVE_LEFT, zone 2 MOVE_RIGHT, and anything else -1.
	  */
	 private synchronized void DriveControlNavigation(int zone, MainActivity clientActivity, byte[] array)
	 {
			if (clientActivity == null) return;
			array[1] = -1;

			switch(zone)
			{
			case 1:
				array[0] = Utils.UCW_COMMAND_MOVE_LEFT;
				break;
			case 2:
				array[0] = Utils.UCW_COMMAND_MOVE_RIGHT;
				break;
				
			default:
				array[0] = -1;
				break;
			}
	 }
	 
	 
	 public synchronized void FindLeftControlCurrentZone(MotionEvent event, int topOffset, MainActivity clientActivity, int navMode)
	 {
		 if (navMode == Utils.UCW_NOTIFY_NAVIGATION_DRIVE)
		 {
			 FindDriveControlCurrentZone(event, topOffset, clientActivity);	 
		 }
		 else
		 {
			 FindFreeControlCurrentZone(event, topOffset, clientActivity);
		 }
	 }
	 
	 /**
	  * Clears all three slots of both arrays, including the slots of a controller that is still
	  * held.
	  */
	 void ResetArrays()
	 {
		 // Reset action arrays to necessary values
		 actionarray[0] = -1;
		 actionarray[1] = -1;
		 actionarray[2] = -1;
		 lastactionarray[0] = -1;
		 lastactionarray[1] = -1;
		 lastactionarray[2] = -1;
	 }
	 
	 /**
	  * Method to find the current joystick zone and perform the corresponding actions
	  * @param event
	  * @param topOffset
	  * @param clientActivity
	  */
	 public synchronized void FindFreeControlCurrentZone(MotionEvent event, int topOffset, MainActivity clientActivity)
	 {
			// id is the index in this event of the pointer that holds the joystick. It is -1 when
			// this joystick is not being dragged, and the stop branch runs.
			int id = event.findPointerIndex(freecontroller.getPointerID());

			int zone = 0;
			// Check if we are currently dragging the joystick
			if (id >= 0 && id < event.getPointerCount())
			{
				// Y is shifted up by topOffset before the zone test.
				if (event != null) {
					// It is
					freecontroller.UpdateCurrentZone((int)event.getX(id),(int)event.getY(id)-topOffset);
					zone = freecontroller.getCurrentZone();
				}
				
				int lastZone = freecontroller.getLastZone(); 
				
				// When the zone changes away from a non-zero zone, the old zone's actions are
				// stopped before the new ones start. The old actions are recomputed into
				// lastactionarray from the zone number.
				if ((lastZone != zone) && (lastZone != 0))
				{
					// stop the previous movement
					FreeControlNavigation(lastZone, clientActivity, lastactionarray);
					ToggleNavigationAction(lastactionarray, clientActivity, false, true);
				}
				
				// start the new movement
				FreeControlNavigation(zone, clientActivity, actionarray);
				// This runs on every event while dragging, so the start messages are resent even
				// when the zone has not changed.
				ToggleNavigationAction(actionarray, clientActivity, true, true);				
			}
			else
			{
				// No: find out the last position used and stop that movement
				FreeControlNavigation(freecontroller.getLastZone(), clientActivity, lastactionarray);
				// Stops the last zone's actions, then resets both arrays to -1.
				ToggleNavigationAction(lastactionarray, clientActivity, false, true);
				ResetArrays();
			}			
	 }

	 
	 /**
	  * Method to find the current right joystick zone and perform the corresponding actions
	  * @param event
	  * @param topOffset
	  * @param clientActivity
	  */
	 public synchronized void FindRightControlCurrentZone(MotionEvent event, int topOffset, MainActivity clientActivity)
	 {
			// Same flow as FindFreeControlCurrentZone, but only slot 2 is used.
			int id = event.findPointerIndex(rightcontroller.getPointerID());

			int zone = 0;
			// Check if we are currently dragging the joystick
			if (id >= 0 && id < event.getPointerCount())
			{
				if (event != null) {
					// It is
					rightcontroller.UpdateCurrentZone((int)event.getX(id),(int)event.getY(id)-topOffset);
					zone = rightcontroller.getCurrentZone();
				}
				
				int lastZone = rightcontroller.getLastZone(); 
				
				if ((lastZone != zone) && (lastZone != 0))
				{
					// stop the previous movement
					RightControlNavigation(lastZone, clientActivity, lastactionarray);
					ToggleNavigationAction(lastactionarray, clientActivity, false, false);							
				}
				
				// start the new movement
				RightControlNavigation(zone, clientActivity, actionarray);
				ToggleNavigationAction(actionarray, clientActivity, true, false);				
			}
			else
			{
				// No: find out the last position used and stop that movement
				RightControlNavigation(rightcontroller.getLastZone(), clientActivity, lastactionarray);
				ToggleNavigationAction(lastactionarray, clientActivity, false, false);
				ResetArrays();
			}			
	 }

	 
	 /**
	  * Method to find the current drive joystick zone and perform the corresponding actions
	  * @param event
	  * @param topOffset
	  * @param clientActivity
	  */
	 public synchronized void FindDriveControlCurrentZone(MotionEvent event, int topOffset, MainActivity clientActivity)
	 {
			// Same flow as FindFreeControlCurrentZone, using the two-zone drive mapping and the
			// left slots.
			int id = event.findPointerIndex(drivecontroller.getPointerID());

			int zone = 0;
			// Check if we are currently dragging the joystick
			if (id >= 0 && id < event.getPointerCount())
			{
				if (event != null) {
					// It is
					drivecontroller.UpdateCurrentZone((int)event.getX(id),(int)event.getY(id)-topOffset);
					zone = drivecontroller.getCurrentZone();
				}
				
				int lastZone = drivecontroller.getLastZone(); 
				
				if ((lastZone != zone) && (lastZone != 0))
				{
					// stop the previous movement
					DriveControlNavigation(lastZone, clientActivity, lastactionarray);
					ToggleNavigationAction(lastactionarray, clientActivity, false, true);
				}
				
				// start the new movement
				DriveControlNavigation(zone, clientActivity, actionarray);
				ToggleNavigationAction(actionarray, clientActivity, true, true);				
			}
			else
			{
				// No: find out the last position used and stop that movement
				DriveControlNavigation(drivecontroller.getLastZone(), clientActivity, lastactionarray);
				ToggleNavigationAction(lastactionarray, clientActivity, false, true);
				ResetArrays();
			}			
	 }
	 
}
