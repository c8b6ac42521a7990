/**
 * isShow flips and returns a show flag once more than 1000 ms have passed since the last flip; the
 * first call returns false.
 */
class OsdFlicker
{
    private static long FLICKER_INTERVAL   = 1000;

    private boolean m_is_show = true;
    private long m_time       = 0;

    public boolean isShow()
    {
        long current_time = System.currentTimeMillis();

        if (current_time - m_time > FLICKER_INTERVAL)
        {
            m_is_show = !m_is_show;
            m_time = current_time; // reset time;
        }

        return m_is_show;
    }
}
