/*
 * Forwards only failed completions of a task to an OnFailureListener, running it on the given
 * executor; successful or canceled tasks are dropped before anything is queued.
 */
package app.tasks.impl;

import app.tasks.OnFailureListener;
import app.tasks.Task;
import app.tasks.TaskListener;

import java.util.concurrent.Executor;

/**
 * 调度失败监听器 在线程池里执行
 */
public final class FailureDispatchListener<TResult> implements TaskListener<TResult> {
	private final Object lock = new Object();
	private OnFailureListener listener;
	private Executor executor;

	FailureDispatchListener(Executor executor, OnFailureListener listener) {
		this.listener = listener;
		this.executor = executor;
	}

	@Override
	public final void cancel() {
		synchronized (this.lock) {
			this.listener = null;
		}
	}

	@Override
	public final void onComplete(final Task<TResult> task) {
		if (task.isSuccessful() || task.isCanceled()) {
			return;
		}
		this.executor.execute(new Runnable() {
			@Override
			public final void run() {
				// Checked under the lock so a cancel that arrives after queuing still stops the
				// callback.
				synchronized (FailureDispatchListener.this.lock) {
					if (FailureDispatchListener.this.listener != null) {
						FailureDispatchListener.this.listener.onFailure(task.getException());
					}
				}
			}
		});
	}
}
