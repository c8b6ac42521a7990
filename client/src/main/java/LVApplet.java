/*
 * Runs the browser-hosted live-view console: it logs in to a recording server, shows camera grids
 * in a layout of views, draws video with on-screen text, and handles digital pan/tilt/zoom,
 * presets, snapshots and full screen. init starts timers that share one thread: the preview task
 * every 33 ms, a drain of the queued page commands, continuous digital PTZ every 50 ms, the status
 * window every 2 s and frame-rate reports every second. A second timer retries a lost server
 * connection every 5 s. Page calls and mouse events change grid state in m_nuPreview and
 * m_LiveviewClient, and results go back to the page as javascript: calls through HtmlSender.
 * onImageDraw composes each frame into m_image under m_imageLock, which update copies to the
 * screen.
 */
import com.ralleto.sdk.NpDefine.NpStreamProfile;
import com.ralleto.sdk.NpPTZPatrol;
import com.ralleto.sdk.NpPTZPreset;
import com.ralleto.sdk.NpPTZPresetList;
import com.ralleto.sdk.NpPTZPresetType;
import com.dalvatia.metadata.MetadataConfigManager;
import com.dalvatia.notification.NotificationManager;
import com.dalvatia.osd.OSDManager;
import com.dalvatia.ui.DIODialog;
import com.dalvatia.ui.SetupDialog;
import com.dalvatia.util.FunctionSwitchHandler;

import galdabex.OsdTextAlign;
import galdabex.OsdTextDrawer;
import galdabex.SnapShotDialog;
import galdabex.res.Resource;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ProgressMonitor;

import syvenia.SyveNia;

/**
 * Acts as the client's event listener, the listener for its own popup-menu items, and the key,
 * focus, mouse-motion and wheel listener of the applet surface. Mouse listeners and mouse events
 * are only enabled when the mouseControl switch is on; the key listener is always added so Escape
 * can leave full screen.
 */
@SuppressWarnings("serial")
public class LVApplet extends Applet implements EventListener, ActionListener,
		FocusListener, MouseMotionListener, MouseWheelListener, KeyListener {

	public static final int MainConsoleLiveview = 1;
	public static final int MainConsolePlayback = 2;
	public static final int Titan = 3;
	/**
	 * Fractions of a view's width and height that place the digital PTZ navigator in the
	 * bottom-right corner. The outer box spans 0.90 to 0.99 and the folded tab 0.97 to 0.99. For a
	 * 640 x 360 view at (0,0) the outer box starts at (576,324) and is 58 x 32; the tab starts at
	 * (621,349) and is 13 x 7.
	 */
	public static final float DPTZ_DISP_FULL = 0.9f;
	public static final float DPTZ_DISP_MIN = 0.97f;
	public static final float DPTZ_DISP_END = 0.99f;

	/**
	 * Scroll speed of metadata that does not fit in its box: the first drawn line advances by one
	 * every 1000 ms.
	 */
	public static final int MetadataScrollDelayTimeInMs = 1000;
	/**
	 * Static lock guarding m_image, which the timer-driven drawing writes, the painter reads, and
	 * setFullScreen replaces.
	 */
	public static Object m_imageLock = new Object();
	public BufferedImage m_imageBuffer;
	/**
	 * Back buffer holding the last composed frame; update copies it to the screen, and its size
	 * follows the applet or the full-screen frame.
	 */
	public Image m_image;
	//record status
	private Image m_imageRecordState_Record = null;
	private Image m_imageRecordState_Event = null;
	private Image m_imageRecordState_Motion = null;
	private Image m_imageRecordState_Boost = null;
	private Image m_imageRecordState_Emergency = null;
	private int m_imageStateWidth = 0;

	/**
	 * Preview engine: owns grids, layouts, views and selection, receives video from the client,
	 * and is itself scheduled every 33 ms on m_timer.
	 */
	public NuPreview m_nuPreview;
	/**
	 * One java.util.Timer runs its tasks one after another on a single thread, so the preview, the
	 * command queue, continuous PTZ, status and FPS tasks never overlap each other.
	 */
	public java.util.Timer m_timer;
	/**
	 * Kept apart from m_timer so a slow reconnect attempt cannot hold up drawing or the command
	 * queue.
	 */
	private java.util.Timer m_reconnectTimer;
	/**
	 * Direction of the held PTZ button while digital PTZ is on; PTZ* methods set it on press and
	 * reset it to DPTZCmd_No on release, and DoContinuousDPTZ applies it every 50 ms.
	 */
	public DPTZCmd m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;

	public LiveviewClient m_LiveviewClient = null;

	public String m_ServerIP = "";
	public long m_ServerPort = 0L;

	public String m_UserName = "";
	public String m_Password = "";

	/**
	 * Time shown in the OSD, refreshed at most once a second by updateOSDTime so all views of one
	 * frame show the same value.
	 */
	private Date m_OSDTime;
	private long m_lastOSDTimeUpdated = 0;
	/**
	 * Start of the current one-second cycle of the navigator border flicker; see
	 * updateLastDptzFramedTime.
	 */
	private long m_lastDPTZFramed = 0;
	/**
	 * True while the user drags the navigator's inner box; m_DPTZDragOffset holds the grab point
	 * relative to that box.
	 */
	private boolean m_bDragDPTZWindow = false;
	private Point m_DPTZDragOffset = new Point();
	/**
	 * Per-step pan in grid pixels for click-to-pan; DoContinuousDPTZ keeps applying it while
	 * m_DPTZMoveCount is below 10.
	 */
	private Point m_DPTZMoveVector = new Point();
	private int m_DPTZMoveCount = 0;
	private boolean m_is_flicker_inner_rect_color = false;
	/**
	 * Per-view navigator state, indexed by view index and rebuilt by initializeDptazRect whenever
	 * the layout or the surface size changes; mouse handlers index them directly, so they must
	 * match the active layout's view count.
	 */
	private boolean [] m_is_dptz_folding;
	private Rectangle [] m_dptz_outer_rect;
	private Rectangle [] m_dptz_inner_rect;
	private Rectangle [] m_dptz_fold_rect;
	/**
	 * View indexes for drag-and-drop swapping and click-to-pan; -1 means none.
	 */
	private int m_drag_target_view_index;
	private int m_drag_source_view_index;
	private int m_continuous_move_view_index;
	/**
	 * Area-zoom state: the drag rectangle in surface pixels (its width or height may be negative
	 * while dragging), and the per-tick steps, current corners and target rectangle, in grid
	 * pixels, that DoContinuousDPTZ animates.
	 */
	private boolean m_is_area_zooming = false;
	private Rectangle m_area_zoom_drag_rect = new Rectangle(0, 0, 0, 0);
	private Point m_area_zoom_lefttop_step = new Point(0, 0);
	private Point m_area_zoom_rightbottom_step= new Point(0, 0);
	private Point m_area_zoom_current_lefttop= new Point(0, 0);
	private Point m_area_zoom_current_rightbottom= new Point(0, 0);
	private Rectangle m_area_zoom_target_rect = new Rectangle();
	
	/**
	 * Queue of page commands that ProcessAsyncOperation runs on the timer thread, one per tick;
	 * addAsyncCmd keeps each command at most once in it.
	 */
	private Vector<String> m_vecPrivilegedOps;
	private NuPreview.SnapShotMgr m_snapshotMgr;
	private SnapShotDialog m_ssd;
	public OSDManager m_OSDMgr;
	public MetadataConfigManager m_MetadataMgr;
	private NotificationManager m_NotificationMgr;
	private SetupDialog m_SetDlg;
	private NuPreview.PatrolDataMgr m_patrol_mgr;
	private SyveNia m_patrol_dialog;
	public DIOManager m_DIOMgr;
	private DIODialog m_dioDlg;

	private JPopupMenu m_popupmenu = new JPopupMenu();
	private JMenuItem m_jmiSnapshot = new JMenuItem();
	private JMenuItem m_jmiDPTZ = new JMenuItem();
	private JMenuItem m_jmiAudio = new JMenuItem();
	private JMenuItem m_jmiDeleteCamera = new JMenuItem();
	private JMenu m_profile_menu = new JMenu();
	private JMenuItem[] m_profile_item;
	private JMenuItem m_jmiFullScreen = new JMenuItem();
	private JMenu m_camera_menu = new JMenu();
	private static Icon m_iconChecked = new ImageIcon(Resource.class
			.getResource("ok.png"));
	private static Icon m_iconNone = new ImageIcon(Resource.class
			.getResource("none.png"));
	private static Cursor m_cursorHand = new Cursor(Cursor.HAND_CURSOR);
	private static Cursor m_cursorCrossHair = new Cursor(Cursor.CROSSHAIR_CURSOR);
	private static Cursor m_cursorMove = new Cursor(Cursor.MOVE_CURSOR);

	/**
	 * Set when the server connection is lost; CheckNeedReconnect retries until a reconnect
	 * succeeds and then clears it.
	 */
	private boolean m_bNeedReconnect = false;
	private Font m_statusOSDFont = null;
	/**
	 * Remembered auto-scan setting, passed to the preview whenever the layout changes.
	 */
	private boolean m_is_enable_autoscan = false;
	/**
	 * Non-null exactly while in full screen; m_parent keeps the container to move the applet back
	 * to.
	 */
	private JFrame m_fullscreen;
	private Container m_parent;
	/**
	 * Scroll start time per camera, indexed by camera id and sized in initializeGrids; until login
	 * it is null, and after a login with no cameras it has length 0.
	 */
	private long[] metadataScrollStartDrawTime;

	/**
	 * Decides on which frames the event text is visible, which makes it blink.
	 */
	private OsdFlicker m_osd_flicker = new OsdFlicker();

	/**
	 * Must run before any other entry point: it builds the preview, timers, client, managers and
	 * menus that every other method uses.
	 */
	public void init() {

		setBackground(Color.BLACK);
		FunctionSwitchHandler.loadConfig("config.xml", "LV");
		// The preview gets the applet's size at init; later resizes only happen through
		// setFullScreen.
		m_nuPreview = new NuPreview(getSize().width, getSize().height, this);
		m_timer = new java.util.Timer();
		m_timer.scheduleAtFixedRate(m_nuPreview, 0, 33);
		m_vecPrivilegedOps = new Vector<String>();
		// Page commands that open dialogs or log in are queued and run here instead of on the
		// calling thread.
		m_timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				ProcessAsyncOperation();
			}
		}, 0L, 33L);

		(m_reconnectTimer = new java.util.Timer()).scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				CheckNeedReconnect();
			}

		}, 0L, 5000L);

		m_timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				DoContinuousDPTZ();
			}

		}, 0, 50L);

		m_timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				UpdateStatusWnd();
			}

		}, 0, 2000L);

		m_timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				showFps();
			}

		}, 0, 1000L);
		// Initial black back buffer at applet size, so update has something to draw before the
		// first frame arrives.
		BufferedImage imageBuffer = new BufferedImage(getSize().width,
				getSize().height, BufferedImage.TYPE_INT_RGB);

		imageBuffer.getGraphics().setColor(Color.black);
		m_image = imageBuffer;
		
        // All five icons are read in one try block; an IOException prints its message and leaves
        // the icons from that point on as null.
        try {
    		m_imageRecordState_Record = ImageIO.read(getClass().getResource("/galdabex/res/record_icon32.png"));
    		m_imageRecordState_Motion = ImageIO.read(getClass().getResource("/galdabex/res/moving_icon32.png"));
    		m_imageRecordState_Event = ImageIO.read(getClass().getResource("/galdabex/res/event_icon32.png"));
    		m_imageRecordState_Boost = ImageIO.read(getClass().getResource("/galdabex/res/boost_icon32.png"));
    		m_imageRecordState_Emergency = ImageIO.read(getClass().getResource("/galdabex/res/emergency_icon32.png"));
    		m_imageStateWidth = m_imageRecordState_Record.getWidth(this);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

		// The applet receives server and camera events; video frames go straight to the preview.
		m_LiveviewClient = new LiveviewClient();
		m_LiveviewClient.RegistryEventListener(this);
		m_LiveviewClient.RegistryVideoListener(m_nuPreview);
		m_OSDTime = new Date();
		m_statusOSDFont = new Font(null, Font.PLAIN, 60);
		// Starts with every PTZ control disabled on the page until a running camera is selected.
		EnablePTZControl(null, false);

		// The page's Language parameter picks which UI string tables Resource loads; all later
		// MapString calls depend on this.
		String strLanguage = getParameter("Language");
		strLanguage = NuUtil.MapLanguageString(strLanguage);
		Resource.loadUIStrings("ConsoleRes", strLanguage);
		Resource.loadUIStrings("LiveViewRes", strLanguage);
		m_snapshotMgr = m_nuPreview.new SnapShotMgr();
		m_OSDMgr = new OSDManager();

		// The metadataConfig switch decides whether metadata overlays can be turned on at all.
		boolean isSupportMetadataConfig = FunctionSwitchHandler.getSwitchValueAsBool("metadataConfig");
		m_MetadataMgr = new MetadataConfigManager();
		m_MetadataMgr.setConnectionType(MetadataConfigManager.CONNECT_LIVEVIEW);
		m_MetadataMgr.setMetatdataConfigEnable(isSupportMetadataConfig);
		
		m_NotificationMgr = new NotificationManager();
		m_SetDlg = null;
		m_patrol_mgr = m_nuPreview.new PatrolDataMgr();
		// Tells the page the applet is ready; it runs before the menus are built.
		CreateComplete_Callback();
		m_dioDlg = null;

		// Each menu item carries an action command string that actionPerformed dispatches on; all
		// use the same margins and start unchecked.
		Insets insetMenuItem = new Insets(2, 20, 2, 5);
		m_jmiSnapshot.setText(Resource.MapString("Snapshot"));
		m_jmiSnapshot.setMargin(insetMenuItem);
		m_jmiSnapshot.setIcon(m_iconNone);
		m_jmiSnapshot.setActionCommand("Snapshot");
		m_jmiSnapshot.addActionListener(this);

		m_jmiDPTZ.setText(Resource.MapString("Enable Digital PTZ"));
		m_jmiDPTZ.setMargin(insetMenuItem);
		m_jmiDPTZ.setIcon(m_iconNone);
		m_jmiDPTZ.setActionCommand("EnableDigitalPTZ");
		m_jmiDPTZ.addActionListener(this);
		
		m_jmiAudio.setText(Resource.MapString("Enable Audio"));
		m_jmiAudio.setMargin(insetMenuItem);
		m_jmiAudio.setIcon(m_iconNone);
		m_jmiAudio.setActionCommand("EnableAudio");
		m_jmiAudio.addActionListener(this);
		
		m_jmiDeleteCamera.setText(Resource.MapString("Delete Camera"));
		m_jmiDeleteCamera.setMargin(insetMenuItem);
		m_jmiDeleteCamera.setIcon(m_iconNone);
		m_jmiDeleteCamera.setActionCommand("DeleteDuplicate");
		m_jmiDeleteCamera.addActionListener(this);
		
		m_profile_menu.setIcon(m_iconNone);
		m_profile_menu.setActionCommand("Profile");
		// One menu item per stream profile, stored by the profile's ordinal so prepareMenuItem can
		// pick the item for each profile a channel supports. The action command is the enum name,
		// which actionPerformed turns back into a profile with valueOf.
		NpStreamProfile[] profiles = NpStreamProfile.values();
		m_profile_item = new JMenuItem[profiles.length];
		for (int i = 0; i < m_profile_item.length; i++) {
			m_profile_item[i] = new JMenuItem();
			m_profile_item[i].setText(Resource.MapString(profiles[i].toString()));
			m_profile_item[i].setActionCommand(profiles[i].toString());
			m_profile_item[i].addActionListener(this);			
		}

		m_jmiFullScreen.setText(Resource.MapString("Toggle Fullscreen"));
		m_jmiFullScreen.setMargin(insetMenuItem);
		m_jmiFullScreen.setIcon(m_iconNone);
		m_jmiFullScreen.setActionCommand("FullScreen");
		m_jmiFullScreen.addActionListener(this);

		m_camera_menu.setText(Resource.MapString("Duplicate Camera"));
		m_camera_menu.setIcon(m_iconNone);
		m_camera_menu.setActionCommand("Duplicate");
		
		// The popup's contents are rebuilt on every right click; only Snapshot is added here.
		m_popupmenu.add(m_jmiSnapshot);
		m_popupmenu.setInheritsPopupMenu(true);

		// With mouseControl off, mouse events are disabled and no mouse listeners are added, so
		// processMouseEvent never runs.
		boolean isSupportMouseControl = FunctionSwitchHandler.getSwitchValueAsBool("mouseControl");
		if (isSupportMouseControl) {
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
			addMouseMotionListener(this);
			addFocusListener(this);
			addMouseWheelListener(this);
		} else {
			disableEvents(AWTEvent.MOUSE_EVENT_MASK);
		}

		addKeyListener(this);

		//Default layout type 1x1
		webSetLayout("TYPE_1");
	}

	/**
	 * Stops every timer task; server disconnect and audio flushing happen in LeavePage.
	 */
	public void destroy() {
		m_timer.cancel();
		m_reconnectTimer.cancel();
	}

	/**
	 * Called by the page when leaving: disconnects, drops buffered audio and stops auto scan.
	 */
	public void LeavePage() {
		if (m_LiveviewClient != null) {
			m_LiveviewClient.DisconnectServer();
			m_nuPreview.flushAudioBuffer();
		}
		m_nuPreview.EndAutoScan();
	}

	/**
	 * Reads the server address from the IP and Port applet parameters; a non-numeric Port throws
	 * NumberFormatException here, before anything is queued. The login itself runs later on the
	 * timer thread.
	 */
	public void UserLoginServer(String username, String passwd) {
		m_ServerIP = getParameter("IP");
		m_ServerPort = Long.parseLong(getParameter("Port").trim());
		m_UserName = username;
		m_Password = passwd;

		addAsyncCmd("UserLoginServer");
	}

	/**
	 * Queued login. Returns silently without an IP or with port 0. On a failed login it either
	 * reports failure to the page or, with the loginDialog switch on, shows a login dialog and
	 * adopts the credentials typed there if that dialog logs in.
	 */
	public void OnUserLoginServer() {
		if ("".equals(m_ServerIP) || (m_ServerPort == 0)) {
			return;
		}

		int returnValue = 0;

		returnValue = m_LiveviewClient.UserLoginServer(m_UserName, m_Password, m_ServerIP, m_ServerPort);
		if (returnValue != 0) {
			if (!FunctionSwitchHandler.getSwitchValueAsBool("loginDialog")) {
				LoginUserFailure_Callback();
				return;
			}
			// The dialog is owned by the first top-level window; a non-zero result leaves the
			// applet logged out without any callback.
			LoginDialog loginDialog = new LoginDialog(JDialog.getWindows()[0], m_ServerIP, m_ServerPort, m_LiveviewClient);
			resetDlgLocation(loginDialog);
			loginDialog.setVisible(true);
			if (loginDialog.GetLoginResult() != 0) {
				return;
			}
			m_UserName = loginDialog.GetInputUserName();
			m_Password = loginDialog.GetInputPassword();
		}
		
		// Order matters: metadata subscription, then grids and the scroll-time array built from
		// the server's camera list, then the page is told the account in use.
		m_LiveviewClient.Metadata_Subscribe();
		initializeGrids();
		LoginUserAccount_Callback(m_UserName, m_Password);

	}

	/**
	 * Starts or resumes streaming for one grid and returns 0 unless a new connection was attempted
	 * and the client reported an error. The grid is marked active and added to auto scan either
	 * way. A camera already connected or running is not reconnected; only the grid status and its
	 * tree item are brought in line, for example a running camera turns a CONNECTING grid into
	 * RUNNING.
	 */
	private int connectCamera(int grid_index){
		int connect_result = 0;
		if (m_nuPreview.isValidGridIndex(grid_index)){
			Grid click_grid = m_nuPreview.getGrid(grid_index);
			long camera_id = click_grid.getCameraId();
			int channel_index = m_LiveviewClient.GetCameraChIndex(camera_id);
			camConnectState state = m_LiveviewClient.GetCameraConnectState(channel_index);
			click_grid.setActive(true);
			if (state != camConnectState.camState_Connected &&
				state != camConnectState.camState_Running) {
				click_grid.setStatus(GridStatus.CONNECTING);
				connect_result = m_LiveviewClient.CameraConnect(camera_id, m_nuPreview.getProfile(camera_id));
			}else {
				if (click_grid.getStatus() != GridStatus.RUNNING) {
					if (state == camConnectState.camState_Running) {
						click_grid.setStatus(GridStatus.RUNNING);					
					}else {
						click_grid.setStatus(GridStatus.CONNECTING);
					}
					updateTreeItem(grid_index);
				}
			}
			m_nuPreview.addGridToAutoScan(grid_index);
			// A grid is moved to an empty view only when nothing failed.
			if (connect_result == 0){
				m_nuPreview.setGridToEmptyView(click_grid);
			}
		}
		
		return connect_result;
	}
	
	/**
	 * Double-clicking a tree item connects the camera and selects its grid only if connectCamera
	 * returned 0.
	 */
	public void ConnectByTreeItemDoubleClick(int grid_index) {
		if (m_nuPreview.isValidGridIndex(grid_index)){
			if (connectCamera(grid_index) == 0) {
				SelectGridByTreeItem(grid_index);
			}
		}
	}

	public void SelectCameraByTreeItemID(int grid_index) {
		SelectGridByTreeItem(grid_index);
	}

	/**
	 * Makes a grid the selection and refreshes everything that depends on it. PTZ capabilities and
	 * audio are only taken from a channel that exists, is shown in a view and is neither stopped
	 * nor in error; otherwise all PTZ controls are disabled.
	 */
	public void SelectGridByTreeItem(int grid_index) {
		if (m_nuPreview.isValidGridIndex(grid_index)) {
			Grid click_grid = m_nuPreview.getGrid(grid_index);	
			singleViewChangeGrid(click_grid);		
			PTZCapability ptzCap = null;
			boolean bEnableDPTZ = false;
			int view_index = m_nuPreview.getViewIndex(click_grid);
			long camera_id = click_grid.getCameraId();
			int channel_index = m_LiveviewClient.GetCameraChIndex(camera_id);
			// Selection is set before the PTZ and UI refreshes below, which read it back from the
			// preview.
			m_nuPreview.setSelectGridIndex(grid_index);
			m_nuPreview.setActiveViewIndex(view_index);
			if (channel_index != -1 && view_index != -1) {
				camConnectState state = m_LiveviewClient.GetCameraConnectState(channel_index);
				if (camConnectState.camState_Stopped != state && 
					camConnectState.camState_Error != state) {
					ptzCap = m_LiveviewClient.GetPTZCapability(channel_index);
					bEnableDPTZ = m_nuPreview.IsEnableDigtalPTZ();
					switchAudioChannel(channel_index);
				}
			}
			m_nuPreview.flushAudioBuffer();
			EnablePTZControl(ptzCap, bEnableDPTZ);
			UpdateCommandUI();
			UpdateStatusWnd();
			updateTreeItem(grid_index);
		}
	}
	/**
	 * In the 1x1 layout the clicked grid replaces whatever is in view 0, provided it is attached;
	 * other layouts are left alone.
	 */
	private void singleViewChangeGrid(Grid click_grid) {
		if (m_nuPreview.getActiveLayoutType() == LayoutType.TYPE_1) {
			boolean is_attached = m_nuPreview.isGridAttached(click_grid);
			if (is_attached == true) {
				m_nuPreview.setGridToView(click_grid, LayoutType.TYPE_1,0);
			}
		}
		
	}
	/**
	 * Restarts audio with an off/on pair when it is already on for the channel; when audio is off
	 * nothing happens.
	 */
	private void switchAudioChannel(int channel_index) {
		camAudioState audio_state = m_LiveviewClient.GetCameraAudioState(channel_index);	
		if (audio_state == camAudioState.camAudio_On) {		
			m_LiveviewClient.LiveView_SetAudioOff_Java(channel_index);			
			m_LiveviewClient.LiveView_SetAudioOn_Java(channel_index);
		}
	}
	
	/**
	 * Negative coordinates mean the tree drag is outside the applet, so the default cursor is
	 * restored.
	 */
	public void TreeDragCoordinate(int x, int y) {
		if (x < 0 || y < 0) {
			setCursor(null);
		} else {
			setCursor(DragSource.DefaultMoveDrop);
		}
	}

	public void TreeItemRClick(int x, int y, int treeid) {
	}

	/**
	 * Marks the grid active; a camera already running only has its grid set to RUNNING, any other
	 * state starts playback with the profile stored for that camera.
	 */
	public void CameraPlay(int grid_index) {
		
		Grid grid = m_nuPreview.getGrid(grid_index);
		long camera_id = grid.getCameraId();
		int channel_index = m_LiveviewClient.GetCameraChIndex(camera_id);
		camConnectState state = m_LiveviewClient.GetCameraConnectState(camera_id);
		grid.setActive(true);
		if (state == camConnectState.camState_Running) {  
			grid.setStatus(GridStatus.RUNNING);
		} else {  
			grid.setStatus(GridStatus.CONNECTING);
			m_LiveviewClient.CameraPlay(channel_index,m_nuPreview.getProfile(camera_id));
		}
		UpdateStatusWnd();
		UpdateCommandUI();
		updateTreeItem(grid_index);
	}

	/**
	 * Stops one grid. When other grids show the same camera, only this grid's status and tree item
	 * change and the stream keeps running; otherwise the channel is stopped and its frame buffer
	 * cleared.
	 */
	public void CameraStop(int grid_index) {  
		
		Grid grid = m_nuPreview.getGrid(grid_index);
		long camera_id = grid.getCameraId();
		grid.setActive(false);
		if (isCameraDuplicate(camera_id)) {		
			grid.setStatus(GridStatus.STOP);
			if (grid.isDuplicate()) {
				TreeItemStatusChanged(grid_index, "DuplicateStop");
			}else {
				TreeItemStatusChanged(grid_index, "CameraStop");
			}
		}else {
			grid.setStatus(GridStatus.STOP);
			int channel_index = m_LiveviewClient.GetCameraChIndex(camera_id);
			m_LiveviewClient.CameraStop(channel_index);
			m_nuPreview.ClearFrameBuffer(channel_index);			
		}
		m_nuPreview.flushAudioBuffer();
		EnablePTZControl(null, false);
		UpdateStatusWnd();
		UpdateCommandUI();
		updateTreeItem(grid_index);
	}

	/**
	 * Drops one grid. isNeedDrop is true only when this is the last grid of the camera not yet
	 * dropped, and only then is the channel dropped and its frames cleared; the grid is always
	 * removed from its view, deselected and taken out of auto scan.
	 */
	public void CameraDrop(int grid_index) {
		
		Grid grid = m_nuPreview.getGrid(grid_index);
		long camera_id = grid.getCameraId();
		grid.setActive(false);
		
		if (isNeedDrop(camera_id) == true) {
			grid.setStatus(GridStatus.DROP);
			int channel_index = m_LiveviewClient.GetCameraChIndex(camera_id);
			m_LiveviewClient.CameraDrop(channel_index);
			m_nuPreview.ClearFrameBuffer(channel_index);
		}else {
			grid.setStatus(GridStatus.DROP);
			if (grid.isDuplicate()) {
				TreeItemStatusChanged(grid_index, "DuplicateDisConnect");
			}else {
				TreeItemStatusChanged(grid_index, "CameraDisConnect");
			}
		}
		
		m_nuPreview.dropGrid(grid);
		m_nuPreview.setActiveViewIndex(-1);
		m_nuPreview.deleteGridFromAutoScan(grid_index);
		EnablePTZControl(null, false);
		UpdateStatusWnd();
		UpdateCommandUI();
		updateTreeItem(grid_index);
	}

	/**
	 * Reports every grid to the page as "index,status" pairs joined by ";", for two grids
	 * "0,<status0>;1,<status1>", with no trailing separator.
	 */
	private void onGridChanged() {
		Vector<Grid> grids = m_nuPreview.GetGrids();
		if (grids == null) {
			return;
		}
		String callback_string = new String();
		for (int i = 0; i < grids.size(); i++) {
			String status = grids.get(i).getHtmlStatus();
			callback_string += i + "," + status;
			if (i < grids.size() - 1) {
				callback_string += ";";
			}
		}
		CameraInfoChanged_Callback(grids.size(), callback_string);
	}
	
	/**
	 * Returns the new grid's index, or -1 when no duplicate was added, in which case the page is
	 * not notified.
	 */
	private int AddDuplicateCamera(int grid_index) {
		int addCameraIndex = m_nuPreview.addDuplicateGrid(grid_index);
		if (-1 != addCameraIndex){
			onGridChanged();
		}
		return addCameraIndex;
	}

	private void DeleteDuplicateCamera(int grid_index) {
		m_nuPreview.deleteDuplicateGrid(grid_index);
		onGridChanged();
	}
	
	/**
	 * Deletes the selected grid as a duplicate; with no selection (-1) nothing happens.
	 */
	private void DeleteActiveDuplicateCamera(){
		int select_grid_index = m_nuPreview.getSelectGridIndex();
		if (select_grid_index != -1) {
			DeleteDuplicateCamera(select_grid_index);
			m_nuPreview.setActiveViewIndex(-1);
		}
	}
	
	/**
	 * The page passes grid indexes as strings; a non-numeric value throws NumberFormatException.
	 */
	public String GetCameraName(String grid_id) {
		Grid grid = m_nuPreview.getGrid(Integer.parseInt(grid_id));
		long camera_id = grid.getCameraId();
		return m_LiveviewClient.GetCameraName(camera_id);
	}
	
	/**
	 * Returns the grid's duplicate id as text, or an empty string when no grid exists at that
	 * index.
	 */
	public String GetDuplicateID(String grid_id){
		String duplicate_id = new String("");
		Grid grid = m_nuPreview.getGrid(Integer.parseInt(grid_id));
		if (grid != null) {
			duplicate_id = Integer.toString(grid.getDuplicateId());
		}
		return duplicate_id;
	}
	
	/**
	 * Handles client events. Camera id -1 means a server-level event, and only connection loss is
	 * acted on, by queuing "connectlost". A camera that starts running is reselected if it is the
	 * selected channel, which refreshes PTZ and audio. Smart-guard and motion events set or clear
	 * the event text on every grid of that camera. Every event then refreshes grid status, tree
	 * items and buttons.
	 */
	public void onEventArrival(int eventID, long camID, String description, String auxiliaryCode) {
		if (-1 == camID) {
			// server connection lost
			if (NpDefine.Np_EVENT_SERVER_CONNECTION_LOST == eventID) {
				addAsyncCmd("connectlost");
			}
		} else if (eventID == NpDefine.Np_EVENT_CAMERA_RUNNING) {
				if (m_LiveviewClient.GetCameraChIndex(camID) == m_nuPreview.getSelectChIndex()) {
					SelectGridByTreeItem(m_nuPreview.getSelectGridIndex());
				}
		}		else if (eventID == NpDefine.Np_EVENT_SMART_GUARD_ON_SCREEN_DISPLAY_START) {
			String text = new String("");
				// Without an auxiliary code, the description is searched for the decimal form of
				// each known event code and the first match found gives the text; with one, the
				// auxiliary code itself is shown.
				if (auxiliaryCode.isEmpty())
				{
					// event codes that may appear in the description, mapped to their OSD text
					HashMap<Integer, String> check_event = new HashMap<Integer, String>();
					check_event.put(NpDefine.Np_EVENT_FOREIGN_OBJECT,
							Resource.MapString("Foreign Object"));
					check_event.put(NpDefine.Np_EVENT_MISSING_OBJECT,
							Resource.MapString("Missing Object"));
					check_event.put(NpDefine.Np_EVENT_FOCUS_LOST,
							Resource.MapString("Focus Lost"));
					check_event.put(NpDefine.Np_EVENT_CAMERA_OCCLUSION,
							Resource.MapString("Camera Occlusion"));
					check_event.put(NpDefine.Np_EVENT_GENERAL_MOTION_DEVICE,
							Resource.MapString("General Motion(Device)"));
					
					check_event.put(NpDefine.Np_EVENT_USER_DEFINE_RULE_1,
							Resource.MapString("User Define Rule 1"));
					check_event.put(NpDefine.Np_EVENT_USER_DEFINE_RULE_2,
							Resource.MapString("User Define Rule 2"));
					check_event.put(NpDefine.Np_EVENT_USER_DEFINE_RULE_3,
							Resource.MapString("User Define Rule 3"));
					check_event.put(NpDefine.Np_EVENT_USER_DEFINE_RULE_4,
							Resource.MapString("User Define Rule 4"));
					check_event.put(NpDefine.Np_EVENT_USER_DEFINE_RULE_5,
							Resource.MapString("User Define Rule 5"));
					check_event.put(NpDefine.Np_EVENT_USER_DEFINE_RULE_6,
							Resource.MapString("User Define Rule 6"));
					check_event.put(NpDefine.Np_EVENT_USER_DEFINE_RULE_7,
							Resource.MapString("User Define Rule 7"));
					check_event.put(NpDefine.Np_EVENT_USER_DEFINE_RULE_8,
							Resource.MapString("User Define Rule 8"));
					check_event.put(NpDefine.Np_EVENT_USER_DEFINE_RULE_9,
							Resource.MapString("User Define Rule 9"));
					check_event.put(NpDefine.Np_EVENT_USER_DEFINE_RULE_10,
							Resource.MapString("User Define Rule 10"));
					check_event.put(NpDefine.Np_EVENT_TRANSACTION_START,
							Resource.MapString("Transaction Start"));
					check_event.put(NpDefine.Np_EVENT_TRANSACTION_STOP,
							Resource.MapString("Transaction End"));
					check_event.put(NpDefine.Np_EVENT_CASH_DRAWER_OPENED,
							Resource.MapString("Open Cash Drawer"));
					check_event.put(NpDefine.Np_EVENT_CONNECTION_LOST,
							Resource.MapString("Connection Lost"));
					check_event.put(NpDefine.Np_EVENT_MOTION_START,
							Resource.MapString("General Motion(Device)"));
					
					Set<Integer> keys = check_event.keySet();
					// Matching is by substring and HashMap iteration order is unspecified, so when
					// several codes appear in the description any one of them may win; with no
					// match the text stays empty.
					outahere:
						for (Integer key : keys)
						{
							if (description.contains(key.toString()))
							{
								text = new String(check_event.get(key));
								break outahere;
							}
						}
				}
				else
				{
					text = new String(auxiliaryCode);
				}
				setEventOsd(camID, text);
		} else if (eventID == NpDefine.Np_EVENT_MOTION_START) {
			String text = new String(Resource.MapString("General Motion(Device)"));
			setEventOsd(camID, text);
		} else if (eventID == NpDefine.Np_EVENT_SMART_GUARD_ON_SCREEN_DISPLAY_STOP ||
			eventID == NpDefine.Np_EVENT_MOTION_END) {
 			// An empty string, not null, clears the event text; drawEventOSD only skips null.
 			setEventOsd(camID, "");
		}
		updateTreeItems(eventID, camID);
		UpdateCommandUI();
	}

	/**
	 * Every *_Callback here builds a javascript: string and hands it to HtmlSender; exceptions are
	 * ignored, so a failing page call never reaches the caller.
	 */
	private void CreateComplete_Callback() {
		String callback_string = new String();
		callback_string = String.format("javascript:CreateComplete()");
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}

	/**
	 * For 2 cameras and info "0,a;1,b" this yields javascript:CameraInfoChanged("2","0,a;1,b");
	 * info is inserted without quoting.
	 */
	public void CameraInfoChanged_Callback(long cameraCount, String info) {
		String callback_string = new String();
		callback_string = String.format("%s%d%s",
				"javascript:CameraInfoChanged(\"", cameraCount, "\",\"" + info
						+ "\")");
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}		
	}

	/**
	 * The name list goes through HtmlSender.quote before being placed inside the quoted argument.
	 */
	public void CameraNameInfo_Callback(String info) {
		String callback_string = new String();
		callback_string = String.format("%s",
				"javascript:CameraNameInfo(\"" + HtmlSender.quote(info) + "\")");		
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}		
	}

	/**
	 * For grid 3 and "CameraStop" this yields javascript:TreeItemStatusChanged("3","CameraStop").
	 */
	public void TreeItemStatusChanged(int grid_index, String camstatus) {
		String callback_string = new String();
		callback_string = String.format("%s%d%s",
				"javascript:TreeItemStatusChanged(\"", grid_index, "\",\""
						+ camstatus + "\")");

		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Maps a camera's PTZ capabilities to the page buttons. With digital PTZ on, Home is reported
	 * as unsupported because PTZHome always drives the real camera; a null capability disables
	 * every control.
	 */
	public void EnablePTZControl(PTZCapability ptzCap, boolean bDigitalPTZEnabled) {	
		if(ptzCap != null){
			if (bDigitalPTZEnabled)
			{
				EnablePTZControl_Callback(
						ptzCap.bPan,
						ptzCap.bTilt,
						ptzCap.bZoom,
						ptzCap.bFocus,
						ptzCap.bPreset,
						false,
						bDigitalPTZEnabled);		
			}
			else
			{
				EnablePTZControl_Callback(
						ptzCap.bPan,
						ptzCap.bTilt,
						ptzCap.bZoom,
						ptzCap.bFocus,
						ptzCap.bPreset,
						ptzCap.bHome,
						bDigitalPTZEnabled);
			}
		}else{
			EnablePTZControl_Callback(false, false, false, false, false, false, false);
		}	
	}

	/******************************************************************
	 * FPS
	 ******************************************************************/
	private void showFps() {
		fpsCallBack(m_nuPreview.m_elapse_time, 
				m_nuPreview.m_accumulate_time / Math.max(m_nuPreview.m_run_counter, 1));
	}

	/**
	 * Converts frame intervals to rates, for example 40 ms gives 25.00 fps; an interval of 0
	 * reports 0 instead of dividing by zero.
	 */
	private void fpsCallBack(long elapsed_time_ms, long average_time_ms) {
		String callback_string = new String();
		float current_fps = 0;
		if (elapsed_time_ms != 0) {
			current_fps = 1000f / elapsed_time_ms;
		}
		float average_fps = 0;
		if (average_time_ms != 0) {
			average_fps = 1000f / average_time_ms;
		}
		callback_string = String.format("javascript:ShowFps(%.2f, %.2f)", current_fps, average_fps);
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}
	
	/******************************************************************
	 * PTZ Preset
	 ******************************************************************/
	private void presetCallback(String presets, 
			boolean is_clear_preset, 
			boolean is_set_by_index, 
			boolean is_set_patrol, 
			int max_preset_number,
			boolean is_enable_start_patrol, 
			boolean is_enable_stop_patrol) {
		// Only the preset list is quoted; the flags become "true"/"false" and the maximum preset
		// number is printed through %s.
		String callback_string = new String();
		callback_string = String.format("javascript:JavaUpdatePresetMenu(\"%s\", \"%b\", \"%b\", \"%b\", \"%s\", \"%b\", \"%b\")", 
				HtmlSender.quote(presets), 
				is_clear_preset,
				is_set_by_index,
				is_set_patrol,
				max_preset_number,
				is_enable_start_patrol,
				is_enable_stop_patrol);
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends the seven flags as quoted "true"/"false" strings in the order pan, tilt, zoom, focus,
	 * preset, home, digital PTZ.
	 */
	private void EnablePTZControl_Callback(boolean bEnablePan,
			boolean bEnableTilt, boolean bEnableZoom, boolean bEnableFocus,
			boolean bEnablePreset, boolean bSupportHome, boolean bDigitalPTZEnabled) {
		String callback_string = new String();
		callback_string = String.format("%s%b%s%b%s%b%s%b%s%b%s%b%s%b%s",
				"javascript:EnablePTZControl(\"", bEnablePan, "\",\"", bEnableTilt,
				"\",\"", bEnableZoom, "\",\"", bEnableFocus, "\",\"", bEnablePreset, "\",\"", bSupportHome, "\",\"", bDigitalPTZEnabled, "\")");
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}		
	}

	/**
	 * Both the user name and password go through HtmlSender.quote before being embedded.
	 */
	private void LoginUserAccount_Callback(String username, String password) {
		String callback_string = new String();
		callback_string = String.format("%s%s%s%s%s", 
				"javascript:LoginUserAccount(\"", HtmlSender.quote(username), "\",\"", HtmlSender.quote(password), "\")");
		
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}		
	}

	private void LoginUserFailure_Callback() {
		String callback_string = new String();
		callback_string = String.format("javascript:LoginUserFailure()");
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}		
	}

	/**
	 * Dispatches popup-menu commands. The digital PTZ and audio items toggle according to their
	 * current text, which prepareMenuItem set just before the menu opened. Commands of the form
	 * "Duplicate:<grid index>" add a duplicate of that grid, connect it, swap it into the active
	 * view and select it.
	 */
	public void actionPerformed(ActionEvent ae) {
		if ("Snapshot" == ae.getActionCommand()) {
			// The page is put into pseudo-modal state only for the duration of the snapshot call.
			setPseudoModality_Calback(true);
			OnBtnSnapShot();
			setPseudoModality_Calback(false);
		} else if ("EnableDigitalPTZ" == ae.getActionCommand()) {
			String item_text = m_jmiDPTZ.getText();
			PTZCapability ptz_capability = m_LiveviewClient
					.GetPTZCapability(m_nuPreview.getSelectChIndex());
			if (item_text.equals(Resource.MapString("Disable Digital PTZ"))) {
				m_nuPreview.EnableDigtalPTZ(false);
				EnablePTZControl(ptz_capability, false);
			} else {
				m_nuPreview.EnableDigtalPTZ(true);
				EnablePTZControl(ptz_capability, true);
			}
		} else if ("EnableAudio" == ae.getActionCommand()) {
			String item_text = m_jmiAudio.getText();
			int channel_index = m_nuPreview.getSelectChIndex();
			if (item_text.equals(Resource.MapString("Disable Audio"))) {
				m_LiveviewClient.LiveView_SetAudioOff_Java(channel_index);
				m_nuPreview.flushAudioBuffer();
			} else {
				m_LiveviewClient.LiveView_SetAudioOn_Java(channel_index);
			}
		} else if ("DeleteDuplicate" == ae.getActionCommand()){
			DeleteActiveDuplicateCamera();
		} else if ("DeleteDuplicate" != ae.getActionCommand() && ae.getActionCommand().contains("Duplicate")) {
			String cmd = new String(ae.getActionCommand());
			int gridStringStartIndex = cmd.indexOf(":");
			if (gridStringStartIndex != -1) {
				String gridIndexString = new String(cmd.substring(gridStringStartIndex + 1));
				if (gridIndexString != null && !gridIndexString.isEmpty()){
					int gridIndex = Integer.valueOf(gridIndexString);
					int newGridIndex = AddDuplicateCamera(gridIndex);
					if (-1 != newGridIndex){
						int connect_result = connectCamera(newGridIndex);
						if (connect_result == 0){
							Grid newGrid = m_nuPreview.getGrid(newGridIndex);
							int newGridViewIndex = m_nuPreview.getViewIndex(newGrid);
							int activeViewIndex = m_nuPreview.getActiveViewIndex();
							m_nuPreview.swapGridOfView(newGridViewIndex, activeViewIndex);
							SelectGridByTreeItem(newGridIndex);
						}
					}
				}
			}
		} else if ("FullScreen" == ae.getActionCommand()) {
			if (m_fullscreen == null) {
				setFullScreen(true);			
			} else {
				setFullScreen(false);
			}

		}
		// Every command reaches this block. valueOf throws for any command that is not a profile
		// name and the empty catch turns that into a no-op; for a profile, the selected channel is
		// dropped, reconnected with it, the choice is stored per camera, and every grid on that
		// channel is marked CONNECTING.
		try {
			NpStreamProfile profile = NpStreamProfile.valueOf(ae.getActionCommand());
			int select_channel = m_nuPreview.getSelectChIndex();
			long select_camera_id = m_nuPreview.getSelectGrid().getCameraId();
			m_LiveviewClient.CameraDrop(select_channel);
			m_LiveviewClient.CameraConnect(select_camera_id, profile);
			m_nuPreview.setProfile(select_camera_id, profile);
			Vector<Grid> grids = m_nuPreview.GetGrids();
			for (int i = 0; i < grids.size(); i++) {
				Grid grid = grids.get(i);
				long camera_id = grid.getCameraId();
				int grid_channel = m_LiveviewClient.GetCameraChIndex(camera_id);
				if (grid_channel == select_channel) {
					grid.setStatus(GridStatus.CONNECTING);
				}
			}
		} catch (Exception e) {}
		// The popup is hidden after every command, whichever branch ran.
		m_popupmenu.setVisible(false);
	}

	/**
	 * Switches the page into or out of its pseudo-modal state.
	 */
	private void setPseudoModality_Calback(boolean is_enable) {
		String callback_string = new String();
		try {
			if (is_enable)
				callback_string = String
						.format("javascript:startPseudoModality()");
			else
				callback_string = String
						.format("javascript:endPseudoModality()");
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Server and camera names are quoted; status, bitrate and fps are inserted as they are.
	 */
	private void StatusWndChanged_Callback(String serverName,
			String cameraName, String cameraStatus, String cameraBitrate,
			String fps) {
		String callback_string = new String();
		callback_string = String.format("%s%s%s%s%s%s%s%s%s%s%s",
				"javascript:StatusWndChanged(\"", HtmlSender.quote(serverName), "\",\"",
				HtmlSender.quote(cameraName), "\",\"", cameraStatus, "\",\"", cameraBitrate, "\",\"", fps, "\")");
		
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}		
	}

	public void setAutoScanStatus_Callback(boolean is_enable) {
		String callback_string = new String();
		callback_string = String.format("%s%s%s",
				"javascript:JavaSetAutoScanStatus(\"", is_enable, "\")");

		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the default update, which clears the background first, with a plain copy of the
	 * back buffer made under m_imageLock so a frame being replaced is never drawn half-way.
	 */
	public void update(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.white);
		synchronized (m_imageLock) {
			g2.drawImage(m_image, 0, 0, this);
		}
	}
	
	/**
	 * Returns the first non-hotspot view of the active layout containing the point, or -1 when
	 * none does.
	 */
	private int getViewIndex(Point point) {
		int index = -1;
		View [] all_view = m_nuPreview.getActiveLayout().getViews();
		for (int i = 0; i < all_view.length; i++) {
			if (all_view[i].getPosition().contains(point)
					&& all_view[i].isHotspot() == false) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Turns the area-zoom drag rectangle into a region of the full frame. The rectangle is mapped
	 * from view pixels into the currently shown part of the grid, then widened to the grid's
	 * aspect ratio with at least 1/8 of each side, and kept inside the frame. Example: 1920 x 1080
	 * grid at zoom 1 in a 640 x 360 view at (0,0), drag (160,90,320,90): mapped to
	 * (480,270,960,270), factor max(0.5,0.25)=0.5, so 960 x 540 centred at (960,405), giving
	 * (480,135,960,540). Returns null without an active view or grid.
	 */
	private Rectangle getZoomRegion() {

		View view = m_nuPreview.getActiveView();
		if (view == null)
			return null;
		Grid grid = view.getGrid();
		if (grid == null) {
			return null;
		}
		Rectangle area_rect = validateRect(m_area_zoom_drag_rect);

		float show_width = grid.getWidth() / grid.getZoomRatio();
		float show_height = grid.getHeight() / grid.getZoomRatio();
		float view_x_factor = view.getPosition().width / show_width;
		float view_y_factor = view.getPosition().height / show_height;
		int left_in_view = area_rect.x - view.getPosition().x;
		int top_in_view = area_rect.y - view.getPosition().y;
		area_rect.x = grid.getLeftTop().x + Math.round(left_in_view / view_x_factor);
		area_rect.width = Math.round(area_rect.width / view_x_factor);
		area_rect.y = grid.getLeftTop().y + Math.round(top_in_view / view_y_factor);
		area_rect.height = Math.round(area_rect.height / view_y_factor);

		float zoom_x_factor = (float)area_rect.width / grid.getWidth();
		float zoom_y_factor = (float)area_rect.height / grid.getHeight();
		float factor = Math.max(Math.max(zoom_x_factor, zoom_y_factor), 0.125f);

		int width = Math.round(grid.getWidth() * factor);
		int height = Math.round(grid.getHeight() * factor);
		int left = (int)area_rect.getCenterX() - Math.round(width * 0.5f);
		int top = (int)area_rect.getCenterY() - Math.round(height * 0.5f);
		int right = left + width;
		int bottom = top + height;

		// Edges that fall outside the frame shift the whole window back inside while keeping its
		// size; the right and bottom limits are the last pixel index, width-1 and height-1.
		if (left < 0) {
			left = 0;
			right = left + width;
		}

		if (top < 0) {
			top = 0;
			bottom = top + height;
		}

		if (right >= grid.getWidth()) {
			right = grid.getWidth() - 1;
			left = right - width;
		}

		if (bottom >= grid.getHeight()) {
			bottom = grid.getHeight() - 1;
			top = bottom - height;
		}

		Rectangle zoom_region = new Rectangle();
		zoom_region.setRect(left, top, right - left, bottom - top);

		return zoom_region;
	}
	
	/**
	 * Prepares the animated zoom that DoContinuousDPTZ plays out. It needs digital PTZ on and a
	 * drag larger than 5 pixels both ways. The current region is the part of the grid shown now;
	 * the top-left corner moves up to 150 grid pixels per tick, and the bottom-right step is
	 * scaled by the ratio of the two distances so both corners arrive on the same tick. Example:
	 * top-left 300 away and bottom-right 600 away give steps of 150 and 300, two ticks.
	 */
	private void doAreaZoom(View view) {
		Grid grid = view.getGrid();
		if (grid == null || !grid.isEnableDptz()) {
			return;
		}
		Rectangle area_rect = validateRect(m_area_zoom_drag_rect);
		int activate_threshold = 5;
		if (area_rect.width > activate_threshold && area_rect.height > activate_threshold) {
			Rectangle zoom_region = getZoomRegion();
			if (zoom_region != null) {
				int left = grid.getLeftTop().x;
				int top = grid.getLeftTop().y;
				int right = left + (int)(grid.getWidth() / grid.getZoomRatio()) - 1;
				int bottom = top + (int)(grid.getHeight() / grid.getZoomRatio()) - 1;

				Point lefttop_move_vector = new Point(zoom_region.x - left, zoom_region.y - top);
				int lefttop_squared_distance = lefttop_move_vector.x * lefttop_move_vector.x + lefttop_move_vector.y * lefttop_move_vector.y;
				float lefttop_distance = (float)Math.sqrt((float)lefttop_squared_distance);
				float move_step = Math.min(150.0f, lefttop_distance);
				m_area_zoom_lefttop_step.x = Math.round(move_step * (lefttop_move_vector.x / lefttop_distance));
				m_area_zoom_lefttop_step.y = Math.round(move_step * (lefttop_move_vector.y / lefttop_distance));

				Point rightbottom_move_vector = new Point((int)zoom_region.getMaxX() - right, (int)zoom_region.getMaxY() - bottom);
				int rightbottom_squared_distance = rightbottom_move_vector.x * rightbottom_move_vector.x + rightbottom_move_vector.y * rightbottom_move_vector.y;
				float rightbottom_distance = (float)Math.sqrt((float)rightbottom_squared_distance);
				float move_ratio = rightbottom_distance / lefttop_distance;
				float rightbottom_step = Math.min(move_step * move_ratio, rightbottom_distance);
				m_area_zoom_rightbottom_step.x = Math.round(rightbottom_step * (rightbottom_move_vector.x / rightbottom_distance));
				m_area_zoom_rightbottom_step.y = Math.round(rightbottom_step * (rightbottom_move_vector.y / rightbottom_distance));

				m_area_zoom_current_lefttop.x = left;
				m_area_zoom_current_lefttop.y = top;
				m_area_zoom_current_rightbottom.x = right;
				m_area_zoom_current_rightbottom.y = bottom;
				// Once the target differs from the current corners, DoContinuousDPTZ starts
				// stepping on its next tick.
				m_area_zoom_target_rect.setRect(zoom_region.x, zoom_region.y, zoom_region.width, zoom_region.height);
			}
		}
	}
	
	/**
	 * Sets the menu texts and checkmarks from the selected channel's state; actionPerformed later
	 * reads the digital PTZ and audio texts to decide which way to toggle. The profile submenu is
	 * rebuilt with only the profiles the channel reports, and the one stored for the camera is
	 * checked.
	 */
	private void prepareMenuItem() {
		boolean enabled = m_nuPreview.IsEnableDigtalPTZ();
		m_jmiDPTZ.setText(!enabled ? Resource.MapString("Enable Digital PTZ")
				: Resource.MapString("Disable Digital PTZ"));
		m_jmiDPTZ.setIcon(!enabled ? m_iconNone : m_iconChecked);	
		int channel_index = m_nuPreview.getSelectChIndex();
		long select_camera_id = m_nuPreview.getSelectGrid().getCameraId();
		camAudioState audio_state = m_LiveviewClient
				.GetCameraAudioState(channel_index);
		if (audio_state == camAudioState.camAudio_Off) {
			m_jmiAudio.setText(Resource.MapString("Enable Audio"));
			m_jmiAudio.setIcon(m_iconNone);						
		} else if (audio_state == camAudioState.camAudio_On){
			m_jmiAudio.setText(Resource.MapString("Disable Audio"));
			m_jmiAudio.setIcon(m_iconChecked);
		}

		List<NpStreamProfile> profiles = new ArrayList<NpStreamProfile>();
		m_LiveviewClient.GetProfiles(profiles, channel_index);		
		m_profile_menu.removeAll();
		m_profile_menu.setText(Resource.MapString("Stream Profile"));
		NpStreamProfile select_profile = m_nuPreview.getProfile(select_camera_id);	
		for (NpStreamProfile profile : profiles) {
			m_profile_menu.add(m_profile_item[profile.ordinal()]);
			if (profile.equals(select_profile)) {
				m_profile_item[profile.ordinal()].setIcon(m_iconChecked);
			} else {
				m_profile_item[profile.ordinal()].setIcon(m_iconNone);
			}
		}
		
		if (m_fullscreen == null) {
			m_jmiFullScreen.setIcon(m_iconNone);
		} else {
			m_jmiFullScreen.setIcon(m_iconChecked);
		}

	}
	
	/**
	 * A swap happens only when a drag starts and ends on two different views and the source view
	 * holds a grid.
	 */
	private boolean isNeedSwap() {
		boolean is_swap = (m_drag_source_view_index != -1 && 
				m_drag_target_view_index != -1 && 
				m_drag_source_view_index != m_drag_target_view_index &&
				m_nuPreview.getView(m_drag_source_view_index).getGrid() != null);
		return is_swap;
	}
	
	/**
	 * Handles press and release over a view; anything outside a non-hotspot view is ignored. A
	 * press stops auto scan, selects the view's grid and either opens the context menu (right
	 * button) or starts a navigator drag, an area zoom or a view drag. A release finishes those,
	 * pans the image by a click, folds the navigator, or on an empty view offers grids to
	 * duplicate into it.
	 */
	protected void processMouseEvent(MouseEvent e) {
		int type = e.getID();
		int view_index = getViewIndex(e.getPoint());
		if (view_index == -1)
			return;
		View view = m_nuPreview.getActiveLayout().getView(view_index);
		if (view.isHotspot() == true)
			return;
		Rectangle view_rect = view.getPosition();
		Grid grid = view.getGrid();
		if (type == MouseEvent.MOUSE_PRESSED) {
			webSetAutoScan("0");
			setAutoScanStatus_Callback(false);
			int grid_index = m_nuPreview.getGridIndex(grid);
			if (grid_index != -1) {
				SelectGridByTreeItem(grid_index);	
				m_nuPreview.setHotspotView(grid);
			}
			// Modifiers are compared for equality, so only a plain right button counts; a right
			// click with Shift or Ctrl held takes the left-button path.
			if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
				camConnectState state = camConnectState.camState_Error;
				boolean isShowPopupMenu = (grid != null && view.isHotspot() == false);
				if (isShowPopupMenu == true) {
					RemoteCamera selected = m_LiveviewClient.m_remoteCamMgr
							.FindCamera(grid.getCameraId());
					long camera_id = (selected == null ? -1 : selected.m_camID);
					state = m_LiveviewClient.m_remoteCamMgr
							.GetCameraConnectState(camera_id);
					prepareMenuItem();
					m_popupmenu.removeAll();
					// The full menu appears only for a running camera whose grid is not stopped;
					// otherwise only audio (when running), delete (for duplicates), profiles and
					// full screen are offered.
					if (camConnectState.camState_Running == state &&
						GridStatus.STOP != grid.getStatus()) {
						m_popupmenu.add(m_jmiDPTZ);
						m_popupmenu.addSeparator();
						m_popupmenu.add(m_jmiAudio);
						m_popupmenu.add(m_jmiSnapshot);
						m_popupmenu.addSeparator();
						if (grid.isDuplicate())
						{
							m_popupmenu.add(m_jmiDeleteCamera);
						}
						m_popupmenu.add(m_profile_menu);
						m_popupmenu.addSeparator();
						m_popupmenu.add(m_jmiFullScreen);
					}
					else 
					{
						m_popupmenu.removeAll();
						if (camConnectState.camState_Running == state) {
							m_popupmenu.add(m_jmiAudio);
							m_popupmenu.addSeparator();
						}
						if (grid.isDuplicate())
						{
							m_popupmenu.add(m_jmiDeleteCamera);
						}
						m_popupmenu.add(m_profile_menu);
						m_popupmenu.addSeparator();
						m_popupmenu.add(m_jmiFullScreen);
					}
					m_popupmenu.show(e.getComponent(), e.getX(), e.getY());
				}  else {
					m_popupmenu.setVisible(false);
				}
				// Right presses leave the drag source as it was reset to -1 by the last release,
				// so the release that follows never swaps views.
				m_drag_target_view_index = -1;
			} else {
				m_popupmenu.setVisible(false);
				if (grid != null) {
					// Pressing inside the navigator's inner box starts dragging the visible area;
					// pressing outside the navigator starts an area zoom from this point.
					boolean is_inside_inner = m_dptz_inner_rect[view_index].contains(e.getPoint());
					boolean is_inside_outer = m_dptz_outer_rect[view_index].contains(e.getPoint());
					if (grid.isEnableDptz() == true) {		
						if (is_inside_inner == true) {
							m_DPTZDragOffset.x = e.getPoint().x - m_dptz_inner_rect[view_index].x;
							m_DPTZDragOffset.y = e.getPoint().y - m_dptz_inner_rect[view_index].y;
							m_bDragDPTZWindow = true;
						}
						
						if (is_inside_outer == false) {
							m_area_zoom_drag_rect.setRect(e.getPoint().x, e.getPoint().y, 0, 0);
							m_is_area_zooming = true;						
						}
					} 
				}
				// Source and target start equal; mouseDragged moves the target as the pointer
				// crosses views.
				m_drag_source_view_index = view_index;
				m_drag_target_view_index = view_index;
			}
		} else if (type == MouseEvent.MOUSE_RELEASED) {
			// Right release on an empty view clears the selection, disables PTZ, and builds a menu
			// with one item per grid, named server_camera_duplicateId, whose command
			// "Duplicate:<index>" is handled in actionPerformed.
			if (grid == null && e.getModifiers() == InputEvent.BUTTON3_MASK) {
				webSetAutoScan("0");
				setAutoScanStatus_Callback(false);	
				m_nuPreview.setSelectGridIndex(-1);
				m_nuPreview.setActiveViewIndex(view_index);				
				m_nuPreview.flushAudioBuffer();
				EnablePTZControl(null, false);
				UpdateCommandUI();
				UpdateStatusWnd();
				if (view_index == -1 || view == null || e.getModifiers() != InputEvent.BUTTON3_MASK) {
					return;
				}
				m_popupmenu.removeAll();
				m_camera_menu.removeAll();
				Vector<Grid> grids = m_nuPreview.GetGrids();
				if (grids == null) {
					return;
				}
				String serverName = String.format("%s", m_ServerIP);
				for (int i = 0; i < grids.size(); i++) {
					String actionCommand = new String("Duplicate:" + i);
					long camera_id = grids.get(i).getCameraId();
					String cameraName = new String(m_LiveviewClient.GetCameraName(camera_id));
					String menu_item_name = new String(serverName + "_" + cameraName + "_" + Integer.toString(grids.get(i).getDuplicateId()));

					JMenuItem item = new JMenuItem();
					item.setText(menu_item_name);
					item.setIcon(m_iconNone);
					item.setActionCommand(actionCommand);
					item.addActionListener(this);
					m_camera_menu.add(item);
				}
				m_popupmenu.add(m_camera_menu);								
				m_popupmenu.show(e.getComponent(), e.getX(), e.getY());
				return;
			}			
			
			if (view_index == -1 || view == null || grid == null)
			{}
			else if (isAreaZooming() == false){		
				if (e.getModifiers() != InputEvent.BUTTON3_MASK &&
						m_bDragDPTZWindow == false &&
						grid.isEnableDptz() == true &&
						m_dptz_outer_rect[view_index].contains(e.getPoint()) == false) {
					float ratio = grid.getZoomRatio() * 0.02f;
					m_DPTZMoveVector.x = (int)((e.getPoint().x - view_rect.x - view_rect.width / 2) * ratio);
					m_DPTZMoveVector.y = (int)((e.getPoint().y - view_rect.y - view_rect.height / 2) * ratio);
					m_DPTZMoveVector.x = Math.round(m_DPTZMoveVector.x * ((float)grid.getWidth() / view_rect.width));
					m_DPTZMoveVector.y = Math.round(m_DPTZMoveVector.y * ((float)grid.getHeight() / view_rect.height));
					grid.stepLeftTop(m_DPTZMoveVector.x, m_DPTZMoveVector.y);
					m_continuous_move_view_index = view_index;
					m_DPTZMoveCount = 1;
				}else if (e.getModifiers() != InputEvent.BUTTON3_MASK && grid.isEnableDptz() == false) {
					if  (m_is_dptz_folding[view_index] == false && 
							m_dptz_outer_rect[view_index].contains(e.getPoint()) == true) {
						m_is_dptz_folding[view_index] = true;
					}else if (m_is_dptz_folding[view_index] == true && 
							m_dptz_fold_rect[view_index].contains(e.getPoint()) == true) {
						m_is_dptz_folding[view_index] = false;
					}
				}
			} else {
				doAreaZoom(view);
			}
			// A drag from one view to another swaps their grids; the drag and area-zoom state is
			// then cleared whatever happened.
			if (isNeedSwap()) {
				m_nuPreview.swapGridOfView(m_drag_source_view_index, view_index);
			}
			m_bDragDPTZWindow = false;
			m_drag_source_view_index = -1;
			m_drag_target_view_index = -1;
			m_area_zoom_drag_rect.setRect(0, 0, 0, 0);
			m_is_area_zooming = false;
		}
	}
	

	/**
	 * Tracks the drop target and updates the two drag modes. A navigator drag maps the pointer,
	 * less the grab offset, from navigator pixels into grid pixels with integer division; for a
	 * 58-pixel-wide navigator and a 1920-pixel grid, 29 pixels gives a left edge of 960. Only
	 * positions inside the navigator's outer box are applied.
	 */
	public void mouseDragged(MouseEvent e) {
		int view_index = getViewIndex(e.getPoint());
		m_drag_target_view_index = view_index;

		if ( m_bDragDPTZWindow == true &&
				m_dptz_outer_rect[m_drag_source_view_index].contains(e.getPoint()) == true) {
			View view = m_nuPreview.getActiveLayout().getView(m_drag_source_view_index);
			Grid grid = view.getGrid();
			if (grid != null) {
				int x_in_outer_rect = e.getPoint().x - m_dptz_outer_rect[m_drag_source_view_index].x;
				int y_in_outer_rect = e.getPoint().y - m_dptz_outer_rect[m_drag_source_view_index].y;				
				int move_left = (x_in_outer_rect - m_DPTZDragOffset.x) * grid.getWidth() / m_dptz_outer_rect[m_drag_source_view_index].width;
				int move_top = (y_in_outer_rect - m_DPTZDragOffset.y) * grid.getHeight() / m_dptz_outer_rect[m_drag_source_view_index].height;
				grid.setLeftTop(move_left, move_top);
			}

		} else if (isAreaZooming()) {
			// The area zoom belongs to the view where it began, found from the rectangle's anchor
			// point.
			int press_view_index = getViewIndex(new Point(m_area_zoom_drag_rect.x, m_area_zoom_drag_rect.y));
			
			if (view_index == -1 || press_view_index != view_index)	{
				View press_view = m_nuPreview.getView(press_view_index);
				Rectangle validate_rect = validateRect(m_area_zoom_drag_rect);
				Rectangle rect = validate_rect.intersection(press_view.getPosition());
				// Leaving that view posts a synthetic left-button release at the rectangle's
				// corner clipped to the view, which ends the zoom through processMouseEvent.
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, (int)rect.getMaxX(), (int)rect.getMaxY(), 1, false));
			} else {
				View view = m_nuPreview.getView(view_index);
				Grid grid = view.getGrid();			
				if (grid != null && 
					grid.isEnableDptz() == true &&
					m_drag_source_view_index == view_index) {
					// Width and height may become negative when dragging up or left; validateRect
					// normalizes them wherever the rectangle is used.
					m_area_zoom_drag_rect.width = e.getPoint().x - m_area_zoom_drag_rect.x;
					m_area_zoom_drag_rect.height = e.getPoint().y - m_area_zoom_drag_rect.y;
				}
			}
		}
	}

	/**
	 * Cursor feedback: move inside the inner box and crosshair elsewhere when digital PTZ is on,
	 * hand over the clickable navigator or tab when it is off, default otherwise.
	 */
	public void mouseMoved(MouseEvent e) {
		int index = getViewIndex(e.getPoint());
		if (index != -1){
			View view = m_nuPreview.getActiveLayout().getView(index);
			Grid grid = view.getGrid();
			setCursor(null);
			if (grid != null) {
				if (grid.isEnableDptz() == true) {
					if (m_dptz_inner_rect[index].contains(e.getPoint()) == true) {
						setCursor(m_cursorMove);
					} else {
						setCursor(m_cursorCrossHair);
					}
				} else {
					if (m_is_dptz_folding[index] == true && 
							m_dptz_fold_rect[index].contains(e.getPoint()) == true 
							|| m_is_dptz_folding[index] == false &&
							m_dptz_outer_rect[index].contains(e.getPoint()) == true) {
						setCursor(m_cursorHand);
					}
				}
			} 
		}
	}

	/**
	 * Wheel up (negative rotation) zooms in by 1.2 and wheel down zooms out by 1.2, only while
	 * digital PTZ is on.
	 */
	@Override
	protected void processMouseWheelEvent(MouseWheelEvent e) {
		int notches = e.getWheelRotation();
		boolean is_enable_dptz = m_nuPreview.IsEnableDigtalPTZ();

		if (notches < 0) {
			if (is_enable_dptz) {
				m_nuPreview.ZoomIn(1.2f);
			}
		} else {
			if (is_enable_dptz) {
				m_nuPreview.ZoomOut(1.2f);
			}
		}
	}

	public void mouseWheelMoved(MouseWheelEvent e) {

	}

	public void focusGained(FocusEvent fe) {

	}
	
	/**
	 * Losing focus in the middle of an area zoom posts a synthetic release at the rectangle's far
	 * corner so the zoom is finished instead of left hanging.
	 */
	public void focusLost(FocusEvent fe) {
		if (isAreaZooming()) {
			Rectangle validate_rect = validateRect(m_area_zoom_drag_rect);
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, (int)validate_rect.getMaxX(), (int)validate_rect.getMaxY(), 1, false));
		}
	}

	public void paint(Graphics g) {
		update(g);
	}
	
	/**
	 * Nearest-neighbour resize of a region of a 3-bytes-per-pixel B,G,R buffer into packed RGB
	 * ints. Each column advances by the integer ratio and an error counter adds one extra pixel
	 * whenever it reaches new_width; for 1000 to 400 pixels that is 2 pixels plus 1 extra every
	 * second output pixel, 2.5 on average. A row's walk therefore covers exactly old_width*3
	 * bytes, width_diff finishes one stride, and y_step adds the remaining whole rows, with the
	 * same error scheme vertically.
	 */
	public Image scaleImage(byte [] source_image, int src_stride, 
			Point src_roi_left_top, int old_width, int old_height, int new_width, int new_height) {
		int [] resize_image = new int[new_width * new_height];
		int src_start_offset = src_roi_left_top.y * src_stride + src_roi_left_top.x * 3;
		int y_step = (old_height / new_height) * src_stride - src_stride;
		int y_error = old_height % new_height;
		int x_step = (old_width / new_width) * 3;
		int x_error = old_width % new_width;
		int width_diff = src_stride - old_width * 3;
		int dst_index = 0;
		int src_index = 0;
		int accumulate_y_error = 0;
		for (int y = 0; y < new_height; y++) {
			int accumulate_x_error = 0;
			for (int x = 0; x < new_width; x++) {
				byte b = source_image[src_index + src_start_offset];
				byte g = source_image[src_index + src_start_offset + 1];
				byte r = source_image[src_index + src_start_offset + 2];
				resize_image[dst_index++] = m_nuPreview.ByteToInt(r, g, b);
				src_index += x_step;
				accumulate_x_error += x_error;
				if (accumulate_x_error >= new_width) {
					accumulate_x_error -= new_width;
					src_index += 3;
				}
			}
			src_index += width_diff;
			src_index += y_step;
			accumulate_y_error += y_error;
			if (accumulate_y_error >= new_height) {
				accumulate_y_error -= new_height;
				src_index += src_stride;
			}
		}
		// MemoryImageSource builds the Image from the packed array, with new_width as scanline
		// length.
		return createImage(new MemoryImageSource(new_width, new_height, resize_image, 0, new_width));
	}

	
	/**
	 * Composes one frame. show_images is indexed by view, is_draw_osd by channel. Layout lines go
	 * first; then per view the video with record icons, top OSD, event text and navigator, or the
	 * stopped text when no frame can be shown, then metadata. The selection border and area-zoom
	 * overlay go on top, and the canvas is scaled into m_image under m_imageLock before repaint.
	 */
	public void onImageDraw(Image [] show_images, boolean [] is_draw_osd) {
		Layout layout = m_nuPreview.getActiveLayout();
		Image canvas = createImage(layout.getWidth(), layout.getHeight());
		Graphics canvas_g = canvas.getGraphics();
		updateOSDTime();
		updateLastDptzFramedTime();
		drawLayoutLines(canvas_g);
		View [] all_view = layout.getViews();
		for (int i = 0; i < all_view.length; i++) {
			View view = all_view[i];
			Grid grid = view.getGrid();
			int topAreaOSDTextShift = 0;
			if (grid != null) {
				Rectangle rect = view.getPosition();
				long camera_id = grid.getCameraId();
				int channel_index = m_LiveviewClient.GetCameraChIndex(camera_id);
				Image show_image = null;
				// A frame is taken only for a channel index within the preview's channel range.
				if (channel_index >= 0 && channel_index < NuPreview.MAX_CHANNEL_NUMBER) {
					show_image = show_images[i];
				}
				// Video and its overlays need a RUNNING grid with a frame; anything else shows the
				// status text.
				if (grid.getStatus() == GridStatus.RUNNING && show_image != null) {
					canvas_g.drawImage(show_image, rect.x, rect.y, 
							rect.x + rect.width, rect.y + rect.width, 0, 0, 
							rect.width, rect.width, null);
					if (m_NotificationMgr.isShowRecordingStatusOnScreen()){
						drawRecordStatus(canvas_g, view, NpDefine.CameraRecordingState.camRecord_Recording, m_imageRecordState_Record);
						drawRecordStatus(canvas_g, view, NpDefine.CameraRecordingState.camRecord_Event,     m_imageRecordState_Event);
						drawRecordStatus(canvas_g, view, NpDefine.CameraRecordingState.camRecord_Motion,    m_imageRecordState_Motion);
						drawRecordStatus(canvas_g, view, NpDefine.CameraRecordingState.camRecord_Boost,     m_imageRecordState_Boost);
						drawRecordStatus(canvas_g, view, NpDefine.CameraRecordingState.camRecord_Emergency, m_imageRecordState_Emergency);
					}
					if (is_draw_osd[channel_index]) {
						topAreaOSDTextShift = drawTopAreaOSDText(canvas_g, view);
						if (m_NotificationMgr.isShowCameraEventOnScreen()){
							drawEventOSD(canvas_g, view);
						}
						// The navigator is drawn while zoomed in or while digital PTZ is on.
						if (grid.getZoomRatio() != Grid.MIN_ZOOM_RATIO || grid.isEnableDptz() == true) {
							drawDptzinfo(canvas_g, view);
						}
					}
				} else {
					drawCameraStatusOSD(canvas_g, view);
				}
				// Metadata is drawn in both cases, starting below the lines the top OSD used.
				drawMetadataText(canvas_g, view, topAreaOSDTextShift);
			}
		}
		drawSelectViewRect(canvas_g);
		drawAreaZoomRect(canvas_g);
		synchronized (m_imageLock) {
			Graphics draw_g = m_image.getGraphics();
			if (draw_g != null && canvas != null) {
				draw_g.drawImage(canvas, 0, 0, m_image.getWidth(null),
						m_image.getHeight(null), 0, 0, layout.getWidth(),
						layout.getHeight(), this);
			}
		}
		repaint();
	}
	
	/**
	 * Only each view's right and bottom edges are drawn; neighbouring views supply the other
	 * edges.
	 */
	private void drawLayoutLines(Graphics canvas) {
		Color old_color = canvas.getColor();
		for (View view : m_nuPreview.getActiveLayout().getViews()) {
			Rectangle rect = view.getPosition();
			canvas.setColor(Color.WHITE);
			int right = (int)rect.getMaxX();
			int bottom = (int)rect.getMaxY();
			canvas.drawLine(right, rect.y, right, bottom); // right
			canvas.drawLine(rect.x, bottom, right, bottom); // bottom
		}

		canvas.setColor(old_color);
	}
	
	/**
	 * Draws the icon at the top-right corner when the channel's recording state equals
	 * target_state; it is scaled to fit a quarter of the view's width and height but never
	 * enlarged. Example: 640 x 360 view and 32 x 32 icon: scales 5.0 and 2.81 are capped at 1.0,
	 * so the icon is drawn at 32 x 32 ending at the right edge.
	 */
	private void drawRecordStatus(Graphics canvas, View view,
			NpDefine.CameraRecordingState target_state, Image state_image) {
		
		Grid grid = view.getGrid();
		if (grid == null) {
			return;
		}
		long camera_id = grid.getCameraId();
		int channel_index = m_LiveviewClient.GetCameraChIndex(camera_id);
		Rectangle rect = view.getPosition();		
		if (m_LiveviewClient != null) {
			NpDefine.CameraRecordingState  state = m_LiveviewClient.GetCameraRecordingState(
					channel_index);	
			if (state == target_state && state_image != null) {
				int src_icon_width = state_image.getWidth(this);
                int src_icon_height = state_image.getHeight(this);
                int dst_icon_width = Math.round(rect.width * 0.25f);
                int dst_icon_height = Math.round(rect.height * 0.25f);
                float width_scale = (float)dst_icon_width / Math.max(src_icon_width, 1);
                float height_scale = (float)dst_icon_height / Math.max(src_icon_height, 1);
                float scale_factor = Math.min(width_scale, height_scale);

                scale_factor = Math.min(scale_factor, 1.0f);
                int dst_left = rect.x + rect.width - Math.round(src_icon_width * scale_factor);
                int dst_bottom = rect.y + Math.round(src_icon_height * scale_factor);
                canvas.drawImage(state_image, dst_left, rect.y,
                		rect.x + rect.width, dst_bottom, 0, 0,
                		src_icon_width, src_icon_height, null);
			}
		}
	}

	/**
	 * Shows "Stopped" in red, centred in the inner 80% of the view, for STOP and CONNECTING grids;
	 * DROP and RUNNING get no text. Font and colour are restored afterwards.
	 */
	private void drawCameraStatusOSD(Graphics canvas, View view) {
		Grid grid = view.getGrid();
		if (grid == null) {
			return;
		}
		Font old_font = canvas.getFont();
		Color old_color = canvas.getColor();
		Rectangle view_rect = view.getPosition();
		GridStatus status = grid.getStatus();
		String osd_text = new String();
		if (status == GridStatus.STOP || status == GridStatus.CONNECTING){
			osd_text += Resource.MapString("Stopped");
		}
		if (m_statusOSDFont != null && !osd_text.isEmpty()) {
			Rectangle text_rect = new Rectangle();
			int width_offset = Math.round(view_rect.width * 0.1f);
			int height_offset = Math.round(view_rect.height * 0.1f);
			text_rect.x = view_rect.x + width_offset;
			text_rect.width = view_rect.width - width_offset * 2;
			text_rect.y = view_rect.y + height_offset;
			text_rect.height = view_rect.height - height_offset * 2;
			canvas.setFont(m_statusOSDFont);
			canvas.setColor(Color.RED);
			OsdTextDrawer.draw(canvas, text_rect, osd_text, OsdTextAlign.CENTER);
		}

		canvas.setFont(old_font);
		canvas.setColor(old_color);
	}
	
	/**
	 * Joins date and time with a space when both are enabled; either alone has no separator, and
	 * neither gives an empty string.
	 */
	private String getTimeOSDString() {
		String osd_Time = new String("");
		if (m_OSDMgr.isShowDate()) {
			osd_Time +=	m_OSDMgr.getDateFormat().format(m_OSDTime);
		}
		if (m_OSDMgr.isShowTime()) {
			if (!osd_Time.isEmpty()) {
				osd_Time += " ";
			}
			osd_Time += m_OSDMgr.getTimeFormat().format(m_OSDTime);
		}

		return osd_Time;
	}
	
	/**
	 * Empty unless the camera is running; the rate is truncated to whole kbps, so 1534.7 becomes
	 * "1534 kbps".
	 */
	public String getBitrate(long camera_id) {
		String bitrate_string = new String("");
		if (camConnectState.camState_Running == m_LiveviewClient
				.GetCameraConnectState(camera_id)) {
			int channel_index = m_LiveviewClient
					.GetCameraChIndex(camera_id);
			double bitrate_number = m_LiveviewClient.GetSessionBitrate(
					channel_index);
			bitrate_string = String.format("%d kbps", (int)bitrate_number);
		}
		return bitrate_string;
	}
	
	/**
	 * Camera name and bitrate, space-separated when both are enabled.
	 */
	private String getCameraOSDString(long camID) {
		String osd_Cam = new String("");
		if (m_OSDMgr.isShowCameraName()) {
			osd_Cam += m_LiveviewClient.GetCameraName(camID);
		}
		if (m_OSDMgr.isShowBitrate()) {
			if (!osd_Cam.isEmpty()) {
				osd_Cam += " ";
			}
			osd_Cam += getBitrate(camID);
		}

		return osd_Cam;
	}

	/**
	 * Draws the time line, then the camera line beneath it if the view still has room, and returns
	 * the total height used so metadata starts below it; returns 0 when OSD is off.
	 */
	private int drawTopAreaOSDText(Graphics canvas, View view) {
		Font old_font = canvas.getFont();
		Color old_color = canvas.getColor();
		Rectangle view_rect = new Rectangle(view.getPosition());
		int shiftY = 0;
		if (m_LiveviewClient != null &&
			view.getGrid() != null &&
			m_OSDMgr.isOSDEnable()) {
			long camID = view.getGrid().getCameraId();
			String osd_Time = getTimeOSDString();
			String osd_Cam = getCameraOSDString(camID);

			Color fontColor = m_OSDMgr.getFontColor();
			Color edgeColor = m_OSDMgr.isEdge() ? m_OSDMgr.getFontEdgeColor() : null;
			Color backgroundColor = m_OSDMgr.getBackgroundColorWithOpacity();
			canvas.setFont(m_OSDMgr.getFont(view_rect.width));
			if (!osd_Time.isEmpty()) {
				shiftY = OsdTextDrawer.drawLineString(canvas, view_rect, fontColor, edgeColor, backgroundColor, osd_Time);
			}
			if (!osd_Cam.isEmpty() && view_rect.height > shiftY) {
				view_rect.y += shiftY;
				view_rect.height  -= shiftY;
				shiftY += OsdTextDrawer.drawLineString(canvas, view_rect, fontColor, edgeColor, backgroundColor, osd_Cam);
			}
		}
		canvas.setFont(old_font);
		canvas.setColor(old_color);
		return shiftY;
	}

	/**
	 * Draws the camera's metadata text lines. They go either over the whole view or in a box given
	 * in thousandths of the view size; for a 640 x 360 view, corners (100,200) and (600,700) give
	 * a 320 x 180 box at offset (64,72). When all lines fit, drawing starts at the first;
	 * otherwise the first drawn line advances once per MetadataScrollDelayTimeInMs, counted from a
	 * per-camera start time.
	 */
	private void drawMetadataText(Graphics canvas, View view, int shiftY) {
		boolean metadataDrawDone = false;
		int metadataScrollStartDrawLine = 0;
		Rectangle view_rect = null;
		Rectangle temp_view_rect= null;
		long currentTime = 0;
		Grid grid = view.getGrid();
		if (grid == null) {
			return;
		}
		// An empty scroll-time array means no cameras were listed at login, so nothing is drawn.
		if(metadataScrollStartDrawTime.length == 0){
			return;
		}
		long camera_id = grid.getCameraId();
		Np_MetadataItem metadataItem = m_LiveviewClient.m_remoteCamMgr.GetCameraMetadata(camera_id);
		if (metadataItem == null) {
			return; 
		}
		Font old_font = canvas.getFont();
		Color old_color = canvas.getColor();
		Rectangle viewRectangle = new Rectangle(view.getPosition());

		final int metadataRectTopLeftX= metadataItem.m_topLeftX;
		final int metadataRectTopLeftY = metadataItem.m_topLeftY; 
		final int metadataRectBottomRightX = metadataItem.m_bottomRightX ;
		final int metadataRectBottomRightY = metadataItem.m_bottomRightY;
		if (m_LiveviewClient != null &&	view.getGrid() != null && m_MetadataMgr.isMetadataEnable()) {
			int currentMetaStringLine = 0;
			String [] metaStringArray = null;
			
			// code page 1200 is UTF-16
			if(metadataItem.m_codePage == NuUtil.METADATA_CODEPAGE_UTF16 ){	
				String metadataString = null;
				try {
					metadataString = new String(metadataItem.m_textData,NuUtil.MapCodePageString(NuUtil.METADATA_CODEPAGE_UTF16));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// UTF-16 text is split on CRLF here; other code pages are split by NuUtil.
				metaStringArray = metadataString.split("\r\n");
			}else{
				metaStringArray = NuUtil.getMetadataLineStringList(metadataItem.m_textData, metadataItem.m_codePage);
			}
			Color metadataFontColor = m_MetadataMgr.getFontColor();
			Color metadataEdgeColor = m_MetadataMgr.isEdge() ? m_MetadataMgr.getFontEdgeColor() : null;
			Color metadatabackgroundColor = m_MetadataMgr.getBackgroundColorWithOpacity();
			canvas.setFont(m_MetadataMgr.getFont(viewRectangle.width));
			if(metadataItem.m_isUseDefaultRect != true){
				// Integer arithmetic truncates each coordinate of the user-defined box.
				int userDefinewidth = (viewRectangle.width * (metadataRectBottomRightX - metadataRectTopLeftX)) / 1000;
				int userDefineheight = (viewRectangle.height * (metadataRectBottomRightY - metadataRectTopLeftY)) / 1000;
				int coordinate_x = (viewRectangle.width * metadataRectTopLeftX) / 1000;
				int coordinate_Y = (viewRectangle.height * metadataRectTopLeftY) / 1000;
				temp_view_rect = new Rectangle(view.getPosition());
				view_rect= new Rectangle(temp_view_rect.x + coordinate_x , temp_view_rect.y + coordinate_Y, userDefinewidth, userDefineheight);
			}else{
				view_rect = new Rectangle(view.getPosition());
			}
			FontMetrics fm = canvas.getFontMetrics();
			Rectangle2D bounds = fm.getStringBounds("", canvas); 
			// Line height comes from the font's bounds, capped at the box height.
			int metadataTextHeight = (int)(bounds.getHeight() > view_rect.getHeight()?view_rect.getHeight():bounds.getHeight());
			if(shiftY != 0){
				view_rect.y += shiftY;
				view_rect.height -= shiftY;
			}	
			
			// The fit test compares against the whole view height, not the user-defined box.
			if((((metaStringArray.length)*metadataTextHeight)+shiftY) <= viewRectangle.height){
				metadataScrollStartDrawTime[(int)camera_id] = 0;
				metadataScrollStartDrawLine = 0;
			}else{
				currentTime = System.currentTimeMillis();
				if (metadataScrollStartDrawTime[(int)camera_id] == 0) {
					metadataScrollStartDrawTime[(int)camera_id] = currentTime;
				} 
				metadataScrollStartDrawLine = (int)(currentTime - metadataScrollStartDrawTime[(int)camera_id])/MetadataScrollDelayTimeInMs;
			}
			
			for(String metaString : metaStringArray){
				if(currentMetaStringLine >= metadataScrollStartDrawLine){
					metadataDrawDone = true;
					// Lines longer than 255 characters are cut to their first 254.
					if(metaString.length() > 255){
						metaString = metaString.substring(0, 254);
					}
					OsdTextDrawer.drawLineString(canvas, view_rect, metadataFontColor, metadataEdgeColor, metadatabackgroundColor, metaString);
					view_rect.y += metadataTextHeight;
					view_rect.height -= metadataTextHeight;
				}
				++currentMetaStringLine;
				// Drawing stops once less than one line height remains in the box.
				if(view_rect.height < metadataTextHeight){
					break;
				}
			}
			// When the scroll start has passed the last line nothing was drawn, so the start time
			// is reset to now and the text scrolls again from the first line.
			if(!metadataDrawDone){
				metadataScrollStartDrawTime[(int)camera_id] = currentTime;
			}
		}
		canvas.setFont(old_font);
		canvas.setColor(old_color);
	}	

	/**
	 * Draws the grid's event text in red, centred in the inner 80% of the view, but only on frames
	 * where the flicker says to show it; null text draws nothing.
	 */
	private void drawEventOSD(Graphics canvas, View view) {
		Grid grid = view.getGrid();
		if (grid == null) {
			return;
		}
		String osd = grid.getEventOsd();
		if (osd == null) {
			return;
		}
		if (m_osd_flicker.isShow() == false) {
			return;
		}
		Font old_font = canvas.getFont();
		Color old_color = canvas.getColor();
		Rectangle view_rect = view.getPosition();
		Rectangle text_rect = new Rectangle();
		int width_offset = Math.round(view_rect.width * 0.1f);
		int height_offset = Math.round(view_rect.height * 0.1f);
		text_rect.x = view_rect.x + width_offset;
		text_rect.width = view_rect.width - width_offset * 2;
		text_rect.y = view_rect.y + height_offset;
		text_rect.height = view_rect.height - height_offset * 2;
		canvas.setFont(m_statusOSDFont);
		canvas.setColor(Color.RED);
		OsdTextDrawer.draw(canvas, text_rect, osd, OsdTextAlign.CENTER);
		canvas.setFont(old_font);
		canvas.setColor(old_color);
	}

	/**
	 * Draws the navigator of the view, found as the outer box that lies inside this view. Folded,
	 * it is just the small tab. Unfolded, the outer box stands for the whole frame and the inner
	 * box for the part shown, with a border that turns white during the first half of each second,
	 * and a zoom label in the bottom-right quarter. The label squares the zoom ratio, since it
	 * divides both width and height; ratio 2 shows "4.0X".
	 */
	private void drawDptzinfo(Graphics canvas, View view) {
		Color old_color = canvas.getColor();
		Font old_font = canvas.getFont();
		int index = -1;
		for (int i = 0; i < m_dptz_outer_rect.length; i++) {
			if (view.getPosition().contains(m_dptz_outer_rect[i])) {
				index = i;
				break;
			}
		}
		Grid grid = view.getGrid();
		if (index == -1 || grid == null) {
			return;
		}

		if (m_is_dptz_folding[index] == true) {
			canvas.setColor(Color.GRAY);
			canvas.fillRect(m_dptz_fold_rect[index].x, m_dptz_fold_rect[index].y, 
					m_dptz_fold_rect[index].width, m_dptz_fold_rect[index].height);		
			canvas.setColor(Color.DARK_GRAY);
			canvas.drawRect(m_dptz_fold_rect[index].x, m_dptz_fold_rect[index].y, 
					m_dptz_fold_rect[index].width, m_dptz_fold_rect[index].height);		
		} else {
			updateDptzInnterRect(index, grid);
			canvas.setColor(Color.GRAY);
			canvas.fillRect(m_dptz_outer_rect[index].x, m_dptz_outer_rect[index].y, 
					m_dptz_outer_rect[index].width, m_dptz_outer_rect[index].height);
			canvas.setColor(Color.DARK_GRAY);
			canvas.fillRect(m_dptz_inner_rect[index].x, m_dptz_inner_rect[index].y, 
					m_dptz_inner_rect[index].width, m_dptz_inner_rect[index].height);

			if (m_is_flicker_inner_rect_color) {
				canvas.setColor(Color.WHITE);
			} else {
				canvas.setColor(Color.DARK_GRAY);			
			}
			canvas.drawRect(m_dptz_inner_rect[index].x, m_dptz_inner_rect[index].y, 
					m_dptz_inner_rect[index].width, m_dptz_inner_rect[index].height);	
			
			String osd_text = String.format("%.01fX", grid.getZoomRatio() * grid.getZoomRatio());
			Rectangle text_rect = new Rectangle();
			text_rect.x = Math.round(m_dptz_outer_rect[index].x + m_dptz_outer_rect[index].width * 0.5f);
			text_rect.y = Math.round(m_dptz_outer_rect[index].y + m_dptz_outer_rect[index].height * 0.5f);
			text_rect.width = Math.round(m_dptz_outer_rect[index].width * 0.5f);
			text_rect.height = Math.round(m_dptz_outer_rect[index].height * 0.5f);
			
			canvas.setColor(Color.WHITE);
		    OsdTextDrawer.draw(canvas, text_rect, osd_text, OsdTextAlign.RIGHT_BOTTOM);
			canvas.setColor(old_color);
			canvas.setFont(old_font);
		}
	}

	/**
	 * Refreshes the OSD clock only when more than a second has passed since the last refresh.
	 */
	private void updateOSDTime() {
		long currentTime = System.currentTimeMillis();

		if (currentTime - m_lastOSDTimeUpdated > 1000)
		{
			m_lastOSDTimeUpdated = currentTime;
			m_OSDTime = new Date();
		}
	}
	
	/**
	 * Sets the navigator flicker for this frame: true during the first 500 ms of each cycle, false
	 * for the rest, and the cycle restarts on the first frame at least 1000 ms after it began.
	 * Frames 200, 700 and 1000 ms into a cycle give true, false, then false with a restart, and
	 * the frame after that is true again.
	 */
	private void updateLastDptzFramedTime() {
		long currentTime = System.currentTimeMillis();
		
		m_is_flicker_inner_rect_color = false;
		long diff_time = currentTime - m_lastDPTZFramed;
		if (diff_time < 500){
			m_is_flicker_inner_rect_color = true;
		} else if (diff_time >= 1000) {
			m_lastDPTZFramed = currentTime;
		}
	}

	private boolean isAreaZooming() {
		return m_is_area_zooming;
	}

	/**
	 * Fills the normalized drag rectangle at 50% opacity and outlines it at 80%, then restores the
	 * composite and colour.
	 */
	private void drawAreaZoomRect(Graphics canvas) {
		if (isAreaZooming()) {
			Graphics2D canvas2d = (Graphics2D)canvas;
			Color old_color = canvas2d.getColor();
			Composite old_composite = canvas2d.getComposite();
			Rectangle validate_rect = validateRect(m_area_zoom_drag_rect);
			canvas2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			canvas2d.setPaint(new Color(226, 204, 251));
			canvas2d.fill(validate_rect);
			canvas2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
			canvas2d.setPaint(new Color(207, 171, 248));
			canvas2d.drawRect(validate_rect.x, validate_rect.y, validate_rect.width, validate_rect.height);
			canvas2d.setComposite(old_composite);
			canvas2d.setColor(old_color);
		}
	}

	/**
	 * Returns a copy of the area-zoom drag rectangle with non-negative width and height, moving
	 * the origin to the smaller corner; a drag from x=300 with width -100 gives x=200, width 100.
	 */
	private Rectangle validateRect(Rectangle rect) {
		Rectangle validate_rect = new Rectangle();

		if (m_area_zoom_drag_rect.width >= 0) {
			validate_rect.x = m_area_zoom_drag_rect.x;
			validate_rect.width = m_area_zoom_drag_rect.width;
		} else {
			validate_rect.x = m_area_zoom_drag_rect.x + m_area_zoom_drag_rect.width;
			validate_rect.width = Math.abs(m_area_zoom_drag_rect.width);
		}

		if (m_area_zoom_drag_rect.height >= 0) {
			validate_rect.y = m_area_zoom_drag_rect.y;
			validate_rect.height = m_area_zoom_drag_rect.height;
		} else {
			validate_rect.y = m_area_zoom_drag_rect.y + m_area_zoom_drag_rect.height;
			validate_rect.height = Math.abs(m_area_zoom_drag_rect.height);
		}

		return validate_rect;
	}

	/**
	 * In layouts other than 1x1, outlines the active view in green with a 2-pixel stroke and,
	 * during a drag between different views, the drop target in gray.
	 */
	private void drawSelectViewRect(Graphics canvas) {
		View active_view = m_nuPreview.getActiveView();
		if (active_view == null) {
			return;
		}

		if (m_nuPreview.getActiveLayoutType() == LayoutType.TYPE_1) {
			return;
		}

		Graphics2D canvas2d = (Graphics2D)canvas;
		Color old_color = canvas2d.getColor();
		Stroke old_stroke = canvas2d.getStroke();
		canvas2d.setStroke(new BasicStroke(2));
		canvas2d.setColor(new Color(50, 200, 10));
		Rectangle rect = active_view.getPosition();
		canvas2d.drawRect(rect.x, rect.y, rect.width, rect.height);

		if (m_drag_source_view_index != -1 && m_drag_target_view_index != -1 &&
				m_drag_source_view_index != m_drag_target_view_index) {
			View drag_target_view = m_nuPreview.getView(m_drag_target_view_index);
			if (drag_target_view != null) {
				Rectangle drag_target_rect = drag_target_view.getPosition();
				canvas2d.setColor(Color.GRAY);
				canvas2d.drawRect(drag_target_rect.x, drag_target_rect.y, 
						drag_target_rect.width, drag_target_rect.height);
			}
		}
		canvas2d.setStroke(old_stroke);
		canvas2d.setColor(old_color);
	}

	/**
	 * Each handle and player method passes through to the client, printing the message of any
	 * exception and returning 0, including for a non-numeric port.
	 */
	public int CreateHandle(int serverType, String userName, String passwd, String ipAddress, String port)
	{
		try
		{
			return m_LiveviewClient.Create_Handle(serverType, userName, passwd, ipAddress, Long.parseLong(port)); 
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
			return 0;
		}
	}

	public int DestroyHandle()
	{
		try
		{
			return m_LiveviewClient.Destroy_Handle();
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
			return 0;
		}
	}

	public int LiveView_CreatePlayer()
	{
		try
		{
			return m_LiveviewClient.LiveView_CreatePlayer_Java();
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
			return 0;
		}
	}

	public int LiveView_DestroyPlayer()
	{
		try
		{
			return m_LiveviewClient.LiveView_DestroyPlayer();
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
			return 0;
		}
	}

	/**
	 * The selection is cleared before the detach, using the channel read just before.
	 */
	public int LiveView_DetachSession()
	{
		try
		{
			int chIndex = m_nuPreview.getSelectChIndex();
			m_nuPreview.setSelectGridIndex(-1);
			
			return m_LiveviewClient.LiveView_DetachSession_Java(chIndex);
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
			return 0;
		}
	}

	public int LiveView_SetAudioOn()
	{
		int chIndex = m_nuPreview.getSelectChIndex();
		return m_LiveviewClient.LiveView_SetAudioOn_Java(chIndex);
	}

	/**
	 * Each directional PTZ method works the same way. With digital PTZ on, enable true stores the
	 * direction for DoContinuousDPTZ to repeat every 50 ms, and enable false stops it; with it
	 * off, the press or release goes to the selected camera.
	 */
	public void PTZLeft(boolean enable) {
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			if (enable) {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_Left;
			} else {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
			}
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZLeft(chIndex, enable);
		}
	}

	public void PTZRight(boolean enable) {
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			if (enable) {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_Right;
			} else {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
			}
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZRight(chIndex, enable);
		}
	}

	public void PTZDown(boolean enable) {
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			if (enable) {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_Down;
			} else {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
			}
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZDown(chIndex, enable);
		}
	}

	public void PTZUp(boolean enable) {
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			if (enable) {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_Up;
			} else {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
			}
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZUp(chIndex, enable);
		}
	}

	public void PTZUpRight(boolean enable) {
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			if (enable) {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_UpRight;
			} else {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
			}
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZUpRight(chIndex, enable);
		}
	}

	public void PTZDownRight(boolean enable) {
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			if (enable) {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_DownRight;
			} else {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
			}
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZDownRight(chIndex, enable);
		}
	}

	public void PTZUpLeft(boolean enable) {
		
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			if (enable) {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_UpLeft;
			} else {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
			}
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZUpLeft(chIndex, enable);
		}
	}

	public void PTZDownLeft(boolean enable) {
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			if (enable) {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_DownLeft;
			} else {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
			}
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZDownLeft(chIndex, enable);
		}
	}

	/**
	 * Home always goes to the camera, even with digital PTZ on.
	 */
	public void PTZHome(boolean enable) {
		int chIndex = m_nuPreview.getSelectChIndex();
		m_LiveviewClient.PTZHome(chIndex, enable);
	}

	public void PTZZoomTele(boolean enable) {
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			if (enable) {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_ZoomIn;
			} else {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
			}
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZZoomTele(chIndex, enable);
		}
	}

	public void PTZZoomWide(boolean enable) {
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			if (enable) {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_ZoomOut;
			} else {
				m_EnableDPTZCmd = DPTZCmd.DPTZCmd_No;
			}
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZZoomWide(chIndex, enable);
		}
	}

	/**
	 * Focus has no digital equivalent, so with digital PTZ on the request is ignored.
	 */
	public void PTZFocusNear(boolean enable) {
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			// do nothing
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZFocusNear(chIndex, enable);
		}
	}

	public void PTZFocusFar(boolean enable) {
		if (m_nuPreview.IsEnableDigtalPTZ()) {
			// do nothing
		} else {
			int chIndex = m_nuPreview.getSelectChIndex();
			m_LiveviewClient.PTZFocusFar(chIndex, enable);
		}
	}

	/**
	 * Entry point for page buttons. Play, stop, drop, duplicate, auto scan and digital PTZ act at
	 * once on the current selection; snapshot, setup, DIO, connect-all, patrol, full screen and
	 * connection loss are queued for ProcessAsyncOperation. Unknown commands are ignored.
	 */
	public void SendWebCmd(String cmd) {
		if (cmd.compareTo("digitalptz") == 0) {
			int selectChIndex = m_nuPreview.getSelectChIndex();
			if (selectChIndex != -1) {
				boolean bEnable = m_nuPreview.IsEnableDigtalPTZ();
				// Flips digital PTZ for the preview and refreshes the page controls with the new
				// state.
				m_nuPreview.EnableDigtalPTZ(!bEnable);

				PTZCapability camPTZCab = m_LiveviewClient
						.GetPTZCapability(selectChIndex);
				EnablePTZControl(camPTZCab, !bEnable);
			}
		} else if (cmd.compareTo("resetdigitalptz") == 0) {
			int selectChIndex = m_nuPreview.getSelectChIndex();
			if (selectChIndex != -1) {
				// Resetting turns digital PTZ off for the page controls.
				m_nuPreview.ResetDigitalPTZ();

				PTZCapability camPTZCab = m_LiveviewClient
						.GetPTZCapability(selectChIndex);
				EnablePTZControl(camPTZCab, false);				
			}
		} else if (cmd.compareTo("saveimage") == 0) {
			addAsyncCmd(cmd);
		} else if (cmd.compareTo("play") == 0) {
			int select_grid_index = m_nuPreview.getSelectGridIndex();
			if (select_grid_index != -1) {
				CameraPlay(select_grid_index);
			}
		} else if (cmd.compareTo("stop") == 0) {
			int select_grid_index = m_nuPreview.getSelectGridIndex();
			if (select_grid_index != -1) {
				CameraStop(select_grid_index);
			}
		} else if (cmd.compareTo("drop") == 0) {
			int select_grid_index = m_nuPreview.getSelectGridIndex();
			if (select_grid_index != -1) {
				CameraDrop(select_grid_index);
			}
		} else if (cmd.compareTo("duplicate") == 0) {
			int select_grid_index = m_nuPreview.getSelectGridIndex();
			if (select_grid_index != -1){
				AddDuplicateCamera(select_grid_index);
			}
		} else if (cmd.compareTo("deleteDuplicate") == 0) {
			DeleteActiveDuplicateCamera();
		} else if (cmd.compareTo("autoscan") == 0) {
			// Starts auto scan when it is not running and stops it otherwise.
			if (!m_nuPreview.IsAutoScanning())
				m_nuPreview.StartAutoScan();
			else
				m_nuPreview.EndAutoScan();
		} else if (cmd.compareTo("ptzfocusnear") == 0) {
			PTZFocusNear(true);
		} else if (cmd.compareTo("ptzfocusfar") == 0) {
			PTZFocusFar(true);
		} else if (cmd.compareTo("config") == 0) {
			addAsyncCmd(cmd);
		} else if (cmd.compareTo("dio") == 0) {
			addAsyncCmd(cmd);
		} else if (cmd.compareTo("connectall") == 0) {
			addAsyncCmd(cmd);
		} else if (cmd.compareTo("setPatrol") == 0) {
			addAsyncCmd(cmd);
		} else if (cmd.compareTo("fullscreen") == 0) {
			addAsyncCmd(cmd);
		} else if (cmd.compareTo("connectlost") == 0) {
			addAsyncCmd(cmd);
		}
	}


	/**
	 * Connects every grid in order, pausing 10 ms between them, while a progress monitor shows the
	 * share done before each step; for 4 grids it shows 0, 25, 50 and 75 and then closes.
	 */
	private void onConnectAll(){
		ProgressMonitor progress = new ProgressMonitor(LVApplet.this, 
				"Connecting...", "waiting...", 0, 100);
		progress.setProgress(0);
		int grid_amount = m_nuPreview.GetGrids().size();
		for (int i = 0; i < grid_amount; i++) {
			ConnectByTreeItemDoubleClick(i);
			progress.setProgress(Math.round(100 * ((float)i / grid_amount)));
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
		progress.close();
	}
	/**
	 * The snapshot dialog is created once, owned by the full-screen frame if that exists at first
	 * use and by the first top-level window otherwise; its data is refreshed on every opening.
	 */
	private void OnBtnSnapShot() {
		if (m_ssd == null) {
			boolean is_full_screen_mode = (m_fullscreen != null);
			if (is_full_screen_mode) {
				m_ssd = new SnapShotDialog(m_fullscreen, Resource.MapString("SnapShot"), m_snapshotMgr);
			} else {
				m_ssd = new SnapShotDialog(JDialog.getWindows()[0], Resource.MapString("SnapShot"), m_snapshotMgr);				
			}
		}
		m_snapshotMgr.updateData();	
		m_ssd.updateData();
		resetDlgLocation(m_ssd);
        FakeDialog.launch();
		m_ssd.setVisible(true);
		m_ssd.setAlwaysOnTop(true);
	}

	/**
	 * Created once and reused; the OSD page's camera-number controls are turned off for this
	 * applet.
	 */
	private void OnBtnSetup() {
		if (m_SetDlg == null) {
			boolean isHideUnsupportedUI = FunctionSwitchHandler.getSwitchValueAsBool("hideUnsupportedUI");
			m_SetDlg = new SetupDialog(JDialog.getWindows()[0],
					Resource.MapString("Setup"), m_OSDMgr, m_MetadataMgr, m_NotificationMgr, isHideUnsupportedUI);			
			m_SetDlg.enableOSDPageCameraNumberUI(false);
		}			
		m_SetDlg.updateData();
		resetDlgLocation(m_SetDlg);
        FakeDialog.launch();
		m_SetDlg.setVisible(true);
	}

	/**
	 * The DIO manager and dialog are created on first use with the current server address, then
	 * only repositioned and shown again.
	 */
	private void OnBtnDIO() {
		if (m_dioDlg == null) {
			m_DIOMgr = new DIOManager(m_LiveviewClient, m_ServerIP);
			m_dioDlg = new DIODialog(JDialog.getWindows()[0],
					Resource.MapString("IO Devices"), m_DIOMgr);
		}
		resetDlgLocation(m_dioDlg);
		m_dioDlg.setVisible(true);
	}

	/**
	 * A new patrol dialog is built on every call, sharing the one patrol data manager.
	 */
	private void launchSyveNia(){
		m_patrol_dialog = new SyveNia(JDialog.getWindows()[0], Resource.MapString("Patrol"), m_patrol_mgr);
		m_patrol_dialog.pack();
		m_patrol_dialog.setVisible(true);
	}
	
	/**
	 * Runs the head command of the queue, at most one per 33 ms tick. The command is removed only
	 * after its handler returns, so addAsyncCmd ignores repeats of a command still running; the
	 * page then gets AsyncComplete with the command name.
	 */
	public void ProcessAsyncOperation() {
		if (m_vecPrivilegedOps.size() > 0) {
			int returnValue = 0;
			String cmd = m_vecPrivilegedOps.get(0);
			if (cmd.compareTo("saveimage") == 0) {
				OnBtnSnapShot();
			} else if (cmd.compareTo("UserLoginServer") == 0) {
				OnUserLoginServer();
			} else if (cmd.compareTo("config") == 0) {
				OnBtnSetup();
			} else if (cmd.compareTo("dio") == 0) {
				OnBtnDIO();
			} else if (cmd.compareTo("connectall") == 0){
				onConnectAll();
			} else if (cmd.compareTo("setPatrol") == 0){
				launchSyveNia();
			} else if (cmd.compareTo("fullscreen") == 0){
				setFullScreen(true);
			} else if (cmd.compareTo("connectlost") == 0) {
				// On connection loss the preview is paused and the reconnect timer takes over; the
				// message box shows on the timer thread.
				m_bNeedReconnect = true;
				m_nuPreview.pause(true);
				JOptionPane.showMessageDialog(null,  Resource.MapString("Connection Lost"), Resource.MapString("LiveView"), JOptionPane.ERROR_MESSAGE);
			}
			m_vecPrivilegedOps.remove(0);

			AsyncComplete_Callback(cmd, returnValue);
		}
	}

	/**
	 * Runs every 5 s on its own timer and keeps retrying with the stored credentials until the
	 * client returns 0, then resumes the preview.
	 */
	public void CheckNeedReconnect()
	{
		if(m_bNeedReconnect)
		{
			int ret = m_LiveviewClient.ReconnectServer(m_UserName, m_Password, m_ServerIP, m_ServerPort);
			if(ret == 0)
			{
				m_bNeedReconnect = false;
				m_nuPreview.pause(false);
			}
		}
	}

	/**
	 * Ignores a command already waiting in the queue.
	 */
	private void addAsyncCmd(String cmd) {
		if (!m_vecPrivilegedOps.contains(cmd)) {
			m_vecPrivilegedOps.add(cmd);
		}
	}

	/**
	 * Runs every 50 ms and does three things in turn: repeats a held digital PTZ command on the
	 * selected grid, continues a click-to-pan, and advances an area-zoom animation. Each held move
	 * is 3% of the grid's larger side, 58 pixels for a 1920-pixel-wide grid; each held zoom tick
	 * scales by 1.2.
	 */
	public void DoContinuousDPTZ() {
		if (DPTZCmd.DPTZCmd_No != m_EnableDPTZCmd) {
			Grid grid = m_nuPreview.getSelectGrid();
			int move_offset = Math.round(Math.max(grid.getWidth(), grid.getHeight()) * 0.03f);
			if (DPTZCmd.DPTZCmd_Up == m_EnableDPTZCmd) {
				m_nuPreview.stepLeftTop(0, -move_offset);				
			} else if (DPTZCmd.DPTZCmd_Down == m_EnableDPTZCmd) {
				m_nuPreview.stepLeftTop(0, move_offset);
			} else if (DPTZCmd.DPTZCmd_Left == m_EnableDPTZCmd) {
				m_nuPreview.stepLeftTop(-move_offset, 0);
			} else if (DPTZCmd.DPTZCmd_Right == m_EnableDPTZCmd) {
				m_nuPreview.stepLeftTop(move_offset, 0);
			}	else if (DPTZCmd.DPTZCmd_UpLeft == m_EnableDPTZCmd) {
				m_nuPreview.stepLeftTop(-move_offset, -move_offset);
			} else if (DPTZCmd.DPTZCmd_UpRight == m_EnableDPTZCmd) {
				m_nuPreview.stepLeftTop(move_offset, -move_offset);
			} else if (DPTZCmd.DPTZCmd_DownLeft == m_EnableDPTZCmd) {
				m_nuPreview.stepLeftTop(-move_offset, move_offset);
			} else if (DPTZCmd.DPTZCmd_DownRight == m_EnableDPTZCmd) {
				m_nuPreview.stepLeftTop(move_offset, move_offset);
			} else if (DPTZCmd.DPTZCmd_ZoomIn == m_EnableDPTZCmd) {
				m_nuPreview.ZoomIn(1.2f);
			} else if (DPTZCmd.DPTZCmd_ZoomOut == m_EnableDPTZCmd) {
				m_nuPreview.ZoomOut(1.2f);
			}
		}

		// Click-to-pan stops after its tenth step, counting the one made on release.
		if (m_DPTZMoveCount < 10 && isValidViewIndex(m_continuous_move_view_index)) {
			View view = m_nuPreview.getActiveLayout().getView(m_continuous_move_view_index);
			Grid grid = view.getGrid();
			if (grid != null) {
				grid.stepLeftTop(m_DPTZMoveVector.x, m_DPTZMoveVector.y);
				m_DPTZMoveCount++;
			}
		}

		Grid grid = m_nuPreview.getSelectGrid();
		if (grid != null){
			// Each corner moves by its step; when the remaining distance has reached zero or
			// changed sign relative to the step, it snaps onto the target. Example: left 0, target
			// 480, step 150 gives 150, 300, 450, then 600 overshoots and snaps to 480. The grid is
			// zoomed to the current corners each tick.
			if (m_area_zoom_current_lefttop.x != m_area_zoom_target_rect.x ||
				m_area_zoom_current_lefttop.y != m_area_zoom_target_rect.y || 
				m_area_zoom_current_rightbottom.x != (int)m_area_zoom_target_rect.getMaxX() ||
				m_area_zoom_current_rightbottom.y != (int)m_area_zoom_target_rect.getMaxY()) {
				m_area_zoom_current_lefttop.x += m_area_zoom_lefttop_step.x;
				m_area_zoom_current_lefttop.y += m_area_zoom_lefttop_step.y;
				m_area_zoom_current_rightbottom.x += m_area_zoom_rightbottom_step.x;
				m_area_zoom_current_rightbottom.y += m_area_zoom_rightbottom_step.y;
				int left_vector = m_area_zoom_target_rect.x - m_area_zoom_current_lefttop.x;
				if (left_vector * m_area_zoom_lefttop_step.x <= 0) {
					m_area_zoom_current_lefttop.x = m_area_zoom_target_rect.x;
				}
				int top_vector = m_area_zoom_target_rect.y - m_area_zoom_current_lefttop.y;
				if (top_vector * m_area_zoom_lefttop_step.y <= 0) {
					m_area_zoom_current_lefttop.y = m_area_zoom_target_rect.y;
				}
				int right_vector = (int)m_area_zoom_target_rect.getMaxX() - m_area_zoom_current_rightbottom.x;
				if (right_vector * m_area_zoom_rightbottom_step.x <= 0) {
					m_area_zoom_current_rightbottom.x = (int)m_area_zoom_target_rect.getMaxX();
				}
				int bottom_vector = (int)m_area_zoom_target_rect.getMaxY() - m_area_zoom_current_rightbottom.y;
				if (bottom_vector * m_area_zoom_rightbottom_step.y <= 0) {
					m_area_zoom_current_rightbottom.y = (int)m_area_zoom_target_rect.getMaxY();
				}
				grid.zoomIn(m_area_zoom_current_lefttop.x, m_area_zoom_current_lefttop.y,
						m_area_zoom_current_rightbottom.x, m_area_zoom_current_rightbottom.y);
			}
		}
	}

	/**
	 * Sends the status window line for the selected channel. Without a selection it shows the
	 * defaults. "Playing" with bitrate needs a running channel and a RUNNING grid; a connected
	 * channel shows "Stopped" and any other state keeps "Not Connected".
	 */
	public void UpdateStatusWnd() {
		String serverName = "";
		String camName = "";
		String camBitrateStr = "0.0 kbps";
		String camState = "Not Connected";
		String fps = "0 fps";

		int chIndex = m_nuPreview.getSelectChIndex();
		if (-1 != chIndex && m_LiveviewClient != null) {
			DecimalFormat format = new DecimalFormat("#.00");
			fps = format.format(m_nuPreview.getFps(chIndex)) + " fps";
			GridStatus grid_status = GridStatus.DROP;
			Grid grid = m_nuPreview.getSelectGrid();
			if (grid != null) {
				grid_status = grid.getStatus();
			}
			
			if (camConnectState.camState_Running == m_LiveviewClient
					.GetCameraConnectState(chIndex) &&
				grid_status == GridStatus.RUNNING) {
				serverName = String.format("%s", m_ServerIP);
				camName = m_LiveviewClient.GetCameraName(chIndex);
				camState = "Playing";
				double camBitrate = m_LiveviewClient.GetSessionBitrate(
						chIndex);
				camBitrateStr = String.format("%.1f kbps", camBitrate);		
			} else if (camConnectState.camState_Connected == m_LiveviewClient
					.GetCameraConnectState(chIndex)) {
				serverName = String.format("%s", m_ServerIP);
				camName = m_LiveviewClient.GetCameraName(chIndex);
				camState = "Stopped";
			}
		}

		StatusWndChanged_Callback(serverName, camName, camState, camBitrateStr,
				fps);
	}

	/**
	 * Sends 1 to enable a button and 0 to disable it: Play only for STOP, Stop only for RUNNING,
	 * Drop for anything but DROP; all three are off without a valid selection.
	 */
	public void UpdateCommandUI() {
		int grid_index = m_nuPreview.getSelectGridIndex();
		if (m_nuPreview.isValidGridIndex(grid_index) && m_LiveviewClient != null) {
			GridStatus status = m_nuPreview.getGrid(grid_index).getStatus();
			ButtonStatusChanged_Callback("Play", status == GridStatus.STOP ? 1:0);
			ButtonStatusChanged_Callback("Stop", status == GridStatus.RUNNING ? 1:0);
			ButtonStatusChanged_Callback("Drop", status == GridStatus.DROP ? 0:1);
		} else {
			ButtonStatusChanged_Callback("Play", 0);
			ButtonStatusChanged_Callback("Stop", 0);
			ButtonStatusChanged_Callback("Drop", 0);
		}
	}
	
	/**
	 * True only for an index inside the active layout's view array.
	 */
	private boolean isValidViewIndex(int index) {
		boolean is_valid = false;
		View [] all_view = m_nuPreview.getActiveLayout().getViews();
		if (index >= 0 && index < all_view.length)
			is_valid = true;
		return is_valid;
	}

	/**
	 * Moves the applet into an undecorated, always-on-top frame the size of the default screen, or
	 * back into its saved parent sized like the first top-level window. Either way the preview is
	 * resized, the navigator rectangles are rebuilt for the new view positions and a new back
	 * buffer is made under m_imageLock. Calls that match the current mode do nothing.
	 */
	private void setFullScreen(boolean is_set) {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice device = env.getDefaultScreenDevice();
		boolean is_full_screen_mode = (m_fullscreen != null);
		
		if (is_set == true && is_full_screen_mode == false) {
			final int screen_width = device.getDisplayMode().getWidth();
			final int screen_height = device.getDisplayMode().getHeight();
			m_parent = getParent();
			m_fullscreen = new JFrame();
			m_fullscreen.setBounds(0, 0, screen_width, screen_height);
			m_fullscreen.setUndecorated(true);
			m_fullscreen.setResizable(false);
            m_fullscreen.add(this);
            m_fullscreen.setExtendedState(Frame.MAXIMIZED_BOTH);
			m_fullscreen.setPreferredSize(new Dimension(screen_width, screen_height));
			m_fullscreen.setLocation(JDialog.getWindows()[0].getLocationOnScreen());
			m_fullscreen.setVisible(false);
			m_fullscreen.setVisible(true);
			m_fullscreen.setAlwaysOnTop(true);
			m_nuPreview.setSize(screen_width, screen_height);
			initializeDptazRect();
			synchronized (m_imageLock) {
				m_image = new BufferedImage(
						screen_width, screen_height, BufferedImage.TYPE_INT_RGB);
			}
			// Focus is requested so the key listener receives Escape to leave full screen.
			requestFocus();
		} else if (is_set == false && is_full_screen_mode == true) {
			m_fullscreen.setResizable(true);
			m_fullscreen.setAlwaysOnTop(false);
			m_fullscreen.setVisible(false);
			m_parent.add(this);
			m_fullscreen.dispose();
			m_fullscreen = null;
			final int applet_width = JDialog.getWindows()[0].getWidth();
			final int applet_height = JDialog.getWindows()[0].getHeight();
			m_nuPreview.setSize(applet_width, applet_height);
			initializeDptazRect();
			synchronized (m_imageLock) {
				m_image = new BufferedImage(
						applet_width, applet_height, BufferedImage.TYPE_INT_RGB);
			}
			requestFocus();
		}
	}


	/**
	 * Sends the selected channel's presets as "name,number;" for each preset, with a trailing ";",
	 * along with preset and patrol capabilities.
	 */
	public void webGetPtzPreset() {
		int channel_index = m_nuPreview.getSelectChIndex();
		if (channel_index == -1) {
			return;
		}
		NpPTZPresetList presets = new NpPTZPresetList();
		m_LiveviewClient.getPresets(presets, channel_index);
		List<NpPTZPreset> list = presets.m_preset;

		String preset_name_string = new String("");
		for (NpPTZPreset preset : list) {
			preset_name_string += preset.m_preset_name + "," + preset.m_preset_number + ";";
		}

		NpPTZPresetType preset_type = new NpPTZPresetType();
		m_LiveviewClient.getPresetType(preset_type, channel_index);
		NpPTZPatrol patrol = new NpPTZPatrol();
		m_LiveviewClient.getPTZPatrolInfo(patrol, channel_index);
		boolean is_support_patrol = m_LiveviewClient.isSupportPatrol(channel_index);
		presetCallback(preset_name_string, 
				preset_type.m_is_clear_all_preset,
				preset_type.m_is_set_preset_by_index,
				is_support_patrol,
				(int)preset_type.m_max_preset_number,
				patrol.m_is_patrol_start_enable,
				patrol.m_is_patrol_stop_enable);
	}
	
	/**
	 * Clears every preset the channel reports, one call each.
	 */
	public void webClearAllPreset(){
		int channel_index = m_nuPreview.getSelectChIndex();
		if (channel_index == -1) {
			return;
		}
		NpPTZPresetList all_preset = new NpPTZPresetList();
		m_LiveviewClient.getPresets(all_preset, channel_index);
		for (NpPTZPreset preset : all_preset.m_preset) {
			m_LiveviewClient.clearPreset(preset,channel_index);
		}
	}
	
	/**
	 * Clears only the first preset whose number matches; a non-numeric number throws
	 * NumberFormatException.
	 */
	public void webDeletePtzPreset(String preset_number) {
		int channel_index = m_nuPreview.getSelectChIndex();
		if (channel_index == -1) {
			return;
		}
		NpPTZPresetList all_preset = new NpPTZPresetList();
		m_LiveviewClient.getPresets(all_preset, channel_index);
		for (NpPTZPreset preset : all_preset.m_preset) {
			if (preset.m_preset_number == Integer.parseInt(preset_number)) {
				m_LiveviewClient.clearPreset(preset, channel_index);
				break;
			}
		}
	}
	
	public void webGoPtzPreset(String preset_name, String preset_number) {
		int channel_index = m_nuPreview.getSelectChIndex();
		if (channel_index == -1) {
			return;
		}
		m_LiveviewClient.goPreset(new NpPTZPreset(preset_name,
				Integer.parseInt(preset_number)), channel_index);
	}
	
	
	/**
	 * Names that are null or only whitespace are ignored; a non-numeric number throws
	 * NumberFormatException.
	 */
	public void webAddPtzPreset(String preset_name, String preset_number) {
		int channel_index = m_nuPreview.getSelectChIndex();
		if (channel_index == -1) {
			return;
		}
		if (preset_name == null) {
			return;
		}
		if (preset_name.trim().isEmpty()) {
			return;
		}
		int number = Integer.parseInt(preset_number);
		m_LiveviewClient.setPreset(new NpPTZPreset(preset_name, number), channel_index);
	}

	/**
	 * Any value other than "0" turns patrol on.
	 */
	public void webEnablePatrol(String is_on) {
		int channel_index = m_nuPreview.getSelectChIndex();
		if (channel_index == -1) {
			return;
		}
		m_LiveviewClient.enablePatrol(channel_index, is_on.compareTo("0") != 0);
	}
	
	/**
	 * Only "0" and "1" have an effect; other values leave auto scan and its flag unchanged.
	 */
	public void webSetAutoScan(String is_on) {
		if (is_on.compareTo("0") == 0) {
			m_nuPreview.EndAutoScan();
			m_is_enable_autoscan = false;
		} else if (is_on.compareTo("1") == 0) {
			m_nuPreview.StartAutoScan();
			m_is_enable_autoscan = true;
		}
	}
	/**
	 * The command is an enum name matched case-insensitively; an unknown name leaves the layout as
	 * it was. The navigator rectangles are rebuilt because the view count and positions change.
	 */
	public void webSetLayout(String cmd) {
		LayoutType type = LayoutType.TYPE_1;
		try {
			type = LayoutType.valueOf(cmd.toUpperCase());
		} catch (Exception e) {
			return;
		}
		m_nuPreview.setActiveLayoutType(type, m_is_enable_autoscan);
		initializeDptazRect();
	}
	
	/**
	 * Builds the outer box, inner box and fold tab of each view from the DPTZ_DISP fractions and
	 * resets every view to unfolded. The inner box starts equal to the outer box until
	 * updateDptzInnterRect sizes it.
	 */
	private void initializeDptazRect() {
		View [] all_view = m_nuPreview.getActiveLayout().getViews();
		int view_amount = all_view.length;
		m_dptz_outer_rect = new Rectangle[view_amount];
		m_dptz_inner_rect = new Rectangle[view_amount];
		m_dptz_fold_rect = new Rectangle[view_amount];
		m_is_dptz_folding = new boolean[view_amount];
		for (int i = 0; i < all_view.length; i++) {
			Rectangle view_rect = all_view[i].getPosition();
			m_dptz_outer_rect[i] = new Rectangle();
			m_dptz_inner_rect[i] = new Rectangle();
			m_dptz_fold_rect[i] = new Rectangle();
			m_dptz_outer_rect[i].x = Math.round(view_rect.x + view_rect.width * DPTZ_DISP_FULL);
			m_dptz_outer_rect[i].y = Math.round(view_rect.y + view_rect.height * DPTZ_DISP_FULL);
			m_dptz_outer_rect[i].width = Math.round(view_rect.width * (DPTZ_DISP_END - DPTZ_DISP_FULL));
			m_dptz_outer_rect[i].height = Math.round(view_rect.height * (DPTZ_DISP_END - DPTZ_DISP_FULL));
			m_dptz_inner_rect[i].setRect(m_dptz_outer_rect[i].x, m_dptz_outer_rect[i].y, 
					m_dptz_outer_rect[i].width, m_dptz_outer_rect[i].height);
			
			m_dptz_fold_rect[i].x = Math.round(view_rect.x + view_rect.width * DPTZ_DISP_MIN);
			m_dptz_fold_rect[i].y = Math.round(view_rect.y + view_rect.height * DPTZ_DISP_MIN);
			m_dptz_fold_rect[i].width = Math.round(view_rect.width * (DPTZ_DISP_END - DPTZ_DISP_MIN));
			m_dptz_fold_rect[i].height = Math.round(view_rect.height * (DPTZ_DISP_END - DPTZ_DISP_MIN));
			m_is_dptz_folding[i] = false;
		}
	}

	/**
	 * Places the inner box over the part of the frame shown: offset by the grid's top-left scaled
	 * into the outer box, size divided by the zoom ratio, then clipped to the outer box. Example:
	 * 58 x 32 outer box, 1920 x 1080 grid, zoom 2, top-left (480,270): integer maths give offsets
	 * 14 and 8, and the size is 29 x 16.
	 */
	private void updateDptzInnterRect(int index, Grid grid) {
		m_dptz_inner_rect[index].x = m_dptz_outer_rect[index].x + 
				Math.round(m_dptz_outer_rect[index].width * grid.getLeftTop().x / grid.getWidth());
		m_dptz_inner_rect[index].y = m_dptz_outer_rect[index].y + 
				Math.round(m_dptz_outer_rect[index].height * grid.getLeftTop().y / grid.getHeight());
		m_dptz_inner_rect[index].width = Math.round(m_dptz_outer_rect[index].width / grid.getZoomRatio());
		m_dptz_inner_rect[index].height = Math.round(m_dptz_outer_rect[index].height / grid.getZoomRatio());
		m_dptz_inner_rect[index] = m_dptz_outer_rect[index].intersection(m_dptz_inner_rect[index]);
	}

	/**
	 * Yields, for example, javascript:AsyncComplete("config", 0).
	 */
	private void AsyncComplete_Callback(String cmd, int returnValue) {
		String callback_string = new String();
		callback_string = String
				.format("javascript:AsyncComplete(\"" + cmd + "\", " + returnValue + ")");
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}

	/**
	 * Yields, for example, javascript:ButtonStatusChanged("Play", 1).
	 */
	private void ButtonStatusChanged_Callback(String name, int status) {
		String callback_string = new String();
		callback_string = String.format("javascript:ButtonStatusChanged(\"" + name + "\", "
				+ status + ")");

		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}
	
	public Date getOsdTime() {
		return m_OSDTime;
	}
	
	/**
	 * Adds one grid per camera in the server's list of "id,status" entries joined by ";", then
	 * reports statuses and names to the page keyed by list position, not camera id. The
	 * scroll-time array gets max camera id + 1 entries so it can be indexed by camera id; an empty
	 * list gives length 0.
	 */
	private void initializeGrids() {
		Vector<Grid> grids = m_nuPreview.GetGrids();
		CameraInfoClass info = new CameraInfoClass();
		m_LiveviewClient.GetCameraInfo(info);
		String callback_string = "";
		String name_string = "";
		String [] cameras = info.cameraInfo.isEmpty() ? new String[0] : info.cameraInfo.split(";");
		int max_camera_id = -1;
		for (int i = 0; i < cameras.length; i++) {
			String [] attribute = cameras[i].split(",");
			int camera_id = Integer.parseInt(attribute[0]);
			max_camera_id = Math.max(max_camera_id, camera_id);
			callback_string += i + "," + attribute[1];
			name_string += i + "," + m_LiveviewClient.GetCameraName((long)camera_id);
			if(i < cameras.length - 1) {
				callback_string += ";";
				name_string += ";";
			}
			grids.add(new Grid(camera_id, 1));
		}
		CameraInfoChanged_Callback(grids.size(), callback_string);
		CameraNameInfo_Callback(name_string);
		metadataScrollStartDrawTime = new long[max_camera_id + 1];
	}

	/**
	 * Maps connection events to grid status, session lost and connecting both giving STOP, and
	 * applies it only to active grids of that camera; other events change nothing.
	 */
	private void updateGridStatus(int event_id, long camera_id) {
		if (event_id == NpDefine.Np_ERROR_SESSION_LOST ||
			event_id == NpDefine.Np_EVENT_CAMERA_CONNECTING ||
			event_id == NpDefine.Np_EVENT_CAMERA_DROPPED ||
			event_id == NpDefine.Np_EVENT_CAMERA_RUNNING) {
			GridStatus status = GridStatus.STOP;
			if (event_id == NpDefine.Np_ERROR_SESSION_LOST ||
					event_id == NpDefine.Np_EVENT_CAMERA_CONNECTING) {		
				status = GridStatus.STOP;
			} else if (event_id == NpDefine.Np_EVENT_CAMERA_DROPPED) {			
				status = GridStatus.DROP;
			} else if (event_id == NpDefine.Np_EVENT_CAMERA_RUNNING) {			
				status = GridStatus.RUNNING;
			}
			Vector<Grid> grids = m_nuPreview.GetGrids();
			for (int i = 0; i < grids.size(); i++) {
				Grid grid = grids.get(i);
				if (grid.getCameraId() == camera_id && grid.isActive() == true) {
					grid.setStatus(status);
				}
			}

		}
	}

	/**
	 * Reports the grid's status to the tree, with duplicate grids using the Duplicate* names;
	 * afterwards the selected grid, if any, is reported again as CameraSelected.
	 */
	private void updateTreeItem(int grid_index){
		Grid grid = m_nuPreview.getGrid(grid_index);
		GridStatus status = grid.getStatus();
		if (status == GridStatus.CONNECTING || status == GridStatus.STOP ) {   
			if (grid.isDuplicate()) {
				TreeItemStatusChanged(grid_index, "DuplicateStop");
			}else {
				TreeItemStatusChanged(grid_index, "CameraStop");
			}
		} else if (status == GridStatus.DROP ){
			if (grid.isDuplicate()) {
				TreeItemStatusChanged(grid_index, "DuplicateDisConnect");
			}else {
				TreeItemStatusChanged(grid_index, "CameraDisConnect");
			}	
		} else if (status == GridStatus.RUNNING) { 
			if (grid.isDuplicate()) {
				TreeItemStatusChanged(grid_index, "DuplicatePlay");
			}else {
				TreeItemStatusChanged(grid_index, "CameraPlay");
			}
		}

		int select_index = m_nuPreview.getSelectGridIndex();
		if (select_index != -1) {
			TreeItemStatusChanged(select_index, "CameraSelected");
		}
	}
	
	/**
	 * Status is updated before the tree items of every grid showing that camera are refreshed.
	 */
	private void updateTreeItems(int event_id, long camera_id) {
		updateGridStatus(event_id, camera_id);
		Vector<Grid> grids = m_nuPreview.GetGrids();
		for (int i = 0; i < grids.size(); i++) {
			Grid grid = grids.get(i);
			if (grid.getCameraId() == camera_id) {
				updateTreeItem(i);
			}
		}
	}
	
	/**
	 * True when exactly one grid of the camera is not dropped. Example: the camera is in two grids
	 * and one is already dropped, so 2 - 1 = 1 and the channel is really dropped.
	 */
	private boolean isNeedDrop(long camera_id) {
		Vector<Grid> all_grid = m_nuPreview.GetGrids();
		int grid_count = 0;
		int drop_count = 0;
		for (Grid grid : all_grid) {
			if (grid.getCameraId() == camera_id) {
				++grid_count;
				if (grid.getStatus() == GridStatus.DROP){
					++drop_count;
				}
			}
		}
		return (grid_count - drop_count) == 1;
	}

	/**
	 * True when the camera appears in more than one grid, dropped or not.
	 */
	private boolean isCameraDuplicate(long camera_id) {
		Vector<Grid> all_grid = m_nuPreview.GetGrids();
		int count = 0;
		for (Grid grid : all_grid) {
			if (grid.getCameraId() == camera_id) {
				++count;
			}
		}
		return count > 1;
	}
	
	/**
	 * The event text is set on every grid showing the camera, duplicates included.
	 */
	private void setEventOsd(long camera_id, String osd) {
		Vector<Grid> all_grid = m_nuPreview.GetGrids();
		for (Grid grid : all_grid) {
			if (grid.getCameraId() == camera_id) {
				grid.setEventOsd(osd);
			}
		}
	}
	/**
	 * Finds the screen that contains the applet's screen position offset by half the first
	 * window's size, and centres the dialog on it; when no screen matches the dialog goes to
	 * (0,0).
	 */
	private void resetDlgLocation(JDialog dlg) {
		int x = 0;
		int y = 0;
		
		Point w_pt = getLocationOnScreen();
		w_pt.x +=  (JDialog.getWindows()[0].getWidth() / 2); 
		w_pt.y +=  (JDialog.getWindows()[0].getHeight() / 2);
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice []device = env.getScreenDevices();
		for (GraphicsDevice dev : device) {		
			Rectangle bounds = dev.getDefaultConfiguration().getBounds();
			if (w_pt.x >= bounds.x &&
				w_pt.y >= bounds.y &&
				w_pt.x < bounds.x + bounds.width &&
				w_pt.y < bounds.y + bounds.height) {
				int screen_width = dev.getDisplayMode().getWidth();
				int screen_height = dev.getDisplayMode().getHeight();
				x = bounds.x + screen_width / 2 - dlg.getWidth() / 2;
				y = bounds.y + screen_height / 2 - dlg.getHeight() / 2;
			}
		}
		dlg.setLocation(x, y);
	}

	/**
	 * Escape leaves full screen; outside full screen setFullScreen(false) does nothing.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			setFullScreen(false);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
