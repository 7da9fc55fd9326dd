/*
 * Gives the base PageLoader chapter text from a .bb file under Msgs.bookPath/<bookid>/ or, when
 * that file is absent, from the in-memory MyApplication.contentModels list. refreshChapterList
 * fills mChapterList from the reading model, which the range methods index into, and sets
 * isChapterListPrepare, which saveRecord checks. After each parse, the loader asks
 * mPageChangeListener to fetch chapters near mCurChapterPos that hasChapterData cannot find in
 * either source. saveRecord stores the reading position in the history table, and also in the
 * shelf table when the book is shelved, and only the shelved case posts a shelf refresh.
 */
package com.calrerel.ui.view.page;

import com.calrerel.common.MyApplication;
import com.calrerel.db.AppDataBase;
import com.calrerel.db.BookReadDB;
import com.calrerel.db.BookReadDB_Table;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.event.ShelfRefreshEvent;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookContentModel;
import com.calrerel.model.book.BookReadingModel;
import com.calrerel.utils.FileUtils;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 联网版页面加载器
 */
public class NetPageLoader extends PageLoader {

    public NetPageLoader(PageView pageView, BookReadingModel bookModel) {
        super(pageView, bookModel);
    }

    @Override
    public void refreshChapterList() {
        // Without a chapter list from the reading model nothing changes, and the prepared flag
        // keeps its old value.
        if (mReadingModel.getChapterModels() == null) return;

        mChapterList = mReadingModel.getChapterModels();
        // saveRecord writes nothing to the database until this flag is set.
        isChapterListPrepare = true;

        // 目录加载完成的回调
        if (mPageChangeListener != null) {
            mPageChangeListener.onCategoryFinish(mChapterList);
        }

        // The chapter is opened only when none is open, so calling refresh again does not reopen
        // it.
        if (!isChapterOpen()) {
            openChapter();
        }

    }

    @Override
    protected BufferedReader getChapterReader(BookChapterModel chapter) throws Exception {
        BufferedReader reader;
        // Downloaded chapters live at <bookPath>/<bookid>/<chapterid>.bb; hasChapterData builds
        // the same path.
        String path = Msgs.bookPath + "/" + chapter.getBookid() + "/" + chapter.getChapterid() + ".bb";
        if (FileUtils.isFileSave(path)) {
            File file = new File(path);
            // FileReader decodes with the platform default charset, as getBytes does below, so
            // both sources are read with the same encoding.
            InputStreamReader isr = new FileReader(file);
            reader = new BufferedReader(isr);
        } else {
            InputStreamReader isr = null;
            // Takes the first in-memory entry whose chapter id matches. These are the same two
            // sources hasChapterData checks, in the same order.
            for (BookContentModel contentModel : MyApplication.contentModels) {
                if (contentModel.getChapterid() == chapter.getChapterid()) {
                    String content = contentModel.getContent();
                    ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes());// 把字符串变成inputstream
                    isr = new InputStreamReader(bais);
                    break;
                }
            }
            reader = new BufferedReader(isr);
        }

        return reader;
    }

    /**
     * 检查是否下载
     */
    @Override
    protected boolean hasChapterData(BookChapterModel chapter) {
        String path = Msgs.bookPath + "/" + chapter.getBookid() + "/" + chapter.getChapterid() + ".bb";
        if (FileUtils.isFileSave(path)) {
            return true;
        }
        // Any exception while scanning the in-memory list is printed, and the chapter then counts
        // as not available.
        try {
            for (BookContentModel contentModel : MyApplication.contentModels) {
                if (contentModel.getChapterid() == chapter.getChapterid()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 章节解析
     */
    @Override
    boolean parsePrevChapter() {
        // The value from super is returned unchanged. The extra load depends only on mStatus after
        // parsing: STATUS_FINISH loads the neighbour, STATUS_LOADING reloads around the current
        // chapter.
        boolean hasPages = super.parsePrevChapter();

        // 加载上一章
        if (mStatus == STATUS_FINISH) {
            loadPrevChapter();
        }
        // 重新加载当前章及前后章
        else if (mStatus == STATUS_LOADING) {
            loadCurrentChapter();
        }

        return hasPages;
    }

    @Override
    boolean parseCurChapter() {
        // Only STATUS_LOADING triggers a fetch here; unlike the neighbour parses, a finished
        // current chapter requests nothing more.
        boolean hasPages = super.parseCurChapter();

        // 加载当前章
        if (mStatus == STATUS_LOADING) {
            loadCurrentChapter();
        }

        return hasPages;
    }

    @Override
    boolean parseNextChapter() {
        boolean hasPages = super.parseNextChapter();

        // 加载下一章
        if (mStatus == STATUS_FINISH) {
            loadNextChapter();
        }
        // 重新加载当前章及前后章
        else if (mStatus == STATUS_LOADING) {
            loadCurrentChapter();
        }

        return hasPages;
    }

    /**
     * 加载上一章数据
     */
    private void loadPrevChapter() {
        if (mPageChangeListener != null) {
            // Requests the window from two chapters back up to the current one, with each step
            // clamped at 0. Position 5 asks for 3 to 5, position 1 for 0 to 1, and position 0 for
            // 0 only.
            int prevChapter = mCurChapterPos;
            int end = prevChapter;
            prevChapter = prevChapter - 1 >= 0 ? prevChapter - 1 : 0;
            prevChapter = prevChapter - 1 >= 0 ? prevChapter - 1 : 0;
            requestChapters(prevChapter, end);
        }
    }

    /**
     * 加载前一章、当前章和后一章的数据
     */
    private void loadCurrentChapter() {
        if (mPageChangeListener != null) {
            int current = mCurChapterPos;
            int end;

            end = mCurChapterPos;
            // The end is one past the current chapter, capped at the last index. With 10 chapters,
            // position 4 gives 5 and position 9 stays 9.
            end = end + 1 < mChapterList.size() ? end + 1 : mChapterList.size() - 1;

            // 如果当前是第一个Chapter，则只下载当前章和后一章。
            if (current == 0) {
                // The start is one before the current chapter, except at 0. So position 0 requests
                // 0 to 1 and position 4 requests 3 to 5.
                current = 0;
            } else {
                current = current - 1;
                current = current >= 0 ? current : 0;
            }

            // 调用回调
            requestChapters(current, end);
        }
    }

    /**
     * 预加载下一章
     */
    private void loadNextChapter() {
        if (mPageChangeListener != null) {
            // 提示加载后一章
            int begin = mCurChapterPos + 1;
            // Targets the two chapters after the current one.
            int end = begin + 1;

            // 判断是否大于最后一章
            if (begin >= mChapterList.size()) {
                // Nothing is requested when the current chapter is the last one.
                return;
            }

            // Only an end beyond the list size is pulled back here. An end equal to the size, as
            // when position 8 of 10 gives 9 to 10, is clamped to 9 by requestChapters.
            end = end > mChapterList.size() ? mChapterList.size() - 1 : end;

            requestChapters(begin, end);
        }
    }

    /**
     * 提示加载章节内容
     */
    private void requestChapters(int begin, int end) {
        // 检查是否到达顶部
        begin = begin >= 0 ? begin : 0;
        // 检查是否到达尾部
        end = end < mChapterList.size() ? end : mChapterList.size() - 1;
        // 创建一个空的等待List
        List<BookChapterModel> waitRequestChapters = new ArrayList<>();
        // Both ends are included, so begin 3 and end 5 checks three chapters.
        for (int i = begin; i <= end; ++i) {
            BookChapterModel bookChapterModel = mChapterList.get(i);
            // 已有本地或内存数据，则不需要进行请求
            if (!hasChapterData(bookChapterModel)) {
                waitRequestChapters.add(bookChapterModel);
            }
        }
        // 有未缓存的章节时请求加载
        if (!waitRequestChapters.isEmpty()) {
            // mPageChangeListener is not checked here; each of the three callers reaches this
            // method only after confirming it is non-null.
            mPageChangeListener.requestChapters(waitRequestChapters);
        }
    }

    @Override
    public void saveRecord() throws Exception {
        // The base record is saved first. The database writes below run only when the reading
        // model has a prepared, non-empty chapter list.
        super.saveRecord();
        if ((mReadingModel != null) && isChapterListPrepare && mReadingModel.getChapterModels().size() > 0) {
            mReadingModel.getBookModel().setRead(true);
            mReadingModel.getBookModel().setChapter(getChapterPos());
            // The shelf update, the history update and the history insert all share this one
            // timestamp; it is final because the async transaction captures it.
            final long time = System.currentTimeMillis();
            // The shelf row is only updated when the book is already shelved; this method never
            // adds a shelf row.
            BookShelfDB db = SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.bookId.eq(mReadingModel.getBookModel().getBookid())).querySingle();
            if (db != null) {
                SQLite.update(BookShelfDB.class)
                        .set(BookShelfDB_Table.lastReadTime.eq(time),
                                BookShelfDB_Table.chapter.eq(getChapterPos()),
                                BookShelfDB_Table.pageNum.eq(getPagePos()),
                                BookShelfDB_Table.isRead.eq(true),
                                BookShelfDB_Table.isUpdate.eq(false),
                                BookShelfDB_Table.lastReadChapter.eq(mReadingModel.getChapterModels()
                                        .get(getChapterPos()).getChaptername()))
                        .where(BookShelfDB_Table.bookId.eq(mReadingModel.getBookModel().getBookid()))
                        .execute();
                if (MyApplication.bookShelfModels.size() > 0) {
                    // Removing and then adding moves the book to the end of the in-memory shelf
                    // list, or appends it if no equal entry was found; an empty list is left
                    // untouched.
                    MyApplication.bookShelfModels.remove(mReadingModel.getBookModel());
                    MyApplication.bookShelfModels.add(mReadingModel.getBookModel());
                }
                EventBus.getDefault().post(new ShelfRefreshEvent(true));
            }
            BookReadDB readDb = SQLite.select().from(BookReadDB.class).where(BookReadDB_Table.bookId.eq(mReadingModel.getBookModel().getBookid())).querySingle();
            if (readDb == null) {
                // A new history row is inserted in a DBFlow async transaction, so its chapter and
                // page positions are read when the transaction runs rather than at this call. The
                // update branch below runs synchronously.
                FlowManager.getDatabase(AppDataBase.class).beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        BookReadDB dataBase = new BookReadDB();
                        dataBase.setBookId(mReadingModel.getBookModel().getBookid());
                        dataBase.setAuthor(mReadingModel.getBookModel().getAutor());
                        dataBase.setChapter(getChapterPos());
                        dataBase.setPageNum(getPagePos());
                        dataBase.setLastChapter(mReadingModel.getBookModel().getLastchapter());
                        dataBase.setLastReadChapter(mReadingModel.getChapterModels().size() > 0 ? mReadingModel.getChapterModels()
                                .get(getChapterPos()).getChaptername() : "...记录失败");
                        dataBase.setLastReadTime(time);
                        dataBase.setLastTime(mReadingModel.getBookModel().getLasttime());
                        dataBase.setBookName(mReadingModel.getBookModel().getBookname());
                        dataBase.setGender(mReadingModel.getBookModel().getGender());
                        dataBase.setIntroduction(mReadingModel.getBookModel().getIntroduction());
                        dataBase.setSortId(mReadingModel.getBookModel().getSortid());
                        dataBase.setType(mReadingModel.getBookModel().getType());
                        dataBase.setStatus(mReadingModel.getBookModel().getStatus());
                        dataBase.setUrl(mReadingModel.getBookModel().getImage());
                        dataBase.setRead(true);
                        dataBase.save(databaseWrapper);
                    }
                }).build().execute();
            } else {
                SQLite.update(BookReadDB.class)
                        .set(BookReadDB_Table.chapter.eq(getChapterPos()),
                                BookReadDB_Table.pageNum.eq(getPagePos()),
                                BookReadDB_Table.lastReadTime.eq(time),
                                BookReadDB_Table.lastTime.eq(mReadingModel.getBookModel().getLasttime()),
                                BookReadDB_Table.lastReadChapter.eq(mReadingModel.getChapterModels()
                                        .get(getChapterPos()).getChaptername()),
                                BookReadDB_Table.isRead.eq(true))
                        .where(BookReadDB_Table.bookId.eq(mReadingModel.getBookModel().getBookid()))
                        .execute();
            }
        }
    }
}
