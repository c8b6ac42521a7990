/*
 * Draws a timeline of m_iCellCount hour-wide cells with one row per camera, and overlays recorded
 * clips, scheduled periods and event ticks on it. A mouse drag can turn into per-camera time
 * selections. Dates map to x positions linearly through DateToHPosition and back through
 * HPositionToDate, both measured from the left margin against m_dtStartDate and m_dtEndDate. On
 * mouse release, processSelection trims the row-snapped drag rectangle to each camera's scheduled
 * clips, caps the selected cameras at m_iMaxChannel, runs processOverlap and notifies every
 * ISelectionListener. manualSelect writes the same per-camera state directly. paint renders into
 * an off-screen image in a fixed order.
 */
package galdabex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.JComponent;

public class RecordDataPanel extends JComponent
{

    /**
     * Fill colour for the last sub-cell of every hour cell, drawn by paintGrids.
     */
    private static final Color colorFinalSubCell = new Color(15000804);
    private static final int SELECTION_NONE = 0;
    private static final int SELECTION_MOUSE = 1;
    private static final int SELECTION_CLIPS = 2;
    /**
     * Number of dashed divisions per sub-cell, used only once cells are wider than
     * SUBSUBCELL_THRESHOLD pixels.
     */
    private static final int iSubCellSpan = 3;
    private static final int SUBSUBCELL_THRESHOLD = 150;
    private static final float dash_table[] = {
        4F
    };
    /**
     * One-pixel stroke with a four-pixel on/off dash, used for the lines between sub-sub-cells.
     */
    private static final BasicStroke DashedStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10F, dash_table, 0.0F);
    /**
     * Cameras shown, one row each; index i here matches index i in every per-camera array below.
     */
    private CameraRecordInfo m_acri[];
    private int m_iMargin;
    private int m_iCellCount;
    /**
     * Pixel width of one hour cell; the full timeline is m_iCellCount times this, truncated to
     * int.
     */
    private float m_iCellWidth;
    private int m_iCellHeight;
    private int m_iCellSpan;
    private float m_iSubCellWidth;
    private int m_iWholeFormWidth;
    private int m_iWholeFormHeight;
    private Date m_dtStartDate;
    private Date m_dtEndDate;
    /**
     * Drawable timeline area: x from the margin for m_iWholeFormWidth pixels, y over all camera
     * rows; paintSelection clips to it.
     */
    private Rectangle m_rectValidArea;
    /**
     * One of the SELECTION_ constants; paint uses it to choose between the drag rectangle and the
     * per-camera clip rectangles.
     */
    private int m_iSelectionType;
    private Point m_ptDragStarted;
    /**
     * Drag rectangle in panel pixels, kept snapped to whole camera rows.
     */
    private Rectangle m_rectSelectionArea;
    /**
     * Per-camera selected start and end times; the arrays themselves are handed to listeners, so
     * listeners see later changes to them.
     */
    private Date m_dtSelectStart[];
    private Date m_dtSelectEnd[];
    private Rectangle m_arectCameraSelectionRects[];
    /**
     * Per-camera working limits used while processSelection trims the drag rectangle to scheduled
     * clips.
     */
    private Rectangle m_bound_rect[];
    private boolean m_abCameraSelected[];
    private Hashtable<Integer, Color> m_mapSelectionColor;
    private Vector<ISelectionListener> m_aisl;
    /**
     * Set by processOverlap when a camera's selected recorded clips overlap; the two sequence
     * vectors hold the merged runs split at each overlap.
     */
    private boolean m_is_overlap[];
    private Vector<Vector<Date> > m_start_sequence;
    private Vector<Vector<Date> > m_end_sequence;
    private boolean m_bShowRecord;
    private boolean m_bShowScheduled;
    private boolean m_bShowEvents;
    private Hashtable<CameraRecordInfo.ScheduleType, Color> m_mapScheduleColor;
    private Hashtable<CameraRecordInfo.EventType, Color> m_mapEventColor;
    private Hashtable<CameraRecordInfo.EventType, Boolean> m_mapEventEnabled;
    private int m_iMaxCamera;
    private int m_iMaxChannel;

    /**
     * Tells each listener, in registration order, that a drag selected more cameras than
     * m_iMaxChannel allows.
     */
    private void fireChannelExceed()
    {
        for (int j = 0; j < m_aisl.size(); j++)
        {
            m_aisl.get(j).processChannelExceed();
        }

    }

    /**
     * Callback for one clip inside the displayed range: the dates are clamped copies, the x values
     * are panel pixels, and iClipIndex is the clip's position in the camera's full list, counting
     * skipped clips.
     */
    private interface IProcessOnScreenClip
    {

        void process(Date dtStart, Date dtEnd, int iXStart, int iXEnd, int iCameraIndex, int iClipIndex, Object oExtraParameter);
    }

    /**
     * Receives selection results; handleSelection gets the panel's own arrays, indexed by camera.
     */
    public interface ISelectionListener
    {

        void handleSelection(boolean abCameraSelected[], Date dtSelectStart[], Date dtSelectEnd[]);

        void processChannelExceed();

        void selectCamera(int iCameraIndex);
    }


    public RecordDataPanel()
    {
        // Defaults: 24 cells of 48 pixels, 20-pixel rows, 4 sub-cells per cell and a 5-pixel
        // margin.
        this(24, 48F, 20, 4, 5);
    }

    public RecordDataPanel(int iCellCount, float iCellWidth, int iCellHeight, int iCellSpan, int iMargin)
    {
        // Every field read by setDisplayParameter, m_acri and m_rectValidArea included, must be
        // set before the call below, which then overwrites these geometry defaults.
        m_iMargin = 8;
        m_iCellCount = 24;
        m_iCellWidth = 48F;
        m_iCellHeight = 20;
        m_iCellSpan = 4;
        m_iSubCellWidth = 12F;
        m_iWholeFormWidth = 1152;
        m_iWholeFormHeight = 0;
        m_rectValidArea = new Rectangle(0, 0, 0, 0);
        m_iSelectionType = SELECTION_NONE;
        m_rectSelectionArea = new Rectangle(0, 0, 0, 0);
        m_aisl = new Vector<>(1);
        m_bShowRecord = false;
        m_bShowScheduled = false;
        m_bShowEvents = false;
        m_iMaxCamera = 64;
        m_iMaxChannel = IDateTimeSearcher.DEFAULT_MAX_CHANNEL;
        m_dtStartDate = new Date();
        m_dtEndDate = new Date(m_dtStartDate.getTime() + 0x5265c00L);
        m_acri = new CameraRecordInfo[0];
        m_arectCameraSelectionRects = new Rectangle[0];
        m_dtSelectStart = new Date[0];
        m_dtSelectEnd = new Date[0];
        m_abCameraSelected = new boolean[0];
        setDisplayParameter(iCellCount, iCellWidth, iCellHeight, iCellSpan, iMargin);
        initColorTable();
        // Lets Swing send drag events while the pointer is held outside the component, so
        // processMouseMotionEvent can scroll the view.
        setAutoscrolls(true);
    }

    /**
     * All seven event types start disabled, so paintEvents draws nothing until setEventEnabled
     * turns one on.
     */
    private void initColorTable()
    {
        m_mapSelectionColor = new Hashtable<>();
        m_mapSelectionColor.put(SELECTION_NONE, Color.white);
        m_mapSelectionColor.put(SELECTION_MOUSE, Color.black);
        m_mapSelectionColor.put(SELECTION_CLIPS, new Color(85));
        m_mapScheduleColor = new Hashtable<>();
        m_mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_RECORD_ONLY, new Color(16724787));
        m_mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_RECORD_MOVING_ONLY, new Color(43520));
        m_mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_RECORD_BOOST, new Color(11154431));
        m_mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_RECORD_ON_EVENT, new Color(3355562));
        m_mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_NONE, new Color(16724787));
        m_mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_UNDEFINED, Color.lightGray);
        m_mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_MOTION_DETECT_ONLY, new Color(43520));
        m_mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_RECORD_AND_MOTION_DETECT, new Color(43520));
        m_mapScheduleColor.put(CameraRecordInfo.ScheduleType.OP_OVERLAPPED_VIDEO, Color.BLACK);
        m_mapEventColor = new Hashtable<>();
        m_mapEventColor.put(CameraRecordInfo.EventType.GENERAL_MOTION, new Color(11154227));
        m_mapEventColor.put(CameraRecordInfo.EventType.GENERAL_MOTION_DEVICE, new Color(3385907));
        m_mapEventColor.put(CameraRecordInfo.EventType.FOREIGN_OBJECT, new Color(3386026));
        m_mapEventColor.put(CameraRecordInfo.EventType.MISSING_OBJECT, new Color(11184691));
        m_mapEventColor.put(CameraRecordInfo.EventType.LOSE_FOCUS, new Color(3355562));
        m_mapEventColor.put(CameraRecordInfo.EventType.CAMERA_OCCLUSION, new Color(11154346));
        m_mapEventColor.put(CameraRecordInfo.EventType.SIGNAL_LOST, new Color(11184810));
        m_mapEventEnabled = new Hashtable<>();
        m_mapEventEnabled.put(CameraRecordInfo.EventType.GENERAL_MOTION, false);
        m_mapEventEnabled.put(CameraRecordInfo.EventType.GENERAL_MOTION_DEVICE, false);
        m_mapEventEnabled.put(CameraRecordInfo.EventType.FOREIGN_OBJECT, false);
        m_mapEventEnabled.put(CameraRecordInfo.EventType.MISSING_OBJECT, false);
        m_mapEventEnabled.put(CameraRecordInfo.EventType.LOSE_FOCUS, false);
        m_mapEventEnabled.put(CameraRecordInfo.EventType.CAMERA_OCCLUSION, false);
        m_mapEventEnabled.put(CameraRecordInfo.EventType.SIGNAL_LOST, false);
    }

    /**
     * Recomputes the derived geometry from the arguments, e.g. 24 cells of 48 pixels in 4 spans
     * give 12-pixel sub-cells and a 1152-pixel timeline. The row count comes from the current
     * camera list. It does not repaint.
     */
    public void setDisplayParameter(int iCellCount, float iCellWidth, int iCellHeight, int iCellSpan, int iMargin)
    {
        int i;
        m_iCellCount = iCellCount;
        m_iCellWidth = iCellWidth;
        m_iCellHeight = iCellHeight;
        m_iCellSpan = iCellSpan;
        m_iSubCellWidth = iCellWidth / iCellSpan;
        m_iMargin = iMargin;
        m_iWholeFormWidth = (int)(iCellCount * iCellWidth);
        m_iWholeFormHeight = m_acri.length * m_iCellHeight;
        m_rectValidArea.setBounds(m_iMargin, 0, m_iWholeFormWidth, m_iWholeFormHeight);
        if (m_iSelectionType != SELECTION_CLIPS)
        {
            return;
        }
        // Re-map existing clip selections to the new horizontal scale
        for (i = 0; i < m_arectCameraSelectionRects.length; i++)
        {
            if (!m_abCameraSelected[i])
            {
                continue;
            }
            // DateToHPosition clamps the stored selection dates into the displayed range as it
            // converts them.
            int iXStart = DateToHPosition(m_dtSelectStart[i]);
            int iWidth = DateToHPosition(m_dtSelectEnd[i]) - iXStart + 1;
            m_arectCameraSelectionRects[i].x = iXStart;
            m_arectCameraSelectionRects[i].width = iWidth;
            m_abCameraSelected[i] = true;
        }

    }

    public void setMaxSelectChannel(int iMaxChannel)
    {
        m_iMaxChannel = iMaxChannel;
    }

    /**
     * The range must span exactly m_iCellCount hours, with the product computed in int
     * milliseconds, so each cell is one hour. The two Date objects are kept by reference.
     */
    public void setDate(Date dtStart, Date dtEnd)
            throws DataFormatException
    {
        if (dtEnd.before(dtStart) || dtEnd.getTime() - dtStart.getTime() != m_iCellCount * 60 * 60 * 1000)
        {
            throw new DataFormatException("End date is not " + m_iCellCount + "hr(equal to cell count) " + "right after start date");
        } else
        {
            m_dtStartDate = dtStart;
            m_dtEndDate = dtEnd;
            updateUI();
            repaint();
            return;
        }
    }

    /**
     * Returns null for a type with no entry in the table.
     */
    public Color getScheduleColor(CameraRecordInfo.ScheduleType clipType)
    {
        return m_mapScheduleColor.get(clipType);
    }

    /**
     * Only types already in the table are changed; an unknown type is ignored.
     */
    public void setEventColor(CameraRecordInfo.EventType eventType, Color color)
    {
        if (m_mapEventColor.keySet().contains(eventType))
        {
            m_mapEventColor.remove(eventType);
            m_mapEventColor.put(eventType, color);
        }
    }

    public Color getEventColor(CameraRecordInfo.EventType eventType)
    {
        return m_mapEventColor.get(eventType);
    }

    public void setEventEnabled(CameraRecordInfo.EventType eventType, boolean bEnabled)
    {
        if (m_mapEventEnabled.keySet().contains(eventType))
        {
            m_mapEventEnabled.remove(eventType);
            m_mapEventEnabled.put(eventType, bEnabled);
        }
    }

    /**
     * Unboxes the stored Boolean, so the type must be one of the seven set up in initColorTable.
     */
    public boolean getEventEnabled(CameraRecordInfo.EventType eventType)
    {
        return m_mapEventEnabled.get(eventType);
    }

    public void setVisibleRecord(boolean bVisible)
    {
        m_bShowRecord = bVisible;
        repaint();
    }

    public void setVisibleScheduled(boolean bVisible)
    {
        m_bShowScheduled = bVisible;
        repaint();
    }

    public void setVisibleEvents(boolean bVisible)
    {
        m_bShowEvents = bVisible;
        repaint();
    }

    /**
     * At most m_iMaxCamera cameras are kept. A shorter array is stored by reference, not copied.
     * Every per-camera array is rebuilt empty, which clears any previous selection. The return
     * value is the number of cameras kept. Rows are m_iCellHeight tall, e.g. 10 cameras at 20
     * pixels give a 200-pixel form. The method does not repaint.
     */
    public int addCameras(CameraRecordInfo acri[])
    {
        if (acri.length >= m_iMaxCamera)
        {
            m_acri = new CameraRecordInfo[m_iMaxCamera];
            for (int i = 0; i < m_iMaxCamera; i++)
            {
                m_acri[i] = acri[i];
            }

        } else
        {
            m_acri = acri;
        }
        m_arectCameraSelectionRects = new Rectangle[m_acri.length];
        m_dtSelectStart = new Date[m_acri.length];
        m_dtSelectEnd = new Date[m_acri.length];
        m_abCameraSelected = new boolean[m_acri.length];
        m_bound_rect = new Rectangle[m_acri.length];
        m_start_sequence = new Vector<>(m_acri.length);
        m_end_sequence = new Vector<>(m_acri.length);
        m_is_overlap = new boolean[m_acri.length];
        for (int i = 0; i < m_acri.length; i++)
        {
            m_arectCameraSelectionRects[i] = new Rectangle(0, 0, 0, 0);
            m_dtSelectStart[i] = new Date(0L);
            m_dtSelectEnd[i] = new Date(0L);
            m_abCameraSelected[i] = false;
            m_bound_rect[i] = new Rectangle(0, 0, 0, 0);
            m_start_sequence.add(new Vector<Date>());
            m_end_sequence.add(new Vector<Date>());
            m_is_overlap[i] = false;
        }

        m_iWholeFormHeight = m_acri.length * m_iCellHeight;
        m_rectValidArea.height = m_iWholeFormHeight;
        return m_acri.length;
    }

    /**
     * Resets the camera list and selection type to nothing; m_dtSelectStart, m_dtSelectEnd,
     * m_bound_rect, the overlap data and m_rectValidArea keep their old values until the next
     * addCameras.
     */
    public void removeAllCamera()
    {
        m_acri = new CameraRecordInfo[0];
        m_arectCameraSelectionRects = new Rectangle[0];
        m_abCameraSelected = new boolean[0];
        m_iWholeFormHeight = 0;
        m_iSelectionType = SELECTION_NONE;
    }

    /**
     * Maps the pointer to a time of day. For example, with a 1152-pixel, 24-cell form, a relative
     * x of 601 gives 12.5208 hours: 12 hours, 31.25 minutes, 31 minutes, then 0.25 × 6 truncated
     * to 1, so 10 seconds, shown as "12:31:10". Points outside the form give null, which shows no
     * tooltip.
     */
    public String getToolTipText(MouseEvent me)
    {
        int iRelativeX = me.getX() - m_iMargin;
        int iRelativeY = me.getY();
        if (iRelativeX < 0 || iRelativeX > m_iWholeFormWidth || iRelativeY < 0 || iRelativeY > m_iWholeFormHeight)
        {
            return null;
        } else
        {
            float fHours = (((float)iRelativeX / m_iWholeFormWidth) * m_iCellCount);
            int iHour = (int)fHours;
            float fMinutes = (fHours - iHour) * 60F;
            int iMinute = (int)fMinutes;
            // Seconds are rounded down to ten-second steps
            int iSecond = (int)((fMinutes - iMinute) * 6F) * 10;
            return String.format("%02d:%02d:%02d", iHour, iMinute, iSecond);
        }
    }

    public void addSelectionListener(ISelectionListener isl)
    {
        m_aisl.add(isl);
    }

    private void fireSelectionChange()
    {
        for (int j = 0; j < m_aisl.size(); j++)
        {
            m_aisl.get(j).handleSelection(m_abCameraSelected, m_dtSelectStart, m_dtSelectEnd);
        }

    }

    /**
     * The request is rejected, and the selection cleared, when the flags are null or do not match
     * the camera count, the span is empty or reversed, or it lies wholly outside the displayed
     * range. Otherwise every camera gets the same times, written into the existing Date objects.
     * It neither notifies listeners nor runs processOverlap.
     */
    public void manualSelect(boolean abCamreaSelected[], Date dtStart, Date dtEnd)
    {
        if (abCamreaSelected == null || abCamreaSelected.length != m_acri.length || !dtEnd.after(dtStart) || dtEnd.after(dtStart) && (dtStart.after(m_dtEndDate) || dtEnd.before(m_dtStartDate)))
        {
            m_iSelectionType = SELECTION_NONE;
            repaint();
        } else
        {
            for (int i = 0; i < m_acri.length; i++)
            {
                m_dtSelectStart[i].setTime(dtStart.getTime());
                m_dtSelectEnd[i].setTime(dtEnd.getTime());
            }

            // Copies are clamped to the displayed range, so the caller's dtStart and dtEnd keep
            // a span that reaches past the displayed day.
            int iXStart = DateToHPosition(new Date(dtStart.getTime()));
            // The width counts both end pixels: positions 293 and 341 give 49.
            int iWidth = DateToHPosition(new Date(dtEnd.getTime())) - iXStart + 1;
            for (int i = 0; i < m_arectCameraSelectionRects.length; i++)
            {
                m_abCameraSelected[i] = abCamreaSelected[i];
                if (abCamreaSelected[i])
                {
                    m_arectCameraSelectionRects[i].setBounds(iXStart, i * m_iCellHeight, iWidth, m_iCellHeight);
                } else
                {
                    m_arectCameraSelectionRects[i].setBounds(0, 0, 0, 0);
                }
            }

            m_iSelectionType = SELECTION_CLIPS;
            repaint();
        }
    }

    // Clamps the given date into the displayed range (modifying it) and returns its x position
    private int DateToHPosition(Date dt)
    {
        if (dt.before(m_dtStartDate))
        {
            dt.setTime(m_dtStartDate.getTime());
            return m_iMargin;
        }
        if (dt.after(m_dtEndDate))
        {
            dt.setTime(m_dtEndDate.getTime());
            return m_iMargin + m_iWholeFormWidth;
        } else
        {
            return m_iMargin + (int)((dt.getTime() - m_dtStartDate.getTime()) * m_iWholeFormWidth / (m_dtEndDate.getTime() - m_dtStartDate.getTime()));
        }
    }

    /**
     * Inverse of DateToHPosition without clamping: x = 293 in the same setup gives start + 288 ×
     * range / 1152 = 6 hours in. An x outside the form gives a time outside the range.
     */
    private Date HPositionToDate(int x)
    {
        return new Date(m_dtStartDate.getTime() + (x - m_iMargin) * (m_dtEndDate.getTime() - m_dtStartDate.getTime()) / m_iWholeFormWidth);
    }

    /**
     * Works on an array snapshot of each camera's record list, skips clips wholly outside the
     * range, and clamps partly visible ones, e.g. a clip starting before m_dtStartDate gets x =
     * m_iMargin. The clip's own dates are never changed because only copies reach DateToHPosition.
     */
    private void traverseRecordList(Object oExtraParameter, IProcessOnScreenClip iposc)
    {
        for (int i = 0; i < m_acri.length; i++)
        {
            CameraRecordInfo.RecordInfo ariRecordList[] = m_acri[i].getRecordList().toArray(new CameraRecordInfo.RecordInfo[0]);
            for (int j = 0; j < ariRecordList.length; j++)
            {
                if (ariRecordList[j].m_dtEndTime.before(m_dtStartDate) || ariRecordList[j].m_dtStartTime.after(m_dtEndDate))
                {
                    continue;
                }
                Date dtStart = new Date(ariRecordList[j].m_dtStartTime.getTime());
                Date dtEnd = new Date(ariRecordList[j].m_dtEndTime.getTime());
                int iXStart = DateToHPosition(dtStart);
                int iXEnd = DateToHPosition(dtEnd);
                iposc.process(dtStart, dtEnd, iXStart, iXEnd, i, j, oExtraParameter);
            }

        }

    }

    private void traverseScheduledList(Object oExtraParameter, IProcessOnScreenClip iposc)
    {
        for (int i = 0; i < m_acri.length; i++)
        {
            CameraRecordInfo.ScheduleInfo asiScheduleList[] = m_acri[i].getScheduleList().toArray(new CameraRecordInfo.ScheduleInfo[0]);
            for (int j = 0; j < asiScheduleList.length; j++)
            {
                if (asiScheduleList[j].m_dtEndTime.before(m_dtStartDate) || asiScheduleList[j].m_dtStartTime.after(m_dtEndDate))
                {
                    continue;
                }
                // Copies are passed, as in traverseRecordList, so that the clamping in
                // DateToHPosition leaves the schedule's own dates untouched.
                Date dtStart = new Date(asiScheduleList[j].m_dtStartTime.getTime());
                Date dtEnd = new Date(asiScheduleList[j].m_dtEndTime.getTime());
                int iXStart = DateToHPosition(dtStart);
                int iXEnd = DateToHPosition(dtEnd);
                iposc.process(dtStart, dtEnd, iXStart, iXEnd, i, j, oExtraParameter);
            }

        }

    }

    /**
     * Closed intervals: a clip ending at 10:00 and a selection starting at 10:00 count as
     * overlapping.
     */
    private boolean isOverlap(Date start_a, Date end_a, Date start_b, Date end_b)
    {
        if (!start_a.after(end_b) && !end_a.before(start_b))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * For each selected camera, the recorded clips that touch its selection are walked in list
     * order, and each one is compared with the previous touching clip. A clip that starts before
     * that clip ends closes the current run and opens a new one. Otherwise it stretches the run's
     * end. For example, A 1–2, B 2–3 and C 2:30–4 give runs 1–3 and 2:30–4. Cameras with no
     * overlap keep empty sequences.
     */
    private void processOverlap()
    {
        for (int i = 0; i < m_acri.length; i++)
        {
            if (!m_abCameraSelected[i])
            {
                continue;
            }
            CameraRecordInfo.RecordInfo record_list[] = m_acri[i].getRecordList().toArray(new CameraRecordInfo.RecordInfo[0]);
            m_is_overlap[i] = false;
            m_start_sequence.get(i).clear();
            m_end_sequence.get(i).clear();
            Date temp_start_sequence = new Date(0L);
            Date temp_end_sequence = new Date(0L);
            boolean is_first_loop = true;
            // Index of the previous clip that touched the selection; its end decides whether the
            // next clip overlaps.
            int check_clip = 0;
            for (int j = 0; j < record_list.length; j++)
            {
                if (!isOverlap(record_list[j].m_dtStartTime, record_list[j].m_dtEndTime, m_dtSelectStart[i], m_dtSelectEnd[i]))
                {
                    continue;
                }
                Date clip_start = record_list[j].m_dtStartTime;
                Date clip_end = record_list[j].m_dtEndTime;
                if (is_first_loop || clip_start.before(record_list[check_clip].m_dtEndTime))
                {
                    if (!is_first_loop)
                    {
                        m_is_overlap[i] = true;
                        m_start_sequence.get(i).add(new Date(temp_start_sequence.getTime()));
                        m_end_sequence.get(i).add(new Date(temp_end_sequence.getTime()));
                    }
                    temp_start_sequence.setTime(clip_start.getTime());
                    temp_end_sequence.setTime(clip_end.getTime());
                    is_first_loop = false;
                } else
                {
                    temp_end_sequence.setTime(clip_end.getTime());
                }
                check_clip = j;
            }

            // The last open run is stored only if some overlap was found.
            if (m_is_overlap[i])
            {
                m_start_sequence.get(i).add(new Date(temp_start_sequence.getTime()));
                m_end_sequence.get(i).add(new Date(temp_end_sequence.getTime()));
            }
        }

    }

    /**
     * Only scheduled clips can be selected, so each camera's selection ends up as the part of the
     * drag rectangle covered by its schedule. The limits are snapped to the first and last clip
     * edges it touches. Cameras with nothing covered are deselected. Among the rest, only the
     * first m_iMaxChannel in camera order are kept. All the others still count, so exceeding the
     * cap fires processChannelExceed before listeners get the result.
     */
    private void processSelection()
    {
        Rectangle rectSubIntersection = null;
        traverseScheduledList(null, new IProcessOnScreenClip() {

            public void process(Date dtStart, Date dtEnd, int iXStart, int iXEnd, int iCameraIndex, int iClipIndex, Object oExtraParameter)
            {
                // On a camera's first clip in the displayed range, the limits are reset from the
                // drag rectangle. The row filter comes from intersecting with the clip's own row
                // below.
                if (iClipIndex == 0 || m_acri[iCameraIndex].getScheduleList().get(iClipIndex - 1).m_dtEndTime.before(m_dtStartDate))
                {
                    m_bound_rect[iCameraIndex].setBounds(m_rectSelectionArea);
                    m_dtSelectStart[iCameraIndex] = HPositionToDate(m_bound_rect[iCameraIndex].x);
                    m_dtSelectEnd[iCameraIndex] = HPositionToDate(m_bound_rect[iCameraIndex].x + m_bound_rect[iCameraIndex].width);
                }
                // The clip's row rectangle counts both end pixels. Intersecting with the bound
                // rectangle keeps only rows inside the drag and time inside the current limits.
                Rectangle rectIntersection = m_bound_rect[iCameraIndex].intersection(new Rectangle(iXStart, iCameraIndex * m_iCellHeight, (iXEnd - iXStart) + 1, m_iCellHeight));
                if (rectIntersection.isEmpty())
                {
                    return;
                }
                if (m_arectCameraSelectionRects[iCameraIndex].isEmpty())
                {
                    m_arectCameraSelectionRects[iCameraIndex].setBounds(rectIntersection);
                    if (m_dtSelectStart[iCameraIndex].before(dtStart))
                    {
                        // If the drag began before this first clip, the left limit moves to the
                        // clip. For example, a drag from x 100 to 300 over a clip at 150–250
                        // becomes 150 wide 151, and the start time becomes the clip's clamped
                        // start.
                        m_bound_rect[iCameraIndex].width = (m_bound_rect[iCameraIndex].x + m_bound_rect[iCameraIndex].width) - rectIntersection.x + 1;
                        m_bound_rect[iCameraIndex].x = rectIntersection.x;
                        m_dtSelectStart[iCameraIndex].setTime(dtStart.getTime());
                    }
                } else
                {
                    m_arectCameraSelectionRects[iCameraIndex].add(rectIntersection);
                }
                // When no later clip reaches into the selection and this clip ends first, the
                // right limit is pulled back to the clip's end. In the example above the width
                // becomes 150 + 101 − 150 + 1 = 102.
                if ((iClipIndex == m_acri[iCameraIndex].getScheduleList().size() - 1 || m_acri[iCameraIndex].getScheduleList().get(iClipIndex + 1).m_dtStartTime.after(m_dtSelectEnd[iCameraIndex])) && dtEnd.before(m_dtSelectEnd[iCameraIndex]))
                {
                    m_bound_rect[iCameraIndex].width = (rectIntersection.x + rectIntersection.width) - m_bound_rect[iCameraIndex].x + 1;
                    m_dtSelectEnd[iCameraIndex].setTime(dtEnd.getTime());
                }
            }

        });
        int iSelectionCount = 0;
        for (int i = 0; i < m_arectCameraSelectionRects.length; i++)
        {
            // The union of clip intersections can span gaps between clips, so it is trimmed once
            // more by the final limits.
            rectSubIntersection = m_bound_rect[i].intersection(m_arectCameraSelectionRects[i]);
            if (m_arectCameraSelectionRects[i].isEmpty() || rectSubIntersection.isEmpty())
            {
                m_arectCameraSelectionRects[i].setBounds(0, 0, 0, 0);
                m_abCameraSelected[i] = false;
            } else
            {
                // Cameras past the cap are cleared but still counted, so iSelectionCount is the
                // number that qualified, not the number kept.
                if (iSelectionCount < m_iMaxChannel)
                {
                    m_arectCameraSelectionRects[i].setBounds(rectSubIntersection);
                    // The type becomes SELECTION_CLIPS only when at least one camera is kept;
                    // after a mouse release it otherwise stays SELECTION_NONE.
                    m_iSelectionType = SELECTION_CLIPS;
                    m_abCameraSelected[i] = true;
                } else
                {
                    m_arectCameraSelectionRects[i].setBounds(0, 0, 0, 0);
                    m_abCameraSelected[i] = false;
                }
                iSelectionCount++;
            }
        }

        processOverlap();
        if (iSelectionCount > m_iMaxChannel)
        {
            fireChannelExceed();
        }
        fireSelectionChange();
    }

    protected void processMouseEvent(MouseEvent me)
    {
        if (me.getID() == MouseEvent.MOUSE_PRESSED)
        {
            m_iSelectionType = SELECTION_MOUSE;
            m_ptDragStarted = me.getPoint();
            // Snaps the press to the top of its row: y = 47 with 20-pixel rows gives 40. The
            // starting rectangle is 2 pixels wide and one row tall.
            int iNormalizedY = (m_ptDragStarted.y / m_iCellHeight) * m_iCellHeight;
            m_rectSelectionArea.setBounds(m_ptDragStarted.x, iNormalizedY, 2, m_iCellHeight);
            repaint(getVisibleRect());
            // Clears the old per-camera results, which processSelection relies on to detect each
            // camera's first intersecting clip.
            for (int i = 0; i < m_arectCameraSelectionRects.length; i++)
            {
                m_arectCameraSelectionRects[i].setBounds(0, 0, 0, 0);
            }

        } else
        if (me.getID() == MouseEvent.MOUSE_RELEASED)
        {
            // The type is reset before processSelection, which sets SELECTION_CLIPS again only if
            // some camera stays selected.
            m_iSelectionType = SELECTION_NONE;
            processSelection();
            repaint(getVisibleRect());
        }
        // The superclass call still passes the event on to any registered mouse listeners.
        super.processMouseEvent(me);
    }

    protected void processMouseMotionEvent(MouseEvent me)
    {
        super.processMouseMotionEvent(me);
        // Ignores drags that began without a press on this component.
        if (me.getID() == MouseEvent.MOUSE_DRAGGED && m_ptDragStarted != null)
        {
            m_rectSelectionArea.setBounds(Math.min(m_ptDragStarted.x, me.getPoint().x), Math.min(m_ptDragStarted.y, me.getPoint().y), Math.abs(m_ptDragStarted.x - me.getPoint().x), Math.abs(m_ptDragStarted.y - me.getPoint().y));
            int iNormalizedY = (m_rectSelectionArea.y / m_iCellHeight) * m_iCellHeight;
            // Grows the rectangle to whole rows: from y 47 with height 38, the top snaps to 40 and
            // the height becomes ((85 − 40) / 20 + 1) × 20 = 60, covering every row the drag
            // touched.
            int iNormalizedHeight = (((m_rectSelectionArea.y + m_rectSelectionArea.height) - iNormalizedY) / m_iCellHeight + 1) * m_iCellHeight;
            m_rectSelectionArea.setBounds(m_rectSelectionArea.x, iNormalizedY, m_rectSelectionArea.width, iNormalizedHeight);
            repaint(getVisibleRect());
        }
        // Scrolls a 1×1 area at the pointer into view; with autoscrolls on, this keeps the view
        // following a drag past the edge.
        if (!getVisibleRect().contains(me.getPoint()))
        {
            scrollRectToVisible(new Rectangle(me.getPoint().x, me.getPoint().y, 1, 1));
        }
    }

    /**
     * Only for cells wider than 150 pixels: it splits one sub-cell into iSubCellSpan parts with
     * dashed lines, e.g. a 48-pixel sub-cell gets lines at +16 and +32. The caller's stroke is
     * restored afterwards.
     */
    private void paintSubSubCell(Graphics2D g, float iXOffset, int iYOffset)
    {
        if (m_iCellWidth > SUBSUBCELL_THRESHOLD)
        {
            float iSubSubCellWidth = m_iSubCellWidth / iSubCellSpan;
            Stroke oldStroke = g.getStroke();
            g.setStroke(DashedStroke);
            for (int l = 1; l < iSubCellSpan; l++)
            {
                iXOffset += iSubSubCellWidth;
                g.drawLine((int)iXOffset, iYOffset, (int)iXOffset, m_iWholeFormHeight);
            }

            g.setStroke(oldStroke);
        }
    }

    /**
     * For each cell, a solid line is drawn at its start, then lines at the sub-cell edges. The
     * last sub-cell is filled with colorFinalSubCell and drawn with its line after the fill so the
     * fill doesn't cover it. With 4 spans of 12 pixels, lines fall at +0, +12, +24 and +36, and
     * +36 to +48 is shaded. Row lines and a closing right and bottom line follow.
     */
    private void paintGrids(Graphics g)
    {
        float iXOffset = m_iMargin;
        int iYOffset = 0;
        float iSubXOffset = 0F;
        g.setColor(Color.white);
        g.fillRect(0, iYOffset, m_iWholeFormWidth, m_iWholeFormHeight);
        g.setColor(Color.gray);
        int k;
        // Starting at the margin, the loop stops once the offset reaches the form width; with a
        // margin of 5 and 48-pixel cells that is after 24 cells, at x = 1157.
        for (; iXOffset < m_iWholeFormWidth; iXOffset += m_iCellWidth)
        {
            g.drawLine((int)iXOffset, iYOffset, (int)iXOffset, m_iWholeFormHeight);
            paintSubSubCell((Graphics2D)g, (int)iXOffset, iYOffset);
            iSubXOffset = m_iSubCellWidth;
            for (k = 1; k < m_iCellSpan - 1; k++)
            {
                g.drawLine((int)(iXOffset + iSubXOffset), iYOffset, (int)(iXOffset + iSubXOffset), m_iWholeFormHeight);
                paintSubSubCell((Graphics2D)g, (int)(iXOffset + iSubXOffset), iYOffset);
                iSubXOffset += m_iSubCellWidth;
            }

            g.setColor(colorFinalSubCell);
            g.fillRect((int)(iXOffset + iSubXOffset), 0, (int)m_iSubCellWidth, m_iWholeFormHeight);
            g.setColor(Color.gray);
            paintSubSubCell((Graphics2D)g, (int)(iXOffset + iSubXOffset), iYOffset);
            g.drawLine((int)(iXOffset + iSubXOffset), iYOffset, (int)(iXOffset + iSubXOffset), m_iWholeFormHeight);
        }

        g.drawLine((int)iXOffset, iYOffset, (int)iXOffset, m_iWholeFormHeight);
        for (; iYOffset < m_iWholeFormHeight; iYOffset += m_iCellHeight)
        {
            g.drawLine(m_iMargin, iYOffset, (int)iXOffset, iYOffset);
        }

        g.drawLine(m_iMargin, iYOffset, (int)iXOffset, iYOffset);
    }

    /**
     * The rectangle is first clipped to the valid area, and nothing is drawn if none of it
     * remains. It is filled with the colour for the current selection type. The grid lines inside
     * it are then redrawn so the fill does not hide them.
     */
    private void paintSelection(Graphics g, Rectangle rectSelectionArea, int iSelectionType)
    {
        Rectangle rectValidated = null;
        float iXOffset = m_iMargin;
        float iSubXOffset = 0F;
        int iYOffset;
        rectValidated = m_rectValidArea.intersection(rectSelectionArea);
        if (rectValidated.isEmpty())
        {
            return;
        }
        iYOffset = rectValidated.y;
        // Advance to the first grid line inside the selection
        for (; iXOffset + m_iCellWidth < rectValidated.x; iXOffset += m_iCellWidth) { }
        // Example: with a margin of 5, 48-pixel cells and 12-pixel sub-cells, a selection at x =
        // 100 skips to 53, then steps 65, 77, 89 to 101, the first grid line inside.
        for (; iXOffset < rectValidated.x; iXOffset += m_iSubCellWidth) { }
        g.setColor(m_mapSelectionColor.get(m_iSelectionType));
        g.fillRect(rectValidated.x, rectValidated.y, rectValidated.width, rectValidated.height);
        g.setColor(Color.gray);
        int k;
        for (; iXOffset < rectValidated.x + rectValidated.width; iXOffset += m_iCellWidth)
        {
            g.drawLine((int)iXOffset, iYOffset, (int)iXOffset, iYOffset + rectValidated.height);
            iSubXOffset = m_iSubCellWidth;
            for (k = 1; k < m_iCellSpan; k++)
            {
                g.drawLine((int)(iXOffset + iSubXOffset), iYOffset, (int)(iXOffset + iSubXOffset), iYOffset + rectValidated.height);
                iSubXOffset += m_iSubCellWidth;
            }

        }

        for (; iYOffset < rectValidated.y + rectValidated.height; iYOffset += m_iCellHeight)
        {
            g.drawLine(rectValidated.x, iYOffset, rectValidated.x + rectValidated.width, iYOffset);
        }

    }

    /**
     * Works on the image's pixels because it reads back what is already drawn. Each record is a
     * one-pixel line two pixels above the row centre, from iXStart up to iXEnd exclusive. A pixel
     * that is already red turns black, so places where records overlap show in black.
     */
    private void paintRecords(BufferedImage buffer)
    {
        if (!m_bShowRecord)
        {
            return;
        } else
        {
            traverseRecordList(buffer, new IProcessOnScreenClip() {

                public void process(Date dtStart, Date dtEnd, int iXStart, int iXEnd, int iCameraIndex, int iClipIndex, Object oExtraParameter)
                {
                    BufferedImage buffer = (BufferedImage)oExtraParameter;
                    int iYOffset = iCameraIndex * m_iCellHeight + m_iCellHeight / 2;
                    // The exclusive end keeps x below m_iMargin + m_iWholeFormWidth, the buffer
                    // width, even for a clip clamped to the range end.
                    for (int x = iXStart; x < iXEnd; x++)
                    {
                        Color current_pixel = new Color(buffer.getRGB(x, iYOffset - 2));
                        Color color;
                        // Pixels already drawn by another record are shown in black
                        if (current_pixel.equals(Color.RED))
                        {
                            color = Color.BLACK;
                        } else
                        {
                            color = Color.RED;
                        }
                        buffer.setRGB(x, iYOffset - 2, color.getRGB());
                    }

                }

            });
            return;
        }
    }

    /**
     * Each in-range schedule becomes a bar in its type's colour: 4-pixel dots at both ends joined
     * by a 3-pixel-high strip just below the row centre.
     */
    private void paintSchedules(Graphics g)
    {
        if (!m_bShowScheduled)
        {
            return;
        } else
        {
            traverseScheduledList(g, new IProcessOnScreenClip() {

                public void process(Date dtStart, Date dtEnd, int iXStart, int iXEnd, int iCameraIndex, int iClipIndex, Object oExtraParameter)
                {
                    if (!Graphics.class.isInstance(oExtraParameter))
                    {
                        return;
                    }
                    Graphics g = (Graphics)oExtraParameter;
                    g.setColor(getScheduleColor(m_acri[iCameraIndex].getScheduleList().get(iClipIndex).m_type));
                    int iYOffset = iCameraIndex * m_iCellHeight + m_iCellHeight / 2;
                    g.fillOval(iXStart, iYOffset + 1, 4, 4);
                    g.fillRect(iXStart + 1, iYOffset + 2, (iXEnd - iXStart) - 2, 3);
                    g.fillOval(iXEnd - 4, iYOffset + 1, 4, 4);
                }

            });
            return;
        }
    }

    /**
     * Each enabled event inside the range is drawn as a vertical tick over the middle half of its
     * row, e.g. y 5 to 15 in a 20-pixel row. No clamping is needed because out-of-range events are
     * skipped.
     */
    private void paintEvents(Graphics g)
    {
        if (!m_bShowEvents)
        {
            return;
        }
        for (int i = 0; i < m_acri.length; i++)
        {
            int iYStart = i * m_iCellHeight + m_iCellHeight / 4;
            int iYEnd = iYStart + m_iCellHeight / 2;
            CameraRecordInfo.EventInfo aeiEventList[] = m_acri[i].getEventList().toArray(new CameraRecordInfo.EventInfo[0]);
            for (int j = 0; j < aeiEventList.length; j++)
            {
                if (aeiEventList[j].m_dtTime.before(m_dtStartDate) || aeiEventList[j].m_dtTime.after(m_dtEndDate) || !m_mapEventEnabled.get(aeiEventList[j].m_type))
                {
                    continue;
                }
                int iXOffset = (int)((aeiEventList[j].m_dtTime.getTime() - m_dtStartDate.getTime()) * m_iWholeFormWidth / (m_dtEndDate.getTime() - m_dtStartDate.getTime()));
                g.setColor(getEventColor(aeiEventList[j].m_type));
                g.drawLine(m_iMargin + iXOffset, iYStart, m_iMargin + iXOffset, iYEnd);
            }

        }

    }

    public void paint(Graphics g)
    {
        super.paint(g);
        // An off-screen RGB buffer holds the whole timeline, margin included, and is copied to the
        // screen in one draw. It is at least one row high, as an image can't be empty.
        BufferedImage canvas_buffer = new BufferedImage(m_iWholeFormWidth + m_iMargin, Math.max(m_iWholeFormHeight, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D canvas = canvas_buffer.createGraphics();
        // The order matters: selection fills go over the grid, and records come last because
        // paintRecords colours pixels by what is already in the buffer.
        paintGrids(canvas);
        if (m_iSelectionType == SELECTION_MOUSE)
        {
            paintSelection(canvas, m_rectSelectionArea, m_iSelectionType);
        } else
        if (m_iSelectionType == SELECTION_CLIPS)
        {
            for (int i = 0; i < m_acri.length; i++)
            {
                if (m_abCameraSelected[i])
                {
                    paintSelection(canvas, m_arectCameraSelectionRects[i], m_iSelectionType);
                }
            }

        }
        paintEvents(canvas);
        paintSchedules(canvas);
        paintRecords(canvas_buffer);
        // The buffer is copied at the component origin, so panel coordinates and buffer
        // coordinates are the same.
        g.drawImage(canvas_buffer, 0, 0, null);
    }

}
