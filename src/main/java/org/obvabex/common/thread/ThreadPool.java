/*
 * Runs background work on one lazily created, process-wide ThreadPoolExecutor reached through
 * getInstance. The submit overloads turn a rejected task into a null Future, while execute lets
 * the rejection reach the caller. After shutdown, the executor rejects new work, so later submits
 * return null.
 */
package org.obvabex.common.thread;

import com.ixlefen.flashlight.StringDecoder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池，用于异步操作
 */
public final class ThreadPool {
	
	/**
	 * volatile makes the double-checked locking in getInstance work: other threads see the fully
	 * built pool and never a half-constructed one.
	 */
	private static volatile ThreadPool instance = null;
	
	private ThreadPoolExecutor executor = null; 
	
	private BlockingQueue<Runnable> taskQueue = null; 

	private ThreadPool(){
		taskQueue = new LinkedBlockingQueue<Runnable>(8); //任务队列的最大容量
		// New tasks start up to 5 threads, then wait in the 8-slot queue, and only then add
		// threads up to 16; the 25th task in flight is rejected.
		executor = new ThreadPoolExecutor(5,16,30,TimeUnit.SECONDS,taskQueue,
				new PriorityThreadFactory(StringDecoder.decode(""), android.os.Process.THREAD_PRIORITY_BACKGROUND)); 
		/*核心线程数为5，最大数目是16，空闲线程的活动时限是30秒，任务队列的最大容量是8；线程就是执行该队列中的任务*/
		/*用我们定义的线程工厂创建线程，优先级设置为后台优先级*/
	}
	
	public static ThreadPool getInstance() {
		if (instance == null) {
			synchronized (ThreadPool.class) {
				if (instance == null) {
					instance = new ThreadPool();
				}
			}
		}
		
		return instance;
	}
	
	public void shutdown() {
		try {
			executor.shutdown();
		} catch (Exception e) {
		}
	}
	
	public Future<Object> submit(Callable<Object> task) {
		try {
			return executor.submit(task);
		} catch (RejectedExecutionException e) {
			// A null return means the pool was saturated or shut down, so callers must null-check
			// before using the Future.
			return null;
		}
	}
	
	public Future<?> submit(Runnable task){
        try {
           return executor.submit(task);
        } catch (RejectedExecutionException e) {
           return null;
        }
    }
	
	public void execute(Runnable task) {
		// Unlike submit, a rejection here propagates as RejectedExecutionException.
		executor.execute(task);
	}
}
