/*
 * Shows a cancelable dialog holding a four-page swipeable guide, where each page is an image with
 * one or two lines of tip text, and keeps a row of four indicator dots in step with the current
 * page. Everything happens in the constructor: it shows the dialog, finds the pager and dots in
 * the dialog layout, builds the page models and sets the adapter. It then selects the first dot
 * and adds a page-change listener that reselects the dot on every swipe. Pages and dots are
 * matched by list index, so both lists must have the same length.
 */
package elmefen.crossstitch.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.CrossStitchActivity;

import java.util.ArrayList;
import java.util.List;

public class UserGuideDialog {

	private Context mContext;
	private Dialog mDialog;
	private ViewPager viewPager;
	private ImageView point1;
	private ImageView point2;

	private ImageView point3;
	private ImageView point4;

	private LayoutInflater inflater;
	private List<GuideModel> models;
	private List<ImageView> points;

	public UserGuideDialog(Context context) {
		mContext = context;
		doInit();
	}

	private void doInit() {
		// The dialog can be cancelled with back or by touching outside it, so the guide can be
		// closed from any page.
		mDialog = new Dialog(mContext, R.style.custom_dialog);
		mDialog.setContentView(R.layout.guide_dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);

		// The dialog is shown from the constructor, so creating this object is enough to display
		// the guide.
		mDialog.show();
		viewPager =mDialog.findViewById(R.id.guide);
		point1 = mDialog.findViewById(R.id.point1);
		point2 = mDialog.findViewById(R.id.point2);
		point3 = mDialog.findViewById(R.id.point3);
		point4 = mDialog.findViewById(R.id.point4);

		// The cast means this class only works with a CrossStitchActivity context. Any other
		// context throws ClassCastException here, after the dialog is already on screen.
		inflater = ((CrossStitchActivity)mContext).getLayoutInflater();

		// Page i lights dot i in selectPoint. The last two pages pass null as their second tip,
		// and the adapter hides that line.
		models = new ArrayList<>();
		points = new ArrayList<>();
		points.add(point1);
		points.add(point2);
		points.add(point3);
		points.add(point4);
		models.add(new GuideModel(R.drawable.img_guide3, mContext.getString(R.string.guide_tip1), mContext.getString(R.string.guide_tip1_1)));
		models.add(new GuideModel(R.drawable.img_guide3, mContext.getString(R.string.guide_tip2), mContext.getString(R.string.guide_tip2_2)));
		models.add(new GuideModel(R.drawable.img_guide1, mContext.getString(R.string.guide_tip3),null));
		models.add(new GuideModel(R.drawable.img_guide2, mContext.getString(R.string.guide_tip4), null));
		viewPager.setAdapter(new ViewAdapter(models));
		viewPager.setCurrentItem(0);
		// The listener is added only after this point, so the starting dot is set directly.
		selectPoint(0);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				selectPoint(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Selects only the dot at position and clears all the others. A position outside 0..3 leaves
	 * every dot unselected.
	 */
	private void selectPoint(int position) {
		for (int i = 0; i < points.size(); i++) {
			if (position == i) {
				points.get(i).setSelected(true);
			} else {
				points.get(i).setSelected(false);
			}
		}
	}

	/**
	 * Holds one page's image resource and its two tip strings. A null or empty tip hides its text
	 * line on that page.
	 */
	private class GuideModel {
		private int picId;
		private String tips;
		private String tips2;

		public GuideModel(int picId, String tips, String tips2) {
			this.picId = picId;
			this.tips = tips;
			this.tips2 = tips2;
		}

		public int getPicId() {
			return picId;
		}

		public String getTips() {
			return tips;
		}

		public String getTips2() {
			return tips2;
		}

		public void setPicId(int picId) {
			this.picId = picId;
		}

		public void setTips(String tips) {
			this.tips = tips;
		}

		public void setTips2(String tips2) {
			this.tips2 = tips2;
		}
	}

	private class ViewAdapter extends PagerAdapter {

		private List<GuideModel> datas;

		public ViewAdapter(List<GuideModel> datas) {
			this.datas = datas;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is inflated without being attached, added to the container by hand and
			// returned as the page key. isViewFromObject matches keys by identity, and destroyItem
			// removes the same view.
			View v = inflater.inflate(R.layout.guide_item, container, false);
			ImageView imageView = v.findViewById(R.id.picture);
			TextView tips = v.findViewById(R.id.tips_text);
			TextView tips1 = v.findViewById(R.id.tips_text1);
			imageView.setImageResource(datas.get(position).getPicId());
			if (TextUtils.isEmpty(datas.get(position).getTips())){
				tips.setVisibility(View.GONE);
			}else{
				tips.setVisibility(View.VISIBLE);
				tips.setText(datas.get(position).getTips());
			}
			if (TextUtils.isEmpty(datas.get(position).getTips2())){
				tips1.setVisibility(View.GONE);
			}else{
				tips1.setVisibility(View.VISIBLE);
				tips1.setText(datas.get(position).getTips2());
			}
			container.addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
	}
}
