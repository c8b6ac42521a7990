package galdabex;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * Handle the mouse action (from user) on camera name. Notifies the selection
 * listener with the index of the clicked camera label in its parent panel.
 */
class CameraLabelActionHandler implements MouseListener {

	/**
	 * Constructor
	 * 
	 * @param panel
	 *            The parent panel of the camera labels 
	 */
	public CameraLabelActionHandler(JPanel panel) { 
		m_panel = panel;
	}

	/**
	 * Register listener for selection change
	 * 
	 * @param listener
	 *            The listener the need to be added.
	 */
	public void addSelectionListener(RecordDataPanel.ISelectionListener listener) {
		// Keeps a single listener, so a later call replaces the earlier one.
		m_selection_listener = listener;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// The index is the label's position among all of the panel's children, so any other
		// component placed before the labels shifts it.
		Component[] cameras = m_panel.getComponents();
		for (int i=0; i<cameras.length; i++) {
			if (cameras[i] == e.getComponent()) {
				// A click on a child before any listener is registered throws
				// NullPointerException.
				m_selection_listener.selectCamera(i);
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/** The parent panel of the camera labels */
	private JPanel m_panel;
	/** The listener for camera selection change */
	private RecordDataPanel.ISelectionListener m_selection_listener;
}
