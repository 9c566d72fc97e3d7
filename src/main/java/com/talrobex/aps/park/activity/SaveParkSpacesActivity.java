/*
 * Records where the user parked at one airport: a floor and area picked from a cover-flow popup, a
 * camera photo and a free-text note, all kept in a single database row through ORMLite. onCreate
 * loads or recreates that row and mirrors it into the working entity parkEntity. It shows the row
 * with initData, then starts a request whose reply (ParkHghDto) supplies the picker's floor list
 * and an optional tip banner, cached as JSON in activity preferences. The note, location and photo
 * are persisted by saveParkInfo, which copies parkEntity into hgh_parkEntity and updates that row.
 * Sharing renders the container view to a bitmap, writes it on a background task and opens the
 * share screen.
 */
package com.talrobex.aps.park.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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
import com.talrobex.aps.park.dto.ParkHghDto;
import com.talrobex.aps.park.entity.ParkHghEntity;
import com.talrobex.aps.utils.BitmapUtils;
import com.talrobex.aps.utils.DateUtils;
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
 * Typed on ParkHghDto, the reply type the constructor hands to the base class and that onTaskEnd
 * receives.
 */
public class SaveParkSpacesActivity extends ApiBottomTabActivity<ParkHghDto> {

	/**
	 * Read in onCreate; when the extra is false or absent, the top-left button is hidden.
	 */
	public static final String HAS_BACK_BTN_EXTRA = "SaveSpacesActivity.HAS_BACK_BTN_EXTRA";
	public static final String PARKENTITY_EXTRA = "SaveSpacesActivity.PARKENTITY_EXTRA";
	public static final String TITLE_EXTRA = "SaveSpacesActivity.TITLE_EXTRA";
	/**
	 * The two values of curIndex: the picker shows either floors (1) or the areas of the chosen
	 * floor (2).
	 */
	public static final int TEXTVIEW1 = 1;
	public static final int TEXTVIEW2 = 2;

	private ImageView mImageView;
	@InjectView(R.id.park_guide)
	private View guideView;
	@InjectView(R.id.share)
	private View shareView;
	@InjectView(R.id.park_container)
	private LinearLayout mContainer;
	@InjectView(R.id.park_title_container)
	private LinearLayout mTitleContainer;
	@InjectView(R.id.park_share_time)
	private TextView mShareTime;
	private Handler mHandler;
	/**
	 * Absolute path of the current photo. It is set from the entity in initData or from
	 * savePhotoToLocal, cleared to empty by deletePhoto, and kept across recreation through the
	 * saved state.
	 */
	private String mPhotoPath;
	FancyCoverFlow mGallery;
	GalleryAdapter galleryAdapter;
	/**
	 * Airport code sent as the request's airport variable; onCreate only loads the stored row into
	 * the views when it is HGH.
	 */
	private String curAirport = "HGH";
	private int curIndex = 1;
	private PopupWindow locationPopupWindow;
	Map<String, Integer> parkingIcos = new HashMap<>();

	@InjectView(R.id.park_parking_info)
	private EditText parkingInfo;
	View locationView;

	@InjectView(R.id.park_parking_info_save)
	private Button saveParkingInfo;
	@InjectView(R.id.park_ads)
	private View adsView;
	@InjectView(R.id.park_ads_text)
	private TextView adsTextView;
	@InjectView(R.id.park_ads_del)
	private ImageView adsDelBtn;
	private TextView title;

	View rememberMeView;
	private TextView floorText;
	private TextView areaText;
	private TextView time;

	/**
	 * Working copy edited by the UI; hgh_parkEntity is the instance written to the database, and
	 * copy keeps the two in step.
	 */
	ParkHghEntity parkEntity;
	private SharedPreferences mPrefs;
	/**
	 * Set only in onTaskEnd, so the floor picker is empty until a fresh reply arrives; the cached
	 * reply only fills the banner text.
	 */
	ParkHghDto parkDto;
	private View deleteBtn;

	Dao<ParkHghEntity, Integer> dao;
	ParkHghEntity hgh_parkEntity;

	/**
	 * Preferences key under which the last good reply is cached as JSON.
	 */
	private static final String PREFS_PARK_DTO = "SaveSpacesActivity.PREFS_PARK_DTO";

	/**
	 * Public external storage root; the camera writes its shot to aps_temp.jpg here before it is
	 * downsampled and copied to app-specific storage.
	 */
	private static final File photoSavePath = Environment
			.getExternalStorageDirectory();

	/**
	 * Request code that routes the camera's result into onActivityResult.
	 */
	public static final int CAMERA_RESULT = 8888;

	public SaveParkSpacesActivity() {
		super(ParkHghDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A caller must pass true to keep the back button visible.
		if (!getIntent().getBooleanExtra(HAS_BACK_BTN_EXTRA, false))
			mBtnTopLeft.setVisibility(View.INVISIBLE);

		setContentView(R.layout.park_savespaces);

		mHandler = new Handler();
		// Restores the photo path and airport after recreation, for example after the camera app
		// was in front.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
			curAirport = savedInstanceState.getString("airport");
		}
		// The delete confirmation bar starts hidden; onDelete toggles it.
		findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);
		// Gives parkEntity a value before the database read, which may fail and leave it
		// unchanged.
		parkEntity = new ParkHghEntity("HGH");

		try {
			dao = MyApplication.getInstance().getMyDbHelper()
					.getDao(ParkHghEntity.class);
			List<ParkHghEntity> entities = dao.queryForAll();
			// Any row count other than one replaces the whole table with one fresh HGH row; only
			// a single row is kept.
			if (entities == null || entities.size() != 1) {
				dao.delete(entities);
				hgh_parkEntity = new ParkHghEntity("HGH");
				dao.create(hgh_parkEntity);

				parkEntity = copy(hgh_parkEntity, parkEntity);
			} else {
				// Picks the row if its airport is HGH; otherwise hgh_parkEntity stays unassigned.
				for (int i = 0; i < 1; i++) {
					if ("HGH".equals(entities.get(i).airport)) {
						hgh_parkEntity = entities.get(i);
						parkEntity = copy(hgh_parkEntity, parkEntity);
					}
				}
			}

		} catch (SQLException e) {
			// Database errors are only logged, and setup continues with whatever entities were
			// assigned.
			e.printStackTrace();
		}

		floorText = (TextView) findViewById(R.id.park_floor);
		areaText = (TextView) findViewById(R.id.park_area);

		deleteBtn = findViewById(R.id.park_delete);
		time = (TextView) findViewById(R.id.park_remember_time);
		rememberMeView = findViewById(R.id.park_remember);

		locationView = findViewById(R.id.park_location_detail);

		mImageView = (ImageView) findViewById(R.id.park_photo);

		// curAirport defaults to HGH, so this runs unless restored state held another code; the
		// copy afterwards resyncs the working entity.
		if ("HGH".equals(curAirport)) {
			initData(hgh_parkEntity);
			parkEntity = copy(hgh_parkEntity, parkEntity);
		}

		adsDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adsView.setVisibility(View.GONE);
			}
		});

		initTitle();

		// Preferences private to this activity, holding the cached reply.
		mPrefs = this.getPreferences(MODE_PRIVATE);

		// Shows the cached tip text at once, before the network reply arrives.
		ParkHghDto cachedDto = loadParkDto();
		if (cachedDto != null) {
			rend(cachedDto);
		}

		saveParkingInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button doubles as save and clear. The tag "clean" means a note is stored, so
				// a click asks to wipe it; any other tag saves the typed text.
				if (saveParkingInfo.getTag() != null
						&& saveParkingInfo.getTag().equals("clean")) {
					new AlertDialog.Builder(SaveParkSpacesActivity.this)
							.setTitle(
									getString(R.string.park_tip))
							.setMessage(
									getString(R.string.park_clean_tip))
							.setCancelable(false)
							.setPositiveButton(
									getString(R.string.comm_btn_delete),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											// The button returns to save mode before the empty
											// note is persisted; the text box is cleared only if
											// the write succeeded.
											saveParkingInfo.setTag("save");
											saveParkingInfo.setText(R.string.park_save);
											parkEntity.parkingInfo = "";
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
					closeSoftKeypad();

					parkEntity.parkingInfo = parkingInfo.getText().toString();
					// Empty input is not saved and shows no message.
					if (!TextUtils.isEmpty(parkEntity.parkingInfo)) {
						if (saveParkInfo(parkEntity)) {
							showMessage(R.string.park_save_suc);
							saveParkingInfo.setText(R.string.park_clean);
							saveParkingInfo.setTag("clean");
						} else {
							showMessage(R.string.park_save_fail);
						}
					}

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

		// Starts the request, whose URL gets the airport from prepareUrlVariables.
		this.execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
		outState.putString("airport", curAirport);
	}

	/**
	 * Fills the views from a stored entity. A null floor means nothing is remembered, so the
	 * remember button shows in place of the location panel; the area is optional. A stored photo
	 * path is decoded at full size, and a stored note switches the save button into clear mode.
	 */
	private void initData(ParkHghEntity parkEntity) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (parkEntity.floorStr == null) {
			locationView.setVisibility(View.INVISIBLE);
			rememberMeView.setVisibility(View.VISIBLE);
		} else {
			locationView.setVisibility(View.VISIBLE);
			rememberMeView.setVisibility(View.INVISIBLE);
			floorText.setVisibility(View.VISIBLE);
			floorText.setText(parkEntity.floorStr);

			if (TextUtils.isEmpty(parkEntity.areaStr)) {
				areaText.setVisibility(View.GONE);
			} else {
				areaText.setVisibility(View.VISIBLE);
				areaText.setText(parkEntity.areaStr);
			}

			time.setText(new StringBuilder(getString(R.string.park_remember_time)).append(format.format(parkEntity.date)).toString());
		}
		if (!TextUtils.isEmpty(parkEntity.photoUrl)) {
			mPhotoPath = parkEntity.photoUrl;
			Bitmap bitmap = BitmapFactory.decodeFile(parkEntity.photoUrl, null);
			mImageView.setImageBitmap(bitmap);
		} else {
			mImageView.setImageBitmap(null);
		}

		parkingInfo.setText(parkEntity.parkingInfo);
		if (!TextUtils.isEmpty(parkEntity.parkingInfo)) {
			saveParkingInfo.setTag("clean");
			saveParkingInfo.setText(R.string.park_clean);
		}
	}

	/**
	 * Hides the base title and puts a centred app-name label, with an arrow drawable beneath it,
	 * into the base class's centre frame.
	 */
	private void initTitle() {
		mTextTitle.setVisibility(View.INVISIBLE);

		LinearLayout linear = new LinearLayout(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		linear.setGravity(Gravity.CENTER);

		title = new TextView(this);
		layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int padding_xl = (int) getResources().getDimension(R.dimen.comm_padding_xl);
		title.setPadding(padding_xl - 2, 0, padding_xl, 0);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setLayoutParams(layoutParams);
		title.setText(R.string.app_name);
		title.setTextColor(Color.BLACK);

		Drawable drawable = getResources().getDrawable(
				R.drawable.comm_catering_arrow);

		title.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				drawable);
		title.setCompoundDrawablePadding(0);

		linear.addView(title);
		mFrameCenter.addView(linear);
		mFrameCenter.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the parking situation screen fixed to HGH terminal T1.
	 */
	public void onParkingGuide() {
		Intent intent = new Intent(SaveParkSpacesActivity.this,
				ParkingSituationActivity.class);
		intent.putExtra("ParkingSituationActivity.AIRPORT_EXTRA", "HGH");
		intent.putExtra("ParkingSituationActivity.TERMINAL_EXTRA", "T1");
		startActivity(intent);
	}

	/**
	 * Writes only entities whose airport is HGH, by copying their fields into hgh_parkEntity and
	 * updating that row; other airports are skipped yet still report true. Returns false only when
	 * getting the DAO or updating throws SQLException.
	 */
	public boolean saveParkInfo(ParkHghEntity parkEntity) {
		boolean result = false;
		try {
			Dao<ParkHghEntity, Integer> dao = MyApplication.getInstance()
					.getMyDbHelper().getDao(ParkHghEntity.class);
			if ("HGH".equals(parkEntity.airport)) {
				hgh_parkEntity = copy(parkEntity, hgh_parkEntity);
				dao.update(hgh_parkEntity);
			}
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void onRemember(View view) {
		// The picker popup is built once; each call reloads the floors of the last reply. A floor
		// is saved when picked, then its areas are offered; an area ends the choice.
		if (locationPopupWindow == null) {
			View myLocationView = LayoutInflater.from(this).inflate(
					R.layout.park_location_layer, null);
			locationPopupWindow = new PopupWindow(myLocationView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			galleryAdapter = new GalleryAdapter();
			mGallery = (FancyCoverFlow) myLocationView.findViewById(R.id.gallery_park_flow);
			mGallery.setBackgroundColor(Color.parseColor("#b0000000"));
			mGallery.setSpacing(40);
			mGallery.setFadingEdgeLength(0);
			mGallery.setGravity(Gravity.CENTER_VERTICAL);
			mGallery.setAdapter(galleryAdapter);
			mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Scrolls the flow back to its first tile so the next list starts at the
					// beginning.
					mGallery.setSelection(0);
					String text = ((TextView) v.findViewById(R.id.text1)).getText().toString();
					if (curIndex == TEXTVIEW1) {
						floorText.setText(text);
						floorText.setVisibility(View.VISIBLE);
						parkEntity.floorStr = text;
						parkEntity.date = new Date();
						saveParkInfo(parkEntity);
						// position indexes floorList directly, which holds because the floor
						// labels were built from floorList in the same order.
						ParkHghDto.Area[] areas = parkDto.floorList[position].areaList;
						if (areas == null || areas.length == 0) {
							locationPopupWindow.dismiss();
							return;
						}
						String[] strs = new String[areas.length];
						for (int i = 0; i < areas.length; i++) {
							strs[i] = areas[i].area;
						}
						curIndex = TEXTVIEW2;
						galleryAdapter.setChilds(strs);
						galleryAdapter.setBackGround(R.drawable.parking_greenblocks);
						galleryAdapter.notifyDataSetChanged();
					} else {
						// Choosing an area returns the picker to floor mode for its next opening.
						curIndex = TEXTVIEW1;
						areaText.setText(text);
						areaText.setBackgroundColor(getResources().getColor(R.color.green));
						areaText.setVisibility(View.VISIBLE);
						parkEntity.areaStr = text;
						saveParkInfo(parkEntity);
						locationPopupWindow.dismiss();
					}
				}
			});
		}
		// Floor labels come from the latest reply; with no reply yet the list has zero entries.
		String[] floors = new String[parkDto != null && parkDto.floorList != null ? parkDto.floorList.length : 0];
		for (int i = 0; i < floors.length; i++) {
			floors[i] = parkDto.floorList[i].floor;
		}
		curIndex = TEXTVIEW1;
		galleryAdapter.setChilds(floors);
		galleryAdapter.setBackGround(R.drawable.parking_blueblocks);
		galleryAdapter.notifyDataSetChanged();

		// Hides the clicked remember button and shows the location panel stamped with the current
		// time. Floor and area stay hidden until picked; the entity's date is only set when a
		// floor is chosen.
		view.setVisibility(View.INVISIBLE);
		floorText.setVisibility(View.GONE);
		areaText.setVisibility(View.GONE);
		locationView.setVisibility(View.VISIBLE);
		time.setText(getString(R.string.park_remember_time)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		locationPopupWindow.showAsDropDown(locationView);
	}

	/**
	 * Handles three buttons. Delete swaps the position info for a confirm bar; yes clears floor,
	 * area and date and saves; no just restores the position info. The photo and note are left
	 * untouched.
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
			break;
		case R.id.park_delete_no:
			findViewById(R.id.park_delete).setVisibility(View.INVISIBLE);
			findViewById(R.id.park_position_info).setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Feeds the cover flow one square tile per label in childStrs. childDesc, when set, fills a
	 * second text line and is cleared whenever the labels are replaced.
	 */
	private class GalleryAdapter extends FancyCoverFlowAdapter {
		private String[] childStrs;
		private String[] childDesc;
		private int backGround;

		public void setChilds(String[] strs) {
			childStrs = strs;
			childDesc = null;
		}

		public void setChildDesc(String[] strs) {
			childDesc = strs;
		}

		public void setBackGround(int res) {
			backGround = res;
		}

		@Override
		public int getCount() {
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

		@Override
		public View getCoverFlowItem(int position, View reusableView,
				ViewGroup parent) {
			// Size and background are set only when a tile is first inflated, so a reused tile
			// keeps the background it was created with.
			if (reusableView == null) {
				reusableView = LayoutInflater.from(SaveParkSpacesActivity.this).inflate(
						R.layout.park_location_layer_item, null);

				// 120 dp in pixels, for example 360 px at density 3.
				float value = 120 * getResources().getDisplayMetrics().density;
				FancyCoverFlow.LayoutParams params = new FancyCoverFlow.LayoutParams(
						(int) value, (int) value);
				reusableView.setLayoutParams(params);

				reusableView.setBackgroundResource(backGround);
			}

			TextView textView = (TextView) reusableView.findViewById(R.id.text1);
			textView.setGravity(Gravity.CENTER);
			textView.setText(childStrs[position]);

			if (childDesc != null) {
				textView = (TextView) reusableView.findViewById(R.id.text2);
				textView.setText(childDesc[position]);
			}

			return reusableView;
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Returns an integer shrink factor, at least 1. It uses the width ratio when the width exceeds
	 * the target, else the height ratio when only the height does, otherwise 1. Example: 3000x2000
	 * into 600x300 gives 3000/600 = 5; 400x900 into 600x300 gives 900/300 = 3.
	 */
	public static int reckonThumbnail(int oldWidth, int oldHeight, int newWidth,
			int newHeight) {
		int be = 1;
		if (oldHeight > newHeight && oldWidth > newWidth
				|| oldHeight <= newHeight && oldWidth > newWidth) {
			be = (int) ((float) oldWidth / newWidth);
			if (be <= 1)
				be = 1;
		} else if (oldHeight > newHeight && oldWidth <= newWidth) {
			be = (int) ((float) oldHeight / newHeight);
			if (be <= 1)
				be = 1;
		}
		return be;

	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are mapped; mirrored or other orientations, and
			// unreadable files, give 0.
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
	 * Rotates the whole bitmap with filtering, so the output size comes from the source and the
	 * angle; for example, 90 degrees turns 600x400 into 400x600.
	 */
	public static Bitmap rotatePicture(Bitmap bmp, int width, int height, int degree) {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);

		return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to the app's external files directory under a
	 * millisecond timestamp name. Returns the absolute path, or an empty string if the file cannot
	 * be opened or flushing or closing throws.
	 */
	public String savePhotoToLocal(Bitmap bitmap) {
		String fileName = System.currentTimeMillis() + ".jpg";
		File f = new File(getExternalFilesDir(null), fileName);
		String absolutePath = f.getAbsolutePath();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(absolutePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (fOut != null) {
					fOut.flush();
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}

		}
		return absolutePath;
	}

	/**
	 * With no stored photo, asks a camera app to write to the fixed temp file; with one already
	 * stored, a tap offers to delete it instead.
	 */
	public void onPhotograph(View view) {
		if (TextUtils.isEmpty(parkEntity.photoUrl)) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				showMessage(R.string.park_sdcard);
				return;
			} else {
				File file = new File(photoSavePath + "/aps_temp.jpg");
				// Removes any leftover shot, so onActivityResult only finds a file the camera has
				// just written.
				if (file.exists()) {
					file.delete();
				}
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
		super.onActivityResult(requestCode, resultCode, data);

		File file = new File(photoSavePath + "/aps_temp.jpg");
		// Relies on the temp file existing rather than on resultCode, so a cancelled capture
		// leaves nothing to process.
		if (requestCode == CAMERA_RESULT && file.exists()) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the dimensions, so the sample factor can be chosen
			// before any pixels are loaded.
			options.inJustDecodeBounds = true;

			Bitmap bitMap = null;
			BitmapFactory.decodeFile(photoSavePath + "/aps_temp.jpg", options);
			int w = options.outWidth;
			int h = options.outHeight;
			int degree = readPictureDegree(Environment
					.getExternalStorageDirectory() + "/aps_temp.jpg");
			float density = getResources().getDisplayMetrics().density;
			// Target box of 200 x 100 dp. A 4000 x 3000 shot at density 2 targets 400 x 200, and
			// reckonThumbnail gives 4000/400 = 10.
			float screenWidth = 200 * density;
			float screenHeight = 100 * density;

			int be = reckonThumbnail(w, h, (int) screenWidth,
					(int) screenHeight);

			options.inSampleSize = be;
			options.inJustDecodeBounds = false;
			Bitmap cameraBitmap = BitmapFactory.decodeFile(photoSavePath
					+ "/aps_temp.jpg", options);

			int xPic = cameraBitmap.getWidth() / be;
			int yPic = cameraBitmap.getHeight() / be;

			bitMap = rotatePicture(cameraBitmap, xPic, yPic, degree);

			// The rotated copy is saved to app storage, and its path becomes the entity's photoUrl
			// and is persisted.
			mPhotoPath = savePhotoToLocal(bitMap);

			mImageView.setImageBitmap(bitMap);

			parkEntity.photoUrl = mPhotoPath;
			saveParkInfo(parkEntity);

		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// The request's only URL variable is the airport code.
		urlVariables.put("airport", curAirport);

	}

	/**
	 * 数据请求开始
	 */
	@Override
	public void onTaskBegin() {
		// The remember button stays disabled while loading, because the picker depends on the
		// reply's floor list.
		rememberMeView.setEnabled(false);

		showProgressBar(true);

	}

	/**
	 * 数据请求结束
	 */
	@Override
	public void onTaskEnd(ParkHghDto result) {
		rememberMeView.setEnabled(true);

		showProgressBar(false);
		// Only an error-free reply is shown, kept as parkDto and cached as JSON for the next
		// start. The banner appears only when warmTips is non-empty; a failed or errored reply
		// hides it and keeps the previous parkDto.
		if (result != null && TextUtils.isEmpty(result.error)) {
			rend(result);
			parkDto = result;
			Gson gson = new Gson();
			mPrefs.edit().putString(PREFS_PARK_DTO, gson.toJson(result)).commit();

			if (TextUtils.isEmpty(result.warmTips)) {
				adsView.setVisibility(View.GONE);
			} else {
				adsView.setVisibility(View.VISIBLE);
			}
		} else {
			adsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the reply's tip text into the banner.
	 */
	private void rend(ParkHghDto result) {
		adsTextView.setText(result.warmTips);
	}

	/**
	 * Returns null when nothing is cached or the JSON fails to parse, so a bad cache is ignored
	 * instead of stopping the screen.
	 */
	private ParkHghDto loadParkDto() {
		ParkHghDto dto = null;
		String json = mPrefs.getString(PREFS_PARK_DTO, null);
		if (json != null) {
			try {
				Gson gson = new Gson();
				dto = gson.fromJson(json, ParkHghDto.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dto;
	}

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
	 * Deletes the photo file and clears the path both in memory and in the row. Then it shows the
	 * placeholder drawable, decoded from the resource stream.
	 */
	public void deletePhoto() {
		File file = new File(mPhotoPath);
		file.delete();
		mPhotoPath = "";
		parkEntity.photoUrl = "";
		saveParkInfo(parkEntity);

		InputStream is = getResources().openRawResource(
				R.drawable.parking_home_photo);
		Bitmap placeholder = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mImageView.setImageBitmap(placeholder);
	}

	private ParkHghEntity empty(ParkHghEntity parkEntity) {

		parkEntity.airport = "";
		parkEntity.areaStr = "";
		parkEntity.floorStr = "";
		parkEntity.numberStr = "";
		parkEntity.photoUrl = "";
		parkEntity.parkingInfo = "";
		return parkEntity;
	}

	/**
	 * Copies the seven listed fields onto to and returns it. No other field of to is touched, so
	 * hgh_parkEntity stays the same object the DAO updates.
	 */
	private ParkHghEntity copy(ParkHghEntity from, ParkHghEntity to) {

		to.airport = from.airport;
		to.areaStr = from.areaStr;
		to.floorStr = from.floorStr;
		to.numberStr = from.numberStr;
		to.photoUrl = from.photoUrl;
		to.parkingInfo = from.parkingInfo;
		to.date = from.date;
		return to;
	}

	/**
	 * Stamps the share time and shows the title strip. It then posts doShare to the handler, so
	 * the capture runs on a later turn of the main loop, after the strip has become visible.
	 */
	private void doPrepareShare() {
		mShareTime.setText(new StringBuilder(getString(R.string.flt_share_time)).append(
				DateUtils.formatDateTimeMinutes(new Date())).toString());
		mTitleContainer.setVisibility(View.VISIBLE);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				doShare();
			}
		});

		showProgressBar(true);
		// Sharing stays disabled until onPostExecute re-enables it, which blocks repeated taps
		// while a share is in progress.
		shareView.setEnabled(false);
	}

	private void doShare() {
		AsyncTask<Bitmap, Void, File> asyncTask = new AsyncTask<Bitmap, Void, File>() {
			@Override
			protected File doInBackground(Bitmap... bitmaps) {
				return BitmapUtils.saveBitmap(getApplicationContext(),
						bitmaps[0]);
			}

			@Override
			protected void onPostExecute(File file) {
				showProgressBar(false);
				shareView.setEnabled(true);

				// A missing file ends the share quietly, after the progress bar and button have
				// been restored.
				if (file == null || !file.exists())
					return;

				startActivity(new Intent(getApplicationContext(),
						ShareImageActivity.class).putExtra(
						"ShareImageActivity.IMAGE_PATH_EXTRA", file.getPath()));
			}
		};

		// The container is rendered to a bitmap on the main thread over white, then the title
		// strip is hidden again; only the file write runs in the background.
		Bitmap bitmap = BitmapUtils.getViewBitmap(mContainer,
				getResources().getColor(R.color.white));
		mTitleContainer.setVisibility(View.GONE);

		asyncTask.execute(bitmap);
	}
}
