/*
 * Feeds a grid of an entry's photos from the caller's list of maps. Each cell loads its "path"
 * value with Glide. The cell's delete button removes that map from the same list and redraws, so
 * the caller sees the removal in its own list.
 */
package com.zendabex.codebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendabex.codebook.R;

import java.util.List;
import java.util.Map;

/**
 * 条目的照片: 每项是 {"path": 图片地址, "furl": 保存用的相对地址}; 右上角的 × 把它从列表里去掉。
 */
public class GridViewAddImgesAdpter extends BaseAdapter {

    private List<Map<String, Object>> datas;
    private LayoutInflater inflater;
    private Context context;

    public GridViewAddImgesAdpter(List<Map<String, Object>> datas, Context context) {
        this.datas = datas;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_add_imges_item, parent, false);
            // The holder is kept as the view tag, so recycled cells reuse the looked-up views.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object path = datas.get(position).get("path");
        if (path != null) {
            Glide.with(context).load(path.toString()).into(holder.iv_img);
        } else {
            // Recycled cells may still show an earlier image, so a missing path clears it.
            holder.iv_img.setImageDrawable(null);
        }
        // The listener is replaced on every bind, so it uses the position this cell was last bound
        // to.
        holder.tv_delete.setOnClickListener(v -> {
            // 只从列表去掉; 保存时按剩下的 furl 拼 imgs
            datas.remove(position);
            notifyDataSetChanged();
        });
        return convertView;
    }

    public class ViewHolder {

        private ImageView iv_img;
        private TextView tv_delete;

        public ViewHolder(View root) {
            iv_img = root.findViewById(R.id.iv_img);
            tv_delete = root.findViewById(R.id.tv_delete);
        }
    }
}
