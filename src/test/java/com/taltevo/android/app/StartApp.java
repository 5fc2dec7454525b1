package com.taltevo.android.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.testing.AppStart;
import com.taltevo.android.user.account.LogonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * The start command: the server stand-in, then the app at its launcher pointed at it. Prints the
 * first screen's text and saves a picture of it as start-screen.png in the build folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        server = AppStart.start();
        Activity first = AppStart.launch();
        StringBuilder text = new StringBuilder();
        collectText(first.getWindow().getDecorView(), text);
        System.out.println("First screen (" + first.getClass().getSimpleName() + "):\n" + text);
        File png = save(first.getWindow().getDecorView());
        System.out.println("Picture: " + png.getAbsolutePath());
        assertTrue(first instanceof LogonActivity);
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                out.append("  ").append(s).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    private static File save(View root) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File buildDir = new File(StartApp.class.getClassLoader().getResource("robolectric.properties").getPath())
                .getParentFile().getParentFile();
        File png = new File(buildDir, "start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
