/*
 * Shows a list of platform entries, each with a drawable image and a name. Each entry's click
 * opens the entry's own intent, but only when the bean allows clicks. The adapter only reads the
 * list it is given and never changes it.
 */
package com.zalmelio.market.activity.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmelio.market.activity.bean.PlatformBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sjhlx2.vbj.R;

import java.util.List;

public class PlatformAdapter extends RecyclerView.Adapter<PlatformAdapter.ViewHolder> {
    private Activity context;
    private List<PlatformBean> beans;
    private Display display;


    public PlatformAdapter(Activity context, List<PlatformBean> beans) {
        this.context = context;
        this.beans = beans;
        display = context.getWindowManager().getDefaultDisplay();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_platform, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.iv_image.setImageResource(beans.get(position).getImgId());
        holder.tv_name.setText(beans.get(position).getName());

        // Holders are recycled, so the listener is set or cleared on every bind. Otherwise a row
        // that cannot be clicked could keep the listener of an item it showed before.
        if (beans.get(position).isClick()) {
            holder.la_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bean is looked up at click time by the position captured when the row
                    // was bound.
                    context.startActivity(beans.get(position).getIntent());
                }
            });
        } else {
            holder.la_content.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Holds the image, name and clickable container views so they are looked up once per inflated
     * row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_image;
        private TextView tv_name;
        private RelativeLayout la_content;

        public ViewHolder(View view) {
            super(view);
            iv_image = view.findViewById(R.id.sdv);
            la_content = view.findViewById(R.id.item_layout);
            tv_name = view.findViewById(R.id.item_name);
        }

    }

}
