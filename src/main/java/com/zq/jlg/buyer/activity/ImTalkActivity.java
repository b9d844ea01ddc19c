/*
 * Runs a one-to-one chat screen. It loads the partner's history over HTTP and renders it as a list
 * of left or right bubbles. Live messages are exchanged with an in-app push service through
 * broadcast intents. The shared items list backs the adapter and starts with a null loading
 * placeholder that the first history response replaces. Outgoing messages are appended locally
 * with a "_resp_id", which keeps a sending indicator visible until a matching acknowledgement
 * arrives in hadleNotifiMsg. Connection state reaches the screen through hadleNotifiMsg, is
 * requested again on every onResume, and is applied by checkConnStatus.
 */
package com.zq.jlg.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.service.ServicePush;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImTalkActivity extends BaseActivity {

    /**
     * Reads from items through its overridden count and item methods, not from its own
     * ArrayAdapter storage.
     */
    private ArrayAdapter adapter;
    /**
     * Rows in display order. A null entry stands for the loading row; maps are messages with
     * sender and content, plus "_resp_id" while unacknowledged.
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    private EditText contentView;
    private TextView submitView;
    /**
     * Chat partner id. Rows whose sender equals it use the friend layout, and incoming pushes from
     * any other sender are dropped.
     */
    private String reciverId;
    private String icon;
    private String name;
    private String loginNameStr;
    private String myIconUrl;
    private String userId;
    private ListView listView;
    /**
     * Gates sending: when false, onClick still shows the typed message but broadcasts nothing.
     */
    private boolean isConn;
    private TextView connectStatus;
    private TextView connect;
    private View connCon;
    private View notConnCon;

    /**
     * Sets isConn and shows exactly one of the connected and disconnected panels. It also restores
     * the connect button's label and clickability, so any status update ends a pending connect
     * attempt started in onClick.
     */
    private void checkConnStatus(boolean issConn) {
        isConn = issConn;
        connect.setText("连接");
        connect.setClickable(true);
        if (isConn) {
            connCon.setVisibility(View.VISIBLE);
            notConnCon.setVisibility(View.GONE);
        } else {
            notConnCon.setVisibility(View.VISIBLE);
            connCon.setVisibility(View.GONE);
        }
    }

    /**
     * Broadcasts command 4 under this package's send_msg_activity_to_service action, and
     * setPackage limits delivery to this app. Nothing is returned here; the screen changes only
     * when hadleNotifiMsg later receives a status or websocket event.
     */
    private void getConnectStatus() {
        Intent i = new Intent();
        i.setAction(getPackageName() + ".send_msg_activity_to_service");
        i.setPackage(getPackageName());
        i.putExtra("cmd", 4);
        sendBroadcast(i);
    }

    private void initList() {
        // Each getView call inflates a fresh row. A null item gets the loading layout, a message
        // whose sender equals reciverId gets the friend layout with the partner icon, and any
        // other message gets the own layout with myIconUrl.
        adapter = new ArrayAdapter<Map<String, Object>>(this, R.layout.im_talk_item_friend) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View lay = null;

                Map item = items.get(position);
                if (item == null) {
                    lay = LayoutInflater.from(ImTalkActivity.this).inflate(R.layout.item_loading, null);
                } else {

                    if (reciverId.equals(item.get("sender"))) {
                        lay = LayoutInflater.from(ImTalkActivity.this).inflate(R.layout.im_talk_item_friend, null);
                        ImageLoader.getInstance(ImTalkActivity.this).DisplayImage(icon, (ImageView) lay.findViewById(R.id.icon), R.drawable.default_image);
                    } else {
                        lay = LayoutInflater.from(ImTalkActivity.this).inflate(R.layout.im_talk_item_my, null);
                        ImageLoader.getInstance(ImTalkActivity.this).DisplayImage(myIconUrl, (ImageView)lay.findViewById(R.id.icon), R.drawable.default_image);
                    }
                    // Only layouts that contain a sending view show it, and it stays visible while
                    // the item still carries "_resp_id".
                    View sendView = lay.findViewById(R.id.sending);
                    if(sendView != null) {
                        sendView.setVisibility(item.containsKey("_resp_id") ? View.VISIBLE : View.GONE);
                    }
                    ((TextView) lay.findViewById(R.id.content)).setText((String) item.get("content"));
                }
                return lay;
            }


            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Map<String, Object> getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };

        listView = (ListView) findViewById(R.id.msgList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Placeholder shown until hadleMsg clears items with the history response, whether that
        // response succeeds or fails.
        items.add(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void hadleMsg(Message msg) {
        // History response: replaces everything, including the loading placeholder. A success with
        // a null body still clears, leaving an empty list.
        if (msg.what == MY_URL_DEF.getChatLastMsg.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                items.clear();
                if (jsonObject != null) {
                    List list = (List) jsonObject.get("items");
                    items.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // Posted so the scroll runs after the list has handled the data change.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(listView.getBottom());
                    }
                });
            } else if (msg.arg1 >= 400) {
                // Failures also clear the placeholder so the loading row disappears, then show the
                // error text carried in msg.obj.
                items.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(this, "获取聊天记录失败:" + msg.obj, Toast.LENGTH_LONG).show();
                mProgressDialog.dismiss();
            }
        }else if (msg.what == MY_URL_DEF.getUserBaseInfo.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                // A successful response with a null body does nothing further, so the loading row
                // stays.
                if (jsonObject != null) {
                    JSONObject obj = jsonObject.getJSONObject("seller");

                    // The partner icon URL puts the icon id in the _id query parameter of a fixed
                    // image path with a 300_300 size.
                    this.icon = MY_URL_DEF.imageUrl + "tang.jpg?wh=300_300&_id=" + obj.getString("icon");


                    this.name = obj.getString("name");

                    windowTitle.setText(this.name);

                    JSONObject getChatMsg = new JSONObject();
                    getChatMsg.put("chatId", reciverId);
                    ApiRequestService.accessApi(MY_URL_DEF.getChatLastMsg, getChatMsg, handler, this, mProgressDialog);
                }

            } else if (msg.arg1 >= 400) {
                items.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(this, "获取好友信息失败:" + msg.obj, Toast.LENGTH_LONG).show();
                mProgressDialog.dismiss();
            }
        }


    }

    int debugTimes = 0;
    long time = 0;

    @Override
    protected void hadleNotifiMsg(Intent intent) {
        super.hadleNotifiMsg(intent);
        String type = intent.getStringExtra("type");
        // Two notification types: websocket_status carries a boolean snapshot, while websocket
        // carries an event code and, for messages, a JSON string.
        if ("websocket_status".equals(type)) {
            isConn = intent.getBooleanExtra("isConnect", false);
            checkConnStatus(isConn);
        } else if ("websocket".equals(type)) {
            int event = intent.getIntExtra("event", -1);
            if (event == ServicePush.EVENT_OPEN) {
                checkConnStatus(true);
            } else if (event == ServicePush.EVENT_CLOSE) {
                checkConnStatus(false);
            } else if (event == ServicePush.EVENT_ERROR) {
                checkConnStatus(false);
            } else if (event == ServicePush.EVENT_MSG) {
                String content = intent.getStringExtra("content");
                if (content != null && content.length() > 0) {
                    // websocket收到消息
                    JSONObject msgObj = JSONObject.parseObject(content);
                    // An echo of our own sendMsg action is treated as the acknowledgement. Its _id
                    // is the envelope uuid built in onClick, which the pending row stores as
                    // "_resp_id".
                    if ("1:post@/im/ImMsg/sendMsg".equals(msgObj.getString("actionPath"))) {
                        // Searches newest first, since a pending message sits near the end. Only
                        // the first match is cleared, and removing the key hides its sending
                        // indicator on the redraw.
                        for (int i = items.size() - 1; i >= 0; --i) {
                            Map obj = items.get(i);
                            if (obj != null && obj.containsKey("_resp_id") && obj.get("_resp_id").equals(msgObj.getString("_id"))) {
                                obj.remove("_resp_id");
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }else
                    if ("1:post@/im/ImMsg/notifi_msg".equals(msgObj.getString("actionPath"))) {
                        JSONObject msg = msgObj.getJSONObject("content");
                        // Messages from senders other than the current partner are ignored, so
                        // this screen only shows its own conversation.
                        if (reciverId.equals(msg.getString("sender"))) {
                            Log.i(ImTalkActivity.class.getSimpleName(), "-msg2:" + msg.getString("sender"));
                            Log.i(ImTalkActivity.class.getSimpleName(), "-msg3:" + reciverId);
                            // The pushed content object is appended as is, so it must carry sender
                            // and content for getView to render it.
                            items.add(msg);
                            adapter.notifyDataSetChanged();
                            // Same deferred scroll as after loading history.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(listView.getBottom());
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.submit) {
            String content = contentView.getText().toString();
            // Only an exactly empty string is rejected; whitespace-only text is sent.
            if ("".equals(content)) {
                Toast.makeText(this, "必须输入内容", Toast.LENGTH_SHORT).show();
            } else {
                // The envelope _id (uuid) identifies this send for acknowledgement, while the
                // inner content gets its own separate random _id.
                JSONObject msgJsonObj = new JSONObject();

                String uuid = UUID.randomUUID().toString();
                msgJsonObj.put("_id", uuid);
                msgJsonObj.put("actionPath", "1:post@/im/ImMsg/sendMsg");
                JSONObject msgContent = new JSONObject();
                msgContent.put("_id", UUID.randomUUID().toString());
                msgContent.put("content", content);
                msgContent.put("reciver", reciverId);
                msgJsonObj.put("content", msgContent);
                msgContent.put("sender", userId);

                // Links the local row to the envelope id, so hadleNotifiMsg can find and clear it
                // when the acknowledgement arrives.
                msgContent.put("_resp_id", uuid);
                contentView.setText("");

                // Added before any network attempt, so the message appears immediately with its
                // sending indicator.
                items.add(msgContent);
                adapter.notifyDataSetChanged();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(listView.getBottom());
                    }
                });
                try {
                    // Without a connection nothing is sent and the row keeps its sending
                    // indicator. Nothing in this class resends it later.
                    if(isConn) {
                        Intent i = new Intent();
                        i.setAction(getPackageName() + ".send_msg_activity_to_service");
                        i.setPackage(getPackageName());
                        i.putExtra("cmd", 5);
                        i.putExtra("content", msgJsonObj.toJSONString());
                        sendBroadcast(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(v == connect){
            // Asks the push service to connect (cmd 2) and shows "connecting" until the next
            // checkConnStatus call restores the button.
            if(!isConn){
                connect.setClickable(false);
                connect.setText("连接中...");
                Intent i = new Intent();
                i.setAction(getPackageName() + ".send_msg_activity_to_service");
                i.setPackage(getPackageName());
                i.putExtra("cmd", 2);
                sendBroadcast(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_talk);

        // Expects extras containing reciverId. With an "other" key, the partner's icon and name
        // come from the user-info API; otherwise they come straight from the extras.
        Bundle bundle = getIntent().getExtras();
        reciverId = bundle.getString("reciverId");
        if(bundle.containsKey("other")){
            JSONObject object = new JSONObject();
            object.put("_id", reciverId);
            ApiRequestService.accessApi(MY_URL_DEF.getUserBaseInfo, object, handler, this, mProgressDialog);
        }else {
            // Same URL scheme as in hadleMsg, built from the icon id passed in the extras.
            this.icon = MY_URL_DEF.imageUrl + "tang.jpg?wh=300_300&_id=" + bundle.getString("icon");


            this.name = bundle.getString("name");

            windowTitle.setText(this.name);

            JSONObject getChatMsg = new JSONObject();
            getChatMsg.put("chatId", reciverId);
            ApiRequestService.accessApi(MY_URL_DEF.getChatLastMsg, getChatMsg, handler, this, mProgressDialog);
        }



        // Reads the identity that LoginActivity stores after login: the current login name, the
        // user id, and the account JSON saved under the login name itself.
        loginNameStr = SharedDataUtils.getData(this, "currentLoginName");
        userId = SharedDataUtils.getData(this, "userId");

        String accountDetail = SharedDataUtils.getData(this, loginNameStr);
        JSONObject jsonObject = JSONObject.parseObject(accountDetail);
        String myIconId = (String) jsonObject.get("icon");
        // myIconUrl stays null when the stored account has no icon id.
        if (myIconId != null && myIconId.length() > 0) {
            this.myIconUrl = MY_URL_DEF.imageUrl + "tang.jpg?wh=300_300&_id=" + myIconId;
        }
        contentView = (EditText) findViewById(R.id.content);
        submitView = (TextView) findViewById(R.id.submit);
        connectStatus = (TextView)findViewById(R.id.connectStatus);
        connect = (TextView) findViewById(R.id.connect);
        connCon = findViewById(R.id.connCon);
        notConnCon = findViewById(R.id.notConnCon);

        contentView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        connect.setOnClickListener(this);

        // initList sets adapter and listView, which hadleMsg and hadleNotifiMsg use, so both must
        // exist before the first response or push is handled.
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests connection state on every resume, not only on creation.
        getConnectStatus();
    }
}
