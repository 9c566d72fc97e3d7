/*
 * Shows a building's indoor map with four floors, F1 to F4, lets the user pick a route start and
 * end from tapped points of interest, plans the route, and lists its steps in a slide-in panel.
 * onCreate wires the map view callbacks. A tap on a point opens a bubble whose two buttons pass
 * start and stop to mIndoorRoutePlanTool. The route-search button calls startPlan, and
 * onRouteFinished then marks the floors the route crosses, fills the step list and swaps the route
 * panel for the description panel. Floor buttons go through onFloorSelected, which changes the map
 * floor, redraws the results kept in queriedPois and updates button selection. routeDelete undoes
 * all route state.
 */
package com.talrobex.aps.map.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.talrobex.aps.map.adapter.MapRouteAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jalbemex.map3d.IndoorMapController;
import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.Position;
import com.jalbemex.map3d.RTMapView;
import com.jalbemex.map3d.RTMapView.OnPoiQueryCallback;
import com.jalbemex.map3d.RTMapView.OnRouteCallback;
import com.jalbemex.map3d.XunluMap;
import com.jalbemex.map3d.layer.PinLayer;
import com.jalbemex.map3d.layer.PoiLayer;
import com.jalbemex.map3d.layer.build.IndoorLocationLayer;
import com.jalbemex.map3d.layer.build.IndoorPoi;
import com.jalbemex.map3d.layer.location.Compass;
import com.jalbemex.map3d.network.IndoorPoiQueryTool;
import com.jalbemex.map3d.network.IndoorRoutePlanTool;
import com.jalbemex.map3d.vmap.NavigatePoint;
import com.jalbemex.map3d.vmap.POI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.layers.marker.MarkerItem;

import roboguice.inject.InjectView;

/**
 * IndoorMap Demo
 */
public class MapActivity extends SherlockActivity implements
		OnNavigationListener {

	/**
	 * Columns of the suggestion cursor. SuggestionsAdapter.bindView reads the text through
	 * COLUMNS[1], so this order must be kept.
	 */
	private static final String[] COLUMNS = { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1 };
	/**
	 * Floor the map currently shows. onFloorSelected compares against it and skips changeFloor
	 * when the same floor is picked again. It starts at "F4" while onCreate ends by clicking F3,
	 * so that first click really changes the floor.
	 */
	private String 				floor="F4";
	private SearchViewListener 	mSearchViewListener;
	private RTMapView 			mMapView;	
	private SearchView 			mSearchView;
	private SuggestionsAdapter 	mSuggestionsAdapter;
	/**
	 * Indoor location layer, created with the map and added to its layer list in onCreate.
	 */
	private IndoorLocationLayer<MarkerItem> 	mLocationLayer;
	private TextView 			mTips;
	private TextView 			mInformation;
	/**
	 * Route planner bound to mMapView. Start and stop come from the bubble buttons or the action
	 * mode, and startPlan ends in the OnRouteCallback set in onCreate.
	 */
	private IndoorRoutePlanTool mIndoorRoutePlanTool;
	/**
	 * Applied in onCreate before super.onCreate. onCreateOptionsMenu compares it with the light
	 * theme to pick icon variants.
	 */
	public static int 			THEME = R.style.Theme_Sherlock;
	/** 室内地图更新监听 */
	private IndoorMapController.IndoorMapUpdateListener mMapListener;
	/**
	 * Platform action bar, hidden in onCreate. List navigation uses the Sherlock support action
	 * bar instead.
	 */
	android.app.ActionBar 		 actionBar;
	/** 楼层布局 */
	@InjectView(R.id.map_hgh)
	private View 		hghFloor;
	/** 轨迹布局 */
	@InjectView(R.id.map_route)
	private View 		mapRouteDiv;
	/**
	 * Route input panel. Its open state is tracked through routeBtnOpen's visibility in
	 * showRoutePanel and hideRoutePanel.
	 */
	@InjectView(R.id.map_route_panel)
	private View 		mapRoutePanel;
	/** 路径布局打开 */
	@InjectView(R.id.map_route_btn_open)
	private View 		routeBtnOpen;
	/** 路径布局关闭 */
	@InjectView(R.id.map_route_btn_close)
	private View 		routeBtnClose;
	/** 路径搜索 */
	@InjectView(R.id.map_route_search)
	private TextView 	routeSearch;
	/** 轨迹-起始位置 */
	@InjectView(R.id.map_route_start)
	private TextView 	routeStart;
	/** 轨迹-终点 */
	@InjectView(R.id.map_route_end)
	private TextView 	routeEnd;
	/** 轨迹-调换位置 */
	@InjectView(R.id.map_route_switch)
	private View 		routeSwitch;
	/** 轨迹说明布局 */
	@InjectView(R.id.map_route_desc_panel_container)
	private View 		routeDescPanelContainer;
	/** 轨迹说明布局 */
	@InjectView(R.id.map_route_desc_panel)
	private View 		routeDescPanel;
	/** 轨迹说明-打开 */
	@InjectView(R.id.map_route_desc_btn_open)
	private View 		routeBtnDescOpen;
	/** 轨迹说明-展示清单 */
	@InjectView(R.id.map_route_descs)
	private View 		routeDescs;
	/** 轨迹说明-清除 */
	@InjectView(R.id.map_routedesc_delete)
	private View 		routeDescDelete;
	/** 轨迹说明-关闭 */
	@InjectView(R.id.map_route_desc_btn_close)
	private View 		routeBtnDescClose;
	/** 轨迹说明-轨迹长度展示 */
	@InjectView(R.id.map_route_descs_total)
	private TextView 	routeDisTotal;
	/**
	 * Map positions of the start and end markers. initRouteDescPanelData sets them and routeDelete
	 * sets them back to null.
	 */
	private GeoPoint 	mGeoPointEnd	= null;
	private GeoPoint 	mGeoPointStart	= null;
	/** 起点标注点 */
	private Bitmap 		bmpStart;
	/** 终点标注点 */
	private Bitmap 		bmpEnd;
	/** 分类查找悬浮View */
	@InjectView(R.id.map_category_search)
	private View      	categorySearch;
	/** POI 标注图 */
	private Bitmap    	mBitmap;
	/** 路径指示说明列表 */
	private ListView  	routeDescList;
	/** 移动距离 */
	private int       	moveDistance;
	/** 起点X */
	private int       	startX=0;
	/** 起点Y */
	private int		  	startY=0;
	/**
	 * Layer holding only the start marker. It is created on the first finished route and cleared
	 * before each new marker.
	 */
	private PoiLayer<MarkerItem> mPoiLayerstart;
	/**
	 * Layer holding only the end marker, handled the same way as mPoiLayerstart.
	 */
	private PoiLayer<MarkerItem> mPoiLayerend;
	/**
	 * Layer for keyword search results, created near the end of onCreate and redrawn from
	 * queriedPois on each floor change.
	 */
	private PoiLayer<MarkerItem> mPoiLayer;
	private ImageView 			 mGuideImage;		
	/**
	 * Adapter of the step list, created on the first route and cleared for each later one.
	 */
	MapRouteAdapter sAdapter;
    /**
     * Points chosen through the bubble buttons. initRouteDescPanelData reads their titles for the
     * panel header.
     */
    IndoorPoi		indoorPoiStart;
    IndoorPoi		indoorPoiStop;	
    /**
     * Distinct floor names touched by the last route, rebuilt by acrossFloorMark.
     */
    private Set<String>	navFloors;
    /**
     * Last keyword search results. They are kept so onFloorSelected can draw them again after the
     * floor changes.
     */
    protected ArrayList<POI>		queriedPois;
    /** 搜索结果清除按钮 */
    private View		searchResultDel;
	/** 标题栏布局 */
	protected FrameLayout 	mTitle;
	/** 标题栏右侧按钮 */
	protected TextView 		mBtnTopRight;
	/** 标题栏文字 */
	protected TextView 		mTextTitle;
	/**
	 * Bubble for the most recently tapped point. Each tap replaces it, and a tap on an empty spot
	 * hides it.
	 */
	private View 			popView;

	/**
	 * Order matters here. The theme is set before super.onCreate, and the content view before any
	 * findViewById. initView must run before setGuideImage and initFloor, which use the views it
	 * looks up. The closing F3 click runs only after all layers exist.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		mSearchViewListener = new SearchViewListener();
		mMapListener = new MapListener();
		setContentView(R.layout.map_main);
		// Hands the map singleton this activity as context before the map view is looked up.
		XunluMap.getInstance().setContext(this);
		
		//隐藏系统 ActionBar
		actionBar=getActionBar();
		// getActionBar needs API 11, which is why the method carries the NewApi suppression.
		actionBar.hide();
		initTitle();//初始化顶部
		initView();//初始化view
		// The guide picture appears only once per drawable and app version; see setGuideImage.
		setGuideImage(R.drawable.map_guide_home);//设置指导用的效果图
		searchResultDel = findViewById(R.id.map_search_result_del);
		searchResultDel.setVisibility(View.GONE);
		initFloor();
		mMapView = (RTMapView) findViewById(R.id.map_view);
		mTips = (TextView) findViewById(R.id.tips);
		mInformation = (TextView) findViewById(R.id.infomation);
		// A long press on the tips text opens the building menu built in onCreateContextMenu.
		registerForContextMenu(findViewById(R.id.tips));

		// MapListener refreshes the tips text and the floor spinner on every indoor map event.
		mMapView.bindIndoorUpdateListener(mMapListener);
		mIndoorRoutePlanTool = new IndoorRoutePlanTool(mMapView);

		mMapView.setPoiTappedCallback(mPoiCallback);
		
		final ImageView compassView = (ImageView)findViewById(R.id.compass);
		final Compass compass = new Compass(this, mMapView.map(), compassView);
		// The compass is a map layer, so it draws with the map and gets its updates.
		mMapView.map().layers().add(compass);
		
		compassView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click moves the mode C2D to C3D, C3D to OFF, and anything else to C2D.
				if(compass.getMode() == Compass.Mode.C2D) {
					compass.setMode(Compass.Mode.C3D);
				}
				else if(compass.getMode() == Compass.Mode.C3D) {
					compass.setMode(Compass.Mode.OFF);
				}
				else {
					compass.setMode(Compass.Mode.C2D);
				}
			}
		});
		
		// A failed asset read is only printed, and onCreate carries on.
		try {
		    InputStream is = getAssets().open("icon_locr_normal.png");
		    BitmapFactory.decodeStream(is);
		    is.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		// Marker picture for every search result. If loading fails, mBitmap stays null and is
		// passed to addPois unchanged.
		try {
		    InputStream is = getAssets().open("cenpop.png");
		    mBitmap = BitmapFactory.decodeStream(is);
		    is.close();
		} catch (Exception e) {
		    e.printStackTrace();
		}

		mLocationLayer = new IndoorLocationLayer<MarkerItem>(mMapView.map(), null, this);
		mMapView.map().layers().add(mLocationLayer);
		
		// List mode lets MapListener fill the support action bar with floor names, and
		// onNavigationItemSelected switches floors from it.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// Starts the camera at a fixed latitude and longitude with zoom 16.
		mMapView.zoomTo( new Position(30.234849, 120.432322, 16));
		mMapView.setOnRouteCallback(new OnRouteCallback() {
			//进行导航路线绘制完成后的回调
			@Override
			public boolean onRouteFinished(ArrayList<NavigatePoint> navigatePoints,float distance) {
				// A null or empty route is treated as a network error: a toast is shown and no
				// panel changes.
				if(navigatePoints==null||navigatePoints.size()==0){
					Toast.makeText(MapActivity.this, getString(R.string.comm_msg_network_err), Toast.LENGTH_SHORT).show();
					return false;
				}				
				// Prints every non-null turn and distance message to standard output.
				for(int i=0;i<navigatePoints.size();i++){					
					if (navigatePoints.get(i).getMessageTurn()!=null) {
						System.out.println(navigatePoints.get(i).getMessageTurn());						
					}				
					if(navigatePoints.get(i).getMessageDistance()!=null){						
						System.out.println(navigatePoints.get(i).getMessageDistance());
					}
				}
				// Single-entry map under key 1 holding the whole point list. It is passed on to
				// initRouteDescPanelData.
				HashMap<Integer, ArrayList<NavigatePoint>> hashMap=new HashMap<Integer, ArrayList<NavigatePoint>>();
				hashMap.put(1, navigatePoints);
				// Marks the crossed floors before the panels change.
				acrossFloorMark(navigatePoints);
				if(navigatePoints.size()>0 && routeDescList!=null){					
					// The distance is divided by 1000 for display, e.g. 2350 is shown as 2.35. The
					// description button is made VISIBLE first because showRouteDescPanel opens
					// only while that button is visible.
					initRouteDescPanelData(distance/1000,hashMap,navigatePoints);
					routeBtnDescOpen.setVisibility(View.VISIBLE);
					hideRoutePanel();
					showRouteDescPanel();
				}
				// Returns false on success as well as on the failure path below.
				return false;
			}
			//失败
			@Override
			public boolean onRouteFailed(String message) {
				System.out.println(message);
				Toast.makeText(MapActivity.this,getString(R.string.comm_msg_network_err), Toast.LENGTH_SHORT).show();
				return false;
			}
			
		});
		/** 加载分类搜索动画*/
		animationIn = AnimationUtils.loadAnimation(this, R.anim.comm_panel_catigory_show_right);
		animationOut = AnimationUtils.loadAnimation(this, R.anim.comm_panel_catigory_hide_right);
	    animationOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				categorySearch.setVisibility(View.GONE);
			}
		});
		categorySearch.setVisibility(View.GONE);
		// Kept GONE here. initRouteDescPanel later sets it INVISIBLE, and it becomes VISIBLE only
		// when a route is found.
		routeBtnDescOpen.setVisibility(View.GONE);
		
		
		initRoutePanel();
		// Pin layer holding the one point picked from the step list.
		mPinLayer = new PinLayer<MarkerItem>(mMapView.map(), getApplicationContext());
		mMapView.map().layers().add(mPinLayer);
		
		//注册长按显示快捷搜索
		mMapView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The panel opens only while it is GONE, so long presses within the 5000 ms window
				// do not restart it. After the delay, animationOut plays and its listener hides
				// the panel.
				if(categorySearch.getVisibility()==View.GONE){
					categorySearch.setVisibility(View.VISIBLE);
					categorySearch.startAnimation(animationIn);
					 new Handler().postDelayed(new Runnable() {
	     	            public void run() {      	                
	     	            	categorySearch.startAnimation(animationOut);
	     	            }
					 }, 5000);
				}
				// Returning false leaves the long press unconsumed for the map view.
				return false;
			}
		});
		
		//记录地图拖动距离
		mMapView.setOnTouchListener(new OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Measures drag length in raw screen pixels. It always returns false, so the map
				// still receives the gesture.
				switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN://手指第一次接触屏幕
		                startX = (int) event.getRawX();
		                startY = (int) event.getRawY();
		                break;
	
		            case MotionEvent.ACTION_MOVE://手指在屏幕上移动
		            	
		                int x = (int) event.getRawX();
		                int y = (int) event.getRawY();

		                // Each move adds the larger of |dx| and |dy|. For example, steps of (10,
		                // 4) and then (3, 25) add 10 + 25 = 35. The start point is reset after
		                // each move, so every step is measured from the previous event.
		                int dx = x - startX;
		                int dy = y - startY;
		                moveDistance += Math.max(Math.abs(dx),Math.abs(dy));
		                int left=0,top=0,right=0,bottom=0;
		                
		                // Bubble bounds are read as 0 when no bubble has been created yet.
		                left = popView!=null?popView.getLeft():0;
		                right = popView!=null?popView.getRight():0;
		                top = popView!=null?popView.getTop():0;
		                bottom = popView!=null?popView.getBottom():0;
		                
		                int newTop = top + dy;
		                int newBottom = bottom + dy;

		                int newLeft = left + dx;
		                int newRight = right + dx;

		                startX = (int) event.getRawX();
		                startY = (int) event.getRawY();
		                break;
		                
		            case MotionEvent.ACTION_UP:		            	
		            	// 30 px is the threshold for the whole gesture. The counter goes back to 0
		            	// on every ACTION_UP, whether or not a bubble exists.
		            	if(moveDistance>=30 && popView!=null){
		            		popView.getVisibility();
		            	}
		            	moveDistance=0;
		            	break;
	
		            default:
		                break;
		        }
				return false;
			}
		});
		
		initRouteDescPanel();//初始化指示描述Panel
		// Start and end marker pictures used by initRouteDescPanelData.
		bmpStart = BitmapFactory.decodeResource(this.getResources(),R.drawable.nav_start);
		bmpEnd = BitmapFactory.decodeResource(this.getResources(),R.drawable.nav_end);
		//POI 检索结果回调
		mMapView.setOnPoiQueryCallback(new OnPoiQueryCallback() {
			@Override
			public boolean onPoiQueryFinished(ArrayList<POI> pois) {
				// New results replace the stored list and all markers on the result layer.
				queriedPois=pois;
				mPoiLayer.removeAllPoi();
				mPoiLayer.addPois(mBitmap, pois);
				
				
				return false;
			}
		});
		
		
		mPoiLayer = new PoiLayer<MarkerItem>(mMapView.map());			
		mMapView.map().layers().add(mPoiLayer);
		// Simulated tap on the F3 button. Because floor starts as "F4", onFloorSelected changes
		// the map to F3 and selects that button.
		findViewById(R.id.map_f3).performClick();

		
	}
	
	/**设置指导效果图
	 * @param i  id
	 */
	public void setGuideImage(int i) {		
		// The key joins the image id and the app version name. A new version name therefore shows
		// the guides again.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		String key = "mGuideImage"+i+MyApplication.getInstance().getVersionName();
		boolean isLoaded = prefs.getBoolean(key, false);
		if(!isLoaded){
			// The flag is committed before the picture shows, so it appears once even if the user
			// never taps it away.
			prefs.edit().putBoolean(key, true).commit();
			mGuideImage.setVisibility(View.VISIBLE);
			mGuideImage.setImageResource(i);
			mGuideImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mGuideImage.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Loaded in onCreate and shared by the map long press and the point long press.
	 */
	Animation animationIn;
	Animation animationOut;
	private PinLayer<MarkerItem> mPinLayer;
	
	//初始化控件值
	private void initRouteDescPanelData(float dis,HashMap<Integer, ArrayList<NavigatePoint>> hashMap,ArrayList<NavigatePoint> keyPoints){
		
		// Header labels use the titles of indoorPoiStart and indoorPoiStop, which the bubble
		// buttons set.
		TextView startDesc=(TextView) findViewById(R.id.map_route_descs_begin);
		startDesc.setText(indoorPoiStart.getTitle());
		TextView endDesc=(TextView) findViewById(R.id.map_route_descs_end);
		endDesc.setText(indoorPoiStop.getTitle());
		
		 // The adapter is reused for each route and cleared, so steps from the previous route do
		 // not remain.
		 if(sAdapter==null){
			 sAdapter = new MapRouteAdapter(MapActivity.this);
			}else{
			 sAdapter.clear();
			}
		int i=0;
		NavigatePoint keyPoint=null;
		// One pass over the points. Points named with the start or end word each get a marker on
		// their own lazily created layer, cleared first so each layer holds one marker, and their
		// positions are saved.
		while(i<keyPoints.size()){
			keyPoint		= keyPoints.get(i);
			GeoPoint g;
			if(!TextUtils.isEmpty(keyPoint.getName()) && keyPoint.getName().equals("起点")){
				g = keyPoint.toGeopoint(this.mMapView);
				if(mPoiLayerstart==null){
					mPoiLayerstart = new PoiLayer<MarkerItem>(this.mMapView.map());			
					mMapView.map().layers().add(mPoiLayerstart);
				}
				mPoiLayerstart.removeAllPoi();
			    mPoiLayerstart.addPoi(bmpStart, keyPoint);
			    mGeoPointStart = g;
			}
			if(!TextUtils.isEmpty(keyPoint.getName()) && keyPoint.getName().equals("终点")){
				g = keyPoint.toGeopoint(this.mMapView);
				
				if(mPoiLayerend==null){
					mPoiLayerend = new PoiLayer<MarkerItem>(this.mMapView.map());			
					mMapView.map().layers().add(mPoiLayerend);
				}
				mPoiLayerend.removeAllPoi();
			    mPoiLayerend.addPoi(bmpEnd, keyPoint);
			    mGeoPointEnd = g;
			}
			
			// Taken together, these two checks add every point that has a distance message, with
			// or without a turn message. Points with no distance message are left out of the list.
			if(keyPoint.getMessageTurn()==null && keyPoint.getMessageDistance()!=null){
				sAdapter.add(keyPoint);
			}			
			if(keyPoint.getMessageTurn()!=null && keyPoint.getMessageDistance()!=null){
				sAdapter.add(keyPoint);
			}
			i++;
		}
		// The total label is formatted from a string resource using the already divided value.
		routeDisTotal.setText(getString(R.string.map_route_total, dis));
		routeDescList.setAdapter(sAdapter);
		// A tap on a row gives a throwaway TextView the id of the floor button that matches the
		// point's floor. It pins the point and calls onFloorSelected as if that button were
		// clicked. For a floor other than F1 to F4 the id stays View.NO_ID, so the floor stays the
		// same while the pin still moves.
		routeDescList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				NavigatePoint point=sAdapter.getItem(position);
				String floor=point.getFloor();
				TextView v = new TextView(MapActivity.this);				
				if("F1".equals(floor)){
					v.setId(R.id.map_f1);
				}else if("F2".equals(floor)){
					v.setId(R.id.map_f2);
				}else if("F3".equals(floor)){
					v.setId(R.id.map_f3);
				}else if("F4".equals(floor)){
					v.setId(R.id.map_f4);
				}
				GeoPoint g = point.toGeopoint(MapActivity.this.mMapView);
				ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
				geoPoints.add(g);
				// Replaces every pin with this single point.
				mPinLayer.setGeoPoints(geoPoints);
				onFloorSelected(v);
				
			}
			
		});
	}
	
	//标注路线经过的楼层
	private void acrossFloorMark(ArrayList<NavigatePoint> pois) {
		// A new set for each route, so repeated floors collapse; points on F3, F3, F2 give {F3,
		// F2}.
		navFloors = new HashSet<String>();
		for(int i=0;i<pois.size();i++){
			NavigatePoint poi = pois.get(i);
			navFloors.add(poi.getFloor());
		}
		// Only shows marks. routeDelete and initFloor are what hide them.
		commAcrossFloorMark(navFloors);
	}
	
	//楼层绘制
	private void commAcrossFloorMark(Set<String> floors) {
		// Floor names other than F1 to F4 get no mark.
		if(floors.contains("F4")){
			hghFloor.findViewById(R.id.map_f4_mark).setVisibility(View.VISIBLE);
		}
		if(floors.contains("F3")){
			hghFloor.findViewById(R.id.map_f3_mark).setVisibility(View.VISIBLE);
		}
		if(floors.contains("F2")){
			hghFloor.findViewById(R.id.map_f2_mark).setVisibility(View.VISIBLE);
		}
		if(floors.contains("F1")){
			hghFloor.findViewById(R.id.map_f1_mark).setVisibility(View.VISIBLE);
		}
	}
	
	/**初始化头部标题栏
	 */
	private void initTitle(){
		
		// The top-left button closes the activity.
		findViewById(R.id.btn_top_left).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MapActivity.this.finish();
			}});
		mBtnTopRight = (TextView)findViewById(R.id.btn_top_right);
		mTextTitle = (TextView)findViewById(R.id.text_title);
		mTitle = (FrameLayout)findViewById(R.id.title);
		mBtnTopRight.setVisibility(View.VISIBLE);
		// Each click on the right button opens a fresh search bar over the title.
		mBtnTopRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initSearchTitle();
			}
		});
		mBtnTopRight.setBackgroundResource(R.drawable.flt_guide_search);
		mTextTitle.setText(R.string.main_home_menu_item_navigation);
        
	}
	
	/** 初始化搜索框布局 */
	private void initSearchTitle(){
		// A new bar is inflated and added on every call. Its close button removes only this
		// instance and hides the keyboard.
		final View searchTitle =LayoutInflater.from(this).inflate(R.layout.map_main_title_fragment, null);
		mTitle.addView(searchTitle);
		searchTitle.findViewById(R.id.map_title_right).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mTitle.removeView(searchTitle);
				closeSoftKeypad();
			}});
		searchTitle.findViewById(R.id.map_title_left).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}});
		((EditText)searchTitle.findViewById(R.id.map_title_middle)).setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action closes the keyboard. Only non-empty text starts a query, and
				// it returns false.
				closeSoftKeypad();
				EditText editText=(EditText) searchTitle.findViewById(R.id.map_title_middle);
				String keyWord=editText.getText().toString();
				if(!TextUtils.isEmpty(keyWord)){
					searchByKeyWord(keyWord);
				}
				return false;
			}
		});
		searchTitle.findViewById(R.id.map_key_search_del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText)searchTitle.findViewById(R.id.map_title_middle)).setText("");
			}
		});
	}
	
	/** 关闭键盘 */
	public void closeSoftKeypad(){
		InputMethodManager inputManager = 
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the window token of a focused view, so nothing happens when no view has
		// focus.
		if(inputManager != null && getCurrentFocus() != null){
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**关键字搜索
	 * @param keyword
	 */
	private void searchByKeyWord(String keyword){
		// A new tool per search. The query is tied to mMapView, whose query callback from onCreate
		// stores and draws the results.
		IndoorPoiQueryTool queryTool = new IndoorPoiQueryTool(mMapView);
         queryTool.queryByKeyword(keyword);
	}

	/**
	 * 路线全局动作
	 */
	private void initRoutePanel() {
		routeBtnOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRoutePanel();
			}
		});
		routeBtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideRoutePanel();
			}
		});
		
		
		routeSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag acts as the button's state. "clean" means a route was requested, so a
				// click clears everything through routeDelete and restores the search label.
				// Otherwise it sets "clean", removes the old markers and pins, and calls
				// startPlan; the result arrives in onRouteCallback.
				if(routeSearch.getTag()!=null && "clean".equals(routeSearch.getTag().toString())){
					routeDelete();
					routeSearch.setTag("");
					routeSearch.setText("搜索");
				}else{
					routeSearch.setTag("clean");
					routeSearch.setText(getString(R.string.comm_btn_clean));
					if(mPoiLayerend!=null){
						mPoiLayerend.removeAllPoi();
					}
					if(mPoiLayerstart!=null){
						mPoiLayerstart.removeAllPoi();
					}
					mPinLayer.removeAllItems();
					mIndoorRoutePlanTool.startPlan();
				}
			}
		});
		
		routeSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void showRoutePanel() {
		// routeBtnOpen's visibility serves as the closed flag. The panel opens only while the
		// button is visible and hides it while open, so repeated calls do not replay the
		// animation.
		if (routeBtnOpen.getVisibility() == View.VISIBLE) {
			mapRoutePanel.setVisibility(View.VISIBLE);
			routeBtnOpen.setVisibility(View.INVISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.comm_panel_show_direction_down);
			mapRoutePanel.startAnimation(animation);
		}
	}

	private void hideRoutePanel() {
		// There is no guard here. The hide animation always plays, and at its end the panel goes
		// GONE and the open button returns, which re-enables showRoutePanel.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.comm_panel_hide_direction_down);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mapRoutePanel.setVisibility(View.GONE);
				routeBtnOpen.setVisibility(View.VISIBLE);
			}
		});
		mapRoutePanel.startAnimation(animation);
	}

	private void initView() {
		// Every view is looked up by id after setContentView. This must run before any of these
		// fields are used.
		mGuideImage=(ImageView) findViewById(R.id.guideImage);
		hghFloor = findViewById(R.id.map_hgh);
		mapRouteDiv = findViewById(R.id.map_route);
		mapRoutePanel = findViewById(R.id.map_route_panel);
		routeBtnOpen = findViewById(R.id.map_route_btn_open);
		routeBtnClose = findViewById(R.id.map_route_btn_close);
		routeSearch = (TextView) findViewById(R.id.map_route_search);
		routeStart = (TextView) findViewById(R.id.map_route_start);
		routeEnd = (TextView) findViewById(R.id.map_route_end);
		routeSwitch = findViewById(R.id.map_route_switch);
		routeDescPanelContainer =findViewById(R.id.map_route_desc_panel_container);		
		routeDescPanel = findViewById(R.id.map_route_desc_panel);
		routeBtnDescOpen = findViewById(R.id.map_route_desc_btn_open);
		routeDescs = findViewById(R.id.map_route_descs);
		routeDescDelete = findViewById(R.id.map_routedesc_delete);
		routeBtnDescClose = findViewById(R.id.map_route_desc_btn_close);
		routeDisTotal =(TextView) findViewById(R.id.map_route_descs_total);
		categorySearch=findViewById(R.id.map_category_search);
		
		// The step list is assigned only here. onRouteFinished checks it for null before filling
		// it.
		routeDescList=(ListView) findViewById(R.id.map_route_descs_list);
	}

	/**
	 * Decides how hideRouteDescPanel ends. true leaves the description button visible for
	 * reopening. routeDelete sets false so the panel closes fully, and the flag then returns to
	 * true.
	 */
	boolean isShowRouteBtnDescOpen=true;

	private void initRouteDescPanel() {
		// A click listener makes the container clickable, so taps on it are consumed instead of
		// reaching the map below.
		routeDescPanelContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//btn:关--->点击展示列表清单
		routeBtnDescOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRouteDescPanel();
			}
		});

		routeDescDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				routeDelete();
			}
		});

		routeBtnDescClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideRouteDescPanel();
			}
		});

		// INVISIBLE, not GONE, until a route is found.
		routeBtnDescOpen.setVisibility(View.INVISIBLE);
	}

	protected void routeDelete() {
		//清除起点终点
		mGeoPointStart=null;
		// Resets the route: both positions are cleared and the input panel is hidden. The label
		// and tag are restored so the next search click plans again. Markers, pins, the drawn
		// route, result markers and floor marks are removed.
		mGeoPointEnd=null;
		//隐藏路径输入框
		hideRoutePanel();
		routeSearch.setTag("");
		routeSearch.setText("搜索");
		//恢复位置点弹出框
		mPoiLayer.removeAllPoi();
		//清除起点终点
		if(mPoiLayerend!=null){
			mPoiLayerend.removeAllPoi();
		}
		if(mPoiLayerstart!=null){
			mPoiLayerstart.removeAllPoi();
		}
		//清除气泡
		mPinLayer.removeAllItems();
		//清除路径
		mMapView.clearRoute();
		mMapView.getRouteLayer().resetPath();
		
		// Set to false before the hide, so the end listener closes the container instead of
		// showing the description button.
		isShowRouteBtnDescOpen=false;
		routeBtnDescOpen.setVisibility(View.INVISIBLE);
		// Animates only while the panel is open, that is while the description button is not
		// visible.
		hideRouteDescPanel();
		//路线提示文字	起点----终点
		routeStart.setText(getString(R.string.map_route_start_action));
		routeEnd.setText(getString(R.string.map_route_end_action));
		routeSearch.setTag("");
		
		hghFloor.findViewById(R.id.map_f4_mark).setVisibility(View.INVISIBLE);
		hghFloor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
		hghFloor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
		hghFloor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
		
	}
	
	private void showRouteDescPanel() {
		// Opens only while the description button is visible. It hides that button, shows the
		// container and slides the panel in from its own width, e.g. a width of 400 moves
		// translationX from -400 to 0 in 300 ms.
		if (routeBtnDescOpen.getVisibility() == View.VISIBLE) {
			routeBtnDescOpen.setVisibility(View.GONE);
			routeDescPanelContainer.setVisibility(View.VISIBLE);
			ObjectAnimator oa = ObjectAnimator.ofFloat(routeDescPanel, "translationX",-routeDescPanel.getWidth(), 0);
			oa.setDuration(300);
			oa.start();
		}
	}

	private void hideRouteDescPanel() {
		// Acts only while the panel is open. It slides the panel out by its width, and the end
		// listener chooses between keeping the reopen button and closing fully.
		if(routeBtnDescOpen.getVisibility() != View.VISIBLE){
			ObjectAnimator oa = ObjectAnimator.ofFloat(routeDescPanel, "translationX", 0, -routeDescPanel.getWidth());
			oa.setDuration(300);
			oa.start();
			oa.addListener(new AnimatorListener(){
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					if(isShowRouteBtnDescOpen){
						routeBtnDescOpen.setVisibility(View.VISIBLE);
						routeDescPanelContainer.setVisibility(View.GONE);	
					}else{
						routeDescPanelContainer.setVisibility(View.GONE);
						isShowRouteBtnDescOpen=true;
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			
		}
	}	
	
	/**楼层菜单选中
	 * @param v
	 */
	public void onFloorSelected(View v) {
		// Each floor button follows the same pattern. If the floor differs, it changes the map
		// floor, clears the drawn path and redraws queriedPois. For F2 to F4 the start and end
		// markers are reset every time, but for F1 only when the floor actually changed.
		// switchFloor then updates the selection.
		switch (v.getId()) {
		case R.id.map_f4:
			if(!"F4".equals(floor)){
			    floor="F4";
			    mMapView.changeFloor(floor);
			    // The drawn path belongs to the old floor, so it is cleared on every change.
			    mMapView.getRouteLayer().resetPath();//清除路径
			    // Search results in queriedPois are redrawn after each floor change, so they stay
			    // visible across floors.
			    if(queriedPois!=null){
			        mPoiLayer.removeAllPoi();
			        mPoiLayer.addPois(mBitmap, queriedPois);
			    }
			}
			// Reset even when the floor is unchanged.
			if(mPoiLayerstart!=null){
				mPoiLayerstart.resetNavigatePoint();
			}
			if(mPoiLayerend!=null){
		        mPoiLayerend.resetNavigatePoint();
			}
			break;
		case R.id.map_f3:
			if(!"F3".equals(floor)){
			    floor="F3";
			    mMapView.changeFloor(floor);
			    mMapView.getRouteLayer().resetPath();//清除路径
			    if(queriedPois!=null){
			        mPoiLayer.removeAllPoi();
			        mPoiLayer.addPois(mBitmap, queriedPois);
			    }
			}
		    if(mPoiLayerstart!=null){
				mPoiLayerstart.resetNavigatePoint();
			}
		    if(mPoiLayerend!=null){
		    mPoiLayerend.resetNavigatePoint();
		    }
		    
			break;
		case R.id.map_f2:
			if(!"F2".equals(floor)){
			    floor="F2";
			    mMapView.changeFloor(floor);
			    mMapView.getRouteLayer().resetPath();//清除路径
			    if(queriedPois!=null){
			        mPoiLayer.removeAllPoi();
			        mPoiLayer.addPois(mBitmap, queriedPois);
			    }
			}
			if(mPoiLayerstart!=null){
				mPoiLayerstart.resetNavigatePoint();
			}
		    if(mPoiLayerend!=null){
		        mPoiLayerend.resetNavigatePoint();
		    }
			break;
		case R.id.map_f1:
			if(!"F1".equals(floor)){
			    floor="F1";
			    mMapView.changeFloor(floor);
			    mMapView.getRouteLayer().resetPath();//清除路径
			    if(queriedPois!=null){
			        mPoiLayer.removeAllPoi();
			        mPoiLayer.addPois(mBitmap, queriedPois);
			    }
				// For F1 the marker reset sits inside the change branch.
				if(mPoiLayerstart!=null){
					mPoiLayerstart.resetNavigatePoint();
				}
			    if(mPoiLayerend!=null){
			        mPoiLayerend.resetNavigatePoint();
			    }
			}
			break;
		default:
			break;
		}
		// The selection is updated even when the floor did not change. Ids without a case fall
		// through both switches unchanged.
		switchFloor(v.getId());
	}
	/**
	 * 分类选择
	 * @param v
	 */
	public void onCategrayChage(View v){
		// Each category button runs a keyword query with a fixed category word. Results take the
		// same path as a typed search, and unknown ids do nothing.
		switch (v.getId()) {
		case R.id.map_categray_ask://问询
			new IndoorPoiQueryTool(mMapView).queryByKeyword("问询");
			break;
		case R.id.map_categray_wash://卫生间
			new IndoorPoiQueryTool(mMapView).queryByKeyword("卫生间");
			break;
		case R.id.map_categray_luggage://行李寄存
			new IndoorPoiQueryTool(mMapView).queryByKeyword("行李寄存");
			break;
		case R.id.map_categray_medical://医疗急救
			new IndoorPoiQueryTool(mMapView).queryByKeyword("医疗急救");
			break;
		case R.id.map_categray_bank://银行
			new IndoorPoiQueryTool(mMapView).queryByKeyword("银行");
			break;
		default:
			break;
		}
	}
	private void initFloor() {
		// F3 is preselected to match the click at the end of onCreate, and all route floor marks
		// start hidden.
		hghFloor.findViewById(R.id.map_f3).setSelected(true);
		hghFloor.findViewById(R.id.map_f4_mark).setVisibility(View.INVISIBLE);
		hghFloor.findViewById(R.id.map_f3_mark).setVisibility(View.INVISIBLE);
		hghFloor.findViewById(R.id.map_f2_mark).setVisibility(View.INVISIBLE);
		hghFloor.findViewById(R.id.map_f1_mark).setVisibility(View.INVISIBLE);
	}

	private void switchFloor(int id) {
		// For the four known ids exactly one floor button ends up selected. Any other id leaves
		// the selection as it is.
		switch (id) {
		case R.id.map_f4:
			hghFloor.findViewById(R.id.map_f1).setSelected(false);
			hghFloor.findViewById(R.id.map_f2).setSelected(false);
			hghFloor.findViewById(R.id.map_f3).setSelected(false);
			hghFloor.findViewById(R.id.map_f4).setSelected(true);
			break;
		case R.id.map_f3:
			hghFloor.findViewById(R.id.map_f1).setSelected(false);
			hghFloor.findViewById(R.id.map_f2).setSelected(false);
			hghFloor.findViewById(R.id.map_f3).setSelected(true);
			hghFloor.findViewById(R.id.map_f4).setSelected(false);
			break;
		case R.id.map_f2:
			hghFloor.findViewById(R.id.map_f1).setSelected(false);
			hghFloor.findViewById(R.id.map_f2).setSelected(true);
			hghFloor.findViewById(R.id.map_f3).setSelected(false);
			hghFloor.findViewById(R.id.map_f4).setSelected(false);
			break;
		case R.id.map_f1:
			hghFloor.findViewById(R.id.map_f1).setSelected(true);
			hghFloor.findViewById(R.id.map_f2).setSelected(false);
			hghFloor.findViewById(R.id.map_f3).setSelected(false);
			hghFloor.findViewById(R.id.map_f4).setSelected(false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 2 is the "ClearCache" item from onCreateOptionsMenu. The toast shows the count that
		// clearCache returns, and the method always returns false.
		switch (item.getItemId()) {
		case 2:
			int count = mMapView.clearCache();
			Toast.makeText(this, "清除" + count + "个缓存.", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Action mode started on each point tap and finished by a tap on an empty area.
	 */
	private ActionMode mTouchMode;
	/**
	 * Building info and points recorded by the bubble buttons and action items 4 and 5.
	 */
	IndoorMapInfo testStart = null;
	IndoorMapInfo testStop = null;
	IndoorPoi testStartPoi = null;
	IndoorPoi testStopPoi = null;
	public RTMapView.OnPoiTappedCallback mPoiCallback = new RTMapView.OnPoiTappedCallback() {
		
		@Override
		public boolean onPoiLongPressed(IndoorPoi poi) {
			
			// Same timed category panel as the map long press, guarded by the same GONE check.
			if(categorySearch.getVisibility()==View.GONE){
				categorySearch.setVisibility(View.VISIBLE);
				categorySearch.startAnimation(animationIn);
				new Handler().postDelayed(new Runnable() {
                 public void run() {      	                
                 	categorySearch.startAnimation(animationOut);
                 }
				 }, 5000);
			}
			return false;
		}

		@Override
		public boolean onPoiTapped(IndoorPoi poi) {
			// A null point means the tap hit no point. The bubble is hidden, any action mode is
			// finished, and false is returned.
			if (poi == null) {
				if (popView != null && popView.getVisibility() == View.VISIBLE) {
					popView.setVisibility(View.GONE);
				}
				if(mTouchMode!=null){
					mTouchMode.finish();
				}
				return false;
			}
				
			
			mTouchMode = startActionMode(new AnActionModeOfEpicProportions(poi));
			// 构造弹出框
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// A new bubble is inflated on every tap and replaces the earlier reference.
			popView = inflater.inflate(R.layout.overlay_pop, null);
			popView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView tv = (TextView)popView.findViewById(R.id.map_bubbleTitle);
			

			tv.setText(poi.getTitle());


			// UNSPECIFIED with size 0 lets each view measure at its natural size.
			int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
			
			tv.measure(w, h);
			
			int height =tv.getMeasuredHeight();  
	        int width =tv.getMeasuredWidth();
			
			popView.measure(w, h);
			// 气泡以锚点为底部中心
			int left = -popView.getMeasuredWidth() / 2;
			int right = popView.getMeasuredWidth() / 2;
			int bottom = 0;
			int top = -popView.getMeasuredHeight();
			
			popView.layout(left, top, right, bottom);
			popView.forceLayout();
			// Final copy so the button listeners keep the point tapped for this bubble.
			final IndoorPoi touchedPoi = poi;
			
			// The left button makes the point the start. It opens the route panel, gives the
			// planner the current building info and the point, shows the title, hides the bubble,
			// and keeps the point for the description header.
			popView.findViewById(R.id.map_but_lift).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRoutePanel();
					IndoorMapInfo imi = mMapView.map().getIndoorMapController().getCurrentIndoorMapInfo();
							      
			        mIndoorRoutePlanTool.setIndoorMapInfo(imi);
					mIndoorRoutePlanTool.setStart(touchedPoi);
					routeStart.setText(touchedPoi.getTitle());
					popView.setVisibility(View.GONE);
		
					testStart = imi;
					indoorPoiStart=touchedPoi;
				}
			});
			
			// The right button does the same for the route end.
			popView.findViewById(R.id.map_but_right).setOnClickListener(new OnClickListener() {

				
				@Override
				public void onClick(View v) {
					showRoutePanel();
					IndoorMapInfo imi = mMapView.map().getIndoorMapController().getCurrentIndoorMapInfo();

					mIndoorRoutePlanTool.setIndoorMapInfo(imi);
					mIndoorRoutePlanTool.setStop(touchedPoi);
					routeEnd.setText(touchedPoi.getTitle());
					popView.setVisibility(View.GONE);
		
					testStop = imi;
					indoorPoiStop=touchedPoi;
				}
			});

			// The map view positions the bubble at the point's map position.
			mMapView.setPopView(popView, poi.getPoint());
			
			return true;
		}
	};
	/**
	 * Action mode callback tied to one tapped point. Items 1 and 2 set start or stop and plan at
	 * once with whatever the other end already is. Item 3 shows the building id, and items 4 and 5
	 * record test ends.
	 */
	final private class AnActionModeOfEpicProportions implements ActionMode.Callback {
		private final IndoorPoi mTouchedPoi;

		public AnActionModeOfEpicProportions(IndoorPoi poi) {
			mTouchedPoi = poi;
		}
		// Called when the action mode is created; startActionMode() was called
 
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			if (mTouchedPoi == null) {
			}
			return false;
		}
	
		// Called each time the action mode is shown. Always called after onCreateActionMode, but 
	    // may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}
		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode,
				com.actionbarsherlock.view.MenuItem item) {
			// Ids without a branch do nothing, and the method still returns true.
			int itemType = item.getItemId();
			if (itemType == 1) {
				IndoorMapInfo imi = mMapView.map().getIndoorMapController().getCurrentIndoorMapInfo();
				mIndoorRoutePlanTool.setIndoorMapInfo(imi);
				mIndoorRoutePlanTool.setStart(mTouchedPoi);
				Toast.makeText(MapActivity.this.getBaseContext(), "设为起点", Toast.LENGTH_SHORT).show();
				mIndoorRoutePlanTool.startPlan();
			} else if (itemType ==2) {
				IndoorMapInfo imi = mMapView.map().getIndoorMapController().getCurrentIndoorMapInfo();
				mIndoorRoutePlanTool.setIndoorMapInfo(imi);
				mIndoorRoutePlanTool.setStop(mTouchedPoi);
				Toast.makeText(MapActivity.this.getBaseContext(), "设为终点", Toast.LENGTH_SHORT).show();
				mIndoorRoutePlanTool.startPlan();
			} else if (itemType ==3) {
				IndoorMapInfo imi = mMapView.map().getIndoorMapController().getCurrentIndoorMapInfo();
				Toast.makeText(MapActivity.this.getBaseContext(), "详情：ID:"+imi.getBuildId(), Toast.LENGTH_SHORT).show();
			} else if (itemType ==4) {
				testStart = mMapView.map().getIndoorMapController().getCurrentIndoorMapInfo();
				testStartPoi = mTouchedPoi;
				Toast.makeText(MapActivity.this.getBaseContext(), "测试起点：" + testStart, Toast.LENGTH_SHORT).show();
			} else if (itemType ==5) {
				testStop = mMapView.map().getIndoorMapController().getCurrentIndoorMapInfo();
				testStopPoi = mTouchedPoi;
				Toast.makeText(MapActivity.this.getBaseContext(), "测试终点：" + testStop, Toast.LENGTH_SHORT).show();
			}
			
			return true;
		}
		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	}
	/**
	 * Reacts the same way to every indoor map event. It shows the map center and rebuilds the
	 * floor spinner from the event's building info.
	 */
	private class MapListener implements IndoorMapController.IndoorMapUpdateListener {
		@Override
		public void onIndoorMapEvent(Event mapEvent,
				final IndoorMapInfo imi) {
			Event upstairsEvent = IndoorMapController.UPSTAIRS_EVENT; // 上楼梯
			Event downstairsEvent = IndoorMapController.DOWNSTAIRS_EVENT; // 下楼梯
			Event floorChangedEvent = IndoorMapController.FLOOR_CHANGED_EVENT; // 楼层变更
			Event activeBuildChangedEvent = IndoorMapController.ACTIVE_BUILD_CHANGED_EVENT;
			// Formats the map center as latitude and longitude for the information text.
			setInformation(String.format("Lat:%f, Lon:%f", mMapView.getMapCenter().getLatitude(), mMapView.getMapCenter().getLongitude()));
			// A new adapter is built on each event, so the spinner always reflects the latest
			// info.
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(MapActivity.this, R.layout.sherlock_spinner_item);
			adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			// With a building, the tips text shows its name, and the spinner lists all its floors
			// with the active floor index selected.
			if (imi != null) {
				mTips.setText(imi.getBuildName());
				List<String> floors = imi.getAllFloors();
				for (String floor : floors) {
					adapter.add(floor);
				}
				getSupportActionBar().setListNavigationCallbacks(adapter, MapActivity.this);
				getSupportActionBar().setSelectedNavigationItem(imi.getActivedFloorIndex());
			} else {
				// With no building, the tips text shows how many buildings are in view, and an
				// empty adapter clears the spinner.
				IndoorMapInfo[] allMaps = mMapView.map().getIndoorMapController().getAll();
				mTips.setText("视野内存在"+allMaps.length+"个建筑物");
				getSupportActionBar().setListNavigationCallbacks(adapter, MapActivity.this);
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// One item per building name. onContextItemSelected finds the building again by that name.
		menu.clear();
		IndoorMapInfo[] allImi = mMapView.map().getIndoorMapController().getAll();
		for (IndoorMapInfo imi : allImi) {
			menu.add(imi.getBuildName());
		}
	}
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item title is the building name. An unknown name returns false and nothing moves.
		IndoorMapInfo imi = mMapView.map().getIndoorMapController().getBuildByName(item.toString());
		if (imi == null) {
			return false;
		}
		// Starts from the current position, so only zoom 17, tilt 45, bearing 0 and the center
		// change. The move is animated over 1000 ms.
		MapPosition p = new MapPosition();
		mMapView.map().viewport().getMapPosition(p);
		p.setZoomLevel(17);
		p.setTilt(45);
		p.setBearing(0);
		p.setPosition(imi.getEnvelope().getCenterPoint());
		mMapView.map().animator().animateTo(1000, p);
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The spinner position is passed as a floor index, matching the getAllFloors order used in
		// MapListener. The floor field and floor buttons are not changed here.
		this.mMapView.map().getIndoorMapController().go(itemPosition);
		this.mMapView.getRouteLayer().resetPath();
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The light theme selects the inverse icon variants.
		boolean isLight = THEME == R.style.Theme_Sherlock_Light;

		mSearchView = new SearchView(this.getSupportActionBar().getThemedContext());
		mSearchView.setQueryHint("Search for countries");
		mSearchView.setOnQueryTextListener(mSearchViewListener);
		mSearchView.setOnSuggestionListener(mSearchViewListener);
		// Created once with an empty cursor and reused when the menu is rebuilt.
		if (mSuggestionsAdapter == null) {
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			mSuggestionsAdapter = new SuggestionsAdapter(this.getSupportActionBar().getThemedContext(), cursor);
		}
		mSearchView.setSuggestionsAdapter(mSuggestionsAdapter);
		// Id 1 is the search item with the SearchView as its action view. Id 2 is handled in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, 1, 5, "Search")
				.setIcon(isLight ? R.drawable.ic_search_inverse	: R.drawable.abs__ic_search)
				.setActionView(mSearchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM	| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(Menu.NONE, 2, 5, "ClearCache")
				.setIcon(isLight ? R.drawable.ic_refresh_inverse: R.drawable.ic_refresh)
				.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM
						| com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	private class SearchViewListener implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
		
		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String keyword) {
			// With no current building, it looks for a building whose id or name contains the
			// keyword, case-sensitively, and animates to the center of the first match. It returns
			// true even when nothing matches. Inside a building it runs a keyword point query.
			IndoorMapInfo currentImi = mMapView.map().getIndoorMapController().getCurrentIndoorMapInfo();
			if (currentImi == null) {
				IndoorMapInfo[] all = IndoorMapController.getAllIndoorMapInfo();
				for (IndoorMapInfo imi : all) {
					if (imi.getBuildId().contains(keyword) || imi.getBuildName().contains(keyword)) {
						GeoPoint geoPoint = imi.getEnvelope().getCenterPoint();
						mMapView.animateTo(geoPoint.getLatitude(), geoPoint.getLongitude(), 65, 0, 17, 1000);
						return true;
					}
				}


				return true;
			}
			IndoorPoiQueryTool queryTool = new IndoorPoiQueryTool(mMapView);
			
            
            queryTool.queryByKeyword(keyword);
			return true;
		}


		@Override
		public boolean onSuggestionClick(int position) {

			return false;
		}

		@Override
		public boolean onSuggestionSelect(int position) {

			return false;
		}

	}

	private class SuggestionsAdapter extends CursorAdapter {

		public SuggestionsAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context) .inflate(android.R.layout.simple_list_item_1, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			TextView tv = (TextView) view;
			// The column index is looked up by name for each bound row.
			final int textIndex = c.getColumnIndex(COLUMNS[1]);
			tv.setText(c.getString(textIndex));
		}
	}
	
	private void setInformation(String msg) {
		// Guards against a layout that has no information view.
		if (mInformation != null) {
			mInformation.setText(msg);
		}
	}
}
