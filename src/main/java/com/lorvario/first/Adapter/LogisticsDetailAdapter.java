/*
 * Draws a shipment-tracking timeline, one row per logistics event with its text and timestamp. The
 * item at position 0 is styled as the current step with its own marker and text color, and every
 * later item gets the earlier-step marker. Connector lines above and below each marker are hidden
 * at the open ends of the timeline. Child views are cached in a ViewHolder kept in the row's tag,
 * so recycled rows are fully restyled on each bind.
 */
package com.lorvario.first.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.first.Bean.LogisticsBean;
import com.lorvario.first.R;

import java.util.List;

public class LogisticsDetailAdapter extends BaseAdapter {
    private static final String TAG = "LogisticsDetailAdapter";

    /**
     * Text color for every event except the first.
     */
    private static final int COLOR_NORMAL = Color.rgb(0x5C, 0x5C, 0x5C);
    /**
     * Text color for the event at position 0.
     */
    private static final int COLOR_CURRENT = Color.rgb(0xEB, 0x65, 0x02);
    
    private Context _context;
    private LayoutInflater _inflater;
    private List<LogisticsBean> _datas;

    public LogisticsDetailAdapter(Context context, List<LogisticsBean> datas) {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _datas = datas;
    }

    @Override
    public int getCount() {
        return _datas.size();
    }

    @Override
    public Object getItem(int position) {
        return _datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.list_item_logistics_detail, null);
            holder.event = (TextView) convertView.findViewById(R.id.textViewEvent);
            holder.timstamp = (TextView) convertView.findViewById(R.id.textViewTimestamp);
            holder.imgCurrent = (ImageView) convertView.findViewById(R.id.imageViewLogsticsCurrent);
            holder.imgPrev = (ImageView) convertView.findViewById(R.id.imageViewLogsticsPrev);
            holder.dividerUp= convertView.findViewById(R.id.imageViewLineUp);
            holder.dividerDown= convertView.findViewById(R.id.imageViewLineDown);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LogisticsBean item = _datas.get(position);
        holder.event.setText(item.event);
        holder.timstamp.setText(item.timestamp);
        
        // Position 0 is treated as the current step, so the list has to be ordered with that event
        // first. Both markers are set on every bind because rows are recycled.
        holder.imgCurrent.setVisibility((position == 0)? View.VISIBLE : View.INVISIBLE);
        holder.imgPrev.setVisibility((position == 0)? View.INVISIBLE : View.VISIBLE);
        
        holder.event.setTextColor((position == 0)? COLOR_CURRENT : COLOR_NORMAL);
        
        // The first row hides its upper line, so nothing extends above the top marker.
        holder.dividerUp.setVisibility((position == 0)? View.INVISIBLE : View.VISIBLE);
        // The last row hides its lower line. With 3 items, rows 0 and 1 show it and row 2 does
        // not. With a single item, row 0 is both first and last, so both lines are hidden.
        holder.dividerDown.setVisibility((position != getCount() - 1)? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    final class ViewHolder {
        TextView event;
        TextView timstamp;
        ImageView imgCurrent;
        ImageView imgPrev;
        View dividerUp;
        View dividerDown;
    }
    
}
