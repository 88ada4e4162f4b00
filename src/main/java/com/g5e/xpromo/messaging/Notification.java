/*
 * Value holder for a message's notification fields, written only by NotificationBuilder, which
 * reaches the private fields as a nested class; Notification itself has no setters.
 */
package com.g5e.xpromo.messaging;

/** The notification part of a message, the same for both platforms. Unset values are null. */
public class Notification {

  /**
   * ADMRemoteMessage fills each field from the "a3l.notification." extra of the matching name.
   */
  private String title;
  private String body;
  private String icon;
  private String sound;
  /**
   * Boxed: null means unset, distinct from 0.
   */
  private Integer visibility;
  private String titleLocKey;
  /**
   * Arrays are stored and returned by reference, so changing one elsewhere changes this
   * notification.
   */
  private String[] titleLocArgs;
  private String bodyLocKey;
  private String[] bodyLocArgs;
  private String tag;
  /**
   * Primitive: an unset flag reads false, the same as an explicit false.
   */
  private boolean sticky;
  private String image;
  private String color;
  private String channelId;
  private String clickAction;
  private boolean defaultSound;
  /**
   * Boxed long; ADMRemoteMessage parses it from text with Long.valueOf.
   */
  private Long eventTime;
  private Integer notificationCount;
  private Integer notificationPriority;
  private boolean localOnly;

  public String getTitle() { return title; }
  public String getBody() { return body; }
  public String getIcon() { return icon; }
  public String getSound() { return sound; }
  public Integer getVisibility() { return visibility; }
  public String getTitleLocKey() { return titleLocKey; }
  /**
   * Returns the stored array itself, not a copy.
   */
  public String[] getTitleLocArgs() { return titleLocArgs; }
  public String getBodyLocKey() { return bodyLocKey; }
  public String[] getBodyLocArgs() { return bodyLocArgs; }
  public String getTag() { return tag; }
  /**
   * Never null: false when unset.
   */
  public boolean getSticky() { return sticky; }
  public String getImage() { return image; }
  public String getColor() { return color; }
  public String getChannelId() { return channelId; }
  public String getClickAction() { return clickAction; }
  public boolean getDefaultSound() { return defaultSound; }
  public Long getEventTime() { return eventTime; }
  public Integer getNotificationCount() { return notificationCount; }
  public Integer getNotificationPriority() { return notificationPriority; }
  public boolean getLocalOnly() { return localOnly; }

  /**
   * Each setter returns the builder for chaining; calling one twice keeps the last value.
   */
  public static class NotificationBuilder {

    /**
     * Created with the builder, so one builder yields one Notification.
     */
    private final Notification notification = new Notification();

    public NotificationBuilder setTitle(String title) { notification.title = title; return this; }
    public NotificationBuilder setBody(String body) { notification.body = body; return this; }
    public NotificationBuilder setIcon(String icon) { notification.icon = icon; return this; }
    public NotificationBuilder setSound(String sound) { notification.sound = sound; return this; }
    public NotificationBuilder setVisibility(Integer visibility) { notification.visibility = visibility; return this; }
    public NotificationBuilder setTitleLocKey(String titleLocKey) { notification.titleLocKey = titleLocKey; return this; }
    public NotificationBuilder setTitleLocArgs(String[] titleLocArgs) { notification.titleLocArgs = titleLocArgs; return this; }
    public NotificationBuilder setBodyLocKey(String bodyLocKey) { notification.bodyLocKey = bodyLocKey; return this; }
    public NotificationBuilder setBodyLocArgs(String[] bodyLocArgs) { notification.bodyLocArgs = bodyLocArgs; return this; }
    public NotificationBuilder setTag(String tag) { notification.tag = tag; return this; }
    public NotificationBuilder setSticky(boolean sticky) { notification.sticky = sticky; return this; }
    public NotificationBuilder setImage(String image) { notification.image = image; return this; }
    public NotificationBuilder setColor(String color) { notification.color = color; return this; }
    public NotificationBuilder setChannelId(String channelId) { notification.channelId = channelId; return this; }
    public NotificationBuilder setClickAction(String clickAction) { notification.clickAction = clickAction; return this; }
    public NotificationBuilder setDefaultSound(boolean defaultSound) { notification.defaultSound = defaultSound; return this; }
    /**
     * ADMRemoteMessage passes null here when event_time is absent.
     */
    public NotificationBuilder setEventTime(Long eventTime) { notification.eventTime = eventTime; return this; }
    public NotificationBuilder setNotificationCount(Integer notificationCount) { notification.notificationCount = notificationCount; return this; }
    public NotificationBuilder setNotificationPriority(Integer notificationPriority) { notification.notificationPriority = notificationPriority; return this; }
    public NotificationBuilder setLocalOnly(boolean localOnly) { notification.localOnly = localOnly; return this; }

    public Notification createNotification() {
      // Returns the same instance on every call, and later setter calls on this builder still
      // change it.
      return notification;
    }
  }
}
