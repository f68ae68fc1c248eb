/*
 * Builds a column of map controls that sits over a map: toggle boxes for map type, traffic and
 * panorama, zoom in and out buttons, a location button and a scale label. XML attributes decide at
 * construction which rows are shown. setMap links the view to a Map, and from then on both the
 * map's status changes and the zoom clicks call controlZoom to enable or disable the zoom buttons
 * at the map's limits. Panorama and location actions go out through callbacks the caller sets, and
 * a one-time global-layout pass records the total height of the shown controls for
 * getChildViewTotalHeight.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.map.Map;
import com.fennovel.map.MapChange;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;

public class MapControlView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener ,ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Converted once at class load through the application instance, so MainApplication must
     * already exist when this class is first used; the same value serves as the side padding and
     * as the gap counted per row in onGlobalLayout.
     */
    public static final int DEFAULTPADDING = Functions.dip2px(MainApplication.getInstance(), 10.0f);
    /**
     * Raw pixels, unlike the other two paddings, which are converted from dp.
     */
    public static final int DEFAULTPADDINGTOP = 6;
    public static final  int DEFAULTPADDINGBOTTOM =Functions.dip2px(MainApplication.getInstance(), 46.0f);
    private Context mContext;

    /**
     * Set only from XML attributes in the constructor; the setXxxVisiable methods change the views
     * but not these flags, so onGlobalLayout's height sum follows the XML choice.
     */
    private boolean mChangeVisiable, mTrafficVisiable, mTraceVisiable, mTurnTrackVisiable, mTurnPanoramaVisiable, mPanoramaVisiable, mZoomVisiable, mLocationVisiable;
    private CheckBox mCb_change, mCb_traffic, mCb_trace, mCb_panorama;
    private ImageView  mIv_turn_track,mIv_location;
    private ImageButton mIv_zoom_in, mIv_zoom_out;
    private TextView mTvScale;
    private View mZoom, mLinView;

    private Map mMap;
    RelativeLayout changeParent, trafficParent, traceParent, turnTrackParent, turnPanoramaParent, panoramaParent;
    private PanoramaCallback mPanoramaCallback;
    private LocationCallback mLocationCallback;


    private boolean isAddClick = true;
    private int mChildViewTotalHeight;
    private float variablePadding = 0.0f;

    public MapControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied before the edit-mode return, so the layout preview keeps the same padding even
        // though nothing is inflated there.
        setPadding(DEFAULTPADDING, DEFAULTPADDINGTOP, DEFAULTPADDING, DEFAULTPADDINGBOTTOM);
        mContext = context;
        if (isInEditMode()) {
            return;
        }
        // Attributes are read by index into the MapControlView styleable, so these positions must
        // match the order the styleable declares; the trace, turn-track and turn-panorama rows
        // default to hidden and the rest to shown.
        TypedArray mTa = getResources().obtainAttributes(attrs, R.styleable.MapControlView);
        mChangeVisiable = mTa.getBoolean(0, true);
        mTrafficVisiable = mTa.getBoolean(4, true);
        mTraceVisiable = mTa.getBoolean(3, false);
        mTurnTrackVisiable = mTa.getBoolean(6, false);
        mTurnPanoramaVisiable = mTa.getBoolean(5, false);
        mPanoramaVisiable = mTa.getBoolean(2, true);
        mZoomVisiable = mTa.getBoolean(8, true);
        mLocationVisiable = mTa.getBoolean(1, true);
        variablePadding = mTa.getDimension(7, 0f);
        mTa.recycle();
        // Inflates with attachToRoot true, so the returned view is this layout itself, and the
        // later findViewById calls on view and on this search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.mapcontralview, this, true);

        mCb_change = (CheckBox)view.findViewById(R.id.id_change);
        mCb_traffic = (CheckBox)view.findViewById(R.id.id_traffic);
        mCb_trace = (CheckBox)view.findViewById(R.id.id_trace);
        mIv_turn_track = (ImageView)view.findViewById(R.id.id_turn_track);
        mCb_panorama = (CheckBox)view.findViewById(R.id.id_panorama);
        mIv_zoom_in = (ImageButton) view.findViewById(R.id.id_zoom_in);
        mIv_zoom_out = (ImageButton)view.findViewById(R.id.id_zoom_out);
        mIv_location = (ImageView)view.findViewById(R.id.id_location);

        mZoom = findViewById(R.id.id_zoom);

        changeParent = (RelativeLayout)view.findViewById(R.id.change_parent);
        trafficParent = (RelativeLayout)view.findViewById(R.id.traffic_parent);
        traceParent = (RelativeLayout)view.findViewById(R.id.track_display_parent);
        turnTrackParent = (RelativeLayout)view.findViewById(R.id.turn_track_parent);
        turnPanoramaParent = (RelativeLayout)view.findViewById(R.id.turn_panorama_parent);
        panoramaParent = (RelativeLayout)view.findViewById(R.id.panorama_parent);

        mLinView = findViewById(R.id.scale_line);
        mTvScale = (TextView)view.findViewById(R.id.tv_scale);

        // Hidden rows use GONE so they take no space in the column.
        if (!mChangeVisiable) {
            changeParent.setVisibility(View.GONE);
        }

        if (!mTrafficVisiable) {
            trafficParent.setVisibility(View.GONE);
        }

        if (!mTraceVisiable) {
            traceParent.setVisibility(View.GONE);
        }

        if (!mTurnTrackVisiable) {
            turnTrackParent.setVisibility(View.GONE);
        }

        if (!mTurnPanoramaVisiable) {
            turnPanoramaParent.setVisibility(View.GONE);
        }


        if (!mPanoramaVisiable) {
            panoramaParent.setVisibility(View.GONE);
        }

        if (!mZoomVisiable) {
            mZoom.setVisibility(View.GONE);
        }

        if (!mLocationVisiable) {
            mIv_location.setVisibility(View.GONE);
        }

        mCb_change.setOnCheckedChangeListener(this);
        mCb_traffic.setOnCheckedChangeListener(this);
        mCb_panorama.setOnCheckedChangeListener(this);
        mIv_zoom_in.setOnClickListener(this);
        mIv_zoom_out.setOnClickListener(this);
        mIv_location.setOnClickListener(this);

        // Registered after the visibility changes, so the first layout pass measures only the rows
        // that remain.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Stores the map without registering a status callback, so with this setter the zoom buttons
     * update only from this view's own zoom clicks.
     */
    public void setMap(Map map, boolean intelligence) {
        mMap = map;
    }

    public void setMap(Map map) {
        mMap = map;
        // The callback refreshes the zoom buttons on every status change and ignores the start and
        // finish events.
        mMap.setOnMapStatusChangeCallBack(new OnMapStatusChangeCallBack() {

            @Override
            public void onMapStatusChangeStart(MapChange mapChange) {

            }

            @Override
            public void onMapStatusChangeFinish(MapChange mapChange) {

            }

            @Override
            public void onMapStatusChange(MapChange mapChange) {
                controlZoom();
            }
        });


    }

    /**
     * Sets the label from the current zoom truncated to an int, then sizes the scale line to the
     * label's measured size, which is only meaningful once the label has been measured.
     */
    private void setScaleText() {
        if (mMap == null) {
            return;
        }
        mTvScale.setText(getScaleText((int)mMap.getZoom()));
        LayoutParams lineParams = (LayoutParams) mLinView.getLayoutParams();
        lineParams.width = mTvScale.getMeasuredWidth();
        lineParams.height  = mTvScale.getMeasuredHeight();
        mLinView.setLayoutParams(lineParams);

        Log.e("MapControl", "setScaleText ====================");
    }

    /**
     * Both buttons are first reset to enabled with their normal selectors, so that a button
     * disabled at a limit comes back once the zoom moves away. Then at most one is disabled: the
     * in button when the zoom has reached the maximum, otherwise the out button at the minimum.
     */
    public void controlZoom() {
        if (mMap == null|| mMap.isNull()) {
            return;
        }

        mIv_zoom_out.setImageResource(R.drawable.main_home_map_scale_out_selector);
        mIv_zoom_out.setEnabled(true);
        mIv_zoom_in.setImageResource(R.drawable.main_home_map_scale_in_selector);
        mIv_zoom_in.setEnabled(true);

        if (mMap.getZoom() >= mMap.getMainMap().getMaxZoomLevel()) {
            mIv_zoom_in.setImageResource(R.drawable.main_home_map_scale_p_in);
            mIv_zoom_in.setEnabled(false);
        } else if (mMap.getZoom() <= mMap.getMainMap().getMinZoomLevel()) {
            mIv_zoom_out.setImageResource(R.drawable.main_home_map_scale_p_out);
            mIv_zoom_out.setEnabled(false);
        }

    }

    /**
     * Picks a label by counting down from the map's maximum zoom. With a maximum of 20 and level
     * 18, the index is 20 - 18 - 2 = 0, the first label, and each lower level moves one entry
     * further along.
     */
    public String getScaleText(int doZoomLevel) {
        if (mMap == null) {
            return "";
        }
        return SCALE_DESCS[(int) (mMap.getMaxZoomLevel()- doZoomLevel - 2)];
    }

    /**
     * Runs after the box has already changed state, so when no map is set the box shows the new
     * state but the map is left as it was.
     */
    @Override
    public void onCheckedChanged(CompoundButton cb, boolean b) {
        if (mMap == null|| mMap.isNull()) {
            return;
        }
        switch (cb.getId()) {
            case R.id.id_traffic:
                if (b) {
                    mMap.openTmc();
                } else {
                    mMap.closeTmc();
                }
                break;
            case R.id.id_change:
                if (b) {
                    // Checked selects map type 2 and unchecked selects type 1; both values go
                    // straight to the map.
                    mMap.setMapType(2);
                } else {
                    mMap.setMapType(1);
                }
                break;
            case R.id.id_panorama:
                // setPanoramaCallback must be called before this box is toggled with a map set,
                // because the callback is used without a null check.
                if (b) {
                    mPanoramaCallback.openPanorama();
                } else {
                    mPanoramaCallback.closePanorama();
                }
                break;
        }
    }

    /**
     * Each zoom click calls controlZoom right after zooming, so the buttons update even when
     * setMap(Map, boolean) registered no status callback; isAddClick records the last direction.
     */
    @Override
    public void onClick(View v) {
        if (mMap == null|| mMap.isNull()) {
            return;
        }
        switch (v.getId()) {
            case R.id.id_zoom_in:
                isAddClick = true;
                mMap.zoomIn();
                controlZoom();
                break;
            case R.id.id_zoom_out:
                isAddClick = false;
                mMap.zoomOut();
                controlZoom();
                break;
            case R.id.id_location:
                // Requires setLocationCallback beforehand, in the same way as the panorama
                // callback.
                mLocationCallback.location();
                break;
            default:
                break;
        }
    }

    /**
     * Only changes the row's visibility; the total from getChildViewTotalHeight is not recomputed.
     */
    public void setTraceVisiable(boolean bVisiable) {
        if (bVisiable) {
            traceParent.setVisibility(VISIBLE);
        } else {
            traceParent.setVisibility(GONE);
        }
    }

    public void setTurnTrackVisiable(boolean bVisiable) {
        if (bVisiable) {
            turnTrackParent.setVisibility(VISIBLE);
        } else {
            turnTrackParent.setVisibility(GONE);
        }
    }

    public void setTurnPanoramaVisiable(boolean bVisiable) {
        if (bVisiable) {
            turnPanoramaParent.setVisibility(VISIBLE);
        } else {
            turnPanoramaParent.setVisibility(GONE);
        }
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        mLocationCallback = locationCallback;
    }

    public void setPanoramaCallback(PanoramaCallback panoramaCallback) {
        mPanoramaCallback = panoramaCallback;
    }

    /**
     * Callers can set the checked state of this box, and a change fires onCheckedChanged and with
     * it the panorama callback.
     */
    public CheckBox getPanoramaControl() {
        return mCb_panorama;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public interface LocationCallback {
        public void location();
    }

    public interface PanoramaCallback {
        public void openPanorama();
        public void closePanorama();
    }

    /**
     * Removes itself first so the sum is taken once, on the first layout; a second run would add
     * onto the existing total. Each row enabled by XML adds its measured height plus
     * DEFAULTPADDING, while the zoom block adds only its height. For example, two 40px rows with
     * 30px padding and an 80px zoom block give 2 × 70 + 80 = 220. The location button and the
     * scale line are not counted.
     */
    @Override
    public void onGlobalLayout() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (mChangeVisiable) {
            mChildViewTotalHeight += changeParent.getMeasuredHeight() + DEFAULTPADDING;
        }

        if (mTrafficVisiable) {
            mChildViewTotalHeight += trafficParent.getMeasuredHeight() + DEFAULTPADDING;
        }

        if (mTraceVisiable) {
            mChildViewTotalHeight += traceParent.getMeasuredHeight() + DEFAULTPADDING;
        }

        if (mTurnTrackVisiable) {
            mChildViewTotalHeight += turnTrackParent.getMeasuredHeight() + DEFAULTPADDING;
        }

        if (mTurnPanoramaVisiable) {
            mChildViewTotalHeight += turnPanoramaParent.getMeasuredHeight() + DEFAULTPADDING;
        }

        if (mPanoramaVisiable) {
            mChildViewTotalHeight += panoramaParent.getMeasuredHeight() + DEFAULTPADDING;
        }

        if (mZoomVisiable) {
            mChildViewTotalHeight += mZoom.getMeasuredHeight();
        }

    }

    public int getChildViewTotalHeight() {
        return mChildViewTotalHeight;
    }

    /**
     * True on API level 26 or above.
     */
    public static boolean isOreo() {
        return Functions.getSDK_INT() >= 26;
    }

    /**
     * getScaleText uses index 0 at two levels below the map's maximum zoom, and each step down in
     * zoom moves one entry further.
     */
    private final String[] SCALE_DESCS = new String[]{
            "5米", "10米", "20米", "50米", "100米", "200米",
            "500米", "1公里", "2公里", "5公里", "10公里",
            "20公里", "25公里", "50公里", "100公里", "200公里",
            "500公里", "1000公里"
    };

    private final int[] SCALES = new int[]{
            20, 50, 100, 200, 500, 1000,
            2000, 5000, 1 * 10000, 2 * 10000, 25 * 1000,
            5 * 10000, 10 * 10000, 20 * 10000, 50 * 10000,
            100 * 10000, 200 * 10000
    };


}
