/*
 * Pairs an image with a position and velocity for something drawn on screen. The image comes
 * either from a drawable looked up by name or from a bitmap already loaded.
 */
package com.renvano.pokerstacker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GraphicObject 
{
	/**
	 * Marked transient, so Java serialization skips the bitmap and it must be set again after
	 * reading.
	 */
	public transient Bitmap bitmap;
	public Coordinates position;
	public Coordinates velocity;
	
	public GraphicObject (Resources res, String input)
	{
		int temp = res.getIdentifier(input, "drawable", "com.renvano.pokerstacker");
		bitmap = BitmapFactory.decodeResource(res, temp);
		position = new Coordinates();
		velocity = new Coordinates();
	}
	
	public GraphicObject (Bitmap image)
	{
		bitmap = image;
		position = new Coordinates();
		velocity = new Coordinates();
	}

}
