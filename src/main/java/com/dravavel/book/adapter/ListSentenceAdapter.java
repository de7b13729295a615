/*
 * Binds ListShow rows to two-line sentence cells. The title line joins the item's name and comment
 * in the English font color, and the info line shows its info in the Chinese font color, both
 * sized from SettingActivity. With mode MODE_LIST, content rows get a toggle that adds them to the
 * collection store or removes them. With any other mode the button becomes a delete that also
 * removes the row from the backing list. Rows with a non-zero image flag show a bold outlined
 * 1-based number.
 */
package com.dravavel.book.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravavel.book.dao.CollectionDao;
import com.dravavel.book.log.Logger;
import com.dravavel.book.manager.FileManager;
import com.dravavel.book.model.Collection;
import com.dravavel.book.model.ListShow;
import com.dravavel.book.publicmenu.R;
import com.dravavel.book.publicmenu.SettingActivity;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Utils;

import java.util.List;

public class ListSentenceAdapter extends BaseAdapter
{
    private static final Logger logger = Logger.getLogger(ListSentenceAdapter.class);
    
    private Context mContext;
    private List<ListShow>listListShow;
    private LayoutInflater layoutInflater;
    /**
     * Size and both colors are read once at construction and only exposed through the getters;
     * getView reads SettingActivity again when inflating a cell.
     */
    private int textSize;
    private String eTextColor;
    private String cTextColor;
    /**
     * MODE_LIST selects add/remove toggles; any other value selects the delete button.
     */
    private int mode;
    public String geteTextColor()
    {
        return eTextColor;
    }

    public String getcTextColor()
    {
        return cTextColor;
    }

    public int getTextSize()
    {
        return textSize;
    }
    
    /**
     * Caches a cell's child views; stored as the tag so recycled cells skip the lookups.
     */
    static class ViewHolder {
        TextView tvNo;
        TextView tvTitle;
        TextView tvInfo;
        ImageButton  ibtnCollect;
    }
   
    public ListSentenceAdapter(Context context, List<ListShow> listListShow, int mode)
    {
        this.mContext = context;
        this.listListShow = listListShow;
        this.mode = mode;
        textSize = SettingActivity.getContentFontSize(mContext);
        eTextColor = SettingActivity.getEnglishFontColor(mContext);
        cTextColor = SettingActivity.getChineseFontColor(mContext);
        
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return (listListShow != null && !listListShow.isEmpty()) ? listListShow.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return listListShow.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return listListShow.get(position).getId();
    }
    
    /**
     * Copies each item's id in list order, e.g. ids 4, 9, 1 give {4, 9, 1}; a null list throws
     * here, unlike in getCount.
     */
    public int[] getListId()
    {
        int[] lstId = new int[listListShow.size()];
        for (int i = 0; i < listListShow.size(); i++)
        {
            lstId[i] = listListShow.get(i).getId();
        }
        return lstId;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Size and colors are applied only when a cell is inflated, so recycled cells keep their
        // creation-time style.
        if (convertView == null )  {
            convertView = layoutInflater.inflate(R.layout.list_sentence_item, null);
            holder = new ViewHolder();
            holder.tvNo = (TextView) convertView.findViewById(R.id.tvNo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvTitle.setTextSize(SettingActivity.getContentFontSize(mContext));
            holder.tvTitle.setTextColor(Color.parseColor(SettingActivity.getEnglishFontColor(mContext)));
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
            holder.tvInfo.setTextSize(SettingActivity.getContentFontSize(mContext));
            holder.tvInfo.setTextColor(Color.parseColor(SettingActivity.getChineseFontColor(mContext)));
            holder.ibtnCollect = (ImageButton) convertView.findViewById(R.id.ibtnCollect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ListShow listShow = listListShow.get(position);
        // Flag 0 hides the number. Any other value shows position+1, so the first row reads 1,
        // drawn with a 1-pixel stroke and fake bold. The paint is restyled on each such bind.
        if (listShow.getImageShowFlg() == 0)  {
            holder.tvNo.setVisibility(View.GONE);
            Utils.sampleDrawBitMapFromAssetsPath(mContext, FileManager.getListShowPath(mContext, listShow));
        } else {
            holder.tvNo.setVisibility(View.VISIBLE);
            TextPaint tp = holder.tvNo.getPaint();
            tp.setStrokeWidth(1.0F);
            tp.setStyle(Paint.Style.STROKE);
            tp.setFakeBoldText(true);
            holder.tvNo.setText(String.valueOf(position + 1));
        }
        // Name and comment are joined with no separator between them on the title line.
        holder.tvTitle.setText(Utils.getString(listShow.getName())
                + Utils.getString(listShow.getComment()));
        holder.tvInfo.setText(Utils.getString(listShow.getInfo()));
        if (mode == Constants.MODE_LIST) {
            // Inside list mode only rows whose own mode is MODE_CONTENT show the toggle; others
            // hide the button.
            if (Constants.MODE_CONTENT == listShow.getMode()) {
                
                holder.ibtnCollect.setVisibility(View.VISIBLE);
                // LIST_IMAGE_BUTTON_0 shows the not-collected icon; any other flag value shows the
                // collected one.
                if (Constants.LIST_IMAGE_BUTTON_0.equals(listShow.getCollectFlg())) {
                    holder.ibtnCollect.setImageResource(R.drawable.add_no2);
                } else {
                    holder.ibtnCollect.setImageResource(R.drawable.add_yes);
                }
                // A new listener on every bind keeps a recycled button tied to the position it
                // currently shows.
                holder.ibtnCollect.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Looks the item up again at click time, inserts or deletes its id in the
                        // collection store, flips the flag, then refreshes so the icon matches.
                        ListShow listShow = listListShow.get(position);
                        if (Constants.LIST_IMAGE_BUTTON_0.equals(listShow.getCollectFlg())) {
                            Collection collection = new Collection();
                            collection.setId(listShow.getId());
                            CollectionDao.getInstance().insertCollection(collection);
                            listShow.setCollectFlg(Constants.LIST_IMAGE_BUTTON_1);
                        } else {
                            Collection collection = new Collection();
                            collection.setId(listShow.getId());
                            CollectionDao.getInstance().deleteCollection(collection);
                            listShow.setCollectFlg(Constants.LIST_IMAGE_BUTTON_0);
                        }
                        notifyDataSetChanged();
                        
                        logger.info("ibtnCollect onClick");
                    }
                });
            } else {
                holder.ibtnCollect.setVisibility(View.GONE);
            }
        } else {
            // Outside list mode the button always deletes; its visibility is left unchanged.
            holder.ibtnCollect.setImageResource(R.drawable.remove_n);
            holder.ibtnCollect.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    // The store delete runs before the list removal, and removing shifts later
                    // rows up one position before notifyDataSetChanged rebinds them.
                    ListShow listShow = listListShow.get(position);
                    Collection collection = new Collection();
                    collection.setId(listShow.getId());
                    CollectionDao.getInstance().deleteCollection(collection);
                    listListShow.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        
        return convertView;
    }

}
