package com.quameren.icdr.core.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class AdvancedCountdownTimer {

	private long mTotalTime;

	private long mRemainTime;

	private final long mCountdownInterval;

	private static final int MSG_RUN = 1;

	private static final int MSG_PAUSE = 2;

	private Handler mHandler;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long, int)} callbacks.
	 * @param looper
	 *            the looper serve for the countdown timer
	 * 
	 */
	public AdvancedCountdownTimer(long millisInFuture, long countDownInterval,
			Looper looper) {
		mTotalTime = millisInFuture;
		mCountdownInterval = countDownInterval;
		mRemainTime = millisInFuture;
		mHandler = new Handler(looper) {

			@Override
			public void handleMessage(Message msg) {
				synchronized (AdvancedCountdownTimer.this) {

					if (msg.what == MSG_RUN) {

						mRemainTime -= mCountdownInterval;
						if (mRemainTime <= 0) {
							onFinish();
						} else if (mRemainTime < mCountdownInterval) {
							sendMessageDelayed(obtainMessage(MSG_RUN),
									mRemainTime);
						} else {
							sendMessageDelayed(obtainMessage(MSG_RUN), mCountdownInterval);
							onTick(mRemainTime,
									new Long(100 * (mTotalTime - mRemainTime)
											/ mTotalTime).intValue());
						}
					} else if (msg.what == MSG_PAUSE) {
					}
				}
			}

		};
	}

	/**
	 * Seek to the point in the timer
	 * 
	 * @param position
	 *            between 0 and 100
	 */
	public final void seek(int position) {
		synchronized (AdvancedCountdownTimer.this) {
			mRemainTime = (100 - position) * mTotalTime / 100;
		}
	}

	/**
	 * Cancel the countdown.
	 */
	public final void cancel() {
		mHandler.removeMessages(MSG_RUN);
		mHandler.removeMessages(MSG_PAUSE);
	}

	public final void resume() {
		mHandler.removeMessages(MSG_PAUSE);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RUN),
				mCountdownInterval);
	}

	public final void pause() {
		mHandler.removeMessages(MSG_RUN);
		mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_PAUSE));
	}

	/**
	 * Start the countdown.
	 */
	public synchronized final AdvancedCountdownTimer start() {
		if (mRemainTime <= 0) {
			onFinish();
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_RUN));
		}
		return this;
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 * @param progress
	 *            progress in percent
	 */
	public abstract void onTick(long millisUntilFinished, int progress);

	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();

}
