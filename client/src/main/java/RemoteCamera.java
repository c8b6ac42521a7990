/**
 * Per-camera record kept by RemoteCameraMgr, holding camera and session IDs, a channel index (-1
 * when unset), connection, audio, play and recording states, PTZ flags and metadata.
 */
class RemoteCamera {
	
	long m_camID = 0 ;
	long m_session = 0 ; 
	int m_chIndex  = -1; 
	camConnectState    m_connectState = camConnectState.camState_Stopped;
	camAudioState      m_audioState = camAudioState.camAudio_Off;
 	camPlayState       m_playState  = camPlayState.camPlay_Play;  
 	PTZCapability      m_ptzCap = new PTZCapability(); 	
    NpDefine.CameraRecordingState   m_recordingState = NpDefine.CameraRecordingState.camRecord_NoRecord; 

    Np_MetadataItem m_camMetadata;
	
    RemoteCamera(long id, long session,int chIndex, camConnectState connectState,camAudioState  audioState,PTZCapability  camCap)
	{
		m_camID = id;
		m_session = session;
		m_chIndex = chIndex;
		
		m_connectState = connectState;
		m_audioState = audioState;
        // Assign copies the flags into this camera's own instance, so later changes to camCap
        // don't reach it; a null camCap leaves all flags false.
        m_ptzCap.Assign(camCap);				
	}

}
