/*
 * Loads short sound effects from the app's assets into a SoundPool and plays them by an integer
 * key. initSounds must be called before addSound, and a key must be added before playSound uses
 * it. Playback is skipped while Settings.soundEnabled is false.
 */
package com.renvano.pokerstacker;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundManager 
{
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	AssetManager assetManager;
	
	public SoundManager()
	{
	}
	
	public void initSounds(Context theContext)
	{
		// Up to 10 sounds can play at once, on the music stream.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		assetManager = theContext.getAssets();
	}
	
	public void addSound(int Index,String fileName)
	{
		try 
		{  
		    AssetFileDescriptor afd;  
		    
		    afd = assetManager.openFd(fileName);  
		   
		    // The key is mapped to the pool's sound id. If the asset fails to open, the exception
		    // is swallowed and the key stays unmapped.
		    mSoundPoolMap.put(Index, mSoundPool.load(afd, 1));  
		    afd.close();
		} 
		catch (IOException e){}  
	}
	
	public void playSound(int index)
	{
		if (Settings.soundEnabled == true)
		{
			// A key that was never added returns null from get, and unboxing it throws. The
			// arguments give full left and right volume, priority 0, no loop and normal speed.
			mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 0, 0, 1.0f);
		}
	}
}
