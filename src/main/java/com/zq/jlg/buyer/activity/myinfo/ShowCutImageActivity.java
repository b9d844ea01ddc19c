/*
 * Shows an image passed in as a byte array and, on confirm, uploads those same bytes as the user's
 * icon. onCreate keeps the bytes in b and decodes them for a preview. The click handler sends b as
 * a file-upload request. On success, hadleMsg returns the new icon id to the caller as an "icon"
 * extra with RESULT_OK, then finishes.
 */
package com.zq.jlg.buyer.activity.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.api.MY_URL_DEF;

public class ShowCutImageActivity extends BaseActivity
{

    private ImageView mImageView;

    /**
     * These are the raw image bytes from the "bitmap" extra, reused unchanged as the upload
     * content.
     */
    private byte[] b;

    // 处理消息
    @Override
    protected void hadleMsg(Message msg)
    {
        if (msg.what == MY_URL_DEF.uploadMyIcon.getApiCode())
        {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode())
            {
                JSONObject result = (JSONObject) msg.obj;
                Intent it = new Intent();

                Bundle data = new Bundle();
                // The caller receives only the icon id from the reply, packed in a Bundle under
                // the key "icon".
                String icon = result.getString("icon");
                data.putString("icon", icon);
                it.putExtras(data);
                this.setResult(Activity.RESULT_OK, it);
                finish();

            }
            else if (msg.arg1 >= 400) // 业务异常
            {
                Toast.makeText(ShowCutImageActivity.this, "保存头像失败" + msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_cut_img);
        windowTitle.setText("上传图片");

        // 查找控件
        mImageView = (ImageView) findViewById(R.id.id_showImage);
        Intent intent = getIntent();
        b = intent.getByteArrayExtra("bitmap");
        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        // If the bytes do not decode, the preview stays empty, but the upload button still works.
        if (bitmap != null)
        {
            mImageView.setImageBitmap(bitmap);
        }

        // 监听确定按钮
        TextView okTextView = (TextView) findViewById(R.id.ok);

        // 绑定事件
        okTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(ShowCutImageActivity.this, "开始上传", Toast.LENGTH_LONG).show();
                JSONObject inputParam = new JSONObject();
                inputParam.put("___fileUpload", true);// 文件上传调用
                // The upload sends the original bytes, not the decoded Bitmap.
                inputParam.put("content", b);// 图片内容
                ApiRequestService.accessApi(MY_URL_DEF.uploadMyIcon, inputParam, handler, ShowCutImageActivity.this,
                        mProgressDialog);
            }
        });
    }
}
