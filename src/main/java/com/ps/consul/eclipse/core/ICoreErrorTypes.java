/*
 * Numeric reason codes for core exceptions, grouped by range: general errors from 256, then
 * hexadecimal blocks for models (0x1000), sessions (0x1050), the core server (0x1100), the updater
 * (0x1200), request handling (0x1300), model types (0x1400), missing cores (0x1500), configuration
 * spaces (0x1600) and the license server (0x1620).
 */
package com.ps.consul.eclipse.core;

/**
 * Collection of core exceptions/reason codes
 * 
 */
public interface ICoreErrorTypes extends IServerErrorTypes {

  /**
   * CoreResultListener falls back to this code when a fault node carries no code attribute.
   */
  public static final int UNKNOWN_ERROR           = 256;
  public static final int USER_ABORT              = 257;
  public static final int OUT_OF_MEMORY           = 258;
  public static final int INVALID_ARGUMENT        = 259;
  public static final int SOAP_FAULT_COMMON       = 260;
  public static final int UNSUPPORTED_OPERATION   = 261;
  public static final int INVALID_PATH				    = 262;

  /* ---------------------------------------- - */
  public static final int MODEL_WRONG_TYPE        = 0x1000;
  /**
   * A fault's code attribute is parsed as a decimal number, so these hex values arrive as 4096
   * upward; code="4097" maps to MODEL_STATE_ERROR.
   */
  public static final int MODEL_STATE_ERROR       = 0x1001;
  public static final int MODEL_NOT_FOUND         = 0x1002;
  public static final int MODEL_UPDATE_VETOED     = 0x1003;
  public static final int MODEL_UPDATE_USERVETO   = 0x1004;

  /* ---------------------------------------- - */
  public static final int NO_SESSION_ID           = 0x1050;
  public static final int AUTHENTICATION_FAILED   = 0x1051;
  public static final int OPEN_SESSION_FAILED     = 0x1052;

  /* ---------------------------------------- - */
  public static final int CORE_ABORTED            = 0x1100;
  /**
   * Decimal 4353; this block runs from CORE_ABORTED at 4352 to CORE_INVALID_RESPONSE at 4359.
   */
  public static final int CORE_LOCATION_MISSED    = 0x1101;
  public static final int CORE_NO_INFOS           = 0x1102;
  public static final int CORE_SERVER_START_FAILED = 0x1103;
  public static final int CORE_SERVER_INVALID_URL = 0x1104;
  public static final int CORE_CRASHED            = 0x1105;
  public static final int CORE_CLIENT_INCOMPATIBILITY = 0x1106;
  public static final int CORE_INVALID_RESPONSE   = 0x1107;


  /* ---------------------------------------- - */
  public static final int UPDATER_ABORTED         = 0x1200;
  public static final int UPDATER_LOCATION_MISSED = 0x1201;
  public static final int UPDATER_NO_INFOS        = 0x1202;
  public static final int NO_SYNCHRONOUS_UPDATE   = 0x1203;
  public static final int NO_ASYNCHRONOUS_UPDATE  = 0x1204;
  public static final int UPDATER_CRASHED         = 0x1205;

  /* model opening        ........................*/
  public static final int NO_SERVER_REQUEST_HANDLER = 0x1301;

  /* ---------------------------------------- - */
  public static final int INVALID_TYPE_MODEL      = 0x1401;

  /* ---------------------------------------- - */
  public static final int NO_TRANSFORMATION_CORE  = 0x1501;

  public static final int NO_EVALUATION_CORE      = 0x1502;

  public static final int NO_MODELING_CORE        = 0x1503;
  
  /* configuration space reading */
  public static final int ERROR_OPEN_CONFIGSPACE  = 0x1601;
  public static final int ERROR_LOAD_VARIANT_ENVIRONMENT = 0x1602;

  /* license server */
  public static final int LICENSE_SERVER_WRONG_VERSION = 0x1620;

}
