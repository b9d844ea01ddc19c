/*
 * Logs a buyer in with a login name and a check code fetched by a separate request. Login needs a
 * device id: doLogin registers the device first when none is stored, and the registration response
 * stores the id and calls doLogin again. A successful login stores the token, user id, current
 * login name and the full response, then broadcasts command 2 to the push service. The screen
 * closes right away when the new-user coupon flag is already stored, or otherwise after the coupon
 * request succeeds. The check-code button starts a countdown in showJi that keeps it disabled for
 * 91 seconds.
 */
package com.zq.jlg.buyer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.DeviceUtils;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.Calendar;

public class LoginActivity extends BaseActivity {


    private EditText loginNameEdit;//登录名

    private EditText checkCodeEdit;
    private TextView getCheckCode;
    private Button loginBtn;

    /**
     * Reloaded from shared data on each doLogin call; empty means the device still needs
     * registering.
     */
    String deviceId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowTitle.setText("登录");
        this.setContentView(R.layout.login);
        //设置点击事件
        loginNameEdit = (EditText) findViewById(R.id.loginName);
        checkCodeEdit = (EditText) findViewById(R.id.check_code);
        getCheckCode = (TextView) findViewById(R.id.get_check_code);
        getCheckCode.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
    }

    /**
     * Runs twice on a first login: once to start device registration, then again from hadleMsg
     * after the id is stored.
     */
    private void doLogin() {
        deviceId = SharedDataUtils.getData(LoginActivity.this, "deviceId");
        if (StringUtil.isEmpty(deviceId)) {
            mProgressDialog.setMessage("获取设备ID中...");
            doRegDevice();
        } else {
            if (StringUtil.isEmpty(deviceId)) {
                Toast.makeText(LoginActivity.this, "设备ID注册失败，请重新打开APP", Toast.LENGTH_LONG).show();
                return;
            }
            // An empty field stops the login with a toast, takes focus and gets a white
            // background. A filled field gets its normal input background back.
            String loginName = loginNameEdit.getText().toString();
            String checkCode = checkCodeEdit.getText().toString();
            //1.判端用户名或者密码是否为空
            if (loginName == null || "".equals(loginName)) {
                Toast.makeText(getApplicationContext(), "登录账号不能为空", Toast.LENGTH_LONG).show();
                loginNameEdit.requestFocus();
                loginNameEdit.setBackgroundResource(R.color.white);
                return;
            } else {
                loginNameEdit.setBackgroundResource(R.drawable.input_back);
            }
            if (checkCode == null || "".equals(checkCode)) {
                Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_LONG).show();
                checkCodeEdit.requestFocus();
                checkCodeEdit.setBackgroundResource(R.color.white);
                return;
            } else {
                checkCodeEdit.setBackgroundResource(R.drawable.input_back);
            }

            //创建登录参数
            JSONObject data = new JSONObject();
            // expireTime is simply the current time in milliseconds when the request is built.
            data.put("deviceId", deviceId);//设备ID
            data.put("expireTime", System.currentTimeMillis());
            data.put("loginName", loginName);
            data.put("checkCode", checkCode);
            mProgressDialog.setMessage("登录中...");
            mProgressDialog.show();
            //发送请求
            ApiRequestService.accessApi(MY_URL_DEF.login, data, handler, this, mProgressDialog);
        }
    }

    /**
     * Sends the device description from DeviceUtils plus a fixed client version string. The reply
     * is handled in hadleMsg, which continues the login.
     */
    private void doRegDevice() {
        //创建参数
        JSONObject param = new JSONObject();
        JSONObject deviceJson = DeviceUtils.genJSONData(this);
        param.putAll(deviceJson);
        param.put("clientVersion", "zzj_buyer_1.0");
        //访问注册
        mProgressDialog.show();
        ApiRequestService.accessApi(MY_URL_DEF.regDevice, param, handler, this, mProgressDialog);
    }

    /**
     * Finishes at once when the newUserCoupon flag is already stored. Otherwise it asks for the
     * coupon, and the screen closes only when that request succeeds.
     */
    private void getNewUserCoupon(String userId, String loginName){
        String newUserCoupon = SharedDataUtils.getData(getBaseContext(), "newUserCoupon");
        if(!StringUtil.isEmpty(newUserCoupon)){
            finish();
            return;
        }
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        data.put("loginName", loginName);
        ApiRequestService.accessApi(MY_URL_DEF.newUserCoupon, data, handler, this, mProgressDialog);
    }

    @Override
    protected void hadleMsg(Message msg) {
        if (msg.what == MY_URL_DEF.regDevice.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                //请求返回正确
                JSONObject jsonMsg = (JSONObject) msg.obj;
                //修改deviceId值
                try {
                    // doLogin, called right after, reads this stored id back and so moves on to
                    // the actual login request.
                    SharedDataUtils.updateData(this, "deviceId", jsonMsg.getString("_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //继续登录
                doLogin();
            } else if (msg.arg1 >= 400) {
                Toast.makeText(this, "获取设备ID失败:" + msg.obj, Toast.LENGTH_LONG).show();
            }
            // A registration failure only shows a toast, and the login resumes only when the user
            // taps the button again.
            return;
        } else if (msg.what == MY_URL_DEF.login.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                //请求返回正确
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 10);
                JSONObject jsonMsg = (JSONObject) msg.obj;
                Log.i(LoginActivity.class.getName(), "--logn resp:" + jsonMsg.getString("loginName"));
                SharedDataUtils.updateData(this, "token", jsonMsg.getString("token"));
                String loginName = jsonMsg.getString("loginName");
                SharedDataUtils.updateData(this, "userId", jsonMsg.getString("_id"));

                SharedDataUtils.updateData(this, "currentLoginName", loginName);
                // The full response is stored under the login name as its key, which is where
                // ImTalkActivity reads the user's icon id.
                SharedDataUtils.updateData(this, loginName, jsonMsg.toJSONString());
                // The connect broadcast below still runs even when this call has just finished the
                // activity.
                getNewUserCoupon(jsonMsg.getString("_id"), loginName);
                try {
                    Intent i = new Intent();
                    i.setAction(getPackageName() + ".send_msg_activity_to_service");
                    i.setPackage(getPackageName());
                    i.putExtra("cmd", 2);
                    sendBroadcast(i);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            } else if (msg.arg1 >= 400) {
                Toast.makeText(this, "登录失败:" + msg.obj, Toast.LENGTH_LONG).show();
            }
            return;
        }else if (msg.what == MY_URL_DEF.newUserCoupon.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                //请求返回正确
                SharedDataUtils.updateData(getBaseContext(), "newUserCoupon", "true");
                // Only a successful coupon request records the flag and closes the screen. On
                // failure the user stays here with a toast.
                finish();
            } else if (msg.arg1 >= 400) {
                Toast.makeText(this, "登录失败:" + msg.obj, Toast.LENGTH_LONG).show();
            }
        }else if (msg.what == MY_URL_DEF.getCheckCode.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                //请求返回正确，提示已发送
                Toast.makeText(this, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();

            } else if (msg.arg1 >= 400) {
                Toast.makeText(this, "获取验证码失败。", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.login_btn) {
            doLogin();
        }else if (v.getId() == R.id.get_check_code) {
            // The login name is sent as typed, even when empty. The button is disabled and the
            // countdown starts regardless of the response.
            JSONObject param = new JSONObject();
            param.put("loginName", loginNameEdit.getText().toString());
            ApiRequestService.accessApi(MY_URL_DEF.getCheckCode, param, handler, this, mProgressDialog);
            getCheckCode.setTextColor(Color.GRAY);
            getCheckCode.setClickable(false);
            ji = 90;
            showJi();
        }
    }

    /**
     * Seconds left on the check-code countdown, shared by onClick and showJi.
     */
    int ji = 0;
    /**
     * Each tick runs one second after the previous one, shows ji, then decrements it, and
     * reschedules while ji is still at least 0. Starting from 90, the first tick shows 90. The
     * tick that shows 0 leaves ji at -1 and immediately restores the label, color and
     * clickability, 91 seconds after the click.
     */
    public void showJi(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCheckCode.setText(ji--+"秒后...");
                if(ji >= 0){
                    showJi();
                }else{
                    getCheckCode.setText("获取验证码");
                    getCheckCode.setClickable(true);
                    getCheckCode.setTextColor(Color.BLACK);
                }
            }
        }, 1000);
    }
}
