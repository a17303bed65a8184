/*
 * A mutable pair of float screen values that starts at zero, used for both positions and
 * velocities.
 */
package com.renvano.pokerstacker;

public class Coordinates 
{
	public float x;
	public float y;
	
	public Coordinates()
	{
		x = 0;
		y =0;
	}
}
