/*
 * Runs the app twice in Robolectric, each time building MainActivity, letting the download run and
 * then printing the visible texts and saving a rendered screenshot before tearing the activity
 * down. The second pass starts after the first activity was destroyed, in the same app sandbox and
 * cache directory.
 */
package com.obrelix.eb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the app twice against the stub server, as on a first and a
 * later start, and shows each screen as text and as target/start-N.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startServer();
        for (int start = 1; start <= 2; start++) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            Host.runDownload();
            // Host.idleFor is given 2000 ms here so the download results can reach the screens
            // before they are read.
            Host.idleFor(2000);
            View root = controller.get().getWindow().getDecorView().getRootView();
            System.out.println("=== Start " + start + ": visible texts");
            printTexts(root);
            // The bitmap takes the root view's laid-out size, set by the w360dp-h640dp-xhdpi
            // qualifiers; PNG ignores the quality value.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/start-" + start + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== Screen: target/start-" + start + ".png");
            controller.pause().stop().destroy();
        }
    }

    private static void printTexts(View view) {
        // Views that are hidden or lie fully off screen are skipped together with all their
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // The FrameLayout check comes first because a FrameLayout is also a ViewGroup and would
        // otherwise print every layer.
        if (view instanceof FrameLayout && ((ViewGroup) view).getChildCount() > 0) {
            // a frame's last child covers the others: a stacked screen over the pager
            printTexts(((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
