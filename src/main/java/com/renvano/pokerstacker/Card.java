/*
 * Models one playing card built from a two-letter name such as "h7": the first letter becomes the
 * suit and the second the rank. The same name picks the drawable, so each card has a matching
 * image resource. Each card keeps its own position and velocity for drawing, and a face-down flag.
 */
package com.renvano.pokerstacker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Card 
{
	public Bitmap bitmap;
	public Coordinates position;
	public Coordinates velocity;
	public String name;
	public String suit;
	private String tempValue;
	public int value;
	public boolean faceDown;
	
	public Card(Resources res, String input)
	{
		name = input;
		suit = Character.toString(input.charAt(0));
		tempValue = Character.toString(input.charAt(1));
		// The card's name is used directly as the drawable resource name to look up.
		int temp = res.getIdentifier(name, "drawable", "com.renvano.pokerstacker");
		bitmap = BitmapFactory.decodeResource(res, temp);
		position = new Coordinates();
		velocity = new Coordinates();
		// Maps the rank letter to a number, with the ace high. For example, "ht" gives suit "h"
		// and value 10, and "c7" gives value 7.
		if (tempValue.equals("a"))
		{value = 14;} //ace
		else if (tempValue.equals("k"))
		{value = 13;} //king
		else if (tempValue.equals("q"))
		{value = 12;} //queen
		else if (tempValue.equals("j"))
		{value = 11;} //jack
		else if (tempValue.equals("t"))
		{value = 10;} //ten
		else
		{value = Integer.parseInt(tempValue);} //number cards 2 - 9
		faceDown = false;
	}
	
	/**
	 * Called once per step, it moves the card by one velocity step.
	 */
	public void Move()
	{
		position.x += velocity.x;
		position.y += velocity.y;
	}
	
	/**
	 * Snaps the card to the given position and stops it, so later Move calls leave it in place.
	 */
	public void MoveTo(int column, int row)
	{
		position.x = column;
		position.y = row;
		velocity.x = 0;
		velocity.y = 0;
	}
	
	public void Flip()
	{
		if (faceDown == false)
		{
			faceDown = true;
		}
		else
		{
			faceDown = false;
		}
	}
}
