package com.ps.consul.eclipse.ui.pvscleditor;

import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluator;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * Splits text into literal parts and marker-enclosed calculations, replacing each calculation with
 * the evaluator's string result.
 */
public class PVSCLPartialTextSubstitution {

  /**
   * TEXT is outside markers, CONDITION inside one, and STRING inside a single-quoted string within
   * a condition, where open and close markers are ignored.
   */
  private int MODE_TEXT = 0;
  private int MODE_CONDITION = 1;
  private int MODE_STRING = 2;

  /**
   * Class to keep information about changes in the text.
   */
  public class Info {

    /**
     * Copy the original data into the result. So here means copy a section of the original string
     * to the new string.
     */
    public static final int COPY = 0;
    /**
     * Replace a section of the result with a new data chunk.
     */
    public static final int REPLACE = 1;

    /**
     * Operation: COPY or REPLACE
     */
    public int op = COPY;
    /**
     * Offset of the data within the given text.
     */
    public int offset = 0;
    /**
     * Length of the section within the text.
     */
    public int length = 0;
    /**
     * Replacement data.
     */
    public String data = "";

    /**
     * Creates a new info class.
     * 
     * @param mode COPY or REPLACE
     * @param off Offset of the section within the text.
     * @param len Length of the section within the text.
     */
    public Info(int mode, int off, int len) {
      this(mode, off, len, "");
    }
    /**
     * Creates a new info class.
     * 
     * @param mode COPY or REPLACE
     * @param off Offset of the section within the text.
     * @param len Length of the section within the text.
     * @param d New data
     */
    public Info(int mode, int off, int len, String d) {
      op = mode;
      offset = off;
      length = len;
      data = d;
    }
  }

  private PVSCLEvaluator m_Eval = null;
  private Character m_Escape = '\\';
  private Character m_Open = '{';
  private Character m_Close = '}';

  /**
   * Contains a list of the character which are identified as special characters.
   */
  private Set<Character> m_SpecialChars = new HashSet<Character>();

  /**
   * Creates a new instance of parser.
   * 
   * @param eval Evaluator to evaluate the conditions.
   */
  public PVSCLPartialTextSubstitution(PVSCLEvaluator eval) {
    m_Eval = eval;
    // Only these three chars can be escaped; escape() and unescape() rely on this set.
    m_SpecialChars.add(m_Escape);
    m_SpecialChars.add(m_Open);
    m_SpecialChars.add(m_Close);
  }

  /**
   * Creates a new instance of parser.
   * 
   * @param eval Evaluator to evaluate the conditions
   * @param escape Escape character to quote markers.
   * @param open Open substitution marker.
   * @param close Close substitution marker.
   */
  public PVSCLPartialTextSubstitution(PVSCLEvaluator eval, Character escape,
      Character open, Character close) {
    m_Eval = eval;
    m_Escape = escape;
    m_Open = open;
    m_Close = close;
    m_SpecialChars.add(m_Escape);
    m_SpecialChars.add(m_Open);
    m_SpecialChars.add(m_Close);
  }
  
  /**
   * Substitutes the given text with calculation results.
   * 
   * @param data Text to parse
   * @return New Text with substitutes contained.
   * @throws CoreException Parsing error.
   */
  public String substitute(final String data) throws CoreException {

    StringBuilder result = new StringBuilder();
    List<Info> parts = parse(data);
    //Build the result
    for (Info i : parts) {
      if (i.op == Info.COPY) {
        // COPY offsets refer to the original data, so parts must come from parse() of this same
        // string.
        result.append(data.substring(i.offset, i.offset + i.length));
      } else if (i.op == Info.REPLACE) {
        result.append(i.data);
      }
    }

    return result.toString();
  }

  /**
   * Parses the given string and extracts the substitution markers.
   * 
   * @param data Text to parse
   * @return List of steps to execute to create a new string with substitution results.
   * @throws CoreException Parsing error.
   */
  public List<Info> parse(final String data) throws CoreException {
    List<Info> parts = new ArrayList<Info>();
    //Now let's parse the string
    int mode = MODE_TEXT;
    int start = 0;
    int end = 0;
    while (end < data.length()) {
      Character c = data.charAt(end);
      // A trailing escape, or one followed by an ordinary char, stays in the text as is.
      if (c.equals(m_Escape) && (mode == MODE_TEXT) && (data.length() > end + 1)) {
        //Escape char within a text
        Character next = data.charAt(end + 1);
        if (m_SpecialChars.contains(next)) {
          //Just add a Info with this part of the text but skip the quote char
          parts.add(new Info(Info.COPY, start, end - start));
          // The new part starts at the escaped char, and the end++ below skips it, so it is copied
          // literally: "a\{b" gives "a" and "{b".
          end++;
          start = end;
        }
      } else if (c.equals(m_Open) && (mode == MODE_TEXT)) {
        //Add Info to current part of the text
        parts.add(new Info(Info.COPY, start, end - start));
        start = end + 1;
        mode = MODE_CONDITION;
      } else if (c.equals(m_Close) && (mode == MODE_CONDITION)) {
        // end - 1 is at least the open marker's index, so it never goes out of range. An escaped
        // close stays inside the condition and is removed later by unescape().
        Character prev = data.charAt(end - 1);
        if (!prev.equals(m_Escape)) {
          //Add Info to current part of the text
          String cond = data.substring(start, end);
          parts.add(new Info(Info.REPLACE, start, end - start, evaluateCalculation(cond)));
          start = end + 1;
          mode = MODE_TEXT;
        }
      } else if (c.equals('\'')) {
        //Maybe a condition string
        int count = 0;
        // Counts backslashes directly before the quote. An odd count means the quote is escaped
        // and does not toggle STRING mode.
        int dx = end - 1;
        while ((dx > 0) && (data.charAt(dx) == '\\')) {
          dx--;
          count++;
        }
        if (m_Escape == '\\') {
          // With backslash as the escape char, escape() doubles every evaluator backslash, so the
          // count is halved. Example: \\' counts 2, halves to 1, is odd, and the quote is treated
          // as escaped.
          count /= 2;
        }

        if ((count % 2) == 0) {
          //Not quoted
          if (mode == MODE_CONDITION) {
            mode = MODE_STRING;
          } else if (mode == MODE_STRING) {
            mode = MODE_CONDITION;
          }
        }
      }
      end++;
    }
    // The text must end outside any marker or string; otherwise status 259 reports the unclosed
    // remainder.
    if (mode == MODE_TEXT) {
      //Add last part of the string
      parts.add(new Info(Info.COPY, start, end - start));
    } else if (mode == MODE_CONDITION) {
      throw CoreManager.makeCoreException(ICoreErrorTypes.INVALID_ARGUMENT, "Substitution marker not closed: "
          + data.substring(start, end));
    } else {
      throw CoreManager.makeCoreException(ICoreErrorTypes.INVALID_ARGUMENT, "String inside calculation not closed: "
          + data.substring(start, end));
    }
    return parts;
  }

  /**
   * Evaluates the passed calculation.
   * @param cond Calculation
   * @return Result of the calculation.
   * @throws CoreException Evaluation error.
   */
  protected String evaluateCalculation(String cond) throws CoreException {
    String result = null;
    try {
      // Trim before unescaping, so escaped spaces at the edges are also lost. Blank calculations
      // give "" without calling the evaluator.
      cond = cond.trim();
      cond = unescape(cond);
      if (cond.length() > 0) {
        result = m_Eval.evaluateCalculation(cond).getStringValue();
      } else {
        result = "";
      }
    } catch (PVSCLException e) {
      throw CoreManager.makeCoreException(ICoreErrorTypes.INVALID_ARGUMENT,
          "Error parsing calculation: " + cond + "\n" + e.getMessage());
    }

    return result;
  }

  /**
   * Escapes a condition with the escape characters.
   * 
   * @param cond condition to escape
   * @return Escaped condition.
   */
  public String escape(final String cond) {
    // Prefixes every special char with the escape char: "{a}" becomes "\{a\}". unescape() reverses
    // this.
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < cond.length()) {
      Character c = cond.charAt(i++);
      if (m_SpecialChars.contains(c)) {
        sb.append(m_Escape);
      }
      sb.append(c);
    }

    return sb.toString();
  }

  /**
   * Unescapes the escaped condition back to the raw format.
   * 
   * @param cond Escaped condition
   * @return Unescaped Condition.
   */
  public String unescape(String cond) {
    String result = cond;
    if (cond.indexOf(m_Escape) != -1) {
      StringBuilder sb = new StringBuilder();
      int i = 0;
      while (i < cond.length()) {
        char c = cond.charAt(i++);
        // Escape followed by a special char drops the escape; followed by anything else both are
        // kept; a final escape is kept. Example: "\{a\x" gives "{a\x".
        if ((c == m_Escape) && (i < cond.length())) {
          Character next = cond.charAt(i++);
          if (!m_SpecialChars.contains(next)) {
            //Just add previous escape symbol
            sb.append(c);
          }
          c = next;
        }
        sb.append(c);
      }

      result = sb.toString();
    }

    return result;
  }
}
