/*
 * Runs the app's launch path as a standalone program. `main` runs this class through JUnitCore,
 * prints any failure traces, and exits with 0 or 1, so the build step can tell whether the launch
 * worked. The single test builds the splash, lets 1.5 s of main-looper time pass so the splash
 * starts the login screen, then builds that screen from the started intent. `show` prints each
 * screen's texts and renders it to a PNG.
 */
package com.jaldano.and_drivingsystem;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.jaldano.and_drivingsystem.ui.activity.LoginActivity;
import com.jaldano.and_drivingsystem.ui.activity.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, as a launcher does — the splash, then the
 * login screen it opens — printing each screen's texts and saving its picture under target/.
 * Not a test (its name does not end in Test); `mvn -q test-compile exec:exec@start-app` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends AppTestSupport {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        // Prints full stack traces, since JUnitCore itself prints nothing.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println("LaunchApp: " + (result.wasSuccessful() ? "OK" : "FAILED"));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("backend stand-in at " + host());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "splash");
        // Without this clock advance the splash would not yet have started the login screen, and
        // `nextStarted` would fail.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = nextStarted(splash, LoginActivity.class);
        show(Robolectric.buildActivity(LoginActivity.class, next).setup().get(), "login");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getSimpleName() + "\n" + texts(root));
        // 720×1280 px matches the configured qualifiers: 360 dp × 2 (xhdpi) = 720 and 640 dp × 2 =
        // 1280.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // The view must be measured and laid out before draw, or it renders at zero size.
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Under the NATIVE graphics mode, drawing onto the canvas fills the bitmap with real
        // pixels.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the program expects to run from the
        // module root, where target/ exists.
        File out = new File("target", name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }
}
