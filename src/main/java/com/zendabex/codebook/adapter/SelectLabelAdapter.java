/*
 * Lists labels with title and icon, and switches every row between picking and editing according
 * to one shared mode field. The host sets the mode with setLabel, then refreshes. On bind, each
 * row reads the mode once, shows or hides its edit/delete strip, and uses the mode to decide
 * whether a row tap selects. The edit and delete callbacks fire whenever their buttons are tapped,
 * but the buttons are visible only in edit mode.
 */
package com.zendabex.codebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendabex.codebook.R;
import com.zendabex.codebook.bean.HomeBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

/**
 * 选择标签: 普通状态 (11) 点行选中标签; 编辑状态 (10) 每行显示编辑和删除, 点行不再选中。
 */
public class SelectLabelAdapter extends RecyclerView.Adapter<SelectLabelAdapter.ViewHolder> {

    /**
     * Binding compares only against LABEL_EDIT, so any other value, not just 11, behaves as normal
     * mode.
     */
    public static final int LABEL_EDIT = 10;
    public static final int LABEL_NORMAL = 11;

    private Context context;
    private List<HomeBean.ResultBean> list;
    /**
     * Starts in normal mode, so a new adapter lets row taps select labels.
     */
    private int label = LABEL_NORMAL;
    public ItemClick itemClick;
    public EditClick editClick;
    public DeleteClick deleteClick;

    public SelectLabelAdapter(Context context, List<HomeBean.ResultBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<HomeBean.ResultBean> list) {
        this.list = list;
    }

    /**
     * 10 编辑, 11 普通; 调用方随后 notifyDataSetChanged
     */
    public void setLabel(int label) {
        // Stores the mode and nothing more. Rows already on screen keep their old look and tap
        // behaviour until they are rebound.
        this.label = label;
    }

    @NonNull
    @Override
    public SelectLabelAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.select_label_item, viewGroup, false);
        return new SelectLabelAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectLabelAdapter.ViewHolder holder, int position) {
        holder.tv_title.setText(list.get(position).getTitle());
        String imgsrc = list.get(position).getImgsrc();
        if (!PublicUtils.isEmpty(imgsrc)) {
            Glide.with(context).load(imgsrc).into(holder.iv_pic);
        } else {
            holder.iv_pic.setImageDrawable(null);
        }

        // Captured into the row listener below, so a row follows the mode of its last bind. For
        // example, setLabel(10) without a refresh leaves visible rows still selecting when tapped.
        boolean editing = label == LABEL_EDIT;
        // GONE rather than INVISIBLE, so in normal mode the hidden strip takes no space.
        holder.ll_edit.setVisibility(editing ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v -> {
            // In edit mode, tapping the row does nothing. Only the edit and delete buttons
            // respond.
            if (!editing && itemClick != null) {
                itemClick.itemOnClick(position);
            }
        });
        holder.tv_edit.setOnClickListener(v -> {
            if (editClick != null) {
                editClick.editOnClick(position);
            }
        });
        holder.tv_delete.setOnClickListener(v -> {
            if (deleteClick != null) {
                deleteClick.onDeleteClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;
        private TextView tv_title;
        private LinearLayout ll_edit;
        private TextView tv_edit;
        private TextView tv_delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_title = itemView.findViewById(R.id.tv_title);
            ll_edit = itemView.findViewById(R.id.ll_edit);
            tv_edit = itemView.findViewById(R.id.tv_edit);
            tv_delete = itemView.findViewById(R.id.tv_delete);
        }
    }

    public interface ItemClick {
        void itemOnClick(int position);
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface EditClick {
        void editOnClick(int position);
    }

    public void setEditClick(EditClick editClick) {
        this.editClick = editClick;
    }

    public interface DeleteClick {
        void onDeleteClick(int position);
    }

    public void setDeleteOnItemClick(DeleteClick deleteClick) {
        this.deleteClick = deleteClick;
    }
}
