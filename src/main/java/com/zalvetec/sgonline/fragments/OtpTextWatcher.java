/*
 * Drives the four OTP boxes in the bank OTP sheet. A character typed into any box but the last
 * moves focus to the next box. Filling the last box hides the keyboard and presses Verify, which
 * runs onOtpVerifyClick.
 */
package com.zalvetec.sgonline.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

class OtpTextWatcher
        implements TextWatcher {


    final BankFragment fragment;
    final int index;
    final EditText[] boxes;

    final Button verify;



    public OtpTextWatcher(BankFragment fragment, int index, EditText[] boxes, Button verify) {
        this.fragment = fragment;
        this.index = index;
        this.boxes = boxes;
        this.verify = verify;

    }

    /**
     * Triggers the button's click listener as if the user had tapped it.
     */
    static void clickButton(Button button) {
        button.performClick();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a length of exactly 1 moves focus forward; clearing a box does nothing here,
        // because backspace is handled by the key listener in showBankOtpDialog.
        if (s.length() == 1 && index < boxes.length - 1) {
            boxes[index + 1].requestFocus();
        } else if (s.length() == 1 && index == boxes.length - 1) {
            if (fragment.getActivity() != null) {
                BankFragment.hideKeyboard(fragment.getActivity());
            }
            // The click is posted to the box's queue so it runs after this text change completes
            // rather than inside the watcher.
            boxes[index].post(() -> clickButton(verify));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
