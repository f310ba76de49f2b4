/*
 * Declares a processor that computes completion proposals at a viewer offset and reports its
 * auto-activation characters and error message.
 */
package org.eclipse.jface.text.contentassist;

import org.eclipse.jface.text.ITextViewer;

public interface IContentAssistProcessor
{

   ICompletionProposal[] computeCompletionProposals(ITextViewer textViewer, int offset);

   char[] getCompletionProposalAutoActivationCharacters();

   char[] getContextInformationAutoActivationCharacters();

   String getErrorMessage();
}
