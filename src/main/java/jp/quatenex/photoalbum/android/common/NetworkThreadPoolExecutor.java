/*
 * Runs submitted tasks on one shared, process-wide pool of 24 threads backed by a 20-slot queue;
 * when all threads are busy and the queue is full, the oldest queued task is dropped to make room
 * for the new one.
 */
package jp.quatenex.photoalbum.android.common;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkThreadPoolExecutor {
	
	private static int poolSize = 24;
	private static int maxPoolSize = 24;
	private static long keepAliveTime = 100;
	private static final BlockingQueue<Runnable> QUEUE = new ArrayBlockingQueue<Runnable>(20);
	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, QUEUE);
	
	static {
		threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
	}
	
	public static void runTask(Runnable task) {
		threadPool.execute(task);
	}
	
	public void shutDown() {
		threadPool.shutdown();
	}
	
	/**
	 * Removes only tasks still waiting in the queue; tasks already running continue.
	 */
	public static void clear() {
		QUEUE.clear();
	}

}
