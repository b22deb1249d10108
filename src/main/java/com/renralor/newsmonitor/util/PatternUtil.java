package com.renralor.newsmonitor.util;

/**
 * Turns a newspaper article's HTML into readable text.
 */
public class PatternUtil {

	public static String getHandleStr(String html) {
		if (html == null)
			return "";
		String s = html.replace("\r", "");
		// 段落和换行标签变成换行，其他标签去掉
		s = s.replaceAll("(?i)<\\s*(/?p|br)(\\s[^>]*)?/?\\s*>", "\n");
		s = s.replaceAll("<[^>]*>", "");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
		// 连续空行只留一行
		s = s.replaceAll("[ \\t]*\\n([ \\t]*\\n)+", "\n\n");
		return s.trim();
	}
}
