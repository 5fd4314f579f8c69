package com.calvimex.cochat.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as a user does, under Robolectric: starts the launcher activity of the manifest, starts each
 * activity that a screen starts (handing results back to the screen that asked), taps, types and reads what the
 * screen shows. Used by the start command (Start) and by the job tests.
 */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Toasts shown before the last tap, typing or back: older ones are gone from the screen. */
    private int toastsBefore;

    private AppDriver() {
        // what the app leaves uncaught on the main thread (an Rx error with no handler) ends it on a device: here, the test
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> {
            throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
        });
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    public static AppDriver launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppDriver driver = new AppDriver();
        driver.start(intent);
        return driver.settle();
    }

    /** Starts the app, agrees to the terms and logs in through the login screen (replacement server running). */
    public static AppDriver loginAs(String phone, String password) {
        return launch().tap("tv_privacy_agree").type("et_username", phone).type("et_password", password)
                .tap("btn_login").waitForScreen("MainActivity").pause(500);
    }

    /** Waits up to ten seconds until the screen on top is the activity of this simple name. */
    public AppDriver waitForScreen(String simpleName) {
        for (int i = 0; i < 500; i++) {
            settle();
            if (!stack.isEmpty() && current().getClass().getSimpleName().equals(simpleName)) return this;
            sleep();
        }
        throw new AssertionError(simpleName + " never opened; the screen is " + (stack.isEmpty() ? "closed" : current()));
    }

    /** Starts one activity of the app with the given intent, as another screen would. */
    public static AppDriver start(Class<? extends Activity> screen, Intent intent) {
        AppDriver driver = new AppDriver();
        driver.start(intent.setClass(RuntimeEnvironment.getApplication(), screen));
        return driver.settle();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            // The flags the app starts screens with: a new task clears the old one; CLEAR_TOP closes the screens
            // above the one asked for, which, with SINGLE_TOP, takes the intent rather than opening again.
            int flags = intent.getFlags(), keep = stack.size();
            boolean reuse = false;
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) keep = 0;
            for (int i = stack.size() - 1; i >= 0 && keep > 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
                if (stack.get(i).get().getClass() != type) continue;
                reuse = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                keep = reuse ? i + 1 : i;
                break;
            }
            while (stack.size() > keep) stack.remove(stack.size() - 1).destroy();
            if (reuse) {
                stack.get(keep - 1).newIntent(intent).restart().start().resume();
                return;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen on top. */
    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    public boolean isClosed() {
        return stack.isEmpty();
    }

    /** Runs what is due on the main thread, then starts the screens that were asked for and closes the finished. */
    public AppDriver settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                if (next != null && next.intent.getComponent() != null
                        && next.intent.getComponent().getPackageName().equals(activity.getPackageName())) {
                    start(next.intent);
                    changed = true;
                    break;
                }
            }
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
            if (!changed) return this;
        }
        return this;
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity done = controller.get();
        boolean top = index == stack.size();
        if (top) controller.pause().stop();
        controller.destroy();
        if (top && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            Intent request = done.getIntent();
            ShadowActivity caller = shadowOf(below.get());
            try {
                caller.receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without a request code: nothing to hand back
            }
            below.restart().start().resume();
        }
    }

    /** Waits up to ten seconds (replies come from the replacement server) until the text shows. */
    public AppDriver waitFor(String text) {
        for (int i = 0; i < 500; i++) {
            settle();
            if (isShown(text)) return this;
            sleep();
        }
        throw new AssertionError("\"" + text + "\" never showed; the screen shows " + texts());
    }

    /** Waits until what is on its way (network replies, background work) has come back. */
    public AppDriver pause(long millis) {
        for (long waited = 0; waited < millis; waited += 20) {
            settle();
            sleep();
        }
        return settle();
    }

    /** Lets 20 ms pass, on the wall clock and on the main looper's (so that delayed posts come due). */
    private static void sleep() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isShown(String text) {
        for (String shown : texts()) if (shown.contains(text)) return true;
        return false;
    }

    /** Taps the view with this id name, or else the view that shows this text. */
    public AppDriver tap(String idOrText) {
        View view = find(idOrText);
        toastsBefore = ShadowToast.shownToastCount();
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                // an item of a list or grid (a pop-up menu's, a dialog's): the list hears the tap
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return settle();
            }
            view = parent;
        }
        view.performClick();
        return settle();
    }

    /** Types text into the field with this id name. */
    public AppDriver type(String id, String text) {
        toastsBefore = ShadowToast.shownToastCount();
        ((EditText) find(id)).setText(text);
        return settle();
    }

    public AppDriver back() {
        toastsBefore = ShadowToast.shownToastCount();
        current().onBackPressed();
        return settle();
    }

    public <T extends View> T find(String idOrText) {
        List<View> roots = windows();
        int id = current().getResources().getIdentifier(idOrText, "id", current().getPackageName());
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = id != 0 ? roots.get(i).findViewById(id) : null;
            if (found != null && found.isShown()) return cast(found);
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = withText(roots.get(i), idOrText);
            if (found != null) return cast(found);
        }
        throw new AssertionError("no view \"" + idOrText + "\" on " + current() + "; the screen shows " + texts());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T cast(View view) {
        return (T) view;
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The windows of the screen on top: its own first, then its dialogs and pop-ups in the order they opened. */
    public List<View> windows() {
        List<View> mine = new ArrayList<>();
        if (stack.isEmpty()) return mine;
        Activity top = current();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!root.isShown()) continue;
            if (root == top.getWindow().getDecorView()) mine.add(0, root);
            else if (activityOf(root.getContext()) == top) mine.add(root);
        }
        return mine;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The texts that show, window by window, with the latest toast. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) collect(root, texts);
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && ShadowToast.shownToastCount() > toastsBefore) {
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null) texts.add(text);
            else if (toast.getView() != null) collect(toast.getView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) text = ((EditText) view).getHint();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the screen on top with its dialogs into a PNG (needs @GraphicsMode(NATIVE)). */
    public File screenshot(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1), height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            if (root != decor && at[0] == 0 && at[1] == 0) {
                at[0] = (width - root.getWidth()) / 2;
                at[1] = (height - root.getHeight()) / 2;
                canvas.drawColor(0x66000000);
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
