/*
 * Supplies the rows of a BaseAdapter list of labels, each showing a picture and a name from
 * AddEditLabelBean.ResultBean. A row gets the selected background when its index equals the
 * position given to setPosition, or when its id equals the id given to setlabelId. The two markers
 * work side by side and can highlight two different rows. Rows are recycled through a ViewHolder
 * kept in the view's tag, and every bind resets the background, image and text.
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
import com.zendabex.codebook.bean.AddEditLabelBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

//添加编辑标签
public class AddEditLabelAdpter extends BaseAdapter {

    private List<AddEditLabelBean.ResultBean> list;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Index of the row to highlight; -1 matches no row because getView positions start at 0.
     */
    private int mPositiont = -1;//设置选中哪个
    private static final String TAG = AddEditLabelAdpter.class.getSimpleName();
    /**
     * Label id to highlight wherever it sits in the list; null or empty turns this check off.
     */
    private String imgids;

    public AddEditLabelAdpter(List<AddEditLabelBean.ResultBean> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; rows already drawn change on the next getView call, such as after
     * notifyDataSetChanged.
     */
    public void setList(List<AddEditLabelBean.ResultBean> list) {
        this.list = list;
    }

    public void setPosition(int position) {
        mPositiont = position;
        Log.e(TAG, "-mPositiont-----------" + mPositiont);
    }

    public void setlabelId(String imgid) {
        imgids = imgid;
        Log.e(TAG, "-imgids-----------" + imgids);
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
            convertView = inflater.inflate(R.layout.addedit_label_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind sets the background again, so a recycled view loses an earlier highlight, and
        // the id check below can only add the selected state. For example, mPositiont 2 with
        // imgids equal to row 0's id highlights rows 0 and 2.
        if (mPositiont == position) {
            holder.ivimage.setBackgroundResource(R.drawable.shape_label_selected);
        } else {
            holder.ivimage.setBackgroundResource(R.drawable.shape_label_unselected);
        }

        if (!PublicUtils.isEmpty(imgids)) {
            if (imgids.equals(list.get(position).getId())) {
                holder.ivimage.setBackgroundResource(R.drawable.shape_label_selected);
            }
        }

        String name = list.get(position).getName();
        String src = list.get(position).getSrc();
        // With no src or name a recycled view is cleared, not left with the previous row's.
        if (!PublicUtils.isEmpty(src)) {
            Glide.with(context).load(src).into(holder.ivimage);
        } else {
            Glide.with(context).clear(holder.ivimage);
        }
        if (!PublicUtils.isEmpty(name)) {
            holder.iv_name.setText(name);
        } else {
            holder.iv_name.setText("");
        }

        return convertView;
    }

    /**
     * Caches the two child views so findViewById runs once per inflated row, not on each bind.
     */
    public class ViewHolder {

        public final View root;
        public final ImageView ivimage;
        public final TextView iv_name;

        public ViewHolder(View root) {
            ivimage = root.findViewById(R.id.iv_image);
            iv_name = root.findViewById(R.id.iv_name);
            this.root = root;
        }

    }
}
