/*
 * Keeps package-private SQL strings for flow definitions and buttons. The open-ended ones end in
 * "where 1=1 " so callers can append AND conditions without checking whether a first clause
 * exists.
 */
package com.evtetec.workflow.designer.wf;

public class XMLFlowVar {
	/**
	 * The correlated subquery keeps only each flow's highest version: versions 1, 2 and 3 of one
	 * FLOWID yield just the version 3 row.
	 */
	final static String SQL_Flow_MakeTree="select distinct def.id,def.flowid,def.flowname,def.type,def.typename,def.version " +
										" from TW_HZ_FLOW_DEF def " +
										" where def.VERSION = " +
										"  (SELECT MAX(VERSION) FROM TW_HZ_FLOW_DEF WHERE FLOWID = def.FlowID)";	
	
	final static String SQL_Flow_MaxVersion="select a.flowid,a.flowname,a.version,a.type from TW_HZ_FLOW_DEF a where a.version=(select max(version) from TW_HZ_FLOW_DEF where flowid=a.flowid) ";	
	/**
	 * Binds one parameter, the flow id; any row returned means a definition with that id already
	 * exists.
	 */
	final static String SQL_Flow_CheckID="select id from TW_HZ_FLOW_DEF where flowid=? ";	
	
	final static String SQL_Flow_Type="select distinct a.type,a.typename from TW_HZ_FLOW_DEF a where 1=1 ";
	
	final static String SQL_Button_List="SELECT BUTTON_NAME,ID FROM TW_HZ_BUTTON ";	
	
	final static String SQL_Button_App="select distinct a.*,c.flowname as app_name from tw_hz_button a left join TW_HZ_FLOW_DEF c on a.action_code=c.flowid " +
										   "left join TW_HZ_FLOW_AUTH b on a.action_code=b.data_id where 1=1 ";
	final static String SQL_Button_AppName="select distinct c.flowname as app_name from tw_hz_button a left join TW_HZ_FLOW_DEF c on a.action_code=c.flowid " +
	   					"left join TW_HZ_FLOW_AUTH b on a.action_code=b.data_id where 1=1 ";
}
