/*
 * Holds the display settings for metadata text: enable flags, font, colors, background opacity,
 * display timeout and connection type. The constructor calls resetToDefault, so every field starts
 * from the class constants. The set methods that return boolean return false when the new value
 * equals the stored one and leave the state unchanged, so callers can tell whether anything
 * changed. getFont reads the font state written by setFont or resetToDefault; when the "Auto" size
 * is selected it picks one of three prebuilt fonts by video width.
 */
package com.dalvatia.metadata;

import java.awt.Color;
import java.awt.Font;

public class MetadataConfigManager {
	//default value for metadata
	private static final boolean METADATA_DEFAULT_ENABLE = true;
	private static final String METADATA_DEFAULT_FONT_NAME = "Serif";
	/**
	 * Index 2 selects "10" in FontSizeList; with FontSizeShift added, the default font is 14
	 * points.
	 */
	private static final int METADATA_DEFAULT_FONT_SIZE_INDEX = 2;
	private static final boolean METADATA_DEFAULT_FONT_EDGE = true;
	private static final boolean METADATA_DEFAULT_FONT_BOLD = true;
	private static final Color METADATA_DEFAULT_FONT_COLOR = Color.decode("#F8F8D4");
	private static final Color METADATA_DEFAULT_BACKGROUND_COLOR = Color.BLUE;
	private static final int METADATA_DEFAULT_BACKGROUND_MAX_OPACITY = 255;
	private static final int METADATA_DEFAULT_BACKGROUND_MIN_OPACITY = 0;
	private static final int METADATA_DEFAULT_BACKGROUND_OPACITY = 40;
	//connection type
	public static final int CONNECT_LIVEVIEW = 0;
	public static final int CONNECT_PLAYBACK = 1;
	// Font Size list, java font size is shifted by FontSizeShift
	private static final int FontSizeShift = 4;
	/**
	 * The last entry, "Auto" at index 15, is never parsed as a number; setFont and getFont treat
	 * that index as width-based sizing.
	 */
	private static final String[] FontSizeList = {"8", "9", "10", "11", "12", "14", "16",
		"18", "20", "22", "24", "26", "28", "30", "32", "Auto"};
	/**
	 * Paired by index with AutoFontSizeThreshold: width above 0 gives 8, above 300 gives 12, above
	 * 500 gives 18 (before any shift).
	 */
	private static final int[] AutoFontSize = {8, 12, 18};
	private static final int[] AutoFontSizeThreshold = {0, 300, 500};
	//whether support metadata config on server
	public boolean m_MetadataConfigEnable;
	//whether enable metadata feature and display
	public boolean m_MetadataEnable;
	//metadata font
	public Font m_Font;
	//auto font size
	public Font[] m_AutoFont;
	//metadata font name
	public String m_FontName;
	//metadata font size index on @FontSizeList
	public int m_FontSizeIndex;
	//metadata set whether bold
	public boolean m_EnableBold;
	//metadata set whether edge
	public boolean m_EnableEdge;
	//metadata display color
	public Color m_FontColor;
	//metadata display background color
	public Color m_BackgroundColor;
	//display background color with opacity
	public int m_BackgroundOpacity;
	/**
	 * Timeout, always-display flag and connection type are only stored and returned here; nothing
	 * in this class reads them.
	 */
	public int m_MetadataDisplayTimeout = 0;
	public boolean m_MetadataAlwaysDisplay = true;
	public int m_ConnectionType = CONNECT_LIVEVIEW;

	public MetadataConfigManager() {
		resetToDefault();
	}

	public void setMetadataDisplayTimeout(int iValue) {
		m_MetadataDisplayTimeout = iValue;
	}

	public int getMetadataDisplayTimeout() {
		return m_MetadataDisplayTimeout;
	}

	public void setMetadataAlwaysDisplay(boolean bValue) {
		m_MetadataAlwaysDisplay = bValue;
	}
	
	public boolean getMetadataAlwaysDisplay() {
		return m_MetadataAlwaysDisplay;
	}

	public void setConnectionType(int iType) {
		m_ConnectionType = iType;
	}

	public int getConnectionType() {
		return m_ConnectionType;
	}
	
	public boolean isSupportMetadataConfig() {
		return m_MetadataConfigEnable;
	}
	
	public boolean isMetadataEnable() {
		return m_MetadataEnable;
	}
	
	public String getFontName() {
		return new String(m_FontName);
	}

	public int getFontSizeIndex() {
		return m_FontSizeIndex;
	}

	public boolean isBold() {
		return m_EnableBold;
	}

	public boolean isEdge() {
		return m_EnableEdge;
	}

	/**
	 * With "Auto" selected, thresholds are scanned from the highest down and the first one
	 * strictly exceeded wins: width 640 gives m_AutoFont[2], width 300 gives m_AutoFont[0]. A
	 * width of 0 or less matches none, so m_Font is returned.
	 */
	public Font getFont(int iVideoWidth) {
		Font _font = m_Font;

		if( m_FontSizeIndex == FontSizeList.length - 1 ) {
			for( int i = AutoFontSizeThreshold.length - 1 ; i >= 0; --i ) {
				if( iVideoWidth > AutoFontSizeThreshold[ i ] ) {
					_font = m_AutoFont[ i ];
					break;
				}
			}
		}

		return _font;
	}

	public Color getFontColor() {
		return m_FontColor;
	}
	
	public Color getBackgroundColor() {
		return m_BackgroundColor;
	}

	/**
	 * The opacity becomes the alpha channel; java.awt.Color throws IllegalArgumentException for
	 * values outside 0–255.
	 */
	public Color getBackgroundColorWithOpacity() {
		return new Color( m_BackgroundColor.getRed(), 
						  m_BackgroundColor.getGreen(), 
						  m_BackgroundColor.getBlue(), 
						  m_BackgroundOpacity );
	}

	public int getBackgroundOpacity() {
		return m_BackgroundOpacity;
	}

	public Color getFontEdgeColor() {
		double _r = m_FontColor.getRed();
		double _g = m_FontColor.getGreen();
		double _b = m_FontColor.getBlue();
		// Luma from the font color with 0.299/0.587/0.114 weights; pure blue (0,0,255) gives about
		// 29, so the edge is WHITE, while a bright color above 127 gets a BLACK edge.
		double _Y = 0.299 * _r + 0.587 * _g + 0.114 * _b;

		return _Y > 127 ? Color.BLACK : Color.WHITE;
	}
	
	public void setMetatdataConfigEnable( boolean bEnable ) {
		m_MetadataConfigEnable = bEnable;
	}
	
	public boolean setMetadataEnable( boolean bEnable ) {
		boolean bRet = true;

		if( m_MetadataEnable == bEnable ) {
			bRet = false;
		} else {
			m_MetadataEnable = bEnable;
		}

		return bRet;
	}

	/**
	 * Only an index inside FontSizeList can change the font, and a call matching the stored name,
	 * size index and bold flag changes nothing and returns false.
	 */
	public boolean setFont( String sFontName, int iFontSizeIndex, boolean bBold ) {
		boolean bRet = true;

		if( iFontSizeIndex >= 0 && iFontSizeIndex < FontSizeList.length ) {
			if( m_FontName.equals( sFontName ) && m_FontSizeIndex == iFontSizeIndex && m_EnableBold == bBold ) {
				bRet = false;
			} else {
				// Choosing "Auto" rebuilds only m_AutoFont, and any other size rebuilds only
				// m_Font, so the set not rebuilt keeps its earlier name and style.
				if( iFontSizeIndex == FontSizeList.length - 1 ) { // Auto
					m_AutoFont = new Font[ AutoFontSize.length ];

					for( int i = 0; i < m_AutoFont.length; ++i ) {
						m_AutoFont[ i ] = new Font( sFontName, bBold? Font.BOLD: Font.PLAIN, AutoFontSize[ i ] + FontSizeShift );
					}
				} else {
					m_Font = new Font( sFontName, bBold? Font.BOLD: Font.PLAIN, 
									   Integer.parseInt( FontSizeList[ iFontSizeIndex ] ) + FontSizeShift );
				}

				m_FontName = new String( sFontName );
				m_FontSizeIndex = iFontSizeIndex;
				m_EnableBold = bBold;
			}
		}

		return bRet;
	}
	
	public boolean setFontEdge(boolean bEdge) {
		boolean bRet = true;

		if( m_EnableEdge == bEdge ) {
			bRet = false;
		} else {
			m_EnableEdge = bEdge;
		}

		return bRet;
	}

	public boolean setFontColor(Color c) {
		boolean bRet = true;

		// Colors are compared by reference, so an equal Color held in a different object counts as
		// a change and returns true.
		if( m_FontColor == c ) {
			bRet = false;
		} else {
			m_FontColor = c;
		}

		return bRet;
	}

	public boolean setBackgroundColor(Color c) {
		boolean bRet = true;

		if( m_BackgroundColor == c ) {
			bRet = false;
		} else {
			m_BackgroundColor = c;
		}

		return bRet;
	}

	public boolean setBackgroundOpacity(int iValue) {
		boolean bRet = true;

		if( m_BackgroundOpacity == iValue ) {
			bRet = false;
		} else {
			m_BackgroundOpacity = iValue;
		}

		return bRet;
	}

	/**
	 * Leaves m_MetadataConfigEnable, the display timeout, the always-display flag and the
	 * connection type unchanged.
	 */
	public void resetToDefault() {
		m_MetadataEnable = METADATA_DEFAULT_ENABLE;
		m_EnableEdge = METADATA_DEFAULT_FONT_EDGE;
		m_FontColor = METADATA_DEFAULT_FONT_COLOR;
		m_BackgroundColor = METADATA_DEFAULT_BACKGROUND_COLOR;
		m_BackgroundOpacity = METADATA_DEFAULT_BACKGROUND_OPACITY;
		m_Font = new Font( METADATA_DEFAULT_FONT_NAME, Font.BOLD, 
				   Integer.parseInt( FontSizeList[ METADATA_DEFAULT_FONT_SIZE_INDEX ] ) + FontSizeShift );
		m_FontName = new String( METADATA_DEFAULT_FONT_NAME );
		m_FontSizeIndex = METADATA_DEFAULT_FONT_SIZE_INDEX;
		m_EnableBold = METADATA_DEFAULT_FONT_BOLD;
		m_AutoFont = new Font[ AutoFontSize.length ];

		for( int i = 0; i < m_AutoFont.length; ++i ) {
			// These default auto fonts use the raw sizes 8, 12 and 18 without FontSizeShift,
			// unlike the ones setFont builds.
			m_AutoFont[ i ] = new Font( METADATA_DEFAULT_FONT_NAME, Font.BOLD, AutoFontSize[ i ] );
		}
	}
	
	public String[] getFontSizeList() {
		return FontSizeList;
	}
	
	public boolean isDefaultShowMetadata() {
		return MetadataConfigManager.METADATA_DEFAULT_ENABLE;
	}
	
	public String getDefaultFontName() {
		return new String( MetadataConfigManager.METADATA_DEFAULT_FONT_NAME );
	}
	
	public int getDefaultFontSizeIndex() {
		return MetadataConfigManager.METADATA_DEFAULT_FONT_SIZE_INDEX;
	}
	
	public boolean isDefaultFontEdge() {
		return MetadataConfigManager.METADATA_DEFAULT_FONT_EDGE;
	}
	
	public boolean isDefaultFontBold() {
		return MetadataConfigManager.METADATA_DEFAULT_FONT_BOLD;
	}
	
	public Color getDefaultFontColor() {
		return MetadataConfigManager.METADATA_DEFAULT_FONT_COLOR;
	}
	
	public Color getDefaultBackgroundColor() {
		return MetadataConfigManager.METADATA_DEFAULT_BACKGROUND_COLOR;
	}
	
	/**
	 * Bounds for the opacity values that the Color constructor in getBackgroundColorWithOpacity
	 * accepts.
	 */
	public int getMaxBackgroundOpactity() {
		return METADATA_DEFAULT_BACKGROUND_MAX_OPACITY;
	}
	
	public int getMinBackgroundOpactity() {
		return METADATA_DEFAULT_BACKGROUND_MIN_OPACITY;
	}
	
	public int getDefaultBackgroundOpactity() {
		return METADATA_DEFAULT_BACKGROUND_OPACITY;
	}
}
