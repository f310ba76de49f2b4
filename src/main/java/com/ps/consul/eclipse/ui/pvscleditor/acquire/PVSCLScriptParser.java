/*
 * Turns PVSCL script text into either an ANTLR syntax tree or a semantic PVSCLObject. parse runs
 * PVSCLLexer and PVSCLParser. parse2 and parseCalculation run PVSCLSemParser. Each returns null
 * instead of throwing when the input is null or parsing fails.
 */
package com.ps.consul.eclipse.ui.pvscleditor.acquire;

import antlr.collections.AST;

import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.PVSCLLexer;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.PVSCLParser;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLObject;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLSemParser;

import java.io.StringReader;

public class PVSCLScriptParser 
{
	/**
	 * Parse the given script
	 */
	public static AST parse(IPVScript script) {
		AST res = null;
		if(script!=null) {
			String code = script.getCode();
			StringReader sread = new StringReader(code);
			PVSCLLexer lexer = new PVSCLLexer(sread);
			PVSCLParser parser = new PVSCLParser(lexer);
			// Set before pvscl() runs so that every node the parser builds for the tree is of this
			// class.
			parser.setASTNodeClass("com.ps.consul.eclipse.ui.pvscleditor.pvscl.LineColumnAST");
			try {
				// Any exception from lexing or parsing is swallowed, so res stays null and callers
				// see only a null result.
				parser.pvscl();
				res = parser.getAST();
			} catch(Exception ex) {
			}
		}
		return res;
	}
	
	/**
	 * Parse the given script
	 */
	public static PVSCLObject parse2(String code,boolean allowerrors) {
		PVSCLObject res = null;
		if(code!=null) {
			PVSCLSemParser parser = new PVSCLSemParser(code);
			try {
				res = parser.parse();
				// With allowerrors false, any recorded error discards the object parse() produced;
				// with true, the object is returned even though errors were recorded.
				if(!parser.getErrors().isEmpty()&&!allowerrors) {
					res = null;
				}
			} catch(Exception ex) {
			}
		}
		return res;
	}	
	
	public static PVSCLObject parse2(IPVScript script,boolean allowerrors) {
		// script must not be null, since getCode() is called before the string overload's null
		// check.
		return PVSCLScriptParser.parse2(script.getCode(),allowerrors);
	}
	
	public static PVSCLObject parseCalculation(String code,boolean allowerrors) {
		PVSCLObject res = null;
		if(code!=null) {
			PVSCLSemParser parser = new PVSCLSemParser(code);
			try {
				// Same flow as parse2, but uses the semantic parser's calculation entry point
				// instead of parse().
				res = parser.parseCalculation();
				if(!parser.getErrors().isEmpty()&&!allowerrors) {
					res = null;
				}
			} catch(Exception ex) {
			}
		}
		return res;
	}	
}
