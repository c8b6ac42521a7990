/*
 * Each method is a single static call that passes its arguments unchanged to StubLiveRecorder or
 * StubArchive and returns that call's result. The class itself keeps no state and checks nothing,
 * so null arguments and unknown handles are judged further down; StubArchive answers 4 for them.
 * Handles are resolved through static lookups: StubArchive's per-connection log times and the
 * StubArchivePlayer and StubArchiveBackup registries. So the separate instances that each
 * ServerManager creates all reach the same players, workers and logs.
 */
package com.ralleto.sdk;

import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the SDK's native client library and for the recorder it talks to: it plays the
 * recorder in-process. In a real deployment each method here is a native call into the client
 * library, which asks a network video recorder. Neither can be had here, so each method hands
 * the call to StubLiveRecorder (the live side: connection, server info, devices, profiles, live
 * players and sessions, PTZ, presets, patrol, digital I/O, events, metadata) or StubArchive (the
 * recorded side: playback players and sessions, record, schedule, event and metadata logs,
 * sequenced records, export and backup). Calls return 0 on success and a nonzero code otherwise.
 */
public class JniInterface 
{
	// Live side

	/** On success hands the new server handle (nonzero) back through serverHandle. */
	public int ConnectServer(ServerManager.NpServerType type, String ipAddress, long port, String userName, String passwd, AtomicReference<Long> serverHandle)
	{
		return StubLiveRecorder.ConnectServer(type, ipAddress, port, userName, passwd, serverHandle);
	}

	public int DisconnectServer(long serverHandle)
	{
		return StubLiveRecorder.DisconnectServer(serverHandle);
	}

	public int GetServerInfo(long serverHandle, NpServerInfo info)
	{
		return StubLiveRecorder.GetServerInfo(serverHandle, info);
	}

	public int GetCameraDeviceList(long serverHandle, NpDeviceGroup group)
	{
		return StubLiveRecorder.GetCameraDeviceList(serverHandle, group);
	}

	public int GetProfiles(long serverHandle, NpID id, List<NpDefine.NpStreamProfile> profiles)
	{
		return StubLiveRecorder.GetProfiles(serverHandle, id, profiles);
	}

	/** On success sets the player handle in info (info.SetHandleValue). */
	public int CreateLiveViewPlayer(long serverHandle, LVPlayerInfo info)
	{
		return StubLiveRecorder.CreateLiveViewPlayer(serverHandle, info);
	}

	public int DestroyLiveViewPlayer(LVPlayerInfo info)
	{
		return StubLiveRecorder.DestroyLiveViewPlayer(info);
	}

	/** On success sets session.m_Handle; frames and audio go to session.m_StreamingHandle. */
	public int LiveViewAttachSessionExt(long player, NpID id, NpSession session, NpDefine.NpStreamProfile profile, NpDefine.NpPixelFormat fmt, NpScale scale)
	{
		return StubLiveRecorder.LiveViewAttachSessionExt(player, id, session, profile, fmt, scale);
	}

	public int LiveViewDetachSession(long player, long session)
	{
		return StubLiveRecorder.LiveViewDetachSession(player, session);
	}

	public int LiveViewSetAudioOn(long player, long session)
	{
		return StubLiveRecorder.LiveViewSetAudioOn(player, session);
	}

	public int LiveViewSetAudioOff(long player)
	{
		return StubLiveRecorder.LiveViewSetAudioOff(player);
	}

	public double LiveViewGetSessionBitrate(long player, long session)
	{
		return StubLiveRecorder.LiveViewGetSessionBitrate(player, session);
	}

	public int LiveViewGetScaleSnapShotImage(byte[] image, long player, long session, int pixelFormat, int width, int height)
	{
		return StubLiveRecorder.LiveViewGetScaleSnapShotImage(image, player, session, pixelFormat, width, height);
	}

	public int LiveViewSaveSnapShotOriginalImage(long player, String filename)
	{
		return StubLiveRecorder.LiveViewSaveSnapShotOriginalImage(player, filename);
	}

	public int GetPTZCapability(long serverHandle, NpID id, NpPTZCapability capability)
	{
		return StubLiveRecorder.GetPTZCapability(serverHandle, id, capability);
	}

	/** pan -1 left, 1 right; tilt 1 up, -1 down; 0 holds that axis. Runs while enable is true. */
	public int PTZMove(long serverHandle, NpID id, int pan, int tilt, boolean enable)
	{
		return StubLiveRecorder.PTZMove(serverHandle, id, pan, tilt, enable);
	}

	/** direction 1 tele (in), -1 wide (out). */
	public int PTZZoom(long serverHandle, NpID id, int direction, boolean enable)
	{
		return StubLiveRecorder.PTZZoom(serverHandle, id, direction, enable);
	}

	/** direction 1 far, -1 near. */
	public int PTZFocus(long serverHandle, NpID id, int direction, boolean enable)
	{
		return StubLiveRecorder.PTZFocus(serverHandle, id, direction, enable);
	}

	public int PTZHome(long serverHandle, NpID id)
	{
		return StubLiveRecorder.PTZHome(serverHandle, id);
	}

	public int GetPTZPreset(long serverHandle, NpID id, NpPTZPresetList presets)
	{
		return StubLiveRecorder.GetPTZPreset(serverHandle, id, presets);
	}

	public int GetPTZPresetType(long serverHandle, NpID id, NpPTZPresetType type)
	{
		return StubLiveRecorder.GetPTZPresetType(serverHandle, id, type);
	}

	public int PresetSet(long serverHandle, NpID id, NpPTZPreset preset)
	{
		return StubLiveRecorder.PresetSet(serverHandle, id, preset);
	}

	public int PresetGo(long serverHandle, NpID id, NpPTZPreset preset)
	{
		return StubLiveRecorder.PresetGo(serverHandle, id, preset);
	}

	public int PresetClear(long serverHandle, NpID id, NpPTZPreset preset)
	{
		return StubLiveRecorder.PresetClear(serverHandle, id, preset);
	}

	public boolean IsSupportPatrol(long serverHandle, NpID id)
	{
		return StubLiveRecorder.IsSupportPatrol(serverHandle, id);
	}

	public int GetPTZPatrolInfo(long serverHandle, NpID id, NpPTZPatrol info)
	{
		return StubLiveRecorder.GetPTZPatrolInfo(serverHandle, id, info);
	}

	public int SetPTZPatrolInfo(long serverHandle, NpID id, NpPTZPatrol info)
	{
		return StubLiveRecorder.SetPTZPatrolInfo(serverHandle, id, info);
	}

	public int EnablePatrol(long serverHandle, NpID id, boolean enable)
	{
		return StubLiveRecorder.EnablePatrol(serverHandle, id, enable);
	}

	public int GetDIOStatus(long serverHandle, NpID id, NpDIOStatus status)
	{
		return StubLiveRecorder.GetDIOStatus(serverHandle, id, status);
	}

	public int GetDOPrivilege(long serverHandle, NpID id, AtomicReference<Long> privilege)
	{
		return StubLiveRecorder.GetDOPrivilege(serverHandle, id, privilege);
	}

	public int ControlDigitalOutput(long serverHandle, NpID id, int enable)
	{
		return StubLiveRecorder.ControlDigitalOutput(serverHandle, id, enable);
	}

	public int SubscribeEvent(long serverHandle, EventHandle handle)
	{
		return StubLiveRecorder.SubscribeEvent(serverHandle, handle);
	}

	public int UnsubscribeEvent(long serverHandle)
	{
		return StubLiveRecorder.UnsubscribeEvent(serverHandle);
	}

	public int SubscribeMetadata(long serverHandle, MetadataHandle handle)
	{
		return StubLiveRecorder.SubscribeMetadata(serverHandle, handle);
	}

	public int UnsubscribeMetadata(long serverHandle)
	{
		return StubLiveRecorder.UnsubscribeMetadata(serverHandle);
	}

	public int GetMetadataSourceList(long serverHandle, List<NpMetadataSource> list)
	{
		return StubLiveRecorder.GetMetadataSourceList(serverHandle, list);
	}

	// Recorded side

	/** On success sets the player handle in info (info.SetHandleValue). */
	public int CreatePlaybackPlayer(long serverHandle, NpPlayerInfo info)
	{
		return StubArchive.CreatePlaybackPlayer(serverHandle, info);
	}

	public int DestroyPlaybackPlayer(NpPlayerInfo info)
	{
		return StubArchive.DestroyPlaybackPlayer(info);
	}

	/** On success sets session.m_Handle; frames and audio go to session.m_StreamingHandle. */
	public int PlaybackAttachSessionExt(long player, NpID id, NpSession session, NpDefine.NpPixelFormat fmt, NpScale scale)
	{
		return StubArchive.PlaybackAttachSessionExt(player, id, session, fmt, scale);
	}

	public int PlaybackDetachSession(long player, long session)
	{
		return StubArchive.PlaybackDetachSession(player, session);
	}

	public int PlaybackOpenRecord(long player, NpDateTime start, NpDateTime end)
	{
		return StubArchive.PlaybackOpenRecord(player, start, end);
	}

	public int PlaybackOpenSequencedRecord(long player, NpDateTime start, NpDateTime end, NpSequencedRecord[] record)
	{
		return StubArchive.PlaybackOpenSequencedRecord(player, start, end, record);
	}

	public int PlaybackSeek(long player, NpDateTime time)
	{
		return StubArchive.PlaybackSeek(player, time);
	}

	public int PlaybackPlay(long player)
	{
		return StubArchive.PlaybackPlay(player);
	}

	public int PlaybackPause(long player)
	{
		return StubArchive.PlaybackPause(player);
	}

	public int PlaybackStepForward(long player)
	{
		return StubArchive.PlaybackStepForward(player);
	}

	public int PlaybackStepBackward(long player)
	{
		return StubArchive.PlaybackStepBackward(player);
	}

	public int PlaybackNext(long player)
	{
		return StubArchive.PlaybackNext(player);
	}

	public int PlaybackPrevious(long player)
	{
		return StubArchive.PlaybackPrevious(player);
	}

	public int PlaybackSetSpeed(long player, float speed)
	{
		return StubArchive.PlaybackSetSpeed(player, speed);
	}

	public int PlaybackGetSpeed(long player, AtomicReference<Float> speed)
	{
		return StubArchive.PlaybackGetSpeed(player, speed);
	}

	public int PlaybackGetTime(long player, NpDateTime time)
	{
		return StubArchive.PlaybackGetTime(player, time);
	}

	public int PlaybackGetPlayerState(long player, NpPlayerState state)
	{
		return StubArchive.PlaybackGetPlayerState(player, state);
	}

	public int PlaybackExportVideo(NpPlayerInfo info, NpExportContent content, String fileName, int format, int profile, NpExportEventHandle eventHandle, NpExportOSDHandle osdHandle)
	{
		return StubArchive.PlaybackExportVideo(info, content, fileName, format, profile, eventHandle, osdHandle);
	}

	public int PlaybackStopExport(long player)
	{
		return StubArchive.PlaybackStopExport(player);
	}

	public int PlaybackGetExportFormatList(long player, Vector<NpExportFormat> formats)
	{
		return StubArchive.PlaybackGetExportFormatList(player, formats);
	}

	public int PlaybackGetScaleSnapShotImage(byte[] image, long player, long session, int pixelFormat, int width, int height)
	{
		return StubArchive.PlaybackGetScaleSnapShotImage(image, player, session, pixelFormat, width, height);
	}

	public int PlaybackSaveSnapShotOriginalImage(long player, String filename)
	{
		return StubArchive.PlaybackSaveSnapShotOriginalImage(player, filename);
	}

	public int RefreshRecordLogs(long serverHandle)
	{
		return StubArchive.RefreshRecordLogs(serverHandle);
	}

	public int GetRecordDateList(long serverHandle, List<Date> list)
	{
		return StubArchive.GetRecordDateList(serverHandle, list);
	}

	public int GetRecordLogs(long serverHandle, NpDateTime date, List<NpRecordLog> logs)
	{
		return StubArchive.GetRecordLogs(serverHandle, date, logs);
	}

	public int GetScheduleLogs(long serverHandle, NpDateTime date, List<NpScheduleLog> logs)
	{
		return StubArchive.GetScheduleLogs(serverHandle, date, logs);
	}

	public int GetEventLogs(long serverHandle, NpDateTime start, NpDateTime end, List<NpEventLog> logs)
	{
		return StubArchive.GetEventLogs(serverHandle, start, end, logs);
	}

	public int GetSequencedRecord(long serverHandle, NpDateTime start, NpDateTime end, NpID[] ids, List<NpSequencedRecord> records)
	{
		return StubArchive.GetSequencedRecord(serverHandle, start, end, ids, records);
	}

	public int GetMaxDurationDay(long serverHandle, AtomicReference<Integer> durationDay)
	{
		return StubArchive.GetMaxDurationDay(serverHandle, durationDay);
	}

	public int GetMetadataLog(long serverHandle, NpDateTime start, NpDateTime end, NpID[] ids, String keyWord, boolean usingRe, List<NpMetadataLog> logs, AtomicReference<Boolean> isExceedMaxLimit)
	{
		return StubArchive.GetMetadataLog(serverHandle, start, end, ids, keyWord, usingRe, logs, isExceedMaxLimit);
	}

	public int GetBackupCalculateSize(long serverHandle, NpBackupWorkerInfo info)
	{
		return StubArchive.GetBackupCalculateSize(serverHandle, info);
	}

	/** On success hands the new worker handle (nonzero) back through worker. */
	public int CreatePlaybackBackupWorker(long serverHandle, NpBackupWorkerInfo info, NpBackupHandle handle, AtomicReference<Long> worker)
	{
		return StubArchive.CreatePlaybackBackupWorker(serverHandle, info, handle, worker);
	}

	public int DestroyPlaybackBackupWorker(long worker)
	{
		return StubArchive.DestroyPlaybackBackupWorker(worker);
	}

	public int BackupStart(long worker)
	{
		return StubArchive.BackupStart(worker);
	}

	public int BackupPause(long worker)
	{
		return StubArchive.BackupPause(worker);
	}

	public int BackupResume(long worker)
	{
		return StubArchive.BackupResume(worker);
	}

	public int BackupAbort(long worker)
	{
		return StubArchive.BackupAbort(worker);
	}

	public int BackupSetDestinationDir(long worker, String dirname)
	{
		return StubArchive.BackupSetDestinationDir(worker, dirname);
	}

	public int BackupGetItemList(long worker, List<NpBackupItem> list)
	{
		return StubArchive.BackupGetItemList(worker, list);
	}
}
