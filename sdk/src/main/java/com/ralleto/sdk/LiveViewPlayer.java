/*
 * Wraps a native live-view player reached through m_Protocol. initPlayer hands m_Info to the
 * native create call, and the later calls read the player handle back with
 * m_Info.GetHandleValue(). Camera sessions attached through the player are kept in m_Sessions,
 * guarded by m_SessionsLock. Per-camera calls look up a session by NpID and pass its m_Handle to
 * the native layer. Native return codes are passed straight back, and a nonzero code from the
 * attach call undoes the list entry.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiveViewPlayer {

	// Data Members
	private JniInterface     m_Protocol;
	private LVPlayerInfo     m_Info;
	private List<NpSession>  m_Sessions;
	private Object           m_SessionsLock;
	/**
	 * Last channel index handed out. It starts at -1, so the first attached session gets index 0
	 * and the next gets 1. It is never lowered, so indexes are not reused after a detach or a
	 * failed attach.
	 */
	private int				 m_chIndexMax = -1;
	
	
	// Constructor
	protected LiveViewPlayer(JniInterface protocol) 
	{
		m_Protocol = protocol;
		m_Info = new LVPlayerInfo();
		m_Sessions = new ArrayList<NpSession>();
		m_SessionsLock = new Object();
	}
	
	protected int initPlayer(long serverHandle)
	{
		return m_Protocol.CreateLiveViewPlayer(serverHandle, m_Info);
	}
	
	protected int DestroyPlayer()
	{
		return m_Protocol.DestroyLiveViewPlayer(m_Info);
	}
	
	public int AttachCameraSession(NpID id, NpDefine.NpStreamProfile profile, NpDefine.NpPixelFormat fmt, NpScale scale, StreamingHandle handle)
	{
		int ret = 0;
		
		// Pre-incremented outside the session lock, so each attach takes the next index before the
		// session object is built.
		m_chIndexMax++;
		NpSession session = new NpSession(id, m_chIndexMax, handle);
		
		// add to session list.
        synchronized(m_SessionsLock)
        {
            // The session is listed before the native attach, so it is already in the list during
            // that call. A nonzero result removes it again.
            m_Sessions.add(session);
        }
		
		ret = m_Protocol.LiveViewAttachSessionExt(m_Info.GetHandleValue(), id, session, profile, fmt, scale);
		if (ret != 0) 
		{
			synchronized(m_SessionsLock)
			{
				m_Sessions.remove(session);
			}
		}
		
		return ret;
	}

	
	/**
	 * Finds the first session with a matching id under the lock, calls the native detach outside
	 * the lock, then removes the session under the lock again. If no session matches, no native
	 * call is made and 0 is returned.
	 */
	public int DetachCameraSession(NpID id) 
	{
		int ret = 0;
        NpSession session = null;
        
        synchronized(m_SessionsLock)
        {
            for (Iterator<NpSession> iter = m_Sessions.iterator(); iter.hasNext(); ) 
            {
            	NpSession item = iter.next();
                if (item.IsEqualID(id))
                {
                    session = item;
                    break;
                }
            }
        }
        
        // detach
        if (session != null) 
        {
            ret = m_Protocol.LiveViewDetachSession(m_Info.GetHandleValue(), session.m_Handle);
        }

        // remove from session list
        synchronized(m_SessionsLock)
        {
            m_Sessions.remove(session);
        }
        
        return ret;
	}

	
	/**
	 * Returns 4 when no listed session matches id. The loop does not stop at a match, so if
	 * several sessions match, the last native result is returned.
	 */
	public int SetAudioOn(NpID id) 
	{
		int ret = 4;
		
        synchronized(m_SessionsLock)
        {
            for (Iterator<NpSession> iter = m_Sessions.iterator(); iter.hasNext(); ) 
            {
                NpSession session = iter.next();
                if (session.IsEqualID(id)) 
                {
                    ret = m_Protocol.LiveViewSetAudioOn(m_Info.GetHandleValue(), session.m_Handle);
                }
            }
        }
        
        return ret;
	}

	/**
	 * Takes no session id and acts on the player handle alone.
	 */
	public int SetAudioOff() 
	{
		return m_Protocol.LiveViewSetAudioOff(m_Info.GetHandleValue());
	}

	/**
	 * Returns 0.0 when no session matches. The native call runs while m_SessionsLock is held.
	 */
	public double GetCamreaSessionBitrate(NpID id) 
	{
		double ret = 0.0;
		
        synchronized(m_SessionsLock)
        {
            for (Iterator<NpSession> iter = m_Sessions.iterator(); iter.hasNext(); ) 
            {
            	NpSession session = iter.next();
                if (session.IsEqualID(id)) 
                {
                    ret = m_Protocol.LiveViewGetSessionBitrate(m_Info.GetHandleValue(), session.m_Handle);
                }
            }
        }
        
        return ret;
	}
	
	/**
	 * Fills scale_image through the native call for the first session matching device_session_id
	 * and returns that result. It returns 4 if no session matches.
	 */
	public int getScaleSnapShotImage(byte[] scale_image, NpID device_session_id, NpDefine.NpPixelFormat fmt, NpScale scale)
	{
		int ret = 4;
		
        synchronized(m_SessionsLock)
        {
            for (Iterator<NpSession> iter = m_Sessions.iterator(); iter.hasNext(); )
            {
            	NpSession session = iter.next();
                
            	if (!session.IsEqualID(device_session_id)) 
            	{
            		continue;
            	}

            	// A null format is sent as code 0.
            	int pixelFormat = fmt == null ? 0 : fmt.GetCode();
            	int scale_width = 0;
            	int scale_height = 0;
            	
                // The size is passed only when both sides are nonzero. Otherwise both go as 0, so
                // a 640x0 scale is sent as 0x0.
                if (scale != null && scale.width != 0 && scale.height != 0)
                {
                	scale_width = scale.width;
                	scale_height = scale.height;
                }
                
                ret = m_Protocol.LiveViewGetScaleSnapShotImage(scale_image, 
                                                               m_Info.GetHandleValue(), 
                                                               session.m_Handle,
                                                               pixelFormat, 
                                                               scale_width, 
                                                               scale_height);
                break;
            }
        }
        
        return ret;
	}
	
	/**
	 * Uses only the player handle, with no session id, to save the image to filename.
	 */
	public int snapShot(String filename)
	{		
		return m_Protocol.LiveViewSaveSnapShotOriginalImage(m_Info.GetHandleValue(), filename);
	}
}
