/**
 * Interface an Event Listener should implement to process event related notifications.
 */
public interface EventListener {	
	/**
	 * Gets called when a new event arrives.
	 * 
	 * @param eventType event type
	 * @param cameraId camera ID, or -1 for an event tied to no camera
	 * @param description event description
	 * @param auxiliaryCode auxiliary code
	 */
	void onEventArrival(int eventType, long cameraId, String description, String auxiliaryCode);
}
