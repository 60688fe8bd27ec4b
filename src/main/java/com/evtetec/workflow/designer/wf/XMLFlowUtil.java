/*
 * Static helpers for the workflow designer that resolve organization IDs into display labels,
 * query stored flow definitions, save flow and work XML, and check a flow's routing. saveFlow
 * works out the ID and version to store, rewrites both into the XML, and collects extra SQL
 * (default authority rows and start-mode trigger rows from startType) in an ordered map. That map
 * is executed only after FlowDBUtil has stored the flow itself. checkXMLFlow parses the XML on its
 * own and reads only the designer's node, transition and line elements.
 */
package com.evtetec.workflow.designer.wf;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import com.evtetec.third.Authority;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.utils.StringUtil;
import com.evtetec.wf.definition.FlowDBUtil;
import com.evtetec.wf.definition.XmlDBUtil;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.definition.tools.XMLParseUtil;
import com.evtetec.wf.entity.db.DBFlow;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.expand.impl.IOrganizationInterface;
import com.evtetec.wf.expand.impl.ITaskInterface;
import com.evtetec.wf.expand.impl.common.AdapterFactory;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.workflow.designer.wf.vo.WorkFlowDefVO;

import org.xml.sax.SAXException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state; every member is static and the private constructor prevents instances.
 */
public class XMLFlowUtil {
	
	private XMLFlowUtil(){};
	
	/**
	 * 获取唯一ID
	 * @return
	 */
	public static String getUnid() {
		return UUIDFun.getUnid();
	}
	
	/**
	 * 根据ID获取中文名称
	 * @param ids ID里多个用~分隔
	 * @param flag 1人员 2部门 3群组 5岗位
	 * @param dbIdentifier
	 * @return
	 */
	public static String getCNNameByID(String ids,int flag, String dbIdentifier, String tenantCode, String splitChar){
		// An empty input, or one made only of the separator, yields the literal "~" rather than an
		// empty string.
		if(!StringUtil.hasValue(ids) || "~".equals(ids)){
			return "~";
		}
		IOrganizationInterface org= PluginsUtil.getMultiInstance().getOrganization(tenantCode);
		String[] idsArr=ids.split("~");
		// IDs are normally joined with "~"; when that gives a single element still containing
		// splitChar, splitChar is used as the separator instead, e.g. "u1,u2" with "," gives two
		// IDs.
		if(idsArr.length == 1 && idsArr[0].indexOf(splitChar) > -1){
			idsArr = idsArr[0].split(splitChar);
		}
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		String idsNew = "";
		switch(flag){
		case 1:{
			//人员ID中通过/分隔人员与所在部门、群组或岗位
			String[] userArr= new String[idsArr.length];
			String[] localArr= new String[idsArr.length];
			// A user ID such as "u1/D_d5" is split into user "u1" and location "d5"; substring(pos
			// + 3) skips the slash plus the two-character type prefix, and an ID without a slash
			// gets an empty location.
			for(int i=0,b=idsArr.length;i<b;i++){
				int pos =idsArr[i].indexOf("/");
				if(pos == -1) {
					userArr[i]=idsArr[i];
					localArr[i]="";
				}
				else {
					userArr[i]=idsArr[i].substring(0, pos);
					localArr[i]=idsArr[i].substring(pos + 3);
				}
			}
			//获取人员，会查找人员对应的部门，岗位，群组
			list = org.getUserByIDs(userArr, dbIdentifier);
			List<Map<String,String>> localList = org.getDeptsByIDs(localArr, dbIdentifier);
			localList.addAll(org.getGroupByIDs(localArr, dbIdentifier));
			localList.addAll(org.getPositionByIDs(localArr, dbIdentifier));
			// Labels are built only when the user lookup returns rows, so an empty result gives an
			// empty string; the loop runs over the input IDs, so output order follows the input.
			if(list!=null && !list.isEmpty()){
				for(int a=0,b=idsArr.length;a<b;a++){
					String tmpID=idsArr[a];
					String userName="";
					String localName = "";
					for(int i=0,n=list.size();i<n;i++){
						Map<String,String> t=list.get(i);
						// A null row, or one without "id", stops the scan, so rows after it are
						// not checked and the user name stays empty.
						if(t==null)break;
						if(t.get("id")==null)break;
						if(userArr[a].equals(t.get("id"))){
							userName=t.get("name");
							break;
						}
					}
					for(int i=0,n=localList.size();i<n;i++){
						Map<String,String> t=localList.get(i);
						if(t==null)break;
						// The location type is recovered by finding "D_", "G_" or "P_" plus the
						// row id inside the full input ID, and the matching name column is taken
						// from that row.
						if(tmpID.indexOf("D_" + t.get("id")) != -1){
							localName=t.get("dept_name");
							break;
						}else if(tmpID.indexOf("G_" + t.get("id") + "") != -1){
							localName=t.get("group_name");
							break;
						}else if(tmpID.indexOf("P_" + t.get("id") + "") != -1){
							localName=t.get("position_name");
							break;
						}
					}
					// Example: "u1/D_d5" becomes "u1/D_d5=Alice(Sales)", or "(用户)" in place of the
					// location when none matched; every label, including the last, is followed by
					// splitChar.
					String tmpName=tmpID+"="+userName+"("+(("".equals(localName))?"用户":localName)+")";
					idsNew += tmpName + splitChar;
				}
			}
			break;
		}
		case 2:{
			String[] idsArrNew = new String[idsArr.length];
			for(int m=0,k=idsArr.length;m<k;m++){
				// replaceAll removes every "D_" and "S_" in the ID, not only a leading one, before
				// the department lookup.
				idsArrNew[m] = idsArr[m].replaceAll("D_", "").replaceAll("S_", "");
			}
			list=org.getDeptsByIDs(idsArrNew, dbIdentifier);
			if(list==null)break;
			for(int i=0,n=list.size();i<n;i++){
				Map<String,String> t=list.get(i);
				if(t==null)break;
				String tmpID=t.get("id");
				// Each department found is emitted twice, once under a "D_" key and once under an
				// "S_" key, so either form of the ID can be looked up in the result.
				String tmpName="D_"+tmpID+"="+t.get("dept_name")+"(部门)";
				String tmpName2="S_"+tmpID+"="+t.get("dept_name")+"(部门)";
				idsNew += tmpName + splitChar + tmpName2 + splitChar;
			}
			break;
		}
		case 3:{
			list=org.getGroupByIDs(idsArr, dbIdentifier);
			if(list==null)break;
			for(int i=0,n=list.size();i<n;i++){
				Map<String,String> t=list.get(i);
				if(t==null)break;
				String tmpID=t.get("id");
				String tmpName=tmpID+"="+t.get("group_name")+"(群组)";
				idsNew += tmpName + splitChar;
			}
			break;
		}
		case 5:{
			for(int i=0;i<idsArr.length;i++){
				// Anything from the first ":" onward is dropped, e.g. "p7:x" is looked up as "p7".
				if(idsArr[i].indexOf(":")>-1)idsArr[i] = idsArr[i].substring(0,idsArr[i].indexOf(":"));
			}
			list=org.getPositionByIDs(idsArr, dbIdentifier);
			if(list==null)break;
			for(int i=0,n=list.size();i<n;i++){
				Map<String,String> t=list.get(i);
				if(t==null)break;
				String tmpID=t.get("id");
				String tmpName=tmpID+"="+t.get("position_name")+"(岗位)";
				idsNew += tmpName + splitChar;
			}
		}
		}
		list=null;org=null;
		return idsNew;
	}
	
	/**
	 * 获取设计器流程列表
	 * @param tenantCode
	 * @param userId
	 * @param dbIdentifier
	 * @return
	 */
	public static List getFlowDesignList(String tenantCode, String userId,String dbIdentifier) {
		// The flow IDs the user may design come from the tenant's Authority implementation; with
		// none, an empty list is returned without querying.
		Authority authority=ThirdAdapterFactory.getAuthorityInstance(tenantCode);
		List<String> rList = authority.getFlowDesignList(userId,dbIdentifier);
		if(rList == null || rList.isEmpty()){
			return new ArrayList(0);
		}
		// Builds one "?" per allowed flow ID, e.g. three IDs give "?,?,?", so the IN clause below
		// is fully parameterized.
		StringBuffer placeholders=new StringBuffer();
		for(int i=0;i<rList.size();i++){
			if(i == 0){
				placeholders.append("?");
			}else{
				placeholders.append(",?");
			}
		}
		//获取最新版本流程定义
		String sql = "select distinct def.id,def.flowid,def.flowname,def.type,def.typename,def.version " +
				" from TW_HZ_FLOW_DEF def  where def.VERSION =   (SELECT MAX(VERSION) FROM TW_HZ_FLOW_DEF " +
				"WHERE FLOWID = def.FlowID)";
		sql += " and def.FlowID in ( " + placeholders.toString() + " ) order by def.typename";
		List lst = AccessUtil.getInstance().getMultiObject(sql, rList, WorkFlowDefVO.class, dbIdentifier);
		// A null query result is turned into an empty list, so callers always receive a list.
		if (lst == null)
			lst = new ArrayList(1);
		return lst;
	}
	
	/**
	 * 获取设计器用户最新版本的流程定义
	 * @param userids
	 * @param identifier
	 * @return
	 */
	public static List<Map<String,Object>> getAllFlowMap(String userids,String identifier) {
		//查询最新版本流程
		List<Map<String,Object>> rList = AccessUtil.getInstance().getMultiMap("select a.flowid,a.flowname,a.version,a.type from TW_HZ_FLOW_DEF a where a.version=(select max(version) from TW_HZ_FLOW_DEF where flowid=a.flowid) ", null, identifier);
		// The query binds no parameters, so the result is the highest-version row of every flowid
		// in the table.
		return rList;
	}
	
	/**
	 * Lists each distinct category code and name pair found in the flow definition table; the
	 * arguments do not affect the query.
	 */
	public static List<Map<String,Object>> getFlowCatMap(String userids,String identifier) {
		StringBuilder sb=new StringBuilder();
		sb.append("select distinct a.type,a.typename from TW_HZ_FLOW_DEF a where 1=1 ");
		List<Map<String,Object>> rList = AccessUtil.getInstance().getMultiMap(sb.toString(), null, identifier);
		return rList;
	}
	
	/**
	 * 检查流程ID是否存在
	 * @param flowID
	 * @param identifier
	 * @return
	 */
	public static int checkFlowIDNum(String flowID,String identifier) {
		List<String> lst=new ArrayList<String>(1);
		lst.add(flowID);
		// Counts all rows with this flowid, one per stored version, so zero means the ID is
		// unused.
		return AccessUtil.getInstance().getRsCount("select id from TW_HZ_FLOW_DEF where flowid=? ",lst,identifier);
	}
	
	/**
	 * 将,分割的ID集合处理成参数列表
	 * @param ids
	 * @param lst
	 * @return
	 */
	private static String getPara(String ids,List<String> lst){
		// Splitting on "," keeps empty pieces between commas; the array overload skips them.
		String[] tmpArr=ids.split(",");
		return getPara(tmpArr, lst);
	}
	/**
	 * Adds each non-blank ID to lst and returns the matching SQL fragment: "a,b" gives " in
	 * (?,?)", a single ID gives " = ?". At least one non-blank ID is required, because the leading
	 * comma is deleted without a check.
	 */
	private static String getPara(String[] idArr,List<String> lst){
		StringBuilder sb=new StringBuilder();
		for(int i=0,n=idArr.length;i<n;i++){
			if(idArr[i].trim().length()==0)continue;
			lst.add(idArr[i]);
			sb.append(",?");
		}
		sb.deleteCharAt(0);
		if(sb.length()>1)sb.insert(0," in (").append(")");
		else sb.insert(0," = ");
		return sb.toString();
	}
	
	/**
	 * 获取流程定义Bean
	 * @param flowid
	 * @param identifier
	 * @return
	 */
	public static DBFlow getMaxFlow(String flowid, String identifier) {
		return FlowDBUtil.getMaxVerFlow(flowid, identifier);

	}
	
	/**
	 * 删除流程
	 * @param flowid
	 * @param extra
	 * @param dbIdentifier
	 * @return
	 */
	public static String deleteFlow(String flowid, String extra, String dbIdentifier,String tenantCode) {
		// The follow-up batch runs only when the flow rows were deleted, and the returned text is
		// "true" or "false".
		boolean result=FlowDBUtil.deleteFlows(flowid, extra, dbIdentifier);
		if(result){
			String[] flowids={flowid};
			Map saveMap=new LinkedHashMap();
			AccessUtil.getInstance().executeMultiUpdate(saveMap, dbIdentifier);
		}
		return String.valueOf(result);
	}

	/**
	 * 保存流程
	 * @param flowXML 流程XML
	 * @param saveFlag 保存动作
	 * @param vendorid 升级时辅助保存权责定义用
	 * @param tenantCode 租户
	 * @param dbIdentifier 标识
	 * @return
	 */
	public static String saveFlow(HZElement flowXML, String saveFlag, String vendorid, String tenantCode, String dbIdentifier) {
		// SQL text maps to its parameter list; LinkedHashMap keeps statements in the order they
		// are added.
		Map<String,List<Object>> saveMap=new LinkedHashMap<String,List<Object>>();//同一事务提交的SQL
		
		String unid = XMLParseUtil.getAttribute(flowXML, "id");//上一个ID
		String flowid = XMLParseUtil.getTextTrim(flowXML, "TypeDeclarations/FlowID");
		String activeFlag=XMLParseUtil.getAttribute(flowXML, "ActiveFlag");
		// The XML must carry a numeric Version, or parseInt throws before the flowid check below
		// is reached.
		int nowver = Integer.parseInt(XMLParseUtil.getTextTrim(flowXML, "TypeDeclarations/Version"));//总数据版本
		int maxver = 0;//最大版本
		if (!StringUtil.hasValue(flowid)) {
			return "";
		}
		// The stored highest-version flow decides the new version; when none exists, a blank bean
		// at version 0 marks the flow as new.
		DBFlow xFlow = getMaxFlow(flowid, dbIdentifier);
		boolean isNew = false;//是否新流程
		if (xFlow == null) {
			xFlow = new DBFlow();
			xFlow.setId(unid);
			xFlow.setVersion(0);
			xFlow.setFlowid(flowid);
			isNew = true;
		}
		// With no ID in the XML, a fresh ID is made and the version is the stored maximum plus
		// one, e.g. new flow 0 gives 1 and stored 3 gives 4.
		if (!StringUtil.hasValue(unid)) {
			//新流程或者复制流程
			unid = getUnid();
			nowver = xFlow.getVersion();
			if (nowver == 0) {
				nowver =1;
			} else {
				nowver++;
			}
		} else {
			//旧流程
			maxver = xFlow.getVersion();
			if ("2".equals(saveFlag)) {
				//强行新增一个流程
				unid = getUnid();
				nowver = maxver + 1;
			} else if (maxver == nowver) {
				if (!xFlow.getId().equals(unid)) {
					//版本号相同但ID不同，作为新版本保存
					unid = getUnid();
					nowver = maxver + 1;
				}
			} else {
				//版本号与最大版本不同，作为新版本保存
				unid = getUnid();
				nowver = maxver + 1;
			}
		}
		
		// Creator and creation time are taken from the XML only when the bean has none, so later
		// saves keep the first creator.
		if (!StringUtil.hasValue(xFlow.getCreator())) {
			xFlow.setCreated(XMLParseUtil.getTextTrim(flowXML, "TypeDeclarations/Created"));
			xFlow.setCreator(XMLParseUtil.getTextTrim(flowXML, "TypeDeclarations/Vendor"));
		}
		xFlow.setModified(XMLParseUtil.getTextTrim(flowXML, "TypeDeclarations/Modified"));
		xFlow.setModificator(XMLParseUtil.getTextTrim(flowXML, "TypeDeclarations/Update"));
		xFlow.setId(unid);
		xFlow.setVersion(nowver);
		xFlow.setActive(Integer.parseInt(activeFlag));
		xFlow.setFlowname(XMLParseUtil.getTextTrim(flowXML, "TypeDeclarations/FlowName"));
		xFlow.setType(XMLParseUtil.getAttribute(flowXML, "TypeDeclarations/Type", "ID"));
		xFlow.setTypename(XMLParseUtil.getTextTrim(flowXML, "TypeDeclarations/Type"));
		xFlow.setXml("");
		
		// The chosen ID and version are written back into the XML before serializing, so the
		// stored XML matches the bean.
		XMLParseUtil.setAttribute(flowXML,"id",xFlow.getId());
		XMLParseUtil.setText(flowXML, "TypeDeclarations/Version", nowver + "");
		
		//第一次保存时设置默认权责定义
		if (isNew && StringUtil.hasValue(vendorid)){
			//设置初始化权责
			Authority authority=ThirdAdapterFactory.getAuthorityInstance(tenantCode);
			// Default authority rows are only queued into saveMap here; they run with the rest of
			// the batch.
			authority.authInit(vendorid, flowid, "FLOWOPER", saveMap, dbIdentifier);
		}
		
		// Must run before serialization and before the batch executes, since it adds the trigger
		// statements to saveMap.
		startType(flowXML, saveMap, flowid, tenantCode, dbIdentifier);

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append(flowXML.asXML());
		xFlow.setXml(sb.toString());
		xFlow.setFlowXML(flowXML);
		String result = FlowDBUtil.saveFlow(xFlow,tenantCode, dbIdentifier);
		// The batched SQL runs only when the flow save echoes back the flowid; success returns
		// "id^version", such as "ab12^4".
		if (result.equals(xFlow.getFlowid())) {
			boolean flag = AccessUtil.getInstance().executeMultiUpdate(saveMap, dbIdentifier);
			if(flag){
				return xFlow.getId() + "^" + xFlow.getVersion();
			}

		} else if ("0".equals(result)){
			return result;
		}
		return "";
	}
	
	/**
	 * 处理流程各种启动方式
	 * @param flowXML
	 * @param saveMap
	 * @param flowid
	 * @param tenantCode
	 * @param identifier
	 */
	private static void startType(HZElement flowXML, Map<String,List<Object>> saveMap, String flowid, String tenantCode, String identifier) {
		ITaskInterface taskImpl = AdapterFactory.getTaskInterface();
		// The scheduled start task is removed immediately through the task interface, while the
		// trigger-table deletes below wait in saveMap for the batch.
		taskImpl.deleteFlowStartTask(flowid);
		List<Object> delPara = new ArrayList<Object>();
		delPara.add(flowid);
		// Both deletes share one parameter list holding only the flowid, and they are queued ahead
		// of any insert added below.
		saveMap.put("delete from TW_HZ_MSG_TRIGGER where FLOWID=? and MESSAGE_TYPE='flowStart'", delPara);
		saveMap.put("delete from TW_HZ_SIGNAL_TRIGGER where FLOWID=? and SIGNAL_TYPE='flowStart'", delPara);

		String msgSql = "";
		List<Object> sqlpara = new ArrayList<Object>();
		String startType = XMLParseUtil.getAttribute(flowXML,"WorkflowProcesses/WorkflowProcess[@ID='Start']/StartMode", "type");
		// A missing start mode counts as mode 0, which registers no trigger.
		startType=startType.equals("")?"0":startType;
		String activeFlag=XMLParseUtil.getAttribute(flowXML,"ActiveFlag");
		// New triggers are registered only for an active flow; an inactive flow is left with its
		// old start triggers cleared.
		if("1".equals(activeFlag)){
			int startTypeInt = Integer.parseInt(startType);
			if(startTypeInt == 1){
				String dataTime = XMLParseUtil.getText(flowXML,"WorkflowProcesses/WorkflowProcess[@ID='Start']/StartMode/TimeDate");
				String cycle = XMLParseUtil.getText(flowXML,"WorkflowProcesses/WorkflowProcess[@ID='Start']/StartMode/TimeCycle");
				// An empty repeat cycle is sent as "0" along with the start time.
				if(cycle == null || "".equals(cycle)){
					cycle = "0";
				}
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("startTime", dataTime);
				map.put("repeatInterval", cycle);
				map.put("flowid", flowid);
				map.put("identifier", identifier);
				map.put("tenantid", tenantCode);
				taskImpl.addFlowStartTask(map);
			}else if(startTypeInt == 3){
				String msgid = XMLParseUtil.getAttribute(flowXML, "WorkflowProcesses/WorkflowProcess[@ID='Start']/StartMode/TriggerMessage", "id");
				String msgname = XMLParseUtil.getAttribute(flowXML, "WorkflowProcesses/WorkflowProcess[@ID='Start']/StartMode/TriggerMessage", "name");
				String msgfrom = XMLParseUtil.getAttribute(flowXML, "WorkflowProcesses/WorkflowProcess[@ID='Start']/StartMode/TriggerMessage", "msgfrom");
				String msgto = XMLParseUtil.getAttribute(flowXML, "WorkflowProcesses/WorkflowProcess[@ID='Start']/StartMode/TriggerMessage", "msgto");
				String para = XMLParseUtil.getText(flowXML, "WorkflowProcesses/WorkflowProcess[@ID='Start']/StartMode/TriggerMessage/ActualParameters");
				// Mode 3 stores a message trigger row with a new ID, type "flowStart", the message
				// attributes, parameters and status "1".
				msgSql = "insert into TW_HZ_MSG_TRIGGER(ID,MESSAGE_TYPE,MESSAGE_ID,MESSAGE_NAME,MESSAGE_FROM,MESSAGE_TO,MESSAGE_PARA,FLOWID,status) VALUES(?,?,?,?,?,?,?,?,?)";
				sqlpara.add(getUnid());
				sqlpara.add("flowStart");
				sqlpara.add(msgid);
				sqlpara.add(msgname);
				sqlpara.add(msgfrom);
				sqlpara.add(msgto);
				sqlpara.add(para);
				sqlpara.add(flowid);
				sqlpara.add("1");
			}else if(startTypeInt == 2){
				String para = XMLParseUtil.getText(flowXML, "WorkflowProcesses/WorkflowProcess[@ID='Start']/EventFlowVar");
				// Mode 2 stores a signal trigger row whose parameter is the Start node's
				// EventFlowVar text.
				msgSql = "insert into TW_HZ_SIGNAL_TRIGGER(ID,FLOWID,signal_type,signal_para,status) VALUES(?,?,?,?,?)";
				sqlpara.add(getUnid());
				sqlpara.add(flowid);
				sqlpara.add("flowStart");
				sqlpara.add(para);
				sqlpara.add("1");
			}
		}
		// Only modes 2 and 3 set msgSql; mode 1 registers a task instead and adds nothing to the
		// batch.
		if(StringUtil.hasValue(msgSql)){
			saveMap.put(msgSql,sqlpara);
		}
	}

	/**
	 * 转化并保存工作流
	 * @param workXML 工作流XML
	 * @param saveFlag 保存标识 1保存 2另存为
	 * @param workid 原始流程ID
	 * @param identifier
	 * @return
	 */
	public static String saveWork(HZElement workXML, String saveFlag, String workid,String tenantCode, String identifier) {
		String flowid = XMLParseUtil.getTextTrim(workXML, "TypeDeclarations/FlowID");
		String nowver = XMLParseUtil.getTextTrim(workXML, "TypeDeclarations/Version");
		String flowname = XMLParseUtil.getTextTrim(workXML, "TypeDeclarations/FlowName");

		DBWork xWork = new DBWork();
		xWork.setId(workid);
		xWork.setFlowname(flowname);
		// The Version text must be numeric, or parseInt throws before anything is saved.
		xWork.setFlowver(Integer.parseInt(nowver));
		Map saveMap=new LinkedHashMap();

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append(workXML.asXML());
		xWork.setWorkxml(sb.toString());
		// Returns "flowid^version" when the work XML is stored, otherwise an empty string.
		if(XmlDBUtil.saveWorkXmlForSwf(xWork,saveMap,tenantCode, identifier)){
			return flowid + "^" + nowver;
		}
		return "";
	}


	/**
	 * 校验XML流程路由
	 * @param xml
	 * @param dbIdentifier
	 * @return 依次为警告集合、没有流出路由的节点集合(仅在没有虚拟节点流入时)、错误集合
	 */
	public static List<List<String>> checkXMLFlow(String xml,String dbIdentifier){
		List<List<String>> rs=new ArrayList<List<String>>(2);

		Element workXML = null;
		try {
			SAXReader reader = new SAXReader();
			// External general and parameter entities and external DTD loading are switched off
			// before the designer XML is parsed.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			workXML = reader.read(new StringReader(xml)).getRootElement();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		List<String> warnList=new ArrayList<String>();
		List<String> errorList=new ArrayList<String>();
		List<String> outList=new ArrayList<String>();
		// A start node whose Type is "0" counts as manual, and manual is assumed when no start
		// node exists.
		boolean manualStart=true;
		boolean hasEndNodes=false;

		Element e=(Element)workXML.selectSingleNode("WorkflowProcesses/WorkflowProcess[@ID=\'Start\']");
		if(e==null){
			errorList.add("流程没有开始节点");
		}else{
			//判断开始是否人工
			manualStart=e.attribute("Type").getStringValue().equals(String.valueOf(0));
			// For a non-manual start, any node that Start routes to and that offers a "reject"
			// action is reported as an error.
			if(!manualStart){
				//判断退回非人工节点
				List<?> toRouter=e.selectNodes("Transitions/ToRouter/Router[@ID]");
				for(Iterator<?> iter = toRouter.iterator(); iter.hasNext(); ) {
					Element elementNode=(Element)iter.next();
					Element toNode = (Element)workXML.selectSingleNode("WorkflowProcesses/WorkflowProcess[@ID=\'"+elementNode.attribute("NodeID").getStringValue()+"\']");
					if(toNode.selectSingleNode("Buttons/Action[@id=\'reject\']") != null){
						errorList.add("不允许"+toNode.attribute("Name").getStringValue()+"节点直接退回到非人工开始节点");
					}
				}
			}
		}
		// Scans every process node once, collecting inflow warnings, nodes without outflow, and
		// the End-node check.
		List<?> elementNodes = workXML.selectNodes("WorkflowProcesses/WorkflowProcess");
		boolean hasVirtual=false;
		for(Iterator<?> iter = elementNodes.iterator(); iter.hasNext(); ) {
			Element elementNode = (Element) iter.next();
			String nodeid=elementNode.attribute("ID").getStringValue();//节点ID
			// Any node ID beginning with "End" counts as an end node.
			if(!hasEndNodes){
				if(nodeid.startsWith("End")){
					hasEndNodes=true;
				}
			}
			//判断流入路由
			e=(Element)workXML.selectSingleNode(("MapXML/line[@toID=\'"+nodeid+"\']"));
			if(e==null){
				//流程没有流入
				if(!"Start".equals(nodeid) && !nodeid.startsWith("Virtual")){
					warnList.add(elementNode.attribute("Name").getStringValue()+"节点没有流入路由");
				}
			}else{
				// hasVirtual becomes true once any node has a line from a "Virtual…" node and is
				// never reset, so nodes checked later are not added to outList.
				if(!e.attribute("fromID").getStringValue().startsWith("Virtual")){
					List<?> allToId = workXML.selectNodes(("MapXML/line[@toID=\'"+nodeid+"\']"));
					for(Iterator<?> toIter = allToId.iterator(); toIter.hasNext(); ) {
						Element toLine=(Element)toIter.next();
						if(toLine.attribute("fromID").getStringValue().startsWith("Virtual")){
							hasVirtual=true;
							break;
						}
					}
				}else{
					hasVirtual=true;
				}
			}
			// A node with no outgoing router is recorded unless its ID begins with "End"; a node
			// that has routers is instead checked for a route back to a non-manual Start.
			List<?> toRouter=elementNode.selectNodes("Transitions/ToRouter/Router[@ID]");
			//当不存在流出路由的时候
			if(toRouter==null || (toRouter.isEmpty() && !nodeid.startsWith("End")) ){//没有流出路由
				if(!hasVirtual){
					outList.add(elementNode.attribute("Name").getStringValue()+"节点没有流出路由");
				}
			}else{
				//非人工开始的流程，路由不能指向开始节点
				if(!manualStart){
					Element startRouter=(Element)elementNode.selectSingleNode(("Transitions/ToRouter/Router[@NodeID=\'Start\']"));
					if(startRouter != null){
						errorList.add("不允许"+elementNode.attribute("Name").getStringValue()+"路由指向非人工开始节点");
					}
				}
			}
		}

		// At least one node ID beginning with "End" is required.
		if(!hasEndNodes){
			errorList.add("流程没有结束节点");
		}

		rs.add(warnList);
		// The result holds warnings, then the outflow list only when no virtual inflow was found,
		// then errors; so it has three lists or two, and callers must tell them apart by size.
		if(!hasVirtual)rs.add(outList);
		rs.add(errorList);
		return rs;
	}
	
	/**
	 * 保存模块
	 * @param name
	 * @param fix
	 * @param xml
	 * @param dbIdentifier
	 */
	public static String saveNodeModule(String name, String fix, String xml, String dbIdentifier) {
		return FlowDBUtil.saveNodeModule(name,fix,xml,dbIdentifier);
	}
	
	/**
	 * 查询模块的列表
	 * @param nodeidfix
	 * @param dbIdentifier
	 * @return
	 */
	public static List<Map<String,Object>> getNodeModuleList(String nodeidfix, String dbIdentifier){
		return FlowDBUtil.getNodeModuleList(nodeidfix,dbIdentifier);
	}

	/**
	 * 删除模块
	 * @param id
	 * @param dbIdentifier
	 */
	public static boolean delNodeModule(String id, String dbIdentifier) {
		return FlowDBUtil.delNodeModule(id,dbIdentifier);
	}
}
