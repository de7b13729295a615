/*
 * Shows one level of a category tree, or a search result, as a list, and picks what to load from
 * the mode extra of the starting intent. For a grid cell or a type row it lists the child types
 * when any exist and otherwise the contents filed under that type; for a search it lists contents
 * matched by name. Tapping a type row starts another instance of this activity one level deeper,
 * while tapping a content row opens ContentActivity. The mode and the GridShow or ListShow kept in
 * fields are reused by onResume to rebuild the same list when display settings change.
 */
package com.dravavel.book.publicmenu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravavel.book.adapter.ListAdapter;
import com.dravavel.book.dao.ContentDao;
import com.dravavel.book.dao.TypeDao;
import com.dravavel.book.log.Logger;
import com.dravavel.book.model.Content;
import com.dravavel.book.model.GridShow;
import com.dravavel.book.model.ListShow;
import com.dravavel.book.model.SearchShow;
import com.dravavel.book.model.Type;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Utils;

import java.util.List;

/**
 * 列表展示
 * 
 * 
 */
public class ListActivity extends TTSActivity {
	private static final Logger logger = Logger.getLogger(ListActivity.class);

	private RelativeLayout layout;

	private ListView lvSum;
	/**
	 * Set once in onCreate; only the field matching it, gridShow for MODE_GRID and listShow for
	 * MODE_LIST, is filled, so onResume must test the mode before reading either.
	 */
	private int mode;

	private GridShow gridShow;
	private ListShow listShow;

	@Override
	protected void onResume() {
		super.onResume();
		layout.setBackgroundColor(Color.parseColor(SettingActivity
				.getContentBackColor(this)));
		// The list is rebuilt only when font size or colour differ from the settings, so
		// returning without a settings change keeps the current adapter.
		if (lvSum.getAdapter() instanceof ListAdapter) {
			// This is reached only when an adapter is set; onCreate sets none when a MODE_LIST row
			// in MODE_CONTENT arrives, and then onResume changes nothing but the background.
			if (SettingActivity.getContentFontSize(this) != ((ListAdapter) lvSum
					.getAdapter()).getTextSize()
					|| !SettingActivity.getChineseFontColor(this).equals(
							((ListAdapter) lvSum.getAdapter()).getTextColor())) {

				// A type with children reloads its sub-types, any other its contents; MODE_SEARCH
				// is never rebuilt.
				if (mode == Constants.MODE_GRID && TypeDao.getInstance().checkExistChildrenByTypeId(gridShow.getId())) {
					lvSum.setAdapter(new ListAdapter(ListActivity.this, Utils.type2List(TypeDao
							.getInstance().selectChildrenNodesByTypeId(gridShow.getId())), Constants.MODE_LIST));
				} else if (mode == Constants.MODE_LIST && TypeDao.getInstance().checkExistChildrenByTypeId(listShow.getId())) {
					lvSum.setAdapter(new ListAdapter(ListActivity.this, Utils.type2List(TypeDao
							.getInstance().selectChildrenNodesByTypeId(listShow.getId())), Constants.MODE_LIST));
				} else if (mode == Constants.MODE_GRID) {
					// Repeats the content query onCreate ran for a grid cell without child types,
					// giving a fresh adapter built from the same query.
					List<Content> listContent = ContentDao.getInstance()
							.selectContentsByTypeId(gridShow.getId());
					ListAdapter listAdapter = new ListAdapter(ListActivity.this,
							Utils.content2List(listContent), Constants.MODE_LIST);
					lvSum.setAdapter(listAdapter);
				} else if (mode == Constants.MODE_LIST) {
					List<Content> listContent = ContentDao.getInstance()
							.selectContentsByTypeId(listShow.getId());
					ListAdapter listAdapter = new ListAdapter(ListActivity.this,
							Utils.content2List(listContent), Constants.MODE_LIST);
					lvSum.setAdapter(listAdapter);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_list);
		checkTTS();
		layout = (RelativeLayout) findViewById(R.id.layout);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvSum = (ListView) findViewById(R.id.lvSum);

		Intent intent = getIntent();
		// A missing mode extra falls back to MODE_GRID, which then expects a GridShow extra;
		// HomeActivity sends one.
		mode = intent.getIntExtra(Constants.VAR_MODE, Constants.MODE_GRID);
		TextView textView = (TextView) findViewById(R.id.tvTitle);

		// start and end bracket the data loading and adapter setup; their difference in
		// milliseconds is logged at the end of onCreate.
		long start = System.currentTimeMillis();
		if (mode == Constants.MODE_GRID) {
			gridShow = (GridShow) intent.getSerializableExtra(Constants.VAR_GRID_SHOW);
			textView.setText(gridShow.getName());

			if (TypeDao.getInstance().checkExistChildrenByTypeId(
					gridShow.getId())) {
				List<Type> listType = TypeDao.getInstance()
						.selectChildrenNodesByTypeId(gridShow.getId());
				ListAdapter listAdapter = new ListAdapter(this, Utils
						.type2List(listType), Constants.MODE_LIST);
				lvSum.setAdapter(listAdapter);
			} else {
				List<Content> listContent = ContentDao.getInstance()
						.selectContentsByTypeId(gridShow.getId());
				ListAdapter listAdapter = new ListAdapter(this, Utils
						.content2List(listContent), Constants.MODE_LIST);
				lvSum.setAdapter(listAdapter);
			}
		} else if (mode == Constants.MODE_LIST) {
			listShow = (ListShow) intent.getSerializableExtra(Constants.VAR_LIST_SHOW);
			textView.setText(listShow.getName());

			// The tap handler below sends MODE_LIST only for rows whose mode is MODE_TYPE, so this
			// is the branch such rows take.
			if (listShow.getMode() == Constants.MODE_TYPE) {
				if (TypeDao.getInstance().checkExistChildrenByTypeId(
						listShow.getId())) {
					List<Type> listType = TypeDao.getInstance()
							.selectChildrenNodesByTypeId(listShow.getId());
					ListAdapter listAdapter = new ListAdapter(this, Utils
							.type2List(listType), Constants.MODE_LIST);
					lvSum.setAdapter(listAdapter);
				} else {
					List<Content> listContent = ContentDao.getInstance()
							.selectContentsByTypeId(listShow.getId());
					ListAdapter listAdapter = new ListAdapter(this, Utils
							.content2List(listContent), Constants.MODE_LIST);
					lvSum.setAdapter(listAdapter);
				}
			} else if (listShow.getMode() == Constants.MODE_CONTENT) {
				// A content row here is logged as an error and no adapter is set, leaving the list
				// empty.
				logger
						.error("listShow.getMode() == Constants.MODE_CONTENT");
			}
		} else if (mode == Constants.MODE_SEARCH) {
			SearchShow searchShow = (SearchShow) intent
					.getSerializableExtra(Constants.VAR_SEARCH_SHOW);

			textView.setText(searchShow.getTitle());
			// Search results are content rows queried by the name carried in the SearchShow; its
			// title only labels the screen.
			List<Content> listContent = ContentDao.getInstance()
					.selectContentsByName(searchShow.getName());
			ListAdapter listAdapter = new ListAdapter(this, Utils
					.content2List(listContent), Constants.MODE_LIST);
			lvSum.setAdapter(listAdapter);
		}

		lvSum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are ListShow values from Utils.type2List or Utils.content2List; their mode
				// decides whether to go one level deeper or open the content.
				ListShow listShow = (ListShow) parent
						.getItemAtPosition(position);
				if (listShow.getMode() == Constants.MODE_TYPE) {
					Intent intent = new Intent(ListActivity.this,
							ListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Constants.VAR_LIST_SHOW, listShow);
					intent.putExtra(Constants.VAR_MODE, Constants.MODE_LIST);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ListActivity.this,
							ContentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Constants.VAR_LIST_SHOW, listShow);
					intent.putExtra(Constants.VAR_MODE, Constants.MODE_CONTENT);
					// The tapped position and the adapter's id list let ContentActivity locate the
					// chosen item within the ids of the whole list.
					intent.putExtra(Constants.VAR_PARENT_POSITION, position);
					intent.putExtra(Constants.VAR_LIST_CONTENT_ID, ((ListAdapter) parent
							.getAdapter()).getListId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		long end = System.currentTimeMillis();
		logger.info("consumption=" + (end - start));
	}
}
