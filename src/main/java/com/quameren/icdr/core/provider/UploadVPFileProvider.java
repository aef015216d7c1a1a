package com.quameren.icdr.core.provider;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.local.UploadWrapper;
import com.quameren.icdr.mobile.StorageCache;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads local files to the FTP host named in the login answer: binary, passive, into a folder per
 * customer under the account's path, named like the record the app server keeps (file name plus
 * suffix). Progress goes to the listener in percent, and the listener is asked between chunks
 * whether to cancel.
 */
public class UploadVPFileProvider {

    private static final int BUFFER_SIZE = 8 * 1024;

    private static UploadVPFileProvider instance;

    private FTPClient ftpClient = new FTPClient();

    private OnProgressListener onProgressListener;

    private UploadVPFileProvider() {
    }

    public static synchronized UploadVPFileProvider getInstance() {
        if (instance == null) {
            instance = new UploadVPFileProvider();
        }
        return instance;
    }

    /**
     * Logs in and changes into remotePath, creating it when missing. False when the host refuses;
     * the connection is then already closed.
     */
    public boolean connect(String host, int port, String user, String password, String remotePath)
            throws IOException {
        ftpClient.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login(user, password)) {
            ftpClient.disconnect();
            return false;
        }
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        ftpClient.enterLocalPassiveMode();
        if (!changeDirectory(remotePath)) {
            disconnect();
            return false;
        }
        return true;
    }

    public void disconnect() throws IOException {
        if (ftpClient.isConnected()) {
            try {
                ftpClient.logout();
            } finally {
                ftpClient.disconnect();
            }
        }
    }

    /**
     * Sends the file to customerId/fileName+fileSuffix. False when it fails or is cancelled; a
     * cancelled upload leaves no file behind.
     */
    public boolean uploadFile(UploadWrapper item, String customerId) {
        VPFile vpFile = item.vpFile;
        String remoteName = vpFile.getFileName() + vpFile.getFileSuffix();
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!changeDirectory(customerId)) {
                return false;
            }
            File file = new File(StorageCache.getInstance().getPath(vpFile));
            in = new FileInputStream(file);
            out = ftpClient.storeFileStream(remoteName);
            if (out == null) {
                return false;
            }
            long total = file.length();
            long sent = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                OnProgressListener listener = onProgressListener;
                if (listener != null && listener.onCancel()) {
                    out.close();
                    out = null;
                    ftpClient.completePendingCommand();
                    ftpClient.deleteFile(remoteName);
                    return false;
                }
                out.write(buffer, 0, read);
                sent += read;
                int progress = (int) (sent * 100 / total);
                // Only whole-percent steps are reported.
                if (progress != lastProgress && listener != null) {
                    listener.onUploadProgress(item, progress);
                }
                lastProgress = progress;
            }
            out.close();
            out = null;
            return ftpClient.completePendingCommand();
        } catch (IOException e) {
            LogUtils.exception(e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    private boolean changeDirectory(String directory) throws IOException {
        return ftpClient.changeWorkingDirectory(directory)
                || (ftpClient.makeDirectory(directory) && ftpClient.changeWorkingDirectory(directory));
    }

    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.exception(e);
            }
        }
    }

    public interface OnProgressListener {

        void onUploadProgress(UploadWrapper info, int progress);

        /**
         * Asked between chunks; true aborts the upload.
         */
        boolean onCancel();
    }
}
