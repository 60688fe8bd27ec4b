/*
 * Answers Flex calls from the designer: it hands out generated ids, reports the current session as
 * a fixed-position list, and logs users in through LoginUtil before reading that session. Session
 * values come from the SessionInfo adapter, using the session of the HTTP request that FlexContext
 * supplies. checkLogin and Login build the same thirteen-slot list, which is read by position.
 */
package com.evtetec.workflow.designer.wf.business;

import com.evtetec.third.SessionInfo;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.wf.definition.tools.UUIDFun;

import flex.messaging.FlexContext;
import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ActionUtil {
	/**
	 * Volatile so a thread that sees a non-null value also sees a fully built instance in the
	 * double-checked getInstance.
	 */
	private static volatile ActionUtil singleClass = null;

	public static ActionUtil getInstance(){
		if (singleClass == null){
			synchronized(ActionUtil.class) {
				if(singleClass == null){
					singleClass = new ActionUtil();
				}
			}
		}
		return singleClass;
	}

	private ActionUtil(){}
	
	public String getUUID(){
		return UUIDFun.getUnid();
	}
	public String[] getUNID(){
		// Fills a fixed batch of 50, with one UUIDFun call per slot.
		String[] unids = new String[50];
		for (int i = 0; i < 50; i++) {
			unids[i] = UUIDFun.getUnid();
		}

		return unids;
	}
	/**
	 * 找不到 HZDesigner 类时为独立的设计器
	 */
	private boolean isWorkflowAutocephaly() {
		String className = "com.evtetec.designer.business.HZDesigner";
		try{
			// If the class resolves, the designer is embedded and false is returned; any
			// exception, such as ClassNotFoundException, marks it standalone.
			Class.forName(className);
		return false;
		} catch(Exception e)
		{
			return true;
		}
	}
	/**
	 * 
	 * @return List(user_name,user_id,null,client_screen_height,skins,DBIList,AutocephalyDesigner,TenantCode,TenantName,保留字段,保留字段,保留字段,其他参数列表)；未登录时返回null
	 * user_name 当前用户名称,user_id 用户id,client_screen_height 屏幕高度,skins 皮肤路径；DBIList 数据库列表；TenantName：租户名称
	 */
	public List checkLogin() {
		// Stays null when the session has no user id or when any step throws, so null covers both
		// cases.
		List back = null;
		try{
		SessionInfo sessionInfo = ThirdAdapterFactory.getSessionInfo();
		HttpServletRequest request = FlexContext.getHttpRequest();
		HttpSession session = request.getSession(); 
		String tenantcode = sessionInfo.getTenantCode(session);
		String tenantName = sessionInfo.getTenantName(session);
		String dbIdentifier = sessionInfo.getDbIdentifierByTenantCode(session);
		String userid = sessionInfo.getUserId(session);
		String username =  sessionInfo.getUserName(session);
		if(userid != null && userid.length() != 0){
			// Slots: 0 name, 1 id, 2 null, 3 height 100, 4 skin, 5 database list, 6 standalone
			// flag, 7 and 8 tenant code and name, 9 to 11 reserved, 12 an extra list starting with
			// the database identifier.
			back = new ArrayList(2);
			back.add(username);
			back.add(userid);
			back.add(null);
			back.add(100);//屏幕高度
			back.add(getStyle(request));	
			back.add(getDbIdentifierList());
			back.add(isWorkflowAutocephaly() ? "true" : "false");//是否是独立的设计器
			back.add(tenantcode);//租户code
			back.add(tenantName);//租户名称
			back.add("1");//保留字段
			back.add("1");//保留字段
			back.add("1");//保留字段
			List lstOtherParam = new ArrayList();
			lstOtherParam.add(dbIdentifier);
			lstOtherParam.add(false);//保留字段
			lstOtherParam.add(false);//保留字段
			back.add(lstOtherParam);//保留字段
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return back;
	}	
	public List Login(String loginName,String password) {
		List back = new ArrayList(2);
		SessionInfo sessionInfo = ThirdAdapterFactory.getSessionInfo();
		HttpServletRequest request = FlexContext.getHttpRequest();
		HttpSession session = request.getSession(); 
		// 先登录，再读取登录后的用户与租户信息
		boolean isOk = LoginUtil.getInstance().login(loginName, password);
		String tenantcode = sessionInfo.getTenantCode(session);
		String tenantName = sessionInfo.getTenantName(session);
		String dbIdentifier = sessionInfo.getDbIdentifierByTenantCode(session);
		String userid = sessionInfo.getUserId(session);
		String username =  sessionInfo.getUserName(session);
		// A failed login returns null even though session values were already read. On success the
		// list matches checkLogin, except that reserved slots 9 to 11 hold empty strings instead
		// of "1".
		if (isOk) {
			back.add(username);
			back.add(userid);
			back.add(null);
			back.add(100);//屏幕高度
			back.add(getStyle(request));	
			back.add(getDbIdentifierList());
			back.add(isWorkflowAutocephaly() ? "true" : "false");//是否是独立的设计器
			back.add(tenantcode);//租户code
			back.add(tenantName);//租户名称
			back.add("");//保留字段
			back.add("");//保留字段
			back.add("");//保留字段
			List lstOtherParam = new ArrayList();
			lstOtherParam.add(dbIdentifier);
			lstOtherParam.add(false);//保留字段
			lstOtherParam.add(false);//保留字段
			back.add(lstOtherParam);//保留字段
			return back;
		}
		return null;
	}	
	public ArrayList getDbIdentifierList() {

		SessionInfo sessionInfo = ThirdAdapterFactory.getSessionInfo();
		HttpServletRequest request = FlexContext.getHttpRequest();
		String dbIdentifier = sessionInfo.getDbIdentifierByTenantCode(request.getSession());
		// Holds one entry only: the tenant's database identifier as label, with dbtype, url and
		// username left empty; ASObject reaches the Flex client as an object.
		ArrayList result = new ArrayList();
			ASObject obj = new ASObject();
			obj.put("label", dbIdentifier);
			obj.put("dbtype", "");
			obj.put("url", "");
			obj.put("username", "");
			result.add(obj);
		return result;
	}
	
	public static String getStyle(HttpServletRequest request) {
		String style ="";
		// The request is not read and style starts empty, so this branch runs and the result is
		// "default", the skin folder name FileUtil then uses.
		if (style == null || style.trim().length()==0) {
			style = "default";
		} else if (style.startsWith("/")) {
			//去掉"/"
			style = style.substring(1);
		}
		return style;
	}

}
