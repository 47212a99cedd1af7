/*
 * Provides the Unity-facing half of an in-app purchase bridge: Unity calls Init, RequstProduct and
 * BuyProduct with strings, each is parsed on the main thread and handed to an overridable hook
 * (OnInitHandle, OnRequstProduct, OnBuyProduct) that does nothing here. Subclasses answer through
 * RequestProductsFail, RecieveProductInfo, BuyFail, BuyComplete and BuyCancle, which serialize
 * results and send them by reflection to the Unity object named in the static UNITY_GO_NAME. Init
 * must come first so that name is set; until then messages go to SDKMgr. The Unity activity is
 * found by reflection on first use and cached.
 */
package com.obvonia.elight.gp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseGoogleIAP {
    public static final String LOG_TAG = "UnityGameLog";
    private Context context;
    private Activity unityActivity;

    /**
     * Bound to the main looper; every Unity entry point and every toast is posted through it, so
     * the hooks run on the UI thread whichever thread called in.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * 是否支持
     */
    public boolean IsIAPSupported() {
        // Returns false here; GoogleIAP overrides it with true.
        return false;
    }

    /**
     * 获取当前的所在的Activity
     */
    public Activity CurrentActivity() {
        return getActivity();
    }

    /**
     * Unity的管理员
     */
    public static String UNITY_GO_NAME = "SDKMgr";

    /**
     * 初始化
     */
    public void Init(String objName, String key) {

        PrintLog("Init：" + objName + "====" + key);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The name changes inside the posted task, so messages sent before the task runs
                // still go to the old name, while OnInitHandle already sees the new one.
                UNITY_GO_NAME = objName;
                OnInitHandle(key);
            }
        });
    }

    /**
     * Empty hook, run on the main thread by Init with the key Unity passed.
     */
    protected void OnInitHandle(String data) {

    }

    /**
     * 商品请求失败
     */
    protected void RequestProductsFail(String errorMsg) {
        SendUnityMessage("ProductRequestFail", errorMsg);
    }

    /**
     * 商品请求成功
     */
    protected void RecieveProductInfo(ArrayList<SkuItem> products, ArrayList<String> invalidIds) {
        // Builds {"skuItems":[...],"invalidIds":[...]}; e.g. one found product and one unknown id
        // give a one-object skuItems array and invalidIds holding that unknown id.
        JSONObject jsonobj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < products.size(); i++) {
                SkuItem product = products.get(i);
                JSONObject json = new JSONObject();
                json.put("productId", product.productId);
                json.put("title", product.title);
                json.put("desc", product.desc);
                // Sent as whatever string the subclass stored; GoogleIAP stores a plain decimal
                // such as 1.99.
                json.put("price", product.price);
                json.put("formatPrice", product.formatPrice);
                json.put("priceCurrencyCode", product.priceCurrencyCode);
                json.put("skuType", product.skuType);
                array.put(json);
            }
            JSONArray invalidIdsArray = new JSONArray();
            for (int i = 0; i < invalidIds.size(); i++) {
                invalidIdsArray.put(invalidIds.get(i));
            }
            jsonobj.put("skuItems", array);
            jsonobj.put("invalidIds", invalidIdsArray);

        } catch (JSONException e) {
            // After a JSON error the object may lack one or both arrays, yet it is still sent
            // below.
            PrintLog("Json数据错误：" + e.getMessage());
        }
        String data = jsonobj.toString();
        PrintLog("当前产品信息：" + data);
        SendUnityMessage("RecieveProductInfos", data);
    }

    /**
     * 购买完成 数据失败
     */
    protected void BuyFail(String productid, String errorMsg) {
        PrintLog("购买失败：" + productid + "原因：" + errorMsg);
        // Unity receives {"productId":...,"error":...}; if building it throws, nothing is sent.
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productid);
            json.put("error", errorMsg);
            SendUnityMessage("ProductBuyFailed", json.toString());
        } catch (JSONException e) {
            PrintLog("BuyFail数据错误：" + e.getMessage());
        }
    }

    /**
     * 购买成功 数据
     */
    protected void BuyComplete(String data) {
        PrintLog("购买成功：" + data);
        // The data goes to Unity unchanged; GoogleIAP passes either purchase JSON or a bare
        // product id.
        SendUnityMessage("ProductBuyComplete", data);
    }

    /**
     * 购买取消
     */
    protected void BuyCancle(String data) {
        PrintLog("购买取消：" + data);
        SendUnityMessage("ProductBuyCancled", data);
    }

    public void SendUnityMessage(final String method, final String msg) {
        PrintLog("UNITY_GO_NAME：" + UNITY_GO_NAME);
        // The static name is read at send time, so each message follows the latest Init.
        CallUnity(UNITY_GO_NAME, method, msg);
    }

    boolean CallUnity(String objname, String methodName, String param) {
        try {
            Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
            Method sendMessage = c.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, so the receiver argument is ignored; every failure
            // returns false and the message is not delivered, with an InvocationTargetException
            // not even printed.
            sendMessage.invoke(c, objname, methodName, param);
            return true;
        } catch (ClassNotFoundException e) {
            System.out.println(e.getMessage());
        } catch (NoSuchMethodException e) {
            System.out.println(e.getMessage());
        } catch (IllegalAccessException e) {
            System.out.println(e.getMessage());
        } catch (InvocationTargetException e) {

        }
        return false;
    }

    //region Log
    // 打印log   默认 false  （false 不显示）
    public void PrintLog(String logstr) {
        PrintLog(logstr, false);
    }

    public void PrintLog(final String message, final Boolean toast) {
        Log.d(LOG_TAG, message);
        // The log line is written at once; only the toast needs the main thread, so a task is
        // posted even when toast is false and then does nothing.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // 在主线程弹出Toast
                if (toast) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }//endregion

    Activity getActivity() {
        // The activity is looked up once and cached together with context; if the lookup fails the
        // field stays null and the next call tries again.
        if (this.unityActivity == null) {
            try {
                Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
                // currentActivity is a static field, so get ignores its argument.
                Object act = c.getDeclaredField("currentActivity").get(c);
                this.context = this.unityActivity = (Activity) act;
            } catch (ClassNotFoundException e) {
                System.out.println(e.getMessage());
            } catch (IllegalAccessException e) {
                System.out.println(e.getMessage());
            } catch (NoSuchFieldException e) {
                System.out.println(e.getMessage());
            }
        }
        return this.unityActivity;
    }

    // region 购买
    protected void OnBuyProduct(String productId, boolean consumable) {

    }

    public final void BuyProduct(final String data) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects e.g. {"productId":"gem_1","isConsumable":true}; bad JSON or a
                    // missing key is only logged, so Unity gets no failure message.
                    JSONObject json = new JSONObject(data);
                    String productId = json.getString("productId");
                    boolean isConsumable = json.getBoolean("isConsumable");
                    OnBuyProduct(productId, isConsumable);
                } catch (Exception e) {
                    PrintLog("BuyProduct数据传输错误：" + e.getMessage());
                }
            }
        });
    } //endregion

    // region 商品信息请求
    protected void OnRequstProduct(String[] idsList) {

    }

    public final void RequstProduct(final String data) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                String[] ids = null;
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray items = json.getJSONArray("productIds");
                    // ids stays null unless the productIds array was found; an empty array gives a
                    // zero-length ids that still reaches OnRequstProduct.
                    ids = new String[items.length()];
                    for (int i = 0; i < items.length(); i++) {
                        ids[i] = items.getString(i);
                    }

                } catch (Exception e) {
                    PrintLog("RequstProduct数据传输错误：" + e.getMessage());
                }
                if (ids != null) {
                    OnRequstProduct(ids);
                } else {
                    // Reached only when the JSON or its productIds array could not be read; the
                    // raw input is appended to the message.
                    RequestProductsFail("数据解析错误：" + data);
                }
            }
        });
    }//endregion


}
