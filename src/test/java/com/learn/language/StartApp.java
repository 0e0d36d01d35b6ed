/*
 * Builds MainActivity, injects the bundled categories, and measures and lays out the whole window
 * at exactly 1080×1920. It then walks the view tree depth-first to print the visible texts, and
 * draws the window into a bitmap that is saved as PNG.
 */
package com.learn.language;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.database.TestDb;

/**
 * The start, not a test: `mvn -q test -Dtest=StartApp` launches MainActivity, hands it the categories of
 * the bundled database (behind the package check), prints the texts its screen shows and writes
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The categories are passed straight to onDataLoaded, not loaded by the activity itself.
        activity.onDataLoaded(TestDb.open(activity).getAllCategories());
        View root = activity.getWindow().getDecorView();
        // Exact measure specs give the window a fixed size even though it is never attached to a
        // real display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class makes this draw produce real pixels.
        root.draw(new Canvas(bitmap));
        // The path is relative to the process's working directory.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start-screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, in depth-first tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
