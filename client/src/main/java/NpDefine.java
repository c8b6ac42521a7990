/**
 * Holds the shared integer codes for session results, camera live status and server events, plus
 * an enum of camera recording states. The codes fall into ranges: 1001 and 1005 for session
 * connection, 0x0000 to 0x0002 for live camera status, the 31xx to 33xx values for playback,
 * metadata and POS events, 3202 and 3203 for motion, 3400 and 3401 for digital input, and 3600 for
 * a lost connection. The ten user-defined rules run consecutively from 3304 to 3313, so rule n is
 * 3303 + n. Np_Result_OK (0) and Np_Result_FAILED (4) are result codes. CameraRecordingState
 * starts with no recording at ordinal 0.
 */
public class NpDefine {

    public enum CameraRecordingState {
        camRecord_NoRecord,
        camRecord_Recording,
        camRecord_Event,
        camRecord_Motion,
        camRecord_Boost,
        camRecord_Emergency
    };

    /**
     * Session connection events
     */
    public static final int Np_ERROR_SESSION_LOST   = 1005;
    public static final int Np_ERROR_CONNECT_SUCCESS    = 1001;

    /**
     * Live status of the camera
     */
    public static final int Np_EVENT_CAMERA_RUNNING		    	= 0x0000;
    public static final int Np_EVENT_CAMERA_CONNECTING	    = 0x0001;
    public static final int Np_EVENT_CAMERA_DROPPED	    	= 0x0002;

    /**
     * Playback status of the camera
     */
    public static final int Np_EVENT_SERVER_CONNECTION_LOST       = 3112;
    public static final int Np_EVENT_RECORD_STATUS_UPDATE         = 3196;
    
    // Metadata Event
    public static final int Np_EVENT_SMART_GUARD_ON_SCREEN_DISPLAY_START = 3192;
    public static final int Np_EVENT_SMART_GUARD_ON_SCREEN_DISPLAY_STOP	= 3193;
    public static final int Np_EVENT_FOREIGN_OBJECT		    			= 3185;
    public static final int Np_EVENT_MISSING_OBJECT		    			= 3186;
    public static final int Np_EVENT_FOCUS_LOST	                  	    = 3187;
    public static final int Np_EVENT_CAMERA_OCCLUSION	                = 3188;
    public static final int Np_EVENT_GENERAL_MOTION_DEVICE		    	= 3189;
    public static final int Np_EVENT_USER_DEFINE_RULE_1                 = 3304;
    public static final int Np_EVENT_USER_DEFINE_RULE_2                 = 3305;
    public static final int Np_EVENT_USER_DEFINE_RULE_3                 = 3306;
    public static final int Np_EVENT_USER_DEFINE_RULE_4                 = 3307;
    public static final int Np_EVENT_USER_DEFINE_RULE_5                 = 3308;
    public static final int Np_EVENT_USER_DEFINE_RULE_6                 = 3309;
    public static final int Np_EVENT_USER_DEFINE_RULE_7                 = 3310;
    public static final int Np_EVENT_USER_DEFINE_RULE_8                 = 3311;
    public static final int Np_EVENT_USER_DEFINE_RULE_9                 = 3312;
    public static final int Np_EVENT_USER_DEFINE_RULE_10                = 3313;
    
    // POS Event
    public static final int Np_EVENT_TRANSACTION_START    = 3300;
    public static final int Np_EVENT_TRANSACTION_STOP   	  = 3301;
    public static final int Np_EVENT_CASH_DRAWER_OPENED	  = 3302;

    // Motion Event
    public static final int Np_EVENT_MOTION_START		    = 3202;
    public static final int Np_EVENT_MOTION_END		    	= 3203;

    // Digital Input Event
    public static final int Np_EVENT_INPUT_CLOSED		    = 3400;
    public static final int Np_EVENT_INPUT_OPENED		    = 3401;
    
    public static final int Np_EVENT_CONNECTION_LOST		    = 3600;
    public static final int Np_Result_OK 								= 0;
    public static final int Np_Result_FAILED							= 4;
}
