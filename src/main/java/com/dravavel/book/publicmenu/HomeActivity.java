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

		// The wake lock setting is read on every creation, so turning it off releases a lock taken
		// earlier.
		if (SettingActivity.getAcquireWakeLock(this)) {
			Utils.acquireWakeLock(this);
		} else {
			Utils.releaseWakeLock();
		}

		layout = (LinearLayout) findViewById(R.id.layout);
		TextView textView = (TextView) findViewById(R.id.tvTitle);
		textView.setText(R.string.app_name);
		GridView gvSum = (GridView) findViewById(R.id.gvSum);
		// Only parent types become grid cells; their children are listed in ListActivity.
		List<Type> listType = TypeDao.getInstance().selectParentNodes();
		GridAdapter gridViewAdapter = new GridAdapter(this,
				Utils.type2Grid(listType));
		gvSum.setAdapter(gridViewAdapter);

		gvSum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				GridShow gridShow = (GridShow) parent
						.getItemAtPosition(position);
				// An item with an empty description opens the type list; one with a description
				// opens the play list, which needs a connection.
				if (Utils.isEmpty(gridShow.getDesc())) {
					Intent intent = new Intent(HomeActivity.this,
							ListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("grid", gridShow);
					// Mode 0 tells ListActivity to read the "grid" extra as a GridShow.
					intent.putExtra("mode", 0);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// This compares references, not string contents, so it is true only when
					// getConnectType returns the same String instance as the literal "2".
					if ("2" == Utils
							.getConnectType(HomeActivity.this)) {
						Utils.showMsg(HomeActivity.this,
								R.string.please_connect);
					} else {
						Intent intent = new Intent(HomeActivity.this,
								PlayListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("grid", gridShow);
						intent.putExtra("mode", 0);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}

		});
	}

}
