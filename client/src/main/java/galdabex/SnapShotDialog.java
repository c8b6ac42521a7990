/*
 * Shows a modal preview of a still image taken from an ISnapShotProvider, lets the user overlay
 * OSD and metadata text, choose the full frame or the digital-PTZ selected region, and then save
 * the result to a file or copy it to the clipboard. The constructor builds the controls with
 * createUI and then calls updateData, which pulls the image, OSD text, metadata, shift rectangle
 * and insets from the provider. updateImage composites these onto m_imgDisplay for the preview and
 * crops m_imgResult, which is what save and copy use. The checkbox and combo listeners only
 * re-read the provider's text and call updateImage again, so updateData must have run with a
 * non-null image before any output exists.
 */
package galdabex;

import com.dalvatia.metadata.MetadataConfigManager;
import com.dalvatia.osd.OSDManager;

import galdabex.res.Resource;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SnapShotDialog extends JDialog implements ItemListener, ActionListener
{
	/**
	 * Dialog size that fits a DEFAULT_IMG_WIDTH x DEFAULT_IMG_HEIGHT image; updateData adds the
	 * difference between the real preview size and that default, so an 800x600 image gives 745+96
	 * by 706+120, i.e. 841x826.
	 */
	public static final int DEFAULT_WIDTH = 745;
	public static final int DEFAULT_HEIGHT = 706;
	public static final int MIN_WIDTH = 425;
	public static final int MIN_HEIGHT = 120;
	/**
	 * Each axis of the preview is capped on its own, so a 1920x1080 picture is drawn into an
	 * 800x600 icon while the saved result keeps its full size.
	 */
	public static final int MAX_IMG_WIDTH = 800;
	public static final int MAX_IMG_HEIGHT = 600;
	public static final int DEFAULT_IMG_WIDTH = 704;
	public static final int DEFAULT_IMG_HEIGHT = 480;
	public static final int iDefaultBorderWidth = 1;

	public static final Insets DEFAULT_BUTTON_MARGIN = new Insets(0, 5, 0, 5);

	public static final String ACTION_SAVE = "Save";
	public static final String ACTION_COPY = "Copy";
	public static final String ACTION_CANCEL = "Close";

	private static final Border borderDefaultLineBorder = BorderFactory.createLineBorder(Color.gray, iDefaultBorderWidth);

	/**
	 * The first filter is the chooser's default, and the first extension of the chosen filter is
	 * the one onSave appends.
	 */
	private static final FileNameExtensionFilter[] aSupportedImageFormet = { new FileNameExtensionFilter("JPEG file", "jpg", "jpeg"), new FileNameExtensionFilter("BMP file", "bmp") };

	private JLabel m_jlCameraInfo;

	private JLabel m_jlImageFrame;
	/**
	 * Shared icon inside m_jlImageFrame; updateImage swaps its image and repaints the label rather
	 * than building a new icon.
	 */
	private ImageIcon m_iconSnapShotImage;

	private JCheckBox m_jcbOSDSetting;

	private JComboBox m_jcmbArea;

	private JFileChooser m_jfc;
	private Clipboard m_clipboard;
	private JCheckBox m_jcbMetadataSetting;
	private JLabel m_jlMetadataSetting;

	/**
	 * Source of the image, OSD text, metadata, insets and managers, and the sink for saveImage.
	 */
	private ISnapShotProvider m_isspKernel;

	/**
	 * Empty when the OSD checkbox is cleared; the drawing methods call length() or isEmpty() on
	 * it, so it must be set before updateImage draws.
	 */
	private String m_strOSD;
	/**
	 * Digital-PTZ insets in source pixels; all-zero means there is no selected region and the area
	 * combo is disabled.
	 */
	private Insets m_insets;

	/**
	 * Raw provider image, the full-size canvas holding shading and overlays, and the crop of that
	 * canvas that save and copy use.
	 */
	private Image m_imgOriginal;
	private Image m_imgDisplay;
	private Image m_imgResult;

	/**
	 * Plus and minus half the frame width, used to hang the frame's edges off the content pane's
	 * horizontal centre.
	 */
	private Spring m_spFrameEast;
	private Spring m_spFrameWest;
	/**
	 * Null when metadata is unavailable or its checkbox is cleared; both metadata drawers then
	 * draw nothing.
	 */
	private String[] m_strMetadata;
	/**
	 * Region for metadata text in thousandths of the selected area; null means the whole area.
	 */
	private Rectangle m_metadataShiftRectangle;
	
	/**
	 * createUI must come before updateData, because updateData writes into the components createUI
	 * makes.
	 */
	public SnapShotDialog(Window parent, String strTitle, ISnapShotProvider isspKernel)
	{
		super(parent, strTitle);
		this.m_isspKernel = isspKernel;

		createUI();
		updateData();

		// modal dialog
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	/**
	 * Initial bounds only; the putConstraint calls that follow each add replace the edges they
	 * name.
	 */
	private static SpringLayout.Constraints getSpringBounds(int x, int y, int width, int height)
	{
		return new SpringLayout.Constraints(Spring.constant(x), Spring.constant(y), Spring.constant(width), Spring.constant(height));
	}

	/**
	 * Looks the name up relative to the Resource class's package.
	 */
	private static URL getResource(String strResourceName)
	{
		return Resource.class.getResource(strResourceName);
	}

	/**
	 * Lays out the dialog with SpringLayout: the info bar on top, the image frame under it, then
	 * each control row anchored to the south edge of the row above, so a taller frame pushes all
	 * controls down.
	 */
	private void createUI()
	{
		SpringLayout layout = new SpringLayout();
		setLayout(layout);

		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
		setPreferredSize(getSize());

		Container contentPane = getContentPane();
		contentPane.setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy());

		m_iconSnapShotImage = new ImageIcon();
		m_jlImageFrame = new JLabel(m_iconSnapShotImage);
		m_jlImageFrame.setBorder(borderDefaultLineBorder);
		m_jlImageFrame.setMinimumSize(new Dimension(160, 120));
		m_jlImageFrame.setPreferredSize(new Dimension(714, 490));
		m_jlImageFrame.setMaximumSize(new Dimension(1600, 1200));
		
		
		contentPane.add(m_jlImageFrame);

		// Scaling the label's width spring by 0.5 and -0.5 keeps the frame centred whatever width
		// the dialog has.
		m_spFrameEast = Spring.scale(Spring.width(m_jlImageFrame), (float) 0.5);
		m_spFrameWest = Spring.scale(Spring.width(m_jlImageFrame), (float) -0.5);

		layout.putConstraint(SpringLayout.NORTH, m_jlImageFrame, 39, SpringLayout.NORTH, contentPane);
		layout.putConstraint(SpringLayout.SOUTH, m_jlImageFrame, -150, SpringLayout.SOUTH, contentPane);
		layout.putConstraint(SpringLayout.WEST, m_jlImageFrame, m_spFrameWest, SpringLayout.HORIZONTAL_CENTER, contentPane);
		layout.putConstraint(SpringLayout.EAST, m_jlImageFrame, m_spFrameEast, SpringLayout.HORIZONTAL_CENTER, contentPane);

		// Placeholder text, replaced with the provider's camera info and the crop size on each
		// updateImage.
		m_jlCameraInfo = new JLabel("  CAM<channel number> (<camera name>(<camera IP>)) (<dimension>)");
		m_jlCameraInfo.setForeground(Color.lightGray);
		m_jlCameraInfo.setBackground(Color.darkGray);
		m_jlCameraInfo.setOpaque(true);
		m_jlCameraInfo.setIconTextGap(20);

		contentPane.add(m_jlCameraInfo, getSpringBounds(10, 16, 718, 19));
		layout.putConstraint(SpringLayout.WEST, m_jlCameraInfo, 10, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.EAST, m_jlCameraInfo, -10, SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.NORTH, m_jlImageFrame, 3, SpringLayout.SOUTH, m_jlCameraInfo);

		/* OSD checkbox */
		m_jcbOSDSetting = new JCheckBox();
		// OSD overlay starts on; updateData selects it again on each refresh.
		m_jcbOSDSetting.setSelected(true);
		m_jcbOSDSetting.addItemListener(this);

		JLabel jlOSDSetting = new JLabel(Resource.MapString("Show on-screen display"));

		contentPane.add(m_jcbOSDSetting, getSpringBounds(10, 530, 22, 22));
		contentPane.add(jlOSDSetting, getSpringBounds(36, 530, 180, 22));
		layout.putConstraint(SpringLayout.WEST, m_jcbOSDSetting, 10, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.WEST, jlOSDSetting, 4, SpringLayout.EAST, m_jcbOSDSetting);

		layout.putConstraint(SpringLayout.NORTH, m_jcbOSDSetting, 11, SpringLayout.SOUTH, m_jlImageFrame);
		layout.putConstraint(SpringLayout.NORTH, jlOSDSetting, 11, SpringLayout.SOUTH, m_jlImageFrame);
		
		/* Metadata checkbox */
		boolean isMetadataOSDSupported = m_isspKernel.isMetadataOSDSupported();
		m_jcbMetadataSetting = new JCheckBox();
		m_jcbMetadataSetting.setSelected(isMetadataOSDSupported);
		m_jcbMetadataSetting.setVisible(isMetadataOSDSupported);
		m_jcbMetadataSetting.addItemListener(this);
		
		m_jlMetadataSetting = new JLabel(Resource.MapString("Metadata"));
		m_jlMetadataSetting.setVisible(isMetadataOSDSupported);
		
		contentPane.add(m_jcbMetadataSetting, getSpringBounds(10, 550, 22, 22));
		contentPane.add(m_jlMetadataSetting, getSpringBounds(36, 550, 180, 22));
		layout.putConstraint(SpringLayout.WEST, m_jcbMetadataSetting, 10, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.WEST, m_jlMetadataSetting, 4, SpringLayout.EAST, m_jcbMetadataSetting);

		layout.putConstraint(SpringLayout.NORTH, m_jcbMetadataSetting, 11, SpringLayout.SOUTH, m_jcbOSDSetting);
		layout.putConstraint(SpringLayout.NORTH, m_jlMetadataSetting, 11, SpringLayout.SOUTH, m_jcbOSDSetting);

		// Index 0 is the full frame and index 1 the selected region; updateImage only crops when
		// index 1 is selected and the combo is enabled.
		m_jcmbArea = new JComboBox();
		m_jcmbArea.addItem(Resource.MapString("Full size"));
		m_jcmbArea.addItem((Resource.MapString("Selected region")));
		m_jcmbArea.addActionListener(this);

		JLabel jlArea = new JLabel(Resource.MapString("Snapshot full or partial region"));
		jlArea.setLabelFor(m_jcmbArea);

		contentPane.add(jlArea, getSpringBounds(10, 570, 195, 22));
		contentPane.add(m_jcmbArea, getSpringBounds(36, 570, 180, 22));
		layout.putConstraint(SpringLayout.WEST, jlArea, 16, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.WEST, m_jcmbArea, 4, SpringLayout.EAST, jlArea);

		layout.putConstraint(SpringLayout.NORTH, jlArea, 11, SpringLayout.SOUTH, m_jcbMetadataSetting);
		layout.putConstraint(SpringLayout.NORTH, m_jcmbArea, 11, SpringLayout.SOUTH, m_jcbMetadataSetting);

		// The action commands set here are what actionPerformed compares against to route clicks.
		JButton jbSave = new JButton(Resource.MapString("Save"));
		jbSave.setActionCommand(ACTION_SAVE);
		jbSave.setMargin(DEFAULT_BUTTON_MARGIN);
		jbSave.addActionListener(this);
		JButton jbCopy = new JButton(Resource.MapString("Copy"));
		jbCopy.setActionCommand(ACTION_COPY);
		jbCopy.setMargin(DEFAULT_BUTTON_MARGIN);
		jbCopy.addActionListener(this);

		contentPane.add(jbSave, getSpringBounds(10, 590, 110, 25));
		contentPane.add(jbCopy, getSpringBounds(125, 590, 110, 25));
		layout.putConstraint(SpringLayout.WEST, jbSave, 10, SpringLayout.WEST, contentPane);
		layout.putConstraint(SpringLayout.WEST, jbCopy, 5, SpringLayout.EAST, jbSave);

		layout.putConstraint(SpringLayout.NORTH, jbSave, 13, SpringLayout.SOUTH, m_jcmbArea);
		layout.putConstraint(SpringLayout.NORTH, jbCopy, 13, SpringLayout.SOUTH, m_jcmbArea);

		Icon icon = new ImageIcon(getResource("cancel.png"));
		JButton jbCancel = new JButton(Resource.MapString("Close"), icon);
		jbCancel.setActionCommand(ACTION_CANCEL);
		jbCancel.setMargin(DEFAULT_BUTTON_MARGIN);
		jbCancel.setHorizontalAlignment(SwingConstants.LEFT);
		jbCancel.setIconTextGap(10);
		jbCancel.addActionListener(this);

		contentPane.add(jbCancel, getSpringBounds(618, 590, 110, 25));
		// Close is tied to the right edge, while Save and Copy run from the left.
		layout.putConstraint(SpringLayout.EAST, jbCancel, -10, SpringLayout.EAST, contentPane);
		layout.putConstraint(SpringLayout.NORTH, jbCancel, 13, SpringLayout.SOUTH, m_jcmbArea);

		 // If creating the chooser or getting the system clipboard throws, the stack trace is
		 // printed and later fields stay null; onSave checks m_jfc for null before use.
		 try
		 {
			m_jfc = new JFileChooser();
			m_jfc.setAcceptAllFileFilterUsed(false);
			 for (int i = 0; i < aSupportedImageFormet.length; i++)
			 {
				m_jfc.addChoosableFileFilter(aSupportedImageFormet[i]);
			 }
			 m_jfc.setFileFilter(aSupportedImageFormet[0]);
			 m_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		 }
		 catch (Exception ex)
		 {
			ex.printStackTrace();
		 }
	}

	/**
	 * Refreshes all state from the provider; with a null image it returns at once and leaves the
	 * dialog's previous image and settings unchanged.
	 */
	public void updateData()
	{
		m_imgOriginal = m_isspKernel.getImage();
		if (null == m_imgOriginal)
		{
			return;
		}

		int iWidth = m_imgOriginal.getWidth(null);
		int iHeight = m_imgOriginal.getHeight(null);

		int iDisplayWidth = Math.min(iWidth, MAX_IMG_WIDTH);
		int iDisplayHeight = Math.min(iHeight, MAX_IMG_HEIGHT);

		// The frame is 10 pixels larger than the capped preview in each axis, leaving room around
		// the image inside the border.
		m_jlImageFrame.setPreferredSize(new Dimension(iDisplayWidth + 10, iDisplayHeight + 10));
		m_jlImageFrame.setSize(iDisplayWidth + 10, iDisplayHeight + 10);

		m_jcbOSDSetting.setSelected(true);

		m_strOSD = m_isspKernel.getOSD();

		m_strMetadata = m_isspKernel.getMetadata(); 
		// The listener is removed before deselecting, so clearing the box does not fire
		// itemStateChanged and query the provider again.
		if (m_strMetadata == null)
		{
			m_jcbMetadataSetting.removeItemListener(this);
			m_jcbMetadataSetting.setSelected(false);
			m_jcbMetadataSetting.setEnabled(false);
			m_jlMetadataSetting.setEnabled(false);
		}
		else
		{
			// Removed first, so the listener is attached once however often this runs.
			m_jcbMetadataSetting.removeItemListener(this);
			m_jcbMetadataSetting.addItemListener(this);
			m_jcbMetadataSetting.setSelected(true);
			m_jcbMetadataSetting.setEnabled(true);
			m_jlMetadataSetting.setEnabled(true);
		}
		
		/* get metadata shift rectangle*/
		m_metadataShiftRectangle=m_isspKernel.getMetadataRectangle();		

		// New full-size RGB canvas for each refresh, sized to the source image and not to the
		// crop.
		m_imgDisplay = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);

		m_insets = m_isspKernel.getDigitalPTZInsets();
		if (null == m_insets)
		{
			m_insets = new Insets(0, 0, 0, 0);
		}

		// The combo listener is detached while its state is set, so the change does not trigger an
		// extra updateImage; the one call at the end renders once with the final settings.
		boolean bEmptyInset = (0 == m_insets.top && 0 == m_insets.left && 0 == m_insets.bottom && 0 == m_insets.right);
		m_jcmbArea.removeActionListener(this);
		m_jcmbArea.setEnabled(!bEmptyInset);
		m_jcmbArea.setSelectedIndex(bEmptyInset ? 0 : 1);
		m_jcmbArea.addActionListener(this);

		updateImage();

		setSize(DEFAULT_WIDTH + (iDisplayWidth - DEFAULT_IMG_WIDTH), DEFAULT_HEIGHT + (iDisplayHeight - DEFAULT_IMG_HEIGHT));
	}

	/**
	 * Redraws the preview and the output crop: copies the original onto the canvas, shades outside
	 * the selected region, clips to the region, draws OSD then metadata, crops into m_imgResult
	 * and updates the icon and info text.
	 */
	private void updateImage()
	{
		// Nothing to draw until the provider has given a picture.
		if (null == m_imgDisplay)
		{
			return;
		}

		int iWidth = m_imgDisplay.getWidth(null);
		int iHeight = m_imgDisplay.getHeight(null);

		int iSelectedWidth = iWidth;
		int iSelectedHeight = iHeight;

		int iXBegin = 0;
		int iYBegin = 0;

		// The source corners given to drawImage below are exclusive.
		int iXEnd = iWidth;
		int iYEnd = iHeight;
		int metadata_Shift_Y = 0;
		

		Graphics g = m_imgDisplay.getGraphics();
		// Redrawing the original first wipes any shading and text left from an earlier call.
		g.drawImage(m_imgOriginal, 0, 0, null);

		// Shading and cropping happen only when a region exists and the user chose it; otherwise
		// the full frame with zero offsets is used.
		if (m_jcmbArea.isEnabled() && 1 == m_jcmbArea.getSelectedIndex())
		{
			// darken the area outside the selected region
			if (0 < m_insets.left || 0 < m_insets.top || 0 < m_insets.right || 0 < m_insets.bottom)
			{
				// Example: a 1920x1080 image with left 100, right 200, top 50, bottom 30 gives a
				// 1620x1000 region; the four strips shade the rest, and the crop source runs from
				// (100,50) to (1720,1050).
				iSelectedWidth -= (m_insets.left + m_insets.right);
				iSelectedHeight -= (m_insets.top + m_insets.bottom);

				// Half-transparent black over the outside area; the old composite is restored so
				// the text drawn next is not dimmed.
				Graphics2D g2d = (Graphics2D) g;
				Composite compOld = g2d.getComposite();
				AlphaComposite acomp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

				g2d.setComposite(acomp);
				g.setColor(Color.black);

				g.fillRect(0, 0, iWidth, m_insets.top); // top
				g.fillRect(0, m_insets.top, m_insets.left, iSelectedHeight); // left
				g.fillRect(0, m_insets.top + iSelectedHeight, iWidth, m_insets.bottom); // bottom
				g.fillRect(m_insets.left + iSelectedWidth, m_insets.top, m_insets.right, iSelectedHeight); // right

				g2d.setComposite(compOld);

				iXBegin += m_insets.left;
				iYBegin += m_insets.top;

				iXEnd -= m_insets.right;
				iYEnd -= m_insets.bottom;
			}
		}
		
		// Clipping keeps overlay text inside the region, so it never lands on the shaded border
		// that the crop drops.
		g.setClip(iXBegin, iYBegin, iSelectedWidth, iSelectedHeight);
		
		// Plain yellow text when there is no OSD manager, configured text otherwise; either way
		// the height it uses is passed on so metadata starts below it.
		if (null == m_isspKernel.getOsdManager())
		{
			metadata_Shift_Y = drawDefaultOsdText(g,new Point(iXBegin,iYBegin));
		}
		else
		{
			// A new Rectangle is passed to each drawer because drawConfigOsdText and
			// drawConfigMetadataText move its y and height.
			metadata_Shift_Y = drawConfigOsdText(g,new Rectangle(iXBegin, iYBegin, iSelectedWidth, iSelectedHeight));
		}
		
		if (null == m_isspKernel.getMetadataManager())
		{
			drawDefaultMetadataText(g,new Point(iXBegin,iYBegin),metadata_Shift_Y);
		}
		else
		{
			drawConfigMetadataText(g,new Rectangle(iXBegin, iYBegin, iSelectedWidth, iSelectedHeight),metadata_Shift_Y);
		}		

		m_imgResult = new BufferedImage(iSelectedWidth, iSelectedHeight, BufferedImage.TYPE_INT_RGB);
		// Scales the source rectangle onto a destination of the same size, so this is a plain crop
		// with a black background.
		m_imgResult.getGraphics().drawImage(m_imgDisplay, 0, 0, iSelectedWidth, iSelectedHeight, iXBegin, iYBegin, iXEnd, iYEnd, Color.black, null);
		
		m_jlCameraInfo.setText("  " + m_isspKernel.getCameraInfo() + " " + String.format("(%d x %d)", iSelectedWidth, iSelectedHeight));

		// The preview shows the whole shaded canvas, not the crop, so the user sees which part
		// will be kept.
		if ((iWidth <= MAX_IMG_WIDTH) && (iHeight <= MAX_IMG_HEIGHT))
		{
			m_iconSnapShotImage.setImage(m_imgDisplay);
		}
		else
		{
			int iNewWidth = Math.min(MAX_IMG_WIDTH, iWidth);
			int iNewHeight = Math.min(MAX_IMG_HEIGHT, iHeight);

			Image imgResized = new BufferedImage(iNewWidth, iNewHeight, BufferedImage.TYPE_INT_RGB);
			imgResized.getGraphics().drawImage(m_imgDisplay, 0, 0, iNewWidth, iNewHeight, null);

			m_iconSnapShotImage.setImage(imgResized);
		}

		m_jlImageFrame.repaint();
	}

	/* Draw the OSD string with a black outline; returns its baseline's offset below the origin */
	private int drawDefaultOsdText(Graphics g,Point origin)
	{
		// Draws the OSD string eight times in black at one-pixel offsets to form an outline, then
		// once in yellow on top.
		Color old_color = g.getColor();		
		// With no OSD text, the metadata starts at the origin.
		int iTextYOffset = origin.y;
		
		if (m_strOSD.length() > 0)
		{
					
			FontMetrics fm = g.getFontMetrics();
			
			int iTextXOffset = origin.x + 2;
			
			// The baseline sits 4 pixels plus half the text height below the origin; a
			// 16-pixel-high string puts it 12 pixels down, and 12 is returned.
			iTextYOffset = origin.y + 4 + (int) fm.getStringBounds(m_strOSD, g).getHeight() / 2;
			
			g.setColor(Color.black);
			g.drawString(m_strOSD, iTextXOffset + 1, iTextYOffset + 1);
			g.drawString(m_strOSD, iTextXOffset - 1, iTextYOffset - 1);
			g.drawString(m_strOSD, iTextXOffset - 1, iTextYOffset + 1);
			g.drawString(m_strOSD, iTextXOffset + 1, iTextYOffset - 1);

			g.drawString(m_strOSD, iTextXOffset + 1, iTextYOffset);
			g.drawString(m_strOSD, iTextXOffset - 1, iTextYOffset);
			g.drawString(m_strOSD, iTextXOffset, iTextYOffset + 1);
			g.drawString(m_strOSD, iTextXOffset, iTextYOffset - 1);

			g.setColor(Color.yellow);
			g.drawString(m_strOSD, iTextXOffset, iTextYOffset);
		
		}
	
		g.setColor(old_color);
		// Returns 0 for an empty OSD, so the metadata then starts at the region's top.
		return iTextYOffset - origin.y;	
		
		
	}
	
	/* Draw the metadata strings with a black outline, from shiftY below the origin */
	private void drawDefaultMetadataText(Graphics g,Point origin,int shiftY)
	{
		// Draws each metadata string in the same black-outlined yellow style as the OSD, one line
		// below the other.
		Color old_color = g.getColor();
		
		if (this.m_strMetadata != null)
		{
			FontMetrics fm = g.getFontMetrics();
			
			int iTextXOffset = origin.x + 2;
			
			for(String metaString:this.m_strMetadata){
				/* Draw metadata on image*/
				int iTextYOffset = origin.y + shiftY + 4 + (int)fm.getStringBounds(metaString,g).getHeight()/2;			
				
				g.setColor(Color.black);
				g.drawString(metaString, iTextXOffset + 1, iTextYOffset + 1);
				g.drawString(metaString, iTextXOffset - 1, iTextYOffset - 1);
				g.drawString(metaString, iTextXOffset - 1, iTextYOffset + 1);
				g.drawString(metaString, iTextXOffset + 1, iTextYOffset - 1);

				g.drawString(metaString, iTextXOffset + 1, iTextYOffset);
				g.drawString(metaString, iTextXOffset - 1, iTextYOffset);
				g.drawString(metaString, iTextXOffset, iTextYOffset + 1);
				g.drawString(metaString, iTextXOffset, iTextYOffset - 1);

				g.setColor(Color.yellow);
				g.drawString(metaString, iTextXOffset, iTextYOffset);
				// The next line goes below this one, as the first goes below the OSD.
				shiftY = iTextYOffset - origin.y;
			}

		}
		
		g.setColor(old_color);
	}
	
	/* Date and time text as configured in the OSD manager */
	private String getOsdTime()
	{
		// Joins the formatted date and time with a single space when both are shown; returns an
		// empty string when neither is, and null without an OSD manager.
		OSDManager osd_manager = m_isspKernel.getOsdManager();
		Date date = m_isspKernel.getTime(); 
		if (null == osd_manager)
		{
			return null;
		}
		
		String osd_time = new String("");
		if (osd_manager.isShowDate())
		{
			osd_time += osd_manager.getDateFormat().format(date);
		}
		if (osd_manager.isShowTime())
		{
			if (!osd_time.isEmpty())
			{
				osd_time += " ";
			}
			osd_time += osd_manager.getTimeFormat().format(date);
		}
		return osd_time;
	}
	
	/* Bit-rate text if the OSD manager shows it */
	private String getBitrate()
	{
		// Empty string when there is no manager or bit rate display is off, so callers can test
		// isEmpty.
		OSDManager osd_manager = m_isspKernel.getOsdManager();
		String bitrate = new String("");
		if (null == osd_manager)
		{
			return bitrate;
		}
		if (osd_manager.isShowBitrate())
		{
			bitrate = m_isspKernel.getBitrate();
		}
		return bitrate;
	}
	
	/**
	 * Draws up to two configured OSD lines, date and time and then camera name plus bit rate, with
	 * the manager's font, colours and edge; returns the total height they take, or 0 when there is
	 * no manager, no OSD text, or OSD is disabled.
	 */
	private int drawConfigOsdText(Graphics g, Rectangle roi)
	{
		int shift_y=0;
		OSDManager osd_manager=m_isspKernel.getOsdManager();
		if (null != osd_manager&&!m_strOSD.isEmpty())
		{
			Font old_font=g.getFont();
			Color old_color=g.getColor();			
			if (osd_manager.isOSDEnable())
			{
				String osd_Time = getOsdTime();
				String osd_Cam = m_isspKernel.getCameraName();
				String osd_bitrate = getBitrate();
				Color font_color=osd_manager.getFontColor();
				Color edge_color=osd_manager.isEdge()?osd_manager.getFontEdgeColor():null;
				Color background_color=osd_manager.getBackgroundColorWithOpacity();
				// Font size is chosen by the manager from the region width, so a narrower crop can
				// get smaller text.
				g.setFont(osd_manager.getFont(roi.width));
				
				/* Draw Date and Time*/
				if (!osd_Time.isEmpty())
				{
					shift_y=OsdTextDrawer.drawLineString(g, roi, font_color, edge_color, background_color, osd_Time);
				}
				
				String second_line_text = new String("");
				if (!osd_Cam.isEmpty())
				{
					second_line_text += osd_Cam;
				}
				if (!osd_bitrate.isEmpty())
				{
					second_line_text += " " + osd_bitrate;
				}
				// The second line starts where the first ended; the heights returned by
				// drawLineString add up to the value returned.
				roi.y+=shift_y;
				shift_y += OsdTextDrawer.drawLineString(g, roi, font_color, edge_color, background_color, second_line_text);				 				
			}			
			// Font and colour are put back even when OSD is disabled, so the metadata drawing
			// starts from the same state.
			g.setFont(old_font);
			g.setColor(old_color);
			return shift_y;
		}
		return 0;
		
	}
	
	/**
	 * Draws the metadata lines with the metadata manager's font and colours inside the shift
	 * rectangle, below any OSD, stopping when the area has no room for another line.
	 */
	private void drawConfigMetadataText(Graphics g, Rectangle roi,int shiftY)
	{
		Rectangle view_rect=null;
		MetadataConfigManager metadata_manager=m_isspKernel.getMetadataManager();
		
		if (metadata_manager!=null&&m_strMetadata!=null)
		{
			// Without OSD text the metadata starts at the top of its area, whatever offset was
			// passed in.
			if (m_strOSD.isEmpty())
			{
				shiftY=0;
			}
			Font old_font=g.getFont();
			Color old_color=g.getColor();
			if (metadata_manager.isMetadataEnable())
			{
				Color font_color=metadata_manager.getFontColor();
				Color edge_color=metadata_manager.isEdge()?metadata_manager.getFontEdgeColor():null;
				Color background_color=metadata_manager.getBackgroundColorWithOpacity();
				g.setFont(metadata_manager.getFont(roi.width));
				FontMetrics fm = g.getFontMetrics();
				// Line height is the height of the font's empty-string bounds, capped at the
				// region's height.
				Rectangle2D bounds = fm.getStringBounds("", g);
				int metadataTextHeight=(int)(bounds.getHeight()>roi.getHeight()?roi.getHeight():bounds.getHeight());
				
				/* shift rectangle is given in thousandths of the roi */
				if (m_metadataShiftRectangle!=null)
				{
					// Example: a 1000x500 region at (100,50) with shift rectangle
					// (100,200,500,500) gives a view at (200,150) of size 500x250.
					int userDefinewidth=roi.width*m_metadataShiftRectangle.width/1000;
					int userDefineheight=roi.height*m_metadataShiftRectangle.height/1000;
					int coordinate_x=roi.width*m_metadataShiftRectangle.x/1000;
					int coordinate_Y=roi.height*m_metadataShiftRectangle.y/1000;
					view_rect=new Rectangle(roi.x+coordinate_x,roi.y+coordinate_Y,userDefinewidth,userDefineheight);
				}
				else
				{
					// Without a shift rectangle the region passed in is moved in place;
					// updateImage gives a fresh Rectangle each time, so nothing outside is
					// changed.
					view_rect=roi;
				}
				
				// The OSD height is taken off the top of the view, so metadata is not drawn over
				// the OSD lines.
				if (shiftY!=0)
				{
					view_rect.y+=shiftY;
					view_rect.height-=shiftY;
				}

				for(String metaString:m_strMetadata){
					// Strings longer than 255 characters are cut to their first 254 before
					// drawing.
					if (metaString.length()>255)
					{
						metaString=metaString.substring(0, 254);
					}
					OsdTextDrawer.drawLineString(g, view_rect, font_color, edge_color, background_color, metaString);
					view_rect.y+=metadataTextHeight;
					view_rect.height-=metadataTextHeight;
					// Drawing stops once the remaining height cannot hold a full line, so text
					// never goes past the bottom of the view.
					if (view_rect.height<metadataTextHeight)
					{
						break;
					}
				}				 				
			}			
			g.setFont(old_font);
			g.setColor(old_color);
		}		
		
	}

	/**
	 * Either checkbox re-reads both strings from the provider according to both boxes' current
	 * states and re-renders, so the two overlays always match the checkboxes.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if (!(e.getStateChange() == ItemEvent.SELECTED || ItemEvent.DESELECTED == e.getStateChange()))
		{
			return;
		}

		if (e.getItemSelectable() == m_jcbOSDSetting||e.getItemSelectable()==m_jcbMetadataSetting)
		{
			m_strOSD = m_jcbOSDSetting.isSelected() ? m_isspKernel.getOSD() : "";
			
			m_strMetadata=m_jcbMetadataSetting.isSelected()?m_isspKernel.getMetadata():null;

			updateImage();
		}
	}

	/**
	 * Any combo event re-renders with the new area choice; button clicks are routed by the action
	 * commands set in createUI.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (JComboBox.class.isInstance(e.getSource()))
		{
			updateImage();
		}
		else if (e.getActionCommand() == ACTION_SAVE)
		{
			onSave();
		}
		else if (e.getActionCommand() == ACTION_COPY)
		{
			onCopy();
		}
		else if (e.getActionCommand() == ACTION_CANCEL)
		{
			onCancel();
		}
	}

	/**
	 * Asks for a file, appends the chosen filter's first extension when the name has none of its
	 * extensions, and then saves through the provider.
	 */
	private void onSave()
	{
		if (m_jfc!= null && m_jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			String path = m_jfc.getSelectedFile().getPath();
			String saveFileName = null;
			boolean fileSave = false;
			if (FileNameExtensionFilter.class.isInstance(m_jfc.getFileFilter()))
			{
				String[] aExtensions = ((FileNameExtensionFilter)m_jfc.getFileFilter()).getExtensions();
				boolean bExtensionAppended = false;
				for (int i = 0; i < aExtensions.length; i++)
				{
					// Example: typing "shot" with the JPEG filter gives "shot.jpg", while
					// "shot.jpeg" is kept as it is.
					if (path.endsWith("." + aExtensions[i]))
					{
						bExtensionAppended = true;
						saveFileName = m_jfc.getSelectedFile().getName();
						break;
					}
				}

				if (!bExtensionAppended)
				{
					path +=  "." + aExtensions[0];
					saveFileName = m_jfc.getSelectedFile().getName() +  "." + aExtensions[0];
				}
			}
			File folder = new File(m_jfc.getSelectedFile().getParent());
			File[] listOfFiles = folder.listFiles();
			int fileNum;
			// Scans the target folder for a file whose name matches case-insensitively and asks
			// whether to overwrite it; the loop ends with fileNum equal to the length only when no
			// match was found.
			for (fileNum = 0; fileNum < listOfFiles.length ; fileNum++ )
			{
				if (listOfFiles[fileNum].isFile() && saveFileName.equalsIgnoreCase(listOfFiles[fileNum].getName()))
				{
					int response = JOptionPane.showConfirmDialog(this,"Exist file name! Do you want to continue?","Confirm",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
					if (response == JOptionPane.NO_OPTION)
					{
						fileSave = false;
						break;
					}
					else if (response == JOptionPane.YES_OPTION)
					{
						fileSave = true;
						break;
					}
					else if (response == JOptionPane.CLOSED_OPTION)
					{
						fileSave = false;
						break;
					}
				}
			}
			// A No or closed answer reopens the chooser through a recursive call; a Yes, or no
			// match at all, saves the cropped result.
			if (fileSave == false && listOfFiles.length != fileNum)
			{
				onSave();
			}
			else
			{
				m_isspKernel.saveImage(path, m_imgResult);
			}
		}
	}

	private void onCopy()
	{		
		// Puts the cropped result, not the shaded preview, on the system clipboard, with no
		// clipboard owner.
		m_clipboard.setContents(new ImageSelection(m_imgResult), null);
	}

	private void onCancel()
	{
		// Only hides the dialog, like HIDE_ON_CLOSE, so the same instance can be refreshed with
		// updateData and shown again.
		setVisible(false);
	}
}
