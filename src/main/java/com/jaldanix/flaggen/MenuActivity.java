/*
 * Runs the main menu. On creation it makes sure the bundled question database is in the app's
 * database directory. On first run it copies the asset there. On later runs it copies the asset to
 * temp.db and merges it into the live database on a background thread, but only when their
 * question counts differ. Each later resume may show a rating dialog, paced by timestamps in the
 * IngenifyPrefs preferences, and fills two statistic labels from the questions table. All database
 * access goes through the single handle from MyApplication.
 */
package com.jaldanix.flaggen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MenuActivity extends Activity {

	public static String DB_PATH = Environment.getDataDirectory()
			+ Constants.directory + "databases/";
	public static String DB_NAME = "fry.db";
	/**
	 * Scratch copy of the asset, used only for the update comparison; it is opened by name with
	 * openOrCreateDatabase, so it sits beside fry.db in DB_PATH.
	 */
	public static String DB_TEMP = "temp.db";
	/**
	 * Count cursors used in onCreate; onResume reuses c for its statistic queries.
	 */
	public Cursor c;
	public Cursor t;
	SharedPreferences shared_preferences;
	SharedPreferences.Editor shared_preferences_editor;

	public boolean highscoresIsClickable = true;
	public boolean newGameIsClickable = true;
	/**
	 * Stays true until the first onPause, so the timing and rating logic in onResume is skipped on
	 * the first display after the activity is created.
	 */
	public boolean firstStart = true;

	SQLiteDatabase myDB = null;
	SQLiteDatabase tempDB = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The copies must land where MyApplication's openOrCreateDatabase looks for them.
		DB_PATH = getDatabasePath(DB_NAME).getParent() + "/";

		// An IOException from the asset or file streams stops the rest of the setup and is only
		// printed; onResume fetches myDB again either way.
		try {
			// copy database file
			String myPath = DB_PATH + DB_NAME;
			InputStream myInput;

			File databaseFile = new File(myPath);
			// First run: there is no live database yet, so the asset is copied into place as is
			// and no merge is needed.
			if (!databaseFile.exists()) {

				// create directory if not exists
				File databaseDir = new File(DB_PATH);
				// The result is ignored; if the directory is still missing, the FileOutputStream
				// below throws an IOException.
				databaseDir.mkdirs();

				// open the input File, which is in the assets folder
				myInput = this.getAssets().open(DB_NAME);

				// Path to the db to be created
				String outFileName = DB_PATH + DB_NAME;

				// open the empty db as the outputStream
				OutputStream myOutput = new FileOutputStream(outFileName);

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, which ends the loop. For example, a 2500-byte
				// asset is written as 1024, 1024 and 452 bytes.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myOutput.flush();
				myOutput.close();
				myInput.close();

				// Opened only after the copy is closed, so MyApplication's openOrCreateDatabase
				// finds the full file instead of creating an empty one.
				myDB = ((MyApplication) this.getApplication()).getMyDB();
			} else {

				// Later runs: the asset is copied to temp.db each time, overwriting the previous
				// scratch copy, so it can be compared with the live data.
				myInput = this.getAssets().open(DB_NAME);

				// Path to the temporary db file
				String outFileName = DB_PATH + DB_TEMP;

				// open the temporary db as the outputStream
				OutputStream myOutput = new FileOutputStream(outFileName);

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myOutput.flush();
				myOutput.close();
				myInput.close();
				// Opening by name resolves to the same directory DB_PATH was set to, so this is
				// the file just written.
				tempDB = openOrCreateDatabase("temp.db", MODE_PRIVATE, null);
				// compare current db to asset db and update

				myDB = ((MyApplication) this.getApplication()).getMyDB();

				c = myDB.rawQuery("SELECT COUNT(id) AS count_id FROM questions",
						null);
				t = tempDB
						.rawQuery("SELECT COUNT(id) AS count_id FROM questions",
								null);
				c.moveToFirst();
				t.moveToFirst();
				// COUNT returns one row, so the moveToFirst calls above land on it. Only a
				// difference in row count starts the merge: 250 live and 260 asset questions
				// trigger it, while 250 and 250 leave the live table unchanged.
				if (c.getInt(0) != t.getInt(0)) {

					// The merge runs off the UI thread. onCreate goes on and closes its count
					// cursors, and the thread closes tempDB when it ends.
					new Thread(new Runnable() {
						public void run() {

							// The merge keeps its own cursors, so onResume's queries on the fields
							// cannot swap them under it.
							Cursor c, t;
							try {
								
									
									// for each question, check if it exists (-> update) or insert a new one; remove not existing questions
									// from current db
									
									ContentValues cv = new ContentValues();
									String whereClause = "id=?";
									String[] whereArgs = new String[1];

									// Disables sync waits for the bulk writes; the finally block
									// restores NORMAL whatever happens.
									myDB.execSQL("PRAGMA synchronous=OFF");
									// One transaction, so an error rolls the whole merge back.
									myDB.beginTransaction();
									
									t = tempDB
											.rawQuery("SELECT * FROM questions",
													null);
									t.moveToFirst();

									// Upsert pass: each asset row is matched by id and either
									// updates or inserts into the live table.
									int countRows = t.getCount();
									for (int i = 0; i < countRows; i++) {

										// Only columns 0 to 9 are copied, so an update replaces
										// the question content but keeps the live row's
										// countCorrectAnswers and countTotalAnswers that onResume
										// sums.
										cv.put("id", t.getInt(0));
										cv.put("category", t.getInt(1));
										cv.put("level", t.getInt(2));
										cv.put("question", t.getString(3));
										cv.put("answerA", t.getString(4));
										cv.put("answerB", t.getString(5));
										cv.put("answerC", t.getString(6));
										cv.put("answerD", t.getString(7));
										cv.put("correct", t.getInt(8));
										cv.put("explanation", t.getString(9));
										
										Integer tempId = t.getInt(0); // temporary saving of the id field for the where clause of the update function
										whereArgs[0] = tempId.toString(); 
										
										c = myDB
												.rawQuery(
														"SELECT * FROM questions WHERE id = "
																+ tempId, null);

										// Zero rows means the asset question is new to the live
										// table.
										if (c.getCount() == 0) {
											// insert new question
											myDB.insert("questions", null, cv);
										} else {

											// update existing question

											myDB.update("questions", cv,
													whereClause, whereArgs);
											
										}
										c.close();
										cv.clear();
										t.moveToNext();
									}
									t.close();

									// Delete pass: each live question whose id is absent from the
									// asset is removed. For example, live ids 1, 2, 5 against
									// asset ids 1, 2, 3 delete 5, while 3 was already inserted by
									// the pass above.
									c = myDB.rawQuery("SELECT * FROM questions",
											null);
									c.moveToFirst();

									for (int i = 0; i < c.getCount(); i++) {
										Integer tempId = c.getInt(0);
										t = tempDB
												.rawQuery(
														"SELECT id FROM questions WHERE id = "
																+ tempId, null);
										if (t.getCount() == 0) {
											// remove question, not available in
											// new db version
											whereArgs[0] = tempId.toString();
											myDB.delete("questions",
													whereClause, whereArgs);
										}
										t.close();
										c.moveToNext();
									}
									c.close();
									// Reached only after both passes finish; without it,
									// endTransaction below discards every change.
									myDB.setTransactionSuccessful();

								} catch (SQLException sqle) {
									// The return still runs the finally block, so the transaction
									// ends and tempDB is closed.
									return;
								} finally {
									myDB.endTransaction();
									myDB.execSQL("PRAGMA synchronous=NORMAL");
									tempDB.close();
								}
							
						}
					}).start();
				} else {
					// The counts match, so the scratch database is not needed; it is closed here
					// because no merge thread will close it.
					tempDB.close();
				}
				// Closes the two count cursors on both paths.
				c.close();
				t.close();
				
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		firstStart = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the buttons that were disabled on tap, so coming back from a game or the
		// highscores screen makes them work again.
		highscoresIsClickable = true;
		newGameIsClickable = true;
		setContentView(R.layout.menu);
		shared_preferences = getSharedPreferences("IngenifyPrefs",
				MODE_PRIVATE);
		// On the first resume after creation nothing is timed or shown; firstStart becomes false
		// in onPause.
		if (firstStart == true) {

		} else {
			// CODE BELOW ONLY OUTSIDE FIRST START
			Long date_LastLaunch = shared_preferences.getLong("lastLaunch", 0);
			// Timestamps are in milliseconds, so the window is 120000 ms. A resume at least that
			// long after lastLaunch, or any resume while lastLaunch is still the default 0, stores
			// the current time as lastLaunch and shows no dialog.
			if (System.currentTimeMillis() >= date_LastLaunch
					+ Constants.timeBetweenFullscreenAds * 1000) {
				date_LastLaunch = System.currentTimeMillis();
				shared_preferences_editor = shared_preferences.edit();
				shared_preferences_editor.putLong("lastLaunch",
						date_LastLaunch);
				shared_preferences_editor.commit();

			} else {

				// Inside the window, the rating dialog is considered. Both timestamps default to
				// 0, which means never.
				Long date_LastRateAppRequest = shared_preferences.getLong(
						"lastRateAppRequest", 0);
				Long neverAskAgain = shared_preferences.getLong("neverAskAgain",
						0);
				// show option to rate app
				boolean notDirectlyAfterAd;
				// Requires at least 8000 ms since lastLaunch. For example, with lastLaunch at
				// 100000, a resume at 105000 fails this test and one at 110000 passes.
				if (System.currentTimeMillis() >= date_LastLaunch + 8000) {
					notDirectlyAfterAd = true;
				} else {
					notDirectlyAfterAd = false;
				}
				boolean notAskedLast8Hours;
				// 28800000 ms is 8 hours, the minimum gap between two rating requests.
				if (System.currentTimeMillis() >= date_LastRateAppRequest + 28800000) {
					notAskedLast8Hours = true;
				} else {
					notAskedLast8Hours = false;
				}

				boolean askAllowed;
				// Only the positive and negative buttons set this to 1, and nothing here resets
				// it, so either choice stops the dialog for good.
				if (neverAskAgain == 0) {
					askAllowed = true;
				} else {
					askAllowed = false;
				}

				// All three conditions must hold. The request time is stored before the dialog
				// shows, so even the neutral button starts a new 8-hour wait.
				if (notDirectlyAfterAd == true && notAskedLast8Hours == true
						&& askAllowed == true) {
					// show dialog
					shared_preferences_editor = shared_preferences.edit();
					shared_preferences_editor.putLong(
							"lastRateAppRequest",
							System.currentTimeMillis());
					shared_preferences_editor.commit();

					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("Bewertung");
					alert.setMessage("Wenn dir die App gefällt, dann nimm dir bitte einen Moment Zeit um sie zu bewerten.");

					// Besides stopping future requests, this opens Constants.marketURL with
					// ACTION_VIEW.
					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									shared_preferences_editor = shared_preferences
											.edit();
									shared_preferences_editor.putLong(
											"neverAskAgain", 1);
									shared_preferences_editor.commit();
									startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(Constants.marketURL)));

								}
							});

					alert.setNeutralButton("Später",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Canceled.
								}
							});

					alert.setNegativeButton("Nein",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									shared_preferences_editor = shared_preferences
											.edit();
									shared_preferences_editor.putLong(
											"neverAskAgain", 1);
									shared_preferences_editor.commit();
								}
							});

					// Not cancelable, so the dialog closes only through one of its three buttons.
					alert.setCancelable(false);
					alert.show();
				} else {

				}

			}
		}

		TextView statCorrectQuestions = (TextView) findViewById(R.id.statCorrectQuestions);
		TextView statTotalQuestions = (TextView) findViewById(R.id.statTotalQuestions);

		// Fetched again because onCreate leaves the field null if an IOException hits before its
		// own fetch.
		myDB = ((MyApplication) this.getApplication()).getMyDB();
		
		// These defaults remain only if a query returns no row.
		int countCorrectQuestions = 0;
		int countQuestions = 1;
		int countCorrectAnswers = 0;
		int countTotalAnswers = 1;
		
		// Counts the questions answered correctly at least once, shown over the total number of
		// questions. For example, per-question correct counts 2, 0 and 1 give 2/3.
		c = myDB
				.rawQuery(
						"SELECT SUM(CASE WHEN countCorrectAnswers > 0 THEN 1 ELSE 0 END) AS sum_countCorrectQuestions FROM questions",
						null);

		if (c.getCount() > 0) {
			c.moveToFirst();
			countCorrectQuestions = c.getInt(0);
		}
		c.close();

		c = myDB.rawQuery(
				"SELECT COUNT(id) AS count_id FROM questions", null);

		if (c.getCount() > 0) {
			c.moveToFirst();
			countQuestions = c.getInt(0);
		}
		c.close();

		// Counts total correct answers over total answers. For example, correct counts 2, 0, 1
		// with total counts 3, 1, 1 give 3/5.
		c = myDB
				.rawQuery(
						"SELECT SUM(countCorrectAnswers) AS sum_countCorrectQuestions FROM questions",
						null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			countCorrectAnswers = c.getInt(0);
		}
		c.close();

		c = myDB
				.rawQuery(
						"SELECT SUM(countTotalAnswers) AS sum_countTotalAnswers FROM questions",
						null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			countTotalAnswers = c.getInt(0);
		}
		c.close();

		statCorrectQuestions.setText(countCorrectQuestions + "/" + countQuestions);
		statTotalQuestions.setText(countCorrectAnswers + "/" + countTotalAnswers);
	}

	/**
	 * Starts a new game by storing 0 points and 1 under the questions key before launching
	 * QuestionActivity. newGameIsClickable blocks repeated taps until the next onResume.
	 */
	public void newGameClicked(View view) {
		try {
			if (newGameIsClickable == false) {
				return;
			}
		} catch (Exception e) {
		}
		newGameIsClickable = false;
		shared_preferences_editor = shared_preferences
				.edit();
		shared_preferences_editor.putInt(
				getString(R.string.shared_preferences_points), 0);
		shared_preferences_editor.putInt(
				getString(R.string.shared_preferences_questions), 1);

		shared_preferences_editor.commit();

		Intent myIntent = new Intent(this, QuestionActivity.class);
		startActivity(myIntent);
		// The click-sound player releases itself when playback completes.
		MediaPlayer mp = MediaPlayer.create(getBaseContext(),
				R.raw.next);
		mp.setOnCompletionListener(MediaPlayer::release);
		mp.start();
	}

	/**
	 * Uses the same single-tap guard as newGameClicked, reset in onResume.
	 */
	public void highscoresClicked(View view) {
		if (highscoresIsClickable == true) {
			highscoresIsClickable = false;
			Intent myIntent = new Intent(this, HighscoresActivity.class);
			startActivity(myIntent);
			MediaPlayer mp = MediaPlayer.create(getBaseContext(),
					R.raw.next);
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
	}

	/**
	 * Each of these link handlers opens one Constants URI with ACTION_VIEW and has no tap guard.
	 */
	public void openStadt(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Constants.stadtURI));
		startActivity(intent);
	}

	public void openPromi(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Constants.promiURI));
		startActivity(intent);
	}

	public void openWahrFalsch(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Constants.wahrfalschURI));
		startActivity(intent);
	}

	public void openFlaggen(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Constants.flaggenURI));
		startActivity(intent);
	}

	public void openFussball(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Constants.fussballURI));
		startActivity(intent);
	}

	public void openQuizMitErklaerungen(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Constants.quizURI));
		startActivity(intent);
	}

	public void openFilm(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Constants.filmURI));
		startActivity(intent);
	}
	
	public void openFilmquiz(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Constants.filmquizURI));
		startActivity(intent);
	}
	
	public void openTVSerienquiz(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Constants.tvquizURI));
		startActivity(intent);
	}
	
	public void openHauptstadt(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Constants.hauptstadtURI));
		startActivity(intent);
	}
	
	/**
	 * The link comes from a string resource; the value "no" means there is no link, so the tap
	 * does nothing.
	 */
	public void openPrivacyPolicy(View view) {
		String privacyPolicyLink = getResources().getString(R.string.privacy_policy_link);
		if (privacyPolicyLink != null) {
			if (privacyPolicyLink.equals("no")) {
				
			}
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(privacyPolicyLink));
				startActivity(intent);
			}
		}
	}
	
	
	/**
	 * Follows the same rule as openPrivacyPolicy, using the impressum_link resource.
	 */
	public void openImpressum(View view) {
		String impressumLink = getResources().getString(R.string.impressum_link);
		if (impressumLink != null) {
			if (impressumLink.equals("no")) {
				
			}
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(impressumLink));
				startActivity(intent);
			}
		}
	}
}
