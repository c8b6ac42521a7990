import javax.swing.JDialog;

/**
 * Opens and closes an empty, invisible-sized dialog, so the applet's window takes the focus
 * from the page before the real dialog opens over it.
 */
public class FakeDialog {

	public static void launch() {
		JDialog dialog = new JDialog(JDialog.getWindows()[0]);
		dialog.setUndecorated(true);
		dialog.setSize(0, 0);
		dialog.setVisible(true);
		dialog.dispose();
	}
}
