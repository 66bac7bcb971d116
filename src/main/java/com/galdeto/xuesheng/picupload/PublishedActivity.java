/*
 * Composes a text with up to nine photos and uploads it. The "type" extra picks the endpoint and
 * form fields: 1 is a growth-record entry, 2 a class post, 3 a reply. Chosen paths live in the
 * static Bimp.photoPaths list, which the grid adapter reads directly; onActivityResult fills it
 * from the picker, and a successful upload clears it. Submitting runs the upload on a worker
 * thread and hands the server's reply to a main-thread handler, which re-enables the button.
 */
package com.galdeto.xuesheng.picupload;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.imagepager.ImageChooseActivity;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tech.fentalix.student.R;

/**
 * Publishes a text with photos. "type" 1 adds a growth record entry under "flag", 2 a post in the
 * class "classid", 3 a reply to the post "id". The photos are picked with ImageChooseActivity and
 * kept in Bimp.photoPaths.
 */
public class PublishedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Limits the number of photos both in the grid and when merging picker results.
	 */
	private static final int MAX_COUNT = 9;
	private static final int REQUEST_CHOOSE = 1;
	private EditText etContent;
	private GridView gridView;
	private ProgressBar progress;
	private Button btnSubmit;
	private GridAdapter adapter;
	/**
	 * Chooses the title, the endpoint, the form fields and the success text the reply must
	 * contain.
	 */
	private int type;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.published_main);
		type = getIntent().getIntExtra("type", 1);
		// Any type other than 1 or 2 is treated as a reply.
		setTitle(type == 1 ? "上传内容" : type == 2 ? "发表帖子" : "回复帖子");
		// The list is static, so it is cleared here to keep selections from a previous visit out
		// of this one.
		Bimp.photoPaths.clear();
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		etContent = (EditText) findViewById(R.id.etContent);
		progress = (ProgressBar) findViewById(R.id.progress);
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		// Shows the bar's submit button, which BaseActivity keeps hidden, and routes its clicks to
		// this class's onClick.
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Photo tiles ignore taps; only the trailing add tile, at index photoPaths.size(), opens
		// the picker.
		if (position < Bimp.photoPaths.size()) {
			return;
		}
		String[] images = queryImages();
		if (images.length == 0) {
			Toast.makeText(this, "没有可选择的图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// ImageChooseActivity allows maxCount minus the photos already in Bimp.photoPaths.
		startActivityForResult(new Intent(this, ImageChooseActivity.class)
				.putExtra("images", images).putExtra("image_index", 0)
				.putExtra("maxCount", MAX_COUNT)
				.putExtra("map", new HashMap<Integer, String>()), REQUEST_CHOOSE);
	}

	/** The device's photos, newest first, as file:// uris for the image loader. */
	private String[] queryImages() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query may return null, and then the picker receives no images and the toast is shown.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// MediaStore DATA holds a plain file path, so the scheme is added for the image
				// loader.
				list.add("file://" + cursor.getString(0));
			}
			cursor.close();
		}
		return list.toArray(new String[list.size()]);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or any other request leaves the current selection unchanged.
		if (requestCode != REQUEST_CHOOSE || resultCode != RESULT_OK || data == null) {
			return;
		}
		// The map's keys are ordered by the TreeMap below, so photos are added in ascending key
		// order; for example, keys 4 and 1 add the photo under 1 first.
		Map<Integer, String> map = (Map<Integer, String>) data.getSerializableExtra("map");
		// The picker keeps each uri without "file:", so File normalises the path.
		for (String value : new TreeMap<Integer, String>(map).values()) {
			String path = new File(value).getPath();
			// Paths already chosen are skipped, and nothing is added once nine are held. With 7
			// chosen and 4 returned, only the first 2 new paths are kept.
			if (!Bimp.photoPaths.contains(path) && Bimp.photoPaths.size() < MAX_COUNT) {
				Bimp.photoPaths.add(path);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress.setVisibility(View.GONE);
			btnSubmit.setEnabled(true);
			String result = (String) msg.obj;
			// Success is detected only by the expected phrase in the reply; any other reply text
			// is shown to the user as it is.
			if (result != null && result.contains(type == 1 ? "添加成功" : "发表成功")) {
				Toast.makeText(PublishedActivity.this, type == 1 ? "上传成功" : "发表成功", Toast.LENGTH_SHORT).show();
				Bimp.photoPaths.clear();
				finish();
			} else {
				// A null or empty reply, such as from a failed request, is reported as a network
				// failure.
				Toast.makeText(PublishedActivity.this, result == null || result.equals("") ? "网络访问失败" : result,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Lets BaseActivity handle the back button before the submit check.
		super.onClick(v);
		if (v.getId() != R.id.btnSubmit) {
			return;
		}
		final String content = etContent.getText().toString().trim();
		// Either text or at least one photo is required.
		if (content.equals("") && Bimp.photoPaths.isEmpty()) {
			Toast.makeText(this, "请输入内容或选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The student id from the "info" preferences, or "0" if none is stored.
		final String xsid = getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "0");
		// The paths are copied into an array before the worker starts, so the thread does not read
		// the shared list.
		final String[] paths = Bimp.photoPaths.toArray(new String[Bimp.photoPaths.size()]);
		final String[][] params;
		final String url;
		if (type == 1) {
			url = URLTool.URL_ROOT + URLTool.URL_CZDA_PICUPLOAD;
			// Each inner array is one name/value field; "flag" comes from the int extra, default
			// 0.
			params = new String[][] { { "modflag", "1" }, { "xsid", xsid },
					{ "flag", getIntent().getIntExtra("flag", 0) + "" }, { "content", content } };
		} else {
			url = URLTool.URL_ROOT + URLTool.URL_JYGY_PICUPLOAD;
			String classid = getIntent().getStringExtra("classid");
			String starflag = getIntent().getStringExtra("starflag");
			// A reply sends the same fields as a post plus artid, taken from the "id" extra.
			params = type == 2
					? new String[][] { { "xsid", xsid }, { "classid", classid }, { "content", content },
							{ "starflag", starflag } }
					: new String[][] { { "xsid", xsid }, { "classid", classid },
							{ "artid", getIntent().getStringExtra("id") }, { "content", content },
							{ "starflag", starflag } };
		}
		progress.setVisibility(View.VISIBLE);
		// The button is disabled until the handler gets the reply, which blocks double submission.
		btnSubmit.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// The network call runs off the main thread, and its string result travels in
				// msg.obj.
				msg.obj = NetworkDataLoader.upload(paths, url, "1", params);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The last tile adds photos while fewer than MAX_COUNT are chosen.
			return Bimp.photoPaths.size() < MAX_COUNT ? Bimp.photoPaths.size() + 1 : MAX_COUNT;
		}

		@Override
		public Object getItem(int position) {
			// The add tile has no item.
			return position < Bimp.photoPaths.size() ? Bimp.photoPaths.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.published_grid_item, parent, false);
			}
			ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			if (position < Bimp.photoPaths.size()) {
				imageLoader.displayImage("file://" + Bimp.photoPaths.get(position), ivImage, options);
			} else {
				// A recycled view may still have a photo load pending, which would otherwise
				// replace the add icon. The cancel is attempted only when the loader is
				// configured.
				if (imageLoader.isInited()) {
					imageLoader.cancelDisplayTask(ivImage);
				}
				ivImage.setImageResource(R.drawable.scr_add_photo);
			}
			return convertView;
		}
	}
}
