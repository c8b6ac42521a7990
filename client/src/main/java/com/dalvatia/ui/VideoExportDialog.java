/*
 * A modal Swing dialog that gathers video export settings and passes them to an IVideoExporter:
 * output path, format, profile and audio, OSD and metadata switches, plus read-only start and end
 * times. While the form is built, the exporter supplies the format list, the profiles and OSD
 * support of format index 0, the cue-in and cue-out times, and whether metadata is supported.
 * Changing the format asks the exporter again, by index, and rewrites the extension in the path
 * field. The two boolean fields keep the user's OSD and metadata choices while a format without
 * OSD disables those boxes. OK makes sure there is a path, adds an extension if needed, calls
 * setExportInfo and hides the dialog, while Cancel only hides it.
 */
package com.dalvatia.ui;

import com.dalvatia.export.IVideoExporter;

import galdabex.res.Resource;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Combo indexes are passed straight to the exporter as format and profile numbers, so the format
 * combo must keep the exporter's list order.
 */
public class VideoExportDialog extends javax.swing.JDialog {
    /**
     * Creates new form
     */
     public VideoExportDialog(Window parent, IVideoExporter exporter) {
         super(parent);
         // m_Exporter must be set before initComponents, because building the form calls the
         // exporter for formats, profiles, cue times and OSD and metadata support.
         m_Exporter = exporter;
         initComponents();
     }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelExport = new javax.swing.JPanel();
        jLabelPath = new javax.swing.JLabel();
        jTextFieldPath = new javax.swing.JTextField();
        jButtonFolder = new javax.swing.JButton();
        jLabelFormat = new javax.swing.JLabel();
        jComboBoxFormat = new javax.swing.JComboBox<String>();
        jLabelProfile = new javax.swing.JLabel();
        jComboBoxProfile = new javax.swing.JComboBox<String>();
        jLabelStartTime = new javax.swing.JLabel();
        jLabelEndTime = new javax.swing.JLabel();
        jLabelEndTimeValue = new javax.swing.JLabel();
        jLabelStartTimeValue = new javax.swing.JLabel();
        jCheckBoxAudio = new javax.swing.JCheckBox();
        jCheckBoxOSD = new javax.swing.JCheckBox();
        jCheckBoxMetadata = new javax.swing.JCheckBox();
        jSeparator1 = new javax.swing.JSeparator();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        setTitle(Resource.MapString("Export Video/Audio"));
        // Application-modal, so a caller's setVisible(true) blocks until OK or Cancel hides the
        // dialog, and the caller can act on the exporter afterwards.
        setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        setResizable(false);

        jLabelPath.setText(Resource.MapString("Export File Path:"));

        // The folder button starts with this image and gets it back on mouse exit; a different
        // image is shown while the pointer is over it.
        jButtonFolder.setIcon(new javax.swing.ImageIcon(getClass().getResource("/galdabex/res/fileh.PNG"))); // NOI18N
        jButtonFolder.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jButtonFolderMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                jButtonFolderMouseExited(evt);
            }
        });
        jButtonFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFolderActionPerformed(evt);
            }
        });

        jLabelFormat.setText(Resource.MapString("Export Format:"));

        Vector<String> formats = new Vector<String>();

        // The exporter fills the vector passed in, and the combo takes the items in that order, so
        // combo index i is exporter format i.
        m_Exporter.getSupportFormatList(formats);

        for (int i=0; i<formats.size(); i++) {
            jComboBoxFormat.addItem(formats.get(i));
        }
        // The listener is added after the items. Adding the first item to an empty combo selects
        // it, and that event fires before any handler exists, so the profiles for index 0 are
        // loaded by hand below.
        jComboBoxFormat.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxFormatItemStateChanged(evt);
            }
        });

        // With no formats there is no index 0 to ask about, and the profile combo stays empty.
        if (formats.size() > 0) {
            Vector<String> profiles = new Vector<String>();
            m_Exporter.getSupportProfileList(0, profiles);
            for (int i=0; i<profiles.size(); i++) {
               jComboBoxProfile.addItem(profiles.get(i));
            }
        }

        jLabelProfile.setText(Resource.MapString("Use Profile:"));

        jLabelStartTime.setText(Resource.MapString("Start Time:"));

        jLabelEndTime.setText(Resource.MapString("End Time:"));

        Date cueIn = m_Exporter.getCueIn();
        Date cueOut = m_Exporter.getCueOut();
        // Both times are shown only when the exporter returns both; otherwise both value labels
        // stay blank.
        if ((cueIn != null) && (cueOut != null)) {
            jLabelStartTimeValue.setText(timeFormatPattern.format(cueIn));
            jLabelEndTimeValue.setText(timeFormatPattern.format(cueOut));
        }

        jCheckBoxAudio.setText(Resource.MapString("Export Audio"));

        // The first format's OSD support sets both boxes and both remembered flags, and metadata
        // follows OSD, so when supported both start checked. With no formats both start disabled
        // and cleared.
        if (formats.size() > 0) {
            m_EnableOSD = m_Exporter.isOSDSupported(0);
            jCheckBoxOSD.setEnabled(m_EnableOSD);
            jCheckBoxOSD.setSelected(m_EnableOSD);
            m_EnableMetadata = m_EnableOSD;
            jCheckBoxMetadata.setEnabled(m_EnableMetadata);
            jCheckBoxMetadata.setSelected(m_EnableMetadata);
        }
        else {
            m_EnableOSD = false;
            jCheckBoxOSD.setEnabled(m_EnableOSD);
            jCheckBoxOSD.setSelected(m_EnableOSD);
            m_EnableMetadata = false;
            jCheckBoxMetadata.setEnabled(m_EnableMetadata);
            jCheckBoxMetadata.setSelected(m_EnableMetadata);
        }

        jCheckBoxOSD.setText(Resource.MapString("Export OSD"));
        // Registered after the initial setSelected calls, so those calls don't reach the handler;
        // the fields are already set directly above.
        jCheckBoxOSD.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxOSDItemStateChanged(evt);
            }
        });

        jCheckBoxMetadata.setText(Resource.MapString("Export Metadata Transaction"));
        jCheckBoxMetadata.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxMetadataItemStateChanged(evt);
            }
        });

        // Hiding the box leaves its enabled and selected state as is, and OK still passes its
        // isSelected value to setExportInfo.
        if (!m_Exporter.isMetadataSupported()) {
            jCheckBoxMetadata.setVisible(false);
        }

        jButtonOK.setText(Resource.MapString("OK"));
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText(Resource.MapString("Cancel"));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        // Generated fixed widths: the path field (282) and folder button (62) share a row that
        // ends in a 27 gap, while the combos, separator and labels span 350.
        javax.swing.GroupLayout jPanelExportLayout = new javax.swing.GroupLayout(jPanelExport);
        jPanelExport.setLayout(jPanelExportLayout);
        jPanelExportLayout.setHorizontalGroup(
            jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelExportLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelExportLayout.createSequentialGroup()
                        .addComponent(jLabelPath, javax.swing.GroupLayout.PREFERRED_SIZE, 350, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(27, Short.MAX_VALUE))
                    .addGroup(jPanelExportLayout.createSequentialGroup()
                        .addComponent(jTextFieldPath, javax.swing.GroupLayout.PREFERRED_SIZE, 282, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonFolder, javax.swing.GroupLayout.PREFERRED_SIZE, 62, Short.MAX_VALUE)
                        .addGap(27, 27, 27))
                    .addGroup(jPanelExportLayout.createSequentialGroup()
                        .addComponent(jLabelFormat)
                        .addContainerGap(306, Short.MAX_VALUE))
                    .addGroup(jPanelExportLayout.createSequentialGroup()
                        .addComponent(jComboBoxFormat, 0, 350, Short.MAX_VALUE)
                        .addGap(27, 27, 27))
                    .addGroup(jPanelExportLayout.createSequentialGroup()
                        .addGroup(jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelProfile)
                            .addComponent(jComboBoxProfile, 0, 350, Short.MAX_VALUE))
                        .addGap(27, 27, 27))
                    .addGroup(jPanelExportLayout.createSequentialGroup()
                        .addGroup(jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelExportLayout.createSequentialGroup()
                                .addComponent(jLabelStartTime, javax.swing.GroupLayout.PREFERRED_SIZE, 132, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(44, 44, 44)
                                .addGroup(jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelEndTimeValue, javax.swing.GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
                                    .addComponent(jLabelStartTimeValue, javax.swing.GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)))
                            .addGroup(jPanelExportLayout.createSequentialGroup()
                                .addComponent(jLabelEndTime, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(301, 301, 301)))
                        .addGap(27, 27, 27))))
            .addGroup(jPanelExportLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxAudio, javax.swing.GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE)
                    .addComponent(jCheckBoxMetadata)
                    .addComponent(jCheckBoxOSD, javax.swing.GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(jPanelExportLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 350, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(27, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelExportLayout.createSequentialGroup()
                .addContainerGap(113, Short.MAX_VALUE)
                .addComponent(jButtonOK, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jButtonCancel, javax.swing.GroupLayout.PREFERRED_SIZE, 96, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(31, 31, 31))
        );
        // Rows run top to bottom: path, format, profile, start time, end time, the three check
        // boxes, the separator, then OK and Cancel on one baseline.
        jPanelExportLayout.setVerticalGroup(
            jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelExportLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelPath)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldPath, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonFolder, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jLabelFormat)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jComboBoxFormat, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabelProfile)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jComboBoxProfile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelStartTime)
                    .addComponent(jLabelStartTimeValue))
                .addGap(18, 18, 18)
                .addGroup(jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelEndTime)
                    .addComponent(jLabelEndTimeValue))
                .addGap(18, 18, 18)
                .addComponent(jCheckBoxAudio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxOSD)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxMetadata)
                .addGap(18, 18, 18)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelExportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap(27, Short.MAX_VALUE))
        );

        // The content pane holds only the export panel, stretched to full width and kept at its
        // preferred height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelExport, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelExport, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        // pack sizes the dialog to the preferred layout, and setResizable(false) keeps it at that
        // size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Returns CANCEL_OPTION without showing a chooser when no format is selected or the format
     * names none of AVI, ASF or MOV. The first match wins in that order, so a name holding both
     * "AVI" and "MOV" gets AVI. The chosen path reaches the rest of the dialog only through
     * jTextFieldPath.
     */
    private int showFileChooserDialog(JFileChooser jFileChooser)
    {
        int ret = JFileChooser.CANCEL_OPTION;
        String format = (String)jComboBoxFormat.getSelectedItem();
        FileNameExtensionFilter filter = null;
        String extension = null;

        if (format != null) {
            if (format.contains("AVI")) {
                extension = new String("AVI");
                filter = new FileNameExtensionFilter("AVI file", "avi");
            }
            else if (format.contains("ASF")) {
                extension = new String("ASF");
                filter = new FileNameExtensionFilter("ASF file", "asf");
            }
            else if (format.contains("MOV")) {
                extension = new String("MOV");
                filter = new FileNameExtensionFilter("MOV file", "mov");
            }

            if (filter != null) {
                jFileChooser.setFileFilter(filter);
                // Shown as a save dialog centred on this dialog, with only the filter for the
                // current format set.
                ret = jFileChooser.showSaveDialog(this);
                if (ret == JFileChooser.APPROVE_OPTION) {
                    String path = jFileChooser.getSelectedFile().getPath();
                    // The check is case-insensitive, but any added extension is upper case.
                    // "clip.avi" stays as is, while "clip" becomes "clip.AVI".
                    if (!path.toUpperCase().endsWith("." + extension)) {
                        path = path + "." + extension;
                    }
                    jTextFieldPath.setText(path);
                }
            }
        }
        return ret;
    }
    
    private void jButtonFolderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonFolderActionPerformed
        JFileChooser jFileChooser = new JFileChooser();
        // The return value is not needed here, because the text field changes only when the user
        // approves a file.
        showFileChooserDialog(jFileChooser);
    }//GEN-LAST:event_jButtonFolderActionPerformed

    private void jButtonFolderMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jButtonFolderMouseEntered
        jButtonFolder.setIcon(new ImageIcon(getClass().getResource("/galdabex/res/file.PNG")));
    }//GEN-LAST:event_jButtonFolderMouseEntered

    private void jButtonFolderMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jButtonFolderMouseExited
        jButtonFolder.setIcon(new ImageIcon(getClass().getResource("/galdabex/res/fileh.PNG")));
    }//GEN-LAST:event_jButtonFolderMouseExited

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // An empty path opens the chooser first. If the user cancels, or the format matches no
        // known extension, OK returns and the dialog stays open.
        if (jTextFieldPath.getText().isEmpty()) {
            JFileChooser jFileChooser = new JFileChooser();
            int ret = showFileChooserDialog(jFileChooser);
            if (ret != JFileChooser.APPROVE_OPTION) {
                return;
            }
        }

        String exportPath = jTextFieldPath.getText();
        // lastIndexOf looks at the whole path, so a dot anywhere, even in a folder name, counts as
        // an extension. "out/clip" with a MOV format becomes "out/clip.MOV", and with an unmatched
        // format "out/clip.".
        if (exportPath.lastIndexOf(".") < 0) {
            exportPath += ("." + getExtension());
        }

        // Indexes are -1 if a combo has no selection. The profile combo keeps its old items while
        // disabled, and its index is passed as is.
        m_Exporter.setExportInfo(exportPath,
                                 jComboBoxFormat.getSelectedIndex(),
                                 jComboBoxProfile.getSelectedIndex(),
                                 jCheckBoxAudio.isSelected(),
                                 jCheckBoxOSD.isSelected(),
                                 jCheckBoxMetadata.isSelected());
        // Hiding rather than disposing ends the modal wait for the caller and leaves the dialog
        // reusable.
        setVisible(false);
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // setExportInfo is not called, so the exporter gets nothing from this dialog.
        setVisible(false);
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * This uses the same substring matching and order as showFileChooserDialog. It returns "" when
     * no format is selected or the selected format names none of AVI, ASF, MOV.
     */
    private String getExtension() {
        // The value has no leading dot; callers add the dot themselves.
        String extension = "";
        String format = (String)jComboBoxFormat.getSelectedItem();
        if (format == null) {
            return extension;
        }
        if (format.contains("AVI")) {
            extension = "AVI";
        }
        else if (format.contains("ASF")) {
            extension = "ASF";
        }
        else if (format.contains("MOV")) {
            extension = "MOV";
        }
        return extension;
    }
    
    private void jComboBoxFormatItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxFormatItemStateChanged
        // A selection change fires DESELECTED for the old item and SELECTED for the new one, so
        // acting on SELECTED alone updates the form once per change.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            Vector<String> profiles = new Vector<String>();
            int formatIndex = jComboBoxFormat.getSelectedIndex();
            boolean isOSDSupported = m_Exporter.isOSDSupported(formatIndex);
            m_Exporter.getSupportProfileList(formatIndex, profiles);

            // The profile items are replaced only when the new list has entries. Otherwise the
            // previous format's items stay in the combo and it is just disabled. After
            // removeAllItems, the first addItem selects profile 0.
            if (profiles.size() > 0) {
                jComboBoxProfile.removeAllItems();
                for (int i=0; i<profiles.size(); i++) {
                   jComboBoxProfile.addItem(profiles.get(i));
                }
                jComboBoxProfile.setEnabled(true);
            }
            else {
                jComboBoxProfile.setEnabled(false);
            }

            // Enabling comes before selecting on purpose. For a format without OSD the box is
            // disabled first, so the setSelected(false) event is ignored by the handler and
            // m_EnableOSD keeps the user's choice. Moving back to a format with OSD restores that
            // choice.
            jCheckBoxOSD.setEnabled(isOSDSupported);
            jCheckBoxOSD.setSelected(isOSDSupported?m_EnableOSD:false);
            jCheckBoxMetadata.setEnabled(isOSDSupported);
            jCheckBoxMetadata.setSelected(isOSDSupported?m_EnableMetadata:false);

            // The part after the last dot is replaced with the new format's extension, so
            // "out/clip.AVI" becomes "out/clip.MOV". A path with no dot is left alone, and an
            // unmatched format gives "out/clip.".
            String path = jTextFieldPath.getText();
            int no_extension_path_end = path.lastIndexOf(".");
            if (no_extension_path_end != -1) {
                String no_extension_path = path.substring(0, no_extension_path_end);
                jTextFieldPath.setText(no_extension_path + "." + getExtension());
            }
        }
    }//GEN-LAST:event_jComboBoxFormatItemStateChanged

    private void jCheckBoxOSDItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxOSDItemStateChanged
        // Events are recorded only while the box is enabled, so programmatic unchecking during a
        // format switch does not overwrite the remembered choice.
        if (jCheckBoxOSD.isEnabled()) {
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                m_EnableOSD = true;
            }
            else {
                m_EnableOSD = false;
            }
        }
    }//GEN-LAST:event_jCheckBoxOSDItemStateChanged

    private void jCheckBoxMetadataItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxMetadataItemStateChanged
        // Same rule as the OSD handler: events on a disabled box don't change the remembered
        // metadata choice.
        if (jCheckBoxMetadata.isEnabled()) {
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                m_EnableMetadata = true;
            }
            else if (evt.getStateChange() == ItemEvent.DESELECTED) {
                m_EnableMetadata = false;
            }
        }
    }//GEN-LAST:event_jCheckBoxMetadataItemStateChanged

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonFolder;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxAudio;
    private javax.swing.JCheckBox jCheckBoxMetadata;
    private javax.swing.JCheckBox jCheckBoxOSD;
    /**
     * Items come from the exporter in its order, and the selected index is the format number sent
     * to the exporter.
     */
    private javax.swing.JComboBox<String> jComboBoxFormat;
    /**
     * Holds the profiles of the current format, refreshed on each format selection when the
     * exporter returns any.
     */
    private javax.swing.JComboBox<String> jComboBoxProfile;
    private javax.swing.JLabel jLabelEndTime;
    private javax.swing.JLabel jLabelEndTimeValue;
    private javax.swing.JLabel jLabelFormat;
    private javax.swing.JLabel jLabelPath;
    private javax.swing.JLabel jLabelProfile;
    private javax.swing.JLabel jLabelStartTime;
    private javax.swing.JLabel jLabelStartTimeValue;
    private javax.swing.JPanel jPanelExport;
    private javax.swing.JSeparator jSeparator1;
    /**
     * Written by the file chooser and by format changes, and read by OK as the export path.
     */
    private javax.swing.JTextField jTextFieldPath;
    // End of variables declaration//GEN-END:variables

    private IVideoExporter m_Exporter;
    /**
     * The user's last OSD choice made while the box was enabled. It starts as format 0's OSD
     * support and is put back when a format with OSD is selected.
     */
    private boolean        m_EnableOSD;
    /**
     * The metadata counterpart of m_EnableOSD. It starts equal to it, but after that the two
     * change independently.
     */
    private boolean        m_EnableMetadata;
        
    /**
     * HH is the 24-hour hour, so 13:05:09 prints as 13:05:09.
     */
    private final static SimpleDateFormat timeFormatPattern = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
}
