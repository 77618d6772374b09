package com.jaldanix.flaggen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Drives the app as a user would. Robolectric's MediaPlayer needs to be told what a sound holds
 * before MediaPlayer.create answers with a player.
 */
public abstract class AppHost {

	static final int[] ANSWERS = { R.id.answerA, R.id.answerB, R.id.answerC, R.id.answerD };

	@Before
	public void hostPlaysSounds() {
		// Runs before each test. Without it, create gives no player, and nextClicked fails on the
		// next call.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
	}

	/**
	 * Reads the first column of the first row, so the query must return a row. It uses the
	 * application's connection, so it sees what the screens wrote.
	 */
	static int queryInt(String sql, String... args) {
		Cursor cursor = ((MyApplication) RuntimeEnvironment.getApplication()).getMyDB().rawQuery(sql, args);
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		return value;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("IngenifyPrefs", Context.MODE_PRIVATE);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the button of the screen that says exactly this word. */
	static void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any text that contains the word, ignoring case, so the next
		// line keeps only exact matches.
		activity.findViewById(android.R.id.content).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(view -> !((TextView) view).getText().toString().equals(word));
		assertEquals(word, 1, found.size());
		found.get(0).performClick();
	}

	/** Starts the activity that the given one has just asked for, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each start can be followed
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static QuestionActivity newGame(MenuActivity menu) {
		menu.findViewById(R.id.buttonNewGame).performClick();
		return follow(menu, QuestionActivity.class);
	}

	/** The shown question's column, read from the same cursor the screen uses. */
	static int shown(QuestionActivity question, int column) {
		return question.c.getInt(column);
	}

	static void answer(QuestionActivity question, boolean right) {
		// Column 8 numbers the right answer 1 to 4. For a wrong tap, correct % 4 picks the next
		// button and wraps: 2 gives answerC, 4 gives answerA.
		int correct = shown(question, 8);
		question.findViewById(ANSWERS[right ? correct - 1 : correct % 4]).performClick();
		// Waits past all three animation lengths plus a second, so every delayed step of the
		// answer has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.animationShort + Constants.animationMiddle + Constants.animationLong + 1000));
	}

	static Activity answerAndNext(QuestionActivity question, boolean right) {
		answer(question, right);
		question.findViewById(R.id.next).performClick();
		// Only peeks, so follow can still take the intent after the target has chosen the screen
		// type.
		Intent intent = shadowOf(question).peekNextStartedActivity();
		return intent.getComponent().getClassName().equals(EvaluationActivity.class.getName())
				? follow(question, EvaluationActivity.class) : follow(question, QuestionActivity.class);
	}
}
