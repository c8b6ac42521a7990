/*
 * Holds on-screen notification flags as plain public mutable fields. The recording-status and
 * camera-event flags start from function-switch values read once at construction and then change
 * only through the setters or direct field writes. The counting-result flag starts off and can be
 * set, but this class offers no query method for it.
 */
package com.dalvatia.notification;

import com.dalvatia.util.FunctionSwitchHandler;

public class NotificationManager implements INotificationManager {

    public boolean m_enableRecordingStatusOnScreen;

    public boolean m_enableCameraEventOnScreen;

    public boolean m_enableCountingResultOnScreen;

    public NotificationManager() {
        m_enableRecordingStatusOnScreen = FunctionSwitchHandler.getSwitchValueAsBool("defaultShowRecordingStatus");
        m_enableCameraEventOnScreen     = FunctionSwitchHandler.getSwitchValueAsBool("defaultShowCameraEvent");
        m_enableCountingResultOnScreen  = false;
    }

    @Override
    public void enableRecordingStatusOnScreen(boolean enable) {
        m_enableRecordingStatusOnScreen = enable;
    }

    @Override
    public void enableCameraEventOnScreen(boolean enable) {
        m_enableCameraEventOnScreen = enable;
    }

    public void enableCountingResultOnScreen(boolean enable) {
        m_enableCountingResultOnScreen = enable;
    }

    @Override
    public boolean isShowRecordingStatusOnScreen() {
        return m_enableRecordingStatusOnScreen;
    }

    @Override
    public boolean isShowCameraEventOnScreen() {
        return m_enableCameraEventOnScreen;
    }

}
