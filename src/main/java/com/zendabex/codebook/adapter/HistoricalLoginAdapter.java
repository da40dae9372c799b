/*
 * Lists past logins in a RecyclerView, showing the device and splitting each addtime string into a
 * date part and a time part for two separate text views.
 */
package com.zendabex.codebook.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.bean.HistoricalLoginBean;

import java.util.List;

//历史登录
public class HistoricalLoginAdapter extends RecyclerView.Adapter<HistoricalLoginAdapter.ViewHolder> {

    private Context context;
    private List<HistoricalLoginBean.ResultBean> list;
    private static final String TAG = HistoricalLoginAdapter.class.getSimpleName() ;

    public HistoricalLoginAdapter(Context context, List<HistoricalLoginBean.ResultBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<HistoricalLoginBean.ResultBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public HistoricalLoginAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.historical_login_item, parent, false);
        HistoricalLoginAdapter.ViewHolder viewHolder = new HistoricalLoginAdapter.ViewHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoricalLoginAdapter.ViewHolder holder, int position) {
        // The device name is shown as given, with no empty check.
        holder.phone_name.setText(list.get(position).getDevice());

        String addtime = list.get(position).getAddtime();
        // addtime must be non-null and contain a space, because the text before the first space
        // becomes the date. For "D T" the date is "D".
        String date = addtime.substring(0, addtime.indexOf(" ") );
        Log.e(TAG , "截取之后的字符-获取日期-----------" + date);

        // substring from the first space keeps the space and everything after it, and trim removes
        // that leading space, so "D T U" gives "T U".
        String time = addtime.substring(addtime.indexOf(" ") ).trim();
        Log.e(TAG , "截取之前的字符串-获取时间-----------" + time);

        holder.login_date.setText(date);
        holder.login_time.setText(time);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the three text views, looked up once when the row view is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView phone_name;
        private TextView login_date;
        private TextView login_time;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            phone_name = itemView.findViewById(R.id.phone_name);
            login_date = itemView.findViewById(R.id.login_date);
            login_time = itemView.findViewById(R.id.login_time);
        }
    }
}
