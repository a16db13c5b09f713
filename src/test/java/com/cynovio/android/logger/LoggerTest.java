/*
 * Drives the logger end to end against a local LogCollector: delivery at each level with default
 * and user fields, filters built from collector settings, the fallback from console to saved to
 * default settings, error reporting when the collector refuses or is unreachable, and the static
 * CynoVioLogger with crash capture. Sending happens off the test thread, so Events records
 * listener callbacks on a blocking queue, and take waits up to 10 s for each one. LoggerManager
 * keeps one logger per app key, so each test uses its own key.
 */
package com.cynovio.android.logger;

import static org.junit.Assert.*;

import android.app.Application;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.crash.ExceptionLog;
import com.cynovio.android.logger.api.LogApiConfig;
import com.cynovio.android.logger.filter.LogFilter;
import com.cynovio.android.logger.settings.ConsoleSettings;
import com.cynovio.android.logger.settings.LoggerSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.LogCollector;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LogCollector collector;

    @Before
    public void setUp() throws IOException {
        collector = new LogCollector().start();
        // Every logger created after this line sends to the local collector.
        LogApiConfig.setForcedUrl(collector.url());
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    @Test
    public void loggerForAppKeyDeliversEachLevelWithDefaultsAndUserFields() throws Exception {
        LoggerConfiguration config = new LoggerConfiguration.Builder()
                .setAppKey("key-job1").setServiceZone(ServiceZone.BETA).build();
        Logger logger = LoggerManager.getInstance().newLogger(app, config);
        Events events = new Events();
        logger.setListener(events);
        // The user field is added to every entry this logger sends, as the loop over received
        // entries checks.
        logger.setUserField("userId", "u1");

        logger.debug("GAME", "d", null);
        logger.info("GAME", "i", null);
        // User fields appear at the top level of the sent entry, so stage comes back as 3 in
        // byBody.
        logger.warn("GAME", "w", Collections.singletonMap("stage", 3));
        logger.error("GAME", "e", null);
        logger.fatal("GAME", "f", null);
        // An entry given no type is sent with logType NORMAL.
        logger.log(LogEntry.newBuilder().setLogLevel(LogLevel.INFO).setLogMessage("entry").build());

        Set<String> expected = new HashSet<>();
        for (String body : new String[]{"d", "i", "w", "e", "f", "entry"}) {
            expected.add("save " + body);
            expected.add("success " + body);
        }
        // Each of the six bodies gives one save and one success, 12 events in all; a set is used
        // because their order across entries is not fixed.
        assertEquals(expected, new HashSet<>(events.take(12)));

        Map<String, JSONObject> byBody = new HashMap<>();
        for (JSONObject entry : collector.received()) {
            byBody.put(entry.getString("body"), entry);
            // projectName is the app key, and logVersion and logSource are filled in by the
            // logger.
            assertEquals("key-job1", entry.getString("projectName"));
            assertEquals("V1", entry.getString("logVersion"));
            assertEquals("cynovio-sdk", entry.getString("logSource"));
            assertEquals("u1", entry.getString("userId"));
            assertTrue(entry.getLong("sendTime") >= entry.getLong("createTime"));
        }
        assertEquals("DEBUG", byBody.get("d").getString("logLevel"));
        assertEquals("FATAL", byBody.get("f").getString("logLevel"));
        assertEquals(3, byBody.get("w").getInt("stage"));
        assertEquals("NORMAL", byBody.get("entry").getString("logType"));

        assertTrue(LoggerManager.getInstance().hasLogger("key-job1"));
        assertSame(logger, LoggerManager.getInstance().getLogger("key-job1"));
        // A second newLogger for a key that already has a logger throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> LoggerManager.getInstance().newLogger(app, config));
    }

    @Test
    public void entriesBuiltFromOneBuilderKeepTheirOwnUserFields() {
        // build takes its own copy of the user fields, so changing the builder or the built entry
        // afterwards leaves first unchanged.
        LogEntry.Builder builder = LogEntry.newBuilder().setUserFields(Collections.singletonMap("stage", 1));
        LogEntry first = builder.build();
        builder.setUserFields(Collections.singletonMap("stage", 2));
        builder.build().setUserFields(Collections.singletonMap("boss", "dragon"));
        assertEquals(Collections.singletonMap("stage", 1), first.getUserFields());
    }

    @Test
    public void collectorSettingsBuildTheThreeFilters() throws Exception {
        // The collector serves settings for key-job2: a level filter at INFO, a type filter for
        // SECRET, and a duplicate expiry of 5.
        collector.setSettings("key-job2", new JSONObject()
                .put("logLevelFilter", new JSONObject().put("enabled", true).put("logLevel", "INFO"))
                .put("logTypeFilter", new JSONObject().put("enabled", true).put("logTypes", new JSONArray().put("SECRET")))
                .put("duplicateLogFilter", new JSONObject().put("enabled", true).put("expireTime", 5)));
        Logger logger = LoggerManager.getInstance().newLogger(app, new LoggerConfiguration.Builder()
                .setAppKey("key-job2").setSettings(new ConsoleSettings()).build());
        Events events = new Events();
        logger.setListener(events);

        // DEBUG is below INFO, so this entry is dropped; the SECRET entry is dropped by type even
        // at WARN.
        logger.debug("GAME", "too low", null);
        logger.warn("SECRET", "hidden", null);
        logger.info("GAME", "same", null);
        Thread.sleep(300); // longer than the 5 ms window seconds misread as milliseconds would give
        // This repeat is still inside the expiry window, so the duplicate filter drops it, and
        // only kept and same reach the collector.
        logger.info("GAME", "same", null);
        logger.error("GAME", "kept", null);

        assertEquals(new HashSet<>(Arrays.asList("filter LogLevelFilter too low", "filter LogTypeFilter hidden",
                        "filter DuplicateLogFilter same", "save same", "save kept", "success same", "success kept")),
                new HashSet<>(events.take(7)));
        List<String> bodies = new ArrayList<>();
        for (JSONObject entry : collector.received()) {
            bodies.add(entry.getString("body"));
        }
        // Arrival order is not fixed, so the bodies are sorted before they are compared.
        Collections.sort(bodies);
        assertEquals(Arrays.asList("kept", "same"), bodies);
    }

    @Test
    public void settingsFallBackFromConsoleToSavedToDefaults() throws Exception {
        collector.setSettings("key-saved", new JSONObject()
                .put("logLevelFilter", new JSONObject().put("enabled", true).put("logLevel", "ERROR"))
                .put("duplicateLogFilter", new JSONObject().put("expireTime", 7)));
        // The first update gets the settings from the collector, reports the name Console, and
        // also stores them, which the next step relies on.
        LoggerSettings console = updated("key-saved");
        assertEquals("Console", console.getName());
        assertEquals(LogLevel.ERROR, console.getFilterLogLevel());

        // With the collector refusing, the settings come from what was stored, including the
        // duplicate expiry of 7.
        collector.setRefusing(true);
        LoggerSettings saved = updated("key-saved");
        assertEquals("Preferences", saved.getName());
        assertTrue(saved.isEnabledLogLevelFilter());
        assertEquals(LogLevel.ERROR, saved.getFilterLogLevel());
        assertEquals(7, saved.getDuplicateLogExpireTime());

        // A key that was never stored gets the defaults: level filter off and level WARN.
        LoggerSettings defaults = updated("key-never-saved");
        assertEquals("Default", defaults.getName());
        assertFalse(defaults.isEnabledLogLevelFilter());
        assertEquals(LogLevel.WARN, defaults.getFilterLogLevel());
    }

    private LoggerSettings updated(String appKey) throws InterruptedException {
        ConsoleSettings settings = new ConsoleSettings();
        // update runs on its own thread, and the join waits at most 10 s; the settings are
        // returned even if the join timed out.
        Thread worker = new Thread(() -> settings.update(app, ApiVersion.V1, ServiceZone.REAL, appKey));
        worker.start();
        worker.join(10000);
        return settings;
    }

    @Test
    public void refusedOrUnreachableCollectorGivesOnError() throws Exception {
        collector.setRefusing(true);
        Logger refused = LoggerManager.getInstance().newLogger(app,
                new LoggerConfiguration.Builder().setAppKey("key-refused").build());
        Events events = new Events();
        refused.setListener(events);
        refused.error("GAME", "refused", null);
        // A refusal shows up as one save followed by an error carrying HTTP 503 and the
        // collector's message.
        assertEquals(Arrays.asList("save refused", "error refused The log collector refused the logs: "
                + "HTTP 503, 503 Service unavailable"), events.take(2));

        // Starting and then stopping a collector gives an address that nothing listens on.
        LogCollector gone = new LogCollector().start();
        LogApiConfig.setForcedUrl(gone.url());
        gone.stop();
        Logger unreachable = LoggerManager.getInstance().newLogger(app,
                new LoggerConfiguration.Builder().setAppKey("key-unreachable").build());
        unreachable.setListener(events);
        unreachable.error("GAME", "lost", null);
        List<String> lost = events.take(2);
        assertEquals("save lost", lost.get(0));
        assertTrue(lost.get(1), lost.get(1).startsWith("error lost"));
        // Neither entry reached the main collector, because one was refused and the other was sent
        // elsewhere.
        assertTrue(collector.received().isEmpty());
    }

    @Test
    public void staticLoggerSendsEntriesReportsAndCrashes() throws Exception {
        LogEntry entry = LogEntry.newBuilder().setLogLevel(LogLevel.INFO).setLogMessage("static").build();
        // Before CynoVioSdk.initialize, both log and initialize throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> CynoVioLogger.log(entry));
        CynoVioLoggerConfiguration config = CynoVioLoggerConfiguration.newBuilder().setAppKey("key-static").build();
        assertThrows(IllegalStateException.class, () -> CynoVioLogger.initialize(config));

        CynoVioSdk.initialize(app);
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicInteger receivedBeforePrevious = new AtomicInteger(-1);
        // CynoVioLogger.initialize finds this handler already installed; when called, it records
        // how many entries the collector has received.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> receivedBeforePrevious.set(collector.received().size()));
        try {
            CynoVioLogger.initialize(config);
            Events events = new Events();
            CynoVioLogger.setLoggerListener(events);
            CynoVioLogger.setUserField("userId", "u2");
            CynoVioLogger.setCrashDataAdapter(() -> Collections.singletonMap("scene", "boss"));
            CynoVioLogger.log(entry);
            CynoVioLogger.report(new ExceptionLog(LogLevel.ERROR, "handled", new IOException("disk")));
            assertEquals(new HashSet<>(Arrays.asList("save static", "save handled", "success static",
                    "success handled")), new HashSet<>(events.take(4)));

            // The logger's handler is called directly, so no thread actually dies.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom"));
            // The count of 3 (static, handled, crash) shows that the crash entry was sent before
            // the earlier handler ran.
            assertEquals(3, receivedBeforePrevious.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }

        List<JSONObject> received = collector.received();
        // Indexes 1 and 2 assume the entries arrived in the order static, handled, crash.
        JSONObject handled = received.get(1);
        // report sends a handled exception with logType CRASH and the exception's class name.
        assertEquals("CRASH", handled.getString("logType"));
        assertEquals(IOException.class.getName(), handled.getString("exception"));
        JSONObject crash = received.get(2);
        assertEquals("FATAL", crash.getString("logLevel"));
        // The crash body is the throwable's toString; the crash entry also carries the stack
        // trace, the crash data adapter's field and the user field.
        assertEquals("java.lang.IllegalStateException: boom", crash.getString("body"));
        assertTrue(crash.getString("stackTrace").contains("LoggerTest"));
        assertEquals("boss", crash.getString("scene"));
        assertEquals("u2", crash.getString("userId"));
    }

    /** Records the listener events in order as "kind body". */
    static class Events implements Logger.LoggerListener, CynoVioLoggerListener {
        /**
         * LinkedBlockingQueue lets sender threads add events while the test thread waits on take.
         */
        private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        List<String> take(int count) throws InterruptedException {
            List<String> list = new ArrayList<>();
            while (list.size() < count) {
                // If an event does not arrive within 10 s, the assertion fails and lists the
                // events received so far.
                String event = queue.poll(10, TimeUnit.SECONDS);
                assertNotNull("events so far: " + list, event);
                list.add(event);
            }
            return list;
        }

        /**
         * The Logger listener methods drop the logger and forward to the CynoVioLoggerListener
         * methods, so both kinds of listener record the same text.
         */
        public void onSave(Logger logger, LogEntry entry) { onSave(entry); }
        public void onFilter(Logger logger, LogEntry entry, LogFilter filter) { onFilter(entry, filter); }
        public void onSuccess(Logger logger, LogEntry entry) { onSuccess(entry); }
        public void onError(Logger logger, LogEntry entry, Exception e) { onError(entry, e); }
        public void onSave(LogEntry entry) { queue.add("save " + entry.getLogMessage()); }
        public void onFilter(LogEntry entry, LogFilter filter) { queue.add("filter " + filter.getName() + " " + entry.getLogMessage()); }
        public void onSuccess(LogEntry entry) { queue.add("success " + entry.getLogMessage()); }
        public void onError(LogEntry entry, Exception e) { queue.add("error " + entry.getLogMessage() + " " + e.getMessage()); }
    }
}
