package com.evvotor.android.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evvotor.android.ActivityBase;
import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.analytics.EventViewSystemwindow;
import com.evvotor.android.analytics.promo.EventPromoPrompt;
import com.evvotor.android.analytics.promo.EventPromoRefused;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.main.PhoneActivityMain;
import com.evvotor.android.main.TVActivityMain;
import com.evvotor.tv.R;

/**
 * Shown after the launcher or a sign-in while PresenterSplashImpl loads what the main screen
 * needs. A promo action, if the server offers one, is shown first with its activate button; back
 * refuses it. Then the main screen of the chosen interface opens.
 */
public class ActivitySplash extends ActivityBase implements ViewSplash
{
    private PresenterSplash presenter;
    /**
     * The promo on screen, or null.
     */
    private Actions shownAction;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        presenter = new PresenterSplashImpl(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        presenter.onResume();
        // onPause cut any load in flight, so every resume starts again from the actions.
        hideAction();
        presenter.loadActions();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void showActions(Actions action)
    {
        app.registerEvent(new EventPromoPrompt(action.id));
        shownAction = action;
        findViewById(R.id.splash_progress_bar).setVisibility(View.GONE);
        findViewById(R.id.splash_action_layout).setVisibility(View.VISIBLE);
        App.getPicasso().load(action.assets.activated).into((ImageView) findViewById(R.id.splash_action_image));

        Button activateButton = findViewById(R.id.splash_activate_button);
        activateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                app.registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.ACTIVATE_ACTION.toString()));
                hideAction();
                // The presenter goes on loading whatever the answer.
                presenter.activateAction(action.id);
            }
        });
        activateButton.requestFocus();
    }

    @Override
    public void onBackPressed()
    {
        if (shownAction != null)
        {
            app.registerEvent(new EventPromoRefused(shownAction.id));
            hideAction();
            presenter.loadData();
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void hideAction()
    {
        shownAction = null;
        findViewById(R.id.splash_action_layout).setVisibility(View.GONE);
        findViewById(R.id.splash_progress_bar).setVisibility(View.VISIBLE);
    }

    @Override
    public void showActivateActionResult(String message)
    {
        app.registerEvent(new EventViewSystemwindow(message));
        Utils.showToast(this, message);
    }

    @Override
    public void startMainActivity()
    {
        Intent intent;
        if (App.appType == App.AppType.TV)
        {
            intent = new Intent(this, TVActivityMain.class);
        }
        else
        {
            intent = new Intent(this, PhoneActivityMain.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The presenter calls this only for errors App.handleError left alone. An API error shows its
     * message; anything else a general one.
     */
    @Override
    public void showError(Throwable throwable)
    {
        String message = throwable instanceof ApiErrorThrowable
                ? throwable.getLocalizedMessage()
                : getString(R.string.smth_went_wrong);
        app.registerEvent(new EventViewSystemwindow(message));
        Utils.showToast(this, message);
        App.log(getClass().getSimpleName() + " ", throwable);
    }
}
