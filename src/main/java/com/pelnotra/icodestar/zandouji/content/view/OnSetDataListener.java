/*
 * Single-method callback that receives one untyped data object.
 */
package com.pelnotra.icodestar.zandouji.content.view;

public interface OnSetDataListener {
    void onData(Object o);
}
