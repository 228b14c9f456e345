/*
 * Shared base for the request singletons. generateEnc signs request parameters with an MD5 over a
 * fixed salt followed by the values. checkResponse decides from the JSON status field whether a
 * response body should be parsed, and posts a VolleyError to the default EventBus for failures it
 * can describe.
 */
package com.alvatec.ydb.api;

import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;
import com.android.volley.VolleyError;

import java.security.MessageDigest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApi {
    /**
     * Prepended before all parameters in generateEnc, so every signature starts with this text.
     */
    private static final String SECRET_KEY = "YOUR_ENC_SALT";

    // Request signature: MD5 of the salt followed by all parameters
    public String generateEnc(String ...params) {
        // Values are appended in call order with no separator, so callers must pass them in the
        // order the receiving side hashes them; a null value is appended as the text "null".
        String enc = SECRET_KEY;

        for (String param : params){
            enc += param;
        }

        return md5(enc);
    }

    // Lowercase hex MD5 of the string, or null if hashing fails
    private static String md5(String sourceStr) {
        String result = null;

        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            // Encoded with the platform default charset before hashing.
            byte[] bytes = sourceStr.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);

            byte[] md = messageDigest.digest();
            int length = md.length;
            char str[] = new char[length * 2];
            int k = 0;
            for (int i = 0; i < length; i++) {
                byte byte0 = md[i];
                // Each byte becomes two hex chars, high nibble first; the mask drops
                // sign-extension bits, so byte 0xAB gives 'a' then 'b', and the 16-byte digest
                // becomes 32 chars.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(str);
        }
        catch (Exception e) {
            // Any exception leaves result null, so the enc parameter would be null.
            return result;
        }
        return result;
    }


    public boolean checkResponse(String response){
        LogUtils.i("onResponse ===============" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Status "1" is the only success. Status "99" fails silently with no event, and other
            // bodies carrying a msg field post that msg as a VolleyError. Anything else fails
            // quietly.
            if (jsonObject.has("status") && TextUtils.equals(jsonObject.optString("status"),"1")){
                return true;
            }else if (jsonObject.has("status") && TextUtils.equals(jsonObject.optString("status"),"99")){
                return false;
            }else if (jsonObject.has("msg")){
                EventBus.getDefault().post(new VolleyError(jsonObject.optString("msg")));
                return false;
            }else{
                return false;
            }
        } catch (JSONException e) {
            // A body that is not valid JSON posts a fixed message instead.
            EventBus.getDefault().post(new VolleyError("网络异常，请稍后再试^"));
            return false;
        }
    }


}
