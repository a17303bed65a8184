/*
 * Shows the instructions layout as a screen of its own, with no other behavior.
 */
package com.renvano.pokerstacker;

import android.app.Activity;
import android.os.Bundle;

public class InstructionsActivity extends Activity 
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instructions);
    }
}
