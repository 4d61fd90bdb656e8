package zaltaro.gui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;

import java.io.IOException;

import belsato.client.R;

import zaltaro.A3sBlob;
import zaltaro.MainActivity;
import zaltaro.Permission;
import zaltaro.Utils;

public class NavigateActivity extends Activity
{

	private MainActivity clientActivity;
	private Context context;
	private ListDialog dialog;
	private static final byte NAVIGATE_DIALOG = 0;
	private static final byte JUMP_DIALOG = 1;
	private static final byte TRAVEL_DIALOG = 2;
	private static final byte FLY_DIALOG = 3;
	private static final byte DRIVE_DIALOG = 4;
	private static final byte SCRIPT_DIALOG = 5;
	private static final byte JUMP_CURRENT_DIALOG = 6;
    private byte currentDialogType;
    private boolean jumpCurrentPermission=false;
    private boolean jumpPermission=false;
    private boolean travelPermission=false;
    private boolean flyPermission=false;
    private boolean drivePermission=false;
    private boolean walkPermission=false;
    private boolean scriptPermission=false;
    private boolean automaticJump=false;
    private int selectedRoad=0;
    private byte direction=0;
    private int selectedVehicle=0;
    
    private A3sDialog driveDialog;

	NavigateActivity(Context ctx, MainActivity activity )
	{
		this.clientActivity = activity;
		this.context=ctx;	
	}

	public boolean isDialogShowing()
	{
		if (dialog!=null) return dialog.isShowing();
		else return false;
	}
	
	public void CloseDialog()
	{
		if (dialog!=null) dialog.dismissDialog();
		if (driveDialog!=null) driveDialog.dismissDialog();
	}
	
	private void initPermissions()
	{
		jumpCurrentPermission=false;
	    jumpPermission=false;
	    travelPermission=false;
	    flyPermission=false;
	    drivePermission=false;
	    walkPermission=false;
	    scriptPermission=false;
	}
	
	private int CheckPermissionsForList()
	{
		int permissionsCount = 0;
		initPermissions();
		
		this.jumpCurrentPermission=true;
        permissionsCount++;
        if (clientActivity.getProject().getCameraCount()>0)
        {
        	this.jumpPermission=true;
            permissionsCount++;
        }
        if (clientActivity.getPermission().permissionsCheck(Permission.PERMISSION_TRAVEL)==1&&clientActivity.getProject().getDrivePointCount()>0&&clientActivity.getProject().getRoadCount()>0)
        	{
        		this.travelPermission=true;
        		permissionsCount++;
        	}
        if (clientActivity.getPermission().permissionsCheck(Permission.PERMISSION_FLY)==1&&clientActivity.getProject().getFlyPathCount()>0) 
    	{
            this.flyPermission=true;
            permissionsCount++;
    	}
    	
        if (clientActivity.getPermission().permissionsCheck(Permission.PERMISSION_DRIVE)==1&&clientActivity.getProject().getDrivePointCount()>0&&clientActivity.getProject().getVehicleCount()>0)
        {
        	this.drivePermission=true;
        	 permissionsCount++;
        }
        
    	if (clientActivity.getPermission().permissionsCheck(Permission.PERMISSION_WALK)==1) 
    	{
            this.walkPermission=true;
            permissionsCount++;
    	}
    	
    	if (clientActivity.getPermission().permissionsCheck(Permission.PERMISSION_SCRIPTS)==1&&clientActivity.getProject().getScriptCount()>0) 
    	{
            this.scriptPermission=true;
            permissionsCount++;
    	}
    	return permissionsCount;
	}
	
	private String[] MakeItemList(byte dialogType)
	{
		String[] result;
		switch (dialogType)
		{
		case NAVIGATE_DIALOG:
			result=new String[CheckPermissionsForList()];
			int i=0;
			if (jumpCurrentPermission==true) {result[i]=clientActivity.getString(R.string.L_JUMP_TO_CURRENT_POSITION);i++;}
	        if (jumpPermission==true) {result[i]=clientActivity.getString(R.string.L_JUMP_TO_POSITION);i++;}
	        if (travelPermission==true) {result[i]=clientActivity.getString(R.string.L_TRAVEL_ON_ROAD);i++;}
	        if (flyPermission==true) {result[i]=clientActivity.getString(R.string.L_TRAVEL_ON_FLYPATH);i++;}
	        if (drivePermission==true) {result[i]=clientActivity.getString(R.string.L_DRIVE_AROUND);i++;}
	        if (walkPermission==true) {result[i]=clientActivity.getString(R.string.L_WALK_AROUND);i++;}
	        if (scriptPermission==true)
	        {
	        	result[i]=clientActivity.getString(R.string.L_EXECUTE_SCRIPT);
	        	i++;
	        }
			break;
		case JUMP_DIALOG:	
			result=new String[clientActivity.getProject().getCameraCount()];
			for (i=0;i<clientActivity.getProject().getCameraCount();i++) 
			{
				result[i]=clientActivity.getProject().getCamera(i);
			}
			break;
		case TRAVEL_DIALOG:
			result = new String[clientActivity.getProject().getRoadCount()];
			int iRoad=0;
			for (i = 0; i < clientActivity.getProject().getDrivePointCount(); i++)
			{
				if (clientActivity.getProject().getRoadIsOffRoad(i)==0) 
				{
					result[iRoad]=clientActivity.getProject().getRoadName(i);
					iRoad++;
				}
			}
			break;
		case FLY_DIALOG:	
			result=new String[clientActivity.getProject().getFlyPathCount()];
			for (i=0;i<clientActivity.getProject().getFlyPathCount();i++) 
			{
				result[i]=clientActivity.getProject().getFlyPathName(i);
			}
			break;
		case DRIVE_DIALOG:	
			result=new String[0];//Extra dialog!
			break;
		case SCRIPT_DIALOG:	
			result=new String[clientActivity.getProject().getScriptCount()];
			for (i=0;i<clientActivity.getProject().getScriptCount();i++) 
			{
				result[i]=clientActivity.getProject().getScriptName(i);
			}
			break;
		case JUMP_CURRENT_DIALOG:
			result= new String[2];
			result[0]=clientActivity.getString(R.string.L_JUMP_TO_CURRENT_POSITION);
			if (automaticJump==true) result[1]=clientActivity.getString(R.string.L_AUTOMATIC_JUMP_OFF);
			else result[1]=clientActivity.getString(R.string.L_AUTOMATIC_JUMP_ON);
			break;
		default:
			result=new String[CheckPermissionsForList()];
			i=0;
			if (jumpCurrentPermission==true) {result[i]=clientActivity.getString(R.string.L_JUMP_TO_CURRENT_POSITION);i++;}
	        if (jumpPermission==true) {result[i]=clientActivity.getString(R.string.L_JUMP_TO_POSITION);i++;}
	        if (travelPermission==true) {result[i]=clientActivity.getString(R.string.L_TRAVEL_ON_ROAD);i++;}
	        if (flyPermission==true) {result[i]=clientActivity.getString(R.string.L_TRAVEL_ON_FLYPATH);i++;}
	        if (drivePermission==true) {result[i]=clientActivity.getString(R.string.L_DRIVE_AROUND);i++;}
	        if (walkPermission==true) {result[i]=clientActivity.getString(R.string.L_WALK_AROUND);i++;}
	        if (scriptPermission==true)
	        {
	        	result[i]=clientActivity.getString(R.string.L_EXECUTE_SCRIPT);
	        	i++;
	        }
			break;
		}
		return result;
	}
	public void showNavigationDialog() {
		showNavigationDialog(NAVIGATE_DIALOG);
	}
	private void showNavigationDialog(byte dialogType) {
		
		String[] itemList = MakeItemList(dialogType);
		switch (dialogType) {
		case NAVIGATE_DIALOG:
			dialog = new ListDialog(context, clientActivity, clientActivity
					.getString(R.string.L_NAVIGATE), 0, itemList,
					navigateItemClickCallback());
			break;
		case JUMP_DIALOG:
			dialog = new ListDialog(context, clientActivity, clientActivity
					.getString(R.string.L_JUMP_TO_POSITION), 0, itemList,
					navigateItemClickCallback());
			break;
		case TRAVEL_DIALOG:
			dialog = new ListDialog(context, clientActivity, clientActivity
					.getString(R.string.L_TRAVEL_ON_ROAD), 0, itemList,
					navigateItemClickCallback());
			break;
		case FLY_DIALOG:
			dialog = new ListDialog(context, clientActivity, clientActivity
					.getString(R.string.L_TRAVEL_ON_FLYPATH), 0, itemList,
					navigateItemClickCallback());
			break;
		case DRIVE_DIALOG:
			showDriveDialog();
			return ;
		case SCRIPT_DIALOG:
			dialog = new ListDialog(context, clientActivity, clientActivity
					.getString(R.string.L_EXECUTE_SCRIPT), 0, itemList,
					navigateItemClickCallback());
			break;
		case JUMP_CURRENT_DIALOG:
			dialog = new ListDialog(context, clientActivity, clientActivity
					.getString(R.string.L_JUMP_TO_CURRENT_POSITION), 0, itemList,
					navigateItemClickCallback());
			break;
			
		}
		this.currentDialogType=dialogType;
		dialog.showDialog();
	}
	public void showDriveDialog()
	{
		String[] roadList=new String[clientActivity.getProject().getDrivePointCount()];
		int i;
		for (i=0;i<clientActivity.getProject().getDrivePointCount();i++)
		{
			roadList[i]=clientActivity.getProject().getRoadName(i);
		}
		String[] directionsList=new String[2];
		directionsList[0]=clientActivity.getString(R.string.L_TRAVEL_START_TO_END);
		directionsList[1]=clientActivity.getString(R.string.L_TRAVEL_END_TO_START);
		String[] vehicleList=new String[clientActivity.getProject().getVehicleCount()];
		for (i=0;i<clientActivity.getProject().getVehicleCount();i++)
		{
			vehicleList[i]=clientActivity.getProject().getVehicleName(i);
		}
		driveDialog = new A3sDialog(context, clientActivity,clientActivity.getString(R.string.L_DRIVE_AROUND));
		driveDialog.addSpinner(clientActivity.getString(R.string.L_CHOOSE_DRIVE_START), roadList, driveRoadSelectedCallback());
		driveDialog.addSpinner(clientActivity.getString(R.string.L_TRAVEL_SELECT_DIRECTION), directionsList, driveDirectionSelectedCallback());
		driveDialog.addSpinner(clientActivity.getString(R.string.L_TRAVEL_SELECT_VEHICLE), vehicleList, driveVehicleSelectedCallback());
		driveDialog.addButton(clientActivity.getString(R.string.L_START), driveStartClickCallback());
		driveDialog.addButton(clientActivity.getString(R.string.L_CANCEL), driveCancelClickCallback());
		currentDialogType=DRIVE_DIALOG;
		driveDialog.showDialog();
	}
	public OnItemSelectedListener driveRoadSelectedCallback()
	{
		return new OnItemSelectedListener() 
		{
			public void onItemSelected (AdapterView<?> parent, View view, int position,long id) 
			{
				selectedRoad=position;
				
			}
			public void onNothingSelected(AdapterView<?> arg0) 
			{
					
			}
		};
	}
	public OnItemSelectedListener driveDirectionSelectedCallback()
	{
		return new OnItemSelectedListener() 
		{
			public void onItemSelected (AdapterView<?> parent, View view, int position,long id) 
			{
				direction=(byte)position;
				// only start-to-end (0) and end-to-start (1) are valid
				if (direction!=0&&direction!=1) direction=0;
			}
			public void onNothingSelected(AdapterView<?> arg0) 
			{
					
			}
		};
	}
	public OnItemSelectedListener driveVehicleSelectedCallback()
	{
		return new OnItemSelectedListener() 
		{
			public void onItemSelected (AdapterView<?> parent, View view, int position,long id) 
			{
				selectedVehicle=position;
				
			}
			public void onNothingSelected(AdapterView<?> arg0) 
			{
					
			}
		};
	}
	public OnClickListener driveStartClickCallback()
	{
		return new OnClickListener() {
			
			public void onClick(View v) 
			{
				try 
				{
					A3sBlob blob=new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
					blob.WriteChar((char)Utils.UCW_COMMAND_MAIN);
					blob.WriteChar((char)Utils.UCW_COMMAND_START_DRIVE);
					blob.WriteByte(clientActivity.getProject().getRoadIsOffRoad(selectedRoad));
					blob.WriteInt(clientActivity.getProject().getRoadIndex(selectedRoad));
					blob.WriteByte(direction);
					blob.WriteInt(clientActivity.getProject().getVehicleIndex(selectedVehicle));
					MainActivity.client.SendCommandInform(blob.buffer, 0);
				} catch (IOException e) {e.printStackTrace();}
				driveDialog.dismissDialog();
				MainActivity.updateGUI();
				
			}
		};
	}
	public OnClickListener driveCancelClickCallback()
	{
		return new OnClickListener() {
			
			public void onClick(View v) 
			{
				driveDialog.dismissDialog();
				MainActivity.updateGUI();	
				
			}
		};
	}
	
	public OnItemClickListener navigateItemClickCallback() {
		return new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				ListView listView = (ListView) parent;
				listView.clearFocus();	
				
			switch (currentDialogType)
			{
			case NAVIGATE_DIALOG:
				String item=(String) listView.getItemAtPosition(position);
				dialog.dismissDialog();
				if (item.equals(clientActivity
						.getString(R.string.L_JUMP_TO_CURRENT_POSITION)))
				{
					if (clientActivity.getGPSClient().isEnabled()==false) 
					{
						clientActivity.showGPSNoticeDialog(clientActivity.getString(R.string.L_GPS_DISABLED));
					}
					else
					{
						if (clientActivity.getGPSClient().isPositionSetted()==false) 
						{
							clientActivity.showGPSNoticeDialog(clientActivity.getString(R.string.L_GPS_POSITION_SEARCHING));
						}
						else
						{
							if (clientActivity.isGPSWithinProjectCoordinate()==false) 
							{
								clientActivity.showGPSNoticeDialog(clientActivity.getString(R.string.L_GPS_NOT_IN_RANGE));
							}
							else
							{
								currentDialogType=JUMP_CURRENT_DIALOG;
								showNavigationDialog(currentDialogType);
							}
						}
					}
				}
				else
				if (item.equals(clientActivity
						.getString(R.string.L_JUMP_TO_POSITION)))
				{
					currentDialogType=JUMP_DIALOG;
					showNavigationDialog(currentDialogType);
				}
				else
				if (item.equals(clientActivity
						.getString(R.string.L_TRAVEL_ON_ROAD)))
				{
					currentDialogType=TRAVEL_DIALOG;
					showNavigationDialog(currentDialogType);
				}
				else
					if (item.equals(clientActivity
							.getString(R.string.L_TRAVEL_ON_FLYPATH)))
					{
						currentDialogType=FLY_DIALOG;
						showNavigationDialog(currentDialogType);
					}
					else
						if (item.equals(clientActivity
								.getString(R.string.L_DRIVE_AROUND)))
						{
							currentDialogType=DRIVE_DIALOG;
							showNavigationDialog(currentDialogType);
						}
						else
							if (item.equals(clientActivity
									.getString(R.string.L_WALK_AROUND)))
							{
								try {MainActivity.utils.inform(MainActivity.client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_START_WALK); } 							
								catch (IOException e) {e.printStackTrace();}
							}
							else
								if (item.equals(clientActivity
										.getString(R.string.L_EXECUTE_SCRIPT)))
								{
									currentDialogType=SCRIPT_DIALOG;
									showNavigationDialog(currentDialogType);
								}
				break;
			case JUMP_DIALOG:
				try {MainActivity.utils.informInteger(MainActivity.client,Utils.UCW_COMMAND_MAIN,Utils.UCW_COMMAND_CHANGE_CAMERA,position);} 
				catch (IOException e){e.printStackTrace();}
				break;
			case TRAVEL_DIALOG:
				// map the list position (on-road entries only) to its drive point index
				int roadindex=0;
				for (int i=0;i<clientActivity.getProject().getDrivePointCount();i++)
				{
					if (clientActivity.getProject().getRoadIsOffRoad(i)==0)
						{
							if (position==roadindex) 
							{
								roadindex=i;
								break;
							}
							roadindex++;
						}
				}
				int index=clientActivity.getProject().getRoadIndex(roadindex);
				try {MainActivity.utils.informInteger(MainActivity.client,Utils.UCW_COMMAND_MAIN,Utils.UCW_COMMAND_START_TRAVEL,index);} 
				catch (IOException e){e.printStackTrace();}
				dialog.dismissDialog();
				MainActivity.updateGUI();
				break;
			case FLY_DIALOG:
				index=clientActivity.getProject().getFlyPathIndex(position);
				try {MainActivity.utils.informInteger(MainActivity.client,Utils.UCW_COMMAND_MAIN,Utils.UCW_COMMAND_START_FLY,index);} 
				catch (IOException e){e.printStackTrace();}
				dialog.dismissDialog();
				MainActivity.updateGUI();
				break;
			case SCRIPT_DIALOG:
				index=clientActivity.getProject().getScriptIndex(position);
				try 
				{
					if (clientActivity.getProject().getScriptIsAnimation(position)==true) MainActivity.utils.informInteger(MainActivity.client,Utils.UCW_COMMAND_MAIN,(byte)Utils.UCW_COMMAND_START_ANIMATION,index);
					else MainActivity.utils.informInteger(MainActivity.client,Utils.UCW_COMMAND_MAIN,Utils.UCW_COMMAND_EXECUTE_SCRIPT,index);
				} catch (IOException e) {e.printStackTrace();}
				dialog.dismissDialog();
				MainActivity.updateGUI();
				break;
			case JUMP_CURRENT_DIALOG:
				switch (position)
				{
				case 0:
					try 
					{
						A3sBlob blob=new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
						blob.WriteChar((char)Utils.UCW_COMMAND_MAIN);
						blob.WriteChar((char)Utils.UCW_COMMAND_JUMP_TO_CURRENT_POSITION);
						blob.WriteFloat((float)clientActivity.getGPSClient().getCurrentLatitude());
						blob.WriteFloat((float)clientActivity.getGPSClient().getCurrentLongitude());
						blob.WriteFloat((float)clientActivity.getGPSClient().getCurrentAltitude());
						blob.WriteFloat((float)clientActivity.getTiltClient().getCurrentYaw());
						blob.WriteFloat((float)clientActivity.getTiltClient().getCurrentPitch()*(-1));
						MainActivity.client.SendCommandInform(blob.buffer, 0);
					} catch (IOException e) {e.printStackTrace();}
					break;
				case 1:
					automaticJump=!automaticJump;
					break;
				}
				dialog.dismissDialog();
				break;
			}
			}

		};
	}
	public void automaticNavigate()
	{
		if (automaticJump==true) 
		{
			try {
				A3sBlob blob=new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
				blob.WriteChar((char)Utils.UCW_COMMAND_MAIN);
				blob.WriteChar((char)Utils.UCW_COMMAND_JUMP_TO_CURRENT_POSITION);
				blob.WriteFloat((float)clientActivity.getGPSClient().getCurrentLatitude());
				blob.WriteFloat((float)clientActivity.getGPSClient().getCurrentLongitude());
				blob.WriteFloat((float)clientActivity.getGPSClient().getCurrentAltitude());
				blob.WriteFloat((float)clientActivity.getTiltClient().getCurrentYaw());
				blob.WriteFloat((float)clientActivity.getTiltClient().getCurrentPitch()*(-1));
				MainActivity.client.SendCommandInform(blob.buffer, 0);
			} catch (IOException e) {e.printStackTrace();}
		}
	}
}
