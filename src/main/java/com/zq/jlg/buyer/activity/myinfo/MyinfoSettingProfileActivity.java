/*
 * Shows the current user's avatar, nickname and sex as a three-row list and lets each row be
 * edited. onCreate reads the user JSON from shared storage under the stored login name, builds the
 * rows with getData and attaches the adapter. Nickname and sex edits go out through saveMyInfo,
 * and hadleMsg takes the server's reply as the new user record, caches it and refreshes rows 1 and
 * 2. Avatar changes come back through onActivityResult, which passes a gallery pick or camera shot
 * to an edit screen and then updates row 0 and the cache.
 */
package com.zq.jlg.buyer.activity.myinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.EditSaveListener;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.ViewUtils;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyinfoSettingProfileActivity extends BaseActivity
{

    // 选择图片事件
    public final static int REQ_SELECT_PIC = 1;

    /**
     * These are request codes for onActivityResult: 1 and 2 go to the picker helper for gallery
     * and camera, and 3 is for the edit screen whose result carries the new icon id.
     */
    public final static int REQ_MAKE_PIC = 2;

    private final static int REQ_CUT_PIC = 3;

    /**
     * The rows are kept in a fixed order: 0 is the avatar, 1 the nickname and 2 the sex. hadleMsg,
     * onActivityResult and the click handler all rely on these indexes, so getData's order must
     * not change.
     */
    private ArrayList<Map<String, Object>> list;

    /**
     * Sex code from the user record: 0 shows 男, any other non-null value shows 女, and null shows
     * an empty row. The dialog's index 0 or 1 maps back to the same labels.
     */
    private Integer sex;

    private String name;

    /**
     * The user record is cached through SharedDataUtils under loginNameStr, so each change must be
     * written back there to survive.
     */
    private JSONObject userInfo;

    private GridViewAdapter adpter;

    private String loginNameStr;

    // 生成页面所需的数据
    private List<Map<String, Object>> getData()
    {
        // The field is rebuilt on each call, and the adapter holds the list from the single call
        // in onCreate.
        list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "头像");//
        String icon = userInfo.getString("icon");
        // Without an icon id, the avatar row's map has no rightIcon key.
        if (icon != null)
        {
            // For an icon id of abc this yields imageUrl + "icon.jpg?wh=300_300&_id=abc".
            map.put("rightIcon", MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + icon);// 头像其他尺寸文件名后面加wh,比如头像设置的宽高为面加wh=30_30
        }
        list.add(map);
        // 姓名
        map = new HashMap<String, Object>();
        map.put("title", "昵称");
        map.put("desc", name == null ? "" : name);
        list.add(map);

        // 性别
        map = new HashMap<String, Object>();
        map.put("title", "性别");
        map.put("desc", sex == null ? "" : (sex == 0 ? "男" : "女"));
        list.add(map);

        return list;
    }

    private void saveMyInfo(String key, Object value)
    {
        JSONObject inputParam = new JSONObject();
        // Only the one changed field is sent, for example {"sex":1}. hadleMsg then replaces the
        // whole userInfo with the reply.
        inputParam.put(key, value);
        ApiRequestService.accessApi(MY_URL_DEF.saveLoginUserInfo, inputParam, handler, this, mProgressDialog);
    }

    // 处理消息
    @Override
    protected void hadleMsg(Message msg)
    {
        if (msg.what == MY_URL_DEF.saveLoginUserInfo.getApiCode())
        {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode())
            {
                JSONObject result = (JSONObject) msg.obj;
                // The reply replaces both the record and its cached copy. name and sex are then
                // read again, so the next input or dialog starts from the saved values.
                userInfo = result;
                SharedDataUtils.updateData(this, loginNameStr, result.toJSONString());// 更新缓存

                sex = result.getInteger("sex");
                name = result.getString("name");
                // Rows 1 and 2 are updated in place, and the avatar row is left as is.
                list.get(1).put("desc", name == null ? "" : name);
                list.get(2).put("desc", sex == null ? "" : (sex == 0 ? "男" : "女"));
                adpter.notifyDataSetChanged();
                Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show();

            }
            else if (msg.arg1 >= 400) // 业务异常
            {
                Toast.makeText(MyinfoSettingProfileActivity.this, "保存个人信息失败" + msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // A gallery pick is passed on only on RESULT_OK, and its Uri goes to the edit screen
            // as the Intent data.
            case REQ_SELECT_PIC:// 选择图片
            {
                if (resultCode == RESULT_OK)
                {
                    // 选择的图片信息
                    Uri mPath = data.getData();

                    Intent intent = new Intent(this, MyinfoEditIconActivity.class);
                    intent.setData(mPath);
                    this.startActivityForResult(intent, REQ_CUT_PIC);
                }
            }
            break;
            case REQ_MAKE_PIC:// 拍照
                // A camera result is checked by its extras rather than by resultCode, and all of
                // its extras are copied to the edit screen.
                if (data != null && data.getExtras() != null)
                {
                    Intent intent = new Intent(this, MyinfoEditIconActivity.class);
                    intent.putExtras(data.getExtras());
                    this.startActivityForResult(intent, REQ_CUT_PIC);
                }
                break;
            case REQ_CUT_PIC:// 裁剪
                // Only a result with an icon extra changes anything. The new id updates row 0,
                // userInfo and the cache without a saveLoginUserInfo call.
                if (data != null && data.getExtras() != null)
                {
                    Bundle extras = data.getExtras();
                    if (extras.containsKey("icon"))
                    {
                        String icon = extras.getString("icon");
                        list.get(0).put("rightIcon", MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + icon);// 头像其他尺寸文件名后面加wh,比如头像设置的宽高为面加wh=30_30
                        adpter.notifyDataSetChanged();
                        userInfo.put("icon", icon);
                        SharedDataUtils.updateData(this, loginNameStr, userInfo.toJSONString());// 更新缓存

                        // 返回我设置页面通知

                        getIntent().putExtras(extras);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo_profile);
        windowTitle.setText("个人信息");
        // 读取当前用户信息
        loginNameStr = SharedDataUtils.getData(this, "currentLoginName");
        // This relies on the cache holding the user JSON under the login name. sex and name must
        // be read before getData, which formats them.
        userInfo = JSONObject.parseObject(SharedDataUtils.getData(this, loginNameStr));

        sex = userInfo.getInteger("sex");
        name = userInfo.getString("name");

        ListView mListView = (ListView) findViewById(R.id.settingProfileList);
        adpter = new GridViewAdapter(this, R.layout.myinfo_item, getData());
        mListView.setAdapter(adpter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:
                    {
                        // Gallery and camera replies come back to onActivityResult with codes 1
                        // and 2.
                        ViewUtils.selectPicOrCamera(MyinfoSettingProfileActivity.this, REQ_SELECT_PIC, REQ_MAKE_PIC);// 个人头像本地选择
                    }
                    break;
                    case 1:// 昵称
                    {
                        // The input starts with the current nickname; the callback's key is
                        // ignored and the text is always sent as name.
                        ViewUtils.showInputText(MyinfoSettingProfileActivity.this, name, new EditSaveListener()
                        {
                            @Override
                            public void save(String key, String textStr)
                            {
                                saveMyInfo("name", textStr);
                            }
                        });
                    }
                    break;
                    case 2:// 性别
                    {
                        // 创建Builder
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyinfoSettingProfileActivity.this);
                        final String[] messages = { "男", "女" };
                        // A null sex preselects 男 at index 0.
                        int currSel = sex != null ? sex : 0;
                        builder.setTitle("设置性别");
                        builder.setSingleChoiceItems(messages, currSel, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Tapping a choice saves it and closes the dialog at once; for
                                // example, choosing 女 sends sex 1. The 确定 button adds nothing
                                // further.
                                saveMyInfo("sex", which);
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });

                        builder.setNegativeButton("取消", null);

                        // 创建AlertDialog
                        AlertDialog alertDialog = builder.create();

                        // 显示AlertDialog

                        alertDialog.show();
                    }
                    break;
                }
            }
        });
    }
}
