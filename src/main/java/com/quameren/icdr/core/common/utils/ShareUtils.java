/*
 * Sends a stored photo or video straight to one chosen social app. preshare maps a share type
 * constant to a fixed package and activity pair, finds that activity among the apps from
 * SystemUtils.getShareImageApps, and hands the file path to share. If no activity matches, it
 * shows a toast instead. share marks the application state as stopped by sharing and starts an
 * explicit ACTION_SEND intent carrying the file as a stream.
 */
package com.quameren.icdr.core.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.AppState;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.StorageCache;

import java.util.List;

/**
 * 分享相关的工具类
 */
public class ShareUtils {

	public static final int IMME_SHARE_IMAGE_SINA = 11;// 图片分享到新浪微博
	public static final int IMME_SHARE_IMAGE_QQ = 12;// 图片分享到QQ
	public static final int IMME_SHARE_IMAGE_WEIXIN = 13; // 图片分享到微信
	public static final int IMME_SHARE_IMAGE_PENGYOUQUAN = 14;// 图片分享到微信朋友圈

	public static final int IMME_SHARE_VIDEO_QQ = 15;// 视频分享到QQ
	public static final int IMME_SHARE_VIDEO_WEIXIN = 16;// 视频分享到微信

	/**
	 * The three strings start empty, and an unknown shareType leaves them so. No listed activity
	 * can then have an empty package name, so the lookup fails and the toast shows an empty
	 * message.
	 */
	@SuppressWarnings("static-access")
	public static void preshare(Context context, VPFile video, int shareType) {
		String packageName = "";
		String className = "";
		String message = "";
		switch (shareType) {
		case IMME_SHARE_IMAGE_PENGYOUQUAN:
			packageName = "com.tencent.mm";
			className = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
			message = "您尚未安装微信,无法分享该图片到微信朋友圈";
			break;
		case IMME_SHARE_IMAGE_QQ:
			packageName = "com.tencent.mobileqq";
			className = "com.tencent.mobileqq.activity.JumpActivity";
			message = "您尚未安装QQ,无法分享该图片到QQ";
			break;
		case IMME_SHARE_IMAGE_SINA:
			packageName = "com.sina.weibo";
			className = "com.sina.weibo.ComposerDispatchActivity";
			message = "您尚未安装新浪微博,无法分享该图片到新浪微博";
			break;
		case IMME_SHARE_IMAGE_WEIXIN:
			packageName = "com.tencent.mm";
			className = "com.tencent.mm.ui.tools.ShareImgUI";
			message = "您尚未安装微信,无法分享该图片到微信";
			break;

		case IMME_SHARE_VIDEO_WEIXIN:
			packageName = "com.tencent.mm";
			className = "com.tencent.mm.ui.tools.ShareImgUI";
			message = "您尚未安装微信,无法分享该视频到微信";
			break;
		case IMME_SHARE_VIDEO_QQ:
			packageName = "com.tencent.mobileqq";
			className = "com.tencent.mobileqq.activity.JumpActivity";
			message = "您尚未安装QQ,无法分享该视频到QQ";
			break;
		default:
			break;
		}

		List<ResolveInfo> appList = SystemUtils.getShareImageApps(context);
		ResolveInfo info = null;
		for (ResolveInfo appInfo : appList) {
			String packName = appInfo.activityInfo.packageName;
			String actName = appInfo.activityInfo.name;
			// Both the package and the activity class must match, because a single app such as the
			// one used for the two Weixin types exposes several share activities.
			if (packName.equals(packageName) && actName.equals(className)) {
				info = appInfo;
				break;
			}
		}
		String path = StorageCache.getInstance().getPath(video);
		LogUtils.d("Share-->" + path);
		// Only the file type decides the MIME family; the shareType constant affects only which
		// app is targeted.
		if (info != null) {
			if (video.getFileType().intValue() == AJConstants.FileType.PHOTO) {
				share(context, info, path, "image");
			} else {
				// Every file type other than a photo is sent with a video MIME type.
				share(context, info, path, "video");
			}
		} else {
			ToastUtils.showToast(context, message);
		}
	}

	/**
	 * Because the component is set explicitly, no chooser appears, and the target must accept a
	 * file Uri built from the raw path.
	 */
	public static void share(Context context, ResolveInfo info, String path, String type) {
		// The state is set before startActivity, so it is already in place when this app's own
		// activity goes to the background.
		MainApplication.getInstance().setAppState(AppState.STOPPED_BY_SHARE);
		LogUtils.d("share", path + "  " + type);
		Uri uri = Uri.parse("file:///" + path);
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		ComponentName componetName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		shareIntent.setComponent(componetName);
		shareIntent.setType(type + "/*");
		shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		// FLAG_ACTIVITY_NEW_TASK is needed for startActivity to work when context is not an
		// Activity, such as the application context.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(shareIntent);

	}

}
