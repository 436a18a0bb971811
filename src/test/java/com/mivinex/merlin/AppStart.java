/*
 * Drives a whole app start in one test method. The launch intent from the package manager names
 * the activity class, and Robolectric builds that activity through setup. The decor view is then
 * measured, laid out and drawn by hand before printTexts walks it depth-first.
 */
package com.mivinex.merlin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its user would, in its host: the stand-in service in-process, then the manifest's
 * launcher activity; saves target/screen.png and prints the texts on screen. Run by the README's
 * start command, not by the test suite.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class is read from the manifest through the launch intent, so no activity
        // name is written here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        android.app.Activity activity = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch)
                .setup().get();
        StandIn.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // The decor view is measured at exactly 480 by 800 and laid out at that size before
        // drawing, so it has a size to draw into the bitmap of the same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; saved target/screen.png; on screen:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Only TextViews that are shown and hold text are printed, so hidden or empty labels stay
        // out of the output; buttons are printed too, since Button extends TextView.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
