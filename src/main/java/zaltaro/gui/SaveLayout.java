/*
 * Builds a full-screen waiting screen shown while data is saved: a dark grey background with the
 * app logo and a "saving" message stacked and centred. The logo's height comes from the window's
 * display metrics, not from StoreData. Everything is built in the constructor, and the class holds
 * no further behaviour.
 */
package zaltaro.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belsato.client.R;

import zaltaro.MainActivity;

public class SaveLayout extends LinearLayout {
        private ImageView logoImage;
        private TextView saveWaitMessageText;
        
        public SaveLayout(MainActivity mAct, Context ctx) {
                super(ctx);

                this.setBackgroundColor(Color.argb(255, 60, 60, 60));
                
                // Metrics come from the default display, so heightPixels is the whole display
                // height, not the space this view is given.
                WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                
                LinearLayout baseLayout = new LinearLayout(ctx);
                LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		baseLayout.setLayoutParams(baseLayoutParams);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setGravity(Gravity.CENTER);

		//App Logo
		logoImage = new ImageView(ctx);
		// The logo height is 70% of the display height and its width wraps the image. For example,
		// an 800-pixel-tall display gives a 560-pixel logo.
		LinearLayout.LayoutParams logoLayout = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.WRAP_CONTENT,
		                (int)(displayMetrics.heightPixels * 0.7));
		logoLayout.gravity = Gravity.CENTER;
		logoLayout.setMargins(10, 0, 10, 0);
		logoImage.setLayoutParams(logoLayout);
		logoImage.setImageResource(R.drawable.logo);
		baseLayout.addView(logoImage);

		//Save Wait message
		saveWaitMessageText = new TextView(ctx);
		LinearLayout.LayoutParams saveWaitMessageLayout = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.WRAP_CONTENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT);
		saveWaitMessageLayout.gravity = Gravity.CENTER;
		saveWaitMessageText.setLayoutParams(saveWaitMessageLayout);
		// Multi-line mode lets a long saving message wrap instead of being cut to one line.
		saveWaitMessageText.setSingleLine(false);
		saveWaitMessageText.setText(R.string.L_SAVING_DATA);
		saveWaitMessageText.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
		baseLayout.addView(saveWaitMessageText);

                // The finished column is attached as this view's single child, only after all its
                // children are set up.
                this.addView(baseLayout);
        }
}
