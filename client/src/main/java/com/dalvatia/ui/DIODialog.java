/*
 * Shows one icon per digital input and output that an IDIOManager lists, with optional name
 * labels, and passes clicks on output icons to the manager's controlDO. When the window is
 * activated, it selects the server entry in the combo box. That rebuilds the buttons, labels and
 * flags from the manager's name lists, lays them out, and starts a timer that redraws the flagged
 * icons on the event thread every 500 ms. Resizing lays out the two scroll panes again, and
 * scrolling recomputes which rows are flagged as visible, so only those devices are polled. The
 * button, label and flag vectors stay index-aligned with the manager's device numbering, and the
 * grid fields set by changeDIDOLayout feed the visible-row arithmetic.
 */
package com.dalvatia.ui;

import com.dalvatia.dio.IDIOManager;

import galdabex.res.Resource;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Dialog that owns the DI and DO panels and listens to its own window events. Those events start
 * and stop the polling timer, so the constructor registers the dialog as its own window listener.
 */
@SuppressWarnings("serial")
public class DIODialog extends JDialog implements WindowListener
{
    /**
     * Width of the gray line border defined with the other borders.
     */
    public static final int iDefaultBorderWidth = 1;

    /**
     * Side of each status button in pixels, used as its fixed width and height in the panel
     * layouts.
     */
    public static final int bitmap_size = 22;
    /**
     * Added to bitmap_size to get the column pitch: 22 + 43 = 65 pixels per cell, which is also
     * the fixed width of each name label.
     */
    public static final int gapCol = 43;
    /**
     * Added to bitmap_size to get the row pitch: 22 + 30 = 52 pixels, split into a 22-pixel button
     * and a 30-pixel label.
     */
    public static final int gapRow = 30;
    /**
     * Subtracted from the pane width before counting columns or centering the single column.
     */
    public static final int pad = 25;
    /**
     * Subtracted from the pane height before counting how many rows fit and before computing the
     * vertical page offset.
     */
    public static final int padHead = 20;
    /**
     * Content-pane margins that changeLayout subtracts before splitting the remaining area between
     * the DI and DO panes: x from the width, y from the height.
     */
    public static final int window_margin_x = 28;
    public static final int window_margin_y = 64;
    /**
     * Minimum dialog size, applied in the constructor.
     */
    public static final int windowsize_mini_x = 350;
    public static final int windowsize_mini_y = 300;

    private javax.swing.JCheckBox jCheckBoxShowDeviceName;
    private javax.swing.JComboBox jComboBoxSiteList;
    private javax.swing.JLabel jLabelSiteList;

    private javax.swing.JPanel jPanelDO;
    private javax.swing.JScrollPane jScrollPaneDO;
    private javax.swing.JPanel jPanelDI;
    private javax.swing.JScrollPane jScrollPaneDI;

    /**
     * Content-pane layout, replaced by a fresh GroupLayout every time changeLayout runs, because
     * the group tree is rebuilt from scratch for each new size.
     */
    private javax.swing.GroupLayout jGroupLayoutDIO;

    /**
     * The four component vectors and two flag vectors are index-aligned: entry i of each DI vector
     * describes DI device i as the manager numbers it, and likewise for DO. updateDIOTableData
     * refills all six together.
     */
    private Vector<JButton> m_DiButtonList;
    private Vector<JButton> m_DoButtonList;
    private Vector<JLabel> m_DiLabelList;
    private Vector<JLabel> m_DoLabelList;
    /**
     * Per-device visibility flags. updateDIOStatus only polls and redraws devices whose flag is
     * true, and the reset methods set the flags from the scroll position.
     */
    private Vector<Boolean> m_DiStatusIsNeedUpdate;
    private Vector<Boolean> m_DoStatusIsNeedUpdate;

    /**
     * Source of device names, statuses and output control, assigned once in the constructor.
     */
    private IDIOManager m_dioMgr;

    /**
     * Creates the DI/DO status dialog for the given manager.
     */
    public DIODialog(java.awt.Window parent, String title, IDIOManager diomgr)
    {
        super(parent, title);
        this.setMinimumSize(new Dimension(windowsize_mini_x, windowsize_mini_y));
        // Builds the components and attaches their listeners before the manager is assigned. The
        // listeners only reach m_dioMgr once devices exist or a non-placeholder entry is selected,
        // and both happen after this assignment.
        this.initComponents();
        m_dioMgr = diomgr;
        // Entry 0 is a placeholder: selecting it clears the panels and stops the timer. Entry 1 is
        // the manager's server, which windowActivated selects. The combo box is disabled, so the
        // user cannot switch between them.
        this.jComboBoxSiteList.addItem("N/A");
        this.jComboBoxSiteList.addItem(m_dioMgr.getServerName());
        // Registered so that windowActivated and windowClosing can start and stop the polling
        // timer.
        this.addWindowListener(this);
        // Every resize rebuilds both the content layout and the button grids for the new size; the
        // other component events do nothing.
        this.addComponentListener(new java.awt.event.ComponentListener()
        {
            @Override
            public void componentShown(java.awt.event.ComponentEvent e)
            {
            }

            @Override
            public void componentResized(java.awt.event.ComponentEvent e)
            {
                changeLayout();
            }

            @Override
            public void componentMoved(java.awt.event.ComponentEvent e)
            {
            }

            @Override
            public void componentHidden(java.awt.event.ComponentEvent e)
            {
            }
        });
    }

    /**
     * Builds the dialog contents and packs the dialog to the first layout's preferred size.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {
        initialDIOTabComponents();
        pack();
    }

    /**
     * Creates the empty device vectors, the server selector, the name checkbox and the two scroll
     * panes, and wires their listeners. It then installs a first fixed-size content layout and
     * loads the three status icons. The device panels stay empty until updateData fills them.
     */
    private void initialDIOTabComponents()
    {
        m_DiButtonList = new Vector<JButton>();
        m_DiLabelList = new Vector<JLabel>();
        m_DoButtonList = new Vector<JButton>();
        m_DoLabelList = new Vector<JLabel>();
        m_DiStatusIsNeedUpdate = new Vector<Boolean>();
        m_DoStatusIsNeedUpdate = new Vector<Boolean>();

        jLabelSiteList = new javax.swing.JLabel();
        jComboBoxSiteList = new javax.swing.JComboBox();
        jCheckBoxShowDeviceName = new javax.swing.JCheckBox();
        jPanelDI = new javax.swing.JPanel();
        jPanelDO = new javax.swing.JPanel();
        jScrollPaneDI = new javax.swing.JScrollPane();
        jScrollPaneDO = new javax.swing.JScrollPane();

        // Closing disposes the dialog; windowClosing cancels the timer first.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jCheckBoxShowDeviceName.setSelected(false);
        jCheckBoxShowDeviceName.setText(Resource.MapString("Show name"));
        jCheckBoxShowDeviceName.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                jCheckBoxShowDeviceNameItemStateChanged(evt);
            }
        });

        jLabelSiteList.setText(Resource.MapString("Server:"));

        jComboBoxSiteList.setModel(new javax.swing.DefaultComboBoxModel());
        jComboBoxSiteList.setEnabled(false);
        jComboBoxSiteList.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                jComboBoxSiteListItemStateChanged(evt);
            }
        });

        jScrollPaneDI.setBorder(BorderFactory.createTitledBorder(Resource.MapString("DI")));
        jScrollPaneDI.setViewportView(jPanelDI);
        // Any viewport change, such as a scroll, recomputes which DI rows are visible, so the
        // timer only redraws those buttons.
        jScrollPaneDI.getViewport().addChangeListener(new javax.swing.event.ChangeListener()
        {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent e)
            {
                resetDiIsNeedUpate();
            }
        });

        jScrollPaneDO.setBorder(BorderFactory.createTitledBorder(Resource.MapString("DO")));
        jScrollPaneDO.setViewportView(jPanelDO);
        // Same for the DO pane, with its own flags and grid fields.
        jScrollPaneDO.getViewport().addChangeListener(new javax.swing.event.ChangeListener()
        {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent e)
            {
                resetDoIsNeedUpate();
            }
        });

        // accessibility
        jLabelSiteList.getAccessibleContext().setAccessibleName("jLabelSiteList");
        jComboBoxSiteList.getAccessibleContext().setAccessibleName("jComboBoxSiteList");
        jCheckBoxShowDeviceName.getAccessibleContext().setAccessibleName("jCheckBoxShowDeviceName");

        // Starting layout: the server row on top, then the DI and DO panes stacked, each at least
        // 320 wide and 100 high. changeLayout replaces it on the first resize.
        jGroupLayoutDIO = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(jGroupLayoutDIO);
        jGroupLayoutDIO.setHorizontalGroup(
            jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jGroupLayoutDIO.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPaneDO, javax.swing.GroupLayout.Alignment.LEADING,
                            320, 320, Short.MAX_VALUE)
                        .addComponent(jScrollPaneDI, javax.swing.GroupLayout.Alignment.LEADING,
                            320, 320, Short.MAX_VALUE)
                        .addGroup(jGroupLayoutDIO.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jLabelSiteList)
                            .addGap(6, 6, 6)
                            .addComponent(jComboBoxSiteList, 180, 180, 180)
                            .addContainerGap()
                            .addComponent(jCheckBoxShowDeviceName)
                            .addContainerGap()))
                    .addContainerGap()));
        jGroupLayoutDIO.setVerticalGroup(
            jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jGroupLayoutDIO.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelSiteList, javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE)
                        .addComponent(jComboBoxSiteList, javax.swing.GroupLayout.PREFERRED_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jCheckBoxShowDeviceName, javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jScrollPaneDI, 100, 100, Short.MAX_VALUE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jScrollPaneDO, 100, 100, Short.MAX_VALUE)
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Shared icons for updateDIOStatus; a lit device alternates between the on and flash icons
        // on each tick. They are loaded relative to the Resource class's package.
        icon_on = new ImageIcon(getResource("iostatus_on.png"));
        icon_on_flash = new ImageIcon(getResource("iostatus_on_flash.png"));
        icon_off = new ImageIcon(getResource("iostatus_off.png"));
    }

    /**
     * Records whether labels should show device names and rewrites every label to match.
     */
    private void jCheckBoxShowDeviceNameItemStateChanged(java.awt.event.ItemEvent evt) {
        // With no devices loaded the change is ignored, so m_showDeviceName keeps its old value
        // even though the checkbox state changed.
        if (m_DiButtonList.size() == 0 && m_DoButtonList.size() == 0) {
            return;
        }
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            m_showDeviceName = true;
        } else {
            m_showDeviceName = false;
        }
        updateAllLabel();
    }

    /**
     * Only SELECTED events act, since a change of selection also fires a DESELECTED event for the
     * old entry. Index 0 clears the display; any other index rebuilds it from the manager.
     */
    private void jComboBoxSiteListItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            m_selectedIndex = jComboBoxSiteList.getSelectedIndex();
            if (m_selectedIndex != 0) {
                updateData();
            } else {
                cleanData();
            }
        }
    }

    /**
     * Rebuilds the device components from the manager's current name lists. It empties both panels
     * and all six vectors first, then appends one button, one label and one false flag per name,
     * keeping the vectors index-aligned. Flags start false, so nothing is polled until the reset
     * methods run, and the new components are placed later by changeDIDOLayout.
     */
    private void updateDIOTableData() {
        jPanelDI.removeAll();
        jPanelDO.removeAll();
        m_DiButtonList.removeAllElements();
        m_DiLabelList.removeAllElements();
        m_DiStatusIsNeedUpdate.removeAllElements();
        m_DoButtonList.removeAllElements();
        m_DoLabelList.removeAllElements();
        m_DoStatusIsNeedUpdate.removeAllElements();

        Vector<String> di_name_list = m_dioMgr.getDIDeviceName();
        for(int i=0;i<di_name_list.size();i++)
        {
            // Each button starts with the off icon and a tooltip holding the device name. The
            // unfilled, borderless button shows only the icon at 22 by 22 pixels.
            Icon icon =  new ImageIcon(getResource("iostatus_off.png"));
            JButton dibutton = new JButton(icon);
            dibutton.setPreferredSize(new Dimension(bitmap_size, bitmap_size));
            dibutton.setMaximumSize(new Dimension(bitmap_size, bitmap_size));
            dibutton.setBorder(borderFlatButton);
            dibutton.setBorderPainted(false);
            dibutton.setContentAreaFilled(false);
            dibutton.setToolTipText(di_name_list.get(i));
            m_DiButtonList.add(dibutton);
            
            JLabel dilabel = new JLabel();
            // The label follows the checkbox setting when built; updateData sets it again right
            // after through updateAllLabel.
            if (m_showDeviceName) {
                dilabel.setText(di_name_list.get(i));
            } else {
                dilabel.setText("");
            }
            dilabel.setHorizontalAlignment(SwingConstants.CENTER);
            m_DiLabelList.add(dilabel);
            m_DiStatusIsNeedUpdate.add(false);
        }
        Vector<String> do_name_list = m_dioMgr.getDODeviceName();
        for(int i=0;i<do_name_list.size();i++)
        {
            Icon icon =  new ImageIcon(getResource("iostatus_off.png"));
            JButton dobutton = new JButton(icon);
            dobutton.setPreferredSize(new Dimension(bitmap_size, bitmap_size));
            dobutton.setMaximumSize(new Dimension(bitmap_size, bitmap_size));
            dobutton.setBorder(borderFlatButton);
            dobutton.setBorderPainted(false);
            dobutton.setContentAreaFilled(false);
            dobutton.setToolTipText(do_name_list.get(i));
            // Only output buttons get a hand cursor and a click handler; input buttons have
            // neither.
            dobutton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            m_DoButtonList.add(dobutton);
            dobutton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    // The clicked button's position in m_DoButtonList is the DO index passed to
                    // the manager, because the list is filled in the order of getDODeviceName.
                    int index = m_DoButtonList.indexOf(evt.getComponent());
                    m_dioMgr.controlDO(index);
                }                
            });
            
            JLabel dolabel = new JLabel();
            if (m_showDeviceName) {
                dolabel.setText(do_name_list.get(i));
            } else {
                dolabel.setText("");
            }
            dolabel.setHorizontalAlignment(SwingConstants.CENTER);
            m_DoLabelList.add(dolabel);
            m_DoStatusIsNeedUpdate.add(false);
        }
    }

    /**
     * Reads the manager's name lists fresh when names are shown and gives label i name i, or sets
     * every label to the empty string when names are hidden. The name lists must have at least as
     * many entries as the label vectors.
     */
    private void updateAllLabel() {
        if (m_showDeviceName) {
            Vector<String> di_name_list = m_dioMgr.getDIDeviceName();
            for(int i=0; i<m_DiLabelList.size(); i++) {
                m_DiLabelList.get(i).setText(di_name_list.get(i));
            }
            Vector<String> do_name_list = m_dioMgr.getDODeviceName();
            for(int i=0; i<m_DoLabelList.size(); i++) {
                m_DoLabelList.get(i).setText(do_name_list.get(i));
            }
        } else {
            for(int i=0; i<m_DiLabelList.size(); i++) {
                m_DiLabelList.get(i).setText("");
            }
            for(int i=0; i<m_DoLabelList.size(); i++) {
                m_DoLabelList.get(i).setText("");
            }
        }
    }

    /**
     * Full refresh in a fixed order: rebuild the components, set the label text, compute both
     * layouts, then flag the visible rows. The flag step must come last because it reads the row
     * and shift fields that changeDIDOLayout sets.
     */
    private void updateData()
    {
        updateDIOTableData();
        updateAllLabel();
        changeLayout();
        resetDiIsNeedUpate();
        resetDoIsNeedUpate();
    }

    /**
     * Clears the display for the placeholder entry. It stops the polling timer, empties both
     * panels and gives each a fresh, empty GroupLayout in place of the one built for the removed
     * buttons. The device vectors are left as they are.
     */
    private void cleanData()
    {
        if (m_timer!=null) {
            m_timer.cancel();
        }
        jPanelDI.removeAll();
        jPanelDO.removeAll();
        GroupLayout jPanelDILayout = new GroupLayout(jPanelDI);
        jPanelDI.setLayout(jPanelDILayout);
        GroupLayout jPanelDOLayout = new GroupLayout(jPanelDO);
        jPanelDO.setLayout(jPanelDOLayout);
    }

    /**
     * Splits the content area, less the fixed margins, between the DI and DO panes according to
     * its shape. If the area is at least as wide as tall, the panes are stacked, each full width
     * and half height, and m_isHorizontal is true, so buttons wrap into rows. Otherwise they sit
     * side by side, each half width and full height, with one column of buttons. Example: a 500 by
     * 400 content pane leaves 472 by 336, so both panes get 472 by 168 and changeDIDOLayout runs
     * with those sizes.
     */
    private void changeLayout() {
        // A new GroupLayout is installed on every call, so the previous groups and their fixed
        // sizes are discarded rather than added to.
        jGroupLayoutDIO = new GroupLayout(getContentPane());
        getContentPane().setLayout(jGroupLayoutDIO);
        int layout_w = this.getContentPane().getWidth()-window_margin_x;
        int layout_h = this.getContentPane().getHeight()-window_margin_y;
        if (layout_w >= layout_h) { 
            m_isHorizontal = true;
            int diolayout_w = layout_w;
            int diolayout_h = layout_h/2;
            jGroupLayoutDIO.setHorizontalGroup(
                jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jGroupLayoutDIO.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPaneDO, javax.swing.GroupLayout.Alignment.LEADING,
                                diolayout_w, diolayout_w, Short.MAX_VALUE)
                            .addComponent(jScrollPaneDI, javax.swing.GroupLayout.Alignment.LEADING,
                                diolayout_w, diolayout_w, Short.MAX_VALUE)
                            .addGroup(jGroupLayoutDIO.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabelSiteList)
                                .addGap(6, 6, 6)
                                .addComponent(jComboBoxSiteList, 180, 180, 180)
                                .addContainerGap()
                                .addComponent(jCheckBoxShowDeviceName)
                                .addContainerGap()))
                        .addContainerGap()));
                jGroupLayoutDIO.setVerticalGroup(
                    jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jGroupLayoutDIO.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelSiteList, javax.swing.GroupLayout.DEFAULT_SIZE,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE)
                                .addComponent(jComboBoxSiteList, javax.swing.GroupLayout.PREFERRED_SIZE,
                                    javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jCheckBoxShowDeviceName, javax.swing.GroupLayout.DEFAULT_SIZE,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE))
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jScrollPaneDI, diolayout_h, diolayout_h, Short.MAX_VALUE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jScrollPaneDO, diolayout_h, diolayout_h, Short.MAX_VALUE)
                            .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
                            changeDIDOLayout(diolayout_w, diolayout_h);
            } else {     // if (layout_w < layout_h)   
                m_isHorizontal = false;
                int diolayout_w = layout_w/2;
                int diolayout_h = layout_h;
                // Side by side: DI and DO share one horizontal sequence and one vertical parallel
                // group, so each gets half the width and the full height.
                jGroupLayoutDIO.setHorizontalGroup(
                    jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jGroupLayoutDIO.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(jGroupLayoutDIO.createSequentialGroup()
                                    .addComponent(jScrollPaneDI, diolayout_w, diolayout_w, Short.MAX_VALUE)
                                    .addComponent(jScrollPaneDO, diolayout_w, diolayout_w, Short.MAX_VALUE))
                                .addGroup(jGroupLayoutDIO.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(jLabelSiteList)
                                    .addGap(6, 6, 6)
                                    .addComponent(jComboBoxSiteList, 180, 180, 180)
                                    .addContainerGap()
                                    .addComponent(jCheckBoxShowDeviceName)
                                    .addContainerGap()))
                            .addContainerGap()));
                jGroupLayoutDIO.setVerticalGroup(
                    jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jGroupLayoutDIO.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelSiteList, javax.swing.GroupLayout.DEFAULT_SIZE,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE)
                                .addComponent(jComboBoxSiteList, javax.swing.GroupLayout.PREFERRED_SIZE,
                                    javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jCheckBoxShowDeviceName, javax.swing.GroupLayout.DEFAULT_SIZE,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE))
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jGroupLayoutDIO.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPaneDI, diolayout_h, diolayout_h, Short.MAX_VALUE)
                                .addComponent(jScrollPaneDO, diolayout_h, diolayout_h, Short.MAX_VALUE))
                            .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
                            changeDIDOLayout(diolayout_w, diolayout_h);
        } 
    }  

    /**
     * Lays out both device panels as grids of fixed 65 by 52 pixel cells, each a 22-pixel button
     * above a label, for the given pane size. It sets the column, row, display-row and shift
     * fields that resetDiIsNeedUpate and resetDoIsNeedUpate later use to turn the scroll position
     * into rows. Rows are grouped into pages of m_DiDisplayRow rows, with a vertical gap of
     * m_DiShift_Y before each page.
     */
    private void changeDIDOLayout(int pane_width, int pane_height) {
        // Nothing to lay out while the placeholder entry is selected or before any device exists.
        if (m_selectedIndex == 0) {
            return;
        }
        if (m_DiButtonList.size() == 0 && m_DoButtonList.size() == 0) {
            return;
        }
        // Cell pitch: 65 pixels across and 52 down.
        int intervalCol = bitmap_size+gapCol;
        int intervalRow = bitmap_size+gapRow;
        
        // Fresh layout for the DI panel. Its root parallel groups are installed now and filled
        // below: one sequential group per row horizontally and one per column vertically.
        GroupLayout jPanelDILayout = new GroupLayout(jPanelDI);
        jPanelDI.setLayout(jPanelDILayout);
        GroupLayout.ParallelGroup hDiGroup = jPanelDILayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup vDiGroup = jPanelDILayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        jPanelDILayout.setHorizontalGroup(hDiGroup);
        jPanelDILayout.setVerticalGroup(vDiGroup);
        if (m_isHorizontal) {
            // Stacked panes: as many 65-pixel columns as fit in the width less pad, capped at the
            // device count. Example: width 400 and 12 inputs give (400 - 25) / 65 = 5 columns and
            // 12 / 5 + 1 = 3 rows. When the count divides evenly, as in 10 / 5 + 1 = 3, the last
            // row is empty and the index check below skips it.
            m_DiCol = (pane_width-pad)/intervalCol;
            m_DiCol = m_DiCol<=m_DiButtonList.size()?m_DiCol:m_DiButtonList.size();
            m_DiRow = m_DiCol==m_DiButtonList.size()?1:m_DiButtonList.size()/m_DiCol+1;

            m_DiDisplayCol = m_DiCol;
            // Rows shown per page: those that fit in the height less padHead, capped at the row
            // count and raised to at least 1; a single row holding every device is one page.
            // Example: height 150 gives (150 - 20) / 52 = 2.
            m_DiDisplayRow = m_DiCol==m_DiButtonList.size()?1:(pane_height-padHead)/intervalRow;
            m_DiDisplayRow = m_DiDisplayRow<=m_DiRow?m_DiDisplayRow:m_DiRow;        
            m_DiDisplayRow = m_DiDisplayRow>0?m_DiDisplayRow:1;

            m_DiShift_X = 0;
            // Half the spare height, clamped at 0, goes above each page. Example: height 150 with
            // 2 display rows gives (150 - 20 - 104) / 2 = 13.
            m_DiShift_Y = (pane_height-padHead-m_DiDisplayRow*intervalRow)/2;
            m_DiShift_Y = m_DiShift_Y>=0?m_DiShift_Y:0;
        } else {
            // Side-by-side panes: one column with one row per device, centered horizontally by
            // m_DiShift_X. Example: width 200 gives (200 - 25 - 65) / 2 = 55.
            m_DiCol = 1;
            m_DiRow = m_DiButtonList.size();

            m_DiDisplayCol = m_DiCol;
            m_DiDisplayRow = m_DiCol==m_DiButtonList.size()?1:(pane_height-padHead)/intervalRow;
            m_DiDisplayRow = m_DiDisplayRow<=m_DiRow?m_DiDisplayRow:m_DiRow;        
            m_DiDisplayRow = m_DiDisplayRow>0?m_DiDisplayRow:1;
            
            m_DiShift_X = (pane_width-pad-m_DiDisplayCol*intervalCol)/2;
            m_DiShift_X = m_DiShift_X>=0?m_DiShift_X:0;
            m_DiShift_Y = 0;
        }

        // Horizontal structure: one sequential group per row. Each cell is a centered parallel
        // group, so the 22-pixel button sits centered over its 65-pixel label.
        for (int i = 0; i < m_DiRow; i++) {
            GroupLayout.SequentialGroup tmp_hgroup = jPanelDILayout.createSequentialGroup();
            for (int j = 0; j < m_DiCol; j++) {
                // m_DiDisplayCol equals m_DiCol, so the left offset is added only before the first
                // cell of each row.
                if (j%m_DiDisplayCol==0) {
                    tmp_hgroup.addGap(m_DiShift_X, m_DiShift_X, m_DiShift_X);
                }
                int button_index = j+i*m_DiCol;
                // Slots past the last device in the final row get no component.
                if (button_index <= m_DiButtonList.size()-1) {
                    GroupLayout.ParallelGroup tmpGroup = jPanelDILayout.createParallelGroup(GroupLayout.Alignment.CENTER);
                    tmpGroup.addComponent(m_DiButtonList.get(button_index), bitmap_size, bitmap_size, bitmap_size);
                    tmpGroup.addComponent(m_DiLabelList.get(button_index), intervalCol, intervalCol, intervalCol);
                    tmp_hgroup.addGroup(tmpGroup);
                }
            }
            hDiGroup.addGroup(tmp_hgroup);
        }
        // Vertical structure: one sequential group per column, each cell a 22-pixel button
        // followed by a 30-pixel label. A gap of m_DiShift_Y goes before every m_DiDisplayRow
        // rows, which gives the page height that the reset methods divide the scroll value by.
        for (int j = 0; j < m_DiCol; j++) {
            GroupLayout.SequentialGroup tmp_vgroup = jPanelDILayout.createSequentialGroup();
            for (int i = 0; i < m_DiRow; i++) {
                if (i%m_DiDisplayRow==0) {
                    tmp_vgroup.addGap(m_DiShift_Y, m_DiShift_Y, m_DiShift_Y);
                }
                int button_index = j+i*m_DiCol;
                if (button_index <= m_DiButtonList.size()-1) {
                    tmp_vgroup.addComponent(m_DiButtonList.get(button_index), bitmap_size, bitmap_size, bitmap_size);
                    tmp_vgroup.addComponent(m_DiLabelList.get(button_index), intervalRow-bitmap_size, intervalRow-bitmap_size, intervalRow-bitmap_size);                            
                }
            }
            tmp_vgroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            vDiGroup.addGroup(tmp_vgroup);            
        }
        // The DO panel is laid out by the same rules, with its own fields, from the same pane
        // size.
        GroupLayout jPanelDOLayout = new GroupLayout(jPanelDO);
        jPanelDO.setLayout(jPanelDOLayout);
        GroupLayout.ParallelGroup hDoGroup = jPanelDOLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup vDoGroup = jPanelDOLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        jPanelDOLayout.setHorizontalGroup(hDoGroup);
        jPanelDOLayout.setVerticalGroup(vDoGroup);
        if (m_isHorizontal) {
            m_DoCol = (pane_width-pad)/intervalCol;
            m_DoCol = m_DoCol<=m_DoButtonList.size()?m_DoCol:m_DoButtonList.size();
            m_DoRow = m_DoCol==m_DoButtonList.size()?1:m_DoButtonList.size()/m_DoCol+1;

            m_DoDisplayCol = m_DoCol;
            m_DoDisplayRow = m_DoCol==m_DoButtonList.size()?1:(pane_height-padHead)/intervalRow;
            m_DoDisplayRow = m_DoDisplayRow<=m_DoRow?m_DoDisplayRow:m_DoRow;        
            m_DoDisplayRow = m_DoDisplayRow>0?m_DoDisplayRow:1;

            m_DoShift_X = 0;
            m_DoShift_Y = (pane_height-padHead-m_DoDisplayRow*intervalRow)/2;
            m_DoShift_Y = m_DoShift_Y>=0?m_DoShift_Y:0;
        } else {
            m_DoCol = 1;
            m_DoRow = m_DoButtonList.size();

            m_DoDisplayCol = m_DoCol;
            m_DoDisplayRow = m_DoCol==m_DoButtonList.size()?1:(pane_height-padHead)/intervalRow;
            m_DoDisplayRow = m_DoDisplayRow<=m_DoRow?m_DoDisplayRow:m_DoRow;        
            m_DoDisplayRow = m_DoDisplayRow>0?m_DoDisplayRow:1;

            m_DoShift_X = (pane_width-pad-m_DoDisplayCol*intervalCol)/2;
            m_DoShift_X = m_DoShift_X>=0?m_DoShift_X:0;
            m_DoShift_Y = 0;
        }
        for (int i = 0; i < m_DoRow; i++) {
            GroupLayout.SequentialGroup tmp_hgroup = jPanelDOLayout.createSequentialGroup();
            for (int j = 0; j < m_DoCol; j++) {
                if (j%m_DoDisplayCol==0) {
                    tmp_hgroup.addGap(m_DoShift_X, m_DoShift_X, m_DoShift_X);
                }
                int button_index = j+i*m_DoCol;
                if (button_index <= m_DoButtonList.size()-1) {
                    GroupLayout.ParallelGroup tmpGroup = jPanelDOLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
                    tmpGroup.addComponent(m_DoButtonList.get(button_index), bitmap_size, bitmap_size, bitmap_size);
                    tmpGroup.addComponent(m_DoLabelList.get(button_index), intervalCol, intervalCol, intervalCol);
                    tmp_hgroup.addGroup(tmpGroup);
                }
            }
            hDoGroup.addGroup(tmp_hgroup);
        }
        for (int j = 0; j < m_DoCol; j++) {
            GroupLayout.SequentialGroup tmp_vgroup = jPanelDOLayout.createSequentialGroup();
            for (int i = 0; i < m_DoRow; i++) {
                if (i%m_DoDisplayRow==0) {
                    tmp_vgroup.addGap(m_DoShift_Y, m_DoShift_Y, m_DoShift_Y);
                }
                int button_index = j+i*m_DoCol;
                if (button_index <= m_DoButtonList.size()-1) {
                    tmp_vgroup.addComponent(m_DoButtonList.get(button_index), bitmap_size, bitmap_size, bitmap_size);
                    tmp_vgroup.addComponent(m_DoLabelList.get(button_index), intervalRow-bitmap_size, intervalRow-bitmap_size, intervalRow-bitmap_size);                            
                }
            }
            tmp_vgroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            vDoGroup.addGroup(tmp_vgroup);            
        }
    }
    
    /**
     * Marks which DI devices are in the visible part of the scroll pane. It clears every flag,
     * turns the vertical scroll value into a first and last row, and sets the flags of every
     * device in those rows, stopping at the end of the list. Nothing happens before devices exist.
     */
    private void resetDiIsNeedUpate()
    {
        if (m_DiStatusIsNeedUpdate.size()==0) {
            return;
        }
        for(int i=0; i<m_DiStatusIsNeedUpdate.size(); i++) {
            m_DiStatusIsNeedUpdate.set(i, false);
        }
        int intervalRow = bitmap_size+gapRow;
        int scrollvalue = jScrollPaneDI.getVerticalScrollBar().getValue();
        int start_row = 0;
        int end_row = 0;
        if (m_isHorizontal) {
            // Stacked panes: pages are m_DiShift_Y + m_DiDisplayRow * 52 pixels tall. Example: 3
            // rows per page and a shift of 10 give 166. A scroll of 200 gives page 1 with
            // remainder 34, which is past the 20-pixel double shift, so shift_row is (34 - 20) /
            // 52 = 0 and rows 3 to 6 are flagged.
            int page_index = scrollvalue/(m_DiShift_Y+m_DiDisplayRow*intervalRow);
            int remain_index = scrollvalue%(m_DiShift_Y+m_DiDisplayRow*intervalRow);
            // Scrolled exactly to a page boundary, one page of rows is flagged. Otherwise one
            // extra row is flagged, since a partly scrolled view can show part of the next row.
            if (remain_index==0) {
                start_row = page_index*m_DiDisplayRow;
                end_row = start_row+m_DiDisplayRow-1;
            } else {
                int shift_row = remain_index<(m_DiShift_Y*2)?0:(remain_index-m_DiShift_Y*2)/intervalRow;
                start_row = page_index*m_DiDisplayRow+shift_row;
                end_row = start_row+m_DiDisplayRow;
            }
        } else {
            // Side-by-side panes: one device per row, so the first row is the scroll value divided
            // by 52. An extra row is flagged when the pane height is not a whole number of rows.
            // Example: scroll 110 and height 200 give start 2 and remainder 44, so rows 2 to 2 +
            // m_DiDisplayRow are flagged.
            start_row = scrollvalue/intervalRow;
            int remain_index = jScrollPaneDI.getHeight()%intervalRow;
            if (remain_index>0) {
                end_row = start_row+m_DiDisplayRow;
            } else {
                end_row = start_row+m_DiDisplayRow-1;
            }
        }
        // end_row may exceed the last row; indices past the end of the list hit the break and are
        // skipped.
        for(int i=start_row; i<=end_row; i++) {
            for(int j=0; j<m_DiCol; j++) {
                int index = i*m_DiCol+j;
                if (index>=m_DiStatusIsNeedUpdate.size()) {
                    break;
                }
                m_DiStatusIsNeedUpdate.set(index,true);
            }
        }
    }
    /**
     * Same visible-row marking for the DO pane, using its own scroll bar, shift and grid fields.
     */
    private void resetDoIsNeedUpate()
    {
        if (m_DoStatusIsNeedUpdate.size()==0) {
            return;
        }
        for(int i=0; i<m_DoStatusIsNeedUpdate.size(); i++) {
            m_DoStatusIsNeedUpdate.set(i, false);
        }        
        int intervalRow = bitmap_size+gapRow;
        int scrollvalue = jScrollPaneDO.getVerticalScrollBar().getValue();
        int start_row = 0;
        int end_row = 0;
        if (m_isHorizontal) {
            int page_index = scrollvalue/(m_DoShift_Y+m_DoDisplayRow*intervalRow);
            int remain_index = scrollvalue%(m_DoShift_Y+m_DoDisplayRow*intervalRow);
            if (remain_index==0) {
                start_row = page_index*m_DoDisplayRow;
                end_row = start_row+m_DoDisplayRow-1;
            } else {
                int shift_row = remain_index<(m_DoShift_Y*2)?0:(remain_index-m_DoShift_Y*2)/intervalRow;
                start_row = page_index*m_DoDisplayRow+shift_row;
                end_row = start_row+m_DoDisplayRow;
            }
        } else {
            start_row = scrollvalue/intervalRow;
            int remain_index = jScrollPaneDO.getHeight()%intervalRow;
            if (remain_index>0) {
                end_row = start_row+m_DoDisplayRow;
            } else {
                end_row = start_row+m_DoDisplayRow-1;
            }
        }
        for(int i=start_row; i<=end_row; i++) {
            for(int j=0; j<m_DoCol; j++) {
                int index = i*m_DoCol+j;
                if (index>=m_DoStatusIsNeedUpdate.size()) {
                    break;
                }
                m_DoStatusIsNeedUpdate.set(index,true);
            }
        }
    }
    /**
     * Timer tick, run on the event thread: for each flagged device it reads the status from the
     * manager and sets the icon. An off device shows icon_off. An on device alternates between
     * icon_on and icon_on_flash on successive ticks, so at 500 ms per tick it flashes with a
     * one-second cycle. Unflagged devices are neither read nor redrawn and keep their last icon.
     */
    private void updateDIOStatus(){
        for (int i = 0; i < m_DiButtonList.size(); i++) {
            if (m_DiStatusIsNeedUpdate.get(i)) {
                boolean status = m_dioMgr.getDiStatus(i);
                if (status) {
                    if (m_isFlash) {
                        m_DiButtonList.get(i).setIcon(icon_on);
                    } else {
                        m_DiButtonList.get(i).setIcon(icon_on_flash);                        
                    }
                } else {
                    m_DiButtonList.get(i).setIcon(icon_off);
                }                
            }
        }
        for (int i = 0; i < m_DoButtonList.size(); i++) {
            if (m_DoStatusIsNeedUpdate.get(i)) {
                boolean status = m_dioMgr.getDoStatus(i);
                if (status) {
                    if (m_isFlash) {
                        m_DoButtonList.get(i).setIcon(icon_on);                        
                    } else {
                        m_DoButtonList.get(i).setIcon(icon_on_flash);                        
                    }
                } else {
                    m_DoButtonList.get(i).setIcon(icon_off);
                }                
            }
        }
        // Toggled once per tick, after both loops, so every lit DI and DO icon flashes in step.
        m_isFlash = !m_isFlash;
    }

    /**
     * Loads a resource relative to the package of the Resource class, as Class.getResource does
     * for names without a leading slash.
     */
    private static java.net.URL getResource(String strResourceName) {
        return Resource.class.getResource(strResourceName);
    }

    /**
     * Builds SpringLayout constraints from constant x, y, width and height springs.
     */
    private static SpringLayout.Constraints getSpringBounds(int x, int y, int width, int height) {
        return new SpringLayout.Constraints(Spring.constant(x), Spring.constant(y), Spring.constant(width), Spring.constant(height));
    }

    /**
     * Polling timer. It is replaced on each activation and cancelled on closing and when the
     * placeholder entry is selected.
     */
    private Timer m_timer = null;
    /**
     * Flash phase for lit icons; false selects icon_on_flash on the next tick.
     */
    private boolean m_isFlash = false;
    /**
     * Whether labels show device names; read when components are built and by updateAllLabel.
     */
    private boolean m_showDeviceName = false;
    /**
     * Selected combo index. 0 is the placeholder and makes changeDIDOLayout return without laying
     * out anything.
     */
    private int m_selectedIndex = 0;

    private Icon icon_off;
    private Icon icon_on;
    private Icon icon_on_flash;
    /**
     * True when the DI and DO panes are stacked and buttons wrap into several columns; false when
     * the panes sit side by side with one column each. Set by changeLayout.
     */
    private boolean m_isHorizontal;
    /**
     * DI grid fields from changeDIDOLayout: the columns and rows of the whole grid, the offsets of
     * the centered column and of each page, and the columns and rows in one page. The reset
     * methods read these to turn the scroll position into rows.
     */
    private int m_DiCol;
    private int m_DiRow;
    private int m_DiShift_X;
    private int m_DiShift_Y;
    private int m_DiDisplayCol;
    private int m_DiDisplayRow;

    /**
     * The same grid fields for the DO panel.
     */
    private int m_DoCol;
    private int m_DoRow;
    private int m_DoShift_X;
    private int m_DoShift_Y;
    private int m_DoDisplayCol;
    private int m_DoDisplayRow;

    /**
     * A null border, so status buttons draw none.
     */
    private static final Border borderFlatButton = null;
    private static final Border borderFlatButtonMouseOver = BorderFactory.createRaisedBevelBorder();
    private static final Border borderFlatButtonPressed =  BorderFactory.createLoweredBevelBorder();
    private static final Border borderDefaultLineBorder = BorderFactory.createLineBorder(Color.gray, iDefaultBorderWidth);

	@Override
	public void windowOpened(WindowEvent e) {}

	@Override
	public void windowClosing(WindowEvent e) {
        // Stops polling when the user closes the window; otherwise the timer thread would keep
        // posting updates for a disposed dialog.
        if (m_timer!=null) {
            m_timer.cancel();
        }
	}

	@Override
	public void windowClosed(WindowEvent e) {}

	@Override
	public void windowIconified(WindowEvent e) {}

	@Override
	public void windowDeiconified(WindowEvent e) {}

	@Override
	public void windowActivated(WindowEvent e) {
		// Selecting the server entry fires the combo listener, which rebuilds the display when the
		// selection changes from the placeholder. Index 1 exists because the constructor adds the
		// server entry.
		this.jComboBoxSiteList.setSelectedIndex(1);
        // Any earlier timer is cancelled before a new one is created, since a cancelled
        // java.util.Timer cannot be scheduled again; this keeps a single timer per dialog.
        if (m_timer!=null) {
            m_timer.cancel();
        }
        // Create a new timer
        m_timer = new Timer();
        // The first tick runs at once, then every 500 ms at a fixed rate, which sets the flash
        // period.
        m_timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Read and drawn on the event thread, which also rebuilds the buttons and flags.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateDIOStatus();
                    }
                });
            }
        }, 0, 500);
	}

	@Override
	public void windowDeactivated(WindowEvent e) {}
}
