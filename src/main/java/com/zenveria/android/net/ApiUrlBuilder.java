/*
 * Collects query parameters for one REST call and turns them into a signed request. buildUrl
 * starts from the base URL (the system property zenveria.api.base or its default) plus the action,
 * adds a fresh timestamp and the app id, and signs with an MD5 over the shared secret, the session
 * id, the encoded timestamp and, when parameters are included, each parameter value in the order
 * added. toQueryString instead encodes the parameters as a POST body. Because the signature
 * follows the add order, reordering the add calls changes call_sig.
 */
package com.zenveria.android.net;

import android.text.format.Time;

import com.zenveria.android.Zenveria;
import com.zenveria.android.errors.ErrorMessageException;
import com.zenveria.android.utils.Md5Utils;
import com.zenveria.android.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiUrlBuilder {

    final private List<NameValuePair> params;
    final private String action;
    final NetworkManager owner;

    ApiUrlBuilder(NetworkManager owner, String action) {
        this.owner = owner;
        params = new ArrayList<NameValuePair>();

        if (action == null) {
            throw new IllegalArgumentException("ApiUrlBuilder action mustn't be null");
        }
        this.action = action;
    }

    private String buildUrl(boolean includeAllParameters) {
        Time now = new Time();
        now.setToNow();
        // RFC 3339 form with the time of day; it is URL-encoded below, and the encoded form is
        // what gets signed.
        String timestamp = now.format3339(false);

        String appid = NetworkManager.getAppId();
        String encTimestamp;
        try {
            encTimestamp = URLEncoder.encode(timestamp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        StringBuilder urlStringBuilder = new StringBuilder(System.getProperty("zenveria.api.base", "https://api.service.example/api/rest/3.4/")).append(action)
                .append('?').append("timestamp").append('=').append(encTimestamp)
                .append('&').append("app_id").append('=').append(appid);
        StringBuilder sigStringBuilder = new StringBuilder(Zenveria.getSharedSecret())
                .append(NetworkManager.sessionId).append(encTimestamp);

        // Parameter values are appended exactly as stored, since only addParam with encode set
        // escapes them. The app_id and token values go into the URL but not the signature, e.g.
        // params token=t, id=5 sign as secret + sessionId + timestamp + "5".
        if (includeAllParameters) {

            for (NameValuePair param : params) {
                String key = param.getName();
                String value = param.getValue();
                urlStringBuilder.append('&').append(key).append('=').append(value);
                if (!key.equals("app_id") && !key.equals("token")) {
                    sigStringBuilder.append(value);
                }
            }
        }
        String key = Md5Utils.md5Hex(sigStringBuilder.toString());

        urlStringBuilder.append('&').append("call_sig").append('=').append(key);

        return urlStringBuilder.toString();
    }

    public ApiUrlBuilder withToken() throws ErrorMessageException {
        // If requireAuthToken throws ErrorMessageException, no parameter is added.
        return addParam("token", owner.requireAuthToken());
    }

    public ApiUrlBuilder addIntParam(String key, int value) {
        return addParam(key, String.valueOf(value));
    }

    public ApiUrlBuilder addLongParam(String key, long value) {
        // Zero is treated as absent and left out, unlike addIntParam, which always adds its value.
        if (value != 0) {
            addParam(key, String.valueOf(value));
        }
        return this;
    }

    public ApiUrlBuilder addParam(String key, String value) {
        return addParam(key, value, false);
    }

    public ApiUrlBuilder addParam(String key, String value, boolean encode) {
        // Values that AppUtils.isNotEmpty rejects are stored unencoded; nothing here rejects
        // duplicates, so the same key added twice appears twice.
        if (encode && AppUtils.isNotEmpty(value)) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        params.add(new BasicNameValuePair(key, value));
        return this;
    }

    public ApiUrlBuilder addOptionalParam(String key, String value) {
        return addOptionalParam(key, value, false);
    }

    public ApiUrlBuilder addOptionalParam(String key, String value, boolean encode) {
        if (AppUtils.isNotEmpty(value)) {
            addParam(key, value, encode);
        }
        return this;
    }

    /**
     * @return the signed URL with timestamp and app id only; the added parameters are not included.
     */
    public String toUrl() {
        return buildUrl(false);
    }


    /**
     * Encodes the url parameters for usage as URL query string.
     * @return the query string (without the leading '?') to append to an URL in order to post.
     */
    public String toQueryString() {
        StringBuilder out = new StringBuilder();
        if (params.isEmpty()) return "";
        boolean first = true;
        for (NameValuePair param : params) {
            try {
                String key = param.getName();
                String value = param.getValue();

                // Pairs with an empty key or value are dropped, and key and value are encoded
                // here, e.g. a="x y", b="" gives "a=x+y".
                if (AppUtils.isNotEmpty(key) && AppUtils.isNotEmpty(value)) {
                    if (first)
                        first = false;
                    else
                        out.append('&');
                    out.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }

            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return out.toString();
    }
}
