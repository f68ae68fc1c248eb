package com.fennovel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The app's host for the start command and the tests: the server stand-in, the launcher activity
 * resolved from the manifest, permission dialogs answered "Allow", and the hand-over from one
 * screen to the next as the app starts them.
 */
public final class AppHost {
    private static StandInServer server;
    /** The screens started for the running test: closed at the next reset, so their timers stop. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private AppHost() {
    }

    /** The server stand-in of the running test. */
    public static StandInServer server() {
        return server;
    }

    /**
     * Starts a fresh server stand-in (its store as seeded), points the app's release API host at it,
     * and forgets what an earlier test left in the app's static state (one class loader serves them all).
     */
    public static void reset() throws Exception {
        for (ActivityController<?> controller : started) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (Throwable ignored) {
                // a screen of an earlier test that cannot close cleanly any more
            }
        }
        started.clear();
        if (server != null) {
            server.stop();
        }
        server = StandInServer.start();
        System.setProperty("fennovel.api.host", server.baseUrl());
        setStatic("com.fennovel.app.common.SharedPre", "share", null);
        setStatic("com.fennovel.app.common.SharedPre", "mSharedPre", null);
        setStatic("de.greenrobot.event.EventBus", "defaultInstance", null);
        setStatic("com.fennovel.app.common.Functions", "sLastClickTime", 0L); // a tap of the last test is no "fast click"
        Class.forName("com.fennovel.app.GlobalData").getMethod("toReleasApiHost").invoke(null);
        Class.forName("com.fennovel.app.GlobalData").getMethod("setUser", Class.forName("com.fennovel.app.entitys.UserInfo")).invoke(null, (Object) null);
    }

    private static void setStatic(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the MAIN/LAUNCHER activity that the manifest names. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return start(cls, main);
    }

    /** Logs in from the app's start as a user does, and returns the main screen. */
    public static MainActivity login(String account, String password) throws Exception {
        Activity login = follow(launch(), Class.forName("com.fennovel.app.modules.user.LoginNewActivity").asSubclass(Activity.class));
        ((EditText) login.findViewById(R.id.user_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.user_personal_phone)).setText(password);
        login.findViewById(R.id.user_button_login).performClick();
        return follow(login, MainActivity.class);
    }

    /** Starts an activity with the intent the app would give it, and answers its permission dialogs. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        T activity = controller.get();
        allow(activity);
        idle();
        return activity;
    }

    /** Answers "Allow" to the permission dialog the activity shows, as a user taps it. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request the app has sent is answered and its reply handled, as a user waits for a screen to fill. */
    public static void settle() throws Exception {
        Field f = ServiceProcessProxy.class.getDeclaredField("mExecutor");
        f.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) f.get(ServiceProcessProxy.getInstance());
        waitFor(() -> requests.getActiveCount() == 0);
        idle();
    }

    /** Stops the server: replies still under way fail now and reach the screens before the next test starts, not during its start. */
    public static void drain() throws Exception {
        server.stop();
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(30);
        }
    }

    /** Lets the main thread run, and the server and background threads answer, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Follows the hand-over: when the activity starts another one, that one is started and returned. */
    public static Activity next(Activity from) throws Exception {
        Intent intent;
        do {
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null); // the system's permission dialog
        shadowOf(from).clearNextStartedActivities(); // what is left was started before: none of it is waited for later
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(cls, intent);
    }

    /** Follows hand-overs until the front activity is of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        Activity current = from;
        while (!cls.isInstance(current)) {
            current = next(current);
        }
        return cls.cast(current);
    }

    /** The text of the last toast the app showed (its own BToast view, or a plain one), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null && toast.getView().findViewById(R.id.tvToastText) != null) {
            return ((TextView) toast.getView().findViewById(R.id.tvToastText)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
