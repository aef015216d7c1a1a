/*
 * Lists the storage locations known to the StorageCache singleton and lets the user choose one as
 * current. onCreate takes one snapshot of the paths and the current path. The inner adapter shows
 * each path by its alias and highlights the current one, and a row tap turns the path into a
 * storage id and asks the cache to switch. The dialog closes on success or on cancel, and stays
 * open after a failed switch.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quameren.icdr.core.common.utils.ViewUtils;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;

import java.util.List;

public class StorageLocationDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	@InjectView(android.R.id.list)
	ListView storage_list;
	@InjectView(android.R.id.empty)
	View emptyView;

	private StorageAdapter storageAdapter;
	/**
	 * Snapshot taken in onCreate and not refreshed, so rows and click positions refer to this list
	 * even if the cache changes later.
	 */
	private List<String> storagePaths;
	private String currentStoragePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storagePaths = StorageCache.getInstance().getStoragePaths();
		currentStoragePath = StorageCache.getInstance().getCurrentPath();
		storageAdapter = new StorageAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setGravity(Gravity.CENTER);
		View v = inflater.inflate(R.layout.dialog_setting_storage, container, false);
		ButterKnife.inject(this, v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		storage_list.setAdapter(storageAdapter);
		storage_list.setOnItemClickListener(this);
		// With an empty path list the list view hides and emptyView shows instead.
		storage_list.setEmptyView(emptyView);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), R.style.commondialog);
	}

	@OnClick(R.id.dialog_storage_location_cancel)
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes storagePaths, the same list the adapter draws from, so the tapped row
		// and the chosen path match.
		boolean succeed = StorageCache.getInstance().setCurrentId(
				StorageCache.getInstance().getStorageId(storagePaths.get(position)));
		if (succeed) {
			// On success the dialog is dismissed before the toast; on failure it stays open so
			// another location can be tried.
			dismiss();
			Toast.makeText(getActivity(), "设置存储位置成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "设置存储位置失败", Toast.LENGTH_SHORT).show();
		}
	}

	private class StorageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return storagePaths.size();
		}

		@Override
		public String getItem(int position) {
			return storagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_storage_item, parent, false);
				viewHolder = new ViewHolder();
				// The item layout's root is itself the TextView, hence the direct cast.
				viewHolder.content = (TextView) convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.content.setText(StorageCache.getInstance().getAlias(storagePaths.get(position)));
			// Recycled rows may still carry the highlight shader, so the non-current branch clears
			// it and restores the plain colour.
			if (currentStoragePath.equals(storagePaths.get(position))) {
				viewHolder.content.getPaint().setShader(ViewUtils.getPaintShader());
			} else {
				viewHolder.content.getPaint().setShader(null);
				viewHolder.content.setTextColor(getResources().getColor(R.color.whitesmoke));
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView content;
	}
}
