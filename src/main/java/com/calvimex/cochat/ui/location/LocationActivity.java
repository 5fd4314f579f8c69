/*
 * Lets the user pick a place on a Baidu map and returns it to the caller as a PoiInfo in the
 * "address_detail" extra with RESULT_OK. Once the location permission is granted, LocationClient
 * delivers a fix every 2000 ms and the listener centres the map on it. Each finished map move
 * reverse-geocodes the map centre; the result fills the list with a current-location entry
 * followed by nearby POIs, then stops the client. Typing requests suggestions scoped to the
 * current city, and choosing one moves the map, which starts the same reverse-geocode path. The
 * province, city and selectLocation fields carry state between these callbacks and the save
 * button.
 */
package com.calvimex.cochat.ui.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import com.calvimex.cochat.util.ResourcesFlusher;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.calvimex.appbase.utils.PermissionUtil;
import com.calvimex.appbase.view.DividerLine;
import com.calvimex.cochat.base.CBaseActivity;
import com.smartcloud.cochat.R;
import com.xiaomi.push.service.l;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationActivity extends CBaseActivity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener, OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener {
   public RecyclerView rv_location;
   public LocationAdapter locationAdapter;
   public LocationClient locationClient;
   public TextureMapView mapView;
   public BaiduMap baiduMap;
   public ImageView iv_clear;
   public AutoCompleteTextView et_keyword;
   public PoiSearch mPoiSearch;
   public SuggestionSearch suggestionSearch;
   /**
    * Null until a list row is tapped or a reverse-geocode result arrives; the save button does
    * nothing while it is null.
    */
   public PoiInfo selectLocation;
   public LocationSuggestAdapter suggestAdapter;
   public GeoCoder geoCoder;
   /**
    * Set from location fixes and reverse-geocode results. City scopes keyword suggestions, and
    * province is copied into the saved place when that place has no province and its city matches.
    */
   public String province = "";
   public String city = "";
   public String district;
   public PermissionUtil.PermissionListener permissionListener = new PermissionUtil.PermissionListener() {
       @Override
       public void onPermissionGranted(int requestCode) {
           // Only request code 259 starts location updates; grants for other codes are ignored.
           if (requestCode == 259) {
               locationClient.start();
           }

       }
   };

    @Override
    public void initView(Bundle savedInstanceState) {
        this.rv_location = (RecyclerView) this.findViewById(R.id.rv_location);
        this.iv_clear = (ImageView) this.findViewById(R.id.iv_clear);
        this.et_keyword = (AutoCompleteTextView) this.findViewById(R.id.et_address_search);
        this.mapView = (TextureMapView) this.findViewById(R.id.map);
        this.suggestAdapter = new LocationSuggestAdapter(this);
        this.et_keyword.setAdapter(this.suggestAdapter);
        // Suggestions are requested from the first typed character.
        this.et_keyword.setThreshold(1);
        DividerLine dividerLine = new DividerLine();
        int lineColor = ContextCompat.getColor(this, R.color.line);  //设置line的颜色
        dividerLine.paint.setColor(lineColor);
        dividerLine.size = l.dip2px(this, 1.0F);
        this.locationAdapter = new LocationAdapter(this);
        // Notifying the old row before changing currentSelected and the new row after rebinds
        // both, so the marker moves from one to the other.
        this.locationAdapter.onItemClickListener = (view, poiInfo, position) -> {
            locationAdapter.notifyItemChanged(locationAdapter.currentSelected);
            locationAdapter.currentSelected = position;
            locationAdapter.notifyItemChanged(position);
            selectLocation = poiInfo;
        };
        this.rv_location.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.rv_location.addItemDecoration(dividerLine);
        this.rv_location.setAdapter(this.locationAdapter);
        //隐藏比例尺和缩放控件
        this.mapView.showScaleControl(false);
        this.mapView.showZoomControls(false);
        this.baiduMap = this.mapView.getMap();
        //地图状态改变
        this.baiduMap.setOnMapStatusChangeListener(this);
        UiSettings uiSettings = this.baiduMap.getUiSettings();
        // All gestures are turned off, then scrolling alone is turned back on, so the user can pan
        // but not zoom or rotate.
        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);
        // Hides the map view's second child only when it is an ImageView or ZoomControls; any
        // other view there is left visible.
        View childAt = this.mapView.getChildAt(1);
        if (childAt instanceof ImageView || childAt instanceof ZoomControls) {
            childAt.setVisibility(View.INVISIBLE);
        }

        this.mPoiSearch = PoiSearch.newInstance();
        this.mPoiSearch.setOnGetPoiSearchResultListener(this);
        this.geoCoder = GeoCoder.newInstance();
        this.geoCoder.setOnGetGeoCodeResultListener(this);
        this.locationClient = new LocationClient(this);
        this.locationClient.registerLocationListener(new LocationActivity.MyBDAbstractLocationListener());
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//设置返回经纬度坐标类型
        option.setScanSpan(2000);//设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(true);//设置是否使用gps
        // Fixes keep arriving every 2000 ms, each re-centring the map, until a reverse-geocode
        // result with a POI list stops the client.
        this.locationClient.setLocOption(option);
        this.suggestionSearch = SuggestionSearch.newInstance();
        this.suggestionSearch.setOnGetSuggestionResultListener(this);
        this.et_keyword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, such as after the clear button, sends no request; city is an empty
                // string until a callback sets it.
                if (!TextUtils.isEmpty(s)) {
                    suggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(s.toString()).city(city));
                }
            }

            public void afterTextChanged(Editable s) {
                // 8 is View.GONE, so the clear button only shows while there is text.
                iv_clear.setVisibility(TextUtils.isEmpty(s.toString()) ? 8 : View.VISIBLE);
            }
        });
        this.et_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Indexes the adapter's mData, so the dropdown position must match that list.
                SuggestionResult.SuggestionInfo suggestionInfo = suggestAdapter.mData.get(position);
                // The detail search runs only for suggestions with a uid; its result matters only
                // on failure, where a toast is shown.
                if (!TextUtils.isEmpty(suggestionInfo.getUid()))
                    mPoiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(suggestionInfo.getUid()));

                // Province is blanked because only city and district are taken from the
                // suggestion; the next reverse-geocode result sets it again.
                province = "";
                city = suggestionInfo.getCity();
                district = suggestionInfo.getDistrict();
                // Animating to the suggestion's point at zoom 17 ends in onMapStatusChangeFinish,
                // which reverse-geocodes the new centre.
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus((new MapStatus.Builder()).target(suggestionInfo.getPt()).zoom(17.0F).build()));
            }
        });
        this.iv_clear.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Clearing the text also hides this button through afterTextChanged.
                et_keyword.setText((CharSequence) "");
                et_keyword.clearFocus();
            }
        });
        this.findViewById(R.id.btn_save).setOnClickListener(view -> {
            if (selectLocation != null) {
                Intent intent = new Intent();
                // Fills a missing province only when the place's city equals the tracked city. For
                // example, with province P and city C tracked, a picked place in C gets P, while
                // one in another city keeps a null province.
                if (selectLocation.getProvince() == null && TextUtils.equals(city, selectLocation.getCity())) {
                    selectLocation.setProvince(province);
                }

                intent.putExtra("address_detail", selectLocation);
                setResult(RESULT_OK, intent);
                finish();
            }

        });
        ResourcesFlusher.requestLocationPermissions(this, this.permissionListener);

    }

    public void onDestroy() {
        super.onDestroy();
        this.mapView.onDestroy();
        this.mPoiSearch.destroy();
        this.suggestionSearch.destroy();
        this.geoCoder.destroy();
        // The client runs only after permission is granted, so stop is called only when it has
        // started.
        if (this.locationClient.isStarted()) {
            this.locationClient.stop();
        }

    }

    public void onGetPoiResult(PoiResult res) {
    }

    /**
     * Success is ignored; only a failed detail lookup is reported, with a toast.
     */
    public void onGetPoiDetailResult(PoiDetailResult result) {
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            this.showToast(R.string.str_search_not_found);
        }

    }

    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
        res.error.name();
        if (res.getAddressDetail() != null) {
            res.getAddress();
            // Builds a place for the map centre, named with the current-location label plus the
            // street, and makes it the default selection.
            final PoiInfo selectInfo = new PoiInfo();
            selectInfo.location = res.getLocation();
            selectInfo.address = res.getAddress();
            selectInfo.name = this.getString(R.string.str_location_current) + res.getAddressDetail().street;
            selectLocation = selectInfo;
            ReverseGeoCodeResult.AddressComponent addressDetail = res.getAddressDetail();
            if (addressDetail != null) {
                selectInfo.city = addressDetail.city;
                this.city = addressDetail.city;
                this.province = addressDetail.province;
            }

            List<PoiInfo> poiList = res.getPoiList();
            if (poiList != null) {
                if (poiList.size() > 0) {
                    // Both branches add the centre entry; in a non-empty list it goes to index 0
                    // so that it heads the list.
                    poiList.add(0, selectInfo);
                } else {
                    poiList.add(selectInfo);
                }

                this.locationAdapter.replaceAllData(poiList);
                // Stopping here ends the periodic fixes, so later fixes no longer pull the map
                // back. When the POI list is null, the list and the client are left as they were.
                this.locationClient.stop();
            }
        }

    }

    public void onGetSuggestionResult(SuggestionResult result) {
        result.error.name();
        // Old suggestions are always cleared, so an empty or null result empties the dropdown.
        this.suggestAdapter.mData.clear();
        if (result.getAllSuggestions() != null) {
            ArrayList<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
            Iterator<SuggestionResult.SuggestionInfo> iterator = result.getAllSuggestions().iterator();

            while (iterator.hasNext()) {
                SuggestionResult.SuggestionInfo info = iterator.next();
                // Keeps entries with a non-empty key and a point, since selection animates the map
                // to getPt(). For example, three results with one lacking a point leave two.
                if (!TextUtils.isEmpty(info.key) && info.getPt() != null) {
                    suggestions.add(info);
                }
            }

            if (!suggestions.isEmpty()) {
                this.suggestAdapter.mData = suggestions;
                // The query text is stored alongside the list in the adapter's keyword field.
                this.suggestAdapter.keyword = this.et_keyword.getText().toString();
            }
        }

        this.suggestAdapter.notifyDataSetChanged();
    }

    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    public int getLayoutId() {
        return R.layout.activity_location;
    }

    public void onMapStatusChangeStart(MapStatus status, int reason) {
    }

    public void onMapStatusChangeStart(MapStatus status) {
    }

    public void onMapStatusChange(MapStatus status) {
    }

    public void onMapStatusChangeFinish(MapStatus status) {
        // The centre of the visible bounds is preferred, with the target used when bounds are
        // null; nothing is queried if both are null.
        LatLngBounds bound = status.bound;
        LatLng center;
        if (bound != null) {
            // 地图变化后目标点
            center = bound.getCenter();
        } else {
            center = null;
        }
        if (center == null) {
            center = status.target;
        }

        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        LatLng latLng = null;
        if (status.bound != null) {
            latLng = status.bound.getCenter();
        } else if (center != null) {
            latLng = center;
        }

        // Every finished move, whether from a drag, a fix or a suggestion, re-queries the address
        // of the new centre.
        if (latLng != null) {
            reverseGeoCodeOption.location(latLng);
            geoCoder.reverseGeoCode(reverseGeoCodeOption);
        }
    }

    public void onPause() {
        super.onPause();
        // The map view is paused and resumed along with the activity.
        this.mapView.onPause();
    }

    public void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    public void onGetPoiIndoorResult(PoiIndoorResult result) {
    }

    /**
     * Same handling as the other detail callback: a toast on failure and nothing on success.
     */
    public void onGetPoiDetailResult(PoiDetailSearchResult result) {
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            this.showToast(R.string.str_search_not_found);
        }
    }

    /**
     * Receives each periodic fix from locationClient.
     */
    public class MyBDAbstractLocationListener extends BDAbstractLocationListener {
        public MyBDAbstractLocationListener() {
        }

        public void onReceiveLocation(BDLocation bdLocation) {
            double longitude = bdLocation.getLongitude();
            double latitude = bdLocation.getLatitude();
            // A longitude of Double.MIN_VALUE is treated as no fix, leaving the map and the fields
            // untouched.
            if (bdLocation.getLongitude() != Double.MIN_VALUE) {
                // Province and city from the fix feed suggestion scoping and the save check.
                province = bdLocation.getProvince();
                city = bdLocation.getCity();
                bdLocation.getDistrict();
                // Turns on the my-location layer before centring on the fix at zoom 17.
                baiduMap.setMyLocationEnabled(true);
                LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus((new MapStatus.Builder()).target(latLng).zoom(17.0F).build());
                baiduMap.animateMapStatus(update);
            }

        }
    }
}
