/*
 * Wraps one shared memcached client created from a space-separated server list. Values are stored
 * and read under the MD5 of the caller's key, so get and set must use the same key text to match.
 */
package net.fenvilin.dbcached;

import java.io.IOException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;
import net.fenvilin.crypt.MD5;

public class Memcached {
	private static MemcachedClient c;

	private static Memcached instance = null;

	/**
	 * 过期时间，单位：秒，默认设置为一分钟
	 */
	private static int DEFAULT_TIMEOUT_SECOND = 60;

	/**
	 * An IOException becomes IllegalStateException, leaving instance null so that a later
	 * getInstance call tries again.
	 */
	private Memcached(String addrs) {
		try {
			c = new MemcachedClient(AddrUtil.getAddresses(addrs));
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only the first successful call's addresses are used; later arguments are ignored.
	 */
	public static synchronized Memcached getInstance(String addrs) {
		if (null == instance) {
			instance = new Memcached(addrs);
		}

		return instance;
	}

	public static void main(String[] args) throws Exception {
		Memcached hu = Memcached.getInstance("192.168.1.119:11211 192.168.1.119:11212 192.168.1.119:11213");
		System.out.println(hu.get(null));
	}

	public synchronized Object get(String key) {
		String md5 = MD5.getInstance().getMD5ofStr(key);

		return c.get(md5);
	}

	/**
	 * @param timeout 过期时间单位秒
	 */
	public synchronized void set(String key, int timeout, Object value) {
		// Null values are skipped and not stored.
		if (null != value) {
			String md5 = MD5.getInstance().getMD5ofStr(key);
			c.set(md5, timeout, value);
		}
	}

	public synchronized void set(String key, Object value) {
		set(key, DEFAULT_TIMEOUT_SECOND, value);
	}
}
