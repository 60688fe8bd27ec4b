/*
 * Boots the application on a random port and checks validation replies, the session-based context,
 * the generic save, the page wrapper and local events, through HTTP calls to ValidatedController
 * and direct calls to beans from CoreTestBeans.
 */
package com.evtetec.core.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.core.common.entity.DataEntity;
import com.evtetec.core.common.entity.ViewData;
import com.evtetec.core.common.service.SpringContextHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * 校验消息与 JSON 错误回复、CRUD 基类、分页包装、请求上下文与事件
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CoreCommonTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private CoreTestBeans.EntityService service;

	@Autowired
	private CoreTestBeans.RecordingRepository repository;

	@Test
	void validationMessagesAreResolvedAndReturnedAsJson() {
		// No name parameter, so validation fails and the reply is a JSON object whose restype is
		// err and whose msg is the resolved text of the flow.required key.
		Map reply = JSON.parseObject(rest.getForObject("/test/validated", String.class), Map.class);
		assertEquals("err", reply.get("restype"));
		assertEquals("必填", reply.get("msg"));
		assertEquals("ok:n1", rest.getForObject("/test/validated?name=n1", String.class));
	}

	@Test
	void contextReadsTheSessionOfTheRequest() {
		ResponseEntity<String> login = rest.getForEntity("/test/login?user=u1", String.class);
		HttpHeaders headers = new HttpHeaders();
		// Only the name=value pair before the first semicolon is sent back, which is enough for
		// the second request to join the login session.
		headers.add("Cookie", login.getHeaders().getFirst("Set-Cookie").split(";")[0]);
		ResponseEntity<String> whoami = rest.exchange("/test/whoami", HttpMethod.GET,
				new org.springframework.http.HttpEntity<>(headers), String.class);
		assertEquals("u1,t1", whoami.getBody());
		// Without the cookie the request has no session user or tenant, so both print as null.
		assertEquals("null,null", rest.getForObject("/test/whoami", String.class));
	}

	@Test
	void coreServiceSavesNewAndExistingEntities() {
		DataEntity fresh = new DataEntity();
		service.save(fresh);
		// The entity built without an id gets a generated one of 32 characters and is inserted;
		// the one built with e1 goes to update instead.
		assertEquals(32, fresh.getId().length());
		service.save(new DataEntity("e1"));
		assertTrue(repository.calls.containsAll(Arrays.asList("insert:" + fresh.getId(), "update:e1")));

		ViewData<String> page = new ViewData<>();
		List<String> datas = Arrays.asList("a", "b");
		page.setDatas(datas);
		// The total is derived from the list size and returned as a string.
		assertEquals("2", page.getRecordsTotal());
		assertTrue(JSON.toJSONString(page).contains("\"data\":[\"a\",\"b\"]"));
	}

	@Test
	void eventsCarryDataSourceAndContext() {
		CoreTestBeans.Recorded event = new CoreTestBeans.Recorded();
		SpringContextHolder.publishEvent(event);
		// After publishing, the event carries the identifier system, and the listener saw that
		// data source and no user.
		assertEquals("system", event.getDbIdentifer());
		assertEquals("system,null", event.seen);
	}
}
