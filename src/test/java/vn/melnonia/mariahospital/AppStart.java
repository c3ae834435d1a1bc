/*
 * Launches IntroActivity under Robolectric with native graphics and follows the app from screen to
 * screen. For each screen it waits until that screen starts another activity or three seconds
 * pass, then saves a PNG of it. It then builds the started activity from its intent and treats it
 * as the next screen. The walk ends when a screen starts nothing, or starts an intent that names
 * no component. Each PNG name begins with the screen's place in the walk, so the files list in the
 * order the screens were reached.
 */
package vn.melnonia.mariahospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import vn.melnonia.mariahospital.activities.IntroActivity;

/**
 * The app's start (README): runs the stand-in server and the app from its launcher, IntroActivity,
 * in Robolectric, following each activity it starts, and writes a PNG of each screen it reaches to
 * target/screens/. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends StandInTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        for (int screen = 1; activity != null; screen++) {
            Activity current = activity;
            // The deadline is fixed once per screen, so a screen that never starts anything is
            // still captured after three seconds, well inside waitUntil's own 15-second limit.
            long settle = System.currentTimeMillis() + 3000;
            waitUntil(() -> System.currentTimeMillis() > settle
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            save(current, screen + "-" + current.getClass().getSimpleName());
            // This consumes the intent that the wait only peeked at, so the next round's wait
            // reacts only to activities started by the new screen.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            activity = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // A decor view that was never laid out measures 0 by 0, which createBitmap rejects;
        // Math.max keeps the image at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
    }
}
