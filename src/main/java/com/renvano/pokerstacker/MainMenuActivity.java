/*
 * Runs the main menu. Start opens GameActivity and Instructions opens InstructionsActivity, while
 * the sound toggle and high score go through Settings. onResume reloads Settings each time the
 * menu shows again, so a high score saved by the game screen shows up on return.
 */
package com.renvano.pokerstacker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

public class MainMenuActivity extends Activity implements View.OnClickListener 
{
	TextView highScoreText;
	ToggleButton soundToggleButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ImageButton startButton = (ImageButton) findViewById(R.id.startImageButton);
        startButton.setOnClickListener(this);
        ImageButton instructionsButton = (ImageButton) findViewById(R.id.instructionsImageButton);
        instructionsButton.setOnClickListener(this);
        // soundButton and soundToggleButton refer to the same view. A click on it matches neither
        // branch in onClick, and its checked state is only read in onPause.
        ToggleButton soundButton = (ToggleButton) findViewById(R.id.soundToggleButton);
        soundButton.setOnClickListener(this);
        highScoreText = (TextView)findViewById(R.id.highScoreText);
        soundToggleButton = (ToggleButton)findViewById(R.id.soundToggleButton);
    }
    
    @Override
    public void onClick(View v) 
    {
    	int ButtonInt = v.getId();
    	if (ButtonInt == R.id.startImageButton)
        {
        	Intent gameScreen = new Intent(getApplicationContext(), GameActivity.class);
        	startActivity(gameScreen);
        }
    	else if (ButtonInt == R.id.instructionsImageButton)
        {
    		Intent instructionsScreen = new Intent(getApplicationContext(), InstructionsActivity.class);
        	startActivity(instructionsScreen);
        }
			
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	// The toggle's state is copied into Settings before saving, so it survives restarts and
    	// SoundManager.playSound reads it.
    	Settings.soundEnabled = soundToggleButton.isChecked();
    	Settings.save(this);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	Settings.load(this);
    	// The "%,d" format groups digits by the default locale, so 12345 is shown as "12,345" in
    	// English locales.
    	highScoreText.setText("High Score: " + String.format("%,d", Settings.highscore));
    	soundToggleButton.setChecked(Settings.soundEnabled);
    }
}
