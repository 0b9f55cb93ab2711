/*
 * Shows a RecyclerView of tappable city names taken from a fastjson array. A row is marked
 * selected when WeatherViewUtils.isSelected matches its code against the stored WeatherTable list.
 * setData swaps in a new array and table list, then redraws. onBindViewHolder reads the cityname,
 * citycode and optional isLocation keys of one entry, styles the row, and wires a click that hands
 * those values to the hosting ChoiseCityActivity. The context must be that activity, because the
 * click path casts it.
 */
package com.talrolor.weather.calendar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.cityManager.ChoiseCityActivity;
import com.talrolor.weather.calendar.main.weater.CityDao;
import com.talrolor.weather.calendar.main.weater.WeatherViewUtils;
import com.talrolor.weather.calendar.main.weater.WeatherTable;

import com.talrolor.weather.calendar.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CityChooseAdapter extends RecyclerView.Adapter<CityChooseAdapter.CityChooseViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount is zero before setData. setData then replaces it by reference
     * with the caller's array.
     */
    private JSONArray cities = new JSONArray();
    /**
     * The adapter's own list: setData copies tables into it rather than keeping the caller's list.
     */
    private List<WeatherTable> weatherTables = new ArrayList<>();
    final int textPadding;
    int itemPadding;
    private CityDao cityDao = null;
    public CityChooseAdapter(Context context){
        this.context = context;
        // Both paddings are converted from dp to pixels once, using the density of the context
        // given here.
        textPadding = DisplayUtils.dpToPx(context, 13);
        itemPadding = DisplayUtils.dpToPx(context, 5);
        cityDao = CityDao.getInstance(context);
    }

    class CityChooseViewHolder extends RecyclerView.ViewHolder{
        TextView cityName;
        ImageView headIcon;
        View itemBackground;
        public CityChooseViewHolder(View view){
            super(view);
            cityName = view.findViewById(R.id.city_name);
            headIcon = view.findViewById(R.id.head);
            itemBackground = view.findViewById(R.id.item_bg);
        }
    }

    @NonNull
    @Override
    public CityChooseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.weather_city_choose_item, parent, false);
        return new CityChooseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CityChooseViewHolder holder, int position) {
        try {
            // Entries must be JSONObjects. A null entry returns early and leaves the recycled row
            // showing whatever it held before.
            JSONObject object = (JSONObject) cities.get(position);
            if(object == null) return;

            final String cityName = object.get("cityname").toString();
            final String cityCode = object.get("citycode").toString();
            // A missing isLocation key counts as false, so only entries that carry the flag set to
            // true are treated as the located city.
            final boolean isLocation = object.containsKey("isLocation") && object.getBoolean("isLocation");
            final boolean isSelected = WeatherViewUtils.isSelected(cityCode, isLocation, weatherTables);
            holder.headIcon.setSelected(isSelected);
            // The head icon shows only for a located city in the first row; the same entry at
            // position 2 would hide it.
            if(isLocation && position == 0) {
                holder.headIcon.setVisibility(View.VISIBLE);
            }
            else{
                holder.headIcon.setVisibility(View.GONE);
            }
            holder.itemBackground.setSelected(isSelected);
            holder.headIcon.setSelected(isSelected);
            // An empty or null name is shown as a fixed placeholder text.
            holder.cityName.setText(TextUtils.isEmpty(cityName) ? "未知" : cityName);
            holder.cityName.setSelected(isSelected);
            // The listener captures cityCode, isSelected and the other values at bind time, so a
            // click reports the selection state from the last bind, not a fresh lookup.
            holder.cityName.setOnClickListener(v->{
                onCityClick(cityCode, cityName, isLocation, isSelected, v);
            });
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Passes true as the last argument to onCitySelected, where MysearchAdapter's click passes
     * false.
     */
    private void onCityClick(String cityCode, String cityName, boolean isLocation, boolean isSelected, View v) {
        ((ChoiseCityActivity)context).onCitySelected(cityCode, cityName, isLocation, isSelected, true);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null or empty array is ignored and the previous rows stay. A null or empty table list
     * likewise keeps the previous tables, so it does not clear the selection marks.
     */
    public void setData(JSONArray cities, List<WeatherTable> weatherTables){
        if(cities == null || cities.size() == 0) {
            return;
        }
        this.cities = cities;
        if(weatherTables != null && !weatherTables.isEmpty()) {
            this.weatherTables.clear();
            this.weatherTables.addAll(weatherTables);
        }
        notifyDataSetChanged();
    }

}
