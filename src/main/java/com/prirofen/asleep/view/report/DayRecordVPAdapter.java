/*
 * Adapter that turns DayVPBean items into rows of the item_sleep_stage_data layout, with three
 * TextViews each holding name, con and status. getView styles the status badge by its value and
 * hides the right divider for positions 6 and 7.
 */
package com.prirofen.asleep.view.report;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prirofen.asleep.R;

import java.util.ArrayList;

public class DayRecordVPAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so getCount and getView read whatever it holds at
     * the time they run.
     */
    private ArrayList<DayVPBean> list;
    private Context context;

    public DayRecordVPAdapter(Context context, ArrayList<DayVPBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs follow list order rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Rows are recycled: each view is inflated once, and its children are cached in the
        // ViewHolder tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_sleep_stage_data, null);
            vh = new ViewHolder();
            vh.name = convertView.findViewById(R.id.name);
            vh.con = convertView.findViewById(R.id.con);
            vh.status = convertView.findViewById(R.id.status);
            vh.divider = convertView.findViewById(R.id.r_div);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.name.setText(list.get(position).name);
        vh.con.setText(list.get(position).con);
        vh.status.setText(list.get(position).status);

        // An exact match on this fixed literal shows the badge with the normal background and a
        // blue-violet text color.
        if (list.get(position).status.equals("\u6b63\u5e38")) {
            // Set explicitly because a recycled row may arrive with its badge hidden.
            vh.status.setVisibility(View.VISIBLE);
            vh.status.setBackground(ContextCompat.getDrawable(context, R.drawable.sleep_stage_normal_bg));
            vh.status.setTextColor(Color.parseColor("#FF6472F5"));
        } else if (TextUtils.isEmpty(list.get(position).status) || "--".equals(list.get(position).status)) {
            vh.status.setVisibility(View.INVISIBLE);
        } else {
            // Any other status gets the dis_normal background and a purple text color, and is made
            // visible again in case the recycled row had hidden it.
            vh.status.setBackground(ContextCompat.getDrawable(context,R.drawable.sleep_stage_dis_normal_bg));
            vh.status.setTextColor(Color.parseColor("#FF8462EB"));
            vh.status.setVisibility(View.VISIBLE);
        }

        // The right divider is hidden for positions 6 and 7
        if (position != 6 && position != 7) {
            vh.divider.setVisibility(View.VISIBLE);
        }else {
            vh.divider.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView con;
        TextView status;
        View divider;
        View lv;
    }
}
