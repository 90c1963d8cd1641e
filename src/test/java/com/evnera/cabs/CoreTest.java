/*
 * Checks that the application leaves the shared SystemRuntime ready, then exercises its query
 * history, its station loading and its city table. The second test checks that an exception
 * reported silently through ACRA is written as a crash file. Both tests go through the single
 * SystemRuntime.getInstance.
 */
package com.evnera.cabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evnera.cabs.city.CityRecord;
import com.evnera.cabs.data.StationGraphic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.acra.ACRA;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoreTest extends AppTest {

    @Test
    public void applicationStartsTheRuntime() throws Exception {
        final SystemRuntime runtime = SystemRuntime.getInstance;
        assertNotNull(runtime.getAccountManager());
        assertNotNull(runtime.getBussinessManager());
        assertNotNull(runtime.getBaseDataUpdate());
        assertTrue(new File(runtime.getFileManager().getFileDataBaseDir(), "system.db").exists());

        // Saving the same query twice must leave one entry, so the first page of the history holds
        // exactly 1 record, not 2.
        runtime.getQHistoryManager().saveOrUpdate("汉口");
        runtime.getQHistoryManager().saveOrUpdate("汉口");
        assertEquals(1, runtime.getQHistoryManager().query(0, 10).size());

        final List<StationGraphic> stations = new ArrayList<>();
        // The station manager and the city helper can still be null when the test begins, so each
        // is waited for before use.
        waitFor(() -> runtime.getCabStationManager() != null);
        // The stations arrive as a Message on the main looper with the list in msg.obj. The
        // handler only copies that list, and the wait below ends once the copy is non-empty.
        runtime.getCabStationManager().getCabStationAsync(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                stations.addAll((List<StationGraphic>) msg.obj);
            }
        });
        waitFor(() -> !stations.isEmpty());

        waitFor(() -> runtime.getCityDBHelper() != null);
        List<CityRecord> all = runtime.getCityDBHelper().getAll();
        List<CityRecord> provinces = new ArrayList<>();
        for (CityRecord c : all) {
            if (c.getParent() == 0) {
                provinces.add(c);
            }
        }
        // Reversing the provinces (records with parent 0) puts the last one returned by getAll
        // first, and that record must have id 1.
        Collections.reverse(provinces);
        assertEquals(1L, provinces.get(0).getId().longValue());
    }

    @Test
    public void crashIsWrittenToTheLog() throws Exception {
        final File logDir = new File(SystemRuntime.getInstance.getFileManager().getAppHomeDataDir(), "log");
        // The exception is reported without crashing the app. The test then waits until the log
        // folder under the app home data dir holds a file, and reads the first file as UTF-8.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash for the log"));
        waitFor(() -> logDir.listFiles() != null && logDir.listFiles().length > 0);
        File log = logDir.listFiles()[0];
        String text = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("crash for the log"));
        assertTrue(log.getName().startsWith("Crash_"));
    }
}
