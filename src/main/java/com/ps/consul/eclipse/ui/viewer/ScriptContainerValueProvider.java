/*
 * Shows a script container as an optional "name: " prefix followed by a rendering of its first
 * script, in plain, styled value and styled text forms. Each form tries a UIProviderHandler
 * rendering first and then falls back step by step: styled text to styled value, styled value to
 * the plain label, and the plain label to the raw script content. A container that is not
 * nameable, or whose name is null or empty, gets no prefix.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVScriptContainer;
import com.ps.consul.eclipse.ui.IStyledTextProvider;
import com.ps.consul.eclipse.ui.IStyledValueProvider;

import org.eclipse.jface.viewers.StyledString;

public class ScriptContainerValueProvider extends ValueProvider
        implements IStyledValueProvider, IStyledTextProvider {
    public static String SCRIPT_CONTAINER_VALUE = "Script Container Value";

    public String getValue(Object el) {
        String result = "";
        // Any object that is not a script container yields an empty string.
        if (el instanceof IPVScriptContainer) {
            IPVScriptContainer container = (IPVScriptContainer) el;
            String name = getName(container);
            if (name != null && name.length() > 0) {
                result = name + ": ";
            }
            // A container with no first script adds nothing after the prefix, since getScriptValue
            // returns an empty string for null.
            result += getScriptValue(container.getFirstScript());
        }
        return result;
    }

    public StyledString getStyledValue(Object el) {
        StyledString result = new StyledString("");
        if (el instanceof IPVScriptContainer) {
            IPVScriptContainer container = (IPVScriptContainer) el;
            String name = getName(container);
            if (name != null && name.length() > 0) {
                result.append(name).append(": ");
            }
            result.append(getStyledScriptValue(container.getFirstScript()));
        }
        return result;
    }


    public StyledString getStyledText(Object el) {
        StyledString result = new StyledString("");
        if (el instanceof IPVScriptContainer) {
            IPVScriptContainer container = (IPVScriptContainer) el;
            String name = getName(container);
            if (name != null && name.length() > 0) {
                result.append(name).append(": ");
            }
            result.append(getStyledScriptText(container.getFirstScript()));
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    protected String getScriptValue(IPVScript script) {
        String result = "";
        if (script != null) {
            result = UIProviderHandler.getLabel(script);
            if (result == null) {
                result = script.getContent();
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    protected StyledString getStyledScriptValue(IPVScript script) {
        StyledString result = new StyledString("");
        if (script != null) {
            // A null styler is passed; the fallback wraps getScriptValue, which may itself end at
            // the raw content.
            result = UIProviderHandler.getStyledLabel(script, null);
            if (result == null) {
                result = new StyledString(getScriptValue(script));
            }
        }
        return result;
    }

    protected StyledString getStyledScriptText(IPVScript script) {
        StyledString result = new StyledString("");
        if (script != null) {
            // Falls back along the styled value chain, so a script with no handler output at any
            // level still shows its raw content.
            result = UIProviderHandler.getStyledText(script, null);
            if (result == null) {
                result = getStyledScriptValue(script);
            }
        }
        return result;
    }

    /**
     * Returns an empty string for containers that are not nameable; a nameable one may still
     * return null, which the callers check for.
     */
    protected String getName(IPVScriptContainer container) {
        String result = "";
        if (container instanceof IPVNameable) {
            result = ((IPVNameable) container).getName();
        }
        return result;
    }

    public String getAttributeDescriptor() {
        return SCRIPT_CONTAINER_VALUE;
    }
}
