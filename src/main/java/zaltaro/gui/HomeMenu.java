/*
 * Builds and drives the home screen: a full-screen FrameLayout holds a HomeMenuLayout of buttons,
 * and a data list, the URL input dialog, a detail dialog or an alert can appear over it. Each list
 * button closes any open dialogs, shows a spinner for longer lists, and starts a worker thread.
 * That thread builds a DataListLayout and hands it over through StoreData and a message to
 * ThreadHandler, which swaps it into homeLayout. From a detail dialog, Connect opens a URI by
 * starting SplashActivity and tearing the home screen down, while Delete removes one favorite or
 * history entry and then rebuilds or closes that list. The constructor builds everything,
 * showHomeMenu attaches it to a parent, and destroyHomeMenu detaches it from that parent.
 */
package zaltaro.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;

import belsato.client.R;

import zaltaro.A3SContents;
import zaltaro.MainActivity;
import zaltaro.SplashActivity;
import zaltaro.StoreData;
import zaltaro.Utils;

public class HomeMenu {
    /**
     * Handed to StoreData.setDisplayHeightIsSmall at the start of Home().
     */
    static final int DISPLAY_HEIGHT_IS_SMALL = 480;

    /**
     * Lists longer than this get a spinner: with 1, a list of 0 or 1 entries loads without one.
     * Each Show method and its runnable compare against it the same way, so message what always
     * matches whether a spinner was created.
     */
    static final int SHOW_WAIT_DIALOG_THRESHOLD = 1;
    /**
     * Static, so it is shared by every HomeMenu instance. showHomeMenu sets it, destroyHomeMenu
     * clears it, and both isHomeMenuShowing and isShowing read it.
     */
    private static boolean isHomeMenu = false;
    /**
     * Lets the anonymous runnables pass the enclosing instance to DataListLayout.
     */
    private HomeMenu homeMenu = this;

    // Context
    private Context mainContext;

    // Parent
    private MainActivity mainActivity;
    /**
     * Set only by showHomeMenu, so destroyHomeMenu must not run before showHomeMenu has been
     * called.
     */
    private ViewGroup parentView;

    private int networkFlag = 0;

    private Handler hdl = new Handler();
    private int wifiLevel = -1;

    private InputDialog inputDialog;

    private NetworkInfo networkInfo;

    private AlertDialog alertDialog;

    /**
     * Root of the screen. It holds homeMenuLayout and, while a list is open, dataListLayout on top
     * of it. destroyHomeMenu sets it to null, after which getHomeMenu returns false.
     */
    private FrameLayout homeLayout;

    private NewDataListLayout newDataListLayout;

    private HomeMenuLayout homeMenuLayout;

    /**
     * The list currently attached to homeLayout, or null. Every path that shows the button row
     * again first removes this view and nulls the field.
     */
    private DataListLayout dataListLayout;

    /**
     * Created only for lists longer than SHOW_WAIT_DIALOG_THRESHOLD. ThreadHandler dismisses
     * whatever instance the field holds when the message arrives.
     */
    private ProgressDialog progressDialog;

    private DataDetailDialog dataDetailsDialog;

    private ThreadHandler threadHandler = new ThreadHandler();

    /**
     * Bound to the looper of the thread that constructs HomeMenu, so view changes run there and
     * not on the worker thread that built the list. The new layout is picked up from StoreData and
     * that slot is cleared, so a later message cannot reattach it: of two overlapping loads the
     * first message may take the newer layout, and the second then finds the slot empty. The list
     * shown before is removed first. what == 0 means a spinner was shown and must be dismissed;
     * what == 1 means none exists.
     */
    private class ThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
            DataListLayout layout = StoreData.getDataListLayout();
            StoreData.setDataListLayout(null);
            if (layout != null) {
                if (dataListLayout != null) homeLayout.removeView(dataListLayout);
                dataListLayout = layout;
                // The button row is hidden rather than removed, so the Back and delete handlers
                // can bring it back with setVisibility.
                homeMenuLayout.setVisibility(View.GONE);
                homeLayout.addView(dataListLayout);
            }
            if(msg.what == 0) progressDialog.dismiss();
        }
    }

    /**
     * Builds the whole view tree at once through Home(). Nothing appears on screen until
     * showHomeMenu attaches homeLayout.
     */
    public HomeMenu(
        MainActivity mAct
    ) {
        Log.i("HomeMenu", "HomeMenu start");
        mainActivity = mAct;
        mainContext = mAct;
        Home();
    }

    /**
     * Publishes the text size to StoreData before creating the layouts, because HomeMenuLayout
     * reads the button text size from StoreData while it is built. It then titles the favorite and
     * history lists, builds the new-data preview from the server list, wraps it in HomeMenuLayout,
     * and disables each button whose list is empty.
     */
    public  void Home(){
        StoreData.setDisplayHeightIsSmall(DISPLAY_HEIGHT_IS_SMALL);

        // A throwaway TextView measures the platform's small text appearance in pixels, and that
        // size becomes the button text size shared through StoreData.
        TextView t = new TextView(mainContext);
        t.setTextAppearance(mainContext, android.R.style.TextAppearance_Small);
        StoreData.setButtonCharacterSize(t.getTextSize());

        Log.i("HomeMenu", "Getting favorite list");
        StoreData.getA3SListFavorite().setTitle((String)mainContext.getText(R.string.L_MENU_FAVORITE));
        Log.i("HomeMenu", "Getting history list");
        StoreData.getA3SListHistory().setTitle((String)mainContext.getText(R.string.L_MENU_HISTORY));

        Log.i("HomeMenu", "Creating layout");
        homeLayout = new FrameLayout(mainContext);
        FrameLayout.LayoutParams homeLayoutParams
            = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        homeLayout.setLayoutParams(homeLayoutParams);

        // The server list backs both this preview and the full list opened by ShowFullList.
        newDataListLayout = new NewDataListLayout(
            mainActivity,
            this,
            StoreData.getA3SListServer(),
            StoreData.getA3SListServer().getTitle() + ": " + mainContext.getString(R.string.L_MENU_NEW_SAMPLE_DATA),
            Utils.FLAG_SCROLL_LIST
        );

        // CreateMenuButton HomeMenuLayout
        homeMenuLayout = new HomeMenuLayout(
            mainContext,
            newDataListLayout,
            this
        );
        // Enabled states reflect the list sizes at build time. onDataDelete and the deleteAll
        // methods disable a button later, when its list becomes empty.
        if(StoreData.getA3SListFavorite().size() == 0)
            homeMenuLayout.disableFavoriteButton();
        if(StoreData.getA3SListHistory().size() == 0)
            homeMenuLayout.disableHistoryButton();
        if(StoreData.getA3SListServer().size() == 0)
            homeMenuLayout.disableFullListButton();
        homeLayout.addView(homeMenuLayout);
    }

    /**
     * Attaches the prebuilt layout. A second call without destroyHomeMenu would add a view that
     * already has a parent, and Android rejects that.
     */
    public void showHomeMenu(ViewGroup parent) {
        parentView = parent;
        parentView.addView(homeLayout);
        isHomeMenu = true;
    }

    /**
     * True from construction until destroyHomeMenu, whether or not the layout is attached.
     */
    public boolean getHomeMenu() {
        return (homeLayout != null);
    }

    /**
     * Reads the static flag, so the answer reflects whichever instance was last shown or
     * destroyed.
     */
    public static boolean isHomeMenuShowing() {
        return isHomeMenu;
    }

    /**
     *  ホームメニュー表示中か否かを判定
     */
    public boolean isShowing(){
        return isHomeMenu;
    }


    /**
     * Order matters: destroyHomeMenuDialogs still needs homeLayout to remove the list, so the
     * field is nulled only afterwards.
     */
    public void destroyHomeMenu() {
        destroyHomeMenuDialogs();

        homeLayout.removeAllViews();
        parentView.removeView(homeLayout);
        homeLayout = null;

        isHomeMenu = false;
    }

    /**
     * Dismisses each open dialog and detaches any list. The button row's visibility and
     * progressDialog are left as they are, so callers decide what shows next.
     */
    public void destroyHomeMenuDialogs() {
        if (dataDetailsDialog != null) {
            dataDetailsDialog.dismissDialog();
            dataDetailsDialog = null;
        }

        if (dataListLayout != null) {
            homeLayout.removeView(dataListLayout);
            dataListLayout = null;
        }

        if (inputDialog != null) {
            inputDialog.dismissDialog();
            inputDialog = null;
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

    }

    // URL入力
    public void ShowInputURLDialog() {

        // The button row is hidden before the dialog opens. The dialog's Back button shows the row
        // again, and a successful OK tears the whole screen down instead.
        homeMenuLayout.setVisibility(View.GONE);
        destroyHomeMenuDialogs();

        // InputDialog Create
        inputDialog = new InputDialog(
            mainContext,
            mainActivity.getString(R.string.L_SERVER_URL),
            false,
            dialogURLOKClick()
        );
        // Button Create
        inputDialog.addButton(
            mainContext.getString(R.string.L_BACK),
            backHomeFromInputDialog()
        );

        // InputDialog Show
        inputDialog.setInputText("");
        inputDialog.showDialog(homeLayout);
    }

    // お気に入り表示
    public void ShowFavoriteList() {
        // ダイアログ処理
        destroyHomeMenuDialogs();
        // Example: three favorites exceed the threshold of 1, so a spinner appears and the
        // runnable later sends what == 0 to dismiss it. With one favorite, no spinner is created
        // and what == 1 skips the dismiss.
        if(StoreData.getA3SListFavorite().size() > SHOW_WAIT_DIALOG_THRESHOLD) {
            progressDialog = new ProgressDialog(mainContext);
            progressDialog.setMessage(mainContext.getString(R.string.L_MENU_NOW_LOADING));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        // スレッド開始
        Thread thread = new Thread(runnableFavoriteList);
        // The list is built off the UI thread and nothing waits for it; ThreadHandler attaches the
        // result when the message arrives.
        thread.start();

    }
    /**
     * Runs on a worker thread. Its size check must match the one in ShowFavoriteList, because what
     * == 0 makes the handler dismiss progressDialog. FLAG_FAVORITE marks favorites, which
     * showDataDetails and onDataDelete also test.
     */
    private Runnable runnableFavoriteList = new Runnable() {
        @Override
        public void run() {
            // データリスト作成
            DataListLayout layout = new DataListLayout(
                    mainContext,
                    homeMenu,
                    StoreData.getA3SListFavorite(),
                    backHomeFromList(),
                    focusText(),
                    touchText(),
                    Utils.FLAG_FAVORITE
                    );
            StoreData.setDataListLayout(layout);
            Message msg = new Message();
            if(StoreData.getA3SListFavorite().size() > SHOW_WAIT_DIALOG_THRESHOLD) {
                msg.what = 0;
            }
            else {
                msg.what = 1;
            }
            threadHandler.sendMessage(msg);
        }
    };

    // 履歴表示
    public void ShowHistoryList() {
        // ダイアログ処理
        destroyHomeMenuDialogs();
        // Same spinner rule as for favorites, applied to the history list.
        if(StoreData.getA3SListHistory().size() > SHOW_WAIT_DIALOG_THRESHOLD) {
            progressDialog = new ProgressDialog(mainContext);
            progressDialog.setMessage(mainContext.getString(R.string.L_MENU_NOW_LOADING));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        // スレッド開始
        Thread thread = new Thread(runnableHistoryList);
        thread.start();
    }
    /**
     * Same as the favorites runnable, with FLAG_HISTORY. The size check must match the one
     * in ShowHistoryList.
     */
    private Runnable runnableHistoryList = new Runnable() {
        @Override
        public void run() {
            // データリスト作成
            DataListLayout layout = new DataListLayout(
                    mainContext,
                    homeMenu,
                    StoreData.getA3SListHistory(),
                    backHomeFromList(),
                    focusText(),
                    touchText(),
                    Utils.FLAG_HISTORY
                    );
            StoreData.setDataListLayout(layout);
            Message msg = new Message();
            if(StoreData.getA3SListHistory().size() > SHOW_WAIT_DIALOG_THRESHOLD) {
                msg.what = 0;
            }
            else {
                msg.what = 1;
            }
            threadHandler.sendMessage(msg);
        }
    };

    // モデル一覧表示
    public void ShowFullList() {
        // ダイアログ処理
        destroyHomeMenuDialogs();
        // Only this spinner has a cancel listener, so cancelling the full-list load, for example
        // with Back, finishes the activity.
        if(StoreData.getA3SListServer().size() > SHOW_WAIT_DIALOG_THRESHOLD) {
            progressDialog = new ProgressDialog(mainContext);
            progressDialog.setMessage(mainContext.getString(R.string.L_MENU_NOW_LOADING));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(closeProgressCancelListener());
            progressDialog.show();
        }
        // スレッド開始
        Thread thread = new Thread(runnableFullList);
        thread.start();
    }
    /**
     * Same pattern with FLAG_FULLLIST, which gets no Delete button in showDataDetails.
     */
    private Runnable runnableFullList = new Runnable() {
        @Override
        public void run() {
            // データリスト作成
            DataListLayout layout = new DataListLayout(
                    mainContext,
                    homeMenu,
                    StoreData.getA3SListServer(),
                    backHomeFromList(),
                    focusText(),
                    touchText(),
                    Utils.FLAG_FULLLIST
                    );
            StoreData.setDataListLayout(layout);
            Message msg = new Message();
            if(StoreData.getA3SListServer().size() > SHOW_WAIT_DIALOG_THRESHOLD) {
                msg.what = 0;
            }
            else {
                msg.what = 1;
            }
            threadHandler.sendMessage(msg);
        }
    };
    /**
     * Finishes mainActivity when the spinner is cancelled; the worker thread that builds the list
     * is not stopped.
     */
    private DialogInterface.OnCancelListener closeProgressCancelListener() {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mainActivity.finish();
            }
        };
    }

    /**
     * == "DataDetail表示"ボタン ==
     *
     *  各データの"詳細"ボタンのOnClickイベント
     */
    public View.OnClickListener showDataDetails(final int index, final A3SContents list, final int flag) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataDetailsDialog = new DataDetailDialog(mainContext, flag, list.get(index), onDataConnect(list.get(index)), onDataDetailsClose());
                if(flag == Utils.FLAG_HISTORY){
                    // 履歴の場合
                    dataDetailsDialog.addDeleteButton(onDataDelete(flag,index));
                }

                if(flag == Utils.FLAG_FAVORITE){
                    // お気に入りの場合
                    dataDetailsDialog.addDeleteButton(onDataDelete(flag,index));
                }
                dataDetailsDialog.showDialog();
            }
        };
    }

    // テキストがフォーカスを受け取ったとき、横スクロールさせる
    public View.OnFocusChangeListener focusText() {

        return new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean flag = false;
                if(((TextView)v).getWidth() == ((LinearLayout)v.getParent()).getWidth()) flag = true;
                if(flag){
                    if(hasFocus) {
                        ((TextView)v).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }
                    else {
                        ((TextView)v).setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }};
    }

    // タッチされたとき、フォーカスを受け取る(文字選択させないため)
    public View.OnTouchListener touchText() {

        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!v.isFocused()) {
                    v.requestFocus();
                }
                return true;
            }
        };
    }

    /**
     * == "Back"ボタン ==
     *
     *  URL入力画面のBackボタンのOnClickイベント
     */
    public View.OnClickListener backHomeFromInputDialog() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeMenuLayout.setVisibility(View.VISIBLE);
                inputDialog.dismissDialog();
                inputDialog = null;
                }
            };
    }

    /**
     *  URL入力画面のOKボタンのOnClickイベント
     */
    private View.OnClickListener dialogURLOKClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String URL = inputDialog.getInputText();
                if (!openURL(URL)) {
                    // URLを開けなかった場合はエラーを表示する
                    inputDialog.setInputText(URL);
                    alertDialog = new AlertDialog.Builder(mainActivity).create();
                    alertDialog.setTitle(mainContext.getString(R.string.L_MENU_INPUT_FROM_URL));
                    alertDialog.setMessage(mainContext.getString(R.string.L_INVALID_URL));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mainContext.getString(R.string.L_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        };
    }

    /**
     *  URLアドレス判定
     */
    private boolean URLCheck(String URL){
        if(URL.indexOf(".") >= 0 && URL.indexOf(":") >= 0 && URL.matches(".+[0-9].+") && URL.matches("[^<]+") && URL.matches("[^>]+")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 指定のURLにアクセスする
     */
    private boolean openURL(String URL) {

        boolean result = false;

        URI uri;
        try {
            uri = new URI(URL);
        } catch (URISyntaxException e) {
            return result;
        }

        Intent intent = new Intent(mainContext, SplashActivity.class);
        intent.setAction(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(uri.toString()));
        try {
            mainContext.startActivity(intent);
            result = true;
            // Teardown runs only after startActivity returns, so a failed launch leaves the home
            // screen and the input dialog in place.
            destroyHomeMenu();
        } catch (Exception e) {
            Log.e("HomeMenu", "Screen transition is failed (HomeMenu --> Splash).");
        }

        return result;
    }

    /**
     * == "Back"ボタン ==
     *
     *  DataList画面のBackボタンのOnClickイベント
     */
    private View.OnClickListener backHomeFromList() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeLayout.removeView(dataListLayout);
                dataListLayout = null;
                homeMenuLayout.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * == "Connect"ボタン ==
     *
     *  各データの"Connect"ボタンのOnClickイベント
     */
    private View.OnClickListener onDataConnect(final A3SContents.A3SContent data) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data.getID().startsWith("a3s://")) {
                    HomeMenu.this.openURL(data.getID());
                }
                else {
                    HomeMenu.this.openURL("a3slist://contents.example/contents/api.php?cmd=getservers&id=" + data.getID());
                }
            }
        };
    }

    /**
     * == "Delete"ボタン ==
     *
     *  各履歴データの"Delete"ボタンのOnClickイベント
     */
    private View.OnClickListener onDataDelete(final int flag, final int index) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataDetailsDialog.dismissDialog();

                if(flag == Utils.FLAG_FAVORITE) {
                    // 対象データをリストから削除
                    StoreData.getA3SListFavorite().remove(index);

                    if(StoreData.getA3SListFavorite().size() == 0) {
                        homeLayout.removeView(dataListLayout);
                        dataListLayout = null;
                        homeMenuLayout.disableFavoriteButton();
                        homeMenuLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Rebuilding runs destroyHomeMenuDialogs first, which removes the current
                        // list before the new layout arrives through ThreadHandler.
                        HomeMenu.this.ShowFavoriteList();
                    }
                }
                else if(flag == Utils.FLAG_HISTORY) {
                    // 対象データをリストから削除
                    StoreData.getA3SListHistory().remove(index);

                    if (StoreData.getA3SListHistory().size() == 0) {
                        homeLayout.removeView(dataListLayout);
                        dataListLayout = null;
                        homeMenuLayout.disableHistoryButton();
                        homeMenuLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        HomeMenu.this.ShowHistoryList();
                    }
                }
                else {
                    Log.i("HomeMenu", "[HomeMenu.java, onDataDelete] Invalid flag.");
                }
            }
        };
    }

    /**
     * == "Close"ボタン ==
     *
     *  DataDetails画面のCloseボタンのOnClickイベント
     */
    private View.OnClickListener onDataDetailsClose() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataDetailsDialog.dismissDialog();
            }
        };
    }

    /**
     * == 全履歴データを削除 ==
     */
    public void deleteAllHistory() {
        // 対象データをリストから削除
        StoreData.getA3SListHistory().clear();

        if(StoreData.getA3SListHistory().size() == 0) {
            homeLayout.removeView(dataListLayout);
            dataListLayout = null;
            homeMenuLayout.disableHistoryButton();
            homeMenuLayout.setVisibility(View.VISIBLE);
        }
        else {
            HomeMenu.this.ShowHistoryList();
        }
    }

    /**
     * == 全お気に入りデータを削除 ==
     */
    public void deleteAllFavorites() {
        // 対象データをリストから削除
        StoreData.getA3SListFavorite().clear();

        if(StoreData.getA3SListFavorite().size() == 0) {
            homeLayout.removeView(dataListLayout);
            dataListLayout = null;
            homeMenuLayout.disableFavoriteButton();
            homeMenuLayout.setVisibility(View.VISIBLE);
        }
        else {
            HomeMenu.this.ShowFavoriteList();
        }
    }
}
