/*
 * Runs a keyword search for places with the AMap POI search service and returns the place the user
 * taps to the calling screen. Each edit of the search box calls doGetAddressListBySearchQuery,
 * which stores the new query in mQuery and starts an asynchronous search. The listener built in
 * initListeners shows results only when they belong to mQuery. mList is the one list shared by the
 * adapter, the result callback and the item click handler. The location restored in onResume
 * limits searches to its city and a 10 km radius, and showContent switches between the list, a
 * spinner and a hint.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.SearchLocationListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;

import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置搜索界面
 */
public class SearchLocationActivity extends DataLoadableActivity {
    private final String TAG = SearchLocationActivity.class.getSimpleName();


    private Button mIvBack;
    private EditText mEtSearch;
    private RecyclerView mRecyclerView;
    private List<PoiItem> mList;
    private SearchLocationListAdapter mSearchAddressAdapter;

    /**
     * Read from saved JSON in onResume unless already set. While it stays null, searches have no
     * city and no distance bound.
     */
    public AMapLocation location;

    private PoiSearch mPoiSearch;
    private PoiSearch.OnPoiSearchListener mOnPoiSearchListener;
    /**
     * The latest query sent. onPoiSearched compares each result's query with it, and it is set to
     * null when the box is cleared so that late results match nothing.
     */
    private PoiSearch.Query mQuery;

    private Animation mProgressViewAnimation;
    private ImageView mProgressView;
    private View mLayoutOfNoData;
    private TextView mHintViewOfNoData;

    private Gson gson;

    @Override
    protected DataFromServer queryData(String... args) {
        return null;
    }

    @Override
    protected void refreshToView(Object dataFromServer) {

    }

    protected void doGetAddressListBySearchQuery(String keyword, String city, LatLonPoint center) {


        // The empty type argument puts no category filter on the search. Page size 20 and page 0
        // mean only the first 20 matches are fetched.
        mQuery = new PoiSearch.Query(keyword, "", city);
        mQuery.setPageSize(20);
        mQuery.setPageNum(0);
        // If the search cannot be built, the error is logged and the method returns before the
        // spinner is shown, so the screen stays as it was.
        try { mPoiSearch = new PoiSearch(this, mQuery); }
        catch (com.amap.api.services.core.AMapException e) { app.util.AppLog.logError(TAG, e.getErrorMessage()); return; }
        // mOnPoiSearchListener is assigned in initListeners, so that must have run before the
        // first search for results to arrive.
        mPoiSearch.setOnPoiSearchListener(mOnPoiSearchListener);
        if (center != null) {
            // Searches within 10000 metres of the last known position, and the true flag asks for
            // results sorted by distance.
            mPoiSearch.setBound(new PoiSearch.SearchBound(center, 10000, true));
        }
        mPoiSearch.searchPOIAsyn();

        // The spinner replaces the list until onPoiSearched switches to the data or hint view.
        showContent(ContentType.progress);
    }

    @Override
    protected void initListeners() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查连续点击的时间间隔是否符合的过滤
                long now = System.currentTimeMillis();
                // The last-click time is shared app-wide through ClickFilterHook. With a 500 ms
                // interval, for example, a tap 300 ms after the previous accepted one is ignored.
                if(now - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs())
                    return; //不对此次点击作任何反映
                else
                    ClickFilterHook.setLastClickTime(now);
                // 通过上面的点击过滤，说明这不是一次快速的无效点击，可以正常使用了

                try {
                    switch (v.getId()) {
                        case R.id.chatting_location_search_activity_iv_back:
                            finish();
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                }
            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Clearing the box also nulls mQuery, so a search still in flight is dropped
                    // when its result fails the equality check. The list is then emptied and given
                    // an empty keyword.
                    if (s.length() == 0) {
                        mQuery = null;
                        showContent(ContentType.data);
                        mList.clear();
                        mSearchAddressAdapter.setList(mList, "");
                    } else {

                        // With a cached position the search uses its city and a bound centred on
                        // it. Without one it searches with no city and no bound.
                        if (location != null) {
                            doGetAddressListBySearchQuery(s.toString(),
                                    location.getCity(),
                                    new LatLonPoint(location.getLatitude(), location.getLongitude()));

                        } else {
                            doGetAddressListBySearchQuery(s.toString(), "", null);

                        }
                    }
                }
            }
        });
        mSearchAddressAdapter.setOnItemClickLisenter(new LocationOnItemClickLisenter() {
            @Override
            public void onItemClick(int position) {
                // position indexes mList, the same list the adapter shows. The tapped PoiItem goes
                // back to the caller under the "searchInfo" extra with RESULT_OK.
                PoiItem item = mList.get(position);
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("searchInfo", item);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // Non-success codes are turned into readable text by LocationUtils and shown as a
                // hint.
                if (rCode == com.amap.api.services.core.AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getQuery() != null) {  // 搜索poi的结果
                        // Drops stale responses. Typing "ca" then "caf" sends two queries. If the
                        // "ca" result comes back last, it does not equal mQuery and is ignored,
                        // and the spinner stays until the matching result arrives.
                        if (result.getQuery().equals(mQuery)) {   // 是否是同一条
                            showContent(ContentType.data);
                            if (mList != null) {
                                mList.clear();
                            }
                            List<PoiItem> poiItems = result.getPois();
                            // An empty result set shows a hint instead of the list.
                            if (poiItems.size() > 0) {
                                mList.addAll(poiItems);
                                
                                if (mSearchAddressAdapter != null) {
                                    // The adapter gets the trimmed box text along with the list,
                                    // and the list scrolls back to the top for the new results.
                                    mSearchAddressAdapter.setList(mList, mEtSearch.getText().toString().trim());
                                    mRecyclerView.smoothScrollToPosition(0);
                                }

                            } else {
                                showHintContent("没有找到您想要的位置");
                            }

                        } 
                    } else {
                        showHintContent("没有返回正确的结果");
                    }

                } else {
                    showHintContent(LocationUtils.getSearchResponseErrorCodeDesc(rCode));
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        };
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Every view lookup must happen here, because initListeners and showContent use these
        // fields directly.
        setContentView(R.layout.chatting_get_location_search_activity);

        mIvBack = (Button) findViewById(R.id.chatting_location_search_activity_iv_back);
        mEtSearch = (EditText) findViewById(R.id.chatting_location_search_activity_et_search);
        mRecyclerView = (RecyclerView) findViewById(R.id.chatting_location_search_activity_recyclerview);

        //*********** 正在加载进度对话框组件 */
        mProgressViewAnimation = AnimationUtils.loadAnimation(this, R.anim.widget_loading_big1);
        mProgressView = (ImageView) findViewById(R.id.chatting_location_search_activity_progress_view);
        mLayoutOfNoData = findViewById(R.id.chatting_location_search_activity_nodata_LL);
        mHintViewOfNoData = (TextView) findViewById(R.id.chatting_location_search_activity_nodata_hintView);

        //******************* 搜索结果列表相关 */
        mList = new ArrayList<>();
        // The adapter is given mList itself, and later code changes that list in place before
        // calling setList.
        mSearchAddressAdapter = new SearchLocationListAdapter(this, mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mSearchAddressAdapter);

        // Created here because onResume uses it to parse the stored location.
        gson = new Gson();

        try {
            // Focuses the search box and asks for the soft keyboard to stay visible so the user
            // can type at once. Failures are only logged.
            mEtSearch.requestFocus();
            // WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE  它的含义是强制显示键盘
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the reference to the last search object.
        if (mPoiSearch != null) {
            mPoiSearch = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume until a position is loaded. The JSON saved under "locationInfo" is
        // parsed into an AMapLocation. An empty value or a parse error leaves location null, so
        // searches stay unbounded.
        if (location == null) {
            String jsonString = LocationSPUtils.getString(this, "locationInfo");
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    location = gson.fromJson(jsonString, AMapLocation.class);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.getMessage());
                }
            }
        }
    }



    /**
     * The three mutually exclusive states of the content area: result list, empty or error hint,
     * and loading spinner.
     */
    private enum ContentType {data, noData, progress}

    public void setNoDataHint(String hint) {
        mHintViewOfNoData.setText(hint);
    }

    /**
     * Each state makes exactly one of the list, the spinner and the hint layout visible. The
     * spinner animation is cleared whenever the spinner is hidden and restarted when it is shown.
     */
    public void showContent(ContentType type) {
        switch (type) {
            case data:
                mRecyclerView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                mProgressView.clearAnimation();
                mLayoutOfNoData.setVisibility(View.GONE);

                break;
            case noData:
                mRecyclerView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                mProgressView.clearAnimation();
                mLayoutOfNoData.setVisibility(View.VISIBLE);

                break;
            case progress:
                mRecyclerView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.startAnimation(mProgressViewAnimation);
                mLayoutOfNoData.setVisibility(View.GONE);

                break;
        }

    }

    /**
     * Sets the hint text first, then switches to the hint state so the text is already in place
     * when it appears.
     */
    public void showHintContent(String hint) {
        setNoDataHint(hint);
        showContent(ContentType.noData);
    }
}
