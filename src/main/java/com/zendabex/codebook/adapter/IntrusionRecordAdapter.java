/*
 * Shows intrusion records as rows with their time. A row loads the captured picture only when the
 * membership flag given at construction equals "1" and the record has an image; otherwise it shows
 * a locked placeholder and a locked tip. uvip has no setter, so a change in membership needs a new
 * adapter. Content taps go to OnItemClick and delete taps go to OnClick. Both callbacks are
 * optional and are read at tap time.
 */
package com.zendabex.codebook.adapter;

import android.content.Context;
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
import com.zendabex.codebook.bean.IntrusionRecordBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

/**
 * 入侵记录 (放在 SlideRecyclerView 里): 会员 (uvip "1") 看到抓拍照片, 其他只看到提示; 左滑露出删除。
 */
public class IntrusionRecordAdapter extends RecyclerView.Adapter<IntrusionRecordAdapter.ViewHolder> {

    private Context context;
    private List<IntrusionRecordBean.ResultBean> list;
    private String uvip;
    public OnItemClick onItemClick;
    public OnClick onClick;

    public IntrusionRecordAdapter(Context context, List<IntrusionRecordBean.ResultBean> list, String uvip) {
        this.context = context;
        this.list = list;
        this.uvip = uvip;
    }

    /**
     * Replaces only the reference. Nothing here redraws, so the caller must notify the adapter
     * afterwards.
     */
    public void setList(List<IntrusionRecordBean.ResultBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public IntrusionRecordAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.intrusion_record_item, viewGroup, false);
        return new IntrusionRecordAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull IntrusionRecordAdapter.ViewHolder holder, int position) {
        // 复用的行先收起菜单
        holder.itemView.scrollTo(0, 0);
        IntrusionRecordBean.ResultBean bean = list.get(position);
        String addtime = bean.getAddtime();
        // The time is the one format argument to ad_intrusion_time. A null addtime becomes an
        // empty string, because string formatting would otherwise print the text "null".
        holder.tv_time.setText(context.getString(R.string.ad_intrusion_time, addtime == null ? "" : addtime));

        String img = bean.getImg();
        // Both conditions must hold, so a member without an image and a non-member with an image
        // both fall to the locked branch. Calling equals on the literal means a null uvip simply
        // counts as not a member.
        if ("1".equals(uvip) && !PublicUtils.isEmpty(img)) {
            Glide.with(context).load(img).into(holder.iv_img);
            holder.tv_tip.setText(R.string.ad_intrusion_view);
        } else {
            // Setting the placeholder here also overwrites any photo that a previous binding left
            // in a reused view.
            holder.iv_img.setImageResource(R.drawable.ad_shape_photo_locked);
            holder.tv_tip.setText(R.string.ad_intrusion_locked);
        }

        // The row body and the delete button report the same position through two separate
        // interfaces. Because both interfaces share the signature onClick(int), a lambda's meaning
        // depends only on which setter receives it.
        holder.rl_content.setOnClickListener(v -> {
            if (onItemClick != null) {
                onItemClick.onClick(position);
            }
        });
        holder.tv_delete.setOnClickListener(v -> {
            if (onClick != null) {
                onClick.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_content;
        private ImageView iv_img;
        private TextView tv_time;
        private TextView tv_tip;
        private TextView tv_delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_content = itemView.findViewById(R.id.rl_content);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_tip = itemView.findViewById(R.id.tv_tip);
            tv_delete = itemView.findViewById(R.id.tv_delete);
        }
    }

    public interface OnItemClick {
        void onClick(int position);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    //删除
    public interface OnClick {
        void onClick(int position);
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }
}
