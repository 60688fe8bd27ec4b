/*
 * Turns redis values into Hessian 2 message bytes and back, with each object placed between start
 * and complete message markers; stream errors surface as Spring's SerializationException.
 */
package com.evtetec.cache.api.modules.redis;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

/**
 * RedisTemplate的值序列化：Hessian2消息格式
 */
public class Hessian2RedisSerializer<T> implements RedisSerializer<T> {

	@Override
	public byte[] serialize(T t) throws SerializationException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Hessian2Output output = new Hessian2Output(bos);
		try {
			output.startMessage();
			output.writeObject(t);
			output.completeMessage();
			// Hessian2Output buffers internally; without flush the byte array could lack the tail
			// of the message.
			output.flush();
		} catch (IOException e) {
			throw new SerializationException("Hessian2序列化失败", e);
		}
		return bos.toByteArray();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T deserialize(byte[] bytes) throws SerializationException {
		// Null or empty input, as for a missing key, yields null instead of a parse error.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		Hessian2Input input = new Hessian2Input(new ByteArrayInputStream(bytes));
		try {
			input.startMessage();
			// Unchecked: a stored type that differs from T fails later with ClassCastException at
			// the caller.
			T t = (T) input.readObject();
			input.completeMessage();
			return t;
		} catch (IOException e) {
			throw new SerializationException("Hessian2反序列化失败", e);
		}
	}
}
