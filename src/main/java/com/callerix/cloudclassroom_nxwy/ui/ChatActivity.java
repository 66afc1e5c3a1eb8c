/*
 * Shows one conversation, chosen by the "uuid" extra, as a bottom-anchored list built from
 * database rows and from JSON files downloaded from the server. On start it loads from the server
 * (mode 1) when the network is up, or reads stored rows when it is not. It then schedules a poll
 * every 5 seconds (mode 0), whose file goes through the handler to mergeMessages. A send (mode 2)
 * posts the typed text and merges the file that comes back the same way, and pulling from the top
 * reads pageSize more stored rows. The messages list is shared by all these paths, and each one
 * sorts it by ChatTimeComparator before giving it to the adapter.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.adapter.ChatAdapter;
import com.callerix.cloudclassroom_nxwy.bean.Chat;
import com.callerix.cloudclassroom_nxwy.bean.ChatTimeComparator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView refreshList;
    private ListView listView;
    private ChatAdapter adapter;
    /**
     * Rows read per stored page; each pull-to-refresh asks the database for the current count plus
     * this, so 20 shown rows become a read of 40.
     */
    private int pageSize = 20;
    private String uuid;
    /**
     * Holds the text of the latest send, because requestChat's mode 2 reads it as the content and
     * onFailure writes it back into the edit box.
     */
    private String inputText;
    private EditText inputEdit;
    private FrameLayout progressLayout;
    /**
     * The id sent to the server: for loads and polls it is what dbHelper.findFirstChatId returns,
     * and for a send it is the id of the last shown row, or 0 when the list is empty.
     */
    private int lastId;
    private TimerTask refreshTask;
    /**
     * True while the list's last row is on screen; mergeMessages keeps the list pinned to the
     * newest row only while this holds.
     */
    private boolean autoScroll;
    private InputMethodManager inputMethodManager;
    /**
     * The rows the adapter shows; loads replace it with a new list from dbHelper, mergeMessages
     * edits it in place, and each change ends with adapter.setChats.
     */
    private List<Chat> messages = new ArrayList<Chat>();
    /**
     * One Timer lives as long as the screen: onStart schedules a fresh task on it and onDestroy
     * cancels it.
     */
    private final Timer timer = new Timer();

    /**
     * Only what == 200 is handled. It is posted by the timer-driven poll (mode 0) when its
     * download succeeds, and it merges the file that poll wrote, carried in msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                mergeMessages((String) msg.obj, 200);
            }
        }
    };

    /**
     * Every requestChat call sets this: Mychat.json for sends (mode 2), and Hchat.json for first
     * loads and polls. Each request's callbacks read the path it set, not this field.
     */
    String jsonPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The soft keyboard stays hidden until the user taps the input box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The conversation key, sent as relation_id and used to pick stored rows.
        uuid = getIntent().getStringExtra("uuid");
        initViews();
    }

    private void initViews() {
        TextView tv = (TextView)findViewById(R.id.tv_title);
        ImageView ivBack = (ImageView)findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tv.setText(getIntent().getStringExtra("name"));
        progressLayout = (FrameLayout)findViewById(R.id.pd);
        ImageView ivSend = (ImageView)findViewById(R.id.iv_send);
        ivSend.setOnClickListener(this);
        inputEdit = (EditText)findViewById(R.id.et_sendmessage);
        inputEdit.setOnClickListener(this);

        refreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        listView = refreshList.getRefreshableView();
        // Always-scroll transcript mode moves the list to its end when rows are added;
        // LoadMoreTask and mergeMessages switch to normal mode when the reader's place must be
        // kept.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        autoScroll = true;
        adapter = new ChatAdapter(this,messages,realName);
        listView.setAdapter(adapter);
        // Only the top edge can be pulled, which loads older stored history.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Every scroll event puts always-scroll mode back, undoing a normal mode set by
                // LoadMoreTask or mergeMessages.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                // The bottom is in view when the first visible index plus the visible count
                // reaches the total, e.g. 5 + 10 = 15 rows; an empty list gives 0 + 0 = 0, so it
                // counts as at the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    autoScroll = true;
                } else {
                    autoScroll = false;
                }
            }
        });

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                new LoadMoreTask().execute();

            }
        });
    }

    /**
     * Runs one pull-to-refresh: a pause off the main thread, then onPostExecute reads a larger
     * page from the database and keeps the reader near the rows that were on top.
     */
    class LoadMoreTask extends AsyncTask<Void, Void, Integer> {

        /**
         * 等待后切换列表滚动模式
         */
        @Override
        protected Integer doInBackground(Void... params) {

            try {
                // The one-second pause sits between the pull gesture and the reload.
                Thread.sleep(1000);
                // Normal mode stops the reload below from jumping the list to its end.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            } catch (InterruptedException e) {
            }

            // 0 is the only value returned, so loadComplete takes its reload branch each time.
            return 0;
        }

        /**
         * 更新完成
         */
        @Override
        protected void onPostExecute(Integer result) {

            loadComplete(result);

        }

        /**
         * 加载数据
         */
        protected void loadComplete(Integer result) {
            if(result == 0){

                int oldSize = messages.size();

                // The whole page is read again, one page larger, and replaces the list.
                messages = dbHelper.findChats(oldSize + pageSize, uuid);
                Collections.sort(messages, new ChatTimeComparator());
                adapter.setChats(messages);
                int newSize = messages.size();
                // After the read, the older rows come first, so newSize - oldSize - 1 is the
                // newest of them; e.g. going from 20 to 40 rows puts index 19, the row just above
                // the former first row, at the top.
                listView.setSelectionFromTop(newSize - oldSize - 1, 0);
                super.onPostExecute(result);

            }
            // The pull spinner ends in every case.
            refreshList.onRefreshComplete();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(httpUtils.isNetworkAvailable()){
            // The server request starts from this stored id.
            lastId = dbHelper.findFirstChatId(uuid + "");
            // The dialog stays up until either callback of the mode 1 request dismisses it.
            loadingDialog.show();
            requestChat(lastId, 1);
        }else{
            // Offline, pageSize stored rows are read, sorted and shown with the last one selected,
            // so the newest sits at the bottom.
            messages = dbHelper.findChats(pageSize, uuid);
            Collections.sort(messages, new ChatTimeComparator());
            adapter.setChats(messages);
            listView.setSelection(messages.size() - 1);
        }
        // A new task is made on each start because a cancelled TimerTask cannot be scheduled
        // again, and onStop cancels this one.
        refreshTask = new TimerTask() {

            public void run() {
                // This runs on the Timer's thread; the poll's result comes back through the
                // request callback and the handler.
                lastId = dbHelper.findFirstChatId(uuid + "");
                requestChat(lastId, 0);

            }
        };
        // First poll 5 seconds after start, then every 5 seconds.
        timer.schedule(refreshTask, 5000, 5000);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                // The keyboard is hidden before the screen closes.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                this.finish();
                break;
            case R.id.iv_send:
                // Stored in the field rather than passed on, since requestChat and its failure
                // callback read inputText.
                inputText = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(inputText)) { // 执行发送消息
                    // The progress stays visible until mergeMessages or onFailure hides it.
                    progressLayout.setVisibility(View.VISIBLE);
                    inputEdit.setText("");
                    // A send carries the id of the newest row in the list, or 0 when there are no
                    // rows.
                    if (messages.size() > 0) {
                        Chat c = messages.get(messages.size() - 1);
                        lastId = c.getId();
                    } else {
                        lastId = 0;
                    }
                    requestChat(lastId, 2);
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The poll stops while the screen is away; onStart schedules a new one on return.
        refreshTask.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshTask.cancel();
        // The poll's timer thread ends with the screen.
        timer.cancel();
    }

    // mode: 0 定时刷新, 1 首次加载, 2 发送消息
    public void requestChat(final int id, final int mode) {
        // The mode picks the endpoint, the body fields and the file the reply is written to.
        RequestParams params = new RequestParams();
        String url = "";
        // A send posts the sender's user id and the text together with the conversation and the
        // last id.
        if (mode == 2) { // 发送消息
            params.addBodyParameter("relation_id", "" + uuid);
            params.addBodyParameter("user_id", "" + userId);
            params.addBodyParameter("content", inputText);
            params.addBodyParameter("id", "" + id);
            url = "https://classroom.example/tm/device/chat!submit.do";
            // Sends write to their own file; loads and polls write to Hchat.json.
            jsonPath = MyApplication.getUserJsonDir() + "/Mychat.json";
        } else {
            params.addBodyParameter("relation_id", "" + uuid);
            params.addBodyParameter("id", "" + id);
            params.addBodyParameter("count", "9999999");
            params.addBodyParameter("type", "2");
            url = "https://classroom.example/tm/device/chat.do";
            jsonPath = MyApplication.getUserJsonDir() + "/Hchat.json";
        }
        final String path = jsonPath;
        // The reply body is saved to path, and onSuccess then reads the reply from that file.
        httpUtils.getHttpUtils().download(HttpRequest.HttpMethod.POST, url, path, params, false,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        // A poll hands its file to the handler as message 200, which merges it.
                        if (mode == 0) {
                            handler.sendMessage(handler.obtainMessage(200, path));
                        } else if (mode == 1) {

                            // The first load stores the file's chats in the database, then reads
                            // pageSize rows back so the list comes from stored rows, and selects
                            // the last one.
                            dataHelper.saveChats(path, dbHelper, uuid);
                            messages = dbHelper.findChats(pageSize, uuid);
                            Collections.sort(messages, new ChatTimeComparator());
                            adapter.setChats(messages);
                            ChatActivity.this.listView.setSelection(messages.size() - 1);

                        } else if (mode == 2) { // 发送消息后刷新

                            // After a send, the reply is merged into the shown list like a poll
                            // result.
                            mergeMessages(path, 2);
                        }

                        // Every mode ends the pull spinner and dismisses the loading dialog here.
                        refreshList.onRefreshComplete();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        loadingDialog.dismiss();
                        // A failed send hides its progress and gives the text back to retry.
                        progressLayout.setVisibility(View.GONE);
                        if (mode == 2) {
                            inputEdit.setText(inputText);
                        }
                        // Only the first load falls back to the stored rows; a failed poll or send
                        // leaves the shown list, and the history loaded into it, as it is.
                        if (mode == 1) {
                            messages = dbHelper.findChats(pageSize, uuid);
                            Collections.sort(messages, new ChatTimeComparator());
                            adapter.setChats(messages);
                            listView.setSelection(messages.size() - 1);
                        }

                    }
                });
    }

    /**
     * Applies one downloaded file to messages in place: it drops rows whose ids are in the file's
     * deleted list, appends file chats not already present, then sorts and refreshes the adapter
     * only when a case below is met. Both callers, the poll handler and the send callback, get the
     * progress hidden here.
     */
    public void mergeMessages(String jsonPath, int mode) {
        progressLayout.setVisibility(View.GONE);
        List<Chat> updates = dataHelper.parseChats(jsonPath, dbHelper, uuid);
        int[] deletedIds = dataHelper.parseDeletedChatIds(jsonPath, dbHelper);
        // The sizes before deletion (oldSize), after deletion (midSize) and after additions
        // (newSize) decide below whether the adapter is refreshed.
        int oldSize = messages.size();
        int deletedCount = 0, addedCount = 0;
        if (deletedIds != null) {
            for (int i = 0; i < messages.size(); i++) {
                Chat chat = messages.get(i);
                int id = chat.getId();
                for (int j = 0; j < deletedIds.length; j++) {
                    if (id == deletedIds[j]) {
                        messages.remove(i);
                        // Stepping back re-checks index i, which now holds the row that followed
                        // the removed one; e.g. removing index 3 of 10 moves the old index 4 to 3.
                        i--;
                        deletedCount++;
                        break;
                    }
                }
            }
        }
        // The size after deletions and before additions.
        int midSize = messages.size();
        if (updates != null) {
            for (int i = 0; i < updates.size(); i++) {
                Chat update = updates.get(i);
                // contains relies on Chat.equals, so file chats already shown are not added twice.
                if (!messages.contains(update)) {
                    messages.add(update);
                    addedCount++;
                }
            }
        }
        if (deletedCount != 0 || addedCount != 0) {
            int newSize = messages.size();
            Collections.sort(messages, new ChatTimeComparator());
            // The adapter is refreshed when the size changed or nothing was deleted; e.g. 10 rows
            // with 1 added gives 11 and refreshes, but 1 deleted and 1 added gives old 10, mid 9,
            // new 10 and skips it.
            if ((oldSize != newSize) || (oldSize == midSize)) {
                // A reader at the bottom stays pinned to the newest row; otherwise normal mode
                // keeps their place.
                if (autoScroll)
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                else
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

                adapter.setChats(messages);
                // The list only jumps to the newest row when the reader was already at the bottom.
                if (autoScroll)
                    listView.setSelection(newSize - 1);
            }
        }
    }

}
