/*
 * Collects feedback text and posts it to the server, closing the screen once the post succeeds.
 * The button handler checks the input, builds the request and hands it to ApiRequestService with
 * this activity's handler. The reply then comes back through hadleMsg, matched by the request's
 * api code.
 */
package com.zq.jlg.buyer.activity.myinfo;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.UUID;

public class MyinfoOpinionActivity extends BaseActivity
{
    /**
     * 处理消息
     * 
     * @param msg
     */
    @Override
    protected void hadleMsg(Message msg)
    {
        // Only replies to the feedback request are handled here; on success the activity closes
        // and the parsed result is not used.
        if (msg.what == MY_URL_DEF.saveOptinion.getApiCode())
        {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode())
            {
                JSONObject result = (JSONObject) msg.obj;
                Toast.makeText(MyinfoOpinionActivity.this, "提交意见反馈成功", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // Codes of 400 and above show the message object as the reason; other non-success
            // codes show nothing and leave the screen open.
            if (msg.arg1 >= 400)// 业务异常
            {
                Toast.makeText(MyinfoOpinionActivity.this, "提交意见反馈失败:" + msg.obj, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo_opinion);
        windowTitle.setText("意见反馈");
        // 监听确定按钮
        TextView okTextView = (TextView) findViewById(R.id.ok);
        // 绑定事件
        okTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                JSONObject inputParam = new JSONObject();
                String content = ((TextView) findViewById(R.id.content)).getText().toString();
                // Empty input stops here, so no request is sent.
                if (StringUtil.isEmpty(content))
                {
                    Toast.makeText(MyinfoOpinionActivity.this, "请输入类容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each press builds a fresh random UUID as _id, so pressing twice sends two
                // requests with different ids.
                inputParam.put("_id", UUID.randomUUID().toString());
                inputParam.put("content", content);
                ApiRequestService.accessApi(MY_URL_DEF.saveOptinion, inputParam, handler, MyinfoOpinionActivity.this,
                        mProgressDialog);
            }
        });
    }
}
