package org.eclipse.jface.viewers;

/**
 * A viewer over some input; the headless runtime has no real viewers.
 */
public abstract class Viewer
{

}
