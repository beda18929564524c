/*
 * TV profile screen. It places a single PresenterSettings card into its container by hand and
 * binds it to the account info fetched from the API. The subscription lives from onCreate to
 * onDestroy. Back logs a button event and pops the last segment of the shared navigation path
 * before the normal back handling.
 */
package com.evvotor.android.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import androidx.leanback.widget.Presenter;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.tv.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TVActivityProfile extends Activity {

    public static final  String SHARED_ELEMENT_VIEW = "SHARED_ELEMENT_VIEW";
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_profile);
        // The account card: PresenterSettings shows the uid, phone and e-mail of user_info.
        ViewGroup container = findViewById(R.id.tv_profile_container);
        PresenterSettings presenterSettings = new PresenterSettings();
        // The holder is created and bound by hand rather than through a Leanback adapter, so its
        // view must be added to the container explicitly.
        Presenter.ViewHolder viewHolder = presenterSettings.onCreateViewHolder(container);
        container.addView(viewHolder.view);
        subscription = App.nemoApi.getUserInfo()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfo -> presenterSettings.onBindViewHolder(viewHolder, userInfo), App::handleError);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending fetch so it cannot bind into a destroyed activity.
        subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        App.getInstance().registerEvent(new EventButtonAction(getLocalClassName()+EventButtonAction.ButtonIds.ACTIVITY_BACK_PRESSED.toString()));
        // The size guard keeps an empty path from being popped.
        if(App.currentPath.size() > 0) {
            App.currentPath.remove(App.currentPath.size()-1);
            App.sendChangePathEvent();
        }
        super.onBackPressed();
    }
}
