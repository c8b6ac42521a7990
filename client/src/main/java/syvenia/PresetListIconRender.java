/*
 * Renders each PTZ preset in a list by reusing a default label renderer for colors and focus, then
 * replacing its text with the preset name and adding a camera icon when one was loaded.
 */
package syvenia;

import com.ralleto.sdk.NpPTZPreset;

import java.awt.Component;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import syvenia.res.Resource;

class PresetListIconRender implements ListCellRenderer {
    protected DefaultListCellRenderer m_default_render = new DefaultListCellRenderer();

    /**
     * Static, so each new renderer reloads the icon shared by all instances; it stays null if the
     * image is missing.
     */
    private static ImageIcon m_icon = null;

    public PresetListIconRender() {
    	URL icon_url = Resource.class.getResource("camera.png");
    	if (icon_url != null)
    		m_icon = new ImageIcon(icon_url);
    }

    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
    	JLabel renderer = (JLabel) m_default_render.getListCellRendererComponent(list, value,
                index, isSelected, cellHasFocus);
        // Every list value must be an NpPTZPreset, or this cast throws ClassCastException.
        renderer.setText(((NpPTZPreset)value).m_preset_name);
        
        if (m_icon != null)
        	renderer.setIcon(m_icon);

        return renderer;
    }

}
