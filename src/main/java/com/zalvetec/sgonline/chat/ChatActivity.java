/*
 * Shows the chat screen by inflating its layout; it holds no state or logic of its own.
 */
package com.zalvetec.sgonline.chat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvetec.sgonline.R;

public class ChatActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

    }
}
