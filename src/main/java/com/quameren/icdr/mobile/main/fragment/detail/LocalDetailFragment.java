/*
 * Shows one day's local videos and photos in a three-column grid. The user can switch between
 * browsing and a multi-select mode and send the selected files to upload or delete confirmation
 * dialogs. The arguments supply the day tag and the initial files. Upload states are read once
 * from the main activity's local fragment and then kept current by EventBus events. Confirmed
 * uploads and deletes are forwarded to that local fragment. Deletes also remove the items from the
 * grid, and a grid left empty returns to the previous screen. onCreate fills the fields that
 * onViewCreated builds the adapter from.
 */
package com.quameren.icdr.mobile.main.fragment.detail;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.ViewUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.event.LocalDataStatusChangeEvent;
import com.quameren.icdr.core.model.event.LocalSectionDataChangeEvent;
import com.quameren.icdr.core.model.local.UploadState;
import com.quameren.icdr.core.model.local.UploadTimeVPStatus;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.core.view.base.LocalDetailRecyclerViewAdapter;
import com.quameren.icdr.core.view.dialog.ContentSwitchBar;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsFragment;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.mobile.main.fragment.dialog.DeleteConfirmDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.UploadConfirmDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalDetailFragment extends AbsFragment implements
        RadioGroup.OnCheckedChangeListener,
        PopupWindow.OnDismissListener,
        MainActivity.OnKeyDownListener,
        UploadConfirmDialogFragment.OnUploadConfirmDialogClickListener<VPFile>,
        DeleteConfirmDialogFragment.OnDeleteConfirmDialogCallback<VPFile>,
        LocalDetailRecyclerViewAdapter.OnItemClickListenerDeleget {

    @InjectView(R.id.detail_upload_more_vps_content)
    RecyclerView recyclerView;
    @InjectView(R.id.detail_content_type_sp)
    TextView detail_content_type_sp;

    @InjectView(R.id.detail_back_btn)
    TextView detail_back_btn;

    @InjectView(R.id.detail_content_select_btn)
    TextView detail_content_select_btn;
    @InjectView(R.id.detail_content_cancel_btn)
    TextView detail_content_cancel_btn;
    @InjectView(R.id.detail_content_selected_count)
    TextView detail_content_selected_count;

    @InjectView(R.id.dialog_ud_upload)
    ImageButton detail_dialog_ud_upload;
    @InjectView(R.id.dialog_ud_delete)
    ImageButton detail_dialog_ud_delete;

    @InjectView(R.id.detail_notify_close)
    ImageButton detail_notify_close;

    @InjectView(R.id.detail_dialog_ud)
    View detail_dialog_ud;
    @InjectView(R.id.detail_notify)
    View detail_notify;

    @InjectView(R.id.detail_title_bar)
    View detail_title_bar;
    @InjectView(R.id.detail_content_select_mode_bar)
    View select_bar;
    @InjectView(R.id.detail_content_unselect_mode_bar)
    View unselect_bar;

    /**
     * Holds the last checked content-type id and is handed to each new ContentSwitchBar. It starts
     * at the "all" filter.
     */
    private int currentType = R.id.detail_content_type_all;

    /**
     * Day key whose first eight characters are year, month and day digits. getDateString formats
     * it, and both onEvent handlers compare it with the first eight characters of file names.
     */
    private String tag;
    private LocalDetailRecyclerViewAdapter adapter;
    private ArrayList<VPFile> initContents;
    /**
     * Upload states keyed by total name, read once in onCreate. It stays null if that lookup
     * throws.
     */
    private Map<String, UploadTimeVPStatus> statusMap;

    private UploadConfirmDialogFragment<VPFile> uploadConfirmDialogFragment;
    private DeleteConfirmDialogFragment<VPFile> deleteConfirmDialogFragment;

    /**
     * This flag and gravity are recomputed by refreshSelectTitle and passed unchanged to the
     * delete dialog.
     */
    private boolean hasVideosAndPics = false;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding both keys. A missing tag surfaces later as a
        // NullPointerException in getDateString.
        this.tag = getArguments().getString(MainAppConstant.TAG);
        this.initContents = getArguments().getParcelableArrayList(MainAppConstant.INIT);

        try {
            // Any failure here is logged and swallowed, for example a ClassCastException from a
            // different activity type. The grid then starts with no upload states applied.
            statusMap = ((MainActivity) getActivity()).getLocalFragment().getAllStatus();
        } catch (Exception e) {
            LogUtils.exception(e);
        }
        // Paired with the unregister in onDestroy, so both onEvent methods receive events for the
        // whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_local_detail, container, false);
        // Runs the binder above, filling every view field and attaching the click and touch
        // handlers before onViewCreated uses them.
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        detail_content_type_sp.getPaint().setShader(ViewUtils.getPaintShader());
        detail_content_type_sp.setText(getDateString(tag));

        // Three equal columns that scroll vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        adapter = new LocalDetailRecyclerViewAdapter(getActivity(), initContents);
        recyclerView.setAdapter(adapter);
        // The adapter reports back through onItemClick, onItemLongClick and onRefreshSelected on
        // this fragment.
        adapter.setOnClickListener(this);

        //更新上传、等待、上传中...
        if (statusMap != null && statusMap.size() > 0) {
            // Each snapshot entry is applied to the grid item with the same total name. A state
            // other than the three cases below leaves the item unchanged.
            for (String totalName : statusMap.keySet()) {
                UploadTimeVPStatus status = statusMap.get(totalName);
                switch (status.uploadState) {
                    case COMMON:
                        adapter.setCommon(totalName);
                        break;
                    case WAITING:
                        adapter.setWaiting(totalName);
                        break;
                    case UPLOADING:
                        adapter.setLoading(totalName, status.progress);
                        break;
                }
            }
        }
    }

    @OnTouch({R.id.detail_content_cancel_btn, R.id.detail_content_select_btn})
    boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.detail_content_cancel_btn:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    detail_content_cancel_btn.getPaint().setShader(ViewUtils.getPaintShader());
                    detail_content_cancel_btn.setTextColor(getResources().getColor(R.color.white));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    detail_content_cancel_btn.getPaint().setShader(null);
                    detail_content_cancel_btn.setTextColor(getResources().getColor(R.color.grey));
                }
                break;
            case R.id.detail_content_select_btn:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    detail_content_select_btn.getPaint().setShader(ViewUtils.getPaintShader());
                    detail_content_select_btn.setTextColor(getResources().getColor(R.color.white));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    detail_content_select_btn.getPaint().setShader(null);
                    detail_content_select_btn.setTextColor(getResources().getColor(R.color.grey));
                }
                break;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // The open dialogs are dismissed and lose their callbacks before super.onDestroy. This
        // keeps them from reporting back into a destroyed fragment.
        hideUCDFragment();
        hideDCDFragment();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void hideUCDFragment() {
        // Only a visible dialog is handled. Its listener is cleared before dismiss so nothing the
        // dialog reports afterwards reaches this fragment.
        if (uploadConfirmDialogFragment != null && uploadConfirmDialogFragment.isVisible()) {
            uploadConfirmDialogFragment.setOnUploadConfirmDialogClickListener(null);
            uploadConfirmDialogFragment.dismiss();
        }
    }

    private void hideDCDFragment() {
        if (deleteConfirmDialogFragment != null && deleteConfirmDialogFragment.isVisible()) {
            deleteConfirmDialogFragment.setOnDeleteConfirmDialogCallback(null);
            deleteConfirmDialogFragment.dismiss();
        }
    }

    /**
     * Inserts 年, 月 and 日 after characters 0–3, 4–5 and 6–7 of the key. Anything past the eighth
     * character is dropped. A string shorter than eight characters throws
     * StringIndexOutOfBoundsException.
     */
    public String getDateString(String date) {
        return date.substring(0, 4) + "年" + date.substring(4, 6) + "月" + date.substring(6, 8) + "日";
    }


    /**
     * 跳转到选择模式
     */
    private void changeToSelectMode() {
        // The two bars are always toggled opposite each other. Select mode also hides the
        // activity's bottom bar and shows the upload/delete bar. changeToCommonMode reverses every
        // step.
        select_bar.setVisibility(View.VISIBLE);
        unselect_bar.setVisibility(View.GONE);

        adapter.setSelectMode(true);
        ((MainActivity) getActivity()).hideBottomBar();
        showUDDialog();
    }

    /**
     * 跳转到普通模式
     */
    private void changeToCommonMode() {
        select_bar.setVisibility(View.GONE);
        unselect_bar.setVisibility(View.VISIBLE);

        adapter.setSelectMode(false);
        hideUDDialog();
        ((MainActivity) getActivity()).showBottomBar();
    }

    private void showUDDialog() {
        // The guard skips redundant visibility changes. Repeated calls are harmless.
        if (detail_dialog_ud.getVisibility() != View.VISIBLE) {
            detail_dialog_ud.setVisibility(View.VISIBLE);
        }
    }

    private void hideUDDialog() {
        if (detail_dialog_ud.getVisibility() != View.GONE) {
            detail_dialog_ud.setVisibility(View.GONE);
        }
    }

    private void showUploadConfirmDialog(ArrayList<VPFile> arguments) {
        // An empty list returns quietly. This happens when the filters in onClick drop every
        // selected file, for example when all of them are photos or already queued.
        if (arguments == null || arguments.size() == 0)
            return;

        // Each call replaces the field with a new dialog. An earlier instance is not dismissed
        // here.
        uploadConfirmDialogFragment = new UploadConfirmDialogFragment<>();

        Bundle arg = new Bundle();
        arg.putParcelableArrayList("KS", arguments);
        uploadConfirmDialogFragment.setArguments(arg);
        uploadConfirmDialogFragment.setOnUploadConfirmDialogClickListener(this);
        uploadConfirmDialogFragment.show(getFragmentManager(), "UploadConfirmDialogFragment");
    }


    private void showDeleteConfirmDialog(ArrayList<VPFile> arguments) {
        if (arguments == null || arguments.size() == 0)
            return;

        deleteConfirmDialogFragment = new DeleteConfirmDialogFragment<>();

        Bundle arg = new Bundle();
        arg.putParcelableArrayList("KS", arguments);
        // Both values come from the most recent refreshSelectTitle call.
        arg.putBoolean("boolean", hasVideosAndPics);
        arg.putInt("gravity", gravity);
        deleteConfirmDialogFragment.setArguments(arg);
        deleteConfirmDialogFragment.setOnDeleteConfirmDialogCallback(this);
        deleteConfirmDialogFragment.show(getFragmentManager(), "DeleteConfirmDialogFragment");
    }


    @OnClick({R.id.detail_back_btn, R.id.detail_content_type_sp, R.id.dialog_ud_upload, R.id.dialog_ud_delete, R.id.detail_content_select_btn, R.id.detail_content_cancel_btn, R.id.detail_notify_close})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ud_upload:
                if (adapter.getSelected().size() == 0) {
                    Toast.makeText(getActivity(), "请选择要上传的视频", Toast.LENGTH_SHORT).show();
                } else {
                    // Uploading filters twice. First any file whose state is not COMMON is
                    // dropped, then photos are dropped. Example: two videos, one of them waiting,
                    // plus one photo leave one video, and the notify banner is shown.
                    showUploadConfirmDialog(videoFilter(uploadingFilter(adapter.getSelected())));
                }
                break;

            case R.id.dialog_ud_delete:
                if (adapter.getSelected().size() == 0) {
                    Toast.makeText(getActivity(), "请选择要删除的视频或图片", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog gets a copy, so later changes to the adapter's selection do not
                    // alter the list being confirmed.
                    showDeleteConfirmDialog(new ArrayList<>(adapter.getSelected()));
                }
                break;

            case R.id.detail_content_cancel_btn:
                changeToCommonMode();
                break;

            case R.id.detail_content_type_sp:
                // The label stays selected while the popup is open; onDismiss clears it.
                detail_content_type_sp.setSelected(true);
                ContentSwitchBar contentSwitchBar = new ContentSwitchBar(getActivity(), this, currentType);
                contentSwitchBar.showAsDropDown(detail_title_bar);
                contentSwitchBar.setOnDismissListener(this);
                break;

            case R.id.detail_back_btn:
                ((MainActivity) getActivity()).showLOR(0);
                break;

            case R.id.detail_content_select_btn:
                changeToSelectMode();
                // Resets the counter to zero videos and zero photos. With an empty list no branch
                // in refreshSelectTitle matches, so hasVideosAndPics and gravity keep their
                // previous values.
                refreshSelectTitle(new ArrayList<VPFile>());
                break;

            case R.id.detail_notify_close:
                detail_notify.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * 选中中正在上传,或者已经上传的选中项过滤掉
     */
    private ArrayList<VPFile> uploadingFilter(List<VPFile> choosed) {
        // Keeps a file only if it has no status or its state is COMMON. Waiting and uploading
        // files are left out.
        ArrayList<VPFile> filtered = new ArrayList<>();

        for (VPFile vpFile : choosed) {
            UploadTimeVPStatus uploadTimeVPStatus = adapter.getStatus(vpFile);
            if (uploadTimeVPStatus == null || uploadTimeVPStatus.uploadState == UploadState.COMMON) {
                filtered.add(vpFile);
            }
        }

        return filtered;
    }

    /**
     * 选择中图片过滤掉
     */
    private ArrayList<VPFile> videoFilter(List<VPFile> choosed) {
        ArrayList<VPFile> toUpload = new ArrayList<>();

        // Set when at least one photo is dropped. The banner it shows stays visible until its
        // close button is pressed.
        boolean needShowWarn = false;

        for (VPFile vpFile : choosed) {
            if (vpFile.getFileType() != AJConstants.FileType.PHOTO) {
                toUpload.add(vpFile);
            } else {
                needShowWarn = true;
            }
        }

        if (needShowWarn)
            detail_notify.setVisibility(View.VISIBLE);

        return toUpload;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stored before the switch, so an id matching no case is still remembered even though the
        // grid is not changed.
        currentType = checkedId;
        switch (checkedId) {
            case R.id.detail_content_type_all:
                adapter.showAll();
                break;

            case R.id.detail_content_type_video:
                adapter.showVideo();
                break;

            case R.id.detail_content_type_pic:
                adapter.showPhoto();
                break;
        }
    }

    @Override
    public void onDismiss() {
        detail_content_type_sp.setSelected(false);
    }

    private void refreshSelectTitle(List<VPFile> selected) {
        // Splits the selection by file type. A null or empty selection gives zero of each.
        ArrayList<VPFile> selectVideos = new ArrayList<>();
        ArrayList<VPFile> selectPics = new ArrayList<>();

        if (selected != null && selected.size() > 0) {
            for (VPFile vpFile : selected) {
                if (vpFile.getFileType() == AJConstants.FileType.PHOTO) {
                    selectPics.add(vpFile);
                } else {
                    selectVideos.add(vpFile);
                }
            }
        }

        // The title always has this form. changeTitleColor locates its numbers by the fixed
        // characters 择, 个, ; and 张.
        String title = "已选择 " + selectVideos.size() + " 个视频; " + selectPics.size() + " 张图片";

        changeTitleColor(title, detail_content_selected_count);

        // Both types give true and bottom-centre. Videos only give false and bottom-centre. Photos
        // only give false and centre. Nothing selected leaves both fields as they were.
        if (selectVideos.size() > 0 && selectPics.size() > 0) {
            //图片 + 视频
            hasVideosAndPics = true; //有图片和视频
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (selectVideos.size() > 0 && selectPics.size() == 0) {
            //视频
            hasVideosAndPics = false; //没有图片
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (selectVideos.size() == 0 && selectPics.size() > 0) {
            //图片
            hasVideosAndPics = false; //没有视频
            gravity = Gravity.CENTER;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. In select mode it returns to browsing; otherwise it leaves this
        // screen. Every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.getSelectMode()) { //普通模式
                changeToCommonMode();
                return true;
            } else { //返回上级
                ((MainActivity) getActivity()).showLOR(0);
                return true;
            }
        }

        return false;
    }

    //改变国子颜色
    public void changeTitleColor(String title, TextView textView) {
        // With "已选择 2 个视频; 1 张图片", 择 is at index 2 and 个 at 6, so the first spans cover indices 3
        // to 5, exclusive: " 2". Likewise ; is at 9 and 张 at 13, so the second spans cover " 1".
        // This works for counts of any width, but only for titles in refreshSelectTitle's form.
        SpannableStringBuilder style = new SpannableStringBuilder(title);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(ViewUtils.getColor(3));
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(ViewUtils.getColor(0));

        //注意视频和图片的索引不同
        style.setSpan(redSpan, title.indexOf("择") + 1, title.indexOf("个") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(whiteSpan, title.indexOf(";") + 1, title.indexOf("张") - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Both counts are drawn at 1.64 times the normal text size.
        style.setSpan(new RelativeSizeSpan(1.64f), title.indexOf("择") + 1, title.indexOf("个") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new RelativeSizeSpan(1.64f), title.indexOf(";") + 1, title.indexOf("张") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(style);
    }

    @Override
    public void onUploadConfirm_Confirm(boolean jiaoguanju, boolean baoxiangongsi, ArrayList<VPFile> vpFiles) {
        ((MainActivity) getActivity()).getLocalFragment().onUploadConfirm(jiaoguanju, baoxiangongsi, vpFiles);
    }

    @Override
    public void onDeleteConfirm_Confirm(ArrayList<VPFile> vpFiles) {
        ((MainActivity) getActivity()).getLocalFragment().onDeleteConfirm(vpFiles);
        for (VPFile vpFile : vpFiles) {
            adapter.remove(vpFile);
        }

        hideDCDFragment();

        if (adapter.getAllItemCounts() == 0) {
            ((MainActivity) getActivity()).showBottomBar();
            ((MainActivity) getActivity()).showLOR(0);
        }
    }

    /**
     * VPFile更新事件
     */
    public void onEvent(LocalSectionDataChangeEvent event) {
        // Only events whose tag equals this day's tag change the grid. Other event types are
        // ignored.
        if (event.tag.equals(tag)) {
            switch (event.type) {
                case TYPE_ADD:
                    adapter.add(event.data);
                    break;
                case TYPE_DELETE:
                    adapter.remove(event.data);
                    break;
            }
        }
    }

    /**
     * VPFile状态刷新
     */
    public void onEvent(LocalDataStatusChangeEvent event) {
        // Matches events to this day by the first eight characters of the file name. A name
        // shorter than eight characters throws here.
        if (event.data.getFileName().substring(0, 8).equals(tag)) {
            switch (event.status.uploadState) {
                case COMMON:
                    adapter.setCommon(event.data.getTotalName());
                    break;
                case WAITING:
                    adapter.setWaiting(event.data.getTotalName());
                    break;
                case UPLOADING:
                    adapter.setLoading(event.data.getTotalName(), event.status.progress);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(int adapterPosition, VPFile item) {
        //跳转到视频预览界面
        ((MainActivity) getActivity()).showVPGallery(adapter.getAllItems(), adapterPosition, item.getFileName().substring(0, 8));
    }

    @Override
    public boolean onItemLongClick(int adapterPosition, VPFile item) {
        // A long press always consumes the event. It wraps the item in a one-element list and
        // sends photos to showSDDialog and all other types to showSUDDialog on the local fragment.
        ArrayList<VPFile> vpFiles = new ArrayList<>();
        vpFiles.add(item);
        if (item.getFileType() == AJConstants.FileType.PHOTO) {
            ((MainActivity) getActivity()).getLocalFragment().showSDDialog(vpFiles);
        } else {
            ((MainActivity) getActivity()).getLocalFragment().showSUDDialog(vpFiles);
        }

        return true;
    }

    @Override
    public void onRefreshSelected(List<VPFile> selected) {
        // Called by the adapter whenever its selection changes, keeping the counter and the
        // delete-dialog settings current.
        refreshSelectTitle(selected);
    }
}
