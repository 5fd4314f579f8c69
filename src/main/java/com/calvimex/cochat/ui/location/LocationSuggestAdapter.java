/*
 * Backs a filterable list of location suggestions: mData holds SuggestionResult.SuggestionInfo
 * items, and each row shows an item's key with every occurrence of keyword replaced by a themed
 * HTML string. The filter does no narrowing of its own. It reports the current mData and only
 * tells attached views to refresh or invalidate, so callers fill mData and set keyword before
 * filtering.
 */
package com.calvimex.cochat.ui.location;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.smartcloud.cochat.R;

import java.util.ArrayList;
import java.util.List;

public class LocationSuggestAdapter extends BaseAdapter implements Filterable {
    public Context mContext;
    public List<SuggestionResult.SuggestionInfo> mData;
    /**
     * Text to highlight in each row; null or empty turns highlighting off.
     */
    public String keyword;

    public LocationSuggestAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_location_suggest, parent, false);
        }

        String key = mData.get(position).getKey();

        if(!TextUtils.isEmpty(keyword)) {
            // Example: key "Central Park" with keyword "Park" becomes "Central " followed by the
            // string resource formatted with "Park". The whole result then goes through
            // Html.fromHtml, so any markup already in the key is interpreted too.
            key = key.replace(keyword,
                    mContext.getString(R.string.str_format_theme_color_html_text, keyword));
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tv_location_suggest);
        tv.setText(Html.fromHtml(key));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new SuggestFilter();
    }

    public class SuggestFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Text a filtering text view puts in its box when an item is picked: the suggestion's
            // key, or an empty string for null.
            return resultValue == null ? "" : ((SuggestionResult.SuggestionInfo)resultValue).getKey();
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The constraint is ignored; the result is the whole current list.
            results.values = mData;
            results.count = mData.size();
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // A count of zero marks the data set invalid instead of merely changed.
            if(results.count > 0) {
                notifyDataSetChanged();
            }
            else {
                notifyDataSetInvalidated();
            }
        }
    }
}
