package org.eclipse.jface.dialogs;

/**
 * Checks input text: null when valid, otherwise an error message.
 */
public interface IInputValidator
{

   String isValid(String newText);
}
