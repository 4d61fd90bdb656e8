/*
 * Runs a two-level configuration menu built from ListDialog. The top list holds only the sections
 * whose permission check returns 1 and, for contexts, scenarios and visibility, whose project
 * count is above zero; picking one dismisses it and opens the matching sub-list. Picks in a
 * sub-list are sent through MainActivity.utils to MainActivity.client as main commands.
 * currentDialogType, set whenever a list is shown, picks the branch taken by the shared click
 * listener, and settingsDialogCheckValues holds the two settings check marks so they are applied
 * when the settings list opens or changes.
 */
package zaltaro.gui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;

import belsato.client.R;

import zaltaro.MainActivity;
import zaltaro.Permission;
import zaltaro.Utils;

public class ConfigureActivity extends Activity {
	
	/**
	 * Dialog type codes; each selects both the item list built and the branch taken on a click.
	 */
	private static final byte CONFIGURE_DIALOG   = 0;
	private static final byte SETTINGS_DIALOG     = 1;
	private static final byte CONTEXT_DIALOG     = 2;
	private static final byte SCENARIO_DIALOG    = 3;
	private static final byte VISIBILITY_DIALOG  = 4;
	
	private ListDialog dialog;
	
	/**
	 * Filled by CheckAvailableItems and read right after by MakeItemList to build the top list in
	 * a fixed order.
	 */
	private boolean hasSettings = false;
	private boolean hasContext = false;
	private boolean hasScenario = false;
	private boolean hasVisibility = false;
	
	/**
	 * Index 0 is traffic and index 1 environment, matching the order of the settings list rows.
	 */
	private boolean[] settingsDialogCheckValues;
	private byte currentDialogType;
	
	private Context context;
	private MainActivity clientActivity;
	
	ConfigureActivity(Context ctx, MainActivity activity) {
		clientActivity = activity;
		context = ctx;
		settingsDialogCheckValues = new boolean[2];
	}
	
	public boolean isDialogShowing() {
		if (dialog != null  ) 
			return dialog.isShowing();
		else
			return false;			
	}
	
	public void CloseDialog() {
		if (dialog != null)
			dialog.dismissDialog();
	}
	
	private void initPermissions() {
		hasSettings = false;
		hasContext = false;
		hasScenario = false;
		hasVisibility = false;
	}
	
	/**
	 * Resets every flag, then sets one for each section that is permitted and, apart from
	 * settings, has entries in the project; the returned count sizes the top list. With settings
	 * and scenarios available it returns 2.
	 */
	private int CheckAvailableItems() {
	   int num = 0;
	   
	   initPermissions();
	
	   if (clientActivity.getPermission().permissionsCheck(Permission.PERMISSION_SETTINGS) == 1) {
	   	 hasSettings = true;
	   	 num++;
	   }		   	
	   if ((clientActivity.getPermission().permissionsCheck(Permission.PERMISSION_CONTEXTS) == 1)&&(clientActivity.getProject().getContextCount() > 0)) {
	   	hasContext = true;
	   	num++;
	   }
	   	      	
	   if ((clientActivity.getPermission().permissionsCheck(Permission.PERMISSION_SCENARII) == 1) && (clientActivity.getProject().getScenariiCount() > 0)) {
	  	hasScenario = true;
	   	num++;
	   }
	   	      	
	   if ((clientActivity.getPermission().permissionsCheck(Permission.PERMISSION_VISIBILITY) == 1) && (clientActivity.getProject().getVisibilityListCount() > 0)) {
	   	hasVisibility = true;
	   	num++;
	   }
	   
	   return num;
	}
	
	private String[] MakeItemList(byte dialogType) {
		String[] str;
		
        switch (dialogType) {
         case SETTINGS_DIALOG : 
       	    str = new String[] {
       		clientActivity.getString(R.string.L_ENABLE_TRAFFIC),
       		clientActivity.getString(R.string.L_ENABLE_ENVIRONMENT)
       	    };
       	    break;
         case CONTEXT_DIALOG :
       	    str = new String[clientActivity.getProject().getContextCount()];
       	    for (int x = 0; x < clientActivity.getProject().getContextCount(); x++)
       		    str[x] = clientActivity.getProject().getContext(x);
       	    break;
         case SCENARIO_DIALOG :
       	    str = new String[clientActivity.getProject().getScenariiCount()];
       	    for (int x = 0; x < clientActivity.getProject().getScenariiCount(); x++)
       	    	str[x] = clientActivity.getProject().getScenario(x);
       	    break;
         case VISIBILITY_DIALOG :
       	    str = new String[clientActivity.getProject().getVisibilityListCount()];
       	    for (int x = 0; x < clientActivity.getProject().getVisibilityListCount(); x++)
       	        str[x] = clientActivity.getProject().getVisibility(x);
            break;
         default :
        	// Entries follow the order settings, context, scenario, visibility, skipping absent
        	// ones. With only settings and scenarios the list holds the settings and
        	// change-scenario labels at positions 0 and 1, so positions shift and clicks are
        	// matched by text.
        	int itemCount = CheckAvailableItems();
        	str = new String[itemCount];
       	    itemCount = 0;
       	    
       	    if (hasSettings == true) {
       	    	str[itemCount] = clientActivity.getString(R.string.L_SETTINGS);
       	    	itemCount++;
       	    }
       	                     
       	    if (hasContext == true) {
       	    	str[itemCount] = clientActivity.getString(R.string.L_CHANGE_CONTEXT);
       	    	itemCount++;
       	    }
       	    	
       	    if (hasScenario == true) {
       	    	str[itemCount] = clientActivity.getString(R.string.L_CHANGE_SCENARIO);
       	    	itemCount++;
       	    }
       	    	
       	    if (hasVisibility == true) {
       	    	str[itemCount] = clientActivity.getString(R.string.L_CHANGE_VISIBILITY);
       	    	itemCount++;
       	    } 
       	    break;
        }
		return str;
	}
	
	public void showConfigureDialog() {
		showConfigureDialog(CONFIGURE_DIALOG);
	}
	
	/**
	 * A new ListDialog is built on every call and replaces the field; the settings list starts
	 * from the stored check values.
	 */
	private void showConfigureDialog(byte dialogType) {
		String[] itemList = MakeItemList(dialogType); 
		switch (dialogType) {
        	case CONFIGURE_DIALOG : 
        		dialog = new ListDialog(context, clientActivity, clientActivity.getString(R.string.L_CONFIGURE), 0, itemList, configureItemClickCallback()) ;
                break;
        	case SETTINGS_DIALOG :
                dialog = new ListDialog(context, clientActivity, clientActivity.getString(R.string.L_SETTINGS), 2, itemList, configureItemClickCallback());
                dialog.setSelectedItems(settingsDialogCheckValues);
                break;
        	case CONTEXT_DIALOG :
                dialog = new ListDialog(context, clientActivity, clientActivity.getString(R.string.L_CHANGE_CONTEXT), 0, itemList, configureItemClickCallback());                	
                break;
        	case SCENARIO_DIALOG :
                dialog = new ListDialog(context, clientActivity, clientActivity.getString(R.string.L_CHANGE_SCENARIO), 0, itemList, configureItemClickCallback());
                break;
        	case VISIBILITY_DIALOG :
                dialog = new ListDialog(context, clientActivity, clientActivity.getString(R.string.L_CHANGE_VISIBILITY), 0, itemList, configureItemClickCallback());
                break;
		}
		currentDialogType = dialogType;  
		dialog.showDialog();
	}
	
	public void setTraffic(boolean value) {
		settingsDialogCheckValues[0] = value;
		// Check marks are refreshed only while the settings list is the current dialog; otherwise
		// the value is applied the next time it opens.
		if ((dialog != null) && (currentDialogType == SETTINGS_DIALOG))
		    dialog.setSelectedItems(settingsDialogCheckValues);
	}
	
	public void setEnvironment(boolean value) {
		settingsDialogCheckValues[1] = value;
		if ((dialog != null) && (currentDialogType == SETTINGS_DIALOG))
		    dialog.setSelectedItems(settingsDialogCheckValues);
	}

	public AdapterView.OnItemClickListener configureItemClickCallback() {
		return new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView)parent;
				listView.clearFocus();	

				String item;	
				switch (currentDialogType) {		
					case CONFIGURE_DIALOG : 
						item = (String)listView.getItemAtPosition(position);
						// The top list is dismissed before the chosen sub-list replaces the dialog
						// field.
						dialog.dismissDialog();
						// Compares the label text rather than the position, since positions depend
						// on which sections were available.
						if (clientActivity.getString(R.string.L_SETTINGS).equals(item)) {
							currentDialogType = SETTINGS_DIALOG;
							showConfigureDialog(currentDialogType);
						}
						else if (clientActivity.getString(R.string.L_CHANGE_CONTEXT).equals(item)){
							currentDialogType = CONTEXT_DIALOG;
							showConfigureDialog(currentDialogType);
						}
						else if (clientActivity.getString(R.string.L_CHANGE_SCENARIO).equals(item)) {
							currentDialogType = SCENARIO_DIALOG;
							showConfigureDialog(currentDialogType);
						}
						else if (clientActivity.getString(R.string.L_CHANGE_VISIBILITY).equals(item)) {
							currentDialogType = VISIBILITY_DIALOG;
							showConfigureDialog(currentDialogType);
						}
				        break;
					case SETTINGS_DIALOG :
						// Row 0 toggles traffic and row 1 environment; the settings list stays
						// open.
						if (position == 0)
							try {
								MainActivity.utils.inform(MainActivity.client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_TOGGLE_TRAFFIC);
							} catch (IOException e) {
								// A send failure is only printed; the dialog state does not
								// change.
								e.printStackTrace();
							}
						else if (position == 1)
							try {
								MainActivity.utils.inform(MainActivity.client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_TOGGLE_ENVIRONMENT);
							} catch (IOException e) {
								e.printStackTrace();
							}
						break;
					case CONTEXT_DIALOG :
						try {
				    		MainActivity.utils.informInteger(MainActivity.client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_CHANGE_CONTEXT, position);
						} catch (IOException e) {
							e.printStackTrace();
						}
				        break;
					case SCENARIO_DIALOG :
						try {
							  // Scenario numbers are sent one-based: the third row (position 2)
							  // sends 3, while context and visibility send the position as is.
							  MainActivity.utils.informInteger(MainActivity.client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_CHANGE_SCENARIO, position + 1);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Only the scenario list closes after a pick; the context and visibility
						// lists stay open.
						dialog.dismissDialog();
				        break;
					case VISIBILITY_DIALOG :
						try {
							 MainActivity.utils.informInteger(MainActivity.client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_CHANGE_VISIBILITY, position);
						} catch (IOException e) {
							e.printStackTrace();
						}
				        break;
				}
			}	
		};
	}
}
