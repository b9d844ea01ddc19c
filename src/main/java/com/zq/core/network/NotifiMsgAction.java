/*
 * Created by reflection, so it needs a public no-arg constructor.
 */
package com.zq.core.network;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * 推送消息的处理者，由推送服务调用
 */
public interface NotifiMsgAction {
	void init(Context ctx);

	void onMsg(JSONObject msg);
}
