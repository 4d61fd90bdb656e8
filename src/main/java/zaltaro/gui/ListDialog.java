/*
 * Builds and shows a framework Dialog holding a list of strings, with a row below it for buttons,
 * using fields kept in its superclass. The constructor stores the choice mode, items and click
 * listener, then builds the dialog at once, so showDialog normally only sizes the buttons and
 * shows it. The choice mode picks the row layout and is also passed to the ListView, and item
 * clicks go straight to the caller's listener.
 */
package zaltaro.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import belsato.client.R;

import zaltaro.MainActivity;

public class ListDialog extends A3sDialog
{
    private int listChoiceType;
    private AdapterView.OnItemClickListener dialogItemClickCallback;

    public ListDialog (Context context, MainActivity mainActivity, String caption, int choice, String[] itemArray, AdapterView.OnItemClickListener itemClickListener)
    {
        // The fields must be set before createDialog runs, since it reads the choice mode, walks
        // the items (a null array throws NullPointerException) and installs the listener.
        super (context, mainActivity, caption);

        listChoiceType = choice;
        items = itemArray;
        dialogItemClickCallback = itemClickListener;

        createDialog ();
    }

    @Override
    public Dialog createDialog(Context context)
    {
        // Returns the dialog the constructor already built; no views are created here.
        return dialog;
    }

    public Dialog createDialog ()
    {
        LinearLayout mainLayout;

        /*  Create main layout  */
        mainLayout = new LinearLayout (dialogContext);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams (mainLayoutParams);
        mainLayout.setOrientation (LinearLayout.VERTICAL);

        /*  Create list of items  */
        itemList = new ListView (dialogContext);
        LinearLayout.LayoutParams itemListLayout = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemListLayout.weight = 1;
        // These margins are raw pixels, not scaled for density, so they look smaller on denser
        // screens.
        itemListLayout.leftMargin = 16;
        itemListLayout.topMargin = 8;
        itemListLayout.rightMargin = 16;
        itemListLayout.bottomMargin = 8;
        itemList.setLayoutParams (itemListLayout);
        itemList.setScrollingCacheEnabled (false);

        final ArrayAdapter<String> itemListAdapter;
        // CHOICE_MODE_MULTIPLE and CHOICE_MODE_SINGLE get matching row layouts; any other value,
        // such as CHOICE_MODE_NONE, falls through to the plain row layout.
        if (listChoiceType == AbsListView.CHOICE_MODE_MULTIPLE)
        {
            //Item layout for CHOICE_MODE_MULTIPLE
            itemListAdapter = new ArrayAdapter<String> (dialogContext, R.layout.list_multiple_choice);
        }
        else if (listChoiceType == AbsListView.CHOICE_MODE_SINGLE)
        {
            //Item layout for CHOICE_MODE_SINGLE
            itemListAdapter = new ArrayAdapter<>(dialogContext,R.layout.list_single_choice);
        }
        else
        {
            //Item layout for lists without choice
            itemListAdapter = new ArrayAdapter<>(dialogContext, R.layout.list_no_choice);
        }
        itemList.setAdapter (itemListAdapter);
        itemList.setChoiceMode (listChoiceType);

        itemList.setOnItemClickListener (dialogItemClickCallback);

        for (int i = 0; i < items.length; i++)
        {
            itemListAdapter.add (items[i]);
        }
        mainLayout.addView (itemList);


        /*  Create bottom layout  */
        bottomLayout = new LinearLayout (dialogContext);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.leftMargin = 16;
        bottomLayoutParams.topMargin = 8;
        bottomLayoutParams.rightMargin = 16;
        bottomLayoutParams.bottomMargin = 8;
        bottomLayout.setLayoutParams (bottomLayoutParams);
        bottomLayout.setOrientation (LinearLayout.HORIZONTAL);
        mainLayout.addView (bottomLayout);

        // The button row starts empty; resetDialogSize divides by this count to share the row's
        // width.
        buttonCount = 0;

        //  Prepare a dialog
        dialog = new Dialog (dialogContext);
        WindowManager.LayoutParams dialogLayoutParams = dialog.getWindow().getAttributes();
        dialogLayoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(dialogLayoutParams);
        dialog.setContentView (mainLayout);
        dialog.setTitle(dialogCaption);  //  Set a caption
        // Back presses and, with the next line, touches outside the window both cancel the dialog,
        // and each cancel goes to the listener from helpCheckListener.
        dialog.setOnCancelListener (helpCheckListener());   //  Set action when user cancel the dialog
        dialog.setCanceledOnTouchOutside(true); //  If user touches outside dialog, cancel it
        return dialog;
    }

    @Override
    public void resetDialogSize ()
    {
        //Layout of buttons
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each button gets an equal share: with 3 buttons the weight is 1/3, about 0.333, and with
        // MATCH_PARENT width they split the row equally. One params object is shared by all
        // children.
        buttonLayoutParams.weight = 1f / buttonCount;

        //  Reset layout of buttons
        for (int buttonIndex = 0; buttonIndex < bottomLayout.getChildCount(); buttonIndex++)
        {
            View editButton = bottomLayout.getChildAt(buttonIndex);
            editButton.setLayoutParams (buttonLayoutParams);
        }
    }

    @Override
    public void showDialog ()
    {
        // A missing dialog is only rebuilt here, not shown, so a second call is needed to display
        // it; a dialog already showing is left alone.
        if (dialog == null)
        {
            createDialog ();
        }
        else if (!dialog.isShowing())
        {
            resetDialogSize();
            dialog.show();

            // The help overlay, when the activity has one, is hidden while the list dialog is up.
            if (dialogActivity.getHelp() != null)
            {
                dialogActivity.getHelp().setVisibility(false);
            }
        }
    }
}
