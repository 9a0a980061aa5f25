package com.garlavo.ahl.launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric, as a device would do it: starts the launcher activity from the
 * manifest, brings up each activity the app starts, finishes and resumes them as the app asks, passes results back,
 * lets time pass, and carries out a user's steps (tap, type, menu, back, wait, shot, print). It calls no app class.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Intent> mIntents = new ArrayList<>();
    private final StringBuilder mLog = new StringBuilder();
    private Bitmap mFrame;
    private Toast mToast;
    private final Set<View> mSurfaces = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /** Starts the app from its MAIN/LAUNCHER activity and lets it run until {@code untilActivity} is in front. */
    public static AppDriver launch(String untilActivity, long maxMs) {
        AppDriver d = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        // a device has an id of its own; Robolectric's has none until one is set
        // (a device answers it from the system table too, where it moved from)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4e60");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4e60");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        d.start(intent);
        d.waitFor(untilActivity, maxMs);
        return d;
    }

    public Activity current() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!mStack.isEmpty()) {
                mStack.get(mStack.size() - 1).pause().stop();
            }
            mIntents.add(intent);
            mStack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Brings the stack in line with what the app asked for: new activities, finished ones, results. */
    private void settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int guard = 0; guard < 20; guard++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            if (next != null) {
                mLog.append("(intent outside the app: ").append(next.getAction()).append(' ').append(next.getDataString()).append(")\n");
                continue;
            }
            Activity top = current();
            if (top != null && top.isFinishing()) {
                ActivityController<? extends Activity> done = mStack.remove(mStack.size() - 1);
                Intent request = mIntents.remove(mIntents.size() - 1);
                int code = shadowOf(top).getResultCode();
                Intent data = shadowOf(top).getResultIntent();
                done.pause().stop().destroy();
                if (!mStack.isEmpty()) {
                    shadowOf(current()).receiveResult(request, code, data);
                    mStack.get(mStack.size() - 1).restart().start().resume();
                }
                continue;
            }
            return;
        }
    }

    /** Lets {@code ms} of time pass on the main looper and in real time for the app's background threads. */
    public void waitMs(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            frame();
            settle();
        }
        settle();
    }

    /** Waits until an activity whose class name ends with {@code name} is in front (at most {@code maxMs}). */
    public boolean waitFor(String name, long maxMs) {
        for (long t = 0; t <= maxMs; t += 100) {
            Activity a = current();
            if (a != null && a.getClass().getName().endsWith(name)) {
                waitMs(300);
                return true;
            }
            waitMs(100);
        }
        return false;
    }

    /** Runs one step: tap X | type ID TEXT | pull ID down|up | menu ID | back | wait MS | shot FILE | print. Returns the screen. */
    public String step(String line) {
        String[] p = line.trim().split("\\s+", 3);
        String cmd = p[0];
        String arg = line.trim().length() > cmd.length() ? line.trim().substring(cmd.length()).trim() : "";
        switch (cmd) {
            case "tap":
                tap(find(arg));
                break;
            case "type":
                ((EditText) find(p[1])).setText(p.length > 2 ? p[2] : "");
                break;
            case "menu":
                menu(arg);
                break;
            case "pull":
                pull(find(p[1]), p.length > 2 && p[2].equals("up"));
                break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    current().onBackPressed();
                }
                break;
            case "wait":
                waitMs(Long.parseLong(arg));
                break;
            case "shot":
                shot(new File(arg));
                break;
            case "print":
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        waitMs(cmd.equals("wait") ? 0 : 500);
        return screen();
    }

    /** The dialog showing over the activity in front, if any. */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context c = dialogs.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && c == current()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Draws a frame of the screen, as a display does: views that animate by drawing (a pager's scroll) move on. */
    private void frame() {
        Activity a = current();
        View decor = a == null ? null : a.getWindow().getDecorView();
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        if (mFrame == null || mFrame.getWidth() != decor.getWidth() || mFrame.getHeight() != decor.getHeight()) {
            mFrame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(mFrame));
        surfaces(decor);
    }

    /** The display gives each shown SurfaceView its surface once, and tells the view's callbacks (Robolectric doesn't). */
    private void surfaces(View v) {
        if (!shown(v)) {
            return;
        }
        if (v instanceof SurfaceView && v.getWidth() > 0 && mSurfaces.add(v)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** Finds a view by its id name, else by its text (whole, then part), in the top dialog first. */
    public View find(String what) {
        Activity a = current();
        int id = a.getResources().getIdentifier(what, "id", a.getPackageName());
        for (View root : roots()) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v != null && shown(v)) {
                return v;
            }
        }
        for (boolean whole : new boolean[] {true, false}) {
            for (View root : roots()) {
                View v = findText(root, what, whole);
                if (v != null) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("no view on screen for: " + what + "\n" + screen());
    }

    private static View findText(View v, String text, boolean whole) {
        if (!shown(v)) {
            return null;
        }
        if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
            String t = ((TextView) v).getText().toString().trim();
            if (whole ? t.equalsIgnoreCase(text) : t.toLowerCase().contains(text.toLowerCase())) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text, whole);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** A tap as a finger does it: the first clickable view from the target up, else the list row that holds it. */
    private void tap(View v) {
        for (View target = v; ; target = (View) target.getParent()) {
            if (target.isClickable()) {
                target.performClick();
                return;
            }
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int pos = list.getPositionForView(target);
                list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (!(target.getParent() instanceof View)) {
                touch(v);
                return;
            }
        }
    }

    /** A finger's down and up at the middle of a view that takes touches rather than clicks. */
    private static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** A finger's drag over a view from its middle, half its height down (or up). */
    private static void pull(View v, boolean up) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        float dy = (up ? -v.getHeight() : v.getHeight()) / 2f;
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(now, now + i * 20, action, x, y + dy * Math.min(i, 10) / 10f, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private void menu(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        Toolbar toolbar = findType(a.getWindow().getDecorView(), Toolbar.class);
        Menu menu = toolbar != null ? toolbar.getMenu() : null;
        MenuItem item = menu != null ? menu.findItem(id) : null;
        if (item != null && item.getActionView() != null) {
            tap(item.getActionView());
        } else if (item != null) {
            menu.performIdentifierAction(id, 0);
        } else if (!shadowOf(a).clickMenuItem(id)) {
            throw new IllegalArgumentException("no menu item " + idName);
        }
    }

    /** The first view of the given type in a view tree, or null. */
    public static <T extends View> T findType(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findType(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    /** The foreground activity, then each text on the screen (top dialog first) with its view's id name, and each web page's address. */
    public String screen() {
        StringBuilder sb = new StringBuilder(mLog);
        mLog.setLength(0);
        Activity a = current();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != mToast) {
            mToast = toast;
            sb.append("  (toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (a != null) {
            for (View root : roots()) {
                texts(root, sb);
            }
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!shown(v)) {
            return;
        }
        CharSequence error = v instanceof TextView ? ((TextView) v).getError() : null;
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || error != null) && v.getGlobalVisibleRect(new Rect())) {
            String name = v.getId() > 0 ? idName(v) : "";
            sb.append("  ").append(name.isEmpty() ? "" : "[" + name + "] ")
                    .append(((TextView) v).getText().toString().replace('\n', ' '))
                    .append(error == null ? "" : " (error: " + error + ")").append('\n');
        }
        if (v instanceof WebView) {
            // a web view draws nothing here: the address it loaded tells which page is on screen
            sb.append("  [web] ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Saves what the screen shows (the activity, then the top dialog over it) as a PNG. */
    public void shot(File file) {
        View decor = current().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        mLog.append("(saved ").append(file).append(")\n");
    }
}
