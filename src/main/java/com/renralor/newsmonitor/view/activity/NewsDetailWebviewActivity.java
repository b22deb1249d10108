/*
 * Shows a web page, whose address comes in the "url" extra, in a WebView with back, forward and
 * open-in-browser buttons. onCreate requests the progress window feature and sets the layout.
 * initView then binds the buttons, and setWebView loads the page. onClick moves through the
 * WebView's history and closes the screen when no earlier page remains.
 */
package com.renralor.newsmonitor.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.renralor.newsmonitor.BaseActivity;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.util.Utils;

/**
 * 在网页中显示新闻原文
 *
 */

public class NewsDetailWebviewActivity extends BaseActivity implements View.OnClickListener
{
    WebView webView;
    ImageView back;
    ImageView safari;
    ImageView next;
    /**
     * Address from the intent. It is kept so that the browser button opens this starting page, not
     * the page currently shown.
     */
    String url;
    
    private void initView()
    {
        back = (ImageView)findViewById(R.id.news_detail_web_back);
        safari = (ImageView)findViewById(R.id.news_detail_web_safari);
        next = (ImageView)findViewById(R.id.news_detail_web_next);
        
        webView = (WebView)findViewById(R.id.news_detail_web_webview);
        
        back.setOnClickListener(this);
        safari.setOnClickListener(this);
        next.setOnClickListener(this);
        
        setWebView();
    }

    private void setWebView()
    {
        url = getIntent().getExtras().getString("url");
        // A missing extra leaves the WebView empty.
        if (url != null)
        {
            Utils.webViewLoadUrl(webView, url);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.news_detail_web_back:
                // Back steps through the WebView's own history first and leaves the screen only
                // when there is nothing to go back to. After stepping back, the next button gets
                // the nextbutton background.
                if (webView.canGoBack())
                {
                    next.setBackgroundResource(R.drawable.nextbutton);
                    webView.goBack();
                }
                else
                {
                    finish();
                }
                break;
            case R.id.news_detail_web_safari:
                Utils.toBrowser(NewsDetailWebviewActivity.this, url);
                break;
            case R.id.news_detail_web_next:
                if (webView.canGoForward())
                {
                    webView.goForward();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.layout_news_detail_web);
        initView();
    }
}
