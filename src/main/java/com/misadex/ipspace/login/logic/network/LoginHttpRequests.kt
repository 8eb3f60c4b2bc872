/*
 * Top-level suspend functions that build account requests for phone login, binding, SMS codes and
 * password reset, and send them through ContextUtil.initializer.httpApi. The login and bind
 * helpers build a UserAuthRequest whose authScene marks the credential: 1 for a carrier token, 2
 * for an SMS code and 3 for a password. They pass it to performLogin or performBind, which give
 * the raw response to PhoneLoginManager or the error to ErrorHandler.notifyUser instead of
 * returning it. The httpRequest functions instead hand failures back to the caller as a Pair or
 * Result, and all of them except the machine-id login run on Dispatchers.IO.
 */
package com.misadex.ipspace.login.logic.network

import app.account.AccountApi
import com.misadex.ipspace.login.logic.ErrorHandler
import com.misadex.ipspace.login.logic.PhoneLoginManager
import com.wx.desktop.core.httpapi.model.AuthCodeCheckRequest
import com.wx.desktop.core.httpapi.model.MachineIdLoginRequest
import com.wx.desktop.core.httpapi.model.ResetPwdRequest
import com.wx.desktop.core.httpapi.model.SendAuthCodeRequest
import com.wx.desktop.core.httpapi.model.UserAuthRequest
import com.wx.desktop.core.util.ContextUtil
import app.toast.ErrorCodeMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import logging.Logger3
import org.json.JSONObject
import app.util.NetworkUtil
import kotlin.coroutines.coroutineContext

/**
 * Sends the carrier token as authCode with scene 1 and no accountId, so the server gets no phone
 * number from this request.
 */
suspend fun directBind(token: String, carrier: String) {
    val request = UserAuthRequest(
        authScene = 1,
        carrier = carrier,
        authCode = token,
        channelID = AccountApi.get().channelId
    )
    Logger3.i("PhoneLoginManager", "direct bind action, carrier $carrier")
    performBind(request)
}

suspend fun directLogin(token: String, carrier: String) {
    val request = UserAuthRequest(
        authScene = 1,
        carrier = carrier,
        authCode = token,
        channelID = AccountApi.get().channelId
    )
    Logger3.i("PhoneLoginManager", "direct login action, carrier $carrier")
    performLogin(request)
}

// Returns the success flag with the response, or with a JSON of error code and message.
suspend fun httpRequestMachineIdLogin(result:Int): Pair<Boolean, String> {
    val machineIdLoginRequest = MachineIdLoginRequest(
        NetworkUtil.getVersionCode(ContextUtil.getApplication()),
        result,
        AccountApi.get().channelId
    )
    Logger3.i("PhoneLoginManager", "httpRequestMachineIdLogin request: $machineIdLoginRequest")
    // Unless the calling coroutine is cancelled, any Throwable (a request timeout too) becomes a
    // false pair after the user has already been notified.
    return try {
        val rsp: String = ContextUtil.initializer.httpApi.machineIdLogin(machineIdLoginRequest)
        Pair(true, rsp)
    } catch (cause: Throwable) {
        // A cancelled coroutine makes this rethrow its CancellationException, so the cancellation
        // skips the logging, the user notice and the false pair.
        coroutineContext.ensureActive()
        Logger3.e("PhoneLoginManager", "machineIdLogin failed: ", cause)
        ErrorHandler.notifyUser(cause)
        val errorJson = JSONObject().apply {
            put("code",ErrorCodeMapper.mapErrorCode(cause))
            // With org.json, putting a null message removes the key, so an exception without a
            // message yields JSON holding only "code".
            put("message", cause.message)
        }
        Pair(false, errorJson.toString())
    }
}

suspend fun passwordLogin(phone: String, password: String) {
    val request = UserAuthRequest(
        authScene = 3,
        accountId = phone,
        authCode = password,
        channelID = AccountApi.get().channelId
    )
    Logger3.i("PhoneLoginManager", "password login action, phone $phone")
    performLogin(request)
}

/**
 * The outcome is returned unchanged; the onSuccess and onFailure branches exit withContext early
 * with an equivalent Result, and only the failure branch adds a log line.
 */
suspend fun httpRequestSendAuthCode(phoneNumber: String, scene: String): Result<String> = withContext(Dispatchers.IO) {
    Logger3.i("PhoneLoginManager", "send sms auth code, phone: $phoneNumber, scene: $scene")
    runCatching {
        val sendAuthCodeRequest = SendAuthCodeRequest(phoneNumber,scene)
        ContextUtil.initializer.httpApi.sendAuthCode(sendAuthCodeRequest)
    }.onSuccess {
        return@withContext Result.success(it)
    }.onFailure {
        Logger3.e("PhoneLoginManager", "send sms auth code failed, phone: $phoneNumber, cause: $it")
        return@withContext Result.failure(it)
    }
}

suspend fun smsLogin(phone: String, authCode: String) {
    val request = UserAuthRequest(
        authScene = 2,
        accountId = phone,
        authCode = authCode,
        channelID = AccountApi.get().channelId
    )
    Logger3.i("PhoneLoginManager", "sms login action, phone $phone")
    performLogin(request)
}

suspend fun smsBind(phone: String, authCode: String) {
    val request = UserAuthRequest(
        authScene = 2,
        accountId = phone,
        authCode = authCode,
        channelID = AccountApi.get().channelId
    )
    Logger3.i("PhoneLoginManager", "sms bind action, phone $phone")
    performBind(request)
}

/**
 * The server response is discarded, and callers only learn success or failure.
 */
suspend fun httpRequestUpdatePassword(phoneNumber:String, authToken: String, password: String): Result<Unit> = withContext(Dispatchers.IO) {
    val resetPwdRequest = ResetPwdRequest(phoneNumber,authToken,password)
    Logger3.i("PhoneLoginManager", "update password request: account=${phoneNumber}")
    runCatching {
        ContextUtil.initializer.httpApi.resetPassword(resetPwdRequest)
    }.onSuccess {
        return@withContext Result.success(Unit)
    }.onFailure {
        Logger3.e("PhoneLoginManager", "updatePassword failed ", it)
        return@withContext Result.failure(it)
    }.map { }
}

suspend fun httpRequestUpdatePasswordCheckAuth(phoneNumber: String, authCode: String): Result<String> = withContext(Dispatchers.IO) {
    // This check sends scene "2" as a string, while UserAuthRequest takes its scene as a number.
    val authCodeCheckRequest = AuthCodeCheckRequest(phone = phoneNumber, authCode = authCode, authScene = "2")
    runCatching {
        val authCheckRequestRsp: String = ContextUtil.initializer.httpApi.checkAuthCode(authCodeCheckRequest)
        // A body that is not valid JSON throws a JSONException here, which runCatching turns into
        // a failure.
        val rspJSON = JSONObject(authCheckRequestRsp)
        // optString does not throw when the key is absent, so a response without authCode still
        // counts as success and returns its default value.
        val curAuthCode = rspJSON.optString("authCode")
        return@withContext Result.success(curAuthCode)
    }.onFailure {
        Logger3.e("PhoneLoginManager", "updatePasswordCheckAuth failed: ", it)
        return@withContext Result.failure(it)
    }
}

/**
 * Errors stay inside this function: a failed request or a throwing bindSucceed is reported to the
 * user and the caller returns normally.
 */
private suspend fun performBind(request: UserAuthRequest) {
    Logger3.i("PhoneLoginManager", "performBind request: authScene=${request.authScene}")
    runCatching {
        val accountRsp: String = ContextUtil.initializer.httpApi.bindAccount(request)
        PhoneLoginManager.bindSucceed(request.authScene, accountRsp)
    }.onFailure {
        Logger3.e("PhoneLoginManager", "login failed: ", it)
        // Passing "bind" as a third argument tells ErrorHandler this came from binding, while
        // performLogin's call leaves it out.
        ErrorHandler.notifyUser(it, request, "bind")
    }
}

private suspend fun performLogin(request: UserAuthRequest) {
    Logger3.i("PhoneLoginManager", "performLogin request: authScene=${request.authScene}")
    runCatching {
        // The request is filled here from PhoneLoginManager's current actionResultCode, so
        // whatever that holds at call time travels with every login scene.
        request.preRoleID = PhoneLoginManager.actionResultCode
        val accountRsp: String = ContextUtil.initializer.httpApi.userAuth(request)
        PhoneLoginManager.loginSucceed(request.authScene, accountRsp)
    }.onFailure {
        Logger3.e("PhoneLoginManager", "login failed: ", it)
        ErrorHandler.notifyUser(it, request)
    }
}
