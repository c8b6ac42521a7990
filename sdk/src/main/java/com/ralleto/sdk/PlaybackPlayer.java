/*
 * Wraps a native playback player reached through m_Protocol. Attached camera sessions are kept in
 * m_Sessions under m_SessionsLock and looked up by NpID, in the same way as in the live-view
 * player. initPlayer hands m_Info to the native create call. The open, seek, transport, speed,
 * time, state and export-control calls forward m_Info.GetHandleValue() with their arguments. Each
 * returns the native result unchanged.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

public class PlaybackPlayer
{
	// Data Members
	private JniInterface     m_Protocol;
	private NpPlayerInfo     m_Info;
	private List<NpSession>  m_Sessions;
	private Object           m_SessionsLock;
	/**
	 * Last channel index handed out. It starts at -1, so the first session gets 0, and it is never
	 * lowered after a detach or a failed attach.
	 */
	private int				 m_chIndexMax = -1;

	
	// Constructor
	protected PlaybackPlayer(JniInterface protocol) 
	{
		m_Protocol = protocol;
		m_Info = new NpPlayerInfo();
		m_Sessions = new ArrayList<NpSession>();
		m_SessionsLock = new Object();
	}
	
	protected int initPlayer(long serverHandle)
	{
		return m_Protocol.CreatePlaybackPlayer(serverHandle, m_Info);
	}
	
	protected int destroyPlayer()
	{
		return m_Protocol.DestroyPlaybackPlayer(m_Info);
	}
	
    public int attachCameraSession(NpID id, NpDefine.NpPixelFormat fmt, NpScale scale, StreamingHandle handle)
    {
        int ret = 0;
        
        // Pre-incremented outside the lock, so the index is used up even if the native attach
        // below fails.
        m_chIndexMax++;
    	NpSession session = new NpSession(id, m_chIndexMax, handle);
    	
    	// add to session list.
        synchronized(m_SessionsLock)
        {
            // Listed before the native attach so the session is already in the list during that
            // call. It is taken out again when the result is nonzero.
            m_Sessions.add(session);
        }
    	
    	ret = m_Protocol.PlaybackAttachSessionExt(m_Info.GetHandleValue(), id, session, fmt, scale);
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
     * Finds the first matching session under the lock, detaches it natively outside the lock, then
     * removes it under the lock. If no id matches, no native call is made and 0 is returned.
     */
    public int detachCameraSession(NpID id)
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
            ret = m_Protocol.PlaybackDetachSession(m_Info.GetHandleValue(), session.m_Handle);
        }

        // remove from session list
        synchronized(m_SessionsLock)
        {
            m_Sessions.remove(session);
        }
        
        return ret;
    }

    /**
     * Passes the start and end times with the player handle and returns the native status.
     */
    public int openRecord(NpDateTime start, NpDateTime end)
    {
        return m_Protocol.PlaybackOpenRecord(m_Info.GetHandleValue(), start, end);
    }

    /**
     * Same as openRecord, but also hands the record array to the native call.
     */
    public int openSequencedRecord(NpDateTime start, NpDateTime end, NpSequencedRecord[] record)
    {
        return m_Protocol.PlaybackOpenSequencedRecord(m_Info.GetHandleValue(), start, end, record);
    }

    /**
     * Moves the player to the given time through the native call.
     */
    public int seek(NpDateTime time)
    {
        return m_Protocol.PlaybackSeek(m_Info.GetHandleValue(), time);
    }

    public int play()
    {
        return m_Protocol.PlaybackPlay(m_Info.GetHandleValue());
    }

    public int pause()
    {
        return m_Protocol.PlaybackPause(m_Info.GetHandleValue());
    }

    public int stepForward()
    {
        return m_Protocol.PlaybackStepForward(m_Info.GetHandleValue());
    }

    public int stepBackward()
    {
        return m_Protocol.PlaybackStepBackward(m_Info.GetHandleValue());
    }

    public int next()
    {
        return m_Protocol.PlaybackNext(m_Info.GetHandleValue());
    }

    public int previous()
    {
        return m_Protocol.PlaybackPrevious(m_Info.GetHandleValue());
    }

    /**
     * The boxed Float is handed to the native call as it is.
     */
    public int setSpeed(Float speed)
    {
        return m_Protocol.PlaybackSetSpeed(m_Info.GetHandleValue(), speed);
    }

	/**
	 * Speed goes through an AtomicReference, because the int return value carries the native
	 * status.
	 */
	public int getSpeed(AtomicReference<Float> speed)
    {
        return m_Protocol.PlaybackGetSpeed(m_Info.GetHandleValue(), speed);
    }
    
    public int getTime(NpDateTime time)
    {
        return m_Protocol.PlaybackGetTime(m_Info.GetHandleValue(), time);
    }

	public int getState(NpPlayerState state)
	{
		return m_Protocol.PlaybackGetPlayerState(m_Info.GetHandleValue(), state);
	}

    /**
     * Unlike the other playback calls, this passes m_Info itself rather than its handle value. The
     * content, target file name, format, profile and both handle objects go with it.
     */
    public int exportVideo(NpExportContent content,
							   String fileName,
							   int format,
							   int profile,
							   NpExportEventHandle eventHandle,
							   NpExportOSDHandle osdHandle)
    {
        return m_Protocol.PlaybackExportVideo(m_Info, content, fileName, format, profile, eventHandle, osdHandle);

    }

    public int stopExportVideo()
    {
        return m_Protocol.PlaybackStopExport(m_Info.GetHandleValue());
    }

    /**
     * The int result is the native status, and the format list is exchanged through vector.
     */
    public int getExportFormatList(Vector<NpExportFormat> vector)
    {
        return m_Protocol.PlaybackGetExportFormatList(m_Info.GetHandleValue(),vector);
    }
	
	/**
	 * Runs the native snapshot for the first session matching device_session_id, holding the lock
	 * during the call. It returns 4 if no session matches.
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
            	
                // Width and height are sent only when both are nonzero. Otherwise both go as 0, so
                // 0x480 is sent as 0x0.
                if (scale != null && scale.width != 0 && scale.height != 0)
                {
                	scale_width = scale.width;
                	scale_height = scale.height;
                }
                
                ret = m_Protocol.PlaybackGetScaleSnapShotImage(scale_image, 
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
	 * Acts on the player handle alone and saves the image to filename.
	 */
	public int snapShot(String filename)
	{		
		return m_Protocol.PlaybackSaveSnapShotOriginalImage(m_Info.GetHandleValue(), filename);
	}
}
