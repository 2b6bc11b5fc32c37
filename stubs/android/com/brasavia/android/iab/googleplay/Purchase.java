// Stand-in for the Play billing client (IAB v3 helper): com.brasavia.android.iab.googleplay.Purchase, one purchase
// as the store describes it in JSON (the stand-in billing never makes one: nothing is ever bought).
package com.brasavia.android.iab.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String itemType;
    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
