package com.ralleto.sdk;

import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in (see JniInterface): the recorded side of the recorder that JniInterface plays
 * in-process. A connection and its data come from StubLiveRecorder.getConnection(serverHandle).
 */
class StubArchive 
{
	static int CreatePlaybackPlayer(long serverHandle, NpPlayerInfo info)
	{
		return 4; // TODO stand-in
	}

	static int DestroyPlaybackPlayer(NpPlayerInfo info)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackAttachSessionExt(long player, NpID id, NpSession session, NpDefine.NpPixelFormat fmt, NpScale scale)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackDetachSession(long player, long session)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackOpenRecord(long player, NpDateTime start, NpDateTime end)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackOpenSequencedRecord(long player, NpDateTime start, NpDateTime end, NpSequencedRecord[] record)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackSeek(long player, NpDateTime time)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackPlay(long player)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackPause(long player)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackStepForward(long player)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackStepBackward(long player)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackNext(long player)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackPrevious(long player)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackSetSpeed(long player, float speed)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackGetSpeed(long player, AtomicReference<Float> speed)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackGetTime(long player, NpDateTime time)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackGetPlayerState(long player, NpPlayerState state)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackExportVideo(NpPlayerInfo info, NpExportContent content, String fileName, int format, int profile, NpExportEventHandle eventHandle, NpExportOSDHandle osdHandle)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackStopExport(long player)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackGetExportFormatList(long player, Vector<NpExportFormat> formats)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackGetScaleSnapShotImage(byte[] image, long player, long session, int pixelFormat, int width, int height)
	{
		return 4; // TODO stand-in
	}

	static int PlaybackSaveSnapShotOriginalImage(long player, String filename)
	{
		return 4; // TODO stand-in
	}

	static int RefreshRecordLogs(long serverHandle)
	{
		return 4; // TODO stand-in
	}

	static int GetRecordDateList(long serverHandle, List<Date> list)
	{
		return 4; // TODO stand-in
	}

	static int GetRecordLogs(long serverHandle, NpDateTime date, List<NpRecordLog> logs)
	{
		return 4; // TODO stand-in
	}

	static int GetScheduleLogs(long serverHandle, NpDateTime date, List<NpScheduleLog> logs)
	{
		return 4; // TODO stand-in
	}

	static int GetEventLogs(long serverHandle, NpDateTime start, NpDateTime end, List<NpEventLog> logs)
	{
		return 4; // TODO stand-in
	}

	static int GetSequencedRecord(long serverHandle, NpDateTime start, NpDateTime end, NpID[] ids, List<NpSequencedRecord> records)
	{
		return 4; // TODO stand-in
	}

	static int GetMaxDurationDay(long serverHandle, AtomicReference<Integer> durationDay)
	{
		return 4; // TODO stand-in
	}

	static int GetMetadataLog(long serverHandle, NpDateTime start, NpDateTime end, NpID[] ids, String keyWord, boolean usingRe, List<NpMetadataLog> logs, AtomicReference<Boolean> isExceedMaxLimit)
	{
		return 4; // TODO stand-in
	}

	static int GetBackupCalculateSize(long serverHandle, NpBackupWorkerInfo info)
	{
		return 4; // TODO stand-in
	}

	static int CreatePlaybackBackupWorker(long serverHandle, NpBackupWorkerInfo info, NpBackupHandle handle, AtomicReference<Long> worker)
	{
		return 4; // TODO stand-in
	}

	static int DestroyPlaybackBackupWorker(long worker)
	{
		return 4; // TODO stand-in
	}

	static int BackupStart(long worker)
	{
		return 4; // TODO stand-in
	}

	static int BackupPause(long worker)
	{
		return 4; // TODO stand-in
	}

	static int BackupResume(long worker)
	{
		return 4; // TODO stand-in
	}

	static int BackupAbort(long worker)
	{
		return 4; // TODO stand-in
	}

	static int BackupSetDestinationDir(long worker, String dirname)
	{
		return 4; // TODO stand-in
	}

	static int BackupGetItemList(long worker, List<NpBackupItem> list)
	{
		return 4; // TODO stand-in
	}
}
