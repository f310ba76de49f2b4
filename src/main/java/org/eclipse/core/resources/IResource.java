package org.eclipse.core.resources;

/**
 * A workspace resource; the headless runtime has none, so it declares no members.
 */
public interface IResource
{

}
