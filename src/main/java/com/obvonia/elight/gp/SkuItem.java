/*
 * Plain product record with public string fields only, filled one per store product.
 */
package com.obvonia.elight.gp;

// 发给 Unity 的商品信息
public class SkuItem {
    public String productId;
    public String title;
    public String desc;
    public String price;
    public String formatPrice;
    public String priceCurrencyCode;
    public String skuType;
}
