/*
 * Mutable holder of evaluation options with their defaults. AutoResolver's settings constructor
 * reads the evaluation depth, the timeout and the recommends and conflicts switches.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.model.ModelConstants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class EvaluationSettings {
  /**
   * In seconds; AutoResolver multiplies it by 1000.
   */
  public static final long DEFAULT_AUTORESOLVE_TIMEOUT = 120;
  /**
   * Used by AutoResolver as its iteration budget for checkLimits.
   */
  public static final int DEFAULT_AUTORESOLVE_EVALDEPTH = 32;

  public static final boolean DEFAULT_AUTORESOLVE_RECOMMENDS	= false;
  public static final boolean DEFAULT_AUTORESOLVE_CONFLICTS	= false;
  
  public static final boolean DEFAULT_CLEAN_SELECTION = true;
  
  public static final String[]	DEFAULT_BDD_TYPES	= {"ps:fm", "ps:ccfm"};
  public static final int DEFAULT_BDD_ELEMENT_LIMIT = 300;
  
  public boolean autoresolve_enabled = true;
  public long autoresolve_timeout = DEFAULT_AUTORESOLVE_TIMEOUT;	
  public int autoresolve_evaldepth = DEFAULT_AUTORESOLVE_EVALDEPTH;
  /**
   * In AutoResolver this also turns on handling of discourages.
   */
  public boolean autoresolve_recommends = DEFAULT_AUTORESOLVE_RECOMMENDS;
  public boolean autoresolve_conflicts = DEFAULT_AUTORESOLVE_CONFLICTS;
  
  public boolean clean_selection = DEFAULT_CLEAN_SELECTION;
  
  /**
   * A fresh copy, so changing it leaves the shared constant set untouched.
   */
  public Set<String> skip_properties = new HashSet<>(ModelConstants.RUNTIME_PROPERTY_SET);
  public Set<String> bdd_types	= new HashSet<>(Arrays.asList(DEFAULT_BDD_TYPES));
  public int	bdd_element_limit	= DEFAULT_BDD_ELEMENT_LIMIT;
}
