/*
 * Checks that an internal report built from a launching stability setting sends structured log
 * entries to a local collector, and reads those entries back as JSON. Setup points the log API at
 * the collector and initializes the core. Each test creates a report under a fresh random app key
 * and waits for its worker to finish initializing. It then triggers reports and reads what was
 * sent up to a marker logged through the same logger. The `seen` counter carries the read position
 * across calls, so later reads in a test return only newer entries.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.*;

import android.app.Application;

import com.cynovio.android.logger.LoggerManager;
import com.cynovio.android.logger.api.LogApiConfig;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.InternalReportListenerRegistryKt;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;
import com.pridalio.android.gamebase.observer.ObserverData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import standin.LogCollector;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInternalReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared failure with domain "test.domain" and code 5; tests expect it as GBErrorCode "5" and
     * as the domain inside txtGBException.
     */
    private final GamebaseException error = GamebaseError.newError("test.domain", 5, null);
    private LogCollector collector;
    private String appKey;
    /**
     * Count of collector entries already consumed by entriesBeforeMarker, including the markers;
     * JUnit makes a new instance per test, so it starts at 0 each time.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        // The collector must run before its URL is forced on the log API, so that every later send
        // reaches it.
        collector = new LogCollector().start();
        LogApiConfig.setForcedUrl(collector.url());
        // These values reappear in entries: "app-id" as GBProjectID, "1.2.3" as
        // GBAppClientVersion, "REAL" as GBLaunchingZone.
        GamebaseCore.getInstance().initialize(app, new GamebaseConfiguration("app-id", "1.2.3", "REAL", "GG", null));
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    /** A report for a new app key, once its worker thread finished. */
    private GamebaseInternalReport start(String level, boolean useFlag, boolean useFlagSpecificUser) throws Exception {
        // A random key gives each report its own logger and project name; entriesBeforeMarker logs
        // its marker through this same key.
        appKey = "key-" + UUID.randomUUID();
        // Stability version 7 and project type "GAME" come back as GBInternalReportVersion "7" and
        // GBProjectTypeCode "GAME".
        return started(GamebaseCore.getInstance().createInternalReport(
                new LaunchingStability(appKey, 7, level, useFlag, useFlagSpecificUser), "GAME"));
    }

    private static GamebaseInternalReport started(GamebaseInternalReport report) throws Exception {
        CountDownLatch initialized = new CountDownLatch(1);
        // The callback runs once the report has initialized, so no test reports before its
        // stability is applied.
        report.postWhenInitialized(r -> {
            initialized.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(initialized.await(5, TimeUnit.SECONDS));
        return report;
    }

    /** The entries sent since the last call, up to a marker logged now through the same logger. */
    private List<JSONObject> entriesBeforeMarker() throws Exception {
        // The marker has body "end"; entries sent before it through this logger are taken to
        // precede it in collector order.
        LoggerManager.getInstance().getLogger(appKey).info("MARK", "end", null);
        for (int i = 0; i < 100; i++) {
            // Waits for at least one entry past those already consumed, with a wait of 100, and
            // gets the entries received so far.
            List<JSONObject> entries = collector.awaitEntries(seen + 1, 100);
            // Scanning starts at `seen`, so entries and markers from earlier calls in the same
            // test are skipped.
            for (int end = seen; end < entries.size(); end++) {
                if ("end".equals(entries.get(end).optString("body"))) {
                    List<JSONObject> before = entries.subList(seen, end);
                    // Moving past the marker keeps it out of the next call's result.
                    seen = end + 1;
                    return before;
                }
            }
            // The marker has not arrived yet, so this waits for one more entry before rescanning;
            // after 100 rounds the read fails.
            collector.awaitEntries(entries.size() + 1, 100);
        }
        throw new AssertionError("no marker");
    }

    /**
     * optString yields an empty string for an entry without GBStabilityCode, so such entries still
     * take a slot in the list.
     */
    private static List<String> codes(List<JSONObject> entries) {
        List<String> codes = new ArrayList<>();
        for (JSONObject entry : entries) {
            codes.add(entry.optString("GBStabilityCode"));
        }
        return codes;
    }

    @Test
    public void startCachesTheStabilityRegistersAndIsHeldByTheCore() throws Exception {
        // A DEBUG threshold with useFlag on lets every report through.
        GamebaseInternalReport report = start("DEBUG", true, false);

        assertSame(report, GamebaseCore.getInstance().getInternalReport());
        assertSame(report, InternalReportListenerRegistryKt.getInternalReportListener().getInternalReport());
        // The stability is cached as encrypted JSON under a "real" object, read back here to find
        // the app key.
        JSONObject cached = new JSONObject(PreferencesUtil.getEncryptedString("internal_report_configuration", null));
        assertEquals(appKey, cached.getJSONObject("real").getString("appKey"));
        assertEquals(7, report.getStabilityAppKeyVersion());

        // The static helper reaches the report the core holds and sends a wrong-usage entry for
        // the named function.
        GamebaseInternalReportFunctionsKt.reportWithJson("Gamebase.login", "called twice", null, null);
        JSONObject entry = entriesBeforeMarker().get(0);
        assertEquals(appKey, entry.getString("projectName"));
        assertEquals("GB_COMMON_WRONG_USAGE", entry.getString("GBStabilityCode"));
        assertEquals("Gamebase.login", entry.getString("GBFunctionName"));
    }

    @Test
    public void reportsCarryCategoryCodeAndFields() throws Exception {
        GamebaseInternalReport report = start("DEBUG", true, false);

        // The three reports arrive in call order, so indexes 0 to 2 match them.
        report.reportLogin("guest", Collections.singletonMap("accessToken", "t"), null);
        report.reportLogout(error, null);
        report.reportLastProviderLogin("gamebase", "facebook", null);

        List<JSONObject> entries = entriesBeforeMarker();
        assertEquals(3, entries.size());
        JSONObject login = entries.get(0);
        assertEquals("Auth", login.getString("logType"));
        assertEquals("INFO", login.getString("logLevel"));
        assertEquals("GB_AUTH_LOGIN_SUCCESS", login.getString("GBStabilityCode"));
        assertEquals("Login", login.getString("GBSubCategory1"));
        assertEquals("guest", login.getString("GBLoginIDP"));
        // The credential map is sent as a JSON string, not as nested fields.
        assertEquals("t", new JSONObject(login.getString("txtGBCredential")).getString("accessToken"));
        assertEquals("app-id", login.getString("GBProjectID"));
        assertEquals("ANDROID", login.getString("OSType"));
        assertEquals("REAL", login.getString("GBLaunchingZone"));
        assertEquals("1.2.3", login.getString("GBAppClientVersion"));
        assertEquals("7", login.getString("GBInternalReportVersion"));
        assertEquals("GAME", login.getString("GBProjectTypeCode"));
        // A success carries no error, so the error code field is left out entirely.
        assertFalse(login.has("GBErrorCode"));

        JSONObject logout = entries.get(1);
        assertEquals("ERROR", logout.getString("logLevel"));
        assertEquals("GB_AUTH_LOGOUT_FAILED", logout.getString("GBStabilityCode"));
        assertEquals("5", logout.getString("GBErrorCode"));
        assertEquals("test.domain", new JSONObject(logout.getString("txtGBException")).getString("domain"));
        assertEquals("GB_AUTH_LAST_PROVIDER_LOGIN_SUCCESS", entries.get(2).getString("GBStabilityCode"));
        assertEquals("facebook", entries.get(2).getString("GBLoginThirdIDPCode"));
    }

    @Test
    public void listenerCallbacksReport() throws Exception {
        GamebaseInternalReport report = start("DEBUG", true, false);

        report.onPurchase("iap", "GG", 11L, "gem", null, new PurchasableReceipt("pay-1"), 3, error);
        // Two observer events but only one entry: the event carrying 7 is sent as a banned member,
        // and the one carrying 1 sends nothing.
        report.onObserverData(new ObserverData("heartbeat", 7));
        report.onObserverData(new ObserverData("heartbeat", 1));
        report.onChangedStoreCodeInfo(new GamebaseSystemInfoWrongChangedStoreCode("GG", "ONE"));

        List<JSONObject> entries = entriesBeforeMarker();
        assertEquals(List.of("GB_PURCHASE_PURCHASE_FAILED", "GB_EVENT_OBSERVER_BANNED_MEMBER",
                "GB_PURCHASE_WRONG_CHANGED_STORECODE"), codes(entries));
        assertEquals("pay-1", entries.get(0).getString("GBPaymentSeq"));
        assertEquals("11", entries.get(0).getString("GBItemSeq"));
        assertEquals("ONE", entries.get(2).getString("GBNewStoreCode"));
    }

    @Test
    public void onLoggedInSetsUserFieldsAndStoresTheLastUser() throws Exception {
        GamebaseInternalReport report = start("DEBUG", true, false);
        // The provider stored here is what the test expects to be copied into
        // auth_last_logged_in_idp once login is reported.
        PreferencesUtil.putEncryptedString("auth_last_logged_in_provider", "google");

        report.onLoggedIn(new AuthToken("user-7"), "google", null);
        // The first entry before the marker is checked for the user fields after login.
        LoggerManager.getInstance().getLogger(appKey).info("GAME", "after login", null);

        assertEquals("user-7", PreferencesUtil.getEncryptedString("auth_last_logged_in_user_id", null));
        assertEquals("google", PreferencesUtil.getEncryptedString("auth_last_logged_in_idp", null));
        JSONObject entry = entriesBeforeMarker().get(0);
        assertEquals("user-7", entry.getString("GBLastLoggedInUserID"));
        assertEquals("google", entry.getString("GBLastLoggedInIDP"));
    }

    @Test
    public void levelThresholdAndUseFlagsDecideWhatIsSent() throws Exception {
        // With a WARN threshold the withdraw success is dropped while the logged-out event is
        // still sent.
        GamebaseInternalReport warn = start("WARN", true, false);
        warn.reportWithdraw(null);
        warn.reportLoggedOut(null);
        assertEquals(List.of("GB_EVENT_LOGGED_OUT"), codes(entriesBeforeMarker()));

        // With useFlag off, useFlagSpecificUser alone still lets reports through.
        start("DEBUG", false, true).reportWithdraw(null);
        assertEquals(List.of("GB_AUTH_WITHDRAW_SUCCESS"), codes(entriesBeforeMarker()));

        // Both flags off sends nothing, not even a failure.
        start("DEBUG", false, false).reportWithdraw(error);
        assertEquals(0, entriesBeforeMarker().size());
    }

    @Test
    public void successStopsAPendingFailure() throws Exception {
        GamebaseInternalReport report = start("DEBUG", true, false);

        // The item-list failure is followed by a success, and no ITEM_LIST failure is ever sent.
        report.onItemList("iap", null, error);
        report.onItemList("iap", null, null);
        report.onItemListOfNotConsumed("iap", null, null, error);
        // Reads the collector directly to require that the first entry is the not-consumed
        // failure.
        assertEquals(List.of("GB_PURCHASE_ITEM_LIST_OF_NOT_CONSUMED_FAILED"), codes(collector.awaitEntries(1, 5000)));
        assertEquals(List.of("GB_PURCHASE_ITEM_LIST_OF_NOT_CONSUMED_FAILED"), codes(entriesBeforeMarker()));
    }

    @Test
    public void initFailuresAreReportedEveryThirdTimeSinceTheLastSuccess() throws Exception {
        GamebaseInternalReport report = start("DEBUG", true, false);
        GamebaseConfiguration configuration = new GamebaseConfiguration("app-id", "1.2.3", "real", "GG", null);
        GamebaseCoreDataInitializeResult failed = new GamebaseCoreDataInitializeResult(error, configuration);

        // Trace: success resets to 0, two failures reach 2, success resets, two more reach 2
        // again, so nothing is sent until the third failure below.
        report.onCoreDataInitialize(new GamebaseCoreDataInitializeResult(null, configuration));
        report.onCoreDataInitialize(failed);
        report.onCoreDataInitialize(failed);
        report.onCoreDataInitialize(new GamebaseCoreDataInitializeResult(null, configuration));
        report.onCoreDataInitialize(failed);
        report.onCoreDataInitialize(failed);
        assertEquals(0, entriesBeforeMarker().size());

        report.onCoreDataInitialize(failed);
        JSONObject entry = entriesBeforeMarker().get(0);
        assertEquals("GB_INIT_FAILED_MULTIPLE_TIMES", entry.getString("GBStabilityCode"));
        assertEquals("WARN", entry.getString("logLevel"));
        // The configuration given with the failure is sent as JSON under txtGBConfiguration.
        assertEquals("app-id", new JSONObject(entry.getString("txtGBConfiguration")).getString("appId"));
    }

    @Test
    public void repeatedMaybeTerminatedInitFailuresAreSkipped() throws Exception {
        GamebaseInternalReport report = start("DEBUG", true, false);
        GamebaseConfiguration configuration = new GamebaseConfiguration("app-id", "1.2.3", "real", "GG", null);
        // The failure's cause is a server error with this code; the test expects repeats of it to
        // be skipped.
        GamebaseException terminated = GamebaseError.newError("test.domain", 3, GamebaseError.newError("server", -4010001, null));

        report.onCoreDataInitialize(new GamebaseCoreDataInitializeResult(null, configuration));
        for (int i = 0; i < 3; i++) {
            report.onCoreDataInitialize(new GamebaseCoreDataInitializeResult(terminated, configuration));
        }
        // With the every-third rule, the next two plain failures send an entry, so the three
        // failures above together counted as one.
        assertEquals(0, entriesBeforeMarker().size());

        report.onCoreDataInitialize(new GamebaseCoreDataInitializeResult(error, configuration));
        report.onCoreDataInitialize(new GamebaseCoreDataInitializeResult(error, configuration));
        assertEquals(List.of("GB_INIT_FAILED_MULTIPLE_TIMES"), codes(entriesBeforeMarker()));
    }

    @Test
    public void purchaseInitFailureIsReportedOnceUntilSettingsOrErrorChange() throws Exception {
        GamebaseInternalReport report = start("DEBUG", true, false);
        JSONObject settings = new JSONObject().put("storeCode", "GG");

        // Trace: "no billing" is sent, its repeat is skipped, "timeout" is sent because the error
        // changed, null sends nothing, and "timeout" is sent again after it.
        report.reportPurchaseInitFailed("iap", settings, "no billing");
        report.reportPurchaseInitFailed("iap", settings, "no billing");
        report.reportPurchaseInitFailed("iap", settings, "timeout");
        report.reportPurchaseInitFailed("iap", settings, null);
        report.reportPurchaseInitFailed("iap", settings, "timeout");

        List<String> logs = new ArrayList<>();
        for (JSONObject entry : entriesBeforeMarker()) {
            assertEquals("GB_PURCHASE_INIT_FAILED", entry.getString("GBStabilityCode"));
            logs.add(entry.getString("GBErrorLog"));
        }
        assertEquals(List.of("no billing", "timeout", "timeout"), logs);
    }

    @Test
    public void givenStabilityIsCachedAndUsedWhenNoneIsGiven() throws Exception {
        // Nothing cached and none given: nothing is sent and nothing thrown.
        GamebaseInternalReport none = started(GamebaseCore.getInstance().createInternalReport(null, null));
        none.reportLogin("guest", null, null);
        none.reportWrongUsage("f", "log", error, null);
        // Nothing arrives at the collector within the wait.
        assertEquals(0, collector.awaitEntries(1, 1000).size());

        // Caches an INFO stability under a new key; a report created with no stability then uses
        // it.
        start("INFO", true, false);
        String cachedKey = appKey;
        GamebaseInternalReport cached = started(GamebaseCore.getInstance().createInternalReport(null, null));
        assertEquals(7, cached.getStabilityAppKeyVersion());
        cached.reportLogin("guest", null, null);
        // `appKey` still holds the cached key, so the marker goes through the same logger as this
        // report.
        assertEquals(cachedKey, entriesBeforeMarker().get(0).getString("projectName"));
    }

    @Test
    public void fieldMapDropsNullsAndPrefixesCompoundValues() throws Exception {
        GamebaseInternalReport report = start("DEBUG", true, false);

        // The second settings value is null and the configuration is empty, which exercises how
        // null and compound values are written.
        report.onPushRegister(new GamebaseToastPushInitSettings("push-key", null), new PushConfiguration(), null, null);

        JSONObject entry = entriesBeforeMarker().get(0);
        assertEquals("GB_PUSH_REGISTER_SUCCESS", entry.getString("GBStabilityCode"));
        assertEquals("push-key", entry.getString("GBTCPushAppKey"));
        // A compound value is written only under its "txt"-prefixed name, here as the empty JSON
        // object.
        assertEquals("{}", entry.getString("txtGBPushConfiguration"));
        // Null values are dropped rather than sent as empty fields.
        assertFalse(entry.has("GBPushType"));
        assertFalse(entry.has("GBPushConfiguration"));
        assertFalse(entry.has("GBSubCategory1"));
        assertFalse(entry.has("txtGBException"));
    }
}
