/*
 * Forwards game messages to the static sdkapi handler if set, otherwise returning an empty string.
 */
package com.zalnetia.sdk;

import android.content.Context;

public class SDKApi {
    public static ISDKApi sdkapi = null;

    public static String OnGameMessageReturn(Context context,String msg){
        String ret = "";
        if(sdkapi!=null){
            ret =  sdkapi.OnGameMessageReturn(context,msg);
        }
        return ret;
    }

}
