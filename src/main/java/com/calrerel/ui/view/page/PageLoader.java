/*
 * Splits a chapter's text into pages that fit the view's visible area, draws the current page and
 * its status bar into a bitmap, and moves between pages and chapters. A subclass supplies the
 * chapter list, a reader for each chapter and whether that chapter's data is present.
 * dealLoadPageList pages a chapter through loadPages and sets mStatus to loading, finished or
 * error. Three page lists hold the previous, current and next chapter, so stepping one chapter can
 * reuse a neighbour that is already paged. PageView calls prepareDisplay once it has a size, which
 * opens the chapter, and then calls prev, next and drawPage; each visible change ends in
 * PageView.drawCurPage, which calls back into drawPage.
 */
package com.calrerel.ui.view.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calrerel.common.Constant;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookReadingModel;
import com.calrerel.utils.ScreenUtils;

import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 页面加载器：把章节文字按 PageView 的大小、字号和边距分页，画出当前页，翻页并跨章。
 */
public abstract class PageLoader {

    /** 状态：正在加载 */
    static final int STATUS_LOADING = 1;
    /** 状态：加载完成 */
    static final int STATUS_FINISH = 2;
    /** 状态：加载出错 */
    static final int STATUS_ERROR = 3;

    /** 夜间模式的背景色和字体色 */
    private static final int NIGHT_BG_COLOR = Color.parseColor("#111111");
    private static final int NIGHT_FONT_COLOR = Color.parseColor("#707070");

    /**
     * Margins and tip text size are in dp; the constructor and initPaint convert them to pixels
     * with ScreenUtils.dpToPx.
     */
    private static final int DEFAULT_MARGIN_HEIGHT = 28;
    private static final int DEFAULT_MARGIN_WIDTH = 15;
    private static final int DEFAULT_TIP_SIZE = 12;

    /**
     * Supplies the saved chapter and page at construction, and receives them again in saveRecord.
     */
    protected BookReadingModel mReadingModel;
    protected List<BookChapterModel> mChapterList;
    /**
     * Gates chapter skipping, page turning, saving progress and the chapter name in the status
     * bar; closeBook clears it.
     */
    protected boolean isChapterListPrepare;
    protected OnPageChangeListener mPageChangeListener;
    /**
     * Describes mCurPageList: STATUS_FINISH means it is paged and drawable, and anything else
     * makes drawContent show a tip instead of text.
     */
    protected int mStatus = STATUS_LOADING;
    protected int mCurChapterPos = 0;

    private PageView mPageView;
    /**
     * Cached pages of the neighbouring chapters, or null when not yet paged; they are dropped
     * whenever the layout changes, because pages depend on size and font.
     */
    private List<TxtPage> mPrePageList;
    private List<TxtPage> mCurPageList;
    private List<TxtPage> mNextPageList;
    /**
     * The page on screen; its position indexes mCurPageList. An empty TxtPage (lines null) stands
     * for a chapter that could not be paged.
     */
    private TxtPage mCurPage;
    /** 打开时要显示的页：-1 表示上一章翻回来时显示最后一页 */
    private int mPendingPage = 0;
    /**
     * Set once openChapter has paged a chapter; prepareDisplay then re-pages in place instead of
     * opening again.
     */
    private boolean isChapterOpen;
    /**
     * Set by closeBook; it stops openChapter and page turning.
     */
    private boolean isClose;

    private Paint mTipPaint;
    private Paint mTitlePaint;
    private Paint mTextPaint;
    private Paint mBatteryPaint;

    private PageMode mPageMode;
    private PageStyle mPageStyle;
    private boolean isNightMode;
    private int mTextSize;
    private int mTitleSize;
    private int mTextInterval;
    private int mTitleInterval;
    private int mTextPara;
    private int mTitlePara;
    private int mBgColor;
    private int mTextColor;

    /**
     * The display size is the view size; the visible size subtracts a margin on each side. Both
     * are set in prepareDisplay and stay 0 until then.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mVisibleWidth;
    private int mVisibleHeight;
    private int mMarginWidth;
    private int mMarginHeight;
    /**
     * Clamped to 0..100 when the battery icon is drawn.
     */
    private int mBatteryLevel = 100;

    /**
     * The order matters: initPaint must create the paints before setUpTextParams and applyColors
     * configure them.
     */
    public PageLoader(PageView pageView, BookReadingModel model) {
        mPageView = pageView;
        mReadingModel = model;
        mChapterList = new ArrayList<>(1);
        if (model != null) {
            mCurChapterPos = model.getLastChapter();
            mPendingPage = model.getLastPage();
        }
        mMarginWidth = ScreenUtils.dpToPx(DEFAULT_MARGIN_WIDTH);
        mMarginHeight = ScreenUtils.dpToPx(DEFAULT_MARGIN_HEIGHT);
        ReadSettingManager settings = ReadSettingManager.getInstance();
        mPageMode = settings.getPageMode();
        mPageStyle = settings.getPageStyle();
        isNightMode = settings.isNightMode();
        initPaint();
        setUpTextParams(settings.getTextSize());
        applyColors();
        mPageView.setPageMode(mPageMode);
    }

    private void initPaint() {
        mTipPaint = new Paint();
        mTipPaint.setTextAlign(Paint.Align.LEFT);
        mTipPaint.setTextSize(ScreenUtils.dpToPx(DEFAULT_TIP_SIZE));
        mTipPaint.setAntiAlias(true);
        mTipPaint.setSubpixelText(true);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);

        mTitlePaint = new Paint();
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setFakeBoldText(true);

        mBatteryPaint = new Paint();
        mBatteryPaint.setAntiAlias(true);
        mBatteryPaint.setDither(true);
    }

    /** 字号单位为像素，行距、段距随字号变化 */
    private void setUpTextParams(int textSize) {
        // Example: textSize 40 gives title size 50, line gaps 20 and 25, and paragraph gaps 40 and
        // 50.
        mTextSize = textSize;
        mTitleSize = mTextSize + 10;
        mTextInterval = mTextSize / 2;
        mTitleInterval = mTitleSize / 2;
        mTextPara = mTextSize;
        mTitlePara = mTitleSize;
        mTextPaint.setTextSize(mTextSize);
        mTitlePaint.setTextSize(mTitleSize);
    }

    private void applyColors() {
        // Night mode overrides the page style. All four paints share the one text colour.
        if (isNightMode) {
            mBgColor = NIGHT_BG_COLOR;
            mTextColor = NIGHT_FONT_COLOR;
        } else {
            mBgColor = mPageStyle.getBgColor();
            mTextColor = mPageStyle.getFontColor();
        }
        mTipPaint.setColor(mTextColor);
        mTitlePaint.setColor(mTextColor);
        mTextPaint.setColor(mTextColor);
        mBatteryPaint.setColor(mTextColor);
    }

    /************************** 设置 **************************/

    public void setTextSize(int textSize) {
        // The size is saved through ReadSettingManager as well as applied here.
        setUpTextParams(textSize);
        ReadSettingManager.getInstance().setTextSize(textSize);
        // 重新分页，保留当前页
        mPrePageList = null;
        mNextPageList = null;
        if (isChapterListPrepare && mStatus == STATUS_FINISH) {
            int pos = mCurPage != null ? mCurPage.position : 0;
            dealLoadPageList(mCurChapterPos);
            if (mCurPageList != null && mCurPageList.size() > 0) {
                mCurPage = getCurPage(Math.min(pos, mCurPageList.size() - 1));
            }
        }
        mPageView.drawCurPage();
    }

    /**
     * Applies and redraws at once. Nothing is written to ReadSettingManager here.
     */
    public void setNightMode(boolean nightMode) {
        isNightMode = nightMode;
        applyColors();
        mPageView.drawCurPage();
    }

    public void setPageStyle(PageStyle pageStyle) {
        mPageStyle = pageStyle;
        ReadSettingManager.getInstance().setPageStyle(pageStyle);
        // The style is saved even in night mode, but its colours take effect only when night mode
        // is off; setNightMode(false) later applies them through applyColors.
        if (!isNightMode) {
            applyColors();
            mPageView.drawCurPage();
        }
    }

    public void setPageMode(PageMode pageMode) {
        mPageMode = pageMode;
        ReadSettingManager.getInstance().setPageMode(pageMode);
        // PageView.setPageMode also ends any running turn animation.
        mPageView.setPageMode(pageMode);
        mPageView.drawCurPage();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public BookReadingModel getReadingModel() {
        return mReadingModel;
    }

    public void setReadingModel(BookReadingModel readingModel) {
        mReadingModel = readingModel;
    }

    public int getPageStatus() {
        return mStatus;
    }

    public int getChapterPos() {
        return mCurChapterPos;
    }

    public int getPagePos() {
        return mCurPage == null ? 0 : mCurPage.position;
    }

    /** 当前页的文字 */
    public String getPageString() {
        // Title lines are skipped. Lines that end a paragraph keep their "\n" marker, so
        // paragraphs stay separated in the result.
        StringBuilder builder = new StringBuilder();
        if (mCurPage != null && mCurPage.lines != null) {
            for (int i = mCurPage.titleLines; i < mCurPage.lines.size(); i++) {
                builder.append(mCurPage.lines.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * The status bar is drawn into the same bitmap as the text, so a battery or clock change
     * redraws the whole page; the time itself is read at draw time.
     */
    public void updateBattery(int level) {
        mBatteryLevel = level;
        mPageView.drawCurPage();
    }

    public void updateTime() {
        mPageView.drawCurPage();
    }

    boolean isChapterOpen() {
        return isChapterOpen;
    }

    /************************** 跳转 **************************/

    public boolean skipPreChapter() {
        // Opens the previous chapter at its first page. If it is still loading or failed, an empty
        // page makes drawContent show the tip.
        if (!hasPrevChapter()) {
            return false;
        }
        mPendingPage = 0;
        if (parsePrevChapter()) {
            mCurPage = getCurPage(0);
        } else {
            mCurPage = new TxtPage();
        }
        mPageView.drawCurPage();
        return true;
    }

    public boolean skipNextChapter() {
        if (!hasNextChapter()) {
            return false;
        }
        mPendingPage = 0;
        if (parseNextChapter()) {
            mCurPage = getCurPage(0);
        } else {
            mCurPage = new TxtPage();
        }
        mPageView.drawCurPage();
        return true;
    }

    public void skipToChapter(int pos) {
        skipToChapter(pos, 0);
    }

    /** 跳到某章的某页（书签），该章分好页后显示 */
    public void skipToChapter(int pos, int page) {
        // Out-of-range positions are ignored. Both caches are dropped, since the target need not
        // be a neighbour of the current chapter.
        if (!isChapterListPrepare || pos < 0 || pos >= mChapterList.size()) {
            return;
        }
        mCurChapterPos = pos;
        mPrePageList = null;
        mNextPageList = null;
        mPendingPage = page;
        openChapter();
    }

    /** 音量键翻上一页 */
    public boolean skipToPrePage() {
        // Goes through PageView, so these turns animate like taps.
        return mPageView.autoPrevPage();
    }

    /** 音量键翻下一页 */
    public boolean skipToNextPage() {
        return mPageView.autoNextPage();
    }

    /************************** 打开章节 **************************/

    public abstract void refreshChapterList();

    /**
     * loadPages closes the returned reader, including when paging throws.
     */
    protected abstract BufferedReader getChapterReader(BookChapterModel chapter) throws Exception;

    protected abstract boolean hasChapterData(BookChapterModel chapter);

    /**
     * 打开当前章：有内容时分页并显示保存的页，没有时显示加载页（子类随后请求内容）
     */
    public void openChapter() {
        // Called again by prepareDisplay once the view has a size and bitmaps.
        if (isClose || !mPageView.isPrepare()) {
            // 视图量好尺寸后 prepareDisplay 会再打开
            return;
        }
        // With no chapter list yet, the page is drawn with the loading tip.
        if (!isChapterListPrepare || mChapterList == null || mChapterList.isEmpty()) {
            mPageView.drawCurPage();
            return;
        }
        // Clamps the saved chapter index: a saved 12 with 10 chapters opens chapter 9.
        if (mCurChapterPos >= mChapterList.size()) {
            mCurChapterPos = mChapterList.size() - 1;
        }
        if (mCurChapterPos < 0) {
            mCurChapterPos = 0;
        }
        if (parseCurChapter()) {
            int size = mCurPageList.size();
            // A pending -1 means the last page. A pending 8 with 5 pages opens index 4. loadPages
            // always returns at least one page, so size - 1 is never negative here.
            int page = mPendingPage < 0 ? size - 1 : Math.min(mPendingPage, size - 1);
            mCurPage = getCurPage(Math.max(page, 0));
            mPendingPage = 0;
            isChapterOpen = true;
        } else {
            // mPendingPage is kept, so a later openChapter call, after the content arrives, still
            // lands on the saved page.
            mCurPage = new TxtPage();
        }
        mPageView.drawCurPage();
    }

    /**
     * Makes drawContent show the retry tip in place of the text.
     */
    public void chapterError() {
        mStatus = STATUS_ERROR;
        mPageView.drawCurPage();
    }

    /** 保存阅读进度（内存中的模型） */
    public void saveRecord() throws Exception {
        // Writes only to the in-memory model. Nothing happens before the chapter list is ready or
        // after closeBook clears isChapterListPrepare.
        if (mReadingModel != null && isChapterListPrepare) {
            mReadingModel.setLastChapter(mCurChapterPos);
            mReadingModel.setLastPage(getPagePos());
        }
    }

    /** mCurPage 保留：saveRecord 异步写入的阅读记录在关闭后仍读取 getPagePos() */
    public void closeBook() {
        // isClose blocks openChapter and page turning. Releasing the bitmaps makes
        // PageView.isPrepare false, so drawCurPage stops drawing.
        isClose = true;
        isChapterListPrepare = false;
        mPrePageList = null;
        mCurPageList = null;
        mNextPageList = null;
        mPageView.releaseBitmap();
    }

    /**
     * The index is decremented unconditionally, so callers check hasPrevChapter first. The current
     * list moves into the next cache, and a cached previous chapter is reused without reading;
     * otherwise the chapter is read again. Either path fires the chapter-change callbacks.
     */
    boolean parsePrevChapter() {
        mCurChapterPos = mCurChapterPos - 1;
        mNextPageList = mCurPageList;
        if (mPrePageList != null) {
            mCurPageList = mPrePageList;
            mPrePageList = null;
            mStatus = STATUS_FINISH;
            chapterChangeCallback();
        } else {
            dealLoadPageList(mCurChapterPos);
        }
        return mCurPageList != null;
    }

    boolean parseCurChapter() {
        dealLoadPageList(mCurChapterPos);
        return mCurPageList != null;
    }

    /**
     * Mirror of parsePrevChapter: callers check hasNextChapter, the current list becomes the
     * previous cache, and a cached next chapter is reused when present.
     */
    boolean parseNextChapter() {
        mCurChapterPos = mCurChapterPos + 1;
        mPrePageList = mCurPageList;
        if (mNextPageList != null) {
            mCurPageList = mNextPageList;
            mNextPageList = null;
            mStatus = STATUS_FINISH;
            chapterChangeCallback();
        } else {
            dealLoadPageList(mCurChapterPos);
        }
        return mCurPageList != null;
    }

    private void dealLoadPageList(int chapterPos) {
        // Cleared first, so every failure path leaves it null and the parse methods report false.
        mCurPageList = null;
        if (mChapterList == null || chapterPos < 0 || chapterPos >= mChapterList.size()) {
            mStatus = STATUS_ERROR;
            return;
        }
        BookChapterModel chapter = mChapterList.get(chapterPos);
        // With no data the status stays loading, so the loading tip is shown until the chapter is
        // opened again.
        if (!hasChapterData(chapter)) {
            mStatus = STATUS_LOADING;
        } else {
            try {
                BufferedReader reader = getChapterReader(chapter);
                mCurPageList = loadPages(chapter, reader);
                mStatus = STATUS_FINISH;
            } catch (Exception e) {
                e.printStackTrace();
                mStatus = STATUS_ERROR;
            }
        }
        // Reported whatever the outcome; an unpaged chapter reports a page count of 0.
        chapterChangeCallback();
    }

    private void chapterChangeCallback() {
        if (mPageChangeListener != null) {
            mPageChangeListener.onChapterChange(mCurChapterPos);
            mPageChangeListener.onPageCountChange(mCurPageList != null ? mCurPageList.size() : 0);
        }
    }

    /**
     * 把章节分成页：标题在第一页开头，每段按可见宽度断行，装不下的行放到下一页
     */
    private List<TxtPage> loadPages(BookChapterModel chapter, BufferedReader reader) throws Exception {
        List<TxtPage> pages = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        int rHeight = mVisibleHeight;
        int titleLinesCount = 0;
        boolean showTitle = true;
        String paragraph = chapter.getChaptername() == null ? "" : chapter.getChaptername();
        try {
            // While showTitle is true, the short-circuit skips readLine, so the title is consumed
            // before any body text.
            while (showTitle || (paragraph = reader.readLine()) != null) {
                if (!showTitle) {
                    // Line breaks are removed, and blank paragraphs are dropped without costing
                    // height.
                    paragraph = paragraph.replaceAll("[\\r\\n]", "");
                    if (paragraph.trim().isEmpty()) {
                        continue;
                    }
                } else {
                    // Matches drawContent, which adds mTitlePara above the first title line.
                    rHeight -= mTitlePara;
                }
                while (paragraph.length() > 0) {
                    if (showTitle) {
                        rHeight -= mTitleSize;
                    } else {
                        rHeight -= mTextSize;
                    }
                    // When a line no longer fits, the page is closed and the same text is retried
                    // on a fresh page by continue. The lines.isEmpty check stops an empty page
                    // being emitted when even one line is taller than the page.
                    if (rHeight <= 0 && !lines.isEmpty()) {
                        TxtPage page = new TxtPage();
                        page.position = pages.size();
                        page.lines = new ArrayList<>(lines);
                        page.titleLines = titleLinesCount;
                        pages.add(page);
                        lines.clear();
                        rHeight = mVisibleHeight;
                        titleLinesCount = 0;
                        continue;
                    }
                    Paint paint = showTitle ? mTitlePaint : mTextPaint;
                    // breakText counts the characters that fit the visible width. Forcing at least
                    // 1 keeps the loop moving when the width is too small for even one character.
                    int wordCount = paint.breakText(paragraph, true, mVisibleWidth, null);
                    if (wordCount <= 0) {
                        wordCount = 1;
                    }
                    String subStr = paragraph.substring(0, wordCount);
                    if (!showTitle && wordCount == paragraph.length()) {
                        // 段尾做标记，绘制时空出段距
                        subStr += "\n";
                    }
                    lines.add(subStr);
                    if (showTitle) {
                        titleLinesCount += 1;
                        rHeight -= mTitleInterval;
                    } else {
                        rHeight -= mTextInterval;
                    }
                    paragraph = paragraph.substring(wordCount);
                }
                if (!showTitle && !lines.isEmpty()) {
                    // Replaces the last line gap with the paragraph gap. With text size 40, each
                    // paragraph end costs a net 20 more.
                    rHeight = rHeight - mTextPara + mTextInterval;
                }
                if (showTitle) {
                    // Same swap for the title. With title size 50, a one-line title on a 400
                    // budget leaves 400 - 50 - 50 - 25 - 50 + 25 = 250 for body text.
                    rHeight = rHeight - mTitlePara + mTitleInterval;
                    showTitle = false;
                }
            }
        } finally {
            reader.close();
        }
        // Emits the remaining lines. It also returns one empty page for a chapter with no text, so
        // callers can always index page 0.
        if (!lines.isEmpty() || pages.isEmpty()) {
            TxtPage page = new TxtPage();
            page.position = pages.size();
            page.lines = new ArrayList<>(lines);
            page.titleLines = titleLinesCount;
            pages.add(page);
        }
        return pages;
    }

    /************************** 翻页（PageView 调用） **************************/

    private boolean hasPrevChapter() {
        return isChapterListPrepare && mCurChapterPos - 1 >= 0;
    }

    private boolean hasNextChapter() {
        return isChapterListPrepare && mCurChapterPos + 1 < mChapterList.size();
    }

    private boolean canTurnPage() {
        return isChapterListPrepare && !isClose;
    }

    /** 翻到上一页，必要时进入上一章 */
    boolean prev() {
        if (!canTurnPage()) {
            return false;
        }
        if (mStatus == STATUS_FINISH && mCurPage != null && mCurPageList != null && mCurPage.position > 0) {
            mCurPage = getCurPage(mCurPage.position - 1);
            mPageView.drawCurPage();
            return true;
        }
        if (!hasPrevChapter()) {
            return false;
        }
        // Left at -1 when that chapter cannot be paged yet, so a later openChapter still shows its
        // last page.
        mPendingPage = -1;
        if (parsePrevChapter()) {
            mCurPage = getCurPage(mCurPageList.size() - 1);
            mPendingPage = 0;
        } else {
            mCurPage = new TxtPage();
        }
        mPageView.drawCurPage();
        return true;
    }

    /** 翻到下一页，必要时进入下一章 */
    boolean next() {
        if (!canTurnPage()) {
            return false;
        }
        if (mStatus == STATUS_FINISH && mCurPage != null && mCurPageList != null
                && mCurPage.position < mCurPageList.size() - 1) {
            mCurPage = getCurPage(mCurPage.position + 1);
            mPageView.drawCurPage();
            return true;
        }
        return skipNextChapter();
    }

    /**
     * Notifies the listener before indexing. Callers pass an index inside a non-null mCurPageList.
     */
    private TxtPage getCurPage(int pos) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageChange(pos);
        }
        return mCurPageList.get(pos);
    }

    /** PageView 量好尺寸后调用 */
    void prepareDisplay(int w, int h) {
        mDisplayWidth = w;
        mDisplayHeight = h;
        mVisibleWidth = mDisplayWidth - mMarginWidth * 2;
        mVisibleHeight = mDisplayHeight - mMarginHeight * 2;
        mPrePageList = null;
        mNextPageList = null;
        if (!isChapterOpen) {
            openChapter();
        } else if (mStatus == STATUS_FINISH) {
            int pos = getPagePos();
            dealLoadPageList(mCurChapterPos);
            if (mCurPageList != null) {
                mCurPage = getCurPage(Math.min(pos, mCurPageList.size() - 1));
            }
            mPageView.drawCurPage();
        }
    }

    /************************** 绘制 **************************/

    void drawPage(Bitmap bitmap) {
        // Background first, so the status bar and text are drawn over it.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mBgColor);
        drawStatus(canvas);
        drawContent(canvas);
    }

    private void drawStatus(Canvas canvas) {
        int tipMarginHeight = ScreenUtils.dpToPx(3);
        // FontMetrics.top is negative, so subtracting it places the baseline so the glyph tops sit
        // tipMarginHeight below the top edge.
        float tipTop = tipMarginHeight - mTipPaint.getFontMetrics().top;
        // 顶部：章节名
        if (isChapterListPrepare && mChapterList != null && mCurChapterPos >= 0
                && mCurChapterPos < mChapterList.size()) {
            String name = mChapterList.get(mCurChapterPos).getChaptername();
            if (name != null) {
                canvas.drawText(name, mMarginWidth, tipTop, mTipPaint);
            }
        }
        // 底部：页码、电量、时间
        float y = mDisplayHeight - mTipPaint.getFontMetrics().bottom - tipMarginHeight;
        if (mStatus == STATUS_FINISH && mCurPageList != null && mCurPage != null) {
            // Shown 1-based: position 2 of 12 pages reads "3/12".
            String percent = (mCurPage.position + 1) + "/" + mCurPageList.size();
            canvas.drawText(percent, mMarginWidth, y, mTipPaint);
        }
        // The battery frame is as wide as the text "xxx" and as tall as the tip text size, with
        // its bottom on the footer baseline at the right margin.
        int outFrameWidth = (int) mTipPaint.measureText("xxx");
        int outFrameHeight = (int) mTipPaint.getTextSize();
        int right = mDisplayWidth - mMarginWidth;
        int bottom = (int) y;
        int left = right - outFrameWidth;
        int top = bottom - outFrameHeight + ScreenUtils.dpToPx(2);
        mBatteryPaint.setStyle(Paint.Style.STROKE);
        mBatteryPaint.setStrokeWidth(1);
        canvas.drawRect(left, top, right, bottom, mBatteryPaint);
        mBatteryPaint.setStyle(Paint.Style.FILL);
        // The fill is inset 2 px and grows from the right: a frame 30 wide at level 50 gives (30 -
        // 4) * 50 / 100 = 13.
        float innerWidth = (outFrameWidth - 4) * Math.max(0, Math.min(mBatteryLevel, 100)) / 100f;
        canvas.drawRect(right - 2 - innerWidth, top + 2, right - 2, bottom - 2, mBatteryPaint);
        String time = new SimpleDateFormat(Constant.FORMAT_TIME, Locale.getDefault()).format(new Date());
        // The clock sits to the left of the battery frame, 4 dp away.
        float timeX = left - mTipPaint.measureText(time) - ScreenUtils.dpToPx(4);
        canvas.drawText(time, timeX, y, mTipPaint);
    }

    private void drawContent(Canvas canvas) {
        if (mStatus != STATUS_FINISH || mCurPage == null || mCurPage.lines == null) {
            String tip;
            if (mStatus == STATUS_ERROR) {
                tip = "加载失败(点击中间重试)";
            } else {
                tip = "正在拼命加载中...";
            }
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // top - bottom is negative, so subtracting it lowers the baseline by half the line
            // height, centring the tip vertically.
            float textHeight = fm.top - fm.bottom;
            float textWidth = mTextPaint.measureText(tip);
            canvas.drawText(tip, (mDisplayWidth - textWidth) / 2, (mDisplayHeight - textHeight) / 2, mTextPaint);
            return;
        }
        // Baseline steps mirror the budget in loadPages: a line gap plus one line height, or a
        // paragraph gap plus one line height at a paragraph end.
        float top = mMarginHeight - mTextPaint.getFontMetrics().top;
        int interval = mTextInterval + mTextSize;
        int para = mTextPara + mTextSize;
        int titleInterval = mTitleInterval + mTitleSize;
        // After the last title line, the next baseline is a title paragraph gap plus one body line
        // height below.
        int titlePara = mTitlePara + mTextSize;
        int i = 0;
        for (; i < mCurPage.titleLines; i++) {
            String line = mCurPage.lines.get(i);
            if (i == 0) {
                top += mTitlePara;
            }
            // Titles are centred across the full display width, not the visible width.
            int start = (int) (mDisplayWidth - mTitlePaint.measureText(line)) / 2;
            canvas.drawText(line, start, top, mTitlePaint);
            if (i == mCurPage.titleLines - 1) {
                top += titlePara;
            } else {
                top += titleInterval;
            }
        }
        for (; i < mCurPage.lines.size(); i++) {
            String line = mCurPage.lines.get(i);
            // The paragraph marker is stripped before drawing and only chooses the next step.
            canvas.drawText(line.replace("\n", ""), mMarginWidth, top, mTextPaint);
            if (line.endsWith("\n")) {
                top += para;
            } else {
                top += interval;
            }
        }
    }

    /** 一页：页码和各行文字，前 titleLines 行是标题 */
    static class TxtPage {
        int position;
        int titleLines;
        List<String> lines;
    }

    /**
     * From the shown code, onPageChange fires from getCurPage before each page switch, and
     * onChapterChange with onPageCountChange fire together whenever a chapter is paged or swapped
     * in.
     */
    public interface OnPageChangeListener {
        /**
         * 作用：章节切换的时候进行回调
         */
        void onChapterChange(int pos);

        /**
         * 作用：请求加载章节内容
         */
        void requestChapters(List<BookChapterModel> requestChapters);

        /**
         * 作用：章节目录加载完成时候回调
         */
        void onCategoryFinish(List<BookChapterModel> chapters);

        /**
         * 作用：章节页码数量改变之后的回调
         */
        void onPageCountChange(int count);

        /**
         * 作用：当页面改变的时候回调
         */
        void onPageChange(int pos);
    }
}
