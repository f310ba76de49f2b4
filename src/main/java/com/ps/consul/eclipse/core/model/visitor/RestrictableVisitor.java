/*
 * Funnels each typed show override into the single show(IPVRestrictable) method, so a subclass can
 * treat all eleven node kinds alike by overriding that one method. Each typed override only casts
 * its argument and delegates.
 */
package com.ps.consul.eclipse.core.model.visitor;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.TreeVisitor;

public class RestrictableVisitor extends TreeVisitor
{
	// all typed show methods end up here
	protected int show( IPVRestrictable it )
	{
		// This returns 0 for every node unless a subclass overrides it; the typed methods pass the
		// value back unchanged.
		int go = 0;
			
		return go;
	}

	@Override
	protected int show( IPVCalculate it )
	{
		// The cast picks the IPVRestrictable overload at compile time; without it the call would
		// resolve to this same method and recurse forever.
		return show((IPVRestrictable)it);
	}

	@Override
	protected int show( IPVConstant it )
	{
		return show((IPVRestrictable)it);
	}

	@Override
	protected int show( IPVDesc it )
	{
		return show((IPVRestrictable)it);
	}

	@Override
	protected int show( IPVElement it )
	{
		return show((IPVRestrictable)it);
	}

	@Override
	protected int show( IPVProperty it )
	{
		return show((IPVRestrictable)it);
	}

	@Override
	protected int show( IPVRelation it )
	{
		return show((IPVRestrictable)it);
	}

	@Override
	protected int show( IPVRestriction it )
	{
		return show((IPVRestrictable)it);
	}

	@Override
	protected int show( IPVRestSet it )
	{
		return show((IPVRestrictable)it);
	}

	@Override
	protected int show( IPVScript it )
	{
		return show((IPVRestrictable)it);
	}

	@Override
	protected int show( IPVTarget it )
	{
		return show((IPVRestrictable)it);
	}

	@Override
	protected int show( IPVVName it )
	{
		return show((IPVRestrictable)it);
	}

}
