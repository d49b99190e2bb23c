/*
 * Maps each creative kind to the integer dataType code in the server's answer;
 * Utils.getDataTypeByCode turns a code back into a constant.
 */
package com.rentavik.lib.network.beans;

/**
 * Kinds of creatives, by the code the server sends as dataType.
 */
public enum CreativeDataType {
  OfferWall(1),
  CreativeDataType_offerpage(2),
  CreativeDataType_redirect(3);

  private final int mCode;

  CreativeDataType(int code) {
    mCode = code;
  }

  /**
   * @return the server's code for this type
   */
  public int getCode() {
    return mCode;
  }
}
