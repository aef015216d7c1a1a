/*
 * Keeps an ordered list of map points and turns playback and editing commands into callbacks on an
 * AnimationListener. Each public method queues a background command. doBackground handles it on
 * the processor's own HandlerThread, reading or changing the positions list there. Results go out
 * as foreground messages, either the Message that doBackground returns or extra ones posted
 * through executeByForeground. doForeground maps each result code to one listener callback. The
 * commands carry only coordinates, so each point is located by its LatLng value in the list, and
 * the first equal entry wins when a point appears more than once.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.MapProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据，缓存有坐标点位信息，通过{@link #add(LatLng, LatLng)} and
 * {@link #remove(LatLng)}更新点位信息，使用{@link #resume(LatLng)}开始动画，并通过
 * {@link #setAnimationListener(AnimationListener)} and
 * {@link AnimationListener#onResumeAnimation(LatLng, LatLng, LatLng, LatLng)}
 * and
 * {@link AnimationListener#onSwitchToNext(LatLng, LatLng, LatLng)} and
 * {@link AnimationListener#onPauseAnimation()}返回动画需要的点坐标:
 * Current的坐标和连续的两个点坐标{@code Next}和 {@code NNext}
 * <p/>
 * 注：{@code Current} 表示当前对应的点位坐标
 * <p/>
 * 调用{@link #updateController(LatLng)}更新播放控制的状态；使用 {@link #resume(LatLng)}播放，并通过
 * {@link AnimationListener#onResumeAnimation(LatLng, LatLng, LatLng, LatLng)}更新当前点位与下一个点位信息；使用
 * {@link #previous(LatLng)}播放上一个点，并通过
 * {@link AnimationListener#onSwitchToPrevious(LatLng, LatLng, LatLng)}更新点位信息；
 * 使用{@link #next(LatLng)}播放下一个点，并通过
 * {@link AnimationListener#onSwitchToNext(LatLng, LatLng, LatLng)}更新点位信息；使用{@link #pause()}
 * 暂停当前动画；使用{@link #stop()}停止动画，并通过
 * {@link AnimationListener#onStop(LatLngBounds)}返回包含所有点位的范围
 * <p/>
 * 更新点位信息：
 * <ul>
 * <li>{@link AnimationListener#onAddMarker(LatLng)}</li>
 * <li>{@link AnimationListener#onAddLine(LatLng, LatLng)}</li>
 * <li>{@link AnimationListener#onRemoveMarker(LatLng)}</li>
 * <li>{@link AnimationListener#onRemoveLine(LatLng, LatLng)}</li>
 * </ul>
 */
public class LocalMapProcessor extends AbsHandlerProcessor {

	/**
	 * Bundle keys shared by command and result messages. PREVIOUS and NEXT are reused for three
	 * things: neighbour points, the two ends of a line, and the boolean flags for the
	 * previous/next controls.
	 */
	public static final String LAT_LNG_BOUNDS = "LatLngBounds";
	public static final String CURRENT = "Current";
	public static final String NEXT = "Next";
	public static final String LAT_LNG = "LatLng";
	public static final String ADD_MARKER = "AddMarker";
	public static final String REMOVE_MARKER = "RemoveMarker";
	public static final String PREVIOUS = "Previous";
	public static final String NNEXT = "NNext";
	public static final String PPREVIOUS = "PPrevious";
	/**
	 * 初始化消息
	 */
	private static final int MAP_INIT = 10010;
	/**
	 * 开始动画
	 */
	private static final int CMD_MAP_START = MAP_INIT + 1;
	/**
	 * 继续播放动画
	 */
	private static final int CMD_MAP_RESUME = MAP_INIT + 2;
	/**
	 * 暂停动画
	 */
	private static final int CMD_MAP_PAUSE = MAP_INIT + 3;
	/**
	 * 停止动画
	 */
	private static final int CMD_MAP_STOP = MAP_INIT + 4;
	/**
	 * 增加点位信息
	 */
	private static final int CMD_MAP_ADD = MAP_INIT + 5;
	/**
	 * 移除点位信息
	 */
	private static final int CMD_MAP_REMOVE = MAP_INIT + 6;
	/**
	 * 切换到前一点
	 */
	private static final int CMD_MAP_PREVIOUS = MAP_INIT + 7;
	/**
	 * 切换到后一点
	 */
	private static final int CMD_MAP_NEXT = MAP_INIT + 8;
	/**
	 * 更新播放控制的状态
	 */
	private static final int CMD_MAP_UPDATE_CONTROLLER_PLAY = MAP_INIT + 9;
	/**
	 * 更新前后状态
	 */
	private static final int CMD_MAP_UPDATE_CONTROLLER_PRE_NEXT = MAP_INIT + 10;

	/**
	 * 开始动画
	 */
	private static final int MSG_MAP_START = 10022;
	/**
	 * 继续播放动画
	 */
	private static final int MSG_MAP_RESUME = 10023;
	/**
	 * 暂停动画
	 */
	private static final int MSG_MAP_PAUSE = 10024;
	/**
	 * 停止动画
	 */
	private static final int MSG_MAP_STOP = 10025;
	/**
	 * 增加点位之间的线
	 */
	private static final int MSG_MAP_ADD_LINE = 10026;
	/**
	 * 增加点位
	 */
	private static final int MSG_MAP_ADD_MARKER = 10027;
	/**
	 * 移除点位之间的线
	 */
	private static final int MSG_MAP_REMOVE_LINE = 10028;
	/**
	 * 移除点位
	 */
	private static final int MSG_MAP_REMOVE_MARKER = 10029;
	/**
	 * 切换到前一点
	 */
	private static final int MSG_MAP_PREVIOUS = 10030;
	/**
	 * 切换到后一点
	 */
	private static final int MSG_MAP_NEXT = 10031;

	/**
	 * Created and started in getLooper and quit in onDestroy, so every doBackground handler runs
	 * on this one thread.
	 */
	private HandlerThread thread;
	private MapProvider mapProvider;
	private AnimationListener animationListener;
	/**
	 * The track in play order; consecutive entries are joined by a line on the map. It is read and
	 * written only by the handlers that doBackground calls.
	 */
	private List<LatLng> positions = new ArrayList<LatLng>();

	public LocalMapProcessor(Context context) {
		super(context);
		mapProvider = new MapProvider();
	}

	@Override
	protected Looper getLooper() {
		// The background looper comes from a dedicated thread, so list work and message building
		// stay off the caller's thread.
		thread = new HandlerThread("LocalMapProcessor");
		thread.start();
		return thread.getLooper();
	}

	@Override
	public void onDestroy() {
		// Pending work is cleared with removeAll before the looper thread is quit, and the parent
		// teardown runs last.
		removeAll();
		thread.quit();
		super.onDestroy();
	}

	@Override
	public Message doBackground(int what, Message msg) {
		// The result message starts with the command code as its what. Handlers that succeed
		// replace it with a MSG_MAP_* code. A handler that returns early leaves it unchanged;
		// CMD_MAP_START and CMD_MAP_STOP are the only command codes doForeground handles, so for
		// the other commands no callback fires.
		Message message = foregroundMessage(what);
		switch (what) {
		case CMD_MAP_START:
			doStart(msg, message);
			break;
		case CMD_MAP_RESUME:
			doResume(msg, message);
			break;
		case CMD_MAP_PAUSE:
			doPause(msg, message);
			break;
		case CMD_MAP_STOP:
			doStop(msg, message);
			break;
		case CMD_MAP_ADD:
			addNewPosition(msg);
			break;
		case CMD_MAP_REMOVE:
			removePosition(msg);
			break;
		case CMD_MAP_PREVIOUS:
			doPrevious(msg, message);
			break;
		case CMD_MAP_NEXT:
			doNext(msg, message);
			break;
		case CMD_MAP_UPDATE_CONTROLLER_PRE_NEXT:
			// No result is returned for this command; onUpdateController sends its flags in its
			// own messages. The same code is reused as the foreground code that doForeground reads
			// as booleans.
			message = null;
			onUpdateController(msg);
			break;
		default:
			break;
		}
		return message;
	}

	/**
	 * 更新控制状态
	 * 
	 * @param msg
	 */
	private void onUpdateController(Message msg) {
		LatLng latLng = msg.getData().getParcelable(CURRENT);
		if (latLng != null) {
			boolean hasPrevious = true;
			boolean hasNext = true;
			// With positions [A, B, C], current A gives (false, true), C gives (true, false) and B
			// gives (true, true). A single point A gives (false, false). A point not in the list
			// sends nothing.
			int index = positions.indexOf(latLng);
			if (index > -1) {
				if (index == 0) {
					hasPrevious = false;
				}
				if (index == positions.size() - 1) {
					hasNext = false;
				}
				Bundle bundle = new Bundle();
				bundle.putBoolean(PREVIOUS, hasPrevious);
				bundle.putBoolean(NEXT, hasNext);
				Message preNext = foregroundMessage(CMD_MAP_UPDATE_CONTROLLER_PRE_NEXT);
				preNext.setData(bundle);
				executeByForeground(preNext);
			}
		}
		// Runs even when CURRENT is missing or unknown, so the play control always follows the
		// current point count.
		updatePlayController();
	}

	/**
	 * 将缓存点数据作为回调参数返回，实现继续播放动画
	 * 
	 * @param msg
	 * @param message
	 */
	private void doResume(Message msg, Message message) {
		LatLng latLng = msg.getData().getParcelable(CURRENT);
		// With a known current point and at least two points, resume plays the segment from
		// current onward. Otherwise it falls to the branch that starts from the first two points.
		if (latLng != null && positions.size() > 1) {
			int index = positions.indexOf(latLng);
			// An index of -1 (current not in the list) also passes this test, so playback then
			// heads to positions.get(0).
			if (index < positions.size() - 1) {
				LatLng nextLatLng = positions.get(index + 1);
				Bundle bundle = new Bundle();
				bundle.putParcelable(CURRENT, latLng);
				bundle.putParcelable(NEXT, nextLatLng);
				// NNEXT is present only when two points follow current; for [A, B, C] with current
				// B it is absent, and the listener gets null.
				if (index < positions.size() - 2) {
					// 在缓存的点数中
					bundle.putParcelable(NNEXT, positions.get(index + 2));
				}
				if (index > 0) {
					bundle.putParcelable(PREVIOUS, positions.get(index - 1));
				}
				message.setData(bundle);
				message.what = MSG_MAP_RESUME;
			} else {
				// 已到最后一点，切换到第一个点并暂停
				LatLng nextLatLng = positions.get(0);
				Bundle bundle = new Bundle();
				bundle.putParcelable(NEXT, nextLatLng);
				executeByForeground(foregroundMessage(MSG_MAP_NEXT, bundle));

				// The returned message becomes a pause, so onPauseAnimation fires instead of
				// onResumeAnimation.
				message.what = MSG_MAP_PAUSE;
			}
		} else {
			// Reached when CURRENT is null or fewer than two points exist. With two or more
			// points, playback starts at the first segment, with no PREVIOUS or NNEXT. With zero
			// or one point, the message keeps CMD_MAP_RESUME and nothing is reported.
			if (positions.size() > 1) {
				Bundle bundle = new Bundle();
				bundle.putParcelable(CURRENT, positions.get(0));
				bundle.putParcelable(NEXT, positions.get(1));
				message.setData(bundle);
				message.what = MSG_MAP_RESUME;
			}
		}
	}

	/**
	 * 暂停动画，不需要修改当前数据点
	 * 
	 * @param msg
	 * @param message
	 */
	private void doPause(Message msg, Message message) {
		// 这里不需要做任何事情
	}

	/**
	 * 切换到前一个点
	 * 
	 * @param msg
	 * @param message
	 */
	private void doPrevious(Message msg, Message message) {
		LatLng current = msg.getData().getParcelable(CURRENT);
		if (current != null) {
			int index = positions.indexOf(current);
			// Index 0 or -1 means there is no previous point, so the message keeps
			// CMD_MAP_PREVIOUS and no callback fires.
			if (index > 0) {
				LatLng prev = positions.get(index - 1);
				Bundle bundle = new Bundle();
				// For [A, B, C] with current C this adds PPREVIOUS = A and PREVIOUS = B. With
				// current B, PPREVIOUS is absent and arrives as null.
				if (index > 1) {
					bundle.putParcelable(PPREVIOUS, positions.get(index - 2));
				}
				bundle.putParcelable(PREVIOUS, prev);
				bundle.putParcelable(CURRENT, current);
				message.setData(bundle);
				message.what = MSG_MAP_PREVIOUS;
			}
		}
	}

	/**
	 * 切换到后一个点
	 * 
	 * @param msg
	 * @param message
	 */
	private void doNext(Message msg, Message message) {
		LatLng current = msg.getData().getParcelable(CURRENT);
		if (current != null) {
			int index = positions.indexOf(current);
			// The last point has no next and gets no callback. A current not in the list gives
			// index -1, so the first point is reported as next.
			if (index < positions.size() - 1) {
				LatLng nextPoint = positions.get(index + 1);
				Bundle bundle = new Bundle();
				bundle.putParcelable(CURRENT, current);
				bundle.putParcelable(NEXT, nextPoint);
				if (index < positions.size() - 2) {
					// 在缓存的点数中
					bundle.putParcelable(NNEXT, positions.get(index + 2));
				}
				message.setData(bundle);
				message.what = MSG_MAP_NEXT;
			}
		}
	}

	/**
	 * 开始显示动画
	 * 
	 * @param msg
	 * @param message
	 */
	private void doStart(Message msg, Message message) {
		Bundle bundle = new Bundle();
		// An empty list leaves the bundle without bounds, so onStart receives null. The result
		// keeps what = CMD_MAP_START, which doForeground handles directly.
		if (positions.size() > 0) {
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (LatLng latLng : positions) {
				builder.include(latLng);
			}
			bundle.putParcelable(LAT_LNG_BOUNDS, builder.build());
		}
		message.setData(bundle);
	}

	/**
	 * 停止动画，返回包含所有缓存点位的范围
	 * 
	 * @param msg
	 * @param message
	 */
	private void doStop(Message msg, Message message) {
		Bundle bundle = new Bundle();
		// As in doStart: an empty list yields a null LatLngBounds for onStop.
		if (positions.size() > 0) {
			// builder包含所有已经缓存的点
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (LatLng latLng : positions) {
				builder.include(latLng);
			}
			bundle.putParcelable(LAT_LNG_BOUNDS, builder.build());
		}
		message.setData(bundle);
	}

	/**
	 * 在指定的前一点之后增加点位，并更新连接线
	 * 
	 * @param msg
	 */
	private void addNewPosition(Message msg) {
		Bundle bundle = msg.getData();
		LatLng previous = bundle.getParcelable(PREVIOUS);
		LatLng latLng = bundle.getParcelable(CURRENT);
		// A null CURRENT is ignored entirely: no marker, no list change and no controller update.
		if (latLng != null) {
			addMarker(latLng);
			if (previous != null) {
				// The anchor is the first entry equal to PREVIOUS, which matches what indexOf
				// would find elsewhere in this class.
				int count = positions.size();
				int index = -1;
				for (int i = 0; i < count; i++) {
					if (previous.equals(positions.get(i))) {
						index = i;
						break;
					}
				}
				if (index == -1) {
					LogUtils.e("LocalMapProcessor", "add failed");
				} else {
					// Appending after the last point needs only the new line from the anchor.
					// Inserting in the middle replaces line A-B with A-X and X-B. With [A, B, C]
					// and add(A, X), line A-B is removed, the list becomes [A, X, B, C], and lines
					// X-B and A-X are added.
					if (index == count - 1) {
						positions.add(latLng);
					} else {
						LatLng next = positions.get(index + 1);
						removeLine(previous, next);
						positions.add(index + 1, latLng);
						addLine(latLng, next);
					}
					addLine(previous, latLng);
				}
			} else {
				// A null PREVIOUS puts the point at the front. It is linked to the former first
				// point only if one exists.
				positions.add(0, latLng);
				if (positions.size() > 1) {
					addLine(latLng, positions.get(1));
				}
			}
			updatePlayController();
		}
	}

	private void removePosition(Message msg) {
		LatLng latLng = msg.getData().getParcelable(CURRENT);
		if (latLng != null) {
			// moveBeforeRemove runs first because it reads neighbours by index and must see the
			// list before the entry is removed.
			int index = positions.indexOf(latLng);
			if (index == -1) {
				LogUtils.e("LocalMapProcessor", "remove failed");
			} else {
				// 移除前先切换当前点，再处理被移除点的连接线
				moveBeforeRemove(index);
				// Removing an end point drops its single line. Removing a middle point also
				// bridges its neighbours. With [A, B, C], removing B removes A-B and B-C, adds A-C
				// and leaves [A, C].
				if (index == 0) {
					if (positions.size() > 1) {
						removeLine(latLng, positions.get(1));
					}
					positions.remove(index);
				} else if (index == positions.size() - 1) {
					if (positions.size() > 1) {
						removeLine(positions.get(positions.size() - 2), latLng);
					}
					positions.remove(index);
				} else {
					LatLng nextLatLng = positions.get(index + 1);
					LatLng preLatLng = positions.get(index - 1);
					removeLine(preLatLng, latLng);
					removeLine(latLng, nextLatLng);
					addLine(preLatLng, nextLatLng);
					positions.remove(index);
				}
				removeMarker(latLng);
			}

			// An empty list turns off both previous and next. A non-empty list gets no such update
			// here, so the caller must use updateController for that.
			if (positions.size() == 0) {
				Bundle bundle = new Bundle();
				bundle.putBoolean(PREVIOUS, false);
				bundle.putBoolean(NEXT, false);
				Message preNext = foregroundMessage(CMD_MAP_UPDATE_CONTROLLER_PRE_NEXT);
				preNext.setData(bundle);
				executeByForeground(preNext);
			}
			updatePlayController();
		}
	}

	private void updatePlayController() {
		// Play needs at least two points, since playback animates between consecutive points. The
		// flag travels in msg.obj, which doForeground casts back to Boolean.
		boolean isOpen = positions.size() > 1;
		Message message = foregroundMessage(CMD_MAP_UPDATE_CONTROLLER_PLAY,
				isOpen);
		executeByForeground(message);
	}

	/**
	 * 移除前，切换当前点{@code Current}的位置
	 * 
	 * @param index
	 */
	private void moveBeforeRemove(int index) {
		// Removing the only point stops playback: a stop message with no bounds is sent, so onStop
		// gets null.
		if (positions.size() == 1) {
			// 只有一点信息
			executeByForeground(foregroundMessage(CMD_MAP_STOP));
		} else {
			Bundle bundle = new Bundle();
			Message message;
			LatLng nextLatLng;
			// The first point can only move forward, to the second point (and the third as NNEXT
			// if present). Any other point moves back to its predecessor. CURRENT is never set, so
			// the listener gets null for it.
			if (index == 0) {
				message = foregroundMessage(MSG_MAP_NEXT);
				nextLatLng = positions.get(1);
				bundle.putParcelable(NEXT, nextLatLng);
				if (positions.size() > 2) {
					// 在缓存的点数中
					bundle.putParcelable(NNEXT, positions.get(2));
				}
			} else {
				message = foregroundMessage(MSG_MAP_PREVIOUS);
				nextLatLng = positions.get(index - 1);
				bundle.putParcelable(PREVIOUS, nextLatLng);
				if (index > 1) {
					bundle.putParcelable(PPREVIOUS, positions.get(index - 2));
				}
			}
			message.setData(bundle);
			executeByForeground(message);
		}
	}

	/**
	 * A line is always given as (from, to) in list order, under PREVIOUS and NEXT, and removeLine
	 * uses the same order. A listener that keys lines by their ends must match this direction.
	 */
	private void addLine(LatLng previous, LatLng current) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(PREVIOUS, previous);
		bundle.putParcelable(NEXT, current);
		executeByForeground(foregroundMessage(MSG_MAP_ADD_LINE, bundle));
	}

	private void addMarker(LatLng latLng) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(ADD_MARKER, latLng);
		executeByForeground(foregroundMessage(MSG_MAP_ADD_MARKER, bundle));
	}

	private void removeLine(LatLng previous, LatLng current) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(PREVIOUS, previous);
		bundle.putParcelable(NEXT, current);
		executeByForeground(foregroundMessage(MSG_MAP_REMOVE_LINE, bundle));
	}

	private void removeMarker(LatLng latLng) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(REMOVE_MARKER, latLng);
		executeByForeground(foregroundMessage(MSG_MAP_REMOVE_MARKER, bundle));
	}

	@Override
	public void doForeground(int what, Message msg) {
		// Runs for both returned results and messages posted with executeByForeground. Without a
		// listener, every event is dropped, not kept for later.
		switch (what) {
		case MSG_MAP_ADD_LINE:
			if (animationListener != null) {
				LatLng previous = msg.getData().getParcelable(PREVIOUS);
				LatLng current = msg.getData().getParcelable(NEXT);
				animationListener.onAddLine(previous, current);
			}
			break;
		case MSG_MAP_ADD_MARKER:
			if (animationListener != null) {
				LatLng latLng = msg.getData().getParcelable(ADD_MARKER);
				animationListener.onAddMarker(latLng);
			}
			break;
		case MSG_MAP_NEXT:
			if (animationListener != null) {
				LatLng current = msg.getData().getParcelable(CURRENT);
				LatLng next = msg.getData().getParcelable(NEXT);
				LatLng nnext = msg.getData().getParcelable(NNEXT);
				animationListener.onSwitchToNext(current, next, nnext);
			}
			break;
		case MSG_MAP_PAUSE:
			if (animationListener != null) {
				animationListener.onPauseAnimation();
			}
			break;
		case MSG_MAP_PREVIOUS:
			if (animationListener != null) {
				LatLng prev = msg.getData().getParcelable(PPREVIOUS);
				LatLng previous = msg.getData().getParcelable(PREVIOUS);
				LatLng current = msg.getData().getParcelable(CURRENT);
				animationListener.onSwitchToPrevious(prev, previous, current);
			}
			break;
		case MSG_MAP_REMOVE_LINE:
			if (animationListener != null) {
				LatLng previous = msg.getData().getParcelable(PREVIOUS);
				LatLng current = msg.getData().getParcelable(NEXT);
				animationListener.onRemoveLine(previous, current);
			}
			break;
		case MSG_MAP_REMOVE_MARKER:
			if (animationListener != null) {
				LatLng latLng = msg.getData().getParcelable(REMOVE_MARKER);
				animationListener.onRemoveMarker(latLng);
			}
			break;
		case MSG_MAP_RESUME:
			if (animationListener != null) {
				LatLng previous = msg.getData().getParcelable(PREVIOUS);
				LatLng current = msg.getData().getParcelable(CURRENT);
				LatLng next = msg.getData().getParcelable(NEXT);
				LatLng nnext = msg.getData().getParcelable(NNEXT);
				animationListener.onResumeAnimation(previous, current, next,
						nnext);
			}
			break;
		// Start and stop results keep their command codes, because doStart and doStop never change
		// message.what.
		case CMD_MAP_START:
			if (animationListener != null) {
				LatLngBounds latLngBounds = msg.getData().getParcelable(
						LAT_LNG_BOUNDS);
				animationListener.onStart(latLngBounds);
			}
			break;
		case CMD_MAP_STOP:
			if (animationListener != null) {
				LatLngBounds latLngBounds = msg.getData().getParcelable(
						LAT_LNG_BOUNDS);
				animationListener.onStop(latLngBounds);
			}
			break;
		case CMD_MAP_UPDATE_CONTROLLER_PLAY:
			if (animationListener != null) {
				// Unboxes the Boolean that updatePlayController put in obj. A message with this
				// code and no Boolean would fail here.
				boolean isOpen = ((Boolean) msg.obj).booleanValue();
				animationListener.onUpdateControllerPlay(isOpen);
			}
			break;
		case CMD_MAP_UPDATE_CONTROLLER_PRE_NEXT:
			if (animationListener != null) {
				boolean previous = msg.getData().getBoolean(PREVIOUS);
				boolean next = msg.getData().getBoolean(NEXT);
				animationListener.onUpdateControllerPreNext(previous, next);
			}
			break;
		default:
			break;
		}
	}

	// 外部调用接口

	/**
	 * 开始播放，通过onStart返回包含所有点位的范围
	 */
	public void start() {
		// Only asks for the bounds of all points. It does not change any playback position.
		Message msg = backgroundMessage(CMD_MAP_START);
		execute(msg);
	}

	public void resume(LatLng latLng) {
		// 去掉暂停的消息
		remove(CMD_MAP_PAUSE);
		// Pending resume commands are also dropped, so repeated calls leave only the newest resume
		// queued.
		remove(CMD_MAP_RESUME);
		Bundle bundle = new Bundle();
		bundle.putParcelable(CURRENT, latLng);
		Message msg = backgroundMessage(CMD_MAP_RESUME, bundle);
		execute(msg);
	}

	public void pause() {
		// Only cancels queued resume commands and posts nothing, so it does not itself trigger
		// onPauseAnimation.
		remove(CMD_MAP_RESUME);
	}

	public void stop() {
		Message msg = backgroundMessage(CMD_MAP_STOP);
		execute(msg);
	}

	/**
	 * Reports whether previous and next exist for the given point, and refreshes the play control
	 * as well.
	 */
	public void updateController(LatLng latLng) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(CURRENT, latLng);
		Message msg = backgroundMessage(CMD_MAP_UPDATE_CONTROLLER_PRE_NEXT,
				bundle);
		execute(msg);
	}

	/**
	 * Inserts current right after previous, or at the front when previous is null. An unknown
	 * previous is logged and leaves the list unchanged.
	 */
	public void add(LatLng previous, LatLng current) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(PREVIOUS, previous);
		bundle.putParcelable(CURRENT, current);
		Message msg = backgroundMessage(CMD_MAP_ADD, bundle);
		execute(msg);
	}

	/**
	 * Removing a point first moves playback off it, then updates lines, marker and controls.
	 */
	public void remove(LatLng latLng) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(CURRENT, latLng);
		Message msg = backgroundMessage(CMD_MAP_REMOVE, bundle);
		execute(msg);
	}

	public void previous(LatLng latLng) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(CURRENT, latLng);
		Message msg = backgroundMessage(CMD_MAP_PREVIOUS, bundle);
		execute(msg);
	}

	public void next(LatLng latLng) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(CURRENT, latLng);
		Message msg = backgroundMessage(CMD_MAP_NEXT, bundle);
		execute(msg);
	}

	/**
	 * May be set or cleared at any time. doForeground reads the field on each message, so events
	 * already queued go to whichever listener is set when they run.
	 */
	public void setAnimationListener(AnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	/**
	 * Callbacks for all of the processor's results; each one is invoked from doForeground. Any
	 * point argument may be null when the key was not put in the bundle, such as NNEXT at the end
	 * of the track.
	 */
	public interface AnimationListener {
		void onStart(LatLngBounds latLngBounds);

		void onStop(LatLngBounds latLngBounds);

		void onResumeAnimation(LatLng previous, LatLng current, LatLng next,
				LatLng nnext);

		void onPauseAnimation();

		void onSwitchToNext(LatLng current, LatLng next, LatLng nnext);

		void onSwitchToPrevious(LatLng prev, LatLng previous, LatLng current);

		void onAddLine(LatLng previous, LatLng current);

		void onAddMarker(LatLng latLng);

		void onRemoveLine(LatLng previous, LatLng current);

		void onRemoveMarker(LatLng latLng);

		void onUpdateControllerPlay(boolean isOpen);

		void onUpdateControllerPreNext(boolean isPreviousOpen,
				boolean isNextOpen);
	}
}
