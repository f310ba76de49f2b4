/*
 * Wraps one literal token and derives its value from the token's text and type on demand.
 * getStringValue and getDoubleValue parse once and cache the result, while the type checks read
 * the parser token type on every call. Callers use isNumber, isString and isBoolean to pick a
 * getter, because the getters do not check the type.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.PVSCLParserTokenTypes;

/**
 * An atomic literal value.<p>
 */
public class PVSCLLiteral extends PVSCLObject {

	/**
	 * Lazily filled caches; null means not yet parsed.
	 */
	private String m_StringValue = null;
	private Double m_DoubleValue = null;
	
	public PVSCLLiteral(LineColumnAST ast) {
		super(PVSCLObject.LITERAL);
		setAST(ast);
	}
	
	public String getLiteral() { return getAST().getText(); }
	
	public String getStringValue() { 
		if (m_StringValue == null) { 
			m_StringValue = parseString(getLiteral()); 
		}
		return m_StringValue;
	}
	
	public double getDoubleValue() {
		if (m_DoubleValue == null) {
			// Hex text goes through Integer.decode, so "0x1F" gives 31.0; other text goes to
			// Double.valueOf, so "1e3" gives 1000.0.
			if (getLiteral().startsWith("0x") || getLiteral().startsWith("0X")) {
				m_DoubleValue = Integer.decode(getLiteral()).doubleValue();
			}
			else {
				m_DoubleValue = Double.valueOf(getLiteral());
			}
		}
		return m_DoubleValue;
	}
	
	public boolean getBooleanValue() {
		int type = getAST().getType();
		// Only TRUE_U and TRUE_L give true. The other two types that isBoolean accepts give false.
		if (type == PVSCLParserTokenTypes.TRUE_U || type == PVSCLParserTokenTypes.TRUE_L) return true;
		return false;
	}
	
	public boolean isNumber() {
		if (getAST().getType() == PVSCLParserTokenTypes.NUMBER) return true;
		return false;
	}
	
	public boolean isInteger() {
		if (! isNumber()) return false;
		// Tested before the exponent check because hex digits may include e or E, as in 0xE.
		if (getLiteral().startsWith("0x") || getLiteral().startsWith("0X")) return true;
		// A point or exponent makes decimal text non-integer: "2.0" and "1e3" give false, "42"
		// gives true.
		if (getLiteral().contains(".") || getLiteral().contains("e") || getLiteral().contains("E")) return false;
		return true;
	}
	
	public boolean isString() {
		if (getAST().getType() == PVSCLParserTokenTypes.STRING) return true;
		return false;
	}

	public boolean isBoolean() {
		int type = getAST().getType();
		if (
				type == PVSCLParserTokenTypes.TRUE_U ||
				type == PVSCLParserTokenTypes.TRUE_L ||
				type == PVSCLParserTokenTypes.FALSE_U ||
				type == PVSCLParserTokenTypes.FALSE_L
				) return true;
		return false;
	}
	
	private String parseString(String s) {
		StringBuffer result = new StringBuffer();
		int len = s.length();
		int i = 0;
		
		// Skip the surrounding single quotes, if present
		if (s.charAt(0) == '\'') {
			i++;
			// The closing quote is dropped only when the text also opened with one.
			if (s.charAt(len-1) == '\'') len--;
		}
		
		while (i < len) {
			long ch = s.charAt(i++);
			if (ch == '\\') {
				ch = s.charAt(i++);
				if (ch >= '0' && ch <= '7') {
					long v = ch - '0';
					if (s.charAt(i) >= '0' && s.charAt(i) <= '7') {
						v = (v << 3) + s.charAt(i++) - '0';
						if (s.charAt(i) >= '0' && s.charAt(i) <= '7') {
							v = (v << 3) + s.charAt(i++) - '0';
						}
					}
					ch = v;
				} else if (ch == 'u') {
					long v = 0;
					for (int j = 0; j < 4; ++j) {
						if (Character.isDigit(s.charAt(i))) { 
							v = (v << 4) + s.charAt(i++) - '0';
						}
						else if (s.charAt(i) >= 'a' && s.charAt(i) <= 'f') { 
							v = (v << 4) + s.charAt(i++) - 'a' + 10; 
						}
						else if (s.charAt(i) >= 'A' && s.charAt(i) <= 'F') { 
							v = (v << 4) + s.charAt(i++) - 'A' + 10; 
						}
						else break;
					}
					ch = v;
				} else {
					switch ((char) ch) {
					case 'n': ch = '\n'; break;
					case 'r': ch = '\r'; break;
					case 't': ch = '\t'; break;
					case 'b': ch = '\b'; break;
					case 'f': ch = '\f'; break;
					}
				}
			}
			result.append((char) ch);
		}
		return result.toString();
	}
}
