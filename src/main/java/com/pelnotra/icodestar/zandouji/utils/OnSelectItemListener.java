/*
 * Single-method callback through which a tab bar reports the chosen position.
 */
package com.pelnotra.icodestar.zandouji.utils;

/**
 * 标签栏选中了第几项（从 0 开始，无法识别的标签为 -1）
 */
public interface OnSelectItemListener {
    void onSelectItem(int position);
}
