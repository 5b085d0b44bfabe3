/*
 * Feeds the saved-account list, showing each entry's "name" and "time_2" values with a delete
 * button. The list is a static field, so every instance reads the same data. Pressing delete
 * removes the account through UserManager and then calls LoginFragment to close the popup, update
 * the edit text and refresh the list.
 */
package com.brivovex.sdk.union.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.ui.LoginFragment;
import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.res.UIManager;

import java.util.List;
import java.util.Map;

public class UserInfoItemAdapter extends BaseAdapter {
	private Context mContext;
	private Activity mActivity;
	private int size;
	/**
	 * Static, so constructing a new adapter or calling updateData replaces the list for every
	 * instance.
	 */
	static List<Map<String, Object>> user_list;
	public UserInfoItemAdapter(Activity activity,
			List<Map<String, Object>> user_list) {
		this.mContext = activity;
		mActivity = activity;
		UserInfoItemAdapter.user_list = user_list;
		// The row count is capped at three when the adapter is built, so five entries show 3 rows
		// and two entries show 2.
		if (user_list.size() > 3) {
			size = 3;
		} else {
			size = user_list.size();
		}
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the entry's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates a row only when none is recycled; a recycled row brings its ViewHolder back
		// through the tag.
		if (convertView == null) {
			convertView =  LayoutInflater.from(mContext).inflate(UIManager.getLayout(mActivity, "yw_lv_login_unfold"), parent, false);
			holder = new ViewHolder();
			holder.name = convertView.findViewById(UIManager.getID(mActivity, "yw_login_unfold_user_name"));
			holder.time = convertView.findViewById(UIManager.getID(mActivity, "yw_login_unfold_time"));
			holder.delete = convertView.findViewById(UIManager.getID(mActivity, "yw_login_unfold_clear"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(user_list.get(position).get("name").toString());
		holder.time.setText(user_list.get(position).get("time_2").toString());
		// The listener is set again on each bind, so a recycled row deletes the entry at its
		// current position.
		holder.delete.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				UserManager.getInstance().deleteUserInfo(mActivity, user_list.get(position).get("name").toString());
				LoginFragment.closePopupWindow();
				LoginFragment.updateEditText(user_list.get(position).get("name").toString());
				LoginFragment.updateListView();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public TextView time;
		public Button delete;
	}

	/**
	 * size is not recomputed here, so the row count stays as set in the constructor.
	 */
	public static void updateData(List<Map<String, Object>> user_list) {
		UserInfoItemAdapter.user_list = user_list;
	}
}
