/*
 * Builds a horizontal video control strip in code: a play/pause check box, an elapsed-time label,
 * a weighted seek bar, a total-time label and a fullscreen button. Each constructor runs the same
 * sequence: create, style, add, then attach listeners. Taps and drags go out to one
 * ControllerListener. The owner pushes state back through setters such as setCurrent, setPlaying
 * and the two style methods, and the style methods also decide whether the fullscreen button's
 * next tap means enter or exit.
 */
package com.quameren.icdr.core.view.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.ViewUtils;
import com.quameren.icdr.mobile.R;

public class VideoControllerBar extends LinearLayout {

    private static final String TAG = "VideoControllerBar";

    private ControllerListener controllerListener;

    private CheckBox playOrPause;

    private TextView currentTime;
    private TextView totalTime;

    private ImageView enterOrExit;

    private SeekBar seekBar;

    /**
     * Eight dp in pixels, used as padding on every side of the play button, seek bar and
     * fullscreen button.
     */
    int padding8dp;

    private Drawable playDrawable;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public VideoControllerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        padding8dp = ViewUtils.DpToPx(context, 8);
        playDrawable = getResources().getDrawable(R.drawable.video_play_selector);
        // The order matters: styling needs the children to exist, and addChildViews ends with
        // setStylePortait, which casts the seek bar's layout params that exist only after addView.
        // The listener fields are already set here because field initializers run right after
        // super().
        initStyle();
        initChildViews(context);
        initViewStyle();
        addChildViews();
        initListener();
    }

    public VideoControllerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding8dp = ViewUtils.DpToPx(context, 8);
        playDrawable = getResources().getDrawable(R.drawable.video_play_selector);
        initStyle();
        initChildViews(context);
        initViewStyle();
        addChildViews();
        initListener();
    }

    public VideoControllerBar(Context context) {
        super(context);
        padding8dp = ViewUtils.DpToPx(context, 8);
        playDrawable = getResources().getDrawable(R.drawable.video_play_selector);
        initStyle();
        initChildViews(context);
        initViewStyle();
        addChildViews();
        initListener();
    }

    private void initStyle() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The children take their own default styles, not the bar's attribute set and style, so
     * attributes given to the bar in XML apply to the bar alone.
     */
    private void initChildViews(Context context) {
        playOrPause = new CheckBox(context);
        enterOrExit = new ImageView(context);

        seekBar = new SeekBar(context);

        totalTime = new TextView(context);
        currentTime = new TextView(context);
    }

    private void addChildViews() {

        // A fresh params object is generated for each child because addView keeps the instance it
        // is given; reusing one would carry one child's margin over to another.
        LayoutParams layoutParams = generateDefaultLayoutParams();
        layoutParams.leftMargin = ViewUtils.dip2px(getContext(),11);
        addView(playOrPause, layoutParams);

        addView(currentTime);

        layoutParams = generateDefaultLayoutParams();
        // Zero width with weight 1 gives the seek bar whatever width is left after the other
        // children are measured, so it stretches when the time labels are gone.
        layoutParams.width = 0;
        layoutParams.weight = 1;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        addView(seekBar, layoutParams);

        addView(totalTime);

        layoutParams = generateDefaultLayoutParams();
        layoutParams.rightMargin = ViewUtils.DpToPx(getContext(),14);
        addView(enterOrExit, layoutParams);

        playOrPause.setPadding(padding8dp, padding8dp, padding8dp, padding8dp);
        seekBar.setPadding(padding8dp, padding8dp, padding8dp, padding8dp);
        enterOrExit.setPadding(padding8dp, padding8dp, padding8dp, padding8dp);

        setStylePortait();
    }

    private void initViewStyle() {

        // Ids let findViewById reach the children and let the framework save and restore their
        // state.
        playOrPause.setId(R.id.playOrPause);
        enterOrExit.setId(R.id.enterOrExit);
        seekBar.setId(R.id.seekBar);
        totalTime.setId(R.id.totalTime);
        currentTime.setId(R.id.currentTime);

        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.video_seek_bar_01));
        seekBar.setThumbOffset(0);
        seekBar.setThumb(getResources().getDrawable(R.drawable.video_seek_bar_point));
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setMinimumHeight(ViewUtils.DpToPx(getContext(), 12));


        currentTime.setTextColor(getResources().getColor(R.color.black));
        currentTime.setTextSize(13.0f);

        totalTime.setTextColor(getResources().getColor(R.color.black));
        totalTime.setTextSize(13.0f);

        playOrPause.setButtonDrawable(R.drawable.video_play_selector);

        enterOrExit.setImageResource(R.drawable.video_fullscreen_selector);
    }

    /**
     * Extends the seek bar listener so one object gets both the drag callbacks and the button
     * events; reshowBar follows every tap and every user drag.
     */
    interface ControllerListener extends SeekBar.OnSeekBarChangeListener {
        void reshowBar();

        void onPlay();

        void onEnterFullScreen();

        void onExitFullScreen();

        void onPause();
    }

    private void initListener() {
        playOrPause.setOnClickListener(playOrPauseListener);
        enterOrExit.setOnClickListener(enterOrExitListener);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    private OnClickListener playOrPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // CompoundButton toggles itself before calling the click listener, so isChecked
            // already holds the new state: tapping an unchecked box checks it and calls onPlay,
            // and tapping a checked one calls onPause.
            if (!playOrPause.isChecked()) {
                if (controllerListener != null) {
                    controllerListener.onPause();
                    controllerListener.reshowBar();
                }
            } else {
                if (controllerListener != null) {
                    controllerListener.onPlay();
                    controllerListener.reshowBar();
                }
            }
        }

    };

    /**
     * ImageView never changes its own selected state on click, so the branch follows the last
     * style call: unselected after setStylePortait means enter, and selected after setStyleLand
     * means exit. The owner must call the matching style method afterwards, or the next tap
     * repeats the same request.
     */
    private OnClickListener enterOrExitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //callback to onEnterFullScreen onExitFullScreen
            if (!enterOrExit.isSelected()) {
                if (controllerListener != null) {
                    controllerListener.onEnterFullScreen();
                    controllerListener.reshowBar();
                }
            } else {
                if (controllerListener != null) {
                    controllerListener.onExitFullScreen();
                    controllerListener.reshowBar();
                }
            }
        }

    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (controllerListener != null) {
                controllerListener.onProgressChanged(seekBar, progress, fromUser);
            }
            // Only user drags call reshowBar; progress pushed through setCurrent arrives with
            // fromUser false and is forwarded without it.
            if (fromUser) {
                if (controllerListener != null) {
                    controllerListener.reshowBar();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (controllerListener != null) {
                controllerListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (controllerListener != null) {
                controllerListener.onStopTrackingTouch(seekBar);
            }
        }
    };

    void setTotalTime(String totalTime) {
        this.totalTime.setText(totalTime);
    }

    void setCurrentTime(String currentTime) {
        this.currentTime.setText(currentTime);
    }

    void setMax(int max) {
        seekBar.setMax(max);
    }

    /**
     * SeekBar clamps the value into 0 to max, so a position past max shows as a full bar.
     */
    void setCurrent(int current) {
        seekBar.setProgress(current);
    }

    /**
     * Portrait look: both time labels are GONE so they take no width, the seek bar gets margins of
     * 9 and 8 dp, the background comes from the transparent colour resource and both buttons are
     * unselected. It runs first from addChildViews, after the seek bar has been added.
     */
    void setStylePortait() {
        LogUtils.d(TAG,
                "bar.setStylePortait()");
        currentTime.setVisibility(View.GONE);
        totalTime.setVisibility(View.GONE);

        playOrPause.setSelected(false);
        enterOrExit.setSelected(false);

        currentTime.setPadding(0, 0, 0, 0);
        totalTime.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) seekBar.getLayoutParams();
        lp.leftMargin = ViewUtils.dip2px(getContext(),9);
        lp.rightMargin = ViewUtils.dip2px(getContext(),8);
        seekBar.setLayoutParams(lp);


        setBackgroundColor(getResources().getColor(R.color.transparent));
        setPadding(ViewUtils.DpToPx(getContext(), 5), 0, 0, ViewUtils.DpToPx(getContext(), 1));
        invalidate();
    }

    /**
     * Fullscreen look: the labels are shown with 15 and 11 dp of left padding, the seek bar
     * margins narrow to 5 and 4 dp, the controller background colour is set and both buttons are
     * selected, so the next fullscreen tap asks to exit.
     */
    void setStyleLand() {
        LogUtils.d(TAG,
                "bar.setStyleLand()");
        currentTime.setVisibility(View.VISIBLE);
        totalTime.setVisibility(View.VISIBLE);

        playOrPause.setSelected(true);
        enterOrExit.setSelected(true);

        currentTime.setPadding(ViewUtils.DpToPx(getContext(), 15), 0, 0, 0);
        totalTime.setPadding(ViewUtils.DpToPx(getContext(), 11), 0, 0, 0);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) seekBar.getLayoutParams();
        lp.leftMargin = ViewUtils.dip2px(getContext(),5);
        lp.rightMargin = ViewUtils.dip2px(getContext(),4);
        seekBar.setLayoutParams(lp);


        setBackgroundColor(getResources().getColor(R.color.video_controller_bg));
        setPadding(ViewUtils.DpToPx(getContext(), 5), 0, 0, ViewUtils.DpToPx(getContext(), 1));
        invalidate();
    }

    void setControllerEnabled(boolean enabled) {
        playOrPause.setEnabled(enabled);
        enterOrExit.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    /**
     * setChecked does not fire the click listener, so these methods only sync the button with the
     * player and never call onPlay or onPause.
     */
    void setPlaying() {
        playOrPause.setChecked(true);
    }

    void setPausing() {
        playOrPause.setChecked(false);
    }

    /**
     * May be null; each dispatch checks for it, so taps made before a listener is set still toggle
     * the check box but notify no one.
     */
    void setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

}
