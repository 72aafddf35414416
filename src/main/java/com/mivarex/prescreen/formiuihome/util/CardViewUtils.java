/*
 * Produces the ordered list of card prefKeys. It parses a JSON array returned by the provider
 * method query_card_sort_list, and when the provider gives nothing it falls back to the settings
 * list serialized with Gson.
 */
package com.mivarex.prescreen.formiuihome.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardViewUtils {
    private static final String TAG = "CardViewUtils";


    /**
     * Keeps only non-empty prefKey values, in array order. A parse failure is logged, and keys
     * read before it are still returned: a malformed third element yields the first two. When
     * nothing parses, the result is an empty list, never null.
     */
    public static ArrayList<String> getCardOrder(Context context) {
        ArrayList<String> cardsOrderList = new ArrayList<>();
        try {
            String cardListJson = getCardOrderFromDb(context);
            if (!TextUtils.isEmpty(cardListJson)) {
                JSONArray cardsInfo = new JSONArray(cardListJson);
                for (int i = 0; i < cardsInfo.length(); i++) {
                    JSONObject jsonObject = cardsInfo.getJSONObject(i);
                    String prekey = jsonObject.optString("prefKey");
                    if (!TextUtils.isEmpty(prekey)) {
                        cardsOrderList.add(prekey);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getCardOrder Exception:" + e.getMessage());
        }
        Log.d(TAG, "getCardOrder list:" + cardsOrderList.toString());
        return cardsOrderList;
    }

    private static String getCardOrderFromDb(Context context) {
        String cardListJson = null;
        Bundle orderTest = PreScreenProviderUtils.call(context, "query_card_sort_list", null, null);
        if (orderTest != null) {
            cardListJson = orderTest.getString("card_sort_list");
        }
        // A null Bundle, a missing key and an empty string all fall back to
        // BsSettingCardManager.CARD_LIST, so the default order is that list's insertion order.
        if (TextUtils.isEmpty(cardListJson)) {
            cardListJson = new Gson().toJson(BsSettingCardManager.CARD_LIST);
        }
        return cardListJson;

    }
}
