/*
 * Contract for list item holders: createView inflates a new view under parent, and initView fills
 * the view it returned.
 */
package com.quameren.icdr.core.view.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ListCacheHolder {
    /**
     * 初始化新的视图
     */
    View createView(LayoutInflater layoutInflater, ViewGroup parent);

    /**
     * 初始化视图内容
     */
    void initView(View returnedView);
}
