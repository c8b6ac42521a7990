/*
 * Presents a modal dialog for choosing recorded video to play back. It offers a calendar of days
 * with recordings, a per-camera timeline, start and end date-time spinners, an event-colour table
 * and a snapshot preview. All data comes from an IDateTimeSearcher kernel: updateData loads the
 * date list and a default range, and updateTimeline fills the timeline for one day. Timeline
 * clicks, spinner edits and the metadata search all update one shared selection state
 * (abCameraSelected, dtManualStart/End, dtPlaybackStart/End, m_record). onOK validates that state
 * and hands it to the kernel's setPlaybackPeriod.
 */
package galdabex;

import com.michaelbaranov.microba.Microba;
import com.michaelbaranov.microba.calendar.CalendarPane;
import com.michaelbaranov.microba.calendar.HolidayPolicy;
import com.michaelbaranov.microba.common.PolicyListener;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpSequencedRecord;
import com.dalvatia.metadata.IMetadataSearcher;
import com.dalvatia.ui.MetadataSearchDialog;
import com.dalvatia.ui.RecordSelectDialog;
import com.dalvatia.ui.RecordSelectStatus;

import galdabex.res.Resource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerDateModel;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * One instance is the listener for its own checkboxes, buttons, spinners, table editors and
 * window. It also receives the kernel's preview callbacks (updateImage, updateTime) and the
 * timeline's callbacks (handleSelection, selectCamera, processChannelExceed), so all state changes
 * pass through the methods below.
 */
public class GaldaBex extends JDialog implements ItemListener, ActionListener, MouseListener, ChangeListener, CellEditorListener, WindowListener, IDateTimeSearcher.IPreviewListener, RecordDataPanel.ISelectionListener {

	/**
	 * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000, which still fits in an int.
	 * ValidateSelection compares spans against it and divides it by 86,400,000 to print 7 in its
	 * message.
	 */
	public static final int MAXIMUM_TIME_RANGE = 7 * 24 * 60 * 60 * 1000; // 7 days
	public static final int DEFAULT_WIDTH = 891;
	public static final int DEFAULT_HEIGHT = 588;
	public static final int iDefaultBorderWidth = 1;
	public static final Insets DEFAULT_BUTTON_MARGIN = new Insets(0, 5, 0, 5);
	/**
	 * Commands set on the buttons. actionPerformed compares them with ==, so a button matches only
	 * while its command is the very constant instance set from here.
	 */
	public static final String
		// Button actions
		ACTION_OK 				= "OK",
		ACTION_CANCEL 			= "Cancel",
		ACTION_REFRESH 			= "Refresh",
		ACTION_PREVIOUS 		= "Previous",
		ACTION_NEXT 			= "Next",
		ACTION_SETTIME 			= "Set",
		ACTION_METADATA_SEARCH 	= "MetadataSerach";
	
	private static final Color veryLightGray = new Color(0xE0E0E0);
	/**
	 * Looks of the flat toolbar buttons: no border at rest, a raised bevel under the mouse and a
	 * lowered bevel while pressed, switched by the mouse handlers below.
	 */
	private static final Border 
		borderFlatButton = null,
		borderFlatButtonMouseOver = BorderFactory.createRaisedBevelBorder(),
		borderFlatButtonPressed = BorderFactory.createLoweredBevelBorder(),
		borderDefaultLineBorder = BorderFactory.createLineBorder(Color.gray, GaldaBex.iDefaultBorderWidth);
	
	/**
	 * In the duration message each literal "/n" is turned into a real line break before
	 * String.format fills in the day count, the revised field name and the revised time.
	 */
	private static final String
		STR_EXCEED_MAX_DURATION	= "Maximum video length you can view is %d days./n%s is revised to %s.",
		STR_NO_VIDEO			= "No Recorded Video on selected period.",
		STR_NO_CAMERA			= "No camera is selected",
		STR_EXCEED_MAX_CHANNEL  = "Exceed the playback maximum channels.";


	private CalendarPane calendarPane;
	private JCheckBox jcbShowSchedule;
	private JCheckBox jcbShowEvents;
	private JButton
		jbRefresh,
		jbPrevious,
		jbNext,
		jbMetadataSearch;
	private JSpinner
		jspDateStart,
		jspTimeStart,
		jspDateEnd,
		jspTimeEnd;
	private JButton jbSetTime;
	private JTable jtEventDisplay;
	private JCheckBox jcbEnablePreview;
	/**
	 * Frame buffer the kernel's preview draws into. jlPreview shows it through an ImageIcon, so
	 * repainting jlPreview shows whatever was drawn last.
	 */
	private BufferedImage previewImgBuffer;
	private JTextArea m_check_box_text;
	private JLabel jlPreview;
	private JLabel jlPresentTime;
	
	private TimeLinePanel timelinePanel;
	
	// Schedule Type Table Components
	private JPanel jpClipColorTable;
	/**
	 * Legend entries keyed by schedule type. updateScheduleTypeLabels places at most four of them,
	 * using the slot positions in aposScheduleText and aposScheduleColor.
	 */
	private Hashtable<CameraRecordInfo.ScheduleType, JLabel> mapScheduleText = new Hashtable<CameraRecordInfo.ScheduleType, JLabel>();
	private Hashtable<CameraRecordInfo.ScheduleType, ColorLabel> mapScheduleColor = new Hashtable<CameraRecordInfo.ScheduleType, ColorLabel>();
	private SpringLayout.Constraints
		aposScheduleText[] = new SpringLayout.Constraints[4],
		aposScheduleColor[] = new SpringLayout.Constraints[4];
	
	private JButton jbOK;
	private JButton jbCancel;

	
	private IDateTimeSearcher idtsKernel;
	/**
	 * Days that have recordings, as returned by the kernel. GotClipPolicy marks them in the
	 * calendar, onPrevious and onNext step through them via iCurrentPresentDate, and the calendar
	 * listener only redraws the timeline for these days.
	 */
	private Date[] adtPresentDates = null;
	private int iCurrentPresentDate;
	private int m_dbType = 1;
	private int m_maxChannel = IDateTimeSearcher.DEFAULT_MAX_CHANNEL;
	/**
	 * Maps a timeline row index to its camera ID; rebuilt on every updateTimeline.
	 */
	private Hashtable<Integer, Integer> mapCameraID;
	
	// Manual Selected Result
	private boolean[] abCameraSelected;			// Length = Camera count
	private Date dtManualStart;
	private Date dtManualEnd;
	private Date dtPlaybackStart[];				// Length = Camera count
	private Date dtPlaybackEnd[];				// Length = Camera count
	/**
	 * Source of the last user edit of a spinner. Null means the range was last set by code, and
	 * ValidateSelection then skips its date checks.
	 */
	private Object lastModifiedSpinner;
	/**
	 * Set while setDateTimeSpinnerValue writes the spinners, so stateChanged ignores those model
	 * changes.
	 */
	private boolean bIgnoreStateChange = false;
	
	private IMetadataSearcher imtdKernel;
	private MetadataSearchDialog m_msd;
	/**
	 * Recordings chosen for playback. They are passed to setPlaybackPeriod and filtered per
	 * channel by previewPeriod.
	 */
	private NpSequencedRecord m_record[];
	
	/**
	 * Kernel fields are read before createUI, which needs idtsKernel and m_dbType to build the
	 * toolbar and event table. createUI must run before addListeners and updateData, because both
	 * use its components.
	 */
	public GaldaBex(Window winParent, String strTitle, IDateTimeSearcher idts, IMetadataSearcher imtd) {
		super(winParent, strTitle);
		
		idtsKernel = idts;
		m_dbType = idtsKernel.getDBType();
		m_maxChannel = idtsKernel.getMaxChannel();
		mapCameraID = new Hashtable<Integer, Integer>();
		
		imtdKernel = imtd;

		createUI();
		addListeners();
		updateData();
		
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		pack();
	}
	
	// SpringLayout helper functions
	private static SpringLayout.Constraints getSpringBounds(int x, int y, int width, int height) {
		// Every component is placed at fixed pixel coordinates; for example (14, 14, 30, 30) puts
		// the refresh button 14 px from the top-left corner at 30 × 30 px.
		return new SpringLayout.Constraints(Spring.constant(x), Spring.constant(y), Spring.constant(width), Spring.constant(height));
	}
	
	/**
	 * Compares calendar year and day-of-year in the default time zone. Two times on one local day,
	 * such as 00:05 and 23:50, match; the time of day is ignored.
	 */
	private static boolean theSameDay(Date dt1, Date dt2) {
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		
		calendar1.setTime(dt1);
		calendar2.setTime(dt2);
		
		if ((calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) && (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Resource helper functions
	 **/
	private static URL getResource(String strResourceName) {
		// Names are resolved relative to the Resource class, so the image files sit next to it.
		return Resource.class.getResource(strResourceName);
	}

	private void createUI() {
		
		// The calendar library is initialised before the CalendarPane below is created.
		Microba.init();
		
		setLayout(new SpringLayout());
		
		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		// The preferred size is pinned to 891 × 588, so pack() in the constructor keeps that size
		// instead of one derived from the layout.
		setPreferredSize(getSize());
		
		final Container contentPane = getContentPane();
		contentPane.setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy());
		
		{
			// Refresh button
			Icon icon = new ImageIcon(getResource("refresh.png"));
			jbRefresh = new JButton(icon);
			jbRefresh.setBorder(borderFlatButton);
			jbRefresh.setContentAreaFilled(false);
			jbRefresh.addMouseListener(this);
			// The mapped text is split on the literal "/n" and only its first part is used. A
			// mapped "Refresh/nRefresh" gives the tooltip "Refresh".
			jbRefresh.setToolTipText(Resource.MapString("Refresh/nRefresh").split("/n")[0]);
			jbRefresh.setActionCommand(ACTION_REFRESH);
			contentPane.add(jbRefresh, getSpringBounds(14, 14, 30, 30));
			
			contentPane.add(new JSeparator(SwingConstants.VERTICAL), getSpringBounds(47, 16, 1, 26));
			
			// Previous button
			icon = new ImageIcon(getResource("previous.png"));
			jbPrevious = new JButton(icon);
			jbPrevious.setBorder(borderFlatButton);
			jbPrevious.setContentAreaFilled(false);
			jbPrevious.addMouseListener(this);
			jbPrevious.setToolTipText(Resource.MapString("Previous Day/nPrevious Day").split("/n")[0]);
			jbPrevious.setActionCommand(ACTION_PREVIOUS);
			contentPane.add(jbPrevious, getSpringBounds(49, 14, 30, 30));
			
			// Next button
			icon = new ImageIcon(getResource("next.png"));
			jbNext = new JButton(icon);
			jbNext.setBorder(borderFlatButton);
			jbNext.setContentAreaFilled(false);	
			jbNext.addMouseListener(this);
			jbNext.setToolTipText(Resource.MapString("Next Day/nNext Day").split("/n")[0]);
			jbNext.setActionCommand(ACTION_NEXT);
			contentPane.add(jbNext, getSpringBounds(79, 14, 30, 30));
			
			icon = new ImageIcon(getResource("metadata_search.png"));
			jbMetadataSearch = new JButton(icon);
			jbMetadataSearch.setBorder(borderFlatButton);
			jbMetadataSearch.setContentAreaFilled(false);	
			jbMetadataSearch.addMouseListener(this);
			jbMetadataSearch.setToolTipText(Resource.MapString("Metadata Search"));
			jbMetadataSearch.setActionCommand(ACTION_METADATA_SEARCH);
			// The button is hidden when the kernel lacks metadata search, but addListeners still
			// registers it.
			jbMetadataSearch.setVisible(idtsKernel.IsMetadataSearchSupported());
			contentPane.add(jbMetadataSearch, getSpringBounds(109, 14, 30, 30));
		}
		
		calendarPane = new CalendarPane();
		calendarPane.setShowNumberOfWeek(false);
		// Microba 0.4.4 always shows the day-of-week row; it has no setShowDayOfWeek.
		calendarPane.setShowNoneButton(false);
		calendarPane.setShowTodayButton(false);
		calendarPane.setStyle(CalendarPane.STYLE_CLASSIC);
		calendarPane.setBorder(borderDefaultLineBorder);
		// The holiday policy marks every day listed in adtPresentDates, so days with recordings
		// stand out in the calendar.
		calendarPane.setHolidayPolicy(new GotClipPolicy());
		
		contentPane.add(calendarPane, getSpringBounds(9, 47, 206, 150));
		
		// Checkbox for operation settings
		contentPane.add(jcbShowSchedule = new JCheckBox(Resource.MapString("Show Recording Schedule"), false), getSpringBounds(14, 202, 206, 25));
		contentPane.add(jcbShowEvents = new JCheckBox(Resource.MapString("Show Event Log"), false), getSpringBounds(14, 232, 196, 25));
		
		// DateTime picker
		
		// Start date
		JLabel jlStartTime = new JLabel(Resource.MapString("Start Time:")); 
		jspDateStart = new JSpinner(new SpinnerDateModel());
		// Each end of the range uses two spinners over full Date values: one edits the date and
		// one edits the clock. mergeDateTime later joins them.
		JSpinner.DateEditor jspdeDateStart = new JSpinner.DateEditor(jspDateStart, "yyyy/MM/dd");
		jspDateStart.setEditor(jspdeDateStart);
		jspTimeStart = new JSpinner(new SpinnerDateModel());
		JSpinner.DateEditor jspdeTimeStart = new JSpinner.DateEditor(jspTimeStart, "HH:mm:ss");
		jspTimeStart.setEditor(jspdeTimeStart);
		
		// End date
		JLabel jlEndTime = new JLabel(Resource.MapString("End Time:")); 
		jspDateEnd = new JSpinner(new SpinnerDateModel());
		JSpinner.DateEditor jspdeDateEnd = new JSpinner.DateEditor(jspDateEnd, "yyyy/MM/dd");
		jspDateEnd.setEditor(jspdeDateEnd);
		jspTimeEnd = new JSpinner(new SpinnerDateModel());
		JSpinner.DateEditor jspdeTimeEnd = new JSpinner.DateEditor(jspTimeEnd, "HH:mm:ss");
		jspTimeEnd.setEditor(jspdeTimeEnd);
		
		// Submit button
		jbSetTime = new JButton(Resource.MapString("Set"));
		jbSetTime.setActionCommand(ACTION_SETTIME);
		jbSetTime.setMargin(DEFAULT_BUTTON_MARGIN);
		
		JPanel jpDateTimeRange = new JPanel();
		jpDateTimeRange.setLayout(new SpringLayout());
		jpDateTimeRange.setBorder(BorderFactory.createTitledBorder(Resource.MapString("Date Time Period")));
		jpDateTimeRange.add(jlStartTime, getSpringBounds(5, 0, 115, 26));
		jpDateTimeRange.add(jspDateStart, getSpringBounds(117, 0, 108, 26));
		jpDateTimeRange.add(jspTimeStart, getSpringBounds(227, 0, 88, 26));
		jpDateTimeRange.add(jlEndTime, getSpringBounds(5, 30, 115, 26));
		jpDateTimeRange.add(jspDateEnd, getSpringBounds(117, 30, 108, 26));
		jpDateTimeRange.add(jspTimeEnd, getSpringBounds(227, 30, 88, 26));
		jpDateTimeRange.add(jbSetTime, getSpringBounds(215, 58, 100, 26));
		
		contentPane.add(jpDateTimeRange, getSpringBounds(220, 14, 335, 110));
		
		// Snapshot preview
		jcbEnablePreview = new JCheckBox("",false);
		// The check box's own text stays empty. Its label is the wrapping text area added beside
		// it below.
		jcbEnablePreview.setSelected(true);
		jlPresentTime = new JLabel("13:59:22");
		jlPresentTime.setHorizontalAlignment(JLabel.RIGHT);
		// Hidden until updateTime sets the playback time and shows it.
		jlPresentTime.setVisible(false);
		/* Set preview image height 192, width 256. */
		previewImgBuffer = new BufferedImage(256, 192, BufferedImage.TYPE_INT_RGB);
		previewImgBuffer.getGraphics().setColor(Color.black);
		Icon icon = new ImageIcon(previewImgBuffer);
		jlPreview = new JLabel(icon);
		/* Checkbox text as textarea. */
		m_check_box_text = new JTextArea(Resource.MapString("Enable Preview"));
		m_check_box_text.setLineWrap(true);
		m_check_box_text.setEditable(false);
		// Without a highlighter, the read-only label text shows no selection.
		m_check_box_text.setHighlighter(null);
		
		final JPanel jpPreview = new JPanel();
		jpPreview.setLayout(new SpringLayout());
		jpPreview.setBorder(BorderFactory.createTitledBorder(Resource.MapString("Video Preview")));
		jpPreview.add(jcbEnablePreview, getSpringBounds(12, 0, 25, 25));
		/* Set background as panel background. */
		m_check_box_text.setBackground(jpPreview.getBackground());
		jpPreview.add(m_check_box_text, getSpringBounds(40, 2, 250, 40));
		
		jpPreview.add(jlPresentTime, getSpringBounds(190, 35, 98, 25));
		jpPreview.add(jlPreview, getSpringBounds(14, 55, 256, 190));
		
		contentPane.add(jpPreview, getSpringBounds(560, 14, 314, 275));
		
		// Timeline Panel
		timelinePanel = new TimeLinePanel();
		timelinePanel.setPreferredSize(new Dimension(860, 205));
		timelinePanel.setBackground(Color.white);
		// The timeline starts with the recording layer only; the two checkboxes switch the
		// schedule and event layers on.
		timelinePanel.setVisibleRecord(true);
		timelinePanel.setVisibleScheduled(false);
		timelinePanel.setVisibleEvents(false);
		
		contentPane.add(timelinePanel, getSpringBounds(14, 302, 860, 205));
		
		// Event Table
		Object[][] tableContents = null;
		
		// Columns
		Object[] tableColumnTitles = new Object[]{ "", Resource.MapString("Color"), Resource.MapString("Event Type"), "" };
		int iEventColorCount;
		
		// Row layout: column 0 is the visibility flag, column 1 the colour, column 2 the
		// description and column 3 the EventType that editingStopped reads back. Outside
		// eDBType_NAS there is one row per EventType, using the timeline's current colour.
		if (m_dbType != IDateTimeSearcher.eDBType_NAS) {
			iEventColorCount = CameraRecordInfo.EventType.values().length;
			tableContents = new Object[iEventColorCount][4];
			for (int i=0; i<iEventColorCount; i++) {
				tableContents[i][0] = false;
				tableContents[i][1] = timelinePanel.getEventColor(CameraRecordInfo.EventType.values()[i]);
				tableContents[i][2] = Resource.MapString(CameraRecordInfo.EventInfo.mapEVENT_TYPE_DESC.get(CameraRecordInfo.EventType.values()[i]));
				tableContents[i][3] = CameraRecordInfo.EventType.values()[i];
			}
		} else {
			/* 
			 * display signal loss and general motion device events only. 
			 */
			iEventColorCount = 2;
			tableContents = new Object[iEventColorCount][4];
			tableContents[0][0] = false;
			tableContents[0][1] = Color.red;
			tableContents[0][2] = Resource.MapString(CameraRecordInfo.EventInfo.mapEVENT_TYPE_DESC.get(CameraRecordInfo.EventType.SIGNAL_LOST));
			tableContents[0][3] = CameraRecordInfo.EventType.SIGNAL_LOST;
			// The colours chosen for these two rows are pushed to the timeline, so table and
			// timeline start with the same red.
			timelinePanel.setEventColor((CameraRecordInfo.EventType)tableContents[0][3], (Color)tableContents[0][1]);
			tableContents[1][0] = false;
			tableContents[1][1] = Color.red;
			tableContents[1][2] = Resource.MapString(CameraRecordInfo.EventInfo.mapEVENT_TYPE_DESC.get(CameraRecordInfo.EventType.GENERAL_MOTION_DEVICE));
			tableContents[1][3] = CameraRecordInfo.EventType.GENERAL_MOTION_DEVICE;
			timelinePanel.setEventColor((CameraRecordInfo.EventType)tableContents[1][3], (Color)tableContents[1][1]);
		}
		
		ArrowCheckEditor ace = new ArrowCheckEditor();
		ColorEditor ce = new ColorEditor();
		// The dialog listens on both editors, so every committed tick or colour reaches
		// editingStopped.
		ace.addCellEditorListener(this);
		ce.addCellEditorListener(this);
		
		jtEventDisplay = new JTable(tableContents, tableColumnTitles);

		// Set table rendering and behavior
		jtEventDisplay.setRowHeight(19);			// Cell height: checkbox height(15) + top margin(2) + bottom margin(2)
		jtEventDisplay.setRowMargin(2);
		jtEventDisplay.setBorder(borderDefaultLineBorder);
		jtEventDisplay.setGridColor(Color.lightGray);
		jtEventDisplay.getTableHeader().setBorder(borderDefaultLineBorder);
		jtEventDisplay.getTableHeader().setBackground(veryLightGray);
		jtEventDisplay.getColumnModel().setColumnMargin(3);
		jtEventDisplay.getColumnModel().getColumn(0).setPreferredWidth(45);
		jtEventDisplay.getColumnModel().getColumn(1).setPreferredWidth(75);
		jtEventDisplay.getColumnModel().getColumn(2).setPreferredWidth(200);
		jtEventDisplay.getColumnModel().getColumn(0).setCellEditor(ace);
		jtEventDisplay.getColumnModel().getColumn(0).setCellRenderer(ace);
		jtEventDisplay.getColumnModel().getColumn(1).setCellEditor(ce);
		jtEventDisplay.getColumnModel().getColumn(1).setCellRenderer(ce);
		
		// Hidden column holding the event type
		jtEventDisplay.getColumnModel().getColumn(3).setCellRenderer(new NullCellRenderer());
		// A width of 0 hides column 3 while its EventType value stays in the model.
		jtEventDisplay.getColumnModel().getColumn(3).setWidth(0);
		jtEventDisplay.getColumnModel().getColumn(3).setMaxWidth(0);
		jtEventDisplay.getColumnModel().getColumn(3).setMinWidth(0);
		// A table built from arrays reports Object as every column's class. Clearing that default
		// editor leaves every column without its own editor (the description and the hidden type)
		// uneditable.
		jtEventDisplay.setDefaultEditor(jtEventDisplay.getColumnClass(2), null);

		jtEventDisplay.getTableHeader().setReorderingAllowed(false);
		
		// With sorting on, view rows can differ from model rows, hence the index conversion in
		// editingStopped.
		jtEventDisplay.setAutoCreateRowSorter(true);
		jtEventDisplay.setSurrendersFocusOnKeystroke(true);
		// The table is not inside a scroll pane, which would otherwise host its header, so the
		// header is placed on the content pane directly above it.
		contentPane.add(jtEventDisplay.getTableHeader(), getSpringBounds(222, 130, 331, 24));
		contentPane.add(jtEventDisplay, getSpringBounds(222, 154, 331, 133));
		
		// Schedule and Clip Info Panel
		ColorLabel clRecordOnly = new ColorLabel(timelinePanel.getScheduleColor(CameraRecordInfo.ScheduleType.OP_RECORD_ONLY));
		JLabel jlRecordOnly = new JLabel(Resource.MapString("Record Always"));
		jlRecordOnly.setLabelFor(clRecordOnly);
		
		ColorLabel clMovingOnly = new ColorLabel(timelinePanel.getScheduleColor(CameraRecordInfo.ScheduleType.OP_RECORD_MOVING_ONLY));
		JLabel jlMovingOnly = new JLabel(Resource.MapString("Record on Motion"));
		jlMovingOnly.setLabelFor(clMovingOnly);
		
		ColorLabel clBoost = new ColorLabel(timelinePanel.getScheduleColor(CameraRecordInfo.ScheduleType.OP_RECORD_BOOST));
		JLabel jlBoost = new JLabel(Resource.MapString("Boosting Record"));
		jlBoost.setLabelFor(clBoost);
		
		ColorLabel clOnEvent = new ColorLabel(timelinePanel.getScheduleColor(CameraRecordInfo.ScheduleType.OP_RECORD_ON_EVENT));
		JLabel jlOnEvent = new JLabel(Resource.MapString("Record on Event"));
		jlOnEvent.setLabelFor(clOnEvent);
		
		ColorLabel color_overlapped = new ColorLabel(timelinePanel.getScheduleColor(CameraRecordInfo.ScheduleType.OP_OVERLAPPED_VIDEO));
		JLabel label_overlapped = new JLabel(Resource.MapString("Overlapped Videos"));
		label_overlapped.setLabelFor(color_overlapped);
		
		// Display color/text table in grid style with spring layout
		jpClipColorTable = new JPanel();
		jpClipColorTable.setLayout(new SpringLayout());
		// Five types are mapped but only four legend slots exist, so at most four of them appear
		// at once.
		mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_RECORD_ONLY, clRecordOnly);
		mapScheduleText.put(CameraRecordInfo.ScheduleType.OP_RECORD_ONLY, jlRecordOnly);
		mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_RECORD_MOVING_ONLY, clMovingOnly);
		mapScheduleText.put(CameraRecordInfo.ScheduleType.OP_RECORD_MOVING_ONLY, jlMovingOnly);
		mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_RECORD_BOOST, clBoost);
		mapScheduleText.put(CameraRecordInfo.ScheduleType.OP_RECORD_BOOST, jlBoost);
		mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_RECORD_ON_EVENT, clOnEvent);
		mapScheduleText.put(CameraRecordInfo.ScheduleType.OP_RECORD_ON_EVENT, jlOnEvent);
		mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_OVERLAPPED_VIDEO, color_overlapped);
		mapScheduleText.put(CameraRecordInfo.ScheduleType.OP_OVERLAPPED_VIDEO, label_overlapped);
		
		// Row #1
		aposScheduleColor[0] = getSpringBounds(  0, 0, 70, 14);
		aposScheduleText[0]  = getSpringBounds( 70, 0, 190, 14);
		aposScheduleColor[1] = getSpringBounds(  0, 18, 70, 14);
		aposScheduleText[1]  = getSpringBounds( 70, 18, 190, 14);
		// Row #2
		aposScheduleColor[2] = getSpringBounds(280,  0, 70, 14);
		aposScheduleText[2]  = getSpringBounds(350,  0, 190, 14);
		aposScheduleColor[3] = getSpringBounds(280, 18, 70, 14);
		aposScheduleText[3]  = getSpringBounds(350, 18, 190, 14);
		
		contentPane.add(jpClipColorTable, getSpringBounds(14, 513, 545, 36));
		// The legend stays hidden until the schedule checkbox is ticked.
		jpClipColorTable.setVisible(false);
		
		// OK and Cancel buttons with icons
		icon = new ImageIcon(getResource("ok.png"));
		contentPane.add(jbOK = new JButton(Resource.MapString("OK"), icon), getSpringBounds(575, 525, 135, 25));
		jbOK.setActionCommand(ACTION_OK);
		jbOK.setMargin(DEFAULT_BUTTON_MARGIN);
		jbOK.setHorizontalAlignment(SwingConstants.CENTER);
		jbOK.setIconTextGap(10);
		
		icon = new ImageIcon(getResource("cancel.png"));
		contentPane.add(jbCancel = new JButton(Resource.MapString("Cancel"), icon), getSpringBounds(716, 525, 135, 25));
		jbCancel.setActionCommand(ACTION_CANCEL);
		jbCancel.setMargin(DEFAULT_BUTTON_MARGIN);
		jbCancel.setHorizontalAlignment(SwingConstants.CENTER);
		jbCancel.setIconTextGap(10);
		
	}
	
	private void addListeners() {
		// Window events
		addWindowListener(this);
		
		// Calendar events
		calendarPane.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				/* 
				 * Update time line only if date exist. 
				 */
				Date dtNew = calendarPane.getDate();
				for(int i = 0; adtPresentDates != null && i < adtPresentDates.length; i++)
					if(theSameDay(adtPresentDates[i], dtNew)) {
						updateTimeline(dtNew);
						break;
					}
			}
		});
		// The timeline reports clicks to handleSelection, selectCamera and processChannelExceed.
		timelinePanel.addSelectionListener(this);
		
		// Item State Changed
		jcbShowSchedule.addItemListener(this);
		jcbShowEvents.addItemListener(this);
		jcbEnablePreview.addItemListener(this);
		
		// Date Spinner Changed
		jspDateStart.addChangeListener(this);
		jspTimeStart.addChangeListener(this);
		jspDateEnd.addChangeListener(this);
		jspTimeEnd.addChangeListener(this);
		
		// Buttons
		jbOK.addActionListener(this);
		jbCancel.addActionListener(this);
		jbRefresh.addActionListener(this);
		jbPrevious.addActionListener(this);
		jbNext.addActionListener(this);
		jbSetTime.addActionListener(this);
		jbMetadataSearch.addActionListener(this);
		
	}
	
	/**
	 * Rebuilds the timeline for one day. The kernel returns one CameraRecordInfo per camera,
	 * including events only while the events box is ticked. Names and the row-to-ID map are filled
	 * in that same order, and the current manual selection is then reapplied, so selection and
	 * range survive a change of day.
	 */
	private void updateTimeline(Date date) {
		// Get Camera Info from Kernel
		timelinePanel.setMaxSelectChannel(m_maxChannel);
		timelinePanel.setDate(date);
		CameraRecordInfo[] acri = idtsKernel.fillDayRecordInfo(date, jcbShowEvents.isSelected());
		String[] astrCameraName = new String[acri.length];
		
		// Allocated only once, so its length is the camera count of the first day loaded.
		if (abCameraSelected == null)
			abCameraSelected = new boolean[acri.length];
		
		timelinePanel.removeAllCamera();
		mapCameraID.clear();
		for (int i = 0; i < acri.length; i++) {
			astrCameraName[i] = idtsKernel.getCameraName(acri[i].getCameraID());
			mapCameraID.put(i, acri[i].getCameraID());
		}
		timelinePanel.addCameras(acri, astrCameraName);
		
		timelinePanel.manualSelect(abCameraSelected, dtManualStart, dtManualEnd);
		
	}
	
	private void setDateTimeSpinnerValue(Date dtStart, Date dtEnd) {
		// Without the flag, each of the four writes would fire stateChanged and merge a new start
		// with an old end, or the reverse.
		bIgnoreStateChange = true;
		
		jspDateStart.getModel().setValue(dtStart);
		jspTimeStart.getModel().setValue(dtStart);
		jspDateEnd.getModel().setValue(dtEnd);
		jspTimeEnd.getModel().setValue(dtEnd);
		
		bIgnoreStateChange = false;
		// Clearing this marks the range as set by code. ValidateSelection then neither revises nor
		// re-checks it until the user touches a spinner.
		lastModifiedSpinner = null;
	}
	
	/**
	 * Rebuilds the legend in the kernel's order, skipping types with no mapped label and stopping
	 * after four. For a list [BOOST, unmapped, RECORD_ONLY], BOOST takes slot 0 and RECORD_ONLY
	 * takes slot 1.
	 */
	private void updateScheduleTypeLabels() {
		CameraRecordInfo.ScheduleType[] aTypeList = idtsKernel.getSupportedScheduleTypeList();
		
		jpClipColorTable.removeAll();
		int addCount = 0;
		for (int i=0; i<aTypeList.length && addCount<4; i++) {
			if (mapScheduleColor.containsKey(aTypeList[i])) {
				jpClipColorTable.add(mapScheduleColor.get(aTypeList[i]), aposScheduleColor[addCount]);
				jpClipColorTable.add(mapScheduleText.get(aTypeList[i]), aposScheduleText[addCount]);
				addCount++;
			}
		}
	}
	
	/**
	 * Reloads kernel data and resets the view. The default instant is the last entry of the date
	 * list, or now when the list is null or empty. The manual range collapses to zero length at
	 * that instant, all cameras are deselected, and the playback arrays are resized to the camera
	 * count. Any exception is printed and the remaining steps are skipped, keeping those already
	 * done.
	 */
	public void updateData() {
		// Update today schedule info (camera/schedule/clip..., etc.)
		// Get Video Records
		
		try {
			idtsKernel.RefreshData();
			
			adtPresentDates = idtsKernel.getDateList();
			
			iCurrentPresentDate = 0;
			Date dtDefault = Calendar.getInstance().getTime();	// If no records, default date is TODAY
			if (adtPresentDates != null && adtPresentDates.length > 0) {
				// The index points at that last entry, so onPrevious steps back from it.
				iCurrentPresentDate = adtPresentDates.length - 1;
				dtDefault = adtPresentDates[adtPresentDates.length - 1];
			}
			
			// These are separate copies because ValidateSelection and handleSelection later change
			// them in place with setTime.
			dtManualStart = new Date(dtDefault.getTime());
			dtManualEnd = new Date(dtDefault.getTime());
			
			for (int i=0; abCameraSelected != null && i<abCameraSelected.length; i++) {
				abCameraSelected[i] = false;
			}
		
			// The timeline is redrawn here only when the calendar already holds exactly this
			// instant (equal to the millisecond) or there are no dates at all.
			if (dtDefault.equals(calendarPane.getDate()) || adtPresentDates == null || adtPresentDates != null && adtPresentDates.length == 0) {
				updateTimeline(dtDefault);
			}
			
			// Datetime picker
			calendarPane.setDate(dtDefault);
			
			// Both arrays get one slot per camera on the timeline, which the lines above have
			// filled, and every slot starts as the same default Date instance.
			dtPlaybackStart = new Date[timelinePanel.getCameraCount()];
			dtPlaybackEnd = new Date[timelinePanel.getCameraCount()];
			for (int i=0; i<timelinePanel.getCameraCount(); i++) {
				dtPlaybackStart[i] = dtDefault;
				dtPlaybackEnd[i] = dtDefault;
			}
			// The spinners are set through the helper, so the change is not counted as a user
			// edit.
			setDateTimeSpinnerValue(dtDefault, dtDefault);

			// Update schedule type color and label
			updateScheduleTypeLabels();
			
			// Update Table
			boolean bEventSupported = idtsKernel.IsEventSupported();
			
			// Without event support, the checkbox, the event table and its header are all hidden.
			jcbShowEvents.setVisible(bEventSupported);
			jtEventDisplay.setVisible(bEventSupported);
			jtEventDisplay.getTableHeader().setVisible(bEventSupported);
			
		} catch (Exception err) {
			System.out.println(err.getMessage());
		}
	}
	
	/* Merge date and time to one DateTime object
	 * @param dtDate(date):	one day with 00:00:00 time stamp
	 * @param dtTime(time):	one time of that day with date default to today
	 * @return				a datetime combined with param
	 */
	private Date mergeDateTime(Date dtDate, Date dtTime) {
		// Date fields come from dtDate and hour, minute and second from dtTime; milliseconds stay
		// those of dtDate. A date spinner at 00:00:00 on some day and a time spinner at 13:59:22
		// give 13:59:22 on that day.
		Calendar calendar = Calendar.getInstance();
		Calendar calendarTime = Calendar.getInstance();
		
		calendar.setTime(dtDate);
		calendarTime.setTime(dtTime);
		calendar.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calendarTime.get(Calendar.SECOND));
		return calendar.getTime();
	}
	
	/**
	 * Keeps only the m_record entries whose ID maps to preview_channel; the array is empty when
	 * m_record is null or nothing matches. The kernel then draws into previewImgBuffer and calls
	 * back updateImage and updateTime on this dialog.
	 */
	private void previewPeriod(int preview_channel, Date start, Date end) {
		List<NpSequencedRecord> preview_record_vector = new ArrayList<NpSequencedRecord>();
		
		if (m_record != null) {
			for (NpSequencedRecord record : m_record) {
				int channel_index = idtsKernel.NpIdToChannelIndex(record.m_id);
				if (channel_index == preview_channel) {
					preview_record_vector.add(record);
				}
			}
		}
		
		NpSequencedRecord preview_record_array[] = new NpSequencedRecord[preview_record_vector.size()];
		preview_record_vector.toArray(preview_record_array);
		idtsKernel.previewPeriod(preview_channel, preview_record_array, start, end, previewImgBuffer, this);
	}
	
	// implements interface ItemListener,Checkboxes, Radio buttons and Combobox
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only selection changes are handled.
		if (e.getStateChange() != ItemEvent.SELECTED && e.getStateChange() != ItemEvent.DESELECTED)
			return;
		
		if (e.getItemSelectable() == jcbShowSchedule) {
			timelinePanel.setVisibleScheduled(e.getStateChange() == ItemEvent.SELECTED);
			// The schedule layer and its legend appear and disappear together.
			jpClipColorTable.setVisible(e.getStateChange() == ItemEvent.SELECTED);
		} else if (e.getItemSelectable() == jcbShowEvents) {
			timelinePanel.setVisibleEvents(e.getStateChange() == ItemEvent.SELECTED);
			// Event data is loaded per day, so ticking the box refetches the calendar's current
			// day.
			updateTimeline(calendarPane.getDate());
		} else if (e.getItemSelectable() == jcbEnablePreview) {
			// Only the first selected camera is previewed, over the manual range. Every other case
			// stops the preview, hides the time and blanks the image, including ticking the box
			// while no records or selection exist.
			if(jcbEnablePreview.isSelected() && m_record != null && abCameraSelected != null) {
				for (int i=0; abCameraSelected != null && i<abCameraSelected.length; i++) {
					if (abCameraSelected[i]) {
						previewPeriod(i, dtManualStart, dtManualEnd);
						break;
					}
				}
			}
			else {
				idtsKernel.stopPreview();
				jlPresentTime.setVisible(false);
				previewImgBuffer.getGraphics().clearRect(0, 0, previewImgBuffer.getWidth(), previewImgBuffer.getHeight());
				jlPreview.repaint();
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Identity comparison works only because each button carries one of the constants above as
		// its command.
		if (e.getActionCommand() == ACTION_OK) {
			onOK();
		} else if (e.getActionCommand() == ACTION_CANCEL) {
			onCancel();
		} else if (e.getActionCommand() == ACTION_REFRESH) {
			onRefresh();
		} else if (e.getActionCommand() == ACTION_PREVIOUS) {
			onPrevious();
		} else if (e.getActionCommand() == ACTION_NEXT) {
			onNext();
		} else if (e.getActionCommand() == ACTION_SETTIME) {
			onSetTime();
		} else if (e.getActionCommand() == ACTION_METADATA_SEARCH) {
			OnBtnMetadataSearch();
		}
	}

	private void OnBtnMetadataSearch() {
		showMetadataSearchDialog();
		
	}
	
	/**
	 * Runs the modal metadata dialog, then reads its result from the metadata kernel. A null start
	 * or end means nothing was chosen, and the method returns. Otherwise each returned camera,
	 * used by centralID as a timeline row index, gets the search period, is marked selected, and
	 * triggers a record fetch and a preview. The kernel fields are then cleared so the next search
	 * starts empty.
	 */
	private void showMetadataSearchDialog()	{
		launchFakeDialog();
		
		// The first window from Window.getWindows() owns the dialog. resetDlgLocation centres it
		// before setVisible blocks until it closes.
		m_msd = new MetadataSearchDialog(JDialog.getWindows()[0], Resource.MapString("Metadata Search Dialog"), imtdKernel);
		resetDlgLocation(m_msd);
		m_msd.setVisible(true);
		
		if (imtdKernel.getStartDate() == null || imtdKernel.getEndDate() == null)
			return;
		
		// A new array starts all false, so earlier ticks are dropped when the timeline has gained
		// cameras.
		if(abCameraSelected.length < timelinePanel.getCameraCount()) {
			abCameraSelected = new boolean[timelinePanel.getCameraCount()];
		}
		setDateTimeSpinnerValue(imtdKernel.getStartDate(), imtdKernel.getEndDate());
		
		NpID[] npIDList = imtdKernel.getCameraIDList();
		for (int i=0; i<npIDList.length; i++) {
			dtPlaybackStart[npIDList[i].centralID] = imtdKernel.getStartDate();
			dtPlaybackEnd[npIDList[i].centralID] = imtdKernel.getEndDate();
			abCameraSelected[npIDList[i].centralID] = true;
			// Each pass fetches records for every camera selected so far, and m_record keeps only
			// the last pass's result.
			m_record = getSequencedRecord(abCameraSelected, imtdKernel.getStartDate(), imtdKernel.getEndDate());
			previewPeriod(npIDList[i].centralID, imtdKernel.getStartDate(), imtdKernel.getEndDate());
		}
		timelinePanel.manualSelect(abCameraSelected, imtdKernel.getStartDate(), imtdKernel.getEndDate());
		
		//reset MetadataSearchKernel.
		imtdKernel.setEndDate(null);
		imtdKernel.setStartDate(null);
		imtdKernel.setCameraIDList(null);
		
	}
		
	/**
	 * JOptionPane.createDialog returns a modal dialog that is already packed. Disposing it makes
	 * it non-displayable, which setUndecorated requires. setVisible(true) then blocks in a modal
	 * loop on a zero-size, undecorated window until the one-shot 50 ms timer disposes it.
	 */
	private void launchFakeDialog() {
		JOptionPane pane = new JOptionPane();
		final JDialog dialog = pane.createDialog("");
		dialog.dispose();
		Timer timer = new Timer(50, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		timer.setRepeats(false);
		timer.start();
		dialog.setSize(0, 0);
		dialog.setResizable(false);
		dialog.setUndecorated(true);
		dialog.setVisible(true);
	}
	
	
	private void onOK() {
		// When validation fails, the dialog stays open after its message. Otherwise the preview
		// stops before the kernel switches the playback session.
		if (ValidateSelection()) {
			// Trigger Kernel action: Change playback session and close dialog
			idtsKernel.stopPreview();
			idtsKernel.setPlaybackPeriod(abCameraSelected, dtPlaybackStart, dtPlaybackEnd, m_record);
			// 256 × 192 is the whole preview buffer.
			previewImgBuffer.getGraphics().clearRect(0, 0, 256, 192);
			setVisible(false);
		}
	}
	
	private void onCancel() {
		// Trigger Kernel action: close dialog
		idtsKernel.stopPreview();
		previewImgBuffer.getGraphics().clearRect(0, 0, 256, 192);
		setVisible(false);
	}
	
	/**
	 * Stops the preview and blanks it, clears the camera selection and the timeline zoom, then
	 * reloads everything through updateData.
	 */
	private void onRefresh() {
		// Refresh playback data in Kernel
		idtsKernel.stopPreview();
		jlPresentTime.setVisible(false);
		previewImgBuffer.getGraphics().clearRect(0, 0, previewImgBuffer.getWidth(), previewImgBuffer.getHeight());
		jlPreview.repaint();
		
		for (int i=0; abCameraSelected != null && i<abCameraSelected.length; i++) {
			abCameraSelected[i] = false;
		}
		timelinePanel.resetZoomLevel();
		updateData();
	}
	
	private void onPrevious() {
		// Switch to the previous date that has records
		iCurrentPresentDate = Math.max(0, iCurrentPresentDate - 1);
		try {
			if (adtPresentDates != null && adtPresentDates.length > 0)
				calendarPane.setDate(adtPresentDates[iCurrentPresentDate]);
		} catch(Exception e) {
			// Do nothing.
		}
	}
	
	private void onNext() {
		// Switch to the next date that has records
		if (adtPresentDates == null)
			return;
		// Clamped at the last index: with 5 dates, index 4 stays 4. An empty list gives min(-1, …)
		// = -1, and the length check below then skips setDate.
		iCurrentPresentDate = Math.min(adtPresentDates.length-1, iCurrentPresentDate + 1);
		try {
			if (adtPresentDates != null && adtPresentDates.length > 0)
				calendarPane.setDate(adtPresentDates[iCurrentPresentDate]);
		} catch(Exception e) {
			// Do nothing.
		}
	}
	
	private void onSetTime() {
		// If valid, prepare to playback selected periods.
		// Do NOT playback till user confirms
		if (ValidateSelection() && jcbEnablePreview.isSelected()) {
			for (int i=0; abCameraSelected != null && i<abCameraSelected.length; i++) {
				if (abCameraSelected[i]) {
					// Records are fetched for all selected cameras, but only the first selected
					// camera is previewed.
					m_record = getSequencedRecord(abCameraSelected, dtManualStart, dtManualEnd);
					previewPeriod(i, dtManualStart, dtManualEnd);
					break;
				}
			}
		}
	}
	
	/**
	 * To determine if selected date time range is valid
	 * @return					True if validate
	 */
	private boolean ValidateSelection() {
		// If none of Cameras is adopted, show message and return validation fail
		boolean bCameraSelected = false;
		// Any selected camera passes this check; a null array counts as none.
		for (int i=0; abCameraSelected != null && i<abCameraSelected.length; i++) {
			if (abCameraSelected[i]) {
				bCameraSelected = true;
				break;
			}
		}
		if (!bCameraSelected) {
			// Show message if no camera is selected.
			JOptionPane.showMessageDialog(this, Resource.MapString(STR_NO_CAMERA));
			return false;
		}
		
		// If no datetime changes, do NOT validate
		if (lastModifiedSpinner != null) {
			Date dtStart = mergeDateTime((Date) jspDateStart.getValue(), (Date) jspTimeStart.getValue());
			Date dtEnd = mergeDateTime((Date) jspDateEnd.getValue(), (Date) jspTimeEnd.getValue());
			
			// Validate time span limits
			if (dtEnd.getTime() - dtStart.getTime() > MAXIMUM_TIME_RANGE) {
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				String strTimeToReset;
				Date dtRevised;
				
				// Update new Start or End time
				if (lastModifiedSpinner == jspDateStart || lastModifiedSpinner == jspDateStart.getEditor() ||
					lastModifiedSpinner == jspTimeStart || lastModifiedSpinner == jspTimeStart.getEditor()) {
					dtEnd.setTime(dtStart.getTime() + MAXIMUM_TIME_RANGE);
					strTimeToReset = Resource.MapString("Ending time"); 
					dtRevised = dtEnd;
				} else {
					dtStart.setTime(dtEnd.getTime() - MAXIMUM_TIME_RANGE);
					strTimeToReset = Resource.MapString("Starting time");
					dtRevised = dtStart;
				}
				// The day count shown is 604,800,000 / 86,400,000 = 7.
				JOptionPane.showMessageDialog(this, String.format(Resource.MapString(STR_EXCEED_MAX_DURATION).replaceAll("/n", "\n"), MAXIMUM_TIME_RANGE / (24 * 60 * 60 * 1000), strTimeToReset, df.format(dtRevised)));
				// Must reset both start/end time to retain the datetime range.
				setDateTimeSpinnerValue(dtStart, dtEnd);
			}
			
			// Update array of Playback Date Time
			for (int i=0; i<dtPlaybackStart.length; i++)
				dtPlaybackStart[i] = dtStart;
			
			for (int i=0; i<dtPlaybackEnd.length; i++)
				dtPlaybackEnd[i] = dtEnd;
			
			// setTime updates the existing manual Date objects rather than replacing them.
			dtManualStart.setTime(dtStart.getTime());
			dtManualEnd.setTime(dtEnd.getTime());
			
			// Validate exist Records
			
			Date dtFirstAvailible = idtsKernel.hasRecordInPeriod(abCameraSelected, dtStart, dtEnd);
			if (dtFirstAvailible.after(dtEnd)) {
				JOptionPane.showMessageDialog(this, Resource.MapString(STR_NO_VIDEO));
				// Reset Timeline
				timelinePanel.manualSelect(abCameraSelected, dtManualStart, dtManualEnd);
				return false;
			} else {
				// When the first recording lies on another day, the calendar moves to that day.
				// Otherwise the timeline redraws the validated range in place.
				if (!theSameDay(dtFirstAvailible, calendarPane.getDate())) {
					try {
						calendarPane.setDate(dtFirstAvailible);
					} catch(Exception e) {
					}
					return true;
				}
				else {
					timelinePanel.manualSelect(abCameraSelected, dtManualStart, dtManualEnd);
					return true; 
				}
			}
		}
		
		return true;
	}
	
	
	@Override
	public void mouseClicked(MouseEvent e) {
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		// Only the four toolbar buttons register this listener; the class check still guards the
		// casts.
		if (JButton.class.isInstance(e.getComponent()))
			((JButton)e.getComponent()).setBorder(borderFlatButtonMouseOver);
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		if (JButton.class.isInstance(e.getComponent()))
			((JButton)e.getComponent()).setBorder(borderFlatButton);
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		if (JButton.class.isInstance(e.getComponent()))
			((JButton)e.getComponent()).setBorder(borderFlatButtonPressed);
	}
	
	/**
	 * On release the pointer is still over the button, so the raised hover bevel returns.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (JButton.class.isInstance(e.getComponent()))
			((JButton)e.getComponent()).setBorder(borderFlatButtonMouseOver);
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		// Each user edit recomputes the manual range from all four spinners and redraws the
		// timeline selection. It also records which spinner changed, so ValidateSelection knows
		// whether the start side or the end side was edited.
		if (!bIgnoreStateChange) {
			lastModifiedSpinner = e.getSource();
			
			// Update timeline
			dtManualStart = mergeDateTime((Date) jspDateStart.getValue(), (Date) jspTimeStart.getValue());
			dtManualEnd = mergeDateTime((Date) jspDateEnd.getValue(), (Date) jspTimeEnd.getValue());
			timelinePanel.manualSelect(abCameraSelected, dtManualStart, dtManualEnd);
		}
	}

	
	// Event Log Table's event handlers
	@Override
	public void editingCanceled(ChangeEvent e) {
		// Do nothing
	}
	
	@Override
	public void editingStopped(ChangeEvent e) {
		// Stops when no row is selected.
		if (jtEventDisplay.getSelectedRow() < 0 || jtEventDisplay.getSelectedRow() >= jtEventDisplay.getRowCount())
			return;

		// Uses the model index because of the row sorter; column 3 of the model holds the row's
		// EventType.
		int iSelectionRowIndex = jtEventDisplay.convertRowIndexToModel(jtEventDisplay.getSelectedRow());
		CameraRecordInfo.EventType eventType = (CameraRecordInfo.EventType) jtEventDisplay.getModel().getValueAt(iSelectionRowIndex, 3);
		
		if (ArrowCheckEditor.class.isInstance(e.getSource())) {
			TableColumn CheckBoxColumn = jtEventDisplay.getColumnModel().getColumn(jtEventDisplay.convertColumnIndexToView(0));
			// The new value is read from the column's editor, which holds it when editing stops.
			boolean enabled = (Boolean)CheckBoxColumn.getCellEditor().getCellEditorValue();
			timelinePanel.setEventEnabled(eventType, enabled);

			timelinePanel.repaint();
		}
		else if (ColorEditor.class.isInstance(e.getSource())) {
			TableColumn ColorColumn = jtEventDisplay.getColumnModel().getColumn(jtEventDisplay.convertColumnIndexToView(1));
			Color color = (Color)ColorColumn.getCellEditor().getCellEditorValue();
			timelinePanel.setEventColor(eventType, color);

			timelinePanel.repaint();
		}
	}
	
	// Window events
	@Override
	public void windowActivated(WindowEvent arg0) {
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
		// Closing from the window frame stops and blanks the preview like Cancel; HIDE_ON_CLOSE
		// then only hides the dialog, so it can be shown again.
		idtsKernel.stopPreview();
		previewImgBuffer.getGraphics().clearRect(0, 0, 256, 192);

	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
	}

	@Override
	public void windowOpened(WindowEvent arg0) {
	}
	
	/**
	 * Returns names in the kernel's camera order for that day, the same order as the
	 * fillDayRecordInfo rows, so index i matches timeline row i.
	 */
	private String[] getCameraName(Date date) {
		CameraRecordInfo[] info = idtsKernel.fillDayRecordInfo(date, jcbShowEvents.isSelected());
		String camera_name[] = new String[info.length];
		
		for (int i = 0; i < info.length; ++i) {
			camera_name [i] = idtsKernel.getCameraName(info[i].getCameraID());
		}
		
		return camera_name;
	}

	/**
	 * Writes the union of the selected periods into the two Dates passed in; they stay untouched
	 * when nothing is selected. Example: row 0 at 10:00–11:00 and row 2 at 09:30–10:30 give
	 * 09:30–11:00.
	 */
	private void getUnionTimeInterval(boolean is_select[], Date select_start[], Date select_end[], Date union_start, Date union_end) {
		boolean is_first_set = true;
		
		for (int i = 0; i < is_select.length; ++i) {
			if (is_select[i]) {
				if (is_first_set) {
					union_start.setTime(select_start[i].getTime());
					union_end.setTime(select_end[i].getTime());
					is_first_set = false;
				} else {
					if (select_start[i].before(union_start)) {
						union_start.setTime(select_start[i].getTime());
					}
					
					if (select_end[i].after(union_end)) {
						union_end.setTime(select_end[i].getTime());
					}
				}			
			}
		}
	}

	/**
	 * Looks up records for the selected rows of the calendar's day, groups them by channel, and
	 * lets the user choose among overlapping ones. is_selected needs at least one entry per camera
	 * of that day, and NpIdToChannelIndex must return a row within that count.
	 */
	private NpSequencedRecord[] getSequencedRecord(boolean[] is_selected, Date start, Date end) {
		CameraRecordInfo[] info = idtsKernel.fillDayRecordInfo(calendarPane.getDate(), jcbShowEvents.isSelected());

		List<Integer> camera_id_vector = new ArrayList<Integer>();
		
		for (int i = 0; i < info.length; ++i) {
  			if (is_selected[i]) {
  				camera_id_vector.add(info[i].getCameraID());
  			}
		}
	  		
		int camera_id[] = new int[camera_id_vector.size()];
		
		for (int i = 0; i < camera_id.length; ++i) {
			camera_id[i] = camera_id_vector.get(i);
		}
		
		List<NpSequencedRecord> sequenced_record_vector = new ArrayList<NpSequencedRecord>();
		
		// The kernel fills sequenced_record_vector with the records of the given camera IDs
		// between start and end.
		idtsKernel.getSequencedRecord(start, end, camera_id, sequenced_record_vector);
		
		List<List<NpSequencedRecord>> channel_sequenced_record = new ArrayList<List<NpSequencedRecord>>();
		
		for (int i = 0; i < info.length; ++i) {
			channel_sequenced_record.add(new ArrayList<NpSequencedRecord>());
		}

		for (NpSequencedRecord record : sequenced_record_vector) {
			int channel_index = idtsKernel.NpIdToChannelIndex(record.m_id);

			// Records whose channel is not selected are dropped.
			if (is_selected[channel_index]) {
				channel_sequenced_record.get(channel_index).add(record);
			}
		}

		RecordSelectDialog dialog= new RecordSelectDialog(JDialog.getWindows()[0]);
		resetDlgLocation(dialog);
		String camera_name[] = getCameraName(calendarPane.getDate());

		boolean is_overlap_exist = false;
		
		// Channels with more than one record overlap and let the user pick
		for (int i = 0; i < info.length; ++i) {
			List<NpSequencedRecord> channel = channel_sequenced_record.get(i);
			if (channel.size() > 1) {
				dialog.addCameraRecord(camera_name[i], channel);
				is_overlap_exist = true;
			}
		}
		
		List<NpSequencedRecord> output_record_vector = new ArrayList<NpSequencedRecord>();
		
		// The result holds only what the dialog returns. With no overlap, or if the dialog is not
		// confirmed, it is an empty array.
		if (is_overlap_exist) {
			if (dialog.showDialoag() == RecordSelectStatus.CONFIRM) {
				output_record_vector = dialog.getSelectRecord();
			}
		}
		
		NpSequencedRecord[] output_record_array = new NpSequencedRecord[output_record_vector.size()];
		output_record_vector.toArray(output_record_array);
		return output_record_array;
	}

	@Override
	public void handleSelection(boolean[] abSelected, Date[] adtStart, Date[] adtEnd) {
		Date union_start = new Date();
		Date union_end = new Date();
		getUnionTimeInterval(abSelected, adtStart, adtEnd, union_start, union_end);
		m_record = getSequencedRecord(abSelected, union_start, union_end);
		dtPlaybackStart = adtStart.clone();
		dtPlaybackEnd = adtEnd.clone();
		abCameraSelected =  Arrays.copyOf(abSelected, abSelected.length);
		
		// The manual range, the spinners and the preview follow the first selected camera.
		for(int i = 0; i < timelinePanel.getCameraCount(); i++) {
			if (abSelected[i]) {
				// setTime keeps the manual Date objects, so no other holder loses them.
				dtManualStart.setTime(adtStart[i].getTime());
				dtManualEnd.setTime(adtEnd[i].getTime());
				if (jcbEnablePreview.isSelected())
					previewPeriod(i, adtStart[i], adtEnd[i]);
				setDateTimeSpinnerValue(adtStart[i], adtEnd[i]);
				break;
			}
		}
	}
	
	@Override
	public void processChannelExceed() {
		// Shown when the timeline refuses a selection beyond the channel limit.
		JOptionPane.showMessageDialog(this, Resource.MapString(STR_EXCEED_MAX_CHANNEL));
	}
	
	@Override
	public void selectCamera(int channel_index) {

		// Out-of-range rows are ignored.
		if (channel_index < 0 || channel_index >= abCameraSelected.length) {
			return;
		}
		
		int iSelectionCount = 0;
		
		for (int i=0; i<abCameraSelected.length; i++) {
			if (abCameraSelected[i])
				iSelectionCount++;
		}
		
		// With m_maxChannel 4: three selected plus a new one is accepted; four selected plus a new
		// one is ignored. Deselecting is always allowed.
		if (iSelectionCount >= m_maxChannel && !abCameraSelected[channel_index])
			return; // Exceed Max Channels
		
		if (!abCameraSelected[channel_index]) { 
			boolean selected_only[] = new boolean[abCameraSelected.length];
			
			selected_only[channel_index] = true;
			
			// Append the records of the newly selected channel
			NpSequencedRecord[] selected_record = getSequencedRecord(selected_only, dtManualStart, dtManualEnd);
			int old_record_length = m_record != null ? m_record.length : 0;
			int selected_record_length = selected_record != null ? selected_record.length : 0;
			
			NpSequencedRecord[] new_record = new NpSequencedRecord[old_record_length + selected_record_length];
			if (m_record != null)
				System.arraycopy(m_record, 0, new_record, 0, old_record_length);
			if (selected_record != null)
				System.arraycopy(selected_record, 0, new_record, old_record_length, selected_record_length);
			m_record = new_record;
		}
		
		// The toggle is applied after the record fetch, then redrawn on the timeline with the
		// manual range.
		abCameraSelected[channel_index] = !abCameraSelected[channel_index];
		timelinePanel.manualSelect(abCameraSelected, dtManualStart, dtManualEnd);
	}
	
	@Override
	public void updateImage() {
		// The kernel has drawn a new frame into previewImgBuffer; repainting shows it.
		jlPreview.repaint();
	}
	
	@Override
	public void updateTime(Date dtTime) {
		// Shows the time of the frame currently previewed.
		DateFormat df = new SimpleDateFormat("HH:mm:ss");
		jlPresentTime.setVisible(true);
		jlPresentTime.setText(df.format(dtTime));
		jlPresentTime.repaint();
	}
	
	/**
	 * Swapping the kernel reloads all data through updateData.
	 */
	public void setKernel(IDateTimeSearcher idts) {
		idtsKernel = idts;
		
		// Need to update data, otherwise data is not shown.
		updateData();
	}
	
	public IDateTimeSearcher getKernel() {
		return idtsKernel;
	}

	/**
	 * Centres dlg on the screen containing a reference point: this dialog's top-left plus half the
	 * first window's size. With no matching screen it goes to (0, 0). Example: a screen at x =
	 * 1920, 1920 wide, and an 800 px wide dialog give x = 1920 + 960 − 400 = 2480.
	 */
	private void resetDlgLocation(JDialog dlg) {
		int x = 0, y = 0;
		
		Point w_pt = getLocationOnScreen();
		
		w_pt.x += JDialog.getWindows()[0].getWidth() / 2;
		w_pt.y += JDialog.getWindows()[0].getHeight() / 2;
		
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    	GraphicsDevice device[] = env.getScreenDevices();

    	// Center the dialog on the screen containing this dialog's reference point
    	for (GraphicsDevice dev : device) {
    		Rectangle bounds = dev.getDefaultConfiguration().getBounds();

    		if (w_pt.x >= bounds.x && w_pt.y >= bounds.y
    				&& w_pt.x < bounds.x + bounds.width && w_pt.y < bounds.y + bounds.height) {
    			int screen_width = dev.getDisplayMode().getWidth();
    			int screen_height = dev.getDisplayMode().getHeight();
    			x = bounds.x + screen_width / 2 - dlg.getWidth() / 2;
    			y = bounds.y + screen_height / 2 - dlg.getHeight() / 2;
    		}
    	}
		dlg.setLocation(x, y);
	}
	
	/**
	 * Check box with a 19 px strip on its left that shows a row-selection arrow. The check box
	 * itself is drawn to the right of the strip.
	 */
	private static class ArrowCheckBox extends JCheckBox {
		private static final int ARROW_WIDTH = 19;
		
		private final Icon iconNone  = new ImageIcon(getResource("none.png"));
		private final Icon iconArrow = new ImageIcon(getResource("indicator.png"));
		
		private Icon icon = iconNone;
		
		public ArrowCheckBox() {
			icon = iconNone;
			setOpaque(true);
			setBorderPainted(true);
			setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		// Ignore presses on the arrow area
		@Override
		public void processMouseEvent(MouseEvent e) {
			// Presses at x ≤ 19 are dropped, so clicking the arrow strip does not toggle the box;
			// every other event passes through.
			if (e.getPoint().x > ARROW_WIDTH || e.getID() != MouseEvent.MOUSE_PRESSED)
				super.processMouseEvent(e);
		}
		
		// Paint Left arrow for current selected row
		@Override
		public void paint(Graphics g) {
			// Paints the strip first, then the arrow icon or the blank icon 3 px in.
			g.setColor(veryLightGray);
			g.fillRect(0, 0, ARROW_WIDTH, getHeight());
			icon.paintIcon(this, g, 3, 3);
			
			// The check box is painted shifted past the strip and one spacer pixel, and narrowed
			// by the same 20 pixels through its insets and border, as a size set here would
			// repaint it again.
			g.translate(ARROW_WIDTH+1, 0);
			super.paint(g);
		}
		
		@Override
		public Insets getInsets() {
			Insets insets = super.getInsets();
			// Adding 20 px on the right offsets the 20 px shift in paint, so the centred box lands
			// in the area right of the strip. Example: in a 45 px cell the strip covers 0–18 and
			// the border spans 25 px starting at 20.
			insets.right += ARROW_WIDTH+1;
			return insets;
		}
		
		@Override
		protected void paintBorder(Graphics g) {
			if (getBorder() != null)
				getBorder().paintBorder(this, g, 0, 0, getWidth()-ARROW_WIDTH-1, getHeight());
		}
		
		public void setArrowVisible(boolean bVisible) {
			icon = (bVisible? iconArrow: iconNone);
		}
	}
	
	/**
	 * Uses two separate check boxes: acpView stamps cells and acpEdit edits. Borders are created
	 * lazily from the first table's colours. Any toggle of acpEdit stops editing at once, so one
	 * click commits.
	 */
	private static class ArrowCheckEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ItemListener {
		
		private ArrowCheckBox acpView, acpEdit;
		private Border
			focusBorder = null,
			defaultBorder = null,
			selectedBorder = null;
		
		public ArrowCheckEditor() {
			acpView = new ArrowCheckBox();
			
			acpEdit = new ArrowCheckBox();
			acpEdit.setSelected(true);
			acpEdit.addItemListener(this);
		}
		
		@Override
		public Object getCellEditorValue() {
			return acpEdit.isSelected();
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			if (Boolean.class.isInstance(value)) {
				if (focusBorder == null)
					focusBorder = BorderFactory.createLineBorder(table.getSelectionBackground().darker(), GaldaBex.iDefaultBorderWidth);
				
				acpEdit.setBackground(table.getSelectionBackground());
				acpEdit.setBorder(focusBorder);
				acpEdit.setArrowVisible(true);
				
				// The listener is detached while the cell's value is loaded, so that load does not
				// stop editing.
				acpEdit.removeItemListener(this);
				acpEdit.setSelected((Boolean)value);
				acpEdit.addItemListener(this);
				
				return acpEdit;
			}
			
			return null;
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (Boolean.class.isInstance(value)) {
				if (focusBorder == null)
					focusBorder = BorderFactory.createLineBorder(table.getSelectionBackground().darker(), GaldaBex.iDefaultBorderWidth);
				if (defaultBorder == null)
					defaultBorder = BorderFactory.createLineBorder(table.getBackground(), GaldaBex.iDefaultBorderWidth);
				if (selectedBorder == null)
					selectedBorder = BorderFactory.createLineBorder(table.getSelectionBackground(), GaldaBex.iDefaultBorderWidth);
				
				// Selected rows show the arrow and the selection colour; the focused cell gets the
				// darker border.
				acpView.setBackground(isSelected? table.getSelectionBackground(): table.getBackground());
				acpView.setBorder(hasFocus? focusBorder: (isSelected? selectedBorder: defaultBorder));
				acpView.setArrowVisible(isSelected);
				
				acpView.setSelected((Boolean)value);
				
				return acpView;
			}
			return null;
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			fireEditingStopped();
		}
		
	}
	
	// For render table column to null
	private static class NullCellRenderer implements TableCellRenderer {

		/**
		 * Returning no component lets the hidden EventType column paint nothing.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable arg0, Object arg1, boolean arg2, boolean arg3, int arg4, int arg5) {
			return null;
		}
		
	}
	
	/**
	 * Colour-cell editor and renderer. All its components are static, so every instance shares one
	 * combo box and one pair of labels. Items 0–6 are preset colours and the last item opens a
	 * colour chooser.
	 */
	private static class ColorEditor extends DefaultCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

		private static ColorLabel clView = null, clEdit = null;
		private static JComboBox jcb = null;
		private static final JLabel jlMoreColor;
		private static final Color[] DefaultColors;
		private static final ColorLabel[] DefaultColorLabels;
		private Border
			focusBorder = null,
			defaultBorder = null,
			selectedBorder = null;
		
		static {
			// Eight items: entries 0–6 are shown as swatches, and entry 7 (black) is shown as the
			// "Other" label.
			DefaultColors = new Color[] {
				new Color(0xAA3333), new Color(0x33AA33), new Color(0x33AAAA), new Color(0xAAAA33),
				new Color(0x3333AA), new Color(0xAA33AA), new Color(0xAAAAAA), Color.black
			};

			// Non-standard color
			jlMoreColor = new JLabel("Other");
			jlMoreColor.setHorizontalAlignment(SwingConstants.CENTER);
			jlMoreColor.setPreferredSize(new Dimension(60, 18));
			jlMoreColor.setOpaque(true);
			
			DefaultColorLabels = new ColorLabel[7];
			
			for (int i=0; i<7; i++) {
				DefaultColorLabels[i] = new ColorLabel(DefaultColors[i]);
				DefaultColorLabels[i].setMargin(new Insets(7,5,7,5));
				DefaultColorLabels[i].setPreferredSize(new Dimension(60,18));
				DefaultColorLabels[i].setOpaque(true);
			}
			
			clView = new ColorLabel();
			clView.setMargin(new Insets(6,5,7,5));
			clView.setPreferredSize(new Dimension(65, 18));
			clView.setOpaque(true);
			
			clEdit = new ColorLabel();			// for the JComboBox in current cell
			clEdit.setMargin(new Insets(3,5,3,0));
			clEdit.setOpaque(true);
			
			jcb = new JComboBox(DefaultColors);
			jcb.setSelectedIndex(-1);
			jcb.setMaximumRowCount(8);
			jcb.setRenderer(new ListCellRenderer() {
				
				@Override
				public Component getListCellRendererComponent(JList jlist, Object value, int index, boolean isSelected, boolean cellFocused) {
					// Index −1 is the combo's closed display, shown as clEdit holding the cell's
					// current colour.
					if (index < 0) {
						return clEdit;
					} else {
						JComponent renderer = jlMoreColor;
						if (index >= 0 && index < jcb.getItemCount()-1)
							renderer = DefaultColorLabels[index];
						
						renderer.setBorder(isSelected? borderDefaultLineBorder: null);
						renderer.setBackground(isSelected? jlist.getSelectionBackground(): jlist.getBackground());
						return renderer;
					}
				}
				
			});
		}
		
		/**
		 * Each instance adds itself to the shared combo; finalize removes it.
		 */
		public ColorEditor() {
			super(jcb);
			jcb.addActionListener(this);
		}
		
		@Override
		protected void finalize() throws Throwable {
			jcb.removeActionListener(this);
			super.finalize();
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (Color.class.isInstance(value)) {
				if (focusBorder == null)
					focusBorder = BorderFactory.createLineBorder(table.getSelectionBackground().darker(), GaldaBex.iDefaultBorderWidth);
				if (defaultBorder == null)
					defaultBorder = BorderFactory.createLineBorder(table.getBackground(), GaldaBex.iDefaultBorderWidth);
				if (selectedBorder == null)
					selectedBorder = BorderFactory.createLineBorder(table.getSelectionBackground(), GaldaBex.iDefaultBorderWidth);
				
				clView.setBackground(isSelected? table.getSelectionBackground(): table.getBackground());
				clView.setBorder(hasFocus? focusBorder: (isSelected? selectedBorder: defaultBorder));
				clView.setColor((Color)value);
				return clView;
			}
			
			return null;
		}
		
		@Override
		public Object getCellEditorValue() {
			// clEdit holds the chosen colour before fireEditingStopped, so listeners read the new
			// value here.
			return clEdit.getColor();
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			if (Color.class.isInstance(value)) {
				clEdit.setColor((Color)value);
				jcb.setSelectedIndex(-1);	// So ActionListener will be called
				// The cell value is also handed to DefaultCellEditor's delegate.
				delegate.setValue(value);
				return jcb;
			}
			
			return null;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			int selectedIndex = jcb.getSelectedIndex();
			
			// The last item opens the colour chooser. A cancelled chooser (null) keeps the old
			// colour and does not stop editing; the popup closes either way.
			if (selectedIndex == jcb.getItemCount()-1) {
				// Setup custom color
				Color newColor = JColorChooser.showDialog(clEdit, "", clEdit.getColor());
				
				if (newColor != null) {
					clEdit.setColor(newColor);
					fireEditingStopped();
				}
				
				jcb.setPopupVisible(false);
			} else if (selectedIndex >= 0 && selectedIndex < jcb.getItemCount()-1) {
				// Directly update color
				clEdit.setColor(DefaultColors[selectedIndex]);
				fireEditingStopped();
			}
		}
		
	}
	
	// Marks dates that have recordings
	private class GotClipPolicy implements HolidayPolicy {

		/**
		 * As an inner class it reads the dialog's current adtPresentDates on every call. A day
		 * matches by year and day-of-year; a null list marks nothing.
		 */
		@Override
		public boolean isHolliday(Object source, Calendar date) {
			Calendar calendar = Calendar.getInstance();
			
			if(adtPresentDates != null) {
				for(int i = 0; i < adtPresentDates.length; i++) {
					calendar.setTime(adtPresentDates[i]);
					if((calendar.get(Calendar.YEAR) == date.get(Calendar.YEAR)) && calendar.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
						return true; 
					
				}
			
				return false;
			} else
				return false;
		}

		@Override
		public boolean isWeekend(Object source, Calendar date) {
			// Weekends are never highlighted.
			return false;
		}

		@Override
		public void addVetoPolicyListener(PolicyListener listener) {
		}

		@Override
		public void removeVetoPolicyListener(PolicyListener listener) {
		}

		@Override
		public String getHollidayName(Object source, Calendar date) {
			return null;
		}

		// Not in Microba 0.4.4's HolidayPolicy, so nothing calls it there.
		public boolean isSpecialDate(Object source, Calendar date) {
			// True only when date falls on today's year, month and day.
			Calendar today = Calendar.getInstance();
			
			if((date.get(Calendar.YEAR) == today.get(Calendar.YEAR)) &&
					(date.get(Calendar.MONTH) == today.get(Calendar.MONTH)) &&
					(date.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)))
						return true; 
			
			return false;
		}
		
	}
}
