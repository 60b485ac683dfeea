/*
 * Button whose three constructors each end by calling applyFont, so a button built in code or
 * inflated from layout XML gets the same font loaded from the app's assets.
 */
package it.dt.cirulla.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button
{
	public CustomButton(Context context)
    {
        super(context);
        applyFont();
    }

    public CustomButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyFont();
    }
    
    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
    	super(context, attrs, defStyleAttr);
    	applyFont();
    }

    /**
     * Builds a new Typeface on each call, from the asset path held in the fontTypeface string
     * resource, and sets it on this button.
     */
    public final void applyFont() {
        Typeface normalButtonTypeface = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.fontTypeface));
        this.setTypeface(normalButtonTypeface);
    }
}
