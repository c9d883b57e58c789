package com.cylevel.francesmember;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cylevel.francesmember.screen.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way Android does: the launcher activity from the manifest,
 * then each activity that the app starts, with the main looper and the network running.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * Robolectric runs on a JVM that does not call itself Dalvik, so Retrofit would run its
     * callbacks on OkHttp's threads instead of Android's main thread. OkHttp's own platform is
     * taken first, as a JVM one; then Retrofit sees Dalvik and posts to the main looper, as on a
     * device. The server starts too.
     */
    public static void androidHost() throws Exception {
        String vm = System.getProperty("stub.jvm.name", System.getProperty("java.vm.name"));
        System.setProperty("stub.jvm.name", vm);
        System.setProperty("java.vm.name", vm);
        Class.forName("okhttp3.internal.platform.Platform", true, Screens.class.getClassLoader());
        System.setProperty("java.vm.name", "Dalvik");
        // An installed package is signed; Robolectric's has no signature of its own.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        ServerProcess.start();
    }

    /** Starts the activity that the manifest names as the launcher. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity that the intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Runs the main looper, its clock and the network until the condition holds or time is up. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity that the app starts within the time, started for real, or null. */
    public static Activity next(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        return started[0] == null ? null : start(started[0]);
    }

    /** Signs in on the Login screen as a member and returns the screen the app opens next. */
    public static Activity signIn(String email, String password) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class);
        Activity login = start(intent);
        ((EditText) login.findViewById(R.id.usernameTextView)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginTextView).performClick();
        return next(10000);
    }

    /** Saves what the activity shows as target/screens/name.png. */
    public static File save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
