/*
 * Shows a translucent, full-size list of menu commands over the main activity and turns taps into
 * calls on the main activity or on a navigation or configuration helper. setVisibleButtons
 * rebuilds the rows from a bit mask, addMenuTo attaches the list to a host ViewGroup, and showMenu
 * and closeMenu toggle its visibility. Rows are matched back to actions by comparing their text
 * with string resources, so the strings added and the strings tested must stay the same. Each tap
 * closes the menu afterward, which also decides whether the help overlay comes back.
 */
package zaltaro.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.IOException;

import belsato.client.R;

import zaltaro.MainActivity;
import zaltaro.Utils;

public class MenuLayer extends FrameLayout
{
    /**
     * Flags for setVisibleButtons, each a separate bit so they can be ORed; bits 0x04 and 0x40
     * have no row and are ignored.
     */
    public final static int MENU_TAKE_CONTROL_ID = 0x00000001;
    public final static int MENU_SELECT_NAVIGATE_ID = 0x00000002;
    public final static int MENU_SELECT_CONFIGURE_ID = 0x00000008;
    public final static int MENU_NAVIGATION_FREE_ID = 0x00000010;
    public final static int MENU_CANCEL_ID = 0x00000020;
    public final static int MENU_LOSE_CONTROL_ID = 0x00000080;
    
    private MainActivity clientActivity;
    private NavigateActivity navigateActivity;
    private ConfigureActivity configureActivity;
    private ListView menuList;
    /**
     * Holds the menu's row strings, cleared and refilled by setVisibleButtons.
     */
    ArrayAdapter<String> menuListAdapter;
    public MenuLayer (MainActivity mainActivity, Context context, ViewGroup parentView) {
        super (context);

        clientActivity = mainActivity;
        menuList = new ListView (context);
        // The list is kept in a field and not added to this FrameLayout; addMenuTo places it in
        // another ViewGroup.
        LayoutParams menuListLayout = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        menuListLayout.setMargins (10, 10, 10, 10);
        menuList.setLayoutParams (menuListLayout);
        menuList.setScrollingCacheEnabled (false);

        menuListAdapter = new ArrayAdapter<String>(context, R.layout.centering_string_list);
        menuList.setAdapter (menuListAdapter);
        menuList.setChoiceMode (AbsListView.CHOICE_MODE_NONE);
        menuList.setOnItemClickListener (itemClickCallback ());
        // Half-transparent black, alpha 127 of 255, so the screen shows through behind the rows.
        menuList.setBackgroundColor(Color.argb(127, 0, 0, 0));
        menuList.setVisibility (View.GONE);

        navigateActivity = new NavigateActivity (clientActivity, clientActivity);
        configureActivity = new ConfigureActivity (clientActivity, clientActivity);
    }

    /**
     * Passes the value straight to the configuration helper; synchronized like setVisibleButtons,
     * so these calls do not interleave on this object.
     */
    public synchronized void ToggleTraffic (boolean trafficStatus)
    {
        configureActivity.setTraffic (trafficStatus);
    }

    public synchronized void ToggleEnvironment (boolean environmentstatus)
    {
        configureActivity.setEnvironment (environmentstatus);
    }

    public synchronized void autoJump ()
    {
        navigateActivity.automaticNavigate();
    }

    public boolean isDialogShowing ()
    {
        // True when the main activity or either helper reports an open dialog; closeMenu uses this
        // to decide whether help may reappear.
        return clientActivity.isDialogShowing() || navigateActivity.isDialogShowing() || configureActivity.isDialogShowing();
    }

    public boolean isMenuShowing ()
    {
       return menuList.getVisibility() == View.VISIBLE;
    }

    public void CloseDialogs () throws IOException {
        // The navigation dialog closes first; if that call throws, the configuration dialog is
        // left as it is.
        navigateActivity.CloseDialog();
        configureActivity.CloseDialog();
    }


    /**
     * Rebuilds the list from scratch. Flagged items come first in a fixed order, followed by four
     * items that are always present. For example, flag 0x03 gives Take control, Navigate and the
     * four fixed rows, six in all.
     */
    public synchronized void setVisibleButtons(int flag)
    {
        // Clearing first makes each call replace the previous rows. For example, flag 0x28 sets
        // the configure and close bits, giving Configure, Close and the four fixed rows.
        menuListAdapter.clear();
        if ((flag & MENU_TAKE_CONTROL_ID) == MENU_TAKE_CONTROL_ID)
        {
            menuListAdapter.add (clientActivity.getString(R.string.L_TAKE_CONTROL));
        }
        if ((flag & MENU_SELECT_NAVIGATE_ID) == MENU_SELECT_NAVIGATE_ID)
        {
            menuListAdapter.add (clientActivity.getString(R.string.L_NAVIGATE));
        }
        if ((flag & MENU_SELECT_CONFIGURE_ID) == MENU_SELECT_CONFIGURE_ID)
        {
            menuListAdapter.add (clientActivity.getString(R.string.L_CONFIGURE));
        }
        if ((flag & MENU_NAVIGATION_FREE_ID) == MENU_NAVIGATION_FREE_ID)
        {
            menuListAdapter.add (clientActivity.getString(R.string.L_STOP));
        }
        if ((flag & MENU_CANCEL_ID) == MENU_CANCEL_ID)
        {
            menuListAdapter.add (clientActivity.getString(R.string.L_CLOSE));
        }
        if ((flag & MENU_LOSE_CONTROL_ID) == MENU_LOSE_CONTROL_ID)
        {
            menuListAdapter.add (clientActivity.getString(R.string.L_RELEASE_CONTROL));
        }
        menuListAdapter.add (clientActivity.getString(R.string.L_MENU_ADD_FAVORITE));
        menuListAdapter.add (clientActivity.getString(R.string.L_VIDEOSIZE));
        menuListAdapter.add (clientActivity.getString(R.string.L_DISCONNECT_AND_RETURN_TO_HOME));
        menuListAdapter.add (clientActivity.getString(R.string.L_DISCONNECT_AND_CLOSE));
    }

    public void addMenuTo (ViewGroup activity)
    {
        // A null host is ignored; adding the list to a second host without removing it first
        // throws IllegalStateException.
        if (activity != null)
        {
            activity.addView (menuList);
        }
    }

    public void showMenu () throws IOException
    {
        menuList.setVisibility (View.VISIBLE);
        //  Close keyboard
        InputMethodManager imm = (InputMethodManager)clientActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the list's window token, so the list should already be attached through addMenuTo
        // for the keyboard to be hidden.
        imm.hideSoftInputFromWindow (menuList.getWindowToken(), 0);
    }

    public void closeMenu ()
    {
        menuList.setVisibility (View.GONE);

        //  Show help dialog again when all dialogs are closed.
        if (clientActivity.getTopMenu ().isHelpShowing() && !isDialogShowing ())
        {
            clientActivity.getHelp().setVisibility(true);
        }
    }

    public AdapterView.OnItemClickListener itemClickCallback ()
    {
        return new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
                // The cast assumes the listener sits on a ListView, as set up in the constructor.
                ListView menuView = (ListView) parent;
                menuView.clearFocus();
                String menuItemSt = (String) menuView.getItemAtPosition (position);
                // Each branch compares the tapped text with a resource string in turn, so the
                // first match wins, and a row matching none of them only closes the menu.
                if (menuItemSt.equals(clientActivity.getString(R.string.L_TAKE_CONTROL)))
                {
                    clientActivity.ChangeUserControl(Utils.UCW_COMMAND_TAKE_CONTROL);
                }
                else if (menuItemSt.equals(clientActivity.getString(R.string.L_NAVIGATE)))
                {
                    navigateActivity.showNavigationDialog();
                }
                else if (menuItemSt.equals(clientActivity.getString(R.string.L_CONFIGURE)))
                {
                    configureActivity.showConfigureDialog ();
                }
                else if (menuItemSt.equals(clientActivity.getString(R.string.L_STOP)))
                {
                    clientActivity.ChangeNavigationMode(Utils.UCW_COMMAND_FREE_MODE);
                }
                else if (menuItemSt.equals(clientActivity.getString(R.string.L_CLOSE)))
                {
                    MainActivity.updateGUI();
                }
                else if (menuItemSt.equals(clientActivity.getString(R.string.L_RELEASE_CONTROL)))
                {
                    clientActivity.ChangeUserControl(Utils.UCW_COMMAND_LOSE_CONTROL);
                }
                else if (menuItemSt.equals(clientActivity.getString(R.string.L_MENU_ADD_FAVORITE)))
                {
                    clientActivity.AddBookmarkOrHistory(Utils.FLAG_FAVORITE);
                }
                else if (menuItemSt.equals(clientActivity.getString(R.string.L_VIDEOSIZE)))
                {
                    clientActivity.showVideoSizeDialog ();
                }
                else if (menuItemSt.equals(clientActivity.getString(R.string.L_DISCONNECT_AND_RETURN_TO_HOME)))
                {
                    MainActivity.resetHomeMenu ();
                }
                else if (menuItemSt.equals(clientActivity.getString(R.string.L_DISCONNECT_AND_CLOSE)))
                {
                    clientActivity.finish();
                }
                // Runs after every branch, even after finish, so the menu is hidden and the help
                // check runs whatever was chosen.
                closeMenu();
            }
        };
    }
}
