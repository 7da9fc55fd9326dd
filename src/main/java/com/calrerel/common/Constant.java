/*
 * Holds app-wide constants: the ad app id that SplashActivity passes to the splash SDK,
 * SharedPreferences key names, date format patterns and feedback type labels.
 */
package com.calrerel.common;

/**
 * 全局常量。
 */
public class Constant {

    public static final String APPID = "YOUR_GDT_APP_ID";

    //SharedPreference Name
    public static final String SHARE_ID = "userId";
    public static final String SHARE_LOGIN = "isLogin";
    public static final String SHARE_ACCOUNT = "account";
    public static final String SHARE_USERNAME = "userName";
    public static final String SHARE_HEAD_IMAGE = "headImage";
    public static final String SHARE_SEX = "sex";
    public static final String SHARE_NOTIFICATION = "notification";
    public static final String SHARE_BOOK_SORT = "bookSort";
    /**当前书籍的章节和位置*/
    public static final String SHARE_BOOK_MODEL = "bookModel";


    /**有关时间的格式*/
    public static final String FORMAT_TIME = "HH:mm";
    /**
     * Two-digit fields are zero-padded, so FORMAT_TIME renders five past nine in the evening as
     * 21:05.
     */
    public static final String FORMAT_LOCAL_BOOK_DATE = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_FILE_DATE = "yyyy-MM-dd";

    /**反馈类型*/
    public static String[] typeNames = new String[]{"乱码、错别字、拼音", "广告或内容无关文字", "内容空白或缺文字",
            "章节错乱、丢失", "排版混乱、不良信息", "章节更新有延迟"};

}
