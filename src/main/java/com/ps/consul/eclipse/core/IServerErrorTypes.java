package com.ps.consul.eclipse.core;

/**
 * This interface contains error types which are results from errors encountered
 * in core or module.
 */
public interface IServerErrorTypes
{
  /**
    * @desc Base value of the error codes
    */
  int FIRST_ERROR              = 0x11000;                        // 69632  
  
  /**
    * @desc Invalid request
    */
  int INVALID_REQUEST          = FIRST_ERROR + 0x50;             // 69712  
    
  /**
    * @desc No modeling core available
    */
  int NO_MODELING_CORE         = FIRST_ERROR + 0x60;             // 69728  
  //message: no valid core available to handle the activity.
  
  /**
    * @desc No evaluation core available
    */
  int NO_EVALUATION_CORE       = FIRST_ERROR + 0x61;             // 69729  
  //message: no valid core available to handle the activity.
  
  /**
    * @desc No transformation core available
    */
  int NO_TRANSFORMATION_CORE   = FIRST_ERROR + 0x62;             // 69730  
  //message: no valid core available to handle the activity.
  
  // Session errors
  
  /**
    * @desc Session Id required for this request
    */
  int NO_SESSION_ID            = FIRST_ERROR + 0x100;            // 69888
  //message: a valid session id is required for this Request
  
  
  /**
    * @desc Session Id is not valid
    */
  int INVALID_SESSION_ID       = FIRST_ERROR + 0x101;            // 69889
  //message: a valid session id is required for this Request
  
  
  /**
    * @desc No session Object found
    */
  int NO_SESSION_OBJECT        = FIRST_ERROR + 0x102;            // 69890
  
  
  /**
    * @desc Session Object is not valid
    */
  int INVALID_SESSION_OBJECT   = FIRST_ERROR + 0x103;            // 69891
  
  
  /**
    * @desc No session property found
    */
  int NO_SESSION_PROPERTY      = FIRST_ERROR + 0x104;            // 69892
  
  
  /**
    * @desc Invalid to set session property
    */
  int INVALID_SESSION_PROPERTY = FIRST_ERROR + 0x105;            // 69893
  
  
  /**
    * @desc No accessable session property found
    */
  int NO_ACCESSABLE_SESSION_PROPERTY = FIRST_ERROR + 0x106;      // 69894
  
  // Model errors

  /**
    * @desc No model mentioned in request
    */
  int NO_MODEL                 = FIRST_ERROR + 0x120;            // 69920
  
  
  /**
    * @desc Unknown model name
    */
  int INVALID_MODEL            = FIRST_ERROR + 0x121;            // 69921
  
  
  /**
    * @desc Model is not in the correct state
    */
  int INVALID_MODEL_STATE      = FIRST_ERROR + 0x122;            // 69922
  
  
  /**
    * @desc Model type is not known (specified)
    */
  int INVALID_MODEL_TYPE       = FIRST_ERROR + 0x123;            // 69923
  
  
  /**
    * @desc Invalid URL is defined
    */
  int INVALID_MODEL_URL        = FIRST_ERROR + 0x124;            // 69924
  
  /**
    * @desc Model already exist
    */
  int FOUND_MODEL_TWICE        = FIRST_ERROR + 0x125;            // 69925
  //message: model '$name' already exist (must have unique name)
  
  
  /**
    * @desc Submited change ticked is not valid
    */
  int INVALID_CHANGE_TICKET    = FIRST_ERROR + 0x126;            // 69926
  //message: Invalid change ticket '$ticket' (model '$name' has changed)
  
  
  /**
    * @desc Submited change ticked is missing in update sequence
    */
  int MISSING_CHANGE_TICKET    = FIRST_ERROR + 0x127;            // 69927
  //message: Missing change ticket in update sequence of model '$name'
  
  /**
  * @desc Model is reserved for another user.
  */
  int MODEL_RESERVED    = FIRST_ERROR + 0x128;                   // 69928
  
  /**
  * @desc Model is in use, cannot be deleted/modified.
  */
  int MODEL_IN_USE    = FIRST_ERROR +  0x129;                    // 69929
  
  
  /**
    * @desc More the one model is updated
    */
  int TOO_MUCH_MODELS          = FIRST_ERROR + 0x130;            // 69936  
  
  
  /**
    * @desc More than one action have been taken on the element
    */
  int TOO_MUCH_ELEMENTS        = FIRST_ERROR + 0x131;            // 69937

  // Authentication errors


  /**
    * @desc Athentication tag missing
    */
  int MISSING_AUTHENTICATION   = FIRST_ERROR + 0x150;            // 69968  
  //message: Authentication-data is missing
  
  
  /**
    * @desc Authentication type is not valid
    */
  int INVALID_AUTHENTICATION_TYPE   = FIRST_ERROR + 0x151;       // 69969  
  
  
  /**
    * @desc Authentication failed
    */
  int FAILED_AUTHENTICATION    = FIRST_ERROR + 0x152;            // 69970  
  
  
  /**
    * @desc Update mode is not valid
    */
  int INVALID_UPDATE_MODE         = FIRST_ERROR + 0x160;         // 69984  
  //message: update mode '$name' is invalid
  
  // UpDaterResponse

  /**
    * @desc No client upcall available
    */
  int NO_CLIENT_UPCALL_AVAILABLE = FIRST_ERROR + 0x170;          // 70000  
  
  
  /**
    * @desc Invalid response from client.
    */
  int INVALID_CLIENT_UPCALL_RESPONSE = FIRST_ERROR + 0x170;      // 70000  
  
  
  // Commands

  /**
    * @desc Missing XML command block.
    */
  int NO_COMMAND                 = FIRST_ERROR + 0x200;           // 70144  
  //message: Missing Command in Block
  
  
  /**
    * @desc Missing XML command attribute.
    */
  int MISSING_COMMAND_ATTRIBUTE  = FIRST_ERROR + 0x201;           // 70145  
  
  
  /**
    * @desc Invalid XML command attribute.
    */
  int INVALID_COMMAND_ATTRIBUTE  = FIRST_ERROR + 0x202;           // 70146  
  
  
  /**
    * @desc Invalid paste target defined.
    */
  int INVALID_TARGET_PATH        = FIRST_ERROR + 0x240;           // 70208  
  
  
  /**
    * @desc Failed paste on root element.
    */
  int FAILED_PASTE_ROOT          = FIRST_ERROR + 0x241;           // 70209
  
  
  /**
   * No Element to paste!
   */
  int NO_PASTE_ELEMENT          = FIRST_ERROR + 0x242;            // 70210
  
  /**
   * The trailing decimals in this file are FIRST_ERROR plus the hex offset; here 0x11000 + 0x243 =
   * 69632 + 579 = 70211, inside the paste group 0x240-0x245.
   */
  int PASTE_CUT_AND_COPY          = FIRST_ERROR + 0x243;          // 70211
  
  
  /**
   * Faild to Move root element
   */
  int FAILED_MOVE_ROOT          = FIRST_ERROR + 0x244;            // 70212
  
  
  /**
   * Faild to Cut root element
   */
  int FAILED_CUT_ROOT          = FIRST_ERROR + 0x245;             // 70213
  
  
  /**
   * Invalid namespace for attribute.
   */
  int INVALID_NAMESPACE          = FIRST_ERROR + 0x250;          // 70224  
  //message: Error in namespace reference '$name' for attribute '$attr'
  
  // Core server errors
  /**
    * @desc Internal modeling error.
    */
  int INTERNAL_MODELING_ERROR      = FIRST_ERROR + 0x260;        // 70240  
  //message: '$text' while OpenModel '$name' enabled.
  
  
  /**
    * @desc Internal auto resolver error.
    */
  int INTERNAL_AUTORESOLVER_ERROR  = FIRST_ERROR + 0x300;        // 70400  

  /**
    * @desc Prolog error.
    */
  int PROLOG_ERROR                 = FIRST_ERROR + 0x301;        // 70401  
  
  
  /**
    * @desc Invalid prolog output.
    */
  int INVALID_PROLOG_OUTPUT        = FIRST_ERROR + 0x302;        // 70402  
  
  
  /**
    * @desc Missing input data.
    */
  int MISSING_EVALUATION_INPUT     = FIRST_ERROR + 0x303;        // 70403  
  //message: Missing input data for Model Evaluation '$name'.
  
  
  /**
    * @desc Available memory for binary decision diagrams exhausted.
    */
  int BDD_MEMORY_LIMIT_EXCEEDED    = FIRST_ERROR + 0x304;        // 70404  
  
  // Model Transform
  
  /**
    * @desc No Transformation Module found.
    */
  int MISSING_TRANSFORMATION_MODULE  = FIRST_ERROR + 0x350;       // 70480  
  //message: no transformation module available to transform '$name'
  
  
  /**
    * @desc Invalid Transformation Module (path) defined.
    */
  int INVALID_TRANSFORMATION_MODULE  = FIRST_ERROR + 0x351;       // 70481  
  //message: '$name' not found in path
  
  
  /**
    * @desc Execution of the transform script failed.
    */
  int FAILED_TRANSFORMATION          = FIRST_ERROR + 0x352;       // 70482  
  //message: Failed to transform model '$name' with '$copy'
  
  /**
    * @desc Execution of the transform has been cancled.
    */
  int CANCELED_TRANSFORMATION          = FIRST_ERROR + 0x353;     // 70483  
  //message: Transformation has been cancled by the transformation module
  
  
  /**
    * @desc Session with unique name not found
    */
  int NO_UNIQUE_NAME               = FIRST_ERROR + 0x400;        // 70656  
  //message: No session object exist with '$name'
  
  
  /**
    * @desc Session (object) has no OCL name
    */
  int NO_OCL_NAME                  = FIRST_ERROR + 0x401;        // 70657  
  //message: Session object '$name' has no OCLName associated
  
  /**
    * @desc Available licences in conflict of required licences per session
    */
  int ONLY_ONE_SESSION_ALLOWED   = FIRST_ERROR + 0x402;          // 70658  
  //message: Only one active session is allowed - available '$prefix' licences an '$master' licences per session
  
  
  int NO_UNIQUE_ID                 = FIRST_ERROR + 0x403;        // 70659  
  //message: No unique/valid id object found for '$name'
 
  /**
    * @desc Maximum Number of Session reached.
    */
  int TO_MANY_SESSIONS           = FIRST_ERROR + 0x404;           // 70660  
  //message: To many active sessions - can not get new from available '$prefix' licences an minimum '$master' licences
  
  int UNKNOWN_PROFILE              = FIRST_ERROR + 0x405;        // 70661  
  //message: No profile with name '$name' exists
  
  
  // File System errors
  /**
    * @desc No requested system file (name/path)
    */
  int NO_FILE                      = FIRST_ERROR + 0x500;        // 70912  
  
  
  /**
    * @desc Can't open requested system file
    */
  int FAILED_OPEN_FILE             = FIRST_ERROR + 0x501;        // 70913  
  
  
  /**
    * @desc Can't create requested system file
    */
  int FAILED_CREATE_FILE           = FIRST_ERROR + 0x502;        // 70914  
  
  
  /**
    * @desc No requested system directory (name/path)
    */
  int NO_DIRECTORY                 = FIRST_ERROR + 0x503;        // 70915  
  
  
  /**
    * @desc Can't change current system directory to (name/path)
    */
  int FAILED_CHANGE_DIRECTORY      = FIRST_ERROR + 0x504;        // 70916  
  
  
  /**
    * @desc Directory '$xPath' exists already
    */
  int DIRECTORY_EXISTS             = FIRST_ERROR + 0x505;        // 70917  
  
  
  /**
    * @desc Failed to cleanup directory
    */
  int CANNOT_CLEANUP_DIRECTORY   = FIRST_ERROR + 0x506;          // 70918  

  /**
    * @desc No transformation module available for the given conditions
    */
  int INVALID_TRANSFORM_MODULE   = FIRST_ERROR + 0x507;          // 70919
  
  
  // Type Check Errors
  /**
    * @desc model evaluation errors
    */
  int TYPE_ERROR                 = FIRST_ERROR + 0x550;         // 70992  
  
  /**
   * Belongs to the type-check group that starts at TYPE_ERROR; 0x551 = 1361, so 69632 + 1361 =
   * 70993.
   */
  int TYPE_MODEL_EXT_POINT       = FIRST_ERROR + 0x551;         // 70993  
  
  /**
    * @desc model evaluation errors
    */
  int TYPE_MODEL_INVALID         = FIRST_ERROR + 0x552;         // 70994  
  
  // Project Management/Admin
  /**
    * @desc No project management section
    */
  int NO_PROJECT_MANAGEMENT        = FIRST_ERROR + 0x600;        // 71168  
  
  
  /**
    * @desc Missing user management section
    */
  int NO_USER_MANAGEMENT           = FIRST_ERROR + 0x601;        // 71169  
  
  
  /**
    * @desc No project section
    */
  int NO_PROJECT                   = FIRST_ERROR + 0x620;        // 71200  
  
  /**
    * @desc Invalid admin-project call
    */
  int INVALID_ADMIN_PROJECT_OPERATION = FIRST_ERROR + 0x621;     // 71201  

  /**
    * @desc Admin-project operation on opned projects
    */
  int PROJECT_IN_USE		         = FIRST_ERROR + 0x622;      // 71202  
  
  
  /**
    * @desc No version identifier found which is unique
    */
  int FOUND_REVISION_TWICE         = FIRST_ERROR + 0x630;        // 71216  
  
  
  /**
    * @desc No parent version identifier found which is unique
    */
  int INVALID_VERSION_HIRARCHY     = FIRST_ERROR + 0x631;        // 71217  
  
  
  /**
    * @desc Revision can not be deleted
    */
  int NO_REVISION_DELETION         = FIRST_ERROR + 0x632;        // 71218 

  // Model content errors

  /**
   * @desc No header data within model
   */
  int NO_HEAD                      = FIRST_ERROR + 0x700;        // 71424  

  
  /**
   * From here each tag gets a NO_ code and a MISSING_ code one above it; this pairs with NO_HEAD,
   * and 0x701 = 1793 gives 71425.
   */
  int MISSING_HEAD                 = FIRST_ERROR + 0x701;        // 71425  
  
  
  /**
   * Offsets count on in hex, so 0x702 = 1794 and 69632 + 1794 = 71426.
   */
  int NO_RESTSET                   = FIRST_ERROR + 0x702;        // 71426  
  
  
  /**
   * One above NO_RESTSET, as in each NO_/MISSING_ pair of this block: 71427.
   */
  int MISSING_RESTSET              = FIRST_ERROR + 0x703;        // 71427  
  
  
  /**
   * 0x704 = 1796, so 69632 + 1796 = 71428.
   */
  int NO_RESTRICTION                 = FIRST_ERROR + 0x704;        // 71428  
  
  
  /**
   * Second code of the restriction pair, one above NO_RESTRICTION.
   */
  int MISSING_RESTRICTION               = FIRST_ERROR + 0x705;        // 71429  
  
  
  /**
   * 0x706 = 1798, giving 71430.
   */
  int NO_ELEMENT                   = FIRST_ERROR + 0x706;        // 71430  
  
  
  /**
   * Pairs with NO_ELEMENT, one above it at 71431.
   */
  int MISSING_ELEMENT               = FIRST_ERROR + 0x707;        // 71431  
  
  
  /**
   * 0x708 = 1800, giving 71432.
   */
  int NO_VNAME                 = FIRST_ERROR + 0x708;        // 71432  
  
  
  /**
   * Offsets 0x70A to 0x70F that follow this one are not used anywhere in this interface.
   */
  int MISSING_VNAME              = FIRST_ERROR + 0x709;        // 71433  
  
  
  /**
   * 0x710 is hex, so it lies 7 above 0x709 in decimal: 69632 + 1808 = 71440, rather than the 71434
   * a decimal reading would give.
   */
  int NO_RELATIONS             = FIRST_ERROR + 0x710;        // 71440  
  
  
  /**
   * Pairs with NO_RELATIONS at 71441.
   */
  int MISSING_RELATIONS            = FIRST_ERROR + 0x711;        // 71441  
  
  
  /**
   * A separate code from NO_RELATIONS: 0x712 = 1810, giving 71442.
   */
  int NO_RELATION                 = FIRST_ERROR + 0x712;        // 71442  
  
  
  /**
   * One above NO_RELATION.
   */
  int MISSING_RELATION             = FIRST_ERROR + 0x713;        // 71443  
  
  
  /**
   * 0x714 = 1812, giving 71444.
   */
  int NO_TARGET                 = FIRST_ERROR + 0x714;        // 71444  
  
  
  /**
   * Pairs with NO_TARGET.
   */
  int MISSING_TARGET             = FIRST_ERROR + 0x715;        // 71445  
  
  
  /**
   * 0x716 = 1814, giving 71446.
   */
  int NO_PROPERTY                = FIRST_ERROR + 0x716;        // 71446  
  
  
  /**
   * Pairs with NO_PROPERTY.
   */
  int MISSING_PROPERTY           = FIRST_ERROR + 0x717;        // 71447  
  
  
  /**
   * 0x718 = 1816, giving 71448.
   */
  int NO_VALUE                   = FIRST_ERROR + 0x718;        // 71448  
  
  
  /**
   * Pairs with NO_VALUE, one above it at 71449.
   */
  int MISSING_VALUE              = FIRST_ERROR + 0x719;        // 71449  
  
  
  int NO_CONSTANT                   = FIRST_ERROR + 0x718;        // 71448  
  
  
  int MISSING_CONSTANT              = FIRST_ERROR + 0x719;        // 71449  
  
  
  int NO_CALCULATE                   = FIRST_ERROR + 0x718;        // 71448  
  
  
  int MISSING_CALCULATE              = FIRST_ERROR + 0x719;        // 71449  
  
  
  /**
   * Offsets 0x71A to 0x723 are skipped before this one; 0x724 = 1828, so 69632 + 1828 = 71460.
   */
  int NO_SCRIPT                 = FIRST_ERROR + 0x724;        // 71460  
  
  
  /**
   * Pairs with NO_SCRIPT at 71461.
   */
  int MISSING_SCRIPT             = FIRST_ERROR + 0x725;        // 71461  
  
  
  /**
   * 0x729 = 1833, giving 71465; offsets 0x726 to 0x728 stay unused.
   */
  int NO_DESC                 = FIRST_ERROR + 0x729;        // 71465  
  
  
  /**
   * 0x730 follows 0x729 in hex, so this pair sits 7 apart in decimal: 71465 and 71472.
   */
  int MISSING_DESC             = FIRST_ERROR + 0x730;        // 71472  
  
  
  /**
   * This pair starts at an odd offset, straight after MISSING_DESC: 0x731 = 1841, giving 71473.
   */
  int NO_MIMEDESC                 = FIRST_ERROR + 0x731;        // 71473  
  
  
  /**
   * Pairs with NO_MIMEDESC at 71474; the next code declared is INVALID_MEMBER_TYPE at 0x750.
   */
  int MISSING_MIMEDESC             = FIRST_ERROR + 0x732;        // 71474  
  
  
  /**
    * @desc A requried member is not found in a instance/inheritancebelongingTo element
    */
  int INVALID_MEMBER_TYPE				= FIRST_ERROR +  0x750;    //71504
  

  
  /**
  * @desc The inheritance hierarchy contains a cycle.
  */
int VDM_INHERITANCE_CYCLE				= FIRST_ERROR +  0x800;    //71680
//message: inheritance cycle detected


  /**
  * @desc The selection of selectable elements is in conflict
  */
int CONFLICTING_SELECTION                = FIRST_ERROR +  0x801;         // 71681
//message: conflict in selection of selectable elements

/**
* @desc an inheritance is involved although the variant-datamodel is configured to
*       not allow inheritance (even multiple inheritance).
*/
int NO_VDM_INHERITANCE                   = FIRST_ERROR +  0x802;         // 71682

/**
   * @desc multiple inheritance is involved although the variant-datamodel is configured to allow inheritance, but only single inheritance.
   */
  int NO_MULTIPLE_VDM_INHERITANCE          = FIRST_ERROR +  0x803;         // 71683




//Licence Management 
  /**
    * @desc Licence is unknown/invalid
    */
  int INVALID_LICENCE              = FIRST_ERROR + 0x990;        // 72080  

  /**
    * @desc License is no longcer valid
    */
  int LICENCE_EXPIRED              = FIRST_ERROR + 0x991;        // 72081  
 
  /**
    * @desc Log-On Failed
    */
  int LOGON_FAILED                 = FIRST_ERROR + 0x992;        // 72082  
  
  
  /**
    * @desc User is unknown
    */
  int UNKNOWN_USER                 = FIRST_ERROR + 0x993;        // 72083  
  
  
  /**
    * @desc Logon denied, no free license available
    */
  int NO_FREE_LICENCE              = FIRST_ERROR + 0x994;        // 72084  
  
  // Failed to resesrve number of licences
  
  int RESERVE_LICENCE_FAILED       = FIRST_ERROR + 0x995;        // 72085  
  
  
  /**
    * @desc Access denied.
    */
  int ACCESS_DENIED                = FIRST_ERROR + 0x1000;       // 73728  
  
  
  /**
    * @desc Invalid permission set (licence)
    */
  int INVALID_PERMISSION_SET       = FIRST_ERROR + 0x1001;       // 73729  
  
  
  // POSIX file system error codes (not based on FIRST_ERROR)

  int GET_FILE_STATUS      = 0x5000;               // 20480  

  
  /**
   * All codes from GET_FILE_STATUS on lie between 0x5000 (20480) and 0x5200 (20992), below
   * FIRST_ERROR (69632), so none can equal a FIRST_ERROR-based code.
   */
  int COPY_FILE            = 0x5001;               // 20481  
  
  
  /**
   * File codes count on from GET_FILE_STATUS within the 0x50xx range.
   */
  int FILE_NOT_EXIST       = 0x5002;               // 20482  
  
  
  int FILE_NOT_DIR         = 0x5003;               // 20483  
  
  
  int NOT_FILE             = 0x5004;               // 20484  
  
  
  int READ_FILE            = 0x5005;               // 20485  
  
  
  int WRITE_FILE           = 0x5006;               // 20486  
  
  
  int FILE_CHANGE_MODE     = 0x5007;               // 20487  
  
  
  int FILE_UPDATE_TIME     = 0x5008;               // 20488  
  
  
  int UNLINK_FILE          = 0x5009;               // 20489  
  
  
  /**
   * 0x5010 is hex, 20480 + 16 = 20496, so offsets 0x500A to 0x500F are left unused.
   */
  int RENAME_FILE          = 0x5010;               // 20496  
  
  
  /**
   * Directory codes start their own range at 0x5100 = 20480 + 256 = 20736.
   */
  int NOT_DIR              = 0x5100;               // 20736  
  
  
  /**
   * Second directory code, one above NOT_DIR.
   */
  int DIR_NOT_FILE         = 0x5101;               // 20737  
  
  
  int CREATE_DIR           = 0x5102;               // 20738  
  
  
  int OPEN_DIR             = 0x5103;               // 20739  
  
  
  /**
   * Last directory code at 20740; 0x5105 to 0x514F are unused.
   */
  int CHANGE_DIR           = 0x5104;               // 20740  
  
  
  /**
   * Path queries start at 0x5150 = 20480 + 336 = 20816.
   */
  int GET_FULL_PATH        = 0x5150;               // 20816  
  
  
  int GET_CWD              = 0x5151;               // 20817  
  
  
  int GET_SHORT_PATH       = 0x5152;               // 20818  
  
  
  /**
   * Links get their own range at 0x5200 = 20480 + 512 = 20992.
   */
  int SYM_LINK             = 0x5200;               // 20992  
  
}
