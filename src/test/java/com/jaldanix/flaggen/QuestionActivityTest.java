/*
 * Checks the question screen of a game started from the menu: what the first question shows and
 * counts, how a right or wrong answer scores and marks the screen, and how Next moves through
 * twelve questions as the level rises. Answers are picked from the correct-answer column of the
 * cursor the screen shows, and answer idles long enough for every answer animation to end.
 */
package com.jaldanix.flaggen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest extends AppHost {

	@Test
	public void newGameShowsFirstLevelOneQuestionAndCountsIt() {
		QuestionActivity question = newGame(Robolectric.setupActivity(MenuActivity.class));

		assertEquals("1/12", text(question, R.id.questionsCount));
		assertEquals("0/300", text(question, R.id.pointsCount));
		// Column 2 is the level; columns 4 to 7 hold the answers in button order A to D.
		assertEquals(1, shown(question, 2));
		for (int i = 0; i < 4; i++) {
			assertEquals(question.c.getString(4 + i), text(question, ANSWERS[i]));
		}
		assertNotNull(((BitmapDrawable) ((ImageView) question.findViewById(R.id.image)).getDrawable()).getBitmap());
		// Showing a question already adds one to its countTotalAnswers and to no other row's.
		assertEquals(1, queryInt("SELECT countTotalAnswers FROM questions WHERE id = " + shown(question, 0)));
		assertEquals(1, queryInt("SELECT SUM(countTotalAnswers) FROM questions"));
	}

	@Test
	public void rightAnswerScoresLevelTimesTenOnce() {
		QuestionActivity question = newGame(Robolectric.setupActivity(MenuActivity.class));
		ViewGroup bottom = question.findViewById(R.id.bottomContainer);
		int views = bottom.getChildCount();

		answer(question, true);
		// Level 1 times ten gives 10 points; the bottom container gains one view.
		assertEquals(10, prefs().getInt("points", -1));
		assertEquals(1, queryInt("SELECT countCorrectAnswers FROM questions WHERE id = " + shown(question, 0)));
		assertEquals(views + 1, bottom.getChildCount());

		// a second tap on any answer changes nothing
		question.findViewById(R.id.answerA).performClick();
		question.findViewById(R.id.answerB).performClick();
		// Further taps, even on the right answer, change neither points, counts nor views.
		assertEquals(10, prefs().getInt("points", -1));
		assertEquals(1, queryInt("SELECT SUM(countCorrectAnswers) FROM questions"));
		assertEquals(views + 1, bottom.getChildCount());

		assertEquals(View.VISIBLE, question.findViewById(R.id.explanationContainer).getVisibility());
		assertEquals(View.VISIBLE, question.findViewById(R.id.next).getVisibility());
		assertEquals(1f, question.findViewById(R.id.next).getAlpha(), 0f);
	}

	@Test
	public void wrongAnswerShowsRedBesideGreenAndScoresNothing() {
		QuestionActivity question = newGame(Robolectric.setupActivity(MenuActivity.class));
		ViewGroup bottom = question.findViewById(R.id.bottomContainer);
		int views = bottom.getChildCount();

		// A wrong pick adds two views, against one for a right answer, and scores nothing.
		answer(question, false);
		assertEquals(0, prefs().getInt("points", -1));
		assertEquals(0, queryInt("SELECT SUM(countCorrectAnswers) FROM questions"));
		assertEquals(views + 2, bottom.getChildCount());
		assertEquals(View.VISIBLE, question.findViewById(R.id.explanationContainer).getVisibility());
	}

	@Test
	public void nextAdvancesAndLevelRisesEveryThreeQuestions() {
		QuestionActivity question = newGame(Robolectric.setupActivity(MenuActivity.class));
		// Level is (n - 1) / 3 + 1, so n = 7 gives 6 / 3 + 1 = 3; questions 10 to 12 are level 4.
		for (int n = 2; n <= 12; n++) {
			question = (QuestionActivity) answerAndNext(question, true);
			assertEquals(n + "/12", text(question, R.id.questionsCount));
			assertEquals((n - 1) / 3 + 1, shown(question, 2));
		}
		// eleven right answers before the twelfth: 3 * 10 + 3 * 20 + 3 * 30 + 2 * 40
		assertEquals("260/300", text(question, R.id.pointsCount));
		// Each of the twelve shown questions was counted once, so none came up twice.
		assertEquals(12, queryInt("SELECT COUNT(*) FROM questions WHERE countTotalAnswers = 1"));
	}

	@Test
	@GraphicsMode(NATIVE)
	public void screenLeftByNextCanStillBeDrawn() {
		QuestionActivity question = newGame(Robolectric.setupActivity(MenuActivity.class));
		answer(question, true);
		question.findViewById(R.id.next).performClick();
		// it stays on show until the next question covers it
		View screen = question.getWindow().getDecorView();
		// Passes if drawing the whole window after Next does not throw.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void backReturnsToMenu() {
		QuestionActivity question = newGame(Robolectric.setupActivity(MenuActivity.class));
		question.findViewById(R.id.back).performClick();
		assertTrue(question.isFinishing());

		// back right after an answer: what the answer has pending must not outlive the screen
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.buttonNewGame).performClick();
		ActivityController<QuestionActivity> answered = Robolectric.buildActivity(QuestionActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		// correct % 4 picks the button after the right one, wrapping from D to A, so this answer
		// is always wrong; its animations stay pending.
		answered.get().findViewById(ANSWERS[shown(answered.get(), 8) % 4]).performClick();
		answered.get().findViewById(R.id.back).performClick();
		// After destroy the looper runs 3 s on, so the pending answer work runs on a dead screen;
		// the test passes if none of it throws.
		answered.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
