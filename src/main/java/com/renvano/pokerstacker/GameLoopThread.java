package com.renvano.pokerstacker;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class GameLoopThread extends Thread 
{
	/**
	 * About 60 frames a second: the panel moves a falling card 0.01 of a row per frame.
	 */
	private static final long FRAME_MILLIS = 1000 / 60;
	private SurfaceHolder surfaceHolder;
	private Panel panel;
	private volatile boolean running = false;
	
	public GameLoopThread(SurfaceHolder holder, Panel gamePanel)
	{
		surfaceHolder = holder;
		panel = gamePanel;
	}
	
	/**
	 * The lock that every change to the game state holds, so each frame runs as one block.
	 */
	public SurfaceHolder getSurfaceHolder()
	{
		return surfaceHolder;
	}
	
	public void setRunning(boolean run)
	{
		running = run;
	}
	
	@Override
	public void run()
	{
		while (running)
		{
			long frameStart = System.currentTimeMillis();
			// The canvas is null while the surface isn't ready; the game still moves on.
			Canvas canvas = surfaceHolder.lockCanvas();
			try
			{
				synchronized (surfaceHolder)
				{
					panel.updatePhysics();
					if (canvas != null)
					{
						panel.onDraw(canvas);
					}
				}
			}
			finally
			{
				if (canvas != null)
				{
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			long wait = FRAME_MILLIS - (System.currentTimeMillis() - frameStart);
			if (wait > 0)
			{
				try {sleep(wait);}
				catch (InterruptedException e) {}
			}
		}
	}
}
