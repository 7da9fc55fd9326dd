/*
 * Holds the server address, base URLs for images, local storage paths and the relative endpoint
 * paths that callers pass as the url argument of HttpClient. Every value is a static constant
 * fixed when the class is first loaded.
 */
package com.calrerel.http;

import android.os.Environment;

public class Msgs {
    /**
     * Read from the system property novel.host at class load, with a built-in fallback when it is
     * unset; later changes to the property have no effect.
     */
    public static final String WEB_SERVER_IP = System.getProperty("novel.host", "203.0.113.10");
    /**
     * Integer.getInteger falls back to 80 when novel.port is unset or not a valid integer.
     */
    public static final int WEB_SERVER_PORT = Integer.getInteger("novel.port", 80);
    /**
     * Both this and IMG are the server root with a trailing slash, so a relative image path such
     * as "a.jpg" is appended directly without adding a separator.
     */
    public static final String BANNER_IMAGE = "http://"+WEB_SERVER_IP+":"+WEB_SERVER_PORT+"/";
    public static final String IMG = "http://"+WEB_SERVER_IP+":"+WEB_SERVER_PORT+"/";
    /**
     * Cover images resolve under /image/cover/ on the same server and port.
     */
    public static final String IMAGE = "http://"+WEB_SERVER_IP+":"+WEB_SERVER_PORT+"/image/cover/";
    /**
     * Built from the external storage root when the class loads; concatenating the File with a
     * string uses its path.
     */
    public static final String filePath = Environment.getExternalStorageDirectory()+"/sanyureader";
    /**
     * Book files live in the book subfolder of filePath.
     */
    public static final String bookPath = filePath + "/book";
    public static final String fileType=".bb";
    /**
     * 发送验证码
     */
    public static final String NOVEL_SEND_VERIFY = "app/Sms";

    /**
     * 注册
     */
    public static final String NOVEL_REGISTER = "app/register";

    /**
     * 登录
     */
    public static final String NOVEL_LOGIN = "app/userLogin";

    /**
     * 验证码登录
     */
    public static final String NOVEL_VERIFY = "app/userSmsLogin";

    /**
     * 首页轮播图
     */
    public static final String NOVEL_BANNER = "pc/Banner";

    /**
     * 书架添加
     */
    public static final String NOVEL_SHELF_ADD = "app/BookShelfins";

    /**
     * 书架删除
     */
    public static final String NOVEL_SHELF_DELETE = "app/BookShelflistdel";

    /**
     * 用户信息
     */
    public static final String NOVEL_USERINFO = "app/Personal";

    /**
     * 更新用户信息
     */
    public static final String NOVEL_UPDATE_USERINFO = "app/Personalupdate";

    /**
     * 随机生成号码
     */
    public static final String NOVEL_CODE = "app/RandomNumber";

    /**
     * 意见反馈
     */
    public static final String NOVEL_FEEDBACK = "app/UserFeedback";

    /**
     * 儿童MP3广播剧
     */
    public static final String NOVEL_MP3 = "app/mp3";

    /*
     * 书城相关
     */
    /**
     * 今日推荐
     */
    public static final String NOVEL_TODAY = "app/one";

    /**
     * 本周流行
     */
    public static final String NOVEL_POPULARITY = "app/two";
    /**
     * 热门推荐
     */
    public static final String NOVEL_HOT_RECOMMEND = "app/four";
    /**
     * 新书上市
     */
    public static final String NOVEL_NEWBOOK = "app/three";
    /**
     * 最近更新
     */
    public static final String NOVEL_BOOK_UPDATE = "app/sort";
    /**
     * 优秀完结
     */
    public static final String NOVEL_QUALITY_BOOK = "app/six";
    /**
     * 最近热搜
     */
    public static final String NOVEL_HOT_SEARCH = "app/five";
    /**
     * 图文详情
     */
    public static final String NOVEL_CONTENT = "app/ArticleContent";
    /**
     * Endpoint paths carry no leading slash because HttpClient inserts one after host and port.
     */
    public static final String NOVEL_COMMENT = "app/UserCommelist";//评论
    public static final String NOVEL_ADD_COMMENT = "app/UserCommeins";//添加评论
    /**
     *书籍分类
     */
    public static final String NOVEL_SORT = "app/ArticleType";
    public static final String NOVEL_SORT_COMMON = "app/PubEdition";//对应的版本
    /**
     *排行榜
     */
    public static final String NOVEL_RANKING_TYPE = "app/toplist";//分类
    public static final String NOVEL_RANKING = "app/Articletop";//书籍
    /**
     * 猜你喜欢
     */
    public static final String NOVEL_LIKE = "app/SimilarBooks";
    /**
     * 同类推荐
     */
    public static final String NOVEL_SAME = "app/likes";
    /**
     * 搜索
     */
    public static final String NOVEL_SEARCH = "app/Article";


    /**
     * 番羽
     */
    public static final String NOVEL_FIND = "app/find";
    /*小说目录*/
    public static final String NOVEL_CHAPTER = "app/ArticleCatalog";
    /*头像*/
    public static final String HEAD_IMAGE = "pc/pic";





}
