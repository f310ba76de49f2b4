/*
 * Holds this package's translatable texts as public static String fields that Eclipse's NLS fills
 * in when the class is initialized. The static block hands BUNDLE_NAME and this class to
 * NLS.initializeMessages, which reads the matching properties file and sets each field to the
 * value whose key equals the field's name exactly. A field whose key is missing gets an NLS
 * placeholder naming that key instead of staying null. Nothing else in the class changes the
 * values, so callers just read the fields.
 */
package com.ps.consul.eclipse.core;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only to use its static loader. There is no instance state, and every field is
 * reached statically.
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved on the class path with dots as folders. NLS
     * also looks for locale-suffixed variants beside it, using the locale in effect when this
     * class is initialized; the values are not reloaded afterwards. It is a compile-time constant,
     * so the static block can use it wherever it sits.
     */
    private static final String BUNDLE_NAME        = "com.ps.consul.eclipse.core.messages";

    /**
     * Every field below must stay public, static and non-final, because NLS assigns it by
     * reflection through its name. Renaming a field without renaming its key in the properties
     * file leaves it with the missing-message placeholder.
     */
    public static String        AbstractModuleRegistry_0;

    /**
     * Numeric suffixes are only parts of key names. That is why _19 is declared before _2 here:
     * the order is by string, and NLS ignores declaration order altogether.
     */
    public static String        AsyncUpdaterThread_19;

    public static String        AsyncUpdaterThread_2;

    public static String        AsyncUpdaterThread_3;

    public static String        AttrDiffAction_1;

    public static String        AttributeNameProvider_label;

    public static String        AutoSelectedVEDecide_0;

    /**
     * Three Base64Coder keys, _0 to _2. Each is filled only when the bundle holds a key with the
     * same spelling and case.
     */
    public static String        Base64Coder_0;

    public static String        Base64Coder_1;

    public static String        Base64Coder_2;

    public static String        ChildOfDecide_0;

    public static String        ClientTransformRequestHandler_2;

    public static String        ClientTransformRequestHandler_4;

    public static String        ClientTransformRequestHandler_5;

    public static String        CloneMapper_log0;

    public static String        CloneMapper_log1;

    /**
     * CodeMessageProvider keys run from _0 to _52, plus _58, with none for 53 to 57. Adding a
     * message needs both a new field here and a matching key in the bundle, since a key with no
     * field is never loaded into this class.
     */
    public static String        CodeMessageProvider_0;

    public static String        CodeMessageProvider_1;

    public static String        CodeMessageProvider_10;

    public static String        CodeMessageProvider_11;

    public static String        CodeMessageProvider_12;

    public static String        CodeMessageProvider_13;

    public static String        CodeMessageProvider_14;

    public static String        CodeMessageProvider_15;

    public static String        CodeMessageProvider_16;

    public static String        CodeMessageProvider_17;

    public static String        CodeMessageProvider_18;

    public static String        CodeMessageProvider_19;

    public static String        CodeMessageProvider_2;

    public static String        CodeMessageProvider_20;

    public static String        CodeMessageProvider_21;

    public static String        CodeMessageProvider_22;

    public static String        CodeMessageProvider_23;

    public static String        CodeMessageProvider_24;

    public static String        CodeMessageProvider_25;

    public static String        CodeMessageProvider_26;

    public static String        CodeMessageProvider_27;

    public static String        CodeMessageProvider_28;

    public static String        CodeMessageProvider_29;

    public static String        CodeMessageProvider_3;

    public static String        CodeMessageProvider_30;

    public static String        CodeMessageProvider_31;

    public static String        CodeMessageProvider_32;

    public static String        CodeMessageProvider_33;

    public static String        CodeMessageProvider_34;

    public static String        CodeMessageProvider_35;

    public static String        CodeMessageProvider_36;

    public static String        CodeMessageProvider_37;

    public static String        CodeMessageProvider_38;

    public static String        CodeMessageProvider_39;

    public static String        CodeMessageProvider_4;

    public static String        CodeMessageProvider_40;

    public static String        CodeMessageProvider_41;

    public static String        CodeMessageProvider_42;

    public static String        CodeMessageProvider_43;

    public static String        CodeMessageProvider_44;

    public static String        CodeMessageProvider_45;

    public static String        CodeMessageProvider_46;

    public static String        CodeMessageProvider_47;

    public static String        CodeMessageProvider_48;

    public static String        CodeMessageProvider_49;

    public static String        CodeMessageProvider_5;

    public static String        CodeMessageProvider_50;

    public static String        CodeMessageProvider_51;

    public static String        CodeMessageProvider_52;

    /**
     * Follows _52 directly. Renumbering it to close the gap would also mean renaming its key, or
     * the field would get the placeholder.
     */
    public static String        CodeMessageProvider_58;

    public static String        CodeMessageProvider_6;

    public static String        CodeMessageProvider_7;

    public static String        CodeMessageProvider_8;

    public static String        CodeMessageProvider_9;

    public static String        CompareDecide_5;

    public static String        ConsulCorePlugin_5;

    public static String        ConsulCorePlugin_8;

    public static String        ConsulCorePlugin_9;

    /**
     * CoreManager suffixes are sparse: 16, 19 to 25, 28, 38 to 40, 48 to 50, 58 to 61, 70 and 71.
     * Each one is an independent key, and none is derived from another.
     */
    public static String        CoreManager_16;

    public static String        CoreManager_19;

    public static String        CoreManager_20;

    public static String        CoreManager_21;

    public static String        CoreManager_22;

    public static String        CoreManager_23;

    public static String        CoreManager_24;

    public static String        CoreManager_25;

    public static String        CoreManager_28;

    public static String        CoreManager_38;

    public static String        CoreManager_39;

    public static String        CoreManager_40;

    public static String        CoreManager_48;

    public static String        CoreManager_49;

    public static String        CoreManager_50;

    public static String        CoreManager_58;

    public static String        CoreManager_59;

    public static String        CoreManager_60;

    public static String        CoreManager_61;

    public static String        CoreManager_70;

    public static String        CoreManager_71;

    /**
     * From here to ElementVisibleNameProvider_label, keys end in _label instead of a number. NLS
     * treats the whole name as an opaque key, so the suffix form matters only for matching the
     * properties file.
     */
    public static String        ElementClassProvider_label;

    public static String        ElementDescriptionProvider_label;

    public static String        ElementIDProvider_label;

    public static String        ElementLevelProvider_label;

    public static String        ElementModelNameValueProvider_label;

    public static String        ElementParentIDProvider_label;

    public static String        ElementParentTypeProvider_label;

    public static String        ElementParentUniqueNameProvider_label;

    public static String        ElementParentVisibleNameProvider_label;

    public static String        ElementTypeProvider_label;

    public static String        ElementUniqueNameProvider_label;

    public static String        ElementVisibleNameProvider_label;

    public static String        FeatureRangeProvider_label;

    public static String        Logger_0;

    public static String        ModelCreator_log0;

    /**
     * A descriptive key that shares the ModelLogic prefix with the numbered keys declared further
     * down. They are separate fields, and each needs its own entry in the bundle.
     */
    public static String        ModelLogic_pathIdNotCorresponding;

    /**
     * ModelOperation_9 to _17 sit here, while the other ModelOperation keys appear further down.
     * Splitting a prefix across the class is harmless, because matching is by exact name. A second
     * field with an already used name would be rejected by the Java compiler, so duplicates cannot
     * slip through silently.
     */
    public static String        ModelOperation_10;

    public static String        ModelOperation_11;

    public static String        ModelOperation_12;

    public static String        ModelOperation_13;

    public static String        ModelOperation_14;

    public static String        ModelOperation_15;

    public static String        ModelOperation_16;

    public static String        ModelOperation_17;

    public static String        ModelOperation_9;

    /**
     * From here to the end of the CoreResponse group, the declarations leave alphabetical order.
     * Since NLS matches by name, moving any of them changes nothing at run time.
     */
    public static String        VariantModelOperation_1;

    public static String        ProductRegistry_0;

    public static String        ProductRegistry_1;

    public static String        CoreResponse_14;

    public static String        CoreResponse_17;

    public static String        CoreResponse_3;

    public static String        CoreResponse_4;

    public static String        CoreResponse_6;

    public static String        CoreResultListener_7;

    public static String        CoreSessionRequest_17;

    public static String        ElementReference_0;

    public static String        EmptyDecide_0;

    public static String        ExcludedVEDecide_0;

    public static String        ImplicitSelectedVEDecide_0;

    public static String        InheritedSelectedVEDecide_0;

    /**
     * Only _0, _3 and _12 to _22 exist for this prefix. Any other number for it in the properties
     * file is never read into this class.
     */
    public static String        InternalUpdateConsulModel_0;

    public static String        InternalUpdateConsulModel_12;

    public static String        InternalUpdateConsulModel_13;

    public static String        InternalUpdateConsulModel_14;

    public static String        InternalUpdateConsulModel_15;

    public static String        InternalUpdateConsulModel_16;

    public static String        InternalUpdateConsulModel_17;

    public static String        InternalUpdateConsulModel_18;

    public static String        InternalUpdateConsulModel_19;

    public static String        InternalUpdateConsulModel_20;

    public static String        InternalUpdateConsulModel_21;

    public static String        InternalUpdateConsulModel_22;

    public static String        InternalUpdateConsulModel_3;

    public static String        IsLeafDecide_0;

    public static String        LocalCoreServer_0;

    public static String        LocalCoreServer_1;

    public static String        LocalCoreServer_2;

    public static String        LocalCoreServer_5;

    public static String        LocalCoreServer_6;

    public static String        LocalCoreServer_8;

    public static String        LocalCoreServer_9;

    public static String        LocalCoreServer_10;

    public static String        LocalCoreServer_11;

    public static String        MappedList_0;

    public static String        MappedSelectedVEDecide_0;

    public static String        ModelCache_0;

    public static String        ModelGuard_0;

    public static String        ModelGuard_1;

    /**
     * Numbered ModelLogic keys, distinct from ModelLogic_pathIdNotCorresponding declared earlier.
     */
    public static String        ModelLogic_10;

    public static String        ModelLogic_14;

    public static String        ModelLogic_15;

    public static String        ModelManager_14;

    public static String        ModelManager_15;

    public static String        ModelManager_16;

    public static String        ModelManager_17;

    public static String        ModelManager_18;

    public static String        ModelManager_19;

    public static String        ModelManager_37;

    public static String        ModelManager_4;

    public static String        ModelManager_40;

    public static String        ModelManager_41;

    public static String        ModelManager_44;

    public static String        ModelManager_45;

    public static String        ModelManager_46;

    public static String        ModelManager_54;

    public static String        ModelManager_64;

    public static String        ModelManager_73;

    public static String        ModelOpenListener_1;

    public static String        ModelOpenListener_2;

    public static String        ModelOpenListener_3;

    public static String        ModelOpenListener_4;

    /**
     * Second ModelOperation block: _0 to _8, with _18, _21 and _25. _9 to _17 are declared above,
     * and no suffix appears in both blocks.
     */
    public static String        ModelOperation_0;

    public static String        ModelOperation_1;

    public static String        ModelOperation_18;

    public static String        ModelOperation_2;

    public static String        ModelOperation_21;

    public static String        ModelOperation_25;

    public static String        ModelOperation_3;

    public static String        ModelOperation_4;

    public static String        ModelOperation_5;

    public static String        ModelOperation_6;

    public static String        ModelOperation_7;

    public static String        ModelOperation_8;

    public static String        ModelPatcher_34;

    public static String        ModelPatcher_35;

    public static String        ModelPatcher_36;

    public static String        ModelPatcher_37;

    public static String        ModelPatcher_38;

    public static String        ModelPatcher_39;

    public static String        ModelPatcher_40;

    public static String        ModelPatcher_41;

    public static String        ModelRelationsResourceMap_8;

    public static String        ModelState_0;

    public static String        ModelState_1;

    public static String        ModelState_2;

    public static String        ModelState_3;

    public static String        ModuleRegistry_4;

    public static String        NodeList_0;

    public static String        NoneEmptyDecide_0;

    public static String        NonSelectableVEDecide_0;

    public static String        OperationParser_16;

    public static String        OperationParser_17;

    public static String        OperationParser_18;

    public static String        OperationParser_19;

    public static String        OperationParser_20;

    public static String        OperationParser_21;

    public static String        PatchableDocument_20;

    public static String        PatchableDocument_25;

    public static String        PatchableDocument_32;

    public static String        PatchableDocument_35;

    public static String        PatchableDocument_37;

    public static String        PatchableDocument_40;

    public static String        PatchableDocument_41;

    public static String        PatchableDocument_45;

    public static String        PatchableDocument_46;

    public static String        PrologCodeMessageProvider_0;

    public static String        PrologCodeMessageProvider_1;

    public static String        RegularExpressionDecide_0;

    public static String        RegularExpressionDecide_1;

    public static String        RegularExpressionDecide_2;

    public static String        RegularExpressionDecide_28;

    public static String        RegularExpressionDecide_3;

    public static String        RegularExpressionDecide_4;

    public static String        RemoteProject_0;

    public static String        RemoteProject_1;

    public static String        RemoteProject_2;

    /**
     * RestrictionAcquire covers every suffix from _0 to _16 without a gap, unlike most groups in
     * this class.
     */
    public static String        RestrictionAcquire_0;

    public static String        RestrictionAcquire_1;

    public static String        RestrictionAcquire_10;

    public static String        RestrictionAcquire_11;

    public static String        RestrictionAcquire_12;

    public static String        RestrictionAcquire_13;

    public static String        RestrictionAcquire_14;

    public static String        RestrictionAcquire_15;

    public static String        RestrictionAcquire_16;

    public static String        RestrictionAcquire_2;

    public static String        RestrictionAcquire_3;

    public static String        RestrictionAcquire_4;

    public static String        RestrictionAcquire_5;

    public static String        RestrictionAcquire_6;

    public static String        RestrictionAcquire_7;

    public static String        RestrictionAcquire_8;

    public static String        RestrictionAcquire_9;

    public static String        ServerInformation_16;

    public static String        ServerInformation_18;

    public static String        ServerInformation_20;

    public static String        ServerInformation_22;

    public static String        ServerInformation_24;

    public static String        ServerInformation_27;

    public static String        ServerInformation_30;

    public static String        SingletonList_0;

    public static String        SOAPCoreConnection_3;

    public static String        SOAPServerConnection_1;

    public static String        SOAPUpdaterConnection_1;

    public static String        SourceLabelProvider_label;

    public static String        SubTreeOfDecide_0;

    public static String        TypeModel_31;

    public static String        TypeModel_49;

    public static String        TypeModel_5;

    public static String        TypeModel_6;

    public static String        TypeModel_79;

    public static String        UnselectedVEDecide_0;

    public static String        UpdaterResponse_12;

    public static String        UpdaterResponse_13;

    public static String        UpdaterResponse_3;

    public static String        UserSelectedVEDecide_0;

    public static String        ValueProviderFactory_7;

    public static String        ValueProviderFactory_8;

    public static String        ValueProviderFactory_9;

    public static String        VariantDataModel_0;

    public static String        VariantDataModel_1;

    public static String        VariantDataModel_2;

    public static String        VariationTypeProvider_label;

    public static String        VDMModelManager_0;

    public static String        XPathWrapper_6;

    public static String        XPathWrapper_7;

    /**
     * The EnvironmentChecker and EvaluationManager keys come after the alphabetical run. Their
     * position has no effect on loading.
     */
    public static String        EnvironmentChecker_10;

    public static String        EnvironmentChecker_25;

    public static String        EnvironmentChecker_26;

    public static String        EnvironmentChecker_5;

    public static String        EvaluationManager_0;

    /**
     * Last field. The static block after it runs once, on first use of the class, and sets every
     * field above before any thread can read them. This follows from the JVM's
     * class-initialization guarantee.
     */
    public static String        EvaluationManager_1;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is never instantiated. All access goes through the static fields after
     * the static initializer has run.
     */
    private Messages() {
    }
}
