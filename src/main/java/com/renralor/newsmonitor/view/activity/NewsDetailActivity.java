/*
 * Shows one news item in one of three forms chosen by the static type field: a summary with a link
 * to the full page, the page itself in a WebView, or a newspaper article fetched from the web
 * service. The caller sets type and passes a NewsObject as the "newsobject" extra. onCreate picks
 * the layout from type, and initView binds only the views that form uses. For newspapers,
 * requestHttp fetches the article asynchronously, and its callback fills paperObject and the views
 * through setPapernewsContent. onClick reads type and paperObject to build the e-mail text, and it
 * opens the browser or the in-app web page.
 */
package com.renralor.newsmonitor.view.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralor.newsmonitor.BaseActivity;
import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.entity.NewsObject;
import com.renralor.newsmonitor.entity.PaperNewsJsonObject;
import com.renralor.newsmonitor.entity.RequestParams;
import com.renralor.newsmonitor.listener.HttpCallbackListener;
import com.renralor.newsmonitor.network.WebService;
import com.renralor.newsmonitor.util.AsyncImageLoader;
import com.renralor.newsmonitor.util.PatternUtil;
import com.renralor.newsmonitor.util.Utils;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Item passed in by the caller; the title, source, summary, URL and original source that are
     * shown or sent are all read from it.
     */
    NewsObject object;

    private ImageView newspaper_img;

    private TextView source;

    private TextView newspaper_content;

    /**
     * Parsed newspaper article. It stays null until the request in requestHttp succeeds, and
     * onClick falls back to the fields of object while it is null.
     */
    PaperNewsJsonObject paperObject;

    private LinearLayout newspaper_layout;

    // 初始化各个控件
    private void initView()
    {
        // Without an item there is nothing to show, so the screen closes; finish does not stop
        // this method, hence the else branch. The views bound below must exist in the layout that
        // onCreate chose for the same type.
        object = (NewsObject)getIntent().getExtras().get("newsobject");
        if (object == null)
        {
            finish();
        }
        else
        {
            topTitleLayout = (RelativeLayout)findViewById(R.id.detail_news_top_relative);
            title = (TextView)findViewById(R.id.news_detail_title);
            source = (TextView)findViewById(R.id.news_detail_source);
            back = (ImageView)findViewById(R.id.news_detail_back);
            transmit = (ImageView)findViewById(R.id.news_detail_transmit);
            safari = (ImageView)findViewById(R.id.news_detail_safari);
            
            // Each case binds and shows only its own section. Fields of the other sections stay
            // null, so any later use of them must be guarded by the same type.
            switch (type)
            {
                case TYPE_SUMMARY:
                    findViewById(R.id.scrollView).setOnTouchListener(Utils.getOnTouchListener(this));

                    summary_layout = (RelativeLayout)findViewById(R.id.news_detail_summary);
                    summary_layout.setVisibility(View.VISIBLE);
                    content = (TextView)findViewById(R.id.news_detail_content);
                    content_link = (TextView)findViewById(R.id.news_detail_content_link);
                    // The underline makes the link text look clickable; tapping it opens
                    // NewsDetailWebviewActivity in onClick.
                    content_link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    content_link.setOnClickListener(this);
                    
                    title.setText(object.getTitle());
                    source.setText(object.getSources());

                    content.setText(object.getSummary());
                    break;
                case TYPE_NO_SUMMARY:
                    webview = (WebView)findViewById(R.id.news_detail_webview);
                    webview.setVisibility(View.VISIBLE);
                    // The browser button is made visible here, in the web form only.
                    safari.setVisibility(View.VISIBLE);
                    safari.setOnClickListener(this);
                    
                    title.setText(object.getTitle());
                    source.setText(object.getSources());

                    Utils.webViewLoadUrl(webview, object.getUrl());
                    break;
                case TYPE_NEWSPAPER:
                    findViewById(R.id.scrollView).setOnTouchListener(Utils.getOnTouchListener(this));
                    
                    newspaper_layout = (LinearLayout)findViewById(R.id.news_detail_newspaper);
                    newspaper_layout.setVisibility(View.VISIBLE);
                    newspaper_content = (TextView)findViewById(R.id.news_detail_newspaper_content);
                    newspaper_img = (ImageView)findViewById(R.id.news_detail_newspaper_image);
                    
                    title.setText(object.getTitle());
                    // The source line is left empty here and is filled from the article's post
                    // message once the request returns. The original source value is sent as the
                    // article ID.
                    requestHttp(object.getOriginalSource());
                    break;

                default:
                    break;
            }
            back.setOnClickListener(this);
            transmit.setOnClickListener(this);
            // Registered for every form, so the title bar is sized once after the first layout.
            setOnGlobalLayout();
        }
    }

    // 设置TITLE的高度和背景
    private void setOnGlobalLayout()
    {
        // Sizes the title bar to the combined height of the title and source text, which is known
        // only after layout; for example, 60 px plus 30 px gives 90 px. The listener removes
        // itself, so the resize and the background change run once.
        topTitleLayout.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {

                @Override
                public void onGlobalLayout()
                {
                    ViewGroup.LayoutParams lp = topTitleLayout.getLayoutParams();
                    lp.height = title.getHeight() + source.getHeight();

                    topTitleLayout.setBackgroundResource(R.drawable.detailtop);

                    topTitleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
    }

    // 加载报纸新闻的信息
    private void setPapernewsContent()
    {
        // Runs inside the request callback after paperObject is parsed. The content passes through
        // PatternUtil.getHandleStr, the same processing onClick uses for the e-mail body.
        source.setText(paperObject.getPostMsg());
        newspaper_content.setText(PatternUtil.getHandleStr(paperObject.getContent()));

        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        // A non-null return is shown directly below; the callback sets the image itself when it
        // delivers one later.
        Drawable drawable = asyncImageLoader.loadDrawable(paperObject.getImage(), new AsyncImageLoader.ImageCallback()
        {
            
            public void imageLoaded(Drawable drawable,String imageUrl ,ImageView imageView)
            {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                if (drawable != null)
                {
                    // An intrinsic width of -1 means the drawable has no natural size, so it is
                    // shown without resizing.
                    if (drawable.getIntrinsicWidth() != -1)
                    {
                        // Keeps the aspect ratio at full screen width: a 400 x 300 image on a 1080
                        // px screen gets a height of 300 * 1080 / 400 = 810 px. Multiplying before
                        // dividing keeps integer precision.
                        int height = drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
                        imageView.getLayoutParams().width = width;
                        imageView.getLayoutParams().height = height;
                    }
                    imageView.setImageDrawable(drawable);
                }
            }
        }, newspaper_img);
        if (drawable != null)
        {
            newspaper_img.setImageDrawable(drawable);
        }
    }
    
    // 发送获取报纸新闻信息的请求
    private void requestHttp(final String newsId)
    {
        HttpCallbackListener callback = new HttpCallbackListener()
        {
            @Override
            public void onHttpcallback(String result)
            {
                // An empty or null reply, or JSON that does not parse, leaves the views and
                // paperObject as they were.
                if (result!=null&&result.length()>0)
                {
                    paperObject = Utils.parseJson(result, PaperNewsJsonObject.class);
                    if (paperObject!=null)
                    {
                        setPapernewsContent();
                    }
                }
                // Runs on success and failure alike, so progress dialogs are dismissed whether or
                // not the article arrived.
                UIManager.cancelAllProgressDialog();
            }
        };
        RequestParams requestParams = new RequestParams(myApplication, false);
        requestParams.paramsMap.put("newsID", newsId);
        requestParams.methodName = Constants.GetPaperNewsForJson;
        WebService.requestAsynHttp(requestParams, callback, true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.news_detail_back:
                finish();
                break;

            case R.id.news_detail_transmit:
                // The e-mail body depends on the form: summary plus URL, URL alone, or the
                // article's processed content plus URL. The parts are joined with no separator.
                switch (type)
                {
                    case TYPE_SUMMARY:
                        Utils.sendEmail(NewsDetailActivity.this, object.getTitle(), object.getSummary()
                            + object.getUrl());
                        break;
                    case TYPE_NO_SUMMARY:
                        Utils.sendEmail(NewsDetailActivity.this, object.getTitle(), object.getUrl());
                        break;
                    case TYPE_NEWSPAPER:
                        // Before the article has arrived, the list item's title, summary and URL
                        // are sent instead.
                        if (paperObject==null)
                        {
                            Utils.sendEmail(NewsDetailActivity.this, object.getTitle(), object.getSummary() + object.getUrl());
                        } else
                        {
                            Utils.sendEmail(NewsDetailActivity.this, paperObject.getTitle(), 
                                    PatternUtil.getHandleStr(paperObject.getContent()) + object.getUrl());
                        }
                        break;
                        
                    default:
                        break;
                }
                break;

            case R.id.news_detail_safari:
                Utils.toBrowser(NewsDetailActivity.this, object.getUrl());
                break;
            
            case R.id.news_detail_content_link:
                Intent intent = new Intent();
                // Opens the item's URL in NewsDetailWebviewActivity through the "url" extra.
                if (object != null)
                {
                    intent.putExtra("url", object.getUrl());
                    intent.setClass(this, NewsDetailWebviewActivity.class);
                    startActivity(intent);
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
        // The layout must be set before initView, which looks up views by ID in it; only the web
        // form has its own layout.
        if (type == TYPE_NO_SUMMARY)
        {
            setContentView(R.layout.layout_newsdetail_webview);
        }
        else
        {
            setContentView(R.layout.layout_newsdetail);
        }
        initView();
    }
    
    public static final int TYPE_SUMMARY = 0;   // 有摘要
    public static final int TYPE_NO_SUMMARY = 1; // 无摘要
    public static final int TYPE_NEWSPAPER = 2;  // 报纸信息
    /**
     * Static, so it is shared by all instances: the value set last before launch decides the form,
     * and it is read again in onCreate, initView and onClick.
     */
    public static int type = TYPE_SUMMARY;
    
    private RelativeLayout topTitleLayout; // 顶部标题布局
    
    private TextView title;  // 新闻详情的标题
    private ImageView back; // 返回按钮
    private ImageView transmit;  // 发送按钮
    
    private TextView content;  // 摘要内容的文本
    private TextView content_link;  // 跳转到原网页的链接
    private ImageView safari;  // 浏览器的按钮
    
    private RelativeLayout summary_layout; // 摘要布局
    private WebView webview;  //无摘要加载网页内容
}
