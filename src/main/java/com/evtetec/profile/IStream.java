/*
 * Describes where profile files are read and written. A path is mapped to a real path, and input
 * or output streams are opened on it; a failure is reported as IOException.
 */
package com.evtetec.profile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 配置文件的读写路径接口
 */
public interface IStream {

	String getRealPath(String path);

	InputStream getInputStream(String path) throws IOException;

	OutputStream getOutPutStream(String path) throws IOException;
}
