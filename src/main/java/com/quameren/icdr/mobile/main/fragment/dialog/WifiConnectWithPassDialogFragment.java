/*
 * Shows a dialog that asks for the password of the network named by the "title" argument and
 * reports the result to the host activity. On attach, the host activity is cast to
 * OnConnectCallback. The connect button passes the typed text to onConnect, the cancel button
 * calls onConnectCancel, and either one then dismisses the dialog. A checkbox switches the field
 * between masked and visible text.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.quameren.icdr.mobile.R;

public class WifiConnectWithPassDialogFragment extends DialogFragment implements OnClickListener, OnCheckedChangeListener {

	private String title;
	
	private OnConnectCallback onConnectCallback;
	
	private EditText password_et;
	
	private TextView title_tv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an arguments Bundle holding a "title" string; if no arguments were set,
		// getArguments() returns null and this line throws.
		title=getArguments().getString("title");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Hides the window's own title bar because the inflated layout supplies its own title
		// view.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view =inflater.inflate(
				R.layout.layout_fragment_wificonnect, container, false);
		password_et=(EditText) view.findViewById(R.id.password_et);
		title_tv=(TextView) view.findViewById(R.id.title);
		title_tv.setText("请输入安途记录仪"+title+"密码");
		Button connect_btn =(Button) view.findViewById(R.id.connect_wifi_ok_btn);
		Button cancel_btn =(Button) view.findViewById(R.id.connect_wifi_cancel_btn);
		CheckBox checkBox =(CheckBox) view.findViewById(R.id.show_pass);
		connect_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);
		return view;
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement OnConnectCallback.
		onConnectCallback =(OnConnectCallback) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), R.style.commondialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connect_wifi_ok_btn:
			if(onConnectCallback!=null){
				onConnectCallback.onConnect(password_et.getText().toString());
			}
			break;
		case R.id.connect_wifi_cancel_btn:
			if(onConnectCallback!=null){
				onConnectCallback.onConnectCancel();
			}
		default:
			break;
		}
		// Runs after every click, so the dialog closes only after the callback has been notified.
		dismiss();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			// Both branches keep TYPE_CLASS_TEXT, so only the masking changes and the keyboard
			// class stays the same.
			password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);;
		}else{
			password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	public interface OnConnectCallback{
		public void onConnect(String password);
		public void onConnectCancel();
	}
}
