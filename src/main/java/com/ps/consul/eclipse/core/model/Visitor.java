/*
 * Walks a model tree depth first, calling a show hook on each node before any of its children and
 * in the fixed order of its child lists. Subclasses override the show methods they need and may
 * set m_Ready from any of them. Each container accept pushes itself on m_ParentStack only around
 * its child loops, so during show the stack holds the ancestors of the node but not the node
 * itself. The value each accept returns is the show result of that node alone; a parent ignores
 * what its children return, so skipping one child's subtree never skips its siblings.
 */
package com.ps.consul.eclipse.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Abstract model visitor. accept(x) calls show(x); when show returns 0 and the traversal is not
 * ready, x is pushed on the parent stack, its children are accepted and x is popped again. A
 * non-zero show result skips the children of that node, m_Ready stops the whole traversal.
 * Children are visited on a snapshot of each list, so show may change the lists of the node.
 * The model visits its properties, descriptions, restriction sets and its flat element list; an
 * element visits properties, visible names, descriptions and relations (no child elements, see
 * TreeVisitor).
 */
public abstract class Visitor {

	/** True stops the whole traversal. */
	protected boolean m_Ready = false;

	/** The parents of the node currently visited, innermost on top. */
	protected Stack<IPVIdentifiable> m_ParentStack = new Stack<IPVIdentifiable>();

	/**
	 * Dispatches on the runtime type of obj.
	 */
	public int accept(IPVIdentifiable obj) {
		// The first matching interface wins, so an object that implements several of these
		// interfaces is visited only as the earliest one in this chain; an object matching none is
		// not shown and gives 0.
		int go = 0;
		if (obj instanceof IPVModel) {
			go = accept((IPVModel) obj);
		}
		else if (obj instanceof IPVRestSet) {
			go = accept((IPVRestSet) obj);
		}
		else if (obj instanceof IPVRestriction) {
			go = accept((IPVRestriction) obj);
		}
		else if (obj instanceof IPVElement) {
			go = accept((IPVElement) obj);
		}
		else if (obj instanceof IPVVName) {
			go = accept((IPVVName) obj);
		}
		else if (obj instanceof IPVRelations) {
			go = accept((IPVRelations) obj);
		}
		else if (obj instanceof IPVRelation) {
			go = accept((IPVRelation) obj);
		}
		else if (obj instanceof IPVTarget) {
			go = accept((IPVTarget) obj);
		}
		else if (obj instanceof IPVProperty) {
			go = accept((IPVProperty) obj);
		}
		else if (obj instanceof IPVConstant) {
			go = accept((IPVConstant) obj);
		}
		else if (obj instanceof IPVCalculate) {
			go = accept((IPVCalculate) obj);
		}
		else if (obj instanceof IPVScript) {
			go = accept((IPVScript) obj);
		}
		else if (obj instanceof IPVDesc) {
			go = accept((IPVDesc) obj);
		}
		return go;
	}

	/**
	 * Dispatches on the runtime type of obj.
	 */
	public int accept(IPVRestrictable obj) {
		// The cast only widens the static type so that the IPVIdentifiable dispatcher picks the
		// concrete accept.
		return accept((IPVIdentifiable) obj);
	}

	/**
	 * A value is either a constant or a calculation.
	 */
	public int accept(IPVValue value) {
		// A value of any other type is not shown and gives 0.
		int go = 0;
		if (value instanceof IPVConstant) {
			go = accept((IPVConstant) value);
		}
		else if (value instanceof IPVCalculate) {
			go = accept((IPVCalculate) value);
		}
		return go;
	}

	public int accept(IPVModel consulmodel) {
		// show runs before the push, so when a model is shown the parent stack is still as the
		// caller left it.
		int go = show(consulmodel);
		// If show sets m_Ready itself, nothing is pushed and no child is visited.
		if (!m_Ready && go == 0) {
			m_ParentStack.push(consulmodel);
			for (IPVProperty child : snapshot(consulmodel.getPropertyList())) {
				// m_Ready is checked before each child, so a show deep in a subtree that sets it
				// stops the rest of this list and, through the same check in every enclosing loop,
				// all later lists too.
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVDesc child : snapshot(consulmodel.getDescList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVRestSet child : snapshot(consulmodel.getRestSetList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVElement child : snapshot(consulmodel.getElementList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			// The pop sits after the loops, not inside them, so it also runs when m_Ready broke a
			// loop and the stack stays balanced for the caller.
			m_ParentStack.pop();
		}
		return go;
	}

	public int accept(IPVRestSet restset) {
		int go = show(restset);
		if (!m_Ready && go == 0) {
			m_ParentStack.push(restset);
			for (IPVRestriction child : snapshot(restset.getRestrictionList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			m_ParentStack.pop();
		}
		return go;
	}

	public int accept(IPVRestriction restriction) {
		int go = show(restriction);
		if (!m_Ready && go == 0) {
			m_ParentStack.push(restriction);
			for (IPVScript child : snapshot(restriction.getScriptList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVProperty child : snapshot(restriction.getPropertyList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVDesc child : snapshot(restriction.getDescList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			m_ParentStack.pop();
		}
		return go;
	}

	public int accept(IPVElement element) {
		// Worked case: when a model M holds element E, which holds property P, show(E) sees the
		// stack [M] and show(P) sees [M, E] with E on top.
		int go = show(element);
		if (!m_Ready && go == 0) {
			m_ParentStack.push(element);
			for (IPVProperty child : snapshot(element.getPropertyList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVVName child : snapshot(element.getVNameList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVDesc child : snapshot(element.getDescList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVRelations child : snapshot(element.getRelationsList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			m_ParentStack.pop();
		}
		return go;
	}

	/**
	 * Visible names, targets, constants, scripts and descriptions are leaves: their show result is
	 * returned but nothing is pushed, so a non-zero result has no children to skip.
	 */
	public int accept(IPVVName vname) {
		int go = show(vname);
		return go;
	}

	public int accept(IPVRelations relations) {
		int go = show(relations);
		if (!m_Ready && go == 0) {
			m_ParentStack.push(relations);
			for (IPVRelation child : snapshot(relations.getRelationList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			m_ParentStack.pop();
		}
		return go;
	}

	public int accept(IPVRelation relation) {
		int go = show(relation);
		if (!m_Ready && go == 0) {
			m_ParentStack.push(relation);
			for (IPVTarget child : snapshot(relation.getTargetList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVProperty child : snapshot(relation.getPropertyList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVDesc child : snapshot(relation.getDescList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			m_ParentStack.pop();
		}
		return go;
	}

	public int accept(IPVTarget target) {
		int go = show(target);
		return go;
	}

	public int accept(IPVProperty property) {
		int go = show(property);
		if (!m_Ready && go == 0) {
			m_ParentStack.push(property);
			// Values go through accept(IPVValue), so a value that is neither a constant nor a
			// calculation is skipped without a show call.
			for (IPVValue child : snapshot(property.getValueList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVDesc child : snapshot(property.getDescList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			m_ParentStack.pop();
		}
		return go;
	}

	public int accept(IPVConstant constant) {
		int go = show(constant);
		return go;
	}

	public int accept(IPVCalculate calculate) {
		int go = show(calculate);
		if (!m_Ready && go == 0) {
			m_ParentStack.push(calculate);
			for (IPVScript child : snapshot(calculate.getScriptList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			for (IPVDesc child : snapshot(calculate.getDescList())) {
				if (m_Ready) {
					break;
				}
				accept(child);
			}
			m_ParentStack.pop();
		}
		return go;
	}

	public int accept(IPVScript script) {
		int go = show(script);
		return go;
	}

	public int accept(IPVDesc desc) {
		int go = show(desc);
		return go;
	}

	/**
	 * Returns 0 to visit the children of consulmodel, 1 to skip them.
	 */
	protected int show(IPVModel consulmodel) {
		// Every show default returns 0, so a visitor that overrides nothing walks the whole tree.
		return 0;
	}

	protected int show(IPVRestSet restset) {
		return 0;
	}

	protected int show(IPVRestriction restriction) {
		return 0;
	}

	protected int show(IPVElement element) {
		return 0;
	}

	protected int show(IPVVName vname) {
		return 0;
	}

	protected int show(IPVRelations relations) {
		return 0;
	}

	protected int show(IPVRelation relation) {
		return 0;
	}

	protected int show(IPVTarget target) {
		return 0;
	}

	protected int show(IPVProperty property) {
		return 0;
	}

	protected int show(IPVConstant constant) {
		return 0;
	}

	protected int show(IPVCalculate calculate) {
		return 0;
	}

	protected int show(IPVScript script) {
		return 0;
	}

	protected int show(IPVDesc desc) {
		return 0;
	}

	/**
	 * A null child list counts as empty, and the copy fixes the list as it was when the loop
	 * began, so elements added or removed during the visit are not seen by that loop.
	 */
	private static <T> List<T> snapshot(List<T> list) {
		return (list != null) ? new ArrayList<T>(list) : new ArrayList<T>();
	}
}
