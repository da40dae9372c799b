/*
 * Shows deleted password entries with name, username and icon, using the same entry type as the
 * home list. Each row offers two actions, restore and delete, and each is forwarded by position to
 * its own optional callback. No listener is set on the row body, so tapping the content does
 * nothing.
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
import com.zendabex.codebook.bean.HomePageBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

/**
 * 回收站 (放在 SlideRecyclerView 里): 左滑露出恢复和删除。
 */
public class RecycleBinAdapter extends RecyclerView.Adapter<RecycleBinAdapter.ViewHolder> {

    private Context context;
    private List<HomePageBean.ResultBean.UserpassBean> list;
    public RecoveryClick recoveryClick;
    public DeleteClick deleteClick;

    public RecycleBinAdapter(Context context, List<HomePageBean.ResultBean.UserpassBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Changes the reference only. Call a notify method afterwards to redraw.
     */
    public void setList(List<HomePageBean.ResultBean.UserpassBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public RecycleBinAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.recycle_bin_item, viewGroup, false);
        return new RecycleBinAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleBinAdapter.ViewHolder holder, int position) {
        // 复用的行先收起菜单
        holder.itemView.scrollTo(0, 0);
        HomePageBean.ResultBean.UserpassBean bean = list.get(position);
        holder.tv_title.setText(bean.getPname());
        holder.tv_username.setText(bean.getUsername());
        String imgsrc = bean.getImgsrc();
        // An empty icon address clears the image so that a recycled row does not keep the previous
        // entry's picture.
        if (!PublicUtils.isEmpty(imgsrc)) {
            Glide.with(context).load(imgsrc).into(holder.iv_head);
        } else {
            holder.iv_head.setImageDrawable(null);
        }
        // The restore and delete buttons each pass the bind-time position. A callback that is
        // still null makes its button do nothing.
        holder.tv_recover.setOnClickListener(v -> {
            if (recoveryClick != null) {
                recoveryClick.recoveryClick(position);
            }
        });
        holder.tv_delete.setOnClickListener(v -> {
            if (deleteClick != null) {
                deleteClick.deleteClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Unlike HomeItemAdapter, this holder does not look up a content container, because only the
     * two buttons react to taps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head;
        private TextView tv_title;
        private TextView tv_username;
        private TextView tv_recover;
        private TextView tv_delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_username = itemView.findViewById(R.id.tv_username);
            tv_recover = itemView.findViewById(R.id.tv_recover);
            tv_delete = itemView.findViewById(R.id.tv_delete);
        }
    }

    public interface RecoveryClick {
        void recoveryClick(int position);
    }

    public void setRecoveryOnClick(RecoveryClick recoveryClick) {
        this.recoveryClick = recoveryClick;
    }

    public interface DeleteClick {
        void deleteClick(int position);
    }

    public void setDeleteOnClick(DeleteClick deleteClick) {
        this.deleteClick = deleteClick;
    }
}
