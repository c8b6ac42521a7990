/*
 * Offers a combo box of seven preset colours plus an "Other" entry that opens a colour chooser.
 * The chosen colour lives in clEdit, which the renderer returns for the closed box, so the box
 * shows that colour rather than the selected item. actionPerformed copies a preset into clEdit or
 * sets it from the chooser, setSelectIndexByColor sets it directly, and getSelectColor reads it
 * back.
 */
package com.dalvatia.ui;

import galdabex.ColorLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class ColorComboBox extends JComboBox implements ActionListener
{		
	private ColorLabel clEdit = null;
	
	private static final JLabel jlMoreColor = new JLabel("Other");
		
	/**
	 * Only the first seven entries get labels, and box index i maps to entry i.
	 */
	private static final Color[] DefaultColors = new Color[] {
			new Color(0xaa3333),
			new Color(0x33aa33), 
			new Color(0x33aaaa), 
			new Color(0xaaaa33), 
			new Color(0x3333aa), 
			new Color(0xaa33aa),
			new Color(0xaaaaaa), 
			
			Color.black };
	
	private static final Border borderDefaultLineBorder = 
		BorderFactory.createLineBorder(Color.gray, 1);
	
	/**
	 * These labels are static, so every instance shares them, along with the border and background
	 * changes the renderer makes to them.
	 */
	private static final ColorLabel[] DefaultColorLabels;
	
	static 
	{
		jlMoreColor.setHorizontalAlignment(SwingConstants.CENTER);
		jlMoreColor.setPreferredSize(new Dimension(60, 18));
		jlMoreColor.setOpaque(true);
		
		DefaultColorLabels = new ColorLabel[7];
		for (int i = 0; i < 7; ++i)
		{
			DefaultColorLabels[i] = new ColorLabel(DefaultColors[i]);
			DefaultColorLabels[i].setMargin(new Insets(7, 5, 7, 5));
			DefaultColorLabels[i].setPreferredSize(new Dimension(60, 18));
			DefaultColorLabels[i].setOpaque(true);
		}
	}
	
	public ColorComboBox()
	{
		// Items 0 to 6 are the preset labels and item 7, the last, is "Other".
		super(DefaultColorLabels);
		
		addItem(jlMoreColor);
		
		clEdit = new ColorLabel();
		clEdit.setMargin(new Insets(7, 5, 7, 5));
		clEdit.setPreferredSize(new Dimension(60, 18));
		clEdit.setOpaque(true);
		
		// Starts with no item selected; the display area still renders clEdit.
		setSelectedIndex(-1);
		
		// Eight rows, so the popup shows every item without scrolling.
		setMaximumRowCount(DefaultColorLabels.length + 1);
		
		setRenderer(new ListCellRenderer()
		{
			public Component getListCellRendererComponent(JList jlist, Object value, 
				int index, boolean isSelected, boolean cellFocused)
			{
				// Swing passes -1 for the closed box's display area.
				if (index < 0)
				{
					return clEdit;
				}
				
				JComponent renderer = jlMoreColor;
				if (index >= 0 && index < 7)
				{
					renderer = DefaultColorLabels[index];
				}
				
				renderer.setBorder(isSelected ? borderDefaultLineBorder : null);
				renderer.setBackground(isSelected ? 
					jlist.getSelectionBackground() : jlist.getBackground());
				
				return renderer;
			}
		});
		
		addActionListener(this);
	}
	
	public void setSelectIndexByColor(Color color)
	{
		// Only the shown colour changes; the selected index stays as it was.
		clEdit.setColor(color);
		updateUI();
	}
	
	public Color getSelectColor()
	{
		return clEdit.getColor();
	}
	
	protected void finalize() throws Throwable 
	{
		removeActionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) 
	{		
		JComboBox cb = (JComboBox)e.getSource();
		
		int selectedIndex = cb.getSelectedIndex();
		// The last item is "Other". The chooser opens seeded with the current colour, and
		// cancelling returns null, which keeps that colour.
		if (selectedIndex == cb.getItemCount() - 1)
		{
			Color newColor = 
				JColorChooser.showDialog(clEdit, "", clEdit.getColor());
			
			if (newColor != null)
			{
			  clEdit.setColor(newColor);
			}
			
			cb.setPopupVisible(false);
		}
		else if(selectedIndex >= 0 && selectedIndex < cb.getItemCount()-1)
		{
			clEdit.setColor(DefaultColors[selectedIndex]);
		}
		
		updateUI();
	}
}
