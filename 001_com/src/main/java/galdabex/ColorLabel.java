package galdabex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * A label that shows a colour as a swatch filling it, less its margin, with a grey outline.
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
		Insets border = getInsets();
		int x = border.left + m_margin.left;
		int y = border.top + m_margin.top;
		int width = getWidth() - x - border.right - m_margin.right - 1;
		int height = getHeight() - y - border.bottom - m_margin.bottom - 1;
		if (m_color != null && width > 0 && height > 0) {
			g.setColor(m_color);
			g.fillRect(x, y, width, height);
			g.setColor(Color.gray);
			g.drawRect(x, y, width, height);
		}
	}
}
