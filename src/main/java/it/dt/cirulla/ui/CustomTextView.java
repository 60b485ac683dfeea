package it.dt.cirulla.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView using the font asset from fontTypeface, which also prefixes all text with one space.
 */
public class CustomTextView extends TextView
{
    public CustomTextView(Context context)
    {
        super(context);
        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyFont();
    }
    
    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
    	super(context, attrs, defStyleAttr);
    	applyFont();
    }

    public final void applyFont() {
        Typeface normalButtonTypeface = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.fontTypeface));
        this.setTypeface(normalButtonTypeface);
    }

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		// Every text set, including from XML, gains a leading space; getText() returns it too, so
		// "Hi" reads back as " Hi". Styled text keeps its spans, and null reads as no text.
		text = TextUtils.concat(" ", text != null ? text : "");
		
		super.setText(text, type);
	}
    
    
}
