/*
 * Holds the outcome of a verification: a boolean result, an optional value, and a list of
 * problems, each with a severity, code and message.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import java.util.ArrayList;
import java.util.List;

public class VerifierResult {

  
  public class Problem {
    public Problem(String s, String c, String m) {
      this.severity = s;
      this.code = c;
      this.message = m;
    }
    
    public String severity; 
    public String message;
    public String code;
    
  }
  
  
  private boolean m_Result = false;
  private String m_Value = null;
  private List<Problem> m_Problems = new ArrayList<Problem>();
  
  private boolean m_HasErrors = false;
  

  public VerifierResult() {
  }
  
  public void setResult(boolean res) {
    m_Result = res;
  }
  public void setResult(boolean res, String value) {
    m_Result = res;
    m_Value = value;
  }
  public boolean getResult() {
    return m_Result;
  }
  
  public boolean hasErrors() {
    return m_HasErrors;
  }
  
  public String getValue() {
    return m_Value;
  }
  
  public List<Problem> getProblems() {
    return m_Problems;
  }
  
  public Problem addProblem(String severity, String code, String message) {
    Problem p = new Problem(severity, code, message);
    m_Problems.add(p);    
    // The error flag only ever turns on: once a problem with severity "error" is added, it stays
    // true, and other severities never clear it. The match is exact and case-sensitive, so "Error"
    // does not count.
    m_HasErrors |= severity.equals("error");
    return p;
    
  }
}
