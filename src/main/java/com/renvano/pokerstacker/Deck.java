/*
 * Holds the draw pile as an ordered list whose front element is the next card dealt. next1 and
 * next2 cache the bitmaps of the two cards at the front, and every method that reorders the list
 * refreshes them. getStringList and the second constructor let a deck be saved as card names and
 * rebuilt in the same order.
 */
package com.renvano.pokerstacker;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Random;

public class Deck 
{
	/**
	 * Bitmap of the card at index 0, which is the next card dealt.
	 */
	public Bitmap next1;
	/**
	 * Bitmap of the card at index 1.
	 */
	public Bitmap next2;
	public ArrayList<Card> cardArray;
	private Random randomGenerator;
	private int randomInt1;
	private int randomInt2;
	
	public Deck(Resources res)
	{
		cardArray = new ArrayList<Card>();
		randomGenerator = new Random();
		
		// Adds all 52 cards in a fixed order: clubs, diamonds, spades, then hearts, each from 2 up
		// to ace. They stay in this order until Shuffle is called.
		cardArray.add(new Card(res, "c2"));
		cardArray.add(new Card(res, "c3"));
		cardArray.add(new Card(res, "c4"));
		cardArray.add(new Card(res, "c5"));
		cardArray.add(new Card(res, "c6"));
		cardArray.add(new Card(res, "c7"));
		cardArray.add(new Card(res, "c8"));
		cardArray.add(new Card(res, "c9"));
		cardArray.add(new Card(res, "ct"));
		cardArray.add(new Card(res, "cj"));
		cardArray.add(new Card(res, "cq"));
		cardArray.add(new Card(res, "ck"));
		cardArray.add(new Card(res, "ca"));	
		cardArray.add(new Card(res, "d2"));
		cardArray.add(new Card(res, "d3"));
		cardArray.add(new Card(res, "d4"));
		cardArray.add(new Card(res, "d5"));
		cardArray.add(new Card(res, "d6"));
		cardArray.add(new Card(res, "d7"));
		cardArray.add(new Card(res, "d8"));
		cardArray.add(new Card(res, "d9"));
		cardArray.add(new Card(res, "dt"));
		cardArray.add(new Card(res, "dj"));
		cardArray.add(new Card(res, "dq"));
		cardArray.add(new Card(res, "dk"));
		cardArray.add(new Card(res, "da"));
		cardArray.add(new Card(res, "s2"));
		cardArray.add(new Card(res, "s3"));
		cardArray.add(new Card(res, "s4"));
		cardArray.add(new Card(res, "s5"));
		cardArray.add(new Card(res, "s6"));
		cardArray.add(new Card(res, "s7"));
		cardArray.add(new Card(res, "s8"));
		cardArray.add(new Card(res, "s9"));
		cardArray.add(new Card(res, "st"));
		cardArray.add(new Card(res, "sj"));
		cardArray.add(new Card(res, "sq"));
		cardArray.add(new Card(res, "sk"));
		cardArray.add(new Card(res, "sa"));
		cardArray.add(new Card(res, "h2"));
		cardArray.add(new Card(res, "h3"));
		cardArray.add(new Card(res, "h4"));
		cardArray.add(new Card(res, "h5"));
		cardArray.add(new Card(res, "h6"));
		cardArray.add(new Card(res, "h7"));
		cardArray.add(new Card(res, "h8"));
		cardArray.add(new Card(res, "h9"));
		cardArray.add(new Card(res, "ht"));
		cardArray.add(new Card(res, "hj"));
		cardArray.add(new Card(res, "hq"));
		cardArray.add(new Card(res, "hk"));
		cardArray.add(new Card(res, "ha"));
		next1 = cardArray.get(0).bitmap;
		next2 = cardArray.get(1).bitmap;
	}
	
	/**
	 * Rebuilds a deck from names in list order, as produced by getStringList. It needs at least
	 * two names, because both preview bitmaps are read at once.
	 */
	public Deck(Resources res, ArrayList<String> input)
	{
		cardArray = new ArrayList<Card>();
		randomGenerator = new Random();
		for (int i = 0; i < input.size(); i++)
		{
			cardArray.add(new Card(res, input.get(i)));
		}
		next1 = cardArray.get(0).bitmap;
		next2 = cardArray.get(1).bitmap;
	}
	
	public ArrayList<String> getStringList()
	{
		ArrayList<String> temp = new ArrayList<String>();
		for (int i = 0; i < cardArray.size(); i++)
		{
			temp.add(cardArray.get(i).name);
		}
		return temp;
	}
	
	/**
	 * Takes the front card. At least three cards must be present before the call, so that two
	 * remain to fill both previews.
	 */
	public Card getNextCard()
	{
		Card temp;
		temp = cardArray.remove(0);
		next1 = cardArray.get(0).bitmap;
		next2 = cardArray.get(1).bitmap;
		return temp;
	}
	
	
	public void add(Card card)
	{
		// nextInt(size - 2) gives 0 to size - 3, and adding 2 gives 2 to size - 1. For a size of
		// 50, the index is 2 to 49. The card therefore never lands in slots 0 or 1, so the
		// previews stay valid, and it never goes to the very end. The deck needs at least three
		// cards, because nextInt needs a positive bound.
		randomInt1 = randomGenerator.nextInt(cardArray.size() - 2) + 2;
		// Returned cards go back into the deck face up.
		if (card.faceDown)
		{
			card.Flip();
		}
		cardArray.add(randomInt1, card);
	}
	
	public void Shuffle()
	{
		// Each of the 500 rounds removes a random card and reinserts it at a random index. The
		// indices run from 0 to 51, so the list must hold at least 52 cards.
		for (int i = 0; i < 500; i++)
		{
			randomInt1 = randomGenerator.nextInt(52);
			randomInt2 = randomGenerator.nextInt(52);
			Card temp = cardArray.remove(randomInt1);
			cardArray.add(randomInt2, temp);
		}
		next1 = cardArray.get(0).bitmap;
		next2 = cardArray.get(1).bitmap;
	}
}
