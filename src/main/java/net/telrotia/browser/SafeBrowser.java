package net.telrotia.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.telrotia.sdk.R;
import net.telrotia.sdk.core.ActionType;

public class SafeBrowser {

    private WebView webView;
    private Activity activity;
    private View loadingView;

    /**
     * Stops a second dialog from stacking while one is open; it is set when the dialog is built
     * and cleared in the dismissal listener.
     */
    private boolean errorShown = false;

    public SafeBrowser(Activity activity) {
        this.activity = activity;
        // The loading view must be found before setupWebView, because the callbacks registered
        // there call hideLoadingView, which dereferences loadingView.
        initLoadingView();
        setupWebView();
    }

    private void setupWebView() {
        webView = (WebView) activity.findViewById(R.id.safe_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);

        resetWebState();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Both this callback and onPageFinished can hide the loading view; the visibility
                // check in hideLoadingView turns the second call into a no-op.
                if (newProgress >= 100) {
                    hideLoadingView();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                hideLoadingView();
            }

            // Left empty, so failures reported through this callback neither hide the loading view
            // nor show the dialog; only HTTP error responses do.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Errors on subresources such as images or scripts are ignored; only a failed main
                // document is replaced with a blank page and the dialog.
                if (request.isForMainFrame()) {
                    webView.loadUrl("about:blank");
                    showServerErrorDialog();
                    hideLoadingView();
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {

                // The broadcast is limited to this app's package by setPackage and carries the
                // link in the "url" extra. Blanking the page and finishing the activity run 500 ms
                // later on the view's message queue.
                if (url.startsWith("wonsdk://")) {
                    Intent intent = new Intent();
                    intent.setAction(ActionType.URL_ACTION.url);
                    intent.setPackage(activity.getPackageName());
                    intent.putExtra("url", url);
                    activity.sendBroadcast(intent);

                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl("about:blank");
                            activity.finish();
                        }
                    }, 500);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else {
                    // Covers any other scheme: the URI is handed to whichever activity handles it
                    // in a new task. If none exists, the exception is caught and printed and the
                    // current page stays.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                // Returning true on every branch means the WebView never loads a URL on its own;
                // http(s) pages load only through the explicit loadUrl above.
                return true;
            }
        });
    }

    private void showServerErrorDialog() {
        if (errorShown) {
            return;
        }
        errorShown = true;
        Context context = webView.getContext();
        if (context == null) {
            return;
        }

        AlertDialog errorDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.wonsdk_server_error_title)
                .setMessage(R.string.wonsdk_server_error_message)
                .setPositiveButton(R.string.wonsdk_ok, null)
                .create();

        // The first goBack leaves the about:blank page loaded on the error, and the second moves
        // before the failing page. When no earlier entry exists, the activity finishes instead.
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                errorShown = false;
                // Back to first
                if (webView.canGoBack()) {
                    webView.goBack();
                }

                // Back to app
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            }
        });
        errorDialog.show();
    }

    private void initLoadingView() {
        loadingView = activity.findViewById(R.id.loading_image);
    }

    private void hideLoadingView() {
        // The visibility check makes repeated calls harmless. The exit animation plays for 1000
        // ms: a fade from opaque to clear, two full turns (720 degrees) and a shrink to half size,
        // all about the view's centre. Each part has its own interpolator, because
        // AnimationSet(false) doesn't share one.
        if (loadingView.getVisibility() == View.VISIBLE) {
            resetLoadingState();
            loadingView.setVisibility(View.INVISIBLE);
            Animation oldAnimation = loadingView.getAnimation();
            if (oldAnimation != null) {
                oldAnimation.cancel();
            }
            //透明动画
            AnimationSet disAnimationSet = new AnimationSet(false);
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setInterpolator(activity, android.R.interpolator.accelerate_decelerate);
            disAnimationSet.addAnimation(alpha);
            // 旋转动画
            RotateAnimation rotate = new RotateAnimation(0, 720,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(activity, android.R.interpolator.accelerate_cubic);
            disAnimationSet.addAnimation(rotate);
            //缩放动画
            ScaleAnimation scaleDisappear = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleDisappear.setInterpolator(activity, android.R.interpolator.accelerate_quad);
            disAnimationSet.addAnimation(scaleDisappear);
            //设置动画持续时长
            disAnimationSet.setDuration(1000);
            //把动画添加到图片上
            loadingView.startAnimation(disAnimationSet);
        }
    }

    private void resetLoadingState() {
    }

    private void resetWebState() {
    }

    public void loadUrlFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("url");

        webView.loadUrl(url);
    }
}
