package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.marker.IProblem;

/**
 * Is notified about problems reported by a core server.
 */
public interface IProblemListener {

    /**
     * Called with the problems of one report.
     * @param problems the reported problems, never {@code null}
     */
    public void handleProblems(IProblem[] problems);
}
