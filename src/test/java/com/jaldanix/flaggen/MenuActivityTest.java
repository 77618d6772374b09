/*
 * Checks the menu: a first start puts the bundled questions in place, a later start brings them
 * back in line with the bundle while keeping the answer counts, and the two statistics follow
 * those counts. The rating prompt is driven by three time preferences written before the menu is
 * shown, paused and resumed; the tests then press its buttons and read what they store. Each link
 * is tapped by its label and must start a view intent for its address.
 */
package com.jaldanix.flaggen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends AppHost {

	@Test
	public void freshStartCopiesBundledQuestions() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);

		// Fresh install: 20 questions, none answered right and no answers yet.
		assertTrue(menu.getDatabasePath("fry.db").exists());
		assertEquals("0/20", text(menu, R.id.statCorrectQuestions));
		assertEquals("0/0", text(menu, R.id.statTotalQuestions));
	}

	@Test
	public void laterStartMergesChangedBundleAndKeepsCounts() throws Exception {
		Robolectric.setupActivity(MenuActivity.class);
		SQLiteDatabase db = ((MyApplication) RuntimeEnvironment.getApplication()).getMyDB();
		// Rows 1 and 2 go missing, row 99 is not in the bundle, and row 3 gets changed text plus
		// counts of its own.
		db.execSQL("DELETE FROM questions WHERE id IN (1, 2)");
		db.execSQL("INSERT INTO questions (id, level, question) VALUES (99, 1, 'deu')");
		db.execSQL("UPDATE questions SET answerA = 'alt', countCorrectAnswers = 2, countTotalAnswers = 5 WHERE id = 3");

		// Only create runs here: the merge finishes some time after it returns, so the loop polls
		// every 20 ms until rows 1 and 2 are back and row 99 is gone, failing after ten seconds.
		ActivityController<MenuActivity> later = Robolectric.buildActivity(MenuActivity.class).create();
		long end = System.currentTimeMillis() + 10000;
		while (queryInt("SELECT COUNT(*) FROM questions WHERE id IN (1, 2)") < 2
				|| queryInt("SELECT COUNT(*) FROM questions WHERE id = 99") > 0) {
			assertTrue("merge did not finish", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		later.start().resume();

		// Row 3 gets the bundled text back but keeps its counts: one question right out of 20, and
		// 2 right of 5 answers.
		assertEquals(1, queryInt("SELECT COUNT(*) FROM questions WHERE id = 3 AND answerA = 'Mexiko'"));
		assertEquals("1/20", text(later.get(), R.id.statCorrectQuestions));
		assertEquals("2/5", text(later.get(), R.id.statTotalQuestions));
	}

	/** Shows the menu, leaves it and comes back, with the given times in the preferences. */
	static MenuActivity returnToMenu(long lastLaunchAgo, long lastRequestAgo, long neverAskAgain) {
		long now = System.currentTimeMillis();
		prefs().edit().putLong("lastLaunch", now - lastLaunchAgo)
				.putLong("lastRateAppRequest", now - lastRequestAgo)
				.putLong("neverAskAgain", neverAskAgain).commit();
		// Pausing and resuming plays a return to the menu, which the prompt tests need.
		return Robolectric.buildActivity(MenuActivity.class).setup().pause().resume().get();
	}

	static void answerRatingPrompt(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Bewertung", shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ratingPromptOkOpensStoreAndNeverAsksAgain() {
		// Launched 10 s ago, last asked 9 hours ago, never refused: the prompt shows.
		MenuActivity menu = returnToMenu(10000, 9 * 3600000L, 0);
		answerRatingPrompt(AlertDialog.BUTTON_POSITIVE);

		assertEquals(1, prefs().getLong("neverAskAgain", 0));
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Constants.marketURL, store.getDataString());
	}

	@Test
	public void ratingPromptNeinAndSpaeter() {
		MenuActivity menu = returnToMenu(10000, 9 * 3600000L, 0);
		// The neutral button only moves lastRateAppRequest to now; the negative one sets
		// neverAskAgain as OK does, but opens nothing.
		answerRatingPrompt(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, prefs().getLong("neverAskAgain", 0));
		assertTrue(prefs().getLong("lastRateAppRequest", 0) > System.currentTimeMillis() - 60000);
		assertNull(shadowOf(menu).getNextStartedActivity());

		menu = returnToMenu(10000, 9 * 3600000L, 0);
		answerRatingPrompt(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, prefs().getLong("neverAskAgain", 0));
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void ratingPromptHeldBack() {
		// right after the recorded launch, asked within 8 hours, or refused before
		long[][] cases = { { 2000, 9 * 3600000L, 0 }, { 10000, 3600000L, 0 }, { 10000, 9 * 3600000L, 1 } };
		// Each row changes one value of the showing case (10 s, 9 hours, 0); the dialog record is
		// cleared each round so a null means this round showed nothing.
		for (long[] held : cases) {
			ShadowDialog.reset();
			returnToMenu(held[0], held[1], held[2]);
			assertNull(ShadowDialog.getLatestDialog());
		}
		// past timeBetweenFullscreenAds the launch is recorded anew instead
		returnToMenu(Constants.timeBetweenFullscreenAds * 1000 + 1000, 9 * 3600000L, 0);
		// timeBetweenFullscreenAds is in seconds, so times 1000 plus 1000 lands one second past
		// it; the last round showed nothing either, so no reset is needed.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(prefs().getLong("lastLaunch", 0) > System.currentTimeMillis() - 60000);
	}

	@Test
	public void linksOpenTheirPages() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		String[][] links = {
				{ "Stadt-Quiz", Constants.stadtURI }, { "Promi-Quiz", Constants.promiURI },
				{ "Wahr oder Falsch", Constants.wahrfalschURI }, { "Flaggen-Quiz", Constants.flaggenURI },
				{ "Fußball-Quiz", Constants.fussballURI }, { "Quiz mit Erklärungen", Constants.quizURI },
				{ "Film-Quiz", Constants.filmURI }, { "Filmquiz", Constants.filmquizURI },
				{ "TV-Serien-Quiz", Constants.tvquizURI }, { "Hauptstadt-Quiz", Constants.hauptstadtURI },
				{ menu.getString(R.string.privacy_policy), menu.getString(R.string.privacy_policy_link) },
				{ menu.getString(R.string.impressum), menu.getString(R.string.impressum_link) } };
		// click fails unless exactly one view carries the label; getNextStartedActivity takes the
		// intent off the queue, so each round sees its own.
		for (String[] link : links) {
			click(menu, link[0]);
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(link[1], intent.getDataString());
		}
	}
}
