/*
 * Holds the localized texts of the float plugin as public static String fields. When the class is
 * loaded, its static block has Eclipse NLS read the properties bundle named below and assign each
 * field the value whose key equals the field name. LicenseServer reads these fields for its error
 * dialogs.
 */
package com.ps.consul.eclipse.ui.floatplugin;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * NLS resolves this base name to messages.properties in this package, plus any locale
     * variants.
     */
    private static final String BUNDLE_NAME = "com.ps.consul.eclipse.ui.floatplugin.messages"; //$NON-NLS-1$
    public static String FloatingLicenseLoginHandler_0;
    public static String FloatingLicenseLoginHandler_10;
    public static String FloatingLicenseLoginHandler_11;
    public static String FloatingLicenseLoginHandler_12;
    public static String FloatingLicenseLoginHandler_9;
    public static String LicenseServer_0;
    /**
     * LicenseServer_15 to _20 are the renew-failure texts. _20 is formatted with the server URL
     * and the retries left, _17 with the retries left, and _19 and _18 with the URL.
     */
    public static String LicenseServer_15;
    public static String LicenseServer_16;
    public static String LicenseServer_17;
    public static String LicenseServer_18;
    public static String LicenseServer_19;
    public static String LicenseServer_20;
    public static String LicenseServer_21;
    public static String LicenseServer_26;
    public static String LicenseServer_28;
    public static String LicenseServer_29;
    public static String LicenseServer_36;
    public static String LicenseServerPrefPage_0;
    public static String LicenseServerPrefPage_1;
    public static String LicenseServerPrefPage_10;
    public static String LicenseServerPrefPage_11;
    public static String LicenseServerPrefPage_12;
    public static String LicenseServerPrefPage_13;
    public static String LicenseServerPrefPage_14;
    public static String LicenseServerPrefPage_15;
    public static String LicenseServerPrefPage_16;
    public static String LicenseServerPrefPage_17;
    public static String LicenseServerPrefPage_18;
    public static String LicenseServerPrefPage_19;
    public static String LicenseServerPrefPage_2;
    public static String LicenseServerPrefPage_20;
    public static String LicenseServerPrefPage_21;
    public static String LicenseServerPrefPage_3;
    public static String LicenseServerPrefPage_4;
    public static String LicenseServerPrefPage_5;
    public static String LicenseServerPrefPage_6;
    public static String LicenseServerPrefPage_7;
    public static String LicenseServerPrefPage_8;
    public static String LicenseServerPrefPage_9;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
