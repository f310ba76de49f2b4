/*
 * Turns a typed search term into a wildcard pattern and passes it to WildCardDecide. A term made
 * only of letters is split before each inner capital letter, and every term is then wrapped in
 * leading and trailing '*' so it can match anywhere in the text. shouldCaseSensitive derives a
 * case choice from the term's own letters.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;

import java.util.regex.PatternSyntaxException;

public class CamelCaseDecide extends WildCardDecide
{

    public CamelCaseDecide()
    {
        super();
    }

    public CamelCaseDecide(String value, boolean caseSensitive, IValueProvider prov)
            throws PatternSyntaxException
    {
        super(preparePattern(value), caseSensitive, prov);
    }

    public CamelCaseDecide(String value, boolean caseSensitive)
    {
        super(preparePattern(value), caseSensitive);
    }

    /**
     * For example NPE becomes N*P*E and then *N*P*E*, fooBar becomes *foo*Bar*, and a.b, which has
     * a non-letter, is only wrapped to *a.b*; an empty term becomes *.
     */
    protected static String preparePattern(String pattern)
    {
        String wildcardAny = "*";
        if (isCamelCasePattern(pattern))
        {
            pattern = adaptCamelCasePattern(pattern);
        }
        if (!pattern.startsWith(wildcardAny))
        {
            pattern = new StringBuilder(wildcardAny).append(pattern).toString();
        }
        if (!pattern.endsWith(wildcardAny))
        {
            pattern = new StringBuilder(pattern).append(wildcardAny).toString();
        }
        return pattern;
    }

    /**
     * An empty string is not camel case, and any digit, space or symbol rules a term out.
     */
    protected static boolean isCamelCasePattern(String pattern)
    {
        boolean camelcase = pattern.length() > 0;
        for (int i = 0; i < pattern.length() && camelcase; i++)
        {
            if (!Character.isLetter(pattern.charAt(i)))
            {
                camelcase = false;
            }
        }
        return camelcase;
    }

    protected static String adaptCamelCasePattern(String pattern)
    {
        StringBuffer newPattern = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++)
        {
            char current = pattern.charAt(i);
            // The length check stops a capital at the start from getting a leading '*'.
            if (Character.isUpperCase(current) && newPattern.length() > 0)
            {
                newPattern.append('*');
            }
            newPattern.append(current);
        }
        return newPattern.toString();
    }

    /**
     * 
     * @param pattern is the pattern to decide if it should be case sensitive.
     * @return true if case sensitive, false otherwise.
     */
    public static boolean shouldCaseSensitive(String pattern)
    {
        // True as soon as lowercasing changes the term, so npe gives false and Npe gives true.
        if (pattern.toLowerCase().equals(pattern))
        {
            return false;
        }
        return true;
    }
}
