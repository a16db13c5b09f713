/*
 * Builds and sends internal stability reports for SDK events. Each public report function picks a
 * category, an optional sub-category, a log level and a curried stability-code builder, then
 * passes them to buildReportFields, which merges field maps and hands them to
 * GamebaseInternalReport.report. Fields come in layers: fixed SDK, OS and game fields computed
 * once, then per-report device and login fields, caller contents, and finally sub-category,
 * exception, version and project-type fields, with later layers overriding equal keys. toFieldMap
 * turns these layers into string values, dropping nulls and adding a "txt" prefix to the keys of
 * composite values. Auth credential reports first reshape the credential map into fields before
 * taking this path.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.isSucceed
import com.pridalio.android.gamebase.internalreport.reportWithRule
import com.pridalio.android.gamebase.internalreport.rule.ReportRule
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Package name and app label, filled by setAppInfoFields. They are read into fixedFieldsLazy only
 * on its first access, so entries added after that never reach reports.
 */
private val gameFields: HashMap<String, String> = HashMap<String, String>()
/**
 * The result is copied into a new HashMap, so every report shares one snapshot. gameFields is
 * added last, so any of its keys that equal a fixed key win. GamebaseCore and GamebaseSystemInfo
 * values are read at first access, and any of them that are null then are dropped by toFieldMap.
 */
private val fixedFieldsLazy: HashMap<String, String> by lazy {

    // computed once, on first use
    HashMap(toFieldMap(
        "GBFrameworkVersion" to Constants.SDK_VERSION,
        "GBFrameworkType" to Constants.SDK_FRAMEWORK_TYPE,
        "GBProjectID" to GamebaseCore.getInstance().projectId,
        "GBIAEName" to GamebaseCore.getInstance().iaeName,
        "OSType" to GamebaseSystemInfo.getInstance().osType.toUpperCase(Locale.ROOT),
        "DeviceType" to if (GamebaseSystemInfo.getInstance().isTablet) "Tablet" else "Phone",
        "OSVersion" to GamebaseSystemInfo.getInstance().osVersionString
    ) + gameFields)
}

/**
 * buildReportFields calls this to add a report's error fields.
 */
internal val exceptionFieldsFunc = ::gbExceptionFields

/**
 * The suffixing factories below call this to append the result to a code.
 */
internal val stabilityCodeSuffixFunc = ::stabilityCodeSuffixWithException

/**
 * Curried: the body comes first, then the category. The whole code is upper-cased with
 * Locale.ROOT, so the result does not depend on the device locale. For example, body "Login" with
 * category "Auth" gives "GB_AUTH_LOGIN".
 */
internal val standardStabilityCodeFunc: (String) -> (String) -> String = { stabilityBody ->
    { category -> "GB_${category}_${stabilityBody}".toUpperCase(Locale.ROOT) }
}

/**
 * Given a result, yields a code builder curried the same way as standardStabilityCodeFunc.
 */
private val stabilityCodeFuncWithException = ::stabilityCodeFuncWithExceptionFactory

internal val purchaseStabilityCodeFunc = ::purchaseStabilityCodeFactory

private val purchaseStabilityCodeFuncWithException = ::purchaseStabilityCodeFuncWithExceptionFactory

/**
 * Used wherever the level follows the result rather than the caller.
 */
private val logLevelFunc = ::logLevelOf

/**
 * Exposes toFieldMap's conversion to the rest of the module: null values are dropped, and
 * composite values go under a "txt"-prefixed key.
 */
internal fun buildFields(vararg pairs: Pair<String, Any?>): HashMap<String, String> {
    return toFieldMap(*pairs)
}

/**
 * Reading this triggers the one-time computation of fixedFieldsLazy.
 */
private val fixedFields: HashMap<String, String>  get() {
    return fixedFieldsLazy
}

/**
 * Returns the same map object, not a copy, so writes through it change gameFields but not fixed
 * fields that have already been computed.
 */
internal val getGameFields: HashMap<String, String> get() {
    return gameFields
}

/**
 * * Report Transfer Account
 */
fun reportTransfer(
        exception: GamebaseException?,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any>,
        stabilityBody: String
) {
    // Reported under category "Auth" with sub-category "TransferAccount", so the code reads
    // GB_AUTH_<BODY>_SUCCESS or GB_AUTH_<BODY>_FAILED.
    reportAuthTransfer(exception, internalReport, contents, stabilityBody)
}

/**
 * * Purchase report
 */
private fun reportPurchase(
        exception: GamebaseException?,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any>,
        stabilityBody: String
) {
    // Category "Purchase" with no sub-category. Both the level and the suffix follow the
    // exception: body "Init" with an error gives "GB_PURCHASE_INIT_FAILED" at ERROR.
    buildReportFields(
            exception,
            logLevelFunc(exception),
            purchaseStabilityCodeFuncWithException(exception),
            internalReport,
            contents,
            "Purchase",
            null,
            stabilityBody
    )
}

/**
 * * Purchase report
 */
private fun sendPurchaseLevelReport(
        logLevel: LogLevel,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any>,
        stabilityBody: String
) {
    // The exception is null, so no error fields are added and the code has no result suffix. The
    // level is the caller's choice.
    buildReportFields(
            null,
            logLevel,
            purchaseStabilityCodeFunc,
            internalReport,
            contents,
            "Purchase",
            null,
            stabilityBody
    )
}

/**
 * * Auth 의 Transfer Account 리포팅
 */
private fun reportAuthTransfer(
        exception: GamebaseException?,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any>,
        stabilityBody: String
) {
    buildExceptionReportFields(
            exception,
            internalReport,
            contents,
            "Auth",
            "TransferAccount",
            stabilityBody
    )
}

/**
 * * 게임 정보(패키지명, 앱 이름)를 설정한다.
 */
fun initGameFields(context: Context) {
    // Calling this after the first report updates gameFields but not the fields already fixed for
    // reports.
    setAppInfoFields(context)
}

/**
 * @return null 값을 뺀 pair 들을 문자열 값의 Map 으로 반환한다. 복합 값은 키 앞에 "txt" 가 붙는다.
 */
private fun toFieldMap(vararg pairs: Pair<String, Any?>): HashMap<String, String> {
    // JSONArray and Collection count as composite here, but Map is tested separately below because
    // a Map is serialized with JsonUtil instead of toString().
    fun isValueObject(value: Any?): Boolean {
        return when (value) {
            is ValueObject, is JSONObject, is JSONArray, is GamebaseException, is Collection<*> -> true
            else -> false
        }
    }

    return hashMapOf<String, String>().apply {
        // A pair whose value is null is dropped entirely, so its key is absent rather than set to
        // "null". A non-null string "null" is kept.
        putAll(pairs
                .filterNot {
                    it.second == null
                }.associate { pair ->
                    val contentsName = pair.first

                    // Examples: "GBException" paired with an exception becomes "txtGBException"
                    // with its toString(); a Map under "GBCredential" becomes "txtGBCredential"
                    // with JSON text; "GBErrorCode" paired with 3001 becomes "GBErrorCode" with
                    // "3001". If two pairs end up with the same key, associate keeps the last one.
                    when (isValueObject(pair.second)) {
                        true -> ("txt" + contentsName) to pair.second.toString()
                        else ->
                            when (val value = pair.second) {
                                is Map<*, *> -> ("txt" + contentsName) to JsonUtil.toJSONString(value)
                                else -> contentsName to pair.second.toString()
                            }
                    }
                })
    }
}

fun reportException(
        exception: GamebaseException?,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any>,
        stabilityBody: String
) {
    // This overload takes no category, so it always reports as a purchase.
    reportPurchase(exception, internalReport, contents, stabilityBody)
}

fun reportLevelEvent(
        logLevel: LogLevel,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any>,
        stabilityBody: String
) {
    // This overload takes no category and always reports as a purchase, with no result suffix.
    sendPurchaseLevelReport(logLevel, internalReport, contents, stabilityBody)
}

/**
 * 안정성 코드와 앱, 기기, 마지막 로그인 정보로 리포트 필드를 만든다.
 */
private fun buildStabilityFields(stabilityCode: String): Map<String, Any> {

    // Any exception while reading or decrypting is swallowed. The field then holds the string
    // "null", because null.toString() is "null" and toFieldMap drops only null values, not that
    // string.
    val storedLastLoggedInUserId = try {
        PreferencesUtil.getEncryptedString("auth_last_logged_in_user_id", null)
    } catch (exception: Exception) {
        null
    }

    val storedLastLoggedInIdp: String? = try {
        PreferencesUtil.getEncryptedString("auth_last_logged_in_idp", null)
    } catch (exception: Exception) {
        null
    }

    val realZone = "real"
    val zoneTypeLabel = "GBLaunchingZone"
    // Whichever source wins, the value is upper-cased below, so the default is sent as "REAL".
    var zoneType = realZone

    // 1. Sdk 가 초기화 상태일 경우 --> initialized == true
    if (GamebaseCore.getInstance().isInitialized) {
        zoneType = GamebaseSystemInfo.getInstance().zoneType
    }
    // 2. Sdk 가 초기화되지 않은 상태일 경우 --> initialized == false
    else {
        // 2-1. 저장된 last_user_zone_type 을 가져오는데 성공할 경우 --> zoneType 할당
        try {
            zoneType = PreferencesUtil.getEncryptedString(
                    "init_last_user_zone_type", realZone) ?: realZone
        } catch (exception: Exception) {
            // 2-2. 실패하면 기본값(real)을 유지한다
        }
    }

    // Values passed with toString() are never dropped, since a null becomes "null". guestUUID,
    // deviceKey, displayLanguageCode and countryCodeOfDevice are passed as they are, so toFieldMap
    // omits them when they are null.
    return toFieldMap(
            "GBStabilityCode" to stabilityCode,
            "GBProjectAppID" to GamebaseSystemInfo.getInstance().appId.toString(),
            "GBAppClientVersion" to GamebaseSystemInfo.getInstance().appVersion.toString(),
            "GBServerAPIVersion" to GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
            zoneTypeLabel to zoneType.toUpperCase(Locale.ROOT),
            "GBGameEngine" to GamebaseSystemInfo.getInstance().gameEngine.toString(),
            "GBGuestUUID" to GamebaseSystemInfo.getInstance().guestUUID,
            "GBDeviceKey" to GamebaseSystemInfo.getInstance().deviceKey,
            "GBDeviceLanguageCode" to GamebaseSystemInfo.getInstance().deviceLanguageCode.toString(),
            "GBDisplayLanguageCode" to GamebaseSystemInfo.getInstance().displayLanguageCode,
            "GBCountryCodeDevice" to GamebaseSystemInfo.getInstance().countryCodeOfDevice,
            "GBStoreCode" to GamebaseSystemInfo.getInstance().storeCode.toString(),
            "GBNetworkType" to GamebaseSystemInfo.getInstance().networkName.toString().toUpperCase(Locale.ROOT),
            "GBCarrier" to GamebaseSystemInfo.getInstance().carrierName.toString(),
            "GBLastLoggedInUserID" to storedLastLoggedInUserId.toString(),
            "GBLastLoggedInIDP" to storedLastLoggedInIdp.toString()
    )
}

/**
 * Unlike toFieldMap's composite test, JSONArray and Collection are not kept here, so
 * reportProviderEvent turns them into their toString() text. Map values are kept as objects.
 */
private fun isReportableValue(value: Any?): Boolean {
    return value != null && when (value) {
        is ValueObject, is JSONObject, is GamebaseException, is Map<*, *> -> true
        else -> false
    }
}

private fun buildReportFields(
        exception: GamebaseException?,
        logLevel: LogLevel,
        stabilityCodeFunc: (String) -> (String) -> String,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any?>,
        category: String,
        subCategory: String?,
        stabilityBody: String
): Map<String, Any> {

    // The code is built before the fields, so the same string is both passed to report and stored
    // as GBStabilityCode.
    val stabilityCode = stabilityCodeFunc(stabilityBody)(category)

    // Each plus returns a new map, and on equal keys the right-hand map wins. Caller contents
    // override fixed and device fields, and the exception, version and project-type fields
    // override contents. Contents are merged as given, not passed through toFieldMap.
    return internalReport.report(
            logLevel,
            category,
            stabilityCode,
            (fixedFields + buildStabilityFields(stabilityCode) + contents)
                    .plus(subCategory?.let {
                        // Stored as GBSubCategory1. A null sub-category adds nothing.
                        toFieldMap("GBSubCategory1" to it)
                    } ?: hashMapOf())
                    .plus(exceptionFieldsFunc(exception))
                    .plus(toFieldMap(
                            "GBInternalReportVersion" to internalReport.getStabilityAppKeyVersion())
                    )
                    .plus(internalReport.getAppTypeCode()?.let {
                        // Added only when getAppTypeCode returns a non-null value.
                        toFieldMap("GBProjectTypeCode" to it)
                    } ?: hashMapOf())
    )
}

private fun buildLevelReportFields(
        logLevel: LogLevel,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any?>,
        category: String,
        subCategory: String?,
        stabilityBody: String
): Map<String, Any> {

    // No exception is passed, so there are no error fields and no result suffix: the code is just
    // GB_<CATEGORY>_<BODY>.
    return buildReportFields(
            null,
            logLevel,
            standardStabilityCodeFunc,
            internalReport,
            contents,
            category,
            subCategory,
            stabilityBody
    )
}

private fun buildExceptionReportFields(
        exception: GamebaseException?,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any?>,
        category: String,
        subCategory: String?,
        stabilityBody: String
): Map<String, Any> {

    // Both the level and the suffix come from the exception. A null or successful result gives
    // INFO and "_SUCCESS"; an error gives ERROR and "_FAILED".
    return buildReportFields(
            exception,
            logLevelFunc(exception),
            stabilityCodeFuncWithException(exception),
            internalReport,
            contents,
            category,
            subCategory,
            stabilityBody
    )
}

private fun sendLevelReport(
        exception: GamebaseException?,
        logLevel: LogLevel,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any>,
        category: String,
        subCategory: String?,
        stabilityBody: String
) {
    // Unlike buildExceptionReportFields, the level is the caller's. An error can therefore be
    // reported at a level other than ERROR while its code still ends in _FAILED.
    buildReportFields(
            exception,
            logLevel,
            stabilityCodeFuncWithException(exception),
            internalReport,
            contents,
            category,
            subCategory,
            stabilityBody
    )
}

fun reportException(
        exception: GamebaseException?,
        logLevel: LogLevel,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any>,
        category: String,
        subCategory: String?,
        stabilityBody: String
) {
    sendLevelReport(exception, logLevel, internalReport, contents, category, subCategory, stabilityBody)
}

fun reportException(
        exception: GamebaseException?,
        logLevel: LogLevel,
        stabilityCodeFunc: (String) -> (String) -> String,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any>,
        category: String,
        subCategory: String?,
        stabilityBody: String
): Map<String, Any> {
    // The caller supplies the curried code builder, such as
    // stabilityCodeFuncWithExceptionFactory(exception) or standardStabilityCodeFunc. Whatever
    // internalReport.report returns is passed back.
    return buildReportFields(
            exception,
            logLevel,
            stabilityCodeFunc,
            internalReport,
            contents,
            category,
            subCategory,
            stabilityBody
    )
}

fun reportException(
        exception: GamebaseException?,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any?>,
        category: String,
        subCategory: String?,
        stabilityBody: String
): Map<String, Any> {
    return buildExceptionReportFields(exception, internalReport, contents, category, subCategory, stabilityBody)
}

fun reportLevelEvent(
        logLevel: LogLevel,
        internalReport: GamebaseInternalReport,
        contents: Map<String, Any?>,
        category: String,
        subCategory: String?,
        stabilityBody: String
): Map<String, Any> {
    // Returns the result of report; no error fields or result suffix are added.
    return buildLevelReportFields(
            logLevel,
            internalReport,
            contents,
            category,
            subCategory,
            stabilityBody
    )
}

/**
 * * SDK 잘못된 사용(WrongUsage)에 대한 리포트
 * @param functionName : public 함수명
 * @param errorLog : 얼럿, 로그로 출력하고자 했던 내용
 * @param exception(optional) : 사용자가 처리한 예외(Exception)
 * @param response(optional) : SDK 에서 반환하려고 했던 응답(Response)
 */
fun reportWithJson(
        functionName: String,
        errorLog: String,
        exception: GamebaseException? = null,
        response: JSONObject? = null
) = GamebaseCore.getInstance().internalReport
        ?.reportWrongUsage(functionName, errorLog, exception, response)

/**
 * * SDK 호환되지 않는 버전 사용(VersionMismatched)에 대한 리포트
 * @param funcName : public 함수명
 * @param errorLog : 얼럿, 로그로 출력하고자 했던 내용
 */
fun reportVersionMismatched(
        funcName: String,
        errorLog: String
) {
    // The key includes funcName, so each public function gets its own key under the rule. The
    // lambda makes the actual report and does nothing when GamebaseCore has no internalReport.
    reportWithRule("reportVersionMismatched.${funcName}", ReportRule()) {
        reportWithJson(funcName, errorLog)
    }
}

/**
 * Auth 의 Credential 리포팅
 */
private fun reportCredentialEvent(
        exception: GamebaseException?,
        credential: Map<String, Any?>?,
        credentialKey: String,
        internalReport: GamebaseInternalReport,
        subCategory: String?,
        stabilityBody: String
) {
    // A non-null credential without "provider_name" yields the string "null" here, not an empty
    // string.
    val providerName = if (credential == null) "" else credential["provider_name"].toString()
    val credentialContent = hashMapOf<String, Any>()
    // The caller chooses the field name. The value is always a String, so the key is used without
    // a "txt" prefix.
    credentialContent.putAll(toFieldMap(credentialKey to providerName))

    if (credential != null) {
        // Works on a copy, so the caller's map keeps the two forcing-mapping entries that are
        // removed below.
        val credentialMap = credential.toMutableMap()
        if (credentialMap.containsKey("GBForcingMappingKey")) {
            // These two entries become top-level fields and are kept out of GBCredential. A null
            // value is dropped by toFieldMap but is still removed from the copy.
            credentialContent.putAll(toFieldMap(Pair("GBForcingMappingKey", credentialMap["GBForcingMappingKey"])))
            credentialMap.remove("GBForcingMappingKey")
        }
        if (credentialMap.containsKey("GBForcingMappingTicket")) {
            credentialContent.putAll(toFieldMap(Pair("GBForcingMappingTicket", credentialMap["GBForcingMappingTicket"])))
            credentialMap.remove("GBForcingMappingTicket")
        }

        // The remaining entries are sent as JSON under "txtGBCredential", since toFieldMap
        // serializes a Map with JsonUtil.
        credentialContent.putAll(toFieldMap(Pair("GBCredential", credentialMap)))
    }

    // With a non-null credential this always adds GBLoginThirdIDPCode, set to "null" when the key
    // is missing, because toString() never yields null.
    credential?.let { it["thirdIdPCode"].toString() }?.let {
        credentialContent.putAll(toFieldMap("GBLoginThirdIDPCode" to it))
    }
    // Category "Auth"; the level and suffix follow the exception.
    buildExceptionReportFields(exception, internalReport, credentialContent, "Auth", subCategory, stabilityBody)
}

/**
 * * Auth 의 Credential 리포팅
 */
fun reportWithCredential(
        exception: GamebaseException?,
        credential: Map<String, Any?>?,
        credentialKey: String,
        internalReport: GamebaseInternalReport,
        subCategory: String?,
        stabilityBody: String
) {
    reportCredentialEvent(exception, credential, credentialKey, internalReport, subCategory, stabilityBody)
}

/**
 * Auth 의 Credential 리포팅
 */
private fun reportProviderEvent(
        exception: GamebaseException?,
        providerName: String,
        credential: Map<String, Any?>?,
        credentialKey: String,
        internalReport: GamebaseInternalReport,
        subCategory: String?,
        stabilityBody: String
) {
    val reportCredential = hashMapOf<String, Any>()
    // The credential's entries are added after this one, so a "provider_name" inside credential
    // overrides the providerName argument.
    reportCredential.putAll(toFieldMap(Pair("provider_name", providerName)))
    credential?.let {
        // Values not accepted by isReportableValue are stringified. A null value becomes "null", so
        // toString() never returns null here.
        reportCredential.putAll(it.mapValues { (_, value) ->
            (if (isReportableValue(value)) {
                value
            } else {
                value.toString()
            })!!
        })
    }

    // The rebuilt map holds no null values, so reportCredentialEvent always finds a non-null
    // "provider_name".
    reportCredentialEvent(exception, reportCredential, credentialKey, internalReport, subCategory, stabilityBody)
}

/**
 * * Auth 의 Credential 리포팅
 */
fun reportWithIdp(
        exception: GamebaseException?,
        providerName: String,
        credential: Map<String, Any?>?,
        credentialKey: String,
        internalReport: GamebaseInternalReport,
        subCategory: String?,
        stabilityBody: String
) {
    reportProviderEvent(exception, providerName, credential, credentialKey, internalReport, subCategory, stabilityBody)
}

// 패키지명과 앱 이름을 게임 정보에 저장한다
private fun setAppInfoFields(context: Context) {
    // If packageName is null, GBGameID is left unset.
    context.applicationInfo.packageName?.let {
        gameFields["GBGameID"] = it
    }

    try {
        // If the label is not a string resource (labelRes is 0) or cannot be found, getString
        // throws and GBGameName is left unset.
        val applicationName = context.resources.getString(context.applicationInfo.labelRes)
        gameFields["GBGameName"] = applicationName
    } catch (e: Exception) {
    }
}

/**
 * The error's fields: the exception as JSON (txtGBException), its code, domain and message. A
 * success (null or code 0) has none.
 */
fun gbExceptionFields(exception: GamebaseException?): Map<String, String> {
    // The !! below relies on isSucceed having returned false, which per the comment above means
    // the exception is non-null.
    if (exception.isSucceed()) {
        return emptyMap()
    }
    // GBException becomes "txtGBException" holding the exception's toString(). If message is null,
    // GBErrorMessage is dropped.
    return toFieldMap(
            "GBException" to exception,
            "GBErrorCode" to exception!!.code,
            "GBErrorDomain" to exception.domain,
            "GBErrorMessage" to exception.message
    )
}

/**
 * "_SUCCESS" or "_FAILED", appended to a stability code by the result it reports.
 */
fun stabilityCodeSuffixWithException(exception: GamebaseException?): String =
        if (exception.isSucceed()) "_SUCCESS" else "_FAILED"

/**
 * The standard code with the result's suffix, e.g. "GB_AUTH_LOGIN_SUCCESS".
 */
fun stabilityCodeFuncWithExceptionFactory(exception: GamebaseException?): (String) -> (String) -> String =
        { stabilityBody -> { category -> standardStabilityCodeFunc(stabilityBody)(category) + stabilityCodeSuffixFunc(exception) } }

/**
 * A purchase code has the standard form, e.g. "GB_PURCHASE_INIT_FAILED".
 */
fun purchaseStabilityCodeFactory(stabilityBody: String): (String) -> String =
        standardStabilityCodeFunc(stabilityBody)

/**
 * The purchase code with the result's suffix, e.g. "GB_PURCHASE_PURCHASE_FAILED".
 */
fun purchaseStabilityCodeFuncWithExceptionFactory(exception: GamebaseException?): (String) -> (String) -> String =
        { stabilityBody -> { category -> purchaseStabilityCodeFunc(stabilityBody)(category) + stabilityCodeSuffixFunc(exception) } }

/**
 * A success is reported at INFO, an error at ERROR.
 */
fun logLevelOf(exception: GamebaseException?): LogLevel =
        if (exception.isSucceed()) LogLevel.INFO else LogLevel.ERROR
