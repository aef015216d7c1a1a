/*
 * Binds Wi-Fi scan results to list rows through the ListCacheAdapter holder pattern. getHolder
 * supplies a ScanResultView, which inflates the row layout and caches its title and selector
 * views. updateView fills the cached views for a position with the network SSID and a selected
 * state.
 */
package com.quameren.icdr.core.view.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quameren.icdr.core.model.WifiWrapper;
import com.quameren.icdr.mobile.R;

public class ScanResultAdapter extends ListCacheAdapter<WifiWrapper> {

    public ScanResultAdapter(Context pContext) {
        super(pContext);
    }

    @Override
    public ListCacheHolder getHolder() {
        return new ScanResultView();
    }

    @Override
    public void updateView(ListCacheHolder holder, int position) {

        // The SSID is read through getList() while the selection uses getItem(position), so both
        // calls must refer to the same backing list.
        WifiWrapper wifiWrapper = getItem(position);

        ((ScanResultView) holder).scanresult_tv.setText(getList().get(position).scanResult.SSID);

        ((ScanResultView) holder).scanresult_iv.setSelected(wifiWrapper.wifiConfiguration != null && wifiWrapper.wifiConfiguration.status == 0);
    }


    private class ScanResultView implements ListCacheHolder {

        private TextView scanresult_tv;
        private ImageView scanresult_iv;

        @Override
        public View createView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.view_list_wifi_item, parent, false);
        }

        @Override
        public void initView(View convertView) {
            // Views are looked up once here and reused by updateView, so layout ids must match
            // view_list_wifi_item.
            scanresult_tv = (TextView) convertView.findViewById(R.id.scanresult_title);
            scanresult_iv = (ImageView) convertView.findViewById(R.id.scanresult_selector);
        }

    }
}
