/*
 * Runs account operations (login, logout, verification-code requests, registration, password
 * reset, feedback and a server-side video status query) on its own handler thread and reports them
 * to one UserCallback. Each public method packs its arguments into a Bundle or the message object
 * and passes a command code to execute. doBackground calls UserProvider and encodes the outcome in
 * the returned message: arg1 is 1 on success, -1 on an IOException and -2 on unparseable JSON.
 * doForeground decodes that message, updates the application's stored user info for login and
 * logout, and calls the matching callback method.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.SystemUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.model.user.RegisterInfo;
import com.quameren.icdr.core.model.user.UserInfo;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.UserProvider;
import com.quameren.icdr.mobile.MainApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserProcesser extends AbsHandlerProcessor {

	/**
	 * Command codes shared by the request methods, doBackground and doForeground; each result
	 * message is created with the same code, so both switches must list the same values.
	 */
	private static final int CMD_LOGIN = 10010;
	private static final int CMD_LOGOUT = 10011;
	private static final int CMD_REGISTER_FOR_CODE = 10012;
	/**注册需要生成新的Command同时该命令需要一个bundle*/
	private static final int CMD_REGISTER = 100123;
	private static final int CMD_RESET_FOR_CODE = 10014;
	private static final int CMD_RESET = 10015;
	private static final int CMD_QUERY_VIDEO_STATUS = 10016;
	private static final int CMD_FEEDBACK = 10017;

	/**
	 * Bundle keys written by the request methods and read back in doBackground; a key written
	 * under one name and read under another yields null.
	 */
	public static final String MOBILE = "mobile";
	public static final String PASSWORD = "password";
	public static final String VIDEOS = "videos";
	public static final String UPLOADEDVIDEOS = "uploadedvideos";
	public static final String CONTENT = "content";
	public static final String CONTACT = "contact";
	public static final String CODE = "code";
	
	private String tag = "UserProcesser";
    /**
     * One Gson instance parses every server response in doBackground.
     */
    private Gson gson = new Gson();

    /**
     * Set by getLooper and quit in onDestroy.
     */
    private HandlerThread handlerThread;
	private UserProvider userProvider;
	private UserCallback userCallback;

	/**
	 * Results arrive on the foreground side; success is decided in doForeground, and msg is the
	 * response text, a parsed object's string form or an exception message, or an empty string
	 * when nothing was stored.
	 */
	public interface UserCallback {
		void onLogin(boolean success, String msg);

		void onRegisterForCode(boolean success, String msg);

		void onReset(boolean success, String msg);

		void onFeedback(boolean success, String msg);

		void onResetForCode(boolean success, String msg);

		void onRegister(boolean success, String msg);

		/**
		 * Receives the map parsed from the server's JSON; it is empty when the request or parse
		 * failed, and null when no video list reached doBackground.
		 */
		void onServerVideosQueried(HashMap<String, Mp4File> queriedVideos);
	}

	public UserProcesser(Context context) {
		super(context);
		userProvider = new UserProvider();
	}

	@Override
	public Message doBackground(int command, Message message) {
		// The result keeps the command code so doForeground takes the matching branch; every case
		// fills arg1 and obj except the video query, which uses a data Bundle.
		Message msg = foregroundMessage(command);
		switch (command) {

		case CMD_LOGIN:
			Bundle loginData = message.getData();
			String mobile = loginData.getString(MOBILE);
			String pwd = loginData.getString(PASSWORD);
			// Declared outside the try so the JSON-error branch can hand back the raw response
			// text as obj.
			String response = "";
			try {
				// The device IMEI is fetched here, on the background side, and sent with the
				// credentials.
				response = userProvider.login(mobile, pwd, SystemUtils.getIMEI(mContext));
				UserInfo userInfo = gson.fromJson(response, UserInfo.class);
				msg.obj = userInfo;
				msg.arg1 = 1;
			} catch (IOException e) {
				LogUtils.exception(e);
				msg.obj = e.getMessage();
				msg.arg1 = -1;
			} catch (JsonSyntaxException e) {
				LogUtils.exception(e);
				msg.obj = response;
				msg.arg1 = -2;
			}
			break;
		case CMD_LOGOUT:
			try {
				userProvider.logout();
				msg.arg1 = 1;
			} catch (IOException e) {
				e.printStackTrace();
				msg.arg1 = -1;
				msg.obj = e.getMessage();
			}
			break;
		case CMD_REGISTER_FOR_CODE:
			// For both verification-code commands the mobile number travels as the message object,
			// not in a Bundle.
			String registerMobile = (String) message.obj;
			try {
				String registerInfo = userProvider.registerVertifyCode(registerMobile);
				msg.obj = registerInfo;
				msg.arg1 = 1;
			} catch (IOException e) {
				e.printStackTrace();
				msg.arg1 = -1;
				msg.obj = e.getMessage();
			}
			break;
		case CMD_REGISTER:
			Bundle registerData = message.getData();
			String regMobile = registerData.getString(MOBILE);
			String code = registerData.getString(CODE);
			String regPwd = registerData.getString(PASSWORD);
			String userRegisterInfo = "";
			try {
				// Same pattern as login: success stores the parsed RegisterInfo, -1 the exception
				// text, -2 the raw response.
				userRegisterInfo = userProvider.register(regMobile, code, regPwd, SystemUtils.getIMEI(mContext));
				RegisterInfo registerInfo = gson.fromJson(userRegisterInfo, RegisterInfo.class);
				msg.obj = registerInfo;
				msg.arg1 = 1;
			} catch (IOException e) {
				e.printStackTrace();
				msg.arg1 = -1;
				msg.obj = e.getMessage();
			} catch (JsonSyntaxException e) {
				LogUtils.exception(e);
				msg.obj = userRegisterInfo;
				msg.arg1 = -2;
			}
			break;
		case CMD_RESET_FOR_CODE:
			String resetMobile = (String) message.obj;
			try {
				String resetInfo = userProvider.resetVertifyCode(resetMobile);
				msg.obj = resetInfo;
				msg.arg1 = 1;
			} catch (IOException e) {
				e.printStackTrace();
				msg.arg1 = -1;
				msg.obj = e.getMessage();
			}
			break;
		case CMD_RESET:
			Bundle resetData = message.getData();
			String resetMobileNum = resetData.getString(MOBILE);
			String vertifyCode = resetData.getString(CODE);
			String newPassword = resetData.getString(PASSWORD);
			try {
				String userResetInfo = userProvider.resetPassword(resetMobileNum, vertifyCode, newPassword);
				msg.obj = userResetInfo;
				msg.arg1 = 1;
			} catch (IOException e) {
				e.printStackTrace();
				msg.arg1 = -1;
				msg.obj = e.getMessage();
			}
			break;
		case CMD_FEEDBACK:
			Bundle feedbackData = message.getData();
			String content = feedbackData.getString(CONTENT);
			String contact = feedbackData.getString(CONTACT);
			try {
				// The provider receives the contact before the content, the reverse of the
				// feedback method's argument order.
				String result = userProvider.feedback(contact, content);
				msg.obj = result;
				msg.arg1 = 1;
			} catch (IOException e) {
				e.printStackTrace();
				msg.arg1 = -1;
				msg.obj = e.getMessage();
			}
			break;
		case CMD_QUERY_VIDEO_STATUS:
			List<VPFile> wrappers = message.getData().getParcelableArrayList(VIDEOS);
			String userMobile = message.getData().getString(MOBILE);
			// Without a video list no data Bundle is attached, and doForeground then passes null
			// to the callback.
			if(wrappers != null){
				List<String> list = new ArrayList<String>();
				for (VPFile wrapper : wrappers) {
					// Each queried name is the file name and suffix joined with no separator.
					list.add(wrapper.getFileName() + wrapper.getFileSuffix());
				}
				HashMap<String, Mp4File> queriedVideo = null;
				try {
					String queryResult = userProvider.queryVideoInfo(userMobile, list);
					LogUtils.d("CMD_QUERY_VIDEO_STATUS", queryResult);
					// Request and parse failures are only logged; the empty map below replaces a
					// null result so the callback still fires.
					queriedVideo = gson.fromJson(queryResult, new TypeToken<HashMap<String, Mp4File>>(){}.getType());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					LogUtils.exception(e);
				}
				if(queriedVideo == null){
					queriedVideo = new HashMap<String, Mp4File>();
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable(UPLOADEDVIDEOS, queriedVideo);
				msg.setData(bundle);
			}
			break;
		default:
			break;
		}

		return msg;
	}

	@Override
	public void doForeground(int command, Message message) {
		// With no callback registered every command is ignored here, including the logout step
		// that clears the stored user info.
		if (userCallback == null) {
			return;
		}
		// msgStr is what each callback receives: toString of obj, so a UserInfo or RegisterInfo is
		// passed as its string form, and an empty string when obj is null.
		String msgStr = message.obj == null ? "" : message.obj.toString();
		boolean success;
		switch (command) {
		case CMD_LOGIN:
			if (message.arg1 == 1) {
				success = true;
				UserInfo userInfo = (UserInfo) message.obj;
				// Only a successful login stores the parsed UserInfo application-wide; failed
				// logins leave any earlier value in place.
				MainApplication.getInstance().setUserInfo(userInfo);
			} else if (message.arg1 == -1) {
				success = false;
				LogUtils.d(tag, "login error-->" + (String) message.obj);
			} else if (message.arg1 == -2) {
				success = false;
				LogUtils.d(tag, "login parse error-->" + (String) message.obj);
			} else {
				success = false;
			}
			userCallback.onLogin(success, msgStr);
			break;
		case CMD_LOGOUT:
			// Logout clears the stored user info whether or not the server call succeeded, and no
			// callback method is called.
			MainApplication.getInstance().setUserInfo(null);
			if (message.arg1 == 1) {
				LogUtils.d(tag, "logout");
			} else if (message.arg1 == -1) {
				LogUtils.d(tag, "logout error-->" + (String) message.obj);
			}
			break;
		case CMD_REGISTER_FOR_CODE:
			if (message.arg1 == 1) {
				// A completed request still counts as failed when the response text begins with
				// "code"; for example "code..." gives false, while any other text gives true.
				success = msgStr.startsWith("code") ? false : true;
				LogUtils.d(tag,
						"register for code-->"
								+ (message.obj == null ? "message.obj==null"
										: message.obj.toString()));
			} else if (message.arg1 == -1) {
				success = false;
				LogUtils.d(tag, "register for code error-->" + (String) message.obj);
			} else {
				success = false;
			}
			userCallback.onRegisterForCode(success, msgStr);
			break;
		case CMD_REGISTER:
			RegisterInfo registerInfo;
			if(message.arg1 == 1){
				// Here the "code" prefix test runs on RegisterInfo's string form rather than on
				// raw response text.
				success = msgStr.startsWith("code") ? false : true;
				registerInfo = (RegisterInfo) message.obj;
				LogUtils.d(tag, "register " + (registerInfo == null?"registerInfo==null":registerInfo.toString()));
			}else if(message.arg1 == -1){
				success = false;
				registerInfo = null;
				LogUtils.d(tag, "register for code error-->"+(String) message.obj);
			}else if(message.arg1 == -2){
				success = false;
				registerInfo = null;
				LogUtils.d(tag, "register for code parse error-->"+(String) message.obj);
			} else {
				success = false;
				registerInfo = null;
			}
			// registerInfo is only logged; the callback gets just success and msgStr.
			userCallback.onRegister(success, msgStr);
			break;
		case CMD_RESET_FOR_CODE:
			if (message.arg1 == 1) {
				success = msgStr.startsWith("code") ? false : true;
				LogUtils.d(tag, "reset for code "
						+ (message.obj == null ? "message.obj==null"
								: message.obj.toString()));
			} else if (message.arg1 == -1) {
				success = false;
				LogUtils.d(tag, "reset for code error-->" + (String) message.obj);
			} else {
				success = false;
			}
			userCallback.onResetForCode(success, msgStr);
			break;
		case CMD_RESET:
			if (message.arg1 == 1) {
				success = msgStr.startsWith("code") ? false : true;
				LogUtils.d(tag, "reset");
			} else if (message.arg1 == -1) {
				success = false;
				LogUtils.d(tag, "reset error-->" + (String) message.obj);
			} else {
				success = false;
			}
			userCallback.onReset(success, msgStr);
			break;
		case CMD_FEEDBACK:
			if (message.arg1 == 1) {
				// Feedback uses the same prefix rule for success and reuses the reset log texts.
				success = msgStr.startsWith("code") ? false : true;
				LogUtils.d(tag, "reset");
			} else if (message.arg1 == -1) {
				success = false;
				LogUtils.d(tag, "reset error-->" + (String) message.obj);
			} else {
				success = false;
			}
			userCallback.onFeedback(success, msgStr);
			break;
		case CMD_QUERY_VIDEO_STATUS:
			// Read from the data Bundle set in doBackground; it is null when no video list was
			// supplied.
			HashMap<String, Mp4File> queriedVideo = (HashMap<String, Mp4File>) message.getData().getSerializable(UPLOADEDVIDEOS);
			userCallback.onServerVideosQueried(queriedVideo);
			break;
		default:
			break;
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recently created thread is quit, since getLooper replaces the reference
        // each time it runs.
        if(handlerThread != null && handlerThread.isAlive()){
            handlerThread.quit();
        }
    }

    @Override
	protected Looper getLooper() {
        // A new HandlerThread is started on each call; HandlerThread.getLooper blocks until that
        // thread has prepared its looper.
        handlerThread = new HandlerThread("UserProcesser");
        handlerThread.start();
		return handlerThread.getLooper();
	}

	public void queriedServerSide(ArrayList<VPFile> videos, String mobile){
		// An empty list, or a missing or empty mobile number, drops the request without any
		// callback.
		if(videos == null || videos.size() == 0){
			return;
		}

		if(mobile == null || "".equals(mobile)){
			return;
		}

		Bundle data = new Bundle();
		data.putString(MOBILE,mobile);
		data.putParcelableArrayList(VIDEOS, videos);
		execute(backgroundMessage(CMD_QUERY_VIDEO_STATUS, data));
	}

	/**
	 * Credentials go in a Bundle; the IMEI is added later in doBackground.
	 */
	public void login(String mobile, String password) {
		Bundle data = new Bundle();
		data.putString(MOBILE, mobile);
		data.putString(PASSWORD, password);
		execute(backgroundMessage(CMD_LOGIN, data));
	}
	
	public void logout(){
		execute(backgroundMessage(CMD_LOGOUT));
	}
	
	public void registerVertifyCode(String mobile){
		// The number is sent as the message object, and doBackground casts it back to String.
		execute(backgroundMessage(CMD_REGISTER_FOR_CODE, mobile));
	}
	
	public void register(String mobile, String vertifyCode, String password){
		Bundle data = new Bundle();
		data.putString(MOBILE, mobile);
		data.putString(CODE, vertifyCode);
		data.putString(PASSWORD, password);
		execute(backgroundMessage(CMD_REGISTER, data));
	}
	
	public void resetVertifyCode(String mobile){
		execute(backgroundMessage(CMD_RESET_FOR_CODE, mobile));
	}
	
	public void reset(String mobile, String vertifyCode, String password){
		Bundle data = new Bundle();
		data.putString(MOBILE, mobile);
		data.putString(CODE, vertifyCode);
		data.putString(PASSWORD, password);
		execute(backgroundMessage(CMD_RESET, data));
	}
	
	/**
	 * The first argument is stored as CONTENT and the second as CONTACT.
	 */
	public void feedback(String feedback, String contact){
		Bundle data = new Bundle();
		data.putString(CONTENT, feedback);
		data.putString(CONTACT, contact);
		execute(backgroundMessage(CMD_FEEDBACK, data));
	}
	
	/**
	 * Replaces any earlier callback; with null, doForeground ignores every result.
	 */
	public void setUserCallback(UserCallback userCallback){
		this.userCallback = userCallback;
	}
}
