/*
 * Builds a titled, horizontally scrolling strip of thumbnail tiles, one per entry in an
 * A3SContents list, as this view's content. The constructor stores its arguments and then calls
 * ScrollList, which reads the display size from StoreData and sets padding, margins and tile sizes
 * as fractions of it. HomeMenu supplies the focus and touch listeners shared by the title and
 * every tile caption, and builds each image's click listener from the tile index, the list and the
 * flag. When the display height is not above StoreData's small-height threshold, text styles step
 * down one size and the tile row is also wrapped in a vertical ScrollView.
 */
package zaltaro.gui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import belsato.client.R;

import zaltaro.A3SContents;
import zaltaro.MainActivity;
import zaltaro.StoreData;

public class NewDataListLayout extends LinearLayout{
	private Context mainContext;
	private HomeMenu homeMenu;
	private A3SContents dataList;
	private String title;
	private int flag;

	/**
	 * flag is not read here. It is stored and passed unchanged to every tile's click
	 * listener.
	 */
	public NewDataListLayout(
			MainActivity mAct,
			HomeMenu hm,
			A3SContents contents,
			String label,
			int flag
			){
		super(mAct);
		
		this.mainContext = mAct;
		this.homeMenu = hm;
		this.dataList = contents;
		this.title = label;
		this.flag = flag;
		
		// ScrollList must run after the fields are assigned because it reads mainContext,
		// homeMenu, dataList, title and flag. Each call adds a new frame with addView without
		// removing existing children, so a second call would stack a second copy.
		ScrollList();
	}

/**
 * Covers the two-argument setTextAppearance(Context, int) calls, which newer Android API levels
 * deprecate.
 */
@SuppressWarnings("deprecation")
public void ScrollList(){
	// Heights strictly greater than this threshold take the larger text styles. A height equal to
	// it takes the small branch.
	int DISPLAY_HEIGHT_IS_SMALL = StoreData.getDisplayHeightIsSmall();
	int displayHeight = StoreData.getDisplayHeight();
	int displayWidth = StoreData.getDisplayWidth();
	
	//--------------------総合レイアウト--------------------//
	LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	setLayoutParams(baseLayoutParams);
	setGravity(Gravity.CENTER);

	//--------------------  メインフレームレイアウト --------------------//	
	FrameLayout mainFrame = new FrameLayout(mainContext);
	FrameLayout.LayoutParams mainFrameLayoutParams = new FrameLayout.LayoutParams
			(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
	mainFrame.setLayoutParams(mainFrameLayoutParams);
	addView(mainFrame);
	
	//--------------------  メインレイアウト --------------------//
	LinearLayout mainLayout = new LinearLayout(mainContext);
	LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams
			(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
	// Horizontal padding is 1.5% of the width and vertical padding is 1.3% of the height,
	// truncated by the int cast. For example, at 1280x800 this gives (int)19.2 = 19 and (int)10.4
	// = 10 pixels.
	mainLayout.setPadding((int)(displayWidth * 0.015) ,(int)(displayHeight * 0.013), (int)(displayWidth * 0.015),(int)(displayHeight * 0.013));
	mainLayout.setLayoutParams(mainLayoutParams);
	mainLayout.setBackgroundColor(Color.argb(255, 10, 10, 10));
	mainLayout.setOrientation(LinearLayout.VERTICAL);
	mainFrame.addView(mainLayout);

	LinearLayout newContentsTextLayout = new LinearLayout(mainContext);
	LinearLayout.LayoutParams newContentsTextLayoutLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
    newContentsTextLayout.setLayoutParams(newContentsTextLayoutLayoutParams);
    newContentsTextLayout.setGravity(Gravity.LEFT);
    mainLayout.addView(newContentsTextLayout);
		
    TextView newContentsText = new TextView(mainContext);
    LinearLayout.LayoutParams newContentsTextLayoutParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	newContentsText.setLayoutParams(newContentsTextLayoutParams);
	if (displayHeight > DISPLAY_HEIGHT_IS_SMALL) {
		newContentsText.setTextAppearance(mainContext, android.R.style.TextAppearance_Large);	
	} else {
		newContentsText.setTextAppearance(mainContext, android.R.style.TextAppearance_Medium);				
	}
	newContentsText.setPadding((int)(displayWidth * 0.008), (int)(displayHeight * 0.007),(int)(displayWidth * 0.008),(int)(displayHeight * 0.007));
	newContentsText.setText(title);
	newContentsText.setMaxLines(1);
	newContentsText.setHorizontallyScrolling(true);
	// Focusable in touch mode lets a tap give the title focus, so HomeMenu's focus listener fires
	// on touch as well as key navigation.
	newContentsText.setFocusable(true);
	newContentsText.setFocusableInTouchMode(true);
	newContentsText.setEllipsize(TextUtils.TruncateAt.END);
	newContentsText.setOnFocusChangeListener(homeMenu.focusText());
	newContentsText.setOnTouchListener(homeMenu.touchText());
	newContentsTextLayout.addView(newContentsText);
	
	HorizontalScrollView hscroll = new HorizontalScrollView(mainContext);
	LinearLayout.LayoutParams hscrollParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	hscroll.setPadding((int)(displayWidth * 0.015), (int)(displayHeight * 0.007),(int)(displayWidth * 0.015),(int)(displayHeight * 0.007));
	hscroll.setLayoutParams(hscrollParams);
	hscroll.setSmoothScrollingEnabled(true);
	mainLayout.addView(hscroll);

	LinearLayout scrollImageLayout = new LinearLayout(mainContext);
	LinearLayout.LayoutParams scrollImageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
    scrollImageLayout.setLayoutParams(scrollImageLayoutParams);
    scrollImageLayout.setOrientation(LinearLayout.HORIZONTAL);
    scrollImageLayout.setGravity(Gravity.CENTER);
	
    // On taller displays the tile row goes straight into the horizontal scroller. On small ones a
    // vertical ScrollView sits between them, so tiles taller than the remaining space can still be
    // scrolled vertically.
    if (displayHeight > DISPLAY_HEIGHT_IS_SMALL) {
		hscroll.addView(scrollImageLayout);
	} else {
		ScrollView vscroll = new ScrollView(mainContext);
		LinearLayout.LayoutParams vscrollParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		vscroll.setLayoutParams(vscrollParams);
		vscroll.setSmoothScrollingEnabled(true);
		hscroll.addView(vscroll);
		vscroll.addView(scrollImageLayout);
	}
	
	int size = dataList.size();
	// With an empty list no tiles are built, leaving only the title and an empty scroller.
	if(size != 0) {
		// The arrays hold one view per tile. Each LayoutParams object below is created once and
		// shared by every tile, so a change to one affects all of them.
		LinearLayout imageLayout[] = new LinearLayout[size];
		// Tiles are 22% of the display width, with a right margin of 1.5% of the width as the gap
		// between tiles. The last tile uses params2, which has no right margin, so the row ends
		// without a trailing gap. At width 1280 this gives 281-pixel tiles with 19-pixel gaps.
		LinearLayout.LayoutParams imageLayoutLayoutParams1 = new LinearLayout.LayoutParams
				((int)(displayWidth * 0.22),LayoutParams.WRAP_CONTENT);
		imageLayoutLayoutParams1.setMargins(0, (int)(displayHeight * 0.007), (int)(displayWidth * 0.015), (int)(displayHeight * 0.007));
		LinearLayout.LayoutParams imageLayoutLayoutParams2 = new LinearLayout.LayoutParams
				((int)(displayWidth * 0.22),LayoutParams.WRAP_CONTENT);
		imageLayoutLayoutParams2.setMargins(0, (int)(displayHeight * 0.007), 0, (int)(displayHeight * 0.007));
        
        FrameLayout imageTextFrame1[] = new FrameLayout[size];
        FrameLayout.LayoutParams textFrameParams1 = new FrameLayout.LayoutParams
						(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout imageTextFrame2[] = new LinearLayout[size];
        LinearLayout.LayoutParams textFrameParams2 = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView imageText[] = new TextView[size];
		LinearLayout.LayoutParams imageTextLayoutParams = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout imageFrame1[] = new LinearLayout[size];
		LinearLayout.LayoutParams imageFrameParams1 = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout imageFrame2[] = new FrameLayout[size];
        FrameLayout.LayoutParams imageFrameParams2 = new FrameLayout.LayoutParams
						(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);

        ImageView image[] = new ImageView[size];
		// The image is 4 pixels narrower than its tile, matching imageFrame1's 2-pixel left and
		// right padding. Its height is 15% of the width minus 2, matching the 2-pixel bottom
		// padding. At width 1280 this is 277 x 190 pixels.
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams
				(((int)(displayWidth * 0.22)- 4),((int)(displayWidth * 0.15)-2));

		LinearLayout.LayoutParams newTextFrameFrameParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The "new" badge is sized from the display height, not the width. At height 800 it is
		// (int)48.0 x (int)21.6, which is 48 x 21 pixels.
		LinearLayout.LayoutParams newTextLayoutParams = new LinearLayout.LayoutParams
				((int)(displayHeight * 0.060),(int)(displayHeight * 0.027));
		newTextLayoutParams.setMargins((int)(displayWidth * 0.004), (int)(displayHeight * 0.007), 0, 0);

		
		for (int i = 0; i < size; i++) {				
			imageLayout[i] = new LinearLayout(mainContext);
			imageTextFrame1[i] = new FrameLayout(mainContext);
	        imageTextFrame2[i] = new LinearLayout(mainContext);
	        imageFrame1[i] = new LinearLayout(mainContext);
	        imageFrame2[i] = new FrameLayout(mainContext);
	        image[i] = new ImageView(mainContext);
	        imageText[i] = new TextView(mainContext);
	        
	        imageLayout[i].setLayoutParams(imageLayoutLayoutParams1);
	        // Every tile first gets params1. Only the last index is then switched to params2,
	        // which has no right margin.
	        if (i == size-1){
		        imageLayout[size-1].setLayoutParams(imageLayoutLayoutParams2);	        	
	        }
	        imageLayout[i].setOrientation(LinearLayout.VERTICAL);
	        imageLayout[i].setGravity(Gravity.CENTER);
	        scrollImageLayout.addView(imageLayout[i]);
	        
	        imageTextFrame1[i].setLayoutParams(textFrameParams1);
	        // A translucent white outer frame with 2-pixel padding around a translucent dark inner
	        // layout draws a thin light border around the caption. The image uses the same pattern
	        // with imageFrame1 and imageFrame2.
	        imageTextFrame1[i].setBackgroundColor(Color.argb(160, 255, 255, 255));
	        imageTextFrame1[i].setPadding(2, 2, 2, 2);
	        imageTextFrame1[i].setForegroundGravity(Gravity.CENTER);
	        imageLayout[i].addView(imageTextFrame1[i]);
	        
	        imageTextFrame2[i].setLayoutParams(textFrameParams2);
	        imageTextFrame2[i].setGravity(Gravity.CENTER);
	        imageTextFrame2[i].setBackgroundColor(Color.argb(160, 50, 50, 50));
	        imageTextFrame1[i].addView(imageTextFrame2[i]);
	        
	        imageFrame1[i].setLayoutParams(imageFrameParams1);
	        imageFrame1[i].setPadding(2, 0, 2, 2);
	        imageFrame1[i].setBackgroundColor(Color.argb(160, 255, 255, 255));
	        imageFrame1[i].setGravity(Gravity.CENTER);
	        imageLayout[i].addView(imageFrame1[i]);
	        
	        imageFrame2[i].setLayoutParams(imageFrameParams2);
	        imageFrame2[i].setForegroundGravity(Gravity.CENTER);
	        imageFrame2[i].setBackgroundColor(Color.argb(160,0 , 0, 0));
	        imageFrame1[i].addView(imageFrame2[i]);

	        imageText[i].setLayoutParams(imageTextLayoutParams);
			if (displayHeight > DISPLAY_HEIGHT_IS_SMALL) {
				imageText[i].setTextAppearance(mainContext, android.R.style.TextAppearance_Medium);	
			} else {
				imageText[i].setTextAppearance(mainContext, android.R.style.TextAppearance_Small);				
			}
			imageText[i].setPadding(4, 4, 4, 4);
			// Captions are numbered from 1. For example, index 0 with title "Foo" shows "1. Foo".
			imageText[i].setText(Integer.toString(i+1)+". "+ dataList.get(i).getTitle());
			imageText[i].setMaxLines(1);
			imageText[i].setHorizontallyScrolling(true);
			imageText[i].setFocusable(true);
			imageText[i].setFocusableInTouchMode(true);
			imageText[i].setEllipsize(TextUtils.TruncateAt.END);
			imageText[i].setOnFocusChangeListener(homeMenu.focusText());
			imageText[i].setOnTouchListener(homeMenu.touchText());
	        imageTextFrame2[i].addView(imageText[i]);
	        
	        image[i].setLayoutParams(imageLayoutParams);
	        image[i].setPadding(4, 4, 4, 4);
		    // Each tile's bitmap is fetched while the layout is being built, not deferred until
		    // the tile scrolls into view.
		    image[i].setImageBitmap(dataList.get(i).getBitmap(mainContext));
	        // The index i is captured per tile, so the listener knows which list entry was tapped.
	        // The flag is the constructor's value, passed unchanged.
	        image[i].setOnClickListener(homeMenu.showDataDetails(i,dataList,flag));
	        imageFrame2[i].addView(image[i]);

	        LinearLayout newTextFrame = new LinearLayout(mainContext);
	        // These params are shared by every badge frame, so setting the same 8-pixel margins on
	        // each pass changes nothing after the first.
	        newTextFrameFrameParams.setMargins(8, 8, 8, 8);
	        newTextFrame.setLayoutParams(newTextFrameFrameParams);
	        newTextFrame.setGravity(Gravity.LEFT);
	        // Because it is added to the FrameLayout after the image, the badge frame is drawn on
	        // top of the image's top-left area.
	        imageFrame2[i].addView(newTextFrame);

	        ImageView newText = new ImageView(mainContext);
			newText.setLayoutParams(newTextLayoutParams);
			newText.setImageResource(R.drawable.newcontent);
			
			// A badge ImageView is created for every tile but attached only when the entry reports
			// itself as new. Otherwise the overlay frame stays empty.
			if (dataList.get(i).getIsNew()) {
				newTextFrame.addView(newText);
			}
	    }
	}
}

}
