/*
 * Fills a BaseAdapter list of groups (HomePageBean.ResultBean), each row showing an image, a
 * title, a selection count and a checkbox icon. The count walks the group's userpass entries and
 * tallies those whose pid equals the group id and whose file_selected flag is set. It uses
 * str_list as a scratch list that is cleared at the start of each row. Rows are recycled through a
 * ViewHolder in the view tag, and the image, title, count and icon are all rewritten on every
 * bind.
 */
package com.zendabex.codebook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

public class HcDataListAdpter extends BaseAdapter {

    private List<HomePageBean.ResultBean> list;

    private LayoutInflater inflater;
    private Context context;
    private static final String TAG = HcDataListAdpter.class.getSimpleName();
    /**
     * Reused by every getView call and read only for its size; it holds the pids counted for the
     * row being bound.
     */
    private List<String> str_list;

    public HcDataListAdpter(List<HomePageBean.ResultBean> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        str_list = new ArrayList<>();
    }

    public void setList(List<HomePageBean.ResultBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hcdata_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomePageBean.ResultBean resultBean = list.get(position);
        String id = resultBean.getId();
        String imgsrc = resultBean.getImgsrc();
        if (!PublicUtils.isEmpty(imgsrc)) {
            Glide.with(context).load(imgsrc).into(holder.iv_pic);
        } else {
            Glide.with(context).clear(holder.iv_pic);
        }

        String title = resultBean.getTitle();
        if (!PublicUtils.isEmpty(title)) {
            holder.tv_name.setText(title);
        } else {
            holder.tv_name.setText("");
        }

        // Cleared first so the count from the previous row is not added to this one.
        if (str_list.size() > 0) {
            str_list.clear();
        }

        // A missing or empty entry list shows "0/0".
        List<HomePageBean.ResultBean.UserpassBean> userpass = list.get(position).getUserpass();
        int size = userpass == null ? 0 : userpass.size();
        if (size > 0) {
            for (int i = 0; i < userpass.size(); i++) {
                boolean file_selected = userpass.get(i).isFile_selected();
                String pid = userpass.get(i).getPid();
                Log.e(TAG, "-file_selected-----------" + file_selected);
                Log.e(TAG, "-pid-----------" + pid);
                // id must be non-null whenever an entry has a non-empty pid, since equals is
                // called on it.
                if (!PublicUtils.isEmpty(pid)) {
                    if(id.equals(pid)){
                        if(file_selected){
                            str_list.add(pid);
                        }
                    }
                }
            }
            Log.i(TAG, "-str_list-----------" + str_list.size());
            // The denominator counts every entry in userpass, including those whose pid does not
            // match. For example, three entries where two match and are selected and one matches
            // but is unselected give "已选中 2/3" and the checked icon.
            holder.tv_num.setText("已选中 " + str_list.size() + "/" + size);

            if (str_list.size() > 0 ) {
                holder.iv_select.setBackgroundResource(R.mipmap.home_checkbox_yxz);
            } else {
                holder.iv_select.setBackgroundResource(R.mipmap.home_checkbox);
            }
        } else {
            holder.tv_num.setText("已选中 0/0" );
            holder.iv_select.setBackgroundResource(R.mipmap.home_checkbox);
        }

        return convertView;
    }

    public class ViewHolder {

        private View root;
        private ImageView iv_pic;
        private ImageView iv_select;
        private TextView tv_name;
        private TextView tv_num;

        public ViewHolder(View root) {
            iv_pic = root.findViewById(R.id.iv_pic);
            iv_select = root.findViewById(R.id.iv_select);
            tv_name = root.findViewById(R.id.tv_name);
            tv_num = root.findViewById(R.id.tv_num);
            this.root = root;
        }

    }
}
