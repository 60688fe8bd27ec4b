/*
 * Imports a flow definition from the designer: importDataByDesigner forwards to importData, which
 * checks that the database type can be read, parses the XML in the parameter list and saves it via
 * XMLFlowUtil.saveFlow. Every branch returns a three-element array of file position, status word
 * and message.
 */
package com.evtetec.workflow.designer.wf.business;

import com.evtetec.third.Persistence;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.utils.StringUtil;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;
import com.evtetec.workflow.designer.wf.XMLFlowUtil;

import java.util.List;

public class TransferData {
	private static volatile TransferData singleClass = null;

	public static TransferData getInstance() {
		if (singleClass == null) {
			synchronized (TransferData.class) {
				if (singleClass == null) {
					singleClass = new TransferData();
				}
			}
		}
		return singleClass;
	}

	private TransferData() {
	}

	/**
	 * 
	 * @param data
	 * @param deltable
	 * @param dbIdentifier
	 * @param filepos
	 * @param tenantCode
	 * @param para
	 * @param userId
	 * @param isFirstDelModule
	 * @return String[] 长度为3:0：filepos 1：导入成功与否(成功和失败） 2：反馈信息
	 */
	public String[] importDataByDesigner(byte[] data, boolean deltable, String dbIdentifier, int filepos, String tenantCode,List para, String userId,boolean isFirstDelModule) {
		return importData(data, deltable, dbIdentifier, filepos, tenantCode,para, userId,isFirstDelModule);
	}

	/**
	 * 
	 * @param data
	 * @param deltable
	 * @param dbIdentifier
	 * @param filepos
	 * @param tenantCode
	 * @param para
	 * @param userId
	 * @param isFirstDelModule
	 * @return String[] 长度为3:0：filepos 1：导入成功与否(成功和失败） 2：反馈信息
	 */
	private String[] importData(byte[] data, boolean deltable, String dbIdentifier, int filepos, String tenantCode,
			List para, String userId,boolean isFirstDelModule) {
		String[] result = new String[3];
		// Slot 0 echoes filepos as text, e.g. 3 becomes "3", so each reply carries the file
		// position it belongs to.
		result[0] = filepos+"";
		Persistence persistence = ThirdAdapterFactory.getPersistenceInstance();
		String dbType = persistence.getDbType(dbIdentifier);
		// If the database type for dbIdentifier cannot be read, the import ends before any
		// parsing.
		if (StringUtil.hasValue(dbType)) {
			//获取导入的模块
			if(para!=null&&para.size()>1){
				String saveFlag = (String) para.get(0);
				HZElement workXML = XMLParseUtil.convertStringToXML((String) para.get(1));
				// A null parse result is reported as a damaged data format that cannot be
				// restored.
				if(workXML==null){
					System.out.println("数据格式破坏，无法还原！");	
					result[1] = "失败";
					result[2] ="数据格式破坏，无法还原！";
					return result;
				}
				String xmlResult = XMLFlowUtil.saveFlow(workXML,saveFlag,userId,tenantCode,dbIdentifier);
				// The saveFlow result counts as success unless it is empty or "0".
				if (!"".equals(xmlResult) && !"0".equals(xmlResult)) {
					System.out.println("导入成功！");
					result[1] = "成功";
					result[2] ="完美导入！";	
					return result;
				}else{
					System.out.println("导入失败！");
					result[1] = "失败";
					result[2] ="导入失败！(保存流程时出错)";
					return result;
				}

			}else{
				System.out.println("导入失败！");
				result[1] = "失败";
				result[2] ="导入失败！(保存流程时出错)";
				return result;
			}
		}else{
			System.out.println("导入失败！(无法获取当前数据库类型)");
			result[1] = "失败";
			result[2] ="导入失败！(无法获取当前数据库类型)";
			return result;
		}
	}

}
