/*
 * Lists theme choices in a RecyclerView, each drawn from the theme_picture drawable id of a
 * ChangeThemeBean. skinIndex holds the numtype of the chosen theme. The matching cell shows its
 * solid_color_pic marker and the other cells hide it. Clicks go by position to an Onitem listener.
 * setCheckStyles updates skinIndex for the next binds but does not refresh the list itself.
 */
package com.zendabex.codebook.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendabex.codebook.R;
import com.zendabex.codebook.bean.ChangeThemeBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

//更换主题适配器
public class ChangeThemeAdapter extends RecyclerView.Adapter<ChangeThemeAdapter.ViewHolder> {

    private Context context;
    private List<ChangeThemeBean> list;
    public Onitem onitem;
    /**
     * numtype of the selected theme; compared with String.equals, so "1" and "01" count as
     * different.
     */
    private String skinIndex;
    private static final String TAG = ChangeThemeAdapter.class.getSimpleName();

    public ChangeThemeAdapter(Context context, List<ChangeThemeBean> list, String skinIndex) {
        this.context = context;
        this.list = list;
        this.skinIndex = skinIndex;
        Log.i(TAG , "-skinIndex---11111111----------- " + skinIndex);

    }

    public void setList(List<ChangeThemeBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ChangeThemeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.change_theme_item, viewGroup, false);
        ChangeThemeAdapter.ViewHolder viewHolder = new ChangeThemeAdapter.ViewHolder(inflate);
        return viewHolder;
    }

    public void setCheckStyles(String skinIndex) {
        this.skinIndex = skinIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.solid_color.setImageResource(list.get(position).getTheme_picture());
        Log.i(TAG , "-skinIndex-------------- " + skinIndex);
        // When skinIndex is null or empty the marker keeps whatever visibility the reused holder
        // had.
        if (!PublicUtils.isEmpty(skinIndex)) {
            if (skinIndex.equals(list.get(position).getNumtype())) {
                holder.solid_color_pic.setVisibility(View.VISIBLE);
            } else {
                holder.solid_color_pic.setVisibility(View.INVISIBLE);
            }
        }
        // A new listener replaces the old one on every bind, so the reported position follows the
        // latest binding.
        holder.rl_solid_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onitem != null) {
                    onitem.itemclick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_solid_color;
        private ImageView solid_color;
        private ImageView solid_color_pic;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_solid_color = itemView.findViewById(R.id.rl_solid_color);
            solid_color = itemView.findViewById(R.id.solid_color);
            solid_color_pic = itemView.findViewById(R.id.solid_color_pic);
        }
    }

    public void setOnitem(Onitem onitem) {
        this.onitem = onitem;
    }

    /**
     * Receives only the adapter position, so the bean has to be looked up from the list by that
     * index.
     */
    public interface Onitem {
        void itemclick(int position);
    }
}
