/*
 * Reports the index of the page now shown, for DraweePagerAdapter.getItemPosition.
 */
package com.pelnotra.icodestar.zandouji.widget.frescoPhotoView;

public interface CurrentPageListener {
    int getCurrentPage();
}
