package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.IProblemListener;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.object.Logger;

import java.util.List;

/**
 * Passes the problems reported by a core server on to the registered problem listeners.
 */
public class ProblemHandler {

    private final ListenerList<IProblemListener> m_Listeners = new ListenerList<IProblemListener>();

    public void add(IProblemListener listener) {
        m_Listeners.add(listener);
    }

    public void remove(IProblemListener listener) {
        m_Listeners.remove(listener);
    }

    /**
     * Notifies every listener; a failing listener is logged and the others are still notified.
     */
    public void handleProblems(IProblem[] problems) {
        List<IProblemListener> list = m_Listeners.getListenerList();
        for (IProblemListener listener : list) {
            try {
                listener.handleProblems(problems);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }
}
