/*
 * Checks that Hi18n picks its language file from the horizon profile's localeVal: Chinese by
 * default, then English after the property is switched. The finally block sets localeVal back to
 * zh_CN so later tests that share the application context still get Chinese text.
 */
package com.evtetec.language;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.profile.AppConfig;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 按 horizon.properties 的 localeVal 取国际化文字（中文与英文语言文件）
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class Hi18nTest {

	@Test
	void textsInChineseAndEnglish() {
		assertEquals(Locale.CHINA, Hi18n.getDefLocale());
		assertEquals("你好", Hi18n.getVal("flow", "hello"));
		assertEquals("必填", Hi18n.getLanguage("flow").get("required"));
		// A key missing from the group yields an empty string, not null.
		assertEquals("", Hi18n.getVal("flow", "missing"));
		try {
			AppConfig.getProfile("horizon").setProperty("localeVal", "en");
			assertEquals("Hello", Hi18n.getVal("flow", "hello"));
			assertEquals("Required", Hi18n.getLanguage("flow").get("required"));
		} finally {
			AppConfig.getProfile("horizon").setProperty("localeVal", "zh_CN");
		}
	}
}
