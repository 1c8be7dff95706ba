package com.pelnotra.icodestar.zandouji.widget.xrecyclerview;

interface BaseRefreshHeader {

    /**
     * Header states, numbered 0 to 3 in the order a pull-to-refresh passes through them.
     */
    int STATE_NORMAL = 0;
    int STATE_RELEASE_TO_REFRESH = 1;
    int STATE_REFRESHING = 2;
    int STATE_DONE = 3;

    void onMove(float delta);

    /**
     *
     * @return false if is STATE_REFRESHING to do nothing, true to call onRefresh
     */
    boolean releaseAction();

    void refreshComplete();

}
