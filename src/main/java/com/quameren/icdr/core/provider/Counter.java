package com.quameren.icdr.core.provider;

import android.os.Looper;

import com.quameren.icdr.core.model.remote.RemoteVPWrapper;

public class Counter extends AdvancedCountdownTimer {

	private CounterListener counterListener;

	RemoteVPWrapper vpWrapper;

	public Counter(long millisInFuture, long countDownInterval, Looper looper) {
		super(millisInFuture, countDownInterval, looper);
	}

	/**
	 * 
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long, int)} callbacks.
	 */
	public Counter(long millisInFuture, long countDownInterval,
			RemoteVPWrapper remoteVPWrapper,
			CounterListener counterListener, Looper looper) {
		this(millisInFuture, countDownInterval, looper);
		vpWrapper = remoteVPWrapper;
		this.counterListener = counterListener;
	}

	@Override
	public void onTick(long millisUntilFinished, int progress) {
		// 防止重复，消除队列消息
		this.pause();
		// 回调事件处理器
		counterListener.counterRetry(vpWrapper);
	}

	@Override
	public void onFinish() {
		// 当次数重试次数到上限时，开始向app端回调失败
		if (counterListener != null && vpWrapper != null) {
			counterListener.counterFinish(vpWrapper);
		}

		vpWrapper = null;
		counterListener = null;

	}

}
