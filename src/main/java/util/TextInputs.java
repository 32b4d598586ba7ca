package util;

import android.widget.EditText;

/** The app's one text helper: the trimmed text of an input box, never null. */
public final class TextInputs {
    private TextInputs() {}

    public static String textOf(EditText input) {
        return input.getText() == null ? "" : input.getText().toString().trim();
    }
}
