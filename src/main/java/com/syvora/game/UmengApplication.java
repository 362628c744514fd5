package com.syvora.game;

import android.app.Activity;
import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class UmengApplication {

    private String mAppkey = null;
    private String mChannel = null;
    private Context mContext = null;
    private Activity mActivity = null;

    public UmengApplication(Activity activity, Context context, String appkey, String channel) {
        this.mActivity = activity;
        this.mContext = context;
        this.mAppkey = appkey;
        this.mChannel = channel;

        // This is posted to the UI thread, so preInit may not have run yet when the constructor
        // returns.
        activity.runOnUiThread(() -> {
            // 打开日志
            UMConfigure.setLogEnabled(true);

            // 初始化 Umeng 预配置
            UMConfigure.preInit(mContext, mAppkey, mChannel);
        });
    }

    /**
     * Posted to the UI thread like the constructor's preInit, so init runs after it.
     */
    public void initSDK() {
        mActivity.runOnUiThread(() -> {
            // Umeng 初始化
            UMConfigure.init(mContext, mAppkey, mChannel, UMConfigure.DEVICE_TYPE_PHONE, null);
        });
    }

}
