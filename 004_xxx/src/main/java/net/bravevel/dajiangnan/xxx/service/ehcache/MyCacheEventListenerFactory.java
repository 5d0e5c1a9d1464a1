package net.bravevel.dajiangnan.xxx.service.ehcache;

import java.util.Properties;

import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.event.CacheEventListenerFactory;

/**
 * Subclasses Ehcache's listener factory so Ehcache can create listeners with this class.
 */
public class MyCacheEventListenerFactory extends CacheEventListenerFactory {
	   /**
     * Create a <code>CacheEventListener</code>, here always a new
     * <code>MyCacheEventListener</code>.
     *
     * @param properties implementation specific properties; not used
     */
	@Override
    public CacheEventListener createCacheEventListener(Properties properties) {
        // Each call returns a separate listener, so listeners share no instance state.
        return new MyCacheEventListener();
    }
}
