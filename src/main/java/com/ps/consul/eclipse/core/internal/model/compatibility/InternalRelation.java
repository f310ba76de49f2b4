/*
 * Extends generated relations with a depot lookup of the restriction set, the klass of the
 * relation group that holds them, and description texts read through a new MimeDescContainer on
 * each call.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseRelation;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.jsMethod;

public abstract class InternalRelation extends BaseRelation implements
		IPVRelation {

	@jsMethod
	public IPVRestSet getRestrictionSet() {
		IPVRestSet restset = null;
		if (hasRestrictionID() && getDepot() != null) {
			restset = getDepot().getRestSetWithID(getRestrictionID());
		}
		return restset;
	}

	@jsMethod
	public String getKlass() {
		// The klass belongs to the containing relation group, so a relation without a container
		// reports an empty string; a container that is not an IPVRelations makes the cast throw
		// ClassCastException.
		return getParentContainer() != null ? ((IPVRelations) getParentContainer())
				.getKlass()
				: "";
	}

	@jsMethod
	public String getDesc(String mimetype) {
		return new MimeDescContainer(this.getDescList()).get(mimetype);
	}

	@jsMethod
	public String getDesc(String lang, String mimetype) {
		return new MimeDescContainer(this.getDescList()).get(lang, mimetype);
	}
	
	@jsMethod
	public String getText() {
		return new MimeDescContainer(this.getDescList()).getText();
	}

	@jsMethod
	public String getText(String lang) {
		return new MimeDescContainer(this.getDescList()).getText(lang);
	}

}
