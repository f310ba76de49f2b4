/*
 * Parses range specs: a single token, a comma list of tokens, or "[lo,hi]". A token is digits, "n"
 * (replaced by the n argument, Integer.MAX_VALUE by default) or "*". The result is a lower and
 * upper bound, plus an explicit set for lists. A string not matching PATTERN leaves the bounds at
 * 1 and -1, so isValid() reports false.
 */
package com.ps.object;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class RangeParser {
	
	/*
	 * REGEX Pattern Matcher support
	 */
	private static Pattern PATTERN = null;

	static {
		PATTERN = Pattern.compile("(\\d+|n|\\*)+(,(\\d+|n|\\*)+)*|\\[(\\d+|n|\\*),(\\d+|n|\\*)\\]"); //$NON-NLS-1$
	}
	
	/*
	 * Internal variables
	 */
	private int m_Lower = 1;
	/**
	 * Together with m_Lower = 1, this marks a range that was not parsed.
	 */
	private int m_Upper = -1;
	private Set<Integer> m_Enum = null;
	private boolean m_Any = false;
	
	public RangeParser(String range) {
		this(range, Integer.MAX_VALUE);
	}
	
	public RangeParser(String range, int n) {
		if (isValid(range)) {
			m_Upper = 0;
			m_Lower = 0;
			String[] parts = range.split(","); //$NON-NLS-1$
			switch(parts.length) {
			case 1:
				// "*" gives Integer.MIN_VALUE to Integer.MAX_VALUE; "5" gives 5 to 5; "n" with
				// n=10 gives 10 to 10.
				m_Lower = parseInt(parts[0], n, Integer.MIN_VALUE);
				m_Upper = parseInt(parts[0], n, Integer.MAX_VALUE);
				return;
			case 2:
				if (parts[0].startsWith("[") && parts[1].endsWith("]")) { //$NON-NLS-1$ //$NON-NLS-2$
					// Example: "[2,n]" with n=10 gives bounds 2 to 10 and no set, so any value in
					// between matches.
					m_Lower = parseInt(parts[0].substring(1), n, Integer.MIN_VALUE);
					m_Upper = parseInt(parts[1].substring(0, parts[1].length() -1), n, Integer.MAX_VALUE);
					return;
				}
				m_Enum = new HashSet<Integer>();
				// Fall through to default behavior
			default:
				m_Enum = new HashSet<Integer>();
				// Bounds are the minimum and maximum of the tokens, with "*" widening them to the
				// full int range. Example: "3,1,7" gives lower 1, upper 7 and the set {1,3,7}.
				m_Lower = parseInt(parts[0], n, Integer.MIN_VALUE);
				m_Upper = parseInt(parts[0], n, Integer.MAX_VALUE);
				for(String num : parts) {
					m_Lower = Math.min(m_Lower, parseInt(num, n, Integer.MIN_VALUE));
					m_Upper = Math.max(m_Upper, parseInt(num, n, Integer.MAX_VALUE));
					if (m_Enum != null) {
						if (!num.equals("*")) //$NON-NLS-1$
							m_Enum.add(parseInt(num, n, 0));
						else
							m_Any = true;
					}
				}
				return;
			}
		}
	}
	
	/**
	 * any lets each caller choose what "*" becomes: the low extreme, the high extreme, or 0 for
	 * set entries.
	 */
	protected int parseInt(String num, int n, int any) {
		if (num.equals("n")) //$NON-NLS-1$
			return n;
		if (num.equals("*")) //$NON-NLS-1$
			return any;
		return Integer.parseInt(num);
	}
	
	public int getLowerBound() {
		return m_Lower;
	}
	
	public int getUpperBound() {
		return m_Upper;
	}
	
	public boolean isInRange(int n) {
		boolean result = (m_Lower <= n && m_Upper >= n);
		// With a set, the bounds are ignored. Example: for "1,3", isInRange(2) is false though 2
		// lies between 1 and 3. A "*" in the list makes every value match.
		if (m_Enum != null)
			result = m_Enum.contains(n);
		if (m_Any || result)
			return true;
		return false;
	}
	
	public boolean isValid() {
		if (m_Lower <= m_Upper)
			return true;
		return false;
	}
	
	public static boolean isValid(String range) {
		return PATTERN.matcher(range).matches();
	}
	
}
