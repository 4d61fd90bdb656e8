/*
 * Wraps an Android Dialog that shows a title, a message and two equal-width yes/no buttons, each
 * running the listener passed in. The constructor stores its arguments and builds the dialog at
 * once but does not show it. showDialog displays it and dismissDialog closes it. Sizes come from
 * StoreData. The buttons run only the supplied listeners, so closing the dialog after a press is
 * left to those listeners or to dismissDialog.
 */
package zaltaro.gui;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import belsato.client.R;

import zaltaro.StoreData;

public class YesNoDialog{
	private Context mainContext;
	private Dialog dialog;
	private Button yesButton;
	private Button noButton;
	private String title;
	private String texts;
	private View.OnClickListener buttonClickCallback1;
	private View.OnClickListener buttonClickCallback2;
	private LinearLayout buttonLayout;
	
	public YesNoDialog(
			Context ctx,
			String dialogTitle,
			String txt,
			View.OnClickListener clickCallback1,
			View.OnClickListener clickCallback2
	){
		this.mainContext = ctx;
		this.title = dialogTitle;
		this.texts = txt;
		this.buttonClickCallback1 = clickCallback1;
		this.buttonClickCallback2 = clickCallback2;
		
		this.createDialog();
	}
	
	public void createDialog() {
		// Display heights strictly above this threshold get the medium text style for the message.
		// Otherwise it uses the small style.
		int DISPLAY_HEIGHT_IS_SMALL = StoreData.getDisplayHeightIsSmall();
		float BUTTON_CHARACTER_SIZE = StoreData.getButtonCharacterSize();	
		int displayHeight = StoreData.getDisplayHeight();
		int displayWidth = StoreData.getDisplayWidth();
		
		//--------------------総合レイアウト--------------------//
		LinearLayout baseLayout = new LinearLayout(this.mainContext);
		LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		baseLayout.setLayoutParams(baseLayoutParams);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		
	    TextView text = new TextView(mainContext);
	    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		text.setLayoutParams(textLayoutParams);
		// The message is at least 30% of the display width wide, for example 384 pixels at width
		// 1280, so short texts don't produce a very narrow dialog.
		text.setMinWidth((int)(displayWidth * 0.3));
		if (displayHeight > DISPLAY_HEIGHT_IS_SMALL) {
			text.setTextAppearance(mainContext, android.R.style.TextAppearance_Medium);	
		} else {
			text.setTextAppearance(mainContext, android.R.style.TextAppearance_Small);				
		}
		text.setPadding((int)(displayWidth * 0.015), (int)(displayHeight * 0.013), (int)(displayWidth * 0.015),(int)(displayHeight * 0.013));
		text.setText(texts);
		baseLayout.addView(text);

				
		//--------------------ボタンレイアウト--------------------//
		this.buttonLayout = new LinearLayout(mainContext);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		this.buttonLayout.setLayoutParams(buttonLayoutParams);
		this.buttonLayout.setPadding((int)(displayWidth * 0.008), (int)(displayHeight * 0.007),(int)(displayWidth * 0.008),(int)(displayHeight * 0.013));
		this.buttonLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		baseLayout.addView(this.buttonLayout);

		//--------------------「はい」ボタン--------------------//
		this.yesButton = new Button(mainContext);
		LinearLayout.LayoutParams yesButtonLayoutParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both buttons have weight 1 in the row, which is horizontal by default, so they split the
		// width evenly.
		yesButtonLayoutParams.weight = 1.0f;		
		this.yesButton.setLayoutParams(yesButtonLayoutParams);
		this.yesButton.setText(R.string.L_YES);
		// The size is in raw pixels taken from StoreData, so it is not scaled by the user's
		// font-size setting.
		this.yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);		
		this.yesButton.setOnClickListener(buttonClickCallback1);
		this.buttonLayout.addView(yesButton);		

		//--------------------「いいえ」ボタン--------------------//
		this.noButton = new Button(mainContext);
		LinearLayout.LayoutParams backHomeButtonLayoutParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		backHomeButtonLayoutParams.weight = 1.0f;		
		this.noButton.setLayoutParams(backHomeButtonLayoutParams);
		this.noButton.setText(R.string.L_NO);
		this.noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
		this.noButton.setOnClickListener(buttonClickCallback2);
		this.buttonLayout.addView(noButton);
		
		// Each call creates a new Dialog and replaces any earlier one held in this field.
		this.dialog = new Dialog(this.mainContext);
		this.dialog.setTitle(this.title);
		this.dialog.setContentView(baseLayout);
	}
	
	public void showDialog(){
		// A dialog that is already visible is not shown again, so repeated calls don't stack. A
		// null dialog is rebuilt here but not shown in the same call.
		if (this.dialog == null) {
			this.createDialog();
		} else if (!this.dialog.isShowing()) {
			this.dialog.show();
		}
	}
	
	public boolean isShowing() {
		// Reports false when no dialog exists, instead of failing.
		return (this.dialog != null ? this.dialog.isShowing() : false);
	}
	
	public void dismissDialog(){
		this.dialog.dismiss();
	}
	
	public void deleteButton(){
		// Only the two buttons are removed. The row remains, with its padding, below the message.
		this.buttonLayout.removeView(this.yesButton);
		this.buttonLayout.removeView(this.noButton);
	}
	
}
