/*
 * Paints a font family name in that same font, plain at size 12, flush left and centred
 * vertically. With no name set it paints only what JComponent paints.
 */
package com.dalvatia.ui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

public class FontLabel extends JComponent {
	private String name = null;
	private int fontSize = 12;
	private boolean hasFontChange = false;

	public FontLabel() {
	}

	public FontLabel(String fontName) {
		name = new String(fontName);
		hasFontChange = true;
	}

	public void setValue(String fontName) {
		name = new String(fontName);
		hasFontChange = true;
	}

	public String getValue() {
		return new String(name);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (name != null) {
			if (hasFontChange)
				g.setFont(new Font(name, Font.PLAIN, fontSize));
			FontMetrics FM = g.getFontMetrics();
			int ascent = FM.getAscent();
			int descent = FM.getDescent();
			int height = getHeight();
			// Places the baseline so the text box is centred. For example, height 18, ascent 11
			// and descent 3 give (18 - 14) / 2 + 11 = 13.
			g.drawString(name, 0, (height - (ascent + descent)) / 2 + ascent);
		}
	}
}
