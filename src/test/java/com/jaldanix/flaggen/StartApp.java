/*
 * Takes the menu through resume so its window is laid out, then draws the decor view into a bitmap
 * of the same size, which native graphics mode fills with real pixels.
 */
package com.jaldanix.flaggen;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs MenuActivity as a fresh install would, saves the screen to
 * target/menu.png and prints the two statistics. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		View screen = menu.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and target must already exist there or
		// the stream cannot be opened.
		File file = new File("target/menu.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Both lines print the statistics exactly as the screen shows them.
		System.out.println("Fragen richtig beantwortet: " + ((TextView) menu.findViewById(R.id.statCorrectQuestions)).getText());
		System.out.println("Antworten richtig / gesamt: " + ((TextView) menu.findViewById(R.id.statTotalQuestions)).getText());
		System.out.println("Bildschirm: " + file.getAbsolutePath());
	}
}
