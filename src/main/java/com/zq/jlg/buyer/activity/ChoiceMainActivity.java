/*
 * Lets the user pick a community near their current position, or go to a city-based picker
 * instead. initMap starts the Baidu location client. Its listener shows each fix on the map, and
 * for the first fix after isFirstLoc is set it stores the position in ll and requests nearby
 * sellers. hadleMsg then adds each seller's distance from ll, sorts the sellers nearest first and
 * shows them in the list. Confirming a row saves that seller and its area through SharedDataUtils,
 * clears the stored cart, may broadcast a welcome message and finishes. A choice made in
 * ChoiceCityActivity is passed back to this activity's caller through onActivityResult.
 */
package com.zq.jlg.buyer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChoiceMainActivity extends BaseActivity implements View.OnClickListener {
    // 定位相关
    private LocationClient mLocClient;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    // UI相关
    private boolean isFirstLoc = true;// 是否首次定位
    private TextView gpsView;
    private SDKReceiver mReceiver;// 构造广播监听类，监听 SDK key 验证以及网络异常广播
    /**
     * Registered with mLocClient in initMap; it is created with the activity, so it exists before
     * the client starts.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Position of the fix that triggered the last seller request; hadleMsg measures every seller's
     * distance from it, so the listener assigns it before calling the API.
     */
    private LatLng ll;
    private ListView selleListView;// 商户列表
    private GridViewAdapter selleAdapter;
    /**
     * Backing list shared with selleAdapter; it is cleared and refilled in place rather than
     * replaced, because the adapter was built around this list instance.
     */
    private List<Map<String, Object>> sellerListData = new ArrayList<>();// 商户数据集合
    @Override
    protected void hadleMsg(Message msg) {
        // Handles only the getSellerPoint reply; arg1 holds the response code, and obj holds the
        // parsed JSON on success or the error text otherwise. Codes that are neither success nor
        // 400 or above leave the list unchanged.
        if (msg.what == MY_URL_DEF.getSellerPoint.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                sellerListData.clear();
                if (jsonObject != null) {
                    List<Map<String, Object>> items = (List<Map<String, Object>>) jsonObject
                            .get("sellerList");
                    double dest;
                    for (Map<String, Object> map : items) {
                        // Each seller must carry mapCenterLat and mapCenterLng; they are read
                        // through toString, so both numbers and numeric strings parse.
                        LatLng seller = new LatLng(Double.valueOf(map
                        .get("mapCenterLat").toString()), Double.valueOf(map
                        .get("mapCenterLng").toString()));
                        // DistanceUtil gives metres; dividing by 1000 and formatting with two
                        // decimals stores kilometres as text, e.g. 1234.567 m becomes "1.23",
                        // which the row shows as is.
                        dest = DistanceUtil.getDistance(ll, seller);
                        map.put("distance",new DecimalFormat("###0.00")
                        .format(dest/1000));
                    }
                    // 按距离由近到远排序
                    if (items.size() > 1) {
                        // Bubble sort on the formatted distance strings, parsed back to doubles
                        // for each comparison. It makes size minus one passes, each swapping every
                        // adjacent out-of-order pair; for 3.10, 0.50, 1.20 the first pass already
                        // gives 0.50, 1.20, 3.10. Sellers whose distances round to the same value
                        // keep their received order.
                        for (int i = 0; i < items.size() - 1; i++) {
                            for (int j = 1; j < items.size(); j++) {
                                if (Double.valueOf(items.get(j - 1).get("distance").toString()) > Double
                                        .valueOf(items.get(j).get("distance").toString())) {
                                    Map<String, Object> temp = items.get(j-1);
                                    items.set(j-1,items.get(j));
                                    items.set(j,temp);
                                }
                            }
                        }
                    }
                    // The sorted items are copied into sellerListData, so the adapter keeps
                    // working on the same list object.
                    sellerListData.addAll(items);
                }
                // The header text changes even when the body is null and the list ends up empty.
                gpsView.setText("已帮你定位到以下小区");
                selleAdapter.notifyDataSetChanged();
            } else if (msg.arg1 >= 400) {
                sellerListData.clear();
                selleAdapter.notifyDataSetChanged();
                Toast.makeText(this, "定位周围小区失败:" + msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result whose "selected" extra is true is relayed: this activity returns the
        // same flag to its own caller and closes, so the picker screens close together. The result
        // Intent must carry extras.
        if (resultCode == Activity.RESULT_OK) {
            Boolean isSelected = Boolean.valueOf(data.getExtras().getBoolean(
                    "selected"));
            if (isSelected) {
                Intent i = new Intent();
                Bundle bu = new Bundle();
                bu.putBoolean("selected", true);
                i.putExtras(bu);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        }
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The city picker is started with request code 0; onActivityResult does not check the
        // code.
        if (view.getId() == R.id.choise) {
            Intent intent = new Intent(this, ChoiceCityActivity.class);
            startActivityForResult(intent, 0);
        } else if (view.getId() == R.id.gps) {
            gpsView.setText("正在定位你的小区");
            // Re-arming isFirstLoc makes the next location fix, about a second away given the scan
            // span, trigger a fresh seller query.
            isFirstLoc = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised with the application context before setContentView, because
        // the layout holds the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.choice_main);
        windowTitle.setText("选择小区");
        TextView choise = (TextView) this.findViewById(R.id.choise);
        choise.setOnClickListener(this);
        gpsView = (TextView) this.findViewById(R.id.gps);
        gpsView.setOnClickListener(this);
        initMap();
        initListView();
    }

    /**
     * 初始化地图组件
     */
    private void initMap() {
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        // Turns on the own-location layer that the listener feeds through setMyLocationData.
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll asks for Baidu latitude/longitude, the coordinates the map layer and DistanceUtil
        // are given.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms; every fix moves the map marker, while isFirstLoc limits
        // the seller query.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void initListView() {
        // Each row shows the seller's name and the distance string added in hadleMsg.
        selleAdapter = new GridViewAdapter(this,
                R.layout.choice_main_seller_item, sellerListData) {
            @Override
            public void setItemView(int position, View convertView,
                                    Map<String, Object> data) {
                ((TextView) convertView.findViewById(R.id.name))
                        .setText((String) data.get("name"));
                ((TextView) convertView.findViewById(R.id.distance))
                        .setText(data.get("distance").toString());
            }
        };
        selleListView = (ListView) findViewById(R.id.listview);
        selleListView.setAdapter(selleAdapter);
        selleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChoiceMainActivity.this);
                builder.setTitle("系统消息").setMessage("小心,切换小区将清空购物车");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is cast to JSONObject, so this relies on the parsed response
                        // holding fastjson JSONObject instances in sellerList.
                        JSONObject sellerInfo = (JSONObject) sellerListData.get(position);
                        String areaId = sellerInfo.getString("areaId");
                        String areaName = sellerInfo.getString("areaName");
                        String sellerName = sellerInfo.getString("name");
                        // Area and seller fields are saved first, and "catMap" is set to null,
                        // which the dialog presents as emptying the cart.
                        SharedDataUtils.updateData(ChoiceMainActivity.this,"zoneId",areaId);
                        SharedDataUtils.updateData(ChoiceMainActivity.this,"zoneName",areaName);
                        SharedDataUtils.updateData(ChoiceMainActivity.this,"sellerName",sellerName);
                        SharedDataUtils.updateData(ChoiceMainActivity.this,"catMap",null);

                        String sellerId =(String)sellerInfo.get("_id");
                        String daySellTime = (String)sellerInfo.get("daySellTime");
                        SharedDataUtils.updateData(ChoiceMainActivity.this,"daySellTime",daySellTime);
                        SharedDataUtils.updateData(ChoiceMainActivity.this,"sellerId",sellerId);
                        SharedDataUtils.updateData(ChoiceMainActivity.this,"sellerInfo",sellerInfo.toJSONString());
                        String sellerUserId=null;
                        // userList is read here as a single string id; when it is absent, null is
                        // stored and the welcome message below is skipped.
                        if(sellerInfo.containsKey("userList")){
                            sellerUserId = (String)sellerInfo.get("userList");
                        }
                        SharedDataUtils.updateData(ChoiceMainActivity.this,"sellerUserId",sellerUserId);
                        String userId = SharedDataUtils.getData(ChoiceMainActivity.this,
                                "userId");
                        // The welcome message is built only when both the seller's user id and the
                        // logged-in user's id are known.
                        if (sellerUserId!=null && userId!=null) {
                            // Outer envelope: its _id is reused as _resp_id of the inner message
                            // and actionPath names the send operation. The inner imMsg has its own
                            // random id and carries the greeting, the buyer as receiver and the
                            // seller's user as sender.
                            JSONObject msg = new JSONObject();
                            String msgId = UUID.randomUUID().toString();
                            msg.put("_id", msgId);
                            msg.put("actionPath", "1:post@/im/ImMsg/sendMsg");
                            JSONObject imMsg = new JSONObject();
                            imMsg.put("_id", UUID.randomUUID()
                                    .toString());
                            String curLoginName = SharedDataUtils.getData(ChoiceMainActivity.this,
                                    "currentLoginName");
                            // The current user's profile is stored as JSON under a key equal to
                            // the login name; a missing "name" gives the greeting an empty prefix.
                            String userInfo = SharedDataUtils
                                    .getData(ChoiceMainActivity.this, curLoginName);
                            String userName = (String) JSONObject.parseObject(
                                    userInfo).get("name");
                            userName = userName == null ? "" : userName;
                            imMsg.put("content",
                                    userName + "您好,欢迎来到" + sellerInfo.getString("name"));
                            imMsg.put("reciver",userId);
                            msg.put("content",imMsg);
                            imMsg.put("sender",sellerUserId);
                            imMsg.put("_resp_id",msgId);
                            try {
                                Intent intent = new Intent();
                                // The action is built from the package name plus a fixed suffix;
                                // cmd 5 and the serialized envelope travel as extras.
                                intent.setAction(getPackageName()
                                        + ".send_msg_activity_to_service");
                                intent.putExtra("cmd", 5);
                                intent.putExtra("content",
                                        msg.toJSONString());
                                sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Finishes whether or not a message was sent; no result is set here, so
                        // the caller gets the default cancelled result.
                        ChoiceMainActivity.this.finish();
                    }
                });
                // Cancel only closes the dialog, leaving stored data unchanged.
                builder.setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // onDestroy nulls mMapView, so a fix delivered after that is dropped here.
            if (location == null || mMapView == null)
                return;
            // The direction is fixed at 100 degrees; the accuracy radius and position come from
            // the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Clearing the flag before the request keeps the following one-second fixes from
            // repeating the query while the reply is pending.
            if (isFirstLoc) {
                isFirstLoc = false;
                ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                JSONObject condition = new JSONObject();
                condition.put("lat", ll.latitude);
                condition.put("lng", ll.longitude);
                // Sends the position as lat and lng; hadleMsg picks out the reply by
                // getSellerPoint's api code.
                ApiRequestService.accessApi(MY_URL_DEF.getSellerPoint,
                        condition, handler, ChoiceMainActivity.this,
                        mProgressDialog);
            }
        }

        /**
         * Left empty, so POI results are ignored.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the broadcast action with three fixed strings and only logs the outcome;
            // other actions are ignored.
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                Log.d("验证key", "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (s.equals("permission check ok")) {
                Log.d("验证key", "key 验证成功! 功能可以正常使用");
            } else if (s.equals("network error")) {
                Log.d("验证key", "网络出错");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Location is stopped and the layer disabled before the MapView is destroyed; the
        // listener's null check relies on mMapView being nulled afterwards.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }
}
