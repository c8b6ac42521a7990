/*
 * Provides a modal dialog for searching metadata logs, which are text records tagged with a
 * channel and a time. The user ticks channels, picks a date/time range and a keyword, and the
 * search handler passes these to the IMetadataSearcher and fills the transaction table with the
 * results it returns. Selecting a row shows that entry's text, with keyword matches highlighted
 * when asked, and starts a live preview drawn into a shared image buffer that this dialog repaints
 * on each updateImage callback. On OK, the checked rows set the searcher's time window (widened by
 * one minute each side) and its camera list. Row indexes in both tables double as indexes into
 * m_metadataChannelList and into the searcher's log list, so rows must keep the order they were
 * added in.
 */
package com.dalvatia.ui;

import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpMetadataLog;
import com.ralleto.sdk.NpMetadataSource;
import com.dalvatia.metadata.IMetadataPreviewListener;
import com.dalvatia.metadata.IMetadataSearcher;
import com.dalvatia.metadata.MetadataChannelInfo;

import galdabex.res.Resource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Modal search dialog that also acts as the searcher's preview listener, so frames written into
 * previewImgBuffer are shown through jlPreview.
 */
public class MetadataSearchDialog extends JDialog implements IMetadataPreviewListener {
	private JButton jButtonCancel;	
    private JButton jButtonOK;
    private JButton jButtonSearch;
    private JCheckBox jCheckBoxFilterResult;
    private JCheckBox jCheckBoxUseRE;
    private JLabel jLabelEndTime;
    private JLabel jLabelKeyword;
    private JLabel jLabelStartTime;
    private JLabel jLabelTransaction;
    private JTable jTableChannels;
    private JPanel jPanelDateTimePeriod;
    private JPanel jPanelMetadataSearch;
    private JPanel jPanelSearch;
    private JScrollPane jScrollPaneTransaction;    
    private JScrollPane jScrollPaneDeviceList;
    private JScrollPane jScrollPaneTextField;
    private JSeparator jSeparator;
    private JSpinner jSpinnerEndDate;
    private JSpinner jSpinnerEndTime;
    private JSpinner jSpinnerStartDate;
    private JSpinner jSpinnerStartTime;
    private JTable jTableTransaction;
    private JTextField jTextFieldKeyword;
    /**
     * Styled text pane, despite its name, holding the selected entry's text; setDocsConfig appends
     * coloured runs to it.
     */
    private JTextPane jTextFieldTransaction;
    /**
     * Searcher that runs queries, holds the result log list and drives the preview; each handler
     * calls stopPreview on it before changing what is shown.
     */
    private IMetadataSearcher m_imds;
    /**
     * Channels fetched by updateData; index i matches row i of jTableChannels, which the search
     * handler relies on to map checked rows back to channel IDs.
     */
    private List<MetadataChannelInfo> m_metadataChannelList;
    
    // metadata icon
    private ImageIcon iconPOS;
    /**
     * Icons loaded in the constructor after initComponents, and used by updateMetadataChannelList
     * to mark each channel row by its source type.
     */
    private ImageIcon iconAC;
    private ImageIcon iconLPR;
    
    // add preview
    private JLabel jlPreview;
    /**
     * 320 by 220 RGB image handed to the searcher by registerMediaListener; jlPreview displays it,
     * and updateImage repaints the label so its current contents show.
     */
    private BufferedImage previewImgBuffer;
    
    /**
     * Builds the UI, loads the type icons, then calls updateData; the icons must be loaded before
     * updateData, or the channel rows would get null icons.
     */
    public MetadataSearchDialog(Window parent, String title, IMetadataSearcher imds) {
    	super(parent, title);
    	  
        m_imds = imds;
        m_metadataChannelList = new ArrayList<MetadataChannelInfo>();
                
        // Must run before updateData, because it creates jTableChannels and the spinners that
        // updateData fills, and it registers this dialog as the preview listener.
        initComponents();        
        
        iconPOS = new ImageIcon(getClass().getResource("/com/dalvatia/ui/res/metadata_pos.GIF"));
        iconAC = new ImageIcon(getClass().getResource("/com/dalvatia/ui/res/metadata_ac.GIF"));
        iconLPR = new ImageIcon(getClass().getResource("/com/dalvatia/ui/res/metadata_lpr.GIF"));
        
        updateData();
        
        // Application-modal, so other windows of the application are blocked while it is visible.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        
        // Replaces the DISPOSE_ON_CLOSE set inside initComponents, because this call runs later,
        // so closing the window only hides it.
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);        
        pack();
    }
    
    /**
     * Creates and lays out every component, wires the button and selection listeners, and
     * registers the preview buffer with the searcher as its last step.
     */
    private void initComponents() {
    	
    	jPanelMetadataSearch = new JPanel();
        jScrollPaneDeviceList = new JScrollPane();
        jTableChannels = new JTable();
        jPanelDateTimePeriod = new JPanel();
        jLabelStartTime = new JLabel();
        jLabelEndTime = new JLabel();
        jSpinnerStartDate = new JSpinner(new SpinnerDateModel());
        jSpinnerStartTime = new JSpinner(new SpinnerDateModel());
        jSpinnerEndDate = new JSpinner(new SpinnerDateModel());
        jSpinnerEndTime = new JSpinner(new SpinnerDateModel());
        jPanelSearch = new JPanel();
        jTextFieldKeyword = new JTextField();
        jLabelKeyword = new JLabel();
        jCheckBoxUseRE = new JCheckBox();
        jCheckBoxFilterResult = new JCheckBox();
        jSeparator = new JSeparator();
        jLabelTransaction = new JLabel();
        jScrollPaneTransaction = new JScrollPane();
        jTableTransaction = new JTable();
        jTextFieldTransaction = new JTextPane();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jButtonSearch = new JButton();
        jScrollPaneTextField = new JScrollPane();

        //add preview
        JPanel jpPreview = new JPanel();

        // The searcher receives this same buffer object, so jlPreview's icon shows whatever is
        // drawn into it.
        previewImgBuffer = new BufferedImage(320, 220, BufferedImage.TYPE_INT_RGB);
        previewImgBuffer.getGraphics().setColor(Color.red);
        Icon icon = new ImageIcon(previewImgBuffer);
        jlPreview = new JLabel(icon);
        jpPreview.add(jlPreview);
                

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        // The channel list has no header row; it shows only a check box and a labelled name per
        // channel.
        jTableChannels.setTableHeader(null);
        jTableChannels.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        Object[] columnNames = {"cb", "name" };
        // Placeholder row holding a String; updateMetadataChannelList removes it in the
        // constructor and adds JLabel values before the dialog is shown.
        Object[][] tableData = {{false, new String("test")}};
        
        // Columns are matched by name: the "cb" column reports Boolean so it renders as a check
        // box, and it is the only editable column, so the user can tick channels but not rename
        // them.
        jTableChannels.setModel(new DefaultTableModel(tableData, columnNames) {
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				if (getColumnName(columnIndex).equals("cb"))
					return Boolean.class;
				else
					return super.getColumnClass(columnIndex);
			}
			
			@Override
			public boolean isCellEditable(int row, int column) {
				if (!getColumnName(column).equals("cb")) {
					return false;
				}
				return true;
			}
        });
        
        // LabelCellRender casts each value in this column to JLabel, so only JLabel objects may be
        // stored there.
        jTableChannels.getColumnModel().getColumn(1).setCellRenderer(new LabelCellRender());
        jTableChannels.getColumnModel().getColumn(0).setPreferredWidth(5);
        jTableChannels.getColumnModel().getColumn(1).setPreferredWidth(150);
        jTableChannels.setShowGrid(false);
        jScrollPaneDeviceList.setViewportView(jTableChannels);
        jScrollPaneDeviceList.getViewport().setBackground(Color.WHITE);

        // Font style 1 is bold; the same border settings are used for the Search panel.
        jPanelDateTimePeriod.setBorder(BorderFactory.createTitledBorder(null, Resource.MapString("Date Time Period"), 0, 0, new Font("TimesRoman", 1, 12), new Color(0, 0, 0)));

        jLabelStartTime.setText(Resource.MapString("Start Time:"));

        jLabelEndTime.setText(Resource.MapString("End Time:"));

        // Date and time are edited in separate spinners that each hold a full Date; the search
        // handler takes the date fields from one and the time of day from the other.
        JSpinner.DateEditor dateEditorStartDate = new JSpinner.DateEditor(jSpinnerStartDate, "yyyy/MM/dd");
        jSpinnerStartDate.setEditor(dateEditorStartDate);
        
        JSpinner.DateEditor dateEditorStartTime = new JSpinner.DateEditor(jSpinnerStartTime, "HH:mm:ss");
        jSpinnerStartTime.setEditor(dateEditorStartTime);
        
        JSpinner.DateEditor dateEditorEndDate = new JSpinner.DateEditor(jSpinnerEndDate, "yyyy/MM/dd");
        jSpinnerEndDate.setEditor(dateEditorEndDate);
        
        JSpinner.DateEditor dateEditorEndTime = new JSpinner.DateEditor(jSpinnerEndTime, "HH:mm:ss");
        jSpinnerEndTime.setEditor(dateEditorEndTime);
        
        // Two rows, start and end, each holding a label, then a date spinner and a time spinner
        // side by side; rows are aligned on the text baseline.
        GroupLayout jPanelDateTimePeriodLayout = new GroupLayout(jPanelDateTimePeriod);
        jPanelDateTimePeriod.setLayout(jPanelDateTimePeriodLayout);
        jPanelDateTimePeriodLayout.setHorizontalGroup(
            jPanelDateTimePeriodLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDateTimePeriodLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelDateTimePeriodLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelStartTime, GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
                    .addComponent(jLabelEndTime, GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelDateTimePeriodLayout.createParallelGroup(GroupLayout.Alignment.LEADING)                    
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanelDateTimePeriodLayout.createSequentialGroup()
                    	.addComponent(jSpinnerStartDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerStartTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))                    
                    .addGroup(jPanelDateTimePeriodLayout.createSequentialGroup()
                    	.addComponent(jSpinnerEndDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerEndTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanelDateTimePeriodLayout.setVerticalGroup(
            jPanelDateTimePeriodLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDateTimePeriodLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelDateTimePeriodLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelStartTime)
                    .addComponent(jSpinnerStartTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerStartDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))                    
                .addGap(9, 9, 9)
                .addGroup(jPanelDateTimePeriodLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelEndTime)
                    .addComponent(jSpinnerEndDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerEndTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelSearch.setBorder(BorderFactory.createTitledBorder(null, Resource.MapString("Search"), 0, 0, new Font("TimesRoman", 1, 12), new Color(0, 0, 0)));

        jLabelKeyword.setText(Resource.MapString("Keyword:"));

        jCheckBoxUseRE.setText(Resource.MapString("Using regular expression"));

        jButtonSearch.setText(Resource.MapString("Search"));
        // The anonymous listeners only forward to private handlers, which keeps the handler logic
        // out of the layout code.
        jButtonSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSearchActionPerformed(evt);
            }
        });
        jCheckBoxFilterResult.setText(Resource.MapString("Search within result"));
        jCheckBoxFilterResult.setSelected(false);
        // Stays disabled until a search returns at least one row; the search handler turns it on
        // and OK or Cancel turn it off again.
        jCheckBoxFilterResult.setEnabled(false);

        // Keyword label and field on the first row, the regular-expression box below, then the
        // "within result" box beside the Search button.
        GroupLayout jPanelSearchLayout = new GroupLayout(jPanelSearch);
        jPanelSearch.setLayout(jPanelSearchLayout);
        jPanelSearchLayout.setHorizontalGroup(
            jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSearchLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxUseRE, GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE)
                    .addGroup(jPanelSearchLayout.createSequentialGroup()
                        .addComponent(jLabelKeyword, GroupLayout.DEFAULT_SIZE, 136, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jTextFieldKeyword, GroupLayout.PREFERRED_SIZE, 198, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelSearchLayout.createSequentialGroup()
                        .addComponent(jCheckBoxFilterResult, GroupLayout.DEFAULT_SIZE, 136, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonSearch, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanelSearchLayout.setVerticalGroup(
            jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSearchLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldKeyword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelKeyword))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 16, Short.MAX_VALUE)
                .addComponent(jCheckBoxUseRE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelSearchLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxFilterResult, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSearch))
                .addContainerGap())
        );

        jLabelTransaction.setText(Resource.MapString("Transaction"));

        // Result table columns are a check box, formatted time, channel name and decoded text; the
        // rows are filled by the search handler in the searcher's list order.
        jTableTransaction.setModel(new DefaultTableModel(
        	  new Object [][] { },
              new String [] { "", Resource.MapString("Date Time"), Resource.MapString("Metadata"), Resource.MapString("Transaction") }) {
            
        	// Column classes by index; Boolean for column 0 makes the table render a check box for
        	// the OK selection.
        	@SuppressWarnings("rawtypes")
			Class[] types = new Class [] {
                    Boolean.class, Object.class, Object.class, Object.class
                };

            @SuppressWarnings({ "unchecked", "rawtypes" })
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }
        });
        
        // Preferred pixel widths for the four columns, in column order; the loop bound of 4
        // matches the column count.
        int[] widths = new int[] { 20, 160, 180, 240 };
        for (int i = 0; i < 4; i++)
        {
            TableColumn tc = jTableTransaction.getColumnModel().getColumn(i);
            tc.setPreferredWidth(widths[i]);
        }
        
        jScrollPaneTransaction.setViewportView(jTableTransaction);
        jScrollPaneTransaction.getViewport().setBackground(Color.WHITE);
        
        // Show the selected transaction text and start its preview
        jTableTransaction.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        	public void valueChanged(ListSelectionEvent event) {
        		// getSelectedRow is -1 when nothing is selected, for example after the table is
        		// cleared.
        		if (jTableTransaction.getSelectedRow() != -1) {
        			// Stops the preview of the previously selected entry before a new one starts
        			// further down.
        			m_imds.stopPreview();
        			
        			String metadataString = null;
        			jTextFieldTransaction.setText(null);
        			// The row index is used directly as an index into the searcher's log list,
        			// which holds because the rows were added in that list's order.
        			metadataString = m_imds.getMetadataString(jTableTransaction.getSelectedRow());
        			// Highlighting happens only when "Search within result" is ticked and the
        			// keyword is non-empty; otherwise the whole text is appended in plain black.
        			if(jCheckBoxFilterResult.isSelected() && jTextFieldKeyword.getText().length() != 0)
        			{
        				// Case-insensitive test for whether the keyword occurs at all, by
        				// lowercasing both sides.
        				int stringFindIndex =  metadataString.toLowerCase().indexOf(jTextFieldKeyword.getText().toLowerCase());
        				if(stringFindIndex != -1)
        				{        					
        					// The matched text is taken from the entry itself, so highlighted runs
        					// keep the entry's own letter case; only its length is used in the
        					// loop.
        					String filterWord = metadataString.substring(stringFindIndex, stringFindIndex + jTextFieldKeyword.getText().length());        					
        					int filterWordIndex = 0;
        					// Consumes the text from the front, appending alternating plain and
        					// highlighted runs. For text "abcABCx" and keyword "abc": a match at 0
        					// appends blue "abc", then a match at 0 again appends blue "ABC", then
        					// no match appends black "x" and breaks.
        					while(metadataString.length() > 0)
        					{
        						filterWordIndex = metadataString.toLowerCase().indexOf(jTextFieldKeyword.getText().toLowerCase());
            					// No further match: the rest of the text goes out in black and the
            					// loop ends.
            					if(filterWordIndex == -1)
            					{            						
            						//final metadata
            						setDocsConfig(metadataString, Color.black, false, 12);
            						break;
            					}
            					else if(filterWordIndex == 0)
            					{
            						//filter word
            						setDocsConfig(metadataString.substring(0, filterWord.length()), Color.blue, true, 12);
            						// Skip past the highlighted match so the next cut starts just
            						// after it.
            						filterWordIndex = filterWordIndex + filterWord.length();
            					}
            					else
            					{
            						//not filter word            						
            						setDocsConfig(metadataString.substring(0, filterWordIndex), Color.black, false, 12);
            					}
            					// Drops what was just appended; when a match ends the text, the
            					// remainder is empty and the loop condition stops it.
            					metadataString =  metadataString.substring(filterWordIndex, metadataString.length());
        					}        					        					
        				}
        				else
        				{
        					setDocsConfig(metadataString, Color.black, false, 12);
        				}
        			}
        			else
        			{
        				setDocsConfig(metadataString, Color.black, false, 12);
        			}
        			
        			// Preview starts only after the text is in place, with the same row index used
        			// as a log list index.
        			m_imds.startPreview(jTableTransaction.getSelectedRow());        			
        			// Moves the caret to the start so the pane shows the top of a long entry.
        			jTextFieldTransaction.setCaretPosition(0);
        		}
        	}
        });
        
        jScrollPaneTextField.setViewportView(jTextFieldTransaction);
        jScrollPaneTextField.getViewport().setBackground(Color.WHITE);

        GroupLayout jPanelMetadataSearchLayout = new GroupLayout(jPanelMetadataSearch);
        jPanelMetadataSearch.setLayout(jPanelMetadataSearchLayout);
        // Top row holds the channel list, the stacked date and search panels, and the preview;
        // below that are the transaction label with a separator, then the result table beside the
        // text pane.
        jPanelMetadataSearchLayout.setHorizontalGroup(
            jPanelMetadataSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMetadataSearchLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelMetadataSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelMetadataSearchLayout.createSequentialGroup()
                        .addComponent(jScrollPaneDeviceList, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(jPanelMetadataSearchLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jPanelDateTimePeriod, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanelSearch, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        // add preview
                        .addComponent(jpPreview, GroupLayout.DEFAULT_SIZE, 289, Short.MAX_VALUE)
                        )
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanelMetadataSearchLayout.createSequentialGroup()
                        .addGroup(jPanelMetadataSearchLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, jPanelMetadataSearchLayout.createSequentialGroup()
                                .addComponent(jScrollPaneTransaction, GroupLayout.PREFERRED_SIZE, 564, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jScrollPaneTextField, GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE))
                            .addGroup(jPanelMetadataSearchLayout.createSequentialGroup()
                                .addComponent(jLabelTransaction, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jSeparator, GroupLayout.PREFERRED_SIZE, 734, GroupLayout.PREFERRED_SIZE)))
                        .addGap(18, 18, 18))
                    )

                .addContainerGap())
        );
        // The channel list, the date/search stack and the preview share the top band and start
        // together; the label row and the table/text row follow beneath.
        jPanelMetadataSearchLayout.setVerticalGroup(
            jPanelMetadataSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMetadataSearchLayout.createSequentialGroup()
                .addGroup(jPanelMetadataSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                	.addGroup(jPanelMetadataSearchLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jPanelDateTimePeriod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jPanelSearch, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                	)
                	.addGroup(jPanelMetadataSearchLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPaneDeviceList, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE)
                	)
                	// add preview
                	.addGroup(jPanelMetadataSearchLayout.createSequentialGroup()
                    .addGap(18, 18, 18)
                	.addComponent(jpPreview, GroupLayout.PREFERRED_SIZE, 200, Short.MAX_VALUE)
                	)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelMetadataSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTransaction)
                    .addComponent(jSeparator, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelMetadataSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneTextField, GroupLayout.DEFAULT_SIZE, 269, Short.MAX_VALUE)
                    .addComponent(jScrollPaneTransaction, GroupLayout.PREFERRED_SIZE, 269, GroupLayout.PREFERRED_SIZE))                    
                .addContainerGap())
        );

        jButtonOK.setText(Resource.MapString("OK"));
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText(Resource.MapString("Cancel"));
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // OK and Cancel sit at the right of the bottom row after a fixed 673-pixel gap, under the
        // main panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addGap(673, 673, 673)
                .addComponent(jButtonOK, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18))
            .addComponent(jPanelMetadataSearch, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanelMetadataSearch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap(19, Short.MAX_VALUE))
        );

        // Sizes the dialog here; the constructor packs again after updateData has filled the
        // channel table.
        pack();
        
        // Hands the preview buffer and this listener to the searcher, which then calls updateImage
        // or updateSound on this dialog.
        m_imds.registerMediaListener(previewImgBuffer, this);
    }
    
    /**
     * Turns the checked result rows into the searcher's time window and camera list, clears the
     * result table and the searcher's log list, and disposes the dialog.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
         
    	// Stop the running preview and reset the text and filter state before the rows are read.
    	m_imds.stopPreview();
    	
    	DefaultTableModel model = (DefaultTableModel)jTableTransaction.getModel();
    	int startDateIndex = -1;
    	int endDateIndex = -1;
    	Date startDate = null;
    	Date endDate = null;
     
    	jTextFieldTransaction.setText(null);
    	jCheckBoxFilterResult.setEnabled(false);
    	jCheckBoxFilterResult.setSelected(false);
        
        // Dispose only releases the window; the rows are still read from the model below.
        dispose();            
        ArrayList<NpID> npIDList = new ArrayList<NpID>();
        
        // Walks rows from last to first, so removing each row after reading it never shifts a row
        // not yet visited.
        for(int i = model.getRowCount(); i > 0; i--)
        {        	        	
            // A cell counts as checked only if its string form is "true", so a null or non-Boolean
            // cell counts as unchecked.
            boolean selectedRow = Boolean.parseBoolean(String.valueOf(jTableTransaction.getValueAt(i-1, 0)));
            if(selectedRow)
            {
            	// After the first checked row found (the highest index), each further checked row
            	// moves startDateIndex down, ending at the lowest checked index.
            	if(endDateIndex != -1)            		            	
            	{
            		startDateIndex = i-1;
            		int theSameIDIndex = 0;
            		for(int j = 0; j < npIDList.size(); j++)
            		{
            			// Cameras are compared by centralID only; if any listed entry matches, the
            			// loop breaks early and theSameIDIndex stays below the list size.
            			if(npIDList.get(j).centralID == m_imds.getMetadataLog(startDateIndex).m_camera_id.centralID)
            			{
            				break;
            			}
            			else
            			{
            				theSameIDIndex++;
            			}            				
            		}
            		
            		// Reaching the list size means no entry matched, so this camera is new and is
            		// added.
            		if(theSameIDIndex == npIDList.size())
            		{
            			npIDList.add(new NpID(m_imds.getMetadataLog(startDateIndex).m_camera_id));
            		}
            	}
            	else
            	{
            		// First checked row seen from the bottom: it fixes the end index and starts
            		// both the range and the camera list.
            		endDateIndex = i-1;
            		startDateIndex = i-1;
            		npIDList.add(new NpID(m_imds.getMetadataLog(startDateIndex).m_camera_id));
            	}            	
            }
            model.removeRow(i-1);
        }
        
        Object[] ObjectList = npIDList.toArray();
        // Copies the Object[] from toArray into an NpID[] as the setter expects; with no rows
        // checked it is an empty array.
        NpID[] cameraIDArray = Arrays.copyOf(ObjectList, npIDList.size(), NpID[].class);
                
        // Both dates stay null when no row was checked, and then the searcher's dates and camera
        // list are left as they were.
        if(endDateIndex != -1)
        {
        	// Start time comes from the lowest checked row and end time from the highest checked
        	// row, each copied into a new Date.
        	startDate = new Date(m_imds.getMetadataLog(startDateIndex).m_metadataTime.getTime());
            endDate   = new Date(m_imds.getMetadataLog(endDateIndex).m_metadataTime.getTime());
        }
        
        if(startDate != null)
        {
            // Widens the window one minute on each side: checked rows at 10:00:30 and 10:05:00
            // give a start of 09:59:30 and an end of 10:06:00.
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate); 
            cal.add(Calendar.MINUTE, -1);
            m_imds.setStartDate(cal.getTime());
            
            cal.setTime(endDate);
            cal.add(Calendar.MINUTE, 1);
            m_imds.setEndDate(cal.getTime());
            
            m_imds.setCameraIDList(cameraIDArray);
        }
        
        // Clears the searcher's results whether or not any rows were checked.
        m_imds.clearMetadataLogList();
    }
    
    /**
     * Leaves the searcher's dates and cameras untouched: it stops the preview, resets the filter
     * state, clears the searcher's results and the table, and disposes the dialog.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
    	
    	m_imds.stopPreview();
    	jTextFieldTransaction.setText(null);
    	jCheckBoxFilterResult.setEnabled(false);
    	jCheckBoxFilterResult.setSelected(false);
    	m_imds.clearMetadataLogList();
        dispose();
        
        DefaultTableModel model = (DefaultTableModel)jTableTransaction.getModel();
        // Removes rows from the end so each removal leaves the remaining indexes valid.
        for(int i = model.getRowCount(); i > 0; i--)
        {
            model.removeRow(i-1);
        }
    }
    
    /**
     * Runs a query from the current channel, time and keyword settings, then rebuilds the result
     * table from the searcher's log list.
     */
    private void jButtonSearchActionPerformed(ActionEvent evt) {
    	
    	//flag for checking the query data exceed maximum limitation
    	AtomicReference<Boolean> isMetadataLogExceedMaxLimit = new AtomicReference<Boolean>(Boolean.valueOf(false));  
    	
    	// Preview and text pane are cleared first, since the old rows they refer to are removed
    	// below.
    	m_imds.stopPreview();
        String metadataString = null;
        jTextFieldTransaction.setText(null);
        ArrayList<NpMetadataLog> metadataLogList = null;
        
        // clear table data
        DefaultTableModel model = (DefaultTableModel)jTableTransaction.getModel();
        // Clearing the rows can fire the selection listener, which skips the case of no selected
        // row.
        for(int i = model.getRowCount(); i > 0; i--)
        {
            model.removeRow(i-1);
        }
        
        ArrayList<NpID> metadataDevice = new ArrayList<NpID>();
        // Row i of the channel table belongs to m_metadataChannelList entry i; only ticked
        // channels are sent to the query, so an all-unticked list sends an empty array.
        for (int i = 0; i < m_metadataChannelList.size(); i++)
        {            
            boolean selectedRow = Boolean.parseBoolean(String.valueOf(jTableChannels.getValueAt(i, 0)));
            if(selectedRow)     
            {
                NpID newID = new NpID(m_metadataChannelList.get(i).id);
                metadataDevice.add(newID);
            }            
        }

        Object[] ObjectList = metadataDevice.toArray();
        NpID[] metadataDeviceArray = Arrays.copyOf(ObjectList, metadataDevice.size(), NpID[].class);     
                
        //merge date and time
        Calendar startTimeCal = Calendar.getInstance();
        Calendar endTimeCal = Calendar.getInstance();
        Calendar startDateCal = Calendar.getInstance();
        Calendar endDateCal = Calendar.getInstance();
        // Each spinner holds a full Date; only the year, month and day of the date spinners and
        // the time of day of the time spinners are used.
        startTimeCal.setTime((Date) jSpinnerStartTime.getModel().getValue());
        endTimeCal.setTime((Date) jSpinnerEndTime.getModel().getValue());
        startDateCal.setTime((Date) jSpinnerStartDate.getModel().getValue());
        endDateCal.setTime((Date) jSpinnerEndDate.getModel().getValue());
        
        // Copies year, month and day-of-month onto the time calendars, leaving their hour, minute
        // and second, so each calendar ends up with the chosen date and the chosen time of day.
        startTimeCal.set(Calendar.YEAR, startDateCal.get(Calendar.YEAR));
        startTimeCal.set(Calendar.MONTH, startDateCal.get(Calendar.MONTH));
        startTimeCal.set(Calendar.DATE, startDateCal.get(Calendar.DATE));
        endTimeCal.set(Calendar.YEAR, endDateCal.get(Calendar.YEAR));
        endTimeCal.set(Calendar.MONTH, endDateCal.get(Calendar.MONTH));
        endTimeCal.set(Calendar.DATE, endDateCal.get(Calendar.DATE));
        
        // Sends the merged range, ticked channels, keyword and both check box states; the results
        // are then read back with getMetadataLogList.
        m_imds.queryLog(startTimeCal.getTime(), endTimeCal.getTime(), metadataDeviceArray, jTextFieldKeyword.getText(), jCheckBoxUseRE.isSelected(), jCheckBoxFilterResult.isSelected(), isMetadataLogExceedMaxLimit);                
        metadataLogList = m_imds.getMetadataLogList();
        
        // "Search within result" is offered only when there are results to search; otherwise it is
        // also unticked.
        if(metadataLogList.size() > 0)
        {
        	jCheckBoxFilterResult.setEnabled(true);
        }
        else
        {
        	jCheckBoxFilterResult.setSelected(false);
        	jCheckBoxFilterResult.setEnabled(false);
        }
        
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        for(int i = 0; i < metadataLogList.size(); i++)
        {
        	metadataString = null;
        	// The searcher maps each entry's code page to a charset name; null means the platform
        	// default charset is used instead.
        	String codepageString = m_imds.getCodePageString(metadataLogList.get(i).m_codepage);
        	
    		try {
				if(codepageString == null)
				{
					metadataString = new String(metadataLogList.get(i).m_textData, Charset.defaultCharset());
				}
				else
				{
					metadataString = new String(metadataLogList.get(i).m_textData, codepageString);
				}				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	
            String metadataDeviceID = null;            
            // Finds the channel name by matching localID to the entry's metadata ID; the loop does
            // not break, so the last match wins, and with no match the cell is null.
            for (int chIndex=0; chIndex < m_metadataChannelList.size(); chIndex++ )
			{
                if(m_metadataChannelList.get(chIndex).id.localID ==  metadataLogList.get(i).m_metadata_id)
                {                	
                	metadataDeviceID = m_metadataChannelList.get(chIndex).name;
                } 				
			}            
                         
            Object[] newRow = new Object[4];
            // Every result starts unchecked; the OK handler reads this column to pick rows.
            newRow[0] = false;
            newRow[1] = dateFormat.format(metadataLogList.get(i).m_metadataTime);
            newRow[2] = metadataDeviceID;
            newRow[3] = metadataString;
            model.addRow(newRow);
        }
        
        // Shown after the table is filled, so the rows that did come back stay visible; the null
        // parent centres the message box on the screen.
        if(isMetadataLogExceedMaxLimit.get()) {
        	JOptionPane.showMessageDialog(null, "The query data exceeded the maximum limitation. Please shorten the time interval.");
        }
    }
        
    /**
     * Appends str to the text pane in the given colour and size; isUnderLine makes the run both
     * bold and underlined, which the selection listener uses for keyword matches.
     */
    public void setDocsConfig(String str, Color col, boolean isUnderLine, int fontSize)
    {
    	SimpleAttributeSet attrSet = new SimpleAttributeSet();
		StyleConstants.setForeground(attrSet, col);
		if(isUnderLine)
		{
			StyleConstants.setBold(attrSet, true);
			StyleConstants.setUnderline(attrSet, true);			
		}
		StyleConstants.setFontSize(attrSet, fontSize);
		insertString(str, attrSet);
    }
    
    /**
     * Appends at the end of the document, so successive calls build the text in call order; a
     * BadLocationException is only printed.
     */
    public void insertString(String str, AttributeSet attrSet) 
    {
    	Document doc = jTextFieldTransaction.getDocument();
    	try 
    	{
    		doc.insertString(doc.getLength(), str, attrSet);
    	}
	    catch(BadLocationException e) 
	    {
	    	System.out.println("BadLocationException: " + e);
	    }
    }
        
    /**
     * Reloads the channels from the searcher, resets the time range and rebuilds the channel
     * table; the constructor calls it, and it is public so the channel list can be refreshed
     * later.
     */
    public void updateData()
    {
    	// The list is emptied first, so the searcher receives an empty list to fill.
    	m_metadataChannelList.clear();
        m_imds.getMetadataChannelInfo(m_metadataChannelList);
        updateTimePriod();
        updateMetadataChannelList();
    }
    
    /**
     * Rebuilds the channel table from m_metadataChannelList in list order, with every channel
     * ticked.
     */
    private void updateMetadataChannelList()
    {
        DefaultTableModel model = (DefaultTableModel)jTableChannels.getModel();
        
        // Removing from the end keeps each index valid; this also drops the placeholder row from
        // initComponents.
        for(int i = model.getRowCount(); i > 0; i--)
        {
            model.removeRow(i-1);
        }
        
        for (int i=0; i<m_metadataChannelList.size(); i++) 
        {
            MetadataChannelInfo channel = m_metadataChannelList.get(i);
            
            ImageIcon imageSourceType = null;
            // POS, access control and LPR channels get their icon; any other type leaves the icon
            // null, so only the name shows.
            if (channel.type == NpMetadataSource.NpMetadataSourceType.POS)
            {
                imageSourceType = iconPOS;
            }else if (channel.type == NpMetadataSource.NpMetadataSourceType.ACCESS_CONTROL)
            {
                imageSourceType = iconAC;
            }else if (channel.type == NpMetadataSource.NpMetadataSourceType.LPR)
            {
                imageSourceType = iconLPR;
            }
            
            JLabel labelName = new JLabel();
            labelName.setText(channel.name);
            labelName.setIcon(imageSourceType);
            
            Object[] newRow = new Object[2];
            // Every channel starts ticked, so a search right after opening covers all channels.
            newRow[0] = new Boolean(true);
            // Stores a JLabel, which LabelCellRender unpacks into text and icon.
            newRow[1] = labelName;
            model.addRow(newRow);
        }
    }

    /**
     * Sets the default range from midnight today to now: both start spinners get midnight, and
     * both end spinners get the current time.
     */
    private void updateTimePriod()
    {
    	Calendar calNow = Calendar.getInstance();
        Calendar calDate = Calendar.getInstance();
        Date now = calNow.getTime();
        // clear followed by setting year, month and day leaves the hour, minute and second at
        // zero, which gives midnight today.
        calDate.clear();
        calDate.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DATE));        
        
        Date today = calDate.getTime();
        
        jSpinnerStartDate.getModel().setValue(today);
        jSpinnerStartTime.getModel().setValue(today);
        jSpinnerEndDate.getModel().setValue(now);
        jSpinnerEndTime.getModel().setValue(now);
    }
    
    /**
     * Draws a JLabel cell value by copying its text and icon onto the renderer, using the table's
     * selection colour for selected rows.
     */
    public class LabelCellRender extends DefaultTableCellRenderer {
    	 
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table
                    .getBackground());
            // Throws ClassCastException if the cell holds anything other than a JLabel.
            JLabel label = (JLabel) value;
            setText(label.getText());
            setIcon(label.getIcon());
            return this;
        }
    }

    /**
     * Called by the searcher after it updates the preview buffer; a repaint redraws jlPreview,
     * whose icon wraps that same buffer.
     */
    @Override
    public void updateImage() {
        jlPreview.repaint();
    }
    
    /**
     * Audio callback required by the listener interface; this dialog ignores the sound data.
     */
    @Override
    public void updateSound(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels)
    {
    	
    }
}
