/*
 * Shows a splash screen while a background thread loads the saved favorites and history, then
 * fetches the content list and its images from the server, and finally opens MainActivity.
 * onCreate takes a list, content or server address from a launching VIEW intent and stores it in
 * StoreData with the display size before building the layout by hand. onStart starts the loader
 * thread, which reports each phase to the UI thread through ProgressDialogHandler messages. Four
 * volatile flags are set by onStop, onDestroy, the back key and onUserLeaveHint and cleared by
 * onRestart. They stop the final switch to MainActivity if the user left in the meantime.
 */
package zaltaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import belsato.client.R;

/**
 * スプラッシュを表示するActivity 
 */
public class SplashActivity extends Activity implements Runnable {

	//ログ出力時のプレフィックス文字列
	private static final String TAG = "SplashActivity";

	//画面遷移を中止するためのフラグ
	private volatile boolean onStopCalled = false;

	/**
	 * Set by threadEnd from onDestroy. Like the other flags it is volatile because lifecycle
	 * callbacks write it on the main thread while the loader thread reads it.
	 */
	private volatile boolean threadDestroy = false;

	/**
	 * Set by the first back key event seen in dispatchKeyEvent.
	 */
	private volatile boolean backKeyTapped = false;

	/**
	 * Set by onUserLeaveHint, and named first when run logs why no transition happened.
	 */
	private volatile boolean onUserLeaveHintCalled = false;

	//プログレス表示のメッセージ種別
	static final int LOADING_HISTORY = 0;
	/**
	 * Codes matched against Message.what in ProgressDialogHandler.handleMessage to choose the
	 * status text and bar mode.
	 */
	static final int LOADING_FAVORITES = 1;
	static final int LOADING_LIST = 2;
	static final int LOADING_IMAGES = 4;
	static final int LOADING_OTHER = 5;

	/**
	 * Created on the main thread in createProgressHandler, so it is bound to the main looper and
	 * its handleMessage may update the views below.
	 */
	private Handler progressDialogHandler;

	/**
	 * Built in createProgressHandler and changed afterwards only by ProgressDialogHandler.
	 */
	private TextView text;
	private ProgressBar progress;
	private TextView progressing;

	//スレッド（プログレスダイアログ動作用）
	private Thread thread;

	/**
	 * Lets the loader thread pass the activity as a Context from inside run.
	 */
	private Context ctx = this;
	private SplashActivity sAct = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// finish only schedules the close, so the rest of onCreate still runs and the layout is
		// still built.
		if (this.getIntent().getBooleanExtra("Exit me", false)) {
			finish();
		}

		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		//タイトルバーの削除
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//コンテンツ読み込み先を決定
		StoreData.setListUri(DEFAULT_URL.replace("a3slist://", "http://"));

		//意図からコンテンツ一覧uriを取得
		Intent intent = this.getIntent();
		if (intent.getAction() != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			String intentUrl = uri.toString();
			if (intentUrl.startsWith("a3slist://contents.example/contents/api.php?cmd=getcontents&id=")) {
				//コンテンツ一覧を取得する
				StoreData.setListUri(uri.toString().replace("a3slist://", "http://"));
			} else if (intentUrl.startsWith("a3slist://")) {
				//コンテンツを取得する
				StoreData.setContentUri(uri.toString().replace("a3slist://", "http://"));
			} else if (intentUrl.startsWith("a3s://")) {
				//A3サーバーのアドレスを受け取る
				StoreData.setServerUri(uri.toString());
			}
		}

		//ディスプレイの縦横の長さを取得する
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		int displayHeight = dm.heightPixels;
		int displayWidth = dm.widthPixels;

		// Must be stored before createProgressHandler below, which sizes the logo from
		// getDisplayHeight.
		StoreData.setDisplayHeight(displayHeight);
		StoreData.setDisplayWidth(displayWidth);

		createProgressHandler();

	}//onCreate()の終わり

	static final String DEFAULT_URL = "a3slist://contents.example/contents/api.php?cmd=getcontents&id=default";
	@SuppressLint("HandlerLeak")
	private void createProgressHandler() {
		// プログレス表示用ハンドラ
		progressDialogHandler = new ProgressDialogHandler();

		// A vertical, centered column that holds the logo, status text, progress bar and counter,
		// in that order.
		LinearLayout baseLayout = new LinearLayout(this); {
		LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		baseLayout.setLayoutParams(baseLayoutParams);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setGravity(Gravity.CENTER);
		}

		// 画像
		ImageView logo = new ImageView(this); {
			// The logo is half the screen height, e.g. 400 px on an 800 px display. Weight 1 lets
			// it also take any spare vertical space.
			LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (StoreData.getDisplayHeight() * 0.5));
			((LinearLayout.LayoutParams) logoLayoutParams).weight = 1;
			logo.setLayoutParams(logoLayoutParams);
			logo.setImageResource(R.drawable.logo);
		}

		baseLayout.addView(logo);

		// 文字
		text = new TextView(this); {
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(textLayoutParams);
			text.setTextAppearance(this, android.R.style.TextAppearance_Large);
			text.setText(" ");
		}

		baseLayout.addView(text);

		// プログレスバー
		progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal); {
			LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			progress.setLayoutParams(progressLayoutParams);
			// Starts as a determinate 0 to 100 bar. handleMessage switches it to indeterminate for
			// phases without a count and back for image loading.
			progress.setIndeterminate(false);
			progress.setMax(100);
			progress.setProgress(0);
		}
		baseLayout.addView(progress);

		// 文字
		progressing = new TextView(this); {
			LinearLayout.LayoutParams progressingLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progressing.setLayoutParams(progressingLayoutParams);
			progressing.setTextAppearance(this, android.R.style.TextAppearance_Large);
			progressing.setText("0/100");
		}
		baseLayout.addView(progressing);

		setContentView(baseLayout);
	}


	@Override
	protected void onRestart() {
		// Clears the cancel flags so that the thread started by the following onStart may again
		// open MainActivity after the user returns.
		super.onRestart();
		Log.i(TAG, "onRestart");

		//flagの初期化
		onStopCalled = false;
		threadDestroy = false;

		backKeyTapped = false;
		onUserLeaveHintCalled = false;

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		//コンテンツ一覧を取得するスレッド（プログレスダイアログ）
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Runs on the loader thread. Favorites and history always load from internal files and are
	 * stored in StoreData before any network step.
	 */
	@Override
	public void run() {
		//結果を一時的に格納するA3SContents
		A3SContents list;

		//favoriteをファイルから読み込む
		list = new A3SContents(ctx, "favorite.xml", FileManager.OpenAsString(ctx, "favorite.xml", FileManager.LOCATION_INTERNAL));
		StoreData.setA3SListFavorite(list);

		//historyをファイルから読み込む
		list = new A3SContents(ctx, "history.xml", FileManager.OpenAsString(ctx, "history.xml", FileManager.LOCATION_INTERNAL));
		StoreData.setA3SListHistory(list);

		//contentUriとserverUriが指定されていない場合のみ
		if(StoreData.getContentUri() == null && StoreData.getServerUri() == null){
			// The server list and images load only when the intent supplied neither a content
			// address nor a server address.
			Log.i("SplashActivity", String.format("Downloading list from %s", StoreData.getListUri()));
			// Every step sends a new Message, since a Message already queued to a Handler cannot
			// be sent again.
			Message message1 = new Message();
			message1.what = LOADING_LIST;
			progressDialogHandler.sendMessage(message1);

			//コンテンツ一覧を取得
			list = new A3SContents(ctx, StoreData.getListUri(), FileManager.OpenAsString(ctx, StoreData.getListUri(), FileManager.LOCATION_HTTP));

			//コンテンツ一覧を格納
			StoreData.setA3SListServer(list);

			Log.i("SplashActivity", "Loading images");
			Message message2 = new Message();
			message2.what = LOADING_IMAGES;
			message2.arg1 = 0;
			// Announces 0 of N before the loop. The handler then shows 100*arg1/arg2 percent, so 3
			// of 12 gives 25.
			message2.arg2 = list.size();
			progressDialogHandler.sendMessage(message2);
			for (int i = 0; i < list.size(); i++) {
				// Each item's getBitmap runs here on the loader thread, one at a time, and its
				// result is discarded. A progress message follows each call, with arg1 going 1 to
				// N.
				list.get(i).getBitmap(ctx);
				Message message3 = new Message();
				message3.what = LOADING_IMAGES;
				message3.arg1 = i + 1;
				message3.arg2 = list.size();
				progressDialogHandler.sendMessage(message3);
			}
		}

		// Sent on both paths, switching the bar to indeterminate with the please-wait text.
		Message message8 = new Message();
		message8.what = LOADING_OTHER;
		progressDialogHandler.sendMessage(message8);

		//クラスからインテント生成（SplashActivityからMainActivity）
		Intent i = new Intent(ctx, MainActivity.class);

		//modify screen move
		try {
			// MainActivity opens only if none of the four flags was set during loading. Any
			// exception from startActivity is caught and logged, so the thread still ends
			// normally.
			if (!(
					threadDestroy == true
					||
					onStopCalled == true
					||
					backKeyTapped == true
					||
					onUserLeaveHintCalled == true
				)) {
				Log.d(TAG, "Screen transition (Splash --> Main)");
				startActivity(i);
			}
		} catch (Exception e) {
			//screen move exception
			Log.e(TAG, "Screen transition is failed (Splash --> Main).");
		}

		// Logging only. When flags are set, the reasons are checked in the order Home, back,
		// destroy, stop, and only the first true one is reported.
		if (!(
				threadDestroy == true
				||
				onStopCalled == true
				||
				backKeyTapped == true
				||
				onUserLeaveHintCalled == true
			)) {
			Log.d(TAG, "Thread is properly ended");

		} else {

			if (onUserLeaveHintCalled == true) {
				Log.d(TAG, "Don't transition to MainActivity because Home key was tapped");

			} else if (backKeyTapped == true) {
				Log.d(TAG, "Don't transition to MainActivity because bask key was tapped");

			} else if (threadDestroy == true) {
				Log.d(TAG, "Don't transition to MainActivity because onDestroy() was called");

			} else if (onStopCalled == true) {
				Log.d(TAG, "Don't transition to MainActivity because onStop() was called");

			}

		}

	}



	/**
	 * Runs on the main thread and turns each message code into status text, bar mode and counter
	 * updates.
	 */
	private class ProgressDialogHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOADING_LIST) {
				progress.setIndeterminate(true);
				text.setText(R.string.L_MENU_LOADING_CONTENT_LIST);
			} else if (msg.what == LOADING_FAVORITES) {
				progress.setIndeterminate(true);
				text.setText(R.string.L_MENU_LOADING_FAVORITE);
			} else if (msg.what == LOADING_HISTORY) {
				progress.setIndeterminate(true);
				text.setText(R.string.L_MENU_LOADING_HISTORY);
			} else if (msg.what == LOADING_IMAGES) {
				progress.setIndeterminate(false);
				// The percentage is computed in float and truncated, so 7 of 9 gives 77. With arg2
				// zero the result is NaN, which the int cast turns into 0.
				progress.setProgress((int) (100 * (float) msg.arg1 / msg.arg2));
				progressing.setText(String.format("%d/%d", msg.arg1, msg.arg2));
				text.setText(R.string.L_MENU_PREPARING_CONTENTS);
			} else if (msg.what == LOADING_OTHER) {
				progress.setIndeterminate(true);
				text.setText(R.string.L_PLEASE_WAIT);
			}
		}
	}

	/**
	 * The cast always succeeds once createProgressHandler has run, because it assigns a
	 * ProgressDialogHandler. Before onCreate the field is null.
	 */
	public ProgressDialogHandler getProgressDialogHandler() {
		return (ProgressDialogHandler)progressDialogHandler;
	}


	/**
	 * Sets threadDestroy so that run skips the transition. The interrupt is sent only to a thread
	 * that exists and is still running.
	 */
	private void threadEnd(){
		//onStart()前に破棄された場合はスレッドが存在しない
		if(thread != null && thread.isAlive() == true){
			Log.d(TAG, "thread is interrupted for calling onDestroy()");
			thread.interrupt();
		}
		threadDestroy = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");

		// Set whenever the screen is no longer visible, including after MainActivity has started;
		// onRestart clears it.
		onStopCalled = true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		threadEnd();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// key action
		if (backKeyTapped == false) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Log.d(TAG, "back key is tapped");
				backKeyTapped = true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.i(TAG, "onUserLeaveHint");
		// Recorded when the user leaves, for example with Home, so run does not bring MainActivity
		// forward afterwards.
		onUserLeaveHintCalled = true;
	}
}
