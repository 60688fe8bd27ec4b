/*
 * Builds the Redis connection factory and the shared RedisTemplate from cache properties, and
 * hands out HRedisCache views over that template. init first destroys any previous factory, then
 * initClusterNode picks single-node, sentinel or cluster mode from semicolon-separated host, port
 * and name lists. It applies the pool settings, password and timeout, and creates a template with
 * string keys and Hessian2 values. getCache must run after init or setRedisTemplate, since each
 * cache it returns keeps the template it was given then.
 */
package com.evtetec.cache.api.modules.redis;

import com.evtetec.cache.api.IHCache;
import com.evtetec.cache.api.IHCacheManager;
import com.evtetec.cache.api.exception.HCacheException;
import com.evtetec.cache.api.service.HCacheProperties;
import com.google.common.collect.Lists;
import com.evtetec.profile.AppConfig;
import com.evtetec.utils.StringUtil;

import java.util.List;

import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.RedisClusterNode;
import org.springframework.data.redis.connection.RedisNode;
import org.springframework.data.redis.connection.RedisSentinelConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

import redis.clients.jedis.JedisPoolConfig;

public class HRedisCacheManager implements IHCacheManager {

    private static final String profile = "cache";
    private RedisTemplate<String, Object> redisTemplate;
    private JedisConnectionFactory redisConnectionFactory = null;
    private HCacheProperties properties;

    public HRedisCacheManager(HCacheProperties properties) {
        this.properties = properties;
    }

    /**
     * Reads the cache profile through AppConfig.
     */
    public HRedisCacheManager() {
        //使用默认配置
        properties = new HCacheProperties(AppConfig.getProfile(profile));
    }

    @Override
    public IHCache getCache(String cacheName, Long timeout) {

        // Each call returns a new wrapper over the same template, so caches with the same name see
        // the same keys.
        return new HRedisCache(cacheName, redisTemplate);
    }

    @Override
    public String getType() {
        return "redis";
    }

    @Override
    public void init() throws HCacheException {
        // Releases the previous factory's connections before initClusterNode replaces it.
        destory();

        initClusterNode();

    }

    public void initClusterNode() {

        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        jedisPoolConfig.setMaxTotal(properties.getInteger("redis.pool.maxActive"));
        jedisPoolConfig.setMaxIdle(properties.getInteger("redis.pool.maxIdle"));
        jedisPoolConfig.setMinIdle(properties.getInteger("redis.pool.minIdle"));
        jedisPoolConfig.setMaxWaitMillis(properties.getLong("redis.pool.maxWait"));
        jedisPoolConfig.setTestOnBorrow(properties.getBoolean("redis.pool.testOnBorrow"));
        jedisPoolConfig.setTestOnReturn(properties.getBoolean("redis.pool.testOnReturn"));

        Boolean isSentinel = properties.getBoolean("redis.sentinel");
        // Hosts, ports and names are parallel lists split on semicolons, and entry i of each
        // describes the same node, e.g. hosts a;b with ports 6379;6380.
        String[] redisHosts = properties.get("redis.host").split(";");
        String[] redisPorts = properties.get("redis.port").split(";");
        String[] redisNames = properties.get("redis.name").split(";");

        // 没有配置密码时为null（不认证）
        String[] redisPassword = StringUtil.hasValue(properties.get("redis.passWord")) ? properties.get("redis.passWord").split(";") : null;
        try {
            // Exactly one host and one port mean a single server, whatever redis.sentinel says.
            if (redisHosts.length == 1 && redisPorts.length == 1) {

                redisConnectionFactory = new JedisConnectionFactory(jedisPoolConfig);
                redisConnectionFactory.setHostName(redisHosts[0]);
                redisConnectionFactory.setPort(Integer.parseInt(redisPorts[0]));
                redisConnectionFactory.setUsePool(true);

            } else if (null != isSentinel && isSentinel) {
                // 哨兵模式
                RedisSentinelConfiguration configuration = new RedisSentinelConfiguration();
                List<RedisNode> sentinelNodes = Lists.newArrayList();
                // Ports need at least as many entries as hosts; a shorter list or a non-numeric
                // port throws inside the try, which destroys the factory and rethrows as
                // HCacheException.
                for (int i = 0; i < redisHosts.length; i++) {
                    RedisNode node = new RedisNode(redisHosts[i], Integer.parseInt(redisPorts[i]));
                    if (i < redisNames.length && StringUtil.hasValue(redisNames[i])) {
                        node.setName(redisNames[i]);
                    }
                    // The first entry becomes the master node and the rest the sentinels.
                    if (0 == i) {
                        configuration.master(node);
                    } else {
                        sentinelNodes.add(node);
                    }
                }
                configuration.setSentinels(sentinelNodes);
                redisConnectionFactory = new JedisConnectionFactory(configuration, jedisPoolConfig);
                redisConnectionFactory.setUsePool(true);


            } else {
                // cluster集群模式
                List<RedisNode> clusterNode = Lists.newArrayList();
                RedisClusterConfiguration configuration = new RedisClusterConfiguration();
                for (int i = 0; i < redisHosts.length; i++) {
                    RedisClusterNode node = new RedisClusterNode(redisHosts[i], Integer.parseInt(redisPorts[i]));
                    if (i < redisNames.length && StringUtil.hasValue(redisNames[i])) {
                        node.setName(redisNames[i]);
                    }
                    clusterNode.add(node);
                }
                configuration.setClusterNodes(clusterNode);
                redisConnectionFactory = new JedisConnectionFactory(configuration, jedisPoolConfig);
                redisConnectionFactory.setUsePool(true);


            }

        } catch (Exception e) {

            destory();
            throw new HCacheException(e);
        }

        // Only the first password entry is used, in every mode; this runs after the try, so the
        // cleanup there does not cover it.
        if (null != redisPassword && redisPassword.length > 0 && StringUtil.hasValue(redisPassword[0])) {
            redisConnectionFactory.setPassword(redisPassword[0]);
        }

        redisConnectionFactory.setTimeout(properties.getInteger("redis.timeout"));
        // Must follow the setters so the factory builds its pool with the final host, password and
        // timeout.
        redisConnectionFactory.afterPropertiesSet();


        //设置HessianSerializer
        redisTemplate = new RedisTemplate<String, Object>();
        // String keys let HRedisCache's getNative keys and KEYS patterns match what is stored; the
        // element methods in HRedisCache bypass the Hessian2 value serializer by writing raw bytes
        // on the connection.
        redisTemplate.setKeySerializer(new StringRedisSerializer());
        Hessian2RedisSerializer hessian2RedisSerializer = new Hessian2RedisSerializer<>();
        redisTemplate.setValueSerializer(hessian2RedisSerializer);

        redisTemplate.setConnectionFactory(redisConnectionFactory);
        // The connection factory has to be set before this call, which completes the template's
        // setup.
        redisTemplate.afterPropertiesSet();

    }

    @Override
    public void destory() {
        if (null != redisConnectionFactory) {
            redisConnectionFactory.destroy();
        }
    }

    public RedisTemplate<String, Object> getRedisTemplate() {
        return redisTemplate;
    }

    public void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }
}
