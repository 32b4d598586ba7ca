/*
 * A plain holder for one chat message: integer sender, receiver and message ids, content, type,
 * status and timestamp strings, each with a getter and setter. Without @SerializedName, Gson's
 * default naming matches JSON keys to the snake_case field names such as "message_id", not to the
 * camelCase accessor names.
 */
package com.zalvetec.sgonline.api.response;

public class Message {
    /**
     * The int ids read 0 when never set.
     */
    private int message_id;
    private int sender_id;
    private int receiver_id;
    private String message_content;
    private String message_type;
    private String status;
    /**
     * The timestamp is kept as text and never parsed here.
     */
    private String timestamp;

    // Getters and Setters
    public int getMessageId() { return message_id; }
    public void setMessageId(int message_id) { this.message_id = message_id; }

    public int getSenderId() { return sender_id; }
    public void setSenderId(int sender_id) { this.sender_id = sender_id; }

    public int getReceiverId() { return receiver_id; }
    public void setReceiverId(int receiver_id) { this.receiver_id = receiver_id; }

    public String getMessageContent() { return message_content; }
    public void setMessageContent(String message_content) { this.message_content = message_content; }

    public String getMessageType() { return message_type; }
    public void setMessageType(String message_type) { this.message_type = message_type; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
