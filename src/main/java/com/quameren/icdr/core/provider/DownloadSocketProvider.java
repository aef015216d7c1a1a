/*
 * Runs one blocking file download over a java.nio SocketChannel, using binary frames that start
 * with a short length. The calls go in this order: connect, doSendStart with the file id (message
 * 6001), doReadHeader to get the file size from the reply (message 6002), readFile to stream that
 * many bytes to disk with percent progress, then doSendResult (message 6003). Each step first
 * polls the listener's isCancelled and throws DownloadTaskCancelException, so setOnSocketListener
 * must come before any step. Socket failures are rethrown as step-specific exceptions.
 */
package com.quameren.icdr.core.provider;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.provider.exception.DownloadTaskCancelException;
import com.quameren.icdr.core.provider.exception.SocketReadFileException;
import com.quameren.icdr.core.provider.exception.SocketReadHeaderException;
import com.quameren.icdr.core.provider.exception.SocketSendResultException;
import com.quameren.icdr.core.provider.exception.SocketSendStartException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;

public class DownloadSocketProvider {

	private static String tag = "DownloadSocketProvider";

	private SocketChannel mSocketChannel = null;
	private NewSocketListener mSocketListener = null;

	/**
	 * Reused by every header read; it holds exactly the two-byte length field.
	 */
	private ByteBuffer headerBuffer = ByteBuffer.allocate(2);

	public boolean isConnected() {
		return mSocketChannel.isConnected();
	}

	public void setOnSocketListener(NewSocketListener mSocketListener) {
		this.mSocketListener = mSocketListener;
	}

	public boolean connect(String ip, int port) {
		LogUtils.d(tag, "connect");

		boolean result = false;
		try {
			// A connected channel is closed first, so reconnecting does not leave the old
			// connection open.
			if (mSocketChannel != null && mSocketChannel.isConnected()) {
				disconnect();
			}
			mSocketChannel = SocketChannel.open();
			// SocketChannel.open gives a blocking channel, so connect waits and returns true once
			// connected; any IOException turns into false.
			result = mSocketChannel.connect(new InetSocketAddress(ip, port));
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}

		LogUtils.d(tag, "connect result " + result);
		return result;
	}

	public boolean disconnect() {
		LogUtils.d(tag, "disconnect");
		try {
			if (mSocketChannel != null) {
				if (!mSocketChannel.isConnected())
					return true;
				// finishConnect would wait for a read in progress, which only the close can end.
				if (mSocketChannel.isConnectionPending()) mSocketChannel.finishConnect();
				mSocketChannel.close();
				mSocketChannel = null;
				return true;
			} else {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void doSendStart(int fid) throws SocketSendStartException, DownloadTaskCancelException {

		if (mSocketListener.isCancelled()) {
			throw new DownloadTaskCancelException("取消传输");
		}

		LogUtils.d(tag, "doSendStart");
		// The length counts the bytes after itself: 2 for the message id plus 4 for fid gives 6,
		// so 8 bytes go out.
		short length = 6;
		short id = 6001;

		ByteBuffer sendBuffer = ByteBuffer.allocate(2 + length);
		sendBuffer.putShort(length);
		sendBuffer.putShort(id);
		sendBuffer.putInt(fid);
		sendBuffer.flip();

		try {
			mSocketChannel.write(sendBuffer);
		} catch (IOException e) {
			throw new SocketSendStartException(e.getMessage());
		}

	}

	public void doSendResult(int fid, boolean result) throws SocketSendResultException, DownloadTaskCancelException {

		if (mSocketListener.isCancelled()) {
			throw new DownloadTaskCancelException("取消传输");
		}

		LogUtils.d(tag, "doSendResult");

		// 8 is 2 for the id, 4 for fid and 2 for the status, so 10 bytes go out; the status is 1
		// for success and 2 for failure.
		short length = 8;
		short id = 6003;

		ByteBuffer sendBuffer = ByteBuffer.allocate(2 + length);
		sendBuffer.putShort(length);
		sendBuffer.putShort(id);

		LogUtils.d(tag, "doSendResult  fid  " + fid);

		sendBuffer.putInt(fid);
		if (result) {
			sendBuffer.putShort((short) 1);
		} else {
			sendBuffer.putShort((short) 2);
		}
		sendBuffer.flip();

		try {
			mSocketChannel.write(sendBuffer);
		} catch (IOException e) {
			throw new SocketSendResultException(e.getMessage());
		}
	}

	public long doReadHeader() throws SocketReadHeaderException, DownloadTaskCancelException {

		if (mSocketListener.isCancelled()) {
			throw new DownloadTaskCancelException("取消传输");
		}

		headerBuffer.flip();
		headerBuffer.clear();
		try {
			// Reads until both bytes are in; end of stream before that fails the header.
			while (headerBuffer.hasRemaining()) {
				if (mSocketChannel.read(headerBuffer) == -1) throw new IOException("end of stream");
			}
		} catch (IOException e) {
			throw new SocketReadHeaderException(e.getMessage());
		}

		headerBuffer.flip();
		// The length is a signed short, so a field with its top bit set reads as negative; zero or
		// negative values are returned as they are, and no body is read.
		int length = headerBuffer.getShort();
		if (length > 0) {
			return doReadBody(length);
		} else {
			return length;
		}

	}

	private long doReadBody(int length) throws  SocketReadHeaderException, DownloadTaskCancelException {
		
		if (mSocketListener.isCancelled()) {
			throw new DownloadTaskCancelException("取消传输");
		}
		
		// Reads until all length bytes are in or the stream ends; an early end, or any id other
		// than 6002, yields -1.
		ByteBuffer readBuffer = ByteBuffer.allocate(length);
		int res = -1;
		try {
			do {
				res = mSocketChannel.read(readBuffer);
			} while (res != -1 && readBuffer.hasRemaining());
		} catch (IOException e) {
			throw new SocketReadHeaderException(e.getMessage());
		}
		if (res != -1) {
			readBuffer.flip();
			short messageId = readBuffer.getShort();
			LogUtils.d(tag, "doReadId id=" + messageId);
			switch (messageId) {
			case 6002:
				// A 6002 body is a 2-byte id, a 4-byte fid and an 8-byte size, 14 bytes in all;
				// only the size is returned.
				int fid = readBuffer.getInt();
				LogUtils.d(tag, "doReadId fid=" + fid);
				long size = readBuffer.getLong();
				LogUtils.d(tag, "doReadId size=" + size);
				return size;
			}
		}
		return -1;
	}

	public boolean readFile(long size, File file) throws DownloadTaskCancelException, SocketReadFileException {

		if (mSocketListener.isCancelled()) {
			throw new DownloadTaskCancelException("取消传输");
		}

		FileChannel fileChannel = null;
		FileOutputStream fileOutputStream = null;
		int res = -1;
		long readedSize = 0;

		long rated = 0;
		// One percent step in bytes. For a size of 250000 the rate is 2500, so after 7500 bytes
		// the listener gets 3. Each step is reported once, because the callback fires only when
		// the count rises.
		long rate = size / 100;
		long ratePart = 0;

		try {
			fileOutputStream = new FileOutputStream(file);
			fileChannel = fileOutputStream.getChannel();

			ByteBuffer readBuffer = ByteBuffer.allocate(1024 * 8);
			readBuffer.clear();
			do{
				res = mSocketChannel.read(readBuffer);
				if (res != -1) {
					readBuffer.flip();
					// One write may not drain the buffer, so it loops until every received byte is
					// on disk before clearing.
					while (readBuffer.hasRemaining()) {
						fileChannel.write(readBuffer);
					}
					readBuffer.clear();
					readedSize += res;
					// files under 100 bytes have no percent step
					if (rate > 0) {
						rated = readedSize / rate;
						if(rated > ratePart){
							ratePart = rated;
							mSocketListener.onFileReceiveProgress(ratePart);
						}
					}
				} else {
					// End of stream stops early, leaving readedSize below size, so the method
					// returns false.
					break;
				}
				
			}while(readedSize < size);
			
		} catch (IOException e) {
			//用户自己取消造成的连接断开异常
			if(mSocketListener.isCancelled()){
				LogUtils.d(tag,"readFile-->checkCanceled-->"+ mSocketListener.isCancelled());
				throw new DownloadTaskCancelException("取消传输");
			}else{
				throw new SocketReadFileException(e.getMessage());
			}
		} finally {
			// Both handles are closed on every path; bytes written before a failure or cancel stay
			// in the file.
			if (fileChannel != null) {
				try {
					fileChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}

		if (readedSize == size) {
			return true;
		} else {
			return false;
		}
	}
	


	/**
	 * Gets percent steps from readFile and is polled for cancellation before each step and after a
	 * read failure.
	 */
	public static interface NewSocketListener {

		public void onFileReceiveProgress(long progess);

		public boolean isCancelled();

	}
}
