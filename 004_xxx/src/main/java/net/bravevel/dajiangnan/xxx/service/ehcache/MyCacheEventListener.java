/*
 * Cache event listener that writes one debug line per element event, made of the cache name, the
 * event word and the element, plus one line for removeAll. MainTest looks for the put, updated and
 * removed lines.
 */
package net.bravevel.dajiangnan.xxx.service.ehcache;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.event.CacheEventListener;

import org.apache.log4j.Logger;

/**
 * 记录缓存的每个事件
 */
public class MyCacheEventListener implements CacheEventListener {
	private static Logger logger = Logger.getLogger(MyCacheEventListener.class);

	@Override
	public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
		logger.debug(cache.getName() + " removed " + element);
	}

	@Override
	public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
		logger.debug(cache.getName() + " put " + element);
	}

	@Override
	public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {
		logger.debug(cache.getName() + " updated " + element);
	}

	@Override
	public void notifyElementExpired(Ehcache cache, Element element) {
		logger.debug(cache.getName() + " expired " + element);
	}

	@Override
	public void notifyElementEvicted(Ehcache cache, Element element) {
		logger.debug(cache.getName() + " evicted " + element);
	}

	@Override
	public void notifyRemoveAll(Ehcache cache) {
		logger.debug(cache.getName() + " removeAll");
	}

	/**
	 * The listener holds nothing, so there is nothing to release.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
