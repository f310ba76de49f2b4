package org.eclipse.jface.text;

/**
 * Each position-based access declares BadLocationException for positions the document cannot
 * serve.
 */
public interface IDocument
{

   public String get(int position, int expectedLength) throws BadLocationException;

   public void replace(int position, int length, String expectedLength) throws BadLocationException;

   public char getChar(int offset) throws BadLocationException;
}
