/*
 * RecyclerView adapter that shows PoiInfo rows with name and address and marks the row at
 * currentSelected; LocationActivity moves that index when a row is tapped.
 */
package com.calvimex.cochat.ui.location;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.calvimex.appbase.adapter.BaseRvViewHolder;
import com.calvimex.appbase.adapter.SimpleRvAdapter;
import com.smartcloud.cochat.R;

public class LocationAdapter extends SimpleRvAdapter<PoiInfo> {
    /**
     * Starts at 0, so the first row is marked by default; that row is the current-location entry
     * the activity places at index 0 after reverse geocoding.
     */
    public int currentSelected = 0;

    public LocationAdapter(Context context) {
        super(context);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_location, parent, false);
        return new LocationAdapter.LocationViewHolder(itemView);
    }

    public class LocationViewHolder extends BaseRvViewHolder {
        public TextView tv_name;
        public TextView tv_address;
        public ImageView iv_selected;

        public LocationViewHolder(View itemView) {
            super(itemView);
            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            this.iv_selected = (ImageView) itemView.findViewById(R.id.select_point_img);
        }

        public void bindData(Object item, int position) {
            PoiInfo info = (PoiInfo) item;
            this.tv_name.setText(info.getName());
            String address;
            if (!TextUtils.isEmpty(info.getAddress())) {
                address = info.getAddress();
            } else {
                // With no address, city and name are joined with no separator; for example, city
                // "C" and name "N" show as "CN".
                address = info.getCity() + info.getName();
            }

            this.tv_address.setText(address);
            // The name colour depends only on position: row 0 is always highlighted whatever is
            // selected, and other rows are grey.
            this.tv_name.setTextColor(Color.parseColor(position == 0 ? "#147AE7" : "#999999"));
            this.iv_selected.setVisibility(currentSelected == position ? View.VISIBLE : View.GONE);
        }
    }
}
