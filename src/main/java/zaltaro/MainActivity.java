/*
 * Runs a client session that connects to a streaming server and builds the screen around its
 * video: a menu bar, a main frame with menu, controls and help overlays, and a status bar. On
 * start the activity takes one of three paths: it connects straight to a stored server URI, it
 * fetches a server list and tries each server in turn, or it shows the home menu. Connect,
 * authentication, retrieve_project and parseProjectInfo run in order and leave the session state
 * in static fields. dataCallback and the once-a-second timer then keep that state current and call
 * updateGUI, which posts its work to the UI thread through the shared Handler. Errors and
 * disconnects end in disconnectCallback or AlertAndFinishApplication, which try the next queued
 * server, return to the home menu or finish the activity.
 */
package zaltaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import belsato.client.R;

import zaltaro.gui.ControlsLayer;
import zaltaro.gui.DetectableKeyboardLinearLayout;
import zaltaro.gui.HomeMenu;
import zaltaro.gui.ImageViewButton;
import zaltaro.gui.InputDialog;
import zaltaro.gui.ListDialog;
import zaltaro.gui.MenuLayer;
import zaltaro.gui.SaveLayout;
import zaltaro.gui.TopMenu;

/**
 * Nearly all session state is static so that static entry points such as dataCallback,
 * disconnectCallback and updateGUI can reach it without an instance; staticMain is the way back to
 * the live activity from those methods.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    private static String splashIntent = "";
    private static boolean resetingApplication = false;
    private static boolean isDataRetrieved = false;
    private static String connectionErrorString = "";
    /**
     * Set in onPause and cleared in onRestart. onStop releases the sensors and disconnects only
     * while it is true, and AlertAndFinishApplication shows no dialog while it is true.
     */
    private static boolean onStoppedMainActivity = false;
    private static boolean savingProject = false;
    private static boolean isConferenceStarted = false;
    /**
     * Counts failed password checks for the current server; the third failure ends the attempt.
     * Cleared on every reset and every disconnect.
     */
    private static int passwordAttempts = 0;
    public static Utils utils;
    public static Handler handler;
    public VideoDisplay display;
    public static NativeA3sClient client;
    private GestureDetector gestureDetector;
    private static ProjectInfo project;

    private HomeMenu homeMenu;
    private static Permission permissions;
    private AlertDialog currentDialog;
    private ListDialog videoSizeDialog;
    private static ControlsLayer controlsLayer;
    private static HelpLayer helpLayer;
    private static SaveLayout guiSaveLayout;
    private static GPSClient gpsClient;
    private static TiltMagneticSensor tiltClient;

    /**
     * True once a mouse-down has been sent for a touch on the video, so that MouseMove forwards
     * drags only after a matching down.
     */
    private boolean mouseDown;
    // user control
    private static int userControl = 0;
    private static int navigationMode = 0;
    /**
     * controlFrom is the wall-clock time in milliseconds when a timed control notification
     * arrived, and controlLength is the number of seconds it granted; updategui subtracts the
     * elapsed seconds from the length to get the countdown shown in the status text. userControl
     * holds the latest control code and navigationMode the latest navigation code from the server.
     */
    private static long controlFrom = 0;
    private static int controlLength = 0;
    // server info
    private static String host;
    /**
     * host, port and streamID are split out of the URI that Connect is trying, and
     * parseProjectInfo rebuilds the project URL from them.
     */
    private static int port;
    private static String streamID;
    private static int serverMajorVersion = 0;
    private static int serverMinorVersion = 0;

    private static LinearLayout gui;
    private static TopMenu guiTopMenu;
    private static FrameLayout guiMainFrame;
    private static TextView guiStatusText;
    private static MenuLayer menuLayer;
    private static LinearLayout guiGPSLinear;
    private static LinearLayout guiUnderLinear;
    private static TextView latitudeText;
    private static TextView longitudeText;
    private static TextView altitudeText;

    /**
     * Queue of server URIs still to try, consumed from the head by Connect. Whenever it is not
     * empty, an error sent to AlertAndFinishApplication becomes an attempt on the next server
     * instead of a dialog.
     */
    private static ArrayList<String> connectURLs;
    private static TextView tiltText;
    /**
     * The activity instance set in onCreate. Static methods cast it to MainActivity to reach
     * instance members such as display, currentDialog and the dialog builders.
     */
    private static Activity staticMain;
    private InputDialog dialogPassword;

    /**
     * Last touch position, already converted to server coordinates with the client's
     * ConvertToServerCoordinateX/Y before it is sent in mouse and jump commands.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * Toggled by a double tap outside free navigation: 0 means the next double tap sends the spin
     * command, and 1 means it sends the look command.
     */
    private int movemode;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * The timer chain that is currently allowed to run. A new UpdateControlTimer takes this slot,
     * and an older chain finds it no longer matches and stops.
     */
    private UpdateControlTimer controlTimer;

    /**
     * Static fields live as long as the class, not the activity, so a new activity in the same
     * process would otherwise inherit views and flags from the previous one. Everything is reset
     * to its starting value here, and connectURLs gets a new empty list. isConferenceStarted is
     * cleared by returnHomeMenu instead.
     */
    public void mainActivityStaticValueInit() {
        Log.i(TAG, "mainActivityStaticValueInit");
        staticMain = null;
        client = null;

        gui = null;
        guiTopMenu = null;
        guiMainFrame = null;
        guiStatusText = null;
        menuLayer = null;

        utils = null;
        handler = null;

        project = null;
        permissions = null;
        controlsLayer = null;
        helpLayer = null;
        guiSaveLayout = null;
        gpsClient = null;
        guiGPSLinear = null;
        guiUnderLinear = null;
        tiltClient = null;
        tiltText = null;

        splashIntent = "";

        resetingApplication = false;
        isDataRetrieved = false;
        savingProject = false;
        passwordAttempts = 0;
        userControl = 0;
        navigationMode = 0;
        controlFrom = 0;
        controlLength = 0;
        serverMajorVersion = 0;
        serverMinorVersion = 0;
        onStoppedMainActivity = false;
        connectURLs = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // Initialize static values
        mainActivityStaticValueInit();
        super.onCreate(savedInstanceState);
        // Published after super.onCreate, so every static method that casts staticMain sees this
        // instance from now on.
        staticMain = this;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
        onStoppedMainActivity = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        // Loaded on every start. Loading a library that is already loaded is a no-op in the JVM,
        // so a restart does no harm here.
        System.loadLibrary("a3snative");     // load .so Library
        // A start that follows an earlier start still holds the old native client; it is released
        // before the new one replaces it.
        if (client != null) client.UnInit(); // the client of the previous start
        client = new NativeA3sClient();
        client.Init("LICENSE-KEY-PLACEHOLDER");

        permissions = new Permission();      // connect permision class
        utils = new Utils();                 // connect utils class
        handler = new Handler();             // create one handler

        // The video surface becomes the content view, and each later addContentView stacks its
        // view on top of it. The order of the calls sets the drawing order: video at the bottom,
        // then the save splash, then the GUI column.
        display = new VideoDisplay(this, videoDisplayTouchListener(), this);
        setContentView(display);             // initilize VideoDisplay object

        // Add GUI
        gui = new LinearLayout(this);
        gui.setOrientation(LinearLayout.VERTICAL);

        // Add Saving full screen splash
        guiSaveLayout = new SaveLayout(this, this);
        LinearLayout.LayoutParams guiSaveWindowLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        guiSaveLayout.setLayoutParams(guiSaveWindowLayout);
        // The full-screen save splash stays hidden until updategui sees a save in progress.
        addContentView(guiSaveLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        guiSaveLayout.setVisibility(View.GONE);

        // Add menu top bar
        guiTopMenu = new TopMenu(this, this, menuButtonClickCallback(), helpButtonClickCallback());
        LinearLayout.LayoutParams guiMainMenuLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guiTopMenu.setLayoutParams(guiMainMenuLayout);
        gui.addView(guiTopMenu);

        // Add the main frame
        guiMainFrame = new FrameLayout(this);
        LinearLayout.LayoutParams guiMainFrameLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With weight 1 the main frame takes whatever height the top menu and the status bar leave
        // over. The top and bottom bars only wrap their content.
        guiMainFrameLayout.weight = 1;
        guiMainFrameLayout.setMargins(10, 10, 10, 10);
        guiMainFrame.setLayoutParams(guiMainFrameLayout);
        gui.addView(guiMainFrame);

        // Add [CoordinateBUtton + StatusBar]
        guiUnderLinear = new LinearLayout(this);
        LinearLayout.LayoutParams guiUnderLinearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guiUnderLinear.setLayoutParams(guiUnderLinearLayout);
        // 255 / 2 in integer division is 127, about half opacity, so the video stays partly
        // visible behind the bar.
        guiUnderLinear.setBackgroundColor(Color.argb(255 / 2, 0, 0, 0));
        guiUnderLinear.setOrientation(LinearLayout.HORIZONTAL);
        gui.addView(guiUnderLinear);
        guiUnderLinear.setVisibility(View.GONE);

        // Add StatusBar
        guiStatusText = new TextView(this);
        LinearLayout.LayoutParams guiStatusTextLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guiStatusTextLayout.weight = 1;
        guiStatusText.setLayoutParams(guiStatusTextLayout);
        guiStatusText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        guiStatusText.setPadding(4, 4, 4, 4);
        guiUnderLinear.addView(guiStatusText);

        // Add GPS Coordinate Button，for Location Testing
        ToggleButton coordinate = new ToggleButton(this);
        LinearLayout.LayoutParams guiCoordinateButtonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        coordinate.setLayoutParams(guiCoordinateButtonLayout);
        // API level 10 and below use the inverse medium text style for the toggle; later levels
        // use the normal one.
        if (Build.VERSION.SDK_INT > 10) {
            coordinate.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            coordinate.setTextAppearance(this, android.R.style.TextAppearance_Medium_Inverse);
        }
        coordinate.setPadding(4, 4, 4, 4);
        guiUnderLinear.addView(coordinate);
        coordinate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    guiGPSLinear.setVisibility(View.VISIBLE);
                    // The values are read once, when the toggle is checked; updateGPSposition
                    // refreshes them afterwards.
                    latitudeText.setText(Double.toString(gpsClient.getCurrentLatitude()));
                    longitudeText.setText(Double.toString(gpsClient.getCurrentLongitude()));
                    altitudeText.setText(Double.toString(gpsClient.getCurrentAltitude()));
                } else {
                    guiGPSLinear.setVisibility(View.GONE);
                }
            }
        });
        // INVISIBLE rather than GONE keeps the toggle's space in the bar while hiding it.
        coordinate.setVisibility(View.INVISIBLE);

        // Add GPS Coordinate data, for Location testing
        guiGPSLinear = new LinearLayout(this);
        FrameLayout.LayoutParams guiGPSLinearLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guiGPSLinearLayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        guiGPSLinear.setLayoutParams(guiGPSLinearLayout);
        guiGPSLinear.setBackgroundColor(Color.argb(255 / 2, 0, 0, 0));
        guiGPSLinear.setOrientation(LinearLayout.VERTICAL);
        guiGPSLinear.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // The coordinate panel sits inside the main frame, anchored bottom-right.
        // guiMainFrame.removeAllViews in destroyMainGUI therefore takes it out too.
        guiMainFrame.addView(guiGPSLinear);
        guiGPSLinear.setVisibility(View.GONE);

        latitudeText = new TextView(this);
        // All four readouts share the status text's layout parameters, including its weight of 1.
        latitudeText.setLayoutParams(guiStatusTextLayout);
        latitudeText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        latitudeText.setPadding(4, 4, 4, 4);
        guiGPSLinear.addView(latitudeText);

        longitudeText = new TextView(this);
        longitudeText.setLayoutParams(guiStatusTextLayout);
        longitudeText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        longitudeText.setPadding(4, 4, 4, 4);
        guiGPSLinear.addView(longitudeText);

        altitudeText = new TextView(this);
        altitudeText.setLayoutParams(guiStatusTextLayout);
        altitudeText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        altitudeText.setPadding(4, 4, 4, 4);
        guiGPSLinear.addView(altitudeText);

        tiltText = new TextView(this);
        tiltText.setLayoutParams(guiStatusTextLayout);
        tiltText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tiltText.setPadding(4, 4, 4, 4);
        guiGPSLinear.addView(tiltText);

        //addview 包含所有
        addContentView(gui, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Add MenuLayer
        menuLayer = new MenuLayer(this, this, guiMainFrame);

        // Pan the window when the software keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Hide VideoDisplay View
        display.setVisibility(View.GONE);

        // Picks the start path: a stored server URI becomes a one-entry queue and is connected at
        // once; a content URI is fetched as a server list first; with neither, the home menu is
        // shown in the main frame.
        if (StoreData.getServerUri() != null) {
            // Connect from URI
            // Prepare Connect Server List
            connectURLs.clear();
            connectURLs.add(StoreData.getServerUri());
            Connect();
        } else if (StoreData.getContentUri() != null) {
            // Retrieve content from URI
            RetrieveServers();
        } else {
            // Display Menu
            homeMenu = new HomeMenu(this);
            homeMenu.showHomeMenu(guiMainFrame);
        }

        //初始化GPS类
        gpsClient = new GPSClient(this);
        // The tilt sensor writes its test output into tiltText, which lives in the hidden
        // coordinate panel.
        tiltClient = new TiltMagneticSensor(this);
        tiltClient.receiveTestTextView(tiltText);
    }

    /**
     * Opens or closes the menu layer. When it opens, the controls and help overlays are hidden so
     * they do not sit on top of the menu; closing leaves them as they are until the next
     * updategui.
     */
    private void ToggleMenu() {
        if (menuLayer != null) {
            if (menuLayer.isMenuShowing()) {
                menuLayer.closeMenu();
            } else {
                try {
                    menuLayer.showMenu();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (controlsLayer != null) {
                    controlsLayer.setVisibility(false);
                }
                if (helpLayer != null) {
                    helpLayer.setVisibility(false);
                }
            }
        }
    }

    public View.OnClickListener menuButtonClickCallback() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // menu click listener
                ToggleMenu();
            }
        };
    }

    /**
     * The help button is a checkable button, so its checked state alone decides whether help is
     * shown or hidden.
     */
    public CompoundButton.OnCheckedChangeListener helpButtonClickCallback() {
        return new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // help click listener
                if (isChecked) {
                    showHelp();
                } else {
                    hideHelp();
                }
            }
        };
    }

    /**
     * The text is always updated, but the bottom bar is shown only for a non-empty message once
     * project data has arrived, the home menu is not showing and the video is visible. For
     * example, an empty string always hides the bar.
     */
    public static void setStatusText(String newMessage) {
        guiStatusText.setText(newMessage);
        if (newMessage.length() > 0 && !HomeMenu.isHomeMenuShowing() && isDataRetrieved && ((MainActivity) staticMain).display.getVisibility() == View.VISIBLE) {
            guiUnderLinear.setVisibility(View.VISIBLE);
        } else {
            guiUnderLinear.setVisibility(View.GONE);
        }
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
        // Pausing marks the activity as stopped before onStop runs; onStop relies on this flag to
        // disconnect.
        onStoppedMainActivity = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        // Stops the GPS and tilt sensors, releases any held navigation buttons so the server
        // receives a stop, then disconnects.
        if (onStoppedMainActivity) {
            gpsClient.disableGPS();
            tiltClient.disableTiltSensor();
            StopNavigationButtons();
            client.Disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Releases the native client created in onStart.
        client.UnInit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options-menu hooks all return true without adding items, so the system options menu
        // stays empty; the menu key is handled in onKeyDown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean result = true;
        // Back with the home menu showing relaunches the splash activity with CLEAR_TOP and the
        // "Exit me" extra, then finishes. Back while a home menu exists but is hidden only falls
        // through to the default handling. Back with no home menu object, as during a session,
        // tears the session down through resetHomeMenu and consumes the key. The menu key toggles
        // the menu layer only while the top menu is showing.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                Log.i(TAG, "Back key tapped!");
                if (homeMenu != null) {
                    if (homeMenu.isShowing()) {
                        // exit me and quit app
                        Intent intent = new Intent(this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Exit me", true);
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                // homeMenu is null during a session started from a URI, so back here means leaving
                // the session; resetHomeMenu disconnects, and disconnectCallback brings the home
                // menu back.
                resetHomeMenu();
                return result;
            case KeyEvent.KEYCODE_MENU:
                if (guiTopMenu.isShowing()) {
                    ToggleMenu();
                }
                break;
            default:
                break;
        }
        result = super.onKeyDown(keycode, e);
        return result;
    }

    public ProjectInfo getProject() {
        return project;
    }

    public Permission getPermission() {
        return permissions;
    }

    public FrameLayout getMainFrame() {
        return guiMainFrame;
    }

    public ControlsLayer getControls() {
        return controlsLayer;
    }

    public TopMenu getTopMenu() {
        return guiTopMenu;
    }

    public MenuLayer getMenuLayer() {
        return menuLayer;
    }

    public HelpLayer getHelp() {
        return helpLayer;
    }

    public GPSClient getGPSClient() {
        return gpsClient;
    }

    public TiltMagneticSensor getTiltClient() {
        return tiltClient;
    }

    /**
     * Only the video-size list dialog counts here; the password and alert dialogs are not checked.
     */
    public boolean isDialogShowing() {
        if (videoSizeDialog != null) {
            return videoSizeDialog.isShowing();
        }
        return false;
    }

    /**
     * Inclusive bounding-box test of the current GPS fix against the project corners read in
     * parseProjectInfo. For example, origin (10, 20) and end (11, 21) contain (10.5, 20.0) but not
     * (11.2, 20.5). Needs a project to have been retrieved.
     */
    public boolean isGPSWithinProjectCoordinate() {
        // 方法判断位置坐标是否在工程坐标中
        return gpsClient.getCurrentLatitude() >= project.getLatitudeOrigin() &&
                gpsClient.getCurrentLatitude() <= project.getLatitudeEnd() &&
                gpsClient.getCurrentLongitude() >= project.getLongitudeOrigin() &&
                gpsClient.getCurrentLongitude() <= project.getLongitudeEnd();
    }

    /**
     * Tears down everything a session added: the tracked alert, the menu layer's dialogs and the
     * menu itself, the video-size dialog, help, the video view, the controls, and the info
     * messages. Then it empties the main frame and hides the menu button and save splash. It is
     * static and synchronized so disconnect handling and the back key cannot run it over each
     * other; it expects to run on the UI thread.
     */
    private static synchronized void destroyMainGUI() {
        if (((MainActivity) staticMain).currentDialog != null) {
            if (((MainActivity) staticMain).currentDialog.isShowing()) {
                ((MainActivity) staticMain).currentDialog.dismiss();
            }
            ((MainActivity) staticMain).currentDialog = null;
        }

        // Menu dialogs are closed before the menu and before the frame is emptied, so none is left
        // attached to a view that has already been removed.
        try {
            menuLayer.CloseDialogs();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (menuLayer.isMenuShowing()) {
            menuLayer.closeMenu();
        }

        if (((MainActivity) staticMain).videoSizeDialog != null) {
            ((MainActivity) staticMain).videoSizeDialog.dismissDialog();
        }

        ((MainActivity) staticMain).hideHelp();
        ((MainActivity) staticMain).display.setVisibility(View.GONE);
        if (controlsLayer != null) {
            controlsLayer.setVisibility(false);
        }

        // Info messages are dismissed before removeAllViews so none stays on screen after the
        // session is gone.
        InfoMsgManager.dismiss();

        // Remove multiple views
        guiMainFrame.removeAllViews();
        guiTopMenu.hideMenuButton();
        guiSaveLayout.setVisibility(View.GONE);
    }

    /**
     * Ends the session cycle. It clears both stored URIs so the next start does not reconnect
     * automatically. With no server list loaded it goes back to the splash activity and finishes;
     * otherwise it shows a new home menu in the emptied main frame. Finally it clears the reset,
     * conference, saving and password state.
     */
    private synchronized void returnHomeMenu() {
        StoreData.setServerUri(null);
        StoreData.setContentUri(null);

        // Without a server list the home menu has nothing to list, so control goes back to the
        // splash activity. A failed transition is only logged, and the activity finishes either
        // way.
        if (StoreData.getA3SListServer() == null) {
            // App初始画面返回App 载入画面，跳转
            Intent i = new Intent(this, SplashActivity.class);
            try {
                startActivity(i);
            } catch (Exception e) {
                Log.e("Exception", "Screen transition is failed (Main->Splash).");
            }
            finish();
        } else {
            homeMenu = new HomeMenu(this);
            homeMenu.showHomeMenu(guiMainFrame);
        }

        resetingApplication = false;
        isConferenceStarted = false;
        savingProject = false;
        passwordAttempts = 0;
    }

    /**
     * Marks the reset before disconnecting, so that disconnectCallback takes its return-to-home
     * branch instead of showing a connection error.
     */
    public static synchronized void resetHomeMenu() {
        resetingApplication = true;
        passwordAttempts = 0;
        destroyMainGUI();

        client.Disconnect();
    }

    /**
     * Chooses what follows a disconnect. The server queue is emptied first so no failover is
     * attempted. With a conference running, the keyboard is hidden and the GUI torn down; the
     * conference dialog is already up. After a session whose data arrived, without a reset, the
     * GUI is torn down and the stored connectionErrorString is shown. During a reset, the home
     * menu comes back. In every other case the error is shown straight away.
     */
    public static synchronized void disconnectCallback() {
        passwordAttempts = 0;
        connectURLs.clear();
        // Hiding the soft keyboard first keeps it from staying open over the dialog or home menu
        // that follows.
        if (isConferenceStarted) {
            InputMethodManager imm = (InputMethodManager) staticMain.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(gui.getWindowToken(), 0);
            handler.post(new Runnable() {
                public void run() {
                    destroyMainGUI();
                }
            });
        } else if (isDataRetrieved && !resetingApplication) {
            // This branch covers a drop after a session was set up, or a failure after project
            // data such as a missing video stream or a newer server, where retrieve_project stored
            // the message in connectionErrorString before disconnecting.
            InputMethodManager imm = (InputMethodManager) staticMain.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(gui.getWindowToken(), 0);
            handler.post(new Runnable() {
                public void run() {
                    destroyMainGUI();
                }
            });
            ((MainActivity) staticMain).AlertAndFinishApplication(connectionErrorString);
        } else if (resetingApplication) {
            // resetHomeMenu() disconnected the client; return to the home menu on the UI thread
            handler.post(new Runnable() {
                // The home menu is rebuilt on the UI thread because this callback may run on
                // another thread.
                public void run() {
                    ((MainActivity) staticMain).returnHomeMenu();
                }
            });
        } else {
            ((MainActivity) staticMain).AlertAndFinishApplication(connectionErrorString);
        }
    }

    // show error message,  wait until user press [Return to Home] then return home menu or quit the app
    private synchronized void AlertAndFinishApplication(final String caption) {
        // Failover: while servers remain in the queue, an error just moves on to the next one. For
        // example, with three servers queued, a failure on the first leaves two, and Connect tries
        // the second; the caption is dropped.
        if (connectURLs.size() > 0) {
            Connect();
            return;
        }

        // Only show the dialog while the activity is in the foreground
        if (!onStoppedMainActivity) {
            // The dialog is built on the UI thread through the shared handler, so this method may
            // be called from any thread.
            handler.post(new Runnable() {
                public void run() {
                    // Only one alert is tracked at a time; a showing one is dismissed before the
                    // new one replaces it.
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }

                    //显示AlertDialog
                    TextView alertCaptionText = new TextView(staticMain);
                    alertCaptionText.setText("");
                    LinearLayout.LayoutParams alertTextLayout = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    alertTextLayout.gravity = Gravity.TOP;
                    alertCaptionText.setLayoutParams(alertTextLayout);
                    alertCaptionText.setTextAppearance(staticMain, android.R.style.TextAppearance_Large);
                    alertCaptionText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    alertCaptionText.setText(caption);
                    AlertDialog alert = new AlertDialog.Builder(staticMain)
                            .setView(alertCaptionText)
                            .create();
                    alert.setTitle(getString(R.string.L_ERROR_MESSAGE));
                    // The only button returns to the home menu; touching outside does not close
                    // the dialog.
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.L_RETURN_TO_HOME), alertReturnToMenuClick());
                    alert.setCanceledOnTouchOutside(false);
                    // Cancelling, for example with back, finishes the activity instead of
                    // returning home.
                    alert.setOnCancelListener(alertCancel());
                    alert.show();
                }
            });
        }
    }

    /**
     * Shared by the error and conference dialogs: it rebuilds the home menu or goes to the splash,
     * then closes the dialog.
     */
    private DialogInterface.OnClickListener alertReturnToMenuClick() {
        return new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                returnHomeMenu();
                dialog.dismiss();
            }
        };
    }

    /**
     * Cancelling an error or conference dialog finishes the activity.
     */
    private DialogInterface.OnCancelListener alertCancel() {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        };
    }

    private void RetrieveServers() {   //检索服务器A3S xml file
        String serversXML = FileManager.OpenAsString(this, StoreData.getContentUri(), FileManager.LOCATION_HTTP);
        A3SServers servers = new A3SServers(serversXML);
        servers.sort();
        connectURLs.clear();
        for (int i = 0; i < servers.size(); i++) {
            connectURLs.add("a3s://" + servers.get(i).getIp() + ":" + Integer.toString(servers.get(i).getPort()));
        }
        Connect();
    }

    /**
     * Takes and removes the head of the queue, parses it, and connects with a blob of
     * A3S_BLOB_EXTENSION_AND_COUNT. Result 0 goes straight to retrieve_project, 1 asks for a
     * password, 2 is an unsupported scheme, and anything else, including the local -2 for a bad
     * port, is a connection failure. Each error goes through AlertAndFinishApplication, which
     * tries the next server while any remain.
     */
    public void Connect() {
        if (connectURLs.size() == 0) {
            Log.e(TAG, "No server available.");
            AlertAndFinishApplication(getString(R.string.L_INVALID_URL) + "\n" + StoreData.getServerUri());
        } else {
            // The head is removed before the attempt, so a failure never retries the same server;
            // an empty queue means this was the last one.
            String URL = connectURLs.get(0);
            connectURLs.remove(0);
            URI uri;
            try {
                uri = new URI(URL);
            } catch (URISyntaxException e) {
                Log.e(TAG, String.format("Invalid URL (%s).", StoreData.getServerUri()));
                AlertAndFinishApplication(getString(R.string.L_INVALID_URL) + "\n" + StoreData.getServerUri());
                return;
            }
            host = uri.getHost();
            port = 0;
            streamID = uri.getPath();
            int ConnectResult;// This value returned by a3s_connect()
            if (uri.getPort() > 0 && uri.getPort() < 65536) {
                port = uri.getPort();
                A3sBlob blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_AND_COUNT);
                ConnectResult = client.Connect(host, port, blob.buffer);
            } else {
                // Invalid port number
                ConnectResult = -2;
            }

            // client connect code judge
            if (ConnectResult == 0) {
                Log.e(TAG, "Connected to server (no authentication required)");
                retrieve_project();
            } else if (ConnectResult == 1) {
                // password authentication
                showPasswordDialog();
                Log.e(TAG, "Connected to server (password authentication required)");
            } else if (ConnectResult == 2) {
                Log.e(TAG, "Connected to server (username/password authentication required but not supported)");
                AlertAndFinishApplication(staticMain.getString(R.string.L_UNKNOWN_AUTHENTICATION_SCHEME));
            } else {
                if (ConnectResult == -2) {
                    Log.e(TAG, "Connection to server failed. The port number is invalid!");
                }
                Log.e(TAG, String.format("Connection to server failed. Error code: %d.", ConnectResult));
                // The string comes from staticMain, which is this same activity; the message is
                // only shown once no servers remain in the queue.
                AlertAndFinishApplication(staticMain.getString(R.string.L_CANNOT_CONNECT_TO_SERVER));
            }
        }
    }

    /**
     * The dialog is created once and reused; its text is cleared before each showing so a rejected
     * password is not offered again.
     */
    public void showPasswordDialog() {
        if (dialogPassword == null) {
            dialogPassword = new InputDialog(this, getString(R.string.L_PASSWORD), true, dialogPasswordOKClick());
        }
        dialogPassword.setInputText("");
        dialogPassword.showDialog(guiMainFrame);
    }

    private View.OnClickListener dialogPasswordOKClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before the check, so a failure either reopens it through the
                // error dialog's cancel handler or leaves it closed.
                String pass = dialogPassword.getInputText();
                dialogPassword.dismissDialog();

                int ConnectResult = client.AuthenticatePass(pass);
                // ConnectResult = 0, OK
                if (ConnectResult != 0) {
                    // Connect failed
                    Log.e(TAG, "Impossible to connect to server. Error " + Integer.toString(ConnectResult));

                    // Display error message
                    passwordAttempts++;
                    // Attempts 1 and 2 show an error whose OK cancels it, and the cancel handler
                    // reopens the password dialog. The third failure disconnects and shows the
                    // authentication error.
                    if (passwordAttempts < 3) {
                        // display regional error messages
                        TextView passAlertCaptionText = new TextView(staticMain);
                        passAlertCaptionText.setText(getString(R.string.L_INVALID_PASSWORD));
                        LinearLayout.LayoutParams alertTextLayout = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        alertTextLayout.gravity = Gravity.TOP;
                        passAlertCaptionText.setLayoutParams(alertTextLayout);
                        passAlertCaptionText.setTextAppearance(staticMain, android.R.style.TextAppearance_Large);
                        passAlertCaptionText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        AlertDialog passAlert = new AlertDialog.Builder(staticMain).setView(passAlertCaptionText).create();
                        passAlert.setTitle(getString(R.string.L_ERROR_MESSAGE));
                        passAlert.setButton(getString(R.string.L_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        // OK calls cancel rather than dismiss so that this listener runs and asks
                        // for the password again.
                        passAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                showPasswordDialog();
                                dialog.dismiss();
                            }
                        });
                        passAlert.setCanceledOnTouchOutside(false);
                        passAlert.show();
                        currentDialog = passAlert;
                    } else {
                        // The disconnect happens before the alert, so disconnectCallback also
                        // runs; passwordAttempts is back at 0 for the next server.
                        client.Disconnect();
                        AlertAndFinishApplication(String.format(staticMain.getString(R.string.L_AUTHENTICATION_FAILED)));
                    }
                } else {
                    Log.e(TAG, "Authentication succeeded.");
                    retrieve_project();
                }
            }
        };
    }

    /**
     * The list positions 0, 1 and 2 (fit, zoom, stretch) are passed unchanged to the client as the
     * display mode, so the item order here has to match the client's mode numbers.
     */
    public void showVideoSizeDialog() {
        String itemList[] = {getString(R.string.L_FIT), getString(R.string.L_ZOOM), getString(R.string.L_STRETCH)};
        videoSizeDialog = new ListDialog(this, this, getString(R.string.L_VIDEOSIZE), 0, itemList, videoSizeItemClickCallback());
        videoSizeDialog.showDialog();
    }

    public AdapterView.OnItemClickListener videoSizeItemClickCallback() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // change this to the option that mas been selected
                client.VideoDisplayMode(position);
                videoSizeDialog.dismissDialog();
            }
        };
    }

    /**
     * Posted to the UI thread and recorded as currentDialog, so destroyMainGUI and the next alert
     * can dismiss it.
     */
    public void showGPSNoticeDialog(String message) {
        handler.post(new Runnable() {
            public void run() {
                //显示AlertDialog
                TextView gpsNoticeCaptionText = new TextView(staticMain);
                gpsNoticeCaptionText.setText(message);
                LinearLayout.LayoutParams gpsNoticeTextLayout = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                gpsNoticeTextLayout.gravity = Gravity.TOP;
                gpsNoticeCaptionText.setLayoutParams(gpsNoticeTextLayout);
                gpsNoticeCaptionText.setTextAppearance(staticMain, android.R.style.TextAppearance_Large);
                gpsNoticeCaptionText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                AlertDialog alert = new AlertDialog.Builder(staticMain)
                        .setView(gpsNoticeCaptionText)
                        .create();
                alert.setTitle(getString(R.string.L_GPS_NOTICE));
                alert.setButton(getString(R.string.L_CLOSE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.setCanceledOnTouchOutside(false);
                alert.show();
                currentDialog = alert;
            }
        });
    }

    /**
     * Splits each coordinate into its whole part and the fraction scaled by 0.6. For example, a
     * latitude of 35.5 gives 35 and 0.3 (within floating-point error), shown with a separator
     * character between them. Altitude is shown as is, and the menu layer's autoJump runs after
     * every update.
     */
    public void updateGPSposition() {
        int la = (int) gpsClient.getCurrentLatitude();
        int lo = (int) gpsClient.getCurrentLongitude();
        double lad = (gpsClient.getCurrentLatitude() - la) * 0.6;
        double lod = (gpsClient.getCurrentLongitude() - lo) * 0.6;

        latitudeText.setText(Integer.toString(la) + "\u309c" + Double.toString(lad));
        longitudeText.setText(Integer.toString(lo) + "\u309c" + Double.toString(lod));
        altitudeText.setText(Double.toString(gpsClient.getCurrentAltitude()));

        menuLayer.autoJump();
    }

    /**
     * Asks the server for the project description and builds the session from it. The request
     * lists each information section with the version wanted for it. The reply must start with
     * result 0 and then a 0 byte before parseProjectInfo reads the sections. After parsing it
     * opens the video stream, opens the data stream when the project has one, and checks the
     * server's major version. Only when all of that succeeds does it show the video, menus and
     * controls and start the timer.
     */
    public void retrieve_project() {
        // Retrieve project
        Log.e(TAG, "Enter retrieve project");
        byte[] result = null;

        try {
            // The blob is made without a count. The header is the main command and the
            // get-project-info command, then the number of sections, then one section id and
            // requested version per pair. Details and scripts ask for version 2, permissions for
            // 3, and every other section for 1.
            A3sBlob command_blob = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_ONLY);
            command_blob.WriteChar((char) Utils.UCW_COMMAND_MAIN);
            command_blob.WriteChar((char) Utils.UCW_COMMAND_GET_PROJECT_INFO);
            command_blob.WriteShort(Utils.UCW_PROJECTINFO_COUNT);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_VERSION);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_STREAMS);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_CONTROLSCHEME);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_DETAILS);
            command_blob.WriteByte((byte) 2);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_SIMULATIONSTATUS);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_PERMISSIONS);
            command_blob.WriteByte((byte) 3);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_CAMERAS);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_ROADS);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_VEHICLES);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_FLYPATHS);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_SCRIPTS);
            command_blob.WriteByte((byte) 2);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_SCENARII);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_CONTEXTS);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_MODELVISIBILITY);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_COORDINATES);
            command_blob.WriteByte((byte) 1);
            command_blob.WriteByte(Utils.UCW_PROJECTINFO_CONFERENCE);
            command_blob.WriteByte((byte) 1);
            // Any exception while building or sending leaves result null, which becomes the
            // cannot-retrieve alert below.
            result = client.SendCommandExecute(command_blob.buffer, 0);

        } catch (Exception e1) {
        }

        // A null reply is reported through AlertAndFinishApplication, so another queued server is
        // tried if one remains.
        if (result == null) {
            Log.e(TAG, "Retrieve error");
            AlertAndFinishApplication(String.format(staticMain.getString(R.string.L_CANNOT_RETRIEVE_PROJECT_INFO)));
        } else {
            A3sBlob blob = new A3sBlob(result);    //接收网络数据

            int getProjectResult = -1;
            try {
                // Any result code other than 0 means the server refused the request.
                getProjectResult = blob.ReadByte();
            } catch (IOException e1) {
                Log.e(TAG, "Impossible to parse the project information");
                AlertAndFinishApplication(getString(R.string.L_CANNOT_READ_PROJECT_INFO));
                e1.printStackTrace();
            }

            if (getProjectResult != 0) {
                Log.e(TAG, "Impossible to parse the project information");
                AlertAndFinishApplication(getString(R.string.L_CANNOT_READ_PROJECT_INFO));
            } else {
                byte firstByte = -1;
                try {
                    firstByte = blob.ReadByte();
                } catch (IOException e2) {
                    Log.e(TAG, String.format("Impossible to read the project information."));
                    AlertAndFinishApplication(staticMain.getString(R.string.L_CONNECT_ERROR_CANNOTREADPROJECTINFO));
                    e2.printStackTrace();
                }
                // -1 is both the starting value and what remains if the read fails; either case
                // gets the old-server message. A non-zero value gets the other old-server message;
                // only 0 goes on to parsing.
                if (firstByte == -1) {
                    Log.e(TAG, String.format("Old server (version 4.0)."));
                    AlertAndFinishApplication(staticMain.getString(R.string.L_CONNECT_ERROR_OLDSERVER4));
                } else if (firstByte != 0) {
                    Log.e(TAG, String.format("Old server (version 2.x or 3.x)."));
                    AlertAndFinishApplication(staticMain.getString(R.string.L_CONNECT_ERROR_OLDSERVER23));
                } else {
                    // Parse project information
                    int connect_errors = parseProjectInfo(blob);
                    // A negative count means parseProjectInfo has already shown a fatal error; a
                    // positive one only counts sections that were skipped.
                    if (connect_errors < 0) {
                        return; // the error is shown; no session is built from that information
                    }
                    if (connect_errors > 0) {
                        Log.e(TAG, String.format("parseProjectInfo encountered %d errors", connect_errors));
                    }

                    // A conference already running on the server ends the attempt: the client
                    // disconnects and the conference dialog offers the way back home.
                    if (isConferenceStarted) {
                        client.Disconnect();
                        conferenceIsStartedDialog(staticMain.getString(R.string.L_CONFERENCE_STARTED_ALREADY));
                    } else {
                        // receive video
                        if (client.ReceiveVideo() != 0) {
                            Log.e(TAG, "Impossible to connect to the video stream.");
                            // The message is stored, not shown; the disconnect that follows makes
                            // disconnectCallback show it.
                            connectionErrorString = staticMain.getString(R.string.L_CANNOT_CONNECT_TO_VIDEO_STREAM);
                            client.Disconnect();
                        } else if (project.getData() == 1 && client.ReceiveData() != 0) {
                            Log.e(TAG, "Impossible to connect to the data stream.");
                            connectionErrorString = staticMain.getString(R.string.L_CANNOT_CONNECT_TO_DATA_STREAM);
                            client.Disconnect();
                        } else if (client.MajorVersion() < serverMajorVersion) {
                            Log.e(TAG, "This server is using a different version of VR-Cloud.");
                            connectionErrorString = staticMain.getString(R.string.L_SERVER_IS_NEWER);
                            client.Disconnect();
                        } else {
                            // The video view was hidden in onStart and destroyMainGUI; it is shown
                            // only once both streams are up.
                            if (display.getVisibility() == View.GONE) {
                                display.setVisibility(View.VISIBLE); // VideoDisplay View显示
                            }
                            menuLayer.addMenuTo(guiMainFrame);
                            // Controls exist only for projects with control. The layer is created
                            // once and kept, but its layout is added to the frame again for each
                            // session, since destroyMainGUI empties the frame.
                            if (project.getControl() != 0) {
                                if (controlsLayer == null) {
                                    controlsLayer = new ControlsLayer(this, this);
                                    controlsLayer.setVisibility(false);// Hide controls
                                }
                                guiMainFrame.addView(controlsLayer.getControlsLayout());
                                // Added For using onDoubleTap
                                if (gestureDetector == null) {
                                    // The detector takes controlsLayer as its gesture listener.
                                    // Without control it stays null, and the touch listener then
                                    // only closes the menu.
                                    gestureDetector = new GestureDetector(this, controlsLayer);
                                    gestureDetector.setOnDoubleTapListener(gestureDetectorDoubleTapListener());
                                }
                                // The old help layer was sized to the previous frame; clearing it
                                // makes updateGUI build a new one once the frame has a height.
                                if (helpLayer != null) {
                                    helpLayer = null;
                                }
                            }
                            guiTopMenu.showMenuButton();
                            guiTopMenu.setHelpButtonEnabled((project.getControl() != 0));
                            // An invisible full-frame layout that takes the top menu height, added
                            // after the other overlays.
                            DetectableKeyboardLinearLayout detectKeyboardLinear = new DetectableKeyboardLinearLayout(MainActivity.this, guiTopMenu.getHeight());
                            detectKeyboardLinear.setVisibility(View.INVISIBLE);
                            guiMainFrame.addView(detectKeyboardLinear,
                                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            // From here setStatusText may show the status bar, and a later
                            // disconnect counts as a dropped session.
                            isDataRetrieved = true;

                            Log.i(TAG, "Project retrieved");
                            userControl = project.getControl();
                            updateGUI();

                            // Starts the once-a-second refresh; the constructor takes the
                            // controlTimer slot and so stops any earlier chain.
                            new UpdateControlTimer();

                            // Auto save into History
                            AddBookmarkOrHistory(Utils.FLAG_HISTORY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the reply sections in the order retrieve_project asked for them. Each section starts
     * with a version byte, and a version it cannot read adds 1 to the error count and the parse
     * moves on. An exception, an unknown server major version (0) or a project without video is
     * fatal: the alert is shown and -1 returned. A project without a data stream is made read-only
     * by setting its control to 0.
     */
    private int parseProjectInfo(A3sBlob blob) {
        Log.i(TAG, "ParseProjectInfo");

        int errors = 0;

        // get URL
        if (project != null) {
            project = null;
        }
        project = new ProjectInfo();
        if (streamID != null && streamID.length() > 0) {
            project.setURL(String.format("a3s://%s:%d%s", host, port, streamID));
        } else {
            project.setURL(String.format("a3s://%s:%d", host, port));
        }

        try {
            // Version
            byte version = blob.ReadByte();
            // serverMajorVersion stays 0 unless this section parses, which fails the version check
            // after the loop.
            if (version == 1) {
                serverMajorVersion = blob.ReadShort();
                serverMinorVersion = blob.ReadShort();
            } else {
                Log.e(TAG, String.format("Impossible to parse the project version (server returned version %d)", version));
                errors++;
            }

            // Streams
            version = blob.ReadByte();
            if (version == 1) {
                project.setVideo(blob.ReadByte());
                project.setAudio(blob.ReadByte());
                project.setData(blob.ReadByte());
            } else {
                Log.e(TAG, String.format("Impossible to parse the project streams (server returned version %d)", version));
                errors++;
            }
            // Control
            version = blob.ReadByte();
            if (version == 1) {
                project.setControl(blob.ReadByte());
            } else {
                Log.e(TAG, String.format("Impossible to parse the project control (server returned version %d)", version));
                errors++;
            }

            // Info
            version = blob.ReadByte();
            if (version >= 1) {
                project.setTitle(blob.StringUnpack());
                project.setDescription(blob.StringUnpack());
                project.setCopyright(blob.StringUnpack());
                project.setImage(blob.ReadBinary());
                if (version == 2) {
                    byte saving = blob.ReadByte();
                    savingProject = (saving != 0);
                }
            } else {
                Log.e(TAG, String.format("Impossible to parse the project info (server returned version %d)", version));
                project.setTitle(project.getURL());
                errors++;
            }

            // Status
            version = blob.ReadByte();
            // Three chars: the navigation mode, then traffic and environment flags (non-zero means
            // on) passed straight to the menu layer.
            if (version == 1) {
                navigationMode = blob.ReadChar();// navigation mode
                menuLayer.ToggleTraffic(blob.ReadChar() != 0);  // Display/Hide traffic
                menuLayer.ToggleEnvironment(blob.ReadChar() != 0);  // Display/Hide envirenment
            } else {
                Log.e(TAG, String.format("Impossible to parse the project status (server returned version %d)", version));
                errors++;
            }

            // Permissions
            version = blob.ReadByte();
            // Any version up to 3 starts with a short of permission flags. Version 1 follows it
            // with an admin password string, version 2 with three bytes that are read and dropped,
            // and version 3 with nothing more.
            if (version <= 3) {
                permissions.setPermissionFlags(blob.ReadShort());
                if (version == 1) {
                    permissions.setAdminPassword(blob.StringUnpack());
                } else if (version == 2) {
                    // three bytes that are skipped
                    blob.ReadByte();
                    blob.ReadByte();
                    blob.ReadByte();
                }
            } else {
                Log.e(TAG, String.format("Impossible to parse the project permissions (server returned version %d)", version));
                errors++;
            }

            // Cameras
            version = blob.ReadByte();
            if (version == 1) {
                // Each section with a list stores its count as an int followed by that many
                // entries; a count of 0 or below adds nothing.
                int count = blob.ReadInt();
                for (int i = 0; i < count; i++) {
                    project.addCamera(blob.StringUnpack());
                }
            } else {
                Log.e(TAG, String.format("Impossible to parse the project cameras (server returned version %d)", version));
                errors++;
            }

            // Roads
            version = blob.ReadByte();
            if (version == 1) {
                int count = blob.ReadInt();
                // Every road entry is stored, but the road count only grows for entries whose
                // off-road byte is 0. For example, 5 entries with 2 off-road give a road count of
                // 3.
                project.setRoadCount(0);
                for (int i = 0; i < count; i++) {
                    project.addRoad();
                    project.getRoad(project.getDrivePointCount() - 1).setName(blob.StringUnpack());
                    project.getRoad(project.getDrivePointCount() - 1).setIndex(blob.ReadInt());
                    project.getRoad(project.getDrivePointCount() - 1).setLength(blob.ReadFloat());
                    project.getRoad(project.getDrivePointCount() - 1).setSpeed(blob.ReadFloat());
                    project.getRoad(project.getDrivePointCount() - 1).setAltitude(blob.ReadFloat());
                    project.getRoad(project.getDrivePointCount() - 1).setIsOffRoad(blob.ReadByte());
                    if (project.getRoad(project.getDrivePointCount() - 1).getIsOffRoad() == 0) {
                        project.setRoadCount(project.getRoadCount() + 1);
                    }
                }
            } else {
                Log.e(TAG, String.format("Impossible to parse the project roads (server returned version %d)", version));
                errors++;
            }

            // Vehicles
            version = blob.ReadByte();
            if (version == 1) {
                int count = blob.ReadInt();
                for (int i = 0; i < count; i++) {
                    project.addVehicle();
                    project.getVehicle(project.getVehicleCount() - 1).setName(blob.StringUnpack());
                    project.getVehicle(project.getVehicleCount() - 1).setIndex(blob.ReadInt());
                }
            } else {
                Log.e(TAG, String.format("Impossible to parse the project vehicles (server returned version %d)", version));
                errors++;
            }

            // Fly paths
            version = blob.ReadByte();
            if (version == 1) {
                int count = blob.ReadInt();
                for (int i = 0; i < count; i++) {
                    project.addFlyPath();
                    project.getFlyPath(project.getFlyPathCount() - 1).setName(blob.StringUnpack());
                    project.getFlyPath(project.getFlyPathCount() - 1).setIndex(blob.ReadInt());
                    project.getFlyPath(project.getFlyPathCount() - 1).setSpeed(blob.ReadFloat());
                    project.getFlyPath(project.getFlyPathCount() - 1).setAltitude(blob.ReadFloat());
                }
            } else {
                Log.e(TAG, String.format("Impossible to parse the project flypaths (server returned version %d)", version));
                errors++;
            }

            // Scripts and animations
            version = blob.ReadByte();
            // Version 2 holds two lists. Plain scripts come first, indexed by their position
            // starting at 0. Animations come next, each carrying its own index. For example, 2
            // scripts and 1 animation with index 7 give indices 0, 1, 7. Version 1 holds only the
            // plain list.
            if (version == 2) {
                int count = blob.ReadInt();
                for (int i = 0; i < count; i++) {
                    project.addScript();
                    project.getScript(project.getScriptCount() - 1).setName(blob.StringUnpack());
                    project.getScript(project.getScriptCount() - 1).setIndex(i);
                    project.getScript(project.getScriptCount() - 1).setIsAnimation(false);
                }
                count = blob.ReadInt();
                for (int i = 0; i < count; i++) {
                    project.addScript();
                    project.getScript(project.getScriptCount() - 1).setName(blob.StringUnpack());
                    project.getScript(project.getScriptCount() - 1).setIndex(blob.ReadInt());
                    project.getScript(project.getScriptCount() - 1).setIsAnimation(true);
                }
            } else if (version == 1) {
                int count = blob.ReadInt();
                for (int i = 0; i < count; i++) {
                    project.addScript();
                    project.getScript(project.getScriptCount() - 1).setName(blob.StringUnpack());
                    project.getScript(project.getScriptCount() - 1).setIndex(i);
                    project.getScript(project.getScriptCount() - 1).setIsAnimation(false);
                }
            } else {
                Log.e(TAG, String.format("Impossible to parse the project scripts (server returned version %d)", version));
                errors++;
            }

            // Scenarii
            version = blob.ReadByte();
            if (version == 1) {
                int count = blob.ReadInt();
                for (int i = 0; i < count; i++) {
                    project.addScenario(blob.StringUnpack());
                }
            } else {
                Log.e(TAG, String.format("Impossible to parse the project scenarii (server returned version %d)", version));
                errors++;
            }

            // Contexts
            version = blob.ReadByte();
            if (version == 1) {
                int count = blob.ReadInt();
                for (int i = 0; i < count; i++) {
                    project.addContext(blob.StringUnpack());
                }
            } else {
                Log.e(TAG, String.format("Impossible to parse the project contexts (server returned version %d)", version));
                errors++;
            }

            // Model visibilities
            version = blob.ReadByte();
            if (version == 1) {
                int count = blob.ReadInt();
                for (int i = 0; i < count; i++) {
                    project.addVisibility(blob.StringUnpack());
                }
                // After the visibility list names comes the index of the list currently in use;
                // dataCallback updates it later on a visibility notification.
                project.setCurrentVisibilityList(blob.ReadInt());
            } else {
                Log.e(TAG, String.format("Impossible to parse the project model visibilities (server returned version %d)", version));
                errors++;
            }

            // Coordinates
            version = blob.ReadByte();
            // Four floats in the order latitude origin, longitude origin, latitude end, longitude
            // end; isGPSWithinProjectCoordinate compares the GPS fix against them.
            if (version == 1) {
                project.setLatitudeOrigin(blob.ReadFloat());
                project.setLongitudeOrigin(blob.ReadFloat());
                project.setLatitudeEnd(blob.ReadFloat());
                project.setLongitudeEnd(blob.ReadFloat());
            } else {
                Log.e(TAG, String.format("Impossible to parse the project coordinates (server returned version %d)", version));
                errors++;
            }

            // Conference
            version = blob.ReadByte();
            if (version == 1) {
                // A byte of exactly 1 sets the conference flag; any other value leaves it
                // unchanged, so it can only be set here.
                boolean conferenceStarted = blob.ReadByte() == 1;
                if (conferenceStarted) {
                    isConferenceStarted = true;
                }
            } else {
                Log.e(TAG, String.format("Impossible to parse the project conference (server returned version %d)", version));
                errors++;
            }
        } catch (Exception e) {
            // A read past the end or any other failure aborts the whole parse; the alert goes
            // through failover like every other error.
            Log.e(TAG, "Exception while parsing the project info.");
            AlertAndFinishApplication(getString(R.string.L_CANNOT_READ_PROJECT_INFO));
            return -1;
        }

        // These checks run only after a complete parse, because later sections do not depend on
        // them.
        if (serverMajorVersion == 0) {
            Log.e(TAG, "Impossible to know the version of the server.");
            AlertAndFinishApplication(getString(R.string.L_IMPOSSIBLE_TO_KNOW_SERVER_VERSION));
            return -1;
        }

        if (project.getVideo() < 1) {
            Log.e(TAG, "This server does not provide any video stream.");
            AlertAndFinishApplication(getString(R.string.L_NO_VIDEO_STREAM));
            return -1;
        }

        // With no data stream the session continues view-only; control 0 means retrieve_project
        // creates no controls and the help button stays disabled.
        if (project.getData() < 1) {
            Log.e(TAG, "This server does not provide any data stream. Switching to read only mode.");
            project.setControl(0);
        }

        return errors;
    }

    // Call Back
    public static void dataCallback(A3sBlob blob) {
        // Parses a notification blob made of consecutive records, each an extension name, a
        // one-byte code, an int payload size and the payload. Only some codes read a payload.
        // After each record the cursor is moved to where the size says the payload ends, so
        // unknown codes and unread bytes are skipped. Any exception ends the loop, and help is
        // refreshed only if the last parsed record changed control or navigation.
        Log.i(TAG, "[dataCallback]");
        boolean helpUpdate = false;
        try {
            // Loops until the blob is used up. For example, with the cursor at 10 after reading a
            // size of 4, the next record starts at 14 whatever the case below reads.
            while (blob.GetRemaining() > 0) {
                String extension = blob.StringUnpack();
                if (extension.equalsIgnoreCase("a3s")) {  // TAG extension
                    byte code = blob.ReadByte();
                    int size = blob.ReadInt();
                    int next_position = blob.GetPosition() + size;
                    helpUpdate = false;
                    switch (code) {
                        case Utils.UCW_NOTIFY_SAVE_PROJECT_STARTED:
                        case Utils.UCW_NOTIFY_SAVE_PROJECT_STOPPED:

                            // Both save codes share one case: the start code sets the saving flag
                            // and the stop code clears it. Open menu dialogs are closed either
                            // way, and updategui shows or hides the save splash.
                            savingProject = (code == Utils.UCW_NOTIFY_SAVE_PROJECT_STARTED);
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        menuLayer.CloseDialogs();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            updateGUI();
                            break;
                    }
                    blob.Seek(next_position, A3sBlob.A3S_BLOB_SEEK_FROMBEGIN);
                } else if (extension.equalsIgnoreCase("belsato")) {
                    byte code = blob.ReadByte();
                    int size = blob.ReadInt();
                    int next_position = blob.GetPosition() + size;
                    helpUpdate = false;
                    switch (code) {
                        case Utils.UCW_NOTIFY_CONTROL_NONE:
                        case Utils.UCW_NOTIFY_CONTROL_SINGLE_NOCONTROL:
                        case Utils.UCW_NOTIFY_CONTROL_SINGLE_WAITCONTROL:
                        case Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL:
                        case Utils.UCW_NOTIFY_CONTROL_ALL:
                            // Any control code replaces userControl. The two timed codes carry an
                            // int of seconds and restart the countdown from the current time.
                            // Losing control closes the menu dialogs, which may act on control.
                            // The countdown is computed in updategui.
                            userControl = code;
                            if (userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_WAITCONTROL) {
                                controlLength = blob.ReadInt();
                                controlFrom = System.currentTimeMillis();
                            } else if (userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL) {
                                controlLength = blob.ReadInt();
                                controlFrom = System.currentTimeMillis();
                            } else if (userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_NOCONTROL) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            menuLayer.CloseDialogs();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            helpUpdate = true;
                            updateGUI();
                            Log.i("NativeA3sClient", "Received data for Control Notification");
                            break;
                        case Utils.UCW_NOTIFY_NAVIGATION_FREE:
                        case Utils.UCW_NOTIFY_NAVIGATION_TRAVEL:
                        case Utils.UCW_NOTIFY_NAVIGATION_FLY:
                        case Utils.UCW_NOTIFY_NAVIGATION_DRIVE:
                        case Utils.UCW_NOTIFY_NAVIGATION_WALK:
                        case Utils.UCW_NOTIFY_NAVIGATION_SCRIPT:
                            // The code itself is stored as the navigation mode, so these
                            // notification codes have to match the values compared against in
                            // updategui and the touch handlers.
                            navigationMode = code;
                            helpUpdate = true;
                            updateGUI();
                            Log.i("NativeA3sClient", "Received data for Navigation Changes");
                            break;
                        case Utils.UCW_NOTIFY_ENVIRONMENT_STARTED:
                            handler.post(new Runnable() {
                                public void run() {
                                    menuLayer.ToggleEnvironment(true);
                                }
                            });
                            break;
                        case Utils.UCW_NOTIFY_ENVIRONMENT_STOPPED:
                            handler.post(new Runnable() {
                                public void run() {
                                    menuLayer.ToggleEnvironment(false);
                                }
                            });
                            break;
                        case Utils.UCW_NOTIFY_TRAFFIC_STARTED:
                            handler.post(new Runnable() {
                                public void run() {
                                    menuLayer.ToggleTraffic(true);
                                }
                            });
                            break;
                        case Utils.UCW_NOTIFY_TRAFFIC_STOPPED:
                            handler.post(new Runnable() {
                                public void run() {
                                    menuLayer.ToggleTraffic(false);
                                }
                            });
                            break;
                        // Carries an int payload: the index of the visibility list now in use.
                        case Utils.UCW_NOTIFY_VISIBILITY_CHANGED:
                            project.setCurrentVisibilityList(blob.ReadInt());
                            break;
                        case Utils.UCW_NOTIFY_ADD_INFO_MSG:
                            // InfoMsgManager reads the message payload from the blob; the seek
                            // after the switch still moves to the record end.
                            InfoMsgManager.addNewMessage((MainActivity) staticMain, blob);
                            break;
                        case Utils.UCW_NOTIFY_CLEAR_INFO_MSG:
                            blob.ReadByte();
                            break;
                        case Utils.UCW_NOTIFY_CONFERENCE_STARTED:
                            // The client disconnects first; the dialog is then posted and offers
                            // the way back home, while disconnectCallback tears down the GUI
                            // because the conference flag is set.
                            isConferenceStarted = true;
                            client.Disconnect();
                            ((MainActivity) staticMain).conferenceIsStartedDialog(staticMain.getString(R.string.L_CONFERENCE_STARTED_NOW));
                            break;
                    }
                    blob.Seek(next_position, A3sBlob.A3S_BLOB_SEEK_FROMBEGIN);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Help refreshes at most once per blob, after all records are parsed.
        if (helpUpdate) {
            updateHELP();
        }
    }

    /**
     * Posted to the UI thread; it does nothing until updateGUI has built a help layer.
     */
    public static void updateHELP() {
        handler.post(new Runnable() {
            public void run() {
                if (helpLayer != null) {
                    helpLayer.updateHelp(userControl, navigationMode);
                }
            }
        });
    }

    /**
     * Same posting pattern as updateHELP, but only the help balloons are refreshed.
     */
    public static void updateHelpBalloon() {
        handler.post(new Runnable() {
            public void run() {
                if (helpLayer != null) {
                    helpLayer.updateBalloons();
                }
            }
        });
    }

    // 显示所有帮助信息
    public void showHelp() {
        // While the menu is open the help stays hidden, but its content is still brought up to
        // date so it is current once the menu closes.
        if (helpLayer != null && menuLayer != null) {
            if (menuLayer.isMenuShowing()) {
                helpLayer.setVisibility(false);
            } else {
                helpLayer.setVisibility(true);
            }
            helpLayer.updateHelp(userControl, navigationMode);
        }
    }

    /**
     * Also unchecks the top menu's help button, so the button and the layer stay in step when help
     * is hidden from code.
     */
    public void hideHelp() {
        if (guiTopMenu != null && helpLayer != null) {
            guiTopMenu.setMenuButtonsCheck(false);
            helpLayer.setVisibility(false);
        }
    }

    public static int getUserControl() {
        return userControl;
    }

    public int getNavigationMode() {
        return navigationMode;
    }

    /**
     * The mode is changed locally before the server is told, and the GUI is refreshed at once
     * without waiting for a notification.
     */
    public void ChangeNavigationMode(byte newMode) {
        // Notify to server
        navigationMode = newMode;
        try {
            utils.inform(client, Utils.UCW_COMMAND_MAIN, newMode);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Changing GUI
        updateGUI();
    }

    /**
     * Only the request goes to the server; userControl changes only when a control notification
     * arrives in dataCallback.
     */
    public void ChangeUserControl(byte newControl) {
        try {
            utils.inform(client, Utils.UCW_COMMAND_MAIN, newControl);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when nothing at all is configurable: no settings permission, none of contexts,
     * visibility lists or scenarios both allowed and present, and an empty admin password. Any one
     * of these makes the configure button available.
     */
    public static boolean CannotConfigure() {
        return
                permissions.permissionsCheck(Permission.PERMISSION_SETTINGS) != 1 &&
                        !(permissions.permissionsCheck(Permission.PERMISSION_CONTEXTS) == 1 && project.getContextCount() > 0) &&
                        !(permissions.permissionsCheck(Permission.PERMISSION_VISIBILITY) == 1 && project.getVisibilityListCount() > 0) &&
                        !(permissions.permissionsCheck(Permission.PERMISSION_SCENARII) == 1 && project.getScenariiCount() > 0) &&
                        "".equals(permissions.getAdminPassword())
                ;
    }

    /**
     * True only when the project has no cameras and no navigation is both allowed and possible.
     * Travel and drive both count drive points; walk needs only its permission.
     */
    public static boolean CannotNavigate() {
        return
                project.getCameraCount() <= 0 &&
                        !(permissions.permissionsCheck(Permission.PERMISSION_TRAVEL) == 1 && project.getDrivePointCount() > 0) &&
                        !(permissions.permissionsCheck(Permission.PERMISSION_FLY) == 1 && project.getFlyPathCount() > 0) &&
                        !(permissions.permissionsCheck(Permission.PERMISSION_DRIVE) == 1 && project.getDrivePointCount() > 0) &&
                        !(permissions.permissionsCheck(Permission.PERMISSION_WALK) == 1) &&
                        !(permissions.permissionsCheck(Permission.PERMISSION_SCRIPTS) == 1 && project.getScriptCount() > 0)
                ;
    }

    // update GUI information
    public static void updateGUI() {
        // All GUI work is posted to the UI thread, so this may be called from the data callback or
        // the timer thread.
        handler.post(new Runnable() {
            public void run() {// runnable thread update GUI
                // The help layer is built only once the frame has been laid out: a frame with
                // height 0 would give a help layer with no size. Each later updateGUI, including
                // the timer's, retries until the height is known.
                if (guiTopMenu.isHelpButtonEnabled() && helpLayer == null && guiMainFrame.getHeight() > 0) {
                    helpLayer = new HelpLayer((MainActivity) staticMain, staticMain, guiMainFrame.getHeight());
                    guiMainFrame.addView(helpLayer.createLayout());
                    helpLayer.setVisibility(false);
                }
                updategui();
            }
        });
    }

    /**
     * Turns userControl, navigationMode and the saving flag into the status text, the visibility
     * of controls, help and the save splash, and the set of menu buttons. No control, or a save in
     * progress, gives a view-only screen with no buttons. Otherwise the text and the buttons
     * follow the control and navigation codes.
     */
    private static void updategui() {
        String menuMessage = null;
        // Saving wins over every control state: while saving the help button is disabled and the
        // full-screen splash covers the session.
        if (userControl == Utils.UCW_NOTIFY_CONTROL_NONE || savingProject) {
            // 非管理者，不能操作， 仅作为观看者
            if (savingProject) {
                guiTopMenu.setHelpButtonEnabled(savingProject ? false : true);
                guiSaveLayout.setVisibility(View.VISIBLE);// Save full screen image view
                menuMessage = staticMain.getString(R.string.L_PLEASE_WAIT);
            } else {
                menuMessage = staticMain.getString(R.string.L_VIEW_ONLY);
                if (guiSaveLayout.isShown()) {
                    guiSaveLayout.setVisibility(View.GONE);
                }
            }
            setStatusText(menuMessage);
            if (controlsLayer != null) {
                controlsLayer.setVisibility(false);
            }
            if (helpLayer != null) {
                helpLayer.setVisibility(false);
            }
            // A mask of 0 hides every menu button in the view-only and saving cases.
            menuLayer.setVisibleButtons(0);
        } else {
            if (userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_NOCONTROL) {
                menuMessage = staticMain.getString(R.string.L_NO_CONTROL);
            } else if (userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_WAITCONTROL) {
                // The cast applies to the elapsed milliseconds before the division. For example,
                // controlLength 60 and 12 500 ms elapsed give 60 - 12 = 48 seconds.
                int remaining = controlLength - (int) (System.currentTimeMillis() - controlFrom) / 1000;
                menuMessage = String.format(staticMain.getString(R.string.L_WAIT_TIME_BEFORE_CONTROL), remaining);
            } else {// userControl == 3, 4
                int remaining = controlLength - (int) (System.currentTimeMillis() - controlFrom) / 1000;
                if (navigationMode == Utils.UCW_NOTIFY_NAVIGATION_FREE) {//空闲状态（自由移动、停止、停驻）
                    menuMessage = String.format(staticMain.getString(R.string.L_CONTROL_REMAINING_TIME_FREE), remaining);
                } else if (navigationMode == Utils.UCW_NOTIFY_NAVIGATION_TRAVEL) {
                    menuMessage = String.format(staticMain.getString(R.string.L_TRAVEL_IN_PROGRESS) + " " + staticMain.getString(R.string.L_CONTROL_REMAINING_TIME), remaining);
                } else if (navigationMode == Utils.UCW_NOTIFY_NAVIGATION_FLY) {
                    menuMessage = String.format(staticMain.getString(R.string.L_FLY_IN_PROGRESS) + " " + staticMain.getString(R.string.L_CONTROL_REMAINING_TIME), remaining);
                } else if (navigationMode == Utils.UCW_NOTIFY_NAVIGATION_DRIVE) {
                    menuMessage = String.format(staticMain.getString(R.string.L_DRIVING_IN_PROGRESS) + " " + staticMain.getString(R.string.L_CONTROL_REMAINING_TIME), remaining);
                } else if (navigationMode == Utils.UCW_NOTIFY_NAVIGATION_WALK) {
                    menuMessage = String.format(staticMain.getString(R.string.L_WALKING_IN_PROGRESS) + " " + staticMain.getString(R.string.L_CONTROL_REMAINING_TIME), remaining);
                } else if (navigationMode == Utils.UCW_NOTIFY_NAVIGATION_SCRIPT) {
                    menuMessage = String.format(staticMain.getString(R.string.L_SCRIPT_EXECUTION_IN_PROGRESS) + " " + staticMain.getString(R.string.L_CONTROL_REMAINING_TIME), remaining);
                }
                // When the countdown reaches 1 second, the held navigation buttons are released so
                // the server gets a stop before control runs out; the once-a-second timer makes
                // this check run each second.
                if (remaining == 1) {//1 second left --- stop the navi
                    StopNavigationButtons();
                }
            }
            if (menuMessage != null) {
                setStatusText(menuMessage);
            } else {
                setStatusText("");
            }

            // Activate controls
            boolean isSimpleHelp = false;
            if (helpLayer != null) {
                isSimpleHelp = helpLayer.isSimpleShowing();
            }
            // Controls show only while this user holds control, no script is running, the menu is
            // closed and simple help is not showing; the left control appears only while driving.
            controlsLayer.setVisibility((userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL) && (navigationMode != Utils.UCW_NOTIFY_NAVIGATION_SCRIPT) && (!menuLayer.isMenuShowing()) && !isSimpleHelp);
            if (controlsLayer.Visible()) {
                controlsLayer.setLeftControlVisibility(navigationMode == Utils.UCW_NOTIFY_NAVIGATION_DRIVE); // Only for driving
            }
            // Bit flags of the menu buttons to show
            int visibleButtons = 0;      // No buttons
            // Builds a bit mask of menu buttons. For example, holding control in free mode with
            // navigation and configuration both possible gives lose-control, select-navigate and
            // select-configure; waiting for control gives 0.
            if (userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_NOCONTROL) {
                visibleButtons |= MenuLayer.MENU_TAKE_CONTROL_ID;
            }
            if (userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL) {
                visibleButtons |= MenuLayer.MENU_LOSE_CONTROL_ID;
            }
            if ((userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL) && (navigationMode == Utils.UCW_NOTIFY_NAVIGATION_FREE) && (!CannotNavigate())) {
                visibleButtons |= MenuLayer.MENU_SELECT_NAVIGATE_ID;
            }
            if ((userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL) && (navigationMode == Utils.UCW_NOTIFY_NAVIGATION_FREE) && (!CannotConfigure())) {
                visibleButtons |= MenuLayer.MENU_SELECT_CONFIGURE_ID;
            }
            if ((userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL) && (navigationMode != Utils.UCW_NOTIFY_NAVIGATION_FREE)) {
                visibleButtons |= MenuLayer.MENU_NAVIGATION_FREE_ID;
            }
            menuLayer.setVisibleButtons(visibleButtons);
            // Leaving the saving state brings the help button back and hides the save splash.
            guiTopMenu.setHelpButtonEnabled(savingProject ? false : true);
            if (guiSaveLayout.isShown()) {
                guiSaveLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hit-tests the touch against both controllers and returns how many of them are now held. The
     * offset adds the frame top to the controls layout top, so the event's screen position is
     * compared in the controls layout's own space.
     */
    private int ClickDownButton(MotionEvent event) {
        int touchCount = 0;
        int buttonOffset = guiMainFrame.getTop() + controlsLayer.getControlsLayout().getTop();
        if (controlsLayer.leftController(navigationMode).buttonHit(event, buttonOffset)) {
            controlsLayer.FindLeftControlCurrentZone(event, buttonOffset, this, navigationMode);
        }
        if (controlsLayer.rightController().buttonHit(event, buttonOffset)) {
            controlsLayer.FindRightControlCurrentZone(event, buttonOffset, this);
        }
        if (controlsLayer.leftController(navigationMode).isDown()) {
            touchCount++;
        }
        if (controlsLayer.rightController().isDown()) {
            touchCount++;
        }
        return touchCount;
    }

    /**
     * Sends a left mouse-down at the stored server coordinates and marks the mouse as down, so
     * later moves are forwarded.
     */
    private void ClickDownVideo() {
        try {
            utils.informXY(client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_MOUSE_LEFT_DOWN, (short) touchX, (short) touchY);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mouseDown = true;
    }

    /**
     * True if the button's pointer is not in this event, if the pointer is still over the button
     * (the y value is shifted by the top menu height), or if the button does not report a release.
     */
    private boolean CheckMouseInButton(ImageViewButton button, MotionEvent event){
        int index = event.findPointerIndex(button.getPointerID());
        // A pointer ID that is not in the event gives index -1, which counts as still over the
        // button.
        return (index < 0) || (index >= event.getPointerCount()) || !button.isMouseOut((int)event.getX(index), (int)event.getY(index) - guiTopMenu.getHeight()) || !button.buttonUp(event);
    }

    // main activity and control layer
    private void MouseDown(MotionEvent event) {
        // sent Event touch/cursor down
        mouseDown = false;
        // Every finger not held by a controller counts as a touch on the video. For example, two
        // fingers with one on the right controller give 2 - 1 = 1, so a mouse-down is sent.
        int touchCount = ClickDownButton(event);
        // touchCount pass ClickDownButton()
        if (event.getPointerCount() - touchCount > 0) {
            ClickDownVideo();
        }
    }

    // Release navigation buttons
    public static void StopNavigationButtons() {
        // Releases both controllers by passing a null event. A stop command goes to the server
        // with the current actions only when at least one of the first three action entries is
        // non-negative. onStop and the control countdown use it to stop movement.
        if (controlsLayer != null) {
            controlsLayer.leftController(navigationMode).buttonUp(null);
            controlsLayer.rightController().buttonUp(null);
            byte actions[] = controlsLayer.getCurrentActionsArray();
            if (actions[0] >= 0 || actions[1] >= 0 || actions[2] >= 0) {
                try {
                    utils.informBytes(client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_STOP_COMMAND, actions);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // main activity and control layer
    public void MouseUp(MotionEvent event) {
        // Releases whichever controllers this event lifts, then counts the ones still held; any
        // remaining pointer gets a mouse-up at the stored server coordinates.
        int touchCount = 0;
        if (controlsLayer.leftController(navigationMode).buttonUp(event)) {
            controlsLayer.FindLeftControlCurrentZone(event, guiTopMenu.getHeight(), this, navigationMode);
        }
        if (controlsLayer.rightController().buttonUp(event)) {
            controlsLayer.FindRightControlCurrentZone(event, guiTopMenu.getHeight(), this);
        }
        if (controlsLayer.leftController(navigationMode).isDown()) {
            touchCount++;
        }
        if (controlsLayer.rightController().isDown()) {
            touchCount++;
        }
        // A null event only releases the controllers and sends no mouse-up.
        if ((event != null) && (event.getPointerCount() - touchCount > 0)) {
            // msg = MOUSE_UP + X + Y
            try {
                utils.informXY(client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_MOUSE_LEFT_UP, (short) touchX, (short) touchY);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mouseDown = false;
        }
    }

    /**
     * Forwards drags on the video only after a mouse-down and while no controller is held. It also
     * follows each held controller's pointer so the zone under it is updated.
     */
    public void MouseMove(MotionEvent event) {
        Log.i(TAG, "MouseMove X: " + Integer.toString(touchX) + " - Y: " + Integer.toString(touchY));
        if (mouseDown && !controlsLayer.leftController(navigationMode).isDown() && !controlsLayer.rightController().isDown()) {
            try {
                utils.informXY(client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_MOUSE_MOVE, (short) touchX, (short) touchY);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Mouse Position for left control zone.
        if (controlsLayer.leftController(navigationMode).isDown()) {
            // Both branches update the zone. The second, where the pointer has left the button,
            // also sends a mouse-down on the video, so the same finger goes on as a drag on the
            // video.
            if(CheckMouseInButton(controlsLayer.leftController(navigationMode), event)) {
                controlsLayer.FindLeftControlCurrentZone(event, guiTopMenu.getHeight(), this, navigationMode);
            } else {
                controlsLayer.FindLeftControlCurrentZone(event, guiTopMenu.getHeight(), this, navigationMode);
                ClickDownVideo();
            }
        }
        // Mouse Position for right control zone.
        if (controlsLayer.rightController().isDown()) {
            if(CheckMouseInButton(controlsLayer.rightController(), event)) {
                controlsLayer.FindRightControlCurrentZone(event, guiTopMenu.getHeight(), this);
            } else {
                controlsLayer.FindRightControlCurrentZone(event, guiTopMenu.getHeight(), this);
                ClickDownVideo();
            }
        }
    }

    /**
     * Only onDoubleTap does anything; single taps and double-tap events return false and pass
     * through to the touch listener.
     */
    private GestureDetector.OnDoubleTapListener gestureDetectorDoubleTapListener() {
        return new GestureDetector.OnDoubleTapListener() {
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            public boolean onDoubleTap(MotionEvent e) {
                boolean onDoubleTap = false;
                int touchCount = 0;
                // Only when we have control, ask for changing pos
                if ((userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL) || (userControl == Utils.UCW_NOTIFY_CONTROL_ALL)) {
                    // The tap counts against a controller when it lands inside that controller's
                    // area; a tap on either one is ignored as a double tap.
                    if (!(controlsLayer.leftController(navigationMode).isMouseOut((int) e.getX(), (int) e.getY()))) {
                        touchCount++;
                    }
                    if (!(controlsLayer.rightController().isMouseOut((int) e.getX(), (int) e.getY()))) {
                        touchCount++;
                    }

                    // In free mode a double tap on the video jumps to the tapped point in server
                    // coordinates. In other modes, except scripts, it switches between spin and
                    // look. Only these cases consume the tap.
                    if (touchCount == 0) {
                        // changing position (as soon as we are free moving)
                        if (navigationMode == Utils.UCW_NOTIFY_NAVIGATION_FREE) {//空闲状态（自由移动、停止、停驻）
                            // touchX and touchY are overwritten here too, so the next mouse event
                            // starts from the tapped point.
                            touchX = client.ConvertToServerCoordinateX((int) e.getX());
                            touchY = client.ConvertToServerCoordinateY((int) e.getY());
                            try {
                                utils.informXY(client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_JUMP, (short) touchX, (short) touchY);
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        } else {
                            if (navigationMode != Utils.UCW_NOTIFY_NAVIGATION_SCRIPT) {
                                // movemode starts at 0, so the first double tap sends spin and
                                // sets 1, and the next sends look and sets 0 again.
                                if (movemode == 0) {
                                    try  {
                                        utils.inform(client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_MOVEMODE_SPIN);
                                    } catch (IOException ioe) {
                                        ioe.printStackTrace();
                                    }
                                    movemode = 1;
                                } else {
                                    try {
                                        utils.inform(client, Utils.UCW_COMMAND_MAIN, Utils.UCW_COMMAND_MOVEMODE_LOOK);
                                    } catch (IOException ioe) {
                                        ioe.printStackTrace();
                                    }
                                    movemode = 0;
                                }
                            }
                        }
                        onDoubleTap = true;
                    }
                }
                return onDoubleTap;
            }
        };
    }

    /**
     * Routes touches on the video. Without a gesture detector (a project without control) a touch
     * only closes the menu and is not consumed. Otherwise the detector sees every event first, and
     * only events it does not consume become mouse and controller actions; those are then
     * consumed.
     */
    private View.OnTouchListener videoDisplayTouchListener() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (gestureDetector == null) {
                    // view mode: only close the menu
                    if (menuLayer.isMenuShowing()) {
                        menuLayer.closeMenu();
                    }
                } else {
                    Log.v("MainActivity","Touch Event");

                    // A consumed double tap skips the raw handling below, so that tap sends no
                    // mouse-down or mouse-up.
                    result = gestureDetector.onTouchEvent(event);

                    if (!result) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_DOWN:
                            // getAction() includes the pointer index, so the second and third
                            // pointer's down actions have their own values and are listed next to
                            // the plain ones.
                            case MotionEvent.ACTION_POINTER_2_DOWN:
                            case MotionEvent.ACTION_POINTER_3_DOWN:
                                if (!savingProject) {
                                    // The first finger's position is stored even without control,
                                    // but a mouse-down is sent only while holding control or with
                                    // control for all.
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        // main touch down
                                        touchX = client.ConvertToServerCoordinateX((int) event.getX());
                                        touchY = client.ConvertToServerCoordinateY((int) event.getY());

                                        Log.i(TAG, "MouseDown X: " + Integer.toString(touchX) + " - Y: " + Integer.toString(touchY));

                                        if ((userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL) || (userControl == Utils.UCW_NOTIFY_CONTROL_ALL)) {
                                            MouseDown(event);
                                        }
                                    } else if ((userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL) || (userControl == Utils.UCW_NOTIFY_CONTROL_ALL)) {
                                        // pointer touch down
                                        int index = event.getActionIndex();
                                        // For extra fingers, the position comes from the pointer
                                        // that caused the action, not from pointer 0.
                                        touchX = client.ConvertToServerCoordinateX((int) event.getX(index));
                                        touchY = client.ConvertToServerCoordinateY((int) event.getY(index));

                                        MouseDown(event);
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_POINTER_UP:
                            case MotionEvent.ACTION_POINTER_2_UP:
                            case MotionEvent.ACTION_POINTER_3_UP:
                                // Nothing is sent while the server is saving or when this user has
                                // no control, so touches made during a save are dropped.
                                if (!savingProject && ((userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL) || (userControl == Utils.UCW_NOTIFY_CONTROL_ALL))) {
                                    int index = event.getActionIndex();
                                    touchX = client.ConvertToServerCoordinateX((int) event.getX(index));
                                    touchY = client.ConvertToServerCoordinateY((int) event.getY(index));
                                    MouseUp(event);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (!savingProject && ((userControl == Utils.UCW_NOTIFY_CONTROL_SINGLE_HASCONTROL) || (userControl == Utils.UCW_NOTIFY_CONTROL_ALL))) {
                                    touchX = client.ConvertToServerCoordinateX((int) event.getX());
                                    touchY = client.ConvertToServerCoordinateY((int) event.getY());
                                    MouseMove(event);
                                }
                                break;
                        }
                        // Events the detector did not consume are always reported as handled, even
                        // when nothing was sent, so the view keeps getting the rest of the
                        // gesture.
                        result = true;
                    }
                }

                return result;
            }
        };
    }

    /**
     * Puts the current project at the head of the history or favorites list. The key is the
     * content URI when there is one, else the server URI. An older entry with the same key is
     * removed together with its saved thumbnail. The project image is saved under a timestamp
     * name, which stays empty if there is no image or the save fails. Only favorites tell the user
     * whether saving the list worked.
     */
    public void AddBookmarkOrHistory(int flag) {
        A3SContents list;
        if (flag == Utils.FLAG_HISTORY) {
            list = StoreData.getA3SListHistory();
        } else if (flag == Utils.FLAG_FAVORITE) {
            list = StoreData.getA3SListFavorite();
        } else {
            Log.e("AddBookmarkOrHistory", "Invlaid flag.");
            return;
        }

        // Check duplication
        String id = StoreData.getServerUri();
        // A session started from a server list is stored under the list's URI, so reconnecting
        // from it matches the same entry.
        if (StoreData.getContentUri() != null) {
            id = StoreData.getContentUri();
        }
        // The first match is removed, so an entry already in the list moves to the head instead of
        // appearing twice.
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getID())) {
                // move to head
                FileManager.Delete(this, list.get(i).getImage());
                list.remove(i);
                break;
            }
        }

        // Save thumbnail
        String localImageFile = "";
        byte[] image = project.getImage();
        if (image != null) {
            // The file name uses the 12-hour hour field, so two saves 12 hours apart on the same
            // day give the same name.
            localImageFile = DateFormat.format("yyyy-MM-dd hh-mm-ss", new Date()).toString();
            if (!FileManager.Save(this, localImageFile, image, Context.MODE_PRIVATE)) {
                localImageFile = "";
            }
        }
        // A3SContent is an inner class, so it is created through the list instance it belongs to.
        A3SContents.A3SContent data = list.new A3SContent();
        data.setTitle(project.getTitle());
        data.setID(id);
        data.setDescription(project.getDescription());
        data.setCopyright(project.getCopyright());
        data.setDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()).toString());
        data.setImage(localImageFile);
        list.insert(0, data);
        // list.save() returning 0 counts as success; history saves from retrieve_project ignore
        // the result.
        if (flag == Utils.FLAG_FAVORITE) {
            // Notify user if add favorite operation is finished
            if (list.save() == 0) {
                Toast.makeText(this, R.string.L_LOCAL_INFO_ADD_FAVORITE_SUCCESS, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(this, R.string.L_LOCAL_INFO_ADD_FAVORITE_FAIL, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            // Do not notify user when this is called automatically
            list.save();
        }
    }

    // Refreshes the session every second, so the control times in the status text count down;
    // the refresh after the session view is gone (or the activity stopped) is the last one.
    private class UpdateControlTimer implements Runnable {
        /**
         * Takes the controlTimer slot first, so a chain started for an earlier session stops at
         * its next run.
         */
        UpdateControlTimer() {
            controlTimer = this;
            handler.postDelayed(this, 1000);
        }

        public void run() {
            // A chain that has been replaced returns without updating or rescheduling.
            if (controlTimer != this) return;
            updateGUI();
            // Reschedules only while the activity is not stopped and the video is visible, so the
            // chain ends after a teardown or a pause. Only a new session starts a new one.
            if (!onStoppedMainActivity && display.getVisibility() == View.VISIBLE) handler.postDelayed(this, 1000);
        }
    }

    /**
     * Same return-to-home dialog as the error alert, with the caption saying whether the
     * conference was already running or has just started. It is not recorded as currentDialog, so
     * destroyMainGUI does not close it.
     */
    private synchronized void conferenceIsStartedDialog(final String caption) {
        handler.post(new Runnable() {
            public void run() {
                // display regional messages
                TextView alertCaptionText = new TextView(staticMain);
                LinearLayout.LayoutParams alertTextLayout = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertTextLayout.gravity = Gravity.TOP;
                alertCaptionText.setLayoutParams(alertTextLayout);
                alertCaptionText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                alertCaptionText.setTextAppearance(staticMain, android.R.style.TextAppearance_Large);

                AlertDialog alert = new AlertDialog.Builder(staticMain).setView(alertCaptionText).create();
                alert.setTitle(R.string.L_RETURN_TO_HOME);
                alertCaptionText.setText(caption);
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.L_RETURN_TO_HOME), alertReturnToMenuClick());
                alert.setCanceledOnTouchOutside(false);
                alert.setOnCancelListener(alertCancel());
                alert.show();
            }
        });
    }
}
