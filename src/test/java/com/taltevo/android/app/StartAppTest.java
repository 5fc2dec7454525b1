package com.taltevo.android.app;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.user.account.LogonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * The start command (README "Start"): the server stand-in, then the app at its launcher pointed
 * at it. Prints the first screen's text and saves a picture of it as start-screen.png in the
 * build folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        server = AppStart.start();
        Activity first = AppStart.launch();
        View screen = first.getWindow().getDecorView();
        File png = new File(new File(StartAppTest.class.getClassLoader().getResource("robolectric.properties").getPath())
                .getParentFile().getParentFile(), "start-screen.png");
        Screen.save(screen, png);
        System.out.println("Server stand-in: " + server.getBaseUrl() + server.prefix());
        System.out.println("First screen (" + first.getClass().getSimpleName() + "):\n" + Screen.text(screen));
        System.out.println("Picture: " + png.getAbsolutePath());
        assertTrue(first instanceof LogonActivity);
        assertTrue(first.findViewById(R.id.btn_sign_in).isShown());
    }
}
