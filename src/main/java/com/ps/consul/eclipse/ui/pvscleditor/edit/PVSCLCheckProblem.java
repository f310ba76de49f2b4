/*
 * Holds one finding about PVSCL code: a message, its position as line, column, offset and length,
 * and an attached object, which PVSCLAnalyser sets to the resolved function, definition, property
 * or element.
 */
package com.ps.consul.eclipse.ui.pvscleditor.edit;

public class PVSCLCheckProblem
{
	public Object object;

	public int column;

	public int length;

	public int line;

	public String msg;

	public int offset;

	/**
	 * Creates a new PVSCLCheckProblem object.
	 */
	public PVSCLCheckProblem(String msg)
	{
		// Position fields are zero and object is null until a caller sets them.
		this.msg = msg;
		this.length = 0;
		this.offset = 0;
		this.column = 0;
		this.line = 0;
		this.object = null;
	}

	/**
	 * Creates a new PVSCLCheckProblem object.
	 */
	public PVSCLCheckProblem(String msg, int line, int column, int offset,
			int length)
	{
		this.msg = msg;
		this.line = line;
		this.column = column;
		this.offset = offset;
		this.length = length;
		this.object = null;
	}

}
