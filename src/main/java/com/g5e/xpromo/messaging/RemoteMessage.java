/*
 * Gives ADM and FCM pushes one message type. createRemoteMessage reads the MESSAGE_PLATFORM_TYPE
 * extra and fills either an ADMRemoteMessage built from the intent extras or the FCM RemoteMessage
 * carried as a parcelable, recording which one in remoteMessageType. Each getter switches on that
 * tag: FCM values pass straight through, while the ADM side supplies only data and notification,
 * so its other getters return null or 0. A tag other than the two known values makes the factory
 * and the switching getters throw InvalidConfigException.
 */
package com.g5e.xpromo.messaging;

import android.content.Intent;

import com.g5e.xpromo.messaging.ADM.messaging.ADMRemoteMessage;
import com.g5e.xpromo.messaging.FCM.FCMMessagingHelper;
import com.g5e.xpromo.messaging.exception.InvalidConfigException;

import java.util.Map;

public class RemoteMessage {

    /**
     * The factory sets this to "ADM_REMOTE_MESSAGE" or "FCM_REMOTE_MESSAGE"; only the payload
     * field that matches it is filled, and the other stays null.
     */
    private String remoteMessageType;
    private ADMRemoteMessage admRemoteMessage;
    private com.google.firebase.messaging.RemoteMessage fcmRemoteMessage;

    public static RemoteMessage createRemoteMessage(Intent remoteMessageIntent) {
        // ADM intents receive this tag in ADMMessagingHelper.transformADMMessageIntoIntent.
        String remoteMessagePlatform = remoteMessageIntent.getExtras().getString("MESSAGE_PLATFORM_TYPE");
        if ("ADM_REMOTE_MESSAGE".equals(remoteMessagePlatform)) {
            return createRemoteMessageFromADMIntent(remoteMessageIntent);
        } else if ("FCM_REMOTE_MESSAGE".equals(remoteMessagePlatform)) {
            // If the parcelable extra is absent, this is null, and the FCM getters below then fail
            // with NullPointerException.
            com.google.firebase.messaging.RemoteMessage fcmMessage = remoteMessageIntent.getParcelableExtra("ORIGINAL_FCM_REMOTE_MESSAGE");
            return createRemoteMessageFromFCMRemoteMessage(fcmMessage);
        } else {
            throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    private static RemoteMessage createRemoteMessageFromADMIntent(Intent remoteMessageIntent) {
        RemoteMessage remoteMessage = new RemoteMessage();
        remoteMessage.remoteMessageType = "ADM_REMOTE_MESSAGE";
        // Only ADM messages are copied into a new object; the FCM message is stored as the same
        // instance it arrived as.
        remoteMessage.admRemoteMessage = new ADMRemoteMessage.ADMRemoteMessageBuilder(remoteMessageIntent.getExtras()).build();
        return remoteMessage;
    }

    private static RemoteMessage createRemoteMessageFromFCMRemoteMessage(com.google.firebase.messaging.RemoteMessage fcmRemoteMessage) {
        RemoteMessage remoteMessage = new RemoteMessage();
        remoteMessage.remoteMessageType = "FCM_REMOTE_MESSAGE";
        remoteMessage.fcmRemoteMessage = fcmRemoteMessage;
        return remoteMessage;
    }

    public String getCollapseKey() {
        // ADM messages carry no collapse key here, so null is returned; the same pattern gives
        // null for from, message id, message type, sender id and to.
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return this.fcmRemoteMessage.getCollapseKey();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public Map<String, String> getData() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return this.admRemoteMessage.getData();
            case "FCM_REMOTE_MESSAGE":
                return this.fcmRemoteMessage.getData();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public String getFrom() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return this.fcmRemoteMessage.getFrom();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public String getMessageId() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return this.fcmRemoteMessage.getMessageId();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public String getMessageType() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return this.fcmRemoteMessage.getMessageType();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public Notification getNotification() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return this.admRemoteMessage.getNotification();
            case "FCM_REMOTE_MESSAGE":
                // FCMMessagingHelper converts the FCM notification into this library's
                // Notification type, while the ADM side already builds one.
                return FCMMessagingHelper.transformFCMNotificationToA3LNotification(this.fcmRemoteMessage.getNotification());
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public int getOriginalPriority() {
        // ADM has no priority here, so both getOriginalPriority and getPriority return 0 for it.
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return 0;
            case "FCM_REMOTE_MESSAGE":
                return this.fcmRemoteMessage.getOriginalPriority();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public int getPriority() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return 0;
            case "FCM_REMOTE_MESSAGE":
                return this.fcmRemoteMessage.getPriority();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Returns the raw tag without a switch, so it never throws.
     */
    public String getRemoteMessageType() {
        return remoteMessageType;
    }

    public String getSenderId() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return this.fcmRemoteMessage.getSenderId();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public long getSentTime() {
        // ADM sent time, and ttl below, are reported as 0 because the ADM side does not keep them.
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return 0;
            case "FCM_REMOTE_MESSAGE":
                return this.fcmRemoteMessage.getSentTime();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public String getTo() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return this.fcmRemoteMessage.getTo();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public int getTtl() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return 0;
            case "FCM_REMOTE_MESSAGE":
                return this.fcmRemoteMessage.getTtl();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

}
