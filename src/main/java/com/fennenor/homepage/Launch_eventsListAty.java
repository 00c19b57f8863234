/*
 * Shows the events the signed-in user launched, requested with code 1311 and a final argument of
 * "0", with the raw JSON cached in SettingUtils. onCreate binds the header and list view, installs
 * the pull and scroll callbacks, creates the adapter over the shared list field, then calls
 * getData. Each response lands in apiOnSuccess, which caches the JSON, parses it, and either
 * replaces the list or appends to it depending on isRef. Every request path sets isRef before it
 * sends. Without a network, getData fills the list from the cached JSON instead.
 */
package com.fennenor.homepage;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.model.Launch_eventsListModel;
import com.fennenor.network.NetWorkHelpUtil;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.TakePart_eventsListParsing;
import com.fennenor.util.SettingUtils;
import com.fennenor.view.AbPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发起的活动
 */
public class Launch_eventsListAty extends BaseActivity implements View.OnClickListener {
    private ImageButton left_btn;
    private TextView center_title;
    private AbPullToRefreshListView listview;
    private TakePart_eventsListAdapter adapter;
    private LinearLayout listImage;
    //变量
    private List<Launch_eventsListModel> list = new ArrayList<Launch_eventsListModel>();
    /**
     * Chooses how the next 1311 response is merged: true clears the list first (pull-down,
     * onResume) and false appends a page (bottom scroll). It must be set before the request is
     * sent, because apiOnSuccess only reads it.
     */
    private boolean isRef = true;
    private int offset = 0;
    /**
     * Page size, matching the "20" sent with every request; it is compared with the list and
     * response sizes to decide whether more pages exist.
     */
    private int count = 20;

    /**
     * Filled only by getData when the token check passes; onResume and the bottom-scroll callback
     * reuse it as it stands.
     */
    private String token;
    //请求
    private NetWorkRequest request = new NetWorkRequest(this);
    //下拉刷新
    private AbHttpItem abHttpItemR = new AbHttpItem();
    //底部滚动
    private AbHttpItem abHttpItemS = new AbHttpItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takepart_eventslist);
        InItTop();
        initView();

        initListView();

        // The adapter receives the same list instance that apiOnSuccess clears and fills, so
        // notifyDataSetChanged shows changes made there.
        adapter = new TakePart_eventsListAdapter(this, list);
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The lifecycle then runs onResume, which sends its own refresh request with isRef set to
        // true.
        getData();
    }

    //找控件
    private void InItTop() {
        ViewGroup layout = (ViewGroup) this.findViewById(R.id.launch_events_list_top_layout);
        left_btn = (ImageButton) layout.findViewById(R.id.left_btn);
        center_title = (TextView) layout.findViewById(R.id.center_title);
        center_title.setText("我发起的活动");
        left_btn.setOnClickListener(this);
    }

    private void initView() {
        listview = (AbPullToRefreshListView) findViewById(R.id.mlv);
        listImage = (LinearLayout) findViewById(R.id.listImage);
    }
    // 回调

    @Override
    public void apiOnFailure(int requestCode, String content) {
        // Ends the pull-down spinner so a failed request does not leave the list refreshing; the
        // bottom-scroll state is not touched.
        listview.onRefreshComplete();
        super.apiOnFailure(requestCode, content);
    }

    @Override
    public void apiOnSuccess(int requestCode, String content) {
        Gson gson = new Gson();
        switch (requestCode) {
            case 1311:
                Log.e("mira", "发起的活动json=" + content);
                try {
                    // 缓存json
                    SettingUtils.getInstance(this).saveValue("LaunchEventsListCookie", content);
                    // Parsing happens after caching, so a response with a non-zero code, or one
                    // that fails to parse, still overwrites the offline cache.
                    TakePart_eventsListParsing launchEventsListParsing = gson.fromJson(content, TakePart_eventsListParsing.class);
                    if (launchEventsListParsing.getCode() == 0) {
                        if (launchEventsListParsing.getData().size() > 0) {
                            // The empty-state view is only ever hidden in this class; an empty
                            // first page leaves it as the layout set it.
                            listImage.setVisibility(View.GONE);
                        }
                        //下拉刷新
                        if (isRef) {
                            // A refresh replaces the rows rather than appending, and
                            // onScrollComplete(1) re-enables bottom loading.
                            list.clear();
                            listview.onRefreshComplete();
                            listview.onScrollComplete(1);
                        } else {
                            // 底部刷新
                            listview.onScrollComplete(launchEventsListParsing
                                    .getData().size() >= count ? 1 : 0);
                        }

                        // For a bottom-scroll page, 20 returned rows made the call above pass 1,
                        // which keeps paging on, while 15 rows passed 0. The new rows are appended
                        // after the existing ones.
                        list.addAll(launchEventsListParsing.getData());
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // On a non-zero code, the data field's string form is shown as the message
                        // and the list is left unchanged.
                        showShortToast(launchEventsListParsing.getData().toString());
                    }
                } catch (NullPointerException e) {
                    Log.e("error", e.toString());
                } catch (JsonParseException e) {
                    Log.e("error", e.toString());

                }
                break;
            default:
                break;
        }
        // The base class receives every response after the local handling, whatever the request
        // code.
        super.apiOnSuccess(requestCode, content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                Launch_eventsListAty.this.finish();
                break;
            default:
                break;
        }
    }

    private void getData() {
        // When the token check for 1311 returns true, nothing is loaded or requested here.
        boolean isTimeOuts = hasTokenOverdue(1311);
        if (!isTimeOuts) {
            // "-1" marks a missing token, the same value the adapter checks when it sends taps to
            // the login screen.
            token = SettingUtils.getInstance(this).getValue("access_token", "-1");
            //判断有无网络
            if (NetWorkHelpUtil.getInstance().hasNetWork(Launch_eventsListAty.this)) {
                request.obtainLaunchEvents(1311, token, null, "20", "0");
            } else {
                // Offline fallback: the last 1311 response that apiOnSuccess saved.
                String content = SettingUtils.getInstance(this).getValue("LaunchEventsListCookie", null);
                if (content != null) {
                    listImage.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    try {
                        TakePart_eventsListParsing launchEventsListParsing = gson.fromJson(content, TakePart_eventsListParsing.class);
                        list.clear();
                        // The field now points at the parsed list, and the adapter gets it through
                        // setList, so later clears and appends in apiOnSuccess act on that object.
                        // The cached code is not checked here.
                        list = launchEventsListParsing.getData();
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Launch_eventsListAty.this, "请联网后查看", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Registers two AbHttpItem callbacks with the list view; each get() sets isRef and sends a
     * 1311 request whose result comes back through apiOnSuccess.
     */
    private void initListView() {
        //下拉刷新
        abHttpItemR.callback = new AbHttpCallback() {

            @Override
            public void update() {

            }

            @Override
            public void get() {
                // 下拉刷新
                isRef = true;
                // Uses a fresh NetWorkRequest and rereads the token, whereas the scroll path
                // reuses the request and token fields.
                NetWorkRequest request = new NetWorkRequest(Launch_eventsListAty.this);
                String token = SettingUtils.getInstance(Launch_eventsListAty.this).getValue("access_token", "-1");
                // Logs only whether a token exists, never its value.
                Log.i("torvi", "has token=" + !"-1".equals(token));
                request.obtainLaunchEvents(1311, token, null, "20", "0");

            }

        };
        //底部滚动
        abHttpItemS.callback = new AbHttpCallback() {
            @Override
            public void update() {
            }

            @Override
            public void get() {
                // Fewer than 20 loaded rows means the first page was already short, so bottom
                // loading is switched off without a request.
                if (list.size() < count) {
                    listview.onScrollComplete(0);
                }
                if (list.size() >= count) {
                    int number = 0;
                    int i = number + count;
                    isRef = false;// 下一页: 最后一条之前的
                    // With 20 rows loaded, the id of the last row (index 19) is sent as the cursor
                    // for the following page, and isRef false makes the response append.
                    request.obtainLaunchEvents(1311, token, list.get(list.size() - 1).getId(), "20", "0");
                }
            }
        };
        listview.setRefreshItem(abHttpItemR);
        listview.setScrollItem(abHttpItemS);
    }

    /**
     * Runs on each return to the screen, including the first one after onCreate, and sends a
     * refresh that replaces the list.
     */
    protected void onResume() {
        super.onResume();
        isRef = true;
        request.obtainLaunchEvents(1311, token, null, "20", "0");
    }
}
