/*
 * EditText that stops the Enter key at key-down, so Enter key events never reach the base EditText
 * handling; every other key goes through unchanged.
 */
package it.dt.cirulla.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditTextNoEnterKey extends EditText
{
	public CustomEditTextNoEnterKey(Context context)
    {
        super(context);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
            // Returning true reports the event as handled, which ends it here; only key-down is
            // overridden, so the matching key-up still reaches the base class.
            return true;
        }
        else
        {
        	return super.onKeyDown(keyCode, keyEvent);
        }
    }

    public CustomEditTextNoEnterKey(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public CustomEditTextNoEnterKey(Context context, AttributeSet attrs, int defStyleAttr)
    {
    	super(context, attrs, defStyleAttr);
    }
}
