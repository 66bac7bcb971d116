/*
 * Shows a student's video entries as a list and opens a tapped entry's link in whatever app
 * handles it. onCreate reads the student id from the "info" preferences, builds the request URL
 * and fetches the reply on a worker thread. The worker passes the raw JSON string to the handler
 * in a Message. The handler parses the "List" object, orders its entries by key and binds them to
 * the adapter. Each row's "url" value is what a tap launches.
 */
package com.galdeto.xuesheng.zysp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class ZYSPMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private ZYSPMainAdapter mAdapter;
    private ProgressBar progress;

    /**
     * Written in onCreate before the worker thread starts, then read by that thread.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zybx_list_main);
        setTitle("在园视频");
        setView();
        // Created before the fetch starts because the handler binds results to it.
        mAdapter = new ZYSPMainAdapter(this);
        // 装在数据
        SharedPreferences infoSP = getSharedPreferences("info", MODE_PRIVATE);
        String xsid = infoSP.getString("xsid", "");

        url = URLTool.parse("stu_11.aspx", new String[]{"xsid", xsid}, new String[]{"jkflag", "1"});
        progress.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                // Blocking network call, kept off the main thread; the result may be null and is
                // forwarded unchanged.
                String jsonString = NetworkDataLoader.getStringResFromUrl(url);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("jsonStr", jsonString);
                msg.setData(bundle);
                // The handler was built with the no-argument constructor while the activity was
                // being constructed, so this message is handled on the main thread, where views
                // may be touched.
                handler.sendMessage(msg);
            }
        }.start();


    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonStr = msg.getData().getString("jsonStr");
            Map<String, Map<String, String>> data = jsonStr == null ? null : (Map<String, Map<String, String>>)
                    CommonJSONParser.parse(jsonStr).get("List");
            // A null body, or a reply without "List", means the request failed. The spinner is
            // still hidden below in that case.
            if (data == null) {
                Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
            } else {
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                Object[] key_arr = data.keySet().toArray();
                // Keys sort as strings, so keys "1", "10", "2" give rows in the order 1, 10, 2.
                Arrays.sort(key_arr);
                for (Object key : key_arr) {
                    list.add(data.get(key));
                }

                mAdapter.bindData(list);
                // The adapter is attached only after its data is bound, so the list never shows an
                // empty adapter.
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
            progress.setVisibility(View.GONE);
        }
    };

    private void setView() {
        mListView = (ListView) findViewById(R.id.listA);
        mListView.setOnItemClickListener(this);

        progress = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
        String targetUrl = item.get("url");
        Intent it = new Intent();
        // A plain VIEW intent lets the system choose an app for the link, such as a browser or
        // player.
        it.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(targetUrl);
        it.setData(content_url);
        startActivity(it);
    }
}
