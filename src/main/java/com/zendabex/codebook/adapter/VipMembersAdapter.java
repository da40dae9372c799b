/*
 * Renders membership products and keeps one selected index shared by all rows. Each bind draws the
 * name, the formatted price and, if one exists, a struck-through original price. It then picks the
 * selected or normal frame by comparing the row's position with selected. A tap stores the new
 * index, redraws every row so the old frame clears, and then tells the optional Onitem listener.
 */
package com.zendabex.codebook.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.bean.GoodlistBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

/**
 * 会员商品: 名称、现价、原价 (划线); 选中的商品加框, 默认第一个 (与页面默认购买第一个一致)。
 */
public class VipMembersAdapter extends RecyclerView.Adapter<VipMembersAdapter.ViewHolder> {

    private Context context;
    private List<GoodlistBean.ResultBean> list;
    /**
     * Starts at 0 and setList does not reset it. After the list is replaced the frame stays on the
     * same index, and an index past the new size frames no row.
     */
    private int selected = 0;
    public Onitem onitem;

    public VipMembersAdapter(Context context, List<GoodlistBean.ResultBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<GoodlistBean.ResultBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public VipMembersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.vip_members_item, viewGroup, false);
        return new VipMembersAdapter.ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull VipMembersAdapter.ViewHolder holder, int position) {
        GoodlistBean.ResultBean bean = list.get(position);
        holder.tv_name.setText(bean.getName());
        // The price string goes in unparsed as the format argument of ad_vip_price.
        holder.tv_price.setText(context.getString(R.string.ad_vip_price, bean.getPrice()));
        String oldprice = bean.getOldprice();
        if (!PublicUtils.isEmpty(oldprice)) {
            holder.tv_oldprice.setVisibility(View.VISIBLE);
            holder.tv_oldprice.setText(context.getString(R.string.ad_vip_oldprice, oldprice));
            // setFlags replaces the paint's whole flag set, so anti-aliasing has to be passed
            // again together with strike-through.
            holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            // INVISIBLE keeps the view's space, so rows with and without an original price keep
            // the same height.
            holder.tv_oldprice.setVisibility(View.INVISIBLE);
        }
        holder.ll_item.setBackgroundResource(position == selected
                ? R.drawable.ad_shape_vip_selected : R.drawable.ad_shape_vip_normal);

        holder.ll_item.setOnClickListener(v -> {
            selected = position;
            // A full refresh is used because the previous row is not tracked separately. For
            // example, tapping row 2 while row 0 is selected rebinds both, and row 0 loses its
            // frame before the listener is told.
            notifyDataSetChanged();
            if (onitem != null) {
                onitem.itemclick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list means zero products.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_item;
        private TextView tv_name;
        private TextView tv_price;
        private TextView tv_oldprice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_item = itemView.findViewById(R.id.ll_item);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_oldprice = itemView.findViewById(R.id.tv_oldprice);
        }
    }

    public void setOnitem(Onitem onitem) {
        this.onitem = onitem;
    }

    public interface Onitem {
        void itemclick(int position);
    }
}
