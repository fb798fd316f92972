/*
 * Builds a settings list of notification toggles backed by the app config. initView creates the
 * items with their selected flags read from config. A tap flips the item's flag, writes the new
 * value through the config setter that matches the item's id, and redraws the list.
 */
package com.lorvario.first.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvario.first.Adapter.ModifyGuideInfoAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Bean.SimpleDataBean;
import com.lorvario.first.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {

    /**
     * Item ids that onListItemClick maps to the matching config setters.
     */
    private static final String _ID_NEW_ISSUE = "1";
    private static final String _ID_NEW_TRADE = "2";
    private static final String _ID_SILENT_MODE = "3";

    private ListView _listView1;

    private List<SimpleDataBean> _data1;

    private ModifyGuideInfoAdapter _adapter1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initHeader(HEADER_MODE_BACK_TITLE);
        setBackMode(BACK_MODE_FINISH_ME);
        setTitleTextById(R.string.title_activity_settings);
        initView();
    }

    private void initView() {
        _listView1 = (ListView) findViewById(R.id.listView0);


        _data1 = new ArrayList<SimpleDataBean>();
        SimpleDataBean d1 = new SimpleDataBean();
        d1.code = "1";
        d1.id = _ID_NEW_ISSUE;
        d1.name = "新咨询提醒";
        // The initial check state comes from stored config, so the list reflects earlier choices.
        d1.selected = getConfig().isEnableNoticeNewIssue();
        _data1.add(d1);


        SimpleDataBean d3 = new SimpleDataBean();
        d3.code = "3";
        d3.id = _ID_SILENT_MODE;
        d3.name = "消息免打扰";
        d3.selected = getConfig().isNoticeSilentMode();
        _data1.add(d3);

        // The adapter shares _data1, so flipping a bean's selected flag and notifying is enough to
        // redraw the row.
        _adapter1 = new ModifyGuideInfoAdapter(this, _data1, true);
        _listView1.setAdapter(_adapter1);
        _listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });

    }

    private void onListItemClick(int pos) {
        // The flag is flipped in the backing list first and then read back through the ListView.
        // With no header rows the position maps to the same bean, so the new value is what gets
        // saved; for example, silent mode off, a tap turns it on and calls
        // setNoticeSilentMode(true).
        _data1.get(pos).selected = !_data1.get(pos).selected;
        SimpleDataBean dd = (SimpleDataBean) _listView1.getItemAtPosition(pos);
        if (dd.id.equals(_ID_NEW_ISSUE)) {
            getConfig().setEnableNoticeIssue(dd.selected);
        } else if (dd.id.equals(_ID_NEW_TRADE)) {
            getConfig().setEnableNoticeTrade(dd.selected);
        } else if (dd.id.equals(_ID_SILENT_MODE)) {
            getConfig().setNoticeSilentMode(dd.selected);
        }
        _adapter1.notifyDataSetChanged();
    }
}
