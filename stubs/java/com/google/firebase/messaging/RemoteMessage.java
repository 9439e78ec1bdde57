// Stand-in for Firebase messaging: Google Play services and a Firebase project are not on this machine; keeps what the app gives it so a run can read it.
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final String icon;
        private final String color;
        private final String channelId;
        private final Uri imageUrl;

        private Notification(String title, String body, String icon, String color, String channelId, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.icon = icon;
            this.color = color;
            this.channelId = channelId;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getIcon() {
            return icon;
        }

        public String getColor() {
            return color;
        }

        public String getChannelId() {
            return channelId;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }

    }

    public static class Builder {

        private final HashMap<String, String> data = new HashMap<>();
        private Notification notification;

        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        /**
         * Host hook of the stand-in (the real Builder has none): gives the message the
         * notification part that FCM would have filled in. Any argument may be null.
         */
        public Builder setNotification(String title, String body, String icon, String color, String channelId, String imageUrl) {
            notification = new Notification(title, body, icon, color, channelId, imageUrl == null ? null : Uri.parse(imageUrl));
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data), notification);
        }

    }

}
