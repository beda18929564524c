/*
 * Shows the offer text in a WebView on TV or phone layouts and, when asked to, lets the user
 * accept or decline it. onResume sends a show event, records the start time, puts up the progress
 * bar and asks the presenter to load the text. The presenter answers through loadOfferText or
 * showErrorDialog. Accepting calls presenter.registerUser, and its success ends in
 * loadMainActivity, which restarts the app at the splash screen. onPause reports how long the
 * offer was shown and how far it was scrolled, then lets the presenter cancel pending requests.
 */
package com.evvotor.android.offer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.analytics.EventViewSystemwindow;
import com.evvotor.android.analytics.auth.EventAuthOfferClose;
import com.evvotor.android.analytics.auth.EventAuthOfferShow;
import com.evvotor.android.authentication.PresenterAuthentication;
import com.evvotor.android.launch.ActivitySplash;
import com.evvotor.tv.R;

public class ActivityOffer extends Activity implements ViewOffer {

    /**
     * Intent extra key. onCreate reads it with a default of false, so the agree and back buttons
     * appear only when the caller sets it to true.
     */
    public final static String OFFER_NEED_BUTTONS_KEY = "OFFER_NEED_BUTTONS_KEY";
    private PresenterAuthentication presenterAuthentication;
    protected PresenterOffer presenter;


    /**
     * Wall-clock time set in each onResume. onPause subtracts it to get how long the offer stayed
     * on screen.
     */
    private long timeStartShowOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout depends on the app type. Any other type finishes the activity.
        if (App.appType == App.AppType.TV){
            setContentView(R.layout.tv_activity_offer);
        } else if (App.appType == App.AppType.PHONE){
            setContentView(R.layout.phone_activity_offer);
        } else {
            finish();
        }
        // Created once in onCreate, so the button listeners, onResume and onPause all share one
        // presenter for the activity's life.
        presenter = new PresenterOfferImpl(this);

        Boolean isButtonsNeed = getIntent().getBooleanExtra(OFFER_NEED_BUTTONS_KEY, false);
        ViewGroup buttonsViewGroup = findViewById(R.id.offer_buttons_layout);
        if (isButtonsNeed) {
            buttonsViewGroup.setVisibility(View.VISIBLE);
            Button agreeButton = findViewById(R.id.agree_button);
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.OFFER_ACCEPTED.toString()));
                    // Starts registration and authentication. The presenter calls loadMainActivity
                    // on success or showErrorDialog on failure.
                    presenter.registerUser();
                }
            });

            Button notAgreeButton = findViewById(R.id.back_button);
            notAgreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.OFFER_NOT_ACCEPTED.toString()));
                    // Declining goes through onBackPressed, so the back-press event and path
                    // trimming happen just as they do for the system back key.
                    onBackPressed();
                }
            });
        } else {
            buttonsViewGroup.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        App.getInstance().registerEvent(new EventAuthOfferShow());
        timeStartShowOffer = System.currentTimeMillis();

        presenter.onResume();
        // The progress bar hides the web layout until onPageFinished or showErrorDialog swaps the
        // views again.
        showProgressBar();
        presenter.loadText();
    }

    private void showProgressBar() {
        findViewById(R.id.offer_webView_layout).setVisibility(View.GONE);
        findViewById(R.id.offer_progress_bar_layout).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        findViewById(R.id.offer_webView_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.offer_progress_bar_layout).setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Milliseconds since the matching onResume.
        long timeToShowOffer = System.currentTimeMillis() - timeStartShowOffer;

        WebView offerWebView = findViewById(R.id.offer_web_view);
        int scrollY = offerWebView.getScrollY();

        // Content height is multiplied by the current scale so it is in the same units as scrollY.
        float webViewContentHeight = offerWebView.getContentHeight() * offerWebView.getScale();

        // This is float division because the divisor is a float. For example, scrollY 600 with
        // content height 800 at scale 1.5 gives 600 / 1200 * 100 = 50. It measures the top edge of
        // the view, so a page scrolled to the bottom still gives less than 100.
        float endPosition = (scrollY / webViewContentHeight) * 100; // In percentage

        App.getInstance().registerEvent(new EventAuthOfferClose(timeToShowOffer, endPosition, scrollY));

        presenter.onPause();
    }

    @Override
    public void loadOfferText(String text) {
        final WebView offerWebView = findViewById(R.id.offer_web_view);
        if (App.appType == App.AppType.TV){
            // TV loads the server text unchanged as HTML.
            offerWebView.loadDataWithBaseURL(null, text, "text/html", "UTF-8",null);
        } else {
            // On phones the text is wrapped in a page whose CSS sets the body text and background
            // colors. The WebView itself is made transparent so the layout behind it shows
            // through.
            String whiteText =
                "<html><head><style type=\"text/css\">body{color: #fff; background-color: #00ffffff;}</style></head><body>"
                    + text + "</body></html>";
            offerWebView.loadDataWithBaseURL(null, whiteText, "text/html", "UTF-8", null);
            offerWebView.setBackgroundColor(Color.TRANSPARENT);
            offerWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        offerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation from the page, so links in the offer
                // text do not open.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Content is revealed only once the page has finished loading. This also replaces
                // the error layout left by an earlier failed load.
                findViewById(R.id.offer_empty_layout).setVisibility(View.GONE);
                findViewById(R.id.offer_webView_layout).setVisibility(View.VISIBLE);
                hideProgressBar();

                if (App.appType == App.AppType.TV){
                    // On TV, focus moves to the agree button so the remote lands on it once the
                    // text is visible.
                    findViewById(R.id.agree_button).requestFocus();
                }
            }
        });
    }

    @Override
    public void showErrorDialog(Throwable e) {
        // hideProgressBar makes the web layout visible, so the next two lines must come after it
        // to show the error layout and hide the web layout again.
        hideProgressBar();
        findViewById(R.id.offer_empty_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.offer_webView_layout).setVisibility(View.GONE);
        Button reloadOfferButton = findViewById(R.id.reload_offer_button);
        // The listener is reassigned on each error. Retrying shows the progress bar and repeats
        // the request.
        reloadOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    showProgressBar();
                    presenter.loadText();
                }
            }
        });
        reloadOfferButton.requestFocus();
        // The error message goes to analytics, then the exception is logged with the class name as
        // tag.
        App.getInstance().registerEvent(new EventViewSystemwindow(e.getLocalizedMessage()));
        App.log(getClass().getSimpleName() + " ", e);
    }

    @Override
    public void loadMainActivity() {
        Intent intent = new Intent(this, ActivitySplash.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back from the
        // splash screen cannot return to the offer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The navigation path is emptied because navigation starts over from the splash screen.
        App.currentPath.clear();
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        App.getInstance().registerEvent(new EventButtonAction(getLocalClassName() + EventButtonAction.ButtonIds.ACTIVITY_BACK_PRESSED.toString()));
        // Drops the last path segment, if there is one, and broadcasts the change before the
        // default back handling closes the activity.
        if (App.currentPath.size() > 0){
            App.currentPath.remove(App.currentPath.size() - 1);
            App.sendChangePathEvent();
        }
        super.onBackPressed();
    }
}
