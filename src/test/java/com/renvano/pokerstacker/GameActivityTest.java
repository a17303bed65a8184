/*
 * Drives GameActivity and its Panel under Robolectric, mostly by setting the panel's fields
 * directly (card grid, deck, level, row timers) and calling its methods, and partly through
 * synthetic touch and key events sent to the buttons and the panel. Each test gets a freshly built
 * activity from the setup method, so it starts on a new level-one game. Helpers fill a whole row
 * with cards placed at their grid cells and send events. Some tests pause the activity, which
 * saves the game that the next GameActivity built in the same test loads.
 */
package com.renvano.pokerstacker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	ActivityController<GameActivity> controller;
	GameActivity game;
	Panel panel;

	/**
	 * Settings keeps static values, so sound and high score are reset before each activity is
	 * built, keeping one test's values out of the next.
	 */
	@Before
	public void startGame()
	{
		Settings.soundEnabled = true;
		Settings.highscore = 0;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		panel = game.gamePanel;
	}

	@Test
	public void newGameStartsAtLevelOneWithAFallingCard()
	{
		// A new game shows the level-one requirement and a card already taken from the deck, at
		// column 2 and height 7.5, falling 0.01 per update.
		assertEquals("Level 1:  Pair or Better", panel.handRequirementText);
		assertEquals("0", panel.scoreText);
		assertEquals(panel.GameStateRunning, panel.gameState);
		assertEquals(2f, panel.fallingCard.position.x, 0f);
		assertEquals(7.5f, panel.fallingCard.position.y, 0f);
		assertEquals(-0.01f, panel.fallingCard.velocity.y, 0f);
		assertEquals(51, panel.deck.cardArray.size());
	}

	@Test
	public void arrowsAndSwipesSteerTheCardWithinTheBoard()
	{
		// From column 2 the third left press is refused at column 0, and of the five right presses
		// the fifth is refused at column 4.
		for (int press = 0; press < 3; press++)
			press(R.id.leftArrowButton, MotionEvent.ACTION_DOWN);
		assertEquals(0f, panel.fallingCard.position.x, 0f);
		for (int press = 0; press < 5; press++)
			press(R.id.rightArrowButton, MotionEvent.ACTION_DOWN);
		assertEquals(4f, panel.fallingCard.position.x, 0f);

		// At height 3.5 the card overlaps row 3, so a card at column 3, row 3 blocks the move
		// left.
		panel.fallingCard.position.y = 3.5f;
		panel.cardMatrix[3][3] = new Card(game.getResources(), "c2");
		press(R.id.leftArrowButton, MotionEvent.ACTION_DOWN);
		assertEquals(4f, panel.fallingCard.position.x, 0f);

		panel.cardMatrix[3][3] = null;
		// A 45-pixel drag left moves the card one column and the drag back right returns it; the
		// few pixels of vertical movement don't drop it.
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 155, 205);
		assertEquals(3f, panel.fallingCard.position.x, 0f);
		touch(MotionEvent.ACTION_MOVE, 200, 195);
		assertEquals(4f, panel.fallingCard.position.x, 0f);
	}

	@Test
	public void dropButtonAndDownwardSwipeDropFast()
	{
		// Holding the drop button sets the fast speed, and releasing it restores the level-one
		// speed.
		press(R.id.downArrowButton, MotionEvent.ACTION_DOWN);
		assertEquals(panel.Fast_Drop_Speed, panel.fallingCard.velocity.y, 0f);
		press(R.id.downArrowButton, MotionEvent.ACTION_UP);
		assertEquals(-0.01f, panel.fallingCard.velocity.y, 0f);

		// A 60-pixel drag downward with only 5 pixels sideways counts as a drop.
		touch(MotionEvent.ACTION_DOWN, 150, 100);
		touch(MotionEvent.ACTION_UP, 155, 160);
		assertEquals(panel.Fast_Drop_Speed, panel.fallingCard.velocity.y, 0f);
	}

	@Test
	public void aCardLandsOnTheFloorThenOnTheCardBelow()
	{
		// A five-card deck fixes the order in which cards are dealt; starting a new card makes c2
		// the falling card.
		panel.deck = new Deck(game.getResources(), new ArrayList<String>(Arrays.asList("c2", "d3", "s4", "h5", "c6")));
		panel.StartNewCard();
		// At 0.01 per update a card falls from 7.5 to the floor in about 750 updates, so 1000 is
		// enough.
		for (int frame = 0; frame < 1000 && panel.cardMatrix[2][0] == null; frame++)
			panel.updatePhysics();
		assertEquals("c2", panel.cardMatrix[2][0].name);
		assertEquals("d3", panel.fallingCard.name);
		// The next card starts back at height 7.5.
		assertEquals(7.5f, panel.fallingCard.position.y, 0f);

		for (int frame = 0; frame < 1000 && panel.cardMatrix[2][1] == null; frame++)
			panel.updatePhysics();
		assertEquals("d3", panel.cardMatrix[2][1].name);
		// The second card rests on the first, in column 2's second row at height 1.
		assertEquals(1f, panel.cardMatrix[2][1].position.y, 0f);
		assertEquals("s4", panel.fallingCard.name);
		// An incomplete row neither scores nor freezes.
		assertEquals(0, panel.score);
		assertFalse(panel.frozenRows[0]);
		assertEquals(0, panel.rowTimers[0]);
	}

	@Test
	public void rowsScoreAsPokerHandsAndLeaveTheBoardTwoSecondsLater()
	{
		// Level 3 wants a pair of 8s or better.
		Object[][] hands = {
			{"cj s7 d5 h9 c2", 0, null},
			{"c7 d2 s7 h4 cj", 0, null},
			{"c8 d2 s8 h4 cj", 5, "pair"},
			{"c8 d2 s8 h2 cj", 10, "two_pair"},
			{"c8 d2 s8 h8 cj", 15, "three_ofa_kind"},
			{"cq d9 sk ht cj", 20, "straight"},
			{"c4 da s3 h5 c2", 20, "straight"},
			{"c2 cj c7 c9 c5", 25, "flush"},
			{"c8 d2 s8 h2 c2", 40, "full_house"},
			{"c8 dk s8 hk c8", 40, "full_house"},
			{"c8 d8 s8 h2 h8", 125, "four_ofa_kind"},
			{"ca d8 sa ha ca", 125, "four_ofa_kind"},
			{"h9 h6 h7 h8 h5", 250, "straight_flush"},
			{"sa sk sq sj st", 2000, "royal_flush"},
		};
		// Each entry is a hand, its expected score and its burst key; each is scored in a new game
		// at level 3, so the score is that row's alone. A pair of 7s falls short of the pair of 8s
		// and scores 0, while an ace-low straight still counts as a straight.
		for (Object[] hand : hands)
		{
			panel.StartNewGame();
			panel.level = 3;
			panel.setHandRequirements();
			String name = (String) hand[0];
			placeRow(0, name.split(" "));
			panel.evaluateRow(0);
			assertEquals(name, hand[1], panel.score);
			// A row that misses the requirement is frozen with its cards turned face down; a
			// scoring row stays open and shows its hand's burst image.
			assertEquals(name, hand[1].equals(0), panel.frozenRows[0]);
			assertEquals(name, hand[1].equals(0), panel.cardMatrix[4][0].faceDown);
			assertSame(name, hand[2] == null ? null : panel.burstsMap.get(hand[2]), panel.bursts[0]);
		}
		// The last row scored, the royal flush, is shown with a thousands separator.
		assertEquals("(+2,000)", panel.lastRowScoreText);

		// A king placed above the scored row shows how the board settles once the row leaves.
		panel.cardMatrix[0][1] = new Card(game.getResources(), "dk");
		panel.cardMatrix[0][1].MoveTo(0, 1);
		// The deck size is noted to show that the removed row's five cards go back into the deck.
		int deckSize = panel.deck.cardArray.size();
		// The row's timer is set back, as if the time had passed.
		panel.rowTimers[0] -= 1000;
		panel.updatePhysics();
		// One second in, the row is still on the board.
		assertEquals("sa", panel.cardMatrix[0][0].name);
		panel.rowTimers[0] -= 1000;
		panel.updatePhysics();
		// After two seconds the row is gone, the king drops to row 0, and the burst and score text
		// are cleared.
		assertEquals("dk", panel.cardMatrix[0][0].name);
		assertEquals(0f, panel.cardMatrix[0][0].position.y, 0f);
		assertNull(panel.cardMatrix[0][1]);
		assertEquals(deckSize + 5, panel.deck.cardArray.size());
		assertNull(panel.bursts[0]);
		assertEquals("", panel.lastRowScoreText);
	}

	@Test
	public void sixthScoringRowLevelsUpUntilATouch()
	{
		// Each row holds a pair of 2s, enough at level 1, so it scores 5; the sixth scoring row
		// raises the level to 2.
		for (int row = 0; row < 6; row++)
		{
			assertEquals(panel.GameStateRunning, panel.gameState);
			placeRow(row, "c2", "d2", "s4", "h5", "c6");
			// The falling card is cleared each time so that the null check after level-up shows no
			// new card is dealt while paused.
			panel.fallingCard = null;
			panel.evaluateRow(row);
		}
		// Level is a float, compared with a delta; reaching level 2 pauses the game behind the
		// level-up overlay.
		assertEquals(2f, panel.level, 0f);
		assertSame(panel.overlayMap.get("leveluppair"), panel.overlayImage);
		assertEquals(panel.GameStatePaused, panel.gameState);
		assertNull(panel.fallingCard);

		// A touch dismisses the overlay, resumes play and deals a card at level 2's speed of 0.015
		// per update.
		touch(MotionEvent.ACTION_DOWN, 150, 150);
		assertEquals(panel.GameStateRunning, panel.gameState);
		assertNull(panel.overlayImage);
		assertEquals("Level 2:  Pair or Better", panel.handRequirementText);
		assertEquals(-0.015f, panel.fallingCard.velocity.y, 0f);

		// From level 14 on, two pair is the least that scores.
		panel.level = 14;
		panel.setHandRequirements();
		placeRow(6, "ca", "da", "s4", "h5", "c6");
		panel.evaluateRow(6);
		// The 30 is the six earlier pairs at 5 each; the pair of aces misses the two-pair
		// requirement, adds nothing and freezes its row.
		assertEquals(30, panel.score);
		assertTrue(panel.frozenRows[6]);
	}

	@Test
	public void aCardStuckAboveTheTopEndsTheGameUntilATouch()
	{
		// Filling column 2 from bottom to top leaves no room for the new card, which starts in
		// that column, so within 100 updates the game ends.
		for (int row = 0; row < panel.NUM_ROWS; row++)
			panel.cardMatrix[2][row] = new Card(game.getResources(), "c2");
		for (int frame = 0; frame < 100 && panel.gameState == panel.GameStateRunning; frame++)
			panel.updatePhysics();
		assertEquals(panel.GameStateOver, panel.gameState);
		assertNotNull(panel.overlayImage);

		// A touch on the game-over screen starts a new game with an empty board.
		touch(MotionEvent.ACTION_DOWN, 150, 150);
		assertEquals(panel.GameStateRunning, panel.gameState);
		assertNull(panel.overlayImage);
		assertNull(panel.cardMatrix[2][0]);
	}

	@Test
	public void menuButtonOffersANewGame()
	{
		panel.score = 30;
		// The dialog opens when the menu button is released, and opening it pauses the game.
		press(R.id.menuImageButton, MotionEvent.ACTION_DOWN);
		press(R.id.menuImageButton, MotionEvent.ACTION_UP);
		assertEquals(panel.GameStatePaused, panel.gameState);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Start a new game?", shadowOf(dialog).getMessage().toString());
		// Declining resumes the same game with its score kept; idling the main looper lets any
		// work queued by the click run before the checks.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(panel.GameStateRunning, panel.gameState);
		assertEquals(30, panel.score);

		// Accepting starts a new game, so the score returns to 0.
		press(R.id.menuImageButton, MotionEvent.ACTION_UP);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(panel.GameStateRunning, panel.gameState);
		assertEquals(0, panel.score);
	}

	@Test
	public void pausingSavesTheGameThatTheNextOneResumes()
	{
		// A row that doesn't score is frozen face down, so the save must keep both the cards and
		// their frozen state.
		placeRow(0, "cj", "s7", "d5", "h9", "c2");
		panel.evaluateRow(0);
		panel.cardMatrix[1][1] = new Card(game.getResources(), "hq");
		panel.score = 30;
		panel.highScore = 30;
		panel.level = 2.34f;
		String falling = panel.fallingCard.name;
		ArrayList<String> deck = panel.deck.getStringList();
		// Pausing finishes the activity, after which a new GameActivity loads the saved game.
		controller.pause();
		assertTrue(game.isFinishing());

		ActivityController<GameActivity> next = Robolectric.buildActivity(GameActivity.class).setup();
		Panel resumed = next.get().gamePanel;
		assertEquals("30", resumed.scoreText);
		assertEquals(2.34f, resumed.level, 0f);
		// A level of 2.34 is shown by its whole part.
		assertEquals("Level 2:  Pair or Better", resumed.handRequirementText);
		assertEquals("cj", resumed.cardMatrix[0][0].name);
		assertTrue(resumed.cardMatrix[0][0].faceDown);
		assertTrue(resumed.frozenRows[0]);
		assertEquals("hq", resumed.cardMatrix[1][1].name);
		assertEquals(falling, resumed.fallingCard.name);
		assertEquals(deck, resumed.deck.getStringList());

		// With the static high score cleared, the menu's 30 must come from the saved settings.
		Settings.highscore = 0;
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		assertEquals("High Score: 30", menu.highScoreText.getText().toString());

		// A game saved after it was over is not resumed.
		resumed.gameState = resumed.GameStateOver;
		next.pause();
		Panel fresh = Robolectric.buildActivity(GameActivity.class).setup().get().gamePanel;
		// The fresh game has no score and an empty board.
		assertEquals(0, fresh.score);
		assertNull(fresh.cardMatrix[0][0]);
	}

	@Test
	public void surfaceRunsTheGameLoopUntilItIsDestroyed() throws Exception
	{
		// The view's registered callbacks are called with Robolectric's fake holder to create and
		// destroy its surface.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// Up to 200 sleeps of 10 ms give the loop thread two seconds to move the card below its
		// start.
		for (int wait = 0; wait < 200 && panel.fallingCard.position.y == 7.5f; wait++)
			Thread.sleep(10);
		assertTrue(panel.fallingCard.position.y < 7.5f);

		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
		// The thread is checked right after surfaceDestroyed returns, so destroying the surface
		// must wait for the loop to end.
		assertFalse(panel.loopThread.isAlive());

		// The same view can get a new surface after its old one is destroyed.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// A Java thread can't be started twice, so the new surface needs a new loop thread.
		assertTrue(panel.loopThread.isAlive());
		// The final destroy stops the thread so it doesn't run on after the test.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
	}

	@Test
	public void backLeavesTheGameThroughReturnToMenu()
	{
		// With an overlay showing, back pauses the game, clears the overlay and finishes the
		// activity.
		panel.overlayImage = panel.overlayMap.get("leveluppair");
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
		assertEquals(panel.GameStatePaused, panel.gameState);
		assertNull(panel.overlayImage);
	}

	/**
	 * MoveTo gives each card the position of the cell it is stored in.
	 */
	private void placeRow(int row, String... names)
	{
		for (int column = 0; column < 5; column++)
		{
			panel.cardMatrix[column][row] = new Card(game.getResources(), names[column]);
			panel.cardMatrix[column][row].MoveTo(column, row);
		}
	}

	/**
	 * Coordinates are local to the view, so (10, 10) lands inside the button.
	 */
	private void press(int button, int action)
	{
		View view = game.findViewById(button);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	/**
	 * Coordinates are in the panel's own pixels.
	 */
	private void touch(int action, float x, float y)
	{
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
