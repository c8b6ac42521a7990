/*
 * Keeps the client's list of RemoteCamera records, at most one per camera ID when added through
 * AddCamera. Callers look records up by camera ID or channel index and read or update each
 * record's connection, play and recording state, sessions and metadata. Every lookup is a linear
 * scan of the list; setters on an unknown ID do nothing, while getters return a fallback value.
 */
import java.util.ArrayList;
import java.util.List;

class RemoteCameraMgr {	
    List<RemoteCamera>  m_camList = new  ArrayList<RemoteCamera>();

    /**
     * Ignores a camera whose ID is already listed, so the ID lookups and RemoveCamera act on a
     * single record.
     */
    public void   AddCamera(RemoteCamera cam)
    {
    	 if  (FindCamera(cam.m_camID) == null ) {
    		 m_camList.add(cam);
    	 }
    }
    
    /**
     * Removes only the first record with that ID; an unknown ID leaves the list unchanged.
     */
    public void  RemoveCamera(long camID)
    {
    	int i;
    	for ( i=0; i < m_camList.size(); i++ )
    	{
    		if ( m_camList.get(i).m_camID == camID ) {
    			
    			m_camList.remove(i);
    			return;
    		}
    	}    	
    }

    public int GetCameraCount()
    {
    	return m_camList.size();
    }
    
    public RemoteCamera FindCamera(long camID)
    {
    	for ( int i=0; i < m_camList.size(); i++ )
    	{
    		if ( m_camList.get(i).m_camID == camID ) {		
    			return  m_camList.get(i);
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Overload resolution picks this version for an int argument, so pass a long to search by
     * camera ID. Channel -1 marks a camera without a channel, so it is rejected up front rather
     * than matching those records.
     */
    public RemoteCamera FindCamera(int chIndex)
    {
    	if ( chIndex == -1)
    		return null;
    	
    	for ( int i=0; i < m_camList.size(); i++ )
    	{
    		if ( m_camList.get(i).m_chIndex == chIndex ) {		
    			return  m_camList.get(i);
    		}
    	}
    	
    	return null;    	
    }
    
    /**
     * An unknown ID reports camState_Error rather than null.
     */
    public camConnectState GetCameraConnectState(long camID)
    {
        RemoteCamera cam = FindCamera(camID);
        
        if  ( cam != null)
            return cam.m_connectState;
        else
        	return camConnectState.camState_Error;
    }

        
    public void SetCameraConnectState(long camID,camConnectState connectState)
    {
        RemoteCamera cam = FindCamera(camID);
        
        if  ( cam != null)
            cam.m_connectState = connectState;
    }
    
    /**
     * An unknown ID reports camPlay_Drop.
     */
    public camPlayState GetCameraPlayState(long camID)
    {
        RemoteCamera cam = FindCamera(camID);
        
        if  ( cam != null)
            return cam.m_playState;
        else
        	return camPlayState.camPlay_Drop;        
    }
    
    public void SetCameraPlayState(long camID,camPlayState playState)
    {
        RemoteCamera cam = FindCamera(camID);
        
        if  ( cam != null)
            cam.m_playState = playState;
    }    
    
    
    /**
     * Returns -1 for an unknown ID, the same value used for a camera without a channel.
     */
    public int GetCameraChIndex(long camID)
    {
        RemoteCamera cam = FindCamera(camID);
        
        if  ( cam == null)
            return -1;

        return cam.m_chIndex;
    }
    
    /**
     * Returns null, not an empty array, when no camera is listed; otherwise it returns one session
     * per camera in list order, with repeats when cameras share a session.
     */
    public long[] GetSessionList()
    {
    	long sessionList[] = null;
    	int  camListSize = m_camList.size();
    	
    	if  (camListSize == 0 )
    		return sessionList;
    	
    	sessionList = new long[camListSize];
    	
    	for ( int i=0; i < camListSize; i++ )
    	{
    		sessionList[i] = m_camList.get(i).m_session;
    	}
   	
    	return sessionList;
    }
    
    public void UpdateCameraRecordingState(long camID,NpDefine.CameraRecordingState state)
    {
        RemoteCamera cam = FindCamera(camID);
        
        if  ( cam == null)
            return;

        cam.m_recordingState = state;
    }    
    
    public Np_MetadataItem GetCameraMetadata(long camID)
    {
    	RemoteCamera cam = FindCamera(camID);
        
        if  ( cam != null)
            return cam.m_camMetadata;
        else
        	return null;        
    }      
    
    
    /**
     * The target camera comes from the metadata's own m_camID, so a null argument throws
     * NullPointerException; metadata for a camera that is not listed is discarded.
     */
    public void SetCameraMetadata(Np_MetadataItem camMetadata)
    {
    	RemoteCamera cam = FindCamera(camMetadata.m_camID);
        
        if  ( cam != null)
            cam.m_camMetadata = camMetadata;
    }      

}
