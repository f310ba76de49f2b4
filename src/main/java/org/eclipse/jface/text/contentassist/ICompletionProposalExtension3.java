package org.eclipse.jface.text.contentassist;

/**
 * Marker for proposals with extended information; it declares no members here.
 */
public interface ICompletionProposalExtension3
{

}
