/*
 * Keeps a properties file's comments, blank lines and key order across a load and store round
 * trip. Values live in a Properties map. An ordered list holds each raw comment or blank line,
 * plus a marker made of "=" and the key for each property. store walks that list, writing comments
 * verbatim and looking up each marked key's current value. Keys added later through setProperty
 * are appended after everything that was loaded.
 */
package com.evtetec.profile.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 保留注释和属性顺序的属性文件
 */
public class CommentedProperties {

	/** 属性值 */
	private final Properties props;
	/** 文件中的行：注释、空行或属性名（属性行以 "=" 开头标记） */
	private final List<String> lines = new ArrayList<>();

	public CommentedProperties() {
		this(new Properties());
	}

	public CommentedProperties(Properties props) {
		this.props = props;
		// 已有的属性也要写出
		for (String key : props.stringPropertyNames()) {
			// Keys of the supplied map get markers in the set's iteration order. Properties does
			// not define that order, so their output order may vary.
			lines.add("=" + key);
		}
	}

	public void load(InputStream in, String encoding) throws IOException {
		load(new InputStreamReader(in, encoding));
	}

	public void load(Reader reader) throws IOException {
		BufferedReader br = new BufferedReader(reader);
		String line;
		while ((line = br.readLine()) != null) {
			String trimmed = line.trim();
			// Comment and blank lines are kept exactly as read, leading whitespace included.
			if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("!")) {
				lines.add(line);
				continue;
			}
			// 续行
			StringBuilder logical = new StringBuilder(line);
			// Physical lines are joined while the text ends in an odd number of backslashes. At
			// end of input, a partial logical line is parsed as it stands.
			while (endsWithContinuation(logical) && (line = br.readLine()) != null) {
				logical.append('\n').append(line);
			}
			Properties one = new Properties();
			// A throwaway Properties parses the logical line with the standard escape and
			// separator rules. A key that appears again later keeps its first marker position but
			// takes the later value.
			one.load(new StringReader(logical.toString()));
			for (String key : one.stringPropertyNames()) {
				if (!props.containsKey(key)) {
					lines.add("=" + key);
				}
				props.setProperty(key, one.getProperty(key));
			}
		}
	}

	/**
	 * Counts trailing backslashes. One continues the line, two form an escaped backslash and do
	 * not, and three continue again.
	 */
	private static boolean endsWithContinuation(CharSequence s) {
		int count = 0;
		for (int i = s.length() - 1; i >= 0 && s.charAt(i) == '\\'; i--) {
			count++;
		}
		return count % 2 == 1;
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}

	/**
	 * 设置属性值，返回原值
	 */
	public String setProperty(String key, String value) {
		// A marker is added only for a new key, so setting the key again keeps its original
		// position.
		if (!props.containsKey(key)) {
			lines.add("=" + key);
		}
		return (String) props.setProperty(key, value);
	}

	public boolean containsKey(Object key) {
		return props.containsKey(key);
	}

	public Object remove(Object key) {
		// Markers are unique per key, so this drops the key's single output line. It does nothing
		// if the key had none.
		lines.remove("=" + key);
		return props.remove(key);
	}

	public Properties getProps() {
		return props;
	}

	public void store(OutputStream out) throws IOException {
		store(out, true);
	}

	/**
	 * 写出属性文件，escape为true时转义特殊字符
	 */
	public void store(OutputStream out, boolean escape) throws IOException {
		// Output is always UTF-8 with the platform line separator, whatever encoding load used.
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		for (String line : lines) {
			if (line.startsWith("=")) {
				String key = line.substring(1);
				String value = props.getProperty(key);
				// With escaping off, the key and value are joined by "=" exactly as they are.
				writer.write(escape ? escape(key, value) : key + "=" + value);
			} else {
				writer.write(line);
			}
			writer.write(System.lineSeparator());
		}
		// Flushed but not closed; the caller still owns the stream.
		writer.flush();
	}

	private static String escape(String key, String value) throws IOException {
		Properties one = new Properties();
		one.setProperty(key, value);
		StringWriter sw = new StringWriter();
		// Properties.store does the escaping. The first line that is neither a comment nor empty
		// is returned, so key "a b" with value "x" yields "a\ b=x".
		one.store(sw, null);
		// 去掉Properties.store写出的日期注释行
		for (String l : sw.toString().split("\\R")) {
			if (!l.startsWith("#") && !l.isEmpty()) {
				return l;
			}
		}
		// Fallback used only if store produced no property line.
		return key + "=";
	}
}
