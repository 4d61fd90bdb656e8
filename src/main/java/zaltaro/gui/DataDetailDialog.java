package zaltaro.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import belsato.client.R;

import zaltaro.A3SContents;
import zaltaro.StoreData;
import zaltaro.Utils;

public class DataDetailDialog {
	private Context mainContext;
	private Dialog dialog;
	/**
	 * Created and styled in the constructor but kept out of every layout, and given no listener,
	 * until addDeleteButton runs.
	 */
	private Button deleteButton;
	/**
	 * Kept as a field so that addDeleteButton can append to the button row after construction.
	 */
	private LinearLayout buttonLayout;
	/**
	 * Chooses the label for the date line: FLAG_FAVORITE and FLAG_HISTORY each get their own
	 * label, and any other value gets the release-date label.
	 */
	private int mFlag = 0;
	
	/**
	 * The two callbacks are attached to the Connect and Back buttons as they are. Nothing in this
	 * class dismisses the dialog when either button is clicked, so a callback must call
	 * dismissDialog itself if the dialog should close.
	 */
	public DataDetailDialog(Context ctx, int flag, A3SContents.A3SContent data,
		    View.OnClickListener connectButtonClickCallback, View.OnClickListener backButtonClickCallback)
	{
		mainContext = ctx;
		mFlag = flag;
		
		//表示サイズを保存したクラスから設定取得
		int DISPLAY_HEIGHT_IS_SMALL = StoreData.getDisplayHeightIsSmall();
		float BUTTON_CHARACTER_SIZE = StoreData.getButtonCharacterSize();
		int displayHeight = StoreData.getDisplayHeight();
		int displayWidth = StoreData.getDisplayWidth();
		
		LinearLayout baseLayout = new LinearLayout(mainContext);
		LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
		baseLayout.setLayoutParams(baseLayoutParams);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		
		ScrollView scroll = new ScrollView(mainContext);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 lets the scroll area give up height when space runs short, so the button row
		// added after it stays on screen even with long text.
		scrollParams.weight = 1;
		// Margins scale with the screen. For example, on an 800 by 480 display the left and right
		// margins are 16 px, the top margin is 6 px (6.24 truncated) and the bottom margin is 3 px
		// (3.36 truncated).
		scrollParams.setMargins((int)(0.020 * displayWidth), (int)(0.013 * displayHeight),
			(int)(0.020 * displayWidth), (int)(0.007 * displayHeight));
		scroll.setLayoutParams(scrollParams);
		baseLayout.addView(scroll);
		
		LinearLayout imageLayout = new LinearLayout(mainContext);
		LinearLayout.LayoutParams imageLayoutLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutLayoutParams.setMargins((int)(0.002 * displayWidth), (int)(0.013 * displayHeight),
			(int)(0.002 * displayWidth), (int)(0.007 * displayHeight));
		imageLayout.setLayoutParams(imageLayoutLayoutParams);
		imageLayout.setOrientation(LinearLayout.VERTICAL);
		imageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// A ScrollView holds a single direct child, so every content row is added to imageLayout
		// rather than to scroll.
		scroll.addView(imageLayout);
		
		TextView imageText = new TextView(mainContext);
		LinearLayout.LayoutParams imageTextLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		imageText.setLayoutParams(imageTextLayoutParams);
		imageText.setMinWidth((int)(0.3 * displayWidth));
		imageText.setTextAppearance(mainContext, android.R.style.TextAppearance_Medium);
		imageText.setGravity(Gravity.CENTER_HORIZONTAL);
		imageText.setPadding(0, (int)(0.025 * displayHeight), 0, (int)(0.013 * displayHeight));
		imageText.setText(mainContext.getString(R.string.L_MENU_TITLE) + data.getTitle());
		
		imageLayout.addView(imageText);
		
		LinearLayout imageFrame = new LinearLayout(mainContext);
		LinearLayout.LayoutParams imageFrameParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		imageFrame.setLayoutParams(imageFrameParams);
		imageFrame.setGravity(Gravity.CENTER);
		imageFrame.setPadding((int)(0.008 * displayWidth), (int)(0.013 * displayHeight),
			(int)(0.008 * displayWidth), (int)(0.013 * displayHeight));
		
		imageLayout.addView(imageFrame);
		
		FrameLayout imageFrame2 = new FrameLayout(mainContext);
		FrameLayout.LayoutParams imageFrame2Params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);
		imageFrame2.setLayoutParams(imageFrame2Params);
		// The 4 px padding leaves a strip of this frame's background visible around the image,
		// which acts as a border.
		imageFrame2.setPadding(4, 4, 4, 4);
		// 半透明
		imageFrame2.setBackgroundColor(Color.argb(160, 255, 255, 255));
		
		imageFrame.addView(imageFrame2);
		
		// The image box is half the display height tall and 1.5 times as wide as it is tall. For
		// example, a display height of 480 gives h = 240 and w = 360.
		int h = (int)(0.5 * displayHeight);
		int w = (int)(h * 1.5);
		
		ImageView image = new ImageView(mainContext);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(w,h);
		image.setLayoutParams(imageLayoutParams);
		
		image.setImageBitmap(data.getBitmap(mainContext));
		// The dark background fills any part of the box that the bitmap does not cover.
		image.setBackgroundColor(Color.argb(255, 40, 40, 40));
		
		imageFrame2.addView(image);
		
		TextView description = new TextView(mainContext);
		LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		description.setLayoutParams(descriptionLayoutParams);
		
		//画面サイズに合わせて表示するフォントサイズ変更
		if(displayHeight > DISPLAY_HEIGHT_IS_SMALL){
			description.setTextAppearance(mainContext, android.R.style.TextAppearance_Medium);
		}else{
			description.setTextAppearance(mainContext, android.R.style.TextAppearance_Small);
		}
		
		description.setGravity(Gravity.CENTER_HORIZONTAL);
		description.setPadding((int)(0.008 * displayWidth), (int)(0.013 * displayHeight),
			(int)(0.008 * displayWidth), (int)(0.013 * displayHeight));
		
		description.setText(data.getDescription());
		
		// The description row is added only when its text is not equal to the empty string, so an
		// item without a description leaves no padded blank row.
		if (!description.getText().equals(""))
		{
			imageLayout.addView(description);
		}
		
		TextView copyright = new TextView(mainContext);
		LinearLayout.LayoutParams copyrightLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		copyright.setLayoutParams(copyrightLayoutParams);
		
		//画面サイズに合わせて表示するフォントサイズ変更
		if(displayHeight > DISPLAY_HEIGHT_IS_SMALL){
			copyright.setTextAppearance(mainContext, android.R.style.TextAppearance_Medium);
		}else{
			copyright.setTextAppearance(mainContext, android.R.style.TextAppearance_Small);
		}
		
		copyright.setGravity(Gravity.CENTER_HORIZONTAL);
		copyright.setPadding((int)(0.008 * displayWidth), (int)(0.013 * displayHeight),
			(int)(0.008 * displayWidth), (int)(0.013 * displayHeight));
		
		copyright.setText("(c) " + data.getCopyright());
		
		if (!copyright.getText().equals("(c) "))
		{
			imageLayout.addView(copyright);
		}
		
		TextView releaseDate = new TextView(mainContext);
		LinearLayout.LayoutParams releaseDateLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		releaseDate.setLayoutParams(releaseDateLayoutParams);
		
		//画面サイズに合わせて表示するフォントサイズ変更
		if(displayHeight > DISPLAY_HEIGHT_IS_SMALL){
			releaseDate.setTextAppearance(mainContext, android.R.style.TextAppearance_Medium);
		}else{
			releaseDate.setTextAppearance(mainContext, android.R.style.TextAppearance_Small);
		}
		
		releaseDate.setGravity(Gravity.CENTER_HORIZONTAL);
		releaseDate.setPadding((int)(0.008 * displayWidth), (int)(0.013 * displayHeight),
			(int)(0.008 * displayWidth), (int)(0.013 * displayHeight));
		
		// Each branch appends data.getDate() to a different label. The date row itself is added in
		// every case.
		if (mFlag == Utils.FLAG_FAVORITE)
		{
			releaseDate.setText(mainContext.getText(R.string.L_MENU_FAVORITE_DATE) + data.getDate());		
		}
		else if (mFlag == Utils.FLAG_HISTORY)
		{
			releaseDate.setText(mainContext.getText(R.string.L_MENU_HISTORY_DATE) + data.getDate());		
		}
		else
		{
			releaseDate.setText(mainContext.getText(R.string.L_MENU_RELEASE_DATE) + data.getDate());
		}
		
		imageLayout.addView(releaseDate);
		
		// 際下部のボタンレイアウト
		buttonLayout = new LinearLayout(mainContext);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.setMargins((int)(0.015 * displayWidth),
			(int)(0.007 * displayHeight), (int)(0.015 * displayWidth),(int)(0.013 * displayHeight));
		buttonLayout.setLayoutParams(buttonLayoutParams);
		// Centring keeps the buttons grouped in the middle when their combined width is smaller
		// than the row.
		buttonLayout.setGravity(Gravity.CENTER);
		//ルートレイアウトへ
		baseLayout.addView(buttonLayout);
		//接続ボタン
		Button ConnectButton = new Button(mainContext);
		LinearLayout.LayoutParams okButtonLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		// All three buttons have weight 1, so they share the row's spare width equally. When
		// addDeleteButton adds the third one later, the row reflows to split that width three
		// ways.
		okButtonLayoutParams.weight = 1;
		ConnectButton.setLayoutParams(okButtonLayoutParams);
		ConnectButton.setText(R.string.L_CONNECT);
		// The stored size is applied as raw pixels, so density scaling is not applied a second
		// time.
		ConnectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
		ConnectButton.setOnClickListener(connectButtonClickCallback);
		buttonLayout.addView(ConnectButton);
		//戻るボタン
		Button backButton = new Button(mainContext);
		LinearLayout.LayoutParams backHomeButtonLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		backHomeButtonLayoutParams.weight = 1;
		backButton.setLayoutParams(backHomeButtonLayoutParams);
		backButton.setText(R.string.L_BACK);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
		backButton.setOnClickListener(backButtonClickCallback);
		buttonLayout.addView(backButton);
		//削除ボタン
		deleteButton = new Button(mainContext);
		LinearLayout.LayoutParams deleteButtonLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		deleteButtonLayoutParams.weight = 1;
		deleteButton.setLayoutParams(deleteButtonLayoutParams);
		deleteButton.setText(R.string.L_MENU_DELETE);
		deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
		
		// The dialog is created only after the view tree is complete and then uses baseLayout as
		// its content. Later changes, such as adding the delete button, therefore show up in the
		// live dialog.
		dialog = new Dialog(mainContext);
		dialog.setTitle(R.string.L_MENU_DETAIL_DATA);
		dialog.setContentView(baseLayout);
	}
	
	public void showDialog()
	{
		dialog.show();
	}
	
	public void dismissDialog()
	{
		dialog.dismiss();
	}
	
	/**
	 * Appends the delete button at the end of the row, after Connect and Back. Call this at most
	 * once, because Android's addView throws when the button already has a parent.
	 */
	public void addDeleteButton(View.OnClickListener clickCallback)
	{
		buttonLayout.addView(deleteButton);
		deleteButton.setOnClickListener(clickCallback);
	}
}
