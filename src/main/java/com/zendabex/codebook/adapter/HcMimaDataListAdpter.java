/*
 * Lists saved password entries for choosing which ones to transfer. Each row shows a
 * UserpassBean's icon, name and username, plus a checkbox image picked from its isFile_selected
 * flag. The adapter only reads the flag and never changes it, so the row reflects the flag as of
 * the last redraw.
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
import com.zendabex.codebook.bean.HomePageBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

//密码迁移: 选择要发送的密码, 勾选状态来自 isFile_selected
public class HcMimaDataListAdpter extends BaseAdapter {

    private List<HomePageBean.ResultBean.UserpassBean> list;
    private LayoutInflater inflater;
    private Context context;

    public HcMimaDataListAdpter(List<HomePageBean.ResultBean.UserpassBean> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hcmima_data_list_item, parent, false);
            // The view holder is kept in the tag, so recycled rows reuse the looked-up views.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomePageBean.ResultBean.UserpassBean bean = list.get(position);
        String imgsrc = bean.getImgsrc();
        // An empty or missing icon URL clears the image, so a recycled row does not keep another
        // entry's picture.
        if (!PublicUtils.isEmpty(imgsrc)) {
            Glide.with(context).load(imgsrc).into(holder.iv_pic);
        } else {
            holder.iv_pic.setImageDrawable(null);
        }
        // Texts are set from the bean as given, and a null value shows an empty view.
        holder.tv_name.setText(bean.getPname());
        holder.tv_username.setText(bean.getUsername());
        // Set on every bind, including the unchecked case, because a recycled row may still carry
        // the checked image. A selected bean shows home_checkbox_yxz; any other shows
        // home_checkbox.
        holder.iv_select.setBackgroundResource(bean.isFile_selected() ? R.mipmap.home_checkbox_yxz : R.mipmap.home_checkbox);
        return convertView;
    }

    public class ViewHolder {

        private ImageView iv_pic;
        private ImageView iv_select;
        private TextView tv_name;
        private TextView tv_username;

        public ViewHolder(View root) {
            iv_pic = root.findViewById(R.id.iv_pic);
            iv_select = root.findViewById(R.id.iv_select);
            tv_name = root.findViewById(R.id.tv_name);
            tv_username = root.findViewById(R.id.tv_username);
        }
    }
}
