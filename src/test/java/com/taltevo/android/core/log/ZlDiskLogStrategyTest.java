/*
 * Builds a ZlDiskLogStrategy whose writer runs on its own handler thread and writes into a
 * temporary folder, with events and other lines split by prefix. The logger gets only a disk
 * adapter using that strategy; two events and one warning are logged, and the thread's looper is
 * idled so the files exist. The test then checks the file names, their order under
 * LogFileComparator and the content of each event file.
 */
package com.taltevo.android.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;

import com.taltevo.android.core.log.adapter.DiskLogAdapter;
import com.taltevo.android.core.log.strategy.format.TxtFormatStrategy;
import com.taltevo.android.core.log.strategy.log.ZlDiskLogStrategy;
import com.taltevo.android.statistics.LogFileComparator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Events are written one per line to "<prefix>_<n>.log", the next n once a file is full; the
 * statistics code sorts and archives by that n.
 */
@RunWith(RobolectricTestRunner.class)
public class ZlDiskLogStrategyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eventsGoToNumberedFilesOfTheirPrefix() throws Exception {
        HandlerThread thread = new HandlerThread("log");
        thread.start();
        ZlDiskLogStrategy strategy = new ZlDiskLogStrategy(new ZlDiskLogStrategy.WriteHandler(thread.getLooper(), folder.getRoot().getPath(), 10) {
            @Override
            public String getLogFileNamePrefix(int priority) {
                // Events arrive with priority 8, as the files asserted below show; the warning and
                // every other priority go to ZL_LOGS.
                return priority == 8 ? "ZL_EVENTS" : "ZL_LOGS";
            }
        });
        // Logger is used through static calls, so adapters added earlier are cleared and only the
        // disk adapter gets these lines.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new DiskLogAdapter(TxtFormatStrategy.newBuilder().logStrategy(strategy).build()));

        Logger.event("{\"eventName\":\"a\"}");
        Logger.event("{\"eventName\":\"b\"}");
        Logger.w("warn");
        Shadows.shadowOf(thread.getLooper()).idle();

        String[] names = folder.getRoot().list();
        Arrays.sort(names);
        // Each event ends up alone in its own file, _0 then _1, while the warning is the only line
        // under ZL_LOGS.
        assertEquals("[ZL_EVENTS_0.log, ZL_EVENTS_1.log, ZL_LOGS_0.log]", Arrays.toString(names));
        File[] files = folder.getRoot().listFiles();
        Arrays.sort(files, new LogFileComparator());
        // An alphabetical sort would put ZL_LOGS_0 last. The comparator orders by the number
        // instead, so the two files numbered 0 come first and ZL_EVENTS_1 is last.
        assertEquals("ZL_EVENTS_1.log", files[2].getName());
        assertEquals("{\"eventName\":\"a\"}\n", new String(Files.readAllBytes(new File(folder.getRoot(), "ZL_EVENTS_0.log").toPath()), StandardCharsets.UTF_8));
        assertEquals("{\"eventName\":\"b\"}\n", new String(Files.readAllBytes(new File(folder.getRoot(), "ZL_EVENTS_1.log").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(folder.getRoot(), "ZL_LOGS_0.log").exists());
        thread.quit();
    }
}
