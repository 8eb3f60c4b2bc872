/*
 * Adapts an OnCompleteListener into a TaskListener that hands every completion to the given
 * executor, so the user callback runs on that executor rather than on the thread that finished the
 * task.
 */
package app.tasks.impl;

import app.tasks.OnCompleteListener;
import app.tasks.Task;
import app.tasks.TaskListener;

import java.util.concurrent.Executor;

/**
 * 任务完成监听器 在线程池里执行
 */
public final class ExecutorCompleteListener<TResult> implements TaskListener<TResult> {
	Executor executor;
	
	private final Object lock = new Object();

	private OnCompleteListener<TResult> listener;
	
	ExecutorCompleteListener(Executor executor, OnCompleteListener<TResult> listener)
	{
		this.listener = listener;
		this.executor = executor;
	}
	
	@Override
	public final void cancel() 
	{
		// Clearing under the same lock that run holds means cancel waits for a callback already
		// running, and queued runs that start later see null and return.
		synchronized (this.lock) 
		{
			this.listener = null;
		}
	}
	
	@Override
	public final void onComplete(final Task<TResult> task) 
	{	
		this.executor.execute(new Runnable() 
		{
		    @Override
		    public final void run()
		    {
		    	synchronized (ExecutorCompleteListener.this.lock) 
		        {
		    		if (ExecutorCompleteListener.this.listener == null) 
		    		{
		    			return;
		    		}
		    		ExecutorCompleteListener.this.listener.onComplete(task);
		        }
		    }
		});
	}
}
