package com.ps.consul.eclipse.core;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

/**
 * This interface is intended for sending requests to the core-server. A request
 * consists of a optional {@link ID} represented by a {@link URL} or a call
 * string, depending on the core-server. Thereby the core-server's scheduler
 * decides, how to internally handle the request, i.e. whether it's a new model
 * or not. The URL represents an optional VCS-Location, which is to be
 * referenced in a model. If the model is a new one this is the destination of
 * the new model.
 * 
 * 
 */
public interface ICoreConnection {

  /**
   * Call-name - meant for core's session management.
   */
  public static final String CALL_SESSION   = "session"; //$NON-NLS-1$

  /**
   * Call-name - meant for core's modeling capabilities.
   */
  public static final String CALL_MODELING  = "modeling"; //$NON-NLS-1$

  /**
   * Call-name - meant for core's evalulation capabilities.
   */
  public static final String CALL_EVALUATE  = "evaluate"; //$NON-NLS-1$

  /**
   * Call-name - meant for core's transformation capabilities.
   */
  public static final String CALL_TRANSFORM = "transform"; //$NON-NLS-1$

  /**
   * Call name for the core's update handling, passed as the call argument like the other
   * constants.
   */
  public static final String CALL_UPDATE = "update"; //$NON-NLS-1$


  
  /**
   * Core-invocation using a call string and a {@link URL} as core-location.
   * This signature is used for destiny specification.
   * 
   * @param call string, which has to be interpretable by core-server.
   * @param request the request element sent to the core-server.
   * @param destination a core location, could also be null, if no destiny
   *          property is specified.
   * @return core's response
   * @throws CoreException can be CORE_CRASHED, CORE_INVALID_RESPONSE,
   *           CORE_LOCATION_MISSED or CORE_ABORTED.
   */
  public abstract Element call(String call, Element request, URL destination) throws CoreException;


  /**
   * Takes the same arguments as call, but the response comes back as a CoreResult rather than a
   * raw element. It can throw the same CoreException reasons.
   */
  public abstract CoreResult call2(String call, Element request, URL destination) throws CoreException;

  

}
