/*
 * Copies a single model node with a visitor. Its first typed visit clones the node through the
 * node's own factory and passes the clone, not the original, to the inherited traversal. The
 * static copy method drives one run: it clears m_Copy, routes the node by interface through an
 * accept overload, reads the clone back and clears m_Copy again. The three broad overloads and the
 * value overload only route a node to its typed accept. Each typed accept clones only while m_Copy
 * is still null, so nodes reached later in the same run go straight to the superclass.
 */
package com.ps.consul.eclipse.core.model.visitor;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.Visitor;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;

/**
 * An instance keeps per-run state in m_Copy, so it can serve only one traversal at a time.
 */
public class Copier extends Visitor
{
// copy of the first visited node; the traversal then continues on this copy
protected IPVIdentifiable    m_Copy = null;

/**
 * This is the shared instance used by copy; it is created on first need and reused by every later
 * call.
 */
private static Copier    m_Default = null;

/**
 * This is private and called only from the synchronized copy method, so that lock covers the lazy
 * null check and at most one instance is ever created.
 */
private static Copier getDefault()
{
	if ( m_Default == null )
		m_Default = new Copier();
		
	return m_Default;
}

/**
 * This is synchronized on the class because every call shares one Copier and its m_Copy. It
 * returns null when from matches none of the routed interfaces, a null argument included, because
 * no typed accept then sets m_Copy. Example: an Element fails the model, rest set and restriction
 * checks in accept(IPVIdentifiable), reaches accept(IPVElement), and that method stores
 * newElement(from) and visits the clone.
 */
public static synchronized IPVIdentifiable copy( IPVIdentifiable from )
{
	Copier copier = getDefault();
	
	// This must be null before accept so that the first typed visit makes the clone; a leftover
	// value would skip cloning and return the earlier copy.
	copier.m_Copy = null;
	
	// The int result is discarded; the outcome of the run is carried only by m_Copy.
	copier.accept(from);
	
	IPVIdentifiable tmp = copier.getCopy();
	
	// Clearing afterwards stops the shared instance from holding on to the returned copy between
	// calls.
	copier.m_Copy = null;
	
	return tmp;
}

public IPVIdentifiable getCopy()
{
	return m_Copy;
}

/**
 * The order of the instanceof checks decides the target when a node implements several of these
 * interfaces: the first match wins, from IPVModel down to IPVDesc. A node that matches none
 * returns 0 and leaves m_Copy untouched.
 */
public int accept( IPVIdentifiable obj )
{
	int go = 0;
		
	if ( go != 1 ) {
		if ( obj instanceof IPVModel ) {
			go = accept((IPVModel)obj);
		}
		else if ( obj instanceof IPVRestSet ) {
			go = accept((IPVRestSet)obj);
		}
		else if ( obj instanceof IPVRestriction ) {
			go = accept((IPVRestriction)obj);
		}
		else if ( obj instanceof IPVElement ) {
			go = accept((IPVElement)obj);
		}
		else if ( obj instanceof IPVVName ) {
			go = accept((IPVVName)obj);
		}
		else if ( obj instanceof IPVRelations ) {
			go = accept((IPVRelations)obj);
		}
		else if ( obj instanceof IPVRelation ) {
			go = accept((IPVRelation)obj);
		}
		else if ( obj instanceof IPVTarget ) {
			go = accept((IPVTarget)obj);
		}
		else if ( obj instanceof IPVProperty ) {
			go = accept((IPVProperty)obj);
		}
		else if ( obj instanceof IPVConstant ) {
			go = accept((IPVConstant)obj);
		}
		else if ( obj instanceof IPVCalculate ) {
			go = accept((IPVCalculate)obj);
		}
		else if ( obj instanceof IPVScript ) {
			go = accept((IPVScript)obj);
		}
		else if ( obj instanceof IPVDesc ) {
			go = accept((IPVDesc)obj);
		}
	}
	
	return go;
}
/**
 * This routes the same way as the IPVIdentifiable overload, for callers that hold an
 * IPVRestrictable reference.
 */
public int accept( IPVRestrictable obj )
{
	int go = 0;
		
	if ( go != 1 ) {
		if ( obj instanceof IPVModel ) {
			go = accept((IPVModel)obj);
		}
		else if ( obj instanceof IPVRestSet ) {
			go = accept((IPVRestSet)obj);
		}
		else if ( obj instanceof IPVRestriction ) {
			go = accept((IPVRestriction)obj);
		}
		else if ( obj instanceof IPVElement ) {
			go = accept((IPVElement)obj);
		}
		else if ( obj instanceof IPVVName ) {
			go = accept((IPVVName)obj);
		}
		else if ( obj instanceof IPVRelations ) {
			go = accept((IPVRelations)obj);
		}
		else if ( obj instanceof IPVRelation ) {
			go = accept((IPVRelation)obj);
		}
		else if ( obj instanceof IPVTarget ) {
			go = accept((IPVTarget)obj);
		}
		else if ( obj instanceof IPVProperty ) {
			go = accept((IPVProperty)obj);
		}
		else if ( obj instanceof IPVConstant ) {
			go = accept((IPVConstant)obj);
		}
		else if ( obj instanceof IPVCalculate ) {
			go = accept((IPVCalculate)obj);
		}
		else if ( obj instanceof IPVScript ) {
			go = accept((IPVScript)obj);
		}
		else if ( obj instanceof IPVDesc ) {
			go = accept((IPVDesc)obj);
		}
	}

	return go;
}
/**
 * This routes the same way as the IPVIdentifiable overload, for callers that hold an IPVNameable
 * reference.
 */
public int accept( IPVNameable obj )
{
	int go = 0;
		
	if ( go != 1 ) {
		if ( obj instanceof IPVModel ) {
			go = accept((IPVModel)obj);
		}
		else if ( obj instanceof IPVRestSet ) {
			go = accept((IPVRestSet)obj);
		}
		else if ( obj instanceof IPVRestriction ) {
			go = accept((IPVRestriction)obj);
		}
		else if ( obj instanceof IPVElement ) {
			go = accept((IPVElement)obj);
		}
		else if ( obj instanceof IPVVName ) {
			go = accept((IPVVName)obj);
		}
		else if ( obj instanceof IPVRelations ) {
			go = accept((IPVRelations)obj);
		}
		else if ( obj instanceof IPVRelation ) {
			go = accept((IPVRelation)obj);
		}
		else if ( obj instanceof IPVTarget ) {
			go = accept((IPVTarget)obj);
		}
		else if ( obj instanceof IPVProperty ) {
			go = accept((IPVProperty)obj);
		}
		else if ( obj instanceof IPVConstant ) {
			go = accept((IPVConstant)obj);
		}
		else if ( obj instanceof IPVCalculate ) {
			go = accept((IPVCalculate)obj);
		}
		else if ( obj instanceof IPVScript ) {
			go = accept((IPVScript)obj);
		}
		else if ( obj instanceof IPVDesc ) {
			go = accept((IPVDesc)obj);
		}
	}

	return go;
}

@Override
public int accept( IPVModel consulmodel )
{
	// The cast requires the first visited node to be a ConsulModel; any other IPVModel
	// implementation throws ClassCastException here. Later nodes skip this block and are never
	// cast.
	if ( m_Copy == null ) {
		m_Copy = ((ConsulModel)consulmodel).getFactory().newConsulModel((ConsulModel)consulmodel);
		// Rebinding the parameter means the inherited traversal receives the clone instead of the
		// node that was passed in.
		consulmodel = (IPVModel)m_Copy;
	}
	
	// Once m_Copy is set, this is the only work done for the node.
	int go = super.accept(consulmodel);
	
	return go;
}
@Override
public int accept( IPVRestSet restset )
{
	if ( m_Copy == null ) {
		m_Copy = ((RestSet)restset).getFactory().newRestSet((RestSet)restset);
		restset = (IPVRestSet)m_Copy;
	}
	
	int go = super.accept(restset);
	
	return go;
}
@Override
public int accept( IPVRestriction restriction )
{
	if ( m_Copy == null ) {
		m_Copy = ((Restriction)restriction).getFactory().newRestriction((Restriction)restriction);
		restriction = (IPVRestriction)m_Copy;
	}
	
	int go = super.accept(restriction);
	
	return go;
}
@Override
public int accept( IPVElement element )
{
	if ( m_Copy == null ) {
		m_Copy = ((Element)element).getFactory().newElement((Element)element);
		element = (IPVElement)m_Copy;
	}
	
	int go = super.accept(element);
	
	return go;
}
@Override
public int accept( IPVVName vname )
{
	if ( m_Copy == null ) {
		m_Copy = ((VName)vname).getFactory().newVName((VName)vname);
		vname = (IPVVName)m_Copy;
	}
	
	int go = super.accept(vname);
	
	return go;
}
@Override
public int accept( IPVRelations relations )
{
	if ( m_Copy == null ) {
		m_Copy = ((Relations)relations).getFactory().newRelations((Relations)relations);
		relations = (IPVRelations)m_Copy;
	}
	
	int go = super.accept(relations);
	
	return go;
}
@Override
public int accept( IPVRelation relation )
{
	if ( m_Copy == null ) {
		m_Copy = ((Relation)relation).getFactory().newRelation((Relation)relation);
		relation = (IPVRelation)m_Copy;
	}
	
	int go = super.accept(relation);
	
	return go;
}
@Override
public int accept( IPVTarget target )
{
	if ( m_Copy == null ) {
		m_Copy = ((Target)target).getFactory().newTarget((Target)target);
		target = (IPVTarget)m_Copy;
	}
	
	int go = super.accept(target);
	
	return go;
}
@Override
public int accept( IPVProperty property )
{
	if ( m_Copy == null ) {
		m_Copy = ((Property)property).getFactory().newProperty((Property)property);
		property = (IPVProperty)m_Copy;
	}
	
	int go = super.accept(property);
	
	return go;
}
@Override
public int accept( IPVValue value )
{
	int go = 0;
		
	if ( go != 1 ) {
		// Only Constant and Calculate values are recognised; any other IPVValue returns 0 without
		// being cloned or visited.
		if ( value instanceof IPVConstant ) {
			// This goes to the overridden typed accept, so a value visited first is cloned there
			// like any other node.
			go = accept((IPVConstant)value);
		}
		else if ( value instanceof IPVCalculate ) {
			go = accept((IPVCalculate)value);
		}
	}
	
	return go;
}
@Override
public int accept( IPVConstant constant )
{
	if ( m_Copy == null ) {
		m_Copy = ((Constant)constant).getFactory().newConstant((Constant)constant);
		constant = (IPVConstant)m_Copy;
	}
	
	int go = super.accept(constant);
	
	return go;
}
@Override
public int accept( IPVCalculate calculate )
{
	if ( m_Copy == null ) {
		m_Copy = ((Calculate)calculate).getFactory().newCalculate((Calculate)calculate);
		calculate = (IPVCalculate)m_Copy;
	}
	
	int go = super.accept(calculate);
	
	return go;
}
@Override
public int accept( IPVScript script )
{
	if ( m_Copy == null ) {
		m_Copy = ((Script)script).getFactory().newScript((Script)script);
		script = (IPVScript)m_Copy;
	}
	
	int go = super.accept(script);
	
	return go;
}
@Override
public int accept( IPVDesc desc )
{
	if ( m_Copy == null ) {
		// As in every typed visit, the factory is taken from the source node itself, and the
		// source is passed to it to build the clone.
		m_Copy = ((Desc)desc).getFactory().newDesc((Desc)desc);
		desc = (IPVDesc)m_Copy;
	}
	
	int go = super.accept(desc);
	
	return go;
}
}
