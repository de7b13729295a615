/*
 * Lists the user's collected articles and opens one in ContentActivity when tapped. onCreate sets
 * the layout and title. onResume runs the base class's TTS check until it reports done and applies
 * the background colour setting. It also reloads the collected articles and builds a fresh
 * adapter, so the list reflects the collection each time the screen returns to view.
 */
package com.dravavel.book.publicmenu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravavel.book.adapter.ListAdapter;
import com.dravavel.book.dao.ContentDao;
import com.dravavel.book.log.Logger;
import com.dravavel.book.model.Content;
import com.dravavel.book.model.ListShow;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Utils;

import java.util.List;

public class CollectActivity extends TTSActivity {
	
	private static final Logger logger = Logger.getLogger(CollectActivity.class);
	RelativeLayout layout;

	@Override
	protected void onResume() {
		super.onResume();
		
		if(!isChecked()){
			logger.info("checkTTS...");
			checkTTS(this);
		}
		
		// layout is found in onCreate, which runs before the first onResume.
		layout.setBackgroundColor(Color.parseColor(SettingActivity
				.getContentBackColor(CollectActivity.this)));
		
		ListView lvSum = (ListView) findViewById(R.id.lvSum);
		List<Content> listContent = ContentDao.getInstance().selectContentsByCollections();
		ListAdapter listAdapter = new ListAdapter(this, Utils.content2List(listContent),
				Constants.MODE_COLLECTION);
		
		lvSum.setAdapter(listAdapter);
		
		lvSum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListShow listShow = (ListShow) parent.getItemAtPosition(position);

				Intent intentDetail = new Intent(CollectActivity.this,
						ContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(Constants.VAR_LIST_SHOW, listShow);
				intentDetail.putExtra(Constants.VAR_MODE, Constants.MODE_CONTENT);
				
				intentDetail.putExtra(Constants.VAR_PARENT_POSITION, position);

				// The whole id list travels with the tapped position, and ContentActivity loads
				// the id at that position. For ids {7, 12, 31} and a tap on row 2, it opens
				// article 31.
				int[] lstContent = ((ListAdapter) parent.getAdapter())
						.getListId();
				intentDetail.putExtra(Constants.VAR_LIST_CONTENT_ID, lstContent);
				intentDetail.putExtras(bundle);

				startActivity(intentDetail);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.collect_list);
		layout = (RelativeLayout) findViewById(R.id.layout);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.collect_title);
	}
}
