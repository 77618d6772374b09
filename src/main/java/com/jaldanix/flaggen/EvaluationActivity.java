package com.jaldanix.flaggen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * End of a game: shows the points and, when they make the ten best, asks for a name to save them
 * under.
 */
public class EvaluationActivity extends Activity {

	public Cursor c;
	SharedPreferences shared_preferences;

	public boolean nextIsClickable = true;

	SQLiteDatabase myDB = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same preferences file that AppHost.prefs() opens; the points key is only read if
		// both sides use this name.
		shared_preferences = getSharedPreferences("IngenifyPrefs", MODE_PRIVATE);
		setContentView(R.layout.evaluation);

		// QuestionActivity leaves the points of the whole game in this preference.
		final int currentPoints = shared_preferences.getInt(getString(R.string.shared_preferences_points), 0);
		TextView pointsCount = (TextView)findViewById(R.id.pointsCount);
		pointsCount.setText(Integer.toString(currentPoints));

		// Shares the single connection held by the application rather than opening its own.
		myDB = ((MyApplication) this.getApplication()).getMyDB();

		// The points make the list while fewer than ten scores are saved, or when they beat the
		// tenth best.
		c = myDB.rawQuery("SELECT score FROM highscores ORDER BY score DESC LIMIT 10", null);
		// The rows come highest first, so after moveToLast the cursor sits on the tenth best.
		boolean newHighscore = c.getCount() < 10;
		if (!newHighscore) {
			c.moveToLast();
			// The comparison is strict, so a tie does not make the list: with a tenth best of 10,
			// ten points ask for no name but eleven do.
			newHighscore = currentPoints > c.getInt(0);
		}
		// Closed before the dialog is shown; the field keeps the closed cursor.
		c.close();

		if (newHighscore) {
			final EditText input = new EditText(this);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.new_highscore_title);
			alert.setMessage(R.string.new_highscore_please_insert_name);
			alert.setView(input);

			alert.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							ContentValues cv = new ContentValues();
							// The name is stored as typed, empty text included.
							cv.put("name", input.getText().toString());
							cv.put("score", currentPoints);
							// Nothing removes older rows, so the table can grow past ten; only the
							// LIMIT in the queries keeps the list to ten.
							myDB.insert("highscores", null, cv);
						}
					});

			alert.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});
			alert.show();
		}
	}

	/**
	 * Returns to the menu, which lies below this screen; the flag blocks a second tap.
	 */
	public void nextClicked(View v) {
		if (nextIsClickable) {
			// Cleared before the sound starts and never set again, so taps during the sound or the
			// exit do nothing.
			nextIsClickable = false;
			MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.next);
			// The player is released once the sound ends, even though the screen has already been
			// left.
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
			onBackPressed();
		}
	}
}
