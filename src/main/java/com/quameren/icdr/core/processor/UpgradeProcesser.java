/*
 * Checks for new app and device versions, downloads upgrade APKs and launches the package
 * installer. Work runs on a looper thread and results reach UpgradeCallback on the foreground.
 * Each public check or download method packs name and version into a Bundle and queues a
 * background command. doBackground turns that command into an APKUDResult on a foreground message
 * with the same code, and doForeground routes it by code to the matching callback. UpgradeProvider
 * reports download progress through onUpgradeProgress, which is forwarded only while postProgress
 * is set.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.model.user.APKUDResult;
import com.quameren.icdr.core.model.user.ApkDownloadStatus;
import com.quameren.icdr.core.model.user.ApkInfo;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.UpgradeProvider;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpgradeProcesser extends AbsHandlerProcessor implements UpgradeProvider.UpgradeProgress {

	public static final String NAME = "name";
	public static final String VERSION = "version";

	/**
	 * Codes come from one base, so every command and message value is distinct and doForeground
	 * can tell them apart: mobile check 20010, device check 20011, mobile download 20012, device
	 * download 20014, mobile start 20013, device start 20015, progress 20016.
	 */
	private static final int CMD_CHECH_MOBILE_NEW_VERSION = 20010;
	private static final int CMD_CHECH_DEVICE_NEW_VERSION = CMD_CHECH_MOBILE_NEW_VERSION + 1;
	private static final int CMD_DOWNLOAD_MOBILE_NEW_VERSION = CMD_CHECH_MOBILE_NEW_VERSION + 2;
	private static final int CMD_DOWNLOAD_DEVICE_NEW_VERSION = CMD_CHECH_MOBILE_NEW_VERSION + 4;

	private static final int MSG_DOWNLOAD_MOBILE_NEW_VERSION_START = CMD_DOWNLOAD_MOBILE_NEW_VERSION + 1;
	private static final int MSG_DOWNLOAD_DEVICE_NEW_VERSION_START = CMD_DOWNLOAD_DEVICE_NEW_VERSION + 1;

	private static final int MSG_DOWNLOAD_PROGRESS = MSG_DOWNLOAD_DEVICE_NEW_VERSION_START + 1;

	private String tag = UpgradeProcesser.class.getSimpleName();

	private UpgradeProvider upgradeProvider;
	private HandlerThread handlerThread;
	private Gson gson;

	public UpgradeProcesser(Context context) {
		super(context);
		postProgress = false;
		gson = new Gson();
		upgradeProvider = new UpgradeProvider();
		upgradeProvider.setUpgradeProgress(this);
	}

	/**
	 * Gates onUpgradeProgress. Only the mobile download sets it, and only for the duration of its
	 * call, so device downloads produce no progress callbacks.
	 */
	private boolean postProgress;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handlerThread != null && handlerThread.isAlive()) {
			handlerThread.quit();
		}
	}

	@Override
	protected Looper getLooper() {
		handlerThread = new HandlerThread("UserProcesser");
		handlerThread.start();
		return handlerThread.getLooper();
	}

	@Override
	public Message doBackground(int cmd, Message msg) {
		// Built with the incoming command code, so doForeground delivers it as the check result or
		// as the download Stop callback.
		Message fg = foregroundMessage(cmd);
		String name;
		String version;
		Bundle bundle;
		switch (cmd) {
		case CMD_CHECH_MOBILE_NEW_VERSION:
			bundle = msg.getData();
			name = bundle.getString(NAME);
			version = bundle.getString(VERSION);
			fg.obj = getCheckUpgrade(name, version);
			break;
		case CMD_CHECH_DEVICE_NEW_VERSION:
			bundle = msg.getData();
			name = bundle.getString(NAME);
			version = bundle.getString(VERSION);
			fg.obj = getCheckUpgrade(name, version);
			break;
		case CMD_DOWNLOAD_MOBILE_NEW_VERSION:
			bundle = msg.getData();
			name = bundle.getString(NAME);
			version = bundle.getString(VERSION);
			// The download runs synchronously on this thread, so the flag covers exactly the
			// progress reports made during it.
			postProgress = true;
			APKUDResult result = getDownloadUpgrade(name, version, MSG_DOWNLOAD_MOBILE_NEW_VERSION_START);
			postProgress = false;
			fg.obj = result;
			break;
		case CMD_DOWNLOAD_DEVICE_NEW_VERSION:
			bundle = msg.getData();
			name = bundle.getString(NAME);
			version = bundle.getString(VERSION);
			result = getDownloadUpgrade(name, version, MSG_DOWNLOAD_DEVICE_NEW_VERSION_START);
			fg.obj = result;
			break;
		}
		return fg;
	}

	/**
	 * Posts a Start message holding name and version before touching any file, so the Start
	 * callback fires even when the old file cannot be deleted. An existing name.apk is removed
	 * first; if that fails the method returns OLD_DELETE_FAILED without downloading. Otherwise the
	 * provider writes into a fresh private file and returns the status, and the stream is closed
	 * whatever happens.
	 */
	private APKUDResult getDownloadUpgrade(String name, String version, int cmd) {
		APKUDResult result = new APKUDResult();
		result.name = name;
		result.version = version;
		executeByForeground(foregroundMessage(cmd, result));
		FileOutputStream fos = null;
		// getFileStreamPath and openFileOutput name the same file in the app's private files
		// directory. For example, name "x" gives x.apk.
		File file = mContext.getFileStreamPath(name + ".apk");
		if (file.exists()) {
			boolean delete = file.delete();
			if (!delete) {
				result.downloadStatus = ApkDownloadStatus.OLD_DELETE_FAILED;
				return result;
			}
		}
		try {
			fos = mContext.openFileOutput(name + ".apk", Context.MODE_PRIVATE);
			result.downloadStatus = upgradeProvider.downloadNewVersion(fos, name, version);
		} catch (FileNotFoundException e) {
			LogUtils.exception(e);
			result.downloadStatus = ApkDownloadStatus.NEW_CREATE_FAILED;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogUtils.exception(e);
				}
			}
		}
		return result;
	}

	/**
	 * On an IOException, response holds the exception message and result is -1. On a
	 * JsonSyntaxException, response keeps the raw body, result stays -2 and apkInfo stays null.
	 * Every path still returns a filled APKUDResult.
	 */
	private APKUDResult getCheckUpgrade(String name, String version) {
		ApkInfo apkInfo = null;
		String response = "";
		// -2: unparsable response, -1: request failed, 1: succeeded
		int result = -2;
		try {
			response = upgradeProvider.checkNewVersion(name, version);
			apkInfo = gson.fromJson(response, ApkInfo.class);
			result = 1;
		} catch (IOException e) {
			response = e.getMessage();
			result = -1;
		} catch (JsonSyntaxException e) {
		}
		APKUDResult aur = new APKUDResult();
		aur.name = name;
		aur.version = version;
		aur.response = response;
		aur.result = result;
		aur.apkInfo = apkInfo;
		return aur;
	}

	@Override
	public void doForeground(int cmd, Message msg) {
		// Progress messages carry the value in arg1 rather than an APKUDResult in obj.
		if (cmd == MSG_DOWNLOAD_PROGRESS) {
			if (upgradeCallback != null) {
				upgradeCallback.onDownloadProgress(msg.arg1);
			}
		} else {
			APKUDResult aur = (APKUDResult) msg.obj;
			// A message with no result, or arriving when no callback is set, is dropped without
			// notice.
			if (aur != null && upgradeCallback != null)
				switch (cmd) {
				case CMD_CHECH_MOBILE_NEW_VERSION:
					upgradeCallback.onCheckMobileNewVersion(aur);
					break;
				case MSG_DOWNLOAD_MOBILE_NEW_VERSION_START:
					upgradeCallback.onDownloadMobileNewVersionStart(aur);
					break;
				case CMD_DOWNLOAD_MOBILE_NEW_VERSION:
					upgradeCallback.onDownloadMobileNewVersionStop(aur);
					break;
				case CMD_CHECH_DEVICE_NEW_VERSION:
					upgradeCallback.onCheckDeviceNewVersion(aur);
					break;
				case MSG_DOWNLOAD_DEVICE_NEW_VERSION_START:
					upgradeCallback.onDownloadDeviceNewVersionStart(aur);
					break;
				case CMD_DOWNLOAD_DEVICE_NEW_VERSION:
					upgradeCallback.onDownloadDeviceNewVersionStop(aur);
					break;
				}
		}
	}

	/**
	 * Returns at once. The outcome arrives later through onCheckMobileNewVersion on the
	 * foreground.
	 */
	public void checkMobileNewVersion(String name, String version) {
		Bundle bundle = new Bundle();
		bundle.putString(NAME, name);
		bundle.putString(VERSION, version);
		execute(backgroundMessage(CMD_CHECH_MOBILE_NEW_VERSION, bundle));
	}

	/**
	 * The callback sequence is onDownloadMobileNewVersionStart, then onDownloadProgress updates,
	 * then onDownloadMobileNewVersionStop with the final downloadStatus.
	 */
	public void downloadMobileNewVersion(String name, String version) {
		Bundle bundle = new Bundle();
		bundle.putString(NAME, name);
		bundle.putString(VERSION, version);
		execute(backgroundMessage(CMD_DOWNLOAD_MOBILE_NEW_VERSION, bundle));
	}

	public void checkDeviceNewVersion(String name, String version) {
		Bundle bundle = new Bundle();
		bundle.putString(NAME, name);
		bundle.putString(VERSION, version);
		execute(backgroundMessage(CMD_CHECH_DEVICE_NEW_VERSION, bundle));
	}

	/**
	 * Same sequence as the mobile download, but without onDownloadProgress updates, because
	 * postProgress stays false.
	 */
	public void downloadDeviceNewVersion(String name, String version) {
		Bundle bundle = new Bundle();
		bundle.putString(NAME, name);
		bundle.putString(VERSION, version);
		execute(backgroundMessage(CMD_DOWNLOAD_DEVICE_NEW_VERSION, bundle));
	}

	/**
	 * May be null; doForeground checks it before every call.
	 */
	private UpgradeCallback upgradeCallback;

	public void setUpgradeCallback(UpgradeCallback upgradeCallback) {
		this.upgradeCallback = upgradeCallback;
	}

	@Override
	public void onUpgradeProgress(int progress) {
		if (postProgress) {
			executeByForeground(foregroundMessage(MSG_DOWNLOAD_PROGRESS, progress));
		}
	}

	/**
	 * Receives every outcome on the foreground. Each Start and Stop pair shares the name and
	 * version that were requested.
	 */
	public interface UpgradeCallback {
		void onCheckMobileNewVersion(APKUDResult aur);

		void onDownloadMobileNewVersionStart(APKUDResult aur);

		void onDownloadMobileNewVersionStop(APKUDResult aur);

		void onCheckDeviceNewVersion(APKUDResult aur);

		void onDownloadDeviceNewVersionStart(APKUDResult aur);

		void onDownloadDeviceNewVersionStop(APKUDResult aur);

		void onDownloadProgress(int progress);
	}

	/**
	 * Acts only on an existing, non-empty regular file. It runs chmod 644 so the installer,
	 * running as another process, can read a file from private storage, then opens it with the APK
	 * MIME type. NEW_TASK is added because mContext need not be an Activity. Only an IOException
	 * from starting the chmod process makes it return false.
	 */
	public boolean openFile(File file) {
		boolean isSuccess = false;
		boolean exists = file.exists();
		long length = file.length();
		boolean isFile = file.isFile();
		String absolutePath = file.getAbsolutePath();
		if (exists && length > 0 && isFile) {
			String command = "chmod 644 " + absolutePath;
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(command);
				Intent openFile = new Intent();
				openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				openFile.setAction(Intent.ACTION_VIEW);
				Uri data = Uri.fromFile(file);
				openFile.setDataAndType(data, "application/vnd.android.package-archive");
				mContext.startActivity(openFile);
				isSuccess = true;
			} catch (IOException e) {
				LogUtils.exception(e);
			}
		}
		return isSuccess;
	}
}
