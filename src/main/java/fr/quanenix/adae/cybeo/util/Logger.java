/*
 * Wraps java.util.logging under the given class's name and adds named timers. optiStart records a
 * start time for each thread and name. optiEnd, called later on the same thread with the same
 * name, logs the elapsed time at debug level.
 */
package fr.quanenix.adae.cybeo.util;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Journal de Cybeo, au-dessus de java.util.logging : debug au niveau FINE, error au niveau SEVERE.
 */
public class Logger
{
    private final java.util.logging.Logger m_oLogger;
    /**
     * Each thread has its own map, so a timer started on one thread is invisible to optiEnd on
     * another.
     */
    private final ThreadLocal<Map<String, Long>> m_oStarts = ThreadLocal.withInitial(HashMap::new);

    public Logger(Class oClass)
    {
        m_oLogger = java.util.logging.Logger.getLogger(oClass.getName());
    }

    public boolean isDebugEnabled()
    {
        return m_oLogger.isLoggable(Level.FINE);
    }

    public void debug(Object oMessage)
    {
        m_oLogger.log(Level.FINE, String.valueOf(oMessage));
    }

    public void debug(String sMessage, Throwable oThrowable)
    {
        m_oLogger.log(Level.FINE, sMessage, oThrowable);
    }

    public void error(String sMessage, Throwable oThrowable)
    {
        m_oLogger.log(Level.SEVERE, sMessage, oThrowable);
    }

    /** Debut de l'etape nommee, dont optiEnd journalise la duree */
    public void optiStart(String sName)
    {
        m_oStarts.get().put(sName, System.nanoTime());
    }

    public void optiEnd(String sName)
    {
        Long oStart = m_oStarts.get().remove(sName);
        if (oStart != null)
        {
            // Integer division truncates to whole milliseconds, so 1999999 ns logs as 1 ms. A name
            // with no recorded start logs nothing.
            debug(sName + " : " + (System.nanoTime() - oStart) / 1000000 + " ms");
        }
    }
}
