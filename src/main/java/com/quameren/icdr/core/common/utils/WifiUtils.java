package com.quameren.icdr.core.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * Wi-Fi and network helpers: SSID pattern matching, quote stripping and a connectivity check.
 */
public class WifiUtils {

    /**
     * 正则表达式匹配
     *
     * @param src
     *            需要匹配的字符串
     * @param matcher
     *            匹配条件
     */
    public static boolean matcher(String src, String matcher) {
        return checkStringValid(src) && checkStringValid(matcher)
                && Pattern.matches(matcher, src);
    }

    private static boolean checkStringValid(String src) {
        // Null and "" are both rejected, so Pattern.matches never receives null.
        return src != null && !"".equals(src);
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean netAvaiable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Strips one pair of surrounding double quotes, e.g. "\"ssid\"" gives "ssid". Any other string,
     * including null, is returned unchanged.
     */
    public static String removeDoubleQuotes(String string) {
        if (string == null) {
            return null;
        }
        int length = string.length();
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }
}
