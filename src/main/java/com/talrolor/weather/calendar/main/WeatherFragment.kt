/*
 * Shows the weather for one selected calendar day as a column of view holders inside a MainLayout,
 * each fetched by its integer slot and re-bound when data changes. Two LiveData sources drive it:
 * the shared calendar from CalendarHolder and the current city's weather from CityManager. Each
 * weather emission re-binds every weather holder from CityManager.instance.weatherInfo, and each
 * calendar change re-binds the festival and header holders and the date controls. Life-index tabs
 * come from a separate network call run in a coroutine. initView builds the holder list and click
 * handlers, and initData registers the two data observers.
 */
package com.talrolor.weather.calendar.main

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.talrolor.calendar.almanac.month.core.CalendarHolder
import com.talrolor.core.base.BaseFragment
import com.talrolor.core.widget.RatioImageView
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.WebUtil
import com.talrolor.weather.calendar.net.WeatherApi
import com.talrolor.weather.calendar.cityManager.CityManagerActivity
import com.talrolor.weather.calendar.core.App
import com.talrolor.weather.calendar.day.CityWeather
import com.talrolor.weather.calendar.day.DayWeatherData
import com.talrolor.weather.calendar.day.MenuItem
import com.talrolor.weather.calendar.day.WeatherDetail
import com.talrolor.weather.calendar.dialog.DateSelectDialog
import com.talrolor.weather.calendar.main.weater.WeatherDao
import com.talrolor.weather.calendar.main.weater.CityManager
import com.talrolor.weather.calendar.provider.FestivalRepository
import com.talrolor.weather.calendar.wholder.AdHolder
import com.talrolor.weather.calendar.wholder.BaseViewHolder
import com.talrolor.weather.calendar.wholder.BigAdHolder
import com.talrolor.weather.calendar.wholder.DayWeatherHolder
import com.talrolor.weather.calendar.wholder.FestivalHolder
import com.talrolor.weather.calendar.wholder.HourWeatherViewHolder
import com.talrolor.weather.calendar.wholder.LifeIndexBuilder
import com.talrolor.weather.calendar.wholder.LifeIndexHolder
import com.talrolor.weather.calendar.wholder.MainLayout
import com.talrolor.weather.calendar.wholder.SuggestionHolder
import com.talrolor.weather.calendar.wholder.SunRiseViewHolder
import com.talrolor.weather.calendar.wholder.WeatherAdapter
import com.talrolor.weather.calendar.wholder.WeatherInfoViewHolder
import com.talrolor.weather.calendar.wholder.mode.DisplayMode
import com.solnevik.core.calendar.DateUtils2
import com.talrolor.weather.calendar.utils.ToastUtils
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WeatherFragment : BaseFragment() {

    private val BIG_AD_INDEX = 3


    /**
     * One lazily created adapter is shared by MainLayout and the date and today click handlers, so
     * selectDay calls reach the same adapter that supplies the holders.
     */
    private val adapter by lazy { WeatherAdapter() }

    private var hasReportCoinCloud: Boolean = false

    private fun observeCalendarChanges() {

        // Runs on every calendar change with the fragment as lifecycle owner; the festival holder
        // in slot 8 is refreshed first, then the weather header for that day.
        CalendarHolder.getCalendarLiveData().observe(this) { calendar ->

            (requireView().findViewById<MainLayout>(R.id.weather_content).getViewHolder<FestivalHolder>(8))?.let {
                val festivals = FestivalRepository.getFestivalList(calendar, false, 1)
                it.bindFestivals(festivals)
            }

            updateSelectedDay(calendar)

        }
    }


    /**
     * A null result (failed fetch) and an empty list are treated alike: the holder in slot 6 is
     * hidden instead of being bound to an empty tab set. If the holder is absent, nothing happens.
     */
    private fun updateLifeIndexTabs(result: List<MenuItem>?) {


        val holder = requireView().findViewById<MainLayout>(R.id.weather_content).getViewHolder<LifeIndexHolder>(
            6
        )

        holder?.let {
            val builder = LifeIndexBuilder.instance()
            if (result.isNullOrEmpty()) {
                it.setShown(false)
            } else {
                it.bindLifeIndex(builder.build(result))
            }
        }
    }

    private fun updateSunRiseHolder() {
        val sunRiseViewHolder =
            requireView().findViewById<MainLayout>(R.id.weather_content).getViewHolder<SunRiseViewHolder>(7)
        // weatherInfo is passed as is, so a null value reaches bindSunRise unchanged.
        sunRiseViewHolder?.bindSunRise(CityManager.instance.weatherInfo)

    }



    /**
     * Binds the header holder in slot 1 and the city label for the given day. If no city weather
     * is loaded, the header is cleared with null data and empty code and name, and the city label
     * is left as it was.
     */
    private fun updateSelectedDay(calendar: Calendar) {


        // The yyyy-MM-dd text is compared with plain string equality against report dates, so
        // those dates must use the same format to match.
        val selectStr = DateUtils2.formatCalendar(calendar, "yyyy-MM-dd")
        val weatherHeader =
            requireView().findViewById<MainLayout>(R.id.weather_content).getViewHolder<WeatherInfoViewHolder>(1)
        val cityWeather =
            CityManager.instance.weatherInfo
        if (cityWeather == null) {

            weatherHeader?.bindHeader(null, "", "")
            weatherHeader?.bindWeather(null)


            return
        }

        var selectedDay: DayWeatherData? = null;
        var isSelectedDay = isSelectedDay(cityWeather, selectStr);


        // When the selected date equals the current report's date, the header uses the current
        // report. Otherwise it searches the forecast list. If no forecast entry matches,
        // selectedDay stays null and the header is bound with null data.
        if (isSelectedDay) {
            selectedDay = DayWeatherData(cityWeather.report.current);
        } else {
            for (weather in cityWeather.report.forecastDays) {
                if ((selectStr == weather.date)) {
                    selectedDay = DayWeatherData(weather);
                    break;
                }
            }
        }

        weatherHeader?.bindHeader(
            selectedDay,
            cityWeather.cityCode,
            cityWeather.cityName
        )



        // Live conditions are bound only when the selected calendar is today; any other day gets
        // null, even when a forecast entry was found above.
        if (DateUtils2.isSameDay(calendar, Calendar.getInstance())) {
            weatherHeader?.bindWeather(cityWeather)
        } else {
            weatherHeader?.bindWeather(null)
        }


        // 没有城市名时取默认城市，仍取不到则用北京
        var cityName = cityWeather.report.cityCodeShort
        if (TextUtils.isEmpty(cityName)) {
            val instance = WeatherDao.getInstance(App.getContext())
            val defaultCity = instance?.defaultCityWeather
            defaultCity?.let {
                cityName = defaultCity.cityName ?: "北京"
            } ?: run {
                cityName = "北京"
            }
        }
        // An empty string is not null, so a default city whose name is "" gets past the elvis
        // fallback; this check then shows "未知" instead of a blank label.
        val tag = if (TextUtils.isEmpty(cityName)) "未知" else cityName
        requireView().findViewById<TextView>(R.id.city_select).text = tag


    }

    private fun observeWeatherData() {
        // Every emission re-binds all weather holders in this order, then the header for the
        // calendar currently held in CalendarHolder.
        CityManager.instance.weatherLiveData.observe(this) {


            //需要更新地区的holder
            updateDayWeatherHolder()
            updateHourWeatherHolder()

            getLifeIndexTabs()

            updateSunRiseHolder()
            refreshEmptyHolder()

            updateSelectedDay(CalendarHolder.calendar)
            updateSuggestionHolder()

            // A null report or current forecast leaves the background images as they are, because
            // updateBackgroundImages does nothing for null.
            updateBackgroundImages(it?.report?.current)

        }


    }


    private fun getLifeIndexTabs() {
        // The fetch runs on IO and the UI update runs on Main, in the view's scope, so destroying
        // the view cancels it. Any thrown exception becomes null, so a network failure hides the
        // tab holder instead of crashing.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val wrapperMenu = withContext(Dispatchers.IO) {
                runCatching {
                    WeatherApi.fetchLifeIndexMenu()
                }.getOrNull()
            }

            // A null value means the call threw, because runCatching turned the exception into
            // null.
            if (wrapperMenu == null) {
                updateLifeIndexTabs(null)
                return@launch
            }

            if (wrapperMenu.isSuccess()) {
                updateLifeIndexTabs(wrapperMenu.data)
            } else {
                // A reply that is not a success shows its message as a toast and then hides the
                // tabs, the same as a failed call.
                ToastUtils.show(activity, wrapperMenu.msg)
                updateLifeIndexTabs(null)
            }

        }

    }


    private fun setHolderVisibility(index: Int, visibility: Int) {
        if (index == BIG_AD_INDEX) {
            (requireView().findViewById<MainLayout>(R.id.weather_content).getViewHolder<AdHolder>(2))?.let {
                it.itemView.visibility = visibility
            }
        } else {
            (requireView().findViewById<MainLayout>(R.id.weather_content).getViewHolder<BigAdHolder>(3))?.let {
                it.itemView.visibility = visibility
            }
        }
    }

    // 辅助函数
    private fun isSelectedDay(cityWeather: CityWeather, selectStr: String) =
        cityWeather.report.current.date.equals(selectStr)

    private fun setupScrollListener() {
        // 滚动到底部时停止日出动画
        requireView().findViewById<NestedScrollView>(R.id.scroll_layout).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->

            val childAt = v?.getChildAt(0)
            childAt?.let {
                val measuredHeight = it.height
                // This counts as the bottom once the content height fits within the scroll offset
                // plus the viewport height; for example, content 3000 px tall in a 1000 px
                // viewport stops the animation at scrollY 2000, since 3000 <= 2000 + 1000.
                if (measuredHeight <= scrollY + requireView().findViewById<NestedScrollView>(R.id.scroll_layout).height) {
                    (requireView().findViewById<MainLayout>(R.id.weather_content).getViewHolder<SunRiseViewHolder>(7))?.stopSunRiseAnimation()
                }
            }
        })
    }

    /**
     * The day, hour and suggestion holders (slots 5, 4 and 10) follow one pattern: fetch by slot
     * and bind the current weatherInfo, skipping the step when the slot has no holder.
     */
    private fun updateDayWeatherHolder() {
        val dayWeatherHolder =
            requireView().findViewById<MainLayout>(R.id.weather_content).getViewHolder<DayWeatherHolder>(5)
        dayWeatherHolder?.bindForecast(CityManager.instance.weatherInfo)
    }

    private fun updateHourWeatherHolder() {
        val hourWeatherHolder =
            requireView().findViewById<MainLayout>(R.id.weather_content).getViewHolder<HourWeatherViewHolder>(4)
        hourWeatherHolder?.bindWeatherInfo(CityManager.instance.weatherInfo)
    }

    private fun updateBackgroundImages(day: WeatherDetail.DailyForecast?) {

        if (day != null) {
            val dayWeatherData = DayWeatherData(day)
            var background = dayWeatherData.getHomeBackground(dayWeatherData.curr) // 背景图
            var gifBackground = dayWeatherData.getTopGifBackground(dayWeatherData.curr) // 动态背景
            // A resource id of 0 means no image, so the previous static background stays in place.
            if (background != 0) {
                Glide.with(this).load(background).into(requireView().findViewById<RatioImageView>(R.id.iv_bg))
            }

            // Unlike the static image, the animated layer is hidden when its id is 0, so an old
            // animation does not remain over a new day.
            if (gifBackground != 0) {
                requireView().findViewById<RatioImageView>(R.id.iv_gif_bg)
                    .setVisibility(View.VISIBLE)
                Glide.with(this).load(gifBackground)
                    .into(requireView().findViewById<RatioImageView>(R.id.iv_gif_bg))
            } else {
                // 没有动态背景时隐藏
                requireView().findViewById<RatioImageView>(R.id.iv_gif_bg)
                    .setVisibility(View.GONE)
            }
        }


    }

    private fun updateSuggestionHolder() {
        val suggestionHolder =
            requireView().findViewById<MainLayout>(R.id.weather_content).getViewHolder<SuggestionHolder>(10)
        suggestionHolder?.refresh()
    }

    fun scrollToHolder(index: Int) {
        // Returns early when the view is not yet created or lacks the content layout, so the
        // requireView calls below cannot throw.
        if ((view?.findViewById<MainLayout>(R.id.weather_content) == null)) {
            return;
        }
        val targetHolder =
            requireView().findViewById<MainLayout>(R.id.weather_content).getViewHolder<BaseViewHolder>(index)
        if ((targetHolder == null || targetHolder.itemView == null)) {
            return
        }
        // 获取目标Holder的位置和大小
        val holderRect = Rect()
        // getHitRect gives the item's bounds in its parent's coordinates; only the top edge is
        // used as the vertical scroll target.
        targetHolder.itemView.getHitRect(holderRect)
        // 执行平滑滚动到目标Holder的位置
        requireView().findViewById<NestedScrollView>(R.id.scroll_layout)
            .smoothScrollTo(0, holderRect.top)
    }


    /**
     * Registers both observers, then refreshes the suggestion holder once directly, without
     * waiting for a weather emission.
     */
    override fun initData() {
        observeCalendarChanges()
        observeWeatherData()

        updateSuggestionHolder();
    }

    override fun initView() {
        setupScrollListener()
        // The order of this list is the order in which the adapter supplies display modes; the
        // layout gets the adapter first, then the items, then rebuildChildren.
        val list = ArrayList<DisplayMode>()

        list.add(DisplayMode(0));

        list.add(DisplayMode(1));
        list.add(DisplayMode(14));
        list.add(DisplayMode(4));
        list.add(DisplayMode(5));
        list.add(DisplayMode(13));

        requireView().findViewById<MainLayout>(R.id.weather_content).setDataAdapter(adapter)
        adapter.setItems(list)
        requireView().findViewById<MainLayout>(R.id.weather_content).rebuildChildren()

        // A second calendar observer updates the month title and shows the today button only for
        // days other than today. It then searches only forecastDays, not the current report, and
        // changes the background only when an entry matches the selected date.
        CalendarHolder.getCalendarLiveData().observe(this) {
            requireView().findViewById<TextView>(R.id.date_select).text =
                DateUtils2.formatCalendar(it, "yyyy年MM月")
            requireView().findViewById<ImageView>(R.id.today).visibility =
                if (DateUtils2.isSameDay(it, Calendar.getInstance())) View.GONE else View.VISIBLE

            var weatherData: DayWeatherData? = null;
            val selectStr = DateUtils2.formatCalendar(it, "yyyy-MM-dd")
            val cityWeather = CityManager.instance.weatherInfo
            if (cityWeather != null) {
                if (cityWeather.report != null) {
                    for (weather in cityWeather.report.forecastDays) {
                        if ((selectStr == weather.date)) {
                            weatherData = DayWeatherData(weather);
                            break;
                        }
                    }
                }
            }

            if (weatherData != null) {
                updateBackgroundImages(weatherData?.curr)
            }

        }
        // The dialog opens on the shared calendar; a chosen day goes to the adapter's selectDay,
        // and the page scrolls back to the top.
        requireView().findViewById<TextView>(R.id.date_select)
            .setOnClickListener {
                DateSelectDialog(requireActivity(), CalendarHolder.calendar)
                    .withCallback {
                        adapter.selectDay(it);
                        requireView().findViewById<NestedScrollView>(R.id.scroll_layout)
                            .smoothScrollTo(0, 0)
                    }
                    .show()
            }


        // Scrolls to the top and selects the current date through the same adapter call the date
        // dialog uses.
        requireView().findViewById<ImageView>(R.id.today)
            .setOnClickListener {
                requireView().findViewById<NestedScrollView>(R.id.scroll_layout)
                    .smoothScrollTo(0, 0)
                adapter.selectDay(Calendar.getInstance())
            }


        requireView().findViewById<TextView>(R.id.city_select).setOnClickListener {
            CityManagerActivity.start(context);
        }

        requireView().findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            WebUtil.goPrivacy(requireContext())
        }
        requireView().findViewById<TextView>(R.id.tv_terms).setOnClickListener {
            WebUtil.goTerms(requireContext());
        }

    }

    private fun refreshEmptyHolder() {

    }

    private fun clearPlaceholder() {

    }


    override fun getLayoutId(): Int {
        return R.layout.activity_main_weather_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

}
