/*
 * The dialog holds its activity and an agree listener. After show, onCreate inflates the layout,
 * stretches the window to full width and wires the two buttons. Both buttons dismiss first, so the
 * listener or finish runs with the dialog already closed.
 */
package com.talrolor.weather.calendar.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talrolor.weather.calendar.R;

/**
 * Asks for consent to the privacy policy on first launch. Agreeing closes it and calls the
 * listener; declining closes the activity.
 */
public class PrivacyDialog extends Dialog {
    private final Activity activity;
    private final View.OnClickListener onAgree;

    public PrivacyDialog(Activity activity, View.OnClickListener onAgree) {
        super(activity);
        this.activity = activity;
        this.onAgree = onAgree;
        // Back presses and outside taps cannot close it, so the only way out is one of the two
        // buttons.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.privacy_agree).setOnClickListener(v -> {
            dismiss();
            onAgree.onClick(v);
        });
        findViewById(R.id.privacy_disagree).setOnClickListener(v -> {
            dismiss();
            activity.finish();
        });
    }
}
