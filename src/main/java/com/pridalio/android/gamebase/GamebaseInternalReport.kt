/*
 * Turns SDK callbacks and explicit report calls into leveled log events, gated by a
 * LaunchingStability that decides whether events go out and at which minimum level. The
 * constructor marks the report as initializing. A background thread then picks the stability (the
 * one passed in, or else a choice between a bundled rule resource and a copy saved in encrypted
 * preferences), saves it, builds the Logger and flips initStatus to INITIALIZED. Each callback or
 * report method assembles a field map with buildFields and hands it to helpers such as
 * reportException, reportLevelEvent, reportWithIdp, reportWithCredential or reportTransfer. report
 * routes through logWithLevel, which writes only once initStatus is INITIALIZED, a logger exists
 * and the stability allows the level. Callbacks that use postWrap on failure and stopPostWrap on
 * success share one string key per case.
 */
package com.pridalio.android.gamebase

import android.content.Context
import android.content.pm.PackageManager
import com.cynovio.android.ServiceZone
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.Logger
import com.cynovio.android.logger.LoggerConfiguration
import com.cynovio.android.logger.LoggerManager
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.analyticsreport.listener.GamebaseInternalOnGameUserDataListener
import com.pridalio.android.gamebase.analyticsreport.listener.GamebaseInternalOnItemListListener
import com.pridalio.android.gamebase.analyticsreport.listener.GamebaseInternalOnLevelUpListener
import com.pridalio.android.gamebase.analyticsreport.listener.GamebaseInternalOnPurchaseCompleteListener
import com.pridalio.android.gamebase.analyticsreport.listener.GamebaseInternalOnResetUserLevelListener
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listener.AuthTokenChangeListener
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.addInternalReportListener
import com.pridalio.android.gamebase.base.coroutine.CoroutineUtil
import com.pridalio.android.gamebase.base.isError
import com.pridalio.android.gamebase.base.isSucceed
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableReceiptInfo
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseInternalOnPurchaseListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseLaunchingInfoUpdateListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoChangeListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internalreport.decryptRuleData
import com.pridalio.android.gamebase.internalreport.postWrap
import com.pridalio.android.gamebase.internalreport.stopPostWrap
import com.pridalio.android.gamebase.internalreport.rule.CountRule
import com.pridalio.android.gamebase.internalreport.rule.InternalReportRule
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.StringLoader
import com.pridalio.android.gamebase.language.StringLoaderFactory
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.logger.GamebaseLogger
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.pushreport.listener.StartPushListener
import com.pridalio.android.gamebase.reportlistener.InternalReportListener
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.terms.listener.GamebaseInternalTermsUpdateRetryListener
import com.pridalio.android.gamebase.websocket.listener.OnObserverDataListener
import com.pridalio.android.gamebase.websocket.listener.OnServerPushListener
import kotlin.concurrent.thread
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import com.pridalio.android.gamebase.base.log.Logger as GamebaseLog

/**
 * One instance serves as the listener for auth, launching, core-init, system-info, observer,
 * server-push, analytics, purchase, terms and push callbacks. Each override either stores state,
 * such as the app type code or the last-login user fields, or forwards to a private report method
 * in this class.
 */
class GamebaseInternalReport(
    context: Context,
    launchingStability: LaunchingStability?,
    zoneType: String?,
    appType: String?
) : GamebaseLogger(),
    AuthTokenChangeListener,
    GamebaseLaunchingInfoUpdateListener,
    GamebaseCoreDataInitializeListener,
    GamebaseSystemInfoChangeListener,
    OnObserverDataListener,
    OnServerPushListener,
    GamebaseInternalOnGameUserDataListener,
    GamebaseInternalOnLevelUpListener,
    GamebaseInternalOnPurchaseCompleteListener,
    GamebaseInternalOnItemListListener,
    GamebaseInternalOnPurchaseListener,
    GamebaseInternalOnResetUserLevelListener,
    GamebaseInternalTermsUpdateRetryListener,
    StartPushListener {

    /**
     * Written by the constructor (ASYNC_INITIALIZING) and the init thread (INITIALIZED). Read by
     * report, postWhenInitialized and shouldLogEvent to decide whether to wait, run or drop an
     * event. Because it is atomic, other threads see the change without extra locking.
     */
    private val initStatus = AtomicReference<InitStatus>(InitStatus.NOT_INITIALIZED)
    /**
     * Never reassigned in this class, so report passes 0 to isInitializingWithin, and the check
     * there depends only on the status.
     */
    private var initStartTime: Long = 0L
    /**
     * Stays null until the init thread builds one. It also stays null when logger creation fails.
     * While it is null, logWithLevel writes nothing and onLoggedIn skips the user fields.
     */
    private var logger: Logger? = null
    /**
     * Assigned once by the init thread. It is null both before that thread finishes and when no
     * stability could be loaded, and every getter below returns a default in that case.
     */
    private var stability: LaunchingStability? = null
    /**
     * Seeded from the constructor argument, then overwritten by onLaunchingInfoUpdate or
     * setAppTypeCode, whichever runs last.
     */
    private var appTypeCode: String? = appType
    /**
     * Names where the bundled default stability rules are read from: a FILE source called
     * defaultstability.txt. The delegate rebuilds gamebaseStringLoader whenever this pair is
     * reassigned.
     */
    private var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String>
            by Pair(GamebaseStringSourceType.FILE, "defaultstability.txt").let<Pair<GamebaseStringSourceType, String>, StringSourcePairProperty> {
                StringSourcePairProperty(it, it, this)
            }

    /**
     * Assigned on the init thread, and only when no launchingStability was passed in. It must not
     * be read before that assignment, or the lateinit access throws.
     */
    private lateinit var gamebaseStringLoader: StringLoader

    /**
     * Moves only forward in the shown code: the constructor sets ASYNC_INITIALIZING and the init
     * thread sets INITIALIZED. NOT_INITIALIZED is only the value the field holds before the first
     * line of init runs.
     */
    private enum class InitStatus {
        NOT_INITIALIZED,
        ASYNC_INITIALIZING,
        INITIALIZED
    }

    init {
        // Set before the thread starts, so any report or postWhenInitialized call made right after
        // construction sees ASYNC_INITIALIZING and waits instead of dropping the event.
        initStatus.set(InitStatus.ASYNC_INITIALIZING)

        initGameFields(context)

        // A null or empty argument is replaced by the zone stored in preferences, or by "real".
        // This keeps the zone-keyed lookups below from ever receiving null.
        val zoneType = getLastUserZoneType(zoneType)

        // Stability loading, preference I/O and logger creation all run here, off the caller's
        // thread. The constructor therefore returns before any of it is done.
        thread {
            // Logger 생성
            var stability = launchingStability

            // A stability handed in by the caller is used as is. The bundled file and the
            // preferences are consulted only when none was given.
            if (stability == null) {
                try {
                    // Created here, instead of relying on the property delegate, because
                    // ObservableProperty calls afterChange only on reassignment and never for the
                    // initial value.
                    gamebaseStringLoader =
                        StringLoaderFactory.create(getStringSourceInfoPairValue())
                    val ruleData = gamebaseStringLoader.loadString(
                        context,
                        getStringSourceInfoPairValue().second
                    )
                    // A null result from loadString skips decryption and parsing, which leaves
                    // defaultStabilities null and stabilityFromDefaultStabilityResource null.
                    val decryptedRuleData = ruleData?.let { decryptRuleData(it) }
                    val defaultStabilities = decryptedRuleData?.let {
                        JsonUtil.fromJson(
                            it,
                            InternalReportStability::class.java
                        )
                    }
                    // Zone names other than "alpha" and "beta" fall through to real, so "real", an
                    // unknown name and the "real" default from getLastUserZoneType all select the
                    // same entry.
                    val stabilityFromDefaultStabilityResource =
                        when (zoneType) {
                            "alpha" -> defaultStabilities?.alpha
                            "beta" -> defaultStabilities?.beta
                            else -> defaultStabilities?.real
                        }

                    // Reads the copy saved by an earlier run. A missing or empty string yields
                    // null, and so does any parse or read error, so the bundled default can still
                    // take over below.
                    stability = try {
                        val configurationStr =
                            PreferencesUtil.getEncryptedString("internal_report_configuration", null)
                        if (configurationStr?.isNotEmpty() == true) {
                            val stabilitiesFromPref = JsonUtil.fromJson(
                                configurationStr,
                                InternalReportStability::class.java
                            )
                            when (zoneType) {
                                "alpha" -> stabilitiesFromPref.alpha
                                "beta" -> stabilitiesFromPref.beta
                                else -> stabilitiesFromPref.real
                            }
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        GamebaseLog.v(TAG, "There's not exist in preference : INTERNAL_REPORT_CONFIGURATION")
                        null
                    }

                    // The saved stability wins unless it is missing or older than the bundled one.
                    // Example: a saved appKeyVersion of 3 against a bundled 5 switches to the
                    // bundled entry; a saved 5 against a bundled 3 keeps the saved one; a null
                    // bundled entry always keeps the saved one.
                    if (stability == null || (stabilityFromDefaultStabilityResource != null && stability.appKeyVersion < stabilityFromDefaultStabilityResource.appKeyVersion)) {
                        stability = stabilityFromDefaultStabilityResource
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GamebaseLog.w(TAG, "Failed to load defaultstability.txt : ${e.message}")
                    // Any failure while loading or choosing clears stability. No logger is built
                    // in that case, and every event is later dropped by shouldLogEvent.
                    stability = null
                }
            }

            // Assigned before initStatus becomes INITIALIZED. A thread that reads INITIALIZED from
            // the atomic reference therefore also sees this value.
            this.stability = stability
            // stability를 얻으면 로거 초기화
            val loadedStability = this.stability
            var sharedPreferenceException: Exception? = null
            var newLogger: Logger? = null
            if (loadedStability != null) {
                try {
                    // The saved JSON holds only the current zone's entry, keyed by the zone name.
                    // Example: for zone "beta" it becomes {"beta": {...}}, and it overwrites
                    // whatever was saved before.
                    val configuration =
                        JSONObject().put(zoneType, JSONObject(loadedStability.toJsonString()))
                    // A preference write failure does not stop logger creation. The exception is
                    // kept and reported as wrong usage after initialization completes.
                    try {
                        PreferencesUtil.putEncryptedString(
                            "internal_report_configuration",
                            configuration.toString()
                        )
                    } catch (e: Exception) {
                        sharedPreferenceException = e
                        e.printStackTrace()
                        GamebaseLog.w(TAG, "Exception occurred : ${e.message}")
                    }
                    // The zone name is uppercased before conversion, for example "beta" becomes
                    // "BETA", with ServiceZone.REAL passed as the second argument.
                    val serviceZone = ServiceZone.toServiceZone(zoneType.uppercase(), ServiceZone.REAL)
                    val loggerConfiguration = LoggerConfiguration.Builder()
                        .setAppKey(loadedStability.appKey)
                        .setServiceZone(serviceZone)
                        .build()
                    try {
                        newLogger = LoggerManager.getInstance()
                            .newLogger(context, loggerConfiguration)
                    } catch (e: IllegalStateException) {
                        // When newLogger throws IllegalStateException, the logger returned by
                        // getLogger for the same app key is used instead.
                        newLogger = LoggerManager.getInstance().getLogger(loadedStability.appKey)
                    } catch (e: PackageManager.NameNotFoundException) {
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    GamebaseLog.w(
                        TAG,
                        "Failed to initialize GamebaseInternalReport logger : ${e.message}"
                    )
                }
            }
            // Set before initStatus becomes INITIALIZED, for the same visibility reason as
            // stability. When creation failed or no stability was loaded, this is null and
            // logWithLevel writes nothing.
            this.logger = newLogger

            // Marked INITIALIZED even when stability or logger is null. Waiters in report and
            // postWhenInitialized stop waiting here, and shouldLogEvent then decides case by case.
            initStatus.set(InitStatus.INITIALIZED)
            // Registered only after INITIALIZED, so callbacks arriving through this listener find
            // the status already final.
            addInternalReportListener(InternalReportListener(this))
            // Sent after INITIALIZED, so this report is not held back by the status check in
            // shouldLogEvent.
            if (sharedPreferenceException != null) {
                try {
                    reportWrongUsage(
                        "GamebaseInternalReport.init",
                        "PreferencesUtil.sInstance == null",
                        GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseInternalReport",
                            6049,
                            sharedPreferenceException
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    GamebaseLog.w(TAG, "Exception occurred : ${e.message}")
                }
            }
        }
    }

    /**
     * Returns false while the init thread is still running and when no stability could be loaded.
     */
    fun isSpecificUserFlagUsed() : Boolean {
        return stability?.isUseFlagSpecificUser ?: false
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        appTypeCode = launchingInfo.appTypeCode
    }

    /**
     * Returns 0 when stability is null, the same case that makes isSpecificUserFlagUsed return
     * false.
     */
    fun getStabilityAppKeyVersion() : Long {
        return stability?.appKeyVersion ?: 0
    }

    fun setAppTypeCode(appType: String?) {
        this.appTypeCode = appType
    }

    fun getAppTypeCode(): String? {
        return appTypeCode
    }

    /**
     * Keeps gamebaseStringLoader in step with gamebaseStringSourceInfoPair. Each reassignment of
     * the pair builds a new loader from the new pair through StringLoaderFactory.
     */
    private class StringSourcePairProperty(
        private val source: Any?,
        initialValue: Pair<GamebaseStringSourceType, String>,
        private val report: GamebaseInternalReport
    ) : ObservableProperty<Pair<GamebaseStringSourceType, String>>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Pair<GamebaseStringSourceType, String>,
            newValue: Pair<GamebaseStringSourceType, String>
        ) {
            report.gamebaseStringLoader =
                StringLoaderFactory.create(newValue)
        }
    }

    private fun getStringSourceInfoPairValue(): Pair<GamebaseStringSourceType, String> =
        gamebaseStringSourceInfoPair

    /**
     * Reports only GamebaseSystemInfoWrongChangedStoreCode payloads. Any other type passed to this
     * generic callback is ignored.
     */
    override fun <T : Any?> onChangedStoreCodeInfo(obj: T) {
        if (obj is GamebaseSystemInfoWrongChangedStoreCode) {
            reportWrongChangedStoreCode(obj.currStoreCode, obj.newStoreCode)
        }
    }

    /**
     * Only GamebaseCoreDataInitializeResult payloads are handled. They go through
     * reportInitFailedMultipleTimes, which may skip them or defer them by key.
     */
    override fun <T : Any?> onCoreDataInitialize(obj: T) {
        if (obj is GamebaseCoreDataInitializeResult) {
            reportInitFailedMultipleTimes(obj)
        }
    }

    /**
     * A failure is reported through postWrap under the key "onItemListOfNotConsumed". A success
     * calls stopPostWrap with that same key. In addition, a success logs INFO when at least one
     * unconsumed receipt is present.
     */
    override fun onItemListOfNotConsumed(
        iapAppKey: String,
        receipt: PurchasableReceiptInfo?,
        receipts: List<PurchasableReceipt>?,
        exception: GamebaseException?
    ) {
        val fields = buildFields("GBTCIapAppKey" to iapAppKey)

        if (receipt != null) {
            fields.putAll(buildFields("GBPurchasableReceipt" to receipt))
        }

        // A null list and an empty list both count as no receipts, so neither adds the
        // GBPurchasableReceipts field.
        val noReceipts = receipts.isNullOrEmpty()
        if (noReceipts.not()) {
            fields.putAll(buildFields("GBPurchasableReceipts" to receipts))
        }

        if (exception.isError()) {
            postWrap(
                "onItemListOfNotConsumed",
                InternalReportRule()
            ) {
                reportException(exception, this@GamebaseInternalReport, fields, "ITEM_LIST_OF_NOT_CONSUMED")
            }
        } else {
            stopPostWrap("onItemListOfNotConsumed")

            // Example: a success with receipt null and receipts empty logs nothing. A success with
            // either one present logs CONSUMABLE_LIST_NOT_EMPTY with the fields gathered above.
            if (receipt != null || noReceipts.not()) {
                reportLevelEvent(
                    LogLevel.INFO,
                    this,
                    fields,
                    "CONSUMABLE_LIST_NOT_EMPTY"
                )
            }
        }
    }

    /**
     * The postWrap and stopPostWrap calls share the key "reportItemListPurchasableFailed". Any
     * rename must change both calls together.
     */
    override fun onItemList(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?) {
        if (gbException.isSucceed()) {
            stopPostWrap("reportItemListPurchasableFailed")
        } else {
            postWrap(
                "reportItemListPurchasableFailed",
                InternalReportRule()
            ) {
                reportItemListFailure(iapAppKey, purchaseInitSettings, gbException)
            }
        }
    }

    override fun onPurchase(
        iapAppKey: String,
        storeCode: String,
        itemSeq: Long?,
        gamebaseProductId: String?,
        purchasePayload: String?,
        receipt: PurchasableReceipt?,
        taaUserLevel: Int?,
        exception: GamebaseException?
    ) {
        reportPurchase(iapAppKey, itemSeq, gamebaseProductId, purchasePayload, receipt, taaUserLevel, exception)
    }

    /**
     * Only "heartbeat" messages are examined. Code 6 goes to reportObserverInvalidMember, code 7
     * goes to reportObserverBannedMember, and any other code or type is ignored.
     */
    override fun onObserverData(observerData: ObserverData) {
        observerData.let {
            if ("heartbeat" == it.type) {
                when(it.code) {
                    6 ->
                        reportObserverInvalidMember(it)
                    7 ->
                        reportObserverBannedMember(it)
                    else -> {
                    }
                }
            }
        }
    }

    override fun onResetUserLevel(message: String?) {
        reportResetUserLevel(message)
    }

    /**
     * The user ID and provider are written to encrypted preferences even when logger is still
     * null. Only the setUserField calls are skipped in that case.
     */
    override fun onLoggedIn(authToken: AuthToken, idpCode: String?, lastProviderIdpCode: String?) {
        authToken.userId?.let {
            logger?.setUserField("GBLastLoggedInUserID", it)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_user_id", it)
        }

        // The provider comes from Gamebase.getLastLoggedInProvider(), not from the idpCode or
        // lastProviderIdpCode arguments.
        Gamebase.getLastLoggedInProvider()?.let {
            logger?.setUserField("GBLastLoggedInIDP", it)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_idp", it)
        }
    }

    override fun onGameUserData(
        userLevel: Int?,
        gameUserData: GameUserData?,
        exception: GamebaseException?
    ) {
        reportGameUserData(userLevel, gameUserData, exception)
    }

    override fun onLevelUp(level: Int?, levelUpData: LevelUpData?, exception: GamebaseException?) {
        reportLevelUp(level, levelUpData, exception)
    }

    override fun onPurchaseComplete(
        userLevel: Int?,
        paymentSeq: String,
        exception: GamebaseException?
    ) {
        reportPurchaseComplete(userLevel, paymentSeq, exception)
    }

    override fun onPushRegister(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        exception: GamebaseException?
    ) {
        reportPushRegister(initSettings, pushConfiguration, notificationOptions, exception)
    }

    override fun onUpdateRetry(
        termsSeq: Int,
        termsVersion: String,
        updateTermsPayload: JSONObject,
        gbException: GamebaseException
    ) {
        reportTermsUpdateRetry(termsSeq, termsVersion, updateTermsPayload, gbException)
    }

    /**
     * Only "transferKickout" pushes are reported. Every other push type is ignored.
     */
    override fun onServerPush(serverPushData: ServerPushData) {
        when(serverPushData.type) {
            "transferKickout" -> reportServerPushKickout(serverPushData)
            else -> {}
        }
    }

    /**
     * The returned map echoes the four arguments right away. It is returned whether the event is
     * logged now, logged later after waiting, or dropped by shouldLogEvent.
     */
    fun report(logLevel: LogLevel, category: String, stabilityCode: String, customFields: Map<String, Any?>): Map<String, Any> {
        val runnable = Runnable {
            logWithLevel(this, logLevel, category, stabilityCode, customFields)
        }
        // Callers wait only while the status is still ASYNC_INITIALIZING. Each waiting coroutine
        // counts its own 5000 ms budget, so many reports do not shorten one another's wait.
        if (initStatus.get().isInitializingWithin(initStartTime, 5 * 1000L)) {
            with(CoroutineUtil) {
                CoroutineUtil.launch(CoroutineUtil.defaultScope, "GamebaseInternalReport.report") {
                    // Wait until the initialization finishes or the time limit passes
                    var waitedTime = 0L
                    // Checks at waitedTime 0, 200, …, 4800, so there are at most 25 delays. After
                    // that the runnable runs anyway, and logWithLevel drops the event if
                    // initialization is still not done.
                    while (initStatus.get().isInitializingWithin(waitedTime, 5 * 1000L)) {
                        delay(200L)
                        waitedTime += 200L
                    }
                    runnable.run()
                }
            }
        } else {
            runnable.run()
        }

        return mapOf(
            "logLevel" to logLevel,
            "category" to category,
            "stabilityCode" to stabilityCode,
            "customFields" to customFields
        )
    }

    /**
     * Waits up to about two seconds for INITIALIZED, then runs func with this report as the
     * receiver. If the status is not INITIALIZED at that point, or was NOT_INITIALIZED from the
     * start, func never runs and no error is raised.
     */
    fun postWhenInitialized(func: GamebaseInternalReport.() -> Unit) {
        with(CoroutineUtil) {
            CoroutineUtil.launch(CoroutineUtil.defaultScope, "GamebaseInternalReport.post") {
                var accTime: Long = 0
                val term: Long = 150
                val limit: Long = (2 * 1000)
                // Checks at accTime 0, 150, …, 1950, which is 14 delays, so the wait ends at 2100
                // ms at the latest.
                while (initStatus.get().isInitializingALittleBit(accTime, limit)) {
                    delay(term)
                    accTime+=term
                }
                if (initStatus.get().isInitialized()) {
                    func(this@GamebaseInternalReport)
                }
            }
        }
    }

    fun reportFailedMultipleTimes(gbConfiguration: GamebaseConfiguration, gbException: GamebaseException?) {
        // The GBConfiguration field and the fields from exceptionFieldsFunc are merged with +, so
        // on a duplicate key the exception field wins.
        val fields = buildFields("GBConfiguration" to gbConfiguration) + exceptionFieldsFunc(gbException)
        reportLevelEvent(LogLevel.WARN, this, fields, "Init", null, "FAILED_MULTIPLE_TIMES")
    }

    /**
     * A null idpCode becomes the text "null" through toString, and that text is still passed on as
     * the GBLoginIDP value. thirdIdPCode is added only when it is non-null.
     */
    fun reportLastProviderLogin(idpCode: String?, thirdIdpCode: String?, gbException: GamebaseException?) {
        val fields = HashMap<String, Any?>()
        if (thirdIdpCode != null) {
            fields.putAll(buildFields("thirdIdPCode" to thirdIdpCode))
        }
        reportWithIdp(gbException, idpCode.toString(), fields, "GBLoginIDP", this, "Login", "LAST_PROVIDER_LOGIN")
    }

    fun reportLogin(idpCode: String?, fields: Map<String, Any?>?, gbException: GamebaseException?) {
        reportWithIdp(gbException, idpCode.toString(), fields, "GBLoginIDP", this, "Login", "LOGIN")
    }

    /**
     * Credential-based variants pass the whole credential map to reportWithCredential, which
     * receives the IdP field name GBLoginIDP, or GBMappingIDP for mapping, instead of an idpCode.
     */
    fun reportLoginWithCredential(credential: Map<String, Any?>, gbException: GamebaseException?) {
        reportWithCredential(gbException, credential, "GBLoginIDP", this, "Login", "LOGIN")
    }

    fun reportMapping(idpCode: String?, fields: Map<String, Any?>?, gbException: GamebaseException?) {
        reportWithIdp(gbException, idpCode.toString(), fields, "GBMappingIDP", this, "AddMapping", "MAPPING")
    }

    fun reportMappingWithCredential(credential: Map<String, Any?>, gbException: GamebaseException?) {
        reportWithCredential(gbException, credential, "GBMappingIDP", this, "AddMapping", "MAPPING")
    }

    fun reportMappingForciblyWithCredential(
        forcingMappingKey: String?,
        credential: Map<String, Any?>,
        gbException: GamebaseException?
    ) {
        // Copies the credential into a new map before adding GBForcingMappingKey, so the caller's
        // map is left unchanged. A null key is stored as the text "null".
        val fields = HashMap<String, Any?>()
        fields.putAll(credential)
        fields["GBForcingMappingKey"] = forcingMappingKey.toString()
        reportWithCredential(gbException, fields, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    fun reportMappingForcibly(
        forcingMappingKey: String?,
        idpCode: String?,
        credential: Map<String, Any?>?,
        gbException: GamebaseException?
    ) {
        val fields = HashMap<String, Any?>()
        if (credential != null) {
            fields.putAll(credential)
        }
        fields["GBForcingMappingKey"] = forcingMappingKey.toString()
        reportWithIdp(gbException, idpCode.toString(), fields, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    /**
     * With a null ticket, no ticket fields are added and the IdP code passed on is the text
     * "null".
     */
    fun reportMappingForciblyWithTicket(ticket: ForcingMappingTicket?, gbException: GamebaseException?) {
        val fields = HashMap<String, Any?>()
        if (ticket != null) {
            fields["GBForcingMappingTicket"] = ticket
            fields["GBForcingMappingKey"] = ticket.forcingMappingKey.toString()
        }
        reportWithIdp(gbException, ticket?.idPCode.toString(), fields, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    /**
     * Credential entries are added first, so a credential entry with the key
     * GBForcingMappingTicket or GBForcingMappingKey is overwritten by the ticket's values.
     */
    fun reportChangeLogin(credential: Map<String, Any?>?, ticket: ForcingMappingTicket?, gbException: GamebaseException?) {
        val fields = HashMap<String, Any?>()
        if (credential != null) {
            fields.putAll(credential)
        }
        if (ticket != null) {
            fields["GBForcingMappingTicket"] = ticket
            fields["GBForcingMappingKey"] = ticket.forcingMappingKey.toString()
        }
        reportWithIdp(gbException, ticket?.idPCode.toString(), fields, "GBLoginIDP", this, "Login", "CHANGE_LOGIN")
    }

    /**
     * The stability code switches to INTERNAL_LOGOUT only when isInternalCall matches. The result
     * of reportException is returned to the caller.
     */
    fun reportLogout(gbException: GamebaseException?, credential: Map<String, Any?>?): Map<String, Any> {
        val stabilityCode = if (isInternalCall(credential)) "INTERNAL_LOGOUT" else "LOGOUT"
        val fields = HashMap<String, Any?>()
        if (credential != null) {
            fields.putAll(buildFields("GBCredential" to credential))
        }
        return reportException(gbException, this, fields, "Auth", "Logout", stabilityCode)
    }

    /**
     * Matches only when the value is the Boolean true. Example: {"is_internal_call": true}
     * matches, but {"is_internal_call": "true"} or a missing key does not.
     */
    private fun isInternalCall(credential: Map<String, Any?>?): Boolean {
        if (credential == null) {
            return false
        }
        return credential.containsKey("is_internal_call") && credential["is_internal_call"] == true
    }

    fun reportWithdraw(gbException: GamebaseException?) {
        reportException(gbException, this, emptyMap(), "Auth", "Withdraw", "WITHDRAW")
    }

    fun reportRequestTemporaryWithdrawal(gbException: GamebaseException?) {
        reportException(gbException, this, emptyMap(), "Auth", "TemporaryWithdrawalInfo",
            "REQUEST_TEMPORARY_WITHDRAWAL")
    }

    fun reportCancelTemporaryWithdrawal(gbException: GamebaseException?) {
        reportException(gbException, this, emptyMap(), "Auth", "TemporaryWithdrawalInfo",
            "CANCEL_TEMPORARY_WITHDRAWAL")
    }

    fun reportIssueTransferAccount(info: TransferAccountInfo?, gbException: GamebaseException?) {
        reportTransfer(gbException, this, buildFields("GBTransferAccountInfo" to info), "ISSUE_TRANSFER")
    }

    fun reportQueryTransferAccount(info: TransferAccountInfo?, gbException: GamebaseException?) {
        reportTransfer(gbException, this, buildFields("GBTransferAccountInfo" to info), "QUERY_TRANSFER")
    }

    fun reportRenewTransferAccount(
        configuration: TransferAccountRenewConfiguration?,
        info: TransferAccountInfo?,
        gbException: GamebaseException?
    ) {
        // The renew configuration is converted by toRenewConfigJson, which drops accountPassword
        // before the value enters the fields.
        reportTransfer(
            gbException, this,
            buildFields(
                "GBTransferAccountRenewConfiguration" to toRenewConfigJson(configuration),
                "GBTransferAccountInfo" to info
            ),
            "RENEW_TRANSFER"
        )
    }

    /**
     * A null accountId is stored as the text "null". GBAuthToken is added only when a token is
     * present.
     */
    fun reportTransferAccount(accountId: String?, authToken: AuthToken?, gbException: GamebaseException?) {
        val fields = buildFields("GBAccountId" to accountId.toString())
        if (authToken != null) {
            fields.putAll(buildFields("GBAuthToken" to authToken))
        }
        reportTransfer(gbException, this, fields, "TRANSFER_ACCOUNT")
    }

    /**
     * Remembers the last reported settings and error log in encrypted preferences, so an identical
     * failure is reported once. An empty or null errorLog counts as recovery: it clears both
     * stored values, which lets the next failure be reported again.
     */
    fun reportPurchaseInitFailed(iapAppKey: String?, purchaseInitSettings: JSONObject?, errorLog: String?) {
        if (errorLog.isNullOrEmpty()) {
            if (PreferencesUtil.contains("purchase_init_settings")) {
                PreferencesUtil.remove("purchase_init_settings")
            }
            if (PreferencesUtil.contains("purchase_init_error_log")) {
                PreferencesUtil.remove("purchase_init_error_log")
            }
            return
        }

        // Report only when the settings or the error differ from the last reported ones
        val lastSettings = PreferencesUtil.getEncryptedString("purchase_init_settings", null)
        val lastErrorLog = PreferencesUtil.getEncryptedString("purchase_init_error_log", null)
        // Example: the same settings and error log twice in a row means the second call returns
        // here. A null purchaseInitSettings is compared and stored as the text "null".
        if (purchaseInitSettings.toString() == lastSettings && errorLog == lastErrorLog) {
            return
        }
        // Stored before the report is sent, so the remembered state changes even if the report
        // itself is dropped later.
        PreferencesUtil.putEncryptedString("purchase_init_settings", purchaseInitSettings.toString())
        PreferencesUtil.putEncryptedString("purchase_init_error_log", errorLog)

        val fields = buildFields(
            "GBTCIapAppKey" to iapAppKey.toString(),
            "GBErrorLog" to errorLog
        )
        if (purchaseInitSettings != null) {
            fields.putAll(buildFields("GBPurchaseInitSettings" to purchaseInitSettings))
        }
        reportLevelEvent(LogLevel.ERROR, this, fields, "INIT_FAILED")
    }

    fun reportWebViewOpen(url: String?, configuration: GamebaseWebViewConfiguration?, gbException: GamebaseException?) {
        val fields = buildFields("GBURL" to url.toString())
        if (configuration != null) {
            fields.putAll(buildFields("GBWebViewConfiguration" to configuration))
        }
        reportException(gbException, this, fields, "WebView", null, "OPEN")
    }

    fun reportOpenedNewBrowserBeforeClose(prevUrl: String?, url: String?, configuration: GamebaseWebViewConfiguration?) {
        val fields = buildFields(
            "GBPrevURL" to prevUrl.toString(),
            "GBURL" to url.toString()
        )
        if (configuration != null) {
            fields.putAll(buildFields("GBWebViewConfiguration" to configuration))
        }
        reportLevelEvent(LogLevel.WARN, this, fields, "WebView", null, "OPENED_NEW_BROWSER_BEFORE_CLOSE")
    }

    fun reportLoggedOut(data: GamebaseEventLoggedOutData?) {
        val fields = HashMap<String, Any?>()
        if (data != null) {
            fields.putAll(buildFields("GBEventLoggedOutData" to data))
        }
        reportLevelEvent(LogLevel.WARN, this, fields, "Event", null, "LOGGED_OUT")
    }

    /**
     * Called with only the first two arguments from the init thread, where the exception wraps the
     * preference write failure. Unlike most methods here, it passes LogLevel.ERROR and
     * standardStabilityCodeFunc to reportException explicitly.
     */
    fun reportWrongUsage(
        functionName: String?,
        errorLog: String?,
        gbException: GamebaseException? = null,
        payload: JSONObject? = null
    ) {
        val fields = buildFields(
            "GBFunctionName" to functionName.toString(),
            "GBErrorLog" to errorLog.toString()
        )
        if (payload != null) {
            fields.putAll(buildFields("GBWrongUsagePayload" to payload))
        }
        reportException(gbException, LogLevel.ERROR, standardStabilityCodeFunc, this, fields, "Common", null, "WRONG_USAGE")
    }

    private fun reportObserverInvalidMember(data: ObserverData) {
        val fields = buildFields("GBObserverData" to data)
        reportLevelEvent(LogLevel.INFO, this, fields, "Event", null, "OBSERVER_INVALID_MEMBER")
    }

    private fun reportObserverBannedMember(data: ObserverData) {
        val fields = buildFields("GBObserverData" to data)
        reportLevelEvent(LogLevel.INFO, this, fields, "Event", null, "OBSERVER_BANNED_MEMBER")
    }

    private fun reportServerPushKickout(data: ServerPushData) {
        val fields = buildFields("GBServerPushData" to data)
        reportLevelEvent(LogLevel.INFO, this, fields, "Event", null, "SERVERPUSH_TRANSFER_KICKOUT")
    }

    private fun reportResetUserLevel(message: String?) {
        val fields = buildFields("GBAdditionalMessage" to message.toString())
        reportLevelEvent(LogLevel.DEBUG, this, fields, "TAA", null, "RESET_USER_LEVEL")
    }

    private fun reportPushRegister(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        exception: GamebaseException?
    ) {
        val fields = buildFields(
            "GBTCPushAppKey" to initSettings.appKey,
            "GBPushType" to initSettings.pushType,
            "GBPushConfiguration" to pushConfiguration
        )
        if (notificationOptions != null) {
            fields.putAll(buildFields("GBNotificationOptions" to notificationOptions))
        }
        reportException(exception, this, fields, "Push", null, "REGISTER")
    }

    /**
     * The three TAA reports pass LogLevel.DEBUG to reportException. A null level or user level is
     * recorded as the text "null".
     */
    private fun reportGameUserData(userLevel: Int?, gameUserData: GameUserData?, exception: GamebaseException?) {
        val fields = buildFields("GBTAAUserLevel" to userLevel.toString())
        if (gameUserData != null) {
            fields.putAll(buildFields("GBGameUserData" to gameUserData))
        }
        reportException(exception, LogLevel.DEBUG, this, fields, "TAA", null, "SET_GAME_USER_DATA")
    }

    private fun reportLevelUp(level: Int?, levelUpData: LevelUpData?, exception: GamebaseException?) {
        val fields = buildFields("GBTAAUserLevel" to level.toString())
        if (levelUpData != null) {
            fields.putAll(buildFields("GBLevelUpData" to levelUpData))
        }
        reportException(exception, LogLevel.DEBUG, this, fields, "TAA", null, "TRACE_LEVEL_UP")
    }

    /**
     * GBPaymentSeq holds the raw string, so a null paymentSeq reaches buildFields as null, not as
     * the text "null".
     */
    private fun reportPurchaseComplete(userLevel: Int?, paymentSeq: String?, exception: GamebaseException?) {
        val fields = buildFields(
            "GBTAAUserLevel" to userLevel.toString(),
            "GBPaymentSeq" to paymentSeq
        )
        reportException(exception, LogLevel.DEBUG, this, fields, "TAA", null, "PURCHASE_COMPLETE")
    }

    private fun reportItemListFailure(iapAppKey: String?, purchaseInitSettings: JSONObject?, exception: GamebaseException?) {
        val fields = buildFields("GBTCIapAppKey" to iapAppKey)
        if (purchaseInitSettings != null) {
            fields.putAll(buildFields("GBPurchaseInitSettings" to purchaseInitSettings))
        }
        reportException(exception, this, fields, "ITEM_LIST")
    }

    private fun reportTermsUpdateRetry(
        termsSeq: Int,
        termsVersion: String?,
        updateTermsPayload: JSONObject?,
        exception: GamebaseException?
    ) {
        reportException(
            exception, this,
            buildFields(
                "GBTermsSeq" to termsSeq,
                "GBTermsVersion" to termsVersion,
                "GBUpdateTermsPayload" to updateTermsPayload
            ),
            "Terms", null, "UPDATE_RETRY"
        )
    }

    private fun reportWrongChangedStoreCode(currentStoreCode: String?, newStoreCode: String?) {
        val fields = buildFields(
            "GBCurrentStoreCode" to currentStoreCode.toString(),
            "GBNewStoreCode" to newStoreCode.toString()
        )
        reportLevelEvent(LogLevel.ERROR, this, fields, "WRONG_CHANGED_STORECODE")
    }

    private fun reportPurchase(
        iapAppKey: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        purchasePayload: String?,
        receipt: PurchasableReceipt?,
        taaUserLevel: Int?,
        exception: GamebaseException?
    ) {
        // Each optional field is added only when its value is non-null. A receipt contributes only
        // its paymentSeq.
        val fields = buildFields("GBTCIapAppKey" to iapAppKey)
        if (itemSeq != null) {
            fields.putAll(buildFields("GBItemSeq" to itemSeq.toString()))
        }
        if (gamebaseProductId != null) {
            fields.putAll(buildFields("GBGamebaseProductId" to gamebaseProductId))
        }
        if (purchasePayload != null) {
            fields.putAll(buildFields("GBPurchasePayload" to purchasePayload))
        }
        if (receipt != null) {
            fields.putAll(buildFields("GBPaymentSeq" to receipt.paymentSeq))
        }
        if (taaUserLevel != null) {
            fields.putAll(buildFields("GBTAAUserLevel" to taaUserLevel.toString()))
        }
        reportException(exception, this, fields, "PURCHASE")
    }

    /**
     * Repeated failures that match isMaybeTerminatedService are dropped before postWrap. Otherwise
     * a success calls stopPostWrap and a failure calls postWrap, both under the key
     * "reportInitFailedMultipleTimes", with a CountRule.
     */
    private fun reportInitFailedMultipleTimes(result: GamebaseCoreDataInitializeResult) {
        if (isMaybeTerminatedService(result.gbException)) {
            return
        }

        if (result.gbException.isSucceed()) {
            stopPostWrap("reportInitFailedMultipleTimes")
        } else {
            postWrap("reportInitFailedMultipleTimes", CountRule()) {
                reportFailedMultipleTimes(result.configuration, result.gbException)
            }
        }
    }

    companion object {
        private const val TAG = "GamebaseInternalReport"

        /**
         * The three status helpers are extensions on InitStatus so the wait loops can read the
         * current status and the elapsed time in one call.
         */
        private fun InitStatus.isInitialized(): Boolean {
            return this == InitStatus.INITIALIZED
        }

        /**
         * Returns false for both NOT_INITIALIZED and INITIALIZED, so a caller loop ends as soon as
         * initialization is done or the elapsed time reaches the limit.
         */
        private fun InitStatus.isInitializingALittleBit(elapsedTime: Long, limit: Long): Boolean {
            if (this != InitStatus.ASYNC_INITIALIZING) {
                return false
            }
            return elapsedTime < limit
        }

        /**
         * Returns true only while the status is ASYNC_INITIALIZING and elapsedTime is below the
         * limit. Example: 4800 against 5000 is true; 5000 against 5000 is false.
         */
        private fun InitStatus.isInitializingWithin(elapsedTime: Long, limit: Long): Boolean {
            if (this != InitStatus.ASYNC_INITIALIZING) {
                return false
            }
            return elapsedTime < limit
        }

        /**
         * Returns true only for a repeated failure with code 3 whose cause is a GamebaseException
         * with one of the two sub-codes checked below. Every other outcome clears the stored flag,
         * so the next matching failure is treated as the first one again.
         */
        private fun isMaybeTerminatedService(gbException: GamebaseException?): Boolean {
            if (gbException.isSucceed()) {
                clearMaybeTerminatedFlag()
                return false
            }

            if (gbException!!.code != 3) {
                clearMaybeTerminatedFlag()
                return false
            }

            if (gbException.cause != null && gbException.cause !is GamebaseException) {
                clearMaybeTerminatedFlag()
                return false
            }

            // A null cause gives a null sub-code, which matches neither value, so that case also
            // clears the flag and returns false.
            val subErrorCode = (gbException.cause as GamebaseException?)?.code
            if (subErrorCode != -4010001 &&
                subErrorCode != -4010202) {
                clearMaybeTerminatedFlag()
                return false
            }

            // Skip only the repeated failures; the first one is reported
            val flag = PreferencesUtil.getEncryptedBoolean("init_failed_maybe_terminated_service", false)
            if (flag.not()) {
                PreferencesUtil.putEncryptedBoolean("init_failed_maybe_terminated_service", true)
            }
            return flag
        }

        private fun clearMaybeTerminatedFlag() {
            PreferencesUtil.remove("init_failed_maybe_terminated_service")
        }

        /**
         * All checks must pass: the status is INITIALIZED, a stability exists, at least one of its
         * two use flags is on, and the event level's priority is at least that of
         * stability.logLevel. Example: with stability.logLevel "WARN", an ERROR event passes if
         * ERROR's priority is not below WARN's.
         */
        private fun shouldLogEvent(initStatus: InitStatus, stability: LaunchingStability?, logLevel: LogLevel) : Boolean {

            if (initStatus.isInitialized().not()) {
                return false
            }

            if (stability == null) {
                return false
            }

            if (stability.isUseFlag.not() && stability.isUseFlagSpecificUser.not()) {
                return false
            }

            return logLevel.priority() >= LogLevel.valueOf(stability.logLevel).priority()
        }

        /**
         * Reads status and stability fresh on every call, so an event that waited in report is
         * judged by the state at the moment it runs, not the state when it was queued.
         */
        private fun logWithLevel(report: GamebaseInternalReport, logLevel: LogLevel, category: String, stabilityCode: String, fieldData: Map<String, Any?>) {
            report.logger?.let { logger ->
                val status = report.initStatus.get()
                val stability = report.stability

                if (shouldLogEvent(status, stability, logLevel)) {
                    when(logLevel) {
                        LogLevel.DEBUG -> {
                            logger.debug(category, stabilityCode, fieldData)
                        }
                        LogLevel.INFO -> {
                            logger.info(category, stabilityCode, fieldData)
                        }
                        LogLevel.WARN -> {
                            logger.warn(category, stabilityCode, fieldData)
                        }
                        LogLevel.ERROR -> {
                            logger.error(category, stabilityCode, fieldData)
                        }
                        LogLevel.FATAL -> {
                            logger.fatal(category, stabilityCode, fieldData)
                        }
                    }
                }
            }
        }

        /**
         * A null configuration makes !! throw inside the try, and the catch returns an empty
         * JSONObject. Otherwise the configuration's JSON is returned with its accountPassword key
         * removed.
         */
        private fun toRenewConfigJson(configuration: TransferAccountRenewConfiguration?) =
            try {
                JSONObject(configuration!!.toJsonString()).apply {
                    remove("accountPassword")
                }
            } catch (e: Exception) {
                JSONObject()
            }

        /**
         * Example: null or "" with nothing stored gives "real". A preference read that throws also
         * gives "real". A non-empty argument such as "beta" is returned as is.
         */
        private fun getLastUserZoneType(zoneType: String?): String {
            var zoneTypeCode = zoneType

            if (zoneTypeCode.isNullOrEmpty()) {
                try {
                    zoneTypeCode =
                        PreferencesUtil.getEncryptedString("init_last_user_zone_type", "real")
                } catch (ignored: Exception) {
                    zoneTypeCode = "real"
                }
            }

            // Covers getEncryptedString returning null despite its "real" default, so the function
            // never returns null.
            if (zoneTypeCode == null) {
                zoneTypeCode = "real"
            }
            return zoneTypeCode
        }
    }
}
