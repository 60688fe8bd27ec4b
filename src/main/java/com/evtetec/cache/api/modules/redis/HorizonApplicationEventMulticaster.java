/*
 * Routes Spring application events either through a Redis pub/sub channel or straight to local
 * listeners. When the "redis" cache manager is an HRedisCacheManager, events that are SuperEvent
 * but not LocalEvent are published to the channel instead of being delivered here. Every
 * subscribed node, this one included, receives them in onMessage through the listener container
 * built in start(). onMessage decodes the Hessian body and hands the event to the parent
 * multicaster for local delivery. All other events, and every event when Redis is not configured,
 * go directly to local listeners; destory() stops the container that start() created.
 */
package com.evtetec.cache.api.modules.redis;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.SerializerFactory;
import com.evtetec.cache.api.HCacheManagerFactory;
import com.evtetec.cache.api.IHCacheManager;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.common.event.LocalEvent;
import com.evtetec.core.common.event.SuperEvent;
import com.evtetec.core.init.HorizonInitAble;
import com.evtetec.exception.HorizonException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.SimpleApplicationEventMulticaster;
import org.springframework.core.ResolvableType;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.data.redis.listener.Topic;

/**
 * redis 广播模式<BR/>
 */
public class HorizonApplicationEventMulticaster extends SimpleApplicationEventMulticaster
implements HorizonInitAble,MessageListener {

    /**
     * 频道名称
     */
    private static final String CHANNEL_NAME="horizon_events";
    
    private static Logger logger = LoggerFactory.getLogger(HorizonApplicationEventMulticaster.class);
    
    private RedisMessageListenerContainer container = null;

    /**
     * 频道消息只反序列化本产品的类（java.* 由 hessian 默认允许）
     */
    private static final SerializerFactory SERIALIZER_FACTORY = new SerializerFactory();
    static {
        // Whitelist mode lets Hessian instantiate only classes matching allowed patterns while
        // reading a message.
        SERIALIZER_FACTORY.getClassFactory().setWhitelist(true);
        // Adds every class under the com.evtetec package to the allowed set, so event classes
        // elsewhere cannot be read from the channel.
        SERIALIZER_FACTORY.getClassFactory().allow("com.evtetec.*");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void multicastEvent(ApplicationEvent event, ResolvableType eventType ) {
    	
    	//如果是SuperEvent且不是LocalEvent 则进行redis topic分发
    	//没有启用redis时在本节点分发
    	if(SuperEvent.class.isAssignableFrom(event.getClass())&&!LocalEvent.class.isAssignableFrom(event.getClass())
    			&& HCacheManagerFactory.get("redis") instanceof HRedisCacheManager) {
    		// The class name is used only for the debug log.
    		String key=event.getClass().getName();
    		logger.debug("发布分布的事件:{}", key);
    		RedisTemplate<String,Object> redisTemplate=getRedisTemplate();
    		// The event is not delivered locally here; local listeners get it only when it comes
    		// back through onMessage on this node's subscription, and onMessage reads the body as
    		// a Hessian 2 message.
    		redisTemplate.convertAndSend(CHANNEL_NAME, event);
    	}
    	else {
    		multicastEvent4Other(event,eventType);
    	}
    }
    /**
     * Calls the parent implementation directly, skipping the Redis routing; onMessage uses this so
     * a received event is not published to the channel again, which would loop.
     */
    private void multicastEvent4Other(ApplicationEvent event, ResolvableType eventType){
    	super.multicastEvent(event, eventType);
    }

	/**
     * {@inheritDoc}
     */
    @Override
    public void onMessage(Message message, byte[] pattern) {
    	RedisTemplate<String,Object> redisTemplate=getRedisTemplate();
    	// The raw channel bytes are decoded with the template's string serializer so they can be
    	// compared with CHANNEL_NAME; messages from any other channel are ignored.
    	String channel=redisTemplate.getStringSerializer().deserialize(message.getChannel());
    	if(!Objects.equal(CHANNEL_NAME, channel)) {
    		return;
    	}
    	// A null body or a failed decode yields null, and the message is dropped.
    	SuperEvent event = (SuperEvent) hessian2Deserialize(message.getBody());   
    	if(event==null) {
    		return;
    	}
    	logger.debug("获取到一个分布式消息:"+event.getClass()+",source:"+event.getSource());
    	if(SuperEvent.class.isAssignableFrom(event.getClass())&&!LocalEvent.class.isAssignableFrom(event.getClass())) {
        	// A null event type makes the parent multicaster resolve the type from the event
        	// instance.
        	multicastEvent4Other(event,null);
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
    	// Without a Redis cache manager no subscription is made, and multicastEvent delivers every
    	// event locally.
    	if (!(HCacheManagerFactory.get("redis") instanceof HRedisCacheManager)) {
    		logger.info("没有启用redis缓存，事件只在本节点分发");
    		return;
    	}
    	RedisTemplate<String,Object> redisTemplate=getRedisTemplate();
        RedisMessageListenerContainer containerTmp;
        containerTmp = new RedisMessageListenerContainer();
        containerTmp.setConnectionFactory(redisTemplate.getConnectionFactory());
        // Registers this instance as the only listener, on the single channel topic.
        Map<MessageListener, Collection<? extends Topic>> listeners=Maps.newHashMap();
        listeners.put(this, Lists.newArrayList(new ChannelTopic(CHANNEL_NAME)));
        containerTmp.setMessageListeners(listeners);
        containerTmp.setBeanName("horizonMessageListenerContainer");
        // Initializes the container before it starts; the field is set first so destory can stop
        // it.
        containerTmp.afterPropertiesSet();
        this.container = containerTmp;
        containerTmp.start();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void destory() {
        // Stays null when start() returned early or was never called, and then there is nothing to
        // stop.
        if(container!=null){
            try {
                container.stop();
                container.destroy();
            }
            catch (Exception e) {
                logger.warn("redis 分布监听销毁失败");
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getSort() {
        return 20;
    }
    
	/**
	 * Throws HorizonException when the "redis" manager is missing or of another type;
	 * multicastEvent and start check this first, but onMessage calls it directly.
	 */
	private RedisTemplate<String,Object> getRedisTemplate(){
    	IHCacheManager cacheManager=HCacheManagerFactory.get("redis");
    	if(cacheManager!=null&&cacheManager instanceof HRedisCacheManager) {
    		return  ((HRedisCacheManager)cacheManager).getRedisTemplate();
    	}
    	else {
    		throw new HorizonException("获取 redisCacheManager 失败，请检查cache.properties中cache.type的参数是否设置为redis");
    	}
    }
	
    /**
     * 反序列化
     */
    private Object hessian2Deserialize(byte[] bytes) {
        // Null input returns null without reading.
        if (bytes != null) {
            Hessian2Input hessian2Input = new Hessian2Input(new ByteArrayInputStream(bytes));
            hessian2Input.setSerializerFactory(SERIALIZER_FACTORY);
            try {
                // The body must be a full Hessian 2 message: startMessage reads the envelope
                // before the object and completeMessage reads the end after it.
                hessian2Input.startMessage();
                Object o = hessian2Input.readObject();
                hessian2Input.completeMessage();
                hessian2Input.close();
                return o;
            }
            catch (IOException e) {
                // On an IOException the trace is printed and the method falls through to return
                // null.
                e.printStackTrace();
            }
        }
        return null;
    }
}
