package de.sytevel.games.obnetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: boots the launcher, lets the splash hand over to the menu, prints the texts
 * the menu shows and saves it as target/menu.png. Run with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** The intent the app starts next, waiting (at most 10 s) for threads such as the splash's. */
    static Intent nextStarted() throws InterruptedException {
        // 200 rounds with a 50 ms sleep make the 10 s limit; the sleep lets background threads run
        // between idles.
        for (int i = 0; i < 200; i++) {
            // Runs the tasks posted to the main looper, including those posted from other threads.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    /** Starts the launcher and opens the activity it hands over to (the menu). */
    static MenuActivity toMenu() throws InterruptedException {
        // setup() runs the launcher's lifecycle; the activity it starts is only recorded, so
        // nextStarted picks it up.
        Robolectric.buildActivity(ObneTraOnAndroid.class).setup();
        return open(MenuActivity.class, nextStarted());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails if the launcher hands over to a different activity than expected.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(intent + " does not start " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void showMenu() throws Exception {
        MenuActivity menu = toMenu();
        View root = menu.getWindow().getDecorView();
        print(root);
        // The size comes from the layout pass done by setup(); a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the module root under Maven.
        File png = new File("target/menu.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Subtrees that are invisible or gone are skipped, so only the texts on screen are
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
