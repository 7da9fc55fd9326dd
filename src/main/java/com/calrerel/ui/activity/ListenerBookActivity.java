package com.calrerel.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.calrerel.R;
import com.calrerel.baidu.MessageListener;
import com.calrerel.common.MyApplication;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.event.ListenerBookEvent;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookContentModel;
import com.calrerel.model.book.ContentMsg;
import com.calrerel.model.book.ContentMsgResult;
import com.calrerel.ui.adapter.voice.ListenerChapterAdapter;
import com.calrerel.ui.dialog.BookVoiceDialogFragment;
import com.calrerel.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 听书: speaks the book from the chapter "position" on, one piece (a sentence or a short part of
 * one) at a time, and goes on with the next chapter at the end of one. The chapter list comes
 * through MyApplication.nowChapters; the chapter being read is the title and the red row.
 */
public class ListenerBookActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Longest piece given to the engine in one speak call; the engine takes at most 1024 GBK
     * bytes (about 512 Chinese characters) per call.
     */
    private static final int MAX_PIECE = 200;
    private static final String SENTENCE_END = "。！？；!?;\n";
    private static final String CLOSING = "”’」』）)\"";

    /**
     * Speaker sent to the engine for the voice index saved by BookVoiceDialogFragment (the same
     * ids as its radio buttons).
     */
    private static final int[] VOICE_IDS = {0, 3, 5};

    private ImageButton imageBtn_back;
    private TextView tv_title;
    private TextView tv_voice_set;
    private RecyclerView recyclerView;
    private ListenerChapterAdapter chapterAdapter;

    private List<BookChapterModel> chapterModels = new ArrayList<>();
    /**
     * Chapter being read.
     */
    private int position;
    /**
     * Pieces of the chapter being read, null while its text is loading.
     */
    private List<String> pieces;
    /**
     * Piece being spoken; equal to pieces.size() once the chapter is done.
     */
    private int piece;

    private SpeechSynthesizer speechSynthesizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listener_book);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).init();
        position = getIntent().getIntExtra("position", 0);
        chapterModels.addAll(MyApplication.nowChapters);

        speechSynthesizer = SpeechSynthesizer.getInstance();
        speechSynthesizer.setContext(this);
        speechSynthesizer.setSpeechSynthesizerListener(new MessageListener(this));
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED,
                String.valueOf(ReadSettingManager.getInstance().getBookVoiceSize()));
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,
                String.valueOf(VOICE_IDS[ReadSettingManager.getInstance().getBookVoice()]));
        speechSynthesizer.initTts(TtsMode.ONLINE);

        imageBtn_back = findViewById(R.id.listener_back);
        tv_title = findViewById(R.id.listener_title);
        tv_voice_set = findViewById(R.id.listener_voice_set);
        recyclerView = findViewById(R.id.listener_recyclerView);
        chapterAdapter = new ListenerChapterAdapter(this, chapterModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(chapterAdapter);

        imageBtn_back.setOnClickListener(this);
        tv_voice_set.setOnClickListener(this);
        chapterAdapter.setChapterListener(new ListenerChapterAdapter.OnClickChapterListener() {
            @Override
            public void onClickChapter(View v) {
                startChapter(recyclerView.getChildAdapterPosition(v));
            }
        });

        EventBus.getDefault().register(this);
        startChapter(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.listener_back:
                finish();
                break;
            case R.id.listener_voice_set:
                new BookVoiceDialogFragment().show(getSupportFragmentManager(), "BookVoiceDialogFragment");
                break;
            default:
                break;
        }
    }

    /**
     * Called by BookVoiceDialogFragment with the saved speed (1 to 9) and the speaker id. The
     * piece being spoken starts again with them.
     */
    public void setBookVoice(int speed, int voiceId) {
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf(speed));
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, String.valueOf(voiceId));
        if (pieces != null && piece < pieces.size()) {
            speechSynthesizer.stop();
            speakPiece();
        }
    }

    /**
     * Stops what is spoken, shows chapter pos as the one being read and reads it from its start:
     * from its file if the reader saved it, else from the server.
     */
    private void startChapter(int pos) {
        speechSynthesizer.stop();
        position = pos;
        pieces = null;
        piece = 0;
        BookChapterModel chapter = chapterModels.get(position);
        tv_title.setText(chapter.getChaptername());
        chapterAdapter.setPosition(position);
        chapterAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(position);

        String path = Msgs.bookPath + "/" + chapter.getBookid() + "/" + chapter.getChapterid() + ".bb";
        if (FileUtils.isFileSave(path)) {
            speakChapter(readChapterFile(path));
        } else {
            getChapterContent(chapter);
        }
    }

    private void speakChapter(String text) {
        pieces = splitText(text);
        piece = 0;
        speakPiece();
    }

    private void speakPiece() {
        if (piece < pieces.size()) {
            speechSynthesizer.speak(pieces.get(piece), utteranceId());
        } else if (position + 1 < chapterModels.size()) {
            startChapter(position + 1);
        }
    }

    /**
     * "chapterid_piece", e.g. 202_0 for the first piece of chapter 202.
     */
    private String utteranceId() {
        return chapterModels.get(position).getChapterid() + "_" + piece;
    }

    /**
     * MessageListener posts this from the engine's thread when an utterance has been spoken; only
     * the piece being spoken moves the reading on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechFinish(ListenerBookEvent event) {
        if (event.isFinish() && pieces != null && piece < pieces.size()
                && utteranceId().equals(event.getUtteranceId())) {
            piece++;
            speakPiece();
        }
    }

    /**
     * Sentences (with their closing quotes), each cut into parts of at most MAX_PIECE characters;
     * blank ones are left out.
     */
    private static List<String> splitText(String text) {
        List<String> result = new ArrayList<>();
        int start = 0;
        int length = text.length();
        while (start < length) {
            int end = start;
            while (end < length && SENTENCE_END.indexOf(text.charAt(end)) < 0) {
                end++;
            }
            while (end < length && (SENTENCE_END.indexOf(text.charAt(end)) >= 0
                    || CLOSING.indexOf(text.charAt(end)) >= 0)) {
                end++;
            }
            String sentence = text.substring(start, end).replace('\u3000', ' ').trim();
            for (int i = 0; i < sentence.length(); i += MAX_PIECE) {
                result.add(sentence.substring(i, Math.min(sentence.length(), i + MAX_PIECE)));
            }
            start = end;
        }
        return result;
    }

    private String readChapterFile(String path) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * Asks the server for the chapter's text (app/ArticleContent, as the reader does) and reads it
     * if that chapter is still the one chosen when the answer comes.
     */
    private void getChapterContent(final BookChapterModel chapter) {
        final Gson json = new Gson();
        HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
            @Override
            public void handleResult(String result) {
                ContentMsgResult msg = new ContentMsgResult();
                try {
                    msg = json.fromJson(result, ContentMsgResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (msg.getState() == 200) {
                    ContentMsg msgs = json.fromJson(json.toJson(msg.getData()), ContentMsg.class);
                    List<BookContentModel> contentModels = json.fromJson(json.toJson(msgs.getA()),
                            new TypeToken<List<BookContentModel>>() {}.getType());
                    if (contentModels != null && contentModels.size() > 0 && contentModels.get(0) != null) {
                        final String content = contentModels.get(0).getContent();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed() && pieces == null
                                        && chapterModels.get(position).getChapterid() == chapter.getChapterid()) {
                                    speakChapter(content);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void connectError() {

            }

            @Override
            public void timeoutException() {

            }

            @Override
            public void unKnown() {

            }
        });
        httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_CONTENT, "bookid",
                chapter.getBookid(), "chapterid", String.valueOf(chapter.getChapterid()), "", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        speechSynthesizer.release();
    }
}
