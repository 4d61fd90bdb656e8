package a3sstub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stand-in for the host's part (Android's activity manager): starts activities from the intents
 * the app sends, keeps them in a back stack with their lifecycle (pause, stop, finish), runs the
 * main looper until the screen settles, and reads what is on the screen.
 */
public class AppHost {
    /** An activity on the back stack and how far its lifecycle has gone. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        boolean started;
        boolean resumed;

        Entry(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }

        Activity activity() {
            return controller.get();
        }

        void front() {
            if (!started) controller.start().postCreate(null);
            started = true;
            controller.resume().visible();
            resumed = true;
        }

        void pause() {
            if (resumed) controller.pause();
            resumed = false;
        }

        void stop() {
            pause();
            if (started) controller.stop();
            started = false;
        }
    }

    private final List<Entry> stack = new ArrayList<>();

    public AppHost() {
        // On Android 6 and later ACCESS_FINE_LOCATION is a runtime permission that the user
        // approves in a prompt; here it is granted before any activity starts, so no prompt
        // appears.
        Application app = RuntimeEnvironment.getApplication();
        // granted as an installed app would have them
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts an activity as the launcher or a link would, and runs until the screen settles. */
    public Activity start(Intent intent) {
        launch(intent);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    private void launch(Intent intent) {
        Entry current = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (current != null) current.pause();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Only FLAG_ACTIVITY_CLEAR_TOP is honoured. Android also acts on other flags, such as
        // FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_CLEAR_TASK, and on manifest launch modes; all
        // of these are ignored here.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).activity().getClass() == type) {
                    for (int j = i; j < stack.size(); j++) stack.get(j).activity().finish();
                    break;
                }
            }
        }
        Entry next = new Entry(Robolectric.buildActivity(type, intent).create());
        stack.add(next);
        if (!next.activity().isFinishing()) next.front();
        if (current != null) current.stop();
        reap();
    }

    /** Destroys finished activities and brings the one below back to the front. */
    private void reap() {
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.activity().isFinishing()) {
                if (i == stack.size() - 1) topGone = true;
                entry.stop();
                entry.controller.destroy();
                stack.remove(i);
            }
        }
        // A result set with setResult by a finished activity is never passed on. Android would
        // call onActivityResult on the activity below if that activity had started it for a
        // result.
        if (topGone && !stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            if (!below.started) below.controller.restart();
            below.started = true;
            below.front();
        }
    }

    /** Runs the main looper and the app's activity starts until nothing changes for a while. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean finishing = false;
            for (Entry entry : stack) finishing |= entry.activity().isFinishing();
            if (next != null) {
                launch(next);
                quietSince = System.currentTimeMillis();
            } else if (finishing) {
                reap();
                quietSince = System.currentTimeMillis();
            } else if (busy()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            pause(10);
        }
    }

    /** Runs the main looper until the condition holds (or 10 s pass); answers the condition. */
    public boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            pause(10);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** True while a splash screen's loading thread runs. */
    private boolean busy() {
        for (Entry entry : stack) {
            try {
                Field field = entry.activity().getClass().getDeclaredField("thread");
                field.setAccessible(true);
                Thread thread = (Thread) field.get(entry.activity());
                if (thread != null && thread.isAlive()) return true;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // not a splash screen
            }
        }
        return false;
    }

    /** The Back key, pressed on the front activity. */
    public void pressBack() {
        Activity activity = top();
        // Keys go to the activity even while a dialog is showing. On Android the Back key goes to
        // the focused dialog window, and a cancelable dialog closes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The dialogs shown over the front activity. */
    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) shown.add(dialog);
        return shown;
    }

    /** Every text shown: the front activity's, then each open dialog's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Activity activity = top();
        if (activity != null) collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : dialogs()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the front activity and its open dialogs (centred over it) into a PNG file. */
    public void screenshot(File file) throws IOException {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        screen.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            // Each dialog is drawn at the centre whatever its window's gravity or offsets, while
            // Android positions dialog windows by those attributes.
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
