/*
 * Defines an empty document event type with no fields or methods.
 */
package org.eclipse.jface.text;

public class DocumentEvent {
 }
