/*
 * Supplies home-screen grid cells to an Android adapter view from a list of GridShow items.
 * getCount reports zero rows for a null or empty list. getView reuses recycled cells through a
 * ViewHolder stored as the view tag. It then loads each icon bitmap from assets, using a default
 * image path when the item has no image name, and sets the label text.
 */
package com.dravavel.book.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavel.book.manager.FileManager;
import com.dravavel.book.model.GridShow;
import com.dravavel.book.publicmenu.R;
import com.dravavel.book.util.Utils;

import java.util.List;

/**
 * 主页索引图标
 */
public class GridAdapter extends BaseAdapter
{
    Context mContext;
    /**
     * Held by reference as passed in, not copied; may be null, which getCount treats as an empty
     * list.
     */
    List<GridShow>listGridShow;
    private LayoutInflater layoutInflater;
    
    /**
     * Caches the two child views of one cell so a recycled cell does not look them up again.
     */
    static class ViewHolder {
        TextView tvName;
        ImageView ivIcon;
    }
   
    public GridAdapter(Context context, List<GridShow> listGridShow)
    {
        this.mContext = context;
        this.listGridShow = listGridShow;
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // Null and empty lists both give 0, so no rows are requested from a null list.
        return (listGridShow != null && !listGridShow.isEmpty()) ? listGridShow.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return listGridShow.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is the item's own id, not its position.
        return listGridShow.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GridShow gridShow = listGridShow.get(position);
        ViewHolder holder;
        // A null convertView means nothing can be recycled, so a cell is inflated and its holder
        // attached; otherwise the holder from the earlier inflation is reused.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.home_grid_item, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Items without an image name share the default asset; others resolve a path built from
        // their id and image name.
        if (Utils.isEmpty(gridShow.getImageName())) {
            Bitmap roundCorner = Utils.drawBitMapFromAssetsPath(mContext,
                    FileManager.getGridDefaultShowPath());
            holder.ivIcon.setImageBitmap(roundCorner);
        } else {
            Bitmap roundCorner = Utils.drawBitMapFromAssetsPath(mContext,
                    FileManager.getGridShowPath(gridShow.getId(), gridShow.getImageName()));
            holder.ivIcon.setImageBitmap(roundCorner);
        }
        holder.tvName.setText(Utils.getString(gridShow.getName()));
        return convertView;
    }

}
