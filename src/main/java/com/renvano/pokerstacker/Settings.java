/*
 * Keeps the sound setting and the high score in static fields shared across activities. load and
 * save copy them to and from the private file "pokerSettings" as two text lines.
 */
package com.renvano.pokerstacker;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Settings 
{
	public static boolean soundEnabled = true;
	public static int highscore = 0;
	
	public static void load(Context context)
	{
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(context.openFileInput("pokerSettings")));
			// If the file is empty, readLine returns null, and parseBoolean turns it into false.
			// parseInt then throws NumberFormatException, so highscore keeps its current value.
			soundEnabled = Boolean.parseBoolean(in.readLine());
			highscore = Integer.parseInt(in.readLine());
			in.close();
		}
		catch (IOException e) {}
		catch (NumberFormatException nfe) {}
		finally
		{
			if (in != null)
			{
				// The stream is closed again in finally so it also gets closed when parsing
				// throws. The second close of an already closed stream has no further effect.
				try {in.close();}
				catch (IOException e) {}
			}
		}
	}
	
	public static void save(Context context)
	{
		BufferedWriter out = null;
		try
		{
			// MODE_PRIVATE overwrites the file, so it always holds exactly the two current values.
			out = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("pokerSettings", Context.MODE_PRIVATE)));
			out.write(Boolean.toString(soundEnabled));
			out.write("\n");
			out.write(Integer.toString(highscore));
			out.write("\n");
			out.close();
		}
		catch (IOException e) {}
		finally
		{
			if (out != null)
			{
				try {out.close();}
				catch (IOException e) {}
			}
		}
	}
}
