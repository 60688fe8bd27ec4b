package com.evtetec.stubs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 替身（stand-in）的数据文件读取：stubs/ 下的 properties 文件
 */
final class StubData {

	private StubData() {
	}

	static Properties load(String name) {
		Properties properties = new Properties();
		// Decodes the file as UTF-8, whereas Properties.load(InputStream) reads ISO-8859-1.
		try (Reader reader = new InputStreamReader(StubData.class.getResourceAsStream("/stubs/" + name), StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			throw new IllegalStateException("读取替身数据失败：" + name, e);
		}
		return properties;
	}
}
