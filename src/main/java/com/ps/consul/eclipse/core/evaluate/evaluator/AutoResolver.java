/*
 * Turns evaluation problems into proposed selections and exclusions, collected in one
 * SelectionExclusionList. doResolve passes each problem to resolve, which picks a strategy method
 * by the problem's code string. If that strategy reports failure, the problem goes to the
 * statically registered extensions in turn until one succeeds. The flags decide whether
 * recommends, discourages and conflicts codes are handled at all. The iteration and time budget is
 * kept apart from this path and is used up only through checkLimits.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.evaluate.evaluator.Selection.Reason;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoResolver {

  /**
   * Bit values meant to be OR-ed into m_Flags and tested with hasFlag.
   */
  public static final int RESOLVE_RECOMMENDS = 1;

  public static final int RESOLVE_CONFLICTS = 2;

  public static final int RESOLVE_DISCOURAGES = 4;
  
  /**
   * Zero means none of the optional codes (recommends, discourages, conflicts) are handled.
   */
  private int	m_Flags		= 0; 

  /**
   * Absolute deadline in milliseconds, fixed at construction, so the clock runs from creation of
   * the resolver and not from the first doResolve call.
   */
  private long m_TimeOut;

  private int m_Iterations		= 0;
  
  /**
   * Static, so every resolver instance consults the same extensions, in registration order.
   */
  private static List<IAutoResolverExtension>	m_Extensions	= new ArrayList<>();

  public static void addExtension(IAutoResolverExtension ext)
  {
	  m_Extensions.add(ext);
  }
  
  public AutoResolver() {
    // Ten iterations and 120 seconds, with no optional flags set.
    this(10, 120);
  }
  
  public AutoResolver(int iterations, long timeout) {
    m_Iterations = iterations;
    // The timeout is in seconds: 120 gives a deadline 120000 ms after now.
    m_TimeOut = System.currentTimeMillis() + timeout * 1000;
  }
  public AutoResolver(EvaluationSettings settings)
  {
	  this(settings.autoresolve_evaldepth, settings.autoresolve_timeout);
	  // Enabling recommends also enables discourages, so both kinds of soft relation are handled
	  // together.
	  if ( settings.autoresolve_recommends )
		  m_Flags |= AutoResolver.RESOLVE_RECOMMENDS | AutoResolver.RESOLVE_DISCOURAGES;
	  if ( settings.autoresolve_conflicts )
		  m_Flags |= AutoResolver.RESOLVE_CONFLICTS;
  }
  

  /**
   * The counter is decremented before the test, so starting at 10 gives nine true results and
   * false on the tenth call; starting at 1 or 0 never gives true. Every call uses up an iteration,
   * and the result is false once the deadline has passed.
   */
  public boolean checkLimits() {
    m_Iterations--;
    if (m_Iterations > 0) {
      if (m_TimeOut > System.currentTimeMillis()) {
        return true;
      }
    }
    return false;
  }

  protected boolean hasFlag(int flag) {
	// Every bit of flag must be set, so passing a combined value requires all of its bits.
	if ((m_Flags & flag) == flag) return true;
	return false;
  }

  
  /**
   * All problems write into the same list, so later resolutions add to earlier ones, and
   * extensions see what the built-in strategies already proposed. A problem nobody resolves leaves
   * no trace in the result.
   */
  public SelectionExclusionList doResolve(InputStore in, List<IProblem> problems, Selection sel) {
    SelectionExclusionList list = new SelectionExclusionList();
    for (IProblem problem : problems) 
      if (resolve(in, problem, list, sel)) continue;
      else
      {
    	  // let the registered extensions try until one of them resolves the problem
    	  for( IAutoResolverExtension	ext : m_Extensions )
    		  if ( ext.resolve(in, problem, list, sel) ) break;
      }
    return list;
  }

  protected boolean resolve(InputStore in, IProblem problem, SelectionExclusionList list, Selection sel) {

    boolean resolved = false;

    String code = problem.getCode();

    // && binds tighter than ||, so the flag gates only the recommends code; requires codes are
    // always handled.
    if (code.equals("ps:conditionalRequires") || code.equals("ps:requires") || 
    	hasFlag(AutoResolver.RESOLVE_RECOMMENDS) && code.equals("ps:recommends") ) {
      resolved = resolveRequires(problem, list, sel);
    } else if (code.equals("ps:requiresAll") || code.equals("nofeature") ||
    	   hasFlag(AutoResolver.RESOLVE_RECOMMENDS) && code.equals("ps:recommendsAll") ) {
      resolved = resolveRequiresAll(problem, list, sel);
    } else if (code.equals("ps:requiredFor") || code.equals("ps:requiredForAll") ||
    	   hasFlag(AutoResolver.RESOLVE_RECOMMENDS) &&
    	   (code.equals("ps:recommendedFor") || code.equals("ps:recommendedForAll"))) {
      resolved = resolveRequiredFor(problem, list, sel);
    } else if (code.equals("open alternatives")) {
      resolved = resolveOpenAlternatives(in, problem, list, sel);
    } else if (code.equals("open or alternatives")) {
      resolved = resolveOpenOrAlternatives(in, problem, list, sel);
    } else if (code.equals("incompatible")) {
      resolved = resolveIncompatible(problem, list, sel);
    } else if (hasFlag(AutoResolver.RESOLVE_CONFLICTS) && code.equals("ps:conflicts") ||
    	hasFlag(AutoResolver.RESOLVE_DISCOURAGES) && code.equals("ps:discourages"))
    {
    	resolved = resolveConflicts(problem, list, sel);
    }
    
    else if (code.equals("ps:defaultProvider")) {
      resolved = resolveDefaultProvider(problem, list, sel);
    } else if (code.equals("constraint_failed")) {
    }

    return resolved;
  }

  /**
   * Excludes every target target and always reports success, even when there are no targets.
   */
  private boolean resolveDefaultProvider(IProblem problem, SelectionExclusionList list, Selection sel) {
    for (String e : problem.getTargetTargets())
      list.exclude(e);
    return true;
  }

  /**
   * A target is excluded only when its sole selection reason is AutoResolved or Default, so
   * selections with any other or additional reason are kept. Success needs every target excluded:
   * with three targets and two excluded the result is false, but those two exclusions stay in the
   * list.
   */
  private boolean resolveConflicts(IProblem problem, SelectionExclusionList list, Selection sel) {
    int found = 0;
    for (String e : problem.getTargetTargets()) {
      ID id = toID(e);
      if (sel.isSelected(id)) {
        Set<Reason> rs = sel.getSelectionReasons(id);
        if (rs.size() == 1) {
          Reason r = rs.iterator().next();
          if (r == Reason.AutoResolved || r == Reason.Default) {
            list.exclude(e);
            ++found;
          }
        }
      }
    }
    if (problem.getTargetTargets().size() == found)
        return true;
    else
    	return false;
  	  
  }

  /**
   * A single candidate is selected outright. Any candidate already selected means nothing is done.
   * Otherwise the first candidate, in target order, whose default is "on" and which is not
   * excluded wins. Failing that, a candidate is picked only if it is the one not excluded.
   */
  private boolean resolveOpenOrAlternatives(InputStore in, IProblem problem, SelectionExclusionList list, Selection sel) {

    List<String> targets = problem.getSourceTargets();
    if (targets.size() == 1) {
      list.select(targets.get(0));
      return true;
    }
    List<ID> ids = toIDs(targets);
    for (ID id : ids)
      if (sel.isSelected(id))
        return false;
    for (String e : targets) {
      IPVElement elem = in.getElement(e);
      if ( elem == null ) continue;
      if ( !elem.getDefault().equals("on") ) continue;
      if ( sel.isExcluded(elem.getID()) ) continue;
      list.select(e);
      return true;
    }

    Set<String> canbeselected = new HashSet<>();
    for (String e : targets) {
      if (!sel.isExcluded(toID(e)))
        canbeselected.add(e);
    }

    if (canbeselected.size() == 1) {
      list.select(canbeselected.iterator().next());
      return true;
    }
    return false;
  }

  /**
   * The checks run in a different order from the or-variant: a single non-excluded candidate wins
   * before defaults are looked at. A default is used only when exactly one target has default
   * "on"; two such targets give false.
   */
  private boolean resolveOpenAlternatives(InputStore in, IProblem problem, SelectionExclusionList list, Selection sel) {

    List<String> targets = problem.getSourceTargets();
    if (targets.size() == 1) {
      list.select(targets.get(0));
      return true;
    }

    List<ID> ids = toIDs(targets);
    for (ID id : ids)
      if (sel.isSelected(id))
        return false;

    Set<String> canbeselected = new HashSet<>();
    for (String e : targets) {
      if (!sel.isExcluded(toID(e)))
        canbeselected.add(e);
    }

    if (canbeselected.size() == 1) {
      list.select(canbeselected.iterator().next());
      return true;
    } else {
      // only a single default alternative may be picked automatically
      String found = null;
      for (String e : targets) {
        IPVElement elem = in.getElement(e);
        if (elem != null && elem.getDefault().equals("on")) {
          if (found != null)
            return false;
          found = e;
        }
      }
      // The sole default is still rejected when the current selection excludes it.
      if (found == null || sel.isExcluded(toID(found)))
        return false;
      list.select(found);
      return true;
    }
  }

  /**
   * Excludes source targets selected only by Default; true once at least one was excluded.
   */
  private boolean resolveIncompatible(IProblem problem, SelectionExclusionList list, Selection sel) {

    boolean resolved = false;
    for (String e : problem.getSourceTargets()) {
      ID id = new ID(TargetResolver.getElementPart(e));
      if (sel.isSelected(id)) {
        Set<Reason> rs = sel.getSelectionReasons(id);
        if (rs.size() == 1 && rs.iterator().next() == Reason.Default) {
          list.exclude(e);
          resolved = true;
        }
      }
    }
    return resolved;
  }

  /**
   * Only a single source target is unambiguous; with more, nothing is chosen.
   */
  private boolean resolveRequiredFor(IProblem problem, SelectionExclusionList list, Selection sel) {

    boolean resolved = false;
    List<String> targets = problem.getSourceTargets();
    if (targets.size() == 1) {
      list.select(targets.get(0));
      resolved = true;
    }
    return resolved;
  }

  protected boolean resolveRequiresAll(IProblem problem, SelectionExclusionList list, Selection sel) {

    // Selects every target target without checking the current selection, and always succeeds.
    list.selectAll(problem.getTargetTargets());
    return true;
  }

  /**
   * With two or more targets no choice is made and the problem stays unresolved.
   */
  protected boolean resolveRequires(IProblem problem, SelectionExclusionList list, Selection sel) {

    boolean resolved = false;
    List<String> targets = problem.getTargetTargets();
    if (targets.size() == 1) {
      list.select(targets.get(0));
      resolved = true;
    }

    return resolved;
  }

  
  /**
   * Keeps only the element part of each target, in the same order.
   */
  protected List<ID> toIDs(List<String> targets) {
    List<ID> ids = new ArrayList<>();
    for (String t : targets) {
      ids.add(new ID(TargetResolver.getElementPart(t)));
    }
    return ids;
  }
  
  protected ID toID(String target) {
    return new ID(TargetResolver.getElementPart(target));
  }
  
}
