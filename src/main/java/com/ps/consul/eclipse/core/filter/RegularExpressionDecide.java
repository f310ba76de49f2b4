/*
 * Decides whether an object's text, read through an IValueProvider, matches a pattern chosen by an
 * operator code. Each setter for the value, the operator or the case flag calls define, which
 * builds a regex through the regExFor helpers and the wildcard translation and compiles it into
 * m_Pattern, so the pattern always reflects the latest settings. match then tests the whole
 * provided string against that pattern. Subclasses fix the operator in their constructors and use
 * applyValues to carry settings into copies.
 */
package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.Messages;

import java.util.regex.Pattern;

public class RegularExpressionDecide implements LeafDecide
{
    /**
     * REGULAR uses the value unchanged as a regex; the other four codes wrap the wildcard
     * translation of the value.
     */
    public static final int REGULAR = -1;

    public static final int CONTAINS = 0;

    public static final int STARTS_WITH = 1;

    public static final int ENDS_WITH = 2;

    public static final int MATCHES = 3;

    public static final String CONTAINS_LABEL = Messages.RegularExpressionDecide_0;
    public static final String REGULAR_LABEL = Messages.RegularExpressionDecide_1;
    public static final String STARTS_WITH_LABEL = Messages.RegularExpressionDecide_2;
    public static final String ENDS_WITH_LABEL = Messages.RegularExpressionDecide_3;
    public static final String MATCH_WILDCARD_LABEL = Messages.RegularExpressionDecide_4;

    /**
     * With the defaults, an empty value and CONTAINS, define compiles ".*.*", so a new instance
     * matches every string.
     */
    private String m_Value = "";
    private int m_Operator = CONTAINS;
    private boolean m_CaseSensitive = false;
    private IValueProvider m_Prov = null;
    /**
     * match treats a null pattern as matching everything; a null value passed to define leaves
     * this field unchanged.
     */
    private Pattern m_Pattern = null;

    /**
     * Backslash is escaped first, so the backslashes added for the other characters are not
     * doubled again; for example a.b* becomes a\.b.* before trim and the ? replacement.
     */
    public static String getRegExFromWildCards(String value)
    {
        // This is a Wildcard String
        // Precede certain special characters with \
        // They are included in the WildCard Model, 
        // but are not Metacharacters for RegEx Patterns
        // \ $ . ^ [ ] ( ) { }
        value = value.replaceAll("\\\\", "\\\\\\\\");
        value = value.replaceAll("\\$", "\\\\\\$");
        value = value.replaceAll("\\.", "\\\\.");
        value = value.replaceAll("\\^", "\\\\^");
        value = value.replaceAll("\\[", "\\\\[");
        value = value.replaceAll("\\]", "\\\\]");
        value = value.replaceAll("\\(", "\\\\(");
        value = value.replaceAll("\\)", "\\\\)");
        value = value.replaceAll("\\{", "\\\\{");
        value = value.replaceAll("\\}", "\\\\}");

        // Replace the WildCard 'multiple Characters' with RegEx '.*'
        value = value.replaceAll("\\*", ".*");

        // Cut off surplus spaces, tabs etc.
        String token = value.trim();

        // There is a ? WildCard for single characters. 
        // May be used to filter "planet" by "pla?et"
        // RegEx has no such Metacharacter
        // we replace the ? by . which represents 'any character'
        // Of course this does not have the same result as in a file system
        // "?bc" will also filter "abcabc"
        // But at this point of needs we cannot do more
        token = token.replace('?', '.');
        return token;
    }

    
    public String toString()
    {
        return getLabel(); 
    }
    /**
     * DOTALL lets . and .* cross line breaks, so values with several lines can still match as a
     * whole; when the flag is off, CASE_INSENSITIVE is added. An invalid regex throws
     * PatternSyntaxException back through the setter or constructor that called define.
     */
    protected void defineFilter(String regex, boolean caseSensitive)
    {
        if (caseSensitive == true)
        {
            m_Pattern = Pattern.compile(regex, Pattern.DOTALL);
        }
        else
        {
            m_Pattern = Pattern.compile(regex, Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
        }
    }

    public int getWeight()
    {
        return 10;
    }

    /**
     * Recompiles at once, so a value that is not valid after translation fails here rather than in
     * match.
     */
    public void setValue(String val)
    {
        m_Value = val;
        define();
    }

    public String getValue()
    {
        return m_Value;
    }

    protected void setOperator(int operator)
    {
        m_Operator = operator;
        define();
    }

    protected int getOperator()
    {
        return m_Operator;
    }

    public String getLabel()
    {
        return getLabel(m_Operator);
    }

    /**
     * Maps an operator code to its label; codes outside -1 to 3 get a separate fallback message
     * rather than null.
     */
    protected static String getLabel(int operator)
    {
        String result = null;;

        switch (operator)
        {
        case REGULAR:
            result = REGULAR_LABEL;
            break;
        case CONTAINS:
            result = CONTAINS_LABEL;
            break;
        case STARTS_WITH:
            result = STARTS_WITH_LABEL;
            break;
        case ENDS_WITH:
            result = ENDS_WITH_LABEL;
            break;
        case MATCHES:
            result = MATCH_WILDCARD_LABEL;
            break;
        default:
            result = Messages.RegularExpressionDecide_28;
        }
        return result;
    }

    public boolean getCaseSensitive()
    {
        return m_CaseSensitive;
    }

    public void setCaseSensitive(boolean sensitive)
    {
        m_CaseSensitive = sensitive;
        define();
    }

    private void define()
    {
        defineFilter(m_Value, m_CaseSensitive, m_Operator);
    }

    /**
     * Pads both sides with .* because match uses Matcher.matches, which must cover the whole
     * string; for example lan becomes .*lan.*, which accepts planet.
     */
    protected static String regExForContains(String value)
    {
        String token = getRegExFromWildCards(value);
        return new StringBuilder(".*").append(token).append(".*").toString();
    }

    /**
     * Only appends .*, so pla accepts planet but not explanet.
     */
    protected static String regExForStartsWith(String value)
    {
        return new StringBuilder(""+getRegExFromWildCards(value)).append(".*").toString();
    }

    /**
     * Only prepends .*, so net accepts planet but rejects networks.
     */
    protected static String regExForEndsWith(String value)
    {
        return new StringBuilder(".*").append(getRegExFromWildCards(value)).toString();
    }

    /**
     * MATCHES uses the bare translation, so the wildcards must describe the whole string: pla?et
     * accepts planet but not planets.
     */
    protected static String regExForWildCard(String value)
    {
        return getRegExFromWildCards(value);
    }

    /**
     * Field initializers run before this body, so define compiles the default contains pattern.
     */
    protected RegularExpressionDecide()
    {
        define();
    }

    /**
     * Sets all three fields before a single define call, so the pattern is compiled once from the
     * final settings; the subclass sets the value provider.
     */
    protected RegularExpressionDecide(String value, boolean caseSensitive, int operator)
    {
        m_Value = value;
        m_CaseSensitive = caseSensitive;
        m_Operator = operator;
        define();
    }

    /**
     * REGULAR and unknown codes pass through the chain and are compiled as given.
     */
    protected void defineFilter(String value, boolean caseSensitive, int operator)
    {
        if (operator == CONTAINS)
        {
            value = regExForContains(value);
        }
        else if (operator == STARTS_WITH)
        {
            value = regExForStartsWith(value);
        }
        else if (operator == ENDS_WITH)
        {
            value = regExForEndsWith(value);
        }
        else if (operator == MATCHES)
        {
            value = regExForWildCard(value);
        }

        if (value != null)
        {
            defineFilter(value, caseSensitive);
        }
    }

    public boolean requiresValue()
    {
        return true;
    }

    public void setValueProvider(IValueProvider prov)
    {
        m_Prov = prov;
    }

    public IValueProvider getValueProvider()
    {
        return m_Prov;
    }

    public boolean distinguishsCase()
    {
        return true;
    }

    /**
     * Checks provider, operator, value, case flag, label and the two flags in turn; this
     * instance's provider must be non-null, because equals is called on it.
     */
    public boolean equalsDecide(IDecide decide)
    {
        boolean result = false;
        
        if (decide instanceof RegularExpressionDecide)
        {
            RegularExpressionDecide d = (RegularExpressionDecide)decide;
            
            result =  getValueProvider().equals(d.getValueProvider());
            result = result && getOperator() == d.getOperator(); 
            result = result && getValue().equals(d.getValue());
            result = result && getCaseSensitive() == d.getCaseSensitive();
            result = result && d.getLabel().equals(getLabel());
            result = result && d.distinguishsCase() == distinguishsCase();
            result = result && d.requiresValue() == requiresValue();
        }
        
        return result;
    }
    
    /**
     * Each setter recompiles the target's pattern, so after the last call it is built from all the
     * copied settings; the provider reference is shared.
     */
    protected void applyValues(RegularExpressionDecide decide)
    {
        decide.setCaseSensitive(getCaseSensitive());
        decide.setOperator(getOperator());
        decide.setValue(getValue());
        decide.setValueProvider(getValueProvider());
    }
    
    /**
     * Builds a plain RegularExpressionDecide; subclasses override this to keep their own type.
     */
    public LeafDecide createCopy()
    {
        RegularExpressionDecide d = new RegularExpressionDecide();
        applyValues(d);
        
        return d;
    }

    /**
     * The value provider must be set first. A null text counts as empty, so with contains and an
     * empty value it still matches; otherwise the whole text must match the pattern.
     */
    public boolean match(Object o)
    {
        String v = m_Prov.getValue(o);
        if (v == null)
        {
            v = "";
        }

        if (m_Pattern != null && m_Pattern.matcher(v).matches() == false)
        {
            return false;
        }
        return true;
    }

    public void init(Object o)
    {
    }

    public boolean requiresElementValue()
    {
        return false;
    }

    public boolean requiresValueProvider()
    {
        return true;
    }
}
