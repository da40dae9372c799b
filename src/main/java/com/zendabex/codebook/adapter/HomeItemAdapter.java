/*
 * Binds one category's password entries into rows for a RecyclerView, showing each entry's name,
 * username and icon, and forwards taps to two optional callbacks. The host builds the adapter with
 * the list and the category index, then registers OnItemClick and DeleteClick through their
 * setters. Either callback may stay null, and then a tap only writes a log line. Each bind resets
 * the row, fills its views from the entry at that position and installs new listeners that carry
 * the position as it was at bind time.
 */
package com.zendabex.codebook.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendabex.codebook.R;
import com.zendabex.codebook.bean.HomePageBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

/**
 * 首页分类下的密码列表 (放在 SlideRecyclerView 里): 点内容打开, 左滑露出删除。
 */
public class HomeItemAdapter extends RecyclerView.Adapter<HomeItemAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, and this class has no setter for it, so changes must be made
     * to this same list and followed by a notify call.
     */
    private List<HomePageBean.ResultBean.UserpassBean> list;
    /**
     * 所在分类在首页列表中的位置, 只用于日志
     */
    private int groupPos;
    /**
     * Read when a tap happens rather than when the row is bound, so registering a callback after
     * the rows are drawn still takes effect.
     */
    public OnItemClick onItemClick;
    public DeleteClick deleteClick;
    private static final String TAG = HomeItemAdapter.class.getSimpleName();

    public HomeItemAdapter(Context context, List<HomePageBean.ResultBean.UserpassBean> list, int groupPos) {
        this.context = context;
        this.list = list;
        this.groupPos = groupPos;
    }

    @NonNull
    @Override
    public HomeItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false keeps the layout params from the
        // XML while leaving RecyclerView to attach the row itself.
        View inflate = LayoutInflater.from(context).inflate(R.layout.home_item_child, viewGroup, false);
        return new HomeItemAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeItemAdapter.ViewHolder holder, int position) {
        // 复用的行先收起菜单
        holder.itemView.scrollTo(0, 0);
        HomePageBean.ResultBean.UserpassBean bean = list.get(position);
        holder.tv_title.setText(bean.getPname());
        holder.tv_username.setText(bean.getUsername());
        String imgsrc = bean.getImgsrc();
        // When PublicUtils.isEmpty says the address is not empty, Glide loads it. Otherwise the
        // image is cleared so that a recycled row does not keep the previous entry's icon.
        if (!PublicUtils.isEmpty(imgsrc)) {
            Glide.with(context).load(imgsrc).into(holder.iv_head);
        } else {
            holder.iv_head.setImageDrawable(null);
        }

        // Only the content area opens the entry, and the delete button gets its own listener
        // below. Both log lines include groupPos so taps from different categories can be told
        // apart.
        holder.rl_content.setOnClickListener(v -> {
            Log.i(TAG, "-group " + groupPos + "----item-------" + position);
            if (onItemClick != null) {
                onItemClick.onClick(position);
            }
        });
        holder.tv_delete.setOnClickListener(v -> {
            Log.i(TAG, "-group " + groupPos + "----delete-------" + position);
            if (deleteClick != null) {
                deleteClick.onDeleteClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before any data exists.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's five views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_content;
        private ImageView iv_head;
        private TextView tv_title;
        private TextView tv_username;
        private TextView tv_delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_content = itemView.findViewById(R.id.rl_content);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_username = itemView.findViewById(R.id.tv_username);
            tv_delete = itemView.findViewById(R.id.tv_delete);
        }
    }

    public interface OnItemClick {
        void onClick(int position);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface DeleteClick {
        void onDeleteClick(int position);
    }

    public void setDeleteOnItemClick(DeleteClick deleteClick) {
        this.deleteClick = deleteClick;
    }
}
