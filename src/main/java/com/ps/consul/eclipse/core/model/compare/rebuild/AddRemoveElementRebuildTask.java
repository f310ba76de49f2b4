/*
 * Rebuilds the element add and remove actions in a diff tree so they can be merged in a consistent
 * order. A first pass over the action list replaces each such action with a proxy that wraps a
 * ListDiffAction. That ListDiffAction either adds the element under its parent after the right
 * sibling, or removes it. A collector pass then maps each added or removed element's ID to its
 * action. A linker pass uses that map to make each child action depend on its parent's action.
 */
package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.attributeprovider.VariationTypeProvider;
import com.ps.consul.eclipse.core.model.compare.DiffActionContainer;
import com.ps.consul.eclipse.core.model.compare.DiffActionProxy;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;
import com.ps.consul.eclipse.core.model.compare.ListDiffAction;
import com.ps.consul.eclipse.core.model.compare.ModelMergeOperation;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public class AddRemoveElementRebuildTask extends DiffActionVisitor implements IDiffRebuildTask
{
	private VariationTypeProvider m_VarTypeProv=new VariationTypeProvider();
	
	/**
	 * Filled by AddRemCollector and read by AddRemLinker, keyed by the ID of the added or removed
	 * element.
	 */
	private Map<ID, IDiffAction> m_AddRemActions=new HashMap<ID, IDiffAction>();
	
	private class AddRemCollector extends DiffActionVisitor
	{
		@Override
		protected boolean show(IDiffAction action)
		{
			// Descriptions are compared with ==, so only actions that carry these exact constant
			// instances match.
			if (action.getDescription()==DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_REMOVED ||
				action.getDescription()==DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_ADDED)
			{
				IPVIdentifiable item=(IPVIdentifiable)getValue(action);
				if (item!=null)
				{
					m_AddRemActions.put(item.getID(),action);
				}
			}
			
			return action.getDescription().startsWith("CONSULMODEL");
		}
		
	}
	
	private class AddRemLinker extends DiffActionVisitor
	{
		@Override
		protected boolean show(IDiffAction action)
		{
			String desc=action.getDescription();
			if (desc==DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_REMOVED ||
				desc==DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_ADDED)
			{
				IPVElement item=(IPVElement)getValue(action);
				// Only children whose parent is itself added or removed in this diff are linked;
				// other elements keep their place.
				if (item!=null && m_AddRemActions.containsKey(item.getParentID()))
				{

					IDiffAction pre=m_AddRemActions.get(item.getParentID());
					// If the parent's action is a proxy, this child is moved from its container
					// into that proxy, and the dependency then points at the action the proxy
					// wraps.
					if (pre instanceof DiffActionProxy)
					{
						((DiffActionContainer)action.getParent()).remove(action);
						((DiffActionProxy)pre).add(action);
						pre=((DiffActionProxy)pre).getOriginalAction();
					}
					
					// A non-null left value means the element exists on the left, so the parent's
					// action is required before merging toward the right; otherwise the
					// requirement applies toward the left.
					if(action.getLeftValue()!=null)
						action.addPreDiffAction(pre,IDiffAction.DIRECTION_TO_RIGHT);
					else
						action.addPreDiffAction(pre,IDiffAction.DIRECTION_TO_LEFT);
				}
			}
			return action.getDescription().startsWith("CONSULMODEL");
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask#perform(java.util.List)
	 */
	public void perform(List<IDiffAction> actions)
	{
		// The order is required: this visitor's own show replaces the actions first, then the
		// collector fills the map, and the linker can only link once that map is complete.
		accept(actions);
		doChanges();
		
		AddRemCollector coll=new AddRemCollector();
		coll.accept(actions);
		
		AddRemLinker linker=new AddRemLinker();
		linker.accept(actions);
	}

	@Override
	public boolean show(IDiffAction action)
	{
		String desc=action.getDescription();
		if (desc==DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_REMOVED 
			|| desc==DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_ADDED)
		{

			IDiffAction proxy=new ListDiffAction( 
					action.getDescription(), 
					(IPVIdentifiable)action.getLeftValue(), 
					(IPVIdentifiable)action.getRightValue(), 
					action.getLeftObject(), 
					action.getRightObject())
						{
							
							
							@Override
							protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable leftobj, IPVIdentifiable rightobj) throws CoreException	
							{
								// A non-null right value means the element exists only on the
								// right, so merging adds it; otherwise it exists only on the left
								// and is removed.
								if (right!=null)
								{
									if (((IPVElement)right).hasParent())
									{
										// The copy is built with the left model's factory and is
										// inserted under the parent instance that the operation
										// knows. If that parent is absent, a CoreException of type
										// MISSING_ELEMENT is thrown.
										IPVElement toadd=((ConsulModel)leftobj).getFactory().newElement((IPVElement)right);
										String type=m_VarTypeProv.getValue(right);
										IPVElement parent=op.getElementInstance(((IPVElement)right).getParentID());
										if (parent==null)
											throw CoreManager.makeCoreException(IServerErrorTypes.MISSING_ELEMENT, "Parent Element missing");
										IPVElement prev=getPrevElements(op,(IPVModel)rightobj,(IPVElement)right,type);
										op.addElement(toadd, parent, type, prev);
									}
									else
										op.addElement((IPVElement)right);
								}
								else
								{
									// A fresh copy replaces the stored value before the left
									// element is removed, so the action keeps an element object
									// after removal.
									IPVElement newValue=((Element)left).getFactory().newElement((IPVElement)left);
									replaceValue(left,newValue);
									op.remElement((IPVElement)left);
								}
							}
				};
				
				// Slave actions are carried over to the new action before it replaces the old one,
				// wrapped in a proxy.
				for(IDiffAction slave : action.getSlaveDiffActions())
					proxy.addSlaveDiffAction(slave);
				
				replace(action,new DiffActionProxy(proxy));
		}
		return desc.startsWith("CONSULMODEL");
	}
	

	// returns the nearest existing sibling before e, or null if e is not among the parent's children
	private IPVElement getPrevElements(ModelMergeOperation op, IPVModel model, IPVElement e,  String type)
	{
		IPVElement prev=null;
		IPVElement parent=model.getElementWithID(e.getParentID());
		if (parent!=null)
		{
			// The parent's ps:children targets of the same variation type are walked in order.
			// Example: with children A, B, C and e = C, where B is not in the operation but A is,
			// the result is A.
			List<IPVTarget> targets=ModelLogic.getRelationTargets(parent, "ps:children", type);
			for(IPVTarget tar:targets)
			{
				String cur=TargetResolver.getElementPart(tar.getContent());
				if (cur.equals(e.getID().toString()))
					return prev;
				else
				{
					IPVElement tmp=op.getElementInstance(new ID(cur));
					if (tmp!=null)
						prev=tmp;
				}
			}
		}
		return null;
	}

	



	
}
