/*
 * Cycles grids through the active layout's views on a 2-second timer, in one of two modes. If the
 * layout has no hotspot, whole pages of grids are swapped into the views in turn. Otherwise the
 * hotspot view gets the grid of the next view that holds one. start calls end to reset, then
 * builds the pages from the grids already shown plus the supplied ones, with one slot per view and
 * null padding. addGrid and removeGrid edit those pages under m_lock while the timer thread reads
 * them.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class AutoScan {

	private LayoutManager m_layout_manager;
	private Vector<Grid> m_grids;
	private int m_current_view_index;
	private Layout m_current_layout;
	/**
	 * Each inner vector is one page holding one slot per view, and a null slot is empty.
	 */
	private Vector<Vector<Grid>> m_pages = new Vector<Vector<Grid>>();
	private int m_current_page_index;

	private Timer m_timer;
	
	private boolean m_is_scanning = false;
	private boolean m_is_pause = false;	
	/**
	 * Guards m_pages and the pause flag between the timer thread and callers of addGrid,
	 * removeGrid and setPause.
	 */
	private ReentrantLock m_lock = new ReentrantLock();

	public void start(LayoutManager layout_manager, Vector<Grid> grids) {
		// Cancels any earlier timer and clears old pages so that two timers never drive the same
		// layout.
		end();
		
		m_is_scanning = true;
		m_grids = grids;
		m_layout_manager = layout_manager;
		m_current_view_index = m_layout_manager.getActiveViewIndex();
		initializePages();

		m_timer = new Timer();
		// The first scan runs at once (delay 0), then every 2000 ms on the Timer's own thread.
		m_timer.scheduleAtFixedRate(new TimerTask() 
		{
			public void run() {
				scan();
			}
		}, 0, 2000);
	}
	
	public void end() {

		m_is_scanning = false;
		
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		
		if (m_layout_manager != null) {
			m_layout_manager.clearHotspots();
			m_layout_manager = null;
		}
		m_grids = null;
		m_current_view_index = 0;
		m_current_layout = null;
		
		m_current_page_index = 0;
		m_pages.clear();
		
		// A lock held by this thread is released here, because unlocking a ReentrantLock you don't
		// own throws IllegalMonitorStateException.
		if (m_lock.isHeldByCurrentThread()) {
			m_lock.unlock();
		}
	}
	
	public void setPause(boolean is_pause) {
		m_lock.lock();
		m_is_pause = is_pause;
		m_lock.unlock();
	}
	
	/**
	 * Matches by identity (==), not equals, across every slot of every page.
	 */
	private boolean isExist(Grid grid) {
		if (m_pages == null) {
			return false;
		}
		
		boolean is_exist = false;
		for ( Vector<Grid> page : m_pages ) {
			for ( Grid each_grid : page ) {
				if (each_grid == grid) {
					is_exist = true;
				}
			}
		}
		return is_exist;
	}
	
	public void addGrid(Grid grid) {
		if (m_is_scanning == false) {
			return;
		}
		
		if (isExist(grid)) {
			return;
		}
		
		m_lock.lock();
		
		boolean is_found_empty = false;
		// Empty slots are reused before a new page is appended; the first one found takes the grid.
		for (int i = 0; i < m_pages.size() && !is_found_empty; i++) {
			Vector<Grid> page = m_pages.get(i);
			for (int j = 0; j < page.size(); j++) {
				Grid each_grid = page.get(j);
				if (each_grid == null) {
					page.set(j, grid);
					is_found_empty = true;
					break;
				}
			}
		}
		
		// The new page is padded to the view count, so with 4 views it becomes [grid, null, null,
		// null].
		if (is_found_empty == false) {
			m_pages.add(new Vector<Grid>());
			m_pages.lastElement().add(grid);
			
			int view_amount = m_layout_manager.getActiveLayout().getViews().length;
			while (m_pages.lastElement().size() < view_amount) {
				m_pages.lastElement().add(null);
			}
		}
		
		m_lock.unlock();
	}
	
	/**
	 * Clears the grid's slot and shifts every later grid back one place. With 4 views, pages
	 * [A,B,C,D] and [E,F,-,-], removing B collects C, D, E and F and rewrites them from B's slot.
	 * The result is [A,C,D,E] and [F,-,-,-].
	 */
	public void removeGrid(Grid grid) {
		
		m_lock.lock();
		
		int target_page_index = -1;
		int target_view_index = -1;
		for (int i = 0; i < m_pages.size(); i++) {
			Vector<Grid> page = m_pages.get(i);
			
			for (int j = 0; j < page.size(); j++) {
				if (page.get(j) == grid) {
					target_page_index = i;
					target_view_index = j;
					
					page.set(j, null);
					break;
				}
			}
		}
		
		if (target_page_index == -1 || target_view_index == -1) {
			m_lock.unlock();
			return;
		}
		
		// With only one page, the slot is just left null, with no compaction and no layout
		// refresh.
		if (target_page_index == 0 && m_pages.size() == 1) {
			m_lock.unlock();
			return;
		}

		// Slot counts come from the layout captured at the last init or scan, which need not be
		// the active one.
		int view_amount = m_current_layout.getViews().length;
		
		//
		// Move all non-null grid in remain page to reassign_grid vector container
		//
		Vector<Grid> reassign_grid = new Vector<Grid>();
		
		for (int i = target_view_index + 1; i < view_amount; i++) {
			Grid each_grid = m_pages.get(target_page_index).get(i);
			if (each_grid != null) {
				reassign_grid.add(each_grid);
			}
			m_pages.get(target_page_index).set(i, null);
		}
		for (int i = target_page_index + 1; i < m_pages.size(); i++) {
			Vector<Grid> page = m_pages.get(i);
			for (int j = 0; j < m_pages.get(i).size(); j++) {
				Grid each_grid = page.get(j);
				if (each_grid != null) {
					reassign_grid.add(each_grid);
				}
				page.set(j, null);
			}
		}
		
		//
		// Move all reassign_grid to the remain page
		// 
		if (reassign_grid.size() > 0) {
			int page_index = target_page_index;
			int view_index = target_view_index;
			
			for ( Grid each_grid : reassign_grid ) {
				m_pages.get(page_index).set(view_index, each_grid);
				
				view_index++;
				if (view_index >= view_amount) {
					page_index++;
					view_index = 0;
				}
			}
		}
		
		// Trim empty page
		trimEmptyPage();
		// If trimming removed the page being shown, the scan restarts from page 0.
		if (m_current_page_index > m_pages.size() - 1) {
			m_current_page_index = 0;
		}
		
		//
		// Reset current layout grid from current page
		//
		Layout current_layout = m_layout_manager.getActiveLayout();
		// Pushes the compacted current page into the active layout so the views match the pages at
		// once.
		for (int i = 0; i < view_amount; i++) {
			current_layout.setGrid(m_pages.get(m_current_page_index).get(i), i);
		}
		
		m_lock.unlock();
	}
	
	/**
	 * Gathers every page after index 0 whose slots are all null and removes them in one removeAll
	 * call.
	 */
	private void trimEmptyPage() {
		Vector<Vector<Grid>> empty_page = new Vector<Vector<Grid>>();
		for (int i = 1; i < m_pages.size(); i++) {
			Vector<Grid> page = m_pages.get(i);
			boolean is_all_null = true;
			for ( Grid grid : page ) {
				if (grid != null) {
					is_all_null = false;
				}
			}
			if (is_all_null) {
				empty_page.add(page);
			}
		}
		m_pages.removeAll(empty_page);
	}
	
	private void initializePages() {
		m_pages.clear();
		
		m_current_layout = m_layout_manager.getActiveLayout();
		View[] all_view = m_current_layout.getViews();

		m_current_page_index = 0;
		m_pages.add(new Vector<Grid>());

		// Add all existing grid into first page
		for (int i = 0; i < all_view.length; i++) {
			Grid grid = all_view[i].getGrid();
			if (grid != null) {
				m_pages.get(0).add(grid);
			}
		}

		// Add input grid from m_grids into page container for avoiding duplicated grids
		for ( Grid grid : m_grids ) {
			// Skips grids already on page 0 and grids with DROP status. With 4 views, 2 existing
			// grids and 5 new ones, page 0 fills to 4 and page 1 gets 3 grids.
			if (!m_pages.get(0).contains(grid) && (grid.getStatus() != GridStatus.DROP)) { 
				if (m_pages.lastElement().size() >= all_view.length) {
					m_pages.add(new Vector<Grid>());
				}
				m_pages.lastElement().add(grid);
			}
		} 

		// Fill enough grid in the last page for preventing null exception 
		while (m_pages.lastElement().size() != all_view.length) {
			m_pages.lastElement().add(null);
		}
	}
	
	/**
	 * Shows the current page, then advances the index modulo the page count, so 3 pages show as 0,
	 * 1, 2, 0. With a single page the views are left untouched.
	 */
	private void changePage() {

		m_lock.lock();
		
		if (m_pages == null) {
			return;
		}
		
		m_current_layout = m_layout_manager.getActiveLayout();
		View[] all_view = m_current_layout.getViews();

		if (m_pages.size() > 1) {
			for (int i = 0; i < all_view.length; i++) {
				m_current_layout.setGrid(m_pages.get(m_current_page_index).get(i), i);
			}
			m_current_page_index = (m_current_page_index + 1) % m_pages.size();
		}
		
		m_lock.unlock();
	}

	private void changeHotSpot()  {

		m_current_layout = m_layout_manager.getActiveLayout();
		View[] all_view = m_current_layout.getViews();

		// Starts at offset 1 and wraps, so with 4 views and current index 2 the views are checked
		// in order 3, 0, 1.
		for (int i = 1; i < all_view.length; i++) {
			int next_view_index = (m_current_view_index + i) % all_view.length;
			
			View view = m_current_layout.getView(next_view_index);
			Grid grid = view.getGrid();
			
			View hotspot = m_current_layout.getHotspot();
			// The first non-hotspot view with a grid has its grid copied into the hotspot and
			// becomes the new current index.
			if (grid != null && !view.isHotspot() && hotspot != null) {
				hotspot.setGrid(grid);
				m_current_view_index = next_view_index;
				break;
			}
		}
	}
	
	private void scan() {
		// While paused, timer ticks do nothing but keep firing.
		if (m_is_pause) {
			return;
		}
			
		m_current_layout = m_layout_manager.getActiveLayout();
		if (m_current_layout.getHotspot() == null) {
			changePage();
		} else {
			changeHotSpot();
		}
	}
	
	public boolean isAutoScanning()
	{
		return m_is_scanning;
	}
}
