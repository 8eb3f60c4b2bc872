/*
 * Runs the account deletion flow and hands its outcome back to a suspended caller.
 * startDeleteAccount opens DeleteAccountActivity, replaces deleteResult and suspends until
 * finishDeleteAccount completes it. requestDeleteAccount loads the account, sends the delete
 * request and always ends in finishDeleteAccount, which closes the page and, on success, shows a
 * delayed toast. All callers share one instance through getInstance, so they also share the one
 * pending deferred.
 */
package com.misadex.ipspace.login.logic

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.misadex.ipspace.login.ui.DeleteAccountActivity
import com.misadex.ipspace.login.utils.showToast
import com.wx.desktop.core.exception.NetworkErr
import com.wx.desktop.core.httpapi.model.DeleteAccountRequest
import com.wx.desktop.core.util.ContextUtil
import common.AppVersion
import common.ToastUtils
import logging.LogHub
import account.AccountRepository
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException

class DeleteAccountManager {
    /**
     * Holds the single pending outcome. It is replaced on each start, so only the latest awaiting
     * caller gets the result.
     */
    private var deleteResult = CompletableDeferred<Boolean>() // 用于同步删除结果

    companion object {
        // 使用延迟初始化的方式，确保单例的创建线程安全
        private val instanceLazy: Lazy<DeleteAccountManager> = lazy {
            DeleteAccountManager()
        }

        // 获取单例实例
        fun getInstance(): DeleteAccountManager {
            return instanceLazy.value
        }
    }

    // 持有页面的弱引用
    lateinit var activityWeakRef : WeakReference<DeleteAccountActivity>

    // 启动页面并等待删除结果
    suspend fun startDeleteAccount(context: Context): Boolean {
        // 如果页面已经存在，则返回
        if (this::activityWeakRef.isInitialized && activityWeakRef.get() != null) {
            // A live page means a flow is already pending, so this call returns false at once and
            // never awaits.
            LogHub.logger.w("DeleteAccountManager", "startDeleteAccount activity already exists, not allowed start")
            return false
        }
        DeleteAccountActivity.start(context)

        // The deferred is replaced after the page is started. A finishDeleteAccount call made in
        // between would complete the old deferred and leave this caller waiting.
        deleteResult = CompletableDeferred() // 重置 deleteResult
        return deleteResult.await() // 等待删除结果
    }

    // 手动完成删除操作
    fun finishDeleteAccount(deleted : Boolean) {
        // complete on a deferred that is already done returns false and changes nothing, so only
        // the first result per flow is delivered.
        deleteResult.complete(deleted) // 完成 deferred 任务
        // The lateinit reference is read without a check, so it must be assigned before this
        // method runs.
        val activity = activityWeakRef.get()
        activity?.finish() // 关闭页面
        LogHub.logger.d("DeleteAccountManager", "finishDeleteAccount: deleted? $deleted")
        // 延迟展示成功提示
        if (deleted) {
            // The toast is posted to the main looper 1000 ms after the page is asked to finish.
            Handler(Looper.getMainLooper()).postDelayed({
                showDeleteSuccessToast()
            }, 1000)
        }
    }

    // 显示账号注销成功的 Toast
    private fun showDeleteSuccessToast() {
        ToastUtils.show(ContextUtil.getContext().applicationContext, "账号已成功注销")
    }


    suspend fun requestDeleteAccount() {
        var deleted = true
        try {
            // blockingGet blocks the calling coroutine's thread until the account is loaded.
            val response = AccountRepository.instance.getAccount().blockingGet()
            val deleteRequest = DeleteAccountRequest(
                response.accountName.toString(),
                response.token.toString(),
                AppVersion.versionCode(ContextUtil.getContext())
            )

            val deleteResponse = ContextUtil.getApp().getHttpApi().deleteAccount(deleteRequest)

            LogHub.logger.d("DeleteAccountManager", "requestDeleteAccount response $deleteResponse")

        } catch (e: Exception) {
            // Network and timeout failures show a retry hint. Any other exception is reported
            // instead. Both cases count as not deleted.
            if (e is NetworkErr || e is TimeoutCancellationException) {
                showToast("网络不稳定，请检查网络后再试")
            } else {
                LogHub.issueReporter.report("", e)
            }
            deleted = false
        }

        // This is reached on success and on failure. deleted stays true whenever the request
        // returns without throwing, whatever the response contains.
        finishDeleteAccount(deleted)
    }

}
