package com.alnerel.bgwatsup;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;

/**
 * Shows the page named by the "web_url" extra: the privacy policy link of the home screen.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String url = getIntent().getStringExtra("web_url");
        // Without the extra the view stays blank instead of being handed a null url.
        if (url != null) {
            ((WebView) findViewById(R.id.web_view)).loadUrl(url);
        }
    }
}
