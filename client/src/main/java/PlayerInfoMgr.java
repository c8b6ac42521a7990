/*
 * Holds the opened record period of each playback player in a list that is searched in order by
 * handle value: AddPlayerInfo registers a PlayerInfo, the setters and getters find it by
 * SDKHandle, and RemovePlayerInfo drops it.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the opened period of each player, found by the player's handle value. An unknown handle
 * reads as null times and ignores writes.
 */
class PlayerInfoMgr {
	List<PlayerInfo> m_playerList = new ArrayList<PlayerInfo>();

	public void AddPlayerInfo(PlayerInfo info)
	{
		// There is no check for an existing entry with the same handle, and lookups only ever see
		// the earlier of two such entries.
		m_playerList.add(info);
	}

	public void RemovePlayerInfo(SDKHandle playerHandle)
	{
		PlayerInfo info = FindPlayerInfo(playerHandle);
		if (info != null) {
			m_playerList.remove(info);
		}
	}

	public void SetStartTime(SDKHandle playerHandle, Date startTime)
	{
		PlayerInfo info = FindPlayerInfo(playerHandle);
		if (info != null) {
			info.m_startTime = startTime;
		}
	}

	public void SetEndTime(SDKHandle playerHandle, Date endTime)
	{
		PlayerInfo info = FindPlayerInfo(playerHandle);
		if (info != null) {
			info.m_endTime = endTime;
		}
	}

	public Date GetStartTime(SDKHandle playerHandle)
	{
		PlayerInfo info = FindPlayerInfo(playerHandle);
		return (info != null) ? info.m_startTime : null;
	}

	public Date GetEndTime(SDKHandle playerHandle)
	{
		PlayerInfo info = FindPlayerInfo(playerHandle);
		return (info != null) ? info.m_endTime : null;
	}

	private PlayerInfo FindPlayerInfo(SDKHandle playerHandle)
	{
		for (int i = 0; i < m_playerList.size(); i++) {
			// Compares raw handle values, so two SDKHandle objects holding the same value find the
			// same entry; a null handle throws NullPointerException here.
			if (m_playerList.get(i).m_playerHandle == playerHandle.handleValue) {
				return m_playerList.get(i);
			}
		}
		return null;
	}
}
