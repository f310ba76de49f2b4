/*
 * Describable model object that answers each text and description lookup by wrapping its current
 * description list in a new MimeDescContainer per call. Subclasses supply that list and the parent
 * link.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.MimeDescContainer;
import com.ps.consul.eclipse.core.model.IPVDescriptable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;

public abstract class InternalDescriptable implements IPVDescriptable
{

	public InternalDescriptable(IPVDescriptable copy) {

	}

	protected abstract void setParentContainer(IPVIdentifiable parent);
	
	/**
	 * No container is kept between calls, so changes to the description list show up on the next
	 * lookup.
	 */
	public String getText() {
		return new MimeDescContainer(getDescList()).getText();
	}

	public String getText(String lang) {
		return new MimeDescContainer(getDescList()).getText(lang);
	}

	public String getDesc(String mimetype) {
		return new MimeDescContainer(getDescList()).get(mimetype);
	}

	public String getDesc(String lang, String mimetype) {
		return new MimeDescContainer(getDescList()).get(lang, mimetype);
	}

}
