/*
 * Shows a full-screen dimmed popup holding a radio group for picking a content type (all, video or
 * picture). The constructor inflates the layout, preselects the given id and stores the caller's
 * listener. Every later selection change goes through the internal listener, which forwards it to
 * the caller, logs the chosen id and closes the popup. Touching the cancel text also closes it.
 */
package com.quameren.icdr.core.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.mobile.R;

public class ContentSwitchBar extends PopupWindow{
	private RelativeLayout mMenuView;
	private RadioGroup type_group;
	private RadioButton type_all;
	private RadioButton type_video;
	private RadioButton type_photo;
	
	private TextView type_cancel;
	
	/**
	 * Caller's listener; it stays null until the end of the constructor, so the preselection made
	 * there is not forwarded to it.
	 */
	private RadioGroup.OnCheckedChangeListener deleget;
	
	/**
	 * Forwards before dismissing, so the caller sees the change while the popup is still up; ids
	 * not matched by any case are still forwarded and still dismiss.
	 */
	private RadioGroup.OnCheckedChangeListener local = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(deleget != null){
				deleget.onCheckedChanged(group,checkedId);
			}
			switch (checkedId) {
				case R.id.detail_content_type_all:
					LogUtils.d("ContentSwitchBar","R.id.detail_content_type_all");
					break;
				case R.id.detail_content_type_video:
					LogUtils.d("ContentSwitchBar","R.id.detail_content_type_video");
					break;
				case R.id.detail_content_type_pic:
					LogUtils.d("ContentSwitchBar","R.id.detail_content_type_pic");
					break;
			}
			dismiss();
		}
	};
	
	public ContentSwitchBar(Activity context,RadioGroup.OnCheckedChangeListener onCheckedChangeListener,int checkId){
		super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = (RelativeLayout)inflater.inflate(R.layout.viewgroup_content_type_switch_bar, null);
        type_group = (RadioGroup)mMenuView.findViewById(R.id.detail_content_type_group);
        type_all = (RadioButton)mMenuView.findViewById(R.id.detail_content_type_all);
        type_video = (RadioButton)mMenuView.findViewById(R.id.detail_content_type_video);
        type_photo = (RadioButton)mMenuView.findViewById(R.id.detail_content_type_pic);
        type_cancel = (TextView)mMenuView.findViewById(R.id.detail_content_type_cancel);
        type_group.setOnCheckedChangeListener(local);
        // Triggers local's onCheckedChanged while deleget is still null, so for this initial id
        // only the log and dismiss run.
        type_group.check(checkId);
        setContentView(mMenuView);
        // Sizing to the default display's width and height makes the popup cover the screen.
        setWidth(context.getWindowManager().getDefaultDisplay().getWidth());  
        setHeight(context.getWindowManager().getDefaultDisplay().getHeight());
        setFocusable(true);  
        // Black at alpha 0xb0, dimming everything behind the popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        setBackgroundDrawable(dw);
        deleget = onCheckedChangeListener;
        // Any touch event, starting with the down, dismisses and returns true so the event is
        // consumed.
        type_cancel.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
}
