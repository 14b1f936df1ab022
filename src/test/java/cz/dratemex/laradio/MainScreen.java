/*
 * Runs as a JUnit test or through main, which runs it with JUnitCore, prints each failure's trace
 * and exits with 0 on success or 1 otherwise. The test prepares the host, shows the main screen,
 * and lets the app run for 4 s. It then prints the visible texts and draws the window's decor view
 * into a bitmap saved as PNG. Native graphics mode makes the drawing render real pixels.
 */
package cz.dratemex.laradio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app under Robolectric, its host's part done by Host. Prints what the
 * main screen shows and writes it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreen {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(MainScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        Host.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The condition is never true, so runUntil always runs the full 4 s and its false result
        // is ignored.
        Host.runUntil(() -> false, 4000);
        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(screen, texts);
        System.out.println("Main screen: " + texts);
        // The bitmap takes the decor view's laid-out size, which needs the activity to be visible.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist; otherwise opening the stream throws and the
        // test fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
