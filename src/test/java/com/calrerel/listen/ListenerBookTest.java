package com.calrerel.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.common.MyApplication;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.http.Msgs;
import com.calrerel.event.ListenerBookEvent;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.ListenerBookActivity;
import com.calrerel.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * J14, listening to book 2 (chapters 201-203) against the server replacement. The utterances the
 * speech stand-in finished are seen as the ListenerBookEvents MessageListener posts (utteranceId
 * "chapterid_piece"). This subscriber hears each first, on the engine's thread, and can hold the
 * engine there, so the screen is checked at a known utterance.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenerBookTest {

    private static int port;

    private final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());
    private volatile String holdAt;
    private final Semaphore gate = new Semaphore(0);

    @BeforeClass
    public static void startServer() throws Exception {
        port = TestServer.start();
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onSpoken(ListenerBookEvent event) throws InterruptedException {
        spoken.add(event.getUtteranceId());
        if (event.getUtteranceId().equals(holdAt)) gate.tryAcquire(20, TimeUnit.SECONDS);
    }

    /** Lets the held utterance's event go on and holds at the next one. */
    private void holdNext(String id) {
        holdAt = id;
        gate.release();
    }

    /**
     * Ends the screen (the engine stops), then lets the held event go on: it still reaches
     * EventBus's main-thread queue, which is run here, since a queue left waiting when the test's
     * looper is reset would keep every later MAIN event from being delivered.
     */
    private void close(ActivityController<ListenerBookActivity> controller) throws InterruptedException {
        controller.destroy();
        EventBus.getDefault().unregister(this);
        holdAt = null;
        gate.release(10);
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitSpoken(String id) throws InterruptedException {
        for (int i = 0; i < 500 && !spoken.contains(id); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(spoken.toString(), spoken.contains(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listensFromTheChapterOnAndFollowsTheChosenChapterAndVoice() throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + port + "/app/ArticleCatalog")
                .post(new FormBody.Builder().add("bookid", "2").build()).build()).execute().body().string();
        Gson gson = new Gson();
        List<BookChapterModel> chapters = gson.fromJson(gson.fromJson(body, JsonObject.class).get("data"),
                new TypeToken<List<BookChapterModel>>() {}.getType());
        ReadSettingManager.getInstance().setSharedBookVoiceSize(5);
        ReadSettingManager.getInstance().setSharedBookVoice(0);
        BookModel book = new BookModel();
        book.setBookid(2);
        // As ReadActivity's "听书" starts it, on the second chapter.
        MyApplication.nowChapters = chapters;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListenerBookActivity.class)
                .putExtra("bookModel", book).putExtra("position", 1);

        EventBus.getDefault().register(this);
        holdAt = "203_0";
        ActivityController<ListenerBookActivity> controller = Robolectric.buildActivity(ListenerBookActivity.class, intent);
        try {
            ListenerBookActivity activity = controller.setup().get();
            TextView title = activity.findViewById(R.id.listener_title);
            RecyclerView list = activity.findViewById(R.id.listener_recyclerView);

            // Chapter 202 from its first piece on, each piece after the one before, then chapter 203.
            waitSpoken("203_0");
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < spoken.size() - 1; i++) expected.add("202_" + i);
            expected.add("203_0");
            assertEquals(expected, spoken);
            assertTrue(spoken.toString(), spoken.size() > 3);
            assertEquals("第三章 断剑重铸", title.getText().toString());
            TextView row = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.listener_item_name);
            assertEquals(activity.getResources().getColor(R.color.red), row.getCurrentTextColor());

            // Speed + and the second voice while 203_0 is spoken: both kept, and 203_0 is said again.
            activity.findViewById(R.id.listener_voice_set).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("BookVoiceDialogFragment");
            assertEquals("5", ((TextView) dialog.getView().findViewById(R.id.listener_book_size)).getText().toString());
            dialog.getView().findViewById(R.id.listener_book_add).performClick();
            dialog.getView().findViewById(R.id.listener_book_rb2).performClick();
            assertEquals(6, ReadSettingManager.getInstance().getBookVoiceSize());
            assertEquals(1, ReadSettingManager.getInstance().getBookVoice());
            int before = spoken.size();
            holdNext("203_1");
            waitSpoken("203_1");
            assertEquals(Arrays.asList("203_0", "203_1"), spoken.subList(before, spoken.size()));
            dialog.getView().findViewById(R.id.listener_book_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Tapping the first chapter reads it from its start.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            before = spoken.size();
            holdNext("201_1");
            waitSpoken("201_1");
            assertEquals(Arrays.asList("203_1", "201_0", "201_1"), spoken.subList(before - 1, spoken.size()));
            assertEquals("第一章 山门初雪", title.getText().toString());
        } finally {
            close(controller);
        }
    }

    /** A saved chapter file is read instead of the server; a long sentence goes in parts of at most 200. */
    @Test
    public void savedChapterIsSpokenInPiecesTheEngineTakes() throws Exception {
        StringBuilder text = new StringBuilder("\u3000\u3000");
        for (int i = 0; i < 450; i++) text.append('字');
        text.append("。”\n\u3000\u3000好。\n");
        FileUtils.setFileSelf(Msgs.bookPath + "/99");
        FileUtils.setChapterContent(Msgs.bookPath + "/99/9901.bb", text.toString());
        FileUtils.setChapterContent(Msgs.bookPath + "/99/9902.bb", "好。");
        MyApplication.nowChapters = new Gson().fromJson("[{bookid:99,chapterid:9901,chaptername:a},"
                + "{bookid:99,chapterid:9902,chaptername:b}]", new TypeToken<List<BookChapterModel>>() {}.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListenerBookActivity.class).putExtra("position", 0);

        EventBus.getDefault().register(this);
        holdAt = "9902_0";
        ActivityController<ListenerBookActivity> controller = Robolectric.buildActivity(ListenerBookActivity.class, intent);
        try {
            controller.setup();
            waitSpoken("9902_0");
            assertEquals(Arrays.asList("9901_0", "9901_1", "9901_2", "9901_3", "9902_0"), spoken);
        } finally {
            close(controller);
        }
    }
}
