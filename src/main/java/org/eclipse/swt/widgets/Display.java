/*
 * Finds the display whose creating thread is the current one, falls back to a shared default, and
 * serves a fixed palette of system colors by index; asyncExec and syncExec run work inline.
 */
package org.eclipse.swt.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;

public class Display
{
    /**
     * The thread that ran the constructor; getCurrent matches against it.
     */
    private Thread m_Thread = null;
    /**
     * Built during class initialization, so its thread is whichever thread first used Display.
     */
    private static Display m_Default = new Display();
    private static List<Display> m_Displays = new ArrayList<Display>();
    
    public static Display getCurrent()
    {
        Display forThread = null;
        
        synchronized(Display.class)
        {
            for(Display dis : m_Displays)
            {
                if (dis.getThread() == Thread.currentThread())
                {
                    forThread = dis;
                    break;
                }
            }
        }
        
        // No match, including an empty list, yields the default display rather than null.
        if (forThread == null)
            forThread = m_Default;
        
        return forThread;
    }
    
    public static Display getDefault()
    {
        return m_Default;
    }
    
    /**
     * Palette indexed by color id; its 17 entries make 0 to 16 the valid ids.
     */
    private List<Color> m_SystemColors = new ArrayList<Color>();
    
    public Display()
    {
        m_Thread = Thread.currentThread();
        
        m_SystemColors.add(new Color(0x00,0x00,0x00));
        m_SystemColors.add(new Color(0xff,0xff,0xff));
        m_SystemColors.add(new Color(0x00,0x00,0x00));
        m_SystemColors.add(new Color(0xff,0x00,0x00));
        m_SystemColors.add(new Color(0x80,0x00,0x00));
        m_SystemColors.add(new Color(0x00,0xff,0x00));
        m_SystemColors.add(new Color(0x00,0x80,0x00));
        m_SystemColors.add(new Color(0xff,0xff,0x00));
        m_SystemColors.add(new Color(0x80,0x80,0x00));
        m_SystemColors.add(new Color(0x00,0x00,0xff));
        m_SystemColors.add(new Color(0x00,0x00,0x80));
        m_SystemColors.add(new Color(0xff,0x00,0xff));
        m_SystemColors.add(new Color(0x80,0x00,0x80));
        m_SystemColors.add(new Color(0x00,0xff,0xff));
        m_SystemColors.add(new Color(0x00,0x80,0x80));
        m_SystemColors.add(new Color(0xc0,0xc0,0xc0));
        m_SystemColors.add(new Color(0x80,0x80,0x80));
    }
    
    public boolean isDisposed()
    {
        return true;
    }
    
    public Thread getThread()
    {
        return m_Thread;
    }

    /**
     * Runs the runnable on the calling thread and returns only after it finishes; any exception it
     * throws reaches the caller.
     */
    public void asyncExec(Runnable runnable)
    {
        runnable.run();
    }

    /**
     * Behaves like asyncExec: the runnable runs inline on the calling thread.
     */
    public void syncExec(Runnable runnable)
    {
        runnable.run();
    }

    public Color getSystemColor(int colorId)
    {
        // Ids at or above the palette size throw IllegalArgumentException below; a negative id
        // passes this check, and List.get throws IndexOutOfBoundsException instead.
        if (colorId < m_SystemColors.size())
            return m_SystemColors.get(colorId);
        
        throw new IllegalArgumentException("No System Color "+colorId+" defined.");
    }
    
    
}
