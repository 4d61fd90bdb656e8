/*
 * Builds a dialog entirely in code. A vertical layout holds a weighted scroll area, which stacks a
 * horizontal radio group over a column of labelled spinners, and below it a horizontal row for
 * buttons, check boxes and toggles. Callers add controls through the add methods and then call
 * showDialog, which sizes the window from the main frame width and the hasSpinner flag, shows it
 * and hides the activity's help. Closing goes through dismissDialog or, for back presses and
 * outside touches, the cancel listener, and both bring help back when the top menu reports it
 * showing. The selection helpers work on the itemList field and the items array.
 */
package zaltaro.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import zaltaro.MainActivity;

public class A3sDialog {
	
    protected Context dialogContext;    // context the dialog is created in
    protected Dialog dialog;            // base dialog instance
    
    protected ScrollView mainScroll;
    protected LinearLayout scrollLinear;
    protected RadioGroup radiosLayout;
    protected LinearLayout spinnersLayout;
    protected LinearLayout bottomLayout;
    /**
     * Number of controls in the bottom row (buttons, check boxes and toggles); resetDialogSize
     * gives each of them the weight 1 / buttonCount.
     */
    protected int buttonCount;
    /**
     * Next radio button id; ids start at 0 and follow the order of addRadioButton calls.
     */
    protected int radioButtonCount;
    /**
     * Set by addSpinner and not cleared by createDialog, so once a spinner is added every later
     * show places the window near the bottom.
     */
    protected boolean hasSpinner;
    
    protected String dialogCaption;
    protected String[] items;
    protected ListView itemList;
    
    protected MainActivity dialogActivity; // activity, containing dialog

	public A3sDialog(Context ctx, MainActivity mAct, String caption) {
		dialogContext = ctx;
		dialogActivity = mAct;
        dialogCaption = caption;
        hasSpinner = false;
        // The dialog is built at once but not shown, so controls can be added before the first
        // showDialog.
        createDialog(dialogContext);
	}

	/**
	 * Replaces every view field and resets both control counters, so controls added before a
	 * repeat call are not carried into the new dialog; hasSpinner keeps its value.
	 */
	public Dialog createDialog(Context ctx) {
        // creating the main dialog layout and setting the window params
        LinearLayout mainLayout = new LinearLayout(ctx);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);    
        
        // creating the scrollable layout for all the content
        mainScroll = new ScrollView(ctx);
        LinearLayout.LayoutParams mainScrollLayout =	new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    // Weight 1 lets the scroll area take the height left over, so the bottom row below it
	    // stays on screen however tall the content grows; margins are in pixels.
	    mainScrollLayout.weight = 1;
	    mainScrollLayout.leftMargin = 16;
	    mainScrollLayout.topMargin = 8;
	    mainScrollLayout.rightMargin = 16;
	    mainScrollLayout.bottomMargin = 8;
	    mainScroll.setLayoutParams(mainScrollLayout);
	    mainLayout.addView(mainScroll);
	    
	    // creating another layout inside a scrollview to facilitate scrolling
	    scrollLinear = new LinearLayout(ctx);
	    LinearLayout.LayoutParams scrollLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    scrollLinear.setLayoutParams(scrollLinearParams);
	    scrollLinear.setOrientation(LinearLayout.VERTICAL);
	    mainScroll.addView(scrollLinear);
	    
	    // creating the radioButtonLayout (will be added into the scrollLinear) for radio buttons
        radiosLayout = new RadioGroup(ctx);
        LinearLayout.LayoutParams radiosLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        radiosLayout.setLayoutParams(radiosLayoutParams);
        radiosLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollLinear.addView(radiosLayout);
        radioButtonCount = 0;
        
        // creating the spinnerButtonLayout (will be added into the scrollLinear) for spinner buttons
        spinnersLayout = new LinearLayout(ctx);
        LinearLayout.LayoutParams spinnersLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        spinnersLayout.setLayoutParams(spinnersLayoutParams);
        spinnersLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLinear.addView(spinnersLayout);
	    
		bottomLayout = new LinearLayout(ctx);
	    LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    bottomLayoutParams.leftMargin = 16;
	    bottomLayoutParams.topMargin = 8;
	    bottomLayoutParams.rightMargin = 16;
	    bottomLayoutParams.bottomMargin = 8;
	    bottomLayout.setLayoutParams(bottomLayoutParams);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
	    mainLayout.addView(bottomLayout);
	    buttonCount = 0;
	    
		dialog = new Dialog(ctx);
		WindowManager.LayoutParams dialogLayoutParams = dialog.getWindow().getAttributes();
		dialogLayoutParams.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(dialogLayoutParams);
		dialog.setContentView(mainLayout);
		dialog.setTitle(dialogCaption);
		// Back presses and touches outside the dialog cancel it without passing through
		// dismissDialog, so this listener restores help on that path.
		dialog.setOnCancelListener(helpCheckListener());
	    dialog.setCanceledOnTouchOutside(true);
	    
	    return dialog;
	}
	
	/**
	 * Applied just before each show: the window becomes half as wide as the main frame (a
	 * 1280-pixel frame gives 640) and wraps its height. With a spinner it sits at the bottom
	 * centre with a vertical margin of 0.4, a fraction of the screen height; otherwise it is
	 * centred.
	 */
	public void resetDialogSize() {
		WindowManager.LayoutParams dialogLayoutParams = dialog.getWindow().getAttributes();
		
		if (hasSpinner == true) {
			dialogLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			dialogLayoutParams.verticalMargin = (float) 0.4;}
		else
			dialogLayoutParams.gravity = Gravity.CENTER;
		dialog.getWindow().setLayout(dialogActivity.getMainFrame().getWidth() / 2, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setAttributes(dialogLayoutParams);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each bottom control gets the same share, so three controls get 1/3 each. One params
        // object is shared by every child, and buttonCount is expected to match the children added
        // through the add methods.
        buttonLayoutParams.weight = (float)1 / buttonCount;
        for (int i = 0; i < bottomLayout.getChildCount(); i++)
        	bottomLayout.getChildAt(i).setLayoutParams(buttonLayoutParams);
	}
	
	public void addButton(String caption, View.OnClickListener clickCallback) 
	{
        Button button = new Button(dialogContext);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Counted so resetDialogSize can split the row evenly; the params set here are replaced at
        // the next show.
        buttonCount++;
        button.setLayoutParams(buttonLayoutParams);
        button.setText(caption);
        button.setOnClickListener(clickCallback);
        bottomLayout.addView(button);
	}
	
	public void addCheckBox(String caption, CompoundButton.OnCheckedChangeListener clickCallback, boolean defaultChecked)  
	{
		CheckBox checkBox = new CheckBox(dialogContext);
	    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    buttonCount++;
	    checkBox.setLayoutParams(buttonLayoutParams);
	    checkBox.setText(caption);
	    // The listener is attached before setChecked, so with defaultChecked true it receives that
	    // initial change.
	    checkBox.setOnCheckedChangeListener(clickCallback);
	    checkBox.setChecked(defaultChecked);
	    bottomLayout.addView(checkBox);
	}
	
	public void addToggleButton(String caption, CompoundButton.OnCheckedChangeListener clickCallback, boolean defaultChecked)  
	{
		ToggleButton button = new ToggleButton(dialogContext);
	    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    buttonCount++;
	    button.setLayoutParams(buttonLayoutParams);
	    button.setText(caption);
	    // The same text for on and off keeps the label fixed while the checked state changes.
	    button.setTextOn(caption);
	    button.setTextOff(caption);
	    button.setOnCheckedChangeListener(clickCallback);
	    button.setChecked(defaultChecked);
	    bottomLayout.addView(button);
	}
	
	public void addRadioButton(String caption, CompoundButton.OnCheckedChangeListener changeCallback) 
	{
	    RadioButton radioButton = new RadioButton(dialogContext);
	    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        radioButton.setLayoutParams(buttonLayoutParams);
        radioButton.setText(caption);
        // Ids follow insertion order, so the first radio button added has id 0.
        radioButton.setId(radioButtonCount);
        radioButtonCount++;
        radioButton.setOnCheckedChangeListener(changeCallback);
	    radiosLayout.addView(radioButton);
	    // Each add checks id 0 again, so the first button stays selected and any earlier choice is
	    // reset.
	    radiosLayout.check(0);
	}
	
	/**
	 * Adds a label, the caption followed by " :", and a spinner to the spinner column, and returns
	 * the spinner so the caller can read or change its selection. It also sets hasSpinner, which
	 * moves the window toward the bottom on the next show.
	 */
	public Spinner addSpinner(String caption, String[] listItems, AdapterView.OnItemSelectedListener itemClickCallback)
	{
		// creating Hint
		TextView spinnerLabel = new TextView(dialogContext);
		LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		spinnerLabel.setLayoutParams(labelLayout);
		spinnerLabel.setText(caption + " :");
		spinnersLayout.addView(spinnerLabel);
		
		// creating spinner
		Spinner itemSpinner = new Spinner(dialogContext);
	    LinearLayout.LayoutParams itemListLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemSpinner.setLayoutParams(itemListLayout);
        ArrayAdapter<String> itemListAdapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_spinner_item, listItems);
        itemListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itemSpinner.setAdapter(itemListAdapter);
        itemSpinner.setOnItemSelectedListener(itemClickCallback);
        itemSpinner.setSelection(0);
        spinnersLayout.addView(itemSpinner);
        hasSpinner = true;
        
        return itemSpinner;
	}
	
	/**
	 * A dismissed dialog shows again with the controls added to it. A visible dialog is left as it
	 * is. Help is hidden while the dialog shows.
	 */
	public void showDialog() {
		// A null dialog is only rebuilt here; a later call shows it.
		if (dialog == null) 
		   createDialog(dialogContext);
		else if (dialog.isShowing() != true) {
			// Resetting the dialog size to fit on the dialog inside the screen
			resetDialogSize();
			dialog.show();
			// Help is hidden only when the dialog actually becomes visible, not when it was
			// already showing.
			dialogActivity.getHelp().setVisibility(false);
		}
	}
	
	/**
	 * The dialog is kept, with its controls, for the next showDialog; isShowing returns false
	 * until then.
	 */
	public void dismissDialog() {
		// hiding the dialog, if showing
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Help comes back only when the dialog was really showing and the top menu still has
			// help turned on.
			if (dialogActivity.getTopMenu().isHelpShowing() == true) 
			    dialogActivity.showHelp();		 
		}
	}
	
	public boolean isShowing() {
		if (dialog != null  ) 
			return dialog.isShowing();
		else
			return false;			
	}
	
	protected DialogInterface.OnCancelListener helpCheckListener() {
		return new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialogActivity.getTopMenu().isHelpShowing() == true)
				    dialogActivity.getHelp().setVisibility(true);
			}
		};
	}
	

	/**
	 * Returns the single checked row of itemList, or -1 (ListView.INVALID_POSITION) when nothing
	 * is checked or the list is not in single-choice mode.
	 */
	public int getSelectedItem() {
		return itemList.getCheckedItemPosition();
	}

	/**
	 * Collects checked rows into a fixed array of 1024 slots. The first entries are the checked
	 * positions in ascending order and the remaining slots stay 0, so positions 1 and 4 checked
	 * give {1, 4, 0, 0, ...}.
	 */
	public int[] getSelectedItems() {
		int[] selected = new int[1024];
		int index = 0;
		SparseBooleanArray checkedPositions = itemList.getCheckedItemPositions();
		// The loop also stops at 1024 entries, so selected is never written past its end.
		for (int i = 0; ((i < checkedPositions.size()) && (i < 1024)); i++) 
			if (checkedPositions.valueAt(i) == true) {
				selected[index] = checkedPositions.keyAt(i);
				index++;
			}
		return selected;
	}

	/**
	 * Sets as many rows as both arrays allow: with five items and two values, rows 0 and 1 are set
	 * and rows 2 to 4 keep their state.
	 */
	public void setSelectedItems(boolean[] itemValues) {
		int max;
		if (itemValues.length <= items.length)
			max = itemValues.length;
		else 
			max = items.length;
		for (int i = 0; i < max; i++)
			itemList.setItemChecked(i, itemValues[i]);
	}
}
