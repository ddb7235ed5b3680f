package com.evlavan.SmartTaskManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import reviewserver.ReviewServer;

/**
 * The start: runs the app in Robolectric, its host, with the review server stand-in on this machine.
 * By default it starts MainActivity as a tap on the launcher icon would; -Dstart=<class or broadcast
 * action> with -Dextras=key=value,... starts that activity, service, receiver or broadcast instead;
 * -Dlang=<language> runs it in that language (for example ko).
 * It follows the activities that the app opens until the screen settles, then writes what the
 * screen shows to target/launch.png and its visible texts to target/launch.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl reads the port actually bound;
        // the property names match those that ReviewServer.main prints for the app.
        ReviewServer server = new ReviewServer(0, System.getProperty("launch.data", "stubs/server/packages.properties")).start();
        System.setProperty("server.appdata.example", server.baseUrl());
        System.setProperty("server.reviews.example", server.baseUrl());
        System.setProperty("server.ads1.example", server.baseUrl());
        System.setProperty("server.ads2.example", server.baseUrl());
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        String lang = System.getProperty("lang", "");
        if (!lang.isEmpty()) {
            // A leading "+" adds the language qualifier to those in @Config instead of replacing
            // them; the default Locale is set as well for code that reads it rather than
            // resources.
            RuntimeEnvironment.setQualifiers("+" + lang);
            Locale.setDefault(new Locale(lang));
        }
        Application app = RuntimeEnvironment.getApplication();
        String start = System.getProperty("start", "");
        Intent intent = new Intent();
        String extras = System.getProperty("extras", "");
        // Only pairs whose '=' is after the first character are kept, and every value is put as a
        // String: "id=5,x,=y" puts only id="5". Values cannot contain commas, and an empty
        // -Dextras splits into one empty pair, which is skipped.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Activity top = null;
        if (start.isEmpty()) {
            // The same action and category that a launcher icon tap sends.
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            top = startActivity(MainActivity.class, intent);
        } else {
            Class<?> cls = null;
            try {
                // A name that loads as a class is started by its kind; any other name is sent as a
                // broadcast action, carrying the extras.
                cls = Class.forName(start);
            } catch (ClassNotFoundException e) {
                // not a class: a broadcast action
            }
            if (cls == null) {
                app.sendBroadcast(intent.setAction(start));
            } else if (Activity.class.isAssignableFrom(cls)) {
                top = startActivity(cls.asSubclass(Activity.class), intent.setClass(app, cls));
            } else if (Service.class.isAssignableFrom(cls)) {
                // Runs onCreate and then onStartCommand with flags 0 and start id 1; top stays
                // null, so settle has no screen to draw until an activity is started.
                Robolectric.buildService(cls.asSubclass(Service.class), intent.setClass(app, cls)).create().startCommand(0, 1);
            } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                // The receiver is built with its no-argument constructor and called directly, not
                // registered, so its action comes from -Daction and is null when that property is
                // not set.
                intent.setAction(System.getProperty("action"));
                ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, intent);
            }
        }
        top = settle(app, top);
        // -Dtap=<text>,<text>: tap the shown view with each text (or description) in turn, as a user would
        for (String text : System.getProperty("tap", "").split(",")) {
            if (text.isEmpty()) continue;
            View view = find(windows(top), text);
            if (view == null) throw new AssertionError("no view shows \"" + text + "\"");
            System.out.println("TAP " + text);
            view.performClick();
            top = settle(app, top);
        }
        write(windows(top), top);
    }

    /** Lets the app run: idles the main thread, waits for its background work, follows new screens. */
    private static Activity settle(Application app, Activity top) throws Exception {
        // The loop ends once 2 seconds pass without a new activity start, or after launch.seconds
        // (20 by default); the minimum run is therefore about 2 seconds, and each started activity
        // pushes the end back.
        long quietSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 20) * 1000;
        // Drawing into a 1x1 bitmap runs the views' draw pass each round; the pixels are thrown
        // away.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
            // Idling moves the main looper's clock 100 ms, while the sleep below gives real time
            // to the app's background threads.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // a frame of the screen, as a display would draw it: animations such as the drawer's go on
            if (top != null) top.getWindow().getDecorView().draw(frame);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                System.out.println("START " + next);
                quietSince = System.currentTimeMillis();
                // Only activities of the app's own package are built and become the new top; other
                // intents are just printed. The earlier top is neither paused nor destroyed.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    top = startActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                }
            }
            Thread.sleep(100);
        }
        return top;
    }

    private static List<View> windows(Activity top) {
        List<View> windows = new ArrayList<>();
        // The activity's window comes first; write draws index 0 as the base layer, and find
        // searches from the last window back.
        if (top != null) windows.add(top.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) windows.add(dialog.getWindow().getDecorView());
        }
        return windows;
    }

    /** The shown view with this text or description, or its nearest clickable parent; dialogs first, as they lie on top. */
    private static View find(List<View> windows, String text) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(windows.get(i), text);
            while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            if (view != null) return view;
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // && binds tighter than ||, so a view matches when it is a TextView whose whole text
        // equals the given text, or when any view's content description equals it. Children are
        // searched depth-first in order, and the first match wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)
                || text.equals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Activity startActivity(Class<? extends Activity> cls, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and making it
        // visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    private static void write(List<View> windows, Activity top) throws Exception {
        // The default size is the @Config screen in pixels: 360x640 dp at xhdpi, two pixels per
        // dp, gives 720x1280; it is used when there is no window or the base window has no layout.
        int width = 720, height = 1280;
        if (!windows.isEmpty() && windows.get(0).getWidth() > 0) {
            width = windows.get(0).getWidth();
            height = windows.get(0).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        List<String> texts = new ArrayList<>();
        texts.add("# " + (top == null ? "no activity" : top.getClass().getName() + (top.isFinishing() ? " (finishing)" : "")));
        for (int i = 0; i < windows.size(); i++) {
            View window = windows.get(i);
            if (i > 0) {
                // a dialog: dim what lies below and draw it in the middle
                canvas.drawColor(0x99000000);
                texts.add("# dialog");
            }
            canvas.save();
            // Windows are centred horizontally, the base at the top and dialogs vertically: a
            // 600x400 dialog on 720x1280 is drawn at (60, 440).
            canvas.translate((width - window.getWidth()) / 2f, i == 0 ? 0 : (height - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            collect(window, texts);
        }
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/launch.txt", "UTF-8")) {
            for (String text : texts) out.println(text);
        }
        for (String text : texts) System.out.println("SCREEN " + text);
        System.out.println("Wrote target/launch.png and target/launch.txt");
    }

    /**
     * Collects the texts of visible TextViews, including their subclasses, in the same depth-first
     * order as find; empty texts and whole hidden subtrees are skipped.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
