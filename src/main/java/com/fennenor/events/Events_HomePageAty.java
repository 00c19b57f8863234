/*
 * Shows a list of neighbourhood activities that can be switched to a map of markers, with
 * category, location-scope and keyword filters that all feed one paged server request. onCreate
 * wires views and popups, loads the stored token, and issues the first request; refreshes,
 * next-page loads, searches, filter taps and onResume all go through getEventList. Every answer
 * arrives in apiOnSuccess, which merges pages into the shared list, redraws the markers, caches
 * the raw JSON, and hands the list to the adapter. The list field is shared by the adapter, the
 * markers (through each marker's z-index) and the click handlers, so its order must match what is
 * on screen. hasTokenOverdue gates detail, create and location actions by sending the user to
 * LoginActivity.
 */
package com.fennenor.events;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.ixvator.android.LoginActivity;
import com.fennenor.homepage.CreateEventsAty;
import com.fennenor.homepage.EventsDetailsAty;
import com.fennenor.model.RequirementModel;
import com.fennenor.network.NetWorkHelpUtil;
import com.fennenor.network.NetWorkRequest;
import com.fennenor.parsing.RequirementInfoParsing;
import com.fennenor.util.LocationUtil;
import com.fennenor.util.MapOverlayUtil;
import com.fennenor.util.SettingUtils;
import com.fennenor.util.Utils;
import com.fennenor.view.AbPullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动首页：支持列表和地图两种展示方式
 */
public class Events_HomePageAty extends BaseActivity implements
        OnClickListener {
    private RelativeLayout map_layout;// 地图页面
    private AbPullToRefreshListView listview;// 列表
    private NeighborPlotAdapter adapter;// 列表适配器
    private ImageButton mbtn_create;// 发布
    private Button mbtn_category;// 通用筛选标签
    private LinearLayout listImage;// 无数据默认图片
    private MapView mapView;// 地图
    private CheckBox mbtn_map;// 地图模式
    private Button event_mylocation;// 当前位置
    private BaiduMap mBaiduMap;
    /**
     * Attached to the LocationUtil built in initView; on a fix it centres the map and records
     * myLocationStatus.
     */
    public MyLocationListenner myListener = new MyLocationListenner();// 定位监听器
    private LocationUtil locationUtil;// 定位工具
    PopupWindow popC;// 筛选标签弹出窗口
    private PopupWindow popW; // 地理位置弹出窗口
    private ImageView icon;// 标签图标
    private TextView name;// 标题
    private TextView tag;// 标签名
    private TextView neb;// 名称

    private Button hudong, huyu, huzhu, huhui, quanbu, my_location, n_neb; // 弹出窗口内容
    private String laAndLo;// 经纬度
    public MapStatusUpdate myLocationStatus;// 当前位置的地图状态
    public MapStatusUpdate neighborStatus;// 小区位置的地图状态
    private RelativeLayout layout_top;// 地图标记信息栏
    private View fengexian;// 分割线
    private Button my_location_btn;// 地图位置按钮
    private int width = 0;// 无数据图片宽度

    private NetWorkRequest netWorkRequest = new NetWorkRequest(this);// 服务器请求

    /**
     * Rebuilt in apiOnSuccess on each response; each marker's z-index is its index here, so
     * markers must be redrawn by toMap whenever the order or content of this list changes.
     */
    private List<RequirementModel> list = new ArrayList();// 活动列表
    private Gson gson = new Gson();
    /**
     * Read by the click handlers and the refresh callbacks; the search box sends its own values as
     * arguments and does not change these fields.
     */
    private String type = "0";// 范围 0-小区附近 1-当前位置
    private String num = "20";// 默认20
    private String lat = null;// 默认纬度
    private String lng = null;// 默认经度
    private String keyword = null;// 默认关键词
    private String tag_id = null;// 默认标签
    /**
     * Stays null until the location callback in onCreate receives a fix; the filter handlers copy
     * it into lat when the scope is the current position.
     */
    private String weiDu;// 当前纬度
    private String jingDu;// 当前经度
    /**
     * Loaded in getEvents from stored settings; "-1" means no stored token and selects the request
     * without a token in onCreate.
     */
    private String token;// 访问令牌
    /**
     * Every filter handler shown sets it back to null before requesting.
     */
    private String flag;

    private EditText event_search_edt;// 搜索框
    /**
     * Holds only the marker added last by toMap; marker clicks use the Marker passed to the
     * listener instead.
     */
    private Marker mMarkerD;// 地图标记
    /**
     * Checked by MyLocationListenner, which centres the map only while this is true.
     */
    boolean isFirstLoc = true;// 是否首次定位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initView creates mbtn_category, event_mylocation and the
        // adapter, which the popup setup and getEvents use, and getEvents loads token before the
        // check further down reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_homepage_haslv);
        initView();// 初始化控件
        initPopWimdowCategory();// 初始化弹出窗口
        initPopWimdow();
        getEvents();// 判断是否登陆，再请求接口
        initListView();// 初始化列表控件、列表数据
        // 百度地图logo隐藏
        mapView.getChildAt(2).setVisibility(View.GONE);

        // With no stored token, requests the first page with fixed default coordinates, type "0"
        // and the current filter fields.
        if (token.equals("-1")) {// 未登录时使用默认坐标请求
            netWorkRequest.getNoToken(1310, offset,
                    count, type, "40.0185000000", "116.4390980000", keyword,
                    tag_id, num, flag);
        }
        // Replaces the LocationUtil created in initView, so from here on locationUtil refers to
        // this instance and its listener.
        locationUtil = new LocationUtil(Events_HomePageAty.this, new BDLocationListener() {
            @Override
            public void onReceivePoi(BDLocation poiLocation) {

            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                // The returned text is expected to hold two values split by a comma: the part
                // before it goes to jingDu and the part after it to weiDu. For example
                // "116.4,40.0" gives jingDu "116.4" and weiDu "40.0". Location stops after the
                // first fix.
                String laAndLo = locationUtil.getLaAndLo(location);
                Log.i("lisi", "经纬度是:" + laAndLo);
                locationUtil.stopLocation();
                jingDu = laAndLo.substring(0, laAndLo.indexOf(","));
                weiDu = laAndLo.substring(laAndLo.indexOf(",") + 1,
                        laAndLo.length());
            }
        });
        locationUtil.startLocation();
        // Posting defers the read until the view has been laid out; reading getWidth directly in
        // onCreate would give 0.
        listImage.post(new Runnable() {
            @Override
            public void run() {
                width = listImage.getWidth();
            }
        });
    }

    // 判断是否登陆，再请求接口
    private void getEvents() {
        token = SettingUtils.getInstance(this).getValue("access_token", "-1");
        // Uses an int-argument overload that is not declared in this class; the no-argument
        // version below is the one that opens the login screen.
        boolean isOverdue = hasTokenOverdue(1310);
        if (!isOverdue) {// 没有过期，请求数据
            // When online, requests a fresh first page. When offline, it falls back to the last
            // raw 1310 response that apiOnSuccess saved under "EventsListCookie".
            if (NetWorkHelpUtil.getInstance().hasNetWork(this)) {
                getEventList(true, token, type, lat, lng, keyword, tag_id, num,
                        flag);
            } else {
                String strMsg = SettingUtils.getInstance(this).getValue(
                        "EventsListCookie", null);
                if (strMsg != null) {
                    listImage.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    try {
                        RequirementInfoParsing parsing = gson.fromJson(strMsg,
                                RequirementInfoParsing.class);
                        // Appends the cached items to the current list; a parse failure is only
                        // logged, and the list stays as it was.
                        list.addAll(parsing.getData().getRequirementInfo());
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showShortToast("请联网后查看");
                }

            }
        }
    }

    // 设置地图标记
    private void toMap(List<RequirementModel> list) {
        // Clears every overlay first, so markers from an earlier response do not stay on the map.
        mBaiduMap.clear();
        for(int i = 0;i<list.size();i++){
            double lat = Double.parseDouble(list.get(i).getLocation().getLat());
            double lng = Double.parseDouble(list.get(i).getLocation().getLng());
            LatLng llA = new LatLng(lat, lng);
            BitmapDescriptor markerIcon = BitmapDescriptorFactory
                    .fromResource(MapOverlayUtil.getMapDraeable(list.get(i).getTag_id()));
            // The marker's z-index is set to i, its position in the list; the marker click handler
            // uses getZIndex to look up the item again. For example, the third item gets zIndex 2
            // and is read back as list.get(2).
            OverlayOptions ooA = new MarkerOptions().position(llA).icon(markerIcon).zIndex(i);
            mMarkerD = (Marker) (mBaiduMap.addOverlay(ooA));
            Log.e("zhangsan", "addo");
        }
    }

    // 请求失败
    @Override
    public void apiOnFailure(int key, String strMsg) {
        super.apiOnFailure(key, strMsg);
        // Ends both the pull-to-refresh and the load-more spinners on any failed request, so
        // neither stays spinning.
        listview.onRefreshComplete();
        listview.onScrollComplete(1);

    }

    // 请求成功
    @Override
    public void apiOnSuccess(int key, String strMsg) {
        super.apiOnSuccess(key, strMsg);
        try {
            releaseScreen();// 释放屏幕
            RequirementInfoParsing tempInfoParsing = gson.fromJson(strMsg,
                    RequirementInfoParsing.class);
            // For a next-page load (isRef false) the existing items are put in front of the new
            // page, so the list holds the old items followed by the new ones. For example, 20
            // loaded items plus a page of 12 gives 32 items with the new ones at indexes 20 to 31.
            // A refresh keeps only the new page.
            if (!isRef) tempInfoParsing.getData().getRequirementInfo().addAll(0, list);// 加载更多: 接在已有的后面
            list = tempInfoParsing.getData().getRequirementInfo();
            // Markers are redrawn from the merged list, so their z-indexes match list positions
            // again.
            toMap(list);// 设置地图标记
            // The user's neighbourhood position from the response is stored for the "小区附近" choice,
            // which animates the map to it. A missing or unparsable location lands in the catch
            // below, and the markers are already drawn by then.
            LatLng ll = new LatLng(Double.parseDouble(tempInfoParsing.getData().getUserNeighborLocation().getLat()),
                    Double.parseDouble(tempInfoParsing.getData().getUserNeighborLocation().getLng()));
           neighborStatus = MapStatusUpdateFactory.newLatLng(ll);
        } catch (Exception e) {
            Log.e("zhangsan", e.toString());
        }

        switch (key) {
            case 1310:
                try {
                    // The raw response is saved before the code check, so getEvents can show it
                    // later when there is no network.
                    SettingUtils.getInstance(this).saveValue("EventsListCookie",
                            strMsg);
                    RequirementInfoParsing parsing = gson.fromJson(strMsg,
                            RequirementInfoParsing.class);
                    if (parsing.getCode() == 0) {
                        // The list here is the one merged above, so the empty-state image reflects
                        // the whole list and not just this page.
                        if (list.size() > 0) {
                            listImage.setVisibility(View.GONE);
                        } else {
                            listImage.setVisibility(View.VISIBLE);
                        }
                        if (isRef) {
                            // On refresh the old list object is emptied and then replaced by the
                            // freshly parsed page, which has the same items as the merged list.
                            list.clear();
                            listview.onRefreshComplete();
                            listview.onScrollComplete(1);
                        } else {
                            int more = 0;
                            // A full page (20 or more items when count is 20) passes 1 to the list
                            // view and a shorter page passes 0. For example, a last page of 7
                            // items passes 0.
                            if (parsing.getData().getRequirementInfo().size() >= count) {
                                more = 1;
                            }
                            listview.onScrollComplete(more);
                        }
                        if (isRef) list = parsing.getData().getRequirementInfo();
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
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
    }

    // 请求响应数据
    private void getEventList(boolean isFirst, String access_token, String type,
                            String lat, String lng, String keyword, String tag_id, String num,
                            String flag) {
        // Records whether this is a refresh so apiOnSuccess knows whether to merge pages. For a
        // next-page load the offset is the number of items already held; for example, 40 loaded
        // items request from offset 40.
        isRef = isFirst;
        if (isFirst) {
            offset = 0;
        } else {
            offset = list.size();
        }
        // The request is sent with the token field, request key 1310, and count as the page size.
        netWorkRequest.getShaixuan(1310, offset,
                count, token, type, lat, lng, keyword, tag_id, num, flag);
    }

    // 初始化控件
    private void initView() {
        map_layout = (RelativeLayout) findViewById(R.id.map_layout);
        fengexian = findViewById(R.id.fengexian);
        listview = (AbPullToRefreshListView) findViewById(R.id.mListView);
        listImage = (LinearLayout) findViewById(R.id.listImage);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        my_location_btn = (Button) findViewById(R.id.my_location_btn);
        event_search_edt = (EditText) findViewById(R.id.event_search_edt);// 搜索框

        icon = (ImageView) findViewById(R.id.icon);
        name = (TextView) findViewById(R.id.name);
        tag = (TextView) findViewById(R.id.tag);
        neb = (TextView) findViewById(R.id.neb);

        mapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mapView.getMap();
        // Location display is turned on here; MyLocationListenner later feeds it data through
        // setMyLocationData.
        mBaiduMap.setMyLocationEnabled(true);

        // This LocationUtil is bound to myListener, and onCreate replaces it after initView
        // returns.
        locationUtil = new LocationUtil(Events_HomePageAty.this, myListener);

        mbtn_category = (Button) findViewById(R.id.event_category);
        event_mylocation = (Button) findViewById(R.id.event_mylocation);
        mbtn_map = (CheckBox) findViewById(R.id.event_btnMap);
        mbtn_create = (ImageButton) findViewById(R.id.event_lanch_btn);
        my_location_btn.setOnClickListener(this);
        mbtn_map.setOnClickListener(this);
        mbtn_create.setOnClickListener(this); // 发起

        // Tapping a marker fills the info bar from list[zIndex] and makes the bar open that item's
        // detail page. Returning true marks the tap as handled.
        mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                layout_top.setVisibility(View.VISIBLE);
                fengexian.setVisibility(View.VISIBLE);
                icon.setImageResource(Utils.getlightenImage(Integer.parseInt(list.get(marker.getZIndex()).getTag_id())));
                name.setText(list.get(marker.getZIndex()).getHeader());
                tag.setText(Utils.getTagName(Integer.parseInt(list.get(marker.getZIndex()).getTag_id())));
                neb.setText(list.get(marker.getZIndex()).getName());
                list.get(marker.getZIndex());
                // The bar's listener is replaced on every marker tap, so it always opens the
                // marker tapped last.
                layout_top.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Events_HomePageAty.this, EventsDetailsAty.class);
                        intent.putExtra("id", list.get(marker.getZIndex()).getId());
                        startActivity(intent);
                    }
                });
                return true;
            }
        });


        // 初始化列表适配器
        adapter = new NeighborPlotAdapter(this, list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Item clicks are ignored when the token is overdue; hasTokenOverdue has already
                // opened the login screen in that case.
                if (!hasTokenOverdue()) {
                    // 跳转项目详情页
                    Intent intent = new Intent(Events_HomePageAty.this,
                            EventsDetailsAty.class);
                    // List positions are offset by one from the data list, so position 1 maps to
                    // list index 0.
                    intent.putExtra("id", list.get(position - 1).getId());
                    intent.putExtra("header", list.get(position - 1).getHeader());
                    intent.putExtra("tag_id", list.get(position - 1).getTag_id());
                    intent.putExtra("name", list.get(position - 1).getName());
                    startActivity(intent);
                }
            }
        });

        adapter.notifyDataSetChanged();

        event_search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Both the IME search action and a hardware Enter key trigger the search; a null
                // event means the action came from the soft keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 隐藏虚拟键盘
                    imm.hideSoftInputFromWindow(event_search_edt.getWindowToken(), 0);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // 进行搜索操作的方法，在该方法中可以执行异步搜索并显示出搜索的项目
                    getEventList(true, token, "0", null, null,
                            event_search_edt.getText().toString().trim()
                                    .replace(" ", ""), null, null, null);
                    return true;
                }
                return false;
            }
        });
    }

    // 多个点击监听集合
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_btnMap:// 地图
                if (mbtn_map.isChecked()) {
                    // Entering map mode asks for a new location fix so the map can centre on the
                    // user.
                    locationUtil.startLocation();
                    map_layout.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                } else if (!mbtn_map.isChecked()) {
                    map_layout.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.event_lanch_btn:
                // Opening the create screen needs a valid token; if it is overdue, hasTokenOverdue
                // has already started the login screen.
                if (!hasTokenOverdue()) {
                    Intent intent = new Intent(Events_HomePageAty.this,
                            CreateEventsAty.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_location_btn: //我的位置按钮
                locationUtil.startLocation();
                break;

            case R.id.hudong: // 互动
                mbtn_category.setText("互动");
                hudong.setTextColor(getResources().getColor(
                        R.color.orange_tv));
                huyu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huzhu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huhui.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                quanbu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                // The scope is read from the location button's label. "当前位置" sends the current fix
                // with type "1", and "小区附近" clears the coordinates and sends type "0". The same
                // rule is repeated in each category branch.
                if (event_mylocation.getText().toString().equals("当前位置")) {
                    type = "1";
                    lat = weiDu;
                    lng = jingDu;
                } else if (event_mylocation.getText().toString().equals("小区附近")) {
                    lat = null;
                    lng = null;
                    type = "0";
                }
                keyword = null;
                // Each category branch sets its own tag_id, from "1" to "4", and the "全部类别" branch
                // sends null. These numbers must match the labels checked in the location branches
                // below.
                tag_id = "1";
                num = "20";
                flag = null;
                getEventList(true, token, type, lat, lng, keyword,
                        tag_id, num, flag);
                popC.dismiss();
                break;
            case R.id.huyu: // 互娱
                mbtn_category.setText("互娱");
                hudong.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huyu.setTextColor(getResources().getColor(
                        R.color.orange_tv));
                huzhu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huhui.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                quanbu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                if (event_mylocation.getText().toString().equals("当前位置")) {
                    type = "1";
                    lat = weiDu;
                    lng = jingDu;
                } else if (event_mylocation.getText().toString().equals("小区附近")) {
                    lat = null;
                    lng = null;
                    type = "0";
                }
                keyword = null;
                tag_id = "2";
                num = "20";
                flag = null;
                getEventList(true, token, type, lat, lng, keyword,
                        tag_id, num, flag);
                popC.dismiss();
                break;
            case R.id.huzhu: // 互助
                mbtn_category.setText("互助");
                hudong.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huyu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huzhu.setTextColor(getResources().getColor(
                        R.color.orange_tv));
                huhui.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                quanbu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                if (event_mylocation.getText().toString().equals("当前位置")) {
                    type = "1";
                    lat = weiDu;
                    lng = jingDu;
                } else if (event_mylocation.getText().toString().equals("小区附近")) {
                    lat = null;
                    lng = null;
                    type = "0";
                }
                keyword = null;
                tag_id = "3";
                num = "20";
                flag = null;
                getEventList(true, token, type, lat, lng, keyword,
                        tag_id, num, flag);
                popC.dismiss();
                break;
            case R.id.huhui: // 互惠
                mbtn_category.setText("互惠");
                hudong.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huyu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huzhu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huhui.setTextColor(getResources().getColor(
                        R.color.orange_tv));
                quanbu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                if (event_mylocation.getText().toString().equals("当前位置")) {
                    type = "1";
                    lat = weiDu;
                    lng = jingDu;
                } else if (event_mylocation.getText().toString().equals("小区附近")) {
                    lat = null;
                    lng = null;
                    type = "0";
                }
                keyword = null;
                tag_id = "4";
                num = "20";
                flag = null;
                getEventList(true, token, type, lat, lng, keyword,
                        tag_id, num, flag);
                popC.dismiss();
                break;
            case R.id.quanbu: // 全部
                mbtn_category.setText("全部类别");
                hudong.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huyu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huzhu.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                huhui.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                quanbu.setTextColor(getResources().getColor(
                        R.color.orange_tv));
                if (event_mylocation.getText().toString().equals("当前位置")) {
                    type = "1";
                    lat = weiDu;
                    lng = jingDu;
                } else if (event_mylocation.getText().toString().equals("小区附近")) {
                    lat = null;
                    lng = null;
                    type = "0";
                }
                keyword = null;
                tag_id = null;
                num = "20";
                flag = null;
                getEventList(true, token, type, lat, lng, keyword,
                        null, num, flag);
                popC.dismiss();
                break;
            case R.id.my_location:// 我的位置
                event_mylocation.setText("当前位置");
                my_location.setTextColor(getResources().getColor(
                        R.color.orange_tv));
                n_neb.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                // The tag is taken back from the category button's label, using the same mapping
                // as the category branches. Any other label leaves tag_id as it was.
                if (mbtn_category.getText().toString().equals("互动")) {
                    tag_id = "1";
                } else if (mbtn_category.getText().toString()
                        .equals("互娱")) {
                    tag_id = "2";
                } else if (mbtn_category.getText().toString()
                        .equals("互助")) {
                    tag_id = "3";
                } else if (mbtn_category.getText().toString()
                        .equals("互惠")) {
                    tag_id = "4";
                } else if (mbtn_category.getText().toString()
                        .equals("全部类别")) {
                    tag_id = null;
                }
                type = "1";
                keyword = null;
                num = "20";
                flag = null;
                lat = weiDu;
                lng = jingDu;

                Log.e("wangwu", tag_id + "==什么标签");
                Log.e("wangwu", lat + "==什么lat");
                Log.e("wangwu", lng + "==什么lng");
                getEventList(true, token, type, lat, lng, keyword,
                        tag_id, num, flag);
                // Moves the map to myLocationStatus, which only gets a value once
                // MyLocationListenner has received a first fix.
                mBaiduMap.animateMapStatus(myLocationStatus);
                popW.dismiss();
                break;
            case R.id.n_neb: // 小区附近
                event_mylocation.setText("小区附近");
                n_neb.setTextColor(getResources().getColor(
                        R.color.orange));
                // Only the four category labels reset tag_id here, so with "全部类别" shown, tag_id
                // keeps its current value.
                if (mbtn_category.getText().toString().equals("互动")) {
                    tag_id = "1";
                } else if (mbtn_category.getText().toString()
                        .equals("互娱")) {
                    tag_id = "2";
                } else if (mbtn_category.getText().toString()
                        .equals("互助")) {
                    tag_id = "3";
                } else if (mbtn_category.getText().toString()
                        .equals("互惠")) {
                    tag_id = "4";
                }
                my_location.setTextColor(getResources().getColor(
                        R.color.black_fontv));
                keyword = null;
                num = "20";
                type = "0";
                flag = null;
                lat = null;
                lng = null;
                Log.e("wangwu", tag_id + "==什么标签");
                getEventList(true, token, type, lat, lng, keyword,
                        tag_id, num, flag);
                // Moves the map to the neighbourhood position recorded from the last successful
                // response in apiOnSuccess.
                mBaiduMap.animateMapStatus(neighborStatus);
                popW.dismiss();
                break;
            default:
                break;
        }
    }

    // 初始化列表控件、列表数据
    private boolean isRef = true;
    /**
     * The number of items already loaded when asking for the next page, reset to 0 on refresh.
     */
    private int offset = 0;
    /**
     * The page size sent with every request; apiOnSuccess also uses it to decide whether more
     * pages may exist.
     */
    private int count = 20;

    private AbHttpItem abHttpItemR = new AbHttpItem();
    private AbHttpItem abHttpItemS = new AbHttpItem();

    private void initListView() {
        // The pull-to-refresh callback reloads the first page with the current filter fields.
        abHttpItemR.callback = new AbHttpCallback() {

            @Override
            public void update() {
            }

            @Override
            public void get() {
                getEventList(true, token, type, lat, lng, keyword, tag_id, num,
                        flag);
            }
        };

        // The scroll-to-bottom callback asks for the next page, starting at the current list size,
        // with num sent as null.
        abHttpItemS.callback = new AbHttpCallback() {

            @Override
            public void update() {

            }

            @Override
            public void get() {
                getEventList(false, token, type, lat, lng, keyword, tag_id, null,
                        flag);
            }
        };
        listview.setAdapter(adapter);
        listview.setRefreshItem(abHttpItemR);
        listview.setScrollItem(abHttpItemS);
        // This is the second request issued from onCreate, after the one in getEvents; onResume
        // then issues another refresh when the activity first appears.
        getEventList(true, token, type, lat, lng, keyword, tag_id, num, flag);

    }

    // 初始化标签弹出窗口
    private void initPopWimdowCategory() {

        // 加载弹出窗口的布局
        View view = LayoutInflater.from(this).inflate(
                R.layout.events_popwindow_item_one, null);
        // The popup has a fixed height of 950 pixels and fills the width. Because it is focusable,
        // it takes input until it is dismissed.
        popC = new PopupWindow(view, LayoutParams.FILL_PARENT, 950, true);

        hudong = (Button) view.findViewById(R.id.hudong);
        hudong.setOnClickListener(this);
        huyu = (Button) view.findViewById(R.id.huyu);
        huyu.setOnClickListener(this);
        huzhu = (Button) view.findViewById(R.id.huzhu);
        huzhu.setOnClickListener(this);
        huhui = (Button) view.findViewById(R.id.huhui);
        huhui.setOnClickListener(this);
        quanbu = (Button) view.findViewById(R.id.quanbu);
        quanbu.setOnClickListener(this);

        // 设置弹出窗口 背景为透明
        popC.setBackgroundDrawable(new BitmapDrawable());
        // 设置窗口外部可触摸
        popC.setOutsideTouchable(true);
        // 设置窗口可聚焦
        popC.setFocusable(true);

        // Tapping the category button toggles the popup open or closed.
        mbtn_category.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断弹出窗口是否都弹出，若弹出，则将其关闭
                if (popC.isShowing()) {
                    popC.dismiss();
                } else {
                    popC.showAsDropDown(v);
                }
            }
        });

    }

    //初始化地理位置弹出窗口
    private void initPopWimdow() {
        // 加载弹出窗口的布局
        View view = LayoutInflater.from(this).inflate(R.layout.events_popwindow_my_location, null);


        // Built like the category popup, with the same fixed 950-pixel height.
        popW = new PopupWindow(view, LayoutParams.FILL_PARENT, 950, true);
        my_location = (Button) view.findViewById(R.id.my_location);
        my_location.setOnClickListener(this);
        n_neb = (Button) view.findViewById(R.id.n_neb);
        n_neb.setOnClickListener(this);

        // 设置弹出窗口 背景为透明
        popW.setBackgroundDrawable(new BitmapDrawable());
        // 设置窗口外部可触摸
        popW.setOutsideTouchable(true);
        // 设置窗口可聚焦
        popW.setFocusable(true);
        event_mylocation.setOnClickListener(new OnClickListener() { // 地理位置
            @Override
            public void onClick(View v) {
                // The location scope can only be changed with a valid token; otherwise the tap
                // only starts the login screen.
                if (!hasTokenOverdue()) {
                    // 点击按钮后，先判断弹出窗口是否都弹出，若弹出，则将其关闭
                    if (popW.isShowing()) {
                        popW.dismiss();
                    } else {
                        popW.showAsDropDown(v);
                    }
                }

            }
        });


    }

    // 判断token是否过期
    public boolean hasTokenOverdue() {
        // Returns true and starts LoginActivity with request code 1234 when the current time is
        // past the expiry minus twelve hours.
        boolean isTokenOverdue = false;
        String expire_time = SettingUtils.getInstance(this).getValue(
                "expire_time", "-1");// 过期时间默认值

        // expire_time is stored in seconds. For example, 100000 gives 100,000,000 ms minus
        // 43,200,000 ms, which is 56,800,000 ms. The default "-1" gives a negative limit, so a
        // missing value always counts as overdue, and a value that is not a number makes parseLong
        // throw.
        long Lexpire_time = Long.parseLong(expire_time) * 1000 // 将秒转换成毫秒（从1970年到现在的毫秒数）
                - (12 * 60 * 60 * 1000);// 12小时
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        long nowDayTime = date.getTime();
        Log.i("zhangsan", "TokenTime=" + sdf.format(new Date(Lexpire_time))
                + "|||thisTime=" + sdf.format(new Date(nowDayTime)));
        if (nowDayTime > Lexpire_time) {
            Log.i("zhangsan", "thisTime > TokenTime");

            String access_token = SettingUtils.getInstance(this).getValue(
                    "access_token", "-1");
            Log.i("zhangsan", "access_token" + (access_token.equals("-1") ? access_token : "***"));
            String refresh_token = SettingUtils.getInstance(this).getValue(
                    "refresh_token", "-1");
            Log.i("zhangsan", "refresh_token" + (refresh_token.equals("-1") ? refresh_token : "***"));
            // Both branches open the same login screen with the same request code, whatever the
            // stored tokens hold.
            if (!access_token.equals("-1") && !refresh_token.equals("-1")) {
                Intent intent = new Intent(Events_HomePageAty.this,
                        LoginActivity.class);
                startActivityForResult(intent, 1234);

            } else {
                Intent intent = new Intent(Events_HomePageAty.this,
                        LoginActivity.class);
                startActivityForResult(intent, 1234);
            }
            isTokenOverdue = true;

        } else {// 没过期

            Log.i("zhangsan", "thisTime <= TokenTime");
        }
        return isTokenOverdue;
    }

    /**
     * Feeds each fix into the map's location layer. While isFirstLoc is true, it also records that
     * point as myLocationStatus, moves the map there, and stops location updates.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Returns without changes when no location arrives or the map view is gone.
            if (location == null || mapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                myLocationStatus = MapStatusUpdateFactory
                        .newLatLng(ll);
                mBaiduMap.animateMapStatus(myLocationStatus);
                locationUtil.stopLocation();
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the first page with the current filters every time the activity returns to the
        // foreground, so the list shows changes made on the create or detail screens.
        getEventList(true, token, type, lat, lng, keyword, tag_id, num,
                flag);
        super.onResume();
    }

}
