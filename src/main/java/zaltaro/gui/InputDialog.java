/*
 * Builds a full-screen input overlay as a plain view tree rather than a system dialog: a
 * translucent vertical layout with a label row, a single-line text box, a row holding the connect
 * button and a hidden scroll area. The constructor picks the keyboard type and builds every view
 * at once, so the getters and setters work right after construction. showDialog attaches the tree
 * to a caller's ViewGroup and dismissDialog removes it again, so dismissDialog needs showDialog
 * first.
 */
package zaltaro.gui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import belsato.client.R;

import zaltaro.StoreData;

public class InputDialog
{
    /**
     * Static, so it is shared by every instance and reloaded from StoreData each time createDialog
     * runs; addButton reads it as well.
     */
    private static float BUTTON_CHARACTER_SIZE;

    private View.OnClickListener buttonClickCallback; 
    private EditText edit;
    private Context mainContext;
    private Button button;
    private LinearLayout mainLayout;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private ScrollView scroll;
    private String dialogLabel;
    private int textInputType;

    private ViewGroup parentView;

    /**
     * password is a boxed Boolean, so passing null throws NullPointerException when it is unboxed
     * in the test below.
     */
    public InputDialog (Context context, String label, Boolean password, View.OnClickListener buttonCallback)
    {
        mainContext = context;
        dialogLabel = label;

        // The password variation masks typed characters; the URI variation tells the keyboard the
        // text is an address. The choice must be made before createDialog, which applies
        // textInputType to the text box.
        if (password)
        {
            textInputType = InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        else
        {
            textInputType = InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_URI;
        }
        buttonClickCallback = buttonCallback;
        createDialog ();
    }
    public void createDialog ()
    {
        final int DISPLAY_HEIGHT_IS_SMALL = StoreData.getDisplayHeightIsSmall();
        BUTTON_CHARACTER_SIZE = StoreData.getButtonCharacterSize ();

        final int displayHeight = StoreData.getDisplayHeight ();
        final int displayWidth = StoreData.getDisplayWidth ();

        LinearLayout.LayoutParams mainLayoutParams;

        /*  Create main layout  */
        mainLayout = new LinearLayout (mainContext);
        mainLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams (mainLayoutParams);
        mainLayout.setOrientation (LinearLayout.VERTICAL);
        // The 0xA0 alpha makes the black background partly see-through, so the screen behind stays
        // dimly visible.
        mainLayout.setBackgroundColor (Color.argb (0xA0, 0x00, 0x00, 0x00));

        /*  Create top layout  */
        topLayout = new LinearLayout (mainContext);
        // No orientation is set, so this row is horizontal by default, placing the label and any
        // addButton buttons side by side.
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Side margins scale with the screen: on a display 1080 px wide, 0.015 × 1080 = 16.2,
        // truncated by the int cast to 16 px.
        topLayoutParams.setMargins ((int) (0.015 * displayWidth), 0, (int) (0.015 * displayWidth), 0);
        topLayout.setLayoutParams (topLayoutParams);
        mainLayout.addView (topLayout);

        /*  Put a label    */
        TextView label = new TextView (mainContext);
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the label take all width left over in the row, so buttons added later by
        // addButton sit at the right end at their natural size.
        labelLayoutParams.weight = 1;
        label.setLayoutParams (labelLayoutParams);
        label.setPadding ((int) (0.015 * displayWidth), (int) (0.025 * displayHeight), (int) (0.015 * displayWidth), (int) (0.025 * displayHeight));
        // Heights above the StoreData threshold get the large text style; a height equal to it or
        // below gets the medium one.
        if (displayHeight > DISPLAY_HEIGHT_IS_SMALL)
        {
            label.setTextAppearance (mainContext, android.R.style.TextAppearance_Large);
        }
        else
        {
            label.setTextAppearance (mainContext, android.R.style.TextAppearance_Medium);
        }
        label.setText (dialogLabel);

        topLayout.addView (label);  //Put the label in top layout

        /*  Put input text box  */
        edit = new EditText (mainContext);
        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Vertical spacing scales with height: on a 1920 px tall display, 0.026 × 1920 = 49.92,
        // truncated to 49 px above and below.
        editLayoutParams.setMargins (0, (int) (0.026 * displayHeight), 0, (int) (0.026 * displayHeight));
        edit.setLayoutParams (editLayoutParams);
        edit.setPadding ((int) (0.015 * displayWidth), (int) (0.026 * displayHeight), (int) (0.015 * displayWidth), (int) (0.026 * displayHeight));
        edit.setSingleLine ();
        edit.setText ("");
        edit.setInputType (textInputType);
        mainLayout.addView (edit);   //Put input box in main layout

        /*  Create bottom layout  */
        bottomLayout = new LinearLayout (mainContext);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.setMargins ((int) (0.015 * displayWidth), (int) (0.026 * displayHeight), (int) (0.015 * displayWidth), (int) (0.026 * displayHeight));
        bottomLayout.setLayoutParams(bottomLayoutParams);
        mainLayout.addView(bottomLayout);

        button = new Button (mainContext);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.weight = 1f;
        buttonLayoutParams.gravity = Gravity.CENTER;
        button.setLayoutParams (buttonLayoutParams);
        button.setPadding ((int) (0.008 * displayWidth), (int) (0.013 * displayHeight), (int) (0.008 * displayWidth), (int) (0.013 * displayHeight));
        button.setText(R.string.L_CONNECT);
        // COMPLEX_UNIT_PX takes the StoreData size as raw pixels, with no density or font scaling.
        button.setTextSize (TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
        // Only the caller's listener runs on a click; it must read the text through getInputText
        // and close the overlay through dismissDialog itself.
        button.setOnClickListener (buttonClickCallback);
        bottomLayout.addView (button);   //Put connect button in bottom layout

        scroll = new ScrollView (mainContext);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the scroll area take the vertical space left below the other rows once
        // shown; while GONE it takes none.
        scrollParams.weight = 1f;
        scroll.setLayoutParams(scrollParams);
        scroll.setVisibility (View.GONE);
        mainLayout.addView(scroll);
    }
    public void addButtons (View.OnClickListener DisconnectButtonCallback, View.OnClickListener RequestButtonCallback)
    {
        // Removing and re-adding the same button moves it to the last position among
        // bottomLayout's children.
        bottomLayout.removeView (button);
        bottomLayout.addView (button);  //Put connect button in bottom layout
    }
    public void addButton (String ButtonCaption, View.OnClickListener buttonCallback)
    {
        // Each call adds a new wrap-sized button after the label and any buttons added before it.
        Button tempButton = new Button (mainContext);
        LinearLayout.LayoutParams tempButtonLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tempButton.setLayoutParams (tempButtonLayoutParams);
        tempButton.setText (ButtonCaption);
        tempButton.setTextSize (TypedValue.COMPLEX_UNIT_PX, BUTTON_CHARACTER_SIZE);
        tempButton.setOnClickListener (buttonCallback);
        topLayout.addView (tempButton);
    }
    public void setInputText (String Text)
    {
        if (edit != null)
        {
            char buffer[];
            // Text must not be null, since its length is read here; its characters are copied into
            // an array of exactly that length and handed to the box as a range.
            buffer = new char [Text.length()];
            Text.getChars (0, Text.length(), buffer, 0);
            edit.setText(buffer, 0, buffer.length);
            // Puts the cursor after the last character, for example at index 5 for "hello", so
            // typing continues at the end.
            edit.setSelection(buffer.length);
        }
    }

    public void showDialog (ViewGroup parent)
    {
        // The parent is kept so dismissDialog can remove the same tree; a second call without
        // dismissing adds a view that already has a parent, which the framework rejects.
        parentView = parent;
        parentView.addView (mainLayout);
    }

    public void dismissDialog ()
    {
        // Hides the soft keyboard while the text box is still attached, so its window token still
        // names the window; only after that is the tree removed.
        InputMethodManager imm = (InputMethodManager) mainContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        parentView.removeView (mainLayout);
    }


    public String getInputText ()
    {
        return (edit != null) ? edit.getText().toString() : "";
    }

    public LinearLayout getDialog ()
    {
        return mainLayout;
    }
    public ScrollView getScrollLayout ()
    {
        return scroll;
    }

    public void setOnScrollView (LinearLayout layout)
    {
        // A ScrollView takes a single direct child, so this succeeds once; the first call also
        // makes the area visible.
        scroll.addView (layout);
        if (scroll.getVisibility() == View.GONE)
        {
            scroll.setVisibility (View.VISIBLE);
        }
    }
}
