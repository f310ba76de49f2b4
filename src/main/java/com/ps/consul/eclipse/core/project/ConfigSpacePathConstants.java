/*
 * Defines the "$(NAME)" variable syntax used in configuration-space paths, the set of variable
 * names it knows, and default path and flag values built from them. getVariableExpression wraps a
 * name in the syntax. The STD_*_PATH defaults are built with it during class initialization, and
 * ConfigSpaceBase uses it to rewrite legacy env nodes.
 */
package com.ps.consul.eclipse.core.project;

import java.util.ArrayList;
import java.util.List;

public class ConfigSpacePathConstants {

    public static final String KEY = "$";
    public static final String BEGIN = "(";
    public static final String END = ")";
    /**
     * PRE and POST are compile-time constants, so the STD_*_PATH initializers can call
     * getVariableExpression even though it is declared further down.
     */
    public static final String PRE = KEY + BEGIN;
    public static final String POST = END;

    public static final String VARIABLE_INPUT = "INPUT";
    public static final String VARIABLE_MODULEBASE = "MODULEBASE";
    public static final String VARIABLE_PROJECT = "PROJECT";
    public static final String VARIABLE_CONFIGSPACE = "CONFIGSPACE";
    public static final String VARIABLE_WORKSPACE = "WORKSPACE";
    public static final String VARIABLE_OUTPUT = "OUTPUT";
    public static final String VARIABLE_VARIANT = "VARIANT";
    public static final String VARIABLE_VARIANTS_PATH = "VARIANTSPATH";
    public static final String VARIABLE_TRANSFORMATION = "TRANSFORMATION";
    /**
     * A "PROJECT:" prefix. It is not wrapped and is not in KNOWN_VARIABLE_NAMES.
     */
    public static final String VARIABLE_NAMED_PROJECT = VARIABLE_PROJECT + ":";


    public static final String STD_INPUT_PATH = getVariableExpression(VARIABLE_PROJECT) + "/input";
    /**
     * Evaluates to "$(PROJECT)/output/$(VARIANT)".
     */
    public static final String STD_OUTPUT_PATH = getVariableExpression(VARIABLE_PROJECT) + "/output/" + getVariableExpression(VARIABLE_VARIANT);
    /**
     * Evaluates to "$(OUTPUT)/$(VARIANT).vrm", which is relative to the output variable rather
     * than to the project.
     */
    public static final String STD_SAVETRANSFORM_PATH = getVariableExpression(VARIABLE_OUTPUT) + "/" + getVariableExpression(VARIABLE_VARIANT) + ".vrm";
    public static final String STD_MODULEBASE_PATH = getVariableExpression(VARIABLE_WORKSPACE);

    public static final boolean STD_CLEAR_OUTPUT = true; 
    public static final boolean STD_CONFIRM_CLEAR_OUPUT = true;
    public static final boolean STD_CREATE_OUTPUT = true;
    public static final boolean STD_CONFIRM_CREATE_OUTPUT = true;
    public static final boolean STD_RECOVER_TIME_STAMPS = true;

    /**
     * Builds PRE + variable + POST, so "VARIANT" becomes "$(VARIANT)". No check is made against
     * KNOWN_VARIABLE_NAMES.
     */
    public static String getVariableExpression(String variable) {
        StringBuilder b = new StringBuilder();
        b.append(PRE);
        b.append(variable);
        b.append(POST);
        return b.toString();
    }

    /**
     * Holds the nine variable names that can be used inside "$(...)". VARIABLE_NAMED_PROJECT is
     * not among them.
     */
    public static List<String> KNOWN_VARIABLE_NAMES = new ArrayList<String>();
    static {
        KNOWN_VARIABLE_NAMES.add(VARIABLE_INPUT);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_OUTPUT);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_MODULEBASE);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_CONFIGSPACE);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_PROJECT);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_WORKSPACE);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_VARIANT);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_VARIANTS_PATH);
        KNOWN_VARIABLE_NAMES.add(VARIABLE_TRANSFORMATION);
    }

}
