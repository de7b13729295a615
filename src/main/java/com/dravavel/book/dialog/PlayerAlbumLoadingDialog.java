/*
 * Runs once as a background task. The progress dialog appears on the UI thread before the work,
 * the playlist is built off that thread, and the dialog is dismissed before either the failure
 * toast or the player screen appears.
 */
package com.dravavel.book.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dravavel.book.model.Album;
import com.dravavel.book.model.Playlist;
import com.dravavel.book.publicmenu.PlayListActivity;
import com.dravavel.book.util.Utils;

/**
 * 显示读取中的进度条, 由专辑生成播放列表后打开播放画面; 失败时显示失败信息
 */
public class PlayerAlbumLoadingDialog extends AsyncTask<Album, Void, Playlist> {
	private Activity mActivity;
	private int mLoadingMsg;
	private int mFailMsg;
	private ProgressDialog mProgressDialog;

	/**
	 * Both message arguments are string resource ids, resolved only when the dialog and the toast
	 * are shown.
	 */
	public PlayerAlbumLoadingDialog(Activity activity, int loadingMsg, int failMsg) {
		this.mActivity = activity;
		this.mLoadingMsg = loadingMsg;
		this.mFailMsg = failMsg;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getText(mLoadingMsg), true);
	}

	@Override
	protected Playlist doInBackground(Album... params) {
		Album album = params[0];
		// Only the first argument is read; a missing album or one with a null or empty track array
		// yields null, which onPostExecute turns into the failure message.
		if (album == null || album.getTracks() == null || album.getTracks().length == 0) {
			return null;
		}
		Playlist playlist = new Playlist();
		playlist.addTracks(album);
		return playlist;
	}

	@Override
	protected void onPostExecute(Playlist playlist) {
		mProgressDialog.dismiss();
		if (playlist == null) {
			Utils.showMsg(mActivity, mFailMsg);
		} else {
			PlayListActivity.launch(mActivity, playlist);
		}
	}
}
