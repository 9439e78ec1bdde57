// Stand-in for Firebase messaging: Google Play services and a Firebase project are not on this machine; keeps what the app gives it so a run can read it.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Subscriptions succeed at once and are only remembered. */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final LinkedHashSet<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);

        return new Task<Void>() {
            @Override
            public boolean isComplete() {
                return true;
            }

            @Override
            public boolean isSuccessful() {
                return true;
            }
        };
    }

    /** Test hook: the topics subscribed so far, in order. */
    public Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

}
