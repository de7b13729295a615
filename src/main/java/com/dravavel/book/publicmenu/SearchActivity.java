/*
 * Shows a search screen with an autocomplete box fed by a cursor over all contents, and a query
 * button that lists the contents whose name matches the typed text. Tapping a result opens
 * ListActivity for type rows or ContentActivity for other rows. The tapped row travels as a
 * serializable extra, together with a mode and, for content rows, the position and the adapter's
 * list id. The cursor opened in onCreate stays open while the screen lives and is closed in
 * onDestroy. onResume reapplies the background color from settings each time the screen returns.
 */
package com.dravavel.book.publicmenu;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavel.book.adapter.AutoCompleteCursorAdpter;
import com.dravavel.book.adapter.ListAdapter;
import com.dravavel.book.dao.ContentDao;
import com.dravavel.book.model.Content;
import com.dravavel.book.model.ListShow;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Utils;

import java.util.List;

public class SearchActivity extends Activity {

	AutoCompleteTextView actvSearchInput;

	ImageButton ibtnQuery;

	LinearLayout layout;

	/*
	 * (non Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a color changed in SettingActivity applies when the user
		// comes back; Color.parseColor throws if the stored string is not a valid color.
		layout.setBackgroundColor(Color.parseColor(SettingActivity
				.getContentBackColor(this)));
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.main_search);
		layout = (LinearLayout) findViewById(R.id.layout);
		actvSearchInput = (AutoCompleteTextView) findViewById(R.id.actvSearchInput);
		// The adapter keeps this cursor open for suggestions, so it is not closed here; onDestroy
		// closes it.
		Cursor cursor = ContentDao.getInstance().selectAllContentsCursor();
		actvSearchInput.setAdapter(new AutoCompleteCursorAdpter(this, cursor,
				1));
		ibtnQuery = (ImageButton) findViewById(R.id.ibtnQuery);
		ibtnQuery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks that Utils.isFastDoubleClick flags are ignored, so a quick double tap
				// runs the query once.
				if (!Utils.isFastDoubleClick()) {
					// Blank input shows a prompt and returns before any database query.
					if (Utils.isEmpty(actvSearchInput.getText().toString())) {
						Utils.showMsg(SearchActivity.this,
								R.string.please_input_content2);
						return;
					}
					ListView lvSum = (ListView) findViewById(R.id.lvSum);
					List<Content> contents = ContentDao.getInstance()
							.selectContentsByName(
									actvSearchInput.getText().toString());
					ListAdapter listAdapter = new ListAdapter(SearchActivity.this,
							Utils.content2List(contents), Constants.MODE_LIST);
					lvSum.setAdapter(listAdapter);
					// The listener is set again after each query and replaces the previous one, so
					// it always reads from the current results adapter.
					lvSum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							ListShow listShow = (ListShow) parent
									.getItemAtPosition(position);
							// Type rows open ListActivity in list mode. Any other row opens
							// ContentActivity in content mode with its position and the adapter's
							// list id, so that screen can find the item within these results.
							if (listShow.getMode() == Constants.MODE_TYPE) {
								Intent intent = new Intent(SearchActivity.this,
										ListActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable(Constants.VAR_LIST_SHOW,
										listShow);
								intent.putExtra(Constants.VAR_MODE, Constants.MODE_LIST);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								Intent intent = new Intent(SearchActivity.this,
										ContentActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable(Constants.VAR_LIST_SHOW,
										listShow);
								intent.putExtra(Constants.VAR_MODE, Constants.MODE_CONTENT);
								intent.putExtra(Constants.VAR_PARENT_POSITION,
										position);
								intent.putExtra(
										Constants.VAR_LIST_CONTENT_ID,
										((ListAdapter) parent.getAdapter()).getListId());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The cast relies on onCreate having installed an AutoCompleteCursorAdpter; the null
		// checks skip the close when there is no adapter or no cursor.
		if (actvSearchInput.getAdapter() != null && ((AutoCompleteCursorAdpter)actvSearchInput.getAdapter()).getCursor() != null ) {
			((AutoCompleteCursorAdpter)actvSearchInput.getAdapter()).getCursor().close();
		}
		super.onDestroy();
	}
}
