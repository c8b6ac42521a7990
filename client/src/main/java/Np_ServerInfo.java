/**
 * Holds a server's description in public fields that any code may set directly. The constructor
 * gives each field a default, and toString prints them all on one line.
 */
class Np_ServerInfo{
    public String 	serverType;
    public String 	serverVersion;
    public String 	modelType;
    public String 	oemName;
    public int 		sessionNumber;
    public int		maximumChannel;
    public int 		allowSmartGuard;
    /**
     * These flags are ints rather than booleans, so toString prints them as numbers such as 0.
     */
    public int 		allowPOS;
    public int 		allowCounting;
    public int 		allowEMap;
    public int 		dbType;

    /**
     * Strings default to empty and numbers to 0, so an unfilled object prints no "null".
     */
    public Np_ServerInfo() {
        serverType = "";
        serverVersion = "";
        modelType = "";
        oemName = "";
        sessionNumber = 0;
        maximumChannel = 0;
        allowSmartGuard = 0;
        allowPOS = 0;
        allowCounting = 0;
        allowEMap = 0;
        dbType = 0;
    }

    @Override
    public String toString()
    {
        // Prints the string fields quoted, then the numbers, in field order, as "{ "a", ..., 0}".
        String objectString = "{ ";
        objectString += "\"" + serverType + "\", ";
        objectString += "\"" + serverVersion + "\", ";
        objectString += "\"" + modelType + "\", ";
        objectString += "\"" + oemName + "\", ";
        objectString += sessionNumber + ", ";
        objectString += maximumChannel + ", ";
        objectString += allowSmartGuard + ", ";
        objectString += allowPOS + ", ";
        objectString += allowCounting + ", ";
        objectString += allowEMap + ", ";
        // The last field closes the brace without a trailing comma, so a default object prints as
        // { "", "", "", "", 0, 0, 0, 0, 0, 0, 0}.
        objectString += dbType + "}";

        return objectString;
    }
}
