/*
 * Screen that inflates its layout and shows the privacy_text string resource as HTML in a WebView.
 * The background is made transparent so the layout's own background shows through; any failure is
 * only printed.
 */
package it.dt.cirulla.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{	
			setContentView(R.layout.activity_privacy);
			
			final WebView privacyWebView = (WebView) findViewById(R.id.privacyWebView);
			privacyWebView.loadData(this.getResources().getString(R.string.privacy_text), "text/html", null);
			privacyWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
