/*
 * Writes a temporary JSP that uses every tag of the horizon taglib, requests it from the running
 * server and compares the rendered text between the square brackets. The page is deleted in
 * finally, so the webapp directory is left as it was even when the assertion fails.
 */
package com.evtetec.taglib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtetec.boot.web.HorizonWorkflowApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * 运行的程序渲染使用每个标签的 JSP 页面
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TaglibTest {

	@Autowired
	private TestRestTemplate rest;

	@Test
	void pageRendersEveryTag() throws Exception {
		Path page = Paths.get("src/main/webapp/taglib-test.jsp");
		Files.write(page, ("<%@ page contentType=\"text/plain;charset=UTF-8\" %>"
				+ "<%@ taglib prefix=\"h\" uri=\"http://www.evtetec.com/horizon/tags\" %>"
				+ "[<h:actionUrl url=\"/flowchart/data\"/>|<h:urlPrefix/>|<h:urlSuffix/>|<h:sysPath/>|<h:frontPath/>"
				+ "|<h:commonPath/>|<h:assetsPath/>|<h:contextPath file=\"a/b.js\"/>|<h:userInfo/>|<h:i18n group=\"flow\" key=\"hello\"/>]")
				.getBytes(StandardCharsets.UTF_8));
		try {
			// Only the slice from the first '[' to the first ']' is compared, which drops whatever
			// the JSP engine writes around the tags.
			String body = rest.getForObject("/taglib-test.jsp", String.class);
			// The empty slot between "/a/b.js" and "你好" is the userInfo tag, which renders nothing
			// for this request; actionUrl adds both the "/horizon" prefix and the ".wf" suffix to
			// its url.
			assertEquals("[/horizon/flowchart/data.wf|/horizon|.wf|/sys|/front|/common|/assets|/a/b.js||你好]",
					body.substring(body.indexOf('['), body.indexOf(']') + 1));
		} finally {
			Files.delete(page);
		}
	}
}
