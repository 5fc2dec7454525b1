/*
 * Launches the app, checks the Bugly user scene tag id it sets, then lets an exception escape a
 * background thread named "worker". The test polls, running the main looper, until the crash
 * folder holds one file. The file must start with the app version and the thread name, and must
 * contain the exception class and its message.
 */
package com.taltevo.android.tools;

import android.content.Context;

import com.taltevo.android.manager.FileManager;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** After the start, a crash of any thread is written to the crash folder; Bugly reports too. */
    @Test
    public void uncaughtExceptionWrittenToCrashFolder() throws Exception {
        // The launch comes first because the crash handling is expected only after the app start;
        // a crash before it would leave the folder empty.
        AppStart.launch();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(71751, CrashReport.getUserSceneTagId(context));

        // The thread name given here is what the report header must carry, as "thread: worker".
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("lost the parking lot");
        }, "worker");
        worker.start();
        // join returns once the thread has died, but the file can appear only after the main
        // looper has run, so the folder is polled next.
        worker.join();
        // The wait asks for exactly one file, so a second report or none at all makes it time out
        // after 20 s.
        StandIn.waitFor(() -> FileManager.getCrashFileDir(context).listFiles().length == 1);
        String report = new String(Files.readAllBytes(FileManager.getCrashFileDir(context).listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.startsWith("version: 5.5.0, thread: worker")
                && report.contains("IllegalStateException: lost the parking lot"));
    }
}
