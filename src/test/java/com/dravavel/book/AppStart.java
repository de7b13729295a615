package com.dravavel.book;

import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravavel.book.publicmenu.AioBookActivity;
import com.dravavel.book.publicmenu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as the launcher would and prints the screen it shows: the
 * bottom tab labels and the home grid's names. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		// Host.launch returns only after the five tabs exist, so the radio group and the home
		// tab's activity are both in place.
		AioBookActivity activity = Host.launch();
		StringBuilder sb = new StringBuilder("Tabs:");
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.main_tab);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			sb.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append("]");
		}
		sb.append("\nHome:");
		// The grid belongs to the tab's child activity, so it is looked up there and not in
		// AioBookActivity's own views.
		GridView grid = (GridView) activity.getLocalActivityManager().getCurrentActivity().findViewById(R.id.gvSum);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			sb.append(" [").append(((TextView) Host.row(grid, i).findViewById(R.id.tvName)).getText()).append("]");
		}
		System.out.println(sb);
	}
}
