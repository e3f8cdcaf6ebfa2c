/*
 * A Button inflated from layout attributes that has the framework's click sound effect disabled.
 */
package com.evrazo.battleships;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class GameButton extends Button {
	
    public GameButton(Context context, AttributeSet attrs) {
        super(context, attrs);	    
        this.setSoundEffectsEnabled(false);
    }
}
