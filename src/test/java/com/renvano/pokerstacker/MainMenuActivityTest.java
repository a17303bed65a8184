/*
 * Checks the main menu under Robolectric: that the launcher opens it, that its buttons start the
 * game and instructions screens, and that it reads the pokerSettings file on resume and writes it
 * on pause. Settings statics are reset before each test, and a helper writes the file directly.
 */
package com.renvano.pokerstacker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest
{
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetSettings()
	{
		Settings.soundEnabled = true;
		Settings.highscore = 0;
	}

	@Test
	public void launcherOpensTheMenuWhoseButtonsStartGameAndInstructions()
	{
		// The manifest's launcher must name this menu; with the high score reset, the menu shows
		// 0.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainMenuActivity.class.getName(), launcher.getComponent().getClassName());
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, launcher).setup().get();
		assertEquals("High Score: 0", menu.highScoreText.getText().toString());

		// Robolectric records started intents instead of launching them, so each click is checked
		// through the next recorded intent's class; the instructions intent is then used to build
		// that screen and check that its layout loads.
		menu.findViewById(R.id.startImageButton).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.instructionsImageButton).performClick();
		Intent instructions = shadowOf(menu).getNextStartedActivity();
		assertEquals(InstructionsActivity.class.getName(), instructions.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(InstructionsActivity.class, instructions).setup().get().findViewById(R.id.imageView2));
	}

	@Test
	public void menuShowsAndStoresTheSettingsFile() throws Exception
	{
		// The file holds the sound flag on its first line and the high score on its second; the
		// menu shows the score with grouping.
		writeSettings("true\n12345\n");
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity menu = controller.get();
		assertEquals("High Score: 12,345", menu.highScoreText.getText().toString());
		assertTrue(menu.soundToggleButton.isChecked());

		// Toggling sound and then pausing rewrites the file with the new flag and the unchanged
		// score.
		menu.soundToggleButton.performClick();
		controller.pause();
		BufferedReader in = new BufferedReader(new InputStreamReader(app.openFileInput("pokerSettings")));
		assertEquals("false", in.readLine());
		assertEquals("12345", in.readLine());
		in.close();

		// A high score that isn't a number leaves the one already loaded.
		writeSettings("false\nlots\n");
		// Resuming rereads the file: the sound flag is taken, but the unparsable score is not.
		controller.resume();
		assertEquals("High Score: 12,345", menu.highScoreText.getText().toString());
		assertFalse(menu.soundToggleButton.isChecked());
	}

	/**
	 * getFileStreamPath names the same private file that openFileInput reads.
	 */
	private void writeSettings(String text) throws Exception
	{
		FileWriter out = new FileWriter(app.getFileStreamPath("pokerSettings"));
		out.write(text);
		out.close();
	}
}
