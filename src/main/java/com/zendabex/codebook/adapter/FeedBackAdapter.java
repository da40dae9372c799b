/*
 * Draws a feedback conversation in a RecyclerView, one message per FeedBackBean.ResultBean. The
 * type field picks the side: "1" shows the left bubble with the content, and "0" shows the right
 * bubble and sets its text colour to tab_333333. In each case the other layout is set to GONE, so
 * a recycled row shows only one bubble.
 */
package com.zendabex.codebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.bean.FeedBackBean;

import java.util.List;

//意见反馈适配器
public class FeedBackAdapter extends RecyclerView.Adapter<FeedBackAdapter.ViewHolder> {

    private Context context;
    private List<FeedBackBean.ResultBean> list;

    public FeedBackAdapter(Context context, List<FeedBackBean.ResultBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<FeedBackBean.ResultBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public FeedBackAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_feedback, parent, false);
        FeedBackAdapter.ViewHolder viewHolder = new FeedBackAdapter.ViewHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FeedBackAdapter.ViewHolder holder, int position) {
        // getType must be non-null. A value other than "1" or "0" matches neither branch, and the
        // holder keeps the visibility and text of its last binding.
        if (list.get(position).getType().equals("1")) {
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftMsg.setText(list.get(position).getContent());

        } else if (list.get(position).getType().equals("0")) {
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightMsg.setText(list.get(position).getContent());
            // Resources.getColor(int) resolves the colour resource to an ARGB int, and it is
            // applied again on every "0" bind.
            holder.rightMsg.setTextColor(context.getResources().getColor(R.color.tab_333333));
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout leftLayout;
        private TextView leftMsg;
        private ImageView customerHead;
        private RelativeLayout rightLayout;
        private TextView rightMsg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            leftLayout = itemView.findViewById(R.id.left_layout);
            leftMsg = itemView.findViewById(R.id.left_msg);
            rightLayout = itemView.findViewById(R.id.right_layout);
            rightMsg = itemView.findViewById(R.id.right_msg);
            customerHead = itemView.findViewById(R.id.iv_customer_head);
        }
    }
}
