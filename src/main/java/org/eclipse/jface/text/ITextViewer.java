/*
 * Declares a text viewer that exposes the document it shows.
 */
package org.eclipse.jface.text;

public interface ITextViewer
{

   IDocument getDocument();
}
