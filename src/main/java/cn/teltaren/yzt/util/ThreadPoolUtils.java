package cn.teltaren.yzt.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background pool; it grows as jobs wait on one another (requests, pollers).
 */
public class ThreadPoolUtils {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		POOL.execute(runnable);
	}
}
