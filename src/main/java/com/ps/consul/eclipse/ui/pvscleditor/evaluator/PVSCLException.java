package com.ps.consul.eclipse.ui.pvscleditor.evaluator;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;

import java.text.MessageFormat;

/**
 * The PVSCL exception class.
 *
 * @see LineColumnAST
 */
public class PVSCLException extends Exception {

    private static final long serialVersionUID = 7044512430263680437L;

    /**
     * Creates a PVSCLException instance with a formatted message.
     *
     * @param format
     *            the format description of the message.
     * @param args
     *            the arguments to the format.
     * @see MessageFormat
     */
    public PVSCLException(String format, Object... args) {

        // The format follows MessageFormat rules, with placeholders such as {0}. A single quote
        // starts a quoted section, so a literal apostrophe must be written twice.
        super(MessageFormat.format(format, args));
    }

    /**
     * Creates a PVSCLException instance with an associated message.
     *
     * @param msg
     *            a message describing the exception.
     */
    public PVSCLException(String msg) {

        // A call with only a string binds to this more specific constructor, so that message is
        // not run through MessageFormat.
        super(msg);
    }

    /**
     * Creates a PVSCLException instance with an associated message. The AST
     * object is not stored.
     *
     * @param ast
     *            a source location associated with the exception.
     * @param msg
     *            a message describing the exception.
     * @see LineColumnAST
     */
    public PVSCLException(LineColumnAST ast, String msg) {

        // The source location is dropped and does not appear in the message.
        super(msg);

    }
}
