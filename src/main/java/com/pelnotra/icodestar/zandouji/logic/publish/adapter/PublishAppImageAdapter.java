/*
 * Backs a RecyclerView of picked image paths for PublishAppActivity, keeping the string TAG_ADD as
 * a trailing placeholder tile while fewer than eight entries exist. onBindViewHolder draws the
 * placeholder as an add button with no delete, and real paths through xUtils image loading.
 * updateItem fills the placeholder slot with a new path, and removeItem restores the placeholder
 * when room opens. Holder clicks call into the activity: delete removes the entry and recolors its
 * publish button, while the image opens its photo dialog.
 */
package com.pelnotra.icodestar.zandouji.logic.publish.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.logic.publish.PublishAppActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PublishAppImageAdapter extends RecyclerView.Adapter<PublishAppImageAdapter.AppImageViewHolder> {
    /**
     * Counts the placeholder too, so eight images fill the list with no add tile left.
     */
    private final int IMAGE_MAX_NUMBER = 8;
    private ArrayList<String> list = null;
    private ImageOptions imgOpt = null;
    /**
     * The activity passed to the constructor. The static holder class reaches it through its
     * adapter.
     */
    private PublishAppActivity activity = null;
    /** 添加的标签 */
    public static String TAG_ADD = "add";

    public PublishAppImageAdapter(PublishAppActivity activity) {
        this.activity = activity;
        list = new ArrayList<>();
        imgOpt = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.btn_publish_add)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .build();
        // The list starts with the placeholder alone, so the first tile shown is the add button.
        addItem(TAG_ADD);
    }

    /**
     * A list whose last entry is not the placeholder is returned whole. Otherwise the last entry,
     * the placeholder, is cut off. The result is a subList view backed by the live list.
     */
    public List<String> getImagePath(){
        int len = list.size();
        if(!list.get(len-1).equals(TAG_ADD)){
            return list;
        }
        return list.subList(0,len-1);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void addItem(String path) {
        list.add(path);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        list.remove(position);
        // Restores the placeholder after a delete from a full list: removing one of eight images
        // leaves seven ending in an image, so add is appended.
        if(list.size() < IMAGE_MAX_NUMBER && !list.get(list.size()-1).equals(TAG_ADD)){
            addItem(TAG_ADD);
        }
        notifyDataSetChanged();
    }

    public void updateItem(String path){
        // Replaces the last entry, normally the placeholder, with path, then re-adds a placeholder
        // if room remains; [a, b, add] becomes [a, b, c, add], while at [a..g, add] the eighth
        // path leaves eight entries and no placeholder.
        list.set(list.size()-1,path);
        if(list.size() < IMAGE_MAX_NUMBER){
            addItem(TAG_ADD);
        }
        notifyDataSetChanged();
    }

    @Override
    public AppImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_publish_add, null);
        AppImageViewHolder holder = new AppImageViewHolder(view, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppImageViewHolder holder, int position) {
        String path = list.get(position);
        // pos is refreshed on every bind so a delete click removes the position this holder
        // currently shows.
        holder.pos = position;
        if(path.equals(TAG_ADD)){
            // The placeholder hides delete but its image still takes clicks, which open the photo
            // dialog.
            holder.deleteBut.setVisibility(View.INVISIBLE);
            holder.img.setImageResource(R.drawable.btn_publish_add);
        } else{
            holder.deleteBut.setVisibility(View.VISIBLE);
            x.image().bind(holder.img,path,imgOpt);
        }
    }

    public static class AppImageViewHolder extends RecyclerView.ViewHolder {
        private PublishAppImageAdapter adapter = null;
        private Button deleteBut = null;
        private ImageView img = null;
        private int pos = 0;

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.PublishAdd_Delete_Btn:
                        adapter.removeItem(pos);
                        adapter.activity.publishBut.setTextColor(adapter.activity.getResources().getColor(R.color.color5));
                        break;
                    case R.id.PublishAdd_Image:
                        adapter.activity.photoDialog.show();
                        break;
                }
            }
        };

        public AppImageViewHolder(View itemView, PublishAppImageAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            deleteBut = (Button) itemView.findViewById(R.id.PublishAdd_Delete_Btn);
            deleteBut.setOnClickListener(onClickListener);
            img = (ImageView) itemView.findViewById(R.id.PublishAdd_Image);
            img.setOnClickListener(onClickListener);
        }
    }
}
