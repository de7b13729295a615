/*
 * Builds the home grid from the top-level types held by TypeDao and routes each tap by whether the
 * tapped cell has a description. Cells without one open ListActivity to browse beneath that type,
 * and cells with one open PlayListActivity, but only when a network connection is present. It also
 * applies the keep-awake setting on creation and the background colour on each resume.
 */
package com.dravavel.book.publicmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavel.book.adapter.GridAdapter;
import com.dravavel.book.dao.TypeDao;
import com.dravavel.book.model.GridShow;
import com.dravavel.book.model.Type;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Utils;

import java.util.List;

/**
 * 主页gridView展示
 * 
 * 
 */
public class HomeActivity extends Activity {
	LinearLayout layout;

	@Override
	protected void onResume() {
		super.onResume();
		layout.setBackgroundColor(Color.parseColor(SettingActivity
				.getContentBackColor(this)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_grid);

		// Runs on every creation, so the setting's current value decides between acquiring and
		// releasing the lock.
		if (SettingActivity.getAcquireWakeLock(this)) {
			Utils.acquireWakeLock(this);
		} else {
			Utils.releaseWakeLock();
		}

		layout = (LinearLayout) findViewById(R.id.layout);
		TextView textView = (TextView) findViewById(R.id.tvTitle);
		textView.setText(R.string.app_name);
		GridView gvSum = (GridView) findViewById(R.id.gvSum);
		List<Type> listType = TypeDao.getInstance().selectParentNodes();
		GridAdapter gridViewAdapter = new GridAdapter(this,
				Utils.type2Grid(listType));
		gvSum.setAdapter(gridViewAdapter);

		gvSum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridShow gridShow = (GridShow) parent
						.getItemAtPosition(position);
				// Cells with no description are browsed through ListActivity; any other cell must
				// pass the network check below before PlayListActivity opens.
				if (Utils.isEmpty(gridShow.getDesc())) {
					Intent intent = new Intent(HomeActivity.this,
							ListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Constants.VAR_GRID_SHOW, gridShow);
					// MODE_GRID tells ListActivity to read the grid extra as a GridShow.
					intent.putExtra(Constants.VAR_MODE, Constants.MODE_GRID);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					if (Constants.NETWORK_NONE.equals(Utils
							.getConnectType(HomeActivity.this))) {
						// With no connection only a message is shown and no activity starts.
						Utils.showMsg(HomeActivity.this,
								R.string.please_connect);
					} else {
						Intent intent = new Intent(HomeActivity.this,
								PlayListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable(Constants.VAR_GRID_SHOW, gridShow);
						// PlayListActivity receives the same two extras as ListActivity.
						intent.putExtra(Constants.VAR_MODE, Constants.MODE_GRID);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}

		});
	}

}
