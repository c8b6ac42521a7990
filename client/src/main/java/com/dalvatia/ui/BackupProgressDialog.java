/*
 * Shows a modal dialog that starts a backup through an IBackupManager and tracks it in a table
 * with one row per backup item. The constructor registers the dialog as the manager's listener,
 * creates the worker, fills the table from GetAllBackupItems and only then calls BackupStart, so
 * the rows exist before progress is reported. The manager reports progress through
 * updateBackupState, which records the current row, sends file events to updateBackupTableRow and
 * handles terminal events by hiding the dialog and showing a message. The Pause and Cancel buttons
 * drive BackupPause, BackupResume and BackupAbort, with m_isPause tracking the toggle and
 * m_backupItemIndex naming the row that a pause marks.
 */
package com.dalvatia.ui;

import com.ralleto.sdk.NpBackupStatus;
import com.ralleto.sdk.NpBackupStatus.NpBackupStatusType;
import com.dalvatia.backup.IBackupManager;

import galdabex.res.Resource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class BackupProgressDialog extends JDialog implements WindowListener,IBackupManager.IBackupInterfaceListener
{	
	private static final String STR_BACKUP_START_FAILED = "Failed to start backup process.";
	private static final String STR_BACKUP_CONNECTION_ERROR = "Backup failed due to network errors. Please check your network connection.";
	
	/**
	 * The literal "/n" is not a line break; onCancel swaps it for one after mapping the string
	 * through Resource.
	 */
	private static final String STR_BACKUP_CANCEL = "Cancel backup proccess will cause backup files may not work properly./nDo you want to cancel backup proccess?";
	private static final String STR_BACKUP_RECORD_DONE = "Backup recorded video/audio done";
	
	/**
	 * Also used as the minimum size; the children are placed at fixed offsets that fit within it.
	 */
	public static final int DEFAULT_WIDTH = 760;
	public static final int DEFAULT_HEIGHT = 550;
	
	private final static Color veryLightGray = new Color(0xE0E0E0);
	
	/**
	 * Five columns: number, file name, status, size and a zero-width fifth column. Status and size
	 * start empty and are filled by updateBackupTableRow.
	 */
	private DefaultTableModel tBackupTableModel;
	private JTable jtBackupFileTable;
	private JButton jButtonPause;
	private JButton jButtonCancel;

	private IBackupManager m_backupMgr;
	/**
	 * Holds the type of the last state received in updateBackupState.
	 */
	private NpBackupStatus m_backupStatus;
	/**
	 * Row i of the table holds entry i, so callback item indices are used against both.
	 */
	private Vector<String> m_backupiItemName;
	
	/**
	 * True between a Pause click and the matching Resume; onCancel reads it to decide whether to
	 * pause and resume around its prompt.
	 */
	private boolean m_isPause;
	/**
	 * Row last recorded by updateBackupState; it stays 0 until the first callback with an index
	 * inside the item list.
	 */
	private int m_backupItemIndex;
		
	/**
	 * The dialog is modal but is not shown here. The listener is registered before the worker is
	 * created and started, so the dialog is listening before any work begins, and the table is
	 * filled before BackupStart so the row indices in callbacks already exist.
	 */
	public BackupProgressDialog(Window parent, String title, IBackupManager backupmgr)
	{
		super(parent, title);
		
		m_backupMgr = backupmgr;
		
		setMinimumSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		setPreferredSize(getSize());

		initUIComponents();

		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		pack();
		
        m_backupStatus = new NpBackupStatus();
        m_isPause = false;
        m_backupMgr.RegisterBackupListener(this);
        m_backupMgr.CreateBackupWorker();
        
        m_backupiItemName = m_backupMgr.GetAllBackupItems();
        updateBackupTable();
        m_backupMgr.BackupStart();
	}

	/**
	 * Builds a fixed layout in which each child gets absolute constraints from getSpringBounds,
	 * for example the table's scroll pane at x 5, y 54, 735 by 400, and the two buttons side by
	 * side at y 460.
	 */
	private void initUIComponents()
	{		
		this.setLayout(new SpringLayout());
		this.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);		
		this.setPreferredSize(this.getSize());
		
        Container contentPane = this.getContentPane();
        
        contentPane.setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy());
        
        JLabel labelbackup = new JLabel(Resource.MapString("Backup"));
        contentPane.add(labelbackup, getSpringBounds(5, 5, 100, 20));
              
        // Starts with no rows; updateBackupTable appends one row per item.
        Object[][] tableContents = new Object[][] {};
        Object[] tableColumnTitles = new Object[] { Resource.MapString("No."), Resource.MapString("File Name"), Resource.MapString("Status"), Resource.MapString("Size"),""};
        tBackupTableModel = new DefaultTableModel(tableContents, tableColumnTitles);
       
        jtBackupFileTable = new JTable(tBackupTableModel);

        jtBackupFileTable.setRowHeight(25);
        jtBackupFileTable.setRowMargin(2);
        jtBackupFileTable.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        jtBackupFileTable.setGridColor(Color.lightGray);
        
        jtBackupFileTable.getTableHeader().setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        jtBackupFileTable.getTableHeader().setBackground(veryLightGray);
        
        jtBackupFileTable.getColumnModel().setColumnMargin(3);
        // With auto-resize off, these widths hold as given: 700 in total, which fits inside the
        // 735-wide scroll pane.
        jtBackupFileTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        jtBackupFileTable.getColumnModel().getColumn(1).setPreferredWidth(400);
        jtBackupFileTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        jtBackupFileTable.getColumnModel().getColumn(3).setPreferredWidth(100);
        
        // The fifth column is pinned to zero width by equal minimum and maximum widths, and its
        // renderer supplies no component.
        jtBackupFileTable.getColumnModel().getColumn(4).setCellRenderer(new NullCellRenderer());
        jtBackupFileTable.getColumnModel().getColumn(4).setWidth(0);
        jtBackupFileTable.getColumnModel().getColumn(4).setMaxWidth(0);
        jtBackupFileTable.getColumnModel().getColumn(4).setMinWidth(0);

        // DefaultTableModel reports Object for every column, so these calls drop the default
        // editor for Object and the cells can't be edited in place.
        jtBackupFileTable.setDefaultEditor(jtBackupFileTable.getColumnClass(0), null);
        jtBackupFileTable.setDefaultEditor(jtBackupFileTable.getColumnClass(1), null);
        jtBackupFileTable.setDefaultEditor(jtBackupFileTable.getColumnClass(2), null);
        jtBackupFileTable.setDefaultEditor(jtBackupFileTable.getColumnClass(3), null);

        // Keeps the preferred widths above instead of stretching the columns to the viewport.
        jtBackupFileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                
        JScrollPane jScrollPaneBackup = new JScrollPane();
        jScrollPaneBackup.setViewportView(jtBackupFileTable);
        
        contentPane.add(jScrollPaneBackup, getSpringBounds(5, 54, 735, 400));
            
        jButtonPause = new JButton();
        jButtonPause.setText(Resource.MapString("Pause"));
        jButtonPause.addActionListener(new java.awt.event.ActionListener()
        {
        	@Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onPauseOrResume();
            }
        });
        
        jButtonCancel = new JButton();
        jButtonCancel.setText(Resource.MapString("Canceled"));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {	        
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
            	onCancel();
            }
        });
       
        contentPane.add(jButtonPause, getSpringBounds(460, 460, 120, 20));
        contentPane.add(jButtonCancel, getSpringBounds(595, 460, 120, 20));      
	}
	
	/**
	 * Appends one row per item name, numbered from 1; for example, three names give rows 1 to 3.
	 * Status, size and the hidden column start empty. It doesn't clear existing rows, and the
	 * constructor is its only caller.
	 */
	private void updateBackupTable()
	{
        for(int i = 0; i < m_backupiItemName.size(); i++) 
        {
            Object[] rowData = {i+1, 
                    m_backupiItemName.get(i),
                    "",
                    "",
                    ""
            		};
            tBackupTableModel.addRow(rowData);
        }
        tBackupTableModel.fireTableDataChanged();
	}
	
	/**
	 * Writes the status into column 2 and the size into column 3 of the given row. A new-file
	 * state marks the row as copying. A payload state marks it done and shows the size divided by
	 * 1024 with integer division, so 5000 gives 4KB and anything under 1024 gives 0KB. Any other
	 * state only fires a change event.
	 */
	private void updateBackupTableRow(int state, int index, int size)
	{
		 if(NpBackupStatusType.eBackupCreateNewFile.GetCode() == state)
		 {
             tBackupTableModel.setValueAt(Resource.MapString("Copying..."), index, 2);
		 }
		 else if(NpBackupStatusType.eBackupUpdateFilePayload.GetCode() == state)
		 {
			 // Copy complete, and update status to Done
			 size = size / 1024;
			 String size_msg = new String(size + "KB");
			 tBackupTableModel.setValueAt(Resource.MapString("Done"), index, 2);
			 tBackupTableModel.setValueAt(size_msg, index, 3);
		 }
		 tBackupTableModel.fireTableDataChanged();
	}
	
	/**
	 * Pauses first unless already paused, so the backup is held while the prompt is open. Yes
	 * aborts and hides the dialog. No resumes only if this method did the pausing, which leaves a
	 * pause set by the user in place.
	 */
	private void onCancel()
	{
		if(!m_isPause)
		{
			m_backupMgr.BackupPause();
		}
        
		// The mapping comes first and the replace second, because the lookup key is the string
		// that still contains the literal "/n".
		String cancelMsg = Resource.MapString(STR_BACKUP_CANCEL).replace("/n", "\n"); 
		    	 
	    // Show warning dialog
	    int reply = JOptionPane.showConfirmDialog(null, cancelMsg, Resource.MapString("Warning"), JOptionPane.YES_NO_OPTION);
	    
	    // Cancel backup process when user select Yes option.
	    if(JOptionPane.YES_OPTION == reply)
	    {
	    	m_backupMgr.BackupAbort();
	    	setVisible(false);
	    }
	    else if(!m_isPause)
	    {
	    	m_backupMgr.BackupResume();
	    }
	}
	
	/**
	 * Toggles pause. m_backupItemIndex starts at 0, so a pause before any callback marks the first
	 * row, if there is one. Resuming leaves "Pause" in the row until the next callback rewrites it.
	 */
	private void onPauseOrResume()
	{
		if(m_isPause)
		{
			m_isPause = false;
			m_backupMgr.BackupResume();
            jButtonPause.setText(Resource.MapString("Pause"));
		}
		else
		{
			m_isPause = true;
			m_backupMgr.BackupPause();
            // Guards the empty item list, where index 0 has no row.
            if (m_backupItemIndex < tBackupTableModel.getRowCount())
            {
                tBackupTableModel.setValueAt(Resource.MapString("Pause"), m_backupItemIndex, 2);
            }
            tBackupTableModel.fireTableDataChanged();
            jButtonPause.setText(Resource.MapString("Resume"));
		}
	}
	
   /**
    * Renderer for the hidden fifth column; it returns no component for any cell.
    */
   private static class NullCellRenderer implements TableCellRenderer
    {
		public Component getTableCellRendererComponent(JTable table, Object value,
	    boolean isSelected, boolean hasFocus, int row, int column) {
		    return null;
		}
    }

	@Override
	public void windowOpened(WindowEvent e)
	{		
	}

	@Override
	public void windowClosing(WindowEvent e)
	{			
        // Asks the manager to tear down the worker created in the constructor.
        m_backupMgr.DestoryBackupWorker();
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
	}

	@Override
	public void windowActivated(WindowEvent e)
	{		
	}

	@Override
	public void windowDeactivated(WindowEvent e) 
	{		
	}

    /**
     * Callback from the manager with a state code, a row index and a size. The row is recorded
     * only when it falls inside the item list, so an index of -1 leaves the previous row as the
     * one a pause marks. File states update the table row. Success, network error, failure and any
     * unrecognised code hide the dialog and then show a message, and unrecognised codes get the
     * same handling as a failed start.
     */
    @Override
    public void updateBackupState(int state, int itemIndex, int updateSize)
    {
    	if((itemIndex >= 0) && (itemIndex < m_backupiItemName.size()))
    	{
    		 m_backupItemIndex = itemIndex;     		 
    	}
    	
    	//Start backup process
        if(NpBackupStatusType.eBackupStart.GetCode() == state)
        {
            m_backupStatus.setType(NpBackupStatusType.eBackupStart);
        }
        //Backup success notification
        else if(NpBackupStatusType.eBackupSuccess.GetCode() == state)
        {
            m_backupStatus.setType(NpBackupStatusType.eBackupSuccess);
            this.setVisible(false);
            JOptionPane.showMessageDialog(this, Resource.MapString(STR_BACKUP_RECORD_DONE));
        }
        // update recorded items status. 
        else if(NpBackupStatusType.eBackupUpdateFilePayload.GetCode() == state)
        {
    		 m_backupStatus.setType(NpBackupStatusType.eBackupUpdateFilePayload);
    		 updateBackupTableRow(state, itemIndex, updateSize);
        }
        // Create new backup file for recorded item.
        else if(NpBackupStatusType.eBackupCreateNewFile.GetCode() == state)
        {
        	m_backupItemIndex = itemIndex;
            m_backupStatus.setType(NpBackupStatusType.eBackupCreateNewFile);
            updateBackupTableRow(state, itemIndex, updateSize);
        }
        else if(NpBackupStatusType.eBackupNetworkError.GetCode() == state)
        {
            m_backupStatus.setType(NpBackupStatusType.eBackupNetworkError);
            this.setVisible(false);
            JOptionPane.showMessageDialog(this, Resource.MapString(STR_BACKUP_CONNECTION_ERROR));
        }
        else if(NpBackupStatusType.eBackupFail.GetCode() == state)
        {
            m_backupStatus.setType(NpBackupStatusType.eBackupFail);
            this.setVisible(false);
            JOptionPane.showMessageDialog(this, Resource.MapString(STR_BACKUP_START_FAILED));
        }
        else
        {
        	m_backupStatus.setType(NpBackupStatusType.eBackupFail);
            this.setVisible(false);
            JOptionPane.showMessageDialog(this, Resource.MapString(STR_BACKUP_START_FAILED));        	
        }
    }
    
	/**
	 * Spring.constant gives springs whose minimum, preferred and maximum are equal, so each child
	 * keeps these bounds at any dialog size.
	 */
	private static SpringLayout.Constraints getSpringBounds(
			int left, int top, int width, int height)
	{
		return new SpringLayout.Constraints(
				Spring.constant(left), Spring.constant(top),
				Spring.constant(width), Spring.constant(height));
	}
    
}
