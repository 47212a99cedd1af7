/*
 * Tests GoogleIAP's store flows with Robolectric and the billing stub's catalogue. setUp starts
 * BaseActivity, lists gem_100 in USD and no_ads in EUR, and turns payment off. It then inits a
 * GoogleIAP that answers the game object Shop and runs the main looper. Each test passes JSON
 * strings to GoogleIAP, runs the looper, and uses received to read what Shop got for one method.
 */
package com.obvonia.elight.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPTest {
    private GoogleIAP iap;

    @Before
    public void setUp() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        BillingClient.putProduct(new ProductDetails("gem_100", "100 Gems", "A pile of gems", "$1.99", 1_990_000L, "USD"));
        BillingClient.putProduct(new ProductDetails("no_ads", "No Ads", "Removes the ads", "4,50 €", 4_500_000L, "EUR"));
        // The paid flag is static and outlives a test, so it is reset before each one.
        BillingClient.setPaid(false);
        iap = new GoogleIAP();
        iap.Init("Shop", "");
        // Init's work runs on the main looper, so SetupFinished arrives only after this.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // what the game object "Shop" received for this method
    private static List<String> received(String method) {
        // Each message is logged as object.method, then a space, then the payload; for
        // Shop.SetupFinished the payload is the rest of the line.
        String prefix = "Shop." + method + " ";
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(prefix)).map(msg -> msg.substring(prefix.length()))
                .collect(Collectors.toList());
    }

    @Test
    public void initSendsSetupFinishedAndReconnectsAfterALostConnection() {
        assertTrue(iap.IsIAPSupported());
        assertEquals(1, received("SetupFinished").size());
        iap.onBillingServiceDisconnected();
        // The reconnect waits one second: nothing new arrives at 999 ms, and a second
        // SetupFinished arrives at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(1, received("SetupFinished").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, received("SetupFinished").size());
    }

    @Test
    public void productInfoCarriesTheOffersPricesAndTheUnknownIds() throws Exception {
        // gem_999 is not in the catalogue; the other two are.
        iap.RequstProduct("{\"productIds\":[\"no_ads\",\"gem_999\",\"gem_100\"]}");
        idle();
        JSONObject info = new JSONObject(received("RecieveProductInfos").get(0));
        // Items keep the request's order among known ids, so no_ads comes first.
        JSONObject noAds = info.getJSONArray("skuItems").getJSONObject(0);
        assertEquals("no_ads", noAds.getString("productId"));
        assertEquals("No Ads", noAds.getString("title"));
        assertEquals("Removes the ads", noAds.getString("desc"));
        // price is the micros divided by a million, so 4_500_000 gives 4.5 and 1_990_000 gives
        // 1.99, while formatPrice keeps the store's own text.
        assertEquals("4.5", noAds.getString("price"));
        assertEquals("4,50 €", noAds.getString("formatPrice"));
        assertEquals("EUR", noAds.getString("priceCurrencyCode"));
        assertEquals("inapp", noAds.getString("skuType"));
        assertEquals("1.99", info.getJSONArray("skuItems").getJSONObject(1).getString("price"));
        assertEquals(2, info.getJSONArray("skuItems").length());
        assertEquals("[\"gem_999\"]", info.getJSONArray("invalidIds").toString());
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        iap.RequstProduct("{\"productIds\":[\"gem_100\"]}");
        iap.BuyProduct("{\"productId\":\"gem_100\",\"isConsumable\":true}");
        idle();
        // An unpaid launch comes back USER_CANCELED and is reported to Shop as ProductBuyCancled
        // with just the id.
        assertEquals(List.of("gem_100"), received("ProductBuyCancled"));
        assertEquals(List.of(), received("ProductBuyComplete"));
    }

    @Test
    public void paidConsumableCompletesWithThePurchaseAndNonConsumableWithItsId() throws Exception {
        BillingClient.setPaid(true);
        iap.RequstProduct("{\"productIds\":[\"gem_100\",\"no_ads\"]}");
        iap.BuyProduct("{\"productId\":\"gem_100\",\"isConsumable\":true}");
        iap.BuyProduct("{\"productId\":\"no_ads\",\"isConsumable\":false}");
        idle();
        List<String> complete = received("ProductBuyComplete");
        // The consumable completes with the purchase as JSON, the non-consumable with only its
        // product id.
        JSONObject purchase = new JSONObject(complete.get(0));
        assertEquals("gem_100", purchase.getString("productId"));
        assertTrue(purchase.getString("purchaseToken").length() > 0);
        assertEquals("no_ads", complete.get(1));
        assertEquals(List.of(), received("ProductBuyFailed"));
    }

    @Test
    public void buyingAProductNotRequestedFails() throws Exception {
        // No RequstProduct ran first, so no ProductDetails is known for gem_100.
        iap.BuyProduct("{\"productId\":\"gem_100\",\"isConsumable\":true}");
        idle();
        JSONObject fail = new JSONObject(received("ProductBuyFailed").get(0));
        assertEquals("gem_100", fail.getString("productId"));
        assertEquals("Can not find ProductDetails:gem_100", fail.getString("error"));
    }

    @Test
    public void badProductRequestFails() {
        iap.RequstProduct("{\"productIds\":");
        idle();
        // The unparsed request text is echoed after a fixed error prefix.
        assertEquals(List.of("数据解析错误：{\"productIds\":"), received("ProductRequestFail"));
    }

    @Test
    public void placeholderKeyIsRefused() {
        new GoogleIAP().Init("Shop", "CONSTRUCT_YOUR_KEY");
        // Init itself returns normally; the refusal is thrown when the looper runs its queued
        // work.
        RuntimeException refused = assertThrows(RuntimeException.class, GoogleIAPTest::idle);
        assertTrue(refused.getMessage(), refused.getMessage().contains("public key"));
    }
}
