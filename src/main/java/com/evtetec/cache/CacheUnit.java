/*
 * Builds cache keys by joining a caller prefix, a fixed marker for the key's category and the
 * caller key, with separate markers for lock keys.
 */
package com.evtetec.cache;

/**
 * 缓存key	
 *
 */
public enum CacheUnit {
	
	/**
	 * 通用key	
	 */
	GENERAL{
	    @Override
	    public String key(String prefix, String key) {
	        // Example: key("app", "x") gives "appHZFLOW_GENERAL_x"; prefix and marker are joined
	        // with no separator.
	        return prefix + "HZFLOW_GENERAL_" + key;
	    }

	    @Override
	    public String lockKey(String prefix, String key) {
	        return prefix + "HZFLOW_LOCK_" + key;
	    }
	},
	
	/**
	 * 队列key	
	 */
	QUEUE{
        @Override
        public String key(String prefix, String key) {
            return prefix + "HZFLOW_QUEUE_" + key;
        }

        @Override
        public String lockKey(String prefix, String key) {
            return prefix + "HZFLOW_QUEUE_LOCK_" + key;
        }
    },
	
	/**
	 * 激活流key
	 */
	ACTIVE{
        @Override
        public String key(String prefix, String key) {
            return prefix + "HZFLOW_ACTIVE_" + key;
        }
    },;

    /**
     * A constant that does not override a method throws AbstractMethodError, so ACTIVE.lockKey
     * throws.
     */
    public String key(String prefix, String key) {
        throw new AbstractMethodError();
    }

    public String lockKey(String prefix, String key) {
        throw new AbstractMethodError();
    }
}
