/*
 * Records the height of the window's visible display frame minus the activity's top menu,
 * recomputing it on every measure pass so that getVisibleHeight returns the latest value.
 */
package zaltaro.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import zaltaro.MainActivity;

/**
 * ソフトキーボード表示を検知するための可視部高さを計算する
 */
public class DetectableKeyboardLinearLayout extends LinearLayout {
    private int visibleHeight;
    private MainActivity mActivity;

    //可視部高さを返す
    public int getVisibleHeight() {
        return visibleHeight;
    }


    public interface OnSoftKeyShownListener {
        void onSoftKeyShown(boolean isShow);
    }

    public DetectableKeyboardLinearLayout(Context context, int topMenuHeight) {
        super(context);
        // The context must be a MainActivity; otherwise this cast throws ClassCastException.
        mActivity = (MainActivity) context;
    }

    public DetectableKeyboardLinearLayout(Context context, final AttributeSet attrs) {
        super(context, attrs);
        mActivity = (MainActivity) context;
    }

    public void setListener(OnSoftKeyShownListener listener) {

    }

    //可視部を計算する
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final Activity activity = (Activity) getContext();

        Rect rect = new Rect();        //ウインドウ枠の矩形

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //取得した矩形情報から表示領域を算出

        int vis = rect.bottom - rect.top - mActivity.getTopMenu().getHeight();//可視部領域算出
        if (visibleHeight != vis) {
            visibleHeight = vis;
        }
        // The normal measurement still runs, so the recorded height does not change this layout's
        // own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
