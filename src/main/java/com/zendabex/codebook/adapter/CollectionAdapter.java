/*
 * Lists saved account entries (UserpassBean) in a RecyclerView, each with a head image and a title
 * built from pname, a full-width colon and username. getItemViewType returns 1 for every position,
 * so onCreateViewHolder always builds a ListHolder from collection_item. Each row sends out two
 * callbacks, both with the row's position: a tap on tv_yichu goes to OnClick, and a tap anywhere
 * on the row goes to OnItemClick.
 */
package com.zendabex.codebook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendabex.codebook.R;
import com.zendabex.codebook.bean.HomePageBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<HomePageBean.ResultBean.UserpassBean> list;
    private Context context;
    public OnItemClick onItemClick;
    public OnClick onClick;

    public CollectionAdapter(Context context, List<HomePageBean.ResultBean.UserpassBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<HomePageBean.ResultBean.UserpassBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Only view type 1 is handled, and getItemViewType never returns another.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.collection_item, viewGroup, false);
            viewHolder = new ListHolder(inflate);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        if (viewHolder instanceof ListHolder) {
            ListHolder holder = (ListHolder) viewHolder;
            holder.title.setText(list.get(i).getPname() + "：" + list.get(i).getUsername());

            String imgsrc = list.get(i).getImgsrc();
            // An empty imgsrc starts no Glide load, so the image view keeps what it already shows.
            if (!PublicUtils.isEmpty(imgsrc)) {
                Glide.with(context).load(imgsrc).into(holder.iv_head);
            }
            // Both callbacks are called without a null check, so setOnClick and setOnItemClick
            // must both be set before rows can be tapped.
            holder.tv_yichu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick.onClick(i);
                }
            });
        }

        // Set outside the instanceof check, so it is attached to every holder regardless of type.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onClick(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    class ListHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head;
        private TextView title;
        private TextView tv_yichu;

        public ListHolder(@NonNull View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.iv_head);
            title = itemView.findViewById(R.id.tv_title);
            tv_yichu = itemView.findViewById(R.id.tv_yichu);
        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onClick(int pos);
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public interface OnClick {
        void onClick(int pos);
    }
}
