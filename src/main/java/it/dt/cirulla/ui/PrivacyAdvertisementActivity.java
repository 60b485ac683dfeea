/*
 * Screen that inflates its layout and shows the privacy_advertisement_text string resource as HTML
 * in a WebView. The WebView's background is made transparent so the layout behind it shows
 * through; any exception during setup is only printed.
 */
package it.dt.cirulla.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyAdvertisementActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{	
			setContentView(R.layout.activity_privacy_advertisement);
			
			final WebView privacyAdvertisementWebView = (WebView) findViewById(R.id.privacyAdvertisementWebView);
			privacyAdvertisementWebView.loadData(this.getResources().getString(R.string.privacy_advertisement_text), "text/html", null);
			privacyAdvertisementWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
