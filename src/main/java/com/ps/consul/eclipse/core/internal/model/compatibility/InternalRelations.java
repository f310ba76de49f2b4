package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;

/**
 * List of the relations of one class of an element: the refresh hook and the mutators of its
 * relations.
 */
public abstract class InternalRelations extends BaseIdentifiable implements IPVRelations
{
	/**
	 * Hook called when a relation is replaced (old by item); null item means old was removed.
	 * Does nothing here.
	 */
	public void refreshRelation(IPVRelation item, IPVRelation old)
	{
		// do nothing
	}

	/**
	 * Returns the previous class.
	 */
	public abstract String setKlass(String value);

	public abstract IPVRelation addRelation(IPVRelation item);

	public abstract IPVRelation addRelation(IPVRelation item, IPVRelation prev);

	public abstract void moveRelation(IPVRelation item, IPVRelation prev);

	public abstract void moveupRelation(IPVRelation item);

	public abstract IPVRelation remRelation(IPVRelation item);
}
