/*
 * Turns push messages into user alerts. init must run first, to store the context and load the
 * notification sound; after that, onMsg routes each message by its actionPath. An order status
 * change to accept, reject or send posts a notification that opens MainActivity, shows a toast
 * while ServicePush reports the screen on, and vibrates for two seconds. A chat message not sent
 * by this user from this device posts a notification opening ImListActivity when the app is in the
 * background, or a toast when it is in front, then vibrates for one second and plays the loaded
 * sound.
 */
package com.zq.jlg.buyer.notifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.NotifiMsgAction;
import com.zq.core.service.ServicePush;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.activity.ImListActivity;
import com.zq.jlg.buyer.activity.MainActivity;

public class NotifiMsgActionImpl implements NotifiMsgAction {
    /**
     * Both alert kinds post under this single id, so a newer notification replaces the one already
     * shown.
     */
    protected static final int NOTIFICATION_MSG = 1;

    // 声音池
    private SoundPool sndPool;
    protected Integer soundId_notify = null;
    protected Integer soundId_neworder = null;

    /**
     * Set only in init; every other method dereferences it, so calling onMsg before init throws
     * NullPointerException.
     */
    private Context ctx;

    private void buyerOrder(JSONObject msg) {
        NotificationManager nm =
                (NotificationManager) ctx
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_launcher;
        JSONObject msgContent =  msg.getJSONObject("content");
        String status = msgContent.getString("status");
        // The text stays empty only for a status other than the three below, which onMsg already
        // filters out.
        String bodyText = "";
        Notification notification = new Notification();
        notification.icon = icon;
        notification.when = System.currentTimeMillis();

        // 点击消息打开主界面
        Intent inou = new Intent(ctx.getApplicationContext(), MainActivity.class);
        //携带参数
        Bundle bundle = new Bundle();
        bundle.putBoolean("notifi_open", true);
        inou.putExtras(bundle);
        // With request code 0 and FLAG_UPDATE_CURRENT, each new notification updates the existing
        // PendingIntent's extras instead of creating another one.
        PendingIntent pi = PendingIntent.getActivity(ctx.getApplicationContext(),
                0, inou,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if ("accept".equals(status)) {
            //接收订单
            bodyText = "商家已接单";
            
        } else if ("reject".equals(status)) {
            //拒绝订单
            bodyText = "商家取消接单";
        }else if ("send".equals(status)) {
            bodyText = "商家已开始配送";
            
        }
        notification.defaults = Notification.DEFAULT_SOUND;
        // The status text becomes the title and the order number the body, e.g. "商家已接单" over
        // "订单编号：" followed by content.orderNo.
        notification.setLatestEventInfo(ctx.getApplicationContext(),
                bodyText,//通知标题
                "订单编号：" + msgContent.getString("orderNo"), pi);
        notification.number = 1;
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(NOTIFICATION_MSG, notification);
        
        // The toast is skipped while ServicePush flags the screen as off, so the user gets only
        // the notification and vibration.
        if (ServicePush.screenClosed == false) {
            Toast.makeText(ctx, bodyText, Toast.LENGTH_LONG).show();
        }
        
        // 振动提示
        Vibrator vibrator =
                (Vibrator) ctx
                        .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(2000);
    }

    private void newMsg(JSONObject msg) {

        // VIBRATE需要的权限 android.permission.VIBRATE
        if (ServicePush.currentAppInTop(ctx) == false) {
            NotificationManager nm =
                    (NotificationManager) ctx
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            int icon = R.drawable.ic_launcher;
            // The chat text comes from a nested "content" field inside the message's "content"
            // object.
            JSONObject msgContent =  msg.getJSONObject("content");

            Notification notification = new Notification();
            notification.icon = icon;
            notification.when = System.currentTimeMillis();

            // 点击消息打开聊天记录
            Intent inou = new Intent(ctx.getApplicationContext(), ImListActivity.class);
            //携带参数
            Bundle bundle = new Bundle();
            bundle.putBoolean("notifi_open", true);
            inou.putExtras(bundle);
            PendingIntent pi = PendingIntent.getActivity(ctx.getApplicationContext(),
                    0, inou,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notification.defaults = Notification.DEFAULT_SOUND;
            notification.setLatestEventInfo(ctx.getApplicationContext(),
                    "新消息",//通知标题
                    msgContent.getString("content"), pi);
            notification.number = 1;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(NOTIFICATION_MSG, notification);

        }
        else {
            //应用在前台提示语
            Toast.makeText(ctx,
                    "收到新消息",
                    Toast.LENGTH_SHORT).show();
        }

        // 振动和声音提示
        Vibrator vibrator =
                (Vibrator) ctx
                        .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
        // The sound plays only if init ran and load returned an id. SoundPool.play returns 0 on
        // failure, which is what the log shows, and loop 1 repeats the sound once.
        if (sndPool != null && soundId_notify != null) {
            int streamId = sndPool.play(soundId_notify, 10, 10, 16, 1, 1);
            Log.i(MainActivity.class.getName(), "播放结果：" + streamId);
        }
    }

    @Override
    public void init(Context context) {
        ctx = context;
        // Up to 16 streams can play at once on the music stream. load is asynchronous, so a
        // message arriving right after init may find the sound not yet ready.
        sndPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        soundId_notify =
                sndPool.load(context,
                        R.raw.notify,
                        1);

        
    }

    /**
     * Messages whose actionPath matches neither route are ignored without any alert.
     */
    @Override
    public void onMsg(JSONObject msg) {
        //订单状态变更提醒
        if ("1:post@/order/OrderInfo/order_notifi".equals(
                msg.getString("actionPath"))) {
            JSONObject msgContent = msg.getJSONObject("content");
            //订单状态 accept:接单 reject:拒绝 send:已配送
            String status = msgContent.getString("status");
            if("accept".equals(status) || "reject".equals(status)|| "send".equals(status) )
            {
                buyerOrder(msg);
                
            }
        }
        //im/ImMsg/notifi_msg
        else if ("1:post@/im/ImMsg/notifi_msg".equals(
                msg.getString("actionPath"))) {
            // 判断接收的消息的body.sender是否是自己 body.deviceId是否是当前设备 是的话 不提示
            JSONObject msgContent = msg.getJSONObject("content");
            // The stored user and device ids identify this install. If the sender or its deviceId
            // is missing, the message counts as coming from someone else and triggers an alert.
            String memberId = SharedDataUtils.getData(ctx, "userId");
            String deviceId = SharedDataUtils.getData(ctx, "deviceId");
            String sender = msgContent.getString("sender");
            String senderDeviceId = msgContent.getString("deviceId");
            // A message is silenced only when both fields match; for example, the same user
            // sending from another device still gets an alert here.
            if (sender != null && senderDeviceId != null
                    && sender.equals(memberId) && senderDeviceId.equals(deviceId)) {
                // 自己在本设备发送的消息不提示
            }
            else {
                newMsg(msg);
            }
            
        }
    }

}
