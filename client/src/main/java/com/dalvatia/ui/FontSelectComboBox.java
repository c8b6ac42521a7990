/*
 * Offers a combo box of the installed font families, each shown in its own face by a FontLabel. A
 * static block keeps only the families whose font can draw their whole name. The selected name is
 * copied into clEdit by actionPerformed or setSelectIndexByFontName. The renderer returns clEdit
 * for the closed box, and getSelectFontName reads it back while an item is selected.
 */
package com.dalvatia.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class FontSelectComboBox extends JComboBox implements ActionListener {
	private FontLabel clEdit = new FontLabel();

	private static List<String>FontSupported;

    /**
     * One label per kept family, shared by every instance; list index i maps to FontLabels[i].
     */
    private static FontLabel[] FontLabels;
	
	static
	{
		String[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		List<String> FontSupported = new ArrayList<String>();
		
		for(int i=0; i<allFonts.length; i++)
		{
			Font f = new Font(allFonts[i], Font.PLAIN, 10);
			// canDisplayUpTo returns -1 only when every character of the name can be drawn in that
			// font.
			if(f.canDisplayUpTo(allFonts[i]) == -1)
			{
				FontSupported.add(new String(allFonts[i]));
			}
		}
		FontLabels = new FontLabel[FontSupported.size()];
		for (int i = 0; i < FontSupported.size(); ++i) {
			FontLabels[i] = new FontLabel(FontSupported.get(i));
			FontLabels[i].setPreferredSize(new Dimension(60, 18));
		}
	}
	
	private static final Border borderDefaultLineBorder = BorderFactory
    		.createLineBorder(Color.gray, 1);

    public FontSelectComboBox() {
            super(FontLabels);

            clEdit.setPreferredSize(new Dimension(60, 18));

            setSelectedIndex(-1);

            // Five rows are visible at once; longer lists scroll.
            setMaximumRowCount(5);

            setRenderer(new ListCellRenderer() {
                    public Component getListCellRendererComponent(JList jlist,
                                    Object value, int index, boolean isSelected,
                                    boolean cellFocused) {
                            // Swing passes -1 for the closed box's display area.
                            if (index < 0) {
                                    return clEdit;
                            }
							JComponent renderer = null;
                            if (index >= 0 && index < FontLabels.length) 
                            {
                            	renderer = FontLabels[index];		
                            }

                            renderer.setBorder(isSelected ? borderDefaultLineBorder
                                            : null);
                            renderer.setBackground(isSelected ? jlist .getSelectionBackground()
                                            : jlist.getBackground());
                            return renderer;
                    }
            });

            addActionListener(this);
    }

    /**
     * Searches for an exact, case-sensitive match in list order. The first match is selected and
     * copied into clEdit, and a name that isn't found changes nothing.
     */
    public void setSelectIndexByFontName(String fontName) 
    {
    	for(int i=0; i<FontLabels.length; i++)
    	{
    		if(FontLabels[i].getValue().contentEquals(fontName))
    		{
    	    	setSelectedIndex(i);
    	    	clEdit.setValue(fontName);
                updateUI();	
                break;
    		}
    	}
    }

    /**
     * null while no font is chosen.
     */
    public String getSelectFontName() 
    {
            if (getSelectedIndex() < 0) {
                    return null;
            }
            return new String(clEdit.getValue());
    }

    protected void finalize() throws Throwable {
            removeActionListener(this);
    }

    /**
     * Copies the selected family name into clEdit; an index of -1, after the selection is cleared,
     * leaves clEdit unchanged.
     */
    public void actionPerformed(ActionEvent e) {
            JComboBox cb = (JComboBox) e.getSource();
            int selectedIndex = cb.getSelectedIndex();

            if (selectedIndex >= 0 && selectedIndex < cb.getItemCount()) 
            {
                    clEdit.setValue(FontLabels[selectedIndex].getValue());
            }
    }
}
