/*
 * Shows the how-to-play steps: the layout is inflated with four built-in step cards, then the text
 * stored under the key "howtoplay" is fetched asynchronously through Retrofit. A reply whose
 * status is "true" and whose text is not blank replaces those cards with step items built from the
 * text. A failed or unusable reply leaves the built-in cards as they are.
 */
package com.zalvetec.sgonline.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AppText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutUsFragment extends Fragment {

    /**
     * Built-in cards that are hidden once server text renders, and shown again if that text yields
     * no steps.
     */
    private static final int[] STATIC_CARDS = {
            R.id.step_card_1, R.id.step_card_2, R.id.step_card_3, R.id.step_card_4
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        loadAdminText(view);
        return view;
    }

    private void loadAdminText(View root) {
        UrlFile.getInstance1().getMyApi1().getAppText("howtoplay").enqueue(new Callback<AppText>() {
            @Override
            public void onResponse(Call<AppText> call, Response<AppText> response) {
                // The reply can arrive after the fragment is detached, and the context is needed
                // later to inflate items.
                if (!isAdded() || getContext() == null) return;
                AppText body = response.body();
                // Status is compared as the string "true"; a missing body or any other status
                // keeps the built-in cards.
                if (body == null || !"true".equals(body.getStatus())) return;
                String text = body.getValue();
                if (text.trim().isEmpty()) return;
                render(root, text);
            }

            @Override
            public void onFailure(Call<AppText> call, Throwable t) {
                // keep static fallback
            }
        });
    }

    private void render(View root, String text) {
        LinearLayout dynamicContainer = root.findViewById(R.id.steps_dynamic);
        if (dynamicContainer == null) return;

        // Hide static fallback cards
        for (int cardId : STATIC_CARDS) {
            View card = root.findViewById(cardId);
            if (card != null) card.setVisibility(View.GONE);
        }

        // Clears items from any earlier render so steps are not added twice.
        dynamicContainer.removeAllViews();

        String clean = text.replace("\r", "").trim();
        // Split blocks by blank lines
        String[] blocks = clean.split("\\n\\s*\\n");
        int stepNum = 0;

        for (String block : blocks) {
            String trimmed = block.trim();
            if (trimmed.isEmpty()) continue;
            // Counts only non-empty blocks, so step numbers stay consecutive.
            stepNum++;

            String title;
            String body;
            String[] lines = trimmed.split("\\n");
            // With the example above, block one gets title "Join" and body "Pick", and block two
            // gets title "Step 2" and body "Play".
            if (lines.length == 1) {
                // single-line block: use it as the body, title is the step number
                title = "Step " + stepNum;
                body = lines[0].trim();
            } else {
                title = lines[0].trim();
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < lines.length; i++) {
                    if (sb.length() > 0) sb.append('\n');
                    sb.append(lines[i].trim());
                }
                body = sb.toString();
            }

            View item = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_howto_step, dynamicContainer, false);

            ((TextView) item.findViewById(R.id.step_num)).setText(String.valueOf(stepNum));
            ((TextView) item.findViewById(R.id.step_title)).setText(title);
            TextView bodyView = item.findViewById(R.id.step_body);
            bodyView.setText(body);
            // An empty body is hidden so the item shows no blank gap under its title.
            bodyView.setVisibility(body.isEmpty() ? View.GONE : View.VISIBLE);

            dynamicContainer.addView(item);
        }

        // When no step was added, the container is hidden and the built-in cards are shown again.
        dynamicContainer.setVisibility(stepNum > 0 ? View.VISIBLE : View.GONE);
        // If admin text produced no steps, restore the static fallback
        if (stepNum == 0) {
            for (int cardId : STATIC_CARDS) {
                View card = root.findViewById(cardId);
                if (card != null) card.setVisibility(View.VISIBLE);
            }
        }
    }
}
