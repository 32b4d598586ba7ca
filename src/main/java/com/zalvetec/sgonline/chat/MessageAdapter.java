/*
 * Lists chat messages as bubbles, using the sent layout when a message's sender id equals the
 * given user id and the received layout otherwise. Two view types stop the list from recycling a
 * sent bubble into a received slot. Each row's content is set by message type.
 */
package com.zalvetec.sgonline.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvetec.sgonline.R;
import com.zalvetec.sgonline.api.response.Message;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<Message> {

    /**
     * Id of the viewing user, compared with each message's sender id to choose the sent or
     * received bubble.
     */
    private final int userId;

    public MessageAdapter(Context context, List<Message> messages, int userId) {
        // Passes 0 as the row resource because getView inflates its own layouts.
        super(context, 0, messages);
        this.userId = userId;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is sent and 1 is received; with userId 7, a message from sender 7 gets 0 and one
        // from sender 3 gets 1.
        return getItem(position).getSenderId() == userId ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Message message = getItem(position);

        // The layout is picked only when a new row is inflated; rows are recycled only among
        // messages of the same view type, so a recycled row already has the right bubble.
        if (convertView == null) {

            boolean isSent = message.getSenderId() == userId;

            int layout = isSent
                    ? R.layout.item_message_sent
                    : R.layout.item_message_received;

            convertView = LayoutInflater.from(getContext())
                    .inflate(layout, parent, false);
        }

        TextView text = convertView.findViewById(R.id.message_text);
        ImageView image = convertView.findViewById(R.id.message_image);

        if (message.getMessageType().equals("text")) {
            text.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            text.setText(message.getMessageContent());

        } else if (message.getMessageType().equals("image")) {
            text.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);

        } else if (message.getMessageType().equals("voice")) {
            // Voice messages reuse the text view with a fixed label instead of their content.
            text.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            text.setText("Voice message");
        }

        return convertView;
    }
}
