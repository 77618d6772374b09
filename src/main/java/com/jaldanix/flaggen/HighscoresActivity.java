/*
 * Shows the best scores. Each resume rebuilds the layout and reads up to ten rows from the
 * highscores table, ordered by score descending, through the database handle shared by
 * MyApplication. It writes each row's text and score into the matching pair of labels. The next
 * button plays a click sound and returns to the previous screen.
 */
package com.jaldanix.flaggen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class HighscoresActivity extends Activity {

	public static String DB_PATH = Environment.getDataDirectory()
			+ Constants.directory + "databases/";
	public static String DB_NAME = "fry.db";
	public Cursor c;
	SharedPreferences shared_preferences;
	SharedPreferences.Editor shared_preferences_editor;

	
	/**
	 * Set to false on the first tap so the sound and back navigation run only once; onResume does
	 * not set it back.
	 */
	public boolean nextIsClickable = true;
	
	SQLiteDatabase myDB = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shared_preferences = getSharedPreferences("IngenifyPrefs", MODE_PRIVATE); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	
	protected void onResume() {
		super.onResume();
		// Setting the layout on every resume gives fresh labels, so a slot without a row shows the
		// layout's own text rather than a score from an earlier visit.
		setContentView(R.layout.highscores);
		
		
		
		TextView highscoreText1 = (TextView)findViewById(R.id.highscoreText1);
		TextView highscorePoints1 = (TextView)findViewById(R.id.highscorePoints1);
		TextView highscoreText2 = (TextView)findViewById(R.id.highscoreText2);
		TextView highscorePoints2 = (TextView)findViewById(R.id.highscorePoints2);
		TextView highscoreText3 = (TextView)findViewById(R.id.highscoreText3);
		TextView highscorePoints3 = (TextView)findViewById(R.id.highscorePoints3);
		TextView highscoreText4 = (TextView)findViewById(R.id.highscoreText4);
		TextView highscorePoints4 = (TextView)findViewById(R.id.highscorePoints4);
		
		TextView highscoreText5 = (TextView)findViewById(R.id.highscoreText5);
		TextView highscorePoints5 = (TextView)findViewById(R.id.highscorePoints5);
		TextView highscoreText6 = (TextView)findViewById(R.id.highscoreText6);
		TextView highscorePoints6 = (TextView)findViewById(R.id.highscorePoints6);
		TextView highscoreText7 = (TextView)findViewById(R.id.highscoreText7);
		TextView highscorePoints7 = (TextView)findViewById(R.id.highscorePoints7);
		TextView highscoreText8 = (TextView)findViewById(R.id.highscoreText8);
		TextView highscorePoints8 = (TextView)findViewById(R.id.highscorePoints8);
		TextView highscoreText9 = (TextView)findViewById(R.id.highscoreText9);
		TextView highscorePoints9 = (TextView)findViewById(R.id.highscorePoints9);
		TextView highscoreText10 = (TextView)findViewById(R.id.highscoreText10);
		TextView highscorePoints10 = (TextView)findViewById(R.id.highscorePoints10);

		
		// This is the process-wide handle from MyApplication; it is not closed here, only the
		// cursor is.
		myDB = ((MyApplication) this.getApplication()).getMyDB();
		
		// SELECT * returns the table's columns in their stored order; the loop reads index 1 as
		// text and index 2 as an int, and LIMIT 10 matches the ten label pairs.
		c = myDB
				.rawQuery(
						"SELECT * FROM highscores ORDER BY score DESC LIMIT 10",
						null);
				
		// Row i fills slot i+1. For example, with three stored scores, slots 1 to 3 are filled and
		// slots 4 to 10 keep their layout text; an empty table leaves every slot untouched.
		for (int i =0; i<c.getCount();i++) {
			c.moveToPosition(i);
			if (i==0) {
			highscoreText1.setText(c.getString(1));
			highscorePoints1.setText(Integer.toString(c.getInt(2)));
			}
			
			if (i==1) {
			highscoreText2.setText(c.getString(1));
			highscorePoints2.setText(Integer.toString(c.getInt(2)));
			}
			
			if (i==2) {
			highscoreText3.setText(c.getString(1));
			highscorePoints3.setText(Integer.toString(c.getInt(2)));
			}
			
			if (i==3) {
			highscoreText4.setText(c.getString(1));
			highscorePoints4.setText(Integer.toString(c.getInt(2)));
			}
			
			if (i==4) {
				highscoreText5.setText(c.getString(1));
				highscorePoints5.setText(Integer.toString(c.getInt(2)));
			}
			if (i==5) {
				highscoreText6.setText(c.getString(1));
				highscorePoints6.setText(Integer.toString(c.getInt(2)));
			}
			if (i==6) {
				highscoreText7.setText(c.getString(1));
				highscorePoints7.setText(Integer.toString(c.getInt(2)));
			}
			if (i==7) {
				highscoreText8.setText(c.getString(1));
				highscorePoints8.setText(Integer.toString(c.getInt(2)));
			}
			if (i==8) {
				highscoreText9.setText(c.getString(1));
				highscorePoints9.setText(Integer.toString(c.getInt(2)));
			}
			if (i==9) {
				highscoreText10.setText(c.getString(1));
				highscorePoints10.setText(Integer.toString(c.getInt(2)));
			}
			
			
			
			
			
		}
		// Closed before returning, because the cursor field is reassigned on the next resume.
		c.close();

	}

	public void nextClicked(View v) {
		if (nextIsClickable) {
			nextIsClickable = false;
			// The player releases itself on completion, so the sound can finish after this screen
			// is left.
			MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.next);
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
			// Goes back to the activity that started this one; when that is MenuActivity, its
			// onResume re-enables its buttons.
			onBackPressed();
		}
	}
}
