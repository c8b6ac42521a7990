/**
 * Holds one metadata entry: a camera ID (widened from int to long), an overlay rectangle given by
 * its top-left and bottom-right corners plus a flag for using the default rectangle, and raw text
 * bytes with their code page and stated length.
 */
public class Np_MetadataItem {

	long m_camID;
	boolean m_isUseDefaultRect;
	int m_topLeftX;
	int m_topLeftY;
	int m_bottomRightX;
	int m_bottomRightY;
	int	m_codePage;
	int m_textDataLen;
	byte[] m_textData;
	
	public Np_MetadataItem(int camID, boolean isUseDefaultRect, int topLeftX, int topLeftY, int bottomRightX, int bottomRightY ,
												int codePage, int textDataLen, byte[] textData){
		m_camID = camID;
		m_isUseDefaultRect = isUseDefaultRect;
		m_topLeftX = topLeftX;
		m_topLeftY = topLeftY;
		m_bottomRightX = bottomRightX;
		m_bottomRightY = bottomRightY;
		m_codePage = codePage;
		m_textDataLen = textDataLen;
		m_textData = textData;

	}
}
