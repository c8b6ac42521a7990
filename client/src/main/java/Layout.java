/**
 * Base for screen layouts. Subclasses fill m_views in initializeLayout, and the array index is the
 * view number.
 */
abstract class Layout {
    protected LayoutType m_type;            // view type
    protected View[] m_views;               // view list
    protected int m_width;                  // screen width
    protected int m_height;                 // screen height
    
    // public
    // init layout by width/height
    public abstract void initializeLayout(int width, int height);
    
    // get all views
    public View[] getViews() {
        return m_views;
    }
    
    // get view by index
    public View getView(int index) {
        // An out-of-range index returns null instead of throwing.
        if (isViewIndexValid(index)) {
            return m_views[index];
        }

        return null;
    }
    
    // get view type
    public LayoutType getType() {
        return m_type;
    }
    
    // get layout width
    public int getWidth() {
        return m_width;
    }
    
    // get layout height
    public int getHeight() {
        return m_height;
    }
    
    // is view index valid
    public boolean isViewIndexValid(int index) {
        if (index < m_views.length && index >= 0){
            return true;
        }
        return false;
    }
    
    // get view index by grid
    public int getViewIndex(Grid grid) {
        if (grid == null || m_views == null) return -1;
        int found_index = -1;
        for (int i = 0; i < m_views.length; ++i) {
            if (m_views[i].getGrid() == grid) {
                // Hotspot views are skipped, so a grid shown only in the hotspot yields -1.
                if (!m_views[i].isHotspot()) {
                    found_index = i;
                    break;
                }
            }
        }
        return found_index;
    }
    
    // get hotspot
    public View getHotspot() {
        View hotspot = null;
        // Returns the first hotspot only, or null when the layout has none.
        for (View view : m_views) {
            if (view.isHotspot() == true) {
                hotspot = view;
                break;
            }
        }
        return hotspot;
    }
    
    // set grid to empty view
    public void setGridToEmptyView(Grid grid){
        // Fills the first empty non-hotspot view. If none is empty the grid is not placed, and
        // nothing reports it.
        for (View view : m_views) {
            if (view.getGrid() == null) {
                if(!view.isHotspot()){
                    view.setGrid(grid);
                    break;
                }
            }
        }
    }
    
    // set grid to view
    public void setGrid(Grid grid, int view_index){
        if (isViewIndexValid(view_index)) {
            this.m_views[view_index].setGrid(grid);
        }
    }
    
    // swap grid view by index
    public boolean swapGrid(int view_index_1, int view_index_2) {
        boolean is_succeed = false;
        if(isViewIndexValid(view_index_1) && isViewIndexValid(view_index_2) ) {
            View view_1 = m_views[view_index_1];
            View view_2 = m_views[view_index_2];
            // The hotspot never takes part in a swap.
            if(view_1.isHotspot() || view_2.isHotspot()) return false;
            
            
            Grid temp_grid = view_1.getGrid();
            view_1.setGrid(view_2.getGrid());
            view_2.setGrid(temp_grid);
            is_succeed = true;
        }
        return is_succeed;
    }
    
    // drop grid from view
    public void dropGrid(Grid grid) {
        if(grid == null) return;
        
        // Compares by reference and clears every view holding the grid, the hotspot included.
        for (View view : m_views) {
            if (view.getGrid() == grid) {
                view.setGrid(null);
            }
        }
    }
    
    // is Hotspot Layout
    public boolean isHotspotLayout(){
        if(getHotspot() != null) return true;
        else
            return false;
    }
}
