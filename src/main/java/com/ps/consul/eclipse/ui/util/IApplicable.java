package com.ps.consul.eclipse.ui.util;

/**
 * <p>Interface to denote classes that offer an apply method that can be invoked
 * from different other classes.</p>
 *
 */
public interface IApplicable
{

  /**
   * Performs the action offered by the implementing class.
   */
  void apply();
} // IApplicable
