/*
 * Adapts a list of row maps to a four-column table whose first row holds the column titles.
 * bindData keeps the caller's list and inserts the title row at its front. getCount therefore
 * counts that row, and getView draws it like any other. bindData must run before the list view
 * asks for a count.
 */
package com.galdeto.xuesheng.yjhd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class YJHDInfoAdapter extends BaseAdapter{
	
	/**
	 * The very list given to bindData, changed in place. It stays null until bindData is called,
	 * so getCount would throw before then.
	 */
	private List<Map<String, String>> mList;
    private Context mContext;

    public YJHDInfoAdapter(Context context) {
        this.mContext = context;
    }

    @SuppressLint("UseSparseArrays")
    public void bindData(List<Map<String, String>> list) {
        this.mList = list;
        // header row with the column titles
        Map<String, String> map = new HashMap<String, String>();
    	map.put("name", "奖项");
    	map.put("allnum", "推荐人数");
    	map.put("num", "获奖人数");
    	map.put("money", "奖金");
    	// Inserted into the caller's own list, so binding the same list twice gives two title
    	// rows.
    	mList.add(0, map);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated and its four TextViews cached in the tag only when no recycled view
        // is passed in. Each call rewrites all four texts, so a reused view shows the current row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.yjhd_tj_list_item, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.textView1);
            holder.tvAllNum = (TextView) convertView.findViewById(R.id.textView2);
            holder.tvNum= (TextView) convertView.findViewById(R.id.textView3);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.textView4);            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(getItem(position).get("name"));
        holder.tvAllNum.setText(getItem(position).get("allnum"));
        holder.tvNum.setText(getItem(position).get("num"));
        holder.tvPrice.setText(getItem(position).get("money")); 
        
        return convertView;
    }

    static class ViewHolder {
    	TextView tvName, tvAllNum, tvNum, tvPrice;
    }

}
