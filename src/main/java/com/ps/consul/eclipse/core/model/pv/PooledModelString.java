package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.object.PooledString;

/**
 * Pools strings (e.g. script text) in the string pool of their model, or in the global pool when
 * the model has none.
 */
public class PooledModelString
{
	/**
	 * Returns the pooled instance of value; null stays null.
	 */
	public static String pool(IPVModel model, String value)
	{
		String res = value;
		if (value != null) {
			if (model instanceof ConsulModel) {
				res = ((ConsulModel) model).getStringPool().pool(value);
			} else {
				res = PooledString.pool(value);
			}
		}
		return res;
	}
}
