/*
 * Boots the program under Robolectric the way a launcher would and follows the chain of started
 * activities until one screen stays. For that screen it prints the visible texts and writes a PNG.
 * run() carries the current intent and screen across loop passes: each pass builds the activity,
 * polls the shadow for the next started intent, and tears the screen down only if it is finishing.
 * print() walks the view tree recursively. The qualifiers fix a 360 by 640 dp screen at xhdpi, and
 * native graphics mode makes draw() render real pixels into the Bitmap.
 */
package com.fenvavan.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README), not a test: the suite leaves it out by its name, and
 * `mvn -B -ntp test -Dtest=Start` runs it. The program runs here as on a phone: the application
 * named in the manifest, then the manifest's launcher activity, and each activity that the screen
 * on show starts while it finishes (the splash after its countdown). The texts of the screen it
 * stays on are printed, and a PNG of it is written to target/start.png (-Dstart.png=path for
 * another).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName());
        // The launch intent comes from the manifest's launcher activity; if the manifest has none,
        // this is null and the first getComponent call throws NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen;
        // The chain goes on only while a screen both started another one and is finishing; a
        // screen that starts an activity but stays is the one that gets printed and drawn.
        do {
            System.out.println("activity " + intent.getComponent().getClassName());
            // Only an explicit intent works here: an intent without a component makes getComponent
            // return null and the loop stop with a NullPointerException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches the window, so the decor view gets a real size for the bitmap
            // below.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
            screen = controller.get();
            // The intent is cleared so that the poll reports only an activity started by this
            // screen.
            intent = null;
            // a screen that hands on does so within a few seconds, on its own timers
            for (int i = 0; i < 60 && intent == null; i++) {
                // Up to 60 polls of 50 ms, about 3 seconds of real time; sleeping lets timers on
                // other threads fire, and idling the looper runs what they posted.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(screen).getNextStartedActivity();
            }
            // Only a finishing screen is torn down; the screen that stays must remain alive to be
            // drawn.
            if (screen.isFinishing()) {
                controller.pause().stop().destroy();
            }
        } while (intent != null && screen.isFinishing());

        View root = screen.getWindow().getDecorView();
        System.out.println("screen " + screen.getClass().getName() + ", texts:");
        print(root);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // A relative path resolves against the working directory, which for a Maven run is the
        // module folder.
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // below throws.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture " + png + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /** The text of each view on the screen, in drawing order. */
    private static void print(View view) {
        // A view that is not shown, or that has no part on the screen, is skipped together with
        // all of its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
