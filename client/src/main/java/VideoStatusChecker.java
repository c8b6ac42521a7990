/**
 * Polls the player state every 100 ms until it equals the target state, terminate() is called, or
 * any exception occurs. Missing playback, handle or target ends it at once.
 */
class VideoStatusChecker implements Runnable
{
    private PlaybackClient m_playback;
    private SDKHandle m_handle;
    private Np_PlayerState m_target_state;
    private volatile boolean m_is_running;

    public VideoStatusChecker(PlaybackClient playback, SDKHandle handle, Np_PlayerState target_status)
    {
        m_is_running = true;
        m_playback = playback;
        m_handle = handle;
        m_target_state = target_status;
    }

    public void terminate()
    {
        m_is_running = false;
    }

    @Override
    public void run()
    {
        while (m_is_running)
        {
            try
            {
                //terminate running if instance fail
                if (m_playback == null || m_handle == null || m_target_state == null)
                {
                    m_is_running = false;
                    break;
                }
                //get current player state from playback client
                Np_PlayerState state = new Np_PlayerState();
                // A fresh state object is filled on each poll, so no value carries over from the
                // previous round.
                m_playback.GetPlayerState(m_handle, state);
                //check is this video at target state
                if (state.state != m_target_state.state)
                {
                    //wait 100ms
                    Thread.sleep(100);
                } else
                {
                    //change running flag to false
                    m_is_running = false;
                    break;
                }
            } catch (Exception e)
            {
                //terminate running if any exception occur
                m_is_running = false;
                break;
            }
        }
    }
}
