/*
 * Shows selectable icons in a RecyclerView, each cell drawn from the drawable id in a
 * ChangeIconBean. The icons string holds the numtype of the chosen icon, and the cell whose
 * numtype equals it shows the tick. setCheckStyles replaces that choice for later binds. Taps on a
 * cell go to the Onitem listener with the cell's position, which leaves the choice and any refresh
 * to the listener.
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
import com.zendabex.codebook.bean.ChangeIconBean;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.List;

public class ChangeIconAdapter extends RecyclerView.Adapter<ChangeIconAdapter.ViewHolder> {

    private Context context;
    private List<ChangeIconBean> list;
    public Onitem onitem;
    /**
     * numtype of the icon currently marked with the tick, compared with String.equals.
     */
    private String icons;
    private String uvips;
    private static final String TAG = ChangeIconAdapter.class.getSimpleName();

    public ChangeIconAdapter(Context context, List<ChangeIconBean> list, String icons, String uvips) {
        this.context = context;
        this.list = list;
        this.icons = icons;
        this.uvips = uvips;
    }

    public void setList(List<ChangeIconBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ChangeIconAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.change_icon_item, viewGroup, false);
        ChangeIconAdapter.ViewHolder viewHolder = new ChangeIconAdapter.ViewHolder(inflate);
        return viewHolder;
    }

    /**
     * Does not redraw; cells take the new value when they are bound again.
     */
    public void setCheckStyles(String icons) {
        this.icons = icons;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.iv_screen_icon.setImageResource(list.get(position).getIcon_picture());

        Log.e(TAG , "-position-------------- " + position);

        // With icons null or empty the tick's visibility is not touched, so a reused holder keeps
        // what its last binding set.
        if (!PublicUtils.isEmpty(icons)) {
            if (icons.equals(list.get(position).getNumtype())) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.INVISIBLE);
            }
        }

        // Position 0 never shows the badge and every other position does, whatever its bean holds.
        if(position==0){
            holder.iv_vip.setVisibility(View.INVISIBLE);
        }else{
            holder.iv_vip.setVisibility(View.VISIBLE);
        }


        // The listener captures the position at bind time, and a click with no listener set does
        // nothing.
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
        private ImageView iv_screen_icon;
        private ImageView iv_vip;
        private ImageView iv_selected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_solid_color = itemView.findViewById(R.id.rl_solid_color);
            iv_screen_icon = itemView.findViewById(R.id.iv_screen_icon);
            iv_vip = itemView.findViewById(R.id.iv_vip);
            iv_selected = itemView.findViewById(R.id.iv_selected);
        }
    }

    public void setOnitem(Onitem onitem) {
        this.onitem = onitem;
    }

    public interface Onitem {
        void itemclick(int position);
    }
}
