/*
 * Records where the user parked for one of four airport and terminal pairs: floor, area, a
 * free-text note and a photo, each pair kept as one row in an ORMLite table. onCreate loads the
 * four rows, or recreates them if the table does not hold exactly four, and shows the row for the
 * current pair through initData. The screen edits a separate working copy, parkEntity, which
 * saveParkInfo copies into the matching cached row and writes back. Floor and area lists come from
 * the ParkDto handed to onTaskEnd, which is also cached as JSON in the activity's preferences.
 * Floor and area are picked in a two-step cover-flow popup whose step is kept in curIndex, while
 * picking another pair in the title popup reloads everything through onItemClickEnd.
 */
package com.talrobex.aps.park.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.google.gson.Gson;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiBottomTabActivity;
import com.talrobex.aps.comm.activity.ShareImageActivity;
import com.talrobex.aps.comm.data.PopupWindowItem;
import com.talrobex.aps.park.dto.ParkDto;
import com.talrobex.aps.park.entity.ParkEntity;
import com.talrobex.aps.utils.BitmapUtils;
import com.talrobex.aps.utils.DateUtils;
import com.talrobex.aps.utils.PopupWindowUtils;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Holds the working copy plus four cached rows, one per pair; copy() moves values between them, so
 * parkEntity always stays its own object and is never one of the cached rows.
 */
public class SaveSpacesActivity extends ApiBottomTabActivity<ParkDto> implements
		PopupWindowUtils.OnPopupWindowItemClickListener {
	/**
	 * Set false when a load starts and true when onTaskEnd runs.
	 */
	private boolean isLoadingFinish = false;

	public static final String PARKENTITY_EXTRA = "SaveSpacesActivity.PARKENTITY_EXTRA";
	public static final String TITLE_EXTRA = "SaveSpacesActivity.TITLE_EXTRA";
	public static final String HAS_BACK_BTN_EXTRA = "SaveSpacesActivity.HAS_BACK_BTN_EXTRA";
	/**
	 * Preferences key for the JSON form of the last ParkDto that arrived without an error.
	 */
	private final static String PREFS_PARK_DTO = "SaveSpacesActivity.PREFS_PARK_DTO";

	/**
	 * Chooser steps held in curIndex: TEXTVIEW1 means the popup lists floors, TEXTVIEW2 means it
	 * lists areas of the chosen floor.
	 */
	public static final int TEXTVIEW1 = 1;
	public static final int TEXTVIEW2 = 2;

	/**
	 * Defaults used when there is no saved state; onCreate restores them from the bundle and
	 * onItemClickEnd replaces them.
	 */
	private String curAirport = "PVG";
	private String curTerminal = "T1";

	/**
	 * Built on the first onRemember call and reused after that.
	 */
	private PopupWindow locationPopupWindow;

	/**
	 * Root of shared external storage, where the camera writes the temporary file aps_temp.jpg.
	 */
	private static final File photoSavePath = Environment
			.getExternalStorageDirectory();

	/**
	 * Request code that onActivityResult checks before reading the temporary photo.
	 */
	public static final int CAMERA_RESULT = 8888;

	/**
	 * Path of the saved photo for the shown pair; set by initData and onActivityResult, cleared by
	 * deletePhoto, and kept across recreation by onSaveInstanceState.
	 */
	private String mPhotoPath;
	private TextView floorText;
	private TextView areaText;
	private View deleteBtn;
	private TextView time;
	/**
	 * Last ParkDto that arrived without an error; gallery positions index its floorList, and
	 * onItemClickEnd drops that list when the pair changes.
	 */
	ParkDto parkDto;
	GalleryAdapter galleryAdapter;
	FancyCoverFlow mGallery;
	Dao<ParkEntity, Integer> dao;

	/**
	 * Working copy edited by the UI; it starts as PVG/T1 so it is non-null even when the database
	 * read fails.
	 */
	ParkEntity parkEntity;
	/**
	 * Cached rows, one per pair; each stays null if its row was not found.
	 */
	ParkEntity pvg_t1_parkEntity;
	ParkEntity pvg_t2_parkEntity;
	ParkEntity sha_t1_parkEntity;
	ParkEntity sha_t2_parkEntity;

	private ImageView mImageView;
	private SharedPreferences mPrefs;

	@InjectView(R.id.park_container)
	private LinearLayout mContainer;

	@InjectView(R.id.park_title_container)
	private LinearLayout mTitleContainer;

	@InjectView(R.id.share)
	private View shareView;
	@InjectView(R.id.park_share_time)
	private TextView mShareTime;

	@InjectView(R.id.park_parking_info)
	private EditText parkingInfo;

	@InjectView(R.id.park_ads)
	private View adsView;

	@InjectView(R.id.park_ads_text)
	private TextView adsTextView;

	@InjectView(R.id.park_ads_del)
	private ImageView adsDelBtn;

	@InjectView(R.id.park_guide)
	private View guideView;

	@InjectView(R.id.park_parking_info_save)
	private Button saveParkingInfo;

	View rememberMeView;
	View locationView;
	private TextView title;
	/**
	 * Used by doPrepareShare to run doShare after the current message, once the title container
	 * has been made visible.
	 */
	private Handler mHandler;

	/**
	 * Passes ParkDto.class, the same type that onTaskEnd receives.
	 */
	public SaveSpacesActivity() {
		super(ParkDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The back button stays hidden unless the caller sets HAS_BACK_BTN_EXTRA to true.
		if (!getIntent().getBooleanExtra(HAS_BACK_BTN_EXTRA, false))
			mBtnTopLeft.setVisibility(View.INVISIBLE);
		setContentView(R.layout.park_savespaces);

		mHandler = new Handler();
		// After recreation the pair and photo path come from the bundle written by
		// onSaveInstanceState, overriding the PVG/T1 defaults.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
			curAirport = savedInstanceState.getString("airport");
			curTerminal = savedInstanceState.getString("terminal");
		}

		// The delete confirmation bar starts hidden; onDelete shows it.
		findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);
		parkEntity = new ParkEntity("PVG", "T1");

		try {
			dao = MyApplication.getInstance().getMyDbHelper()
					.getDao(ParkEntity.class);
			// Exactly four rows are expected; any other count, including zero on first run, sends
			// control to the rebuild branch.
			List<ParkEntity> parks = dao.queryForAll();
			if (parks != null && parks.size() == 4) {
				// Rows are matched by airport and terminal, so their order does not matter; if two
				// rows carry the same pair, the later one wins and another pair keeps a null
				// field.
				for (int i = 0; i < 4; i++) {
					ParkEntity p = parks.get(i);
					if ("PVG".equals(p.airport) && "T1".equals(p.terminal)) {
						pvg_t1_parkEntity = parks.get(i);
						// Primes the working copy from PVG/T1; the match on curAirport below can
						// replace it.
						parkEntity = copy(pvg_t1_parkEntity, parkEntity);
					} else if ("PVG".equals(p.airport)
							&& "T2".equals(p.terminal)) {
						pvg_t2_parkEntity = parks.get(i);
					} else if ("SHA".equals(p.airport)
							&& "T1".equals(p.terminal)) {
						sha_t1_parkEntity = parks.get(i);
					} else if ("SHA".equals(p.airport)
							&& "T2".equals(p.terminal)) {
						sha_t2_parkEntity = parks.get(i);
					}
				}
			} else {
				/**
				 * ---------数据异常
				 * ---下面将删除全部的数据，并且重新向数据库中插入四条默认数据。---------
				 */
				dao.delete(parks);

				// Fresh default rows are created in this order, then the working copy is filled
				// from the PVG/T1 row.
				pvg_t1_parkEntity = new ParkEntity("PVG", "T1");
				pvg_t2_parkEntity = new ParkEntity("PVG", "T2");
				sha_t1_parkEntity = new ParkEntity("SHA", "T1");
				sha_t2_parkEntity = new ParkEntity("SHA", "T2");

				dao.create(pvg_t1_parkEntity);
				dao.create(pvg_t2_parkEntity);
				dao.create(sha_t1_parkEntity);
				dao.create(sha_t2_parkEntity);
				parkEntity = copy(pvg_t1_parkEntity, parkEntity);
			}
		} catch (SQLException e) {
			// Database errors are only printed, and the activity carries on with whichever rows
			// were set before the failure.
			e.printStackTrace();
		}

		floorText = (TextView) findViewById(R.id.park_floor);
		areaText = (TextView) findViewById(R.id.park_area);
		deleteBtn = findViewById(R.id.park_delete);
		time = (TextView) findViewById(R.id.park_remember_time);
		rememberMeView = findViewById(R.id.park_remember);
		locationView = findViewById(R.id.park_location_detail);
		mImageView = (ImageView) findViewById(R.id.park_photo);

		// Only the four known pairs fill the screen; any other pair leaves it unfilled and keeps
		// the working copy from above.
		if ("PVG".equals(curAirport) && "T1".equals(curTerminal)) {
			initData(pvg_t1_parkEntity);
			parkEntity = copy(pvg_t1_parkEntity, parkEntity);
		} else if ("PVG".equals(curAirport) && "T2".equals(curTerminal)) {
			initData(pvg_t2_parkEntity);
			parkEntity = copy(pvg_t2_parkEntity, parkEntity);
		} else if ("SHA".equals(curAirport) && "T1".equals(curTerminal)) {
			initData(sha_t1_parkEntity);
			parkEntity = copy(sha_t1_parkEntity, parkEntity);
		} else if ("SHA".equals(curAirport) && "T2".equals(curTerminal)) {
			initData(sha_t2_parkEntity);
			parkEntity = copy(sha_t2_parkEntity, parkEntity);
		}

		// Closing the banner only hides it until the next onTaskEnd with non-empty tips.
		adsDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adsView.setVisibility(View.GONE);
			}
		});
		// initTitle runs after the pair is restored because it picks the title text from
		// curAirport and curTerminal.
		initTitle();

		// 获得SharedPreferences对象
		mPrefs = getPreferences(Context.MODE_PRIVATE);
		// This may return null if nothing has been saved yet
		// or the saved data cannot be parsed
		ParkDto cachedDto = loadParkDto();

		// A cached result shows the tips before the network answers, but it does not set parkDto,
		// so the floor lists still wait for onTaskEnd.
		if (cachedDto != null) {

			rend(cachedDto);

		} 

		saveParkingInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "clean" tag means a note is stored, so the button asks to delete it rather
				// than save.
				if (saveParkingInfo.getTag() != null
						&& saveParkingInfo.getTag().equals("clean")) {
					new AlertDialog.Builder(SaveSpacesActivity.this)
							.setTitle(getString(R.string.park_tip))
							.setMessage(getString(R.string.park_clean_tip))
							.setCancelable(false)
							.setPositiveButton(
									getString(R.string.comm_btn_delete),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// 清空停车信息
											saveParkingInfo.setTag("save");
											saveParkingInfo
													.setText(R.string.park_save);
											// Tag and label flip to save mode before the write,
											// but the edit box is only cleared when saveParkInfo
											// reports success.
											parkEntity.parkingInfo  = "";

											if (saveParkInfo(parkEntity)) {
												parkingInfo.setText("");
											}
										}
									})
							.setNegativeButton(
									getString(R.string.comm_btn_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).show();
				} else {
					// Without braces the else belongs to the inner if, so empty text saves nothing
					// and shows no message, while non-empty text shows either success or failure.
					closeSoftKeypad();
					// 保存停车信息
					parkEntity.parkingInfo = parkingInfo.getText().toString();
					if (!TextUtils.isEmpty(parkEntity.parkingInfo))
						if (saveParkInfo(parkEntity)){
							showMessage(R.string.park_save_suc);
							saveParkingInfo.setText(R.string.park_clean);
							saveParkingInfo.setTag("clean");
						}else{
							showMessage(R.string.park_save_fail);
						}
					// Focus is cleared in both cases, whether or not anything was saved.
					parkingInfo.clearFocus();
				}
			}
		});

		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onParkingGuide();
			}
		});

		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPrepareShare();
			}
		});

		// Starts the load for the current pair; its result arrives in onTaskEnd.
		execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These three keys are read back in onCreate.
		outState.putString("mPhotoPath", mPhotoPath);
		outState.putString("airport", curAirport);
		outState.putString("terminal", curTerminal);
	}

	/**
	 * Maps an area label to its icon drawable; only SHA/T2 floors P7 and P6 fill it, and each fill
	 * clears the old entries first, so the map reflects the last floor handled.
	 */
	Map<String, Integer> parkingIcos = new HashMap<String, Integer>();

	/**
	 * Fills the screen from one stored row: a null floorStr means nothing is remembered, so the
	 * remember view shows instead of the location; photo and note are applied in either case.
	 */
	private void initData(ParkEntity park) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (park.floorStr == null) {
			locationView.setVisibility(View.INVISIBLE);
			rememberMeView.setVisibility(View.VISIBLE);
		} else {
			locationView.setVisibility(View.VISIBLE);
			rememberMeView.setVisibility(View.INVISIBLE);
			floorText.setVisibility(View.VISIBLE);
			floorText.setText(park.floorStr);

			if (TextUtils.isEmpty(park.areaStr)) {
				areaText.setVisibility(View.GONE);
			} else {
				areaText.setVisibility(View.VISIBLE);
				areaText.setText(park.areaStr);
				// The labelled block lets floors other than P7 and P6 leave through break icon
				// without drawing an area icon.
				icon: if ("SHA".equals(curAirport) && "T2".equals(curTerminal)) {
					if ("P7".equals(floorText.getText().toString())) {
						parkingIcos.clear();
						parkingIcos.put("2F", R.drawable.park_orange);
						parkingIcos.put("M1", R.drawable.park_watermelon);
						parkingIcos.put("1F", R.drawable.park_banan);
						parkingIcos.put("BM1", R.drawable.park_grapes);
						parkingIcos.put("B1", R.drawable.park_pineapple);

					} else if ("P6".equals(floorText.getText().toString())) {
						// On P6 the area label gets a dark blue background; P7 keeps its current
						// one.
						areaText.setBackgroundColor(getResources().getColor( 
								R.color.dark_blue)); 

						parkingIcos.clear();
						parkingIcos.put("2F", R.drawable.park_giraffe);
						parkingIcos.put("M1", R.drawable.park_elephant);
						parkingIcos.put("1F", R.drawable.park_kangaroo);
						parkingIcos.put("BM1", R.drawable.park_zebra);
						parkingIcos.put("B1", R.drawable.park_camel);
					} else
						break icon;

					// The icon is looked up by the area text, so the area stored in the row must
					// be one of the five keys put just above.
					InputStream is = getResources().openRawResource(
							parkingIcos.get(areaText.getText().toString()));
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					float density = getResources().getDisplayMetrics().density;
					int src_w = bitmap.getWidth();
					int src_h = bitmap.getHeight();

					// A zero-sized decode returns from initData here, so the time, photo and note
					// lines below are not run for this call.
					if (src_w <= 0 || src_h <= 0)
						return;

					// Both factors scale the icon to a square with side height × density. For
					// example, a 30 px high label at density 2 gives a 60 × 60 px icon, whatever
					// the source size. The label is measured, as it may not be laid out yet.
					areaText.measure(0, 0);
					float scale_w = areaText.getMeasuredHeight() * density / src_w;
					float scale_h = areaText.getMeasuredHeight() * density / src_h;
					// 取得想要缩放的matrix参数
					Matrix matrix = new Matrix();
					matrix.postScale(scale_w, scale_h);
					// 得到新的图片
					Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, src_w,
							src_h, matrix, true);

					// The scaled icon sits on the right of the area label.
					BitmapDrawable dr = new BitmapDrawable(dstbmp);
					areaText.setCompoundDrawablesWithIntrinsicBounds(null, null,
							dr, null);
				}
			}

			// The stored parking date is shown with the pattern yyyy-MM-dd HH:mm:ss after the
			// label text.
			time.setText(getString(R.string.park_remember_time)
					+ sdf.format(park.date));

		}
		// The photo is decoded from its path at full size; an empty path clears the image.
		if (!TextUtils.isEmpty(park.photoUrl)) {
			mPhotoPath = park.photoUrl;
			Bitmap bitmap = BitmapFactory.decodeFile(park.photoUrl, null);
			mImageView.setImageBitmap(bitmap);
		} else {
			mImageView.setImageBitmap(null);
		}

		parkingInfo.setText(park.parkingInfo);
		// A stored note switches the button into "clean" mode, no note into "save" mode.
		if (!TextUtils.isEmpty(park.parkingInfo)) {
			saveParkingInfo.setTag("clean");
			saveParkingInfo.setText(R.string.park_clean);
		} else {
			saveParkingInfo.setTag("save");
			saveParkingInfo.setText(R.string.park_save);
		}

	}

	/**
	 * Hides the base title and puts a tappable label with a down arrow into the centre frame; its
	 * text depends only on the terminal, because the PVG and SHA cases use the same strings.
	 */
	private void initTitle() {
		mTextTitle.setVisibility(View.INVISIBLE);
		LinearLayout linear = new LinearLayout(this);
		ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		linear.setGravity(Gravity.CENTER);
		title = new TextView(this);
		ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int padding = (int) getResources().getDimension(R.dimen.comm_padding_xl);
		// Left padding is two pixels less than right padding.
		title.setPadding(padding - 2, 0, padding, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setLayoutParams(titleParams);
		if ("PVG".equals(curAirport) && "T1".equals(curTerminal))
			title.setText(R.string.comm_hgh_t1);
		else if ("PVG".equals(curAirport) && "T2".equals(curTerminal))
			title.setText(R.string.comm_hgh_t2);
		else if ("SHA".equals(curAirport) && "T1".equals(curTerminal))
			title.setText(R.string.comm_hgh_t1);
		else if ("SHA".equals(curAirport) && "T2".equals(curTerminal))
			title.setText(R.string.comm_hgh_t2);
		title.setTextColor(Color.BLACK);
		Drawable drawable = getResources().getDrawable(
				R.drawable.comm_catering_arrow);
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				drawable);
		title.setCompoundDrawablePadding(0);
		linear.addView(title);
		mFrameCenter.addView(linear);
		mFrameCenter.setVisibility(View.VISIBLE);

		// Passes this activity as the listener, so a choice in the pair popup comes back through
		// onItemClickEnd.
		new PopupWindowUtils(curAirport, curTerminal, title, this)
				.doPopupWindow(this, 3, 0, 1);

	}

	/**
	 * Opens the parking guide with the fixed airport code "HGH" and the current terminal.
	 */
	public void onParkingGuide() {
		Intent intent = new Intent(this, ParkingSituationActivity.class);
		intent.putExtra("ParkingSituationActivity.AIRPORT_EXTRA", "HGH");
		intent.putExtra("ParkingSituationActivity.TERMINAL_EXTRA", curTerminal);
		startActivity(intent);
	}

	/**
	 * Copies the given entity into the cached row of its pair and updates that row; it returns
	 * false only on SQLException, so an entity whose pair matches none of the four writes nothing
	 * and still returns true.
	 */
	public boolean saveParkInfo(ParkEntity parkEntity) {
		boolean saved = true;
		try {

			// This local dao shadows the field of the same name and is fetched again on each call.
			Dao<ParkEntity, Integer> dao = MyApplication.getInstance()
					.getMyDbHelper().getDao(ParkEntity.class);

			if ("PVG".equals(parkEntity.airport)
					&& "T1".equals(parkEntity.terminal)) {
				pvg_t1_parkEntity = copy(parkEntity, pvg_t1_parkEntity);
				dao.update(pvg_t1_parkEntity);
			} else if ("PVG".equals(parkEntity.airport)
					&& "T2".equals(parkEntity.terminal)) {
				pvg_t2_parkEntity = copy(parkEntity, pvg_t2_parkEntity);
				dao.update(pvg_t2_parkEntity);
			} else if ("SHA".equals(parkEntity.airport)
					&& "T1".equals(parkEntity.terminal)) {
				sha_t1_parkEntity = copy(parkEntity, sha_t1_parkEntity);
				dao.update(sha_t1_parkEntity);
			} else if ("SHA".equals(parkEntity.airport)
					&& "T2".equals(parkEntity.terminal)) {
				sha_t2_parkEntity = copy(parkEntity, sha_t2_parkEntity);
				dao.update(sha_t2_parkEntity);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			saved = false;
		}
		return saved;
	}

	/**
	 * Opens the floor and area chooser under the location view: the first call builds the popup,
	 * adapter and click handler, and later calls only reset the adapter to the floor list.
	 */
	public void onRemember(View view) {
		if (locationPopupWindow == null) {
			View myLocationView = LayoutInflater.from(this).inflate(
					R.layout.park_location_layer, null);
			locationPopupWindow = new PopupWindow(myLocationView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			galleryAdapter = new GalleryAdapter();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mGallery = (FancyCoverFlow)myLocationView.findViewById(R.id.gallery_park_flow);
			mGallery.setBackgroundColor(Color.parseColor("#b0000000"));
			mGallery.setSpacing(40);
            mGallery.setFadingEdgeLength(0);
            mGallery.setGravity(Gravity.CENTER_VERTICAL);
			// Floor labels come from parkDto; with no data yet, setChilds is not called and the
			// adapter keeps its previous labels, or none at all on the first call.
			if (parkDto != null && parkDto.floorList != null) {
				String[] strs = new String[parkDto.floorList.length];
				for (int i = 0; i < parkDto.floorList.length; i++) {
					strs[i] = parkDto.floorList[i].floor;
				}
				galleryAdapter.setChilds(strs);
			}
			galleryAdapter.setBackGround(R.drawable.parking_blueblocks);

			mGallery.setAdapter(galleryAdapter);
			mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each tap scrolls the cover flow back to its first tile, ready for the next
					// list.
					mGallery.setSelection(0);
					String floorTextStr = ((TextView) view.findViewById(R.id.text1))
							.getText().toString();
					
					// Step one, a floor was tapped: the chooser moves to the area step unless the
					// pair has no areas (SHA/T1, or SHA/T2 floors P5 and P8), in which case the
					// popup closes and the step goes back to floors.
					if (curIndex == TEXTVIEW1) {
						curIndex = TEXTVIEW2;
						/*
						 * 萧山T1没有区域信息 萧山T2-P5，P8没有区域信息
						 */
						if (curAirport.equals("SHA") && curTerminal.equals("T1")) {
							locationPopupWindow.dismiss();
							curIndex = TEXTVIEW1;
						} else if (curAirport.equals("SHA")
								&& curTerminal.equals("T2")
								&& ("P5".equals(floorTextStr) || "P8"
										.equals(floorTextStr))) {
							locationPopupWindow.dismiss();
							curIndex = TEXTVIEW1; 
						} else { 

							// position indexes floorList in the same order the floor labels were
							// built from it.
							ParkDto.Area[] areas = parkDto.floorList[position].areaList;

							if (areas != null) {
								String[] strs = new String[areas.length];
								for (int i = 0; i < areas.length; i++) {
									strs[i] = areas[i].area;
								}
								galleryAdapter.setChilds(strs);
							}
						}
						// New backgrounds only reach tiles inflated after this call, because
						// getCoverFlowItem sets the background only when it inflates a view.
						galleryAdapter.setBackGround(R.drawable.parking_greenblocks);
						galleryAdapter.notifyDataSetChanged();
						floorText.setText(((TextView) view
								.findViewById(R.id.text1)).getText());
						floorText.setVisibility(View.VISIBLE);

						// Floor and time are written at once, and the area keeps its old value
						// until step two replaces it.
						parkEntity.floorStr = floorText.getText().toString();
						parkEntity.date = new Date();
						saveParkInfo(parkEntity);

						// The adapter reads this map when it binds tiles, so refilling it here
						// puts icons on the area tiles of P7 and P6.
						if ("SHA".equals(curAirport) && "T2".equals(curTerminal)) {
							if ("P7".equals(floorText.getText().toString())) {
								parkingIcos.clear(); 
								parkingIcos.put("2F", R.drawable.park_orange);
								parkingIcos.put("M1", R.drawable.park_watermelon);
								parkingIcos.put("1F", R.drawable.park_banan);
								parkingIcos.put("BM1", R.drawable.park_grapes);
								parkingIcos.put("B1", R.drawable.park_pineapple);

							} else if ("P6".equals(floorText.getText().toString())) {
								// On P6 the area tiles use blue blocks instead of the green set
								// just above.
								galleryAdapter
										.setBackGround(R.drawable.parking_blueblocks);

								parkingIcos.clear();
								parkingIcos.put("2F", R.drawable.park_giraffe);
								parkingIcos.put("M1", R.drawable.park_elephant);
								parkingIcos.put("1F", R.drawable.park_kangaroo);
								parkingIcos.put("BM1", R.drawable.park_zebra); 
								parkingIcos.put("B1", R.drawable.park_camel);
							}
						}
					} else if (curIndex == TEXTVIEW2) {//记录区域
						// Step two, an area was tapped: any old icon is removed before the new
						// label and background are set.
						areaText.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
						curIndex = TEXTVIEW1;
						areaText.setText(((TextView) view.findViewById(R.id.text1))
								.getText());
						areaText.setBackgroundColor(getResources().getColor(
								R.color.green));

						if ("SHA".equals(curAirport) && "T2".equals(curTerminal)) {
							String floor = floorText.getText().toString();

							if ("P6".equals(floor) || "P7".equals(floor)) {

								if ("P6".equals(floor)) {
									areaText.setBackgroundColor(getResources()
											.getColor(R.color.dark_blue));
								}

								InputStream is = getResources().openRawResource(
										parkingIcos.get(areaText.getText()
												.toString()));
								Bitmap bitmap = BitmapFactory.decodeStream(is);
								float density = getResources()
										.getDisplayMetrics().density;

								int src_w = bitmap.getWidth();
								int src_h = bitmap.getHeight();

								if (src_w <= 0 || src_h <= 0)
									return;

								
								// The label is already on screen, so its laid-out height is used
								// with the same square rule as in initData.
								float scale_w = areaText.getHeight() * density
										/ src_w;
								float scale_h = areaText.getHeight() * density
										/ src_h;

								// 取得想要缩放的matrix参数
								Matrix matrix = new Matrix();
								matrix.postScale(scale_w, scale_h);
								// 得到新的图片
								Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0,
										src_w, src_h, matrix, true);

								BitmapDrawable dr = new BitmapDrawable(dstbmp);
								areaText.setCompoundDrawablesWithIntrinsicBounds(
										null, null, dr, null);
							}

						}
						// The area is stored, the popup closes, and curIndex is already back at
						// the floor step.
						areaText.setVisibility(View.VISIBLE);
						parkEntity.areaStr = areaText.getText().toString();
						saveParkInfo(parkEntity);

						locationPopupWindow.dismiss();
					}
				}
			});
		} else {
			// Reopening always starts at the floor step with blue tiles, even if the popup was
			// last left at the area step.
			if (parkDto != null && parkDto.floorList != null) {
				String[] strs = new String[parkDto.floorList.length];
				for (int i = 0; i < parkDto.floorList.length; i++) {
					strs[i] = parkDto.floorList[i].floor;
				}
				galleryAdapter.setChilds(strs);
			}

			galleryAdapter.setBackGround(R.drawable.parking_blueblocks);
			galleryAdapter.notifyDataSetChanged();

		}

		// The clicked view is hidden while the location view shows, and the floor and area labels
		// stay hidden until a choice sets them.
		view.setVisibility(View.INVISIBLE);
		floorText.setVisibility(View.GONE);
		areaText.setVisibility(View.GONE);
		locationView.setVisibility(View.VISIBLE);
		// The shown time is the moment of opening; the stored date is only set when a floor is
		// picked.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time.setText(getString(R.string.park_remember_time) + sdf.format(date));
		locationPopupWindow.showAsDropDown(locationView);
	}

	/**
	 * Shared click handler for three buttons: the first shows the confirmation bar, "yes" clears
	 * floor, area and date and shows the remember view again, and "no" hides the bar; photo and
	 * note are left as they are.
	 */
	public void onDelete(View v) {
		switch (v.getId()) {
		case R.id.park_delete_btn:
			findViewById(R.id.park_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.park_position_info).setVisibility(View.INVISIBLE);
			break;
		case R.id.park_delete_yes:
			if (parkEntity != null) {

				parkEntity.floorStr = null;
				parkEntity.areaStr = null;
				parkEntity.date = null;
				saveParkInfo(parkEntity);
			}

			rememberMeView.setVisibility(View.VISIBLE);
			locationView.setVisibility(View.INVISIBLE);
			findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);
			findViewById(R.id.park_position_info).setVisibility(View.VISIBLE);
			if (locationPopupWindow != null) {
				locationPopupWindow.dismiss();
				curIndex = TEXTVIEW1;
			}
			break;
		case R.id.park_delete_no:
			findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);
			findViewById(R.id.park_position_info).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Current chooser step, TEXTVIEW1 or TEXTVIEW2; every path that closes the popup sets it back
	 * to TEXTVIEW1.
	 */
	private int curIndex = 1;

	/**
	 * 是停车位置控件的适配器
	 * 
	 */
	private class GalleryAdapter extends FancyCoverFlowAdapter {
		/**
		 * Optional second line for each tile, indexed like childStrs; setChilds resets it to null
		 * so old captions never outlive their labels.
		 */
		private String[] childDesc;
		private String[] childStrs;

		/**
		 * Drawable id used as the background of newly inflated tiles.
		 */
		private int backGround;

		public void setChilds(String[] childStrs) {
			this.childStrs = childStrs;
			this.childDesc = null;
		}

		public void setChildDesc(String[] childDesc) {
			this.childDesc = childDesc;
		}

		public void setBackGround(int drawableId) {
			this.backGround = drawableId;
		}

		@Override
		public int getCount() {
			// A null label array gives zero tiles.
			return childStrs == null ? 0 : childStrs.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when it can; a new tile is 120 dp square, for example 240 × 240 px at
		 * density 2, and gets the background current at inflation time.
		 */
		@Override
		public View getCoverFlowItem(int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(SaveSpacesActivity.this).inflate(R.layout.park_location_layer_item, null);
				float px = 120 * getResources().getDisplayMetrics().density;
				FancyCoverFlow.LayoutParams layoutParams = new FancyCoverFlow.LayoutParams((int) px, (int) px);
				v.setLayoutParams(layoutParams);

				v.setBackgroundResource(backGround);
			
			}

			TextView tv1 = (TextView) v.findViewById(R.id.text1);
			tv1.setGravity(Gravity.CENTER);
			tv1.setText(childStrs[position]);
			// For SHA/T2 a label found in parkingIcos gets its icon drawn below the text.
			if ("SHA".equals(curAirport) && "T2".equals(curTerminal)) {
				if (parkingIcos.containsKey(tv1.getText().toString()))
					tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							parkingIcos.get(tv1.getText().toString()));
			}
			// When captions are set, childDesc must be at least as long as childStrs.
			if (childDesc != null) {
				TextView tv2 = (TextView) v.findViewById(R.id.text2);
				tv2.setText(childDesc[position]);
			}

			return v;
		}

	}

	/**
	 * Builds a name with the literal prefix IMG, then date and time, then ".jpg".
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Returns the decode sample factor by comparing one side only: if the width is too big, the
	 * width ratio is used; else if the height is too big, the height ratio is used; otherwise 1.
	 * For example 4000 × 3000 into 400 × 200 gives 4000/400 = 10, 300 × 600 into 400 × 200 gives
	 * 600/200 = 3, and results below 1 become 1.
	 */
	public static int reckonThumbnail(int oldWidth, int oldHeight,
			int newWidth, int newHeight) {
		if ((oldHeight > newHeight && oldWidth > newWidth)
				|| (oldHeight <= newHeight && oldWidth > newWidth)) {
			int be = (int) (oldWidth / (float) newWidth);
			if (be <= 1) {
				be = 1;
			}
			return be;
		} else if (oldHeight > newHeight && oldWidth <= newWidth) {
			int be = (int) (oldHeight / (float) newHeight);
			if (be <= 1) {
				be = 1;
			}
			return be;
		}
		return 1;
	}

	/**
	 * Reads the EXIF orientation of the file and returns 90, 180 or 270 for the rotated cases;
	 * every other orientation, and a read error, gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Rotates the whole bitmap by degree; the result's size comes only from the bitmap and the
	 * rotation, not from width or height.
	 */
	public static Bitmap rotatePicture(Bitmap bmp, int width, int height, int degree) {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
				matrix, true);
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to a file named after the current milliseconds in
	 * the app's external files directory, and returns its absolute path, or "" if opening or
	 * closing the file fails.
	 */
	public String savePhotoToLocal(Bitmap bitmap) {

		String fileName = System.currentTimeMillis() + ".jpg";
		File photoFile = new File(getExternalFilesDir(null), fileName); 
		String srcAbsolutePath = photoFile.getAbsolutePath();
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(srcAbsolutePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			srcAbsolutePath = "";
		} finally {
			// the stream is null when the file could not be opened
			if (fileOut != null) {
				try {
					fileOut.flush();
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
					srcAbsolutePath = "";
				}
			}
		}
		return srcAbsolutePath;

	} 

	/**
	 * With no photo stored it starts the camera, otherwise it offers to delete the current one;
	 * the camera needs mounted external storage.
	 */
	public void onPhotograph(View view) {
		if (TextUtils.isEmpty(parkEntity.photoUrl)) {
			boolean mounted = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (!mounted) {
				showMessage(R.string.park_sdcard);
			} else {
				// 删除辅助文件
				File file = new File(photoSavePath + "/aps_temp.jpg");
				if (file.exists())
					file.delete();

				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(photoSavePath,
						"aps_temp.jpg"));
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(cameraIntent, CAMERA_RESULT);
			}
		} else {
			openPhotoDelDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; the request code and the existence of the temporary file
		// decide whether a photo is processed.
		super.onActivityResult(requestCode, resultCode, data);
		File file = new File(photoSavePath + "/aps_temp.jpg");
		
		if (requestCode == CAMERA_RESULT && file.exists()) {

			// 确定图片的大小
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image bounds so the sample factor can be worked out
			// without decoding pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photoSavePath + "/aps_temp.jpg", options);
			int degree = readPictureDegree(Environment
					.getExternalStorageDirectory() + "/aps_temp.jpg");
			float density = getResources().getDisplayMetrics().density;
			// The target is 200 × 100 dp; at density 2 that is 400 × 200 px, so a 4000 × 3000
			// photo gets a sample factor of 10.
			float width = density * 200;
			float height = density * 100;

			// Calculate inSampleSize
			int be = reckonThumbnail(options.outWidth, options.outHeight,
					(int) width, (int) height);
			options.inSampleSize = be;
			options.inJustDecodeBounds = false;
			Bitmap cameraBitmap = BitmapFactory.decodeFile(photoSavePath
					+ "/aps_temp.jpg", options);
			Bitmap bitMap = rotatePicture(cameraBitmap,
					cameraBitmap.getWidth() / be, cameraBitmap.getHeight() / be,
					degree);
			// The rotated bitmap is saved, shown, and its path stored in the working copy and its
			// row.
			mPhotoPath = savePhotoToLocal(bitMap);
			mImageView.setImageBitmap(bitMap);
			parkEntity.photoUrl = mPhotoPath;
			saveParkInfo(parkEntity);

		}

	}

	/**
	 * Switches the screen to the pair chosen in the title popup: it starts a new load, closes the
	 * chooser, empties the working copy, refills it from the cached row of the new pair, and
	 * clears the old floor list so stale floors are not offered.
	 */
	@Override
	public void onItemClickEnd(PopupWindowItem entity) {
		curAirport = entity.airport;
		curTerminal = entity.terminal;
		title.setText(entity.content);
		execute();
		if (locationPopupWindow != null) {
			rememberMeView.setVisibility(View.VISIBLE);
			locationView.setVisibility(View.INVISIBLE);
			findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);
			findViewById(R.id.park_position_info).setVisibility(View.VISIBLE);
			locationPopupWindow.dismiss();
			curIndex = TEXTVIEW1;
		}
		if (mGallery != null)
			mGallery.setSelection(0);
		// The working copy is emptied in place and then given the new pair, so the copy() below
		// starts from clean fields.
		parkEntity = empty(parkEntity);
		parkEntity.airport = curAirport;
		parkEntity.terminal = curTerminal;
		if ("PVG".equals(parkEntity.airport)
				&& "T1".equals(parkEntity.terminal)) {
			initData(pvg_t1_parkEntity);
			parkEntity = copy(pvg_t1_parkEntity, parkEntity);
		} else if ("PVG".equals(parkEntity.airport)
				&& "T2".equals(parkEntity.terminal)) {
			initData(pvg_t2_parkEntity);
			parkEntity = copy(pvg_t2_parkEntity, parkEntity);
		} else if ("SHA".equals(parkEntity.airport)
				&& "T1".equals(parkEntity.terminal)) {
			initData(sha_t1_parkEntity);
			parkEntity = copy(sha_t1_parkEntity, parkEntity);
		} else if ("SHA".equals(parkEntity.airport)
				&& "T2".equals(parkEntity.terminal)) {
			initData(sha_t2_parkEntity);
			parkEntity = copy(sha_t2_parkEntity, parkEntity);
		}
		// Only floorList is dropped; parkDto is replaced when onTaskEnd receives the new result.
		if (parkDto != null)
			parkDto.floorList = null;
		if(galleryAdapter != null){
			galleryAdapter.setChilds(new String[]{});
			galleryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// Supplies the current pair under the keys airport and terminal.
		urlVariables.put("airport", curAirport);
		urlVariables.put("terminal", curTerminal);
	}

	@Override
	public void onTaskBegin() {
		isLoadingFinish = false;
		// The remember view is disabled while loading, so the chooser cannot open before the new
		// floor list arrives.
		rememberMeView.setEnabled(false);
		showProgressBar(true);
	}

	@Override
	public void onTaskEnd(ParkDto result) {
		isLoadingFinish = true;
		rememberMeView.setEnabled(true);
		showProgressBar(false);
		if (result == null || !TextUtils.isEmpty(result.error)) {
			adsView.setVisibility(View.GONE);
			return;
		}
		rend(result);
		parkDto = result;
		Gson gson = new Gson();  
		String serializedObject = gson.toJson(result);  
		// commit() writes the JSON before returning, so the cache matches the result just shown.
		mPrefs.edit().putString(PREFS_PARK_DTO, serializedObject).commit();
		if(TextUtils.isEmpty(result.warmTips))
			adsView.setVisibility(View.GONE);
		else 
			adsView.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies only the warm tips text from a result.
	 */
	private void rend(ParkDto result) {
		adsTextView.setText(result.warmTips);

	}

	/**
	 * Returns the cached result, or null when nothing was saved or the JSON cannot be parsed into
	 * a ParkDto.
	 */
	private ParkDto loadParkDto() {
		String serializedObject = mPrefs.getString(PREFS_PARK_DTO, null);
		ParkDto dto = null;
		if (serializedObject != null) {
		 
			try {  
                Gson gson = new Gson();  
                dto = gson.fromJson(serializedObject, ParkDto.class);  
            } catch (Exception e) {  
               e.printStackTrace();
            }  

		}

		return dto;
	}

	/**
	 * The dialog can't be dismissed by back or an outside tap; only its two buttons close it, and
	 * "delete" runs deletePhoto.
	 */
	public void openPhotoDelDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.park_tip))
				.setMessage(getString(R.string.park_tip_msg))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.comm_btn_delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deletePhoto();
							}
						})
				.setNegativeButton(getString(R.string.comm_btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Deletes the file at mPhotoPath, clears the path in memory and in the row, and shows the
	 * placeholder image decoded from resources.
	 */
	public void deletePhoto() {
		File file = new File(mPhotoPath);
		file.delete();
		mPhotoPath = "";
		parkEntity.photoUrl = "";
		saveParkInfo(parkEntity);

		InputStream is = getResources().openRawResource(R.drawable.parking_home_photo);
		Bitmap placeholder = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mImageView.setImageBitmap(placeholder);

	}

	/**
	 * Blanks the string fields in place and returns the same object; date is left as it was.
	 */
	private ParkEntity empty(ParkEntity parkEntity) {
		parkEntity.airport = "";
		parkEntity.areaStr = "";
		parkEntity.floorStr = "";
		parkEntity.numberStr = "";
		parkEntity.photoUrl = "";
		parkEntity.terminal = "";
		parkEntity.parkingInfo = "";
		return parkEntity;
	}

	/**
	 * Only the listed fields are copied, the date with them.
	 */
	private ParkEntity copy(ParkEntity from, ParkEntity to) {
		to.airport = from.airport;
		to.areaStr = from.areaStr;
		to.floorStr = from.floorStr;
		to.numberStr = from.numberStr;
		to.photoUrl = from.photoUrl;
		to.terminal = from.terminal;
		to.parkingInfo = from.parkingInfo;
		to.date = from.date;
		return to;
	}

	private void doPrepareShare() {

		// The share time and title are shown only for the capture; doShare hides the title again.
		mShareTime.setText(getString(R.string.flt_share_time)
				+ DateUtils.formatDateTimeMinutes(new Date()));
		mTitleContainer.setVisibility(View.VISIBLE);
		// Posting doShare lets the now-visible title take part in layout before the view is drawn
		// into a bitmap.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				doShare();
			}
		});
		// Progress and the disabled share button last until onPostExecute undoes them.
		showProgressBar(true);
		shareView.setEnabled(false);

	}

	/**
	 * Draws mContainer onto a white bitmap on the UI thread, hides the title, then saves the
	 * bitmap off the main thread and opens ShareImageActivity with the file path if the file
	 * exists.
	 */
	private void doShare() {
		AsyncTask<Bitmap, Void, File> asyncTask = new AsyncTask<Bitmap, Void, File>() {
			protected File doInBackground(Bitmap... params) {
				return BitmapUtils.saveBitmap(getApplicationContext(),
						params[0]);
			}

			protected void onPostExecute(File result) {
				showProgressBar(false);
				shareView.setEnabled(true);
				// Progress and the button are restored even when saving fails, in which case no
				// share screen opens.
				if (result != null && result.exists()) {
					startActivity(new Intent(getApplicationContext(),
							ShareImageActivity.class).putExtra(
							"ShareImageActivity.IMAGE_PATH_EXTRA",
							result.getPath()));
				}
			}
		};
		Bitmap bitmap = BitmapUtils.getViewBitmap(mContainer,getResources().getColor(R.color.white));
		mTitleContainer.setVisibility(View.GONE);
		asyncTask.execute(bitmap);
	}

}
