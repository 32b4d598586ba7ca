/*
 * Handles Back on the SetGamePoint screen through the OnBackPressedDispatcher. It first empties
 * editTextPoints and editTextNumber. With entries in slip it shows a non-cancelable first_popup
 * dialog: the YES view reaches backToBetGrid through ClickRouter and confirmDelete, and the NO
 * view only closes the dialog. With slip empty it calls backToBetGrid at once. The static methods
 * give the listener classes a way in to the private ones.
 */
package com.zalvetec.sgonline;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

/**
 * Back-press handler for SetGamePoint: it clears both input fields, then either asks before
 * discarding the entries in slip or leaves the screen at once when slip is empty.
 */
class SetGamePointBackCallback extends OnBackPressedCallback {
    /**
     * The screen whose fields, slip and navigation this callback uses; it is set once in the
     * constructor.
     */
    final SetGamePoint activity;

    public SetGamePointBackCallback(SetGamePoint setGamePoint, boolean enabled) {
        super(enabled);
        this.activity = setGamePoint;
    }

    /**
     * Static entry point used by the listener classes, which hold the callback instead of calling
     * its private method.
     */
    public static void confirmDelete(SetGamePointBackCallback callback, View view) {
        callback.onDeleteConfirmed(view);
    }

    /**
     * Static entry point for closing the popup from a listener.
     */
    public static void dismissPopup(AlertDialog dialog, View view) {
        closePopup(dialog, view);
    }

    private void onDeleteConfirmed(View view) {
        this.activity.backToBetGrid();
    }

    private static void closePopup(AlertDialog dialog, View view) {
	    dialog.dismiss();
    }

    @Override
	public void handleOnBackPressed() {
        // The fields are cleared before the dialog check, so they end up empty even if the user
        // answers NO and stays.
        this.activity.editTextPoints.getText().clear();
        this.activity.editTextNumber.getText().clear();
        if (this.activity.slip.size() != 0) {
            View view;
            ViewGroup root = this.activity.findViewById(android.R.id.content);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            // Inflated against the content root so the layout params resolve, but not attached;
            // the dialog hosts the view through setView.
            view = LayoutInflater.from(this.activity).inflate(R.layout.first_popup, root, false);
            builder.setView(view);
            // Not cancelable, so the dialog can only be closed through the YES or NO views.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            // A transparent window background lets the rounded drawable set on the view below show
            // as the card shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The rounded drawable gives the popup its card shape once the window background is
            // transparent.
            view.setBackground(this.activity.getResources().getDrawable(R.drawable.button_rounded));
            TextView textView = view.findViewById(R.id.card_title);
            textView.setText("Do you want to delete added games?");
            textView.setTextSize(20.0f);
            textView = view.findViewById(R.id.card_otime);
            textView.setText("YES");
            // Route kind 2 with this callback; YES leads to onDeleteConfirmed, which leaves the
            // screen.
            textView.setOnClickListener(new ClickRouter(2, this));
            textView = view.findViewById(R.id.card_ctime);
            textView.setText("NO");
            // NO only closes the dialog; the screen stays, with the two fields already cleared
            // above.
            textView.setOnClickListener(new DialogClickListener(dialog, 0));
            dialog.show();
            // Return here so the screen is not left while the dialog is still up.
            return;
        }
        this.activity.backToBetGrid();
    }
}
