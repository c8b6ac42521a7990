/**
 * Six flags recording which pan, tilt, zoom, focus, preset and home controls a camera supports;
 * Assign copies them and ignores null, and ResetToDefault clears them all.
 */
public class PTZCapability {
	 public boolean  bPan = false;
	 public boolean  bTilt = false;
	 public boolean  bZoom = false;
	 public boolean  bFocus = false;
	 public boolean  bPreset = false;
	 public boolean  bHome = false;
	 
	 public void ResetToDefault()
	 {
		 bPan = false;
		 bTilt = false;
		 bZoom= false;
		 bFocus = false;
		 bPreset= false;
		 bHome = false;		 
	 }

	 public void Assign(PTZCapability ptzCap)
	 {
		 if ( ptzCap == null )
			 return;
		 
		 this.bPan = ptzCap.bPan;
		 this.bTilt= ptzCap.bTilt;
		 this.bZoom= ptzCap.bZoom;
		 this.bFocus = ptzCap.bFocus;
		 this.bPreset= ptzCap.bPreset;
		 this.bHome = ptzCap.bHome;
	 }
	 
	 public boolean IsEqual(PTZCapability ptzCap)
	 {
		 if ( ptzCap == null )
			 return false;
		 
		 // Each XOR is true where a flag differs, and the non-short-circuit OR joins them, so any
		 // mismatch gives false; null is never equal.
		 if ( (this.bPan ^ ptzCap.bPan) | (this.bTilt ^ ptzCap.bTilt) | (this.bZoom ^ ptzCap.bZoom) | (this.bFocus ^ ptzCap.bFocus) | 
			  (this.bPreset ^ ptzCap.bPreset) | (this.bHome ^ ptzCap.bHome) )
		     return false;
		 else
		     return true;
	 }	 
}
