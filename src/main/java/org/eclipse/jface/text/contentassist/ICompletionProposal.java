/*
 * Declares a completion proposal that applies itself to a document and supplies its selection,
 * display text, extra info and image.
 */
package org.eclipse.jface.text.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public interface ICompletionProposal
{

   void apply(IDocument document);

   Point getSelection(IDocument doc);

   public String getAdditionalProposalInfo();

   public String getDisplayString();

   public Image getImage();
}
