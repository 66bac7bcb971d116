/*
 * Adapts the row maps from MZSPShowActivity to a ListView, using three row layouts chosen by each
 * map's viewType: 0 is a meal slot with up to five dishes, 1 is the nutrient table and 2 is a
 * single memo line. bindData must be called before the list asks for counts or views, because
 * mList starts as null. getView inflates or reuses a layout for each type and fills it from the
 * map. For meal rows it also attaches the row's image URLs and names as a tag on each visible
 * picture, and onClick reads that tag to open ImagePagerActivity at the tapped picture.
 */
package com.galdeto.xuesheng.mzsp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeto.xuesheng.imagepager.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class MZSPShowAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private List<Map<String, String>> mList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public MZSPShowAdapter(Context context) {
		this.mContext = context;
		// A missing URL or a failed load shows empty_icon. Images are cached on disk but not in
		// memory, decoded at a reduced sample size in RGB_565, and delivered through a Handler
		// created on the thread that constructs the adapter.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_icon)
				.showImageOnFail(R.drawable.empty_icon)
				.resetViewBeforeLoading(true).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.displayer(new FadeInBitmapDisplayer(100)).handler(new Handler())
				.build();
	}

	@SuppressLint("UseSparseArrays")
	public void bindData(List<Map<String, String>> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// The count is five meal rows, plus one nutrient row and one row per memo when the
		// response flag was "1".
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Parses the viewType string stored in each map. A map without it makes parseInt throw, so
		// every row must carry "0", "1" or "2".
		return Integer.parseInt(getItem(position).get("viewType"));
	}

	@Override
	public int getViewTypeCount() {
		// This must stay equal to the number of viewType values, because ListView requires
		// getItemViewType to return values below this count.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderList holderList = null;
		ViewHolderText holderText = null;
		ViewHolderMemo holderMemo = null;
		// ListView only passes back a convertView created for the same view type, so the cast of
		// the tag in the else branch matches the holder stored here.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mzsp_next_item, parent, false);
				holderList = new ViewHolderList();
				holderList.rlOut = (RelativeLayout) convertView
						.findViewById(R.id.rlOut);
				holderList.tvt = (TextView) convertView.findViewById(R.id.tvt);
				holderList.ll1 = (LinearLayout) convertView
						.findViewById(R.id.ll1);
				holderList.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holderList.iv1 = (ImageView) convertView
						.findViewById(R.id.image1);
				holderList.ll2 = (LinearLayout) convertView
						.findViewById(R.id.ll2);
				holderList.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				holderList.iv2 = (ImageView) convertView
						.findViewById(R.id.image2);
				holderList.ll3 = (LinearLayout) convertView
						.findViewById(R.id.ll3);
				holderList.tv3 = (TextView) convertView.findViewById(R.id.tv3);
				holderList.iv3 = (ImageView) convertView
						.findViewById(R.id.image3);
				holderList.ll4 = (LinearLayout) convertView
						.findViewById(R.id.ll4);
				holderList.tv4 = (TextView) convertView.findViewById(R.id.tv4);
				holderList.iv4 = (ImageView) convertView
						.findViewById(R.id.image4);
				holderList.ll5 = (LinearLayout) convertView
						.findViewById(R.id.ll5);
				holderList.tv5 = (TextView) convertView.findViewById(R.id.tv5);
				holderList.iv5 = (ImageView) convertView
						.findViewById(R.id.image5);
				convertView.setTag(holderList);
				break;
			case 1:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mzsp_next_item_ex, parent, false);
				holderText = new ViewHolderText();
				holderText.tvProtein = (TextView) convertView
						.findViewById(R.id.tvProtein);
				holderText.tvFat = (TextView) convertView
						.findViewById(R.id.tvFat);
				holderText.tvCarbohydrate = (TextView) convertView
						.findViewById(R.id.tvCarbohydrate);
				holderText.tvEnergy = (TextView) convertView
						.findViewById(R.id.tvEnergy);
				holderText.tvCa = (TextView) convertView.findViewById(R.id.tvCa);
				holderText.tvFe = (TextView) convertView.findViewById(R.id.tvFe);
				holderText.tvZn = (TextView) convertView.findViewById(R.id.tvZn);
				holderText.tvSe = (TextView) convertView.findViewById(R.id.tvSe);
				holderText.tvVitaminA = (TextView) convertView
						.findViewById(R.id.tvVitaminA);
				holderText.tvVitaminB1 = (TextView) convertView
						.findViewById(R.id.tvVitaminB1);
				holderText.tvVitaminB2 = (TextView) convertView
						.findViewById(R.id.tvVitaminB2);
				holderText.tvVitaminC = (TextView) convertView
						.findViewById(R.id.tvVitaminC);
				holderText.tvVitaminE = (TextView) convertView
						.findViewById(R.id.tvVitaminE);
				holderText.tvNicotinicAcid = (TextView) convertView
						.findViewById(R.id.tvNicotinicAcid);
				holderText.tvMemo = (TextView) convertView
						.findViewById(R.id.tvMemo);
				convertView.setTag(holderText);
				break;
			case 2:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mzsp_next_item_exc, parent, false);
				holderMemo = new ViewHolderMemo();
				holderMemo.tvMemo = (TextView) convertView
						.findViewById(R.id.tvMemo);
				convertView.setTag(holderMemo);
				break;
			}
		} else {
			switch (getItemViewType(position)) {
			case 0:
				holderList = (ViewHolderList) convertView.getTag();
				break;
			case 1:
				holderText = (ViewHolderText) convertView.getTag();
				break;
			case 2:
				holderMemo = (ViewHolderMemo) convertView.getTag();
				break;
			}
		}

		switch (getItemViewType(position)) {
		case 0:
			// A slot without a first dish name has no dishes, so the whole row is hidden instead
			// of shown empty.
			if (getItem(position).get("t1") != null) {
				// The row is set visible again because a recycled row may have been hidden for an
				// empty slot.
				holderList.rlOut.setVisibility(View.VISIBLE);
				holderList.tvt.setText(getItem(position).get("type"));
				// Missing names become empty strings, so a recycled row does not keep text from an
				// earlier slot.
				holderList.tv1.setText(getItem(position).get("t1") == null ? ""
						: getItem(position).get("t1"));
				holderList.tv2.setText(getItem(position).get("t2") == null ? ""
						: getItem(position).get("t2"));
				holderList.tv3.setText(getItem(position).get("t3") == null ? ""
						: getItem(position).get("t3"));
				holderList.tv4.setText(getItem(position).get("t4") == null ? ""
						: getItem(position).get("t4"));
				holderList.tv5.setText(getItem(position).get("t5") == null ? ""
						: getItem(position).get("t5"));
				imageLoader.displayImage(getItem(position).get("img1"),
						holderList.iv1, options);
				imageLoader.displayImage(getItem(position).get("img2"),
						holderList.iv2, options);
				imageLoader.displayImage(getItem(position).get("img3"),
						holderList.iv3, options);
				imageLoader.displayImage(getItem(position).get("img4"),
						holderList.iv4, options);
				imageLoader.displayImage(getItem(position).get("img5"),
						holderList.iv5, options);

				// The arrays hold as many entries as the highest-numbered image present, checked
				// from img5 downward. MZSPShowActivity numbers dishes from 1 without gaps, so a
				// slot with three dishes gives arrays of length 3. Keys above 5 are never read, so
				// dishes beyond the fifth are not shown.
				String[] imgurls = null;
				String[] descrs = null;
				if (getItem(position).get("img5") != null) {
					imgurls = new String[5];
					imgurls[0] = getItem(position).get("img1");
					imgurls[1] = getItem(position).get("img2");
					imgurls[2] = getItem(position).get("img3");
					imgurls[3] = getItem(position).get("img4");
					imgurls[4] = getItem(position).get("img5");
					descrs = new String[5];
					descrs[0] = getItem(position).get("t1");
					descrs[1] = getItem(position).get("t2");
					descrs[2] = getItem(position).get("t3");
					descrs[3] = getItem(position).get("t4");
					descrs[4] = getItem(position).get("t5");
				} else if (getItem(position).get("img4") != null) {
					imgurls = new String[4];
					imgurls[0] = getItem(position).get("img1");
					imgurls[1] = getItem(position).get("img2");
					imgurls[2] = getItem(position).get("img3");
					imgurls[3] = getItem(position).get("img4");
					descrs = new String[4];
					descrs[0] = getItem(position).get("t1");
					descrs[1] = getItem(position).get("t2");
					descrs[2] = getItem(position).get("t3");
					descrs[3] = getItem(position).get("t4");
				} else if (getItem(position).get("img3") != null) {
					imgurls = new String[3];
					imgurls[0] = getItem(position).get("img1");
					imgurls[1] = getItem(position).get("img2");
					imgurls[2] = getItem(position).get("img3");
					descrs = new String[3];
					descrs[0] = getItem(position).get("t1");
					descrs[1] = getItem(position).get("t2");
					descrs[2] = getItem(position).get("t3");
				} else if (getItem(position).get("img2") != null) {
					imgurls = new String[2];
					imgurls[0] = getItem(position).get("img1");
					imgurls[1] = getItem(position).get("img2");
					descrs = new String[2];
					descrs[0] = getItem(position).get("t1");
					descrs[1] = getItem(position).get("t2");
				} else if (getItem(position).get("img1") != null) {
					imgurls = new String[1];
					imgurls[0] = getItem(position).get("img1");
					descrs = new String[1];
					descrs[0] = getItem(position).get("t1");
				}
				// One map is shared as the tag of every visible picture in the row, so any click
				// sees the arrays for the whole row.
				Map<String, String[]> data = new HashMap<String, String[]>();
				data.put("imgurls", imgurls);
				data.put("descrs", descrs);

				// Each dish cell is shown only when its image key exists. Cells are set visible
				// again because the view may be recycled from a row that had fewer dishes.
				if (getItem(position).get("img1") == null) {
					holderList.ll1.setVisibility(View.GONE);
				} else {
					holderList.ll1.setVisibility(View.VISIBLE);
					holderList.iv1.setOnClickListener(this);
					holderList.iv1.setTag(data);
				}

				if (getItem(position).get("img2") == null) {
					holderList.ll2.setVisibility(View.GONE);
				} else {
					holderList.ll2.setVisibility(View.VISIBLE);
					holderList.iv2.setOnClickListener(this);
					holderList.iv2.setTag(data);
				}

				if (getItem(position).get("img3") == null) {
					holderList.ll3.setVisibility(View.GONE);
				} else {
					holderList.ll3.setVisibility(View.VISIBLE);
					holderList.iv3.setOnClickListener(this);
					holderList.iv3.setTag(data);
				}

				if (getItem(position).get("img4") == null) {
					holderList.ll4.setVisibility(View.GONE);
				} else {
					holderList.ll4.setVisibility(View.VISIBLE);
					holderList.iv4.setOnClickListener(this);
					holderList.iv4.setTag(data);
				}

				if (getItem(position).get("img5") == null) {
					holderList.ll5.setVisibility(View.GONE);
				} else {
					holderList.ll5.setVisibility(View.VISIBLE);
					holderList.iv5.setOnClickListener(this);
					holderList.iv5.setTag(data);
				}
			} else {
				holderList.rlOut.setVisibility(View.GONE);
			}
			break;
		// Each nutrient key that MZSPShowActivity copies goes to one field; las fills tvVitaminB1
		// and hhs fills tvVitaminB2.
		case 1:
			holderText.tvProtein.setText(getItem(position).get("dbz"));
			holderText.tvFat.setText(getItem(position).get("zf"));
			holderText.tvCarbohydrate.setText(getItem(position).get("tshhw"));
			holderText.tvEnergy.setText(getItem(position).get("nl"));
			holderText.tvCa.setText(getItem(position).get("gai"));
			holderText.tvFe.setText(getItem(position).get("tie"));
			holderText.tvZn.setText(getItem(position).get("xin"));
			holderText.tvSe.setText(getItem(position).get("xi"));
			holderText.tvVitaminA.setText(getItem(position).get("vita"));
			holderText.tvVitaminB1.setText(getItem(position).get("las"));
			holderText.tvVitaminB2.setText(getItem(position).get("hhs"));
			holderText.tvVitaminC.setText(getItem(position).get("vitc"));
			holderText.tvVitaminE.setText(getItem(position).get("vite"));
			holderText.tvNicotinicAcid.setText(getItem(position).get("nks"));
			break;

		case 2:
			// A memo row shows only the content entry of its map.
			holderMemo.tvMemo.setText(getItem(position).get("content"));
			break;
		}
		return convertView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		// pos stays -1 only for a view that is not one of the five dish images, and then nothing
		// opens.
		int pos = -1;
		String[] imgurls = ((Map<String, String[]>) v.getTag())
				.get("imgurls");
		String[] descrs = ((Map<String, String[]>) v.getTag())
				.get("descrs");
		// The image id gives the zero-based index into the row's arrays. For example, tapping
		// image2 in a three-dish row opens the pager at index 1 of three URLs and three names.
		switch (v.getId()) {
		case R.id.image1:
			pos = 0;
			break;
		case R.id.image2:
			pos = 1;
			break;
		case R.id.image3:
			pos = 2;
			break;
		case R.id.image4:
			pos = 3;
			break;
		case R.id.image5:
			pos = 4;
			break;
		}
		if (pos != -1) {
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("images", imgurls);
			intent.putExtra("image_index", pos);
			intent.putExtra("descrs", descrs);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Holds the five dish cells of a meal row, each a container with its name and picture, plus
	 * the outer layout and the slot title.
	 */
	class ViewHolderList {
		RelativeLayout rlOut;
		TextView tvt;
		LinearLayout ll1;
		TextView tv1;
		ImageView iv1;
		LinearLayout ll2;
		TextView tv2;
		ImageView iv2;
		LinearLayout ll3;
		TextView tv3;
		ImageView iv3;
		LinearLayout ll4;
		TextView tv4;
		ImageView iv4;
		LinearLayout ll5;
		TextView tv5;
		ImageView iv5;
	}

	/**
	 * Holds the nutrient fields of a viewType 1 row.
	 */
	class ViewHolderText {
		TextView tvProtein;
		TextView tvFat;
		TextView tvCarbohydrate;
		TextView tvEnergy;
		TextView tvCa;
		TextView tvFe;
		TextView tvZn;
		TextView tvSe;
		TextView tvVitaminA;
		TextView tvVitaminB1;
		TextView tvVitaminB2;
		TextView tvVitaminC;
		TextView tvVitaminE;
		TextView tvNicotinicAcid;
		TextView tvMemo;
	}

	/**
	 * Holds the single text view of a memo row.
	 */
	class ViewHolderMemo {
		TextView tvMemo;
	}
}
