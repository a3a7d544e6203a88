/*
 * Feeds a RecyclerView with a weather list built from two cursors: the forecast cursor supplies
 * one row per day and the current-conditions cursor supplies the top card. Position 0 is the today
 * card, position 2 is a map of the stored coordinates, and every other position is a future day,
 * so positions after the map are shifted back by one into the forecast cursor. Creating the today
 * card starts a remote-config fetch whose webcam URL Glide then loads. Binding that card
 * schedules, through a shared Handler, the placement of a sun icon on an arc between sunrise and
 * sunset. Data arrives only through swapCursor and swapCursorNow, and a tap adds an extra-details
 * panel that the same Handler removes after four seconds.
 */
package com.privotra.android.sunshine;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.GlideApp;
import com.privotra.android.sunshine.util.LogUtils;
import com.privotra.android.sunshine.util.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.SimpleDateFormat;
import java.util.Locale;

class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives every tap on the today and future-day rows, before the adapter adds its own details
     * panel.
     */
    final private ForecastAdapterOnClickHandler mClickHandler;
    private final Context context;
    private static final String TAG = Adapter.class.getSimpleName();
    private static final int VIEW_TYPE_TODAY = 0;
    private static final int VIEW_TYPE_FUTURE_DAY = 1;
    private static final int VIEW_TYPE_MAP = 2;
    /**
     * Milliseconds that an inflated extra-details panel stays in a tapped row before the Handler
     * removes it.
     */
    private static final long TIME_OF_EXTRA_DETAILS_VIEW = 4000;
    /**
     * Hour-and-minute pattern chosen for the device locale, used to format the city's sunrise and
     * sunset times.
     */
    private String localFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), " HH mm");
    /**
     * Daily forecast rows: column 0 is a normalized UTC midnight, 1 the high, 2 the low, 3 a
     * weather condition id, 5 and 6 wind speed and direction, 7 humidity and 8 pressure. It stays
     * null until swapCursor is called, and getItemCount reports zero until then.
     */
    private Cursor cursorForecast;
    /**
     * Current conditions, read at row 0 only: column 1 is the description, 2 an icon code, 3 the
     * temperature, 4 pressure, 5 humidity, 6 and 7 wind, and 9 and 10 sunrise and sunset in
     * seconds. While it is null the today card shows only the forecast high and low.
     */
    private Cursor cursorNow;
    /**
     * Last today holder created; setSunPosition reads its horizon and sun views when the delayed
     * message fires.
     */
    private ViewHolderToday holderToday;
    private boolean sunEnabled;
    /**
     * Epoch milliseconds set in bindToday from the seconds columns, then read later by
     * getSunRangePosition and setSunPosition.
     */
    private long sunriseMillsUTC, sunsetMillsUTC;
    /**
     * Bound to the thread that creates the adapter; message code 0 triggers setSunPosition, and
     * the same Handler runs the runnables that remove details panels.
     */
    private Handler handler;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Assigned by the today holder's constructor; the webcam image loaded after the remote-config
     * fetch lands here.
     */
    private ImageView imageViewCityWebcam;
    /**
     * Glide signature of the last snapshot that loaded successfully. The thumbnail request reuses
     * it while the main request, keyed by a new timestamp, downloads again.
     */
    private ObjectKey signatureSnapshot;


    /**
     * Builds the sun Handler and turns developer mode off in remote config, so fetchUrlWebcam
     * keeps its one-hour cache expiration.
     */
    Adapter(@NonNull Context context, ForecastAdapterOnClickHandler clickHandler) {
        this.context = context;
        mClickHandler = clickHandler;

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only code 0 is handled, the same code that setSunDelayed clears and sends.
                if (msg.what == 0)
                    setSunPosition();
            }
        };

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // Inflates one of three layouts by view type. The today holder is also kept in holderToday
        // because the sun placement works on it outside onBindViewHolder.
        switch (viewType) {
            case VIEW_TYPE_TODAY:
                int layoutId_today = R.layout.list_item_today;
                View viewToday = LayoutInflater.from(context).inflate(layoutId_today, viewGroup, false);
                viewToday.setFocusable(true);
                // Constructing this holder already starts the webcam fetch.
                holder = this.holderToday = new ViewHolderToday(viewToday);
                break;
            case VIEW_TYPE_FUTURE_DAY:
                int layoutIdForListItem = R.layout.list_item;
                View viewFuture = LayoutInflater.from(context).inflate(layoutIdForListItem, viewGroup, false);
                viewFuture.setFocusable(true);
                holder = new ViewHolderFutureDay(viewFuture);
                break;
            case VIEW_TYPE_MAP:
                int id = R.layout.list_item_map;
                View view = LayoutInflater.from(context).inflate(id, viewGroup, false);
                view.setFocusable(true);
                // The map holder reads the stored coordinates and starts the map in its
                // constructor, so binding it needs no further work.
                holder = new ViewHolderMap(view);
                break;
            default:
                throw new IllegalArgumentException("Invalid view type, value of " + viewType);
        }
        return holder;
    }

    //given a position in the recycle view gives the real index for a day in the forecast.
    //VIEW_TYPE_TODAY is considered the forecast for today
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The view type comes from the position alone, the same way RecyclerView chose the holder
        // in onCreateViewHolder.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_TODAY:
                ViewHolderToday vhToday = (ViewHolderToday) viewHolder;
                bindToday(vhToday);
                break;
            case VIEW_TYPE_FUTURE_DAY:


                //position 1 shows cursor index 1; position 2 is the map,
                //so positions after it show the cursor index decremented by one
                if (position != 1)
                    --position;
                ViewHolderFutureDay vhFutureDay = (ViewHolderFutureDay) viewHolder;
                // Example: with 5 forecast rows there are 6 positions; position 1 binds row 1, and
                // positions 3, 4 and 5 bind rows 2, 3 and 4, so every row after row 0 is shown
                // once.
                bindFutureDay(vhFutureDay, position);

                break;
            case VIEW_TYPE_MAP:
                // Nothing to bind, because the map was set up once when its holder was created.
                break;
            default:
                throw new IllegalArgumentException("Invalid view type, value of " + viewType);
        }
    }

    /**
     * Fills the today card: the high and low come from forecast row 0. When the current-conditions
     * cursor has a row, it also sets the temperature, mill rotation, description, icon and sunrise
     * panel.
     */
    private void bindToday(ViewHolderToday vhToday) {
        if (cursorForecast.moveToPosition(0)) {
            double max_for_today = cursorForecast.getDouble(1);
            String high = Utils.formatTemperature(context, max_for_today);
            String highA11y = context.getString(R.string.a11y_high_temp, high);
            vhToday.highTempView.setText(high);
            vhToday.highTempView.setContentDescription(highA11y);

            double min_for_today = cursorForecast.getDouble(2);
            String low = Utils.formatTemperature(context, min_for_today);
            String lowA11y = context.getString(R.string.a11y_low_temp, low);
            vhToday.lowTempView.setText(low);
            vhToday.lowTempView.setContentDescription(lowA11y);
        }

        if (cursorNow != null) {
            if (cursorNow.moveToPosition(0)) {

                double temp = cursorNow.getDouble(3);
                String tempString = Utils.formatTemperature(context, temp);
                vhToday.textViewNow.setText(tempString);
                String tempA11y = context.getString(R.string.a11y_temp_now, tempString);
                vhToday.textViewNow.setContentDescription(tempA11y);

                //rotates the mill according to the wind
                float wind = cursorNow.getFloat(6);
                float windDirectionDegrees = cursorNow.getFloat(7);
                // The normalized wind speed and the wind direction in degrees are handed to
                // Utils.rotate for the mill view.
                float speed = Utils.normalize(wind);
                Utils.rotate(vhToday.millView, speed, windDirectionDegrees);


                // Read description from cursor and update view

                String description = cursorNow.getString(1);
                String descriptionA11y = context.getString(R.string.a11y_forecast, description);
                vhToday.descriptionView.setText(description);
                // Set the content description on the weather condition TextView
                vhToday.descriptionView.setContentDescription(descriptionA11y);


                String conditionIcon = cursorNow.getString(2);
                // The icon column holds a code that Utils.buildIconUrlOWM turns into a URL, which
                // Glide loads into the icon.
                String url_OWM_icon = Utils.buildIconUrlOWM(conditionIcon);
                GlideApp.with(vhToday.iconView)
                        .load(url_OWM_icon)
                        .into(vhToday.iconView);

                // The cursor stores seconds; multiplying by 1000 gives epoch milliseconds to
                // compare with System.currentTimeMillis.
                sunriseMillsUTC = cursorNow.getLong(9)*1000;
                sunsetMillsUTC = cursorNow.getLong(10)*1000;


                // The value 0, 1 or 2 from getSunRangePosition decides whether the sunrise panel
                // is shown.
                int pos = getSunRangePosition();

                switch (pos) {
                    case 0:
                        //too early
                        vhToday.sunriseLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        //enabled sunrise view
                        vhToday.sunriseLayout.setVisibility(View.VISIBLE);
                        // The sun is placed a second later on the Handler, because setSunPosition
                        // needs the horizon view's measured width.
                        setSunDelayed();
                        // A fixed icon code supplies the sun image.
                        String sun_icon_owm = Utils.buildIconUrlOWM("01d");
                        GlideApp.with(vhToday.sun)
                                .load(sun_icon_owm)
                                .into(vhToday.sun);

                        break;
                    case 2:
                        // too late for sunrise to be shown
                        vhToday.sunriseLayout.setVisibility(View.GONE);
                        break;
                }

            }
        }
    }


    /**
     * Loads the webcam image at url with the disk cache skipped and a fresh timestamp as its
     * signature, so each call downloads again. The thumbnail request uses the previous successful
     * signature, so an earlier image can appear first.
     */
    private void fetchWebcamSnapshot(String url) {
        final ObjectKey newSignatureSnapshot = new ObjectKey(System.currentTimeMillis());

        // On the first call there is no earlier key, so both requests share the new one.
        if (signatureSnapshot == null)
            signatureSnapshot = newSignatureSnapshot;

        GlideApp.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(newSignatureSnapshot)
                .thumbnail(GlideApp.with(context).load(url).fitCenter().signature(signatureSnapshot))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide's default behavior.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The new key becomes the one that later thumbnails use only after a load
                        // succeeds.
                        signatureSnapshot = newSignatureSnapshot;
                        return false;
                    }
                })
                .into(imageViewCityWebcam);

    }

    /**
     * Checks the current time against today's sun times: 2 if it is more than an hour (3,600,000
     * ms) past sunset, otherwise 1 if it is later than three hours (10,800,000 ms) before sunrise,
     * otherwise 0. Example: with sunrise at 06:00 and sunset at 18:00, the result is 1 from just
     * after 03:00 through 19:00.
     */
    private int getSunRangePosition() {

        long nowUtc = System.currentTimeMillis();

        // The sunset test comes first, so a late evening time returns 2 even though it is also
        // after sunrise.
        if (nowUtc > sunsetMillsUTC + 3600000L)
            //more than one hour after sunset
            return 2;
        else
            //from three hours before sunrise
            if (nowUtc > sunriseMillsUTC - 10800000L)
                return 1;

        return 0;
    }

    /**
     * Clears any pending code-0 message before queuing one for a second later, so repeated binds
     * leave at most one pending sun update.
     */
    private void setSunDelayed() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Places the sun on a parabola across the horizon view and writes sunrise and sunset in the
     * city's local time. Example: a 400 px horizon with sunrise at 06:00, sunset at 18:00 and the
     * time 12:00 gives fraction 0.5, x 200, arcHeight 0.2 and y 80.
     */
    private void setSunPosition() {
        int horizontDim = holderToday.horizont.getWidth();
        // A zero width means the horizon has not been laid out yet; the sun stays where it is
        // until a later bind schedules another attempt.
        if(horizontDim==0)
            return;
        long dayLight = sunsetMillsUTC - sunriseMillsUTC;
        long timeSinceSunrise = System.currentTimeMillis() - sunriseMillsUTC;
        //total arc normalized [0-1] . Represents the start position of the sun. At sunrise = 0, at sunset =1
        float fraction = (timeSinceSunrise / (float) dayLight);
        //the arc spans the width of the horizon view
        float x = fraction * horizontDim;
        float y = arcHeight(fraction)*horizontDim ;
        // Subtracting half the icon's width and height centres it on the computed point.
        holderToday.sun.setX(x-holderToday.sun.getWidth()/2);
        holderToday.sun.setY(y-holderToday.sun.getHeight()/2);

        //sunrise and sunset shifted to the city's local time
        long citySunrise = sunriseMillsUTC + DateUtils.getCityOffsetMillis() - DateUtils.getDeviceUTCoffset();
        long citySunset = sunsetMillsUTC + DateUtils.getCityOffsetMillis() - DateUtils.getDeviceUTCoffset();

        // SimpleDateFormat formats in the device's default zone, which is why the device offset is
        // subtracted and the city offset added above.
        String readableSunrise = new SimpleDateFormat(localFormat).format(citySunrise);
        String readableSunset = new SimpleDateFormat(localFormat).format(citySunset);

        holderToday.textViewSunrise.setText(readableSunrise);
        holderToday.textViewSunset.setText(readableSunset);


    }

    /**
     * Parabola over the fraction: 0.2 at 0.5, rising to 0.4225 + 0.2 = 0.6225 at 0 and at 1.
     * Screen y grows downward, so the sun is drawn highest mid-arc.
     */
    private float arcHeight(float x){
        return (float) Math.pow(1.3f * (x - 0.5f), 2) + 0.2f;
    }

    /**
     * Fills a day row from the forecast row at position, already mapped from the adapter position;
     * if the cursor cannot move there, nothing is set.
     */
    private void bindFutureDay(ViewHolderFutureDay vh, int position) {

        if (cursorForecast.moveToPosition(position)) {

            long normalizedUtcMidnight = cursorForecast.getLong(0);
            String dateString = DateUtils.getFriendlyDateString(context, normalizedUtcMidnight, false);

            vh.dateView.setText(dateString);

            // Read weather forecast from cursor and display in secondary view

            double temp_for_day = cursorForecast.getDouble(1);
            String high = Utils.formatTemperature(context, temp_for_day);

            String highA11y = context.getString(R.string.a11y_high_temp, high);
            vh.highTempView.setText(high);
            vh.highTempView.setContentDescription(highA11y);

            int weatherId = cursorForecast.getInt(3);
            // The condition id maps to a bundled drawable through Utils, unlike the remote icon on
            // the today card.
            int weatherImageId = Utils.getSmallArtResourceIdForWeatherCondition(weatherId);
            vh.iconView.setImageResource(weatherImageId);

            double lowInCelsius = cursorForecast.getDouble(2);
            String low = Utils.formatTemperature(context, lowInCelsius);
            String lowA11y = context.getString(R.string.a11y_low_temp, low);
            vh.lowTempView.setText(low);
            vh.lowTempView.setContentDescription(lowA11y);


        }
    }

    /**
     * Example: 0 rows give 0 items, 1 row gives 1 item (today only), and 2 rows give 3 items:
     * today, row 1 and the map.
     */
    @Override
    public int getItemCount() {
        // The map takes position 2, so with more than one row it adds an item to the cursor rows
        // and the last row is shown too.
        if (cursorForecast == null)
            return 0;
        else
            return cursorForecast.getCount() > 1 ? cursorForecast.getCount() + 1 : cursorForecast.getCount();


    }

    @Override
    public int getItemViewType(int position) {
        //position 0 is always the forecast for today
        if (position == 0)
            return VIEW_TYPE_TODAY;
        // Position 2 exists only when getItemCount reaches three, which needs at least two
        // forecast rows.
        if (position == 2)
            return VIEW_TYPE_MAP;
        return VIEW_TYPE_FUTURE_DAY;
    }

    /**
     * The item count depends on this cursor, so every position is rebound.
     */
    void swapCursor(Cursor newForecastCursor) {
        cursorForecast = newForecastCursor;
        notifyDataSetChanged();
    }

    /**
     * Only position 0 reads this cursor, so only that item is rebound.
     */
    void swapCursorNow(Cursor newCursorNow) {
        cursorNow = newCursorNow;
        notifyItemChanged(0);
    }

    /**
     * Callback for taps on day rows; it receives the tapped row's root view.
     */
    interface ForecastAdapterOnClickHandler {
        void onClick(View v);
    }

    /**
     * Fills the extra-details panel inside v from current-conditions row 0, with humidity from
     * column 5, pressure from 4, and wind from 6 and 7. Each label view gets the same content
     * description as its value.
     */
    private void bindTodayExtrasToUI(View v) {

        // Until the current conditions arrive with a row, the details stay unbound.
        if (cursorNow == null || !cursorNow.moveToPosition(0))
            return;

        TextView humidityTextView = v.findViewById(R.id.humidity);
        TextView humidityLabel = v.findViewById(R.id.humidity_label);

        float humidity = cursorNow.getFloat(5);
        String humidityString = context.getString(R.string.format_humidity, humidity);
        String humidityA11y = context.getString(R.string.a11y_humidity, humidityString);
        humidityTextView.setText(humidityString);
        humidityTextView.setContentDescription(humidityA11y);
        humidityLabel.setContentDescription(humidityA11y);

        float pressure = cursorNow.getFloat(4);
        String pressureString = context.getString(R.string.format_pressure, pressure);
        String pressureA11y = context.getString(R.string.a11y_pressure, pressureString);
        TextView pressureTextView = v.findViewById(R.id.pressure);
        TextView pressureLabel = v.findViewById(R.id.pressure_label);
        pressureTextView.setText(pressureString);
        pressureTextView.setContentDescription(pressureA11y);
        pressureLabel.setContentDescription(pressureA11y);

        float wind = cursorNow.getFloat(6);
        float windDirectionDegrees = cursorNow.getFloat(7);
        String windString = Utils.getFormattedWind(context, wind, windDirectionDegrees);
        String windA11y = context.getString(R.string.a11y_wind, windString);
        TextView windLabel = v.findViewById(R.id.wind_label);

        TextView windSpeedTextView = v.findViewById(R.id.wind_measurement);
        windSpeedTextView.setText(windString);
        windSpeedTextView.setContentDescription(windA11y);
        windLabel.setContentDescription(windA11y);


    }

    /**
     * Same panel as bindTodayExtrasToUI, but read from the forecast row at cursorPosition, where
     * humidity is column 7, pressure 8, and wind speed and direction 5 and 6.
     */
    private void bindExtrasToUI(View v, int cursorPosition) {

        cursorForecast.moveToPosition(cursorPosition);

        TextView humidityTextView = v.findViewById(R.id.humidity);
        TextView humidityLabel = v.findViewById(R.id.humidity_label);

        float humidity = cursorForecast.getFloat(7);
        String humidityString = context.getString(R.string.format_humidity, humidity);
        String humidityA11y = context.getString(R.string.a11y_humidity, humidityString);
        humidityTextView.setText(humidityString);
        humidityTextView.setContentDescription(humidityA11y);
        humidityLabel.setContentDescription(humidityA11y);

        float pressure = cursorForecast.getFloat(8);
        String pressureString = context.getString(R.string.format_pressure, pressure);
        String pressureA11y = context.getString(R.string.a11y_pressure, pressureString);
        TextView pressureTextView = v.findViewById(R.id.pressure);
        TextView pressureLabel = v.findViewById(R.id.pressure_label);
        pressureTextView.setText(pressureString);
        pressureTextView.setContentDescription(pressureA11y);
        pressureLabel.setContentDescription(pressureA11y);

        float wind = cursorForecast.getFloat(5);
        float windDirectionDegrees = cursorForecast.getFloat(6);
        String windString = Utils.getFormattedWind(context, wind, windDirectionDegrees);
        String windA11y = context.getString(R.string.a11y_wind, windString);
        TextView windLabel = v.findViewById(R.id.wind_label);

        TextView windSpeedTextView = v.findViewById(R.id.wind_measurement);
        windSpeedTextView.setText(windString);
        windSpeedTextView.setContentDescription(windA11y);
        windLabel.setContentDescription(windA11y);


    }

    /**
     * Fetches remote config with a one-hour expiry (zero in developer mode) and activates it on
     * success. In either outcome it reads the webcam key and loads that URL, so a failed fetch
     * still uses the currently active values.
     */
    private void fetchUrlWebcam() {

        // Expiry in seconds, as the fetch call expects.
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            LogUtils.LOGD(TAG, "Fetch Succeeded remote config");
                            remoteConfig.activateFetched();
                        } else {
                            LogUtils.LOGE(TAG, "Fetch failed remote config");
                        }
                        String url = remoteConfig.getString(City.WEBCAM_REMOTE_CONFIG);
                        fetchWebcamSnapshot(url);
                    }
                });
    }


    /**
     * Drives the MapView lifecycle by hand with onCreate and onResume. When the map is ready it
     * adds a marker at the holder's coordinates, limits zoom to the range 6 to 14, centres the
     * camera and shows the map.
     */
    private void setMap(final Adapter.ViewHolderMap viewHolder) {
        //created in onCreateViewHolder

        viewHolder.map.onCreate(null);
        viewHolder.map.onResume();

        viewHolder.map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                MapsInitializer.initialize(context);

                // coordinates holds the latitude at index 0 and the longitude at index 1.
                LatLng location = new LatLng(viewHolder.coordinates[0], viewHolder.coordinates[1]);
                gMap.addMarker(new MarkerOptions().position(location));

                gMap.setMinZoomPreference(6.0f);
                gMap.setMaxZoomPreference(14.0f);

                gMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                viewHolder.map.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Map row whose coordinates are read once at creation and then used by setMap.
     */
    class ViewHolderMap extends RecyclerView.ViewHolder {

        MapView map;
        double[] coordinates;

        ViewHolderMap(View view) {
            super(view);
            map = view.findViewById(R.id.mapView);
            // This must be set before setMap runs, because the ready callback reads it.
            coordinates = Preferences.getLocationCoordinates(context);
            setMap(this);

        }

    }


    /**
     * Cache of the children views for a today view.
     */

    class ViewHolderToday extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView sun;
        ImageView horizont;
        ImageView millView;
        final ImageView iconView;
        final TextView textViewNow;
        final TextView descriptionView;
        final TextView highTempView;
        final TextView lowTempView;
        final TextView textViewSunrise, textViewSunset;
        final View sunriseLayout;

        /**
         * Besides caching views, registers this holder as the click listener, points the adapter's
         * webcam field at this card's image and starts the remote-config fetch, so each new today
         * holder triggers a fetch.
         */
        ViewHolderToday(View view) {
            super(view);
            iconView = view.findViewById(R.id.weather_icon);
            sun = view.findViewById(R.id.icon_sun);
            horizont = view.findViewById(R.id.horizont);
            millView = view.findViewById(R.id.mill);
            sunriseLayout = view.findViewById(R.id.sunriseLayout);
            textViewNow = view.findViewById(R.id.tempNow);
            textViewSunrise = view.findViewById(R.id.sunriseTextView);
            textViewSunset = view.findViewById(R.id.sunsetTextView);
            descriptionView = view.findViewById(R.id.weather_description);
            highTempView = view.findViewById(R.id.high_temperature);
            lowTempView = view.findViewById(R.id.low_temperature);
            view.setOnClickListener(this);
            // Assigned before fetchUrlWebcam, whose callback loads the image into this field.
            imageViewCityWebcam = view.findViewById(R.id.imageWebcamCity);

            fetchUrlWebcam();

        }

        /**
         * Forwards the tap first. If no details panel is already in the row, it inflates one,
         * fills it from current conditions and removes it after TIME_OF_EXTRA_DETAILS_VIEW; the
         * cast needs the row root to be a LinearLayout.
         */
        @Override
        public void onClick(final View v) {

            mClickHandler.onClick(v);
            // A panel already present means an earlier tap's panel is still showing, so no second
            // one is added.
            if (v.findViewById(R.id.extra_details) != null)
                return;

            final LinearLayout linearLayout = (LinearLayout) v;
            final View details = LayoutInflater.from(v.getContext()).inflate(R.layout.extra_details, null);
            linearLayout.addView(details);
            bindTodayExtrasToUI(v);
            // The removal runs on the shared Handler and takes the same row and panel captured
            // here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    linearLayout.removeView(details);
                }
            }, TIME_OF_EXTRA_DETAILS_VIEW);

        }

    }

    /**
     * Cache of the children views for a forecast list item.
     */
    class ViewHolderFutureDay extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView dateView;
        final ImageView iconView;
        final TextView highTempView;
        final TextView lowTempView;

        ViewHolderFutureDay(View view) {
            super(view);
            iconView = view.findViewById(R.id.weather_icon);
            dateView = view.findViewById(R.id.dateView);
            highTempView = view.findViewById(R.id.high_temperature);
            lowTempView = view.findViewById(R.id.low_temperature);
            view.setOnClickListener(this);
        }

        // Shows the extra details of the day for a limited time
        @Override
        public void onClick(final View v) {

            mClickHandler.onClick(v);
            // A row that is being removed or rebound has no position, and no cursor row.
            if (v.findViewById(R.id.extra_details) != null || getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            final LinearLayout linearLayout = (LinearLayout) v;
            final View details = LayoutInflater.from(v.getContext()).inflate(R.layout.extra_details, null);
            linearLayout.addView(details);
            // Example: a tap at adapter position 4 reads forecast row 3, while a tap at position 1
            // reads row 1.
            int adapterPosition = getAdapterPosition();
            //same position to cursor index mapping as in onBindViewHolder
            bindExtrasToUI(v, adapterPosition != 1 ? adapterPosition - 1 : adapterPosition);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    linearLayout.removeView(details);
                }
            }, TIME_OF_EXTRA_DETAILS_VIEW);

        }
    }
}
