package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Resolves $(name) variables in path strings.
 */
public class PathVariableResolver extends ConfigSpacePathConstants
{
  // Simple hash map to store the variable replacements.
  private final Map<String, String> m_Variables = new HashMap<String, String>();

  // Unresolved variables.
  private Set<String> m_UnknownVariables = new HashSet<String>();

  /**
   * Creates a variable resolver without variables.
   */
  public PathVariableResolver()
  {
  }

  /**
   * Creates a variable resolver that is filled with values from the
   * environment.
   */
  public PathVariableResolver(Environment environment)
  {
    initFromEnv(environment);
  }

  /**
   * Creates a variable resolver with default environment settings: VARIANT,
   * VARIANTSPATH, all PROJECT: properties.
   * 
   * @param cs
   *            The configuration space.
   * @param variant
   *            The target variant.
   */
  public PathVariableResolver(ConfigSpace cs, String variant)
  {
    Environment env = new Environment((ID) null);
    cs.setGlobalEnvironmentProperties(env, variant);
    initFromEnv(env);
  }

  /**
   * Fills the variables from the environment properties.
   */
  private void initFromEnv(Environment environment)
  {
    this.addProperty("INPUT", environment.getProperty(Environment.PROPERTY_INPUT));
    this
        .addProperty("OUTPUT", environment
            .getProperty(Environment.PROPERTY_OUTPUT));
    this.addProperty("MODULEBASE", environment
        .getProperty(Environment.PROPERTY_MODULEBASE));

    String pv = environment.getProperty(Environment.PROPERTY_VARIANT);
    String pvp = environment.getProperty(Environment.PROPERTY_VARIANTS_PATH);
    // VARIANTSPATH falls back to VARIANT when it is unset or empty. For example, VARIANT "v1" with
    // no path also gives VARIANTSPATH "v1".
    if (pvp == null || pvp.length() == 0)
      pvp = pv;
    this.addProperty("VARIANT", pv);
    this.addProperty("VARIANTSPATH", pvp);

    this.addProperty("TRANSFORMATION", environment
        .getProperty(Environment.PROPERTY_TRANSFORMATION));
    this.addProperty("PROJECT", environment
        .getProperty(Environment.PROPERTY_PROJECT));
    this.addProperty("WORKSPACE", environment
        .getProperty(Environment.PROPERTY_WORKSPACE));
    this.addProperty("CONFIGSPACE", environment
        .getProperty(Environment.PROPERTY_CONFIGSPACE));
    // Every "PROJECT:"-prefixed property is added under its full name, so it is referenced as
    // $(PROJECT:x).
    for (String name : environment.getPropertyNames()) {
      if (name.startsWith("PROJECT:")) {
        this.addProperty(name, environment.getProperty(name));
      }
    }
  }

  /**
   * Adds the property if it makes sense to do.
   */
  protected void addProperty(String name, String value)
  {
    // Null or empty values are skipped. Such a variable stays unknown and its $(name) is left in
    // the text instead of being replaced by "".
    if (name != null && value != null && !"".equals(value))
      addVariable(name, value);
  }

  /**
   * Adds a new variable.
   * 
   * @param name
   *            The variable name.
   * @param value
   *            Its value.
   */
  public void addVariable(String name, String value)
  {
    m_Variables.put(name, value);
  }

  /**
   * Determines whether we know this variable.
   */
  public boolean hasVariable(String name)
  {
    return m_Variables.containsKey(name);
  }

  /**
   * Gets a variable replacement by name.
   * 
   * @param name
   *            The variable name to look up.
   * @return The value.
   */
  public String getVariable(String name)
  {
    return m_Variables.get(name);
  }

  /**
   * Gets an up to date map with variables.
   * 
   * @return The map.
   */
  public Map<String, String> getVariables()
  {
    // Returns a copy, so changing the result does not affect the resolver.
    Map<String, String> result = new HashMap<String, String>();
    Iterator<String> idx = m_Variables.keySet().iterator();
    while (idx.hasNext()) {
      String name = idx.next();
      result.put(name, m_Variables.get(name));
    }
    return result;
  }

  /**
   * Removes a variable replacement from the resolver.
   * 
   * @param name
   *            Variable name to remove.
   * @return Last replacement value.
   */
  public String remVariable(String name)
  {
    return m_Variables.remove(name);
  }

  /**
   * Removes all variables from this PathVariableResolver, and returns a clone
   * of them.
   * 
   * @return A map of variable to their replacement that were stored in this
   *         PathVariableResolver.
   */
  public Map<String, String> clearVariables()
  {
    Map<String, String> result = getVariables();
    m_Variables.clear();
    return result;
  }

  /**
   * Resolves variables in a string.
   * 
   * @param string
   *            The string to resolve.
   * @return The string with substituted variables.
   */
  public String resolve(String string)
  {
    String result = string;
    if (string != null) {
      m_UnknownVariables.clear();
      Stack<String> stack = new Stack<String>();
      result = resolve(string, stack);
    }
    return result;
  }

  /**
   * Internal method for replacing the variables in a string. Checks for
   * circular definitions. If a $(name) variable cannot be resolved, the name is
   * stored in the m_UnknownVariables set.
   * 
   * @param string
   *            The string to resolve.
   * @param stack
   *            The variables currently being resolved.
   * @return The transformed string.
   */
  private String resolve(String string, Stack<String> stack)
  {
    String result = string;
    int varbegin = 0, varend = 0;

    // Loop over the string.
    // Pre-position of varbegin is needed for start condition of the loop.
    varbegin = result.indexOf("$(", varbegin);
    while (varbegin != -1) {
      // Position varend on ")" of "(name)".
      varend = result.indexOf(")", varbegin + 2);

      // Must be a closing bracket. If only a $( was found, leave the loop.
      if (varend != -1) {
        // Extract name and get the replacement. If not found, we have an
        // unresolved variable.
        String varname = result.substring(varbegin + 2, varend);
        String replacement = null;

        // We look for cyclic variable definitions. If tried to access such a
        // variable, check all iterations on the stack before it.
        if (!stack.contains(varname)) {
          // If we find a value, we check if it has variables included which
          // need to be chased down.
          if (m_Variables.containsKey(varname)) {
            // The stack holds the variables on the current substitution chain. Meeting a name
            // already on it means a cycle.
            stack.add(varname);
            replacement = resolve(m_Variables.get(varname), stack);

            // Only consider a variable if the same variable was not used in
            // an upper level.
            if (!stack.isEmpty()) {
              // Remove the variable from the stack to allow multiple usages.
              stack.remove(varname);
              // The search resumes right after the inserted text, because the value was already
              // resolved by the nested call. For "$(A)/b" with A="x", varbegin is 0, the result is
              // "x/b" and varend becomes 1.
              result = result.substring(0, varbegin) + replacement
                  + result.substring(varend + 1, result.length());
              // Set the var end behind the previous found varible or
              // replacement must still be checked.
              varend = varbegin + replacement.length();
            } else {
              // Skip to end of string to avoid further lookup of values
              varend = result.length();
            }
          } else {
            // Increase position for looking up the next variable.
            varend = varbegin + 2;

            // Store unknown variable.
            m_UnknownVariables.add(varname);
          }

          // Find the next variable.
          varbegin = result.indexOf("$(", varend);
        } else {
          // Loop detected, back out.
          stack.clear();
          varbegin = -1;
        }
      } else
        varbegin = -1;
    }

    return result;
  }

  /**
   * Simple check for a variable symbol in a string.
   * 
   * @param path
   *            The path to check.
   * @return true if a variable symbol was found, otherwise false.
   */
  public static boolean isVariablePath(String path)
  {
    // path must not be null.
    if (path.indexOf("$(") != -1)
      return true;

    return false;
  }

  /**
   * Checks for variables that where used but not resolved.
   * 
   * @return The list of unknown variables.
   */
  public Set<String> getUnknownVariables()
  {
    // Returns the internal set itself, which the next resolve call clears and refills.
    return m_UnknownVariables;
  }

}
