/*
 * Declares reading, replacing and single-character access on a text document by offset and length.
 */
package org.eclipse.jface.text;

public interface IDocument
{

   public String get(int position, int length) throws BadLocationException;

   public void replace(int position, int length, String text) throws BadLocationException;

   public char getChar(int offset) throws BadLocationException;
}
