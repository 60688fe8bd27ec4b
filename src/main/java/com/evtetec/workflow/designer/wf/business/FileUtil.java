/*
 * Lists the button images of a skin folder for the Flex client as maps of web URL and file name.
 * The disk folder is the servlet context's root path plus a relative path. Each URL is the context
 * path plus the same path and the file name. The other two variants derive that path from
 * ActionUtil.getStyle.
 */
package com.evtetec.workflow.designer.wf.business;

import flex.messaging.FlexContext;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

public class FileUtil {
	private static volatile FileUtil singleClass = null;

	public static FileUtil getInstance() {
		if (singleClass == null) {
			synchronized (FileUtil.class) {
				if (singleClass == null) {
					singleClass = new FileUtil();
				}
			}
		}
		return singleClass;
	}

	private FileUtil() {
	}

	public ArrayList getFileList(String skinspath) {
		ArrayList result = new ArrayList();
		HttpServletRequest request = FlexContext.getHttpRequest();
		request.getSession().getServletContext().getRealPath("");
		// skinspath must end with "/" because file names are appended directly. For example,
		// context "/app" and "/resource/skins/default/css/img/button/" give URLs like
		// "/app/resource/skins/default/css/img/button/ok.png".
		String urlpath = request.getContextPath() + skinspath;
		String filePath = request.getSession().getServletContext().getRealPath("");
		String serverInfo=request.getSession().getServletContext().getServerInfo();
		// weblogic 下通过资源URL取得应用根路径
		if(serverInfo.toLowerCase().contains("weblogic")){
			try {
				URL url=request.getSession().getServletContext().getResource("/");
				filePath=url.getPath();
				// A URL path on Windows looks like "/C:/app/", so the leading slash is dropped to
				// give "C:/app/".
				if(System.getProperty("os.name").toLowerCase().indexOf("windows")!=-1){
					filePath=filePath.substring(1);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		// Backslashes become forward slashes, so "C:\app" and "/resource/..." join as
		// "C:/app/resource/...".
		filePath=filePath.replaceAll("\\\\", "/");
		File file = new File(filePath + skinspath);
		if (file.exists() == true) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String filename = files[i].getName().toLowerCase();
					// Takes the lowercased text after the last dot. A name with no dot keeps its
					// whole name and never matches, e.g. "README" becomes "readme".
					filename = filename.substring(filename.lastIndexOf(".") + 1);
					if (filename.equals("jpg") || filename.equals("gif")
							|| filename.equals("png")
							|| filename.equals("bmp")) {
						LinkedHashMap map = new LinkedHashMap();
						map.put("image", urlpath + files[i].getName());
						map.put("name", files[i].getName());
						result.add(map);
					}
				}
			}

		}
		return result;
	}

	public ArrayList getFileList() {
		HttpServletRequest request = FlexContext.getHttpRequest();
		String skinspath = ActionUtil.getStyle(request);
		String urlpath = "/resource/skins/" + skinspath + "/css/img/button/";
		return getFileList(urlpath);
	}
	
	public ArrayList getFileListByFlag(String flag) {
		HttpServletRequest request = FlexContext.getHttpRequest();
		String skinspath = ActionUtil.getStyle(request);
		String urlpath = "/resource/skins/" + skinspath + "/css/img/button/";
		// A flag of "x" selects the subfolder ".../button/x/".
		urlpath += flag+"/"; 
		return getFileList(urlpath);
	}
}
