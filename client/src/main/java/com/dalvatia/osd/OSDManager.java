/*
 * Keeps the on-screen display settings for video: whether the overlay shows, its font, edge and
 * colors, background opacity, date and time formats, and which camera fields appear. Field
 * initializers load the defaults, some from function switches, before the constructor runs
 * resetToDefault, which copies them into the public current-setting fields. Most setters return
 * true only when a value actually changed, so callers can redraw or save only then. Font size is
 * an index into FontSizeList; its last entry, Auto, makes getFont choose among prebuilt fonts by
 * width instead of the fixed m_Font.
 */
package com.dalvatia.osd;

import com.dalvatia.util.FunctionSwitchHandler;

import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;

public class OSDManager {
    // default setting
    private boolean m_defaultShowOSD = FunctionSwitchHandler.getSwitchValueAsBool("defaultShowOSD");
    private String  m_defaultFontName = "Serif";
    /**
     * Index into FontSizeList: 1 selects "9", which with FontSizeShift gives a 13-point default
     * font.
     */
    private int     m_defaultFontSizeIndex = 1;
    private boolean m_defualtEnableFontEdge = true;
    private boolean m_defaultEnableFontBold = true;
    private Color   m_defaultFontColor = Color.YELLOW;
    private Color   m_defaultBackgroundColor = Color.BLUE;
    private int     m_defaultBackgroundMaxOpacity = 255;
    private int     m_defaultBackgroundMinOpacity = 0;
    /**
     * Alpha out of 255 used by getBackgroundColorWithOpacity; 40 leaves the background about 16
     * percent opaque.
     */
    private int     m_defaultBackgroundOpacity = 40;
    private int     m_defaultDateFormatIndex = 0;
    private int     m_defaultTimeFormatIndex = 0;
    private boolean m_defaultShowCameraName = true;
    private boolean m_defaultShowCameraNumber = true;
    private boolean m_defaultShowBitrate = false;

    private boolean m_defaultShowDate = FunctionSwitchHandler.getSwitchValueAsBool("defaultOSDShowDate");
    private boolean m_defaultShowTime = FunctionSwitchHandler.getSwitchValueAsBool("defaultOSDShowTime");

    // local define
    private static final int FontSizeShift = 4;
    /**
     * Sizes are kept as strings for display and parsed with Integer.parseInt when a font is built,
     * each adding FontSizeShift, so "12" becomes 16 points. "Auto" must stay last, because auto
     * mode is detected by comparing the index with length - 1, and parsing "Auto" would throw.
     */
    private static final String FontSizeList[] = {"8","9","10","11","12", "14", "16","18" , "20" , "22", "24", "26", "28", "30" , "32", "Auto"};
    /**
     * Auto point sizes, paired by position with AutoFontSizeThreshold; both arrays must keep the
     * same length, and the thresholds must stay ascending for getFont's top-down search.
     */
    private static final int AutoFontSize[] = {8,12,18};
    /**
     * Widths above which each auto size applies: above 500 uses entry 2, above 300 entry 1, above
     * 0 entry 0.
     */
    private static final int AutoFontSizeThreshold[] = {0, 300, 500};
    /**
     * Static, so every OSDManager shares these formatter objects, and their order defines the
     * values stored in m_IndexDateFormat.
     */
    private static final SimpleDateFormat DateFormatPattern[] = {new SimpleDateFormat("yyyy/MM/dd"),
                                                              new SimpleDateFormat("MM/dd/yyyy"),
                                                              new SimpleDateFormat("dd/MM/yyyy"),
                                                              new SimpleDateFormat("MMM dd,yyy"),
                                                              new SimpleDateFormat("dd MMM,yyy")
                                                             };
    /**
     * Index 0 gives a 12-hour clock with the AM/PM marker first, index 1 a 24-hour clock.
     */
    private static final SimpleDateFormat TimeFormatPattern[] = {new SimpleDateFormat("a h:mm:ss"),
                                                               new SimpleDateFormat("HH:mm:ss")
                                                              };
    // current setting
    public boolean m_OSDEnable;
    /**
     * Fixed font for non-auto sizes and getFont's fallback; choosing Auto leaves it as it was.
     */
    public Font m_Font;
    /**
     * Auto-mode fonts, one per AutoFontSize entry, rebuilt by resetToDefault and by setFont when
     * Auto is chosen.
     */
    public Font m_AutoFont[];
    public String m_FontName;
    public int m_FontSizeIndex;
    public boolean m_EnableBold;
    public boolean m_EnableEdge;
    public Color m_FontColor;
    public Color m_BackgroundColor;
    public int m_BackgroundOpacity;
    /**
     * Index into DateFormatPattern, read by getDateFormat.
     */
    public int m_IndexDateFormat;
    /**
     * Index into TimeFormatPattern, read by getTimeFormat.
     */
    public int m_IndexTimeFormat;
    public boolean m_EnableCameraName;
    public boolean m_EnableCameraNumber;
    public boolean m_EnableDate;
    public boolean m_EnableTime;
    public boolean m_EnableBitrate;

    /**
     * Field initializers have already run here, so the defaults exist before resetToDefault copies
     * them.
     */
    public OSDManager(){
        resetToDefault();
    }

    public boolean isOSDEnable(){
        return m_OSDEnable;
    }

    public String getFontName(){
        return new String(m_FontName);
    }

    public int getFontSizeIndex(){
        return m_FontSizeIndex;
    }

    public boolean isBold(){
        return m_EnableBold;
    }

    public boolean isEdge(){
        return m_EnableEdge;
    }

    public boolean isShowCameraName(){
        return m_EnableCameraName;
    }

    public boolean isShowCameraNumber(){
        return m_EnableCameraNumber;
    }

    public boolean isShowDate(){
        return m_EnableDate;
    }

    public boolean isShowTime(){
        return m_EnableTime;
    }

    public boolean isShowBitrate(){
        return m_EnableBitrate;
    }

    /**
     * Returns m_Font unless the size index is Auto. In auto mode it scans thresholds from largest
     * down and takes the first one the width exceeds: width 400 skips 500, matches 300 and gets
     * m_AutoFont[1]. A width of 0 or below exceeds none and falls back to m_Font.
     */
    public Font getFont(int width){
        Font tempFont = m_Font;
        if (m_FontSizeIndex == FontSizeList.length - 1)
        {
            //find the font size depends on the width
            for (int i = AutoFontSizeThreshold.length-1; i >= 0; i--)
            {
                if (width > AutoFontSizeThreshold[i])
                {
                    tempFont = m_AutoFont[i];
                    break;
                }
            }
        }
        return tempFont;
    }

    public Color getFontColor(){
        return m_FontColor;
    }

    public Color getBackgroundColor(){
        return m_BackgroundColor;
    }

    /**
     * Builds a new Color from the background's RGB with m_BackgroundOpacity as alpha; the Color
     * constructor throws IllegalArgumentException for an alpha outside 0 to 255.
     */
    public Color getBackgroundColorWithOpacity(){
        return new Color(m_BackgroundColor.getRed(),
                         m_BackgroundColor.getGreen(),
                         m_BackgroundColor.getBlue(),
                         m_BackgroundOpacity
                         );
    }

    public int getBackgroundOpacity(){
        return m_BackgroundOpacity;
    }

    /**
     * Picks a contrasting outline from the font color's luma, weighting the channels 0.299, 0.587
     * and 0.114. Default yellow (255,255,0) gives about 226, above 127, so the edge is black; pure
     * blue gives about 29 and a white edge.
     */
    public Color getFontEdgeColor(){
        double r = m_FontColor.getRed();
        double g = m_FontColor.getGreen();
        double b = m_FontColor.getBlue();
        double Y = 0.299*r + 0.587*g + 0.114*b;
        return( (Y > 127)?Color.BLACK:Color.WHITE);
    }

    public int getDateFormatIndex(){
        return m_IndexDateFormat;
    }

    /**
     * Returns the shared static formatter itself, not a copy.
     */
    public SimpleDateFormat getDateFormat(){
        return DateFormatPattern[m_IndexDateFormat];
    }

    public int getTimeFormatIndex(){
        return m_IndexTimeFormat;
    }

    public SimpleDateFormat getTimeFormat(){
        return TimeFormatPattern[m_IndexTimeFormat];
    }

    public boolean setOSDEnable(boolean enable){
        // Reports true only when the flag flips; the other boolean setters below follow the same
        // pattern.
        boolean hasChanged = true;
        if (m_OSDEnable == enable)
        {
            hasChanged = false;
        }
        else
        {
            m_OSDEnable = enable;
        }
        return hasChanged;
    }

    /**
     * Only a size index inside FontSizeList is applied. A call matching the current name, size and
     * weight returns false. Otherwise Auto rebuilds all auto fonts at AutoFontSize plus
     * FontSizeShift (12, 16 and 22 points) and leaves m_Font alone, while a fixed size rebuilds
     * only m_Font; index 5 ("14"), for example, gives 18 points.
     */
    public boolean setFont(String name, int sizeIndex, boolean isBold){
        boolean hasChanged = true;
        if (sizeIndex >=0 && sizeIndex < FontSizeList.length)
        {
            if ( ( m_FontName.equals(name) ) &&
                 ( m_FontSizeIndex == sizeIndex ) &&
                 ( m_EnableBold == isBold ))
            {
                hasChanged = false;
            }
            else
            {
                // Auto is handled apart from the fixed sizes, since parsing its "Auto" label would
                // throw NumberFormatException.
                if (sizeIndex == FontSizeList.length -1)
                {
                    m_AutoFont = new Font[AutoFontSize.length];
                    for (int i = 0; i < m_AutoFont.length; i++)
                    {
                        m_AutoFont[i] = new Font(name, isBold?Font.BOLD:Font.PLAIN, AutoFontSize[i] + FontSizeShift);
                    }
                }
                else
                {
                    m_Font = new Font(name, isBold?Font.BOLD:Font.PLAIN, Integer.parseInt(FontSizeList[sizeIndex]) + FontSizeShift);
                }
                // These fields feed the unchanged test on the next call, so they must match the
                // fonts just built.
                m_FontName = new String(name);
                m_FontSizeIndex = sizeIndex;
                m_EnableBold = isBold;
            }
        }
        return hasChanged;
    }

    public boolean setFontEdge(boolean enable){
        boolean hasChanged = true;
        if (m_EnableEdge == enable)
        {
            hasChanged = false;
        }
        else
        {
            m_EnableEdge = enable;
        }
        return hasChanged;
    }

    public boolean setFontColor(Color color){
        boolean hasChanged = true;
        // Compared with equals, so another Color object with the same RGB and alpha counts as
        // unchanged.
        if (m_FontColor.equals(color))
        {
            hasChanged = false;
        }
        else
        {
            m_FontColor = color;
        }
        return hasChanged;
    }

    public boolean setBackgroundColor(Color color){
        boolean hasChanged = true;
        if (m_BackgroundColor.equals(color))
        {
            hasChanged = false;
        }
        else
        {
            m_BackgroundColor = color;
        }
        return hasChanged;
    }

    public boolean setBackgroundOpacity(int opacity){
        boolean hasChanged = true;
        // Any int is stored; getBackgroundColorWithOpacity later needs it within 0 to 255, the
        // range the min and max getters report.
        if (m_BackgroundOpacity == opacity)
        {
            hasChanged = false;
        }
        else
        {
            m_BackgroundOpacity = opacity;
        }
        return hasChanged;
    }

    public boolean setDateFormatIndex(int index){
        boolean hasChanged = true;
        // An index outside the pattern array is ignored and reported as unchanged, so this setter
        // cannot make getDateFormat index out of range.
        if (m_IndexDateFormat == index || index < 0 || index >= DateFormatPattern.length)
        {
            hasChanged = false;
        }
        else
        {
            m_IndexDateFormat = index;
        }
        return hasChanged;
    }

    public boolean setTimeFormatIndex(int index){
        boolean hasChanged = true;
        // Same range guard, applied to TimeFormatPattern.
        if (m_IndexTimeFormat == index || index < 0 || index >= TimeFormatPattern.length)
        {
            hasChanged = false;
        }
        else
        {
            m_IndexTimeFormat = index;
        }
        return hasChanged;
    }

    public boolean setShowCameraName(boolean enable){
        boolean hasChanged = true;
        if (m_EnableCameraName == enable)
        {
            hasChanged = false;
        }
        else
        {
            m_EnableCameraName = enable;
        }
        return hasChanged;
    }

    public boolean setShowCameraNumber(boolean enable){
        boolean hasChanged = true;
        if (m_EnableCameraNumber == enable)
        {
            hasChanged = false;
        }
        else
        {
            m_EnableCameraNumber = enable;
        }
        return hasChanged;
    }

    public boolean setShowDate(boolean enable){
        boolean hasChanged = true;
        if (m_EnableDate == enable)
        {
            hasChanged = false;
        }
        else
        {
            m_EnableDate = enable;
        }
        return hasChanged;
    }

    public boolean setShowTime(boolean enable){
        boolean hasChanged = true;
        if (m_EnableTime == enable)
        {
            hasChanged = false;
        }
        else
        {
            m_EnableTime = enable;
        }
        return hasChanged;
    }

    public boolean setShowBitrate(boolean enable){
        boolean hasChanged = true;
        if (m_EnableBitrate == enable)
        {
            hasChanged = false;
        }
        else
        {
            m_EnableBitrate = enable;
        }
        return hasChanged;
    }

    /**
     * Restores every current setting from the default fields and rebuilds both fonts. The fixed
     * font is Serif bold at 9 + 4 = 13 points. The auto fonts here use AutoFontSize without
     * FontSizeShift, giving 8, 12 and 18 points; setFont adds the shift.
     */
    public void resetToDefault(){
        m_OSDEnable = m_defaultShowOSD;
        m_EnableEdge = m_defualtEnableFontEdge;
        m_FontColor = m_defaultFontColor;
        m_BackgroundColor = m_defaultBackgroundColor;
        m_BackgroundOpacity = m_defaultBackgroundOpacity;
        // m_FontName is still null during construction, so this step cannot go through setFont,
        // which calls equals on it.
        m_Font = new Font(m_defaultFontName, m_defaultEnableFontBold?Font.BOLD:Font.PLAIN, Integer.parseInt(FontSizeList[m_defaultFontSizeIndex]) + FontSizeShift);
        m_FontName = new String(m_defaultFontName);
        m_FontSizeIndex = m_defaultFontSizeIndex;
        m_EnableBold = m_defaultEnableFontBold;
        m_EnableCameraName = m_defaultShowCameraName;
        m_EnableCameraNumber = m_defaultShowCameraNumber;
        m_EnableDate = m_defaultShowDate;
        m_IndexDateFormat = m_defaultDateFormatIndex;
        m_EnableTime = m_defaultShowTime;
        m_IndexTimeFormat = m_defaultTimeFormatIndex;
        m_EnableBitrate = m_defaultShowBitrate;
        m_AutoFont = new Font[AutoFontSize.length];
        for (int i = 0; i < m_AutoFont.length; i++)
        {
            m_AutoFont[i] = new Font(m_defaultFontName, m_defaultEnableFontBold?Font.BOLD:Font.PLAIN, AutoFontSize[i]);
        }
    }

    /**
     * Returns the shared static array itself; writing into it changes the sizes that every
     * instance parses.
     */
    public String[] getFontSizeList(){
        return FontSizeList;
    }

    /**
     * Returns the shared static array, so the caller gets the same formatter objects getDateFormat
     * uses.
     */
    public SimpleDateFormat[] getDateFormatPatternList(){
        return DateFormatPattern;
    }

    public SimpleDateFormat[] getTimeFormatPatternList(){
        return TimeFormatPattern;
    }

    public boolean isDefaultShowOSD(){
        return m_defaultShowOSD;
    }

    public String getDefaultFontName(){
        return new String(m_defaultFontName);
    }

    public int getDefaultFontSizeIndex(){
        return m_defaultFontSizeIndex;
    }

    public boolean isDefaultFontEdge(){
        return m_defualtEnableFontEdge;
    }

    public boolean isDefaultFontBold(){
        return m_defaultEnableFontBold;
    }

    public Color getDefaultFontColor(){
        return m_defaultFontColor;
    }

    public Color getDefaultBackgroundColor(){
        return m_defaultBackgroundColor;
    }

    /**
     * Bounds for a background opacity control; setBackgroundOpacity stores any value it is given.
     */
    public int getMaxBackgroundOpactity(){
        return m_defaultBackgroundMaxOpacity;
    }

    public int getMinBackgroundOpactity(){
        return m_defaultBackgroundMinOpacity;
    }

    public int getDefaultBackgroundOpactity(){
        return m_defaultBackgroundOpacity;
    }

    public int getDefaultDateIndex(){
        return m_defaultDateFormatIndex;
    }

    public int getDefaultTimeIndex(){
        return m_defaultTimeFormatIndex;
    }

    public boolean isDefaultShowCameraName(){
        return m_defaultShowCameraName;
    }

    public boolean isDefaultShowCameraNumber(){
        return m_defaultShowCameraNumber;
    }

    public boolean isDefaultShowCameraBitrate(){
        return m_defaultShowBitrate;
    }

    public boolean isDefaultShowDate(){
        return m_defaultShowDate;
    }

    public boolean isDefaultShowTime(){
        return m_defaultShowTime;
    }
}
