package com.android.me.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("NewApi")
public class ExtendPayDialog extends Dialog {
    private static final int TITLE_TEXT_SIZE = 15;// 标题字体大小
    /**
     * In dp. dpToPxInt converts it to pixels and uses it as both the width and the height of the
     * exit label.
     */
    private static final int TITLE_HEIGHT = 50; // 顶部栏高度
    private static final String EXIT_BUTTON_TEXT = "退出";
    private static final String DIALOG_BG_COLOR = "#2A2A2A"; // 弹窗背景色
    private static final String SPLIT_LINE_COLOR = "#507298"; // 分割线颜色

    private Activity mContext;
    private String mHtmlUrl;
    private OnOkListener mOkListener;
    /**
     * Screen size in pixels, taken once in the constructor. It sizes the panel, so a rotation
     * after construction is not reflected.
     */
    private int mWidth;
    private int mHeight;

    public ExtendPayDialog(Activity context, String htmlUrl, OnOkListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        mHtmlUrl = htmlUrl;
        mOkListener = listener;
        // With both off, the exit label and the back-key listener in onCreate are the only ways
        // the dialog closes.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Must run before setContentView, which happens later in onCreate; Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the dim flag and making the decor transparent keeps the activity behind from
        // being darkened or covered by a window frame.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getDecorView().setBackgroundColor(getColor(android.R.color.transparent));
        mWidth = getScreenWidth(mContext);
        mHeight = getScreenHeight(mContext);
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 50 dp at
     * density 2.75 gives 137.5 + 0.5 = 138.
     */
    private int dpToPxInt(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private int getColor(int id) {
        return mContext.getResources().getColor(id);
    }

    /**
     * Returns 0 if reading the display metrics throws, so callers get a zero size rather than an
     * exception.
     */
    public static int getScreenHeight(Context context) {
        int height = 0;

        try {
            height = context.getResources().getDisplayMetrics().heightPixels;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return height;
    }

    public static int getScreenWidth(Context context) {
        int width = 0;

        try {
            width = context.getResources().getDisplayMetrics().widthPixels;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return width;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package. packageInfo then stays
     * null and the method returns false.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        boolean installed = false;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            installed = true;
        }
        return installed;
    }

    /**
     * Any failure, such as a bad URI or no activity that handles ACTION_VIEW, is caught and only
     * logged.
     */
    public static void openUrlInBrowser(Context context, String url) {
        Uri uri;
        try {
            uri = Uri.parse(url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void show(Activity context, String htmlUrl, ExtendPayDialog.OnOkListener listener){
        new ExtendPayDialog(context, htmlUrl, listener).show();
    }

    /**
     * Called after the dialog is dismissed by the exit label or the back key.
     */
    public interface OnOkListener {
        void onOk();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = new LinearLayout(mContext);
        // The root fills the screen and centres the panel. The panel gets the same screen-sized
        // params below, so it covers the whole root.
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(getScreenWidth(mContext),getScreenHeight(mContext));
        rootLayout.setGravity(Gravity.CENTER);
        RelativeLayout panelLayout = new RelativeLayout(mContext);
        GradientDrawable panelBackground = new GradientDrawable();
        panelBackground.setColor(Color.parseColor(DIALOG_BG_COLOR)); // 弹窗背景色
        panelLayout.setBackground(panelBackground);
        ViewGroup.LayoutParams paramsBg = new ViewGroup.LayoutParams(mWidth,mHeight);

        // 退出按钮
        TextView textCancel = new TextView(mContext);
        // The WebView and the top separator are positioned with BELOW rules, and those rules need
        // this generated id.
        textCancel.setId(View.generateViewId());
        RelativeLayout.LayoutParams paramsTextCancel = new RelativeLayout.LayoutParams(dpToPxInt(TITLE_HEIGHT),dpToPxInt(TITLE_HEIGHT));
        paramsTextCancel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textCancel.setText(EXIT_BUTTON_TEXT);
        textCancel.setGravity(Gravity.RIGHT);
        textCancel.setTextColor(getColor(android.R.color.white));
        textCancel.setTextSize(TITLE_TEXT_SIZE);
        textCancel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        paramsTextCancel.setMargins(dpToPxInt(20),dpToPxInt(20),dpToPxInt(20),0);

        RelativeLayout bottomBar = new RelativeLayout(mContext);
        bottomBar.setId(View.generateViewId());
        RelativeLayout.LayoutParams bottomBarRLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomBarRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        WebView webview = new WebView(mContext);
        WebSettings settings = webview.getSettings();
        // JavaScript is on so the loaded page can run scripts, including scripts that redirect to
        // the payment schemes handled below.
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);
        // A wide viewport with overview mode scales the page to fit the WebView's width instead of
        // showing it at full desktop width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        RelativeLayout.LayoutParams paramsWebView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // These two rules place the WebView between the exit label and the bottom bar, so its
        // height is whatever space is left.
        paramsWebView.addRule(RelativeLayout.ABOVE, bottomBar.getId());
        paramsWebView.addRule(RelativeLayout.BELOW, textCancel.getId());
        webview.setBackgroundColor(getColor(android.R.color.transparent));  // 背景透明色

        // 设置分割线
        View topLine = new View(mContext);
        // The height of 1 is in pixels, not dp, so the line stays one pixel thick at any density.
        RelativeLayout.LayoutParams topLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        topLine.setBackgroundColor(Color.parseColor(SPLIT_LINE_COLOR)); // 分割线颜色
        topLineParams.addRule(RelativeLayout.BELOW, textCancel.getId());

        // 设置底部分割线
        View bottomLine = new View(mContext);
        RelativeLayout.LayoutParams bottomLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        bottomLine.setBackgroundColor(Color.parseColor(SPLIT_LINE_COLOR)); // 分割线颜色
        bottomLineParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());

        // 添加控件
        panelLayout.addView(textCancel,paramsTextCancel);
        rootLayout.addView(panelLayout,paramsBg);
        panelLayout.addView(bottomBar,bottomBarRLParams);
        panelLayout.addView(webview,paramsWebView);

        // 添加同级元素(分割线)
        panelLayout.addView(topLine,topLineParams);
        panelLayout.addView(bottomLine,bottomLineParams);

        setContentView(rootLayout, rootParams);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        // The client is set before loadUrl, so links the first page follows are already routed
        // through shouldOverrideUrlLoading.
        webview.setWebViewClient(mWebViewClient);
        webview.loadUrl(mHtmlUrl);

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the listener runs once the dialog is already
                // closing.
                dismiss();
                if (mOkListener != null) {
                    mOkListener.onOk();
                }
            }
        });

        setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dismiss();
                    if (mOkListener != null) {
                        mOkListener.onOk();
                    }
                    // Returning true consumes the back key, so the default dialog handling doesn't
                    // also act on it.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * H5端的URL 拦截系统的URL 进行判断 然后调起客户端的微信进行操作
     */
    protected WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops loading any page whose certificate check fails.
            handler.cancel();
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }
        @Override
        public void onPageFinished(WebView view, String url) {
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL with this scheme opens the installed app through an ACTION_VIEW intent; if the
            // package isn't installed, only a toast is shown.
            if (url.startsWith("weixin://")) { //如果是weixin://wap/pay?开头，说明是微信支付调用
                if (isAppInstalled(mContext, "com.tencent.mm")) { //如果当前手机安装了微信客户端
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } else { //如果当前手机未安装微信客户端，无法执行微信支付操作
                    Toast.makeText(mContext, "未安装微信，无法使用微信支付", Toast.LENGTH_LONG).show();
                }
            } else if (url.startsWith("alipays://")) { //如果是alipays://alipayclient/?开头，说明是支付宝支付调用
                if (isAppInstalled(mContext, "com.eg.android.AlipayGphone")) { //如果当前手机安装了支付宝客户端
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } else { //如果当前手机未安装支付宝，无法执行支付宝支付操作
                    Toast.makeText(mContext, "未安装支付宝，请使用浏览器支付", Toast.LENGTH_LONG).show();
                }
            } else { //普通链接，由WebView自行加载该页面
                // Other links are loaded explicitly here because the method returns true below,
                // which tells the WebView not to load the URL itself.
                view.loadUrl(url);
            }

            // Always true, so every branch above decides on its own what happens to the URL.
            return true;
        }
    };
}
