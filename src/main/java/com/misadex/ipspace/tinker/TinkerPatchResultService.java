/*
 * Receives the outcome of a Tinker patch job and handles its cleanup and reporting. It first marks
 * the patch install check as done, then ignores a null result, and otherwise builds a failure
 * message from the result's exception. On an io thread it then stops the patch process and, on
 * success, deletes the raw patch file. If that cleanup completes, success is logged; if it throws,
 * the error is reported together with the message and the current patch version.
 */
package com.misadex.ipspace.tinker;

import android.os.Bundle;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.wx.desktop.common.util.PatchInfo;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import patch.PatchProcess;
import support.Services;

public class TinkerPatchResultService extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(final PatchResult result) {
        Services.log.d("TinkerPatchResultService", "onPatchResult() called with: result = [" + result + "]");
        // Runs before the null check, so the check is marked done even when the job returns no
        // result.
        TinkerPatchManager.INSTANCE.setCheckInstallPatchDone();

        if (result == null) {
            Services.log.e("TinkerPatchResultService", "onPatchResult: patch job return null");
            return;
        }

        if (result.isSuccess) {
            Services.log.i("TinkerPatchResultService", "onPatchResult: patch success");
        }

        final String message;
        // The message stays empty on success or on a failure without an exception; a failure whose
        // exception message is "x" gives "onPatchResult: x".
        if (result.isSuccess || result.e == null) {
            message = "";
        } else {
            message = "onPatchResult: " + result.e.getMessage();
            Services.log.e("TinkerPatchResultService", "patch failed reason: " + message);
        }

        // 使用RxJava链式调用,清理资源并停止补丁处理进程
        createCleanupCompletable(result)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                TinkerPatchResultService::reportPatchSuccess,
                throwable -> TinkerPatchResultService.reportPatchFailure(message, throwable)
            );
    }

    /**
     * 创建一个完成对象，该对象在清理和停止补丁处理完成时调用。
     *
     * @param result 补丁结果
     * @return 一个RxJava Completable，在清理和停止完成时发出。
     */
    private Completable createCleanupCompletable(final PatchResult result) {
        Services.log.i("TinkerPatchResultService", "cleanAndStopPatchProcess: ");
        // Completable.create is lazy, so the stop and delete steps run only once onPatchResult
        // subscribes, on an io thread.
        return Completable.create(emitter -> this.runCleanupAndStop(result, emitter));
    }

    private void runCleanupAndStop(
        final PatchResult result, final CompletableEmitter emitter
    ) throws Exception {
        // Runs whether or not the patch succeeded; an exception thrown here skips onComplete and
        // reaches the error callback.
        PatchProcess.stop(getApplicationContext());
        if (result.isSuccess) {
            try {
                // Deletion errors are caught and logged here, so they never trigger the failure
                // report.
                deleteRawPatchFile(new File(result.rawPatchFilePath));
            } catch (Throwable t) {
                Services.log.e("TinkerPatchResultService", "cleanAndStopPatchProcess: deleteRawPatchFile ", t);
            }
        }
        // Signals completion only after the stop and the optional delete have both finished.
        emitter.onComplete();
    }

    private static void reportPatchSuccess() throws Exception {
        Services.log.i("TinkerPatchResultService", "onPatchResult: report success");
    }

    private static void reportPatchFailure(String message, Throwable throwable) throws Exception {
        Services.log.e("TinkerPatchResultService", "report result error", throwable);
        // Carries the message from onPatchResult, which can be empty, under "errorMsg" and the
        // current patch version under "patchVersion".
        Bundle patchErrorPath = new Bundle();
        patchErrorPath.putString("errorMsg", message);
        patchErrorPath.putLong("patchVersion", PatchInfo.getVersion());
        Services.reporter.report("tinker patch failed", patchErrorPath);
    }
}
