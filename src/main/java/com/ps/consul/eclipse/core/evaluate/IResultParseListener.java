package com.ps.consul.eclipse.core.evaluate;

/**
 * Is told once a variant result has been parsed completely.
 */
public interface IResultParseListener
{
	public void finishedParse(IVariantResult result);
}
