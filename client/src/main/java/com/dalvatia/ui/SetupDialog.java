/*
 * Builds a tabbed settings dialog whose OSD, metadata and notification tabs mirror the values held
 * by an OSDManager, a MetadataConfigManager and an optional INotificationManager. The constructor
 * only builds the controls. updateData fills the date and time lists, copies each manager's
 * current values into the controls, and disables the OSD and metadata Apply buttons last. After
 * that, control listeners enable the matching tab's Apply button. Apply writes that one tab back
 * to its manager, OK writes all three and hides the dialog, and Cancel only hides it. The
 * notification tab and its fields exist only when a notification manager is passed. The metadata
 * tab is added only when its manager reports support, but its controls are always built, loaded
 * and written on OK.
 */
package com.dalvatia.ui;

import com.dalvatia.metadata.MetadataConfigManager;
import com.dalvatia.notification.INotificationManager;
import com.dalvatia.osd.OSDManager;

import galdabex.res.Resource;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Every control is a field, so the build methods, the listeners and the load and store methods can
 * all reach it. No separate model copy is kept: the managers are read in updateData and written on
 * Apply or OK.
 */
public class SetupDialog extends JDialog {

    /**
     * OSDMgr and MetadataMgr are dereferenced while the tabs are built (slider ranges, font size
     * lists, connection type, support check), so both must be non-null. notificationMgr may be
     * null, and then the notification tab is skipped. No manager value is copied into the controls
     * here; that happens only in updateData.
     */
    public SetupDialog(Window parent, String title, OSDManager OSDMgr, MetadataConfigManager MetadataMgr, INotificationManager notificationMgr, boolean isHideUnsupportedUI) {
        super(parent);
        m_OSDMgr = OSDMgr;
        m_MetadataMgr = MetadataMgr;
        m_NotificationMgr = notificationMgr;
        m_isHideUnsupportedUI = isHideUnsupportedUI;

        initComponents();
    }

    /**
     * The order matters. initialOSDTabComponents creates jTabbedPaneSetup, and the metadata and
     * notification builders then append their tabs to it. initialSetupTabComponents places the
     * finished tabbed pane with OK and Cancel in the content pane. pack runs last so the window is
     * sized from the complete layout's preferred sizes; packing earlier would size it before the
     * tabs exist.
     */
    private void initComponents() {
        initialOSDTabComponents();

        initialMetadataTabComponents();

        initialNotificationComponents();

        initialSetupTabComponents();

        pack();
    }

    /**
     * Builds the OSD tab. It creates the tabbed pane shared by every tab, then every OSD control
     * and its listener. The layout nests three titled panels (foreground, background, info) below
     * the master enable box, with Default and Apply at the bottom. The controls get built-in
     * starting states here; the manager's current values arrive later through updateOSDTabData.
     */
    private void initialOSDTabComponents() {

        jTabbedPaneSetup = new JTabbedPane();
        jPanelOSD = new JPanel();
        jCheckBoxEnable = new JCheckBox();
        jPanelForeground = new JPanel();
        jLabelFont = new JLabel();
        jComboBoxFont = new FontSelectComboBox();
        jLabelSize = new JLabel();
        jComboBoxSize = new JComboBox<>();
        jLabelForegroundColor = new JLabel();
        jCheckBoxBold = new JCheckBox();
        jCheckBoxEdge = new JCheckBox();
        jComboBoxForeground = new ColorComboBox();
        jPanelBackground = new JPanel();
        jLabelBackgroundColor = new JLabel();
        jLabelTransparency = new JLabel();
        // The range comes from the manager. A JSlider built with only a minimum and maximum starts
        // at their midpoint (for example 0 and 100 give 50) until the setValue further down moves
        // it.
        jSliderTransparency = new JSlider(m_OSDMgr.getMinBackgroundOpactity(), m_OSDMgr.getMaxBackgroundOpactity());
        jLabelTransparencyValue = new JLabel();
        jComboBoxBackground = new ColorComboBox();
        jPanelInfo = new JPanel();
        jCheckBoxName = new JCheckBox();
        jCheckBoxNumber = new JCheckBox();
        jCheckBoxDate = new JCheckBox();
        jComboBoxDate = new JComboBox<>();
        jCheckBoxTime = new JCheckBox();
        jComboBoxTime = new JComboBox<>();
        jCheckBoxBitrate = new JCheckBox();
        jButtonDefault = new JButton();
        jButtonApply = new JButton();

        // Closing through the window frame disposes the dialog, whereas OK and Cancel only hide
        // it. Of these three ways out, only OK writes any setting to the managers.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Master switch for the OSD tab. Its item listener enables or disables every OSD control.
        // It starts selected, so the controls start enabled. Setting it from updateData or Default
        // fires the listener only when the selected state actually changes.
        jCheckBoxEnable.setSelected(true);
        jCheckBoxEnable.setText(Resource.MapString("Enable camera OSD"));
        jCheckBoxEnable.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxEnableItemStateChanged(evt);
            }
        });

        jPanelForeground.setBorder(javax.swing.BorderFactory.createTitledBorder(Resource.MapString("Foreground")));
        jLabelFont.setText(Resource.MapString("Font:"));
        jComboBoxFont.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxFontItemStateChanged(evt);
            }
        });

        jLabelSize.setText(Resource.MapString(Resource.MapString("Size:")));
        // The list holds the manager's sizes, but the dialog loads and stores only the selected
        // position (getFontSizeIndex, and setFont with getSelectedIndex). The order of
        // getFontSizeList therefore has to match the indexes the manager uses.
        jComboBoxSize.setModel(new javax.swing.DefaultComboBoxModel(m_OSDMgr.getFontSizeList()));
        jComboBoxSize.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxSizeItemStateChanged(evt);
            }
        });

        jLabelForegroundColor.setText(Resource.MapString("Color:"));
        jComboBoxForeground.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxForegroundItemStateChanged(evt);
            }
        });

        jCheckBoxBold.setSelected(true);
        jCheckBoxBold.setText(Resource.MapString("Bold"));
        jCheckBoxBold.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxBoldItemStateChanged(evt);
            }
        });

        jCheckBoxEdge.setSelected(true);
        jCheckBoxEdge.setText(Resource.MapString("Edge"));
        jCheckBoxEdge.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxEdgeItemStateChanged(evt);
            }
        });

        // Two-column grid: the labels and Bold sit in the left column, then comes a fixed 62-pixel
        // gap, then the combos and Edge on the right. The font combo is fixed at 218 pixels and
        // the size combo at 91. Vertically, each label shares a baseline row with its control, and
        // Bold and Edge share the last row.
        GroupLayout jPanelForegroundLayout = new GroupLayout(jPanelForeground);
        jPanelForeground.setLayout(jPanelForegroundLayout);
        jPanelForegroundLayout.setHorizontalGroup(
            jPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelForegroundLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxBold)
                    .addComponent(jLabelSize)
                    .addComponent(jLabelFont)
                    .addComponent(jLabelForegroundColor))
                .addGap(62, 62, 62)
                .addGroup(jPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxForeground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxEdge)
                    .addComponent(jComboBoxSize, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxFont, GroupLayout.PREFERRED_SIZE, 218, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(229, Short.MAX_VALUE))
        );
        jPanelForegroundLayout.setVerticalGroup(
            jPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelForegroundLayout.createSequentialGroup()
                .addGroup(jPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxFont, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFont))
                .addGap(7, 7, 7)
                .addGroup(jPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSize))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelForegroundColor)
                    .addComponent(jComboBoxForeground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxBold)
                    .addComponent(jCheckBoxEdge))
        ));

        // Accessible names are fixed identifiers equal to the field names. They stay the same
        // whatever translated text Resource.MapString gives the visible labels.
        jLabelFont.getAccessibleContext().setAccessibleName("jLabelFont");
        jLabelSize.getAccessibleContext().setAccessibleName("jLabelSize");
        jLabelForegroundColor.getAccessibleContext().setAccessibleName("jLabelForegroundColor");
        jCheckBoxBold.getAccessibleContext().setAccessibleName("jCheckBoxBold");
        jCheckBoxEdge.getAccessibleContext().setAccessibleName("jCheckBoxEdge");

        jPanelBackground.setBorder(javax.swing.BorderFactory.createTitledBorder(Resource.MapString("Background")));
        jLabelBackgroundColor.setText(Resource.MapString("Color:"));
        jComboBoxBackground.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxBackgroundItemStateChanged(evt);
            }
        });

        jLabelTransparency.setText(Resource.MapString("Transparency:"));
        // Starts the slider at the manager's default opacity. updateOSDTabData replaces this with
        // the current opacity when updateData runs.
        jSliderTransparency.setValue(m_OSDMgr.getDefaultBackgroundOpactity());
        jSliderTransparency.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSliderTransparencyStateChanged(evt);
            }
        });

        // Shows "40" only until updateData or Default writes the actual opacity. It does not
        // follow the setValue above, because that is made before the listener is attached.
        jLabelTransparencyValue.setText("40");

        // Background panel: the two labels on the left, a 46-pixel gap, then the colour combo
        // above the slider. The slider's value label is fixed at 25 pixels and sits 18 pixels to
        // its right. Vertically the value label is pushed down 10 pixels so it lines up with the
        // slider track rather than its top edge.
        GroupLayout jPanelBackgroundLayout = new GroupLayout(jPanelBackground);
        jPanelBackground.setLayout(jPanelBackgroundLayout);
        jPanelBackgroundLayout.setHorizontalGroup(
            jPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBackgroundLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelBackgroundColor)
                    .addComponent(jLabelTransparency))
                .addGap(46, 46, 46)
                .addGroup(jPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelBackgroundLayout.createSequentialGroup()
                        .addComponent(jSliderTransparency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelTransparencyValue, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jComboBoxBackground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(217, Short.MAX_VALUE))
        );
        jPanelBackgroundLayout.setVerticalGroup(
            jPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBackgroundLayout.createSequentialGroup()
                .addGroup(jPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelBackgroundColor)
                    .addComponent(jComboBoxBackground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanelBackgroundLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jLabelTransparencyValue))
                    .addComponent(jLabelTransparency, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                    .addComponent(jSliderTransparency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap()
        ));

        jLabelBackgroundColor.getAccessibleContext().setAccessibleName("jLabelBackgroundColor");
        jLabelTransparency.getAccessibleContext().setAccessibleName("jLabelTransparency");

        // The info panel's check boxes choose which items the overlay shows. Name and Number start
        // selected, and Date, Time and Bitrate start unselected, until updateData loads the stored
        // values.
        jPanelInfo.setBorder(javax.swing.BorderFactory.createTitledBorder(Resource.MapString("Info")));
        jCheckBoxName.setSelected(true);
        jCheckBoxName.setText(Resource.MapString("Camera Name"));
        jCheckBoxName.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxNameItemStateChanged(evt);
            }
        });

        jCheckBoxNumber.setSelected(true);
        jCheckBoxNumber.setText(Resource.MapString("Camera Number"));
        jCheckBoxNumber.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxNumberItemStateChanged(evt);
            }
        });

        // Date starts unselected, so its format combo starts disabled. The combo becomes usable
        // only when both this box and the master enable box are selected.
        jCheckBoxDate.setText(Resource.MapString("Date"));
        jCheckBoxDate.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxDateItemStateChanged(evt);
            }
        });

        // Created empty. updateOSDTabData fills it with the current date rendered in each of the
        // manager's formats. Until updateData runs the list has no entries, and getSelectedIndex
        // returns -1.
        jComboBoxDate.setModel(new javax.swing.DefaultComboBoxModel());
        jComboBoxDate.setEnabled(false);
        jComboBoxDate.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxDateItemStateChanged(evt);
            }
        });

        jCheckBoxTime.setText(Resource.MapString("Time"));
        jCheckBoxTime.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxTimeItemStateChanged(evt);
            }
        });

        // Like the date combo: empty until updateOSDTabData adds one entry per time format, and
        // disabled until both Time and the master box are selected.
        jComboBoxTime.setModel(new javax.swing.DefaultComboBoxModel());
        jComboBoxTime.setEnabled(false);
        jComboBoxTime.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxTimeItemStateChanged(evt);
            }
        });

        jCheckBoxBitrate.setText(Resource.MapString("Bitrate"));
        jCheckBoxBitrate.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxBitrateItemStateChanged(evt);
            }
        });

        // Check boxes fill the left column, and the date and time combos share a right column.
        // That column's group is created non-resizable, so both combos take the width of the wider
        // one. A trailing gap of at least 333 pixels absorbs any extra panel width.
        GroupLayout jPanelInfoLayout = new GroupLayout(jPanelInfo);
        jPanelInfo.setLayout(jPanelInfoLayout);
        jPanelInfoLayout.setHorizontalGroup(
            jPanelInfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInfoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelInfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxName)
                    .addComponent(jCheckBoxNumber)
                    .addComponent(jCheckBoxTime)
                    .addComponent(jCheckBoxBitrate)
                    .addComponent(jCheckBoxDate, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelInfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jComboBoxTime, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jComboBoxDate, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(333, Short.MAX_VALUE))
        );
        jPanelInfoLayout.setVerticalGroup(
            jPanelInfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInfoLayout.createSequentialGroup()
                .addComponent(jCheckBoxName)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelInfoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxNumber)
                    .addComponent(jCheckBoxNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelInfoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxDate)
                    .addComponent(jComboBoxDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelInfoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxTime)
                    .addComponent(jComboBoxTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxBitrate)
        ));

        jCheckBoxName.getAccessibleContext().setAccessibleName("jCheckBoxName");
        jCheckBoxNumber.getAccessibleContext().setAccessibleName("jCheckBoxNumber");
        jCheckBoxDate.getAccessibleContext().setAccessibleName("jCheckBoxDate");
        jCheckBoxTime.getAccessibleContext().setAccessibleName("jCheckBoxTime");
        jCheckBoxBitrate.getAccessibleContext().setAccessibleName("jCheckBoxBitrate");

        jButtonDefault.setText(Resource.MapString("Default"));
        jButtonDefault.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonDefaultPerformed(evt);
            }
        });

        // Apply writes only the OSD controls and leaves the dialog open. It stays enabled after
        // writing until updateData disables it again.
        jButtonApply.setText(Resource.MapString("Apply"));
        jButtonApply.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonApplyPerformed(evt);
            }
        });

        // OSD tab layout: the enable box (fixed at 300 pixels) and the three titled panels stretch
        // to the tab width. The 135-pixel Default and Apply buttons are right-aligned, 18 pixels
        // apart and 27 pixels in from the edge.
        GroupLayout jPanelOSDLayout = new GroupLayout(jPanelOSD);
        jPanelOSD.setLayout(jPanelOSDLayout);
        jPanelOSDLayout.setHorizontalGroup(
            jPanelOSDLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOSDLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelOSDLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelBackground, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanelOSDLayout.createSequentialGroup()
                        .addGroup(jPanelOSDLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jPanelInfo, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanelForeground, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jCheckBoxEnable, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                            .addGroup(GroupLayout.Alignment.LEADING, jPanelOSDLayout.createSequentialGroup()))
                        .addContainerGap())
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanelOSDLayout.createSequentialGroup()
                        .addComponent(jButtonDefault, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jButtonApply, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
                        .addGap(27, 27, 27))))
        );
        // Stacks the enable box, the foreground, background and info panels, and the button row
        // from top to bottom. Any extra height is left below the buttons.
        jPanelOSDLayout.setVerticalGroup(
            jPanelOSDLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOSDLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxEnable)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelForeground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelBackground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelOSDLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonApply)
                    .addComponent(jButtonDefault))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jCheckBoxEnable.getAccessibleContext().setAccessibleName("jCheckBoxEnable");
        jButtonDefault.getAccessibleContext().setAccessibleName("jButtonDefault");
        jButtonApply.getAccessibleContext().setAccessibleName("jButtonApply");

        // The OSD tab is always the first tab. Metadata and Notification are appended after it
        // only when their conditions hold.
        jTabbedPaneSetup.addTab(Resource.MapString("OSD"), jPanelOSD);

        jTabbedPaneSetup.getAccessibleContext().setAccessibleName("tabSetup");

    }

    /**
     * Builds the metadata tab in the same shape as the OSD tab (enable box, foreground,
     * background, info panel, Default and Apply). It adds a display-duration panel with an Always
     * Display / Last for radio pair and a seconds field. Every control is created even when the
     * tab is never added, because the load, reset and store methods use them unconditionally.
     */
    private void initialMetadataTabComponents() {
        jMetadataPanel = new JPanel();
        jMetadataCheckBoxEnable = new JCheckBox();
        jMetadataPanelForeground = new JPanel();
        jMetadataLabelFont = new JLabel();
        jMetadataComboBoxFont = new FontSelectComboBox();
        jMetadataLabelSize = new JLabel();
        jMetadataComboBoxSize = new JComboBox<>();
        jMetadataLabelForegroundColor = new JLabel();
        jMetadataCheckBoxBold = new JCheckBox();
        jMetadataCheckBoxEdge = new JCheckBox();
        jMetadataComboBoxForeground = new ColorComboBox();
        jMetadataPanelBackground = new JPanel();
        jMetadataLabelBackgroundColor = new JLabel();
        jMetadataLabelTransparency = new JLabel();
        // Range comes from the metadata manager, independent of the OSD slider's range.
        jMetadataSliderTransparency = new JSlider(m_MetadataMgr.getMinBackgroundOpactity(), m_MetadataMgr.getMaxBackgroundOpactity());
        jMetadataLabelTransparencyValue = new JLabel();
        jMetadataComboBoxBackground = new ColorComboBox();
        jMetadataPanelInfo = new JPanel();
        jMetadataCheckBoxName = new JCheckBox();
        jMetadataCheckBoxNumber = new JCheckBox();
        jMetadataButtonDefault = new JButton();
        jMetadataButtonApply = new JButton();
        jPanelMetadataDisplay = new JPanel();
        jMetadataDisplayTimeoutSecond = new JLabel();
        displayTimeoutGroup = new ButtonGroup();
        // Always Display starts selected and Last for unselected. updateMetadataTabData replaces
        // both from the manager's always-display flag.
        jMetadataAlwaysDisplayButton = new JRadioButton(Resource.MapString("Always Display"), true);
        jMetadataTimeIntervalDisplayButton = new JRadioButton(Resource.MapString("Last for"), false);
        jMetadataDisplayTimeoutInterval = new JTextField();
        // Filters typed characters. The condition groups as (not a digit and not backspace) or
        // (text already two characters long). So non-digits are dropped, and once the field holds
        // two characters any further typed character is dropped too. For example, "4" can become
        // "45", but no third character can then be typed.
        jMetadataDisplayTimeoutInterval.addKeyListener(new KeyAdapter(){
             public void keyTyped(KeyEvent ke){
                  char c = ke.getKeyChar();
                  if(!Character.isDigit(c) && (c != KeyEvent.VK_BACK_SPACE) || (jMetadataDisplayTimeoutInterval.getText().length() > 1)) {
		     ke.consume();
                  }
             }
        });
        // Filled before the document listener is attached, so this first text runs no range check
        // and does not touch Apply.
        jMetadataDisplayTimeoutInterval.setText(Integer.toString(jMetadataDefaultDisplayTimeout));
        // Checks run on insertions only and read the whole field as a number. A value of 0 does
        // nothing. With Last for selected, a value outside 1..60 shows an error and restores the
        // field. Otherwise, a value different from the manager's timeout enables Apply. Example
        // with a stored timeout of 30: typing "4" then "5" enables Apply on "4" already, while
        // reaching "75" shows the message and the field returns to "30".
        jMetadataDisplayTimeoutInterval.getDocument().addDocumentListener(new DocumentListener(){

            // Attribute changes carry no new text for a plain text field, so nothing is checked
            // here.
            public void changedUpdate(DocumentEvent e) {

            }

            public void insertUpdate(DocumentEvent arg0) {
                int interval = 0;
                // An empty field falls back to the manager's stored timeout. The difference test
                // below then compares that value with itself, so it cannot enable Apply.
                if(jMetadataDisplayTimeoutInterval.getText().length() == 0) {
                    interval = m_MetadataMgr.getMetadataDisplayTimeout();
                }
                else {
                    // The key filter allows only typed digits, so this parse normally sees one or
                    // two digits, 0 to 99. Pasted text that is no number counts as out of range.
                    try {
                        interval = Integer.valueOf(jMetadataDisplayTimeoutInterval.getText());
                    }
                    catch(NumberFormatException e) {
                        interval = -1;
                    }
                }
                // Zero skips every check, so "0" or "00" neither reports an error nor enables
                // Apply. If stored with Last for selected, such text becomes the default 10 in
                // updateMetadataManager.
                if(interval != 0) {
                    // The range is checked only while Last for is selected. With Always Display
                    // selected, "75" passes here and may enable Apply, and updateMetadataManager
                    // then writes 0 regardless of the text.
                    if(jMetadataTimeIntervalDisplayButton.isSelected() && (interval > 60 || interval < 1)) {
                        // The message box blocks until dismissed. It has no parent window, so it
                        // is placed relative to the screen rather than this dialog.
                        JOptionPane.showMessageDialog(null, "Metadata Display Interval must be between 1 and 60.");
                        // The field is restored later on the event thread, because a Swing
                        // document may not be changed from inside its own listener; doing so
                        // throws IllegalStateException. The restored text is the stored timeout,
                        // or 10 when the store holds 0. That setText fires this listener again
                        // with the restored value, so restoring "10" against a stored 0 enables
                        // Apply.
                        SwingUtilities.invokeLater(new Runnable(){

                             public void run() {
                                 if(m_MetadataMgr.getMetadataDisplayTimeout() == 0) {
                                    jMetadataDisplayTimeoutInterval.setText(Integer.toString(jMetadataDefaultDisplayTimeout));
                                 }
                                 else {
                                    jMetadataDisplayTimeoutInterval.setText(Integer.toString(m_MetadataMgr.getMetadataDisplayTimeout()));
                                 }
                             }
                        });
                    }
                    else if(interval != m_MetadataMgr.getMetadataDisplayTimeout()) {
                        jMetadataButtonApply.setEnabled(true);
                    }

                }

            }

            // Deletions are not checked and never enable Apply, so trimming "45" to "4" changes
            // nothing here. The next insertion re-checks the whole text.
            public void removeUpdate(DocumentEvent arg0) {

            }
        });

        // Master switch for the metadata tab, starting selected. Its handler enables or disables
        // the metadata controls, including the display radios and the seconds field.
        jMetadataCheckBoxEnable.setSelected(true);
        jMetadataCheckBoxEnable.setText(Resource.MapString("Enable Metadata overlay"));
        jMetadataCheckBoxEnable.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jMetadataCheckBoxEnableItemStateChanged(evt);
            }
        });

        jMetadataPanelForeground.setBorder(javax.swing.BorderFactory.createTitledBorder(Resource.MapString("Foreground")));
        jMetadataLabelFont.setText(Resource.MapString("Font:"));
        jMetadataComboBoxFont.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jMetadataComboBoxFontItemStateChanged(evt);
            }
        });

        jMetadataLabelSize.setText(Resource.MapString(Resource.MapString("Size:")));
        // Same index-based use as the OSD size combo. Only the selected position is stored, so the
        // list order must match the metadata manager's indexes.
        jMetadataComboBoxSize.setModel(new javax.swing.DefaultComboBoxModel(m_MetadataMgr.getFontSizeList()));
        jMetadataComboBoxSize.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jMetadataComboBoxSizeItemStateChanged(evt);
            }
        });

        jMetadataLabelForegroundColor.setText(Resource.MapString("Color:"));
        jMetadataComboBoxForeground.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jMetadataComboBoxForegroundItemStateChanged(evt);
            }
        });

        jMetadataCheckBoxBold.setSelected(true);
        jMetadataCheckBoxBold.setText(Resource.MapString("Bold"));
        jMetadataCheckBoxBold.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jMetadataCheckBoxBoldItemStateChanged(evt);
            }
        });

        jMetadataCheckBoxEdge.setSelected(true);
        jMetadataCheckBoxEdge.setText(Resource.MapString("Edge"));
        jMetadataCheckBoxEdge.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jMetadataCheckBoxEdgeItemStateChanged(evt);
            }
        });

        // Same two-column arrangement and fixed widths as the OSD foreground panel, so both tabs
        // line up identically.
        GroupLayout jMetadataPanelForegroundLayout = new GroupLayout(jMetadataPanelForeground);
        jMetadataPanelForeground.setLayout(jMetadataPanelForegroundLayout);
        jMetadataPanelForegroundLayout.setHorizontalGroup(
            jMetadataPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jMetadataPanelForegroundLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jMetadataPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jMetadataCheckBoxBold)
                    .addComponent(jMetadataLabelSize)
                    .addComponent(jMetadataLabelFont)
                    .addComponent(jMetadataLabelForegroundColor))
                .addGap(62, 62, 62)
                .addGroup(jMetadataPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jMetadataComboBoxForeground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jMetadataCheckBoxEdge)
                    .addComponent(jMetadataComboBoxSize, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jMetadataComboBoxFont, GroupLayout.PREFERRED_SIZE, 218, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(229, Short.MAX_VALUE))
        );
        jMetadataPanelForegroundLayout.setVerticalGroup(
            jMetadataPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jMetadataPanelForegroundLayout.createSequentialGroup()
                .addGroup(jMetadataPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jMetadataComboBoxFont, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jMetadataLabelFont))
                .addGap(7, 7, 7)
                .addGroup(jMetadataPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jMetadataComboBoxSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jMetadataLabelSize))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jMetadataPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jMetadataLabelForegroundColor)
                    .addComponent(jMetadataComboBoxForeground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jMetadataPanelForegroundLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jMetadataCheckBoxBold)
                    .addComponent(jMetadataCheckBoxEdge))
        ));

        jMetadataLabelFont.getAccessibleContext().setAccessibleName("jLabelFont");
        jMetadataLabelSize.getAccessibleContext().setAccessibleName("jLabelSize");
        jMetadataLabelForegroundColor.getAccessibleContext().setAccessibleName("jLabelForegroundColor");
        jMetadataCheckBoxBold.getAccessibleContext().setAccessibleName("jCheckBoxBold");
        jMetadataCheckBoxEdge.getAccessibleContext().setAccessibleName("jCheckBoxEdge");

        jMetadataPanelBackground.setBorder(javax.swing.BorderFactory.createTitledBorder(Resource.MapString("Background")));
        jMetadataLabelBackgroundColor.setText(Resource.MapString("Color:"));
        jMetadataComboBoxBackground.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jMetadataComboBoxBackgroundItemStateChanged(evt);
            }
        });

        jMetadataLabelTransparency.setText(Resource.MapString("Transparency:"));
        // Default opacity set before the listener exists. The value label is therefore not updated
        // here, and Apply is not enabled.
        jMetadataSliderTransparency.setValue(m_MetadataMgr.getDefaultBackgroundOpactity());
        jMetadataSliderTransparency.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jMetadataSliderTransparencyStateChanged(evt);
            }
        });

        // Placeholder text only. updateMetadataTabData or resetMetadataToDefault writes the real
        // opacity into this label.
        jMetadataLabelTransparencyValue.setText("40");

        GroupLayout jMetadataPanelBackgroundLayout = new GroupLayout(jMetadataPanelBackground);
        jMetadataPanelBackground.setLayout(jMetadataPanelBackgroundLayout);
        jMetadataPanelBackgroundLayout.setHorizontalGroup(
            jMetadataPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jMetadataPanelBackgroundLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jMetadataPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jMetadataLabelBackgroundColor)
                    .addComponent(jMetadataLabelTransparency))
                .addGap(46, 46, 46)
                .addGroup(jMetadataPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jMetadataPanelBackgroundLayout.createSequentialGroup()
                        .addComponent(jMetadataSliderTransparency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jMetadataLabelTransparencyValue, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jMetadataComboBoxBackground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(217, Short.MAX_VALUE))
        );
        jMetadataPanelBackgroundLayout.setVerticalGroup(
            jMetadataPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jMetadataPanelBackgroundLayout.createSequentialGroup()
                .addGroup(jMetadataPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jMetadataLabelBackgroundColor)
                    .addComponent(jMetadataComboBoxBackground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jMetadataPanelBackgroundLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, jMetadataPanelBackgroundLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jMetadataLabelTransparencyValue))
                    .addComponent(jMetadataLabelTransparency, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                    .addComponent(jMetadataSliderTransparency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap()
        ));

        jLabelBackgroundColor.getAccessibleContext().setAccessibleName("jLabelBackgroundColor");
        jLabelTransparency.getAccessibleContext().setAccessibleName("jLabelTransparency");

        jMetadataDisplayTimeoutSecond.setText(Resource.MapString("Seconds"));

        // Grouping makes the two radios mutually exclusive, whether selected by a click or by
        // setSelected from code. The store code treats Last for as selected exactly when Always
        // Display is not.
        displayTimeoutGroup.add(jMetadataAlwaysDisplayButton);
        displayTimeoutGroup.add(jMetadataTimeIntervalDisplayButton);

        jMetadataDisplayTimeoutInterval.setBorder(javax.swing.BorderFactory.createLineBorder(Color.gray));

        // Action listeners fire on user clicks but not on setSelected from code. Loading or
        // resetting the radios therefore never runs these handlers, so those methods set the
        // seconds field's enabled state themselves.
        jMetadataAlwaysDisplayButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMetadataAlwaysDisplaySelected(evt);
            }
        });

        jMetadataTimeIntervalDisplayButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMetadataTimeIntervalDisplaySelected(evt);
            }
        });

        jPanelMetadataDisplay.setBorder(javax.swing.BorderFactory.createTitledBorder(Resource.MapString("Display on Video Preview")));

        GroupLayout jPanelMetadataDisplayLayout = new GroupLayout(jPanelMetadataDisplay);
        jPanelMetadataDisplay.setLayout(jPanelMetadataDisplayLayout);
        jPanelMetadataDisplayLayout.setHorizontalGroup(
            jPanelMetadataDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMetadataDisplayLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelMetadataDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jMetadataAlwaysDisplayButton)
                    .addComponent(jMetadataTimeIntervalDisplayButton, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelMetadataDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jMetadataDisplayTimeoutInterval, 50, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(jPanelMetadataDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jMetadataDisplayTimeoutSecond))
                .addContainerGap(333, Short.MAX_VALUE))
        );
        jPanelMetadataDisplayLayout.setVerticalGroup(
            jPanelMetadataDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMetadataDisplayLayout.createSequentialGroup()
                .addGroup(jPanelMetadataDisplayLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jMetadataAlwaysDisplayButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelMetadataDisplayLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jMetadataTimeIntervalDisplayButton)
                    .addComponent(jMetadataDisplayTimeoutInterval, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jMetadataDisplayTimeoutSecond, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        ));

        jCheckBoxDate.getAccessibleContext().setAccessibleName("jCheckBoxDate");
        jCheckBoxTime.getAccessibleContext().setAccessibleName("jCheckBoxTime");

        // the display duration panel is hidden for the live view connection
        if(m_MetadataMgr.getConnectionType() == MetadataConfigManager.CONNECT_LIVEVIEW) {
            // Only the panel is hidden. Its radios and seconds field are still loaded by
            // updateMetadataTabData and still written by updateMetadataManager.
            jPanelMetadataDisplay.setVisible(false);
        }

        jMetadataButtonDefault.setText(Resource.MapString("Default"));
        jMetadataButtonDefault.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMetadataButtonDefaultPerformed(evt);
            }
        });

        jMetadataButtonApply.setText(Resource.MapString("Apply"));
        jMetadataButtonApply.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMetadataButtonApplyPerformed(evt);
            }
        });

        GroupLayout jPanelMetadataLayout = new GroupLayout(jMetadataPanel);
        jMetadataPanel.setLayout(jPanelMetadataLayout);
        // Same arrangement as the OSD tab, with the display-duration panel stretched to full width
        // between the info panel and the Default/Apply row.
        jPanelMetadataLayout.setHorizontalGroup(
            jPanelMetadataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMetadataLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelMetadataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jMetadataPanelBackground, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanelMetadataLayout.createSequentialGroup()
                        .addGroup(jPanelMetadataLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jPanelMetadataDisplay, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jMetadataPanelInfo, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jMetadataPanelForeground, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jMetadataCheckBoxEnable, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(GroupLayout.Alignment.LEADING, jPanelMetadataLayout.createSequentialGroup()))
                        .addContainerGap())
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanelMetadataLayout.createSequentialGroup()
                        .addComponent(jMetadataButtonDefault, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jMetadataButtonApply, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
                        .addGap(27, 27, 27))))
        );
        jPanelMetadataLayout.setVerticalGroup(
            jPanelMetadataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMetadataLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jMetadataCheckBoxEnable)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jMetadataPanelForeground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jMetadataPanelBackground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jMetadataPanelInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelMetadataDisplay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelMetadataLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jMetadataButtonApply)
                    .addComponent(jMetadataButtonDefault))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jMetadataButtonDefault.getAccessibleContext().setAccessibleName("jButtonDefault");
        jMetadataButtonApply.getAccessibleContext().setAccessibleName("jButtonApply");
        jCheckBoxEnable.getAccessibleContext().setAccessibleName("jCheckBoxEnable");

        // The tab is added only when the manager reports config support. Its controls are still
        // loaded by updateData and written on OK even when the user cannot see them.
        if(m_MetadataMgr.isSupportMetadataConfig()) {
            jTabbedPaneSetup.addTab(Resource.MapString("Metadata"), jMetadataPanel);

            jTabbedPaneSetup.getAccessibleContext().setAccessibleName("tabSetup");
        }
    }

    /**
     * Runs only when a notification manager was given. Otherwise every notification field stays
     * null, which is why updateNotificationData and updateNotificationManager repeat the null
     * check. The tab holds status-display check boxes, a sound alert panel and a miscellaneous
     * panel.
     */
    private void initialNotificationComponents() {
        if(m_NotificationMgr == null) {
            return;
        }

        jPanelNotification = new JPanel();
        jPanelNotificationDiplay = new JPanel();
        jCheckBoxDisplayRecordingStatus = new JCheckBox();
        jCheckBoxDisplayCameraEvent = new JCheckBox();
        jCheckBoxDisplayCountingResult = new JCheckBox();
        jPanelSoundAlert = new JPanel();
        jCheckBoxSoundAlert = new JCheckBox();
        jLabelSoundAlertFile = new JLabel();
        jRadioButtonSoundAlertDefault = new JRadioButton();
        jRadioButtonSoundAlertUserDefined = new JRadioButton();
        jRadioButtonSoundAlertGroup = new ButtonGroup();
        jTextFieldSoundAlertFilePath = new JTextField();
        jButtonChooseSoundAlertFile = new JButton();
        jLabelSoundAlertLifeCycle = new JLabel();
        jRadioButtonSoundAlertStopAuto = new JRadioButton();
        jRadioButtonSoundAlertStopTime = new JRadioButton();
        jRadioButtonSoundAlertStopGroup = new ButtonGroup();
        jTextFieldSoundAlertStopTime = new JTextField();
        jLabelSoundAlertStopTimeUnit = new JLabel();
        jPanelMiscellaneous = new JPanel();
        jCheckBoxPopupSystemEvent = new JCheckBox();

        jPanelNotificationDiplay.setBorder(javax.swing.BorderFactory.createTitledBorder(Resource.MapString("Status Display")));
        // These check boxes have no listeners, so changing them enables no Apply button.
        // updateNotificationManager reads the first two when OK is pressed.
        jCheckBoxDisplayRecordingStatus.setText(Resource.MapString("Show recording status"));
        jCheckBoxDisplayCameraEvent.setText(Resource.MapString("Show camera event"));
        jCheckBoxDisplayCountingResult.setText(Resource.MapString("Show counting result"));

        GroupLayout jPanelNotificationDiplayLayout = new GroupLayout(jPanelNotificationDiplay);
        jPanelNotificationDiplay.setLayout(jPanelNotificationDiplayLayout);
        jPanelNotificationDiplayLayout.setHorizontalGroup(
            jPanelNotificationDiplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelNotificationDiplayLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelNotificationDiplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxDisplayRecordingStatus)
                    .addComponent(jCheckBoxDisplayCameraEvent)
                    .addComponent(jCheckBoxDisplayCountingResult))
                .addContainerGap(435, Short.MAX_VALUE))
        );
        jPanelNotificationDiplayLayout.setVerticalGroup(
            jPanelNotificationDiplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelNotificationDiplayLayout.createSequentialGroup()
                .addComponent(jCheckBoxDisplayRecordingStatus)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxDisplayCameraEvent)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxDisplayCountingResult)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelSoundAlert.setBorder(javax.swing.BorderFactory.createTitledBorder(Resource.MapString("Play Sound alert")));
        jCheckBoxSoundAlert.setText(Resource.MapString("Enable playing sound on event"));
        jLabelSoundAlertFile.setText(Resource.MapString("Sound File"));
        // After building, no radio in either sound group is selected. Each updateNotificationData
        // call selects the Default radio and the automatic-stop radio.
        jRadioButtonSoundAlertDefault.setSelected(false);
        jRadioButtonSoundAlertDefault.setText(Resource.MapString("Default"));
        jRadioButtonSoundAlertGroup.add(jRadioButtonSoundAlertDefault);
        jRadioButtonSoundAlertUserDefined.setText(Resource.MapString("User defined wave file"));
        jRadioButtonSoundAlertGroup.add(jRadioButtonSoundAlertUserDefined);
        jLabelSoundAlertLifeCycle.setText(Resource.MapString("Life Cycle"));
        jRadioButtonSoundAlertStopAuto.setText(Resource.MapString("Automatic cancel sound alert when event disappear"));
        jRadioButtonSoundAlertStopGroup.add(jRadioButtonSoundAlertStopAuto);
        jRadioButtonSoundAlertStopTime.setText(Resource.MapString("Stop sound alert after "));
        jRadioButtonSoundAlertStopGroup.add(jRadioButtonSoundAlertStopTime);
        jTextFieldSoundAlertStopTime.setText("10");
        jLabelSoundAlertStopTimeUnit.setText(Resource.MapString("sec."));

        // The user-defined radio shares a row with the file path field (143 pixels) and its
        // 46-pixel chooser button. The stop-time field (47 pixels) and its unit label sit above
        // them in the same right-hand column. Both sound radio pairs are indented 10 pixels under
        // their labels.
        GroupLayout jPanelSoundAlertLayout = new GroupLayout(jPanelSoundAlert);
        jPanelSoundAlert.setLayout(jPanelSoundAlertLayout);
        jPanelSoundAlertLayout.setHorizontalGroup(
            jPanelSoundAlertLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSoundAlertLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSoundAlertLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxSoundAlert)
                    .addComponent(jLabelSoundAlertFile)
                    .addGroup(jPanelSoundAlertLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanelSoundAlertLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonSoundAlertDefault)
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanelSoundAlertLayout.createSequentialGroup()
                                .addComponent(jRadioButtonSoundAlertUserDefined)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 197, Short.MAX_VALUE)
                                .addGroup(jPanelSoundAlertLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanelSoundAlertLayout.createSequentialGroup()
                                        .addComponent(jTextFieldSoundAlertStopTime, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(jLabelSoundAlertStopTimeUnit, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(jPanelSoundAlertLayout.createSequentialGroup()
                                        .addComponent(jTextFieldSoundAlertFilePath, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonChooseSoundAlertFile, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)))
                                .addGap(27, 27, 27))))
                    .addComponent(jLabelSoundAlertLifeCycle)
                    .addGroup(jPanelSoundAlertLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanelSoundAlertLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonSoundAlertStopTime)
                            .addComponent(jRadioButtonSoundAlertStopAuto))))
                .addContainerGap())
        );
        jPanelSoundAlertLayout.setVerticalGroup(
            jPanelSoundAlertLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSoundAlertLayout.createSequentialGroup()
                .addComponent(jCheckBoxSoundAlert)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelSoundAlertFile)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonSoundAlertDefault)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelSoundAlertLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonSoundAlertUserDefined)
                    .addComponent(jButtonChooseSoundAlertFile, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldSoundAlertFilePath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelSoundAlertLifeCycle)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonSoundAlertStopAuto)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelSoundAlertLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonSoundAlertStopTime)
                    .addComponent(jTextFieldSoundAlertStopTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSoundAlertStopTimeUnit))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelMiscellaneous.setBorder(javax.swing.BorderFactory.createTitledBorder(Resource.MapString("Miscellaneous")));
        jCheckBoxPopupSystemEvent.setText(Resource.MapString("Popup system event"));

        GroupLayout jPanelMiscellaneousLayout = new GroupLayout(jPanelMiscellaneous);
        jPanelMiscellaneous.setLayout(jPanelMiscellaneousLayout);
        jPanelMiscellaneousLayout.setHorizontalGroup(
            jPanelMiscellaneousLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMiscellaneousLayout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addComponent(jCheckBoxPopupSystemEvent)
                .addContainerGap(436, Short.MAX_VALUE))
        );
        jPanelMiscellaneousLayout.setVerticalGroup(
            jPanelMiscellaneousLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMiscellaneousLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxPopupSystemEvent)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The three notification panels stretch to the tab width and stack vertically, with a
        // larger gap before the miscellaneous panel.
        GroupLayout jPanelNotificationLayout = new GroupLayout(jPanelNotification);
        jPanelNotification.setLayout(jPanelNotificationLayout);
        jPanelNotificationLayout.setHorizontalGroup(
            jPanelNotificationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelNotificationLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelNotificationLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanelMiscellaneous, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelNotificationDiplay, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelSoundAlert, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelNotificationLayout.setVerticalGroup(
            jPanelNotificationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelNotificationLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelNotificationDiplay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelSoundAlert, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelMiscellaneous, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(28, Short.MAX_VALUE))
        );

        // Appended after the OSD tab and, when present, the metadata tab.
        jTabbedPaneSetup.addTab(Resource.MapString("Notification"), jPanelNotification);
    }

    /**
     * Places the tabbed pane above right-aligned OK and Cancel buttons. It must run after the tab
     * builders, because it lays out jTabbedPaneSetup, which they fill.
     */
    private void initialSetupTabComponents() {
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        jButtonOK.setText(Resource.MapString("OK"));
        // OK writes the OSD, metadata and notification settings, then hides the dialog. It writes
        // all three whether or not either Apply button is enabled.
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonOKPerformed(evt);
                setVisible(false);
            }
        });

        jButtonCancel.setText(Resource.MapString("Cancel"));
        // Both handlers only hide the dialog, so Cancel writes nothing. Edited controls keep their
        // values while hidden; updateData brings them back in line with the managers.
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonCancelPerformed(evt);
                jMetadataButtonCancelPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The tabbed pane spans the full width, preferring 609 pixels. OK and Cancel are 135
        // pixels each, 18 pixels apart and right-aligned beneath it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPaneSetup, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 609, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOK, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPaneSetup, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap(11, Short.MAX_VALUE))
        );

        jButtonOK.getAccessibleContext().setAccessibleName("jButtonOK");
        jButtonCancel.getAccessibleContext().setAccessibleName("jButtonCancel");
    }

    /**
     * Enables or disables each OSD control one by one, because setEnabled on a Swing panel does
     * not pass down to its children. The date and time combos also need their own check box: with
     * the master on and Date off, the date combo stays disabled. Apply is enabled in both
     * directions, since turning OSD off is itself a change to store.
     */
    private void jCheckBoxEnableItemStateChanged(java.awt.event.ItemEvent evt) {
        Boolean enableUI = Boolean.FALSE;
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            enableUI = Boolean.TRUE;
        }
        jCheckBoxBitrate.setEnabled(enableUI);
        jCheckBoxBold.setEnabled(enableUI);
        jCheckBoxDate.setEnabled(enableUI);
        jCheckBoxEdge.setEnabled(enableUI);
        jCheckBoxName.setEnabled(enableUI);
        jCheckBoxNumber.setEnabled(enableUI);
        jCheckBoxTime.setEnabled(enableUI);
        jComboBoxDate.setEnabled(jCheckBoxDate.isSelected() && enableUI);
        jComboBoxFont.setEnabled(enableUI);
        jComboBoxSize.setEnabled(enableUI);
        jComboBoxTime.setEnabled(jCheckBoxTime.isSelected() && enableUI);
        jLabelBackgroundColor.setEnabled(enableUI);
        jLabelFont.setEnabled(enableUI);
        jLabelForegroundColor.setEnabled(enableUI);
        jLabelSize.setEnabled(enableUI);
        jLabelTransparency.setEnabled(enableUI);
        jLabelTransparencyValue.setEnabled(enableUI);
        jPanelBackground.setEnabled(enableUI);
        jPanelForeground.setEnabled(enableUI);
        jPanelInfo.setEnabled(enableUI);
        jSliderTransparency.setEnabled(enableUI);
        jComboBoxForeground.setEnabled(enableUI);
        jComboBoxBackground.setEnabled(enableUI);
        jButtonApply.setEnabled(true);
    }

    /**
     * Disables the seconds field and marks the tab as changed. The field keeps its text, but
     * updateMetadataManager writes 0 in this mode and ignores it.
     */
    private void jMetadataAlwaysDisplaySelected(ActionEvent evt) {
        jMetadataDisplayTimeoutInterval.setEnabled(false);
        jMetadataButtonApply.setEnabled(true);
    }

    /**
     * Makes the seconds field editable again and marks the tab as changed. The current text is
     * re-checked on the next insertion and range-checked again when stored.
     */
    private void jMetadataTimeIntervalDisplaySelected(ActionEvent evt) {
        jMetadataDisplayTimeoutInterval.setEnabled(true);
        jMetadataButtonApply.setEnabled(true);
    }

    /**
     * A combo selection change fires DESELECTED for the old item and SELECTED for the new one.
     * Reacting only to SELECTED handles each change once.
     */
    private void jComboBoxFontItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            jButtonApply.setEnabled(true);
        }
    }

    private void jComboBoxSizeItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            jButtonApply.setEnabled(true);
        }
    }

    private void jComboBoxForegroundItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            jButtonApply.setEnabled(true);
        }
    }

    /**
     * A check box fires one item event per toggle, so no filter is needed. Toggling back to the
     * original state still leaves Apply enabled.
     */
    private void jCheckBoxBoldItemStateChanged(java.awt.event.ItemEvent evt) {
        jButtonApply.setEnabled(true);
    }

    private void jCheckBoxEdgeItemStateChanged(java.awt.event.ItemEvent evt) {
        jButtonApply.setEnabled(true);
    }

    private void jComboBoxBackgroundItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            jButtonApply.setEnabled(true);
        }
    }

    /**
     * Every change, including a setValue from code, shows the value in the label and enables
     * Apply.
     */
    private void jSliderTransparencyStateChanged(javax.swing.event.ChangeEvent evt) {
        // The cast holds because this handler is registered only on jSliderTransparency.
        JSlider source = (JSlider) evt.getSource();
        jLabelTransparencyValue.setText(Integer.toString(source.getValue()));
        jButtonApply.setEnabled(true);
    }

    /**
     * Any toggle counts as a change; the new value is read from the box on Apply.
     */
    private void jCheckBoxNameItemStateChanged(java.awt.event.ItemEvent evt) {
        jButtonApply.setEnabled(true);
    }

    private void jCheckBoxNumberItemStateChanged(java.awt.event.ItemEvent evt) {
        jButtonApply.setEnabled(true);
    }

    /**
     * Ties the date combo to its own check box and the master check box, which also gates it in
     * jCheckBoxEnableItemStateChanged.
     */
    private void jCheckBoxDateItemStateChanged(java.awt.event.ItemEvent evt) {
        Boolean enableUI = Boolean.FALSE;
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            enableUI = Boolean.TRUE;
        }
        // For example, ticking Date while the master box is off leaves the combo disabled. The
        // master handler re-evaluates it when OSD is switched back on.
        jComboBoxDate.setEnabled(enableUI && jCheckBoxEnable.isSelected());
        jButtonApply.setEnabled(true);
    }

    private void jComboBoxDateItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            jButtonApply.setEnabled(true);
        }
    }

    /**
     * Mirrors the date handler for the time combo: it is enabled only when both Time and the
     * master box are selected.
     */
    private void jCheckBoxTimeItemStateChanged(java.awt.event.ItemEvent evt) {
        Boolean enableUI = Boolean.FALSE;
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            enableUI = Boolean.TRUE;
        }
        jComboBoxTime.setEnabled(enableUI && jCheckBoxEnable.isSelected());
        jButtonApply.setEnabled(true);
    }

    private void jComboBoxTimeItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            jButtonApply.setEnabled(true);
        }
    }

    /**
     * Bitrate has no dependent control, so a toggle only marks the tab as changed.
     */
    private void jCheckBoxBitrateItemStateChanged(java.awt.event.ItemEvent evt) {
        jButtonApply.setEnabled(true);
    }

    /**
     * Metadata counterpart of the OSD master handler. It lists each control because enabling a
     * panel does not reach its children. It also gates both display radios, the seconds field and
     * its unit label, and enables Apply in both directions.
     */
    private void jMetadataCheckBoxEnableItemStateChanged(java.awt.event.ItemEvent evt) {
        Boolean enableUI = Boolean.FALSE;
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            enableUI = Boolean.TRUE;
        }

        jMetadataCheckBoxBold.setEnabled(enableUI);
        jMetadataCheckBoxEdge.setEnabled(enableUI);
        jMetadataCheckBoxName.setEnabled(enableUI);
        jMetadataCheckBoxNumber.setEnabled(enableUI);
        jMetadataComboBoxFont.setEnabled(enableUI);
        jMetadataComboBoxSize.setEnabled(enableUI);
        jMetadataLabelBackgroundColor.setEnabled(enableUI);
        jMetadataLabelFont.setEnabled(enableUI);
        jMetadataLabelForegroundColor.setEnabled(enableUI);
        jMetadataLabelSize.setEnabled(enableUI);
        jMetadataLabelTransparency.setEnabled(enableUI);
        jMetadataLabelTransparencyValue.setEnabled(enableUI);
        jMetadataPanelBackground.setEnabled(enableUI);
        jMetadataPanelForeground.setEnabled(enableUI);
        jMetadataPanelInfo.setEnabled(enableUI);
        jMetadataSliderTransparency.setEnabled(enableUI);
        jMetadataComboBoxForeground.setEnabled(enableUI);
        jMetadataComboBoxBackground.setEnabled(enableUI);

        jMetadataButtonApply.setEnabled(true);

        jMetadataAlwaysDisplayButton.setEnabled(enableUI);
        jMetadataTimeIntervalDisplayButton.setEnabled(enableUI);
        jMetadataDisplayTimeoutInterval.setEnabled(enableUI);
        jMetadataDisplayTimeoutSecond.setEnabled(enableUI);
    }

    /**
     * Same SELECTED-only filter as the OSD combos, so each font change enables Apply once.
     */
    private void jMetadataComboBoxFontItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            jMetadataButtonApply.setEnabled(true);
        }
    }

    private void jMetadataComboBoxSizeItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            jMetadataButtonApply.setEnabled(true);
        }
    }

    private void jMetadataComboBoxForegroundItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            jMetadataButtonApply.setEnabled(true);
        }
    }

    /**
     * One event per toggle; no filter needed.
     */
    private void jMetadataCheckBoxBoldItemStateChanged(java.awt.event.ItemEvent evt) {
        jMetadataButtonApply.setEnabled(true);
    }

    private void jMetadataCheckBoxEdgeItemStateChanged(java.awt.event.ItemEvent evt) {
        jMetadataButtonApply.setEnabled(true);
    }

    private void jMetadataComboBoxBackgroundItemStateChanged(java.awt.event.ItemEvent evt) {
        if(evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            jMetadataButtonApply.setEnabled(true);
        }
    }

    /**
     * Same rule as the OSD slider handler: the label follows every change, and Apply is enabled on
     * every change.
     */
    private void jMetadataSliderTransparencyStateChanged(javax.swing.event.ChangeEvent evt) {
        // The cast holds because this handler is registered only on jMetadataSliderTransparency.
        JSlider source = (JSlider) evt.getSource();
        jMetadataLabelTransparencyValue.setText(Integer.toString(source.getValue()));
        jMetadataButtonApply.setEnabled(true);
    }

    private void jMetadataCheckBoxNameItemStateChanged(java.awt.event.ItemEvent evt) {
        jMetadataButtonApply.setEnabled(true);
    }

    private void jMetadataCheckBoxNumberItemStateChanged(java.awt.event.ItemEvent evt) {
        jMetadataButtonApply.setEnabled(true);
    }

    /**
     * Loads the manager's defaults into the controls without writing them. Apply is then enabled
     * so the defaults can be stored through Apply or OK.
     */
    private void jButtonDefaultPerformed(ActionEvent evt) {
        resetToDefault();
        jButtonApply.setEnabled(true);
    }

    /**
     * Loads the metadata defaults into the controls only; they reach the manager on Apply or OK.
     */
    private void jMetadataButtonDefaultPerformed(ActionEvent evt) {
         resetMetadataToDefault();
         jMetadataButtonApply.setEnabled(true);
    }

    /**
     * Writes the OSD controls to the manager. The dialog stays open and Apply stays enabled.
     */
    private void jButtonApplyPerformed(ActionEvent evt) {
        updateOSDManager();
    }

    private void jMetadataButtonApplyPerformed(ActionEvent evt) {
         updateMetadataManager();
    }

    /**
     * Writes in the order OSD, metadata, notification. OK's listener hides the dialog after this
     * returns.
     */
    private void jButtonOKPerformed(ActionEvent evt) {
        jButtonApplyPerformed(evt);
        jMetadataButtonApplyPerformed(evt);
        updateNotificationManager();
    }

    private void jButtonCancelPerformed(ActionEvent evt) {
        setVisible(false);
    }

    /**
     * Same effect as jButtonCancelPerformed, so one Cancel click hides the dialog twice with no
     * other effect.
     */
    private void jMetadataButtonCancelPerformed(ActionEvent evt) {
        setVisible(false);
    }

    /**
     * Copies each default from the manager into its control, writing nothing back. The setters
     * fire the controls' listeners, so the master, Date and Time boxes re-gate the date and time
     * combos as their states change.
     */
    private void resetToDefault() {
        // Set first so that, if its state flips, the enable handler runs before the rest. The Date
        // and Time handlers fired afterwards then combine their own box with the master box.
        jCheckBoxEnable.setSelected(m_OSDMgr.isDefaultShowOSD());
        jComboBoxFont.setSelectIndexByFontName(m_OSDMgr.getDefaultFontName());
        jComboBoxSize.setSelectedIndex(m_OSDMgr.getDefaultFontSizeIndex());
        jComboBoxForeground.setSelectIndexByColor(m_OSDMgr.getDefaultFontColor());
        jCheckBoxBold.setSelected(m_OSDMgr.isDefaultFontBold());
        jCheckBoxEdge.setSelected(m_OSDMgr.isDefaultFontEdge());
        jComboBoxBackground.setSelectIndexByColor(m_OSDMgr.getDefaultBackgroundColor());
        jSliderTransparency.setValue(m_OSDMgr.getDefaultBackgroundOpactity());
        // Set explicitly too, because setValue fires no change when the slider already holds the
        // value.
        jLabelTransparencyValue.setText(Integer.toString(m_OSDMgr.getDefaultBackgroundOpactity()));
        jCheckBoxName.setSelected(m_OSDMgr.isDefaultShowCameraName());
        jCheckBoxNumber.setSelected(m_OSDMgr.isDefaultShowCameraNumber());
        jCheckBoxDate.setSelected(m_OSDMgr.isDefaultShowDate());
        // The default index must lie within the list built by updateOSDTabData.
        // JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside -1 to
        // size-1, for example any index 0 or more while the list is still empty.
        jComboBoxDate.setSelectedIndex(m_OSDMgr.getDefaultDateIndex());
        jCheckBoxTime.setSelected(m_OSDMgr.isDefaultShowTime());
        jComboBoxTime.setSelectedIndex(m_OSDMgr.getDefaultTimeIndex());
        jCheckBoxBitrate.setSelected(m_OSDMgr.isDefaultShowCameraBitrate());

    }

    /**
     * Restores the metadata defaults and sets the display mode to Always Display, with the seconds
     * field disabled and showing 10. The radio is set by code, so its action handler does not run;
     * that is why the field is disabled directly here.
     */
    private void resetMetadataToDefault() {
        jMetadataCheckBoxEnable.setSelected(m_MetadataMgr.isDefaultShowMetadata());
        jMetadataComboBoxFont.setSelectIndexByFontName(m_MetadataMgr.getDefaultFontName());
        jMetadataComboBoxSize.setSelectedIndex(m_MetadataMgr.getDefaultFontSizeIndex());
        jMetadataComboBoxForeground.setSelectIndexByColor(m_MetadataMgr.getDefaultFontColor());
        jMetadataCheckBoxBold.setSelected(m_MetadataMgr.isDefaultFontBold());
        jMetadataCheckBoxEdge.setSelected(m_MetadataMgr.isDefaultFontEdge());
        jMetadataComboBoxBackground.setSelectIndexByColor(m_MetadataMgr.getDefaultBackgroundColor());
        jMetadataSliderTransparency.setValue(m_MetadataMgr.getDefaultBackgroundOpactity());
        jMetadataLabelTransparencyValue.setText(Integer.toString(m_MetadataMgr.getDefaultBackgroundOpactity()));
        jMetadataAlwaysDisplayButton.setSelected(true);                                 //default view - always display
        jMetadataDisplayTimeoutInterval.setEnabled(false);
        // setText fires the document listener. With Always Display now selected the range check is
        // skipped. "10" enables Apply only if it differs from the stored timeout, and the Default
        // handler enables Apply afterwards anyway.
        jMetadataDisplayTimeoutInterval.setText(Integer.toString(jMetadataDefaultDisplayTimeout));

    }

    /**
     * Copies the metadata manager's current values into the controls. The setters fire listeners
     * that enable Apply, so Apply is disabled after them. It is disabled again at the end, because
     * the later setText on the seconds field can enable it once more.
     */
    private void updateMetadataTabData() {
        jMetadataCheckBoxEnable.setSelected(m_MetadataMgr.isMetadataEnable());
        jMetadataComboBoxFont.setSelectIndexByFontName(m_MetadataMgr.getFontName());
        jMetadataComboBoxSize.setSelectedIndex(m_MetadataMgr.getFontSizeIndex());
        jMetadataComboBoxForeground.setSelectIndexByColor(m_MetadataMgr.getFontColor());
        jMetadataCheckBoxBold.setSelected(m_MetadataMgr.isBold());
        jMetadataCheckBoxEdge.setSelected(m_MetadataMgr.isEdge());
        jMetadataComboBoxBackground.setSelectIndexByColor(m_MetadataMgr.getBackgroundColor());
        // The opacity must lie within the slider's min..max, which come from the same manager;
        // JSlider clamps nothing into the label, so the label is set separately below.
        jMetadataSliderTransparency.setValue(m_MetadataMgr.getBackgroundOpacity());
        jMetadataLabelTransparencyValue.setText(Integer.toString(m_MetadataMgr.getBackgroundOpacity()));

        jMetadataButtonApply.setEnabled(false);
        // set VPW time period UI components to model
        if(m_MetadataMgr.getMetadataAlwaysDisplay()) {
            jMetadataAlwaysDisplayButton.setSelected(true);
        }
        else {
            jMetadataTimeIntervalDisplayButton.setSelected(true);
        }
        // The seconds field's enabled state is set only when metadata is enabled: editable in Last
        // for mode, disabled in Always Display. With metadata off, the field keeps the state the
        // master handler gave it.
        if(m_MetadataMgr.isMetadataEnable()) {
            jMetadataDisplayTimeoutInterval.setEnabled(!m_MetadataMgr.getMetadataAlwaysDisplay());
        }
        // A stored 0, which updateMetadataManager writes for Always Display, is shown as the
        // default 10: stored 0 shows "10" and stored 25 shows "25". The insert event compares
        // against the stored value, so "10" against 0 can enable Apply; the final
        // setEnabled(false) undoes that.
        jMetadataDisplayTimeoutInterval.setText(m_MetadataMgr.getMetadataDisplayTimeout() == 0 ? Integer.toString(jMetadataDefaultDisplayTimeout) : Integer.toString(m_MetadataMgr.getMetadataDisplayTimeout()));

        jMetadataButtonApply.setEnabled(false);
    }

    /**
     * Rebuilds the date and time lists, then loads every OSD value. Apply is disabled last,
     * because removeAllItems, addItem and the setters all fire listeners that enable it.
     */
    private void updateOSDTabData() {
        // inital Date and Time combo box
        Date currentDate = new Date();

        // Entry order follows the manager's pattern array, so a stored format index selects the
        // entry built from the pattern at that position. For example, index 1 selects the date
        // rendered with dateFormatList[1].
        jComboBoxDate.removeAllItems();
        SimpleDateFormat[] dateFormatList = m_OSDMgr.getDateFormatPatternList();
        for (int i = 0; i < dateFormatList.length; i++) {
            jComboBoxDate.addItem(dateFormatList[i].format(currentDate));
        }

        jComboBoxTime.removeAllItems();
        SimpleDateFormat[] timeFormatList = m_OSDMgr.getTimeFormatPatternList();
        for (int i = 0; i < timeFormatList.length; i++) {
            jComboBoxTime.addItem(timeFormatList[i].format(currentDate));
        }

        // set UI components to model
        jCheckBoxEnable.setSelected(m_OSDMgr.isOSDEnable());
        jComboBoxFont.setSelectIndexByFontName(m_OSDMgr.getFontName());
        jComboBoxSize.setSelectedIndex(m_OSDMgr.getFontSizeIndex());
        jComboBoxForeground.setSelectIndexByColor(m_OSDMgr.getFontColor());
        jCheckBoxBold.setSelected(m_OSDMgr.isBold());
        jCheckBoxEdge.setSelected(m_OSDMgr.isEdge());
        jComboBoxBackground.setSelectIndexByColor(m_OSDMgr.getBackgroundColor());
        jSliderTransparency.setValue(m_OSDMgr.getBackgroundOpacity());
        // Set explicitly too, because setValue fires no change when the slider already holds the
        // value.
        jLabelTransparencyValue.setText(Integer.toString(m_OSDMgr.getBackgroundOpacity()));
        jCheckBoxName.setSelected(m_OSDMgr.isShowCameraName());
        jCheckBoxNumber.setSelected(m_OSDMgr.isShowCameraNumber());
        jCheckBoxDate.setSelected(m_OSDMgr.isShowDate());
        // The stored index must be below the pattern list's length, or setSelectedIndex throws
        // IllegalArgumentException. The same holds for the time index below.
        jComboBoxDate.setSelectedIndex(m_OSDMgr.getDateFormatIndex());
        jCheckBoxTime.setSelected(m_OSDMgr.isShowTime());
        jComboBoxTime.setSelectedIndex(m_OSDMgr.getTimeFormatIndex());
        jCheckBoxBitrate.setSelected(m_OSDMgr.isShowBitrate());

        jButtonApply.setEnabled(false);
    }

    /**
     * Loads the two status-display flags from the manager. The counting-result, sound alert and
     * popup controls get fixed states on every load: hidden when m_isHideUnsupportedUI is true,
     * otherwise shown but disabled. In both branches, sound alert and popup are unselected and the
     * Default and automatic-stop radios are selected.
     */
    private void updateNotificationData() {
        if(m_NotificationMgr == null) {
            return;
        }

        jCheckBoxDisplayRecordingStatus.setSelected(m_NotificationMgr.isShowRecordingStatusOnScreen());
        jCheckBoxDisplayCameraEvent.setSelected(m_NotificationMgr.isShowCameraEventOnScreen());

        if(m_isHideUnsupportedUI) {
            jCheckBoxDisplayCountingResult.setVisible(false);

            jPanelSoundAlert.setVisible(false);
            jCheckBoxSoundAlert.setVisible(false);
            jCheckBoxSoundAlert.setSelected(false);
            jLabelSoundAlertFile.setVisible(false);
            jRadioButtonSoundAlertDefault.setVisible(false);
            jRadioButtonSoundAlertDefault.setSelected(true);
            jRadioButtonSoundAlertUserDefined.setVisible(false);
            jTextFieldSoundAlertFilePath.setVisible(false);
            jButtonChooseSoundAlertFile.setVisible(false);
            jLabelSoundAlertLifeCycle.setVisible(false);
            jRadioButtonSoundAlertStopAuto.setVisible(false);
            jRadioButtonSoundAlertStopAuto.setSelected(true);
            jRadioButtonSoundAlertStopTime.setVisible(false);
            jTextFieldSoundAlertStopTime.setVisible(false);
            jLabelSoundAlertStopTimeUnit.setVisible(false);

            jPanelMiscellaneous.setVisible(false);
            jCheckBoxPopupSystemEvent.setVisible(false);
            jCheckBoxPopupSystemEvent.setSelected(false);
        }
        else {
            jCheckBoxDisplayCountingResult.setEnabled(false);

            jPanelSoundAlert.setEnabled(false);
            jCheckBoxSoundAlert.setEnabled(false);
            jCheckBoxSoundAlert.setSelected(false);
            jLabelSoundAlertFile.setEnabled(false);
            jRadioButtonSoundAlertDefault.setEnabled(false);
            jRadioButtonSoundAlertDefault.setSelected(true);
            jRadioButtonSoundAlertUserDefined.setEnabled(false);
            jTextFieldSoundAlertFilePath.setEnabled(false);
            jButtonChooseSoundAlertFile.setEnabled(false);
            jLabelSoundAlertLifeCycle.setEnabled(false);
            jRadioButtonSoundAlertStopAuto.setEnabled(false);
            jRadioButtonSoundAlertStopAuto.setSelected(true);
            jRadioButtonSoundAlertStopTime.setEnabled(false);
            jTextFieldSoundAlertStopTime.setEnabled(false);
            jLabelSoundAlertStopTimeUnit.setEnabled(false);

            jPanelMiscellaneous.setEnabled(false);
            jCheckBoxPopupSystemEvent.setEnabled(false);
            jCheckBoxPopupSystemEvent.setSelected(false);
        }

    }

    /**
     * Brings all tabs in line with their managers and ends with both Apply buttons disabled. It
     * belongs before each showing of the dialog, because the constructor leaves the date and time
     * lists empty and the controls at built-in starting values.
     */
    public void updateData() {
        updateOSDTabData();
        updateMetadataTabData();
        updateNotificationData();
    }

    /**
     * Only changes visibility. updateOSDManager still writes the box's value, so a hidden box
     * stores whatever updateData loaded into it.
     */
    public void enableOSDPageBitrateUI(boolean enable) {
        jCheckBoxBitrate.setVisible(enable);
    }

    /**
     * Visibility only, as with the bitrate box. The camera-number flag is still written on Apply
     * and OK.
     */
    public void enableOSDPageCameraNumberUI(boolean enable) {
        jCheckBoxNumber.setVisible(enable);
    }

    /**
     * Writes each OSD control to the manager. Font name, size index and bold go together in one
     * setFont call. The date and time indexes are list positions, and they are -1 if updateData
     * never filled the lists.
     */
    private void updateOSDManager() {
        // set UI components to model
        m_OSDMgr.setOSDEnable(jCheckBoxEnable.isSelected());
        m_OSDMgr.setFont(jComboBoxFont.getSelectFontName(), jComboBoxSize.getSelectedIndex(), jCheckBoxBold.isSelected());
        m_OSDMgr.setFontColor(jComboBoxForeground.getSelectColor());
        m_OSDMgr.setFontEdge(jCheckBoxEdge.isSelected());
        m_OSDMgr.setBackgroundColor(jComboBoxBackground.getSelectColor());
        m_OSDMgr.setBackgroundOpacity(jSliderTransparency.getValue());
        m_OSDMgr.setShowCameraName(jCheckBoxName.isSelected());
        m_OSDMgr.setShowCameraNumber(jCheckBoxNumber.isSelected());
        m_OSDMgr.setShowBitrate(jCheckBoxBitrate.isSelected());
        m_OSDMgr.setShowDate(jCheckBoxDate.isSelected());
        m_OSDMgr.setDateFormatIndex(jComboBoxDate.getSelectedIndex());
        m_OSDMgr.setShowTime(jCheckBoxTime.isSelected());
        m_OSDMgr.setTimeFormatIndex(jComboBoxTime.getSelectedIndex());
    }

    /**
     * Writes the metadata controls to the manager, then the always-display flag and a display
     * timeout chosen by the radio pair.
     */
    private void updateMetadataManager() {
         m_MetadataMgr.setMetadataEnable(jMetadataCheckBoxEnable.isSelected());
         m_MetadataMgr.setFont(jMetadataComboBoxFont.getSelectFontName(), jMetadataComboBoxSize.getSelectedIndex(), jMetadataCheckBoxBold.isSelected());
         m_MetadataMgr.setFontColor(jMetadataComboBoxForeground.getSelectColor());
         m_MetadataMgr.setFontEdge(jMetadataCheckBoxEdge.isSelected());
         m_MetadataMgr.setBackgroundColor(jMetadataComboBoxBackground.getSelectColor());
         m_MetadataMgr.setBackgroundOpacity(jMetadataSliderTransparency.getValue());
         m_MetadataMgr.setMetadataAlwaysDisplay(jMetadataAlwaysDisplayButton.isSelected());
        // The timeout written depends on the selected radio. "Last for" writes the field value, or
        // 10 when the field holds no value from 1 to 60, and "Always Display" writes 0. Example:
        // "" or "0" gives 10, "45" gives 45, and Always Display gives 0.
        if(jMetadataTimeIntervalDisplayButton.isSelected()) {
            // The whole text must match. Leading zeros are accepted, so "07" gives 7, while "61"
            // or "075" give 10. Any matching text parses as an integer from 1 to 60, so the
            // valueOf below cannot throw.
            if(!jMetadataDisplayTimeoutInterval.getText().matches("0*([1-9]|[1-5][0-9]|60)")) {
                m_MetadataMgr.setMetadataDisplayTimeout(jMetadataDefaultDisplayTimeout);
            }
            else {
                m_MetadataMgr.setMetadataDisplayTimeout(Integer.valueOf(jMetadataDisplayTimeoutInterval.getText()));
            }
        }
        else {
            m_MetadataMgr.setMetadataDisplayTimeout(0);
        }

    }

    /**
     * Writes only the recording-status and camera-event flags; no other notification control is
     * read here.
     */
    private void updateNotificationManager() {
        if(m_NotificationMgr == null) {
            return;
        }

        m_NotificationMgr.enableRecordingStatusOnScreen(jCheckBoxDisplayRecordingStatus.isSelected());
        m_NotificationMgr.enableCameraEventOnScreen(jCheckBoxDisplayCameraEvent.isSelected());
    }


    /**
     * Fallback in seconds. It is the field's initial text, the value shown on reset and when the
     * stored timeout is 0, the value restored after a range error when the store holds 0, and the
     * value stored when the field is not 1 to 60.
     */
    private int jMetadataDefaultDisplayTimeout = 10;     //default timeout is 10 seconds
    private JButton jButtonOK;
    private JButton jButtonCancel;
    private JButton jButtonDefault;
    private JButton jButtonApply;
    private JCheckBox jCheckBoxBitrate;
    private JCheckBox jCheckBoxBold;
    private JCheckBox jCheckBoxDate;
    private JCheckBox jCheckBoxEdge;
    private JCheckBox jCheckBoxEnable;
    private JCheckBox jCheckBoxName;
    private JCheckBox jCheckBoxTime;
    private JCheckBox jCheckBoxNumber;
    private ColorComboBox jComboBoxBackground;
    /**
     * The date and time combos hold formatted example strings. Their selected positions are
     * stored, not their texts.
     */
    private JComboBox jComboBoxDate;
    private FontSelectComboBox jComboBoxFont;
    private ColorComboBox jComboBoxForeground;
    private JComboBox jComboBoxSize;
    private JComboBox jComboBoxTime;
    private JLabel jLabelBackgroundColor;
    private JLabel jLabelFont;
    private JLabel jLabelForegroundColor;
    private JLabel jLabelSize;
    private JLabel jLabelTransparency;
    private JLabel jLabelTransparencyValue;
    private JPanel jPanelBackground;
    private JPanel jPanelForeground;
    private JPanel jPanelInfo;
    private JPanel jPanelOSD;
    private JPanel jPanelMetadataDisplay;
    private JButton jMetadataButtonApply;
    private JButton jMetadataButtonDefault;
    private JCheckBox jMetadataCheckBoxBold;
    private JCheckBox jMetadataCheckBoxEdge;
    private JCheckBox jMetadataCheckBoxName;
    private JCheckBox jMetadataCheckBoxNumber;
    private ColorComboBox jMetadataComboBoxBackground;
    private FontSelectComboBox jMetadataComboBoxFont;
    private ColorComboBox jMetadataComboBoxForeground;
    private JComboBox jMetadataComboBoxSize;
    private JLabel jMetadataLabelBackgroundColor;
    private JLabel jMetadataLabelFont;
    private JLabel jMetadataLabelForegroundColor;
    private JLabel jMetadataLabelSize;
    private JLabel jMetadataLabelTransparency;
    private JLabel jMetadataLabelTransparencyValue;
    private JPanel jMetadataPanelBackground;
    private JPanel jMetadataPanelForeground;
    private JPanel jMetadataPanelInfo;
    private JPanel jMetadataPanel;
    private JCheckBox jMetadataCheckBoxEnable;
    private JSlider jMetadataSliderTransparency;
    /**
     * Groups the Always Display and Last for radios so exactly one stays selected once either has
     * been set.
     */
    private ButtonGroup displayTimeoutGroup;
    private JRadioButton jMetadataAlwaysDisplayButton;
    private JRadioButton jMetadataTimeIntervalDisplayButton;
    private JTextField jMetadataDisplayTimeoutInterval;
    private JLabel jMetadataDisplayTimeoutSecond;

    private JPanel jPanelNotification;
    private JPanel jPanelNotificationDiplay;
    private JCheckBox jCheckBoxDisplayRecordingStatus;
    private JCheckBox jCheckBoxDisplayCameraEvent;
    private JCheckBox jCheckBoxDisplayCountingResult;
    private JPanel jPanelSoundAlert;
    private JCheckBox jCheckBoxSoundAlert;
    private JLabel jLabelSoundAlertFile;
    private JRadioButton jRadioButtonSoundAlertDefault;
    private JRadioButton jRadioButtonSoundAlertUserDefined;
    private ButtonGroup jRadioButtonSoundAlertGroup;
    private JTextField jTextFieldSoundAlertFilePath;
    private JButton jButtonChooseSoundAlertFile;
    private JLabel jLabelSoundAlertLifeCycle;
    private JRadioButton jRadioButtonSoundAlertStopAuto;
    private JRadioButton jRadioButtonSoundAlertStopTime;
    private ButtonGroup jRadioButtonSoundAlertStopGroup;
    private JTextField jTextFieldSoundAlertStopTime;
    private JLabel jLabelSoundAlertStopTimeUnit;
    private JPanel jPanelMiscellaneous;
    private JCheckBox jCheckBoxPopupSystemEvent;

    private JSlider jSliderTransparency;
    private JTabbedPane jTabbedPaneSetup;

    /**
     * Must be non-null; it is read while the OSD tab is built and on every load and store.
     */
    private OSDManager m_OSDMgr;
    /**
     * Must be non-null; it is read while the metadata tab is built, even when the tab is never
     * added.
     */
    private MetadataConfigManager m_MetadataMgr;
    /**
     * May be null. Then the notification tab and all its fields are never created, and the
     * notification load and store methods return at once.
     */
    private INotificationManager m_NotificationMgr;
    /**
     * Chooses between hiding (true) and disabling (false) the notification controls that
     * updateNotificationData does not load from the manager.
     */
    private boolean m_isHideUnsupportedUI;
}
