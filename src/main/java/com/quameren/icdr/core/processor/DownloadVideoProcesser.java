/*
 * Downloads one remote video at a time over a socket into local storage and reports the start,
 * progress and a final result code through a listener. download() records the item as current and
 * posts a DOWNLOAD message. doBackground then runs the socket exchange in doInBackground and posts
 * start and stop messages back to doForeground. The socket provider calls back into this class for
 * progress and to poll the volatile cancel flag that cancelDownload sets. currentItem is shared by
 * both sides and is cleared only when the stop message is handled, so a new download is refused
 * until then.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.model.remote.DownloadWrapper;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.model.remote.TransferFile;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.DownloadSocketProvider;
import com.quameren.icdr.core.provider.exception.DownloadTaskCancelException;
import com.quameren.icdr.core.provider.exception.FileCreateException;
import com.quameren.icdr.core.provider.exception.SDCardSpaceNotEnoughException;
import com.quameren.icdr.core.provider.exception.SocketReadFileException;
import com.quameren.icdr.core.provider.exception.SocketReadHeaderException;
import com.quameren.icdr.core.provider.exception.SocketSendResultException;
import com.quameren.icdr.core.provider.exception.SocketSendStartException;
import com.quameren.icdr.mobile.StorageCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类<code>DownloadVideoProcesser</code>
 * 下载视频
 */
public class DownloadVideoProcesser extends AbsHandlerProcessor implements DownloadSocketProvider.NewSocketListener {

    /**
     * Result codes passed as reason to onFileReceiveResult, one for each stage of doInBackground
     * that can fail. ERROR_START is both the starting value and the code used when connect()
     * returns false.
     */
    public final static int ERROR_START = -1;
    public final static int ERROR_CONNECT = 0;
    public final static int ERROR_SEND_FID = 1;//通知服务器传输哪个文件
    public final static int ERROR_READ_HEADER = 2;//读取服务器发来的文件大小
    public final static int ERROR_FILE_CREATE = 3;//手机端创建文件是否成功
    public final static int ERROR_SD_NOT_ENOUGH = 4;
    public final static int ERROR_SEND_REASULT = 5;//通知服务器传输成功还是失败
    public final static int ERROR_READ_FILE = 6;//读取服务器发来的字节流
    public final static int ERROR_FILESIZE_0 = 7;
    public final static int ERROR_CANCEL = 8;
    public final static int ERROR_SAVE=9;
    public final static int SUCCEED=10;

    /**
     * Internal what codes for background and foreground messages; the result codes above travel
     * separately in arg1.
     */
    private final static int DOWNLOAD = 20101;
    private final static int ON_DOWNLOAD_START = 20102;
    private final static int ON_DOWNLOAD_PROGRESS = 20103;
    private final static int ON_DOWNLOAD_STOP = 20104;

    /**
     * Volatile because cancelDownload and the stop handler write it while the background thread
     * reads it between steps and the socket provider reads it through isCancelled().
     */
    private volatile boolean isCancelled = false;
    private DownloadVideosListener mDownloadVideosListener;
    private DownloadSocketProvider downloadSocketProvider = new DownloadSocketProvider();

    /**
     * Non-null from download() until ON_DOWNLOAD_STOP is handled, so it doubles as the busy
     * marker.
     */
    private DownloadWrapper currentItem;
    /**
     * Assigned only in getLooper and quit in onDestroy.
     */
    private HandlerThread thread;

    public DownloadVideoProcesser(Context context) {
        super(context);
        // Registers this object for the provider's progress and cancel-polling callbacks.
        downloadSocketProvider.setOnSocketListener(this);
    }

    public void download(DownloadWrapper item) {
        LogUtils.d(getTag(), "download-->start");
        if (item == null || item.remoteVPWrapper == null) {
            return;
        }
        // An item offered while another is running is dropped, not queued.
        if (currentItem != null) {
            return;
        }
        currentItem = item;
        // Clears a cancel left over from the previous run; a cancel requested once the item is
        // queued still ends it.
        isCancelled = false;
        LogUtils.d(getTag(), "download-->" + item);
        execute(backgroundMessage(DOWNLOAD, item));
        LogUtils.d(getTag(), "download-->stop");
    }

    public DownloadWrapper getLoadItem() {
        return currentItem;
    }

    /**
     * Sets the flag before disconnecting, so the background checks see the cancel while the open
     * socket is cut. The stop message still follows once doInBackground returns.
     */
    public void cancelDownload() {
        isCancelled = true;
        if (downloadSocketProvider != null) {
            downloadSocketProvider.disconnect();
        }
    }

    /**
     * 设置下载回调
     *
     * @param listener
     */
    public void setOnDownloadVideosListener(DownloadVideosListener listener) {
        mDownloadVideosListener = listener;
    }

    protected String getTag() {
        return "DownloadVideoProcesser";
    }

    @Override
    public Message doBackground(int action, Message message) {
        // The returned message carries only the action; the outcome reaches the foreground through
        // the executeByForeground calls below.
        Message msg = foregroundMessage(action);
        switch (action) {
            case DOWNLOAD:
                LogUtils.d(getTag(), "doBackground-->currentItem==null  " + (currentItem == null));
                if (currentItem == null) {
                    break;
                }
                LogUtils.d(getTag(), "doBackground-->DOWNLOAD  " + currentItem);
                // Start, the whole transfer, then stop with the result code in arg1 all run in
                // order on this one thread, so the listener always sees start before stop.
                executeByForeground(foregroundMessage(ON_DOWNLOAD_START));
                int result = doInBackground();
                executeByForeground(foregroundMessage(ON_DOWNLOAD_STOP, result));
                break;
        }


        return msg;
    }

    @Override
    public void doForeground(int action, Message message) {
        // Without a listener only the stop is handled, as it frees the processor for the next item.
        if (mDownloadVideosListener == null && message.what != ON_DOWNLOAD_STOP) {
            return;
        }
        switch (message.what) {
            case ON_DOWNLOAD_START:
                mDownloadVideosListener.onFileReceiveStart(currentItem.remoteVPWrapper);
                break;
            case ON_DOWNLOAD_PROGRESS:
                // arg1 holds the provider's length, narrowed to int in onFileReceiveProgress.
                int percent = message.arg1;
                mDownloadVideosListener.onFileReceiveProgress(currentItem.remoteVPWrapper, percent);
                break;
            case ON_DOWNLOAD_STOP:
                int reason = message.arg1;
                if (mDownloadVideosListener != null) {
                    // doInBackground fills in storageId only after makeFile has run, so a failure
                    // before that reports whatever value the item already held.
                    mDownloadVideosListener.onFileReceiveResult(currentItem.remoteVPWrapper, reason, currentItem.storageId);
                }
                // Clearing here, after the callback, is what lets download() accept the next item.
                // A listener that calls download() from inside onFileReceiveResult is still
                // refused, because currentItem is still set at that point.
                currentItem = null;
                // Resets the flag so a cancel aimed at the finished item cannot end the next one.
                isCancelled = false;
                break;
        }
    }

    private String getCurrentTime(long longTime) {
        // Builds a new formatter on each call; the result is used only in the transfer start and
        // stop log lines.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
        Date curDate = new Date(longTime);
        return formatter.format(curDate);
    }

    /**
     * Runs the whole transfer on the background thread and returns a single result code. Every
     * path after connect() ends with disconnect().
     */
    private Integer doInBackground() {
        if (isCancelled()) {
            return ERROR_CANCEL;//任务已经取消
        }
        int result = ERROR_START;

        //连接服务器
        boolean isConnect = downloadSocketProvider.connect(currentItem.ip, currentItem.port);
        TransferFile transferfile = currentItem.remoteVPWrapper.transferFile.getTransferFile();
        if (isCancelled()) {
            downloadSocketProvider.disconnect();
            return ERROR_CANCEL;//任务已经取消
        }
        // connect() returning true only begins the attempt. The loop polls isConnected once a
        // second up to 20 times, so about 20 seconds pass before ERROR_CONNECT, with cancel
        // checked after each sleep; an interrupted sleep still counts as a try.
        if (isConnect) {
            int count = 0;
            while (!downloadSocketProvider.isConnected() && count < 20) {
                count++;
                try {
                    Thread.sleep(1000);
                    if (isCancelled()) {
                        downloadSocketProvider.disconnect();
                        return ERROR_CANCEL;//任务已经取消
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (downloadSocketProvider.isConnected()) {
                // Starts as false so a header size of zero or less still sends a failure result to
                // the server.
                boolean succeed = false;
                File file = null;
                try {
                    LogUtils.d("FileTransfer-->" + transferfile);
                    long startTime = System.currentTimeMillis();
                    LogUtils.d("FileTransfer--------------------->start:" + getCurrentTime(startTime) + "-------------------------------------");
                    //发送下载开始指令
                    downloadSocketProvider.doSendStart(transferfile.fid);
                    //读取文件头，获取文件大小
                    long fileSize = downloadSocketProvider.doReadHeader();
                    if (fileSize > 0) {
                        // The size read from the header is written back onto the item's wrapper,
                        // which is what the listener receives.
                        currentItem.remoteVPWrapper.transferFile.fileSize = fileSize;
                        transferfile.fileSize = fileSize;
                        //判断手机存储空间大小，并写出inputStream的内容
                        Pair<Integer, File> pair = makeFile(transferfile.fileType, transferfile.fileName, transferfile.fileSuffix, transferfile.fileSize);
                        currentItem.storageId = pair.first;
                        file = pair.second;
                        succeed = downloadSocketProvider.readFile(transferfile.fileSize, file);
                        // Provisional value. It becomes SUCCEED below only if readFile returned
                        // true and the result was sent; for example, readFile returning false
                        // leaves ERROR_READ_FILE with no exception thrown.
                        result = ERROR_READ_FILE;
                    } else {
                        result = ERROR_FILESIZE_0;
                    }
                    //发送下载结果
                    downloadSocketProvider.doSendResult(transferfile.fid, succeed);
                    if (succeed){
                        result = SUCCEED;
                    }
                    long stopTime = System.currentTimeMillis();
                    LogUtils.d("FileTransfer--------------------->stop:" + getCurrentTime(stopTime) + "-------------------------------------");
                } catch (SocketSendStartException e) {
                    result = ERROR_SEND_FID;
                    LogUtils.exception(e);
                } catch (SocketReadHeaderException e) {
                    result = ERROR_READ_HEADER;
                    LogUtils.exception(e);
                } catch (FileCreateException e) {
                    result = ERROR_FILE_CREATE;
                    LogUtils.exception(e);
                } catch (SocketReadFileException e) {
                    result = ERROR_READ_FILE;
                    LogUtils.exception(e);
                } catch (SDCardSpaceNotEnoughException e) {
                    result = ERROR_SD_NOT_ENOUGH;
                    LogUtils.exception(e);
                } catch (SocketSendResultException e) {
                    result = ERROR_SEND_REASULT;
                    LogUtils.exception(e);
                } catch (DownloadTaskCancelException e) {
                    result = ERROR_CANCEL;
                    LogUtils.exception(e);
                } finally {
                    // Any outcome other than SUCCEED, including a cancel, deletes the partly
                    // written file.
                    if (result != SUCCEED) {
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }
            } else {
                result = ERROR_CONNECT;
            }
        } else {
            result = ERROR_START;
        }
        downloadSocketProvider.disconnect();
        return result;
    }

    /**
     * 判断存储器剩余容量并创建文件
     *
     * @return 存储器id和创建的文件
     */
    private Pair<Integer, File> makeFile(int fileType, String name, String suffix, long size) throws SDCardSpaceNotEnoughException, FileCreateException {
        // -1 and -2 become the two checked exceptions, which doInBackground maps to
        // ERROR_FILE_CREATE and ERROR_SD_NOT_ENOUGH. Any other value takes the current storage id
        // and pairs it with a new file named name plus suffix.
        int result = StorageCache.getInstance().checkStorageAvailable(size);
        if (result == -1) {
            throw new FileCreateException("没有可用存储器");
        } else if (result == -2) {
            throw new SDCardSpaceNotEnoughException("存储空间不足");
        } else {
            int storageId = StorageCache.getInstance().getCurrentId();
            return new Pair<Integer, File>(storageId, StorageCache.getInstance().makeFile(storageId, (name + suffix), fileType, size));
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.d(getTag(), "onDestroy");
        removeAll();
        // thread exists only once getLooper has run, so onDestroy depends on that order.
        thread.quit();
    }

    @Override
    protected Looper getLooper() {
        // Each call starts a new HandlerThread. HandlerThread.getLooper blocks until that thread's
        // looper is ready.
        thread = new HandlerThread(getTag());
        thread.start();
        return thread.getLooper();
    }

    /**
     * 下载回调接口
     */
    public interface DownloadVideosListener {
        /**
         * 下载开始
         */
        void onFileReceiveStart(RemoteVPWrapper remoteVPWrapper);

        /**
         * 下载过程中
         */
        void onFileReceiveProgress(RemoteVPWrapper remoteVPWrapper, int percent);

        /**
         * 下载结果回调
         */
        void onFileReceiveResult(RemoteVPWrapper remoteVPWrapper, int reason, int storageId);
    }

    @Override
    public void onFileReceiveProgress(long length) {
        LogUtils.d("DownloadVideoProcesser", "onFileReceiveProgress-->" + length);
        // Forwards the provider's value to doForeground as arg1, narrowed to int.
        executeByForeground(foregroundMessage(ON_DOWNLOAD_PROGRESS, (int) length));
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }
}
