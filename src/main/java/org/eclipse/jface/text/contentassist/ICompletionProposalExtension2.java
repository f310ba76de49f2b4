package org.eclipse.jface.text.contentassist;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

/**
 * Proposal that applies itself to a viewer and tracks selection and validity while typing.
 */
public interface ICompletionProposalExtension2
{

   void apply(ITextViewer viewer, char trigger, int stateMask, int offset);

   void selected(ITextViewer viewer, boolean smartToggle);

   void unselected(ITextViewer viewer);

   boolean validate(IDocument document, int offset, DocumentEvent event);
}
