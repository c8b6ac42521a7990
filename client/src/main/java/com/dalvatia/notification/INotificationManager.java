/*
 * Declares switches for showing recording status and camera events on screen, with matching
 * queries.
 */
package com.dalvatia.notification;

public interface INotificationManager {

    void enableRecordingStatusOnScreen(boolean enable);

    void enableCameraEventOnScreen(boolean enable);

    boolean isShowRecordingStatusOnScreen();

    boolean isShowCameraEventOnScreen();
}
