/*
 * Runs one of three checks chosen by testType. For REDIS it writes a Redis string, list and hash
 * and logs them read back; for QUARTZ it logs a note; for EHCACHE it puts, updates and removes an
 * Ehcache entry and logs each read. JedisPool and CacheManager are both optional, and each check
 * touches only its own.
 */
package net.bravevel.dajiangnan.xxx.service;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 按 testType 运行对应的测试：REDIS、QUARTZ、EHCACHE
 */
@Service("bootService")
public class BootService {
	private static Logger logger = Logger.getLogger(BootService.class);

	// 只有加载了 xxx-redis.xml 时才有
	@Autowired(required = false)
	private JedisPool jedisPool;

	// 只有加载了 xxx-ehcache.xml 时才有
	@Autowired(required = false)
	private CacheManager cacheManager;

	/**
	 * testType is compared case-sensitively; null or any other value does nothing.
	 */
	public void testService(String testType) {
		if ("REDIS".equals(testType)) {
			testRedis();
		}
		if ("QUARTZ".equals(testType)) {
			logger.debug("quartz scheduler runs TaskService.doJob");
		}
		if ("EHCACHE".equals(testType)) {
			testEhcache();
		}
	}

	private void testRedis() {
		// A null jedisPool throws NullPointerException here; try-with-resources gives the
		// connection back to the pool.
		try (Jedis jedis = jedisPool.getResource()) {
			jedis.set("xxx:string", "value-" + System.currentTimeMillis());
			// Deleting the list first keeps a repeated run at [a, b, c] instead of appending to
			// the old list.
			jedis.del("xxx:list");
			jedis.rpush("xxx:list", "a", "b", "c");
			jedis.hset("xxx:hash", "field", "fieldValue");
			logger.debug("redis get xxx:string = " + jedis.get("xxx:string"));
			logger.debug("redis lrange xxx:list = " + jedis.lrange("xxx:list", 0, -1));
			logger.debug("redis hget xxx:hash field = " + jedis.hget("xxx:hash", "field"));
		}
	}

	private void testEhcache() {
		Cache cache = cacheManager.getCache("xxxCache");
		cache.put(new Element("key", "value1"));
		logger.debug("ehcache get key = " + cache.get("key").getObjectValue());
		// A second put on the same key is an update; after remove, get returns null, and that null
		// is what gets logged.
		cache.put(new Element("key", "value2"));
		logger.debug("ehcache get key = " + cache.get("key").getObjectValue());
		cache.remove("key");
		logger.debug("ehcache get key after remove = " + cache.get("key"));
	}
}
