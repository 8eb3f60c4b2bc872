/*
 * Holds a task outcome, a result or an exception, that can be set once: the first of setResult or
 * setException wins and later calls are ignored. Listeners added before completion are queued and
 * fired, inside the lock, by whichever setter completes the task; listeners added afterwards fire
 * at once on the caller's thread. Each public add method wraps the user callback in a dispatch
 * listener that moves the call onto an executor, the default one when none is passed.
 */
package app.tasks.impl;

import app.tasks.OnCompleteListener;
import app.tasks.OnFailureListener;
import app.tasks.OnSuccessListener;
import app.tasks.Task;
import app.tasks.TaskExecutors;
import app.tasks.TaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class TaskImpl<TResult> extends Task<TResult> {
	/**
	 * 外部取消结果
	 */
	private volatile boolean canceled;
	/**
	 * 是否完成
	 */
	private boolean completed;
	/**
	 * 任务执行的异常
	 */
	private Exception exception;
	/**
	 * 任务完成时的监听器
	 */
	private List<TaskListener<TResult>> listeners = new ArrayList<TaskListener<TResult>>();
	/**
	 * 锁
	 */
	private final Object lock = new Object();
	/**
	 * 返回的泛型数据
	 */
	private TResult result;

	/**
	 * 添加完成监听事件，已完成时直接回调
	 */
	private Task<TResult> addCompletionListener(TaskListener<TResult> listener) {
		boolean complete = false;
		// The completed check and the add share one lock, so a listener cannot be added after
		// notifyListeners has run; the immediate call is made outside the lock.
		synchronized (this.lock) {
			complete = this.isComplete();
			if (!complete) {
				this.listeners.add(listener);
			}
		}
		if (complete) {
			listener.onComplete(this);
		}
		return this;
	}

	/**
	 * 通知完成
	 */
	private void notifyListeners() {
		synchronized (this.lock) {
			for (TaskListener item : this.listeners) {
				// A listener that throws ends the loop, so later listeners are not called and the
				// exception leaves setResult or setException; checked exceptions are wrapped in
				// RuntimeException.
				try {
					item.onComplete(this);
				} catch (RuntimeException exception) {
					throw exception;
				} catch (Exception exception) {
					throw new RuntimeException(exception);
				}
			}
			// completed is already true here, so addCompletionListener no longer adds to the list
			// after it is dropped.
			this.listeners = null;
		}
	}

	/**
	 * 完成
	 */
	@Override
	public final Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(TaskExecutors.defaultExecutor(), listener);
	}

	/**
	 * 失败监听
	 */
	@Override
	public final Task<TResult> addOnFailureListener(OnFailureListener listener) {
		return addOnFailureListener(TaskExecutors.defaultExecutor(), listener);
	}

	/**
	 * 成功监听
	 */
	@Override
	public final Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
		return addOnSuccessListener(TaskExecutors.defaultExecutor(), listener);
	}

	/**
	 * 返回异常
	 */
	@Override
	public final Exception getException() {
		synchronized (this.lock) {
			return this.exception;
		}
	}

	/**
	 * 返回结果或异常
	 */
	@Override
	public final TResult getResult() {
		synchronized (this.lock) {
			if (this.exception != null) {
				// A failed task throws here with the stored exception as cause, so check
				// isSuccessful or getException first when failure is possible.
				throw new RuntimeException(this.exception);
			}
			return this.result;
		}
	}

	@Override
	public final boolean isCanceled() {
		return this.canceled;
	}

	@Override
	public final boolean isComplete() {
		synchronized (this.lock) {
			return this.completed;
		}
	}

	@Override
	public final boolean isSuccessful() {
		synchronized (this.lock) {
			// A canceled task counts as not successful even when it completed without an
			// exception.
			if (this.completed && !this.isCanceled()) {
				return this.exception == null;
			}
			return false;
		}
	}

	/**
	 * 设置异常
	 */
	public final void setException(Exception exception) {
		synchronized (this.lock) {
			if (this.completed) {
				return;
			}
			this.completed = true;
			this.exception = exception;
			// Wakes threads waiting on the lock before the listeners run.
			this.lock.notifyAll();
			this.notifyListeners();
		}
	}

	/**
	 * 设置泛型结果
	 */
	public final void setResult(TResult result) {
		synchronized (this.lock) {
			if (this.completed) {
				return;
			}
			this.completed = true;
			this.result = result;
			this.lock.notifyAll();
			this.notifyListeners();
		}
	}

	/**
	 * 完成事件
	 */
	public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
		return this.addCompletionListener(new ExecutorCompleteListener<TResult>(executor, listener));
	}

	/**
	 * 失败事件
	 */
	public final Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
		return this.addCompletionListener(new FailureDispatchListener<TResult>(executor, listener));
	}

	/**
	 * 成功事件
	 */
	public final Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> listener) {
		return this.addCompletionListener(new SuccessDispatchListener<TResult>(executor, listener));
	}
}
