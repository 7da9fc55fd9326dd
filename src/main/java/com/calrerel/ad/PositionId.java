package com.calrerel.ad;

/**
 * 优量汇广告的POS id
 */
public class PositionId {

    // 应用开屏
    public static final String SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";

    // 书架
    public static final String BOOK_SHELF_ID = "YOUR_BOOK_SHELF_POS_ID";

    // 书籍详情页
    public static final String BOOK_DETAIL_ID = "YOUR_BOOK_DETAIL_POS_ID";

    // 书城首页
    public static final String BANNER_CITY_ID = "YOUR_BANNER_CITY_POS_ID";

    // 阅读中页
    public static final String READ_MIDDLE_ID = "YOUR_READ_POS_ID";

    // 阅读尾页
    public static final String READ_END_ID = "YOUR_READ_POS_ID";

}
