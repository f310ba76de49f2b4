/*
 * Stand-in for the core server program that the client talks SOAP to (not available here).
 */
package stubs.coreserver;

/**
 * A protocol fault: becomes {@code <fault code="CODE"><desc>DESCRIPTION</desc></fault>} in the
 * answer, a CoreException with that code on the client.
 */
public class StandInFault extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int m_Code;

	public StandInFault(int code, String description)
	{
		super(description);
		m_Code = code;
	}

	public int getCode()
	{
		return m_Code;
	}
}
