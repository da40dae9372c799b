/*
 * Shows search results as rows with name, username and icon. A tap on a row passes that row's
 * position to the optional ItemClick listener. setList swaps the data, and a null list shows no
 * rows.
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
import com.zendabex.codebook.bean.SearchBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

//搜索结果
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    private Context context;
    private List<SearchBean.ResultBean> list;
    public ItemClick itemClick;

    public SearchAdapter(Context context, List<SearchBean.ResultBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Reference swap only. The caller must notify the adapter for the new results to appear.
     */
    public void setList(List<SearchBean.ResultBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.search_item, viewGroup, false);
        return new SearchAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchAdapter.ViewHolder holder, int position) {
        SearchBean.ResultBean bean = list.get(position);
        holder.tv_title.setText(bean.getPname());
        holder.tv_username.setText(bean.getUsername());
        String imgsrc = bean.getImgsrc();
        // An empty address clears the icon, so a reused row does not show an earlier result's
        // image.
        if (!PublicUtils.isEmpty(imgsrc)) {
            Glide.with(context).load(imgsrc).into(holder.iv_head);
        } else {
            holder.iv_head.setImageDrawable(null);
        }
        // The whole row is the tap target. The listener is read at tap time, so it can be set
        // after results are shown.
        holder.itemView.setOnClickListener(v -> {
            if (itemClick != null) {
                itemClick.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head;
        private TextView tv_title;
        private TextView tv_username;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_username = itemView.findViewById(R.id.tv_username);
        }
    }

    public interface ItemClick {
        void onItemClick(int position);
    }

    public void setOnItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }
}
