/*
 * Reads a TextView's text as a trimmed String, with an empty string for a null view.
 */
package com.quameren.icdr.core.common.utils;

import android.widget.TextView;

/**
 * Control控件工具类
 */
public class ControlUtils {
    /**
     * 获取TextView控件的内容
     * @param object TextView控件
     * @return
     */
    public static String getTextViewString(TextView object){
        if(object != null){
            return object.getText().toString().trim();
        }
        return "";
    }
}
