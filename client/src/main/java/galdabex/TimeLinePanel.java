/*
 * Lays out a scrollable day view: the RecordDataPanel is the scroll pane's body, a box of
 * fixed-size camera name labels is its row header and a hand-painted hour ruler is its column
 * header, so the names and hours stay aligned with the body while it scrolls. The zoom state is
 * m_cellWidth, the pixel width of one hour; setCellWidth pushes it to the record panel and then
 * updateSizes resizes the body and ruler to 24 cells plus the margin. The camera count set by
 * addCameras drives the body height, and most public methods pass straight through to the record
 * panel.
 */
package galdabex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.DataFormatException;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The day timeline of the search dialog: one row per camera, with the camera names on the left
 * (a click selects the camera), the hours on top (the mouse wheel over them zooms) and the
 * records, schedules and events of the day in a RecordDataPanel.
 */
public class TimeLinePanel extends JPanel {

	private static final int CELL_COUNT = 24;
	/**
	 * Hour widths in pixels; the wheel doubles or halves between these limits, so the widths are
	 * 30, 60, 120 and 240.
	 */
	private static final float DEFAULT_CELL_WIDTH = 30F;
	private static final float MAX_CELL_WIDTH = 240F;
	private static final int CELL_HEIGHT = 20;
	private static final int CELL_SPAN = 4;
	private static final int MARGIN = 5;
	/**
	 * Width of each camera name label in the row header.
	 */
	private static final int NAME_WIDTH = 110;
	private static final int RULER_HEIGHT = 18;

	private RecordDataPanel m_recordPanel;
	private JPanel m_namePanel;
	private JComponent m_ruler;
	private JScrollPane m_scrollPane;
	private CameraLabelActionHandler m_labelHandler;
	private float m_cellWidth = DEFAULT_CELL_WIDTH;
	/**
	 * Rows that the record panel accepted in the last addCameras; set back to 0 by
	 * removeAllCamera.
	 */
	private int m_cameraCount = 0;

	public TimeLinePanel() {
		super(new BorderLayout());
		m_recordPanel = new RecordDataPanel(CELL_COUNT, m_cellWidth, CELL_HEIGHT, CELL_SPAN, MARGIN);
		// Registers the panel with the tooltip manager, so its getToolTipText(MouseEvent) shows the time.
		m_recordPanel.setToolTipText("");
		m_namePanel = new JPanel();
		m_namePanel.setLayout(new BoxLayout(m_namePanel, BoxLayout.Y_AXIS));
		m_namePanel.setBackground(Color.white);
		m_labelHandler = new CameraLabelActionHandler(m_namePanel);
		m_ruler = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(Color.darkGray);
				// Every hour while there is room for its label, else every second, fourth... hour.
				int step = 1;
				// Doubles the step until one step spans at least 24 pixels; since the zoom never
				// goes below 30 pixels per hour, the loop does not run and every hour is labelled.
				while (step * m_cellWidth < 24) {
					step *= 2;
				}
				for (int hour = 0; hour < CELL_COUNT; hour += step) {
					// Hour h starts at MARGIN + h * cellWidth, using the same MARGIN passed to the
					// record panel; for example, hour 6 at 60 pixels per hour is at x = 365.
					int x = MARGIN + (int) (hour * m_cellWidth);
					g.drawLine(x, RULER_HEIGHT - 4, x, RULER_HEIGHT);
					g.drawString(String.format("%02d", hour), x + 2, RULER_HEIGHT - 5);
				}
			}
		};
		m_ruler.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// A negative rotation, which is the wheel turned away from the user, doubles the
				// width; any other rotation halves it, so 60 becomes 120 or 30.
				float width = (e.getWheelRotation() < 0) ? m_cellWidth * 2 : m_cellWidth / 2;
				// Clamped to 30..240, so a wheel step past either end leaves the width unchanged.
				setCellWidth(Math.max(DEFAULT_CELL_WIDTH, Math.min(MAX_CELL_WIDTH, width)));
			}
		});
		m_scrollPane = new JScrollPane(m_recordPanel);
		// As row and column headers, the names scroll only vertically and the ruler only
		// horizontally, together with the body.
		m_scrollPane.setRowHeaderView(m_namePanel);
		m_scrollPane.setColumnHeaderView(m_ruler);
		add(m_scrollPane, BorderLayout.CENTER);
		updateSizes();
	}

	private void setCellWidth(float cellWidth) {
		m_cellWidth = cellWidth;
		m_recordPanel.setDisplayParameter(CELL_COUNT, m_cellWidth, CELL_HEIGHT, CELL_SPAN, MARGIN);
		updateSizes();
	}

	private void updateSizes() {
		// The width covers the margin, 24 cells and one extra pixel, so at 30 pixels per hour it
		// is 5 + 720 + 1 = 726; four cameras give a height of 4 * 20 + 1 = 81.
		int width = MARGIN + (int) (CELL_COUNT * m_cellWidth) + 1;
		m_recordPanel.setPreferredSize(new Dimension(width, m_cameraCount * CELL_HEIGHT + 1));
		m_ruler.setPreferredSize(new Dimension(width, RULER_HEIGHT));
		// Revalidating makes the scroll pane pick up the new preferred sizes of the body and both
		// headers.
		m_recordPanel.revalidate();
		m_ruler.revalidate();
		m_namePanel.revalidate();
		repaint();
	}

	public void resetZoomLevel() {
		setCellWidth(DEFAULT_CELL_WIDTH);
	}

	public void addSelectionListener(RecordDataPanel.ISelectionListener listener) {
		m_recordPanel.addSelectionListener(listener);
		// The listener goes to both the body and the name labels, so a camera picked by its name
		// reaches the same listener as a selection in the record panel.
		m_labelHandler.addSelectionListener(listener);
	}

	public void setMaxSelectChannel(int maxChannel) {
		m_recordPanel.setMaxSelectChannel(maxChannel);
	}

	/**
	 * Shows the whole day of the given date, from its midnight for 24 hours.
	 */
	public void setDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		// Truncates to midnight in the default time zone.
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date start = calendar.getTime();
		try {
			// The end is the start plus exactly 24 hours in milliseconds, so on a day with a
			// daylight-saving change it ends an hour before or after the next midnight.
			m_recordPanel.setDate(start, new Date(start.getTime() + CELL_COUNT * 60L * 60L * 1000L));
		} catch (DataFormatException e) {
			// The exception is only printed, and the method returns normally.
			e.printStackTrace();
		}
	}

	public int getCameraCount() {
		return m_cameraCount;
	}

	public void removeAllCamera() {
		m_recordPanel.removeAllCamera();
		m_namePanel.removeAll();
		m_cameraCount = 0;
		updateSizes();
	}

	public void addCameras(CameraRecordInfo[] acri, String[] astrCameraName) {
		// The row count comes from the record panel's return value, not from the array length;
		// names are taken by the same index, so astrCameraName needs at least that many entries or
		// ArrayIndexOutOfBoundsException is thrown.
		m_cameraCount = m_recordPanel.addCameras(acri);
		m_namePanel.removeAll();
		for (int i = 0; i < m_cameraCount; i++) {
			JLabel label = new JLabel(" " + astrCameraName[i]);
			// The fixed 110 x 20 size matches CELL_HEIGHT, so each name sits beside its row, and
			// the maximum size stops BoxLayout from stretching the labels.
			Dimension size = new Dimension(NAME_WIDTH, CELL_HEIGHT);
			label.setPreferredSize(size);
			label.setMinimumSize(size);
			label.setMaximumSize(size);
			// A single shared handler serves all labels; it was given the name panel in the
			// constructor.
			label.addMouseListener(m_labelHandler);
			m_namePanel.add(label);
		}
		updateSizes();
	}

	public void manualSelect(boolean[] abCameraSelected, Date dtStart, Date dtEnd) {
		m_recordPanel.manualSelect(abCameraSelected, dtStart, dtEnd);
	}

	public void setVisibleRecord(boolean bVisible) {
		m_recordPanel.setVisibleRecord(bVisible);
	}

	public void setVisibleScheduled(boolean bVisible) {
		m_recordPanel.setVisibleScheduled(bVisible);
	}

	public void setVisibleEvents(boolean bVisible) {
		m_recordPanel.setVisibleEvents(bVisible);
	}

	public Color getScheduleColor(CameraRecordInfo.ScheduleType type) {
		return m_recordPanel.getScheduleColor(type);
	}

	public Color getEventColor(CameraRecordInfo.EventType type) {
		return m_recordPanel.getEventColor(type);
	}

	public void setEventColor(CameraRecordInfo.EventType type, Color color) {
		m_recordPanel.setEventColor(type, color);
	}

	public void setEventEnabled(CameraRecordInfo.EventType type, boolean bEnabled) {
		m_recordPanel.setEventEnabled(type, bEnabled);
	}
}
