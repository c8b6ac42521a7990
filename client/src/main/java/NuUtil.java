/*
 * Converts decoded YV12 video frames to packed ARGB pixels, rescales pixel arrays by nearest
 * neighbour into AWT images, and maps language names and Windows code page numbers to short codes
 * and Java charset names. The conversion methods belong to a lazily created singleton because
 * YV12ToRGB reads four colour lookup tables that the private constructor builds once. The
 * language, code page and metadata helpers are static. getMetadataLineStringList splits a metadata
 * byte buffer on CR LF and decodes each line with the charset that MapCodePageString picks for the
 * code page, falling back to the platform default charset.
 */
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class NuUtil {

    /**
     * Created on the first GetInstance call, together with its lookup tables.
     */
    private static NuUtil m_Instance = null;
    /**
     * Code page number for which MapCodePageString returns little-endian UTF-16 with no byte order
     * mark expected.
     */
    public static final int METADATA_CODEPAGE_UTF16 = 1200;

    /**
     * Per-byte chroma contributions, indexed by a U or V sample 0..255 and centred on 128: RV
     * feeds red from V, GV and GU feed green, and BU feeds blue from U.
     */
    private int[] bufRV  = null;
    private int[] bufGV  = null;
    private int[] bufGU  = null;
    private int[] bufBU  = null;

    private NuUtil()
    {
        bufRV  = new int[256];
        bufGU  = new int[256];
        bufGV  = new int[256];
        bufBU  = new int[256];

        // The int cast truncates toward zero, e.g. i=255 gives bufRV 178 (1.403*127=178.18) and
        // i=0 gives bufRV -179 (1.403*-128=-179.58).
        for (int i = 0; i < 256; i++)
        {
            bufRV[i]  = (int)(1.403 * (i - 128));
            bufGU[i]  = (int)(-0.344 * (i - 128));
            bufGV[i]  = (int)(-0.714 * (i - 128));
            bufBU[i]  = (int)(1.773 * (i - 128));
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and one set of tables.
     */
    static public synchronized NuUtil GetInstance()
    {
        if (m_Instance == null)
            m_Instance = new NuUtil();

        return m_Instance;
    }


    /**
     * Packs the bytes as 0xFF (opaque alpha) followed by R, G, B, the default AWT RGB pixel
     * layout; masking with 0xff stops a negative byte such as (byte)200 from sign-extending over
     * the higher bits. Example: 0x12, 0x34, 0x56 gives 0xFF123456.
     */
    public int ByteToInt(byte byte1,byte byte2,byte byte3) {
        int ret=255;
        ret = ret<<8 | (byte1 & 0xff);
        ret = ret<<8 | (byte2 & 0xff);
        ret = ret<<8 | (byte3 & 0xff);

        return ret;
    }


    /**
     * Expects srcBuf as a full-size Y plane of width*height bytes, followed by a quarter-size V
     * plane and then a quarter-size U plane, and destBuf with at least width*height entries; when
     * bFlip is set, rows are written bottom-up.
     */
    public void YV12ToRGB(byte[] srcBuf, int width, int height, int[] destBuf, boolean bFlip){
        int nY = height*width;
        // Start of the U plane, e.g. for a 4x2 frame Y occupies bytes 0..7, V starts at 8 and U at
        // 10.
        int nYV = height*width+height*width/4;
        int srcIndex = 0;
        int destIndex = 0;
        int chromaIndex = 0;

        for (int i = 0; i < height; i++)
        {
            for (int j = 0; j < width; j++)
            {
                // Each 2x2 block of luma pixels shares one chroma sample; for width 4, pixel row 1
                // column 3 uses chroma index 0*2+1=1.
                chromaIndex = (i/2)*(width/2) + (j/2);

                int Y = srcBuf[srcIndex] & 0xff;
                int V = srcBuf[nY+ chromaIndex] & 0xff;
                int U = srcBuf[nYV + chromaIndex] & 0xff;


                // Adds the precomputed offsets to luma, e.g. Y=250 and V=255 give R=250+178=428,
                // which is clamped to 255 below.
                int R  = Y + bufRV[V];
                int G  = Y + bufGV[V] + bufGU[U];
                int B   = Y + bufBU[U];

                // Clamping must happen before the byte casts, since (byte)428 would wrap to 172
                // instead of saturating.
                if(R>255)	R=255;
                if(G>255)	G=255;
                if(B>255)	B=255;
                if(R<0) R=0;
                if(G<0) G=0;
                if(B<0) B=0;

                if (bFlip) {
                    // Flipped output maps source row i to row height-i-1, so with height 2 row 0
                    // lands in the last row.
                    destIndex = (height-i-1)*(width) + j;
                } else {
                    destIndex = i*width + j;
                }

                destBuf[destIndex] = ByteToInt((byte)R, (byte)G, (byte)B);

                // Stays equal to i*width+j because the Y plane is packed without row padding.
                srcIndex++;
            }
        }
    }

    /**
     * Samples an old_width by old_height rectangle starting at src_roi_left_top in a row-major
     * buffer whose rows are src_stride ints apart, and returns a new_width by new_height image of
     * ARGB ints. Steps use integer quotients plus accumulated remainders, so the method works for
     * both shrinking and enlarging without floating point; a zero new_width or new_height throws
     * ArithmeticException.
     */
    public Image scaleImageNN(int[] source_image,
                              int src_stride,
                              Point src_roi_left_top,
                              int old_width,
                              int old_height,
                              int new_width,
                              int new_height)
    {
        int[] resize_image = new int[new_width*new_height];

        int src_start_offset = src_roi_left_top.y * src_stride + src_roi_left_top.x;

        //
        // Integer step with accumulated remainder error
        //
        int y_step  = ((old_height / new_height) * src_stride) - src_stride;
        // y_step moves ratio-1 rows because width_diff already finishes one source row per output
        // row; with old_height 5 and new_height 2, y_step is one stride and y_error is 1. When
        // enlarging, the ratio is 0 and y_step is minus one stride, so a row repeats until the
        // error carries.
        int y_error = (old_height % new_height);
        // Across one output row the remainder carries exactly x_error times, so src_index moves
        // old_width in total; e.g. old_width 5 and new_width 2 sample columns 0 and 2 and end at
        // 5.
        int x_step  = old_width / new_width;
        int x_error = old_width % new_width;
        // Added after each row to jump from the end of the region's row to the start of the next
        // source row.
        int width_diff = src_stride - old_width;

        int dst_index = 0;
        int src_index = 0;
        int accumulate_y_error = 0;
        for (int y = 0; y < new_height; y++) {
            int accumulate_x_error = 0;
            for (int x = 0; x < new_width; x++) {
                // src_index is relative to the region's origin, so the offset is added at every
                // read.
                resize_image[dst_index++] = source_image[src_index + src_start_offset];

                src_index += x_step;
                accumulate_x_error += x_error;
                // Bresenham-style carry: once the accumulated remainder reaches the output width,
                // one extra source column is consumed.
                if (accumulate_x_error >= new_width) {
                    accumulate_x_error -= new_width;
                    ++src_index;
                }
            }
            src_index += width_diff;
            src_index += y_step;
            accumulate_y_error += y_error;
            // Same carry for rows, e.g. old_height 5 and new_height 2 read rows 0 and 2, and the
            // second carry moves past row 4.
            if (accumulate_y_error >= new_height) {
                accumulate_y_error -= new_height;
                src_index += src_stride;
            }
        }
        // MemoryImageSource with offset 0 and scan width new_width reads resize_image as tightly
        // packed rows in the default ARGB colour model.
        return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(new_width,new_height,resize_image,0,new_width));
    }

    /**
     * zh_tw and zh_cn match ignoring case, but every other name or code must match exactly. So
     * pt_BR yields PTB and pt yields PTG, while pt_br matches nothing and falls back to ENG; a
     * null argument throws NullPointerException.
     */
    static public String MapLanguageString(String strLanguage)
    {
        if ( strLanguage.compareToIgnoreCase("zh_tw") == 0 )
            return "CHT";
        else if ( strLanguage.compareToIgnoreCase("zh_cn") == 0 )
            return "CHS";
        else if ( (strLanguage.compareTo("czech") == 0) || (strLanguage.compareTo("cs") == 0) )
            return "CSY";
        else if ( (strLanguage.compareTo("french") == 0) || (strLanguage.compareTo("fr") == 0))
            return "FRA";
        else if ( (strLanguage.compareTo("german") == 0) || (strLanguage.compareTo("de") == 0))
            return "DEU";
        else if ( (strLanguage.compareTo("italian") == 0) || (strLanguage.compareTo("it") == 0))
            return "ITA";
        else if ( (strLanguage.compareTo("japan") == 0) || (strLanguage.compareTo("ja") == 0))
            return "JPN";
        else if ( (strLanguage.compareTo("russian") == 0) || (strLanguage.compareTo("ru") == 0))
            return "RUS";
        else if ( (strLanguage.compareTo("spanish") == 0) || (strLanguage.compareTo("es") == 0))
            return "ESP";
        else if ( (strLanguage.compareTo("korean") == 0) || (strLanguage.compareTo("ko") == 0))
            return "KOR";
        else if ( (strLanguage.compareTo("polish") == 0) || (strLanguage.compareTo("pl") == 0))
            return "PLK";
        else if ( (strLanguage.compareTo("portuguese_brasil") == 0) || (strLanguage.compareTo("pt_BR") == 0))
            return "PTB";
        else if ( (strLanguage.compareTo("swedish") == 0) || (strLanguage.compareTo("sv") == 0))
            return "SWE";
        else if ( (strLanguage.compareTo("nederlands") == 0) || (strLanguage.compareTo("nl") == 0))
            return "NLD";
        else if ( (strLanguage.compareTo("finland") == 0) || (strLanguage.compareTo("fi") == 0))
            return "FIN";
        else if ( (strLanguage.compareTo("hungary") == 0) || (strLanguage.compareTo("hu") == 0))
            return "HUN";
        else if ( strLanguage.compareTo("pt") == 0)
            return "PTG";
        else if ( strLanguage.compareTo("da") == 0)
            return "DAN";
        else if ( strLanguage.compareTo("el") == 0)
            return "ELL";
        else if ( strLanguage.compareTo("hr") == 0)
            return "HRV";
        else if ( strLanguage.compareTo("no") == 0)
            return "NOR";
        else if ( strLanguage.compareTo("ro") == 0)
            return "ROM";
        else if ( strLanguage.compareTo("sl") == 0)
            return "SLV";
        else if ( strLanguage.compareTo("en") == 0)
            return "ENG";
        else if ( strLanguage.compareTo("bulgarian") == 0)
            return "BGR";
        else if ( strLanguage.compareTo("farsi") == 0)
            return "FAR";
        else if ( strLanguage.compareTo("hebrew") == 0)
            return "HEB";
        else if ( strLanguage.compareTo("slovak") == 0)
            return "SKY";
        else if ( strLanguage.compareTo("serbian") == 0)
            return "SRL";
        else if ( strLanguage.compareTo("thai") == 0)
            return "THA";
        else if ( strLanguage.compareTo("turkish") == 0)
            return "TRK";
        else
            return "ENG";
    }

    /**
     * Splits the buffer on each CR LF byte pair and decodes each line separately, e.g. bytes A CR
     * LF CR LF B yield A, an empty string and B. A trailing CR LF adds no final empty entry, an
     * empty buffer yields an empty array, and a code page with no mapping decodes with the
     * platform default charset.
     */
    static public String[] getMetadataLineStringList(byte[] metadataByteArray, int codepage)
    {
        String metadataStringLine = null;
        int metadataStartIndex = 0;
        int metadataTextLineLen = 0;

        String strCodepage = MapCodePageString(codepage);
        ArrayList<String> metadataStringList = new ArrayList<String>();

        // Stops one byte early because each check also reads i+1.
        for (int i = 0; i < metadataByteArray.length - 1; i ++) {
            if ( (metadataByteArray[i] == 0x0d) && (metadataByteArray[i+1] == 0x0a) ) {
                metadataTextLineLen = i - metadataStartIndex;
                if (metadataTextLineLen != 0) {
                    byte[] metadataLineByteArray = new byte[metadataTextLineLen];
                    System.arraycopy(metadataByteArray, metadataStartIndex, metadataLineByteArray, 0, metadataTextLineLen);

                    try {
                        if (strCodepage == null) {
                            // String(byte[] bytes, Charset charset)
                            metadataStringLine = new String(metadataLineByteArray, Charset.defaultCharset());
                        } else {
                            // String(byte[] bytes, String charsetName)
                            metadataStringLine = new String(metadataLineByteArray, strCodepage);
                        }
                        metadataStringList.add(metadataStringLine);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else { // add empty line
                    metadataStringList.add(new String());
                }

                // The next line starts after the LF; this extra i++ plus the loop's own increment
                // step past the LF so it is not examined again.
                metadataStartIndex = i + 2;
                i++; // skip 0x0a  in loop
            }
        }

        // The bytes after the last CR LF, or the whole buffer if none was found, form a final line
        // only when non-empty; a lone CR at the end stays part of that line.
        metadataTextLineLen = metadataByteArray.length - metadataStartIndex;
        if (metadataTextLineLen != 0) {
            byte[] metadataLineByteArray = new byte[metadataTextLineLen];
            System.arraycopy(metadataByteArray, metadataStartIndex, metadataLineByteArray, 0, metadataTextLineLen);
            if (strCodepage == null) {
                metadataStringLine = new String(metadataLineByteArray, Charset.defaultCharset());
            } else {
                try {
                    metadataStringLine = new String(metadataLineByteArray, strCodepage);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            metadataStringList.add(metadataStringLine);
        }

        // toArray fills the pre-sized array and returns it.
        String metaStringArray[] = new String[metadataStringList.size()];
        return metadataStringList.toArray(metaStringArray);
    }

    // Maps a Windows code page number to a Java charset name, or null if not supported.
    static public String MapCodePageString(int codepage)
    {
        // Some Windows code pages share a Java name: 50220 and 50222 both map to ISO2022JP.
        // Numbers that are not listed fall through to null, which getMetadataLineStringList treats
        // as a request for the platform default charset.
        switch (codepage)
        {
            case 37:
                return "Cp037";
            case 437:
                return "Cp437";
            case 500:
                return "Cp500";
            case 775:
                return "Cp775";
            case 850:
                return "Cp850";
            case 852:
                return "Cp852";
            case 855:
                return "Cp855";
            case 857:
                return "Cp857";
            case 858:
                return "Cp858";
            case 860:
                return "Cp860";
            case 861:
                return "Cp861";
            case 862:
                return "Cp862";
            case 863:
                return "Cp863";
            case 864:
                return "Cp864";
            case 865:
                return "Cp865";
            case 866:
                return "Cp866";
            case 869:
                return "Cp869";
            case 870:
                return "Cp870";
            case 932:
                return "SJIS";
            case 936:
                return "GBK";
            case 950:
                return "Big5";
            case 1026:
                return "Cp1026";
            case 1047:
                return "Cp1047";
            case 1140:
                return "Cp1140";
            case 1141:
                return "Cp1141";
            case 1142:
                return "Cp1142";
            case 1143:
                return "Cp1143";
            case 1144:
                return "Cp1144";
            case 1145:
                return "Cp1145";
            case 1146:
                return "Cp1146";
            case 1147:
                return "Cp1147";
            case 1148:
                return "Cp1148";
            case 1149:
                return "Cp1149";
            // Uses the public constant, so callers passing METADATA_CODEPAGE_UTF16 get
            // little-endian UTF-16 with no byte order mark expected.
            case METADATA_CODEPAGE_UTF16:
                return "UnicodeLittleUnmarked";
            case 1250:
                return "Cp1250";
            case 1251:
                return "Cp1251";
            case 1252:
                return "Cp1252";
            case 1253:
                return "Cp1253";
            case 1254:
                return "Cp1254";
            case 1255:
                return "Cp1255";
            case 1256:
                return "Cp1256";
            case 1257:
                return "Cp1257";
            case 1258:
                return "Cp1258";
            case 12000:
                return "UTF_32LE";
            case 12001:
                return "UTF_32BE";
            case 20127:
                return "ASCII";
            case 20273:
                return "Cp273";
            case 20277:
                return "Cp277";
            case 20278:
                return "Cp278";
            case 20280:
                return "Cp280";
            case 20284:
                return "Cp284";
            case 20285:
                return "Cp285";
            case 20297:
                return "Cp297";
            case 20420:
                return "Cp420";
            case 20424:
                return "Cp424";
            case 20838:
                return "Cp838";
            case 20866:
                return "KOI8_R";
            case 20871:
                return "Cp871";
            case 20932:
                return "EUC_JP";
            case 21866:
                return "KOI8_U";
            case 28591:
                return "ISO8859_1";
            case 28592:
                return "ISO8859_2";
            case 28593:
                return "ISO8859_3";
            case 28594:
                return "ISO8859_4";
            case 28595:
                return "ISO8859_5";
            case 28596:
                return "ISO8859_6";
            case 28597:
                return "ISO8859_7";
            case 28598:
                return "ISO8859_8";
            case 28599:
                return "ISO8859_9";
            case 28603:
                return "ISO8859_13";
            case 28605:
                return "ISO8859_15";
            case 50220:
                return "ISO2022JP";
            case 50222:
                return "ISO2022JP";
            case 50225:
                return "ISO2022KR";
            case 51949:
                return "EUC_KR";
            case 54936:
                return "GB18030";
            case 65001:
                return "UTF8";
            default:
                return null;
        }

    }

}
