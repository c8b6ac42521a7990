/*
 * A modal login dialog that retries the login until it succeeds or is closed. OK sends the typed
 * user name and password, with the server address and port given to the constructor, to the
 * client's UserLoginServer. A nonzero result shows a failure message and keeps the dialog open for
 * another try. Cancel, the window's close button or a successful login disposes it. That ends the
 * caller's blocking setVisible call, and the caller then reads GetLoginResult.
 */
import galdabex.res.Resource;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Asks for the user name and password after a failed login and logs in through the
 * LiveviewClient until it succeeds or the user cancels. GetLoginResult is 0 after a login.
 */
@SuppressWarnings("serial")
public class LoginDialog extends JDialog implements ActionListener {

	private String m_ServerIP;
	private long m_ServerPort;
	private LiveviewClient m_LiveviewClient;
	/**
	 * Starts as a failure, so closing before any attempt reports failure; after failed tries and
	 * then Cancel it holds the last attempt's code.
	 */
	private int m_loginResult = NpDefine.Np_Result_FAILED;
	private JTextField m_jtfUserName = new JTextField(16);
	private JPasswordField m_jpfPassword = new JPasswordField(16);
	private JLabel m_jlMessage = new JLabel(" ");

	public LoginDialog(Window parent, String serverIP, long serverPort, LiveviewClient client) {
		super(parent, Resource.MapString("Login"), Dialog.ModalityType.APPLICATION_MODAL);
		m_ServerIP = serverIP;
		m_ServerPort = serverPort;
		m_LiveviewClient = client;

		// Four rows of two cells, filled row by row: name label and field, password label and
		// field, the message beside an empty cell, then OK and Cancel.
		JPanel panel = new JPanel(new GridLayout(4, 2, 5, 5));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(Resource.MapString("User Name")));
		panel.add(m_jtfUserName);
		panel.add(new JLabel(Resource.MapString("Password")));
		panel.add(m_jpfPassword);
		panel.add(m_jlMessage);
		panel.add(new JLabel());
		JButton jbOK = new JButton(Resource.MapString("OK"));
		jbOK.setActionCommand("OK");
		jbOK.addActionListener(this);
		JButton jbCancel = new JButton(Resource.MapString("Cancel"));
		jbCancel.setActionCommand("Cancel");
		jbCancel.addActionListener(this);
		panel.add(jbOK);
		panel.add(jbCancel);
		setContentPane(panel);
		// Enter in either field acts as OK.
		getRootPane().setDefaultButton(jbOK);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
	}

	public void actionPerformed(ActionEvent ae) {
		if ("OK".equals(ae.getActionCommand())) {
			m_loginResult = m_LiveviewClient.UserLoginServer(GetInputUserName(), GetInputPassword(),
					m_ServerIP, m_ServerPort);
			// A failed login returns before dispose, so the dialog stays up with the message
			// shown.
			if (m_loginResult != 0) {
				m_jlMessage.setText(Resource.MapString("Login failed"));
				return;
			}
		}
		// Reached by Cancel, or by OK after a login that returned 0.
		dispose();
	}

	public int GetLoginResult() {
		return m_loginResult;
	}

	public String GetInputUserName() {
		return m_jtfUserName.getText();
	}

	public String GetInputPassword() {
		// The field hands back a char array, turned into a String here.
		return new String(m_jpfPassword.getPassword());
	}
}
