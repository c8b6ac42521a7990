/**
 * Interface an Event Listener should implement to process event related notifications.
 */
public interface EventListener {	
	/**
	 * Gets called when a new event arrives.
	 * 
	 * @param eventType event type
	 * @param timestamp event timestamp
	 * @param sourceName source name
	 * @param detail a detailed description
	 */
	void onEventArrival(int eventType, long timestamp, String sourceName, String detail);
}
