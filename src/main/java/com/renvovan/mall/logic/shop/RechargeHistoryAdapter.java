/*
 * Binds recharge history records to list rows. Each row shows the record's creation time, token
 * amount and money amount in the item layout passed to the base adapter.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsatec.android.widget.ArrayListAdapter;
import com.renvovan.mall.score.dto.TokenRechangeHistory;
import com.renvovan.rainbowchat.R;

public class RechargeHistoryAdapter extends ArrayListAdapter<TokenRechangeHistory> {

    protected int selectedPosition = -1;
    
    public RechargeHistoryAdapter(Activity context){
        super(context, R.layout.common_score_layout_recharge_history_list_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup paramViewGroup) {
        // A view is inflated only when none is offered for reuse. The three text views are looked
        // up by id on every call, so a recycled row simply receives the new record's values.
        boolean bInit = convertView == null;
        
        TokenRechangeHistory history = listData.get(position);
        
        if(bInit)
            convertView = layoutInflater.inflate(itemResId, null);

        TextView tvScoreAmount = convertView.findViewById(R.id.common_mall_score_layout_charge_history_scoreAmount);
		TextView tvAmount = convertView.findViewById(R.id.common_mall_score_layout_charge_history_amount);
        TextView tvCreateTime = convertView.findViewById(R.id.common_mall_score_layout_charge_history_create_time);

        tvCreateTime.setText(history.getCreate_time());
        tvScoreAmount.setText(history.getHistory_token());
        tvAmount.setText(history.getHistory_amount());

        return convertView;
    }
}
