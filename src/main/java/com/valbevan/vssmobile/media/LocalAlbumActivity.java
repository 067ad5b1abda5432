/*
 * Shows the pictures from MediaManager.getPicturesList() in one of two modes: a grid of thumbnails
 * or a full-size gallery, with isGallery recording which one is visible. Tapping a grid cell
 * switches to the gallery at that picture. The gallery's selection listener keeps m_selectIndex on
 * the picture shown, and the delete and save buttons use it as an index into a freshly fetched
 * list. The right navigation button deletes everything in grid mode and returns to the grid in
 * gallery mode. Each adapter holds its own snapshot of the list, which must be reloaded and
 * notified after any deletion.
 */
package com.valbevan.vssmobile.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.utils.SystemUtils;

import java.io.File;
import java.util.List;

public class LocalAlbumActivity extends Activity {

	private UINavigationBar m_navigationBar = null;
	/**
	 * True while the gallery is shown; the right button's tag-2 action branches on it.
	 */
	boolean isGallery = false;
	/**
	 * Index of the picture shown in the gallery. It is -1 until a picture is selected and goes
	 * back to -1 after delete-all.
	 */
	int m_selectIndex = -1;

	View m_galleryView = null;
	Gallery m_gallery = null;
	GalleryAdapter m_galleryAdapter = null;
	GridView m_gridView = null;
	GridViewAdapter m_gridViewAdapter = null;

	ImageButton m_deleteButton = null;
	ImageButton m_saveButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_localalbum);

		m_navigationBar = (UINavigationBar) this
				.findViewById(R.id.navigation_localalbum);
		m_gallery = (Gallery) this.findViewById(R.id.localalbum_gallery);
		m_gridView = (GridView) this.findViewById(R.id.localalbum_gridview);
		m_galleryView = this.findViewById(R.id.localalbum_gallery_view);
		m_deleteButton = (ImageButton) this
				.findViewById(R.id.localalbum_deleteitem);
		m_saveButton = (ImageButton) this
				.findViewById(R.id.localalbum_savetosystem);

		m_navigationBar.getBtn_left().setOnClickListener(
				new NavigationClickListener());
		m_navigationBar.getBtn_right().setOnClickListener(
				new NavigationClickListener());

		m_galleryAdapter = new GalleryAdapter(this);
		m_gallery.setAdapter(m_galleryAdapter);

		m_gridViewAdapter = new GridViewAdapter(this);
		m_gridView.setAdapter(m_gridViewAdapter);

		m_gallery
				.setOnItemSelectedListener(new OnGalleryItemSelectedListener());
		m_gridView.setOnItemClickListener(new OnGridItemListener());

		m_deleteButton.setOnClickListener(new OnButtomClickListener());
		m_saveButton.setOnClickListener(new OnButtomClickListener());

		// The right button (delete all) only appears when the album has something to delete.
		if (m_galleryAdapter.getCount() > 0) {
			m_navigationBar.getBtn_right().setVisibility(View.VISIBLE);
		} else {
			m_navigationBar.getBtn_right().setVisibility(View.GONE);
		}

		// The screen starts in grid mode; the gallery is only revealed by tapping a cell.
		m_galleryView.setVisibility(View.GONE);
		m_gridView.setVisibility(View.VISIBLE);
	}

	/**
	 * Full-size gallery pages. Each getView call ignores convertView, creates a new ImageView and
	 * decodes the whole file on the calling thread.
	 */
	class GalleryAdapter extends BaseAdapter {

		List<String> imagesList = null;
		Context context;

		GalleryAdapter(Context context) {
			this.context = context;
			this.reloadImagesList();
		}

		/**
		 * Replaces the snapshot only; callers must follow it with notifyDataSetChanged for the
		 * gallery to redraw.
		 */
		public void reloadImagesList() {
			imagesList = MediaManager.getPicturesList();
		}

		@Override
		public int getCount() {
			return imagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String path = imagesList.get(position);
			File mfile = new File(path);
			// A page whose file has gone since the list was read stays blank.
			ImageView view = new ImageView(context);
			view.setBackgroundColor(Color.WHITE);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			if (mfile.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(path);
				view.setImageBitmap(bmp);
			}

			return view;
		}
	}

	/**
	 * Thumbnail grid whose cells are filled asynchronously by an ImageDownloader that this adapter
	 * owns.
	 */
	class GridViewAdapter extends BaseAdapter {

		List<String> imagesList = null;
		Context context;
		private ImageDownloader imageLoader;

		GridViewAdapter(Context context) {
			imageLoader = new ImageDownloader();
			this.context = context;
			this.reloadImagesList();
		}

		public void reloadImagesList() {
			imagesList = MediaManager.getPicturesList();
		}

		@Override
		public int getCount() {
			return imagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			String path = imagesList.get(position);

			// New cells are inflated once and their ImageView is cached in a ViewHolder stored as
			// the cell's tag; recycled cells take the holder back from that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.locaalbum_item_layout, null);

				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView) convertView
						.findViewById(R.id.iv_message_item_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Tagging the ImageView with the path lets the callback find it with findViewWithTag.
			// Clearing the bitmap first keeps a recycled cell from showing its previous picture
			// while the new one loads.
			viewHolder.iv.setTag(path);
			viewHolder.iv.setImageBitmap(null);
			imageLoader.imageDownload(path, viewHolder.iv, path,
					new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap,
								String c_url, ImageView imageView) {
							// Only apply the bitmap if the view still shows this path
							ImageView iv = (ImageView) imageView
									.findViewWithTag(c_url);
							if (bitmap != null && iv != null) {
								iv.setImageBitmap(bitmap);
								// Clearing the tag after the bitmap is set means a later callback
								// for the same path no longer matches this view.
								iv.setTag("");
								iv.setVisibility(View.VISIBLE);
							}
						}
					}, false);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView iv;
		LinearLayout unreadLayout;
	}

	private class NavigationClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The button's tag string picks the action: 1 closes the screen, 2 depends on
			// isGallery, and any other tag does nothing.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 1:
				finish();
				break;
			case 2:
				if (isGallery == false) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							LocalAlbumActivity.this);

					alert.setTitle(R.string.alertTitle);
					alert.setMessage(R.string.alertMsg46);
					alert.setPositiveButton(R.string.alertOK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The list is fetched again at confirmation, so pictures added
									// while the dialog was open are deleted as well.
									List<String> list = MediaManager
											.getPicturesList();
									for (String path : list) {
										MediaManager.deletePicture(path);
									}

									m_selectIndex = -1;
									m_gridViewAdapter.reloadImagesList();
									m_gridViewAdapter.notifyDataSetChanged();
									// The gallery and the right button follow the emptied album.
									m_galleryAdapter.reloadImagesList();
									m_galleryAdapter.notifyDataSetChanged();
									m_navigationBar.getBtn_right().setVisibility(
											m_galleryAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);

								}
							});

					alert.setNegativeButton(R.string.alertCancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alert.show();
				} else {
					// In gallery mode the same button returns to the grid and is relabelled
					// delete-all. The grid is reloaded here because single deletions in the
					// gallery refresh only the gallery adapter.
					m_navigationBar.setStrBtnRight(getResources().getString(
							R.string.navi_deleteall));
					isGallery = false;
					m_gridViewAdapter.reloadImagesList();
					m_gridViewAdapter.notifyDataSetChanged();
					m_gridView.setVisibility(View.VISIBLE);
					m_galleryView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	class OnButtomClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.localalbum_deleteitem: {
				List<String> list = MediaManager.getPicturesList();
				if (list.size() == 0) {
					FLAlertView.showAlertDialog(LocalAlbumActivity.this,
							R.string.alertMsg47);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							LocalAlbumActivity.this);

					alert.setTitle(R.string.alertTitle);
					alert.setMessage(R.string.alertMsg45);
					alert.setPositiveButton(R.string.alertOK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									List<String> list = MediaManager
											.getPicturesList();
									if (list.size() != 0) {
										// Relies on m_selectIndex, set by the gallery selection
										// listener, being a valid index into this fresh list.
										String path = list.get(m_selectIndex);
										MediaManager.deletePicture(path);
										// Steps back one so the gallery lands on the previous
										// picture. Deleting index 3 of 5 selects 2; deleting index
										// 0 keeps 0, which is now the former second picture.
										if (m_selectIndex > 0) {
											m_selectIndex--;
										}
										m_galleryAdapter.reloadImagesList();

										if (m_galleryAdapter.getCount() > 0) {
											m_navigationBar.getBtn_right()
													.setVisibility(
															View.VISIBLE);
										} else {
											m_navigationBar.getBtn_right()
													.setVisibility(
															View.GONE);
										}

										m_galleryAdapter.notifyDataSetChanged();
										m_gallery
												.setSelection(m_selectIndex);
									}
								}

							});

					alert.setNegativeButton(R.string.alertCancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alert.show();
				}
				break;
			}
			case R.id.localalbum_savetosystem: {
				List<String> list = MediaManager.getPicturesList();
				if (list.size() == 0) {
					FLAlertView.showAlertDialog(LocalAlbumActivity.this,
							R.string.alertMsg47);
				} else {
					// The selected file is decoded and inserted into the system MediaStore.
					// insertImage returns a content URI string or null; on null nothing further
					// happens and no toast is shown.
					String path = list.get(m_selectIndex);
					File file = new File(path);
					// A file that no longer exists is skipped without any message.
					if (file.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						path = MediaStore.Images.Media.insertImage(
								getContentResolver(), bitmap, "", "");

						if (path != null) {
							// The content URI is resolved to a file path so that the media scanner
							// can be told about the new file.
							String filepath = SystemUtils
									.getFilePathByContentResolver(
											LocalAlbumActivity.this,
											Uri.parse(path));

							SystemUtils.scanFile(filepath,
									LocalAlbumActivity.this);

							Toast.makeText(LocalAlbumActivity.this,
									R.string.alertMsg48, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
				break;
			}
		}
	}

	class OnGalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Keeps m_selectIndex in step with the page shown, including pages reached by swiping,
			// so the buttons act on the visible picture.
			m_selectIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	class OnGridItemListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Switches to gallery mode. The right button now reads see-all, and its tag-2 action
			// returns to the grid.
			m_galleryView.setVisibility(View.VISIBLE);
			m_gridView.setVisibility(View.GONE);
			m_navigationBar.setStrBtnRight(getResources().getString(
					R.string.navi_seeall));
			isGallery = true;
			// The index is set directly as well as through the selection listener, so the buttons
			// have a valid index right away.
			m_selectIndex = position;
			m_gallery.setSelection(position, true);
		}
	}

}
