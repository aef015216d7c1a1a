/*
 * Shows the photos and videos of one remote hour slot in a three-column grid. The user can filter
 * them by type, select several to download, or tap one to open a download dialog. The slot and its
 * first items come from the arguments in onCreate, and onViewCreated builds the adapter and
 * replays the download states held by the activity's remote fragment. From then on, EventBus
 * events keep the grid current: section events add or remove items, and status events update each
 * file's download mark. Selection mode swaps the title bars, shows the download button and hides
 * the activity's bottom bar, and common mode reverses each step.
 */
package com.quameren.icdr.mobile.main.fragment.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import com.quameren.icdr.core.model.event.RemoteDataStatusChangeEvent;
import com.quameren.icdr.core.model.event.RemoteSectionDataChangeEvent;
import com.quameren.icdr.core.model.remote.DownloadTimeVPStatus;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.model.remote.TimeConditionWrapper;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.core.view.base.RemoteDetailRecyclerViewAdapter;
import com.quameren.icdr.core.view.dialog.ContentSwitchBar;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsFragment;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.mobile.main.fragment.dialog.DownloadDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemoteDetailFragment extends AbsFragment
                                  implements
                                  RadioGroup.OnCheckedChangeListener,
                                  PopupWindow.OnDismissListener,
                                  MainActivity.OnKeyDownListener,
                                  DownloadDialogFragment.OnDownloadDialogCallback<RemoteVPWrapper>,
                                  RemoteDetailRecyclerViewAdapter.OnItemClickListenerDeleget {

    @InjectView(R.id.detail_upload_more_vps_content)
    RecyclerView gridView;

    @InjectView(R.id.remote_detail_title_bar)
    View detail_title_bar;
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

    @InjectView(R.id.remote_download_btn)
    ImageButton detail_dialog_download_btn;

    @InjectView(R.id.detail_content_select_mode_bar)
    View select_bar;
    @InjectView(R.id.detail_content_unselect_mode_bar)
    View unselect_bar;

    /**
     * This is the hour slot shown here. Its time is formatted into the title and compared with
     * event tags and file-name prefixes.
     */
    private TimeConditionWrapper tag;

    /**
     * Handed to the adapter once; later changes arrive only through events.
     */
    private ArrayList<RemoteVPWrapper> initContents;

    private RemoteDetailRecyclerViewAdapter adapter;

    /**
     * Holds the id of the last checked type option and is passed to each new ContentSwitchBar. It
     * starts at the option that shows everything.
     */
    private int currentType = R.id.detail_content_type_all;

    /**
     * Kept so hideDownloadDialog can detach and dismiss it. Each showDownloadDialog call replaces
     * it.
     */
    private DownloadDialogFragment<RemoteVPWrapper> downloadDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry both the slot and its item list under these keys.
        tag = getArguments().getParcelable(MainAppConstant.TAG);
        initContents = getArguments().getParcelableArrayList(MainAppConstant.INIT);

        // Stays registered until onDestroy. The onEvent handlers use adapter, which is assigned in
        // onViewCreated.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.layout_fragment_remote_detail, container, false);

        // Fills every @InjectView field and attaches the @OnClick and @OnTouch handlers below.
        ButterKnife.inject(this, contentView);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        detail_content_type_sp.getPaint().setShader(ViewUtils.getPaintShader());
        detail_content_type_sp.setText(getDateString(tag.time));

        // Three columns, scrolling vertically, not reversed.
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));

        adapter = new RemoteDetailRecyclerViewAdapter(initContents);
        gridView.setAdapter(adapter);
        // Item taps, long presses and selection changes come back to this fragment through
        // OnItemClickListenerDeleget.
        adapter.setOnClickListener(this);

        // The remote fragment keeps states keyed by the same name that status events later pass as
        // transferFile.fileName. Replaying them lets a grid opened mid-transfer show current
        // waiting or progress marks. Any other state leaves that item untouched.
        Map<String, DownloadTimeVPStatus> statusMap = ((MainActivity)getActivity()).getRemoteFragment().getAllStatus();
        for(String totalName : statusMap.keySet()){

            DownloadTimeVPStatus status = statusMap.get(totalName);
            switch (status.downloadState){
                case COMMON:
                    adapter.setCommon(totalName);
                    break;
                case WAITING:
                    adapter.setWaiting(totalName);
                    break;
                case DOWNLOADING:
                    adapter.setLoading(totalName,status.progress);
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {

        // Runs before super.onDestroy so the dialog's callback is cleared while the fragment is
        // still attached.
        hideDownloadDialog();

        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    // Formats an hour key into "MM/dd(HH:00-HH:59)".
    public String getDateString(String date){

        // The key needs at least ten characters. Characters 4–5, 6–7 and 8–9 become month, day and
        // hour, so a key whose characters 8–9 are "09" ends in "(09:00-09:59)".
        return date.substring(4,6) + "/" + date.substring(6,8) + "(" + date.substring(8,10) + ":00-" + date.substring(8,10)+":59)";
    }

    private void showDownloadbar() {

        if (detail_dialog_download_btn.getVisibility() != View.VISIBLE) {

            detail_dialog_download_btn.setVisibility(View.VISIBLE);
        }

    }

    private void hideDownloadbar(){

        if(detail_dialog_download_btn.getVisibility() != View.GONE){

            detail_dialog_download_btn.setVisibility(View.GONE);
        }

    }


    private void showDownloadDialog(ArrayList<RemoteVPWrapper> arguments){

        // A null or empty list opens no dialog.
        if(arguments == null || arguments.size() == 0){
            return;
        }

        final Bundle arg = new Bundle();
        // The items reach the dialog only through this bundle entry.
        arg.putParcelableArrayList("KS",arguments);
        downloadDialogFragment = new DownloadDialogFragment<RemoteVPWrapper>();
        downloadDialogFragment.setArguments(arg);
        downloadDialogFragment.setOnDownloadDialogCallback(this);
        // The callback set above routes the user's confirmation to onDownload_Ok in this fragment.
        downloadDialogFragment.show(getFragmentManager(), "downloadDialogFragment");
    }

    private void hideDownloadDialog(){

        // Does nothing when no dialog was created or it is not visible. The callback is cleared
        // first so dismissing cannot call back here.
        if(downloadDialogFragment != null && downloadDialogFragment.isVisible()) {
            downloadDialogFragment.setOnDownloadDialogCallback(null);
            downloadDialogFragment.dismiss();
        }

    }

    /**
     * Gives the select and cancel labels a pressed look: ACTION_DOWN sets the shader and white
     * text, and ACTION_UP restores no shader and grey text. Returning false leaves the event for
     * the click listener.
     */
    @OnTouch({R.id.detail_content_select_btn, R.id.detail_content_cancel_btn})
    boolean onTextTouch(View v, MotionEvent event){

        switch (v.getId()){
            case R.id.detail_content_select_btn:
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    detail_content_select_btn.getPaint().setShader(ViewUtils.getPaintShader());
                    detail_content_select_btn.setTextColor(getResources().getColor(R.color.white));
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    detail_content_select_btn.getPaint().setShader(null);
                    detail_content_select_btn.setTextColor(getResources().getColor(R.color.grey));
                }
                break;

            case R.id.detail_content_cancel_btn:
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    detail_content_cancel_btn.getPaint().setShader(ViewUtils.getPaintShader());
                    detail_content_cancel_btn.setTextColor(getResources().getColor(R.color.white));
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){

                    detail_content_cancel_btn.getPaint().setShader(null);
                    detail_content_cancel_btn.setTextColor(getResources().getColor(R.color.grey));
                }
                break;
        }

        return false;
    }

    /**
     * A single handler serves the five bound views, dispatched by view id.
     */
    @OnClick({R.id.detail_content_type_sp, R.id.detail_back_btn, R.id.detail_content_select_btn, R.id.detail_content_cancel_btn, R.id.remote_download_btn})
    void onClick(View v){

        switch (v.getId()){

            case R.id.detail_content_type_sp:
                // The label stays selected while the drop-down is open, and onDismiss clears it.
                detail_content_type_sp.setSelected(true);
                ContentSwitchBar contentSwitchBar = new ContentSwitchBar(getActivity(), this, currentType);
                // The drop-down is anchored below the whole title bar, not just the label.
                contentSwitchBar.showAsDropDown(detail_title_bar);
                contentSwitchBar.setOnDismissListener(this);
                break;

            case R.id.detail_content_select_btn:
                changeToSelectMode();
                // An empty list resets the count title to zero videos and zero pictures on
                // entering selection.
                refreshSelectTitle(new ArrayList<RemoteVPWrapper>());
                break;
            case R.id.detail_content_cancel_btn:
                changeToCommonMode();
                break;
            // This is the same showLOR(1) call made by the back key outside selection mode and by
            // onDisconnect.
            case R.id.detail_back_btn:
                ((MainActivity)getActivity()).showLOR(1);
                break;

            case R.id.remote_download_btn:
                // With nothing selected, a toast asks the user to pick files. Otherwise the
                // selection goes to the remote fragment and the screen returns to common mode.
                if (adapter.getSelected().size() == 0){
                    Toast.makeText(getActivity(), "请选择要下载的视频文件", Toast.LENGTH_SHORT).show();
                }else {
                    ((MainActivity)getActivity()).getRemoteFragment().onDownload_Ok(adapter.getSelected());
                    changeToCommonMode();
                }
                break;
            default:
                break;
        }
    }

    private void refreshSelectTitle(List<RemoteVPWrapper> selected){

        ArrayList<RemoteVPWrapper> selectVideos = new ArrayList<>();
        ArrayList<RemoteVPWrapper> selectPics = new ArrayList<>();
        for (RemoteVPWrapper wrapper : selected){
            // Only PHOTO counts as a picture; every other file type is counted as a video.
            if (wrapper.transferFile.fileType == AJConstants.FileType.PHOTO){
                selectPics.add(wrapper);
            }else {
                selectVideos.add(wrapper);
            }
        }

        // changeTitleColor finds the counts by the characters 择, 个, ; and 张, so changing this
        // wording changes which ranges get styled.
        String title = "已选择 " + selectVideos.size() + " 个视频" + "; " + selectPics.size() + " 张图片";
        changeTitleColor(title, detail_content_selected_count);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Stored before filtering so the next drop-down gets it. An id outside the three cases is
        // still stored but changes no filter.
        currentType = checkedId;

        switch (checkedId){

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

    private void changeToSelectMode(){

        // Each step here is undone, in reverse, by changeToCommonMode.
        select_bar.setVisibility(View.VISIBLE);
        unselect_bar.setVisibility(View.GONE);
        adapter.setSelectMode(true);

        ((MainActivity)getActivity()).hideBottomBar();

        showDownloadbar();
    }

    private void changeToCommonMode(){

        select_bar.setVisibility(View.GONE);
        unselect_bar.setVisibility(View.VISIBLE);
        adapter.setSelectMode(false);

        hideDownloadbar();

        ((MainActivity)getActivity()).showBottomBar();
    }

    @Override
    public void onDismiss() {
        // Pairs with setSelected(true) in onClick when the drop-down opens.
        detail_content_type_sp.setSelected(false);
    }

    public void changeTitleColor(String title, TextView textView){

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(ViewUtils.getColor(3));
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(ViewUtils.getColor(0));
        // For "已选择 3 个视频; 2 张图片", 择 is at 2 and 个 at 6, so the first span covers indexes 3 and 4:
        // the space and "3". ";" is at 9 and 张 at 13, so the second covers indexes 10 and 11: the
        // space and "2". Each count gets its own colour from ViewUtils and is scaled 1.64 times.
        spannableStringBuilder.setSpan(redSpan, title.indexOf("择") + 1, title.indexOf("个") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(whiteSpan, title.indexOf(";") + 1, title.indexOf("张") - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.64f), title.indexOf("择") + 1, title.indexOf("个") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.64f), title.indexOf(";") + 1, title.indexOf("张") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    public void onDisconnect(){

        ((MainActivity)getActivity()).showLOR(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed. It first leaves selection mode if that is active, and only a
        // later press leaves the screen. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK){

            if (adapter.getSelectMode()){
                changeToCommonMode();
                return true;
            }else {

                ((MainActivity)getActivity()).showLOR(1);
                return true;
            }

        }
        return false;
    }

    /**
     * The download dialog calls this on confirm. It forwards the items to the remote fragment,
     * then closes the dialog.
     */
    @Override
    public void onDownload_Ok(ArrayList<RemoteVPWrapper> remoteVPWrappers) {
        ((MainActivity)getActivity()).getRemoteFragment().onDownload_Ok(remoteVPWrappers);
        hideDownloadDialog();
    }

    public void onEvent(RemoteSectionDataChangeEvent event){

        LogUtils.d("RemoteSectionDataChangeEvent-->" + event);

        // Additions apply only when the event tag equals this slot, but deletions go to
        // adapter.remove whatever their tag. After either change, the count title is rebuilt from
        // the adapter's current selection.
        switch (event.type){

            case TYPE_ADD:
                if(tag != null && tag.equals(event.tag)){
                    adapter.add(event.data);
                    refreshSelectTitle(adapter.getSelected());
                }
                break;

            case TYPE_DELETE:
                LogUtils.d("RemoteSectionDataChangeEvent-->TYPE_DELETE");
                adapter.remove(event.data);
                refreshSelectTitle(adapter.getSelected());
                break;

            default:
                break;
        }
    }

    /**
     * A tagged item must equal tag. An untagged one needs a file name of at least ten characters,
     * and this relies on tag having been set in onCreate. Events for other slots change nothing.
     */
    public void onEvent(RemoteDataStatusChangeEvent event){

        // untagged items are matched by the hour prefix of their file name
        if( (event.data.tag == null ? tag.time.equals(event.data.transferFile.fileName.substring(0, 10)) : event.data.tag.equals(tag))){

            switch (event.status.downloadState){

                case COMMON:
                    adapter.setCommon(event.data.transferFile.fileName);
                    break;
                case WAITING:
                    adapter.setWaiting(event.data.transferFile.fileName);
                    break;
                case DOWNLOADING:
                    adapter.setLoading(event.data.transferFile.fileName,event.status.progress);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefreshSelected(List<RemoteVPWrapper> selected) {
        refreshSelectTitle(selected);
    }

    /**
     * A single tap opens the download dialog with just that one item.
     */
    @Override
    public void onItemClick(int adapterPosition, RemoteVPWrapper item) {
        ArrayList<RemoteVPWrapper> remoteVPWrappers = new ArrayList<>();
        remoteVPWrappers.add(item);
        showDownloadDialog(remoteVPWrappers);
    }

    @Override
    public boolean onItemLongClick(int adapterPosition, RemoteVPWrapper item) {
        return false;
    }
}
