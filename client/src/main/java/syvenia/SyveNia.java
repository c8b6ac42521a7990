/*
 * Builds a modal editor for one camera's PTZ patrol: loadData fills the left list with the
 * provider's presets, and the right list and the dwell time with the current patrol. The buttons
 * edit the right list, and OK writes a new NpPTZPatrol back through setPatrol. All buttons share
 * actionPerformed, which dispatches on the action command set by createButton, so the commands
 * stay fixed while the visible texts go through Resource.MapString. Nothing is saved unless OK is
 * pressed; Cancel and closing the window only dispose the dialog.
 */
package syvenia;

import com.ralleto.sdk.NpPTZPatrol;
import com.ralleto.sdk.NpPTZPreset;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

import syvenia.res.Resource;

/**
 * The patrol dialog: the selected camera's presets on the left, the patrol's presets in their
 * visiting order on the right, and the dwell time at each. OK saves the patrol through the
 * provider.
 */
@SuppressWarnings("serial")
public class SyveNia extends JDialog implements ActionListener {
	private IPatrolDataProvider m_provider;
	private DefaultListModel m_presets = new DefaultListModel();
	private DefaultListModel m_patrol = new DefaultListModel();
	private JList m_jlPresets = new JList(m_presets);
	private JList m_jlPatrol = new JList(m_patrol);
	/**
	 * The dwell time runs from 1 to 3600 seconds in steps of 1 and starts at 5.
	 */
	private JSpinner m_jsDwell = new JSpinner(new SpinnerNumberModel(5, 1, 3600, 1));

	public SyveNia(Window parent, String title, IPatrolDataProvider provider) {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// shown.
		super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
		m_provider = provider;
		m_jlPresets.setCellRenderer(new PresetListIconRender());
		m_jlPatrol.setCellRenderer(new PresetListIconRender());

		JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));
		// The arrow texts are not mapped; only the texts of the other buttons go through
		// Resource.MapString.
		buttons.add(createButton(">>", "Add"));
		buttons.add(createButton("<<", "Remove"));
		buttons.add(createButton(Resource.MapString("Up"), "Up"));
		buttons.add(createButton(Resource.MapString("Down"), "Down"));
		JPanel lists = new JPanel(new BorderLayout(5, 5));
		lists.add(createList(Resource.MapString("Preset"), m_jlPresets), BorderLayout.WEST);
		lists.add(buttons, BorderLayout.CENTER);
		lists.add(createList(Resource.MapString("Patrol"), m_jlPatrol), BorderLayout.EAST);

		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottom.add(new JLabel(Resource.MapString("Dwell Time (sec)")));
		bottom.add(m_jsDwell);
		bottom.add(createButton(Resource.MapString("OK"), "OK"));
		bottom.add(createButton(Resource.MapString("Cancel"), "Cancel"));

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(new EmptyBorder(10, 10, 10, 10));
		content.add(lists, BorderLayout.CENTER);
		content.add(bottom, BorderLayout.SOUTH);
		setContentPane(content);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Runs in the constructor, so the provider must already be able to answer when the dialog
		// is built.
		loadData();
	}

	private JButton createButton(String text, String command) {
		JButton button = new JButton(text);
		// The command is kept apart from the text, so translated labels still reach the right
		// branch of actionPerformed.
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	private JPanel createList(String title, JList list) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(title), BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new java.awt.Dimension(160, 200));
		panel.add(scroll, BorderLayout.CENTER);
		return panel;
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		List<NpPTZPreset> presets = m_provider.getPreset();
		// A null preset list leaves the left list empty.
		if (presets != null) {
			for (NpPTZPreset preset : presets) {
				m_presets.addElement(preset);
			}
		}
		NpPTZPatrol patrol = m_provider.getPatrol();
		if (patrol != null) {
			for (NpPTZPreset preset : patrol.m_patrol_preset) {
				m_patrol.addElement(preset);
			}
			// A dwell time of 0 or less keeps the spinner's default of 5 seconds.
			if (patrol.m_dwell_time > 0) {
				m_jsDwell.setValue(patrol.m_dwell_time);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		// Read before dispatch; it is -1 when nothing is selected, and Remove, Up and Down then do
		// nothing.
		int index = m_jlPatrol.getSelectedIndex();
		if (cmd.equals("Add")) {
			// Appends every selected preset at the end in list order; there is no duplicate check,
			// so a preset may appear in the patrol more than once.
			for (Object preset : m_jlPresets.getSelectedValues()) {
				m_patrol.addElement(preset);
			}
		} else if (cmd.equals("Remove") && index != -1) {
			m_patrol.remove(index);
		} else if ((cmd.equals("Up") && index > 0) || (cmd.equals("Down") && index != -1 && index < m_patrol.size() - 1)) {
			int target = cmd.equals("Up") ? index - 1 : index + 1;
			// Removing and then inserting at the target swaps the preset with its neighbour: with
			// [A, B, C] and B selected, Up gives [A, C] and then [B, A, C].
			Object preset = m_patrol.remove(index);
			m_patrol.add(target, preset);
			// Re-selecting the moved preset lets repeated presses keep moving the same one.
			m_jlPatrol.setSelectedIndex(target);
		} else if (cmd.equals("OK")) {
			NpPTZPatrol patrol = new NpPTZPatrol();
			for (int i = 0; i < m_patrol.size(); i++) {
				// The order of the right list becomes the patrol's visiting order.
				patrol.m_patrol_preset.add((NpPTZPreset) m_patrol.get(i));
			}
			patrol.m_dwell_time = (Integer) m_jsDwell.getValue();
			m_provider.setPatrol(patrol);
			dispose();
		} else if (cmd.equals("Cancel")) {
			dispose();
		}
	}
}
