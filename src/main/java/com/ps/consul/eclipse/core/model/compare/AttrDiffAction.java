/*
 * Base for diff actions that copy one named attribute between two matching model objects. It holds
 * both objects, the two compared values and the attribute name. perform orders the two objects by
 * the merge operation's model, hands them to the subclass's doit, then runs slave actions and
 * registers itself as a listener on the operation. setAttribute and getAttribute reach the
 * attribute by reflection, building setter and getter names from the stored name.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.xml.ID;

import java.lang.reflect.Method;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;

public abstract class AttrDiffAction extends BaseDiffAction implements IDiffAction {

	protected IPVIdentifiable m_LeftObject;
	protected IPVIdentifiable m_RightObject;
	protected Object m_LeftValue;
	protected Object m_RightValue;
	
	String m_AttrName;

	public AttrDiffAction(String desc, IPVIdentifiable left , IPVIdentifiable right) {
		super(desc);
		m_LeftObject= left;
		m_RightObject= right;
	}
	public AttrDiffAction(String desc, String leftvalue, String rightvalue, IPVIdentifiable left , IPVIdentifiable right, String attrname) {
		super(desc);
		m_LeftObject= left;
		m_RightObject= right;
		m_LeftValue= leftvalue;
		m_RightValue=rightvalue;
		m_AttrName= attrname;
	}
	public AttrDiffAction(String desc, ID leftvalue, ID rightvalue, IPVIdentifiable left , IPVIdentifiable right, String attrname) {
		super(desc);
		m_LeftObject= left;
		m_RightObject= right;
		m_LeftValue= leftvalue;
		m_RightValue=rightvalue;
		m_AttrName= attrname;
	}
	public AttrDiffAction(String desc, boolean leftvalue, boolean rightvalue, IPVIdentifiable left , IPVIdentifiable right, String attrname) {
		super(desc);
		m_LeftObject= left;
		m_RightObject= right;
		m_LeftValue= leftvalue;
		m_RightValue=rightvalue;
		m_AttrName= attrname;
	}
	

	public String getAttributeName() {
		return m_AttrName;
	}
	
	public IPVIdentifiable getLeftObject() {
		return m_LeftObject;
	}

	public IPVIdentifiable getRightObject() {
		return m_RightObject;
	}

	public Object getLeftValue() {
		return m_LeftValue;
	}

	public Object getRightValue() {
		return m_RightValue;
	}

	public void perform(ModelMergeOperation op) throws CoreException {
		// Registering as a listener below makes isPerformed(op) true for the rest of this
		// operation. A second call in the same operation therefore does nothing, even before
		// performFinished sets the flag.
		if( !isPerformed(op) ) {
			// isLeftDirection is true when the left object sits in the operation's model or the
			// right object does not; otherwise the pair is swapped before doit.
			if( isLeftDirection(op, m_LeftObject, m_RightObject) ) {
				doit(op, m_LeftObject, m_RightObject);
			}
			else {
				doit(op, m_RightObject, m_LeftObject);
			}
			
			performSlaveActions(op);
			op.addModelOperationListener(this);
		}		
	}
	
	abstract void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right) throws CoreException;
	

	public void setAttribute(IPVIdentifiable object, String value) throws CoreException {
		try {
			// For attribute name Description this looks up a public setDescription(String) on the
			// runtime class; getMethod finds public methods only.
			Method m= object.getClass().getMethod("set" + m_AttrName, String.class);
			m.invoke(object, value);
		}
		catch (Exception e) {
			// Any lookup, access or invocation failure, including an exception thrown by the
			// setter itself, becomes an INVALID_ARGUMENT CoreException naming the attribute.
			String msg= MessageFormat.format(Messages.AttrDiffAction_1, m_AttrName, e.getMessage());
			throw CoreManager.makeCoreException(ICoreErrorTypes.INVALID_ARGUMENT, msg);
		}
	}

	public String getAttribute(IPVIdentifiable object) throws CoreException {
		try {
			Method m= object.getClass().getMethod("get" + m_AttrName);
			return (String)m.invoke(object);
		}
		catch (Exception e) {
			String msg= MessageFormat.format(Messages.AttrDiffAction_1, m_AttrName, e.getMessage());
			throw CoreManager.makeCoreException(ICoreErrorTypes.INVALID_ARGUMENT, msg);
		}
	}

	
}
