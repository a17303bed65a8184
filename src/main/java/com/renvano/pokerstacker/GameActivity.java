/*
 * Hosts the game screen, passing the menu, left, drop and right button touches to the Panel. It
 * also moves game state between the Panel and storage. On pause it stores the high score through
 * Settings and serializes the Panel's SavedGameState to the private file "pokerState". On resume
 * it reloads both, and starts a new game when the file can't be read.
 */
package com.renvano.pokerstacker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GameActivity extends Activity implements View.OnTouchListener
{
	Panel gamePanel;
	/**
	 * Holds the view id of the button touched most recently.
	 */
	int buttonInt;
	String SAVENAME;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ImageButton menuButton = (ImageButton) findViewById(R.id.menuImageButton);
        menuButton.setOnTouchListener(this);
        ImageButton leftArrowButton = (ImageButton) findViewById(R.id.leftArrowButton);
        leftArrowButton.setOnTouchListener(this);
        ImageButton downArrowButton = (ImageButton) findViewById(R.id.downArrowButton);
        downArrowButton.setOnTouchListener(this);
        ImageButton rightArrowButton = (ImageButton) findViewById(R.id.rightArrowButton);
        rightArrowButton.setOnTouchListener(this);
        gamePanel = (Panel)findViewById(R.id.surfaceView1);
        gamePanel.levelProgress = (ProgressBar)findViewById(R.id.progressBar1);
    }
    
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Holds the Panel's surface-holder lock while it changes the state and takes the snapshot,
		// so these steps don't run at the same time as other code that locks the same holder.
		synchronized (gamePanel.loopThread.getSurfaceHolder())
		{
			// Only a running game is switched to paused. Any other state is saved as it is.
			if (gamePanel.gameState == gamePanel.GameStateRunning)
		        gamePanel.gameState = gamePanel.GameStatePaused;
			Settings.highscore = gamePanel.highScore;
			Settings.save(this);
			SavedGameState sgs = gamePanel.saveState();
			try 
			{
				// MODE_PRIVATE replaces any earlier save, so only the latest snapshot is kept.
				FileOutputStream fos = openFileOutput("pokerState", MODE_PRIVATE); 
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(sgs);
				out.close();
			} 
			catch (IOException e) {e.printStackTrace();}
			// The activity closes on every pause. The next time it opens, onResume restores it
			// from the saved file.
			finish();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Settings.load(this);
		// Settings are loaded first, so the Panel's high score shows the stored value before a
		// saved game or a new game is set up.
		gamePanel.highScore = Settings.highscore;
		
		try (FileInputStream fis = openFileInput("pokerState");
			ObjectInputStream in = new ObjectInputStream(fis))
		{
			SavedGameState sgs = (SavedGameState) in.readObject();
			gamePanel.loadState(sgs);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			// On a first launch there is no file, and openFileInput throws FileNotFoundException,
			// which is an IOException. That case leads here to a fresh game.
			gamePanel.StartNewGame();
		}
		catch (ClassNotFoundException e) {e.printStackTrace();}
	}
	
	@Override
	public void onBackPressed()
	{
		returnToMenu();
	}
	
	public void returnToMenu()
	{
		if (gamePanel.gameState == gamePanel.GameStateRunning)
	        gamePanel.gameState = gamePanel.GameStatePaused;
        // The overlay image is cleared before leaving.
        gamePanel.overlayImage = null;
		finish();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)  
	{
		// Input is ignored while the game is paused or over.
		if (gamePanel.gameState != gamePanel.GameStatePaused && gamePanel.gameState != gamePanel.GameStateOver)
		{
			buttonInt = v.getId();
			
			//menu button clicked
			if (buttonInt == R.id.menuImageButton)
			{
				// The dialog opens on release, not on press, so one tap opens it only once.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Pausing blocks input while the dialog is open. "No" sets the game running again.
					gamePanel.gameState = gamePanel.GameStatePaused;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Start a new game?")
					       	.setCancelable(false)
					       	.setNegativeButton("No", new DialogInterface.OnClickListener()
					    {
					       	public void onClick(DialogInterface dialog, int id)
					       	{
					       		gamePanel.gameState = gamePanel.GameStateRunning;
					       		dialog.cancel();
					    	}
					})
					       	.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					    {
					    	public void onClick(DialogInterface dialog, int id)
					    	{
					    		// "Yes" leaves the game state as set by StartNewGame.
					    		gamePanel.StartNewGame();
					    	}
					});
					builder.show();
				}
			}
			
			//left button pressed
			else if (buttonInt == R.id.leftArrowButton)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					gamePanel.moveLeft();
				}
			}
			
			//down button pressed
			else if (buttonInt == R.id.downArrowButton)
			{
				// Press and release are passed on separately, so the Panel can treat the drop as
				// held for as long as the finger stays down.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					gamePanel.dropButtonPressed();
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					gamePanel.dropButtonReleased();
				}
			}
			
			//right button pressed
			else if (buttonInt == R.id.rightArrowButton)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					gamePanel.moveRight();
				}
			}
		}
		// Returning false leaves the event unconsumed, so the button still gets its own touch
		// handling.
		return false;
	}
}
