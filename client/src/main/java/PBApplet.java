/*
 * Plays recorded video for the page and answers it through javascript calls. Quick commands from
 * SendWebCmd run at once and report through AsyncComplete. Login, search, snapshot, backup and
 * export go into a queue that ProcessAsyncOperation works through one entry per call. Login must
 * succeed first, since it creates the player handle and the search managers the other steps use.
 * Each session hands frames to onImageArrival; they are kept per camera, drawn into one canvas by
 * drawViews and swapped into m_image under m_imageLock for painting. Sound is played only for the
 * selected camera while audio is on.
 */
import com.dalvatia.metadata.MetadataChannelInfo;
import com.dalvatia.metadata.MetadataConfigManager;
import com.dalvatia.osd.OSDManager;
import com.dalvatia.ui.BackupDialog;
import com.dalvatia.ui.BackupProgressDialog;
import com.dalvatia.ui.VideoExportDialog;
import com.dalvatia.util.FunctionSwitchHandler;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpMetadataLog;

import galdabex.GaldaBex;
import galdabex.res.Resource;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.ProgressMonitor;

/**
 * The playback applet: logs in through PlaybackClient, lets the user pick cameras and a period in
 * the search dialog (GaldaBex), plays them in a grid of its own, and offers snapshot, backup and
 * export of what plays. The page calls its public methods and receives its *_Callback strings.
 */
@SuppressWarnings("serial")
public class PBApplet extends Applet implements UpdateUIInterface, VideoListenerPb, AudioListenerPb {

	/**
	 * Period of the UI timer scheduled in init, in milliseconds.
	 */
	public static final int UpdateUIIntervalMs = 500;
	/**
	 * Longest wait in waitPlayerState; after it the step or seek goes ahead whatever the player
	 * state.
	 */
	public static final int StateWaitTimeoutMs = 3000;
	/**
	 * Guards the swap of m_image in drawViews against the read in update; being static, it is
	 * shared by every instance of the class.
	 */
	public static Object m_imageLock = new Object();
	public Image m_image;
	public java.util.Timer m_timer;

	public PlaybackClient m_PlaybackClient = null;
	/**
	 * The one player that every session attaches to; a handleValue of 0 means no player was
	 * created, which LeavePage checks.
	 */
	public SDKHandle m_playerHandle = new SDKHandle();
	public DateTimeSearchMgr m_DateTimeSearchMgr = null;
	public MetadataSearchManager m_MetadataSearchMgr = null;
	public OSDManager m_OSDMgr;
	public MetadataConfigManager m_MetadataMgr;
	private UpdateUITimer m_updateUITimer;
	private GaldaBex m_galdabex = null;

	public String m_ServerIP = "";
	public long m_ServerPort = 0L;
	public String m_UserName = "";
	public String m_Password = "";

	/**
	 * Queued page commands; addAsyncCmd keeps each command at most once in the queue.
	 */
	private Vector<String> m_vecPrivilegedOps;
	// the attached sessions, in the order their views are laid out
	private Vector<ChannelInfo> m_channels = new Vector<ChannelInfo>();
	/**
	 * The last frame of each camera, keyed by camera index rather than by view position.
	 */
	private Hashtable<Integer, BufferedImage> m_channelImages = new Hashtable<Integer, BufferedImage>();
	/**
	 * Camera index of the selected camera, -1 until playback starts or a view is clicked; it picks
	 * the red frame, the sound, the snapshot and the export.
	 */
	private int m_selectChIndex = -1;
	private boolean m_isAudioOn = false;
	private SourceDataLine m_audioSourceLine = null;
	private AudioPlayer m_audio_player;
	private NuUtil m_nuUtil = NuUtil.GetInstance();

	public void init() {

		setBackground(Color.BLACK);
		FunctionSwitchHandler.loadConfig("config.xml", "PB");
		// The size may still be 0 here, and BufferedImage rejects a zero width or height, hence
		// the minimum of 1.
		m_image = new BufferedImage(Math.max(getSize().width, 1), Math.max(getSize().height, 1), BufferedImage.TYPE_INT_RGB);
		m_vecPrivilegedOps = new Vector<String>();

		String strLanguage = getParameter("Language");
		strLanguage = NuUtil.MapLanguageString(strLanguage);
		Resource.loadUIStrings("ConsoleRes", strLanguage);

		m_PlaybackClient = new PlaybackClient();
		m_OSDMgr = new OSDManager();
		m_MetadataMgr = new MetadataConfigManager();
		m_MetadataMgr.setConnectionType(MetadataConfigManager.CONNECT_PLAYBACK);

		// The UI timer also runs the queued page calls
		m_updateUITimer = new UpdateUITimer(this);
		m_timer = new java.util.Timer();
		m_timer.scheduleAtFixedRate(m_updateUITimer, 0L, UpdateUIIntervalMs);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int view_index = getViewIndex(e.getPoint());
				if (view_index >= 0) {
					// The click gives a view position, which is turned into that view's camera
					// index.
					SelectCameraByTreeItemID(m_channels.get(view_index).m_channel_index);
				}
			}
		});
		// Tells the page the applet is ready for its calls.
		CreateComplete_Callback();
	}

	public void destroy() {
		m_timer.cancel();
		if (m_DateTimeSearchMgr != null) {
			m_DateTimeSearchMgr.cancel();
		}
	}

	/******************************************************************
	 * Page calls
	 ******************************************************************/
	public void UserLoginServer(String username, String passwd) {
		// Only stored here; OnUserLoginServer uses them when the queued command runs, and the page
		// learns the result from AsyncComplete.
		m_ServerIP = getParameter("IP");
		m_ServerPort = Long.parseLong(getParameter("Port").trim());
		m_UserName = username;
		m_Password = passwd;

		addAsyncCmd("UserLoginServer");
	}

	public void LeavePage() {
		// The timer is paused and loses the client and player before they are destroyed; sessions
		// are detached before the player goes, and the client handle goes last.
		m_updateUITimer.pause(true);
		m_updateUITimer.setKernel(null, null);
		if (m_playerHandle.handleValue != 0) {
			stopPlayback();
			m_PlaybackClient.DestroyPlaye(m_playerHandle);
		}
		if (m_PlaybackClient.m_handle != 0) {
			m_PlaybackClient.Destroy_Handle();
		}
		flushAudioBuffer();
	}

	public void SelectCameraByTreeItemID(int channel_index) {
		m_selectChIndex = channel_index;
		// The sound follows the selected camera, so the old line ends; the redraw moves the red
		// frame.
		flushAudioBuffer();
		drawViews();
	}

	public void SliderPosChanged(String sliderName, int position) {
		if (sliderName.compareTo("TRACKBAR_TIMELINE") == 0) {
			Date start = m_PlaybackClient.GetStartTime(m_playerHandle);
			long total = m_PlaybackClient.GetTotalTime(m_playerHandle);
			if (start != null && total > 0) {
				// The position is a fraction of SEEKBAR_MAX of the total time; with a total of
				// 600000 and a position at half of SEEKBAR_MAX the offset is 300000, five minutes
				// after the start. Multiplying before dividing keeps the precision.
				long offset = total * position / UpdateUITimer.SEEKBAR_MAX;
				m_PlaybackClient.Seek(m_playerHandle, new Date(start.getTime() + offset));
			}
		}
	}

	public void SendWebCmd(String cmd) {
		int returnValue = 0;
		// Player commands run at once; audio and any unknown command report 0.
		if (cmd.compareTo("play") == 0) {
			returnValue = m_PlaybackClient.Play(m_playerHandle);
		} else if (cmd.compareTo("pause") == 0) {
			returnValue = m_PlaybackClient.Pause(m_playerHandle);
		} else if (cmd.compareTo("stepforward") == 0) {
			returnValue = pauseAndStep(true);
		} else if (cmd.compareTo("stepbackward") == 0) {
			returnValue = pauseAndStep(false);
		} else if (cmd.compareTo("next") == 0) {
			returnValue = m_PlaybackClient.Next(m_playerHandle);
		} else if (cmd.compareTo("previous") == 0) {
			returnValue = m_PlaybackClient.Previous(m_playerHandle);
		} else if (cmd.compareTo("faster") == 0) {
			returnValue = m_PlaybackClient.SetPlaySpeed(m_playerHandle, true);
		} else if (cmd.compareTo("slower") == 0) {
			returnValue = m_PlaybackClient.SetPlaySpeed(m_playerHandle, false);
		} else if (cmd.compareTo("audio") == 0) {
			m_isAudioOn = !m_isAudioOn;
			flushAudioBuffer();
		} else if (cmd.compareTo("search") == 0 || cmd.compareTo("saveimage") == 0
				|| cmd.compareTo("backup") == 0 || cmd.compareTo("export") == 0) {
			// These open dialogs, so they are queued and report when they finish.
			addAsyncCmd(cmd);
			return;
		}
		AsyncComplete_Callback(cmd, returnValue);
	}

	/******************************************************************
	 * Privileged work, run on the UI timer
	 ******************************************************************/
	public void ProcessAsyncOperation() {
		if (m_vecPrivilegedOps.size() > 0) {
			int returnValue = 0;
			String cmd = m_vecPrivilegedOps.get(0);
			if (cmd.compareTo("UserLoginServer") == 0) {
				returnValue = OnUserLoginServer();
			} else if (cmd.compareTo("search") == 0) {
				returnValue = OnBtnSearch();
			} else if (cmd.compareTo("saveimage") == 0) {
				returnValue = OnBtnSnapShot();
			} else if (cmd.compareTo("backup") == 0) {
				returnValue = OnBtnBackup();
			} else if (cmd.compareTo("export") == 0) {
				returnValue = OnBtnExport();
			}
			// The command is removed only after it has run, so the same command asked for again
			// while it runs is not queued twice.
			m_vecPrivilegedOps.remove(0);

			AsyncComplete_Callback(cmd, returnValue);
		}
	}

	private void addAsyncCmd(String cmd) {
		if (!m_vecPrivilegedOps.contains(cmd)) {
			m_vecPrivilegedOps.add(cmd);
		}
	}

	private int OnUserLoginServer() {
		// Fails without contacting the server if no address or port was given.
		if ("".equals(m_ServerIP) || (m_ServerPort == 0)) {
			return NpDefine.Np_Result_FAILED;
		}

		// The client handle is created first, then the player; a failure of either calls
		// LoginUserFailure and returns its code.
		int returnValue = m_PlaybackClient.Create_Handle(m_UserName, m_Password, m_ServerIP, m_ServerPort);
		if (returnValue == 0) {
			returnValue = m_PlaybackClient.CreatePlayer(m_playerHandle);
		}
		if (returnValue != 0) {
			LoginUserFailure_Callback();
			return returnValue;
		}

		if (m_DateTimeSearchMgr != null) {
			// A search manager from an earlier login is cancelled before it is replaced.
			m_DateTimeSearchMgr.cancel();
		}
		m_DateTimeSearchMgr = new DateTimeSearchMgr(m_PlaybackClient, m_playerHandle);
		m_MetadataSearchMgr = new MetadataSearchManager(m_PlaybackClient, m_playerHandle);
		m_updateUITimer.setKernel(m_PlaybackClient, m_playerHandle);
		LoginUserAccount_Callback(m_UserName, m_Password);
		return returnValue;
	}

	/**
	 * The search dialog previews on the same player, so the applet's sessions are dropped while
	 * it is open. Afterwards the chosen selection plays, or the earlier one again if it was
	 * cancelled.
	 */
	private int OnBtnSearch() {
		if (m_DateTimeSearchMgr == null) {
			return NpDefine.Np_Result_FAILED;
		}
		stopPlayback();
		// The search dialog is built once and reused; updateData refreshes it each time it opens.
		if (m_galdabex == null) {
			m_galdabex = new GaldaBex(JDialog.getWindows()[0], Resource.MapString("Search"), m_DateTimeSearchMgr, m_MetadataSearchMgr);
		}
		m_galdabex.updateData();
		m_galdabex.setLocationRelativeTo(this);
		m_galdabex.setVisible(true);

		// Plays if a camera was chosen now, or if a selection remains from an earlier search; the
		// chosen flag is reset for the next search.
		if (m_DateTimeSearchMgr.IsCamSelected() || m_DateTimeSearchMgr.m_abCamSelected != null) {
			m_DateTimeSearchMgr.ResetCamSelectFlag();
			return startPlayback();
		}
		return 0;
	}

	/**
	 * Attaches a session for each selected camera, opens the union of their periods with the
	 * records chosen in the dialog, and plays from the first record of the first camera.
	 */
	private int startPlayback() {
		// The array index is the camera index given to AttachSession; cameras whose attach fails
		// get no view, so view positions count attached sessions only.
		boolean[] selected = m_DateTimeSearchMgr.m_abCamSelected;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				SDKHandle session = new SDKHandle();
				if (m_PlaybackClient.AttachSession(m_playerHandle, i, session, this, this) == 0) {
					m_channels.add(new ChannelInfo(session, i));
				}
			}
		}
		if (m_channels.size() == 0) {
			return NpDefine.Np_Result_FAILED;
		}
		m_selectChIndex = m_channels.get(0).m_channel_index;

		// Both dates are filled in place by getUnionTimeInterval.
		Date start = new Date();
		Date end = new Date();
		m_DateTimeSearchMgr.getUnionTimeInterval(start, end);
		int ret = m_PlaybackClient.OpenSequencedRecord(m_playerHandle, start, end, m_DateTimeSearchMgr.getSequencedRecord());
		if (ret == 0) {
			ret = m_PlaybackClient.Play(m_playerHandle);
		}
		Date first = m_DateTimeSearchMgr.getFirstPlayableDate(m_selectChIndex, start, end);
		// When the selected camera's first record is later than the union start, for example 10:20
		// in a 10:00 to 11:00 union, the player is seeked there once it reports playing or the
		// wait runs out.
		if (ret == 0 && first.after(start)) {
			Np_PlayerState playing = new Np_PlayerState();
			playing.state = Np_PlayerState.PLAYING;
			waitPlayerState(playing);
			ret = m_PlaybackClient.Seek(m_playerHandle, first);
		}
		return ret;
	}

	private void stopPlayback() {
		if (m_channels.size() > 0) {
			// Pauses only when sessions exist; then detaches each, drops their frames and draws
			// the empty canvas.
			m_PlaybackClient.Pause(m_playerHandle);
		}
		for (ChannelInfo channel : m_channels) {
			m_PlaybackClient.DetachSession(m_playerHandle, channel.m_session_handle);
		}
		m_channels.clear();
		m_channelImages.clear();
		drawViews();
	}

	private int pauseAndStep(boolean forward) {
		Np_PlayerState paused = new Np_PlayerState();
		paused.state = Np_PlayerState.PAUSED;
		m_PlaybackClient.Pause(m_playerHandle);
		// Stepping is sent only after the player reports paused or the wait times out.
		waitPlayerState(paused);
		return forward ? m_PlaybackClient.StepForward(m_playerHandle) : m_PlaybackClient.StepBackward(m_playerHandle);
	}

	private void waitPlayerState(Np_PlayerState target) {
		VideoStatusChecker checker = new VideoStatusChecker(m_PlaybackClient, m_playerHandle, target);
		// The checker runs on its own thread; join waits at most StateWaitTimeoutMs and terminate
		// stops it either way, also after an interrupt.
		Thread thread = new Thread(checker);
		thread.start();
		try {
			thread.join(StateWaitTimeoutMs);
		} catch (InterruptedException e) {
		}
		checker.terminate();
	}

	/**
	 * Saves the selected camera's last picture where the user chooses, then stamps it with the
	 * playing time and the camera name.
	 */
	private int OnBtnSnapShot() {
		// A snapshot needs a frame of the selected camera.
		if (!m_channelImages.containsKey(m_selectChIndex)) {
			return NpDefine.Np_Result_FAILED;
		}
		// The suggested name, in the home folder, is the camera name, an underscore and the
		// playing time as date digits, underscore, time digits, with a .jpg ending.
		String name = m_PlaybackClient.GetCamName(m_selectChIndex) + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(m_PlaybackClient.GetCurrentTime(m_playerHandle)) + ".jpg";
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File(System.getProperty("user.home"), name));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return NpDefine.Np_Result_FAILED;
		}
		return saveSnapShot(chooser.getSelectedFile().getAbsolutePath());
	}

	private int saveSnapShot(String filename) {
		BufferedImage image = m_channelImages.get(m_selectChIndex);
		if (image == null) {
			return NpDefine.Np_Result_FAILED;
		}
		// SaveSnapShotImage takes the pixels in blue, green, red order
		int width = image.getWidth();
		int height = image.getHeight();
		byte[] buffer = new byte[width * height * 3];
		// Row-major walk: with width 4, i = 6 is x 2, y 1. getRGB gives red, green and blue in its
		// low three bytes, so 0x112233 is stored as 0x33, 0x22, 0x11.
		for (int i = 0; i < width * height; i++) {
			int rgb = image.getRGB(i % width, i / width);
			buffer[i * 3] = (byte) rgb;
			buffer[i * 3 + 1] = (byte) (rgb >> 8);
			buffer[i * 3 + 2] = (byte) (rgb >> 16);
		}
		int ret = m_PlaybackClient.SaveSnapShotImage(filename, buffer, buffer.length, width, height);
		if (ret == 0) {
			// The watermark is added only to a file that saved with 0.
			ret = m_PlaybackClient.AddImageWaterMark(filename, m_PlaybackClient.GetCurrentTime(m_playerHandle), m_PlaybackClient.GetCamName(m_selectChIndex));
		}
		return ret;
	}

	/**
	 * The backup range starts from the period opened last, so a playback must have been opened.
	 */
	private int OnBtnBackup() {
		if (m_PlaybackClient.m_backupStartTime == null) {
			return NpDefine.Np_Result_FAILED;
		}
		BackupManager backupMgr = new BackupManager(m_PlaybackClient);
		BackupDialog backupDlg = new BackupDialog(JDialog.getWindows()[0], Resource.MapString("Backup"), backupMgr);
		backupDlg.setLocationRelativeTo(this);
		backupDlg.setVisible(true);
		// A cancelled backup dialog reports failure.
		if (!backupDlg.isConfirmed) {
			return NpDefine.Np_Result_FAILED;
		}
		BackupProgressDialog progressDlg = new BackupProgressDialog(JDialog.getWindows()[0], Resource.MapString("Backup"), backupMgr);
		progressDlg.setLocationRelativeTo(this);
		progressDlg.setVisible(true);
		// Once the progress dialog returns, the worker is removed and its code is the result.
		return backupMgr.DestoryBackupWorker();
	}

	/**
	 * Exports the selected camera's chosen period, with the camera's metadata of that period for
	 * the OSD.
	 */
	private int OnBtnExport() {
		int ch = m_selectChIndex;
		// The selected camera must be a valid index into the per-camera arrays read next.
		if (m_DateTimeSearchMgr == null || m_DateTimeSearchMgr.m_abCamSelected == null || ch < 0
				|| ch >= m_DateTimeSearchMgr.m_abCamSelected.length) {
			return NpDefine.Np_Result_FAILED;
		}
		Date cueIn = m_DateTimeSearchMgr.m_dtSelectStart[ch];
		Date cueOut = m_DateTimeSearchMgr.m_dtSelectEnd[ch];
		VideoExportHandler exporter = new VideoExportHandler(m_PlaybackClient, m_OSDMgr, m_MetadataMgr, ch, cueIn, cueOut, queryMetadataLog(cueIn, cueOut));
		VideoExportDialog exportDlg = new VideoExportDialog(JDialog.getWindows()[0], exporter);
		exportDlg.setLocationRelativeTo(this);
		exportDlg.setVisible(true);
		// If the dialog leaves nothing to export, that counts as failure.
		if (!exporter.isNeedToExportVideo()) {
			return NpDefine.Np_Result_FAILED;
		}
		ProgressMonitor progress = new ProgressMonitor(this, Resource.MapString("Export Video/Audio"), exporter.getFileName(), 0, 100);
		return runExport(exporter, progress);
	}

	private int runExport(VideoExportHandler exporter, ProgressMonitor progress) {
		int ret = exporter.exportVideo();
		// Polls every 100 ms; Cancel on the monitor stops the export, and only a COMPLETE state
		// gives 0.
		while (ret == 0 && exporter.getExportState() == VideoExportHandler.ExportStateType.EXPORTING) {
			progress.setProgress(exporter.getExportPercentage());
			if (progress.isCanceled()) {
				exporter.cancelExport();
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		progress.close();
		return (ret == 0 && exporter.getExportState() == VideoExportHandler.ExportStateType.COMPLETE) ? 0 : NpDefine.Np_Result_FAILED;
	}

	private ArrayList<NpMetadataLog> queryMetadataLog(Date start, Date end) {
		List<MetadataChannelInfo> channels = new ArrayList<MetadataChannelInfo>();
		m_MetadataSearchMgr.getMetadataChannelInfo(channels);
		NpID[] ids = new NpID[channels.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = channels.get(i).id;
		}
		// The manager's log list is read and then cleared, keeping only logs whose camera
		// centralID equals the selected camera index.
		m_MetadataSearchMgr.queryLog(start, end, ids, "", false, false, new AtomicReference<Boolean>(false));
		ArrayList<NpMetadataLog> logs = new ArrayList<NpMetadataLog>();
		for (NpMetadataLog log : m_MetadataSearchMgr.getMetadataLogList()) {
			if (log.m_camera_id.centralID == m_selectChIndex) {
				logs.add(log);
			}
		}
		m_MetadataSearchMgr.clearMetadataLogList();
		return logs;
	}

	/******************************************************************
	 * UpdateUIInterface
	 ******************************************************************/
	public void InitialVolumeSlider() {
		// The volume slider is set to 100.
		UpdateSliderPos_Callback("TRACKBAR_VOLUME", 100);
	}

	public void UpdateSliderPos_Callback(String sliderName, int position) {
		String callback_string = String.format("javascript:UpdateSliderPos(\"%s\", %d)", sliderName, position);
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}

	public void UpdateStatusWnd_Callback(Date currentTime, String eventName, String speed) {
		// A null time is sent as an empty string.
		String time = (currentTime != null) ? new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(currentTime) : "";
		String callback_string = String.format("javascript:UpdateStatusWnd(\"%s\",\"%s\",\"%s\")", time, eventName, speed);
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}

	/******************************************************************
	 * Pictures and sound of the playing sessions
	 ******************************************************************/
	public void onImageArrival(byte[] buffer, int length, int width, int height, int channelIndex) {
		// Reads 3 bytes a pixel, rows without padding, so the buffer must hold width times height
		// times 3 bytes; length is not used. Every frame redraws the whole canvas.
		int[] intBuffer = new int[width * height];
		for (int i = 0; i < intBuffer.length; i++) {
			intBuffer[i] = m_nuUtil.ByteToInt(buffer[i * 3], buffer[i * 3 + 1], buffer[i * 3 + 2]);
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, intBuffer, 0, width);
		m_channelImages.put(channelIndex, image);
		drawViews();
	}

	public void onSoundArrival(byte[] buffer, int length, int bitsPerSample, int samplesPerSec, int channels, int channelIndex) {
		// Sound is played only while audio is on, and only the selected camera's.
		if (!m_isAudioOn || channelIndex != m_selectChIndex) {
			return;
		}
		try {
			// The line is opened for the packet's format, with a player thread on it; when the
			// format changes, the player and its line end and a new pair starts.
			AudioFormat audioFormat = new AudioFormat(samplesPerSec, bitsPerSample, channels, true, false);
			if (m_audioSourceLine == null || !audioFormat.matches(m_audioSourceLine.getFormat())) {
				flushAudioBuffer();
				m_audioSourceLine = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, audioFormat));
				m_audioSourceLine.open(audioFormat);
				m_audioSourceLine.start();
				m_audio_player = new AudioPlayer(m_audioSourceLine);
				new Thread(m_audio_player).start();
			}
			m_audio_player.push(buffer);
		} catch (Exception err) {
			// The packet is dropped; the next one tries the line again.
			m_audioSourceLine = null;
			System.err.println(err.getMessage());
		}
	}

	/** Ends the player and closes its line, as the sound is turned off or another camera chosen. */
	private void flushAudioBuffer() {
		// The line is dropped too, so the next packet opens a new one.
		if (m_audio_player != null) {
			m_audio_player.terminate();
			m_audio_player = null;
		}
		m_audioSourceLine = null;
	}

	/**
	 * Views are laid out as the smallest square grid that holds every playing camera.
	 */
	private Rectangle getViewRect(int view_index) {
		// Columns equal rows: 5 cameras give ceil(2.236) = 3, a 3 by 3 grid; in a 640 by 480
		// applet cells are 213 by 160 and view 4 sits at 213, 160. It is called only inside loops
		// over m_channels, so the count is never 0.
		int columns = (int) Math.ceil(Math.sqrt(m_channels.size()));
		int width = getSize().width / columns;
		int height = getSize().height / columns;
		return new Rectangle((view_index % columns) * width, (view_index / columns) * height, width, height);
	}

	/**
	 * Returns the first view holding the point, or -1; the few pixels left over by the integer
	 * division lie in no view.
	 */
	private int getViewIndex(Point point) {
		for (int i = 0; i < m_channels.size(); i++) {
			if (getViewRect(i).contains(point)) {
				return i;
			}
		}
		return -1;
	}

	private void drawViews() {
		// A fresh canvas is drawn and then swapped in; views without a frame stay black with only
		// their border, drawn one pixel in so it stays inside the cell.
		BufferedImage canvas = new BufferedImage(Math.max(getSize().width, 1), Math.max(getSize().height, 1), BufferedImage.TYPE_INT_RGB);
		Graphics canvas_g = canvas.getGraphics();
		for (int i = 0; i < m_channels.size(); i++) {
			int channel_index = m_channels.get(i).m_channel_index;
			Rectangle rect = getViewRect(i);
			BufferedImage image = m_channelImages.get(channel_index);
			if (image != null) {
				canvas_g.drawImage(image, rect.x, rect.y, rect.width, rect.height, null);
			}
			canvas_g.setColor(channel_index == m_selectChIndex ? Color.RED : Color.WHITE);
			canvas_g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
		}
		synchronized (m_imageLock) {
			m_image = canvas;
		}
		repaint();
	}

	public void update(Graphics g) {
		// Overriding update draws the canvas without the default clearing of the background; paint
		// does the same.
		Graphics2D g2 = (Graphics2D) g;
		synchronized (m_imageLock) {
			g2.drawImage(m_image, 0, 0, this);
		}
	}

	public void paint(Graphics g) {
		update(g);
	}

	/******************************************************************
	 * Callbacks to the page
	 ******************************************************************/
	private void CreateComplete_Callback() {
		String callback_string = String.format("javascript:CreateComplete()");
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}

	private void LoginUserAccount_Callback(String username, String password) {
		// Both values go through quote, so quotes or backslashes in them cannot end the script
		// strings.
		String callback_string = String.format("%s%s%s%s%s",
				"javascript:LoginUserAccount(\"", HtmlSender.quote(username), "\",\"", HtmlSender.quote(password), "\")");
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}

	private void LoginUserFailure_Callback() {
		String callback_string = String.format("javascript:LoginUserFailure()");
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}

	private void AsyncComplete_Callback(String cmd, int returnValue) {
		// The command and its result code are written into the call as they are.
		String callback_string = String.format("javascript:AsyncComplete(\"" + cmd + "\", " + returnValue + ")");
		try {
			HtmlSender.evalJavascript(this, callback_string);
		} catch (Exception e) {
		}
	}
}
