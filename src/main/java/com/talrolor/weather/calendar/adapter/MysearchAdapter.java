/*
 * Backs a ListView of city search results held as string maps. Each row is labelled as name,
 * district and province joined by dashes, and is marked selected when WeatherViewUtils.isSelected
 * finds its citycode among the given tables. A tap forwards the row's code and name to
 * ChoiseCityActivity.onCitySelected, but only when the context is that activity.
 */
package com.talrolor.weather.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.cityManager.ChoiseCityActivity;
import com.talrolor.weather.calendar.main.weater.WeatherViewUtils;
import com.talrolor.weather.calendar.main.weater.WeatherTable;
import com.talrolor.weather.calendar.utils.ListUtils;
import com.talrolor.weather.calendar.widget.I18NTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MysearchAdapter extends BaseAdapter{
    Context context;
    List<HashMap<String, String>> cities = null;

    List<WeatherTable> weatherTables = null;

    public MysearchAdapter(List<HashMap<String, String>> cities, Context context, List<WeatherTable> weatherTables) {
        // The caller's list is kept, not copied, so replaceData's clear also empties the list
        // passed here; null becomes a new empty list.
        this.cities = cities == null ? new ArrayList<>() : cities;
        this.context = context;
        this.weatherTables = weatherTables;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities == null ? 0 : cities.get(position);
    }

    class SearchViewHolder
    {
        I18NTextView cityNameView;
    }

    @Override
    public long getItemId(int position) {
        return cities == null ? 0 : position;
    }

    public void replaceData(List<HashMap<String,String>> cities){
        this.cities.clear();
        if(cities != null){
            this.cities.addAll(cities);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(cities == null)return null;
        // Rows are recycled: a fresh view stores its holder in its tag, and a reused view reads it
        // back.
        SearchViewHolder holder = null;
        if(convertView == null)
        {
            holder = new SearchViewHolder();
            convertView = View.inflate(context, R.layout.city_search_item, null);
            holder.cityNameView = convertView.findViewById(R.id.id_cityname);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SearchViewHolder)convertView.getTag();
        }
        // When no item is found for the position, getView returns null instead of a row.
        HashMap<String,String> item = ListUtils.getOrNull(cities, position);
        if(item == null) {
            return null;
        }
        String cityCode  = item.get("citycode");
        String cityName = item.get("cityname");
        String district = item.get("district");
        String prov = item.get("prov");
        // lastPart holds the last name part added, so the province is not appended when it repeats
        // it.
        String lastPart = cityName;

        // Parts are compared ignoring case. Name A, district a and province P give A-P. Name A,
        // district B and province B give A-B, because the province is compared with the last part
        // added.
        if(district != null && !district.equalsIgnoreCase(cityName)){
            cityName += ("-" + district);
            lastPart = district;
        }
        if(prov!= null && !prov.equalsIgnoreCase(lastPart)){
            cityName += ("-" + prov);
        }
        holder.cityNameView.setText(cityName);
        boolean isSelected = WeatherViewUtils.isSelected(cityCode, weatherTables);
        holder.cityNameView.setSelected(isSelected);
        // position and isSelected are fixed when the row is drawn, while the click reads the row's
        // citycode again from cities.
        convertView.setOnClickListener(v->onItemClick(position, isSelected, v));
        return convertView;
    }

    /**
     * Rows without a citycode do nothing. Others report isLocation false and a last argument of
     * false to the activity.
     */
    private void onItemClick(int position, boolean isSelected, View view) {
        if(cities.get(position).get("citycode") == null) return;
        if(context instanceof ChoiseCityActivity) {
            ((ChoiseCityActivity)context).onCitySelected(cities.get(position).get("citycode"),
                    cities.get(position).get("cityname"), false, isSelected, false);
        }
    }
}
