/*
 * Two-level community picker: districts of a city on the left, communities of the selected
 * district on the right. onCreate requests the districts of the city passed as "parentId". When
 * they arrive, the first row is clicked automatically, which requests that district's communities.
 * Confirming a community stores it, clears the cart and requests its sellers. hadleMsg then stores
 * the first seller, or clears the seller data when there is none, may broadcast a welcome message
 * and finishes with "selected" true. All three replies reach hadleMsg and are told apart by
 * msg.what.
 */
package com.zq.jlg.buyer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChoiceZoneActivity extends BaseActivity {

    private ListView leftListView;// 左侧区域列表
    private GridViewAdapter leftAdapter;
    /**
     * Row view highlighted in the left list; compared by identity so a click on the selected row
     * is skipped.
     */
    private View selectedType1;
    /**
     * Holds a single null placeholder until the districts arrive.
     */
    private List<Map<String, Object>> leftListData = new ArrayList<>();

    private ListView rightListView;// 右侧小区列表
    private GridViewAdapter rightAdapter;
    /**
     * Like the left list: first a null placeholder, then communities. The adapter keeps this
     * instance, so it is cleared and refilled in place.
     */
    private List<Map<String, Object>> rightListData = new ArrayList<>();

    /**
     * 初始化左侧区域列表
     */
    private void initLeftListView() {
        // Left rows show the district "name".
        leftAdapter = new GridViewAdapter(this, R.layout.choice_city_item_left,
                leftListData) {
            @Override
            public void setItemView(int position, View convertView,
                                    Map<String, Object> data) {
                ((TextView) convertView.findViewById(R.id.name))
                        .setText((String) data.get("name"));
            }
        };
        leftListView = (ListView) findViewById(R.id.leftListView);
        leftListView.setAdapter(leftAdapter);
        leftListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long id) {
                        // A click on the highlighted view or on the null placeholder does nothing.
                        // Otherwise the new row is highlighted, the previous one is reset and the
                        // clicked district's communities are requested.
                        if (view != selectedType1
                                && leftListData.get(position) != null) {
                            TextView nameText = (TextView) view
                                    .findViewById(R.id.name);
                            view.setBackgroundResource(R.drawable.market_frist_type_selected);
                            nameText.setTextColor(getResources().getColor(
                                    R.color.tab_bottom_btn_selected));
                            if (selectedType1 != null) {
                                selectedType1
                                        .setBackgroundResource(R.color.background_main);
                                ((TextView) selectedType1
                                        .findViewById(R.id.name))
                                        .setTextColor(getResources().getColor(
                                                R.color.normal));
                            }
                            selectedType1 = view;
                            JSONObject condition = new JSONObject();
                            // _pid is the district's _id; pageSize 500 asks for up to 500
                            // communities in one page.
                            condition.put("_pid", (String) leftListData
                                    .get(position).get("_id"));
                            condition.put("pageSize", "500");
                            ApiRequestService.accessApi(
                                    MY_URL_DEF.getAreaSeller, condition,
                                    handler, ChoiceZoneActivity.this,
                                    mProgressDialog);
                        }
                    }
                });
        // Placeholder so the list is not empty before the reply; the click check skips it by its
        // null entry.
        leftListData.add(null);
        leftAdapter.notifyDataSetChanged();
    }
    /**
     * 初始化右侧小区列表
     */
    private void initRightListView() {
        // Right rows show the community's "sellerName", not its own name.
        rightAdapter = new GridViewAdapter(this, R.layout.choice_city_item_right,
                rightListData) {
            @Override
            public void setItemView(int position, View convertView,
                                    Map<String, Object> data) {
                ((TextView) convertView.findViewById(R.id.name))
                        .setText((String) data.get("sellerName"));
            }
        };
        rightListView = (ListView) findViewById(R.id.rightListView);
        rightListView.setAdapter(rightAdapter);
        rightListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long id) {
                        // The placeholder row shown until the communities arrive is ignored.
                        if (rightListData.get(position) == null)
                            return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChoiceZoneActivity.this);
                        builder.setTitle("系统消息").setMessage("小心,切换小区将清空购物车");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The community's _id goes out as _areaList to fetch its sellers,
                                // at most 20 of them.
                                String zoneId = (String) rightListData.get(position).get("_id");
                                JSONObject condition = new JSONObject();
                                condition.put("_areaList", zoneId);
                                condition.put("pageSize", "20");
                                ApiRequestService.accessApi(
                                        MY_URL_DEF.getSeller, condition,
                                        handler, ChoiceZoneActivity.this,
                                        mProgressDialog);
                                // Stored at once, before the seller reply, together with clearing
                                // "catMap", the cart; hadleMsg fills or clears the seller fields
                                // later.
                                SharedDataUtils.updateData(ChoiceZoneActivity.this,"zoneId",zoneId);
                                SharedDataUtils.updateData(ChoiceZoneActivity.this,"zoneName",(String)rightListData.get(position).get("name"));

                                SharedDataUtils.updateData(ChoiceZoneActivity.this,"sellerName",(String)rightListData.get(position).get("sellerName"));
// 切换小区清空购物车
                                SharedDataUtils.updateData(ChoiceZoneActivity.this,"catMap",null);
                            }
                        });
                        builder.setNegativeButton("取消", null).show();
                    }
                });
        rightListData.add(null);// 充当占位
        rightAdapter.notifyDataSetChanged();
    }

    @Override
    protected void hadleMsg(Message msg) {
        // District list reply from the onCreate request.
        if (msg.what == MY_URL_DEF.getArea1.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                leftListData.clear();
                if (jsonObject != null) {
                    List<Map<String, Object>> items = (List<Map<String, Object>>) jsonObject
                            .get("items");
                    leftListData.addAll(items);
                }
                leftAdapter.notifyDataSetChanged();
                // The click is posted so it runs after the list has laid out its rows.
                // getChildAt(0) is null when there are no rows, e.g. for an empty items list, and
                // then nothing is requested.
                leftListView.post(new Runnable() {
                    @Override
                    public void run() {
                        View view = leftListView.getChildAt(0);
                        if (view != null) {
                            // performItemClick runs the same listener as a tap, so the first
                            // district is highlighted and its communities fetched.
                            leftListView.performItemClick(view, 0, 0L);
                        }
                    }
                });
            } else if (msg.arg1 >= 400) {
                // On failure the list is emptied, the error text is shown and the progress dialog
                // is dismissed.
                leftListData.clear();
                leftAdapter.notifyDataSetChanged();
                Toast.makeText(this, "获取区域失败:" + msg.obj, Toast.LENGTH_LONG).show();
                mProgressDialog.dismiss();
            }
        } else if (msg.what == MY_URL_DEF.getAreaSeller.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                // Replaces the placeholder or the previous district's communities.
                rightListData.clear();
                if (jsonObject != null) {
                    List<Map<String, Object>> items = (List<Map<String, Object>>) jsonObject
                            .get("items");
                    rightListData.addAll(items);
                }
                rightAdapter.notifyDataSetChanged();
            } else if (msg.arg1 >= 400) {
                rightListData.clear();
                rightAdapter.notifyDataSetChanged();
                Toast.makeText(this, "获取小区失败:" + msg.obj, Toast.LENGTH_LONG).show();
                mProgressDialog.dismiss();
            }
        }else if (msg.what == MY_URL_DEF.getSeller.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                if (jsonObject != null) {
                    JSONArray items = jsonObject
                            .getJSONArray("items");
                    if (items != null) {
                        // The seller items are appended to rightListData without notifying the
                        // adapter, since the activity finishes below.
                        rightListData.addAll((List) items);
                    }
                    if(items!=null && items.size()>0) {
                        // Only the first seller in the reply is used.
                        JSONObject sellerInfo = items.getJSONObject(0);
                        String sellerId =(String)sellerInfo.get("_id");
                        String daySellTime = (String)sellerInfo.get("daySellTime");
                        SharedDataUtils.updateData(ChoiceZoneActivity.this,"daySellTime",daySellTime);
                        SharedDataUtils.updateData(ChoiceZoneActivity.this,"sellerId",sellerId);
                        SharedDataUtils.updateData(ChoiceZoneActivity.this,"sellerInfo",sellerInfo.toJSONString());
                        String sellerUserId=null;
                        // Here userList is an array; the first user's _id becomes sellerUserId.
                        // Any missing step leaves it null, which is stored and skips the message.
                        if(sellerInfo.containsKey("userList")){
                            JSONArray users = sellerInfo.getJSONArray("userList");
                            if(users!=null && users.size()>0){
                                JSONObject user = users.getJSONObject(0);
                                if(user!=null && user.containsKey("_id")){
                                    sellerUserId = user.getString("_id");
                                }
                            }
                        }
                        SharedDataUtils.updateData(ChoiceZoneActivity.this,"sellerUserId",sellerUserId);
                        String userId = SharedDataUtils.getData(ChoiceZoneActivity.this,
                                        "userId");
                        // Same welcome envelope as in ChoiceMainActivity: the outer _id is reused
                        // as the inner _resp_id, the greeting uses the buyer's stored profile
                        // name, the buyer is the receiver and the seller's user the sender.
                        if (sellerUserId != null && userId != null) {
                            JSONObject msgJson = new JSONObject();
                            String msgId = UUID.randomUUID().toString();
                            msgJson.put("_id", msgId);
                            msgJson.put("actionPath", "1:post@/im/ImMsg/sendMsg");
                            JSONObject imMsg = new JSONObject();
                            imMsg.put("_id", UUID.randomUUID()
                                    .toString());
                            String curLoginName = SharedDataUtils.getData(ChoiceZoneActivity.this,
                                    "currentLoginName");
                            // The profile JSON is stored under a key equal to the current login
                            // name.
                            String userInfo = SharedDataUtils
                                    .getData(ChoiceZoneActivity.this, curLoginName);
                            String userName = (String) JSONObject.parseObject(
                                    userInfo).get("name");
                            userName = userName == null ? "" : userName;
                            imMsg.put("content",
                                    userName + "您好,欢迎来到" + sellerInfo.getString("name"));
                            imMsg.put("reciver", userId);
                            msgJson.put("content", imMsg);
                            imMsg.put("sender", sellerUserId);
                            imMsg.put("_resp_id", msgId);
                            try {
                                Intent intent = new Intent();
                                // The action is the package name plus a fixed suffix, with cmd 5
                                // and the serialized envelope as extras.
                                intent.setAction(getPackageName()
                                        + ".send_msg_activity_to_service");
                                intent.putExtra("cmd", 5);
                                intent.putExtra("content",
                                        msgJson.toJSONString());
                                sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        // When the community has no seller, the stored seller fields are cleared
                        // so they don't refer to the previous community's seller.
                        SharedDataUtils.updateData(ChoiceZoneActivity.this,"daySellTime",null);
                        SharedDataUtils.updateData(ChoiceZoneActivity.this,"sellerId",null);
                        SharedDataUtils.updateData(ChoiceZoneActivity.this,"sellerInfo",null);
                    }
                }
                // A successful reply, with or without sellers, ends here with "selected" true so
                // the caller can close too; a null body skips the storage updates but still
                // finishes.
                Intent i = new Intent();
                Bundle bu = new Bundle();
                bu.putBoolean("selected", true);
                i.putExtras(bu);
                ChoiceZoneActivity.this.setResult(Activity.RESULT_OK, i);
                finish();
            } else if (msg.arg1 >= 400) {
                // The new community is already stored, so the earlier seller's data is cleared
                // as when the community has no seller.
                SharedDataUtils.updateData(ChoiceZoneActivity.this,"daySellTime",null);
                SharedDataUtils.updateData(ChoiceZoneActivity.this,"sellerId",null);
                SharedDataUtils.updateData(ChoiceZoneActivity.this,"sellerInfo",null);
                // After a failure the activity stays open, so another community can be chosen.
                Toast.makeText(this, "获取商户失败:" + msg.obj, Toast.LENGTH_LONG).show();
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_city);
        windowTitle.setText("选择小区");
        initLeftListView();
        initRightListView();
        // The launching Intent must carry the city id in its extras under "parentId".
        String cityId = getIntent().getExtras().getString("parentId");
        JSONObject condition = new JSONObject();
        condition.put("_pid", cityId);
        // Asks for up to 500 districts in one page.
        condition.put("pageSize", "500");
        ApiRequestService.accessApi(MY_URL_DEF.getArea1, condition, handler,
                this, mProgressDialog);
    }
}
