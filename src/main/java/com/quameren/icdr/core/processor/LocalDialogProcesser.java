/*
 * Shows the confirmation and action dialogs for local files, and turns their button callbacks,
 * plus events posted on the default EventBus, into calls on an OnDialogListener. The host calls
 * setFragmentManager and setOnDialogListener, then showSDDialogFragment or showSUDDialogFragment
 * with the selected files. Those dialogs call back into the onSD and onSUDD methods, which open
 * the share, upload, delete or disconnect dialogs; those dialogs' confirms are passed on to the
 * listener. onCreate registers with the bus, and onDestroy unregisters and dismisses any visible
 * dialog. Every dialog gets its files in a Bundle under the key KS, or a single file under K.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.Toast;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.ShareUtils;
import com.quameren.icdr.core.common.utils.ToastUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.event.DoDeleteEvent;
import com.quameren.icdr.core.model.event.DoMapChangeNetEvent;
import com.quameren.icdr.core.model.event.DoMapNetChangedEvent;
import com.quameren.icdr.core.model.event.DoShareImageEvent;
import com.quameren.icdr.core.model.event.DoShareVideoEvent;
import com.quameren.icdr.core.model.event.DoUploadEvent;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.mobile.main.fragment.dialog.DeleteConfirmDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.DisconnectDeviceConfirmDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.ImageShareConfirmDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.SDDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.SUDDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.UploadConfirmDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.VideoShareConfirmDialogFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Local本地产生的弹出框
 *
 */
public class LocalDialogProcesser extends AbsHandlerProcessor implements
		UploadConfirmDialogFragment.OnUploadConfirmDialogClickListener<VPFile>,
		DeleteConfirmDialogFragment.OnDeleteConfirmDialogCallback<VPFile>,
		SUDDialogFragment.OnSUDDialogCallback<VPFile>,
		ImageShareConfirmDialogFragment.OnShareImageConfirmCallback<VPFile>,
		VideoShareConfirmDialogFragment.OnShareVideoConfirmCallback<VPFile>,
		SDDialogFragment.OnSDCallback<VPFile>,
		DisconnectDeviceConfirmDialogFragment.OnDisconnectDeviceConfirmDialogCallback<VPFile>{

	/**
	 * Passed to every dialog's show call, so it must be set before any dialog is shown.
	 */
	private FragmentManager fragmentManager;

	/**
	 * Each dialog field holds the last instance of that kind that was shown, replaced on every
	 * show, so that onDestroy can detach and dismiss it.
	 */
	private UploadConfirmDialogFragment<VPFile> uploadConfirmDialogFragment;

	private DeleteConfirmDialogFragment<VPFile> deleteConfirmDialogFragment;

	private ImageShareConfirmDialogFragment<VPFile> imageShareConfirmDialogFragment;

	private VideoShareConfirmDialogFragment<VPFile> videoShareConfirmDialogFragment;

	private SDDialogFragment<VPFile> sdDialogFragment;

	private SUDDialogFragment<VPFile> sudDialogFragment;

	private DisconnectDeviceConfirmDialogFragment<VPFile> disconnectDeviceConfirmDialogFragment;

	public LocalDialogProcesser(Context context) {
		super(context);
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registering lets the bus deliver the posted Do events to the onEvent methods below by
		// parameter type; it must stay paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Only dialogs still visible are dismissed, and each has its callback cleared first so it
		// no longer points back at this processor.
		if (uploadConfirmDialogFragment != null
				&& uploadConfirmDialogFragment.isVisible()) {
			uploadConfirmDialogFragment.setOnUploadConfirmDialogClickListener(null);
			uploadConfirmDialogFragment.dismiss();
		}
		if (deleteConfirmDialogFragment != null && deleteConfirmDialogFragment.isVisible()) {
			deleteConfirmDialogFragment.setOnDeleteConfirmDialogCallback(null);
			deleteConfirmDialogFragment.dismiss();
		}
		if (imageShareConfirmDialogFragment != null
				&& imageShareConfirmDialogFragment.isVisible()) {
			imageShareConfirmDialogFragment.setOnShareConfirmCallback(null);
			imageShareConfirmDialogFragment.dismiss();
		}
		if (videoShareConfirmDialogFragment != null
				&& videoShareConfirmDialogFragment.isVisible()) {
			videoShareConfirmDialogFragment.setOnShareConfirmCallback(null);
			videoShareConfirmDialogFragment.dismiss();
		}
		if (sdDialogFragment != null
				&& sdDialogFragment.isVisible()) {
			sdDialogFragment.setOnSDCallback(null);
			sdDialogFragment.dismiss();
		}
		if (sudDialogFragment != null
				&& sudDialogFragment.isVisible()) {
			sudDialogFragment.setOnSUDDialogCallback(null);
			sudDialogFragment.dismiss();
		}
		if (disconnectDeviceConfirmDialogFragment != null && disconnectDeviceConfirmDialogFragment.isVisible()) {
			disconnectDeviceConfirmDialogFragment.setOnDisconnectDeviceConfirmDialogCallback(null);
			disconnectDeviceConfirmDialogFragment.dismiss();
		}
	}

	@Override
	protected Looper getLooper() {
		return mContext.getMainLooper();
	}

	@Override
	public Message doBackground(int msgType, Message param) {
		return null;
	}

	@Override
	public void doForeground(int msgType, Message result) {

	}

	/**
	 * Receives every confirmed action. When null, the forwarding methods do nothing, though
	 * dialogs and toasts still appear.
	 */
	private OnDialogListener onDialogListener;

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}

	/**
	 * Implemented by the host to carry out what the user confirmed; isDownloading decides whether
	 * a location request or network change must first go through the disconnect dialog.
	 */
	public interface OnDialogListener {
		public void onUploadConfirm(boolean jiaoguanju, boolean baoxiangongsi,
				ArrayList<VPFile> list);

		public void onDeleteConfirm(ArrayList<VPFile> vpFiles);

		public void onConnectOldNet();
		
		public void onLocationConfirm(VPFile vpFile);

		public boolean isDownloading();

		/**
		 * In this file the disconnect dialog is opened with postEvent true and no file for a map
		 * network change, and with postEvent false and the chosen file for a location request.
		 */
		public void onDisconnectDeviceConfirm(boolean postEvent, VPFile vpFile);
	}

	@Override
	public void onUploadConfirm_Confirm(boolean jiaoguanju,
			boolean baoxiangongsi, ArrayList<VPFile> vpFiles) {
		if (onDialogListener != null) {
			onDialogListener.onUploadConfirm(jiaoguanju, baoxiangongsi,
					vpFiles);
		}
	}

	@Override
	public void onDeleteConfirm_Confirm(ArrayList<VPFile> vpFiles) {
		if (onDialogListener != null) {
			onDialogListener.onDeleteConfirm(vpFiles);
		}
	}

	@Override
	public void onSDShare(ArrayList<VPFile> vpFiles) {
		// An empty list does nothing, and more than one file only shows a toast. A single file of
		// type 3 opens the image share dialog, and any other type opens the video share dialog;
		// for example, two selected files give the toast and no dialog.
		if(vpFiles.size() != 0) {
			if(vpFiles.size() > 1) {
				ToastUtils.showToast(mContext, "只能分享单个视频或图片");
			}else {
				if(vpFiles.get(0).getFileType() == 3) {
					showShareImageConfirmDialogFragment(vpFiles);
				}else {
					showShareVideoConfirmDialogFragment(vpFiles);
				}
			}
		}
	}

	@Override
	public void onSDDelete(ArrayList<VPFile> vpFiles) {
		showDeleteConfirmDialog(vpFiles);
	}

	@Override
	public void onSDLocation(ArrayList<VPFile> vpFiles) {
		// Needs exactly one file. While the listener reports a download in progress, the
		// disconnect dialog is shown with postEvent false; otherwise the file goes straight to
		// onLocationConfirm. With no listener nothing happens.
		if(vpFiles.size() != 0) {
			if(vpFiles.size() > 1) {
				ToastUtils.showToast(mContext, "只能查看单个视频或图片的地图位置");
			}else {
				if(onDialogListener != null) {
					if(onDialogListener.isDownloading()) {
						showDisconnectDeviceFragment(false, vpFiles.get(0));
					}else {
						onDialogListener.onLocationConfirm(vpFiles.get(0));
					}
				}
			}
		}
	}

	@Override
	public void onSUDD_Share(ArrayList<VPFile> vpFiles) {
		// Same rules as onSDShare, reached from the other action dialog.
		if(vpFiles.size() != 0) {
			if(vpFiles.size() > 1) {
				ToastUtils.showToast(mContext, "只能分享单个视频或图片");
			}else {
				if(vpFiles.get(0).getFileType() == 3) {
					showShareImageConfirmDialogFragment(vpFiles);
				}else {
					showShareVideoConfirmDialogFragment(vpFiles);
				}
			}
		}
	}

	@Override
	public void onSUDD_Upload(ArrayList<VPFile> vpFiles) {
		// Upload is offered only by this dialog's callbacks; the SD callbacks have no upload path.
		showUploadConfirmDialog(vpFiles);
	}

	@Override
	public void onSUDD_Delete(ArrayList<VPFile> vpFiles) {
		showDeleteConfirmDialog(vpFiles);
	}

	@Override
	public void onSUDD_Location(ArrayList<VPFile> vpFiles) {
		// Same rules as onSDLocation.
		if(vpFiles.size() != 0) {
			if(vpFiles.size() > 1) {
				ToastUtils.showToast(mContext, "只能查看单个视频或图片的地图位置");
			}else {
				if(onDialogListener != null) {
					if(onDialogListener.isDownloading()) {
						showDisconnectDeviceFragment(false, vpFiles.get(0));
					}else {
						onDialogListener.onLocationConfirm(vpFiles.get(0));
					}
				}
			}
		}
	}

	@Override
	public void onShareImageToQQ(ArrayList<VPFile> vpFiles) {
		// Each share call first asks the listener to reconnect the old network, then hands the
		// first file and its target constant to ShareUtils.preshare. Only index 0 is read, so the
		// list must not be empty.
		if (onDialogListener != null) {
			onDialogListener.onConnectOldNet();
			LogUtils.d("onShareImageToQQ", "vpFiles-->" + vpFiles);
			ShareUtils.preshare(mContext, vpFiles.get(0), ShareUtils.IMME_SHARE_IMAGE_QQ);
		}
	}

	@Override
	public void onShareImageToWeiXin(ArrayList<VPFile> vpFiles) {
		if (onDialogListener != null) {
			onDialogListener.onConnectOldNet();
			ShareUtils.preshare(mContext, vpFiles.get(0), ShareUtils.IMME_SHARE_IMAGE_WEIXIN);
		}
	}

	@Override
	public void onShareImageToWeiXinPengYouQuan(ArrayList<VPFile> vpFiles) {
		if (onDialogListener != null) {
			onDialogListener.onConnectOldNet();
			ShareUtils.preshare(mContext, vpFiles.get(0), ShareUtils.IMME_SHARE_IMAGE_PENGYOUQUAN);
		}
	}

	@Override
	public void onShareImageToSina(ArrayList<VPFile> vpFiles) {
		if (onDialogListener != null) {
			onDialogListener.onConnectOldNet();
			ShareUtils.preshare(mContext, vpFiles.get(0), ShareUtils.IMME_SHARE_IMAGE_SINA);
		}
	}

	@Override
	public void onShareVideoToQQ(ArrayList<VPFile> vpFiles) {
		if (onDialogListener != null) {
			onDialogListener.onConnectOldNet();
			ShareUtils.preshare(mContext, vpFiles.get(0), ShareUtils.IMME_SHARE_VIDEO_QQ);
		}
	}

	@Override
	public void onShareVideoToWeiXin(ArrayList<VPFile> vpFiles) {
		// Checks the cached file's size before sharing: above 20 * 1024 * 1024 = 20,971,520 bytes
		// it only shows the limit toast. A missing file has length 0 and so passes the check. The
		// size check runs even when the listener is null.
		VPFile vpFile = vpFiles.get(0);

		File file = new File(StorageCache.getInstance().getPath(vpFile));
		if(file.length() > 20*1024*1024) {
			Toast.makeText(mContext, mContext.getString(R.string.weixin_share_video_limit), Toast.LENGTH_SHORT).show();
		}else{

			if (onDialogListener != null) {
				onDialogListener.onConnectOldNet();
				ShareUtils.preshare(mContext, vpFile, ShareUtils.IMME_SHARE_VIDEO_WEIXIN);
			}
		}
	}

	@Override
	public void onDisconnectDeviceConfirm_Confirm(boolean postEvent,
			VPFile vpFile) {
		if (onDialogListener != null) {
			onDialogListener.onDisconnectDeviceConfirm(postEvent, vpFile);
		}
	}

	private void showUploadConfirmDialog(ArrayList<VPFile> arguments) {
		// A null or empty list shows nothing; the dialog is added under a fixed tag.
		if (arguments != null && arguments.size() != 0) {
			uploadConfirmDialogFragment = new UploadConfirmDialogFragment<VPFile>();
			Bundle arg = new Bundle();
			arg.putParcelableArrayList("KS", arguments);
			uploadConfirmDialogFragment.setArguments(arg);
			uploadConfirmDialogFragment.setOnUploadConfirmDialogClickListener(this);
			uploadConfirmDialogFragment.show(fragmentManager,
					"UploadConfirmDialogFragment");
		}
	}

	private void showDeleteConfirmDialog(ArrayList<VPFile> arguments) {
		if (arguments != null && arguments.size() != 0) {
			// The dialog's placement depends on the file types. If any file is not type 3, it sits
			// at the bottom, centred horizontally; if all are type 3, it is centred on screen. For
			// example, types [3, 1] give bottom placement.
			boolean foundVideo = false;
			for (VPFile vpFile : arguments) {
				if(vpFile.getFileType() != 3) {
					foundVideo = true;
				}
			}
			deleteConfirmDialogFragment = new DeleteConfirmDialogFragment<VPFile>();
			Bundle arg = new Bundle();
			arg.putParcelableArrayList("KS", arguments);
			if(foundVideo) {
				arg.putInt("gravity", Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			}else {
				arg.putInt("gravity", Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			}
			deleteConfirmDialogFragment.setArguments(arg);
			deleteConfirmDialogFragment.setOnDeleteConfirmDialogCallback(this);
			deleteConfirmDialogFragment.show(fragmentManager,
					"DeleteConfirmDialogFragment");
		}
	}

	private void showShareImageConfirmDialogFragment(ArrayList<VPFile> arguments) {
		// Reached only with a single file of type 3, from the share callbacks.
		if (arguments != null && arguments.size() != 0) {
			imageShareConfirmDialogFragment = new ImageShareConfirmDialogFragment<VPFile>();
			Bundle arg = new Bundle();
			arg.putParcelableArrayList("KS", arguments);
			imageShareConfirmDialogFragment.setArguments(arg);
			imageShareConfirmDialogFragment.setOnShareConfirmCallback(this);
			imageShareConfirmDialogFragment.show(fragmentManager, "ShareImageConfirmDialogFragment");
		}
	}

	private void showShareVideoConfirmDialogFragment(ArrayList<VPFile> arguments) {
		// Reached only with a single file whose type is not 3, from the share callbacks.
		if (arguments != null && arguments.size() != 0) {
			videoShareConfirmDialogFragment = new VideoShareConfirmDialogFragment<VPFile>();
			Bundle arg = new Bundle();
			arg.putParcelableArrayList("KS", arguments);
			videoShareConfirmDialogFragment.setArguments(arg);
			videoShareConfirmDialogFragment.setOnShareConfirmCallback(this);
			videoShareConfirmDialogFragment.show(fragmentManager, "ShareVideoConfirmDialogFragment");
		}
	}

	private void showDisconnectDeviceFragment(boolean postEvent, VPFile data) {
		// Unlike the other show methods, it does not check its argument. data may be null, as for
		// a map network change, and is stored under K together with the postEvent flag.
		disconnectDeviceConfirmDialogFragment = new DisconnectDeviceConfirmDialogFragment<VPFile>();
		Bundle arg = new Bundle();
		arg.putParcelable("K", data);
		arg.putBoolean("PostEvent", postEvent);
		disconnectDeviceConfirmDialogFragment.setArguments(arg);
		disconnectDeviceConfirmDialogFragment.setOnDisconnectDeviceConfirmDialogCallback(this);
		disconnectDeviceConfirmDialogFragment.show(fragmentManager, "DisconnectDeviceConfirmDialogFragment");
	}

	public void showSDDialogFragment(ArrayList<VPFile> arguments) {
		// Entry point for the host; a null or empty selection shows nothing.
		if (arguments != null && arguments.size() != 0) {
			sdDialogFragment = new SDDialogFragment<VPFile>();
			Bundle arg = new Bundle();
			arg.putParcelableArrayList("KS", arguments);
			sdDialogFragment.setArguments(arg);
			sdDialogFragment.setOnSDCallback(this);
			sdDialogFragment.show(fragmentManager, "SUDDialogFragment");
		}
	}

	public void showSUDDialogFragment(ArrayList<VPFile> arguments) {
		// Same as showSDDialogFragment but for the other action dialog, whose callbacks also
		// include upload.
		if (arguments != null && arguments.size() != 0) {
			sudDialogFragment = new SUDDialogFragment<VPFile>();
			Bundle arg = new Bundle();
			arg.putParcelableArrayList("KS", arguments);
			sudDialogFragment.setArguments(arg);
			sudDialogFragment.setOnSUDDialogCallback(this);
			sudDialogFragment.show(fragmentManager, "SUDDialogFragment");
		}
	}

	public void onEvent(DoShareVideoEvent event) {
		// Wraps the event's single file in a list so the same share path as the dialog buttons is
		// reused. Any type string other than the two matched is ignored.
		ArrayList<VPFile> vpFiles = new ArrayList<VPFile>();
		vpFiles.add(event.vpWrapper);
		if ("qq".equals(event.type)) {
			onShareVideoToQQ(vpFiles);
		} else if ("weixin".equals(event.type)) {
			onShareVideoToWeiXin(vpFiles);
		}
	}

	public void onEvent(DoShareImageEvent event) {
		// Four type strings are matched, each mapped to its image share method; anything else is
		// ignored.
		ArrayList<VPFile> vpFiles = new ArrayList<VPFile>();
		vpFiles.add(event.vpWrapper);
		if ("qq".equals(event.type)) {
			onShareImageToQQ(vpFiles);
		} else if ("weixin".equals(event.type)) {
			onShareImageToWeiXin(vpFiles);
		} else if ("weixinpengyouquan".equals(event.type)) {
			onShareImageToWeiXinPengYouQuan(vpFiles);
		} else if ("sina".equals(event.type)) {
			onShareImageToSina(vpFiles);
		}
	}

	public void onEvent(DoUploadEvent event) {
		// Skips the confirm dialog and forwards straight to the listener with the event's two
		// flags and its one file.
		ArrayList<VPFile> vpFiles = new ArrayList<VPFile>();
		vpFiles.add(event.vpWrapper);
		onUploadConfirm_Confirm(event.jiaoguanju, event.baoxiangongsi, vpFiles);
	}

	public void onEvent(DoDeleteEvent event) {
		// Skips the confirm dialog and forwards the event's one file straight to the listener.
		ArrayList<VPFile> vpFiles = new ArrayList<VPFile>();
		vpFiles.add(event.vpWrapper);
		onDeleteConfirm_Confirm(vpFiles);
	}

	public void onEvent(DoMapChangeNetEvent event) {
		// While downloading, asks for confirmation through the disconnect dialog with postEvent
		// true and no file. Otherwise it reconnects the old network and immediately posts a
		// DoMapNetChangedEvent with netChanged true. With no listener the event is dropped.
		if (onDialogListener != null) {
			if (onDialogListener.isDownloading()) {
				showDisconnectDeviceFragment(true, null);
			} else {
				onDialogListener.onConnectOldNet();
				DoMapNetChangedEvent doMapNetChangedEvent = new DoMapNetChangedEvent();
				doMapNetChangedEvent.netChanged = true;
				EventBus.getDefault().post(doMapNetChangedEvent);
			}
		}
	}
}
