package com.cms.helpers.messages;

/**
 * Receives the messages posted through a CMSMessageHandler it is registered with.
 */
public interface CMSObserver {
    /**
     * Runs on the thread that posts the message.
     */
    void receiveNotification(Object notificationMessage);
}
