/*
 * Holds one view's panel rectangle, its associated Grid and a hotspot flag; the constructor sets
 * only position and hotspot, so getGrid returns null until setGrid is called.
 */
import java.awt.Rectangle;

class View
{
    private Rectangle m_rect; //position of grid on panel
    private Grid m_grid; // associated Grid
    private boolean m_is_hotspot;
    
    public View(Rectangle rect, boolean is_hotspot)
    {
        setPosition(rect);
        setIsHotspot(is_hotspot);
    }
    
    public void setPosition(Rectangle rect)
    {
        // Stores the caller's Rectangle object itself rather than a copy, so later changes to it
        // also move this view.
        m_rect = rect;
    }
    
    public Rectangle getPosition()
    {
        return m_rect;
    }
    
    public void setGrid(Grid grid)
    {
        m_grid = grid;
    }
    
    public Grid getGrid()
    {
        return m_grid;
    }
    
    public void setIsHotspot(boolean is_hotspot)
    {
        m_is_hotspot = is_hotspot;
    }
    
    public boolean isHotspot()
    {
        return m_is_hotspot;
    }
}
