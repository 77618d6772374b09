/*
 * Plays whole games through the real screens, from the menu through twelve questions to the
 * evaluation, and checks what the evaluation saves: the named score on OK, nothing on cancel, and
 * a name prompt only when the points reach the ten best. The later tests write scores and the
 * points preference directly to build each case.
 */
package com.jaldanix.flaggen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EndOfGameTest extends AppHost {

	/** Plays a whole game from the menu, the first question wrong and the rest right. */
	static EvaluationActivity playGame(MenuActivity menu) {
		// Only the first answer is wrong, so a game ends at 290: three questions on each of levels
		// 1 to 4 at level times ten give 300, minus 10 for the missed level-1 question.
		Activity screen = answerAndNext(newGame(menu), false);
		while (screen instanceof QuestionActivity) {
			screen = answerAndNext((QuestionActivity) screen, true);
		}
		return (EvaluationActivity) screen;
	}

	static void answerNameDialog(String name, int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.new_highscore_title),
				shadowOf(dialog).getTitle().toString());
		((EditText) ((ShadowAlertDialog) shadowOf(dialog)).getView()).setText(name);
		// The OK listener stores the text of the field set just above; Cancel's listener does
		// nothing.
		dialog.getButton(button).performClick();
		// Idling the main looper runs what the click left queued before the caller reads the
		// database.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lastQuestionLeadsToEvaluationThatSavesTheNamedScore() {
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		EvaluationActivity evaluation = playGame(menu.get());

		// the first level-1 question missed: 300 - 10
		assertEquals("290", text(evaluation, R.id.pointsCount));
		answerNameDialog("Anna", AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, queryInt("SELECT COUNT(*) FROM highscores WHERE name = ? AND score = 290", "Anna"));

		// Next finishes the evaluation; pausing and resuming the menu below it reads the
		// statistics again: 11 of the 20 questions answered right, and 11 right of 12 answers.
		evaluation.findViewById(R.id.next).performClick();
		assertTrue(evaluation.isFinishing());
		menu.pause().resume();
		assertEquals("11/20", text(menu.get(), R.id.statCorrectQuestions));
		assertEquals("11/12", text(menu.get(), R.id.statTotalQuestions));
	}

	@Test
	public void cancelSavesNothing() {
		playGame(Robolectric.setupActivity(MenuActivity.class));
		answerNameDialog("Bernd", AlertDialog.BUTTON_NEGATIVE);
		// With an empty table fewer than ten scores are saved, so the prompt shows, yet cancelling
		// inserts no row.
		assertEquals(0, queryInt("SELECT COUNT(*) FROM highscores"));
	}

	static void saveScores(int... scores) {
		SQLiteDatabase db = ((MyApplication) RuntimeEnvironment.getApplication()).getMyDB();
		for (int score : scores) {
			db.execSQL("INSERT INTO highscores (name, score) VALUES (?, ?)", new Object[] { "P" + score, score });
		}
	}

	@Test
	public void onlyPointsAboveTheTenthBestAskForAName() {
		Robolectric.setupActivity(MenuActivity.class);
		// Nine scores saved, so any points make the list.
		saveScores(300, 290, 280, 270, 260, 250, 240, 230, 220);
		prefs().edit()
				.putInt("points", 10).commit();

		// nine saved: any score makes the list
		Robolectric.setupActivity(EvaluationActivity.class);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Ten saved now, the tenth best being 10, and 10 points do not beat it because the check
		// needs strictly more; reset clears the earlier dialog, so null proves none was shown.
		saveScores(10);
		ShadowDialog.reset();
		Robolectric.setupActivity(EvaluationActivity.class);
		assertNull(ShadowDialog.getLatestDialog());

		// 11 beats the tenth best of 10, so the prompt is back.
		prefs().edit()
				.putInt("points", 11).commit();
		Robolectric.setupActivity(EvaluationActivity.class);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void highscoresListTheTenBestFirst() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		// Saved out of order; the list shows them highest first and fills empty rows with a dash.
		saveScores(50, 120, 30);
		menu.findViewById(R.id.buttonHighscores).performClick();
		HighscoresActivity highscores = follow(menu, HighscoresActivity.class);
		assertEquals("P120", text(highscores, R.id.highscoreText1));
		assertEquals("120", text(highscores, R.id.highscorePoints1));
		assertEquals("P30", text(highscores, R.id.highscoreText3));
		assertEquals("-", text(highscores, R.id.highscoreText4));

		// eleven saved: the lowest is left out
		saveScores(60, 70, 80, 90, 100, 110, 130, 140);
		// Eleven saved: 140 down to 50 fill the ten rows and 30 drops off.
		ActivityController<HighscoresActivity> again = Robolectric.buildActivity(HighscoresActivity.class).setup();
		assertEquals("140", text(again.get(), R.id.highscorePoints1));
		assertEquals("P50", text(again.get(), R.id.highscoreText10));

		click(again.get(), again.get().getString(R.string.back));
		assertTrue(again.get().isFinishing());
	}
}
