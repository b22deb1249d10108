/*
 * Shared string keys and settings: server request names, a default page size, a preference key,
 * section tag strings and a logging switch. All are compile-time constants referenced by name
 * elsewhere.
 */
package com.renralor.newsmonitor;

public class Constants {
	//请求接口类
	public static final String LoginForJson = "LoginForJson";
	public static final String LogoutForJson = "LogoutForJson";
	public static final String GetDailyPaperForJson = "GetDailyPaperForJson";
	public static final String GetMonitorFolderForJson = "GetMonitorFolderForJson";
	public static final String GetMonitorSettingForJson = "GetMonitorSettingForJson";
	public static final String EditMonitorItemForJson = "EditMonitorItemForJson";
	public static final String AddPreviewForJson = "AddPreviewForJson";
	public static final String DeleteMonitorItemForJson = "DeleteMonitorItemForJson";
	public static final String GetMonitorItemNameForJson = "GetMonitorItemNameForJson";
	public static final String AddMonitorItemForJson = "AddMonitorItemForJson";
	public static final String GetInboxByStoreForJson = "GetInboxByStoreForJson";
	public static final String GetInboxByAllForJson = "GetInboxByAllForJson";
	public static final String GetInboxByDirectoryAndItemForJson = "GetInboxByDirectoryAndItemForJson";
	public static final String StoreNewsForJson = "StoreNewsForJson";
	public static final String GetFavoriteNewsForJson = "GetFavoriteNewsForJson";
	public static final String RemoveStoreNewsForJson = "RemoveStoreNewsForJson";
	public static final String DeleteNewsForJson = "DeleteNewsForJson";
	public static final String GetMonitoringDirectoryAndItemForJson = "GetMonitoringDirectoryAndItemForJson";
	public static final String GetPaperNewsForJson = "GetPaperNewsForJson";
	//分页默认条数10条
	public static final String pageSize = "10";
	//key类
	public static final String NegativeCount = "negativeCount";
	
	/**
	 * TYPE, SECTIONS and CONTENT are key names; the TYPE_ constants below are plain string tags
	 * sharing TYPE's prefix.
	 */
	public static final String TYPE = "type";
	public static final String SECTIONS = "sections";
	public static final String CONTENT = "content";
	
	public static final String TYPE_TITLE = "title";
	public static final String TYPE_NEWS_CONTENT = "news_content";
	public static final String TYPE_MORE_NEWS = "more_news";
	
	//logcat是否输出
	public static final boolean TYPE_LOG = true;
}
