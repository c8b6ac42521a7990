/**
 * Keeps one Layout for every LayoutType, stored at the type's ordinal, and tracks which type and
 * which view index are active. Grid placement calls are forwarded to the layouts, some to one
 * chosen type and some to all of them, so the same grid can sit in several layouts at once.
 * Resizing rebuilds every layout and copies each view's grid across by position. The constructor
 * builds the layouts before choosing TYPE_1, because every later lookup indexes m_layouts by the
 * active type.
 */
public class LayoutManager {

	private LayoutType m_active_layout;			// current active layout
	/**
	 * -1 means no view is selected; getActiveView then returns null through Layout.getView's index
	 * check.
	 */
	private int m_active_view_index = -1;		// current active view index
	private Layout[] m_layouts;					// layout list

	// constructor
	public LayoutManager(int width, int height) {
		initializeLayouts(width, height);
		setActiveLayoutType(LayoutType.TYPE_1);
	}
	
	// public
	// set layout size
	public void setSize(int width, int height) {
		// Keeps the old Layout objects reachable so their grids can be copied after
		// initializeLayouts replaces the array.
		Layout[] old_layout = null;
		if(m_layouts != null)
			old_layout= m_layouts.clone();
		
		initializeLayouts(width, height);
		if(old_layout != null){
			for (int i = 0; i < old_layout.length; i++) {
				View[] old_view = old_layout[i].getViews();
				View[] current_view = m_layouts[i].getViews();
				// Views are matched by position, which works because each layout type builds the
				// same number of views at any size.
				for (int j = 0; j < old_view.length; j++) {
					current_view[j].setGrid(old_view[j].getGrid());
				}
			}
		}
	}
	
	// set active layout type
	public void setActiveLayoutType(LayoutType type) {
		m_active_layout = type;
		// reset active view index
		m_active_view_index = -1;
	}
	
	// get active layout type
	public LayoutType getActiveLayoutType() {
		return m_active_layout;
	}
	
	// set active view index
	public void setActiveViewIndex(int view_index) {
		// No range check here; an invalid index makes getActiveView return null instead of
		// failing.
		m_active_view_index = view_index;
	}
	
	// get active view index
	public int getActiveViewIndex() {
		return m_active_view_index;
	}
	
	// get active view
	public View getActiveView() {
		int index = getActiveViewIndex();
		return m_layouts[m_active_layout.ordinal()].getView(index);
	}
	
	// get active layout
	public Layout getActiveLayout() {
		return m_layouts[m_active_layout.ordinal()];
	}
	
	// set grid to view
	public boolean setGrid(Grid grid, LayoutType type, int view_index) {
		boolean is_succeed = false;
		// The type must be non-null, since its ordinal picks the layout.
		Layout layout = m_layouts[type.ordinal()];
		if (layout.isViewIndexValid(view_index)) {
			layout.getView(view_index).setGrid(grid);
			is_succeed = true;
		}
		return is_succeed;	
	}
	
	// get grid by layout type and view index
	public Grid getGrid(LayoutType type, int view_index) {
		Layout layout = m_layouts[type.ordinal()];
		if (layout.isViewIndexValid(view_index)) {
			return layout.getView(view_index).getGrid();
		}
		else{
			return null;
		}
	}
	
	// does layout has this grid
	public boolean isGridAttached(Grid grid) {
		if(grid == null) return false;
		
		boolean is_found = false;
		for (Layout layout : m_layouts) {
			// getViewIndex skips hotspot views, so a grid placed only in a hotspot counts as not
			// attached.
			if(layout.getViewIndex(grid) != -1) {
				is_found = true;
				break;
			}
		}
		return is_found;
	}
	
	// set grid to view
	public void setGridToView(Grid grid, LayoutType type, int view_index) {
		if(grid == null) return;
        // An out-of-range index is ignored silently by Layout.setGrid.
        m_layouts[type.ordinal()].setGrid(grid, view_index);
    }
	
	// set grid to empty view
	public void setGridToEmptyView(Grid grid) {
		if(grid == null) return;
        // Each layout puts the grid into its first empty non-hotspot view, so one call can attach
        // it in every layout; a full layout leaves it out.
        for (Layout layout : m_layouts) {
            layout.setGridToEmptyView(grid);
        }
    }
	
	// swap grid view by index
	public boolean swapGridOfView(int view_index_1, int view_index_2) {
        // Only the active layout is touched; the result is false when either index is invalid or
        // either view is a hotspot.
        return m_layouts[getActiveLayoutType().ordinal()].swapGrid(view_index_1, view_index_2);
    }
	
	// drop grid from view
	public void dropGrid(Grid grid) {
       // Clears the grid from every matching view in every layout, hotspots included; a null grid
       // is ignored by Layout.dropGrid.
       for (Layout layout : m_layouts) {
           layout.dropGrid(grid);
       }
    }
	
	// get hotspot by active layout
	public View getHotspot() {
        // Null when the active layout has no hotspot view.
        return getActiveLayout().getHotspot();
    }
	
	// clear all hotspot 
	public void clearHotspots() {
		for (Layout layout : m_layouts) {
			// Clears only the first hotspot found in each layout, and leaves layouts without one
			// unchanged.
			if(layout.getHotspot() != null)
				layout.getHotspot().setGrid(null);
		}
	}
	
	// private
	// init layouts by width/height
	private void initializeLayouts(int width, int height) {
		// A fresh array discards all grid assignments, so setSize copies them back afterwards.
		m_layouts = new Layout[LayoutType.values().length];
		for(LayoutType type : LayoutType.values()){
			switch (type) {
			case TYPE_1:
				m_layouts[type.ordinal()]= new LayoutType1(width, height);
				break;
			case TYPE_4:
				m_layouts[type.ordinal()]= new LayoutType4(width, height);
				break;
			case TYPE_6:
				m_layouts[type.ordinal()]= new LayoutType6(width, height);
				break;
			case TYPE_9:
				m_layouts[type.ordinal()]= new LayoutType9(width, height);
				break;
			case TYPE_10:
				m_layouts[type.ordinal()]= new LayoutType10(width, height);
				break;
			case TYPE_13:
				m_layouts[type.ordinal()]= new LayoutType13(width, height);
				break;
			case TYPE_16:
				m_layouts[type.ordinal()]= new LayoutType16(width, height);
				break;
			case TYPE_25:
				m_layouts[type.ordinal()]= new LayoutType25(width, height);
				break;
			case TYPE_36:
				m_layouts[type.ordinal()]= new LayoutType36(width, height);
				break;
			case TYPE_49:
				m_layouts[type.ordinal()]= new LayoutType49(width, height);
				break;
			case TYPE_64:
				m_layouts[type.ordinal()]= new LayoutType64(width, height);
				break;
			case TYPE_12_1:
				m_layouts[type.ordinal()]= new LayoutType12_1(width, height);
				break;
			case TYPE_16_1:
				m_layouts[type.ordinal()]= new LayoutType16_1(width, height);
				break;
			case TYPE_1_3:
				m_layouts[type.ordinal()]= new LayoutType1_3(width, height);
				break;
			case TYPE_2_4:
				m_layouts[type.ordinal()]= new LayoutType2_4(width, height);
				break;
			case TYPE_1_8:
				m_layouts[type.ordinal()]= new LayoutType1_8(width, height);
				break;
			case TYPE_12:
				m_layouts[type.ordinal()]= new LayoutType12(width, height);
				break;
			case TYPE_48:
				m_layouts[type.ordinal()]= new LayoutType48(width, height);
				break;
			// Every current LayoutType has a case above; a type without one would get a null slot.
			default:
				m_layouts[type.ordinal()]= null;
				break;
			}
		}
	}

}
