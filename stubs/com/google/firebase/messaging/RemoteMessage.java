// Stand-in for Firebase RemoteMessage: a push message built from a Builder.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final String messageId;
    private final String senderId;
    private final String messageType;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(Builder builder) {
        // The builder's destination is returned as getFrom here, and the sender id is its text
        // before the first '@' ("x@y" gives "x", no '@' gives all of it); the real builder treats
        // it only as the recipient.
        from = builder.to;
        messageId = builder.messageId;
        messageType = builder.messageType;
        data = Collections.unmodifiableMap(new LinkedHashMap<>(builder.data));
        notification = null;
        int at = from == null ? -1 : from.indexOf('@');
        senderId = at < 0 ? from : from.substring(0, at);
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessageType() {
        return messageType;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public static final class Builder {
        private final String to;
        private final Map<String, String> data = new LinkedHashMap<>();
        private String messageId;
        private String messageType;

        public Builder(String to) {
            this.to = to;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(this);
        }
    }
}
