/*
 * Reads info messages out of A3sBlob data and, when a message yields text, shows it in an alert
 * dialog whose reference is kept in currentDialog so that dismiss can close it later.
 * addNewMessage reads the header, then getInfoMessage consumes the type-specific payload so the
 * blob is left past it. showAlertDialog builds the dialog through MainActivity.handler.
 */
package zaltaro;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.IOException;

import belsato.client.R;

public class InfoMsgManager {
		
	/**
	 * Message type codes, read as the first header byte and matched in getInfoMessage.
	 */
	public static final byte INFO_MSG_BOOSTER_ON = 2;
	public static final byte INFO_MSG_ENVIRONMENT_ON = 3;
	public static final byte INFO_MSG_ENVIRONMENT_OFF = 4;
	public static final byte INFO_MSG_TRAFFIC_ON = 5;
	public static final byte INFO_MSG_TRAFFIC_OFF = 6;
	public static final byte INFO_MSG_SPEED = 7;
	public static final byte INFO_MSG_HEIGHT = 8;
	public static final byte INFO_MSG_JUMP_ACTIVATED = 9;
	
	//////////////////
	private static AlertDialog currentDialog = null;
	
	// Consumes the message payload from the blob; no message text is produced.
	private static String getInfoMessage(MainActivity mA, byte info, A3sBlob blob) throws IOException 
	{
		String result = null;
		
		switch(info)
		{
		case INFO_MSG_BOOSTER_ON:
			break;
		case INFO_MSG_ENVIRONMENT_ON:
		   break;
		case INFO_MSG_ENVIRONMENT_OFF:
			break;
		case INFO_MSG_TRAFFIC_ON:
			break;
		case INFO_MSG_TRAFFIC_OFF:
			break;
		case INFO_MSG_SPEED:
		{
			blob.ReadInt();
			blob.ReadByte();
			break;
		}
		case INFO_MSG_HEIGHT:
		{
			blob.ReadFloat();
		   break;
		}
		case INFO_MSG_JUMP_ACTIVATED:    
			break;
		}
		
		return result;
	}
	
	/**
	 * Clearing the reference when OK is pressed keeps dismiss from acting on a dialog the user
	 * already closed.
	 */
	private static DialogInterface.OnClickListener closeInfoMessage() 
	{
		return new DialogInterface.OnClickListener() 
		{
		   public void onClick(DialogInterface dialog, int which) 
		   {
			   if(currentDialog != null)
			   {
				   currentDialog = null;
			   }
		   }
		};
	}
	
	private static synchronized void showAlertDialog(final MainActivity mA, final String msg)
	{
		// Posting to MainActivity.handler creates and shows the dialog on that handler's thread,
		// so the synchronized lock covers only the posting, not the dialog's creation.
		MainActivity.handler.post(new Runnable() 
		{
            public void run() 
            {
                AlertDialog alert = new AlertDialog.Builder(mA).create();
                alert.setTitle("Info");
                alert.setMessage(msg);
            	alert.setButton(mA.getString(R.string.L_OK), closeInfoMessage());
                alert.show();
                
                currentDialog = alert;
            }});  
	}
	
	public static void addNewMessage(MainActivity mA, A3sBlob blob)
	{
		try{
			// Header layout is a type byte followed by three bytes that are read only to move past
			// them.
			byte info  = blob.ReadByte();
			blob.ReadByte();	// display flag
			blob.ReadByte();	// sound flag
			blob.ReadByte();	// time to live
			
			String msg = getInfoMessage(mA, info, blob);
			if(msg != null) 
			{
				showAlertDialog(mA, msg);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void addNewMessage(MainActivity mA, byte info, boolean display, boolean sound)
	{
		try{
			String msg = getInfoMessage(mA, info, null);
			if(msg != null)
			{
				showAlertDialog(mA, msg);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
	}
	
	public static void dismiss()
	{
	   if((currentDialog != null) && (currentDialog.isShowing()))
	   {
		   currentDialog.dismiss();
		   currentDialog = null;
	   }
	}
}
