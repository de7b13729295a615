/*
 * Shows a list of Story items as title-only rows in mp_list_item cells. getCount and getItem treat
 * a null or empty list as no rows, getItem then returning null. getItemId is 0 for every row, so
 * callers use getItemHref to get a row's page link. getView reuses cells through a ViewHolder and
 * sets the title.
 */
package com.dravavel.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavel.book.log.Logger;
import com.dravavel.book.model.Story;
import com.dravavel.book.publicmenu.R;

import java.util.List;

public class ListMp3Adapter extends BaseAdapter {
	private static final Logger logger = Logger
			.getLogger(ListMp3Adapter.class);

	private Context mContext;
	/**
	 * Held by reference as passed in; may be null, which getCount and getItem handle.
	 */
	private List<Story> listStorys;
	private LayoutInflater layoutInflater;

	static class ViewHolder {
		TextView tvNo;
		TextView tvTitle;
		ImageView ivImage;
		ImageButton ibtnCollect;
	}

	public ListMp3Adapter(Context context, List<Story> listStorys) {
		this.mContext = context;
		this.listStorys = listStorys;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (listStorys != null && !listStorys.isEmpty()) ? listStorys
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of indexing when the list is null or empty.
		return (listStorys != null && !listStorys.isEmpty()) ? listStorys
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Unlike getItem, indexes directly, so a null list or an out-of-range position throws.
	 */
	public String getItemHref(int position) {
		return listStorys.get(position).getPageHref();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.mp_list_item, null);
			holder = new ViewHolder();
			holder.tvNo = (TextView) convertView.findViewById(R.id.tvNo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.ibtnCollect = (ImageButton) convertView
					.findViewById(R.id.ibtnCollect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Story story = listStorys.get(position);

		// The number is filled with position+1 but kept hidden; the image is always shown and the
		// button always hidden, so rows differ only by title.
		holder.tvNo.setVisibility(View.GONE);
		holder.tvNo.setText(String.valueOf(position + 1));
		holder.ivImage.setVisibility(View.VISIBLE);
		holder.ibtnCollect.setVisibility(View.GONE);

		holder.tvTitle.setText(story.getTitle());

		return convertView;
	}

}
