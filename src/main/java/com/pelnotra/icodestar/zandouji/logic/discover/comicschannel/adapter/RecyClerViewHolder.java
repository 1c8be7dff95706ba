/*
 * Row holder that carries the DiscoverDataHolder which built its view. The adapter sets it right
 * after construction and reads it on every bind, so it is null until setDiscoverDataHolder is
 * called.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter.DiscoverDataHolder;

public class RecyClerViewHolder extends RecyclerView.ViewHolder {

    private DiscoverDataHolder discoverDataHolder;

    public RecyClerViewHolder(View itemView) {
        super(itemView);
    }

    public void setDiscoverDataHolder(DiscoverDataHolder discoverDataHolder) {
        this.discoverDataHolder = discoverDataHolder;
    }

    public DiscoverDataHolder getDiscoverDataHolder() {
        return discoverDataHolder;
    }
}
