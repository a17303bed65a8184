/*
 * Runs a falling-card poker game on a SurfaceView: cards drop one at a time into a grid of 5
 * columns and 7 rows, and each row that fills is scored as a five-card poker hand. updatePhysics
 * moves the falling card, lands it and clears timed rows, onDraw paints the whole board, and
 * onTouchEvent turns swipes into column steps and fast drops while holding the surface holder's
 * lock. Landing a card calls evaluateRow, which either scores the row, starts its two-second clear
 * timer and advances the level, or freezes the row face down; updateDramaticPause later removes
 * expired rows through shiftRowsDown. The grid, timers, frozen flags, bursts, level and even loop
 * counters are instance fields shared by these methods, and saveState and loadState copy that
 * state to and from a SavedGameState. The GameLoopThread is built with the holder and this panel,
 * started in surfaceCreated and joined in surfaceDestroyed.
 */
package com.renvano.pokerstacker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;

import java.util.HashMap;

/**
 * All game state lives in fields, including the loop counters i, j, row and column, so a method
 * called inside one of these loops must not reuse the counter that loop is running on.
 */
public class Panel extends SurfaceView implements SurfaceHolder.Callback  {
	
	static final long serialVersionUID = 1L;
	
	public transient GameLoopThread loopThread;

	/**
	 * Pixels per 160-dpi unit; a 240 dpi screen gives 1.5, so the 42-unit swipe threshold becomes
	 * 63 pixels.
	 */
	final float scale = getResources().getDisplayMetrics().densityDpi/160.0f;
	
	/**
	 * Rows are numbered from 0 at the bottom to 6 at the top; a card with y of 7 or more is still
	 * falling above the grid.
	 */
	public final int NUM_ROWS = 7;
	/**
	 * Velocity given to the falling card during a fast drop, fifteen to thirty times the normal
	 * speeds of -0.02 to -0.01 set in setHandRequirements.
	 */
	public final float Fast_Drop_Speed = -0.3f;
	public final int GameStateRunning = 1;
	public final int GameStateOver = 2;
	public final int GameStatePaused = 3;
	/**
	 * A horizontal step needs at least 42 units sideways with under 30 units of vertical drift; a
	 * fast drop needs at least 50 units down with under 30 units sideways.
	 */
	public final int MinimumVerticalGestureLength = (int)(50*scale);
	public final int MinimumHorizontalGestureLength = (int)(42*scale);
	public final int MaximumHorizontalVariance = (int)(30*scale);
	public final int MaximumVerticalVariance = (int)(30*scale);
	
	/**
	 * Sound ids for SoundManager; PAIR_TWOS through PAIR_ACES equal the card values 2 to 14, so
	 * evaluatePokerHand uses a pair's card value directly both as a sound id and against
	 * minimumHand.
	 */
	public final int NOTHING = 0;
	public final int SILENCE = 1;
	public final int PAIR_TWOS = 2;
	public final int PAIR_THREES = 3;
	public final int PAIR_FOURS = 4;
	public final int PAIR_FIVES = 5;
	public final int PAIR_SIXES = 6;
	public final int PAIR_SEVENS = 7;
	public final int PAIR_EIGHTS = 8;
	public final int PAIR_NINES = 9;
	public final int PAIR_TENS = 10;
	public final int PAIR_JACKS = 11;
	public final int PAIR_QUEENS = 12;
	public final int PAIR_KINGS = 13;
	public final int PAIR_ACES = 14;
	public final int TWO_PAIR = 15;
	public final int THREE_OF_A_KIND = 16;
	public final int STRAIGHT = 17;
	public final int FLUSH = 18;
	public final int FULL_HOUSE = 19;
	public final int FOUR_OF_A_KIND = 20;
	public final int STRAIGHT_FLUSH = 21;
	public final int ROYAL_FLUSH = 22;
	public final int TICK = 23;
	public final int POP = 24;
	public final int SIGH = 25;
	public final int PAIR_TOO_LOW = 26;
	public final int APPLAUSE = 27;
	public final int NUM_SOUNDS = 28;
	
	public Deck deck = new Deck(getResources());
	public Card fallingCard = null;
	/**
	 * Indexed [column][row], five columns by NUM_ROWS rows; null marks an empty cell.
	 */
	public Card[][] cardMatrix = new Card[5][NUM_ROWS];
	
	public String scoreText = "0";
	public String lastRowScoreText = "";	
	
	public int gameState;
	public int score;
	public int highScore;
	float cardDropSpeed = -0.01f;
	/**
	 * Per row, 0 means no clear is pending; otherwise the clock time in milliseconds from which
	 * the two-second wait before shiftRowsDown is counted.
	 */
	long[] rowTimers = new long[NUM_ROWS];
	/**
	 * Rows whose full hand scored nothing; their cards are flipped and stay until
	 * RemoveAdditionalRows gives the row a timer.
	 */
	boolean[] frozenRows = new boolean[NUM_ROWS];
	/**
	 * Burst image per row; entries are references to the objects in burstsMap, so one object can
	 * sit in several rows at once.
	 */
	GraphicObject[] bursts = new GraphicObject[NUM_ROWS];
	GraphicObject overlayImage = null;
	/**
	 * The whole part is the level number and the fraction is progress toward the next; each
	 * scoring row adds 0.17.
	 */
	float level;
	int roundedLevel;
	int gestureStartPointX = 0;
	int gestureStartPointY = 0;
	
	SoundManager mSoundManager = new SoundManager();
	
	/**
	 * Scratch values reused across methods instead of locals.
	 */
	int row;
	int preMoveRow;
	int postMoveRow;
	int column;
	int i;
	int j;
	int minimumHand;
	String handRequirementText;
	float preLevel;
	long now;
	int rowScore;
	int currentX;
	int currentY;
	int deltaX;
	int deltaY;
	int numRemoved;
	boolean flush;
	boolean straight;
	
	Paint paint, paint2, paint3;
	
	public ProgressBar levelProgress;
	
	HashMap<String, GraphicObject> burstsMap;

	HashMap<String, GraphicObject> overlayMap;

	Bitmap cardBack;
	
	private GraphicObject background;
	
	/**
	 * Registers this view for surface callbacks, sets up paints, sounds and images, and creates
	 * the loop thread, which only starts in surfaceCreated.
	 */
	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint2 = new Paint();
		paint3 = new Paint();
		getHolder().addCallback(this);
		LoadSounds(context);
		paint.setColor(Color.YELLOW);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint3.setColor(Color.WHITE);
		paint3.setTextSize(20*scale);
		paint3.setTextAlign(Paint.Align.CENTER);
		paint3.setAntiAlias(true);
		paint2.setColor(Color.WHITE);
		paint2.setTextSize(16*scale);
		paint2.setTextAlign(Paint.Align.CENTER);
		paint2.setAntiAlias(true);
		burstsMap = new HashMap<String, GraphicObject>();
		overlayMap = new HashMap<String, GraphicObject>();
		LoadBursts();
		LoadOverlays();
		cardBack = BitmapFactory.decodeResource(getResources(), R.drawable.cardback);
		background = new GraphicObject(getResources(), "bucket");
		loopThread = new GameLoopThread(getHolder(), this);		
		setFocusable(true);
	}
	
	/**
	 * Keys are the names evaluatePokerHand passes to addBurstGraphic; a name not in the map
	 * returns null, which addBurstGraphic stores as no burst.
	 */
	public void LoadBursts() {
		burstsMap.put("royal_flush", new GraphicObject(getResources(), "royal_flush"));
		burstsMap.put("straight_flush", new GraphicObject(getResources(), "straight_flush"));
		burstsMap.put("flush", new GraphicObject(getResources(), "flush"));
		burstsMap.put("straight", new GraphicObject(getResources(), "straight"));
		burstsMap.put("four_ofa_kind", new GraphicObject(getResources(), "four_ofa_kind"));
		burstsMap.put("full_house", new GraphicObject(getResources(), "full_house"));
		burstsMap.put("three_ofa_kind", new GraphicObject(getResources(), "three_ofa_kind"));
		burstsMap.put("two_pair", new GraphicObject(getResources(), "two_pair"));
		burstsMap.put("pair", new GraphicObject(getResources(), "pair"));
	}
	
	/**
	 * Keys match those doLevelUp looks up for each new level.
	 */
	public void LoadOverlays() {
		overlayMap.put("leveluppair", new GraphicObject(getResources(), "leveluppair"));
		overlayMap.put("levelupeights", new GraphicObject(getResources(), "levelupeights"));
		overlayMap.put("leveluptens", new GraphicObject(getResources(), "leveluptens"));
		overlayMap.put("levelupjacks", new GraphicObject(getResources(), "levelupjacks"));
		overlayMap.put("levelupqueens", new GraphicObject(getResources(), "levelupqueens"));
		overlayMap.put("levelupkings", new GraphicObject(getResources(), "levelupkings"));
		overlayMap.put("levelupaces", new GraphicObject(getResources(), "levelupaces"));
		overlayMap.put("levelup2pair", new GraphicObject(getResources(), "levelup2pair"));
	}
	
	/**
	 * One sound per id constant; ids 2 to 14 hold the pair sounds so a pair's card value selects
	 * its sound.
	 */
	public void LoadSounds(Context context) {
		mSoundManager.initSounds(context);
		mSoundManager.addSound(NOTHING, "page_turn.wav");
		mSoundManager.addSound(SILENCE, "silence.wav");
		mSoundManager.addSound(PAIR_TWOS, "twos.wav");
		mSoundManager.addSound(PAIR_THREES, "threes.wav");
		mSoundManager.addSound(PAIR_FOURS, "fours.wav");
		mSoundManager.addSound(PAIR_FIVES, "fives.wav");
		mSoundManager.addSound(PAIR_SIXES, "sixes.wav");
		mSoundManager.addSound(PAIR_SEVENS, "sevens.wav");
		mSoundManager.addSound(PAIR_EIGHTS, "eights.wav");
		mSoundManager.addSound(PAIR_NINES, "nines.wav");
		mSoundManager.addSound(PAIR_TENS, "tens.wav");
		mSoundManager.addSound(PAIR_JACKS, "jacks.wav");
		mSoundManager.addSound(PAIR_QUEENS, "queens.wav");
		mSoundManager.addSound(PAIR_KINGS, "kings.wav");
		mSoundManager.addSound(PAIR_ACES, "aces.wav");
		mSoundManager.addSound(TWO_PAIR, "two_pair.wav");
		mSoundManager.addSound(THREE_OF_A_KIND, "three_ofa_kind.wav");
		mSoundManager.addSound(STRAIGHT, "straight.wav");
		mSoundManager.addSound(FLUSH, "flush.wav");
		mSoundManager.addSound(FULL_HOUSE, "full_house.wav");
		mSoundManager.addSound(FOUR_OF_A_KIND, "four_ofa_kind.wav");
		mSoundManager.addSound(STRAIGHT_FLUSH, "straight_flush.wav");
		mSoundManager.addSound(ROYAL_FLUSH, "royal_flush.wav");
		mSoundManager.addSound(TICK, "tick.wav");
		mSoundManager.addSound(POP, "bottle_pop_2.wav");
		mSoundManager.addSound(SIGH, "sigh.wav");
		mSoundManager.addSound(PAIR_TOO_LOW, "pair_too_low.wav");
		mSoundManager.addSound(APPLAUSE, "clapping.wav");
	}
	
	/**
	 * Takes the next card from the deck and sets it falling at the current level's speed.
	 */
	public void StartNewCard() {
		fallingCard = deck.getNextCard();
		StartFallingCard();
	}
	
	/**
	 * Puts the card in the middle column at y 7.5, half a row above the top row, so it must cross
	 * from 7 to 6 before it can settle in the grid; the speed set here also replaces any fast drop
	 * left over.
	 */
	public void StartFallingCard() {
		fallingCard.position.x = 2;
		fallingCard.position.y = 7.5f;	
		fallingCard.velocity.y = cardDropSpeed;
	}
	
	/**
	 * setHandRequirements runs before StartNewCard so the first card uses level 1's drop speed;
	 * levelProgress must already be assigned because setHandRequirements updates it.
	 */
	public void StartNewGame() {
		score = 0;
		scoreText = "0";
		level = 1;
		setHandRequirements();
		for (j = 0; j < NUM_ROWS; j++) {
			rowTimers[j] = 0;
			frozenRows[j] = false;
			bursts[j] = null;
			for (i = 0; i < 5; i++) {
				if (cardMatrix[i][j] != null) {
					cardMatrix[i][j] = null;
				}
			}
		}
		if (fallingCard != null) {
			fallingCard = null;
		}
		// A fresh shuffled deck replaces the old one, including the cards shiftRowsDown returned
		// to it.
		deck = new Deck(getResources());
		deck.Shuffle();
		gameState = GameStateRunning;
		lastRowScoreText = "";
		overlayImage = null;
		StartNewCard();
	}
	
	/**
	 * Expects a SavedGameState written by saveState, since cells are read back in the same order.
	 */
	public void loadState(SavedGameState sgs) {
		// just in case the previous game had already been lost, start a new game
		if (sgs.state == GameStateOver) {
			StartNewGame();
		}
		else {
			gameState = GameStateRunning;
			score = sgs.score;
			scoreText = String.format("%,d", score);
			level = sgs.level;
			setHandRequirements();
			deck = new Deck(getResources(),sgs.savedDeck);
			// These locals shadow the row field, so the loops below leave the shared field alone.
			int row = 0;
			int col = 0;
			// Cells arrive row by row from the bottom, five per row; list index 12 lands in column
			// 2 of row 2.
			for (j = 0; j < sgs.savedCardArray.size(); j++) {
				if (sgs.savedCardArray.get(j).equals("blank")) {
					cardMatrix[col][row] = null;
				}
				else {
					cardMatrix[col][row] = new Card(getResources(), sgs.savedCardArray.get(j));
					cardMatrix[col][row].MoveTo(col, row);
				}
				col++;
				if (col >= 5) {
					col = 0;
					row++;
				}
			}
			// With no card falling at save time, a new one comes from the restored deck.
			if (sgs.fallingCard.equals("blank")) {
				StartNewCard();
			}
			else {
				fallingCard = new Card(getResources(), sgs.fallingCard);
				StartFallingCard();
			}
			// Saved timer values are clock times from when the game was saved, so they only mark
			// which rows were waiting.
			for (row = 0; row < NUM_ROWS; row++) {
				rowTimers[row] = sgs.rowTimers[row];
				// backdate pending row timers by 2 seconds so those rows clear right away
				if (rowTimers[row] > 0) {
					rowTimers[row] = System.currentTimeMillis() - 2000;
				}
				frozenRows[row] = sgs.frozenRows[row];
				// Flip is applied to each frozen row just as evaluateRow does when it freezes a
				// row.
				if (frozenRows[row]) {	
					for (col = 0; col < 5; col++) {
						cardMatrix[col][row].Flip();
					}
				}
			}
			lastRowScoreText = "";
			overlayImage = null;
		}
	}
	
	/**
	 * Captures score, level, state, deck order, the grid row by row from the bottom with "blank"
	 * for empty cells, the falling card's name and the per-row flags and timers.
	 */
	public SavedGameState saveState() {
		SavedGameState sgs = new SavedGameState();
		sgs.score = score;
		sgs.level = level;
		sgs.state = gameState;
		sgs.savedDeck = deck.getStringList();
		for (j = 0; j < NUM_ROWS; j++) {
			for (i = 0; i < 5; i++) {
				if (cardMatrix[i][j] == null) {
					sgs.savedCardArray.add("blank");
				}
				else {
					sgs.savedCardArray.add(cardMatrix[i][j].name);
				}
			}
		}
		if (fallingCard == null) {
			sgs.fallingCard = "blank";
		}
		else {
			sgs.fallingCard = fallingCard.name;
		}
		for (int row = 0; row < NUM_ROWS; row++) {
			sgs.frozenRows[row] = frozenRows[row];
			sgs.rowTimers[row] = rowTimers[row];
		}
		return sgs;
	}

	/**
	 * Keeps the first burst given to a row until shiftRowsDown clears or moves it.
	 */
	public void addBurstGraphic(String handName, int inRow) {
		if (bursts[inRow] == null) {
			bursts[inRow] = burstsMap.get(handName);
		}
	}
	
	/**
	 * A touch-down resumes a paused game or restarts an ended one, a sideways drag steps the card
	 * one column, and a downward swipe takes effect when the finger lifts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized(loopThread.getSurfaceHolder()) {
		 	currentX = (int)event.getX();
		 	currentY = (int)event.getY();
			// Deltas are measured from the last recorded start point; on ACTION_DOWN they are
			// computed but not used.
			deltaX = (int)event.getX() - gestureStartPointX;
			deltaY = (int)event.getY() - gestureStartPointY;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				if (gameState == GameStatePaused) {
					resumeGame();
				}
				else if (gameState == GameStateOver) {
					StartNewGame();
				}
				else {
					gestureStartPointX = (int)event.getX();
					gestureStartPointY = (int)event.getY();
				}
			} 
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Resetting the start x after each step lets one long drag move several columns,
				// one per 42 units; the start y is not reset, so vertical drift counts from the
				// touch-down.
				if (deltaX >= MinimumHorizontalGestureLength && Math.abs(deltaY) < MaximumVerticalVariance) {
					gestureStartPointX = currentX;
					moveRight();
				}
				else if(deltaX <= -MinimumHorizontalGestureLength && Math.abs(deltaY) < MaximumVerticalVariance) {
					gestureStartPointX = currentX;
					moveLeft();
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Screen y grows downward, so a positive deltaY is a downward swipe; at scale 1.5
				// the finger must lift at least 75 pixels lower and less than 45 pixels sideways
				// from the start.
				if (deltaY >= MinimumVerticalGestureLength && Math.abs(deltaX) < MaximumHorizontalVariance) {
					gestureStartPointY = currentY;
					dropButtonPressed();
				}
			}
			// Returning true keeps the rest of the gesture's events coming to this view.
			return true;
		}
	}

	/**
	 * Shows the fractional part of level on the bar, then picks the hand needed to score and the
	 * fall speed from the whole level. Within each requirement the speed starts at -0.01 and grows
	 * by 0.005 a level; levels 16 and up keep two pair at -0.02. For example level 4.5 shows 50,
	 * needs a pair of eights and falls at -0.015.
	 */
	public void setHandRequirements() {
		roundedLevel = (int)level;
		levelProgress.setProgress((int)((level-roundedLevel)*100));
		if (roundedLevel >= 16) {
			handRequirementText = "Level " + roundedLevel + ":  2 Pair or Better";
			minimumHand = TWO_PAIR;
			cardDropSpeed = -0.02f;
		}
		else if (roundedLevel == 15) {
			handRequirementText = "Level 15:  2 Pair or Better";
			minimumHand = TWO_PAIR;
			cardDropSpeed = -0.015f;
		}
		else if (roundedLevel == 14) {
			handRequirementText = "Level 14:  2 Pair or Better";
			minimumHand = TWO_PAIR;
			cardDropSpeed = -0.01f;
		}
		else if (roundedLevel == 13) {
			handRequirementText = "Level 13:  Pair of Aces or Better";
			minimumHand = PAIR_ACES;
			cardDropSpeed = -0.02f;
		}
		else if (roundedLevel == 12) {
			handRequirementText = "Level 12:  Pair of Aces or Better";
			minimumHand = PAIR_ACES;
			cardDropSpeed = -0.015f;
		}
		else if (roundedLevel == 11) {
			handRequirementText = "Level 11:  Pair of Aces or Better";
			minimumHand = PAIR_ACES;
			cardDropSpeed = -0.01f;
		}
		else if (roundedLevel == 10) {
			handRequirementText = "Level 10:  Pair of Kings or Better";
			minimumHand = PAIR_KINGS;
			cardDropSpeed = -0.015f;
		}
		else if (roundedLevel == 9) {
			handRequirementText = "Level 9:  Pair of Kings or Better";
			minimumHand = PAIR_KINGS;
			cardDropSpeed = -0.01f;
		}
		else if (roundedLevel == 8) {
			handRequirementText = "Level 8:  Pair of Queens or Better";
			minimumHand = PAIR_QUEENS;
			cardDropSpeed = -0.01f;
		}
		else if (roundedLevel == 7) {
			handRequirementText = "Level 7:  Pair of Jacks or Better";
			minimumHand = PAIR_JACKS;
			cardDropSpeed = -0.015f;
		}
		else if (roundedLevel == 6) {
			handRequirementText = "Level 6:  Pair of Jacks or Better";
			minimumHand = PAIR_JACKS;
			cardDropSpeed = -0.01f;
		}
		else if (roundedLevel == 5) {
			handRequirementText = "Level 5:  Pair of 10s or Better";
			minimumHand = PAIR_TENS;
			cardDropSpeed = -0.01f;
		}
		else if (roundedLevel == 4) {
			handRequirementText = "Level 4:  Pair of 8s or Better";
			minimumHand = PAIR_EIGHTS;
			cardDropSpeed = -0.015f;
		}
		else if (roundedLevel == 3) {
			handRequirementText = "Level 3:  Pair of 8s or Better";
			minimumHand = PAIR_EIGHTS;
			cardDropSpeed = -0.01f;
		}
		else if (roundedLevel == 2) {
			handRequirementText = "Level 2:  Pair or Better";
			minimumHand = PAIR_TWOS;
			cardDropSpeed = -0.015f;
		}
		else {
			handRequirementText = "Level 1:  Pair or Better";
			minimumHand = PAIR_TWOS;
			cardDropSpeed = -0.01f;
		}
	}
	
	/**
	 * Scores a row only once all five cells hold cards; otherwise it ticks and releases the next
	 * card.
	 */
	public void evaluateRow(int inRow) {
		if (cardMatrix[0][inRow] != null &&
			cardMatrix[1][inRow] != null &&
			cardMatrix[2][inRow] != null &&
			cardMatrix[3][inRow] != null &&
			cardMatrix[4][inRow] != null) {
			rowScore = evaluatePokerHand(inRow);
			score += rowScore;
			scoreText = String.format("%,d", score);
			if (score > highScore) {
				highScore = score;
			}
			// A full row scoring 0 is frozen face down and play simply continues with a new card.
			if (rowScore <= 0) {
				frozenRows[inRow] = true;
				for (int c = 0; c < 5; c++)
					cardMatrix[c][inRow].Flip();
				StartNewCard();
			}
			else {
				lastRowScoreText = String.format("(+%,d)", rowScore);
				// updateDramaticPause calls shiftRowsDown once 2000 ms have passed since this
				// time.
				rowTimers[inRow] = System.currentTimeMillis();
				// when the top row is occupied, backdate the timer so the row clears right away
				if (cardMatrix[2][6] != null) {
					rowTimers[inRow] = System.currentTimeMillis() - 2000;
				}
				// Six scoring rows make a level: from 1.0 the sixth row brings level to 2.02, its
				// whole part goes from 1 to 2, and doLevelUp snaps it back to 2.0. When doLevelUp
				// runs no new card is started, so none falls until resumeGame.
				preLevel = level;
				level += .17;
				levelProgress.setProgress((int)((level-(int)preLevel)*100));
				if ((int)level - (int)preLevel == 1) {
					doLevelUp();
				}
				else {
					StartNewCard();
				}
			}
		}
		else {
			mSoundManager.playSound(TICK);
			StartNewCard();
		}
	}
	
	/**
	 * Snaps level to its new whole value, shows the overlay for the requirement that level brings,
	 * times frozen rows and pauses; setHandRequirements is not called here, so the new requirement
	 * and speed only apply in resumeGame.
	 */
	private void doLevelUp() {
		roundedLevel = (int)level;
		level = roundedLevel;
		if (roundedLevel == 2) {
			overlayImage = overlayMap.get("leveluppair");
		}
		else if (roundedLevel == 3 || roundedLevel == 4) {
			overlayImage = overlayMap.get("levelupeights");
		}
		else if (roundedLevel == 5) {
			overlayImage = overlayMap.get("leveluptens");
		}
		else if (roundedLevel == 6 || roundedLevel == 7) {
			overlayImage = overlayMap.get("levelupjacks");
		}
		else if (roundedLevel == 8) {
			overlayImage = overlayMap.get("levelupqueens");
		}
		else if (roundedLevel == 9 || roundedLevel == 10) {
			overlayImage = overlayMap.get("levelupkings");
		}
		else if (roundedLevel == 11 || roundedLevel == 12 || roundedLevel == 13) {
			overlayImage = overlayMap.get("levelupaces");
		}
		else if (roundedLevel >= 14) {
			overlayImage = overlayMap.get("levelup2pair");
		}
		mSoundManager.playSound(APPLAUSE);
		// This asks for up to NUM_ROWS frozen rows to be cleared, which covers every row. The pause
		// holds their timers until the game resumes.
		RemoveAdditionalRows(NUM_ROWS);
		gameState = GameStatePaused;
	}
	
	/**
	 * The stopped card and the grid stay as they are; the next touch-down starts a new game.
	 */
	private void doGameOver() {
		overlayImage = new GraphicObject(getResources(), "gameover");
		mSoundManager.playSound(SIGH);
		gameState = GameStateOver;
	}

	/**
	 * Sorts a copy of the row by value, tests hands in a fixed order and returns the first match's
	 * points, also setting the row's burst and sound: 2000 royal flush, 250 straight flush, 25
	 * flush, 20 straight, 125 four of a kind, 40 full house, 15 three of a kind, 10 two pair, 5
	 * for a pair meeting minimumHand, otherwise 0.
	 */
	private int evaluatePokerHand(int inRow) {
		int points = 0;
		
		Card[] hand = new Card[5];
		
		for (i = 0; i < 5; i++) {
			hand[i] = cardMatrix[i][inRow];
		}
		
		// Exchange sort: after pass i, hand[i] holds the lowest remaining value, giving ascending
		// order.
		for (i = 0; i < 4; i++) {
			for (j = i; j < 5; j++) {
				if (hand[i].value > hand[j].value) {
					Card temp = hand[j];
					hand[j] = hand[i];
					hand[i] = temp;
				}
			}
		}
		
		flush = false;
		straight = false;
		
		if (hand[0].suit.equals(hand[1].suit) &&
			hand[0].suit.equals(hand[2].suit) &&
			hand[0].suit.equals(hand[3].suit) &&
			hand[0].suit.equals(hand[4].suit)) {
			flush = true;
		}
		
		// Either five consecutive values or the low straight 2,3,4,5 with the ace sorted last at
		// 14.
		if ((hand[0].value+1 == hand[1].value && 
			hand[1].value+1 == hand[2].value &&
			hand[2].value+1 == hand[3].value &&
			hand[3].value+1 == hand[4].value) ||
			(hand[0].value == 2 &&
			hand[1].value == 3 &&
			hand[2].value == 4 &&
			hand[3].value == 5 &&
			hand[4].value == 14)) {
			straight = true;
		}
		
		// royal flush, straight flush, flush, or straight?
		if (straight && flush) {
			// Only a ten-to-ace straight flush has 10 as its lowest card; the low one starts with
			// 2 and scores 250.
			if (hand[0].value == 10) {
				addBurstGraphic("royal_flush", inRow);
				mSoundManager.playSound(ROYAL_FLUSH);
				points = 2000;
			}
			else {
				addBurstGraphic("straight_flush", inRow);
				mSoundManager.playSound(STRAIGHT_FLUSH);
				points = 250;
			}
		}
		else if (flush) {
			addBurstGraphic("flush", inRow);
			mSoundManager.playSound(FLUSH);
			points = 25;
		}
		else if (straight) {
			addBurstGraphic("straight", inRow);
			mSoundManager.playSound(STRAIGHT);
			points = 20;
		}
		else if (hand[1].value == hand[2].value &&
				hand[2].value == hand[3].value && (
				hand[0].value == hand[1].value ||
				hand[3].value == hand[4].value)) {
			addBurstGraphic("four_ofa_kind", inRow);
			mSoundManager.playSound(FOUR_OF_A_KIND);
			points = 125;
		}
		else if ((hand[0].value == hand[1].value &&
				hand[1].value == hand[2].value &&
				hand[3].value == hand[4].value) ||
				(hand[0].value == hand[1].value &&
				hand[2].value == hand[3].value &&
				hand[3].value == hand[4].value)) {
			addBurstGraphic("full_house", inRow);
			mSoundManager.playSound(FULL_HOUSE);
			points = 40;
		}
		else if (hand[0].value == hand[1].value &&
				hand[1].value == hand[2].value ||
				hand[1].value == hand[2].value &&
				hand[2].value == hand[3].value ||
				hand[2].value == hand[3].value &&
				hand[3].value == hand[4].value) {
			addBurstGraphic("three_ofa_kind", inRow);
			mSoundManager.playSound(THREE_OF_A_KIND);
			points = 15;
		}
		else if (hand[0].value == hand[1].value &&
				hand[2].value == hand[3].value ||
				hand[0].value == hand[1].value &&
				hand[3].value == hand[4].value ||
				hand[1].value == hand[2].value &&
				hand[3].value == hand[4].value) {
			addBurstGraphic("two_pair", inRow);
			mSoundManager.playSound(TWO_PAIR);
			points = 10;
		}
		else {
			// From level 14 on the minimum is TWO_PAIR (15), above every card value, so a lone
			// pair is not looked for.
			if (minimumHand >= TWO_PAIR) {
				mSoundManager.playSound(NOTHING);
			}
			else {
				// Finds the single adjacent pair left once better hands are ruled out. A pair of
				// 9s at level 5 (minimum 10) plays the too-low sound and scores 0; at level 3
				// (minimum 8) it scores 5 and plays sound id 9.
				int pairValue = 0;
				if (hand[0].value == hand[1].value) {
					pairValue = hand[0].value;
				}
				else if (hand[1].value == hand[2].value) {
					pairValue = hand[1].value;
				}
				else if (hand[2].value == hand[3].value) {
					pairValue = hand[2].value;
				}
				else if (hand[3].value == hand[4].value) {
					pairValue = hand[3].value;
				}
				if (pairValue == 0) {
					mSoundManager.playSound(NOTHING);
				}
				else if (pairValue >= minimumHand) {
					mSoundManager.playSound(pairValue);
					addBurstGraphic("pair", inRow);
					points = 5;
				}
				else {
					mSoundManager.playSound(PAIR_TOO_LOW);
				}
			}
		}	
		return points;
	}
	
	/**
	 * Does nothing while paused or over; otherwise moves the falling card, settles it on the floor
	 * or on a taken cell, then lets updateDramaticPause clear expired rows.
	 */
	public void updatePhysics() {
		if (gameState != GameStateOver && gameState != GameStatePaused) {
			if (fallingCard != null) {
				// Rows are the truncated y, so comparing them before and after the move finds the
				// step where the card crosses a row boundary.
				preMoveRow = (int)(fallingCard.position.y);
				fallingCard.Move();
				postMoveRow = (int)(fallingCard.position.y);
				column = (int)(fallingCard.position.x);
				// Reaching y 0 or below lands the card in row 0; preMoveRow is 0 here as long as
				// one step moves less than a row.
				if (fallingCard.position.y <= 0) {
					fallingCard.MoveTo(column, preMoveRow);
					cardMatrix[column][0] = fallingCard;
					fallingCard = null;
					evaluateRow(0);
				}
				else if (preMoveRow-postMoveRow == 1 && postMoveRow <= 6 &&
						cardMatrix[column][postMoveRow] != null) {
					fallingCard.MoveTo(column, preMoveRow); // move back
					// check for gameover!
					if (preMoveRow >= NUM_ROWS) {
						doGameOver();
					}
					else {
						cardMatrix[column][preMoveRow] = fallingCard;
						fallingCard = null;
						evaluateRow(preMoveRow);
					}
				}
			}
			updateDramaticPause();
		}
	}
	
	/**
	 * Steps one column left only if the cell beside the card in its truncated row is empty or the
	 * card is still above the grid; only that one row is checked.
	 */
	public void moveLeft() {
		if (gameState == GameStateRunning && fallingCard != null) {
			postMoveRow = (int)(fallingCard.position.y);
			column = (int)(fallingCard.position.x);
			if (column > 0) {
				if (postMoveRow >= NUM_ROWS || cardMatrix[column-1][postMoveRow] == null) {
					fallingCard.position.x -= 1;
				}
			}
		}
	}
	
	/**
	 * Mirror of moveLeft, limited to column 4.
	 */
	public void moveRight() {
		if (gameState == GameStateRunning && fallingCard != null) {
			postMoveRow = (int)(fallingCard.position.y);
			column = (int)(fallingCard.position.x);
			if (column < 4) {
				if (postMoveRow >= NUM_ROWS || cardMatrix[column+1][postMoveRow] == null) {
					fallingCard.position.x += 1;
				}
			}
		}
	}

	/**
	 * Only the current card speeds up; StartFallingCard gives the next card the level's speed.
	 */
	public void dropButtonPressed() {
		if (gameState == GameStateRunning && fallingCard != null) {
			fallingCard.velocity.y = Fast_Drop_Speed;
		}
	}
	
	/**
	 * Restores the level's normal speed for the current card.
	 */
	public void dropButtonReleased() {
		if (gameState == GameStateRunning && fallingCard != null) {
			fallingCard.velocity.y = cardDropSpeed;
		}
	}
	
	/**
	 * Returns the row's five cards to the deck, moves every row above down one along with its
	 * timer, frozen flag and burst, and empties the top row. evaluateRow and RemoveAdditionalRows
	 * set timers on full rows, so the five cells hold cards here.
	 */
	private void shiftRowsDown(int inRow) {
		for (column = 0; column < 5; column++) {
			deck.add(cardMatrix[column][inRow]);
			cardMatrix[column][inRow] = null;
		}
		bursts[inRow] = null;
		for (row = inRow; row < NUM_ROWS - 1; row++) {
			for (column = 0; column  < 5; column++) {
				if (cardMatrix[column][row+1] != null) {
					cardMatrix[column][row] = cardMatrix[column][row+1];
					// MoveTo keeps each card's drawn position equal to its new cell.
					cardMatrix[column][row].MoveTo(column, row);
				}
				else {
					cardMatrix[column][row] = null;
				}
			}
			// The timer moves with its cards, so a pending clear stays on the same row of cards
			// after the shift.
			rowTimers[row] = rowTimers[row+1];
			frozenRows[row] = frozenRows[row+1];
			bursts[row] = bursts[row+1];
			if (bursts[row] != null) {
				bursts[row].position.y = row;
			}
		}
		for (column = 0; column < 5; column++) {
			cardMatrix[column][NUM_ROWS-1] = null;
		}
		rowTimers[NUM_ROWS-1] = 0;
		bursts[NUM_ROWS-1] = null;
		frozenRows[NUM_ROWS-1] = false;
		// The score text stays up while any row is still waiting to clear.
		boolean rowsWaiting = false;
		for (row = 0; row < NUM_ROWS; row++) {
			if (rowTimers[row] > 0) {
				rowsWaiting = true;
			}
		}
		if (!rowsWaiting) {
			lastRowScoreText = "";
		}
		mSoundManager.playSound(POP);
	}
	
	/**
	 * Runs only while the game is running, so rows timed during a pause wait for resumeGame; a row
	 * clears once its timer is 2000 ms old.
	 */
	public void updateDramaticPause() {
		if (gameState == GameStateRunning) {
			now = System.currentTimeMillis();
			for (i = 0; i < NUM_ROWS; i++) {
				if (rowTimers[i] > 0) {
					if (now - rowTimers[i] >= 2000) {
						shiftRowsDown(i);
					}
				}
			}
		}
	}
	
	/**
	 * Times up to numToRemove frozen rows that have no timer yet, from the bottom up; with rows 0
	 * and 3 frozen and numToRemove 1, only row 0 is timed.
	 */
	public void RemoveAdditionalRows(int numToRemove) {
		numRemoved = 0;
		for (i = 0; i < NUM_ROWS && numRemoved < numToRemove; i++) {
			if (frozenRows[i] && rowTimers[i] == 0) {
				rowTimers[i] = System.currentTimeMillis();
				numRemoved++;
			}	
		}
	}

	/**
	 * Applies the current level's requirement and speed, which doLevelUp left for here, then
	 * releases a card if none is falling.
	 */
	public void resumeGame() {
		setHandRequirements();
		overlayImage = null;
		gameState = GameStateRunning;
		if (fallingCard == null) {
			StartNewCard();
		}
	}
	
	/**
	 * Paints back to front: background, falling card, grid, two preview cards, texts, bursts and
	 * the overlay last. Cell (x, y) is drawn at scale*(31+46*(x+1)) by scale*(370-46*y), so column
	 * 2 of row 0 sits at 169 by 370 times scale.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		
		canvas.drawBitmap(background.bitmap, 0, 0, null);
		
		if (fallingCard != null) {
			canvas.drawBitmap(fallingCard.bitmap, 
					scale*(31 + (fallingCard.position.x+1) * 46), 
					scale*(370 - fallingCard.position.y * 46), null);
		}
		for (j = 0; j < NUM_ROWS; j++) {
			for (i = 0; i < 5; i++) {
				if (cardMatrix[i][j] != null) {
					// Frozen cards show the shared card back instead of their face.
					if (cardMatrix[i][j].faceDown) {
						canvas.drawBitmap(cardBack, 
								scale*(31 + (cardMatrix[i][j].position.x+1) * 46),
								scale*(370 - cardMatrix[i][j].position.y * 46),
								null);
					}
					else {
						canvas.drawBitmap(cardMatrix[i][j].bitmap, 
								scale*(31 + (cardMatrix[i][j].position.x+1) * 46),
								scale*(370 - cardMatrix[i][j].position.y * 46),
								null);
					}
				}
			}
		}
		
		canvas.drawBitmap(deck.next1, scale*12, scale*237, null);
		canvas.drawBitmap(deck.next2, scale*12, scale*292, null);
		
		// Scores above 100,000 use 14-unit text instead of 18.
		if (score > 100000) {
			paint.setTextSize(scale*14);
		}
		else {
			paint.setTextSize(scale*18);
		}
		canvas.drawText(scoreText, scale*36, scale*58, paint);
		canvas.drawText(lastRowScoreText, scale*36, scale*100, paint3);
		canvas.drawText(handRequirementText, scale*195, scale*16, paint2);
		
		for (j = 0; j < NUM_ROWS; j++) {
			if (bursts[j] != null) {
				// Bursts are placed by array index, not by their own position field.
				canvas.drawBitmap(bursts[j].bitmap, 66*scale, scale*(370 - j * 46), null);
			}
		}
		
		if (overlayImage != null) {
			canvas.drawBitmap(overlayImage.bitmap, scale*65, scale*70, null);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread object can be started only once, so a thread that has ended is replaced when the
		// surface is created again.
		if (loopThread.getState() == Thread.State.TERMINATED) {
			loopThread = new GameLoopThread(getHolder(), this);
		}
		loopThread.setRunning(true);
		loopThread.start();
	}

	/**
	 * Clears the running flag, then joins the loop thread, retrying after any interrupt, so this
	 * returns only once the thread has finished.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		loopThread.setRunning(false);
		while (retry) {
			try {
				loopThread.join();
				retry = false;
			}
			catch (InterruptedException e) {
			}
		}
	}
}
