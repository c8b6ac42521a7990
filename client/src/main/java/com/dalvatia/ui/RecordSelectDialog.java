/*
 * Builds a modal dialog that lists each camera's recorded clips as radio buttons, so the user can
 * pick one clip per camera. The caller constructs it and calls addCameraRecord once per camera.
 * Each call stacks a name label and its radio buttons at absolute positions, moving a shared y
 * cursor down the panel. showDialoag then blocks until OK or Cancel hides the dialog and returns
 * the status. getSelectRecord then maps each group's selected button back to its record through
 * two lists that are filled in step and indexed by camera order.
 */
package com.dalvatia.ui;

import com.ralleto.sdk.NpDateTime;
import com.ralleto.sdk.NpSequencedRecord;

import galdabex.res.Resource;

import java.awt.Dimension;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RecordSelectDialog extends JDialog{
    public RecordSelectDialog(Window owner) {
        super(owner);
        // set ui
        initComponents();
        m_confirm.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onConfirm(evt);
            }
        });
        
        m_cancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancel(evt);
            }
        });

        // initComponents gave this panel a GroupLayout, and it is replaced here with a null layout
        // so the setBounds calls in addCameraRecord decide positions; this must stay after
        // initComponents.
        m_panel.setLayout(null);
        // set first insert point
        m_next_panel_insert_y = m_panel.getInsets().top ;
        m_next_panel_insert_x = m_panel.getInsets().left ;
        // set top html label
        String top_text = "<html> There are multiple video clips within the same period due to system time<br/>" +
                           "change. Please select one to play.</html>";
        m_top_label.setText(top_text);
    }

    /**
     * Formats a clip as "from yyyy/MM/dd HH:mm:ss to yyyy/MM/dd HH:mm:ss" in the default time
     * zone; the record's fields are copied as-is into the Calendar.
     */
    private String getRecordString(NpSequencedRecord record){
        String record_text = new String("");
        NpDateTime np_start = record.m_start;
        NpDateTime np_end = record.m_end;

        Calendar calendar = Calendar.getInstance();
        calendar.set(np_start.m_year, np_start.m_month, np_start.m_day, np_start.m_hour, np_start.m_minute, np_start.m_second);
        calendar.set(Calendar.MILLISECOND, np_start.m_milliSecond);
        Date date_start = calendar.getTime();

        // Reusing the calendar is fine because this set call and the MILLISECOND set overwrite
        // every field the start date used.
        calendar.set(np_end.m_year, np_end.m_month, np_end.m_day, np_end.m_hour, np_end.m_minute, np_end.m_second);
        calendar.set(Calendar.MILLISECOND, np_end.m_milliSecond);
        Date date_end = calendar.getTime();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String start_date = format.format(date_start.getTime());
        String end_date = format.format(date_end.getTime());
        record_text = "from " + start_date + " to " + end_date;

        return record_text;
    }

    /**
     * Turns a 1-based position into a label, e.g. 1 gives "1st", 3 gives "3rd", and 4 or 11 give
     * "4th" and "11th".
     */
    private String getSuffixNumber(int number){
        String suffix = new String();
        if(number == 1){
            suffix  = new String("st");
        }
        else if(number == 2){
            suffix  = new String("nd");
        }
        else if( number == 3){
            suffix  = new String("rd");
        }
        else {
            suffix = new String("th");
        }
        return Integer.toString(number) + suffix;
    }

    /**
     * Each call appends one block below the previous one, and each call gets its own ButtonGroup,
     * so picking a clip for one camera does not clear another camera's pick.
     */
    public void addCameraRecord(String camera_name,  List<NpSequencedRecord> record){

        // add camera name label
        JLabel name_label = new JLabel("Camera Name:" + camera_name);
        Dimension label_size = name_label.getPreferredSize();
        name_label.setBounds(m_next_panel_insert_x, m_next_panel_insert_y, label_size.width, label_size.height);
        // Example: with a top inset of 0, a label 16 high and two radios 23 high each, y goes 0,
        // 16, 39, 62, and the margin then makes it 87.
        m_next_panel_insert_y += label_size.height ;
        m_panel.add(name_label);

        // create ui and bind them together with button  group
        ButtonGroup group = new ButtonGroup();
        for(int i = 0 ; i < record.size() ; i++){
            String text = getSuffixNumber(i + 1) + ": " + getRecordString(record.get(i));
            JRadioButton radio = new JRadioButton(text);
            Dimension radio_size = radio.getPreferredSize();
            radio.setBounds(m_next_panel_insert_x, m_next_panel_insert_y, radio_size.width, radio_size.height);
            group.add(radio);
            m_panel.add(radio);

            m_next_panel_insert_y += radio_size.height;
        }
        // set the first button selected
        Enumeration all_radio = group.getElements();
        // An empty list adds no radios, so nothing is selected and no margin is added, but the
        // empty group and list are still stored to keep indices aligned.
        if(all_radio.hasMoreElements()){
            AbstractButton radio = (AbstractButton)all_radio.nextElement();
            group.setSelected( radio.getModel() , true );
            m_next_panel_insert_y += m_margin;
        }
        // The panel has no layout to size it, so it is made tall enough for the scroll pane to
        // reach every block.
        m_panel.setPreferredSize(new Dimension(m_panel.getPreferredSize().width, m_next_panel_insert_y));

        // Both lists grow together, so index i in each refers to the same camera, which
        // getSelectRecord relies on.
        m_record.add(record);
        m_radio_group.add(group);
    }

    /**
     * Returns at most one record per camera, in the order the cameras were added; a camera whose
     * group has no selection is skipped, so the list can be shorter than the number of cameras.
     */
    public List<NpSequencedRecord> getSelectRecord(){
        List<NpSequencedRecord> select_record = new ArrayList<NpSequencedRecord>();

        for(int i = 0 ; i < m_radio_group.size() ; i++){
            Enumeration all_radio = m_radio_group.get(i).getElements();
            boolean is_selected = false;
            int select_index =0;
            // getElements yields buttons in the order they were added, which matches record order,
            // so the count of buttons before the selected one is the record index.
            while(all_radio.hasMoreElements()) {
                AbstractButton radio = (AbstractButton) all_radio.nextElement();
                if(radio.isSelected()) {
                    is_selected = true;
                    break;
                }
                select_index++;
            }
            if( is_selected){
                select_record.add(m_record.get(i).get(select_index));
            }
        }

        return select_record;
    }

    /**
     * Because the dialog is modal, setVisible blocks until onConfirm or onCancel hides it. Closing
     * the window by its frame leaves m_status unchanged, which is CANCEL on first use.
     */
    public RecordSelectStatus showDialoag(){
        setModal(true);
        requestFocusInWindow();
        setAlwaysOnTop(true);
        pack();
        setVisible(true);
        return m_status;
    }

    /**
     * Only records the choice and hides the dialog; the caller reads the selection afterwards
     * through getSelectRecord.
     */
    private void onConfirm(java.awt.event.ActionEvent evt) {
        m_status = RecordSelectStatus.CONFIRM;
        setVisible(false);
    }

    private void onCancel(java.awt.event.ActionEvent evt) {
        m_status = RecordSelectStatus.CANCEL;
        setVisible(false);
    }
    
    private void initComponents() {
        m_scroll_pane = new javax.swing.JScrollPane();
        m_panel = new javax.swing.JPanel();
        m_cancel = new javax.swing.JButton();
        m_confirm = new javax.swing.JButton();
        m_top_label = new javax.swing.JLabel();

        setTitle("Record Select Dialog");
        // The constructor replaces this layout with a null layout.
        javax.swing.GroupLayout m_panelLayout = new javax.swing.GroupLayout(m_panel);
        m_panel.setLayout(m_panelLayout);
        m_panelLayout.setHorizontalGroup(
                m_panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 370, Short.MAX_VALUE)
        );
        m_panelLayout.setVerticalGroup(
                m_panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 384, Short.MAX_VALUE)
        );

        m_scroll_pane.setViewportView(m_panel);

        m_cancel.setText(Resource.MapString("Cancel"));

        m_confirm.setText(Resource.MapString("OK"));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(m_scroll_pane)
                                        .addComponent(m_top_label, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(m_confirm)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(m_cancel)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(m_top_label, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                .addGap(18, 18, 18)
                                .addComponent(m_scroll_pane, javax.swing.GroupLayout.PREFERRED_SIZE, 386, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(m_cancel)
                                        .addComponent(m_confirm))
                                .addGap(8, 8, 8))
        );


        m_scroll_pane.getAccessibleContext().setAccessibleName("m_panel");
        m_cancel.getAccessibleContext().setAccessibleName("");
        m_confirm.getAccessibleContext().setAccessibleName("m_confirm");
        m_top_label.getAccessibleContext().setAccessibleName("m_topLabel");

        pack();
    }

    private List<List<NpSequencedRecord>> m_record = new ArrayList<List<NpSequencedRecord>>();
    private Vector<ButtonGroup> m_radio_group = new Vector<ButtonGroup>();

    private int m_next_panel_insert_y= 0;
    private int m_next_panel_insert_x = 0;
    /**
     * Extra vertical gap added after a camera block that has at least one clip.
     */
    private static final int  m_margin =25;
    /**
     * Stays CANCEL unless OK is pressed, so dismissing the dialog any other way reads as a cancel.
     */
    private RecordSelectStatus m_status = RecordSelectStatus.CANCEL;
    private javax.swing.JButton m_cancel;
    private javax.swing.JButton m_confirm;
    private javax.swing.JPanel m_panel;
    private javax.swing.JScrollPane m_scroll_pane;
    private javax.swing.JLabel m_top_label;
}
