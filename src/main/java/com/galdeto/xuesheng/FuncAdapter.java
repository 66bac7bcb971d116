/*
 * Fills a list or grid of function tiles, one per entry bound with bindData. Each tile shows a
 * name, an icon picked by its numeric funid, and a red badge holding the rednum count from
 * bindRedNumData at the same position. getView inflates or reuses a row, stores the funid as the
 * icon's tag and copies it into fun_id_temp before calling setIconImage, so the icon depends on
 * that order. Tapping the icon starts the activity mapped to that id, hides the badge and writes
 * "0" back into the shared redNum map, so later redraws keep the badge hidden.
 */
package com.galdeto.xuesheng;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeto.xuesheng.czda.CZDAMainActivity;
import com.galdeto.xuesheng.jrsx.JRSXMainActivity;
import com.galdeto.xuesheng.js.JSEntranceActivity;
import com.galdeto.xuesheng.jsxt.JSXTActivity;
import com.galdeto.xuesheng.jygy.JYGYMainActivity;
import com.galdeto.xuesheng.jzjy.JZJYMainActivity;
import com.galdeto.xuesheng.jzzt.JZZTMainActivity;
import com.galdeto.xuesheng.mzsp.MZSPMainActivity;
import com.galdeto.xuesheng.xygg.XYGGMainActivity;
import com.galdeto.xuesheng.yjhd.YJHDMainActivity;
import com.galdeto.xuesheng.zybx.ZYBXMainActivity;
import com.galdeto.xuesheng.zyjk.ZYJKMainActivity;
import com.galdeto.xuesheng.zysp.ZYSPMainActivity;

import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class FuncAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Tile data, where each map needs "funname" and a numeric "funid". Only the reference is kept,
     * so changes to the caller's list show on the next redraw.
     */
    private List<Map<String, String>> mList;
    /**
     * Badge counts by position, parallel to mList; each map needs a "rednum" string, and "0" means
     * no badge. The adapter writes into these maps when a tile is tapped.
     */
    private List<Map<String,String>> redNum;
    private static final String TAG = "FuncAdapter";
    /**
     * Funid of the row being drawn, set in getView just before setIconImage reads it; it only ever
     * holds the most recent row's id.
     */
    private int fun_id_temp = 0;

    public FuncAdapter (Context context) {
        mContext = context;
    }

    public void bindData(List<Map<String, String>> data) {
        mList = data;
    }
    public void bindRedNumData(List<Map<String,String>> redNum){
        this.redNum = redNum;
    }
    @Override
    public int getCount() {
        // The count comes only from mList, so both lists must be bound first, and redNum needs at
        // least as many entries for getRedNum to find each position.
        return mList.size();
    }
    @Override
    public Map<String, String> getItem(int position) {
        return mList.get(position);
    }
    public Map<String,String> getRedNum(int position){
        return redNum.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the bound list is reordered.
        return position;
    }
    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvNum;
        ImageView ivIcon;
        RelativeLayout redRl;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_main_item, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvNum = (TextView) convertView.findViewById(R.id.redTv);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.redRl = (RelativeLayout) convertView.findViewById(R.id.redRl);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(getItem(position).get("funname"));
        // The funid string is parsed once and kept on the icon as an Integer tag, and a missing or
        // non-numeric value makes parseInt throw. For example, funid "3" gives tag 3.
        holder.ivIcon.setTag(Integer.parseInt(getItem(position).get("funid")));
        // Any rednum other than exactly "0" shows the badge with that text, so "5" shows 5. The
        // else branch is needed because a recycled row may still show an earlier row's badge.
        if(!getRedNum(position).get("rednum").equals("0")){
            holder.redRl.setVisibility(View.VISIBLE);
            holder.tvNum.setText(getRedNum(position).get("rednum"));
        }
        else{
            holder.redRl.setVisibility(View.GONE);
        }
        fun_id_temp = (int) holder.ivIcon.getTag();
        setIconImage(holder);
        // A new listener is set on every bind, so a recycled icon never keeps an older row's
        // position. The id is read back from the tag at tap time.
        holder.ivIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Log.i(TAG, holder.ivIcon.getTag() + "");
                // Ids 1 to 13 each open one activity, so tag 3 opens JRSXMainActivity. Any other
                // id opens nothing but still clears the badge below.
                switch ((int) holder.ivIcon.getTag()) {
                    case 1:
                        mContext.startActivity(new Intent(mContext, CZDAMainActivity.class));
                        break;
                    case 2:
                        mContext.startActivity(new Intent(mContext, JYGYMainActivity.class));
                        break;
                    case 3:
                        mContext.startActivity(new Intent(mContext, JRSXMainActivity.class));
                        break;
                    case 4:
                        mContext.startActivity(new Intent(mContext, ZYBXMainActivity.class));
                        break;
                    case 5:
                        mContext.startActivity(new Intent(mContext, JZZTMainActivity.class));
                        break;
                    case 6:
                        mContext.startActivity(new Intent(mContext, MZSPMainActivity.class));
                        break;
                    case 7:
                        mContext.startActivity(new Intent(mContext, JZJYMainActivity.class));
                        break;
                    case 8:
                        mContext.startActivity(new Intent(mContext, ZYJKMainActivity.class));
                        break;
                    case 9:
                        mContext.startActivity(new Intent(mContext, XYGGMainActivity.class));
                        break;
                    case 10:
                        mContext.startActivity(new Intent(mContext, JSEntranceActivity.class));
                        break;
                    case 11:
                        mContext.startActivity(new Intent(mContext,YJHDMainActivity.class));
                        break;
                     case 12:
                        mContext.startActivity(new Intent(mContext,ZYSPMainActivity.class));
                        break;
                    case 13:
                        mContext.startActivity(new Intent(mContext,JSXTActivity.class));
                        break;
                }
                holder.redRl.setVisibility(View.GONE);
                // Zeroing the shared map keeps the badge hidden when this row is drawn again,
                // because setVisibility alone would be undone by the next getView.
                getRedNum(position).put("rednum","0");
            }
        });
        return convertView;
    }
    /**
     * Picks the drawable for fun_id_temp using the same id table as the click switch, so 3 gives
     * icon_jrsx. For an id outside 1 to 13 nothing is set, and a recycled icon keeps its previous
     * image.
     */
    private void setIconImage(ViewHolder holder) {
        switch (fun_id_temp) {
            case 1:
                holder.ivIcon.setImageResource(R.drawable.icon_czda);
                break;
            case 2:
                holder.ivIcon.setImageResource(R.drawable.icon_jygy);
                break;
            case 3:
                holder.ivIcon.setImageResource(R.drawable.icon_jrsx);
                break;
            case 4:
                holder.ivIcon.setImageResource(R.drawable.icon_zybx);
                break;
            case 5:
                holder.ivIcon.setImageResource(R.drawable.icon_jzzt);
                break;
            case 6:
                holder.ivIcon.setImageResource(R.drawable.icon_mzsp);
                break;
            case 7:
                holder.ivIcon.setImageResource(R.drawable.icon_jzjy);
                break;
            case 8:
                holder.ivIcon.setImageResource(R.drawable.icon_zyjk);
                break;
            case 9:
                holder.ivIcon.setImageResource(R.drawable.icon_xygg);
                break;
            case 10:
                holder.ivIcon.setImageResource(R.drawable.icon_sz);
                break;
            case 11:
                holder.ivIcon.setImageResource(R.drawable.icon_yjhd);
                break;
            case 12:
                holder.ivIcon.setImageResource(R.drawable.icon_zysp);
                break;
            case 13:
                holder.ivIcon.setImageResource(R.drawable.icon_jsxt);
                break;
        }
        
    }
}
