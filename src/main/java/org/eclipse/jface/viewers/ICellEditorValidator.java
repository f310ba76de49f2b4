package org.eclipse.jface.viewers;

/**
 * Checks a cell editor value: null when valid, otherwise an error message.
 */
public interface ICellEditorValidator
{

   String isValid(Object value);
}
