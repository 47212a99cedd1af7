package com.zalnetia.sdk;

import android.content.Context;

// 渠道 SDK 实现此接口，并通过 SDKApi.sdkapi 传入
public interface ISDKApi {
    String OnGameMessageReturn(Context context, String msg);
}
