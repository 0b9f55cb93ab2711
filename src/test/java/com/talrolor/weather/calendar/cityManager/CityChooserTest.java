/*
 * Exercises ChoiseCityActivity against a fresh app with 101010100 saved as the default city.
 * Typing into the search field shows matches in a list. search() matches by Chinese name, full
 * pinyin or pinyin initials, and maps districts to their city's code. Tapping a hot-city tile
 * saves that city at position 1, closes the activity and leads to its weather being stored in
 * WeatherDao.
 */
package com.talrolor.weather.calendar.cityManager;

import static com.talrolor.weather.calendar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolor.weather.calendar.TestSupport;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.main.weater.WeatherDao;
import com.talrolor.weather.calendar.main.weater.WeatherTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityChooserTest {
    private WeatherDao cache;
    private ChoiseCityActivity activity;

    /**
     * freshApp drops the singletons left from the previous test and waits for location.db to be
     * unpacked, so search has its data. The default city is saved before the activity is built so
     * that its tiles reflect it.
     */
    @Before
    public void setUp() {
        cache = TestSupport.freshApp();
        cache.saveDefaultCity("101010100");
        activity = Robolectric.buildActivity(ChoiseCityActivity.class).setup().get();
    }

    @Test
    public void searchFindsByNamePinyinOrFirstLetters() {
        ((EditText) activity.findViewById(R.id.search_input)).setText("hangzhou");
        ListView results = activity.findViewById(R.id.search_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        // No looper step is run here, so the filtering happens within setText, leaving exactly one
        // row visible.
        assertEquals(1, activity.searchAdapter.getCount());
        TextView row = (TextView) activity.searchAdapter.getView(0, null, results);
        assertEquals("杭州-浙江", row.getText().toString());

        assertEquals("101210101", codes(activity.search("hz")));
        assertEquals("101210101", codes(activity.search("杭")));
        assertEquals("101190401", codes(activity.search("苏州")));
        // A district row carries its city's code: "天河-广州-广东" adds 广州.
        assertEquals("101280101", codes(activity.search("tianhe")));
        // No match gives an empty list, which codes turns into an empty string.
        assertEquals("", codes(activity.search("xyz")));
    }

    @Test
    public void choosingShanghaiInTheHotGridAddsItAndFetchesItsWeather() {
        RecyclerView grid = activity.findViewById(R.id.hot_city_grid);
        // The grid fills after loading. The test waits for more than three tiles before looking
        // for 上海 among them.
        waitUntil(() -> grid.getChildCount() > 3);
        TextView shanghai = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.city_name);
            if ("上海".contentEquals(name.getText())) shanghai = name;
        }
        // 北京, the saved auto city, is drawn selected on the location tile only.
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.city_name).isSelected());
        assertFalse(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.city_name).isSelected());

        shanghai.performClick();
        assertTrue(activity.isFinishing());
        // Saving the city and fetching its weather finish after the activity closes. The test
        // therefore polls until the row exists and toWeatherReport gives a report.
        waitUntil(() -> {
            WeatherTable row = cache.queryByCityCode("101020100");
            return row != null && row.toWeatherReport(false, false) != null;
        });
        WeatherTable row = cache.queryByCityCode("101020100");
        assertEquals(1, row.position);
        assertNotNull(row.toWeatherReport(false, false).report.current);
    }

    /**
     * Joins the citycode of each result with single spaces; an empty list gives an empty string.
     */
    private static String codes(List<HashMap<String, String>> cities) {
        StringBuilder sb = new StringBuilder();
        for (HashMap<String, String> c : cities) sb.append(sb.length() == 0 ? "" : " ").append(c.get("citycode"));
        return sb.toString();
    }
}
