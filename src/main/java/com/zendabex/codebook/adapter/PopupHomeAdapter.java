/*
 * Lists the categories offered by the add popup, each row showing a title and an optional icon. A
 * tap anywhere on a row reports its position through ItemClick, if one has been set. Data comes
 * from the constructor or from setList, and a null list shows nothing.
 */
package com.zendabex.codebook.adapter;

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
import com.zendabex.codebook.bean.HomeBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

//首页添加弹窗: 选择分类
public class PopupHomeAdapter extends RecyclerView.Adapter<PopupHomeAdapter.ViewHolder> {

    private Context context;
    private List<HomeBean.ResultBean> list;
    public ItemClick itemClick;

    public PopupHomeAdapter(Context context, List<HomeBean.ResultBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps the reference only. The caller must notify afterwards, or the rows on screen keep
     * showing the old data.
     */
    public void setList(List<HomeBean.ResultBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public PopupHomeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.popup_home_item, viewGroup, false);
        return new PopupHomeAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull PopupHomeAdapter.ViewHolder holder, int position) {
        holder.tv_title.setText(list.get(position).getTitle());
        String imgsrc = list.get(position).getImgsrc();
        // An empty address clears the image so that a reused row does not show another category's
        // icon.
        if (!PublicUtils.isEmpty(imgsrc)) {
            Glide.with(context).load(imgsrc).into(holder.iv_pic);
        } else {
            holder.iv_pic.setImageDrawable(null);
        }
        // The whole row is the tap target, because these rows have no slide menu. The position is
        // the one from this bind.
        holder.itemView.setOnClickListener(v -> {
            if (itemClick != null) {
                itemClick.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;
        private TextView tv_title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface ItemClick {
        void onItemClick(int position);
    }

    public void setOnItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }
}
