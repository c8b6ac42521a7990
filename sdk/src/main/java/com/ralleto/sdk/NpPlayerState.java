/*
 * Holds a playback player's state, which stays STOP until setType changes it.
 */
package com.ralleto.sdk;

/** The state of a playback player, filled by PlaybackPlayer.getState. */
public class NpPlayerState 
{
	/**
	 * Each state carries a fixed code, from 0 for PLAY to 3 for STOP.
	 */
	public enum NpPlayerStateType
	{
		PLAY(0),
		PAUSE(1),
		BUFFERING(2),
		STOP(3);

		private int m_code;

		private NpPlayerStateType(int code)
		{
			m_code = code;
		}

		public int GetCode()
		{
			return m_code;
		}
	}

	private NpPlayerStateType m_type = NpPlayerStateType.STOP;

	public NpPlayerStateType getType()
	{
		return m_type;
	}

	public void setType(NpPlayerStateType type)
	{
		m_type = type;
	}
}
