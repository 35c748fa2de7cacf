/*
 * Shows the gift records between two users in a list. initDataFromIntent reads the two uids, and
 * queryData fetches the records through the HTTP API using those uids. refreshToView then receives
 * the response as a JSON string of rows, maps each row by position into a GiftHistory, and hands
 * the whole list to HistoryAdapter, which shows an icon, nickname, formatted time and price for
 * each row.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftHistory;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftsMeta;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.IntentFactory;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 赠送礼物历史的界面实现。
 *
 */
public class GiftsHistoryActivity extends DataLoadableActivity {

    private String myUid = null;
    private String friendUid = null;
    
    private HistoryAdapter adapter = null;
    private ListView historyListView = null;

    @Override
    protected void initDataFromIntent() {
        // The extras list is positional: index 0 is the current user's uid and index 1 is the
        // friend's uid.
        ArrayList extras = IntentFactory.getGiftsHistoryExtras(this.getIntent());
        
        this.myUid = (String)extras.get(0);
        this.friendUid = (String)extras.get(1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        customeTitleBarResId = R.id.chatting_gift_history_titleBar;
        
        // 设置本Activity用到的主ContentView
        this.setContentView(R.layout.chatting_gift_history);

        // 界面Title设定
        this.setTitle(R.string.chatting_gift_history_title);
        
        this.historyListView = (ListView)this.findViewById(R.id.chatting_gift_history_list_view);
        
        this.adapter = new HistoryAdapter(this);
        this.historyListView.setAdapter(adapter);
    }
    
    @Override
    protected DataFromServer queryData(String... extra) {
        // Uses the uids set in initDataFromIntent, so the intent must be read before loading
        // starts.
        return RainbowHttpApi.queryGiftSendStatus(this.myUid, this.friendUid);
    }
    
    @Override
    protected void refreshToView(Object extra) {
        // The payload is expected to be JSON text: an array of arrays of strings, one inner array
        // per record.
        String jsonString = (String)extra;
        
        // 实例化gson
        Gson gson = new Gson();
        // 使用gson解析返回的json数据，传入JsonString和解析类型
        Vector<Vector> list = gson.fromJson(jsonString
                , new TypeToken<Vector<Vector>>(){}.getType());
        
        ArrayList<GiftHistory> data = new ArrayList<GiftHistory>();
        
        // Columns are read strictly by index 0 to 9, so every row must hold at least ten string
        // entries in this order.
        if(list.size() > 0) {
            for(Vector v : list) {
                GiftHistory gh = new GiftHistory();
                
                gh.setMy_gift_rec_id((String)v.get(0));
                gh.setUser_uid((String)v.get(1));
                gh.setFrom_user_uid((String)v.get(2));
                gh.setGet_time((String)v.get(3));
                gh.setGet_time2((String)v.get(4));
                gh.setSrc_consume_id((String)v.get(5));
                gh.setGift_ident((String)v.get(6));
                gh.setFriendNickName((String)v.get(7));
                gh.setPrice((String)v.get(8));
                gh.setRes_drawable_id((String)v.get(9));
                
                data.add(gh);
            }
        }
        
        // The adapter's data is replaced rather than appended to, so an empty response clears any
        // rows shown before.
        adapter.setListData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners() {
    }

    /**
     * 赠送礼物历史的适配器。
     * 
     */
    private class HistoryAdapter extends com.selsatec.android.widget.ArrayListAdapter<GiftHistory> {

        public HistoryAdapter(Activity context)
        {
            super(context, R.layout.chatting_gift_history_list_item);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // A recycled row is reused as is; a fresh one is inflated from the adapter's item
            // layout. Both then go through the same lookups and binding.
            boolean difView = convertView == null;
            GiftHistory h = listData.get(position);

            // 只有当需要时才加载layout
            if (difView)
                convertView = layoutInflater.inflate(itemResId, null);

            ImageView imageView = null;
            TextView nicknameView = null;
            TextView givetimeView = null;
            TextView descView = null;
            imageView = (ImageView)convertView.findViewById(R.id.chatting_gift_history_list_item_imageView);
            nicknameView = (TextView)convertView.findViewById(R.id.chatting_gift_history_list_item_nickname);
            givetimeView = (TextView)convertView.findViewById(R.id.chatting_gift_history_list_item_givetime);
            descView = (TextView)convertView.findViewById(R.id.chatting_gift_history_list_item_desc);
            
            // 赠送礼物图标
            GiftsMeta.showGiftDrawable(context, imageView, h.getRes_drawable_id());

            nicknameView.setText(h.getFriendNickName());
            // The time shown comes from get_time2, treated as a timestamp and rendered in the
            // default time zone with this pattern.
            givetimeView.setText(TimeToolKit.convertTimstampToDefaultTimeZone(h.getGet_time2(), "yyyy-MM-dd HH:mm:ss"));
            // The description field shows the record's price string.
            descView.setText(h.getPrice());
            
            return convertView;
        }
    }
}
