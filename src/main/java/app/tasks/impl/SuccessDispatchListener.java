/*
 * Forwards the result of a task that finished successfully and was not canceled to an
 * OnSuccessListener, running the callback on the given executor.
 */
package app.tasks.impl;

import app.tasks.OnSuccessListener;
import app.tasks.Task;
import app.tasks.TaskListener;

import java.util.concurrent.Executor;

/**
 * 调度成功监听器 在线程池里执行
 */
public final class SuccessDispatchListener<TResult> implements TaskListener<TResult> {
	private final Object lock = new Object();
	private OnSuccessListener<TResult> listener;
	private Executor executor;

	SuccessDispatchListener(Executor executor, OnSuccessListener<TResult> listener) {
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
		// Only tasks without an exception get past this, so getResult below returns the value
		// instead of throwing.
		if (!task.isSuccessful()) {
			return;
		}
		if (task.isCanceled()) {
			return;
		}
		this.executor.execute(new Runnable() {
			@Override
			public final void run() {
				// Re-checked under the lock because cancel may run between queuing and execution.
				synchronized (SuccessDispatchListener.this.lock) {
					if (SuccessDispatchListener.this.listener != null) {
						SuccessDispatchListener.this.listener.onSuccess(task.getResult());
					}
				}
			}
		});
	}
}
