/**
 * Holds a player or session handle that the clients fill in; 0 means none.
 */
public class SDKHandle {
	public long handleValue = 0;
}
