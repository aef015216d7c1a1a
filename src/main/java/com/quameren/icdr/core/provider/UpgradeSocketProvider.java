/*
 * Sends an upgrade file to a remote device over a blocking TCP SocketChannel, using a small
 * length-prefixed binary protocol. The steps run as connect, doSendHeader with the file size,
 * sendBody with the file, doReadResult for the device's reply, and then disconnect, all on the one
 * channel that connect opened. Messages are framed as a big-endian short giving the count of bytes
 * that follow, then a short command id. The UpgradListener must be set before sending, because
 * each step calls isCancelled on it and throws UpgradeTaskCancelException when it returns true.
 */
package com.quameren.icdr.core.provider;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.provider.exception.SocketReadResultException;
import com.quameren.icdr.core.provider.exception.SocketSendFileException;
import com.quameren.icdr.core.provider.exception.SocketSendStartException;
import com.quameren.icdr.core.provider.exception.UpgradeTaskCancelException;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;

public class UpgradeSocketProvider {

    private static String tag = "UpgradeSocketProvider";
    /**
     * The single channel shared by every step; it is replaced by connect and set to null by a
     * successful disconnect.
     */
    private SocketChannel mSocketChannel = null;
    private UpgradListener upgradListener = null;

    /**
     * Needs a channel from connect; before any connect or after disconnect the field is null.
     */
    public boolean isConnected() {
        return mSocketChannel.isConnected();
    }

    public interface UpgradListener{
        public void onUpgradeProgress(long progress);
        public boolean isCancelled();
    }

    /**
     * Reused two-byte buffer for the length prefix of each reply; doReadResult resets it on every
     * call.
     */
    private ByteBuffer headerBuffer = ByteBuffer.allocate(2);

    public void setOnSocketListener(UpgradListener upgradListener) {
        this.upgradListener = upgradListener;
    }

    public boolean connect(String remoteIp, int port) {
        LogUtils.d(tag, "connect");
        boolean result = false;
        try {
            // A channel still connected from an earlier call is closed first, so only one
            // connection is held at a time.
            if (mSocketChannel != null && mSocketChannel.isConnected()) {
                disconnect();
            }

            mSocketChannel = SocketChannel.open();
            // A freshly opened channel is in blocking mode, so connect returns true only once the
            // connection is made; an IOException leaves result false.
            result = mSocketChannel.connect(new InetSocketAddress(remoteIp, port));
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogUtils.d(tag, "connect result " + result);
        return result;
    }

    public boolean disconnect() {
        LogUtils.d(tag, "disconnect");
        boolean result = false;
        try {
            if (mSocketChannel == null)
            {
                // Having nothing to close counts as success.
                return result = true;
            }
            if (!mSocketChannel.isConnected()) {
                return result = true;
            }
            // finishConnect would wait for a read in progress, which only the close can end.
            if (mSocketChannel.isConnectionPending()) mSocketChannel.finishConnect();
            mSocketChannel.close();
            // Cleared so that the next connect opens a fresh channel.
            mSocketChannel = null;
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public void doSendHeader(final long fileSize) throws SocketSendStartException, UpgradeTaskCancelException {
        if(upgradListener.isCancelled()) throw new UpgradeTaskCancelException("取消升级");
        LogUtils.d(tag, "doSendHeader");
        // 12-byte frame: length 10 (the 2-byte command id plus the 8-byte size), then command id
        // 7001, then the file size as a long.
        ByteBuffer byteBuffer = ByteBuffer.allocate(12);
        byteBuffer.putShort((short) 10);
        byteBuffer.putShort((short) 7001);
        byteBuffer.putLong(fileSize);
        // flip sets the limit to the 12 bytes just written, so write sends them from the start.
        byteBuffer.flip();
        try {
            mSocketChannel.write(byteBuffer);
        } catch (IOException e) {
            throw new SocketSendStartException(e.getMessage());
        }
    }

    /**
     * Streams the raw file bytes after the header, with no framing of their own. fileSize only
     * drives progress, and the whole file is sent regardless of its value. Returns true on
     * completion, while read or write failures become SocketSendFileException. The file channel
     * and stream are closed on every path.
     */
    public boolean sendBody(final long fileSize, File mFile) throws SocketSendFileException, UpgradeTaskCancelException {
        if(upgradListener.isCancelled()) throw new UpgradeTaskCancelException("取消升级");
        FileInputStream fileInputStream = null;
        FileChannel fileChannel = null;
        try {
            fileInputStream = new FileInputStream(mFile);
            fileChannel = fileInputStream.getChannel();
            ByteBuffer byteBuffer = ByteBuffer.allocate(4096);
            byteBuffer.clear();
            int value = 0;
            long process = 0;
            // Bytes per percent, e.g. a 1,000,000-byte file gives 10,000, so after 250,000 bytes
            // read the progress is 25.
            long step = fileSize/100;
            long progress = 0;
            long process_total = 0;
            while ((value = fileChannel.read(byteBuffer)) != -1) {
                process += value;
                byteBuffer.flip();
                // The inner loop drains each 4096-byte chunk fully, covering partial writes,
                // before the buffer is cleared for the next read.
                while (byteBuffer.hasRemaining()) {
                    int write = mSocketChannel.write(byteBuffer);
                    process_total += write;
                    if (write < 0) {
                        throw new EOFException();
                    }
                }
                // progress in percent of the bytes read so far
                long now_process = process/step;
                if(now_process > progress){
                    progress = now_process;
                    upgradListener.onUpgradeProgress(progress);
                    // Cancellation is checked again only when progress advances, so after the
                    // initial check a cancel takes effect at the next whole percent.
                    if(upgradListener.isCancelled()) throw new UpgradeTaskCancelException("取消升级");
                }
                byteBuffer.clear();
            }
            return true;
        } catch (IOException e) {
            throw new SocketSendFileException(e.getMessage());
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the result short from a 7002 reply. Returns -1 if the stream ends mid-body or
     * another command id arrives, and returns the length itself when it is zero or negative. An
     * end of stream while reading the prefix is thrown as SocketReadResultException.
     */
    public int doReadResult() throws SocketReadResultException, UpgradeTaskCancelException {
        if(upgradListener.isCancelled()) throw new UpgradeTaskCancelException("取消升级");
        headerBuffer.flip();
        // clear resets the position to 0 and the limit to 2, so the buffer is ready to receive a
        // fresh two-byte prefix.
        headerBuffer.clear();
        try {
            while (headerBuffer.hasRemaining()) {
                if (mSocketChannel.read(headerBuffer) == -1) throw new IOException("end of stream");
            }
        } catch (IOException e) {
            throw new SocketReadResultException(e.getMessage());
        }
        headerBuffer.flip();
        // The prefix is a signed big-endian short, so a value above 32767 arrives negative and is
        // returned without reading a body.
        int length = headerBuffer.getShort();
        int result = -1;
        if (length > 0) {
            // The body is read until exactly length bytes arrive or the stream ends.
            ByteBuffer bodyByteBuffer = ByteBuffer.allocate(length);
            int value = 0;
            try {
                do {
                    value = mSocketChannel.read(bodyByteBuffer);
                } while (value != -1 && bodyByteBuffer.hasRemaining());
            } catch (IOException e) {
                throw new SocketReadResultException(e.getMessage());
            }
            if (value == -1) {
                return -1;
            }

            bodyByteBuffer.flip();
            short recvCmdId = bodyByteBuffer.getShort();
            LogUtils.d(tag, "doReadResultId id=" + recvCmdId);
            // 7002 is the reply command id, and the short after it is the device's result code.
            if (recvCmdId == 7002) {
                result = bodyByteBuffer.getShort();
                LogUtils.d(tag, "doReadResult result=" + result);
                return result;
            } else {
                return -1;
            }
        } else {
            return length;
        }
    }
}
