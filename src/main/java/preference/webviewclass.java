/*
 * Shows, inside the app, the web page whose address a caller puts in the static weblink before
 * starting this activity. onCreate clears the cache and history, turns on JavaScript with
 * automatic window opening, and loads weblink.
 */
package preference;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.R;

public class webviewclass extends AppCompatActivity {
/**
 * One value is shared by every instance, so the last value assigned before launch is the page
 * shown.
 */
public static String weblink ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webholder);
        WebView webView = findViewById(R.id.weback);
        WebViewClient webViewClient = new WebViewClient();
        webView.setWebChromeClient(new MyCustomChromeClient());
        webView.setWebViewClient(webViewClient);
        webView.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public void performClick(String strl)
            {

            }
        }, "");
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);


        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(weblink);


    }
    /**
     * Adds nothing to WebChromeClient. The void method named like the class is an ordinary method,
     * not a constructor, and nothing here calls it.
     */
    private class MyCustomChromeClient extends WebChromeClient {
        void MyCustomChromeClient( Context c){

        }

    }


}
