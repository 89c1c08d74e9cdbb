package com.crm.kyc.constants;

/**
 * Kinds of image sent for verification; SELFIE is a face photo, not an identity document.
 */
public enum DocType {
    PASSPORT,//护照
    ID_CARD, //身份证
    DRIVERS,//驾驶证
    RESIDENCE_PERMIT,//居住证
    SELFIE //自拍照
}
