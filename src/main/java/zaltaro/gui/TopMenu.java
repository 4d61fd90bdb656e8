/*
 * Builds a horizontal top bar with the app icon, the app name stretched across the free width, a
 * Menu button and a Help toggle. Both button listeners come from the caller. Both buttons start
 * GONE, and showMenuButton and hideMenuButton change their visibility together, so isShowing
 * checks only the Menu button. Most accessors are synchronized on the instance; isHelpShowing and
 * onLayout are not.
 */
package zaltaro.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import belsato.client.R;

import zaltaro.MainActivity;

public class TopMenu extends LinearLayout
{
	private ImageView iconImage;
	private TextView appNameText;
	private Button openMenuButton;
	private ToggleButton openHelpButton;
	
	// コンストラクタ
	public TopMenu(
			MainActivity mAct,
			Context ctx,
			View.OnClickListener menuClickCallback,
			CompoundButton.OnCheckedChangeListener helpClickCallback){
		super(ctx);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundColor(Color.argb(127, 0, 0, 0));

		//App Icon
		iconImage = new ImageView(ctx);
		LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		iconLayout.gravity = Gravity.LEFT | Gravity.FILL;
		iconLayout.setMargins(10, 0, 10, 0);
		iconImage.setLayoutParams(iconLayout);
		iconImage.setImageResource(R.drawable.ic_launcher);
		this.addView(iconImage);


		//App Name
		appNameText = new TextView(ctx);
		LinearLayout.LayoutParams appNameLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 gives the name all leftover width, which pushes both buttons to the right edge.
		appNameLayout.weight = 1.0f;
		appNameText.setLayoutParams(appNameLayout);
		appNameText.setGravity(Gravity.CENTER_VERTICAL);
		appNameText.setText(R.string.app_name);
		appNameText.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		this.addView(appNameText);


		//Menu Button
		openMenuButton = new Button(ctx);
		LinearLayout.LayoutParams openMenuLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		openMenuLayout.gravity = Gravity.CENTER_VERTICAL;
		openMenuLayout.setMargins(10, 0, 10, 0);
		openMenuButton.setLayoutParams(openMenuLayout);
		openMenuButton.setText(R.string.L_MENU);
		openMenuButton.setOnClickListener(menuClickCallback);
		// API level 11 and above use the normal medium text style. Level 10 and below use the
		// inverse medium style instead.
		if(Build.VERSION.SDK_INT > 10)
		{
			openMenuButton.setTextAppearance(ctx,android.R.style.TextAppearance_Medium);
		}
		else
		{
			openMenuButton.setTextAppearance(ctx,android.R.style.TextAppearance_Medium_Inverse);
		}
		this.addView(openMenuButton);
		// GONE is set after adding, so the button takes no space in the bar until showMenuButton
		// is called.
		openMenuButton.setVisibility(View.GONE);


		//Help Button
		openHelpButton = new ToggleButton(ctx);
		LinearLayout.LayoutParams openHelpLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		openHelpLayout.gravity = Gravity.CENTER_VERTICAL;
		openHelpLayout.setMargins(0, 0, 0, 0);
		openHelpButton.setLayoutParams(openHelpLayout);
		openHelpButton.setText(R.string.L_HELP);
		// The on and off texts are both set to the same help label, so the toggle's caption stays
		// the same when checked.
		openHelpButton.setTextOff(mAct.getString(R.string.L_HELP));
		openHelpButton.setTextOn(mAct.getString(R.string.L_HELP));
		openHelpButton.setOnCheckedChangeListener(helpClickCallback);
		if(Build.VERSION.SDK_INT > 10)
		{
			openHelpButton.setTextAppearance(ctx,android.R.style.TextAppearance_Medium);
		}
		else
		{
			openHelpButton.setTextAppearance(ctx,android.R.style.TextAppearance_Medium_Inverse);
		}
		this.addView(openHelpButton);
		openHelpButton.setVisibility(View.GONE);
	}

	// 表示メソッド
	public synchronized void showMenuButton()
	{
		this.openMenuButton.setVisibility(View.VISIBLE);
		this.openHelpButton.setVisibility(View.VISIBLE);
	}

	// 非表示メソッド
	public synchronized void hideMenuButton()
	{
		this.openMenuButton.setVisibility(View.GONE);
		this.openHelpButton.setVisibility(View.GONE);
	}

	// 表示確認メソッド
	public synchronized boolean isShowing()
	{
		// Only the Menu button is checked. This holds for both buttons because the show and hide
		// methods always change them together.
		return (this.openMenuButton.getVisibility() == View.VISIBLE) ? true : false;
	}

	// HELPボタン有効化メソッド
	public synchronized void setHelpButtonEnabled(boolean value)
	{
		// This changes only whether the toggle responds to taps. Its visibility is unaffected.
		this.openHelpButton.setEnabled(value); 
	}

	// HELPボタン状態取得メソッド
	public synchronized boolean isHelpButtonEnabled()
	{
		return this.openHelpButton.isEnabled();
	}

	// HELPボタンのチェック状態設定メソッド
	public synchronized void setMenuButtonsCheck(boolean value)
	{
		// Changing the checked state from code invokes helpClickCallback, as a user tap would,
		// whenever the state actually changes.
		this.openHelpButton.setChecked(value);
	}

	// HELPメニューの状態取得メソッド
	public boolean isHelpShowing()
	{
		return this.openHelpButton.isChecked();
	}

	// レイアウト時に実行されるべきメソッド
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// This only delegates to LinearLayout's normal layout pass.
		super.onLayout(changed, l, t, r, b);
	}
}
