package com.cms.helpers.messages;

import java.util.ArrayList;

/**
 * Hands each posted message to every registered observer. An observer may unregister while a
 * message is being delivered: delivery runs over a copy of the list.
 */
public class CMSMessageHandler {
    private final ArrayList<CMSObserver> observers = new ArrayList<CMSObserver>();

    public synchronized void register(CMSObserver observer) {
        // A second registration is ignored, so an observer gets each message once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregister(CMSObserver observer) {
        observers.remove(observer);
    }

    public void postNotification(Object notificationMessage) {
        ArrayList<CMSObserver> receivers;
        synchronized (this) {
            receivers = new ArrayList<CMSObserver>(observers);
        }
        for (CMSObserver observer : receivers) {
            // Observers run on the posting thread, outside the lock, so one may register,
            // unregister or post without blocking.
            observer.receiveNotification(notificationMessage);
        }
    }
}
