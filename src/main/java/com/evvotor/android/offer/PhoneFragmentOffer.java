/*
 * Phone variant of the offer screen as a fragment, with no accept or decline buttons. Creating its
 * view sets the navigation path to settings then eula. Each onResume shows the progress bar and
 * asks the presenter to load the text. loadOfferText then shows the web view, while
 * showErrorDialog shows a reload layout that repeats the request. onPause lets the presenter
 * cancel pending requests.
 */
package com.evvotor.android.offer;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventViewSystemwindow;
import com.evvotor.tv.R;

public class PhoneFragmentOffer extends Fragment implements ViewOffer {

    private PresenterOffer presenter;
    private ViewGroup rootView;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public PhoneFragmentOffer() {
    }

    public static PhoneFragmentOffer newInstance() {
        PhoneFragmentOffer fragment = new PhoneFragmentOffer();
        Bundle args = new Bundle();
        // The bundle is empty, but setting it still gives the fragment non-null arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PresenterOfferImpl(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The path is replaced, not appended to, each time the view is created, and then
        // broadcast.
        App.currentPath.clear();
        App.currentPath.add("settings");
        App.currentPath.add("eula");
        App.sendChangePathEvent();

        // rootView is kept because every view helper below looks up its views through it, so they
        // must run after onCreateView.
        rootView = (ViewGroup) inflater.inflate(R.layout.phone_fragment_offer, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showProgressBar();
        presenter.onResume();
        presenter.loadText();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    private void showProgressBar() {
        rootView.findViewById(R.id.offer_progress_bar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.offer_web_view).setVisibility(View.GONE);
    }

    private void showEmptyView() {
        rootView.findViewById(R.id.offer_empty_layout).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.offer_progress_bar).setVisibility(View.GONE);
        rootView.findViewById(R.id.offer_web_view).setVisibility(View.GONE);

        Button reloadOfferButton = rootView.findViewById(R.id.reload_offer_button);
        // The listener is re-registered on each error. Retrying shows the progress bar and
        // reloads.
        reloadOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    showProgressBar();
                    presenter.loadText();
                }
            }
        });
    }

    private void hideMainView() {
        rootView.findViewById(R.id.offer_empty_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.offer_progress_bar).setVisibility(View.GONE);
        rootView.findViewById(R.id.offer_web_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void loadOfferText(String text) {
        // The web view is shown at once, before the page finishes loading, because no
        // onPageFinished handler is set here.
        hideMainView();

        WebView offerWebView = rootView.findViewById(R.id.offer_web_view);
        // The text is wrapped in a page whose CSS sets the body text and background colors.
        String whiteText =
                "<html><head><style type=\"text/css\">body{color: #fff; background-color: #032138;}</style></head><body>"
                        + text + "</body></html>";
        offerWebView.loadDataWithBaseURL(null, whiteText, "text/html", "UTF-8",null);
        offerWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        offerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels any navigation, so links in the offer do nothing.
                return true;
            }

        });
    }

    @Override
    public void showErrorDialog(Throwable e) {
        showEmptyView();
        App.getInstance().registerEvent(new EventViewSystemwindow(e.getLocalizedMessage()));
        App.log(getClass().getSimpleName() + " ", e);
    }

    @Override
    public void loadMainActivity() {

    }
}
