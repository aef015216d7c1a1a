/*
 * Uploads one recorded video per queued message on a looper thread and reports start, progress and
 * a final result code to OnUpLoadProgressListener. When uploadToFtp is set, the file goes to FTP
 * first, and its metadata is posted to the server only if that succeeds; otherwise only the
 * metadata is sent. A network snapshot is taken before the upload. After any failure it is
 * compared with the current network, so that a switch of network type or Wi-Fi SSID is reported as
 * UPLOAD_ERROR_NET_CHANGED. Cancellation is a one-shot flag set by cancelUpload or onDestroy,
 * consumed at each stage by checkCancel, and polled by the FTP provider through onCancel.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.local.UploadWrapper;
import com.quameren.icdr.core.model.user.UserInfo;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.UploadVPFileProvider;
import com.quameren.icdr.core.provider.UserProvider;
import com.quameren.icdr.core.provider.WifiProvider;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.StorageCache;

import java.io.File;
import java.io.IOException;

public class UploadProcesser extends AbsHandlerProcessor implements UploadVPFileProvider.OnProgressListener {

	public static final String RESULT = "result";
	public static final String VIDEO = "video";
	public static final String USERNAME = "username";

	// 连接ftp失败
	public static final int UPLOAD_ERROR_CONNECT_FTP = 0;
	// 上传视频失败
	public static final int UPLOAD_ERROR_UPLOAD_VIDEO = UPLOAD_ERROR_CONNECT_FTP + 1;
	// 连接服务器失败
	public static final int UPLOAD_ERROR_CONNECT_SERVER = UPLOAD_ERROR_UPLOAD_VIDEO + 1;
	// 上传信息失败
	public static final int UPLOAD_ERROR_UPLOAD_INFO = UPLOAD_ERROR_CONNECT_SERVER + 1;
	// 文件不存在
	public static final int UPLOAD_ERROR_FILE_NOT_EXISTS = UPLOAD_ERROR_UPLOAD_INFO + 1;
	// 上传中取消操作
	public static final int UPLOAD_ERROR_CANCEL = -1;
	// 网络接入点变化
	public static final int UPLOAD_ERROR_NET_CHANGED = UPLOAD_ERROR_CANCEL - 1;
	// 网络不可用
	public static final int UPLOAD_ERROR_NET_UNAVAILBLE = UPLOAD_ERROR_CANCEL - 2;

	// 连接ftp成功
	public static final int UPLOAD_CONNECT_FTP_SUCCEED = 7;
	public static final int UPLOAD_CONNECT_SERVER_SUCCEED = 8;
	// 上传信息成功
	public static final int UPLOAD_INFO_SUCCEED = 6;
	// 上传视频成功
	public static final int UPLOAD_VIDEO_SUCCEED = 5;

	private static final String tag = "NewUploadVideoProcesser";

	/**
	 * Foreground message codes. They live apart from the single background command UPLOAD.
	 */
	private static final int ONUPLOADVIDEOSTART = 1;
	private static final int ONUPLOADVIDEOSTOP = 2;
	private static final int ONUPLOADVIDEOPROGRESS = 3;

	private static final int UPLOAD = 0;

	/**
	 * Snapshot of the network at upload start, compared later by checkNetStateChanged.
	 */
	private int netType;
	private NetworkInfo networkInfo;
	private WifiInfo wifiInfo;
	
	/**
	 * Fid of the upload now running, or -1 when idle. cancelUpload compares against it.
	 */
	private int currentFid =  -1;
	private boolean isCancelled = false;
	private UploadVPFileProvider ftpProvider;
	private UserProvider userProvider;

	private HandlerThread thread;

	private WifiProvider wifiProvider;
	private ConnectivityManager connectivityManager;

	public UploadProcesser(Context mContext) {
		super(mContext);
		this.ftpProvider = UploadVPFileProvider.getInstance();
		this.userProvider = new UserProvider();
		this.wifiProvider = new WifiProvider(mContext);
		this.connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void uploadVideo(UploadWrapper uploadWrapper) {
		// Null wrappers, wrappers without a file and negative syncOpts are ignored without any
		// callback.
		if (uploadWrapper != null && uploadWrapper.vpFile != null && uploadWrapper.syncOpts >= 0) {
			execute(backgroundMessage(UPLOAD, uploadWrapper));
		}
	}

	@Override
	public void onDestroy() {
		// Setting the flag lets a running upload stop at its next cancel check. removeAll drops
		// queued uploads before the thread quits.
		isCancelled = true;
		removeAll();
		thread.quit();
	}

	private OnUpLoadProgressListener onUpLoadProgressListener;

	public void setOnUpLoadProgressListener(OnUpLoadProgressListener onUpLoadProgressListener) {
		this.onUpLoadProgressListener = onUpLoadProgressListener;
	}

	protected String getTag() {
		return tag;
	}

	@Override
	public Message doBackground(int cmd, Message msg) {
		switch (cmd) {
		case UPLOAD:
			UploadWrapper uploadWrapper = (UploadWrapper) msg.obj;
			currentFid = uploadWrapper.vpFile.getFid();
			long syncOpts = uploadWrapper.syncOpts;
			boolean uploadToFtp = uploadWrapper.uploadToFtp;
			String customId = MainApplication.getInstance().getUserInfo().getCustomerId() + "";
			String mobile = MainApplication.getInstance().getUserAccount().getString(USERNAME);
			// Posted before the network check, so every upload that starts also gets a Stop
			// message with a result.
			executeByForeground(foregroundMessage(ONUPLOADVIDEOSTART, uploadWrapper));
			int result;
			initNetState();
			if (checkNetStateAvailable()) {
				if (uploadToFtp) {
					result = uploadVPFile(uploadWrapper, customId);
					if (result == UPLOAD_VIDEO_SUCCEED) {
						result = doUploadVPInfo(uploadWrapper, mobile, syncOpts);
					}
				} else {
					result = doUploadVPInfo(uploadWrapper, mobile, syncOpts);
				}
				// Only a failure triggers the network comparison. A successful upload keeps
				// UPLOAD_INFO_SUCCEED even if the network changed meanwhile.
				if(result!= UPLOAD_INFO_SUCCEED){
					if(checkNetStateChanged()){
						result = UPLOAD_ERROR_NET_CHANGED;
					}
				}
			} else {
				result = UPLOAD_ERROR_NET_UNAVAILBLE;
			}
			Bundle bundle = new Bundle();
			bundle.putParcelable(VIDEO, uploadWrapper);
			bundle.putInt(RESULT, result);
			executeByForeground(foregroundMessage(ONUPLOADVIDEOSTOP, bundle));
			currentFid = -1;
			break;
		}
		// Results go out through the executeByForeground calls above, so nothing is returned.
		return null;
	}
	
	private void initNetState(){
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}
	
	/**
	 * Records the network type and, on Wi-Fi, the current Wi-Fi info for the later comparison. A
	 * null active network counts as unavailable.
	 */
	private boolean checkNetStateAvailable(){
		boolean available = false;
		if(networkInfo!=null){
			netType = networkInfo.getType();
			if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
				wifiInfo = wifiProvider.getCurrentWifiInfo();
			}
			available = networkInfo.isConnected();
		}
		return available;
	}
	
	/**
	 * Starts out assuming a change. It reports no change only while still connected, on the same
	 * type, on Wi-Fi, with an equal SSID after quotes are stripped. On a mobile connection, for
	 * example, any failure is therefore reported as UPLOAD_ERROR_NET_CHANGED.
	 */
	private boolean checkNetStateChanged(){
		boolean changed = true;
		NetworkInfo current = connectivityManager.getActiveNetworkInfo();
		if(current!=null&&current.isConnected()){
			if(current.getType() == netType){
				if(current.getType() ==  ConnectivityManager.TYPE_WIFI){
					WifiInfo currentWifi = wifiProvider.getCurrentWifiInfo();
					if(currentWifi!=null && wifiInfo!=null){
						if(WifiUtils.removeDoubleQuotes(currentWifi.getSSID()).equals(WifiUtils.removeDoubleQuotes(wifiInfo.getSSID()))){
							changed = false;
						}
					}
				}
			}
		}
		return changed;
	}
	
	/**
	 * Affects only the upload in progress. A queued upload with this fid is not cancelled.
	 */
	public void cancelUpload(int fid){
		if(currentFid == fid){
			isCancelled = true;
		}
	}

	/**
	 * Reads and clears the flag, so one cancel produces a single UPLOAD_ERROR_CANCEL. Any stage
	 * that calls this consumes a pending cancel.
	 */
	private boolean checkCancel() {
		boolean res = false;
		if (isCancelled) {
			isCancelled = false;
			res = true;
		}
		return res;
	}

	protected int uploadVPFile(UploadWrapper file, String customId) {
		return checkCancel() ? UPLOAD_ERROR_CANCEL : doUploadVideo(file, customId);
	}

	protected int doUploadVPInfo(UploadWrapper file, String mobile, long syncOpts) {
		return checkCancel() ? UPLOAD_ERROR_CANCEL : doUploadThumbnail(file, mobile, syncOpts);
	}

	/**
	 * A missing file returns UPLOAD_ERROR_FILE_NOT_EXISTS without connecting. A cancel during
	 * connect, or a connect IOException, disconnects and returns the matching code. After a
	 * successful connect the file is uploaded with this object as progress listener, and the
	 * connection is closed afterwards whatever the outcome.
	 */
	private int doUploadVideo(UploadWrapper item, String customId) {
		int result = 0;
		File file = new File(StorageCache.getInstance().getPath(item.vpFile));
		if (!file.exists()) {
			result = UPLOAD_ERROR_FILE_NOT_EXISTS;
			LogUtils.d("UploadProcesser", "UploadFtpResult-->" + result);
			return result;
		}
		try {
			LogUtils.d(tag, "Call Connect By Connect");
			UserInfo userInfo = MainApplication.getInstance().getUserInfo();
			boolean connectFtp = ftpProvider.connect(userInfo.getIpAddress(), userInfo.getPort(), userInfo.getUsername(), userInfo.getPassword(), userInfo.getPath());
			if (checkCancel()) {
				result = UPLOAD_ERROR_CANCEL;
				try {
					LogUtils.d(tag, "Cancel Connect ");
					ftpProvider.disconnect();
				} catch (IOException e1) {
					LogUtils.exception(e1);
				}
			} else {
				result = connectFtp ? UPLOAD_CONNECT_FTP_SUCCEED : UPLOAD_ERROR_CONNECT_FTP;
			}
		} catch (IOException e) {
			LogUtils.exception(e);
			result = UPLOAD_ERROR_CONNECT_FTP;
			try {
				LogUtils.d(tag, "error Connect ");
				ftpProvider.disconnect();
			} catch (IOException e1) {
				LogUtils.exception(e1);
			}
		}
		if (UPLOAD_CONNECT_FTP_SUCCEED == result) {
			LogUtils.d(tag, "Call Connect By STARTUPLOAD");
			ftpProvider.setOnProgressListener(this);
			boolean uploadFile = ftpProvider.uploadFile(item, customId);
			result = uploadFile ? UPLOAD_VIDEO_SUCCEED : UPLOAD_ERROR_UPLOAD_VIDEO;
			// A failed transfer with a cancel pending is reported as a cancel rather than an
			// upload error.
			if (!uploadFile && checkCancel()) {
				result = UPLOAD_ERROR_CANCEL;
			}
			try {
				LogUtils.d(tag, "upload finished result-->" + result);
				ftpProvider.disconnect();
			} catch (IOException e1) {
				LogUtils.exception(e1);
			}
		}
		LogUtils.d("UploadProcesser", "UploadFtpResult-->" + result);
		return result;
	}

	/**
	 * Any exception from the info request maps to UPLOAD_ERROR_UPLOAD_INFO. The returned string is
	 * only logged.
	 */
	private int doUploadThumbnail(UploadWrapper item, String mobile, long syncOpts) {
		int result = 0;
		if (checkCancel()) {
			result = UPLOAD_ERROR_CANCEL;
		} else {
			try {
				VPFile vpFile = item.vpFile;
				String uploadThumbnail = userProvider.uploadVideoInfo(vpFile.getFileName(), vpFile.getFileSize(), vpFile.getFileSuffix(), vpFile.getWidth(), vpFile.getHeight(),
						vpFile.getLatitude(), vpFile.getLongitude(), vpFile.getSpeed(), vpFile.getAltitude(), mobile, syncOpts);
				result = UPLOAD_INFO_SUCCEED;
				LogUtils.d("UploadProcesser", "uploadThumbnail-->" + uploadThumbnail);
			} catch (Exception e) {
				result = UPLOAD_ERROR_UPLOAD_INFO;
				LogUtils.exception(e);
			}
		}
		return result;
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void doForeground(int cmd, Message msg) {
		// With no listener set, all messages, including Stop, are dropped.
		if (onUpLoadProgressListener != null) {
			Bundle data = msg.getData();
			UploadWrapper info;
			switch (msg.what) {
			case ONUPLOADVIDEOSTART:
				onUpLoadProgressListener.onUploadStart((UploadWrapper) msg.obj);
				break;
			case ONUPLOADVIDEOSTOP:
				// Detaches the provider listener so late progress reports after the stop are not
				// forwarded.
				ftpProvider.setOnProgressListener(null);
				info = data.getParcelable(VIDEO);
				int result = data.getInt(RESULT);
				onUpLoadProgressListener.onUploadStop(info, result);
				break;
			case ONUPLOADVIDEOPROGRESS:
				info = (UploadWrapper) msg.obj;
				onUpLoadProgressListener.onUploadProgress(info, msg.arg1);
				break;
			}
		}
	}

	/**
	 * Start and Stop come in pairs for each accepted upload. Progress values come from the FTP
	 * provider.
	 */
	public interface OnUpLoadProgressListener {

		void onUploadStart(UploadWrapper info);

		void onUploadProgress(UploadWrapper info, int progress);

		void onUploadStop(UploadWrapper info, int result);
	}

	@Override
	public void onUploadProgress(UploadWrapper info, int progress) {
		executeByForeground(foregroundMessage(ONUPLOADVIDEOPROGRESS, progress, info));
	}

	@Override
	public boolean onCancel() {
		return isCancelled;
	}

	@Override
	protected Looper getLooper() {
		this.thread = new HandlerThread(getTag());
		thread.start();
		return thread.getLooper();
	}
}
