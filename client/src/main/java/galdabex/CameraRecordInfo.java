/*
 * Holds one camera's schedules, recordings and events as three Vectors, with a small value type
 * for each entry kind and enums for event and schedule kinds. Both constructors copy the given
 * entries into new Vectors, so later changes to the caller's array or collection do not reach this
 * object. The getters return the live Vectors, so changes made through them do. Add methods append
 * and return the new size, and the sort methods reorder in place.
 */
package galdabex;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.zip.DataFormatException;

public class CameraRecordInfo {
	public enum EventType {
		GENERAL_MOTION,
		GENERAL_MOTION_DEVICE,
		FOREIGN_OBJECT,
		MISSING_OBJECT,
		LOSE_FOCUS,
		CAMERA_OCCLUSION,
		SIGNAL_LOST
	}

	public enum ScheduleType {
		OP_NONE,
		OP_RECORD_ONLY,
		OP_MOTION_DETECT_ONLY,
		OP_RECORD_AND_MOTION_DETECT,
		OP_RECORD_MOVING_ONLY,
		OP_RECORD_ON_EVENT,
		OP_UNDEFINED,
		OP_RECORD_BOOST,
		OP_OVERLAPPED_VIDEO
	};		
	
	public static class EventInfo {
		
	    /**
	     * Holds a display text for each of the seven EventType values; as a Hashtable it rejects
	     * null keys and values.
	     */
	    public static final Map<EventType, String> mapEVENT_TYPE_DESC = new Hashtable<EventType, String>();
	    static {
	    	mapEVENT_TYPE_DESC.put(EventType.GENERAL_MOTION, "General Motion");
	    	mapEVENT_TYPE_DESC.put(EventType.GENERAL_MOTION_DEVICE, "Motion From Camera");
	    	mapEVENT_TYPE_DESC.put(EventType.FOREIGN_OBJECT, "Foreign Object"); 
	    	mapEVENT_TYPE_DESC.put(EventType.MISSING_OBJECT, "Missing Object");
	    	mapEVENT_TYPE_DESC.put(EventType.LOSE_FOCUS, "Focus Lost");
	    	mapEVENT_TYPE_DESC.put(EventType.CAMERA_OCCLUSION, "Camera Block");
	    	mapEVENT_TYPE_DESC.put(EventType.SIGNAL_LOST, "Signal Lost");
		}
		
		public EventInfo(EventType type, Date dtTime) {
			m_type = type;
			m_dtTime = dtTime;
		}
		
		public EventType m_type;
		public Date m_dtTime;
	}

	public static class RecordInfo {
		/**
		 * A start equal to the end is accepted, and only an end earlier than the start throws. A
		 * null date throws NullPointerException from before(). Dates are kept by reference.
		 */
		public RecordInfo(Date dtStartTime, Date dtEndTime) throws DataFormatException {
			m_dtStartTime = dtStartTime;
			m_dtEndTime = dtEndTime;
			if (dtEndTime.before(dtStartTime)) {
				throw new DataFormatException("End time should not be earlier than start time");
			}
		}
		
		public Date m_dtStartTime;
		public Date m_dtEndTime;
	}

	public static class ScheduleInfo {
		public ScheduleInfo(ScheduleType type, Date dtStartTime, Date dtEndTime) throws DataFormatException {
			m_type = type;
			m_dtStartTime = dtStartTime;
			m_dtEndTime = dtEndTime;
			if (dtEndTime.before(dtStartTime)) {
				throw new DataFormatException("End time should not be earlier than start time");
			}
		}
		
		public ScheduleType m_type;
		/**
		 * Not set by the constructor, so it stays false until assigned.
		 */
		public boolean m_bRealClip;
		public Date m_dtStartTime;
		public Date m_dtEndTime;
	}
	
	public CameraRecordInfo(int iCameraID, 
			ScheduleInfo[] asiScheduleList, RecordInfo[] ariRecordList, EventInfo[] areiEventList) 
	{
		m_iCameraID = iCameraID;
		// Initial capacity equals the array length; a null array throws NullPointerException.
		m_asiScheduleList = new Vector<ScheduleInfo>(asiScheduleList.length);
		for (int i=0; i<asiScheduleList.length; i++) {
			m_asiScheduleList.add(asiScheduleList[i]);
		}
		m_ariRecordList = new Vector<RecordInfo>(ariRecordList.length);
		for (int i=0; i<ariRecordList.length; i++) {
			m_ariRecordList.add(ariRecordList[i]);
		}
		m_aeiEventList = new Vector<EventInfo>(areiEventList.length);
		for (int i=0; i<areiEventList.length; i++) {
			m_aeiEventList.add(areiEventList[i]);
		}
	}

	public CameraRecordInfo(int iCameraID,
			Collection<ScheduleInfo> asiScheduleList,
			Collection<RecordInfo> ariRecordList,
			Collection<EventInfo> areiEventList)
	{
		m_iCameraID = iCameraID;
		// Vector's collection constructor copies the elements in the collection's iteration order.
		m_asiScheduleList = new Vector<ScheduleInfo>(asiScheduleList);
		m_ariRecordList = new Vector<RecordInfo>(ariRecordList);
		m_aeiEventList = new Vector<EventInfo>(areiEventList);
	}


	public int getCameraID() {
		return m_iCameraID;
	}

	public Vector<ScheduleInfo> getScheduleList() {
		return m_asiScheduleList;
	}

	public Vector<RecordInfo> getRecordList() {
		return m_ariRecordList;
	}

	public Vector<EventInfo> getEventList() {
		return m_aeiEventList;
	}

	public int AddSchedule(ScheduleInfo si) {
		m_asiScheduleList.add(si);
		// Returns the count after adding, which is the new item's index plus one; adding to a list
		// of 2 returns 3.
		return m_asiScheduleList.size();
	}

	public int AddRecord(RecordInfo ri) {
		m_ariRecordList.add(ri);
		return m_ariRecordList.size();
	}

	public int AddEvent(EventInfo ei) {
		m_aeiEventList.add(ei);
		return m_aeiEventList.size();
	}

	public void SortSchedule() {
		Collections.sort(m_asiScheduleList, new Comparator<ScheduleInfo> () {
			@Override
			public int compare(ScheduleInfo si1, ScheduleInfo si2) {
				// Orders by start time, ascending. Collections.sort is stable, so entries with
				// equal start times keep their relative order; a null start time throws.
				return si1.m_dtStartTime.compareTo(si2.m_dtStartTime);
			}
        });
	}

	public void SortEvent() {
		Collections.sort(m_aeiEventList, new Comparator<EventInfo> () {
			@Override
			public int compare(EventInfo ei1, EventInfo ei2) {
				// Orders by enum declaration order of the type, not by time, so GENERAL_MOTION
				// entries come before SIGNAL_LOST. Stability keeps the existing order within one
				// type.
				return ei1.m_type.compareTo(ei2.m_type);
			}
        });
	}

	/**
	 * The -1 is always overwritten, since both constructors assign the ID.
	 */
	private int m_iCameraID = -1;
	private Vector<ScheduleInfo> m_asiScheduleList;
	private Vector<RecordInfo> m_ariRecordList;
	private Vector<EventInfo> m_aeiEventList;
}
