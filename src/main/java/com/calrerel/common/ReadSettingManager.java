/*
 * Reads and writes the reader's display and listening settings through the SharedPre singleton,
 * using one preference key per setting. Each setter commits at once, and each getter supplies its
 * own default when the key is missing, so callers do not have to write defaults first. Enum
 * settings are stored by ordinal and turned back with values()[ordinal]. The manager is a lazily
 * created singleton and must first be obtained after MyApplication.onCreate, because SharedPre
 * needs the application context.
 */
package com.calrerel.common;

import com.calrerel.ui.view.page.PageMode;
import com.calrerel.ui.view.page.PageStyle;

/**
 * Description: 阅读设置管理类
 */

public class ReadSettingManager {

    /**日夜间模式*/
    public static final String SHARED_READ_NIGHT_MODE = "nightMode";
    /**读书文字大小*/
    public static final String SHARED_READ_TEXT_SIZE = "readTextSize";
    /**阅读背景*/
    public static final String SHARED_READ_BG = "readBg";
    /**翻页模式*/
    public static final String SHARED_READ_PAGE_MODE = "readMode";
    /**是否护眼的模式*/
    public static final String SHARED_READ_EYES = "readEyes";
    /**是否益看模式*/
    public static final String SHARED_READ_LOOK_MODE = "readLookMode";
    /**上下滑动还是左右滑动*/
    public static final String SHARED_READ_PAGE_WHICH = "readPageWhich";
    /**是否是音量键翻页*/
    public static final String SHARED_READ_VOLUME_TURN_PAGE = "readVolumeTurnPage";
    /**是否左右翻页*/
    public static final String SHARED_READ_LEFT_RIGHT = "readLEFTANDRIGHT";
    /**是否全屏阅读*/
    public static final String SHARED_READ_FULL_SCREEN = "readFullScreen";
    /**是否修改过阅读背景颜色*/
    public static final String SHARED_READ_WHICH = "readColorWhich";
    /**阅读休息时间*/
    public static final String SHARED_READ_REST_TIME = "readRestTime";
    /**阅读屏保时间*/
    public static final String SHARED_READ_SCREEN_SAVER = "readScreenSaver";
    /**听书的速度*/
    public static final String SHARED_BOOK_VOICE_SIZE = "bookVoiceSize";
    /**听书的语调*/
    public static final String SHARED_BOOK_VOICE = "bookVoice";
    /**简繁体*/
    public static final String SHARED_READ_CONVERT_TYPE = "shared_read_convert_type";

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ReadSettingManager sInstance;
    /**
     * Taken from SharedPre when the singleton is built, so the first getInstance call also creates
     * SharedPre.
     */
    private SharedPre sharedPre = SharedPre.getInstance();

    public static ReadSettingManager getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads from both creating one.
        if (sInstance == null) {
            synchronized (ReadSettingManager.class) {
                if (sInstance == null) {
                    sInstance = new ReadSettingManager();
                }
            }
        }
        return sInstance;
    }

    private ReadSettingManager() {
    }

    /**
     * 设置阅读那种颜色发生改变
     */
    public void setSharedReadWhich(int which){
        // Stored as a plain int with no range check.
        sharedPre.putInt(SHARED_READ_WHICH,which);
    }

    public int getShareReadWhich(){
        return sharedPre.getInt(SHARED_READ_WHICH,0);
    }

    /**
     * 保存阅读的背景颜色
     *
     * @param pageStyle PageStyle
     */
    public void setPageStyle(PageStyle pageStyle) {
        // Stores the ordinal, so reordering or removing PageStyle constants changes which style a
        // saved value maps to.
        sharedPre.putInt(SHARED_READ_BG, pageStyle.ordinal());
    }

    /**
     * 得到阅读背景颜色
     *
     * @return PageStyle
     */
    public PageStyle getPageStyle() {
        int position = sharedPre.getInt(SHARED_READ_BG, PageStyle.BG_0.ordinal());
        // The stored number must be a valid index into values(). For example, a stored 2 returns
        // the third PageStyle constant, and a number past the end throws
        // ArrayIndexOutOfBoundsException.
        return PageStyle.values()[position];
    }

    /**
     * 保存文字大小
     *
     * @param textSize 文字大小
     */
    public void setTextSize(int textSize) {
        sharedPre.putInt(SHARED_READ_TEXT_SIZE, textSize);
    }

    /**
     * 得到字体大小
     *
     * @return int textSize
     */
    public int getTextSize() {
        // 55 is used until a size is saved; the unit is whatever callers pass to setTextSize.
        return sharedPre.getInt(SHARED_READ_TEXT_SIZE, 55);
    }

    /**
     * 设置上下滑动还是左右滑动
     */
    public void setSharedReadPageWhich(int which){
        sharedPre.putInt(SHARED_READ_PAGE_WHICH, which);
    }

    /**
     * 得到上下滑动还是左右滑动
     */
    public int getSharedReadPageWhich(){
        // Defaults to 1; which integer means which direction is left to callers.
        return sharedPre.getInt(SHARED_READ_PAGE_WHICH,1);
    }

    /**
     * 保存翻页模式
     *
     * @param pageMode PageMode
     */
    public void setPageMode(PageMode pageMode) {
        // Written as the ordinal of the given mode; a null mode throws NullPointerException before
        // anything is stored.
        sharedPre.putInt(SHARED_READ_PAGE_MODE, pageMode.ordinal());
    }

    /**
     * 得到翻页模式
     *
     * @return PageMode
     */
    public PageMode getPageMode() {
        // Same ordinal scheme as PageStyle, with SIMULATION's ordinal as the default.
        int position = sharedPre.getInt(SHARED_READ_PAGE_MODE, PageMode.SIMULATION.ordinal());
        return PageMode.values()[position];
    }

    /**
     * 保存夜间模式
     *
     * @param night 是否夜间模式
     */
    public void setNightMode(boolean night) {
        // Only persists the flag; MyApplication.isNight is a separate static field and is not
        // updated here.
        sharedPre.putBoolean(SHARED_READ_NIGHT_MODE, night);
    }

    /**
     * 是否是夜间模式
     *
     * @return true：夜间模式
     */
    public boolean isNightMode() {
        return sharedPre.getBoolean(SHARED_READ_NIGHT_MODE, false);
    }

    /**
     * 设置是否是护眼模式
     */
    public void setSharedReadEyes(boolean protectEyes){
        sharedPre.putBoolean(SHARED_READ_EYES, protectEyes);
    }

    /**
     * 是否是护眼模式
     */
    public boolean getSharedReadEyes(){
        return sharedPre.getBoolean(SHARED_READ_EYES,false);
    }

    /**
     * 设置是否盗看模式
     */
    public void setSharedReadLookMode(boolean lookMode){
        sharedPre.putBoolean(SHARED_READ_LOOK_MODE, lookMode);
    }

    /**
     * 是否是盗看模式
     */
    public boolean isReadLookMode(){
        // Unlike the other flags, this one defaults to true when nothing is stored.
        return sharedPre.getBoolean(SHARED_READ_LOOK_MODE,true);
    }

    /**
     * 设置音量键翻页
     */
    public void setVolumeTurnPage(boolean volumeTurnPage){
        sharedPre.putBoolean(SHARED_READ_VOLUME_TURN_PAGE, volumeTurnPage);
    }

    /**
     * 是否是音量键翻页
     */
    public boolean isVolumeTurnPage(){
        return sharedPre.getBoolean(SHARED_READ_VOLUME_TURN_PAGE,false);
    }

    /**
     * 设置是否左右翻页
     */
    public void setSharedReadLeftRight(boolean leftRight){
        sharedPre.putBoolean(SHARED_READ_LEFT_RIGHT, leftRight);
    }

    /**
     * 是否是左右翻页
     */
    public boolean isReadLeftRight(){
        return sharedPre.getBoolean(SHARED_READ_LEFT_RIGHT,false);
    }

    /**
     * 设置是否全屏阅读
     */
    public void setFullScreen(boolean fullScreen){
        sharedPre.putBoolean(SHARED_READ_FULL_SCREEN, fullScreen);
    }

    /**
     * 是否是全屏阅读
     */
    public boolean isFullScreen(){
        // Reads storage only; MyApplication.isFullScreen is kept separately.
        return sharedPre.getBoolean(SHARED_READ_FULL_SCREEN,false);
    }

    /**
     * 设置阅读休息时间
     */
    public void setSharedReadRestTime(int time){
        sharedPre.putInt(SHARED_READ_REST_TIME, time);
    }

    /**
     * 取得阅读休息时间
     */
    public int getSharedReadRestTime(){
        // 0 until a value is saved; the unit of time is decided by callers.
        return sharedPre.getInt(SHARED_READ_REST_TIME, 0);
    }

    /**
     * 设置阅读屏保时间
     */
    public void setSharedReadScreenSaver(int time){
        sharedPre.putInt(SHARED_READ_SCREEN_SAVER, time);
    }

    /**
     * 取得阅读屏保时间
     */
    public int getSharedReadScreenSaver(){
        return sharedPre.getInt(SHARED_READ_SCREEN_SAVER, 0);
    }

    /**
     * 保存听书的语速
     */
    public void setSharedBookVoiceSize(int voiceSize){
        sharedPre.putInt(SHARED_BOOK_VOICE_SIZE, voiceSize);
    }

    /**
     * 取得听书的语速
     */
    public int getBookVoiceSize() {
        // The speech rate defaults to 5 when unset.
        return sharedPre.getInt(SHARED_BOOK_VOICE_SIZE, 5);
    }

    /**
     * 保存听书的语调
     */
    public void setSharedBookVoice(int which){
        sharedPre.putInt(SHARED_BOOK_VOICE, which);
    }

    /**
     * 取得听书的语调
     */
    public int getBookVoice() {
        return sharedPre.getInt(SHARED_BOOK_VOICE, 0);
    }

    /**
     * 设置简繁体
     */
    public void setConvertType(int type){
        sharedPre.putInt(SHARED_READ_CONVERT_TYPE, type);
    }

    /**
     * 取得当前的简繁体
     */
    public int getConvertType(){
        // 0 on a fresh install; what each type number means is set by callers.
        return sharedPre.getInt(SHARED_READ_CONVERT_TYPE,0);
    }
}
