/*
 * Rasterises the window's decor view into a bitmap of its own size and lists visible texts
 * depth-first. NATIVE graphics mode makes Robolectric draw real pixels, which the PNG needs. A
 * time-out is caught, so the screen is written whatever state the list reached.
 */
package com.elvivik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, not part of the test suite: the host's part only. It starts the app
 * (MainActivity) against the data server, the stand-in unless -Ddata.url names another, lets the
 * main looper run until the list has its data or about 20 seconds have passed, writes what the
 * window shows to target/main-screen.png and prints the titles on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            // Done when either the no-data message shows or the first listed video has a non-empty
            // id.
            await(() -> view(main, R.id.no_data).getVisibility() == View.VISIBLE
                    || !videos(main).isEmpty() && !videos(main).get(0).id.isEmpty());
        } catch (AssertionError timeUp) {
            System.out.println("No answer in time");
        }
        // A few more seconds for the thumbnails.
        settle(3000);
        View window = main.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the window must have been laid out by
        // now.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/main-screen.png; on screen:");
        print(window);
    }

    private static void print(View view) {
        // A view that is not shown, or that has no visible rectangle on screen, is skipped
        // together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
