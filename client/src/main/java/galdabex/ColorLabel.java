/*
 * Paints a solid rectangle of the colour over the label's own painting, inset by the margin;
 * setColor and setMargin store the new value and repaint, so the change shows at once.
 */
package galdabex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * A label that shows a colour as a swatch filling it, less its margin.
 */
@SuppressWarnings("serial")
public class ColorLabel extends JLabel {
	private Color m_color;
	private Insets m_margin = new Insets(0, 0, 0, 0);

	public ColorLabel() {
		this(Color.black);
	}

	public ColorLabel(Color color) {
		m_color = color;
	}

	public void setColor(Color color) {
		m_color = color;
		repaint();
	}

	public Color getColor() {
		return m_color;
	}

	public void setMargin(Insets margin) {
		m_margin = margin;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// A null colour leaves only the plain label painting.
		if (m_color != null) {
			g.setColor(m_color);
			// For example, a 20-pixel-wide label with left and right margins of 3 gets a
			// 14-pixel-wide swatch starting at x = 3.
			g.fillRect(m_margin.left, m_margin.top, getWidth() - m_margin.left - m_margin.right,
					getHeight() - m_margin.top - m_margin.bottom);
		}
	}
}
