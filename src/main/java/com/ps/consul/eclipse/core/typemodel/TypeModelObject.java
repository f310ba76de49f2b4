package com.ps.consul.eclipse.core.typemodel;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.xml.NodeEx;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Node;

/**
 * Base class for the consul type model object.
 */
public class TypeModelObject extends Object
{
	final public static String TM_TYPE = "tm:type";
	final public static String TM_CLASS = "tm:class";
	final public static String TM_NAMESPACE = "tm:namespace";
	final public static String TM_PACKAGE = "tm:package";
	final public static String TM_ENUMERATION = "tm:enumeration";
	final public static String TM_LITERAL = "tm:literal";
	final public static String TM_PROPERTY = "tm:property";
	final public static String TM_GENERALIZATION = "tm:generalization";
	final public static String TM_ABSTRACT = "tm:abstract";
	final public static String TM_SHOWWIZARD = "tm:showwizard";
	
	final public static String TM_FIXED = "tm:fixed";
	final public static String TM_INVISIBLE = "tm:invisible";
	final public static String TM_EXTENDED = "tm:extended";
	final public static String TM_VISIBILITY = "tm:visibility";
	final public static String TM_READONLY = "tm:readonly";
	final public static String TM_INHERITABLE = "tm:inheritable";
	final public static String TM_LABEL = "tm:label";
	final public static String TM_DEFAULTVALUE = "tm:defaultvalue";
	final public static String TM_CONTAINER = "tm:container";
	final public static String TM_LIST = "ps:list";
	final public static String TM_SET = "ps:set";

	/**
	 * Checks whether a attribute with the given name is defined.
	 * @param node An XML Node
	 * @param name Name of the attribute
	 * @return true if the attribute is found; otherwise false.
	 */
	final protected boolean hasAttribute(Node node, String name)
	{
		// Prefixed forms are tried first (xmi, xsi, uml), then the bare name.
		if( NodeEx.hasAttribute(node, "xmi:"+name) 
				|| NodeEx.hasAttribute(node, "xsi:"+name) 
				|| NodeEx.hasAttribute(node, "uml:"+name) 
				|| NodeEx.hasAttribute(node, name))
		{
			return true;
		}
		return false;	
	}
	
	/**
	 * Checks whether a attribute with the given name is defined.
	 * @param node An XML Node
	 * @param name Name of the attribute
	 * @return true if the attribute is found; otherwise false.
	 */
	final protected boolean hasAttribute(NodeEx node, String name)
	{
		if( node.hasAttribute("xmi:"+name) 
				|| node.hasAttribute("xsi:"+name)
				|| node.hasAttribute("uml:"+name) 
				|| node.hasAttribute(name))
		{
			return true;
		}
		return false;	
	}
	/**
	 * Get the attribute value.
	 * @param node a XML Node
	 * @param name name of the attribute
	 * @return the attribute value
	 */
	final protected String getAttribute(Node node, String name)
	{
		// Same order as hasAttribute: when both "xmi:type" and "type" exist, the "xmi:type" value
		// is returned.
		if( NodeEx.hasAttribute(node, "xmi:" + name) )
			return NodeEx.getAttribute(node, "xmi:"+name);
		else if( NodeEx.hasAttribute(node, "xsi:"+name) )
			return NodeEx.getAttribute(node, "xsi:"+name);
		else if( NodeEx.hasAttribute(node, "uml:"+name) )
			return NodeEx.getAttribute(node, "uml:"+name);

		return NodeEx.getAttribute(node, name);
	}

	/**
	 * Get the attribute value.
	 * @param node a XML Node
	 * @param name name of the attribute
	 * @return the attribute value
	 */
	final protected String getAttribute(NodeEx node, String name)
	{
		return getAttribute(node.getNode(), name);
	}
	
	/**
	 * Throw a core exception with the given text.
	 * @param message the exception text
	 * @throws CoreException the CoreException with the message
	 */
	final protected void throwException(String message) throws CoreException
	{
		String	id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
		IStatus	status = new Status(IStatus.ERROR, id, 5121, message, null);
		// Never returns normally; code after a call runs only when the call was skipped.
		throw new CoreException(status);
	}

	/**
	 * Get the id part of a reference of an id and a href attribute value
	 * @param ref a complete reference value or just an id
	 * @return the ID part of the reference
	 */
	final protected String getId(String ref)
	{
		String id = ref;

		// The last '#' decides: "a#b#c" gives "c". Without '#' the reference is returned
		// unchanged.
		int pos = ref.lastIndexOf('#');
		if(pos != -1)
		{
			id = ref.substring(pos + 1);
		}
		return id;
	}

	protected String getRelationTarget(IPVElement e, String klass, String type)
	{
		String result = null;
		List<IPVRelation> gen = ModelLogic.getRelationsOfKlassWithType(e, klass, type);
		// Null when there is no matching relation or more than one, so an ambiguous reference
		// counts as missing.
		if(gen.size() == 1)
		{
			result = TargetResolver.getElementPart(gen.iterator().next().getFirstTarget().getContent());
		}
		return result;
	}

	protected boolean checkAttribute(IPVElement e, String name, String value)
	{
		boolean result = false;
		if(e.hasPropertyWithName(name))
		{
			IPVProperty p = e.getPropertyWithName(name);
			// Only the first constant is compared, and an absent property gives false.
			result = p.getFirstConstant().getValue().equals(value);
		}
		return result;
	}

	protected boolean checkVariationType(IPVElement e, String type)
	{
		// True only for an exact match of the variation type string.
		return ModelLogic.ELEMENT_VARIATION_TYPE_PROVIDER.getValue(e).equals(type);
	}
	
}
