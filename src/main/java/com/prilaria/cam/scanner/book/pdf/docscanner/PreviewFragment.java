/*
 * Shows one scanned document, kept on disk as a folder under Global.APP_FOLDER named by
 * Global.globalObj.DOC_FOLDER, with Thumbnail, Edited and Original subfolders of numbered page
 * images. The pages appear three ways: a drag-sort list of thumbnails, a ViewPager of single pages
 * inside the details layout, or one WebView page that stacks every edited image. New pages arrive
 * from the camera, the gallery or a multi-image picker, and then pass through a chain of activity
 * results: capture, then PerspectiveCrop, then EffectOnImage, then a reload from disk. Page
 * actions work through the shared Global object, whose pageno, replace and bitmap fields are set
 * from the selected page before an editor activity starts. PdfExportTask writes all edited pages
 * into one PDF off the main thread and then shares, opens, reports or mails it.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.Document;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.darsh.multipleimageselect.models.Image;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every list here is rebuilt from the folder contents rather than kept in memory, so any activity
 * that changes files on disk is picked up by the next reload.
 */
public class PreviewFragment extends androidx.fragment.app.Fragment {

	/**
	 * Replaced on each onCreateView; onDone hides the support action bar when it is showing and
	 * shows it when it is hidden.
	 */
	public static ActionCallback actionBarCallback;

	ViewGroup rootView = null;

	Context context = null;

	/**
	 * Thumbnail files sorted by page number; both adapters take their counts from it, and
	 * currentPage indexes it when a page action reads the page number from the file name.
	 */
	ArrayList<PageFile> allDocs = null;

	/**
	 * Edited files sorted by page number; the pager shows images from this list at positions up to
	 * allDocs.size(), so the Edited and Thumbnail folders are expected to hold the same page
	 * numbers.
	 */
	ArrayList<PageFile> editedFiles = null;

	DragSortListView pageListView = null;

	PageListAdapter thumbnailAdapter = null;

	PagerImageAdapter pagerAdapter = null;

	MyWebView webView = null;

	/**
	 * Index of the page open in the pager, set by a list click or a swipe; it stays -1 until one
	 * of those happens.
	 */
	int currentPage = -1;

	/**
	 * Visible while a single page is open; its visibility picks which menu is built, what the
	 * title shows and what Back and Up do.
	 */
	View detailsLayout = null;

	final int requestCamera = 1;

	final int requestCrop = 3;

	final int requestRotate = 4;

	final int requestEffect = 5;

	final int requestEdit = 6;

	/**
	 * A result code that, after requestRotate, is treated the same as a cancel.
	 */
	final int resultNone = 9;

	ViewPager pager = null;

	final int modeList = 0;

	final int modeWebView = 1;

	/**
	 * Only the view-mode menu item reads this, choosing between the "viewmode" and "editmode"
	 * icons.
	 */
	int viewMode = modeList;

	String[] pendingNames = null;

	String[] pendingPaths = null;

	HashMap<String, String> settingsMap = null;

	HashMap<String, String> cacheMap = null;

	public ArrayList<String> selectedNames = null;

	public ArrayList<String> selectedPaths = null;

	AdManage adManage = null;

	final int flagOne = 1;

	final int flagTwo = 2;

	/**
	 * Path the camera writes its full-size photo to; set in onCreateView once the data folder
	 * exists.
	 */
	String tempImagePath = "";

	/**
	 * Scales so the shorter side becomes 1920 px and the aspect ratio is kept, which also enlarges
	 * small images. A 3000x4000 portrait gives 1920x2560; a 4000x3000 landscape gives 2560x1920; a
	 * square image takes the else branch and becomes 1920x1920.
	 */
	private Bitmap limitBitmapSize(Bitmap bitmap) {
		Bitmap newBitmap;
		if (bitmap.getWidth() < bitmap.getHeight()) {
			newBitmap = Bitmap.createScaledBitmap(bitmap, 1920,
					(int) (bitmap.getHeight() * (1920.0 / (double) bitmap.getWidth())), true);
		} else {
			newBitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() * (1920.0 / (double) bitmap.getHeight())), 1920, true);
		}
		return newBitmap;
	}

	/**
	 * The result returns under the literal request code 2, which onActivityResult handles as a
	 * gallery pick.
	 */
	private void pickImageFromGallery() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		startActivityForResult(i, 2);
	}

	/**
	 * Reloads from disk on every resume, so pages changed by the editor activities show up without
	 * any extra callback.
	 */
	@Override
	public void onResume() {
		Log.e("", "onresume of fragment called");
		reloadEditedPages();
		updateActionBar();
		androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
		if (!actionBar.isShowing())
			actionBar.show();

		// The view has to be focusable and hold focus, or its key listener never receives the Back
		// key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener((v, keyCode, event) -> {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// Back first closes an open single page and brings the list controls back;
				// returning false otherwise lets the activity handle Back as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (detailsLayout.getVisibility() == View.VISIBLE) {
						detailsLayout.setVisibility(View.INVISIBLE);
						rootView.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
						getActivity().invalidateOptionsMenu();
						updateActionBar();
						return true;
					}
				}
			}
			return false;
		});
		super.onResume();
	}

	/**
	 * The view is inflated without a parent, and setupViews runs before the empty check because
	 * showListMode is what fills editedFiles.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.preview, null);
		File tempDir = new File(MainActivity.DATA_PATH);
		if (!tempDir.exists())
			tempDir.mkdirs();
		tempImagePath = tempDir + "/temp.jpg";
		this.rootView = rootView;
		context = rootView.getContext();
		setupViews();
		// For a document with no pages yet, the "pickby" argument starts a capture at once:
		// "camera" clicks the camera button, and any other value opens the gallery.
		if (editedFiles.size() == 0) {
			if (getArguments() != null) {
				if (getArguments().getString("pickby").equals("camera")) {
					rootView.findViewById(R.id.fabBtn).performClick();
				} else {
					pickImageFromGallery();
				}
			}
		}
		actionBarCallback = new ActionCallback() {
			@Override
			public void onDone() {
				androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
				if (actionBar.isShowing())
					actionBar.hide();
				else
					actionBar.show();
			}
		};
		return rootView;
	}

	/**
	 * Order matters here: showListMode needs webView and pageListView, and initImageLoader has to
	 * run before PagerImageAdapter asks ImageLoader for images.
	 */
	public void setupViews() {
		webView = (MyWebView) rootView.findViewById(R.id.WebView);
		pageListView = (DragSortListView) rootView.findViewById(R.id.page_list_edit);
		showListMode();
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		initImageLoader(getActivity());
		pagerAdapter = new PagerImageAdapter(getActivity());
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		// A swipe updates currentPage and shows a 1-based title, so position 2 of 5 pages reads
		// "3/5".
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
						position + 1 + "/" + editedFiles.size());
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.e("", "onscrolled" + position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Reordering changes the files on disk through Global.exchangePages; the lists are only
		// read again after the task finishes.
		pageListView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(final int from, final int to) {
				// The exchanges run in onPreExecute on the UI thread, and allDocs is not re-read
				// during the loop, so each call names two neighbouring positions: moving 1 to 3
				// exchanges the names at 1 and 2, then at 2 and 3.
				if (from != to) {
					AsyncTask<Void, Void, Void> swapTask = new AsyncTask<Void, Void, Void>() {
						ProgressDialog progressDialog = null;
						@Override
						protected void onPreExecute() {
							// move the dragged page one neighbour at a time to its new place
							if (from < to)
								for (int i = from; i + 1 <= to; i++)
									Global.globalObj.exchangePages(
											allDocs.get(i).file.getName(), allDocs.get(i + 1).file.getName());
							else if (from > to)
								for (int i = from; i - 1 >= to; i--)
									Global.globalObj.exchangePages(
											allDocs.get(i).file.getName(), allDocs.get(i - 1).file.getName());
							super.onPreExecute();
						}

						protected Void swapInBackground(Void... v) {
							return null;
						}

						// Runs from onPostExecute; it re-reads both folders so the list shows the
						// new order.
						protected void onSwapDone(Void v) {
							reloadEditedPages();
							thumbnailAdapter.notifyDataSetChanged();
							super.onPostExecute(v);
						}

						@Override
						protected void onPostExecute(Void v) {
							onSwapDone(v);
						}

						@Override
						protected Void doInBackground(Void... voids) {
							return swapInBackground(voids);
						}
					};
					swapTask.execute();
				}
			}
		});
		// The camera app writes straight to temp.jpg through a FileProvider URI, so no image data
		// comes back in the result Intent; the result arrives under requestCamera.
		rootView.findViewById(R.id.fabBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File tempImageFile = new File(tempImagePath);
				Uri ImagePathUri = FileProvider.getUriForFile(context, "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", tempImageFile);
				Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camIntent.putExtra(MediaStore.EXTRA_OUTPUT, ImagePathUri);
				startActivityForResult(camIntent, requestCamera);
			}
		});
		detailsLayout = rootView.findViewById(R.id.details_layout);
	}

	/**
	 * Each editing step hands off to the next by starting an activity with a new request code:
	 * camera or gallery to requestCrop, crop to requestEffect, and effect to a reload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("", "on activity result of fragment preview called");
		if (requestCode == requestCamera) {
			Activity activity = getActivity();
			// Cancelling the camera on a new document, one with no pages yet, removes its folder
			// and leaves this screen; a document with pages stays as it is.
			if (resultCode == activity.RESULT_CANCELED) {
				if (editedFiles.size() == 0) {
					File file = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/");
					deleteRecursive(file);
					getFragmentManager().popBackStack();
				}
				return;
			} else {
				// The photo is read back from temp.jpg synchronously, capped to 1920 on its short
				// side, placed in Global, and saved as both the Original and the Edited page
				// before the crop starts.
				String ImagePath = Uri.fromFile(new File(tempImagePath)).toString();
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ImagePath);
				bitmap = limitBitmapSize(bitmap);
				Global.globalObj.setBitmap(bitmap);
				Global.globalObj.savePageMain("Original");
				Global.globalObj.savePageMain("Edited");
				Intent intentCrop = new Intent(context, PerspectiveCrop.class);
				startActivityForResult(intentCrop, requestCrop);
			}
		}
		// After a rotate, a cancel or resultNone sends the current page back to cropping from its
		// Original image; any other result goes straight on to effects.
		if (requestCode == requestRotate) {
			if (resultCode == resultNone
					|| resultCode == Activity.RESULT_CANCELED) {
				// The page number is the text between the last underscore and the last dot, so
				// "Page_12.jpg" gives 12.
				String fileName = allDocs.get(currentPage).file.getName();
				int lastDot = fileName.lastIndexOf('.');
				int lastUnderScore = fileName.lastIndexOf('_');
				Global.globalObj.pageno = Long.parseLong(fileName.substring(lastUnderScore + 1, lastDot));
				Global.globalObj.replace = true;
				Bitmap bitmap = BitmapFactory.decodeFile(allDocs.get(currentPage).file.getAbsolutePath().replace("Thumbnail", "Original"));
				Global.getInstance(context).setBitmap(bitmap);
				Intent intentCrop = new Intent(context, PerspectiveCrop.class);
				startActivityForResult(intentCrop, requestCrop);
			} else {
				Intent intentEffect = new Intent(context, EffectOnImage.class);
				startActivityForResult(intentEffect, requestEffect);
			}
		} else if (requestCode == requestCrop) {
			Intent intentEffect = new Intent(context, EffectOnImage.class);
			startActivityForResult(intentEffect, requestEffect);
		} else if (requestCode == requestEffect) {
			reloadEditedPages();
		} else if (requestCode == requestCamera || requestCode == requestEffect || requestCode == requestEdit) {
			if (adManage != null)
				adManage.showPreferredAd();
			reloadEditedPages();
			if (requestCode == requestCamera)
				scrollToLastPage();
		} else if (requestCode == 2) {
			Activity activity = getActivity();
			// as for the camera: only a new document is removed
			if (resultCode == activity.RESULT_CANCELED) {
				if (editedFiles.size() == 0) {
					File file = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER
							+ "/");
					deleteRecursive(file);
					getFragmentManager().popBackStack();
				}
				return;
			} else {
				// A result with no data adds nothing, and neither does a stream that fails to open
				// or an image that fails to decode, since bitmap then stays null.
				if (data == null) {
					return;
				}
				Bitmap bitmap = null;
				try {
					InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					Global.globalObj.setBitmap(limitBitmapSize(bitmap));
					Global.globalObj.savePageMain("Original");
					Global.globalObj.savePageMain("Edited");
					Intent intentCrop = new Intent(context, PerspectiveCrop.class);
					startActivityForResult(intentCrop, requestCrop);
				}
			}
		}
		// Checked separately from the chain above; the multi-image picker returns its selection as
		// a parcelable list under "images", and each entry's file path is decoded.
		if (requestCode == 2000) {
			Activity activity = getActivity();
			if (resultCode == activity.RESULT_OK) {
				if (data != null) {
					ArrayList<Image> images = data.getParcelableArrayListExtra("images");
					AsyncTask<Void, Void, Void> importTask = new AsyncTask<Void, Void, Void>() {
						ProgressDialog progressDialog = null;
						int progress = 0;
						// Runs on the background thread; each decoded image goes through the same
						// size cap and Original/Edited saves as a single camera page.
						protected Void importImages(Void... v) {
							for (int i = 0; i < images.size(); i++) {
								progress = (i + 1);
								publishProgress();
								Bitmap bitmap = BitmapFactory.decodeFile(images.get(i).path);
								// an image that does not decode adds no page
								if (bitmap == null)
									continue;
								bitmap = limitBitmapSize(bitmap);
								Global.getInstance(context).setBitmap(bitmap);
								Global.globalObj.savePageMain("Original");
								Global.globalObj.savePageMain("Edited");
							}
							return null;
						}

						// Runs on the UI thread after all images are saved; an error while
						// dismissing the dialog is only logged.
						protected void onImportDone(Void v) {
							reloadEditedPages();
							try {
								if (progressDialog != null)
									progressDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onPostExecute(v);
						}

						// Shows a 1-based count, so the third of eight images reads "(3/8)".
						protected void updateProgress(Void... v) {
							progressDialog.setMessage("Please Wait....(" + progress + "/" + images.size() + ")");
							super.onProgressUpdate(v);
						}
						@Override
						protected void onPostExecute(Void v) {
							onImportDone(v);
						}

						@Override
						protected void onPreExecute() {
							progressDialog = new ProgressDialog(context);
							progressDialog.setTitle("Saving");
							progressDialog.setMessage("Please Wait....");
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.setCancelable(false);
							progressDialog.show();
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... voids) {
							return importImages(voids);
						}

						@Override
						protected void onProgressUpdate(Void... v) {
							updateProgress(v);
						}
					};
					importTask.execute();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The host is cast to MainActivity, so this fragment can only be attached to that activity;
	 * onDetach turns the drawer indicator back on.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		((MainActivity) getActivity()).setDrawerIndicaterFalse();
		androidx.appcompat.app.ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.my_fancy_up_indicator);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu and onOptionsItemSelected are never called for
		// this fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * Items are created without ids and told apart by their titles in onOptionsItemSelected, so
	 * changing a title here also needs the matching string there.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (detailsLayout.getVisibility() == View.INVISIBLE) {
			if (viewMode == modeList)
				menu.add("viewmode").setIcon(R.drawable.ic_action_view).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			else
				menu.add("editmode").setIcon(R.drawable.ic_action_edit).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);

			SubMenu shareMenu = menu.addSubMenu("shareoptions");
			shareMenu.add("Share PDF");
			shareMenu.add("Open PDF");
			shareMenu.add("Save as PDF");
			shareMenu.add("Email to Myself");

			MenuItem shareItem = shareMenu.getItem();
			shareItem.setIcon(R.drawable.ic_action_share);
			shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			SubMenu moreMenu = menu.addSubMenu("more");
			moreMenu.add("OCR (All Pages)");
			moreMenu.add("Rename");
			moreMenu.add("Open PDF");
			moreMenu.add("Save as PDF");
			moreMenu.add("Delete");
			moreMenu.add("Import from Gallery");
			MenuItem item = moreMenu.getItem();
			item.setIcon(R.drawable.ic_action_navigation_more);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			menu.add("ReEdit").setIcon(R.drawable.ic_action_edit).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("OCR").setIcon(R.drawable.ic_action_ocr_icon).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			SubMenu moreMenu = menu.addSubMenu("more");
			moreMenu.add("SharePage");
			moreMenu.add("Replace");
			moreMenu.add("Revert");
			moreMenu.add("Add Caption");
			moreMenu.add("DeletePage");
			MenuItem item = moreMenu.getItem();
			item.setIcon(R.drawable.ic_action_navigation_more);

			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Titles are compared one by one without early returns, so a title that matches several checks
	 * runs each matching block in order.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up first closes an open single page, as Back does; from the list it leaves this screen.
		if (item.getItemId() == android.R.id.home) {
			if (detailsLayout.getVisibility() == View.VISIBLE) {
				detailsLayout.setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
				getActivity().invalidateOptionsMenu();
				updateActionBar();
				return true;
			}
			getActivity().getSupportFragmentManager().popBackStack();
			return true;
		}
		String title = item.getTitle().toString();
		// The crop reopens on the page's Original file with replace set, and the requestCrop
		// result then goes on to effects as for a new page.
		if (item.getTitle().toString().equals("ReEdit")) {
			String fileName = allDocs.get(currentPage).file.getName();
			int lastDot = fileName.lastIndexOf('.');
			int lastUnderScore = fileName.lastIndexOf('_');
			Global.globalObj.pageno = Long.parseLong(fileName.substring(lastUnderScore + 1,
					lastDot));
			Global.globalObj.replace = true;
			String strFileName = allDocs.get(currentPage).file.getAbsolutePath();
			Intent intent = new Intent(context, PerspectiveCrop.class);
			intent.putExtra("image-path", strFileName.replace("Thumbnail", "Original"));
			startActivityForResult(intent, requestCrop);
		}
		// The suggested name is the current folder name, selected in full so typing replaces it.
		if (title.equals("Rename")) {
			final EditText input = new EditText(context);
			input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			input.setGravity(Gravity.TOP);
			input.setLines(1);
			input.setText(Global.globalObj.DOC_FOLDER);
			input.setSelectAllOnFocus(true);
			LinearLayout alertLayout = new LinearLayout(context);
			alertLayout.addView(input);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(20, 0, 20, 0);
			input.setLayoutParams(layoutParams);
			new AlertDialog.Builder(context).setTitle("Rename").setView(alertLayout).setPositiveButton(
					"Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String newName = input.getText().toString().trim();
							// The folder is renamed on disk before DOC_FOLDER changes, so later paths
							// point at the new name; a failed rename leaves the document as it was.
							if (!newName.equals("")) {
								boolean wasSuccess = (new File(Global.APP_FOLDER + "/"
										+ Global.globalObj.DOC_FOLDER + "/")).renameTo(new File(
										Global.APP_FOLDER + "/" + newName + "/"));
								Log.e("", "rename" + wasSuccess);
								if (!wasSuccess) {
									Toast.makeText(context, "rename failed", Toast.LENGTH_LONG).show();
									return;
								}
								Global.globalObj.DOC_FOLDER = newName;
								reloadEditedPages();
								thumbnailAdapter.notifyDataSetChanged();
								((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(newName.toUpperCase());
							} else {
								Toast.makeText(context, "empty string not allowed", Toast.LENGTH_LONG).show();
							}
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
		if (title.equals("Import from Gallery")) {
			pickImageFromGallery();
		}
		// Any title other than "viewmode", page actions included, takes the list branch, which
		// re-reads the folders and rebuilds the list adapter.
		if (title.equals("viewmode")) {
			showWebViewMode();
			viewMode = modeWebView;
		} else {
			showListMode();
			viewMode = modeList;
		}
		getActivity().invalidateOptionsMenu();

		// The menu title is passed as the action, and finishExport picks what to do with the
		// finished file by comparing it.
		if (title.equals("Open PDF") || title.equals("Share PDF") || title.equals("Save as PDF")
				|| title.equals("Email to Myself")) {
			(new PdfExportTask(title)).execute();
		}
		// The whole document folder is removed only after the Yes button, then the screen is left.
		if (title.equals("Delete")) {
			new AlertDialog.Builder(context).setMessage("Are you sure, want to delete this document?")
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					File file = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER
							+ "/");
					deleteRecursive(file);
					getFragmentManager().popBackStack();
				}
			}).create().show();
		}
		// The page number is taken from the current thumbnail name, and the three files with that
		// number are removed from Edited, Original and Thumbnail.
		if (item.getTitle().toString().equals("DeletePage")) {
			String fileName = allDocs.get(currentPage).file.getName();
			int lastDot = fileName.lastIndexOf('.');
			int lastUnderScore = fileName.lastIndexOf('_');
			Global.globalObj.pageno = Long.parseLong(fileName.substring(lastUnderScore + 1,
					lastDot));
			Global.globalObj.replace = true;
			// The Edited image is loaded into Global before the three files of this page
			// are deleted.
			Bitmap bitmap = BitmapFactory.decodeFile(allDocs.get(currentPage).file.getAbsolutePath().replace("Thumbnail",
					"Edited"));
			Global.getInstance(context).setBitmap(bitmap);
			File file = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER
					+ "/");
			fileName = "Edited/Page_" + Global.globalObj.pageno + ".jpg";
			File editedFile = new File(file, fileName);
			if (editedFile.exists())
				Log.e("", "DSC:Editedfiledelete" + editedFile.delete());
			fileName = "Original/Page_" + Global.globalObj.pageno + ".jpg";
			File originalFile = new File(file, fileName);
			if (originalFile.exists())
				Log.e("", "DSC:Originalfiledelete" + originalFile.delete());

			fileName = "Thumbnail/Page_" + Global.globalObj.pageno + ".jpg";
			File thumnailFile = new File(file, fileName);
			if (thumnailFile.exists())
				Log.e("", "DSC:Thumbnailfiledelete" + thumnailFile.delete());
			// Whether the document still has pages is decided by listing the Edited folder after
			// the deletes.
			Global.globalObj.setBitmap(null);
			File[] listFinal = (new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER
					+ "/Edited/")).listFiles();
			if (listFinal != null && listFinal.length > 0) {
				// The open page steps back by one unless it was the first, so deleting index 2 of
				// 3 leaves index 1 open with the title "2/2".
				if (currentPage - 1 >= 0)
					currentPage = currentPage - 1;
				reloadEditedPages();
				((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
						currentPage + 1 + "/" + editedFiles.size());
			} else {
				// When the last page is deleted the empty document folder is removed and the
				// screen is left.
				deleteRecursive(file);
				getFragmentManager().popBackStack();
			}
		}
		if (item.getTitle().toString().equals("OCR (All Pages)")) {
			startActivity(new Intent(getActivity(), MultiExtractResult.class));
		}
		// Single-page text recognition reads the Edited image of the current page.
		if (item.getTitle().toString().equals("OCR")) {
			String fileName = allDocs.get(currentPage).file.getName();
			int lastDot = fileName.lastIndexOf('.');
			int lastUnderScore = fileName.lastIndexOf('_');
			Global.globalObj.pageno = Long.parseLong(fileName.substring(lastUnderScore + 1,
					lastDot));
			Global.globalObj.replace = true;
			String strFileName = allDocs.get(currentPage).file.getAbsolutePath();
			Intent intent = new Intent(getActivity(), ExtractResult.class);
			intent.putExtra("image-path", strFileName.replace("Thumbnail", "Edited"));
			startActivity(intent);
		}
		// Every page action first records the page number and puts the page image into Global;
		// Revert loads the Original file, every other action loads the Edited one.
		if (title.equals("Replace") || title.equals("Crop") || title.equals("Rotate")
				|| title.equals("Enhance") || title.equals("Draw") || title.equals("Text Highlight")
				|| title.equals("Add Caption") || title.equals("SharePage") || title.equals("Revert")) {
			String fileName = allDocs.get(currentPage).file.getName();
			int lastDot = fileName.lastIndexOf('.');
			int lastUnderScore = fileName.lastIndexOf('_');
			Global.globalObj.pageno = Long.parseLong(fileName.substring(lastUnderScore + 1,
					lastDot));
			Global.globalObj.replace = true;
			String editedPath = title.equals("Revert") ? "Original" : "Edited";
			Bitmap bitmap = BitmapFactory.decodeFile(allDocs.get(currentPage).file.getAbsolutePath().replace("Thumbnail",
					editedPath));
			Global.getInstance(context).setBitmap(bitmap);

			if (item.getTitle().toString().equals("Replace")) {
				Global.globalObj.replace = true;
				// The replacement is captured like a new page, and its result comes back as
				// requestCamera or request code 2.
				AlertDialog.Builder takePhotoAlert = new AlertDialog.Builder(context);
				final CharSequence[] takePhotoOptions = {"Camera", "Galary"};
				takePhotoAlert.setCancelable(false);

				takePhotoAlert.setItems(takePhotoOptions,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Global.globalObj.replace = true;
								if (which == 0)
									rootView.findViewById(R.id.fabBtn).performClick();
								else
									pickImageFromGallery();

							}
						});
				takePhotoAlert.show();
			}
			// Quick crop opens PerspectiveCrop with the "isquickcrop" extra; its result is handled
			// as requestEdit.
			if (item.getTitle().toString().equals("Quick Crop")) {
				Global.globalObj.issave = true;
				Intent intentPerspective = new Intent(getActivity(), PerspectiveCrop.class);
				intentPerspective.putExtra("isquickcrop", true);
				startActivityForResult(intentPerspective, requestEdit);
			}
			// The edited result comes back as requestEdit, where onActivityResult shows the ad
			// prepared here before reloading.
			if (item.getTitle().toString().equals("Crop")) {
				Global.globalObj.issave = true;
				Intent intentPerspective = new Intent(getActivity(), PerspectiveCrop.class);
				startActivityForResult(intentPerspective, requestEdit);
				adManage = new AdManage(context);
				adManage.execute();
				// The ad loaded here is shown when the edit activity returns with requestEdit.
				adManage.isappactive = true;
			}
			if (item.getTitle().toString().equals("Rotate")) {
				Global.globalObj.issave = true;
				startActivityForResult(new Intent(getActivity(), Rotate.class), requestEdit);
			}
			if (item.getTitle().toString().equals("Revert"))
				startActivityForResult(new Intent(getActivity(), Revert.class), requestEdit);
			if (item.getTitle().toString().equals("Enhance"))
				startActivityForResult(new Intent(getActivity(), EffectOnImage.class), requestEdit);
			// Draw and Text Highlight open the same FingerPaint activity on the Edited file and
			// differ only in the "option" extra.
			if (item.getTitle().toString().equals("Draw")) {
				Intent intent = new Intent(getActivity(), FingerPaint.class);
				File file = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER
						+ "/");
				fileName = "Edited/Page_" + Global.globalObj.pageno + ".jpg";
				intent.putExtra("image-path",
						new File(file, fileName).getAbsolutePath());
				intent.putExtra("option", "draw");
				startActivityForResult(intent, requestEdit);
			}
			if (item.getTitle().toString().equals("Text Highlight")) {
				Intent intent = new Intent(getActivity(), FingerPaint.class);
				File file = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER
						+ "/");
				fileName = "Edited/Page_" + Global.globalObj.pageno + ".jpg";
				intent.putExtra("image-path",
						new File(file, fileName).getAbsolutePath());
				intent.putExtra("option", "highlight");
				startActivityForResult(intent, requestEdit);
			}
			// Started from the host activity, so the result goes to the activity's own
			// onActivityResult rather than this fragment's; onResume still reloads the pages
			// afterwards.
			if (item.getTitle().toString().equals("Add Caption")) {
				Intent intent = new Intent(getActivity(), AddCaption.class);
				File file = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER
						+ "/");
				fileName = "Edited/Page_" + Global.globalObj.pageno + ".jpg";
				intent.putExtra("image-path",
						new File(file, fileName).getAbsolutePath());
				getActivity().startActivityForResult(intent, requestEdit);
			}
			// The Edited page is shared through a FileProvider URI with read permission granted to
			// the receiving app.
			if (item.getTitle().toString().equals("SharePage")) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				File file = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER
						+ "/");
				fileName = "Edited/Page_" + Global.globalObj.pageno + ".jpg";
				File imagePath = new File(file, fileName);
				Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", imagePath);
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.putExtra(Intent.EXTRA_STREAM, contentUri);
				startActivity(Intent.createChooser(share, "Share via"));
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Deletes depth-first so each folder is empty before its own delete; the result reflects only
	 * the top-level delete, and a path that does not exist returns false.
	 */
	public boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			File[] files = fileOrDirectory.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteRecursive(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return fileOrDirectory.delete();
	}

	/**
	 * Ordering is by the number in the file name, not by the name text, so Page_10 sorts after
	 * Page_9.
	 */
	class PageFile implements Comparable {
		public long pageId;

		public File file;

		public boolean selected = false;

		/**
		 * A name with no dot makes substring throw StringIndexOutOfBoundsException, and a
		 * non-numeric part such as "abc" in "abc.jpg" makes parseLong throw NumberFormatException.
		 */
		public PageFile(File file) {
			this.file = file;
			String fileName = file.getName();
			int lastDot = fileName.lastIndexOf('.');
			int lastUnderScore = fileName.lastIndexOf('_');
			pageId = Long.parseLong(fileName.substring(lastUnderScore + 1, lastDot));
		}

		@Override
		public int compareTo(Object arg0) {
			PageFile that = (PageFile) arg0;
			if (this.pageId < that.pageId)
				return -1;

			if (this.pageId == that.pageId)
				return 0;

			return 1;
		}
	}

	/**
	 * loadThumbnails runs first and may delete the document and leave the screen when the
	 * Thumbnail folder cannot be listed; thumbnailAdapter must already exist, which showListMode
	 * in setupViews ensures.
	 */
	public void reloadEditedPages() {
		loadThumbnails();
		File[] listFinal = (new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER
				+ "/Edited/")).listFiles();
		editedFiles = new ArrayList<PageFile>();
		if (listFinal != null) {
			for (int i = 0; i < listFinal.length; i++) {
				PageFile file = new PageFile(listFinal[i]);
				editedFiles.add(file);
			}
			Collections.sort(editedFiles);
			thumbnailAdapter.notifyDataSetChanged();

			// A new pager adapter is created instead of notifying the old one, so every page view
			// is built again from the new lists, and then the pager returns to currentPage.
			pagerAdapter = new PagerImageAdapter(getActivity());
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(currentPage);
			webView.setVisibility(View.INVISIBLE);
			pageListView.setVisibility(View.VISIBLE);
		}
	}

	class PageViewHolder {
		TextView pageNumber;

		ImageView pageImage;

		ImageView dragHandle;
	}

	/**
	 * Backs the drag-sort list; rows show 1-based numbers and thumbnails taken from allDocs.
	 */
	class PageListAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		Context context = null;

		PageListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return allDocs.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in the view tag, so the child views are looked up
			// only when a row is first inflated.
			PageViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pagerow, null);
				holder = new PageViewHolder();
				holder.pageNumber = (TextView) convertView.findViewById(R.id.pageno);
				holder.pageImage = (ImageView) convertView.findViewById(R.id.docimg);
				holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
				convertView.setTag(holder);
			} else {
				holder = (PageViewHolder) convertView.getTag();
			}
			String pageno = "" + (position + 1);
			holder.pageNumber.setText(pageno);


			// The thumbnail is decoded synchronously on the UI thread each time a row is bound.
			String thumbnailPath = allDocs.get(position).file.getPath();
			Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
			holder.pageImage.setImageBitmap(bitmap);
			return convertView;
		}
	}

	/**
	 * Same folder reading as reloadEditedPages, but it also builds a new list adapter and click
	 * handler; when the Edited folder cannot be listed both are left unset.
	 */
	public void showListMode() {
		loadThumbnails();
		File[] listFinal = (new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER
				+ "/Edited/")).listFiles();
		editedFiles = new ArrayList<PageFile>();
		if (listFinal != null) {
			for (int i = 0; i < listFinal.length; i++) {
				PageFile file = new PageFile(listFinal[i]);
				editedFiles.add(file);
			}
			Collections.sort(editedFiles);
			thumbnailAdapter = new PageListAdapter(context);
			pageListView.setAdapter(thumbnailAdapter);
			pageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
										long arg3) {
					// A tap opens that page in the pager without animation, hides the camera
					// button and switches to the single-page menu and title.
					currentPage = position;
					pager.setCurrentItem(currentPage, false);

					rootView.findViewById(R.id.fabBtn).setVisibility(View.INVISIBLE);
					detailsLayout.setVisibility(View.VISIBLE);
					getActivity().invalidateOptionsMenu();
					updateActionBar();
				}
			});
			webView.setVisibility(View.INVISIBLE);
			pageListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * listFiles returns null when the path is not a readable directory, which is taken to mean the
	 * document is gone: its folder is removed and the fragment is popped.
	 */
	public void loadThumbnails() {
		Global documentManager = Global.getInstance(context);
		File docfile = new File(Global.APP_FOLDER + "/" + documentManager.DOC_FOLDER + "/Thumbnail/");
		Log.e("", "docfile docfile.getAbsolutePath()" + docfile.getAbsolutePath());


		File[] thumbnailFiles = docfile.listFiles();
		allDocs = new ArrayList<PageFile>();
		if (thumbnailFiles != null) {
			for (int i = 0; i < thumbnailFiles.length; i++) {
				PageFile file = new PageFile(thumbnailFiles[i]);
				allDocs.add(file);
			}
			Collections.sort(allDocs);
		} else {
			File file = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER
					+ "/");
			deleteRecursive(file);
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Builds one HTML table with a numbered header row and a full-width image row for each edited
	 * page, then shows it in the WebView in place of the list.
	 */
	public void showWebViewMode() {
		WebSettings ws = webView.getSettings();
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		ws.setLoadWithOverviewMode(true);
		ws.setBuiltInZoomControls(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		ws.setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		Global documentManager = Global.getInstance(context);

		File[] listFinal = (new File(Global.APP_FOLDER + "/" + documentManager.DOC_FOLDER
				+ "/Edited/")).listFiles();
		editedFiles = new ArrayList<PageFile>();

		for (int i = 0; i < listFinal.length; i++) {
			PageFile file = new PageFile(listFinal[i]);
			editedFiles.add(file);
		}
		Collections.sort(editedFiles);
		Display d = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = d.getWidth();
		// CSS sizes pass through dpToPx, so borders and fonts follow the screen's horizontal dpi.
		String docHtml = "<html><head><style type='text/css'><style>table,th,td{border:" + dpToPx(1) + "px solid black;border-collapse:collapse;}th,td{hspace=\"2\"}th{text-align:left;padding-top:" + dpToPx(10) + "px;padding-right:" + dpToPx(10) + "px;padding-left:" + dpToPx(10) + "px;padding-bottom:" + dpToPx(9) + "px;Margin-left:" + dpToPx(2) + "px;Margin-right:" + dpToPx(2) + "px;Margin-top:" + dpToPx(2) + "px;font-family:verdana;color:black;font-size:" + dpToPx(20) + "px;}thh{text-align:left;font-family:verdana;color:black;font-size:" + dpToPx(8) + "px;margin:\"" + dpToPx(10) + "px\";}p{background-color:gray;}p.padding{padding-top:" + dpToPx(10) + "px;padding-right:" + dpToPx(4) + "px;padding-left:" + dpToPx(4) + "px;padding-bottom:" + dpToPx(10) + "px;color:black;font-size:" + dpToPx(16) + "px;font-style:italic;Margin-left:" + dpToPx(2) + "px;Margin-right:" + dpToPx(2) + "px;Margin-top:" + dpToPx(2) + "px;}</style></head><body style=\"margin: 0; padding: 0  width:100%; height: 100%; \"><table>";
		// random query string keeps the WebView from showing stale cached images
		Random generator = new Random();
		// nextInt(7000000) returns 0 to 6999999, so the key runs from 1000000 to 7999999; one key
		// is shared by all images in a single build.
		int n = 7000000;
		n = generator.nextInt(n);
		n += 1000000;
		String cacheDisabler = "?cachekey=" + n;
		for (int i = 0; i < editedFiles.size(); i++) {

			// Page numbers are two digits, so the first header reads "01"; spaces in the path
			// become %20 so the file URL stays one attribute value, and the image is 4 px narrower
			// than the display.
			docHtml += "<tr><th bgcolor=lightgray>" + String.format("%02d", (i + 1)) + "</th></tr>" + "<tr><td><img  border=\"0\" margin:\"0\" padding:\"0\" src=file://" + editedFiles.get(i).file.getPath().replaceAll(" ", "%20") + cacheDisabler + " alt=\"File not available\" width=\"" + (width - 4) + "px\" ></td></tr>";

		}
		docHtml += "</table></body></html>";
		webView.loadDataWithBaseURL("", docHtml, "text/html", "utf-8", "");
		webView.setVisibility(View.VISIBLE);
		pageListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The list shows the document name as the title; a single page shows its 1-based position, so
	 * pager item 0 of 5 reads "1/5".
	 */
	public void updateActionBar() {
		androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setCustomView(null);
		if (detailsLayout.getVisibility() == View.INVISIBLE)
			actionBar.setTitle(Global.globalObj.DOC_FOLDER);
		else {
			actionBar.setTitle("");
			actionBar.setTitle(pager.getCurrentItem() + 1 + "/" + editedFiles.size());
		}
	}

	/**
	 * Configures the shared ImageLoader used for the camera photo and the pager: a 50 MB disk
	 * cache with MD5 file names, and last-in-first-out loading so the most recently requested
	 * image loads first.
	 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024);
		config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
		config.writeDebugLogs();
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Converts by the horizontal dpi over the 160 dpi baseline, so on a screen with an xdpi of
	 * 320, 10 dp gives 20 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Posting defers the selection until the list has handled the data change, so the last row
	 * exists when it is selected.
	 */
	public void scrollToLastPage() {
		pageListView.clearFocus();
		pageListView.post(new Runnable() {
			@Override
			public void run() {
				pageListView.setSelection(thumbnailAdapter.getCount() - 1);
			}
		});
	}

	/**
	 * Pages are counted from allDocs but drawn from editedFiles at the same position.
	 */
	private class PagerImageAdapter extends androidx.viewpager.widget.PagerAdapter {

		private LayoutInflater inflater;

		private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

		PagerImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);

			// Images are not cached on disk and not scaled, RGB_565 halves memory per pixel
			// against ARGB_8888, EXIF orientation is applied, and each image fades in over 300 ms.
			displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true)
					.cacheOnDisk(false)
					.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
					.build();

		}

		@Override
		public int getCount() {
			return allDocs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.docimg);
			final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.spin);

			// The file URI is decoded so escaped characters in the path, such as %20, become plain
			// characters again.
			String thumbnailPath = Uri.decode(Uri.fromFile(editedFiles.get(position).file).toString());
			ImageLoader.getInstance().displayImage(thumbnailPath, imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}
				// When ImageLoader fails, the same Edited file is decoded directly on the UI
				// thread so the page still shows.
				@Override
				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
					String thumbnailPath = editedFiles.get(position).file.getAbsolutePath();
					Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
					imageView.setImageBitmap(bitmap);
					progressBar.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
				}
			});

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * instantiateItem returns the page layout itself as the key, so a view matches only its
		 * own key.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved; reloadEditedPages builds a new adapter and sets the position
		 * itself.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		((MainActivity) getActivity()).setDrawerIndicaterTrue();
	}

	/**
	 * Constructed with the menu title; onPreExecute shows a dialog, buildPdf writes the file in
	 * the background, and finishExport acts on it on the UI thread.
	 */
	public class PdfExportTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog = null;

		File pdfFile = null;

		String pdfPath = null;

		String action = null;

		Exception error = null;

		PdfExportTask(String action) {
			this.action = action;
		}

		/**
		 * Re-reads the Edited folder on the background thread into the fragment-wide editedFiles,
		 * the same list the pager and title read.
		 */
		public void loadEditedPages() {
			Global documentManager = Global.getInstance(context);
			File docfile = new File(Global.APP_FOLDER + "/" + documentManager.DOC_FOLDER + "/Edited/");
			File[] listFinal = docfile.listFiles();
			editedFiles = new ArrayList<PageFile>();

			for (int i = 0; i < listFinal.length; i++) {
				PageFile file = new PageFile(listFinal[i]);
				editedFiles.add(file);
			}
			Collections.sort(editedFiles);
		}

		/**
		 * A failure is kept in error, and finishExport then reports it instead of acting on a
		 * partial or missing file.
		 */
		protected Void buildPdf(Void... params) {
			try {
				loadEditedPages();
				String docName = Global.globalObj.DOC_FOLDER;
				File folder = new File("/mnt/sdcard/SmartScan");
				folder.mkdir();
				pdfFile = new File(folder, docName + ".pdf");
				pdfPath = pdfFile.getAbsolutePath();

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The "pdfpagesize" preference picks the page size; A4 is the default, and any
				// value besides A5, Letter, Legel, Tabloid and Postcard keeps A4.
				String pagesize = settings.getString("pdfpagesize", "A4");
				Document document = new Document(PageSize.A4, 0, 0, 0, 0);
				float maxwidth = PageSize.A4.getWidth();
				float maxheight = PageSize.A4.getHeight();
				if (pagesize.equals("A5")) {
					document = new Document(PageSize.A5, 0, 0, 0, 0);
					maxwidth = PageSize.A5.getWidth();
					maxheight = PageSize.A5.getHeight();
				}
				if (pagesize.equals("Letter")) {
					document = new Document(PageSize.LETTER, 0, 0, 0, 0);
					maxwidth = PageSize.LETTER.getWidth();
					maxheight = PageSize.LETTER.getHeight();
				}
				if (pagesize.equals("Legel")) {
					document = new Document(PageSize.LEGAL, 0, 0, 0, 0);
					maxwidth = PageSize.LEGAL.getWidth();
					maxheight = PageSize.LEGAL.getHeight();
				}
				if (pagesize.equals("Tabloid")) {
					document = new Document(PageSize.TABLOID, 0, 0, 0, 0);
					maxwidth = PageSize.TABLOID.getWidth();
					maxheight = PageSize.TABLOID.getHeight();
				}
				if (pagesize.equals("Postcard")) {
					document = new Document(PageSize.POSTCARD, 0, 0, 0, 0);
					maxwidth = PageSize.POSTCARD.getWidth();
					maxheight = PageSize.POSTCARD.getHeight();
				}
				// The writer has to be attached before open, and close finishes the file; the zero
				// margins let an image fill the whole page.
				PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
				document.open();
				for (int i = 0; i < editedFiles.size(); i++) {
					com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(editedFiles.get(i).file.getAbsolutePath());
					// The image first fits the page width; if that makes it too tall it fits the
					// height instead. On A4 (595x842 points) a 1000x2000 image gives 1190 points
					// high, too tall, so it becomes 421x842.
					float heightOfPic = (maxwidth / image.getWidth()) * image.getHeight();
					float widthOfPic = maxwidth;
					if (heightOfPic > maxheight) {
						widthOfPic = (maxheight / image.getHeight()) * image.getWidth();
						heightOfPic = maxheight;
					}
					image.scaleAbsoluteWidth(widthOfPic);
					image.scaleAbsoluteHeight(heightOfPic);
					image.setAlignment(com.lowagie.text.Image.MIDDLE);
					image.setBorderWidth(8f);
					document.add(image);
				}
				document.close();
			} catch (Exception e1) {
				e1.printStackTrace();
				error = e1;
			}
			return null;
		}

		/**
		 * Runs on the UI thread; the dialog is closed first, and a stored error ends with a toast
		 * before any share or open intent is built.
		 */
		protected void finishExport(Void v) {
			if (progressDialog != null)
				this.progressDialog.dismiss();
			if (error != null) {
				Toast.makeText(context, "failed to create PDF", Toast.LENGTH_LONG).show();
				return;
			}
			// Share and Open both hand over a FileProvider URI with read permission rather than
			// the raw file path.
			if (action.equals("Share PDF")) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("application/pdf");
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				File filePath = new File(pdfPath);
				Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", filePath);
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.putExtra(Intent.EXTRA_STREAM, contentUri);
				startActivity(Intent.createChooser(share, "Share via"));
			} else if (action.equals("Open PDF")) {
				Intent share = new Intent(Intent.ACTION_VIEW);
				File filePath = new File(pdfPath);
				Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", filePath);
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.setDataAndType(contentUri, "application/pdf");
				startActivity(share);
			} else if (action.equals("Save as PDF")) {
				Toast.makeText(context, "saved as " + pdfPath, Toast.LENGTH_LONG).show();
			} else if (action.equals("Email to Myself")) {
				// The placeholder text stored as the default marks an address that was never set,
				// and is detected by its prefix.
				SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
				String emailid = settings.getString("shareemail", "Enter or change your default delivery mailid here");
				if (emailid.startsWith("Enter or change")) {
					final EditText input = new EditText(context);
					input.setGravity(Gravity.TOP);
					input.setLines(1);
					LinearLayout alertLayout = new LinearLayout(context);
					alertLayout.addView(input);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					layoutParams.setMargins(20, 0, 20, 0);
					input.setLayoutParams(layoutParams);
					new AlertDialog.Builder(context).setTitle("Enter default delivery mailid").setView(alertLayout).setPositiveButton(
							"Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String email = input.getText().toString().trim();
									if (!email.equals("")) {
										// An address that fails isValidEmail closes the dialog
										// without saving or sending.
										if (isValidEmail(email)) {
											SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = settings.edit();
											editor.putString("shareemail", email);
											editor.commit();
											Toast.makeText(context, "you can change this emailid in your settings", Toast.LENGTH_LONG).show();
											InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
											if (imm != null)
												try {
													imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
												} catch (Exception e) {
													e.printStackTrace();
												}
											sendEmail(email);
										}
									} else {
										Toast.makeText(context, "empty string not allowed", Toast.LENGTH_LONG).show();
									}
								}
							}).setNegativeButton("Cancel", null).show();
				} else {
					sendEmail(emailid);
				}
			}
			super.onPostExecute(v);
		}

		/**
		 * Accepts dot-separated runs of letters, digits, underscore, plus and hyphen on each side
		 * of the @, with a final label of two to four letters, so a five-letter final label fails.
		 */
		public boolean isValidEmail(String emailid) {
			String EMAIL_REGEX = "^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,4})$";
			Pattern regex = Pattern.compile(EMAIL_REGEX);
			Matcher matcher = regex.matcher(emailid);
			return matcher.matches();
		}

		/**
		 * The recipient and subject are filled in, and the document name is the subject.
		 */
		public void sendEmail(String emailid) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailid});

			intent.putExtra(Intent.EXTRA_SUBJECT, Global.globalObj.DOC_FOLDER);
			intent.putExtra(Intent.EXTRA_TEXT, "");

			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

			// prefer the Gmail app when it is installed
			ResolveInfo best = null;
			// When several activities match, the last one in the query list wins; with none, the
			// intent is left for the system to resolve.
			for (ResolveInfo info : matches)
				if (info.activityInfo.packageName.endsWith(".gm")
						|| info.activityInfo.name.toLowerCase().contains("gmail"))
					best = info;
			if (best != null)
				intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
			// The intent is started only when the PDF exists and can be read, so a missing file
			// sends nothing and shows no message.
			File file = new File(pdfPath);
			if (file.exists() && file.canRead()) {
				Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, "", "Loading...", true);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void v) {
			finishExport(v);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return buildPdf(params);
		}
	}

	/**
	 * Implemented in onCreateView to toggle the action bar; the static actionBarCallback field
	 * exposes it.
	 */
	interface ActionCallback {
		public void onDone();
	}
}
