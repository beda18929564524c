package com.evvotor.android.main;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvotor.android.App;
import com.evvotor.tv.R;

/**
 * Promo dialog of the TV main screen: the action's image and a "thanks" button. The screen hands
 * its callbacks over by calling onCancel itself before show; the dialog then calls their cancel()
 * when the user cancels it (back) and their dismiss() when it is dismissed otherwise.
 */
public class FragmentActionDialog extends DialogFragment {
    private static final String ARGS_IMAGE_URL = "ARGS_IMAGE_URL";

    private View.OnClickListener thanksButtonListener;
    private DialogInterface callbacks;
    private boolean cancelled;

    public static FragmentActionDialog newInstance(String imageUrl) {
        FragmentActionDialog fragment = new FragmentActionDialog();
        Bundle args = new Bundle();
        args.putString(ARGS_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public void setThanksButtonListener(View.OnClickListener listener) {
        thanksButtonListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button thanksButton = new Button(context);
        thanksButton.setText(R.string.action_thanks_button);
        thanksButton.setOnClickListener(thanksButtonListener);
        root.addView(thanksButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        thanksButton.requestFocus();
        App.getPicasso().load(getArguments().getString(ARGS_IMAGE_URL)).into(imageView);
        return root;
    }

    /**
     * Any DialogInterface other than this dialog's own is the screen's callbacks, kept for later.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog != getDialog()) {
            callbacks = dialog;
            return;
        }
        super.onCancel(dialog);
        cancelled = true;
        if (callbacks != null) {
            callbacks.cancel();
        }
    }

    /**
     * A cancel is followed by a dismiss; only the cancel is passed on. A dismiss while the screen
     * is being torn down (not resumed) is not passed on either.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!cancelled && callbacks != null && isResumed()) {
            callbacks.dismiss();
        }
    }
}
