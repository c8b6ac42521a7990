package com.ralleto.sdk;

/**	Bit mashing to a integer to get support info.*/
public class NpPTZCapability 
{	
	/** nedded value*/
	private long m_vauleLow = 0;
	/** nedded value*/
	private long m_vauleHigh = 0;
	/** pane index*/
	public static final int PTZ_Capability_Pane = 0;
	/** tilt index*/
	public static final int PTZ_Capability_Tilt = 1;
	/** zoom index*/
	public static final int PTZ_Capability_Zoom = 2;
	/** focus index*/
	public static final int PTZ_Capability_Focus = 3;
	/** preset index*/
	public static final int PTZ_Capability_Preset = 4;
	/** home index*/
	public static final int PTZ_Capability_Home = 5;
	/** none*/
        private static final long SDK_PTZ_Capability_None   = 0x00000000;
	/** enable*/
        private static final long SDK_PTZ_Capability_Enable	= 0x00000001;
	/** built in*/
        private static final long SDK_PTZ_Capability_Builtin	= 0x00000002;
	/** pane support*/
        private static final long SDK_PTZ_Capability_Pane	= 0x00000004;
	/** tilt support*/
        private static final long SDK_PTZ_Capability_Tilt	= 0x00000008;
	/** zoom support*/
        private static final long SDK_PTZ_Capability_Zoom	= 0x00000010;
	/** focus support*/
        private static final long SDK_PTZ_Capability_Focus	= 0x00000020;
	/** preset support*/
        private static final long SDK_PTZ_Capability_Preset	= 0x00000040;
	
	/**
	 * set value
	 * @param vauleHigh high value
	 * @param vauleLow low value
	 * */
	public void SetValue(long vauleHigh, long vauleLow) 
	{
                m_vauleLow = vauleLow;
                m_vauleHigh = vauleHigh;
	}
	
	/**
	 * get info
	 * @param capability input PTZ_Capability.* index
	 * @return true for support, false for not support
	 * */
	public boolean IsSupported(int capability) 
	{
		// Each index maps to one mask tested against the low value. For example, a low value of
		// 0x0C has the Pane bit (0x04) and the Tilt bit (0x08), so both indexes report true.
		boolean result = false;
		switch(capability)
		{
		case PTZ_Capability_Pane:
	                if(0 != (m_vauleLow & SDK_PTZ_Capability_Pane))
                    {
                        result = true;
                    }
                    break;

		case PTZ_Capability_Tilt:
	                if(0 != (m_vauleLow & SDK_PTZ_Capability_Tilt)) 
                    {
                        result = true;
                    }
                    break;
		    case PTZ_Capability_Zoom:
				if(0 != (m_vauleLow & SDK_PTZ_Capability_Zoom)) 
				{
					result = true;
				}
			break;
		    case PTZ_Capability_Focus:
				if(0 != (m_vauleLow & SDK_PTZ_Capability_Focus)) 
				{
					result = true;
				}
			break;
		    case PTZ_Capability_Preset:
		    		if(0 != (m_vauleLow & SDK_PTZ_Capability_Preset)) 
		    		{
		    			result = true;
		    		}
		    		break;
		    case PTZ_Capability_Home:
		    		if(0 != m_vauleLow) 
		    		{
		    			result = true;
		    		}
		    		break;
		    		
		    // An index outside 0 to 5 always reports not supported.
		    default:
		    	break;
		}
		
		return result;
	}		
};
