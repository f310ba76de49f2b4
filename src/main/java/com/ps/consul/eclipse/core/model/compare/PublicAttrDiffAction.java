/*
 * Attribute diff action whose doit forwards to the public runit hook with the target first and the
 * source second; the body of runit shown here does nothing, so any effect comes from an override.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;

import org.eclipse.core.runtime.CoreException;

public class PublicAttrDiffAction extends AttrDiffAction
{
	public PublicAttrDiffAction(String desc, IPVIdentifiable left, IPVIdentifiable right)
	{
		super(desc,left,right);
	}
	
	public PublicAttrDiffAction(String desc, String leftvalue, String rightvalue, IPVIdentifiable left, IPVIdentifiable right, String attrname)
	{
		super(desc,leftvalue,rightvalue,left,right,attrname);
	}

	@Override
	void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException
	{
		runit(op,to,from);
	}
	
	public void runit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException
	{
		
	}
}
