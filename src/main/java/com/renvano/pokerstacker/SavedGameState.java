/*
 * A serializable snapshot of a game, with cards kept as name strings, which lets Deck and Card
 * rebuild them from resources.
 */
package com.renvano.pokerstacker;

import java.io.Serializable;
import java.util.ArrayList;

public class SavedGameState implements Serializable
{
	/**
	 * Reading a saved file fails if this number differs from the one it was written with.
	 */
	private static final long serialVersionUID = 4L;
	public int score;
	public float level;
	public int state;
	public ArrayList<String> savedCardArray;
	public ArrayList<String> savedDeck;
	public String fallingCard;
	public boolean[] frozenRows;
	public long[] rowTimers;
	
	public SavedGameState()
	{
		score = 0;
		level = 1;
		state = 0;
		savedCardArray = new ArrayList<String>();
		savedDeck = new ArrayList<String>();
		// Each array holds seven entries, all false or zero until filled in.
		frozenRows = new boolean[7];
		rowTimers = new long[7];
	}
}
