/*
 * Pages through the JPEG photos for one service id, taken from the app's external Pictures
 * directory, and lets the user delete the photo on screen. loadPhotoPaths fills photoPaths by
 * file-name prefix, and every PhotoPagerAdapter constructor calls it, so building a new adapter is
 * how the list is refreshed after a delete. onCreate reads serviceId from the intent before it
 * creates the first adapter, because the prefix depends on it.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReviewPhotos extends Activity {

	private class PhotoPagerAdapter extends PagerAdapter {

		/**
		 * Rescans the directory so the adapter's count matches the files present when it is built.
		 */
		public PhotoPagerAdapter() {
			loadPhotoPaths();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView img = (ImageView) object;
			container.removeView(img);
		}

		@Override
		public int getCount() {
			return photoPaths.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Numbering starts at 1, so position 0 of three photos reads "Photo # 1 of 3".
			return "Photo # " + (position + 1) + " of " + getCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// make an image view //
			ImageView img = new ImageView(ReviewPhotos.this);

			// Every photo is scaled to exactly 512 by 384, whatever its aspect ratio;
			// CENTER_INSIDE then fits that bitmap inside the padded view.
			int winWidth = 512;
			int winHeight = 384;

			int pad = ReviewPhotos.this.getResources().getDimensionPixelSize(
					R.dimen.viewphotos_pad);
			img.setPadding(pad, pad, pad, pad);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// read in the photo into a bitmap //
			Bitmap bitmap = BitmapFactory
					.decodeFile(photoPaths[position]);

			// scale to a fixed size //
			if (bitmap != null)
				img.setImageBitmap(Bitmap.createScaledBitmap(bitmap, winWidth,
						winHeight, true));

			// attach image to view pager //
			container.addView(img, 0);
			// The page is the ImageView itself, which is why isViewFromObject compares by identity
			// and destroyItem casts the object back to an ImageView. When decodeFile returns null,
			// the view is still added but stays empty.
			return img;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

	}

	private ViewPager pager = null;
	private PhotoPagerAdapter photoAdapter = null;
	private String[] photoPaths = null;
	/**
	 * 0 means no id was passed; loadPhotoPaths then matches names that start with "1_".
	 */
	private int serviceId = 0;
	private MenuItem photoMenuItem;

	/**
	 * A name must start with "<serviceId>_" and end in "jpg" in any case. With serviceId 42,
	 * "42_front.JPG" is kept, but "421_a.jpg" is dropped because its third character is not an
	 * underscore.
	 */
	private void loadPhotoPaths() {
		List paths = new ArrayList();
		File dir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File[] photos = dir.listFiles();
		String prefix = dir + "/";
		String possName = "1_";
		if (serviceId != 0)
			possName = serviceId + "_";
		for (int i = 0; i < photos.length; i++) {
			String name = photos[i].getName();
			if (!name.startsWith(possName))
				continue;
			if (!name.toLowerCase().endsWith("jpg"))
				continue;
			paths.add(prefix + name);
		}
		photoPaths = (String[]) paths.toArray(new String[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_photos);

		Bundle extra = getIntent().getExtras();
		if (extra != null)
			serviceId = extra.getInt("ServiceID");

		pager = (ViewPager) findViewById(R.id.viewPhotoPager);
		photoAdapter = new PhotoPagerAdapter();
		pager.setAdapter(photoAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater infl = getMenuInflater();
		infl.inflate(R.menu.viewphotos_actionbar, menu);
		// The first menu item is used as the delete action; it is enabled only while at least one
		// photo exists.
		photoMenuItem = menu.getItem(0);
		photoMenuItem.setEnabled(photoAdapter.getCount() != 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.viewphotos_delete:
			int cur = pager.getCurrentItem();
			File photo = new File(photoPaths[cur]);
			if (photo.exists())
				photo.delete();
			// A new adapter rescans the directory, so the deleted file drops out of photoPaths and
			// of the page count.
			photoAdapter = new PhotoPagerAdapter();
			pager.setAdapter(photoAdapter);
			photoAdapter.notifyDataSetChanged();
			if (photoAdapter.getCount() == 0)
				photoMenuItem.setEnabled(false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
