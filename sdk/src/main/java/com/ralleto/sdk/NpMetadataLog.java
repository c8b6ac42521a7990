package com.ralleto.sdk;

import java.util.Date;

/**
 * One recorded metadata text: when, for which camera, from which metadata channel (the localID of
 * its NpMetadataChannel id), and the text in its code page.
 */
public class NpMetadataLog 
{
	public NpID    m_camera_id = new NpID();
	public int     m_metadata_id = 0;
	public Date    m_metadataTime = new Date(0);
	public int     m_codepage = 0;
	public byte[]  m_textData = new byte[0];

	public NpMetadataLog()
	{
	}

	/** Copies every field, the text included. */
	public NpMetadataLog(NpMetadataLog log)
	{
		m_camera_id = new NpID(log.m_camera_id);
		m_metadata_id = log.m_metadata_id;
		m_metadataTime = new Date(log.m_metadataTime.getTime());
		m_codepage = log.m_codepage;
		m_textData = log.m_textData.clone();
	}
}
