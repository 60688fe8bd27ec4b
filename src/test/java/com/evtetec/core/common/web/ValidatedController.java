/*
 * Test-only endpoints under /test: one runs bean validation on a form, one stores a user and a
 * fixed tenant in the session, and one reads them back through the request context.
 */
package com.evtetec.core.common.web;

import com.evtetec.core.HorizonCore;
import com.evtetec.core.context.Context;
import com.evtetec.core.context.ContextFactory;
import com.evtetec.utils.SessionUtil;

import javax.servlet.http.HttpSession;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 测试用的控制器：参数校验（ValidateService 切面）与会话中的用户上下文
 */
@Controller
@RequestMapping("/test")
public class ValidatedController {

	public static class FlowForm {
		/**
		 * The braces make the message a key looked up in the message resources rather than literal
		 * text.
		 */
		@NotNull(message = "{flow.required}")
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	@RequestMapping("/validated")
	@ResponseBody
	public String validated(@Valid FlowForm form, BindingResult result) {
		return "ok:" + form.getName();
	}

	@RequestMapping("/login")
	@ResponseBody
	public String login(HttpSession session, String user) {
		// whoami reads these two attributes back through the context; the tenant stored is always
		// t1.
		SessionUtil.setAttribute(session, "HORIZON_SESSION_USER_ID", user);
		SessionUtil.setAttribute(session, "HORIZON_SESSION_TENANT_CODE", "t1");
		return "ok";
	}

	@RequestMapping("/whoami")
	@ResponseBody
	public String whoami() {
		Context context = ContextFactory.INSTANCE.getContext();
		return HorizonCore.USER_ID.value() + "," + context.getTenantCode();
	}
}
