/*
 * Shows a help screen whose single button opens a feedback dialog; confirming the dialog hands a
 * prepared email to whichever sending app the user picks from a chooser. The background is
 * reapplied from the saved setting on each resume, and the layout field read there is set in
 * onCreate, which Android runs before onResume.
 */
package com.dravavel.book.publicmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class HelpActivity extends Activity {
	LinearLayout layout;

	@Override
	protected void onResume() {
		super.onResume();
		// The colour is read again on every resume rather than once, so a colour changed in the
		// settings screen shows when the user comes back.
		layout.setBackgroundColor(Color.parseColor(SettingActivity
				.getContentBackColor(this)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		layout = (LinearLayout) findViewById(R.id.layout);

		Button sendMsg = (Button) findViewById(R.id.sendMsg);
		// The label joins three string resources with no separator; the dialog title and mail
		// subject below use the same name-and-version prefix.
		sendMsg.setText(getString(R.string.app_name) + getString(R.string.app_version)
				+ getString(R.string.suggest));
		sendMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contact();

			}
		});
	}

	/**
	 * Builds and shows the feedback dialog.
	 */
	private void contact() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(
				HelpActivity.this);
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialogLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.help_contect_input, null);
		dialog.setView(dialogLayout);
		dialog.setTitle(getString(R.string.app_name) + getString(R.string.app_version)
				+ getString(R.string.suggest_title));

		final EditText editTextContent = (EditText) dialogLayout
				.findViewById(R.id.editTextContect);
		dialog.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						String[] tos = { getText(R.string.mail_addr)
								.toString() };
						intent.putExtra(Intent.EXTRA_EMAIL, tos);
						// The typed text is read when the confirm button is pressed, not when the
						// dialog is built, so the mail carries what the user entered.
						intent.putExtra(Intent.EXTRA_TEXT, editTextContent
								.getText());
						intent.putExtra(Intent.EXTRA_SUBJECT,
								getString(R.string.app_name) + getString(R.string.app_version)
										+ getString(R.string.suggest_title));
						// The message/rfc822 type narrows the chooser to apps that handle email.
						intent.setType("message/rfc822");

						startActivity(Intent.createChooser(intent,
								getText(R.string.send)));
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.show();
	}
}
