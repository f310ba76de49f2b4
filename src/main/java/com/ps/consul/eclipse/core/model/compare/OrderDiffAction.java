/*
 * Defines a diff action for a difference in the order of items between a left and a right object.
 * It holds both objects and, optionally, the pairs of items whose positions differ. perform
 * applies the change once, in the direction the merge operation picks, then runs slave actions and
 * registers itself as a listener. Subclasses supply doit for the actual reordering.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public abstract class OrderDiffAction extends BaseDiffAction implements IDiffAction
{
	private IPVIdentifiable m_LeftObject;
	private IPVIdentifiable m_RightObject;
	private List<IPVIdentifiable> m_LeftList;
	private List<IPVIdentifiable> m_RightList;
	


	public OrderDiffAction(String desc, IPVIdentifiable left, IPVIdentifiable right)
	{
		super(desc);
		m_LeftObject=left;
		m_RightObject=right;
		// Collections.emptyList is immutable, so with this constructor getLeftList and
		// getRightList return empty lists that cannot be added to.
		m_LeftList=Collections.emptyList();
		m_RightList=Collections.emptyList();
	}
	
	public OrderDiffAction(String desc, IPVIdentifiable left, IPVIdentifiable right, List<? extends IPVIdentifiable> leftlist, List<? extends IPVIdentifiable> rightlist)
	{
		super(desc);
		m_LeftObject=left;
		m_RightObject=right;
		m_LeftList=new ArrayList<IPVIdentifiable>();
		m_RightList=new ArrayList<IPVIdentifiable>();
		Iterator<? extends IPVIdentifiable> ldx=leftlist.iterator();
		Iterator<? extends IPVIdentifiable> rdx=rightlist.iterator();
		// keep only the positions whose items differ between both lists
		while(ldx.hasNext() && rdx.hasNext())
		{
			IPVIdentifiable litem=ldx.next();
			IPVIdentifiable ritem=rdx.next();
			if (!litem.getID().equals(ritem.getID()))
			{
				m_LeftList.add(litem);
				m_RightList.add(ritem);
			}
		}
	}

	public IPVIdentifiable getLeftObject()
	{
		return m_LeftObject;
	}

	public Object getLeftValue() {
		return m_LeftObject;
	}

	public IPVIdentifiable getRightObject()
	{
		return m_RightObject;
	}

	public Object getRightValue() {
		return m_RightObject;
	}
	public List<? extends IPVIdentifiable> getLeftList()
	{
		return m_LeftList;
	}
	public List<? extends IPVIdentifiable> getRightList()
	{
		return m_RightList;
	}

	public void perform(ModelMergeOperation op) throws CoreException
	{
		if (!isPerformed(op))
		{
			// The first object passed to doit is the target: in the left direction the left object
			// receives the order from the right one.
			if (isLeftDirection(op, m_LeftObject, m_RightObject))
				doit(op,m_LeftObject,m_RightObject);
			else
				doit(op,m_RightObject,m_LeftObject);
			
			// Slave actions run after this action's own change, and the listener is added only on
			// the first perform.
			performSlaveActions(op);
			op.addModelOperationListener(this);
		}
	}
	
	protected abstract void doit(ModelMergeOperation op,IPVIdentifiable to,IPVIdentifiable from) throws CoreException;

}
