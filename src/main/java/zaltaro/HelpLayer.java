/*
 * Shows an overlay of control hints over the client's screen, in one of two forms chosen once in
 * the constructor. If 128dp is taller than a third of the window, the form is a translucent
 * scrolling list of icon-and-text rows (SimpleHelp). Otherwise it is four floating outlined
 * balloons (HelpBalloon, each drawing a BalloonShape under a MyTextView). createLayout builds
 * menuFrame and the chosen form's views, so it must run before setVisibility, updateHelp,
 * updateSimpleHelp, updateBalloons or isSimpleShowing. updateHelp sets texts for the current
 * control and navigation mode and then calls MainActivity.updateHelpBalloon; updateBalloons
 * rebuilds each balloon outline from its measured text height. Releasing or cancelling a touch on
 * a balloon asks the activity to hide the help.
 */
package zaltaro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import belsato.client.R;

/**
 * Holds the whole help overlay; most fields stay null until createLayout fills them, and which
 * ones get filled depends on isSimpleMode.
 */
public class HelpLayer 
{
    // this layer's parent
    private MainActivity clientActivity;
    /**
     * Context used to construct every view in this layer and its inner classes.
     */
    private Context context;
    
    // instance variables
    private int buttonSize;
    /**
     * Window height in pixels; decides simple mode and places the side balloons near half height.
     */
    private int windowHeight;
    /**
     * Set by helpInit on the first show; hiding only fades out once this is true.
     */
    private boolean isInitialized = false;  
    /**
     * Fixed in the constructor; in normal mode only the balloon fields are created, in simple mode
     * only the Simple fields and the scroll list.
     */
    private boolean isSimpleMode = false;  
    /**
     * Root of the overlay returned by createLayout; null before that call, so the methods that
     * touch it depend on createLayout having run.
     */
    private FrameLayout menuFrame;
    /**
     * Kept as a field because drivingHelpCheck moves it when the driving mode changes; the right
     * and top frames are locals in createLayout.
     */
    private FrameLayout leftHelpFrame;
    /**
     * Kept as a field so updateHelp can put the bottom balloon back at bottom-centre.
     */
    private FrameLayout bottomHelpFrame;
    private HelpBalloon topHelp;
    private HelpBalloon rightHelp;
    private HelpBalloon leftHelp;
    private HelpBalloon bottomHelp;
    /**
     * Row objects are built once and re-added to helpListSimple on each updateSimpleHelp.
     */
    private SimpleHelp topHelpSimple;
    private SimpleHelp rightHelpSimple;
    private SimpleHelp leftHelpSimple;
    private SimpleHelp bottomHelpSimple;
    /**
     * Vertical list inside helpScrollSimple that holds the rows currently shown.
     */
    private LinearLayout helpListSimple;
    private ScrollView helpScrollSimple;

    // animations
    private final float fromAlpha = 0.0f;
    /**
     * Alpha 0 is fully transparent and 1 fully opaque; appear goes from the first to the second
     * and disAppear the other way.
     */
    private final float toAlpha   = 1.0f;
    /**
     * One animation instance each, reused for every show and hide.
     */
    private AlphaAnimation appear;
    private AlphaAnimation disAppear;

    // constructor
    public HelpLayer(MainActivity clientActivity_in, Context context_in, int windowHeight_in)
    {
        clientActivity = clientActivity_in;
        context = context_in;
        windowHeight = windowHeight_in;
        
        // Converts 128dp to pixels with rounding: at density 2.0, 128 * 2 + 0.5 = 256.5, giving
        // 256. With an integer window height of 720, 720 / 3 = 240 and 256 > 240, so simple mode
        // is chosen; at 800 the threshold is 266 and balloons are used.
        buttonSize = (int) (128 * this.clientActivity.getResources().getDisplayMetrics().density + 0.5f);
        if(buttonSize > windowHeight / 3)
        {
            isSimpleMode = true;
        }

        // Both fades last 250 ms.
        appear = new AlphaAnimation(fromAlpha, toAlpha);
        appear.setDuration(250);
        disAppear = new AlphaAnimation(toAlpha, fromAlpha);
        disAppear.setDuration(250);
    }

    /**
     * Re-applies full-screen, top-left parameters to menuFrame; menuFrame must already exist,
     * which createLayout ensures.
     */
    private void helpInit()
    {
        // constant layout
        FrameLayout.LayoutParams menuFrameLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        menuFrameLayout.gravity = Gravity.LEFT | Gravity.TOP;
        menuFrameLayout.setMargins(0, 0, 0, 0);
        menuFrame.setLayoutParams(menuFrameLayout);
        
        isInitialized = true;
    }
    
    /**
     * Shows or hides the whole overlay with a fade, using INVISIBLE so the frame keeps its place
     * in the parent layout.
     */
    public void setVisibility(boolean visible)
    {
        if(visible)
        {
            // The first show runs helpInit once.
            if(!isInitialized) helpInit();
            // Fades in only when the frame is not already visible, so repeated show calls do not
            // restart the animation.
            if(menuFrame.getVisibility() != View.VISIBLE)
            {
                menuFrame.startAnimation(appear);
            }
            menuFrame.setVisibility(View.VISIBLE);
        }
        else
        {
            // Fades out only from the visible state and only after the first show; otherwise it
            // just sets the state.
            if((menuFrame.getVisibility() == View.VISIBLE) && isInitialized)
            {
                menuFrame.startAnimation(disAppear);
            }
            menuFrame.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * In simple mode it hands off to updateSimpleHelp. In normal mode it hides all four balloons,
     * then sets texts, width and pointer position and shows only the balloons that suit the
     * userControl and navigationMode pair. A combination that matches no case leaves every balloon
     * hidden.
     */
    public void updateHelp(int userControl, int navigationMode)
    {
        if(isSimpleMode)
        {
            updateSimpleHelp(userControl, navigationMode);
        }
        else
        {
            // Hiding everything first is what keeps the script and no-control cases down to the
            // top balloon alone.
            topHelp.setVisibility(false);
            rightHelp.setVisibility(false);
            leftHelp.setVisibility(false);
            bottomHelp.setVisibility(false);
            
            if(userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL)
            {
                // Script mode shows only the top balloon, so the bottom frame's position is left
                // as it is.
                if(navigationMode != Utils.UCW_NOTIFY_NAVIGATION_SCRIPT)
                {
                    FrameLayout.LayoutParams bottomHelpPosition = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    bottomHelpPosition.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    bottomHelpPosition.setMargins(0, 0, 0, 0);
                    this.bottomHelpFrame.setLayoutParams(bottomHelpPosition);
                }
                
                // Each setText call below also hides that balloon's text until updateBalloon runs
                // again.
                switch(navigationMode)
                {
                    case Utils.UCW_NOTIFY_NAVIGATION_FREE:
                        topHelp.setText(R.string.L_HELP_FREE_TOP);
                        rightHelp.setText(R.string.L_HELP_FREE_RIGHT);
                        leftHelp.setText(R.string.L_HELP_FREE_LEFT);
                        bottomHelp.setText(R.string.L_HELP_FREE_ROTATE);
                        // False puts the left balloon at its lower position.
                        drivingHelpCheck(false);
                        topHelp.setWidth(buttonSize * 2);
                        // 0.5 + 0.5 is 1.0, so with buttonSize 200 the top balloon is 400 wide
                        // with its pointer at x = 200, the middle of the balloon.
                        topHelp.setCursorPosition((int)(buttonSize * (0.5 + 0.5)));
                        topHelp.setVisibility(true);
                        rightHelp.setVisibility(true);
                        leftHelp.setVisibility(true);
                        bottomHelp.setVisibility(true);
                        break;
                    case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
                        topHelp.setText(R.string.L_HELP_TRAVEL_TOP);
                        rightHelp.setText(R.string.L_HELP_TRAVEL_RIGHT);
                        leftHelp.setText(R.string.L_HELP_TRAVEL_LEFT);
                        bottomHelp.setText(R.string.L_HELP_TRAVEL);
                        drivingHelpCheck(false);
                        // Width 1.4 times buttonSize with the pointer at 0.7 times, again the
                        // middle: buttonSize 200 gives width 280 and pointer 140. The width
                        // applies to the layout at once, but the pointer only moves when
                        // updateBalloon builds a new shape.
                        topHelp.setWidth((int)(buttonSize * 1.4));
                        topHelp.setCursorPosition((int)(buttonSize * 0.7));
                        topHelp.setVisibility(true);
                        rightHelp.setVisibility(true);
                        leftHelp.setVisibility(true);
                        bottomHelp.setVisibility(true);
                        break;
                    case Utils.UCW_NOTIFY_NAVIGATION_FLY:
                        topHelp.setText(R.string.L_HELP_FLY_TOP);
                        rightHelp.setText(R.string.L_HELP_FLY_RIGHT);
                        leftHelp.setText(R.string.L_HELP_FLY_LEFT);
                        bottomHelp.setText(R.string.L_HELP_FLY);
                        drivingHelpCheck(false);
                        topHelp.setWidth((int)(buttonSize * 1.4));
                        topHelp.setCursorPosition((int)(buttonSize * 0.7));
                        topHelp.setVisibility(true);
                        rightHelp.setVisibility(true);
                        leftHelp.setVisibility(true);
                        bottomHelp.setVisibility(true);
                        break;
                    case Utils.UCW_NOTIFY_NAVIGATION_DRIVE:
                        topHelp.setText(R.string.L_HELP_DRIVE_TOP);
                        rightHelp.setText(R.string.L_HELP_DRIVE_RIGHT);
                        leftHelp.setText(R.string.L_HELP_DRIVE_LEFT);
                        bottomHelp.setText(R.string.L_HELP_DRIVE);
                        // Driving is the only mode that raises the left balloon, by buttonSize /
                        // 4.
                        drivingHelpCheck(true);
                        topHelp.setWidth((int)(buttonSize * 1.4));
                        topHelp.setCursorPosition((int)(buttonSize * 0.7));
                        topHelp.setVisibility(true);
                        rightHelp.setVisibility(true);
                        leftHelp.setVisibility(true);
                        bottomHelp.setVisibility(true);
                        break;
                    case Utils.UCW_NOTIFY_NAVIGATION_WALK:
                        topHelp.setText(R.string.L_HELP_WALK_TOP);
                        rightHelp.setText(R.string.L_HELP_WALK_RIGHT);
                        leftHelp.setText(R.string.L_HELP_WALK_LEFT);
                        bottomHelp.setText(R.string.L_HELP_WALK);
                        drivingHelpCheck(false);
                        topHelp.setWidth((int)(buttonSize * 1.4));
                        topHelp.setCursorPosition((int)(buttonSize * 0.7));
                        topHelp.setVisibility(true);
                        rightHelp.setVisibility(true);
                        leftHelp.setVisibility(true);
                        bottomHelp.setVisibility(true);
                        break;
                    // Script mode uses only the top balloon; the others stay hidden from the reset
                    // above.
                    case Utils.UCW_NOTIFY_NAVIGATION_SCRIPT:
                        topHelp.setText(R.string.L_HELP_SCRIPT_TOP);
                        topHelp.setWidth((int)(buttonSize * 1.4));
                        topHelp.setCursorPosition((int)(buttonSize * 0.7));
                        topHelp.setVisibility(true);
                        break;
                    // An unknown navigation mode leaves all four balloons hidden.
                    default:
                        break;
                }
            }
            else if(userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_NOCONTROL)
            {
                // Without control only the top balloon is shown, sized like the non-free modes.
                topHelp.setText(R.string.L_HELP_NOCONTROL_TOP);
                topHelp.setWidth((int)(buttonSize * 1.4));
                topHelp.setCursorPosition((int)(buttonSize * 0.7));
                topHelp.setVisibility(true);
            }
            else if(userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_NOCONTROL)
            {
                topHelp.setText(R.string.L_HELP_NOCONTROL_TOP);
                topHelp.setWidth((int)(buttonSize * 1.4));
                topHelp.setCursorPosition((int)(buttonSize * 0.7));
                topHelp.setVisibility(true);
            }
            
            // Notifies the activity through a static call after the balloon contents have changed.
            MainActivity.updateHelpBalloon();
        }
    }
    
    /**
     * Sets the left balloon's top margin to windowHeight / 2 - 10 plus a quarter (driving) or half
     * (otherwise) of buttonSize. With windowHeight 1000 and buttonSize 200 that is 540 for driving
     * and 590 otherwise. windowHeight / 2 is integer division, so 1001 also gives 500.
     */
    private void drivingHelpCheck(boolean isDriving)
    {
        if(isDriving)
        {
            FrameLayout.LayoutParams leftHelpPosition = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leftHelpPosition.gravity = Gravity.LEFT | Gravity.TOP;
            leftHelpPosition.setMargins(10, Math.round(windowHeight / 2) - 10 + buttonSize / 4, 10, 0);
            this.leftHelpFrame.setLayoutParams(leftHelpPosition);
        }
        else
        {
            FrameLayout.LayoutParams leftHelpPosition = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leftHelpPosition.gravity = Gravity.LEFT | Gravity.TOP;
            // The non-driving margin is the same as the one createLayout sets first.
            leftHelpPosition.setMargins(10, Math.round(windowHeight / 2) - 10 + buttonSize / 2, 10, 0);
            this.leftHelpFrame.setLayoutParams(leftHelpPosition);
        }
    }
    
    /**
     * Rebuilds every balloon's outline to fit its current text; balloons exist only in normal
     * mode, so simple mode does nothing. The text heights come from MyTextView.onSizeChanged, so
     * the texts must have been laid out first or they count as 0.
     */
    public void updateBalloons()
    {
        if(!isSimpleMode)
        {
            topHelp.updateBalloon();
            rightHelp.updateBalloon();
            leftHelp.updateBalloon();
            bottomHelp.updateBalloon();
        }
    }

    /**
     * Clears the list and then adds rows in the order top, left, right, bottom for the current
     * mode. The same row views are reused, and a view can have only one parent, so removeAllViews
     * must come first or addView would fail on the second call.
     */
    public void updateSimpleHelp(int userControl, int navigationMode)
    {
        helpListSimple.removeAllViews();
            
        if(userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL)
        {                
            switch(navigationMode)
            {
                case Utils.UCW_NOTIFY_NAVIGATION_FREE:
                    topHelpSimple.setText(R.string.L_HELP_FREE_TOP);
                    rightHelpSimple.setText(R.string.L_HELP_FREE_RIGHT);
                    leftHelpSimple.setText(R.string.L_HELP_FREE_LEFT);
                    bottomHelpSimple.setText(R.string.L_HELP_FREE_ROTATE);
                    // Only the left row's icon changes with the mode: driving uses
                    // controllerleftright and the other modes use gamecontroller. The right and
                    // bottom icons are set once in createSimpleLayout.
                    leftHelpSimple.setImage(R.drawable.gamecontroller);
                    helpListSimple.addView(topHelpSimple.getLayout());
                    helpListSimple.addView(leftHelpSimple.getLayout());
                    helpListSimple.addView(rightHelpSimple.getLayout());
                    helpListSimple.addView(bottomHelpSimple.getLayout());
                    break;
                case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
                    topHelpSimple.setText(R.string.L_HELP_TRAVEL_TOP);
                    rightHelpSimple.setText(R.string.L_HELP_TRAVEL_RIGHT);
                    leftHelpSimple.setText(R.string.L_HELP_TRAVEL_LEFT);
                    bottomHelpSimple.setText(R.string.L_HELP_TRAVEL);
                    leftHelpSimple.setImage(R.drawable.gamecontroller);
                    helpListSimple.addView(topHelpSimple.getLayout());
                    helpListSimple.addView(leftHelpSimple.getLayout());
                    helpListSimple.addView(rightHelpSimple.getLayout());
                    helpListSimple.addView(bottomHelpSimple.getLayout());
                    break;
                case Utils.UCW_NOTIFY_NAVIGATION_FLY:
                    topHelpSimple.setText(R.string.L_HELP_FLY_TOP);
                    rightHelpSimple.setText(R.string.L_HELP_FLY_RIGHT);
                    leftHelpSimple.setText(R.string.L_HELP_FLY_LEFT);
                    bottomHelpSimple.setText(R.string.L_HELP_FLY);
                    leftHelpSimple.setImage(R.drawable.gamecontroller);
                    helpListSimple.addView(topHelpSimple.getLayout());
                    helpListSimple.addView(leftHelpSimple.getLayout());
                    helpListSimple.addView(rightHelpSimple.getLayout());
                    helpListSimple.addView(bottomHelpSimple.getLayout());
                    break;
                case Utils.UCW_NOTIFY_NAVIGATION_DRIVE:
                    topHelpSimple.setText(R.string.L_HELP_DRIVE_TOP);
                    rightHelpSimple.setText(R.string.L_HELP_DRIVE_RIGHT);
                    leftHelpSimple.setText(R.string.L_HELP_DRIVE_LEFT);
                    bottomHelpSimple.setText(R.string.L_HELP_DRIVE);
                    leftHelpSimple.setImage(R.drawable.controllerleftright);
                    helpListSimple.addView(topHelpSimple.getLayout());
                    helpListSimple.addView(leftHelpSimple.getLayout());
                    helpListSimple.addView(rightHelpSimple.getLayout());
                    helpListSimple.addView(bottomHelpSimple.getLayout());
                    break;
                case Utils.UCW_NOTIFY_NAVIGATION_WALK:
                    topHelpSimple.setText(R.string.L_HELP_WALK_TOP);
                    rightHelpSimple.setText(R.string.L_HELP_WALK_RIGHT);
                    leftHelpSimple.setText(R.string.L_HELP_WALK_LEFT);
                    bottomHelpSimple.setText(R.string.L_HELP_WALK);
                    leftHelpSimple.setImage(R.drawable.gamecontroller);
                    helpListSimple.addView(topHelpSimple.getLayout());
                    helpListSimple.addView(leftHelpSimple.getLayout());
                    helpListSimple.addView(rightHelpSimple.getLayout());
                    helpListSimple.addView(bottomHelpSimple.getLayout());
                    break;
                // Script mode lists only the top row.
                case Utils.UCW_NOTIFY_NAVIGATION_SCRIPT:
                    topHelpSimple.setText(R.string.L_HELP_SCRIPT_TOP);
                    helpListSimple.addView(topHelpSimple.getLayout());
                    break;
                // An unknown navigation mode leaves the list empty.
                default:
                    break;
            }
        }
        else if(userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_NOCONTROL)
        {
            // Without control only the top row is listed.
            topHelpSimple.setText(R.string.L_HELP_NOCONTROL_TOP);
            helpListSimple.addView(topHelpSimple.getLayout());
        }
        else if(userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_NOCONTROL)
        {
            topHelpSimple.setText(R.string.L_HELP_NOCONTROL_TOP);
            helpListSimple.addView(topHelpSimple.getLayout());
        }
        
        // Notifies the activity in the same way as the balloon form.
        MainActivity.updateHelpBalloon();
    }

    public void updateSimpleHelps()
    {
        
    }
    
    /**
     * True only in simple mode with menuFrame visible; normal mode returns false without reading
     * menuFrame.
     */
    public boolean isSimpleShowing()
    {
        if(!isSimpleMode) return false;

        if(menuFrame.getVisibility() == View.VISIBLE)
        {
            return true;
        }
        else
        {
            return false;
        }
        
    }
    
    /**
     * Creates menuFrame full screen. In simple mode it returns it after createSimpleLayout fills
     * it; otherwise it adds four positioned balloon frames. Either way the caller receives
     * menuFrame.
     */
    public FrameLayout createLayout()
    {
        menuFrame = new FrameLayout(context);
        FrameLayout.LayoutParams menuFrameLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        menuFrameLayout.gravity = Gravity.LEFT | Gravity.TOP;
        menuFrameLayout.setMargins(0, 0, 0, 0);
        menuFrame.setLayoutParams(menuFrameLayout);

        if(isSimpleMode)
        {
            return createSimpleLayout();
        }
        
        // 左
        leftHelp = new HelpBalloon(context, "", buttonSize, buttonSize, buttonSize / 2);
        leftHelpFrame = new FrameLayout(context);
        FrameLayout.LayoutParams leftHelpPosition = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftHelpPosition.gravity = Gravity.LEFT | Gravity.TOP;
        // Top margin of windowHeight / 2 + buttonSize / 2 - 10, which matches
        // drivingHelpCheck(false).
        leftHelpPosition.setMargins(10, Math.round(windowHeight / 2) + buttonSize / 2 - 10, 10, 0);
        leftHelpFrame.setLayoutParams(leftHelpPosition);
        leftHelpFrame.addView(leftHelp.getFrame());
        menuFrame.addView(leftHelpFrame);

        // 右
        rightHelp = new HelpBalloon(context, "", buttonSize, buttonSize, buttonSize / 2);
        FrameLayout rightHelpFrame = new FrameLayout(context);
        FrameLayout.LayoutParams rightHelpPosition = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only horizontal gravity is set, so the vertical position comes from the top margin,
        // which is the same as the left balloon's.
        rightHelpPosition.gravity = Gravity.RIGHT;
        rightHelpPosition.setMargins(10, Math.round(windowHeight / 2) + buttonSize / 2 - 10, 10, 0);
        rightHelpFrame.setLayoutParams(rightHelpPosition);
        rightHelpFrame.addView(rightHelp.getFrame());
        menuFrame.addView(rightHelpFrame);
  
        // 上
        topHelp = new HelpBalloon(context, "", buttonSize * 3, buttonSize, buttonSize * 9 / 4);
        FrameLayout topHelpFrame = new FrameLayout(context);
        FrameLayout.LayoutParams topHelpPosition = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topHelpPosition.gravity = Gravity.RIGHT | Gravity.TOP;
        // A 10px right margin keeps the top balloon off the screen edge.
        topHelpPosition.setMargins(0, 0, 10, 0);
        topHelpFrame.setLayoutParams(topHelpPosition);
        topHelpFrame.addView(topHelp.getFrame());
        menuFrame.addView(topHelpFrame);

        // 下
        bottomHelp = new HelpBalloon(context, "", buttonSize * 4, buttonSize, -1);
        bottomHelpFrame = new FrameLayout(context);
        FrameLayout.LayoutParams bottomHelpPosition = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomHelpPosition.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        bottomHelpPosition.setMargins(0, 0, 0, 0);
        bottomHelpFrame.setLayoutParams(bottomHelpPosition);
        bottomHelpFrame.addView(bottomHelp.getFrame());
        menuFrame.addView(bottomHelpFrame);

        return menuFrame;
    }
    
    /**
     * Fills menuFrame with a scroll view tinted black at alpha 127 of 255, about half transparent.
     * Its single child is a vertical list, and it builds the four reusable rows. It uses
     * menuFrame, so it must run after createLayout has created it.
     */
    public FrameLayout createSimpleLayout()
    {
        // help content
        helpScrollSimple = new ScrollView(context);
        FrameLayout.LayoutParams menuScrollLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        helpScrollSimple.setLayoutParams(menuScrollLayout);
        helpScrollSimple.setBackgroundColor(Color.argb(127, 0, 0, 0));
        menuFrame.addView(helpScrollSimple);
        
        helpListSimple = new LinearLayout(context);
        FrameLayout.LayoutParams menuListLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        helpListSimple.setLayoutParams(menuListLayout);
        helpListSimple.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes one direct child, so all rows go into helpListSimple, not the scroll
        // view.
        helpScrollSimple.addView(helpListSimple);
        
        // Only the top row gets a button placeholder labelled L_MENU; the others get an image.
        topHelpSimple = new SimpleHelp(true);
        leftHelpSimple = new SimpleHelp(false);
        rightHelpSimple = new SimpleHelp(false);
        bottomHelpSimple = new SimpleHelp(false);
        
        // These two icons never change after this point.
        rightHelpSimple.setImage(R.drawable.controllerupdown);
        bottomHelpSimple.setImage(R.drawable.drag);

        return menuFrame;
    }
    
    /**
     * One list row: a placeholder buttonSize / 2 wide, either a Button or an ImageView, followed
     * by a text area that takes the rest of the width.
     */
    private class SimpleHelp 
    {
        private LinearLayout mainLinear;
        private FrameLayout textFrame;
        private Button buttonDummy;
        private ImageView imageDummy;
        private TextView text;
        private boolean isButton;
        
        public SimpleHelp(boolean isButton_in)
        {
            isButton = isButton_in;

            LinearLayout.LayoutParams helpItemLayout = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            mainLinear = new LinearLayout(context);
            mainLinear.setLayoutParams(helpItemLayout);
            mainLinear.setOrientation(LinearLayout.HORIZONTAL);
            
            // isButton decides which placeholder exists; the other field stays null, and setImage
            // checks this before using imageDummy.
            if(isButton)
            {
                buttonDummy = new Button(context);
                LinearLayout.LayoutParams dummyLayout = new LinearLayout.LayoutParams(
                        buttonSize / 2, LayoutParams.WRAP_CONTENT);
                dummyLayout.setMargins(0, 0, 10, 0);
                dummyLayout.gravity = Gravity.CENTER;
                buttonDummy.setLayoutParams(dummyLayout);
                buttonDummy.setText(R.string.L_MENU);
                // On SDK levels above 10 the button uses TextAppearance_Small; on older levels it
                // uses TextAppearance_Small_Inverse.
                if(Build.VERSION.SDK_INT > 10)
                {
                    buttonDummy.setTextAppearance(context, android.R.style.TextAppearance_Small);
                }
                else
                {
                    buttonDummy.setTextAppearance(context, android.R.style.TextAppearance_Small_Inverse);
                }
                mainLinear.addView(buttonDummy);
            }
            else
            {
                imageDummy = new ImageView(context);
                LinearLayout.LayoutParams dummyLayout = new LinearLayout.LayoutParams(
                        buttonSize / 2, buttonSize / 2);
                dummyLayout.setMargins(0, 0, 10, 0);
                imageDummy.setLayoutParams(dummyLayout);
                mainLinear.addView(imageDummy);
            }
            
            textFrame = new FrameLayout(context);
            // MATCH_PARENT inside a horizontal LinearLayout fills the width left after the
            // placeholder.
            LinearLayout.LayoutParams textFrameLayout = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textFrameLayout.gravity = Gravity.CENTER_VERTICAL;
            textFrame.setLayoutParams(textFrameLayout);            
            mainLinear.addView(textFrame);

            text = new TextView(context);
            FrameLayout.LayoutParams textLayout = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textLayout.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            text.setLayoutParams(textLayout);
            text.setGravity(Gravity.LEFT | Gravity.TOP);
            text.setTextAppearance(context, android.R.style.TextAppearance_Small);
            textFrame.addView(text);
        }
        
        /**
         * Sets the icon only on image rows; button rows ignore the call.
         */
        public void setImage(int imageID)
        {
            if(!isButton)
            {
                if(clientActivity.getResources().getDrawable(imageID) != null)
                {
                    this.imageDummy.setImageResource(imageID);
                }
            }
        }

        /**
         * Shows the string resource, or an empty string when the lookup returns null.
         */
        public void setText(int textID)
        {
            if(clientActivity.getResources().getString(textID) != null)
            {
                text.setText(textID);
            }
            else
            {
                text.setText("");
            }
        }

        /**
         * Always returns the same row view, which is why updateSimpleHelp must detach the rows
         * before adding them again.
         */
        public LinearLayout getLayout()
        {
            return mainLinear;
        }
    }
    
    /**
     * A TextView that records its last laid-out size; both values stay 0 until the first
     * onSizeChanged.
     */
    class MyTextView extends TextView 
    {
        int width = 0;
        int height = 0;
 
        public MyTextView(Context context) 
        {
            super(context);
        }
 
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) 
        {
            super.onSizeChanged(w, h, oldw, oldh);
 
            // HelpBalloon.updateBalloon reads the height stored here to size the outline.
            width = w;
            height = h;
        }
 
        public int getCurrentWidth() 
        {
            return width;
        }
 
        public int getCurrentHeight() 
        {
            return height;
        }
    }
    
    /**
     * Draws one balloon outline: a half-transparent white-to-grey gradient fill under an orange
     * gradient stroke. The outline has a pointed top when cursorPosition is 0 or more and is a
     * plain rectangle otherwise.
     */
    class BalloonShape extends View
    {
        int width;
        int height;
        int left;
        int top;
        float cursorPosition;
        Bitmap bitmap;
        
        public BalloonShape(Context context_in, int width_in, int height_in, float cursorPosition_in)
        {
            super(context_in);
            // Subtracting 5 while the path starts at 5 insets the outline by 5px on every side,
            // leaving room for the stroke.
            width = width_in - 5;
            height = height_in - 5;
            cursorPosition = cursorPosition_in;
        }
        
        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            if(canvas == null) return;

            // 35dp in pixels; this is the y where the sloping pointer edges meet the balloon's
            // sides.
            int cursorMargin = (int)(35 * clientActivity.getResources().getDisplayMetrics().density + 0.5f);
            
            int[] fillColor = {Color.argb(204, 255, 255, 255), Color.argb(204, 203, 203, 203)};
            int[] strokeColor = {Color.argb(255, 255, 180, 0), Color.argb(255, 255, 160, 0)};

            Path balloonPath = new Path();
            
            // A pentagon whose apex sits at (cursorPosition, 5). For example, at density 2 with
            // width 275 and cursor 140, the apex is at (140, 5) and the shoulders at (5, 70) and
            // (275, 70).
            if(cursorPosition >= 0)
            {
                balloonPath.moveTo(cursorPosition, 5);
                balloonPath.lineTo(5, cursorMargin);
                balloonPath.lineTo(5, height);
                balloonPath.lineTo(width, height);
                balloonPath.lineTo(width, cursorMargin);
                balloonPath.close();
            }
            else
            {
                balloonPath.moveTo(5, 5);
                balloonPath.lineTo(5, height);
                balloonPath.lineTo(width, height);
                balloonPath.lineTo(width, 5);
                balloonPath.close();
            }
            
            // fill
            Shader fillGradient = new LinearGradient(0, 0, 0, height, fillColor, null, Shader.TileMode.MIRROR);
            // The PathShape's standard size equals the bounds, so path coordinates map one to one
            // onto pixels.
            ShapeDrawable fillShape = new ShapeDrawable(new PathShape(balloonPath, width, height));
            fillShape.setBounds(0, 0, width, height);
            fillShape.getPaint().setShader(fillGradient);
            fillShape.draw(canvas);
            
            // stroke
            Shader strokeGradient = new LinearGradient(0, 0, 0, height, strokeColor, null, Shader.TileMode.MIRROR);
            // The same path is drawn again in stroke style over the fill, so the outline sits on
            // top.
            ShapeDrawable strokeShape = new ShapeDrawable(new PathShape(balloonPath, width, height));
            strokeShape.setBounds(0, 0, width, height);
            strokeShape.getPaint().setShader(strokeGradient);
            strokeShape.getPaint().setStyle(Paint.Style.STROKE);
            // The stroke is 5dp wide with round joins, which round off the apex and corners.
            strokeShape.getPaint().setStrokeWidth((int)(5 * clientActivity.getResources().getDisplayMetrics().density + 0.5f));
            strokeShape.getPaint().setStrokeJoin(Paint.Join.ROUND);
            strokeShape.draw(canvas);
        }
    }
    
    /**
     * One floating hint: a frame holding a BalloonShape with a MyTextView drawn over it. Text
     * changes hide the text until updateBalloon resizes the shape to the new text and shows it
     * again.
     */
    private class HelpBalloon
    {
        Context context;
        FrameLayout mainFrame;
        MyTextView helpText;
        BalloonShape balloon;
        int balloonWidth;
        FrameLayout.LayoutParams menuFrameLayout;
        float cursorPosition;

        private HelpBalloon(Context context_in, String text, int width, int height, float cursorPosition_in)
        {
            context = context_in;
            cursorPosition = cursorPosition_in;
            mainFrame = new FrameLayout(context);
            helpText = new MyTextView(context);
            helpText.setText(text);
            // setWidth must run before the BalloonShape is created because it sets balloonWidth,
            // and mainFrame must already exist because setWidth changes its layout parameters.
            setWidth(width);
            balloon = new BalloonShape(context, balloonWidth, height, cursorPosition);
            FrameLayout.LayoutParams balloonLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            balloon.setLayoutParams(balloonLayout);
            mainFrame.addView(balloon);
            FrameLayout.LayoutParams textsLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // 40dp of top margin, slightly more than the shape's 35dp shoulders, so the text
            // starts below the pointer.
            int topMargin = (int)(40 * clientActivity.getResources().getDisplayMetrics().density + 0.5f);
            if(cursorPosition >= 0)
            {
                textsLayout.setMargins(10, topMargin, 10, 10);
            }
            else
            {
                // Rectangular balloons use a quarter of that margin (10dp) at the top and right.
                textsLayout.setMargins(10, topMargin/4, topMargin/4, 10);
            }
            helpText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            helpText.setLayoutParams(textsLayout);
            helpText.setTextColor(Color.BLACK);
            helpText.setGravity(Gravity.CENTER_HORIZONTAL);
            mainFrame.addView(helpText);
            // Touching the balloon lets the user dismiss the help; the text view above it gets no
            // listener of its own.
            balloon.setOnTouchListener(balloonTouchListener());
        }

        private FrameLayout getFrame()
        {
            return mainFrame;
        }

        private void setText(int id)
        {
            // The text stays hidden until updateBalloon, so the new text never shows inside an
            // outline sized for the old text.
            helpText.setVisibility(View.INVISIBLE);
            helpText.setText(id);
        }

        /**
         * Swaps in a fixed-width, centred layout for the frame; the current shape keeps its old
         * width until updateBalloon.
         */
        private void setWidth(int width)
        {
            balloonWidth = width;
            menuFrameLayout = new FrameLayout.LayoutParams(this.balloonWidth, LayoutParams.WRAP_CONTENT);
            menuFrameLayout.gravity = Gravity.CENTER;
            this.mainFrame.setLayoutParams(menuFrameLayout);
        }

        /**
         * Stored only; it takes effect the next time updateBalloon creates a shape.
         */
        private void setCursorPosition(float cp_in)
        {
            cursorPosition = cp_in;
        }

        /**
         * Rebuilds the outline to the measured text height plus room for the pointer (50dp) or a
         * plain border (20dp). For example, at density 2 with text 80px tall, a pointed balloon is
         * 80 + 100 = 180px high. Then it shows the text again.
         */
        private void updateBalloon()
        {
            // Removing both children is needed because helpText has to leave the frame before it
            // can be added back above the new shape.
            mainFrame.removeAllViews();
            balloon = null;
            int textHeight;
            if(cursorPosition >= 0)
            {
                textHeight = helpText.getCurrentHeight() + (int)(50 * clientActivity.getResources().getDisplayMetrics().density + 0.5f);
            }
            else
            {
                textHeight = helpText.getCurrentHeight() + (int)(20 * clientActivity.getResources().getDisplayMetrics().density + 0.5f);
            }
            balloon = new BalloonShape(context, balloonWidth, textHeight, cursorPosition);
            FrameLayout.LayoutParams balloonLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, textHeight);
            if(balloon != null) 
            {
                balloon.setLayoutParams(balloonLayout);
                // The shape is added before the text so the text is drawn on top of it, and the
                // new shape needs the touch listener attached again.
                mainFrame.addView(balloon);
                balloon.setOnTouchListener(balloonTouchListener());
            }
            mainFrame.addView(helpText);

            helpText.setVisibility(View.VISIBLE);
        }

        /**
         * INVISIBLE keeps the balloon's space in its frame while it is hidden.
         */
        private void setVisibility(boolean flag)
        {
            if(flag)
            {
                mainFrame.setVisibility(View.VISIBLE);
            }
            else
            {
                mainFrame.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Builds a new listener on each call. It returns true for every event so touches on the
         * balloon are consumed, and it asks the activity to hide the help when a touch ends or is
         * cancelled.
         */
        private View.OnTouchListener balloonTouchListener()
        {
            return new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() ==  MotionEvent.ACTION_UP)
                    {
                        clientActivity.hideHelp();
                    }
                    return true;
                }
            };
        }
    }
   
}
