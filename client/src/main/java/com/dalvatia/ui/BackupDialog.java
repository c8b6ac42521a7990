/*
 * Builds a modal dialog where the user picks a backup period, up to 64 cameras, a target directory
 * and log options, then pushes those choices into an IBackupManager. Building the controls reads
 * the manager's server type, channel count, start and end times, duration limit and per-camera
 * selection, so the manager must be ready before the dialog is constructed. Two change listeners
 * keep the start and end spinners within the manager's maximum number of days, and each one mutes
 * the other while it rewrites the opposite end. The Calculate Size and OK buttons both call
 * UpdateParameters to copy the controls into the manager before asking it for the total size. OK
 * then checks the cameras, directory and size, and only when all pass does it set isConfirmed and
 * hide the dialog.
 */
package com.dalvatia.ui;

import com.dalvatia.backup.IBackupManager;

import galdabex.res.Resource;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A caller constructs the dialog with a manager, shows it, and reads isConfirmed after setVisible
 * returns. When it is true, the manager already holds every setting written by UpdateParameters.
 */
public class BackupDialog extends JDialog implements WindowListener {
	// ui components
	public static final int         DEFAULT_WIDTH = 610;     // default backup dialog width
	public static final int         DEFAULT_HEIGHT = 620;   // default backup dialog height
        /**
         * onOK refuses an empty directory field, or one longer than 200 characters, before running
         * any File checks.
         */
        public static final int         MAX_FOLDER_LEN = 200;  // max folder path string length
        public static final int         MAX_PATH = 260;   // max Windows path length
	/**
	 * Compared against the queried size in kilobytes. onOK divides the byte count by 1024, so
	 * exactly 102400000 KB is still accepted and the next kilobyte above that is refused.
	 */
	public static final int         BACKUP_MAX_FILE_SIZE = 102400000; // 100GB
        
	/**
	 * Shown by both onCalTotalSize and onOK when the manager's start time lies after its end time.
	 */
	private static final String     STR_NO_ENOUGH_SPACE = "Disc free space is not enough!";
	/**
	 * Used when the size query returns zero or less in onCalTotalSize, or less than zero in onOK.
	 */
	private static final String     STR_QUERY_SIZE_FAILED = "Failed to retrieve the file size.";
	private static final String     STR_NO_CAMERA = "No camera is selected";
	private static final String     STR_INVALID_DIR = "Invalid backup directory. Please input again.";
	private static final String     STR_EXCEED_MAX_BACKUP_SIZE = "You have exceeded maximum file size of 100GB.  Please narrow down your interval on time and date and try again";
	
        private GroupLayout                 jGroupLayoutBackup;
	/**
	 * Date spinners show yyyy/MM/dd and time spinners show HH:mm:ss. Each date and time pair is
	 * always read together through mergeDateTime, never alone.
	 */
	private JSpinner                    jspDateStart;
	private JSpinner                    jspTimeStart;
	private JSpinner                    jspDateEnd;
	private JSpinner                    jspTimeEnd;

	private JTabbedPane                 jTabbedPaneCamera;
	/**
	 * Holds exactly 64 boxes in camera order. Index i is labelled i+1, and that zero-based index
	 * is the value placed in the array passed to SetSelectedCamera.
	 */
	private Vector<JCheckBox>           m_CameraCheckboxList;
	private JButton                     jButtonCalSpace;
	private JButton                     jButtonSelectAll;
	private JButton                     jButtonDeselectAll;

	private JTextField                  jFieldURL;
	private JButton                     jButtonURL;

	private JCheckBox                   jCheckBoxBackupEventLog;
	private JCheckBox                   jCheckBoxBackupSystemLog;
        private JCheckBox                   jCheckBoxBackupCounterLog;
	private JCheckBox                   jCheckBoxBackupMetadataTransaction;

	private JButton                     jButtonOK;
	private JButton                     jButtonCancel;

	private JFileChooser                jFileChooserBackupDir;
	private SpinnerDateModel            jsdmDateEnd;
	private SpinnerDateModel            jsdmTimeEnd;
	private SpinnerDateModel            jsdmDateStart;
	private SpinnerDateModel            jsdmTimeStart;

	/**
	 * Kept as fields so each listener can detach and reattach the other while it rewrites the
	 * opposite pair of spinners.
	 */
	private ChangeListener              startTimeSpinnerlistener;
	private ChangeListener              endTimeSpinnerlistener;


	// backup manager
	private IBackupManager         m_backupmgr;

       
	/**
	 * Starts false and becomes true only at the end of onOK, after every check passes. Cancel and
	 * the window close button leave it unchanged.
	 */
	public boolean                isConfirmed;
        
	/**
	 * The manager is stored before initUIComponents runs, because building the controls reads from
	 * it. Application modality makes setVisible(true) block the caller until onOK or onCancel
	 * hides the dialog.
	 */
	public BackupDialog( Window parent, String title,
                             IBackupManager backupmgr)
	{
            super(parent, title);
            m_backupmgr = backupmgr;
            isConfirmed = false;

            setMinimumSize(new Dimension( DEFAULT_WIDTH, DEFAULT_HEIGHT));
            setPreferredSize(getSize());

            initUIComponents();
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

            pack();
 	}

	/**
	 * Builds the four titled panels and wires their listeners, then stacks the panels with OK and
	 * Cancel in a GroupLayout on the content pane. Inside each panel, SpringLayout with fixed
	 * constraints from getSpringBounds places components at pixel positions.
	 */
	private void initUIComponents() {
            // ui components: initialize
            JLabel                    jlStartTime;
            JLabel					  jlEndTime;
            JPanel					  jpDateTimeRange;

            JPanel					  jpCameraSelection;
            JPanel                    jPanelCamera1;
            JPanel                    jPanelCamera2;
            JPanel                    jPanelCamera3;
            JPanel                    jPanelCamera4;
            GroupLayout               jPanelCamera1Layout;
            GroupLayout               jPanelCamera2Layout;
            GroupLayout               jPanelCamera3Layout;
            GroupLayout               jPanelCamera4Layout;

            GroupLayout.ParallelGroup hCamera1Group, vCamera1Group;
            GroupLayout.ParallelGroup hCamera2Group, vCamera2Group;
            GroupLayout.ParallelGroup hCamera3Group, vCamera3Group;
            GroupLayout.ParallelGroup hCamera4Group, vCamera4Group;

            JPanel					  jpMedia;
            JPanel					  jpOption;

            // Server type decides whether tabs 17–64 and the system and counter log boxes are
            // usable. Channel count decides which unselected cameras can be ticked.
            int servertype = m_backupmgr.GetServerType();
            int ch_number = m_backupmgr.GetMaxChannelNum();

            // ui components: start time
            jlStartTime = new JLabel(Resource.MapString("Start Time:"));

            // Each date and time spinner has its own model, seeded with the same instant from the
            // manager. Later only the date part of one and the time part of the other are used.
            jsdmDateStart = new SpinnerDateModel();
            jsdmDateStart.setValue(m_backupmgr.GetStartTime());
            jspDateStart = new JSpinner(jsdmDateStart);
            JSpinner.DateEditor jspdeDateStart = new JSpinner.DateEditor(jspDateStart,"yyyy/MM/dd");
            jspDateStart.setEditor(jspdeDateStart);

            jsdmTimeStart = new SpinnerDateModel();
            jsdmTimeStart.setValue(m_backupmgr.GetStartTime());
            jspTimeStart = new JSpinner(jsdmTimeStart);
            JSpinner.DateEditor jspdeTimeStart = new JSpinner.DateEditor(jspTimeStart,"HH:mm:ss");
            jspTimeStart.setEditor(jspdeTimeStart);

            // ui components: end time
            jlEndTime = new JLabel(Resource.MapString("End Time:"));

            jsdmDateEnd = new SpinnerDateModel();
            jsdmDateEnd.setValue(m_backupmgr.GetEndTime());
            jspDateEnd = new JSpinner(jsdmDateEnd);
            JSpinner.DateEditor jspdeDateEnd = new JSpinner.DateEditor(jspDateEnd,"yyyy/MM/dd");
            jspDateEnd.setEditor(jspdeDateEnd);

            jsdmTimeEnd = new SpinnerDateModel();
            jsdmTimeEnd.setValue(m_backupmgr.GetEndTime());
            jspTimeEnd = new JSpinner(jsdmTimeEnd);
            JSpinner.DateEditor jspdeTimeEnd = new JSpinner.DateEditor(jspTimeEnd,"HH:mm:ss");
            jspTimeEnd.setEditor(jspdeTimeEnd);

            // ui components: date and time range
            jpDateTimeRange = new JPanel();
            jpDateTimeRange.setLayout(new SpringLayout());
            jpDateTimeRange.setBorder(BorderFactory.createTitledBorder(Resource.MapString("Date Time Period")));
            jpDateTimeRange.add(jlStartTime, getSpringBounds(5,0,150,26));
            jpDateTimeRange.add(jspDateStart, getSpringBounds(280,0,128,26));
            jpDateTimeRange.add(jspTimeStart, getSpringBounds(410,0,108,26));
            jpDateTimeRange.add(jlEndTime, getSpringBounds(5,30,150,26));
            jpDateTimeRange.add(jspDateEnd, getSpringBounds(280,30,128,26));
            jpDateTimeRange.add(jspTimeEnd, getSpringBounds(410,30,108,26));

            // The manager returns the limit through an out-parameter. It must store a value, since
            // get() is unboxed into an int and a null would throw NullPointerException.
            AtomicReference<Integer> durationDay = new AtomicReference<>();
            m_backupmgr.GetMaxDurationDay(durationDay);
            int maxDurationDay = durationDay.get();

            // Runs when either start spinner changes. The range passes if start is not after end
            // and the gap in whole seconds is within the limit; for example, a 7-day limit allows
            // up to 604800 seconds. Otherwise end is set to start plus the limit in days, the
            // manager receives both times, and the end spinners are refilled.
            startTimeSpinnerlistener = new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {

                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date dtStart = mergeDateTime((Date)jspDateStart.getValue(), (Date)jspTimeStart.getValue());
                    Date dtEnd = mergeDateTime((Date)jspDateEnd.getValue(), (Date)jspTimeEnd.getValue());
                    if(IsValidTime(dtStart, dtEnd)){
                        // Dividing each millisecond value by 1000 before subtracting compares
                        // whole seconds. The right-hand product is computed in int arithmetic.
                        if(((dtEnd.getTime()/1000)-(dtStart.getTime()/1000)) <= (maxDurationDay * 24 * 60 * 60))
                            return;
                    } 

                    Calendar calendar = Calendar.getInstance();	
                    calendar.setTime(dtStart);
                    calendar.add(Calendar.DAY_OF_YEAR, maxDurationDay);
                    // The manager's times are written first, so GetEndTime then returns the
                    // revised value used both to refill the end spinners and in the message.
                    m_backupmgr.SetEndTime(calendar.getTime());
                    m_backupmgr.SetStartTime(dtStart);

                    // Setting the end models fires the end spinners' listeners. Removing them
                    // first stops endTimeSpinnerlistener from checking again and moving the start
                    // while this correction is in progress.
                    jspDateEnd.removeChangeListener(endTimeSpinnerlistener);
                    jspTimeEnd.removeChangeListener(endTimeSpinnerlistener);
                    jsdmDateEnd.setValue(m_backupmgr.GetEndTime());
                    jsdmTimeEnd.setValue(m_backupmgr.GetEndTime());

                    String errorString = "Maximum video length you can view is " + maxDurationDay + " days"
                                                            + "\n" + "End time is revised to " + dateFormat.format(m_backupmgr.GetEndTime()) + ".";
                    // The message box is modal, so the end listeners are added back only after the
                    // user dismisses it.
                    JOptionPane.showMessageDialog(null, Resource.MapString(errorString) );

                    jspDateEnd.addChangeListener(endTimeSpinnerlistener);
                    jspTimeEnd.addChangeListener(endTimeSpinnerlistener);
                }

            };

            // Mirrors the start listener. When the range is reversed or too long, start moves back
            // to end minus the limit; for example, end on day D at 10:00 with a 3-day limit gives
            // start on day D−3 at 10:00. The start listeners are muted while the start spinners
            // are refilled.
            endTimeSpinnerlistener = new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    
                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date dtStart = mergeDateTime((Date)jspDateStart.getValue(), (Date)jspTimeStart.getValue());
                    Date dtEnd = mergeDateTime((Date)jspDateEnd.getValue(), (Date)jspTimeEnd.getValue());
                    if(IsValidTime(dtStart, dtEnd)){
                        if(((dtEnd.getTime()/1000)-(dtStart.getTime()/1000)) <= (maxDurationDay * 24 * 60 * 60))
                            return;
                    } 

                    Calendar calendar = Calendar.getInstance();	
                    calendar.setTime(dtEnd);
                    calendar.add(Calendar.DAY_OF_YEAR, -maxDurationDay);
                    // The end spinners already show dtEnd because the user just set them, so only
                    // the manager is told the new end here.
                    m_backupmgr.SetEndTime(dtEnd);
                    m_backupmgr.SetStartTime(calendar.getTime());

                    jspDateStart.removeChangeListener(startTimeSpinnerlistener);
                    jspTimeStart.removeChangeListener(startTimeSpinnerlistener);
                    jsdmDateStart.setValue(m_backupmgr.GetStartTime());
                    jsdmTimeStart.setValue(m_backupmgr.GetStartTime());

                    String errorString = "Maximum video length you can view is " + maxDurationDay + " days"
                                                            + "\n" + "Start time is revised to " + dateFormat.format(m_backupmgr.GetStartTime()) + ".";
                    JOptionPane.showMessageDialog(null, Resource.MapString(errorString) );

                    jspDateStart.addChangeListener(startTimeSpinnerlistener);
                    jspTimeStart.addChangeListener(startTimeSpinnerlistener);
                }

            };

            // register change listener for start time and end time
            jspDateStart.addChangeListener(startTimeSpinnerlistener);
            jspTimeStart.addChangeListener(startTimeSpinnerlistener);
            jspDateEnd.addChangeListener(endTimeSpinnerlistener);
            jspTimeEnd.addChangeListener(endTimeSpinnerlistener);
            
            // ui components: cameras
            m_CameraCheckboxList = new Vector<JCheckBox>();
            JCheckBox cameracheckbox;
            // All 64 boxes are created whatever the channel count, because the four tab panels
            // below index into every one of them.
            for( int i = 0; i < 64; i++)
            {
                cameracheckbox = new JCheckBox();
                cameracheckbox.setText(Integer.toString(i+1));
                cameracheckbox.addItemListener(new ItemListener(){
                    @Override
                    public void itemStateChanged(ItemEvent evt) {
                        //do nothing
                    }
                });

                // A box is enabled if the manager already has it selected or its index is below
                // the channel count. For example, with 16 channels, boxes 17–64 are disabled
                // unless the manager had selected them.
                if( m_backupmgr.GetEnableSelectedCamera(i) )
                {
                    cameracheckbox.setSelected(true);
                    cameracheckbox.setEnabled(true);
                }
                else{
                    cameracheckbox.setSelected(false);
                    if(i <ch_number)
                        cameracheckbox.setEnabled(true);
                    else
                        cameracheckbox.setEnabled(false);
                }

                m_CameraCheckboxList.add(cameracheckbox);
            }

            // Each panel gets its own GroupLayout with one parallel group per axis. Rows and
            // columns are added into those groups as sequential groups below.
            jPanelCamera1 = new JPanel();
            jPanelCamera2 = new JPanel();
            jPanelCamera3 = new JPanel();
            jPanelCamera4 = new JPanel();
            jPanelCamera1Layout = new GroupLayout(jPanelCamera1);
            jPanelCamera1.setLayout(jPanelCamera1Layout);
            jPanelCamera2Layout = new GroupLayout(jPanelCamera2);
            jPanelCamera2.setLayout(jPanelCamera2Layout);
            jPanelCamera3Layout = new GroupLayout(jPanelCamera3);
            jPanelCamera3.setLayout(jPanelCamera3Layout);
            jPanelCamera4Layout = new GroupLayout(jPanelCamera4);
            jPanelCamera4.setLayout(jPanelCamera4Layout);

            hCamera1Group = jPanelCamera1Layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            vCamera1Group = jPanelCamera1Layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            jPanelCamera1Layout.setHorizontalGroup(hCamera1Group);
            jPanelCamera1Layout.setVerticalGroup(vCamera1Group);

            hCamera2Group = jPanelCamera2Layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            vCamera2Group = jPanelCamera2Layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            jPanelCamera2Layout.setHorizontalGroup(hCamera2Group);
            jPanelCamera2Layout.setVerticalGroup(vCamera2Group);

            hCamera3Group = jPanelCamera3Layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            vCamera3Group = jPanelCamera3Layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            jPanelCamera3Layout.setHorizontalGroup(hCamera3Group);
            jPanelCamera3Layout.setVerticalGroup(vCamera3Group);

            hCamera4Group = jPanelCamera4Layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            vCamera4Group = jPanelCamera4Layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            jPanelCamera4Layout.setHorizontalGroup(hCamera4Group);
            jPanelCamera4Layout.setVerticalGroup(vCamera4Group);

            GroupLayout.SequentialGroup tmp_hgroup1, tmp_hgroup2, tmp_hgroup3, tmp_hgroup4;
            GroupLayout.SequentialGroup tmp_vgroup1, tmp_vgroup2, tmp_vgroup3, tmp_vgroup4;
            // Horizontal axis: each of the two rows becomes a sequential group of a 14-pixel gap
            // followed by eight 49-pixel boxes. Panel p holds index p*16 + row*8 + col, so the
            // fourth panel (p = 2 in that formula), row 1, column 2 is index 42, labelled 43.
            for( int row = 0; row < 2; row++)
            {
                tmp_hgroup1 = jPanelCamera1Layout.createSequentialGroup();
                tmp_hgroup2 = jPanelCamera2Layout.createSequentialGroup();
                tmp_hgroup3 = jPanelCamera3Layout.createSequentialGroup();
                tmp_hgroup4 = jPanelCamera4Layout.createSequentialGroup();
                tmp_hgroup1.addGap(14,14,14);
                tmp_hgroup2.addGap(14,14,14);
                tmp_hgroup3.addGap(14,14,14);
                tmp_hgroup4.addGap(14,14,14);
                for( int col = 0; col < 8; col++)
                {
                    int index = row * 8 + col;
                    tmp_hgroup1.addComponent( m_CameraCheckboxList.get(index), 49, 49, 49);
                    // Adding 16 moves to the same grid cell on the next panel.
                    index += 16;
                    tmp_hgroup2.addComponent( m_CameraCheckboxList.get(index), 49, 49, 49);
                    index += 16;
                    tmp_hgroup3.addComponent( m_CameraCheckboxList.get(index), 49, 49, 49);
                    index += 16;
                    tmp_hgroup4.addComponent( m_CameraCheckboxList.get(index), 49, 49, 49);
                }
                hCamera1Group.addGroup(tmp_hgroup1);
                hCamera2Group.addGroup(tmp_hgroup2);
                hCamera3Group.addGroup(tmp_hgroup3);
                hCamera4Group.addGroup(tmp_hgroup4);
            }
            // Vertical axis: each of the eight columns becomes a 5-pixel gap followed by that
            // column's two 30-pixel boxes. Combined with the horizontal rows, this puts every box
            // in a 2-by-8 grid.
            for( int col = 0; col < 8; col++)
            {
                tmp_vgroup1 = jPanelCamera1Layout.createSequentialGroup();
                tmp_vgroup2 = jPanelCamera2Layout.createSequentialGroup();
                tmp_vgroup3 = jPanelCamera3Layout.createSequentialGroup();
                tmp_vgroup4 = jPanelCamera4Layout.createSequentialGroup();
                tmp_vgroup1.addGap(5,5,5);
                tmp_vgroup2.addGap(5,5,5);
                tmp_vgroup3.addGap(5,5,5);
                tmp_vgroup4.addGap(5,5,5);
                for( int row = 0; row < 2; row++)
                {
                    int index = row * 8 + col;
                    tmp_vgroup1.addComponent( m_CameraCheckboxList.get(index), 30, 30, 30);
                    index += 16;
                    tmp_vgroup2.addComponent( m_CameraCheckboxList.get(index), 30, 30, 30);
                    index += 16;
                    tmp_vgroup3.addComponent( m_CameraCheckboxList.get(index), 30, 30, 30);
                    index += 16;
                    tmp_vgroup4.addComponent( m_CameraCheckboxList.get(index), 30, 30, 30);
                }
                vCamera1Group.addGroup(tmp_vgroup1);
                vCamera2Group.addGroup(tmp_vgroup2);
                vCamera3Group.addGroup(tmp_vgroup3);
                vCamera4Group.addGroup(tmp_vgroup4);
            }

            jTabbedPaneCamera = new JTabbedPane();
            jTabbedPaneCamera.addTab("1-16", jPanelCamera1);
            // On NAS only the first tab is added. Boxes 17–64 still exist, and SelectAllCamera
            // acts on those that are enabled.
            if( servertype != IBackupManager.eDBType_NAS)
            {
                jTabbedPaneCamera.addTab("17-32", jPanelCamera2);
                jTabbedPaneCamera.addTab("33-48", jPanelCamera3);
                jTabbedPaneCamera.addTab("49-64", jPanelCamera4);	        	
            }

            jpCameraSelection = new JPanel();
            jpCameraSelection.setLayout(new SpringLayout());
            jpCameraSelection.setBorder(BorderFactory.createTitledBorder(Resource.MapString("Select Camera(s)")));
            jpCameraSelection.add(jTabbedPaneCamera, getSpringBounds(55,0,440,120));
            jButtonCalSpace = new JButton();
            jButtonCalSpace.setText(Resource.MapString("Calculate Size"));
            // The size query reads from the manager, so the button goes through onCalTotalSize,
            // which copies the current controls into the manager first.
            jButtonCalSpace.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt) {
                    onCalTotalSize();
                }
            });
            jButtonSelectAll = new JButton();
            jButtonSelectAll.setText(Resource.MapString("Select All"));
            jButtonSelectAll.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt) {
                    SelectAllCamera(true);
                }
            });
            jButtonDeselectAll = new JButton();
            jButtonDeselectAll.setText(Resource.MapString("Deselect All"));
            jButtonDeselectAll.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt) {
                    SelectAllCamera(false);
                }
            });
            jpCameraSelection.add(jButtonCalSpace, getSpringBounds(5,125,180,30));
            jpCameraSelection.add(jButtonSelectAll, getSpringBounds(190,125,180,30));
            jpCameraSelection.add(jButtonDeselectAll, getSpringBounds(375,125,180,30));

            // ui components: backup media
            JRadioButton radiobuttonHD = new JRadioButton( Resource.MapString("Backup on HardDisk") );
            radiobuttonHD.setSelected(true);
            jFieldURL = new JTextField();

            // The target folder starts as the user's home directory, and the chooser below opens
            // there as well.
            jFieldURL.setText(System.getProperty("user.home"));
            Icon icon = new ImageIcon(BackupDialog.getResource("file16.png"));
            jButtonURL = new JButton(icon);
            jButtonURL.setPreferredSize(new Dimension(40,17));
            jButtonURL.setMaximumSize(new Dimension(40,17));
            jButtonURL.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt) {
                    openFileChooser();
                }
            });
            jFileChooserBackupDir = new JFileChooser();
            jFileChooserBackupDir.setCurrentDirectory(new File(System.getProperty("user.home")));
            // Restricting the chooser to directories matches onOK, which refuses any path that is
            // not an existing directory.
            jFileChooserBackupDir.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            
            jpMedia = new JPanel();
            jpMedia.setLayout(new SpringLayout());
            jpMedia.setBorder(BorderFactory.createTitledBorder(Resource.MapString("Media")));
            jpMedia.add(radiobuttonHD, getSpringBounds(5,0,440,20));
            jpMedia.add(jFieldURL, getSpringBounds(25,25,360,20));
            jpMedia.add(jButtonURL, getSpringBounds(390,25,45,20));

            // ui components: backup options
            jCheckBoxBackupEventLog = new JCheckBox();
            jCheckBoxBackupEventLog.setSelected(false);
            jCheckBoxBackupEventLog.setText(Resource.MapString("Backup Event Log"));
            
            jCheckBoxBackupSystemLog = new JCheckBox();
            jCheckBoxBackupSystemLog.setSelected(false);
            jCheckBoxBackupSystemLog.setText(Resource.MapString("Backup System Log"));

            jCheckBoxBackupCounterLog = new JCheckBox();
            jCheckBoxBackupCounterLog.setSelected(false);
            jCheckBoxBackupCounterLog.setText(Resource.MapString("Backup Counter Log"));

            jCheckBoxBackupMetadataTransaction = new JCheckBox();
            jCheckBoxBackupMetadataTransaction.setSelected(false);
            jCheckBoxBackupMetadataTransaction.setText(Resource.MapString("Backup Metadata Transaction"));

            // A hidden metadata box stays unselected, so SetBackupOption receives false for it on
            // servers without metadata support.
            if (!m_backupmgr.isMetadataSupported())
                jCheckBoxBackupMetadataTransaction.setVisible(false);

            // On NAS, the system and counter log boxes stay visible but disabled in their initial
            // unselected state.
            if( servertype == IBackupManager.eDBType_NAS)
            {
                jCheckBoxBackupSystemLog.setEnabled(false);
                jCheckBoxBackupCounterLog.setEnabled(false);
            }

            jpOption = new JPanel();
            jpOption.setLayout(new SpringLayout());
            jpOption.setBorder(BorderFactory.createTitledBorder(Resource.MapString("Option")));
            jpOption.add(jCheckBoxBackupEventLog, getSpringBounds(5,5,440,20));
            jpOption.add(jCheckBoxBackupSystemLog, getSpringBounds(5,30,440,20));
            jpOption.add(jCheckBoxBackupCounterLog, getSpringBounds(5,55,440,20));
            jpOption.add(jCheckBoxBackupMetadataTransaction, getSpringBounds(5,80,440,20));

            // ui components: dialog button
            jButtonOK = new JButton();
            jButtonOK.setText(Resource.MapString("OK"));
            jButtonOK.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt) {
                    onOK();
                }
            });
            jButtonCancel = new JButton();
            jButtonCancel.setText(Resource.MapString("Cancel"));
            jButtonCancel.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt) {
                    onCancel();
                }
            });

            // start to layout here
            jGroupLayoutBackup = new GroupLayout(getContentPane());
            getContentPane().setLayout(jGroupLayoutBackup);
            jGroupLayoutBackup.setHorizontalGroup(
                jGroupLayoutBackup.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jGroupLayoutBackup.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jGroupLayoutBackup.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jpDateTimeRange, GroupLayout.Alignment.LEADING, 570, 570, 570)
                            .addComponent(jpCameraSelection, GroupLayout.Alignment.LEADING, 570, 570, 570)
                            .addComponent(jpMedia, GroupLayout.Alignment.LEADING, 570, 570, 570)
                            .addComponent(jpOption, GroupLayout.Alignment.LEADING, 570, 570, 570)
                            .addGroup(GroupLayout.Alignment.TRAILING, jGroupLayoutBackup.createSequentialGroup()
                                .addComponent(jButtonOK, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(15, 15, 15)
                                .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(5, 5, 5)))
                    .addContainerGap())
            );
            jGroupLayoutBackup.setVerticalGroup(
                jGroupLayoutBackup.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jGroupLayoutBackup.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jpDateTimeRange, 90, 90, 90)
                        .addComponent(jpCameraSelection, 185, 185, 185)
                        .addComponent(jpMedia, 90, 90, 90)
                        .addComponent(jpOption, 130, 130, 130)
                        .addGap(20, 20, 20)
                        .addGroup(jGroupLayoutBackup.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jButtonOK)
                            .addComponent(jButtonCancel))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
	}

	/**
	 * Gives a size estimate without closing the dialog. The time check reads the manager's stored
	 * times before UpdateParameters copies the spinners, cameras, folder and options into the
	 * manager for GetCalTotalSize.
	 */
	private void onCalTotalSize()
	{
            // check the time period is valid
            if(!IsValidTime(m_backupmgr.GetStartTime(), m_backupmgr.GetEndTime())){
                JOptionPane.showMessageDialog(this, Resource.MapString(STR_NO_ENOUGH_SPACE));
                return; 
            }

            // update parameters
            UpdateParameters();
                
            // query size
            long size = m_backupmgr.GetCalTotalSize();
            // A positive byte count is shown in whole megabytes; for example, 5368709120 bytes /
            // 1024 / 1024 = 5120 MB. Zero or a negative value is reported as a failed query.
            if( size > 0)
            {
                    size = size / 1024 / 1024;
                    String size_msg = String.format( Resource.MapString("Minimal disk space required: %dMB"), size );
                    JOptionPane.showMessageDialog(this, size_msg, Resource.MapString("Size Estimation"), JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                    JOptionPane.showMessageDialog(this, Resource.MapString(STR_QUERY_SIZE_FAILED) ,
                            Resource.MapString("Error"), JOptionPane.ERROR_MESSAGE);
            }            
	}
        
	/**
	 * Only enabled boxes change, so disabled cameras beyond the channel count keep their current
	 * state.
	 */
	private void SelectAllCamera(boolean enable)
	{
            // select or deselect all camera
            for( int i = 0; i < m_CameraCheckboxList.size(); i++)
            {
                    if( m_CameraCheckboxList.get(i).isEnabled())
                            m_CameraCheckboxList.get(i).setSelected(enable);
            }
	}

	/**
	 * A cancelled chooser leaves the text field unchanged. An approved choice replaces the text
	 * with the selected directory's absolute path.
	 */
	private void openFileChooser() {
            int result = jFileChooserBackupDir.showOpenDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {
                File selectedFile = jFileChooserBackupDir.getSelectedFile();
                jFieldURL.setText(selectedFile.getAbsolutePath());
            }
	}
	
	/**
	 * Checks run in order, and the first failure shows a message and returns with the dialog still
	 * open. UpdateParameters runs before the camera, folder and size checks, so the manager holds
	 * the current controls even when one of those checks fails. GetSelectedCameraSize therefore
	 * reflects the array just set.
	 */
	private void onOK()
	{
            // check the time period is valid
            if(!IsValidTime(m_backupmgr.GetStartTime(), m_backupmgr.GetEndTime())){
                JOptionPane.showMessageDialog(this, Resource.MapString(STR_NO_ENOUGH_SPACE));
                return; 
            }

            // update parameters
            UpdateParameters();
            
            // check camera
            if( m_backupmgr.GetSelectedCameraSize() == 0 ) {
                    JOptionPane.showMessageDialog(this, Resource.MapString(STR_NO_CAMERA));
                    return;
            }

            // check backup URL
            if( jFieldURL.getText().isEmpty() || jFieldURL.getText().length() > MAX_FOLDER_LEN){
                    JOptionPane.showMessageDialog(this, Resource.MapString(STR_INVALID_DIR));
                    return;
            }

            boolean bCanWrite = false;

            // All three File tests must pass. canWrite covers permissions, isDirectory requires an
            // existing folder, and isAbsolute refuses relative text that would resolve against the
            // working directory.
            File backupdir = new File(jFieldURL.getText());
            if (backupdir.canWrite())
            {
                bCanWrite = true;
            }

            // the backup directory must be writable, an existing directory and an absolute path
            if (!bCanWrite || !backupdir.isDirectory() || !backupdir.isAbsolute())
            {
                JOptionPane.showMessageDialog(this, Resource.MapString(STR_INVALID_DIR));
                return;
            }

            // check the file size
            long size = m_backupmgr.GetCalTotalSize();
            if( size < 0 ) {
                    JOptionPane.showMessageDialog(this, Resource.MapString(STR_QUERY_SIZE_FAILED));
                    return;
            }
            
            // check the file size greater than 100G
            if(BACKUP_MAX_FILE_SIZE < (size/1024)) {
                JOptionPane.showMessageDialog(this, Resource.MapString(STR_EXCEED_MAX_BACKUP_SIZE));
                return;
            }


            // close dialog with OK option
            isConfirmed = true;
            this.setVisible(false);
	}

	/**
	 * Cancel and the window close button both only hide the dialog, leaving isConfirmed
	 * unchanged.
	 */
	private void onCancel()
	{
            // close dialog with cancel option
            this.setVisible(false);	
	}
	
	/**
	 * Copies every control into the manager in this order: cameras, times, folder, options. The
	 * camera boxes are scanned twice, first to size the array and then to fill it with ascending
	 * zero-based indices; for example, ticking boxes 1, 5 and 17 gives {0, 4, 16}. The fill loop
	 * stops once the array is full, so with nothing ticked it breaks after the first box and
	 * passes an empty array.
	 */
	private void UpdateParameters() {
            // update camera indices
            int selected_camera_size = 0;
            for( int i = 0; i < 64; i++ )
            {
                if( m_CameraCheckboxList.get(i).isSelected() )
                    selected_camera_size++;
            }

            int selected_camera[] = new int[selected_camera_size];
            int index = 0;
            for( int i = 0; i < 64; i++ )
            {	                
                if( m_CameraCheckboxList.get(i).isSelected() ) {
                    selected_camera[index] = i;
                    index++;
                }            
                if( index == selected_camera_size) 
                    break;
            }
            m_backupmgr.SetSelectedCamera(selected_camera);

            // update time period
            Date dtStart = mergeDateTime((Date)jspDateStart.getValue(), (Date)jspTimeStart.getValue());
            Date dtEnd = mergeDateTime((Date)jspDateEnd.getValue(), (Date)jspTimeEnd.getValue());
            m_backupmgr.SetStartTime(dtStart);
            m_backupmgr.SetEndTime(dtEnd);

            // update backup media
            m_backupmgr.SetBackupInfoDirname( jFieldURL.getText());

            // update backup options
            m_backupmgr.SetBackupOption(jCheckBoxBackupEventLog.isSelected(),
                jCheckBoxBackupSystemLog.isSelected(),
                jCheckBoxBackupCounterLog.isSelected(), 
                jCheckBoxBackupMetadataTransaction.isSelected(), false);
	}

    /**
     * Constant springs give a component an exact x, y, width and height inside its SpringLayout
     * panel. For example, (280,0,128,26) puts the start date spinner 280 pixels right of the
     * panel's origin, 128 pixels wide and 26 high.
     */
    private static SpringLayout.Constraints getSpringBounds(int x, int y, int width, int height) {
        return new SpringLayout.Constraints(Spring.constant(x), Spring.constant(y),
                                      Spring.constant(width), Spring.constant(height));
    }

    /**
     * Resolves the name relative to the Resource class, so file16.png must sit beside that class
     * on the classpath. Class.getResource returns null when the file is missing.
     */
    private static URL getResource(String strResourceName) {
        return Resource.class.getResource( strResourceName );
    }

    /**
     * All seven WindowListener callbacks are empty, so they take no action.
     */
    @Override
    public void windowOpened(WindowEvent we) {
    }

    @Override
    public void windowClosing(WindowEvent we) {
    }

    @Override
    public void windowClosed(WindowEvent we) {
    }

    @Override
    public void windowIconified(WindowEvent we) {
    }

    @Override
    public void windowDeiconified(WindowEvent we) {
    }

    @Override
    public void windowActivated(WindowEvent we) {
    }

    @Override
    public void windowDeactivated(WindowEvent we) {
    }
    
    /**
     * Takes year, month and day from dtDate, and hour, minute and second from dtTime, in the
     * default time zone; milliseconds come from dtDate. For example, a date spinner holding day D
     * at 08:00 and a time spinner showing 13:45:10 give day D at 13:45:10.
     */
    private Date mergeDateTime(Date dtDate, Date dtTime) {
        Calendar calendar = Calendar.getInstance();
        Calendar calendarTime = Calendar.getInstance();
        calendar.setTime(dtDate);
        calendarTime.setTime(dtTime);
        calendar.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendarTime.get(Calendar.SECOND));
        return calendar.getTime();
    }

    // returns false when the time range is reversed
    private boolean IsValidTime(Date start, Date end) {
        // Equal start and end count as valid; the range fails only when start is strictly after
        // end.
        if(start.compareTo(end)>0) return false;
        return true;
    }
}
