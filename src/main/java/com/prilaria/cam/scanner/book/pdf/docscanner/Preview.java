/*
 * Shows one scanned document whose pages are JPEG files named with a trailing "_<number>" and kept
 * in the Thumbnail, Edited and Original subfolders of Global.APP_FOLDER/DOC_FOLDER. The fragment
 * lists the thumbnails in a drag-sortable list and the edited pages in a ViewPager, and in read
 * mode it instead shows them all in a WebView built from generated HTML. Tapping a row makes
 * mDetailsLayout visible, and that visibility decides which menu, title and back behaviour apply.
 * Page actions pass their input through the shared Global.globalObj (DOC_FOLDER, pageno, replace,
 * a bitmap) to activities started for a result, and then notifyChange re-reads the folders. PDF
 * export runs in the SharePdf task.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.crashlytics.android.Crashlytics;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.prilaria.cam.scanner.book.pdf.docscanner.ocr.ManageLanguages;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Preview extends Fragment {
	Context mContext = null;
	/**
	 * Thumbnail files sorted by page number and rebuilt by fetchPageToEdit; its size is the count
	 * for both the list adapter and the pager adapter, and selectpos indexes into it.
	 */
	ArrayList<SortedPage> filelist_edit = null;
	/**
	 * Edited files sorted by page number; the pager images, the WebView HTML, the "n/total" title
	 * and the PDF pages are all read from this list.
	 */
	ArrayList<SortedPage> filelist_preview = null;
	MyWebView mWebView = null;
	/**
	 * Index of the page currently shown in the pager or details view; it stays -1 until a row is
	 * tapped or the pager reports a page.
	 */
	int selectpos = -1;
	ViewPager pager;
	/**
	 * MODE holds EDITMODE (0) or READMODE (1); the menu offers the icon for switching to the other
	 * mode.
	 */
	int MODE = 0, EDITMODE = 0, READMODE = 1;
	/**
	 * codes and langs are filled as parallel resource arrays, so index i of each forms one
	 * code/name pair used to build the two maps.
	 */
	String[] codes = null;
	String[] langs = null;
	HashMap<String, String> nameByCode = null;
	HashMap<String, String> codeByName = null;
	/**
	 * Parallel lists of installed OCR languages: dialog item i is named by langnamelist.get(i) and
	 * saved as langcodelist.get(i).
	 */
	public ArrayList<String> langcodelist = null;
	public ArrayList<String> langnamelist = null;
	/**
	 * Created only when Crop is chosen; onActivityResult shows its ad only while it is non-null.
	 */
	AdManage adm = null;

	@Override
	public void onAttach(Context context) {
		// Swaps the drawer indicator for an up arrow while this fragment is attached, and onDetach
		// switches it back; both casts require the host to be a MainActivity.
		super.onAttach(context);
		((MainActivity) getActivity()).setDrawerIndicaterFalse();
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.my_fancy_up_indicator);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		((MainActivity) getActivity()).setDrawerIndicaterTrue();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked.
		setHasOptionsMenu(true);
	}

	/**
	 * Static holder that each onCreateView replaces with a listener that toggles the visibility of
	 * the current activity's action bar.
	 */
	public static webviewcallback singleTapCallback = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// The layout is inflated with no parent, and the inflated view is stored in the container
		// field because later methods look up child views through it.
		container = (ViewGroup) inflater.inflate(R.layout.preview, null);
		this.container = container;
		mContext = container.getContext();
		// createView must run after container and mContext are set, since it finds every view
		// through container.
		createView();
		singleTapCallback = new webviewcallback() {
			@Override
			public void onSingleTap() {
				ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				if (actionbar.isShowing()) {
					actionbar.hide();
				} else {
					actionbar.show();
				}
			}
		};
		return this.container;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem it = null;

		// INVISIBLE details means the document-level list is shown, so whole-document actions are
		// offered; VISIBLE means one page is open and page-level actions are offered. Every
		// visibility change is followed by invalidateOptionsMenu so that this menu is rebuilt.
		if (mDetailsLayout.getVisibility() == View.INVISIBLE) {
			if (MODE == EDITMODE) {
				// onOptionsItemSelected dispatches on these titles as plain strings, so a title
				// and its comparison must change together.
				it = menu.add("viewmode").setIcon(R.drawable.ic_action_view);
				it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				it = menu.add("editmode").setIcon(R.drawable.ic_action_edit);
				it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			SubMenu mSubMenu1 = menu.addSubMenu("shareoptions");
			mSubMenu1.add("Share PDF");
			mSubMenu1.add("Open PDF");
			mSubMenu1.add("Save as PDF");
			mSubMenu1.add("Email to Myself");
			MenuItem subMenu1Item = mSubMenu1.getItem();
			subMenu1Item.setIcon(R.drawable.ic_action_share);
			subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			SubMenu mSubMenu2 = menu.addSubMenu("more");
			mSubMenu2.add("OCR (All Pages)");
			mSubMenu2.add("Rename");
			mSubMenu2.add("Delete");
			mSubMenu2.add("Import from Gallery");

			MenuItem subMenu2Item = mSubMenu2.getItem();
			subMenu2Item.setIcon(R.drawable.ic_action_navigation_more);
			subMenu2Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			SubMenu mSubMenu = menu.addSubMenu("ReEdit");

			mSubMenu.add("Crop");
			mSubMenu.add("Rotate");
			mSubMenu.add("Enhance");
			mSubMenu.add("Add Caption");
			MenuItem subMenuItem = mSubMenu.getItem();
			subMenuItem.setIcon(R.drawable.ic_action_edit);
			subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			it = menu.add("OCR").setIcon(R.drawable.ic_action_ocr_icon);
			it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			SubMenu mSubMenu1 = menu.addSubMenu("more");
			mSubMenu1.add("SharePage");
			mSubMenu1.add("Replace");
			mSubMenu1.add("Revert");

			mSubMenu1.add("DeletePage");
			MenuItem subMenu1Item = mSubMenu1.getItem();
			subMenu1Item.setIcon(R.drawable.ic_action_navigation_more);
			subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up first closes an open page view and restores the add button; only from the list view
		// does it pop this fragment.
		if (item.getItemId() == android.R.id.home) {
			if (mDetailsLayout.getVisibility() == View.VISIBLE) {
				mDetailsLayout.setVisibility(View.INVISIBLE);
				container.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
				getActivity().invalidateOptionsMenu();
				setActionBar();
				return true;
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
				return true;
			}

		}

		// The blocks below are independent ifs keyed on the title, so an item runs every block
		// whose test it passes, including the mode switch that follows.
		final String itemtitle = item.getTitle().toString();
		if (itemtitle.equals("Rename")) {
			final EditText input = new EditText(mContext);
			input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

			input.setGravity(Gravity.TOP);
			input.setLines(1);
			LinearLayout ll = new LinearLayout(mContext);
			ll.addView(input);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(20, 0, 20, 0);
			input.setLayoutParams(layoutParams);

			new AlertDialog.Builder(mContext).setTitle("Rename").setView(ll)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String value = input.getText().toString().trim();
							// A blank or whitespace-only name is rejected. A failed folder rename,
							// as onto another document's name, leaves the document as it was.
							if (!value.equals("")) {
								String newFileName = value;
								// The whole document folder is renamed to a sibling under
								// APP_FOLDER; the new name is used as a folder name as typed.
								File appDirectory = new File(Global.APP_FOLDER + "/"+Global.globalObj.DOC_FOLDER + "/");  
								File newFile = new File(Global.APP_FOLDER + "/" + newFileName + "/");
								boolean renamed = appDirectory.renameTo(newFile);
								Log.e("", "rename" + renamed);
								if (!renamed) {
									Toast.makeText(mContext, "rename failed", Toast.LENGTH_LONG).show();
									return;
								}

								// DOC_FOLDER is updated only after a successful rename so that the
								// refresh and all later paths point at the renamed folder.
								Global.globalObj.DOC_FOLDER = value;
								notifyChange();
								pageada.notifyDataSetChanged();
								ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
								actionBar.setTitle(newFileName.toUpperCase());

							} else {
								Toast.makeText(mContext, "empty string not allowed", Toast.LENGTH_LONG).show();
							}
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
						}
					}).show();

		} // end if rename

		if (itemtitle.equals("Import from Gallery")) {

			Global.globalObj.replace = false;
			Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
			// Picks images from the gallery with a limit extra of 1000; request code 2000 is
			// handled at the end of onActivityResult.
			intent.putExtra("limit", 1000);
			startActivityForResult(intent, 2000);

		}
		// Any title other than "viewmode" takes the else branch, so every other item, share and
		// page actions included, also reloads the edit list and sets MODE to EDITMODE before its
		// own block runs.
		if (itemtitle.equals("viewmode")) {

			loadWebView();
			MODE = READMODE;
			getActivity().invalidateOptionsMenu();

		} else {
			showPagesToEdit();
			MODE = EDITMODE;
			getActivity().invalidateOptionsMenu();
		}

		if (itemtitle.equals("Open PDF") || itemtitle.equals("Share PDF") || itemtitle.equals("Save as PDF")
				|| itemtitle.equals("Email to Myself")) {
			// The PDF is built on a background thread, and the title tells onPostExecute whether
			// to share it, open it, report the path or e-mail it.
			SharePdf sp = new SharePdf(itemtitle);
			sp.execute();
		}

		if (itemtitle.equals("Delete")) {

			AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
			ad.setMessage("Are you sure, want to delete this document?")
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}

					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the document's folder tree and then leaves this fragment.
							File appDirectory = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/");
							deleteDirectory(appDirectory);
							FragmentManager fragmentManager = getFragmentManager();
							fragmentManager.popBackStack();
						}
					}).create().show();

		}

		if (item.getTitle().toString().equals("DeletePage")) {
			// The page number is cut from the file name between the last '_' and the last '.': for
			// "Page_12.jpg", lastus is 4 and lastdot is 7, so substring(5, 7) gives "12" and
			// pageno becomes 12.
			String filename = filelist_edit.get(selectpos).f.getName();
			int lastdot = filename.lastIndexOf('.');
			int lastus = filename.lastIndexOf('_');
			Global.globalObj.pageno = Long.parseLong(filename.substring(lastus + 1, lastdot));
			Global.globalObj.replace = true;

			String thumbnailPath = filelist_edit.get(selectpos).f.getAbsolutePath();
			// The Edited bitmap is put into Global before the files are removed, and the slot is
			// cleared again with setBitmap(null) after the deletes.
			Bitmap b = BitmapFactory.decodeFile(thumbnailPath.replace("Thumbnail", "Edited"));
			Global globalins = Global.getInstance(mContext);
			globalins.setBitmap(b);

			File appDirectory = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/");

			// All three copies of the page are removed, and a copy that does not exist is skipped.
			String pagename = "Edited/" + "Page_" + Global.globalObj.pageno + ".jpg";
			File file = new File(appDirectory, pagename);
			if (file.exists()) {
				Log.e("", "DSC:Editedfiledelete" + file.delete());
			}

			pagename = "Original/" + "Page_" + Global.globalObj.pageno + ".jpg";
			file = new File(appDirectory, pagename);
			if (file.exists()) {
				Log.e("", "DSC:Originalfiledelete" + file.delete());
			}

			pagename = "Thumbnail/" + "Page_" + Global.globalObj.pageno + ".jpg";
			file = new File(appDirectory, pagename);
			if (file.exists()) {
				Log.e("", "DSC:Thumbnailfiledelete" + file.delete());
			}

			Global.globalObj.setBitmap(null);
			// Listing Edited afterwards decides whether the document still has pages; a null or
			// empty listing removes the whole document folder and leaves the fragment.
			File[] doclistfiles = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Edited/")
					.listFiles();
			if (doclistfiles != null && doclistfiles.length > 0) {
				// Stepping back one keeps selectpos inside the shorter list: deleting index 2 of 3
				// leaves selectpos 1, while deleting index 0 keeps 0.
				if (selectpos - 1 >= 0) {
					selectpos--;
				}
				notifyChange();
				ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				actionBar.setTitle(((selectpos + 1)) + "/" + filelist_preview.size());
			} else {

				deleteDirectory(appDirectory);
				getFragmentManager().popBackStack();
			}
		}
		if (item.getTitle().toString().equals("OCR (All Pages)")) {

			Intent in = new Intent(getActivity(), MultiExtractResult.class);
			startActivity(in);
		}
		if (item.getTitle().toString().equals("OCR")) {
			String filename = filelist_edit.get(selectpos).f.getName();
			int lastdot = filename.lastIndexOf('.');
			int lastus = filename.lastIndexOf('_');
			Global.globalObj.pageno = Long.parseLong(filename.substring(lastus + 1, lastdot));
			Global.globalObj.replace = true;
			final String thumbnailPath = filelist_edit.get(selectpos).f.getAbsolutePath();

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Select Language");
			// nameByCode.put(codes[i], langs[i]) requires langs to have at least as many entries
			// as codes.
			codes = this.getResources().getStringArray(R.array.iso6393);
			langs = this.getResources().getStringArray(R.array.languagenames);
			nameByCode = new HashMap<String, String>();
			codeByName = new HashMap<String, String>();
			for (int i = 0; i < codes.length; i++) {
				nameByCode.put(codes[i], langs[i]);
				codeByName.put(langs[i], codes[i]);
			}
			langnamelist = new ArrayList<String>();
			langcodelist = new ArrayList<String>();
			// Only installed models count as languages: "eng.traineddata" yields code "eng", which
			// is kept only if the resources know its name.
			File[] fs = new File(MainActivity.DATA_PATH + "/tessdata").listFiles();
			for (int i = 0; i < fs.length; i++) {
				try {
					if (fs[i].getName().contains(".traineddata")) {
						String code = fs[i].getName().replace(".traineddata", "");
						if (nameByCode.containsKey(code)) {
							langcodelist.add(code);
							langnamelist.add(nameByCode.get(code));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String langnames[] = new String[langnamelist.size()];
			langnamelist.toArray(langnames);
			SharedPreferences sharedpreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
			// The default is "eng"; when the saved code is not installed, indexOf returns -1 and
			// the dialog starts with no item checked.
			String lang = sharedpreferences.getString("lang", "eng");

			builder.setSingleChoiceItems(langnames, langcodelist.indexOf(lang),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							SharedPreferences sharedpreferences = mContext.getSharedPreferences("settings",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedpreferences.edit();
							// The choice is written to the "settings" file as soon as an item is
							// tapped, so the language is saved even when the dialog is then
							// dismissed with Other Lang.
							editor.putString("lang", langcodelist.get(i));
							editor.commit();
						}
					});
			// Set the positive/yes button click listener
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent in = new Intent(getActivity(), ExtractResult.class);
					// OCR runs on the Edited copy, whose path is found by replacing "Thumbnail" in
					// the thumbnail's path.
					in.putExtra("image-path", thumbnailPath.replace("Thumbnail", "Edited"));
					startActivity(in);
				}
			});
			// The negative button opens the language manager
			builder.setNegativeButton("Other Lang", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent langintent = new Intent(getActivity(), ManageLanguages.class);
					startActivity(langintent);
					Toast.makeText(mContext, "please install language you need.", Toast.LENGTH_LONG).show();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		// Shared preparation for page actions: it records the page number and replace flag in
		// Global and loads the page into the shared bitmap for the activity that is started next.
		// Revert loads the Original copy and every other action loads the Edited copy.
		if (itemtitle.equals("Replace") || itemtitle.equals("Crop") || itemtitle.equals("Rotate")
				|| itemtitle.equals("Enhance") || itemtitle.equals("Draw") || itemtitle.equals("Text Highlight")
				|| itemtitle.equals("Add Caption") || itemtitle.equals("SharePage") || itemtitle.equals("Revert")) {
			String filename = filelist_edit.get(selectpos).f.getName();
			int lastdot = filename.lastIndexOf('.');
			int lastus = filename.lastIndexOf('_');
			Global.globalObj.pageno = Long.parseLong(filename.substring(lastus + 1, lastdot));
			Global.globalObj.replace = true;

			String thumbnailPath = filelist_edit.get(selectpos).f.getAbsolutePath();
			Bitmap b;
			if (!itemtitle.equals("Revert"))
				b = BitmapFactory.decodeFile(thumbnailPath.replace("Thumbnail", "Edited"));
			else
				b = BitmapFactory.decodeFile(thumbnailPath.replace("Thumbnail", "Original"));

			Global globalins = Global.getInstance(mContext);
			globalins.setBitmap(b);
			if (item.getTitle().toString().equals("Replace")) {
				Global.globalObj.replace = true;
				Intent cameraintent;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				if (prefs.getString("cameraoption", "cameranew").equals("cameranew")) {
					cameraintent = new Intent(getActivity(), AndroidCamera.class);
				} else {
					cameraintent = new Intent(getActivity(), AndroidCamera.class);
				}
				// The CAMERA_REQUEST result refreshes the lists and scrolls the page list to its
				// last row.
				startActivityForResult(cameraintent, CAMERA_REQUEST);
			}

			if (item.getTitle().toString().equals("Quick Crop")) {
				Global.globalObj.issave = true;
				Intent perspective = new Intent(getActivity(), PerspectiveCrop.class);
				perspective.putExtra("isquickcrop", true);
				startActivityForResult(perspective, EDIT_REQUEST);

			}
			if (item.getTitle().toString().equals("Crop")) {
				Global.globalObj.issave = true;
				Intent perspective = new Intent(getActivity(), PerspectiveCrop.class);
				startActivityForResult(perspective, EDIT_REQUEST);

				// The ad task starts when cropping begins, and the result branch for edit requests
				// calls showPreferredAd on it.
				adm = new AdManage(mContext);
				adm.execute();
				adm.isappactive = true;
			}
			if (item.getTitle().toString().equals("Rotate")) {
				Global.globalObj.issave = true;
				Intent intent = new Intent(getActivity(), Rotate.class);
				startActivityForResult(intent, EDIT_REQUEST);
			}
			if (item.getTitle().toString().equals("Revert")) {
				Intent intent = new Intent(getActivity(), Revert.class);
				startActivityForResult(intent, EDIT_REQUEST);
			}
			if (item.getTitle().toString().equals("Enhance")) {
				Intent intent = new Intent(getActivity(), EffectOnImage.class);
				startActivityForResult(intent, EDIT_REQUEST);
			}
			if (item.getTitle().toString().equals("Draw")) {
				Intent in = new Intent(getActivity(), FingerPaint.class);
				File appDirectory = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/");
				String pagename = "Edited/" + "Page_" + Global.globalObj.pageno + ".jpg";
				File file = new File(appDirectory, pagename);
				in.putExtra("image-path", file.getAbsolutePath());
				in.putExtra("option", "draw");
				startActivityForResult(in, EDIT_REQUEST);
			}
			if (item.getTitle().toString().equals("Text Highlight")) {
				Intent in = new Intent(getActivity(), FingerPaint.class);
				File appDirectory = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/");
				String pagename = "Edited/" + "Page_" + Global.globalObj.pageno + ".jpg";
				File file = new File(appDirectory, pagename);
				in.putExtra("image-path", file.getAbsolutePath());
				in.putExtra("option", "highlight");
				startActivityForResult(in, EDIT_REQUEST);
			}

			if (item.getTitle().toString().equals("Add Caption")) {
				Intent in = new Intent(getActivity(), AddCaption.class);
				File appDirectory = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/");
				String pagename = "Edited/" + "Page_" + Global.globalObj.pageno + ".jpg";
				File file = new File(appDirectory, pagename);
				in.putExtra("image-path", file.getAbsolutePath());
				// Started through the host activity, so the result is delivered to the activity's
				// onActivityResult and is not routed to this fragment's request-code branches.
				getActivity().startActivityForResult(in, EDIT_REQUEST);
			}

			if (item.getTitle().toString().equals("SharePage")) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/png");
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				File appDirectory = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/");
				String pagename = "Edited/" + "Page_" + Global.globalObj.pageno + ".jpg";
				File file = new File(appDirectory, pagename);

				Uri uri = Uri.parse("file://" + file.getAbsolutePath());
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				// The chooser that is started comes from getNativeShareIntent, which shares the
				// Edited page through a FileProvider content URI.
				startActivity(getNativeShareIntent(mContext, file));
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a chooser with one explicit ACTION_SEND entry for each activity that accepts
	 * image/jpeg, plus a "Save to gallery" entry. The first entry is removed from the list to
	 * become the chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS, so when no app
	 * matches, the gallery entry alone becomes the main intent.
	 */
	public Intent getNativeShareIntent(Context context, File file) {
		PackageManager pm = context.getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// FileProvider.getUriForFile throws IllegalArgumentException unless this authority names a
		// configured provider whose paths cover the file.
		Uri contentUri = FileProvider.getUriForFile(context, "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", file);
		sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
		sendIntent.setType("image/jpeg");
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
			intent.setPackage(packageName);
			intent.setAction(Intent.ACTION_SEND);
			// Each explicit intent carries its own read grant, because the content URI is passed
			// to each one separately.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, contentUri);
			intent.setType("image/jpeg");
			intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.getIconResource()));
		}
		intentList.add(getSaveToGalleryIntent(context, file));
		Intent openInChooser = Intent.createChooser(intentList.remove(0), "Share");
		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		return openInChooser;
	}

	/**
	 * Opens this app's SaveToGalleryActivity with the absolute path in the "fileuri" extra;
	 * labelling it with the app's own package lets the chooser load the icon from this app's
	 * resources.
	 */
	private LabeledIntent getSaveToGalleryIntent(Context context, File imgfile) {
		Intent intent = new Intent(context, SaveToGalleryActivity.class);
		intent.putExtra("fileuri", imgfile.getAbsolutePath());

		return new LabeledIntent(intent, "com.prilaria.cam.scanner.book.pdf.docscanner", "Save to gallery",
				R.drawable.ic_action_saveto_gallery);
	}

	/**
	 * Deletes depth-first and reports only whether the top folder itself was deleted; failures on
	 * children are ignored, and a missing path returns false from path.delete().
	 */
	public boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (path.delete());
	}

	ViewGroup container = null;

	DragSortListView pagelist = null;
	PageAdaptor pageada = null;
	ImageAdapter pageradaptor = null;
	/**
	 * Its visibility is the switch between list view and single-page view, read by the menu, the
	 * Up and Back handling and setActionBar.
	 */
	View mDetailsLayout = null;

	/**
	 * Views are looked up before showPagesToEdit uses pagelist and mWebView. initImageLoader runs
	 * before the pager adapter displays any image, and mDetailsLayout is only read later, when a
	 * row is clicked.
	 */
	public void createView() {
		mWebView = (MyWebView) container.findViewById(R.id.WebView);
		pagelist = (DragSortListView) container.findViewById(R.id.page_list_edit);
		showPagesToEdit();

		pager = (ViewPager) container.findViewById(R.id.pager);
		initImageLoader(getActivity());
		pageradaptor = new ImageAdapter(getActivity());
		pager.setAdapter(pageradaptor);
		pager.setCurrentItem(0);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.e("", "onscrolled" + position);
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps selectpos and the "n/total" title in step with the page the pager shows.
				selectpos = position;
				ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				actionBar.setTitle(((position + 1)) + "/" + filelist_preview.size());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		pagelist.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(final int from, final int to) {

				// A drop onto the same row changes nothing.
				if (from != to) {

					new AsyncTask<Void, Void, Void>() {
						ProgressDialog dialog = null;

						@Override
						protected void onPreExecute() {

							// Move the page step by step by swapping neighbours
							if (from < to) {
								// The page is moved by a series of neighbour swaps: a drop from 1
								// to 3 calls exchangePages on the names at 1 and 2 and then on
								// those at 2 and 3. filelist_edit is not re-read between calls, so
								// each call uses the names as they were listed before the drop.
								for (int tempfrom = from; (tempfrom + 1) <= to; tempfrom++) {
									Global.globalObj.exchangePages(filelist_edit.get(tempfrom).f.getName(),
											filelist_edit.get(tempfrom + 1).f.getName());
								}
							} else if (from > to) {
								for (int tempfrom = from; (tempfrom - 1) >= to; tempfrom--) {
									Global.globalObj.exchangePages(filelist_edit.get(tempfrom).f.getName(),
											filelist_edit.get(tempfrom - 1).f.getName());
								}
							}
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// After the swaps both lists are read again from disk, so the new
							// order comes from the file names.
							notifyChange();
							pageada.notifyDataSetChanged();
							super.onPostExecute(result);
						}
					}.execute();

				}
			}
		});

		container.findViewById(R.id.fabBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Cleared here, unlike in the Replace action which sets it, before a new page is
				// captured; the CAMERA_REQUEST result then scrolls to the last row.
				Global.globalObj.replace = false;
				Crashlytics.log("Device Name preview:" + Global.getDeviceName());
				PreferenceManager.getDefaultSharedPreferences(getActivity());
				Intent cameraintent;
				cameraintent = new Intent(getActivity(), AndroidCamera.class);

				startActivityForResult(cameraintent, CAMERA_REQUEST);

			}
		});

		mDetailsLayout = container.findViewById(R.id.details_layout);

	}

	/**
	 * The selection is posted so that it runs after the list has laid out the refreshed adapter
	 * and getCount covers the new last row.
	 */
	public void moveToBottom() {
		pagelist.clearFocus();
		pagelist.post(new Runnable() {
			@Override
			public void run() {
				pagelist.setSelection(pageada.getCount() - 1);
			}
		});
	}

	/**
	 * Re-reads both folders and rebuilds the pager with a new adapter so that every page is
	 * instantiated from the new list, then restores selectpos. ViewPager clamps -1 to 0. When
	 * Edited cannot be listed, only filelist_edit is refreshed.
	 */
	public void notifyChange() {
		fetchPageToEdit();

		File[] files = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Edited/").listFiles();
		filelist_preview = new ArrayList<SortedPage>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				SortedPage sf = new SortedPage(files[i]);
				filelist_preview.add(sf);
			}
			Collections.sort(filelist_preview);

			pageada.notifyDataSetChanged();

			pageradaptor = new ImageAdapter(getActivity());
			pager.setAdapter(pageradaptor);
			pager.setCurrentItem(selectpos);

			// A refresh always returns to the thumbnail list and hides the read-mode WebView.
			mWebView.setVisibility(View.INVISIBLE);
			pagelist.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Same scan as notifyChange, but it creates the list adapter and row click handler; a row
	 * click opens that page in the pager, hides the add button and switches the menu and title to
	 * page mode.
	 */
	public void showPagesToEdit() {
		fetchPageToEdit();

		File[] files = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Edited/").listFiles();
		filelist_preview = new ArrayList<SortedPage>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				SortedPage sf = new SortedPage(files[i]);
				filelist_preview.add(sf);
			}
			Collections.sort(filelist_preview);

			pageada = new PageAdaptor(mContext);
			pagelist.setAdapter(pageada);

			pagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					selectpos = position;
					pager.setCurrentItem(selectpos, false);
					container.findViewById(R.id.fabBtn).setVisibility(View.INVISIBLE);
					mDetailsLayout.setVisibility(View.VISIBLE);
					getActivity().invalidateOptionsMenu();
					setActionBar();

				}
			});

			mWebView.setVisibility(View.INVISIBLE);
			pagelist.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * A Thumbnail folder that cannot be listed, as when it is missing, is treated as a finished
	 * document: the whole folder is deleted and the fragment is popped.
	 */
	public void fetchPageToEdit() {
		Global globalins = Global.getInstance(mContext);
		File docfile = new File(Global.APP_FOLDER + "/" + globalins.DOC_FOLDER + "/Thumbnail/");
		Log.e("", "docfile docfile.getAbsolutePath()" + docfile.getAbsolutePath());
		File[] files = docfile.listFiles();
		filelist_edit = new ArrayList<SortedPage>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				SortedPage sf = new SortedPage(files[i]);
				filelist_edit.add(sf);
			}
			Collections.sort(filelist_edit);
		} else {
			File appDirectory = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/");
			deleteDirectory(appDirectory);
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.popBackStack();
		}

	}

	public void loadWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setUseWideViewPort(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		Global globalins = Global.getInstance(mContext);
		File files[] = new File(Global.APP_FOLDER + "/" + globalins.DOC_FOLDER + "/Edited/").listFiles();
		filelist_preview = new ArrayList<SortedPage>();
		for (int i = 0; i < files.length; i++) {
			SortedPage sf = new SortedPage(files[i]);
			filelist_preview.add(sf);
		}
		Collections.sort(filelist_preview);

		int displayWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		// All sizes in the CSS pass through dpToPx, so borders, padding and fonts scale with the
		// screen's horizontal dpi.
		String html = "<html><head><style type='text/css'><style>table,th,td{border:" + dpToPx(1)
				+ "px solid black;border-collapse:collapse;}th,td{hspace=\"2\"}th{text-align:left;padding-top:"
				+ dpToPx(10) + "px;padding-right:" + dpToPx(10) + "px;padding-left:" + dpToPx(10) + "px;padding-bottom:"
				+ dpToPx(9) + "px;Margin-left:" + dpToPx(2) + "px;Margin-right:" + dpToPx(2) + "px;Margin-top:"
				+ dpToPx(2) + "px;font-family:verdana;color:black;font-size:" + dpToPx(20) + "px;}"
				+ "thh{text-align:left;font-family:verdana;color:black;font-size:" + dpToPx(8) + "px;margin:\""
				+ dpToPx(10) + "px\";}p{background-color:gray;}" + "p.padding{padding-top:" + dpToPx(10)
				+ "px;padding-right:" + dpToPx(4) + "px;padding-left:" + dpToPx(4) + "px;padding-bottom:" + dpToPx(10)
				+ "px;color:black;font-size:" + dpToPx(16) + "px;font-style:italic;Margin-left:" + dpToPx(2)
				+ "px;Margin-right:" + dpToPx(2) + "px;Margin-top:" + dpToPx(2)
				+ "px;}</style></head>"
				+ "<body style=\"margin: 0; padding: 0  width:100%; height: 100%; \"><table>";
		// Random query string keeps the WebView from showing cached page images
		Random random = new Random();
		// nextInt(7000000) yields 0 to 6999999, so the key always falls between 1000000 and
		// 7999999.
		int randInt = random.nextInt(7000000) + 1000000;
		String query = "?cachekey=" + randInt;
		for (int i = 0; i < filelist_preview.size(); i++) {
			// Each page gets a header with a two-digit number (page 3 shows "03") and an image
			// displayWidth - 4 px wide. Spaces become %20 because the src value is unquoted and a
			// raw space would end it.
			html += "<tr><th bgcolor=lightgray>"+ String.format("%02d", (i + 1)) + "</th></tr><tr><td><img  border=\"0\" margin:\"0\" padding:\"0\" src=file://"
					+ filelist_preview.get(i).f.getPath().replaceAll(" ", "%20") + query
					+ " alt=\"File not available\" width=\"" + (displayWidth - 4) + "px\" ></td></tr>";
		}
		html += "</table></body></html>";
		mWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		mWebView.setVisibility(View.VISIBLE);
		pagelist.setVisibility(View.INVISIBLE);
	}

	/**
	 * Converts using the physical horizontal dpi rather than the density bucket: with xdpi 320, 10
	 * dp gives round(10 × 320 / 160) = 20 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	@Override
	public void onResume() {
		Log.e("", "onresume of fragment called");
		// Lists are reloaded every time the fragment resumes, which picks up changes made by
		// activities that return without a result reaching this fragment.
		notifyChange();
		setActionBar();

		ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// The action bar is shown again because a single tap on the page view may have hidden it.
		if (!actionbar.isShowing()) {
			actionbar.show();
		}

		// The root view must be focusable and focused, or the key listener does not receive the
		// Back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On key-up, Back closes an open page view and consumes the event; returning false
				// in every other case leaves normal Back handling to the activity.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					if (mDetailsLayout.getVisibility() == View.VISIBLE) {
						mDetailsLayout.setVisibility(View.INVISIBLE);
						container.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
						getActivity().invalidateOptionsMenu();
						setActionBar();
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});

		super.onResume();
	}

	/**
	 * Request codes for activities started from here; GO_BACK is compared against resultCode, and
	 * the gallery import uses the literal 2000.
	 */
	final int CAMERA_REQUEST = 1;
	final int PERSPECTIVE_REQUEST = 3;
	final int ROTATE_REQUEST = 4;
	final int EFFECT_REQUEST = 5;
	final int EDIT_REQUEST = 6;
	final int GO_BACK = 9;

	/**
	 * PERSPECTIVE, ROTATE and EFFECT form a chain: a successful step opens the next one, while
	 * GO_BACK or cancel steps back one stage (cancelling rotate re-crops from the Original copy,
	 * cancelling the effect returns to rotate). Only a successful effect step refreshes the lists.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("", "on activity result of fragment preview called");

		if (requestCode == PERSPECTIVE_REQUEST) {
			if (resultCode == GO_BACK) {
				return;
			}
			if (resultCode == getActivity().RESULT_CANCELED) {
				return;
			}

			Intent intent = new Intent(mContext, Rotate.class);
			startActivityForResult(intent, ROTATE_REQUEST);
		} else if (requestCode == ROTATE_REQUEST) {
			if (resultCode == GO_BACK || resultCode == getActivity().RESULT_CANCELED) {
				// Re-derives pageno from the selected thumbnail, so selectpos must still index a
				// valid page when this chain runs.
				String filename = filelist_edit.get(selectpos).f.getName();
				int lastdot = filename.lastIndexOf('.');
				int lastus = filename.lastIndexOf('_');
				Global.globalObj.pageno = Long.parseLong(filename.substring(lastus + 1, lastdot));
				Global.globalObj.replace = true;
				Bitmap b = BitmapFactory.decodeFile(
						filelist_edit.get(selectpos).f.getAbsolutePath().replace("Thumbnail", "Original"));
				Global globalins = Global.getInstance(mContext);
				globalins.setBitmap(b);
				Intent perspective = new Intent(mContext, PerspectiveCrop.class);
				startActivityForResult(perspective, PERSPECTIVE_REQUEST);
			} else {
				Intent intent = new Intent(mContext, EffectOnImage.class);
				startActivityForResult(intent, EFFECT_REQUEST);
			}

		} else if (requestCode == EFFECT_REQUEST) {

			if (resultCode == GO_BACK || resultCode == getActivity().RESULT_CANCELED) {
				Intent intent = new Intent(mContext, Rotate.class);
				startActivityForResult(intent, ROTATE_REQUEST);
			} else {
				notifyChange();
			}
		} else if (requestCode == CAMERA_REQUEST || requestCode == EFFECT_REQUEST || requestCode == EDIT_REQUEST) {

			if (adm != null) {
				adm.showPreferredAd();
			}

			// Camera and edit results refresh both lists, and only a camera result scrolls to the
			// newly added last row.
			notifyChange();
			if (requestCode == CAMERA_REQUEST) {
				moveToBottom();
			}

		}

		// Checked separately from the chain above; only RESULT_OK with data imports images.
		if (requestCode == 2000) {

			if (resultCode == getActivity().RESULT_OK && data != null) {
				final ArrayList<Image> images = data.getParcelableArrayListExtra("images");

				new AsyncTask<Void, Void, Void>() {
					ProgressDialog pd = null;
					int uploadingno = 0;

					@Override
					protected void onPreExecute() {
						pd = new ProgressDialog(mContext);
						pd.setTitle("Saving");
						pd.setMessage("Please Wait....");
						pd.setCanceledOnTouchOutside(false);
						pd.setCancelable(false);
						pd.show();
						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... voids) {

						// Images are saved one at a time through the single shared Global bitmap,
						// first as Original and then as Edited.
						for (int i = 0; i < images.size(); i++) {
							// The counter drives the progress text, so the third of five images
							// shows "(3/5)".
							uploadingno = i + 1;
							publishProgress();
							Bitmap b = BitmapFactory.decodeFile(images.get(i).path);
							// An image that does not decode adds no page.
							if (b == null) {
								continue;
							}
							b = resizeImage(b);

							Global.getInstance(getActivity()).setBitmap(b);
							Global.globalObj.savePageMain("Original");
							Global.globalObj.savePageMain("Edited");
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {

						// Refreshing before the dismiss makes the imported pages appear as the
						// dialog closes; the try guards the dismiss.
						notifyChange();
						try {
							if (pd != null) {
								pd.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						super.onPostExecute(aVoid);
					}

					@Override
					protected void onProgressUpdate(Void... values) {
						pd.setMessage("Please Wait....(" + uploadingno + "/" + images.size() + ")");
						super.onProgressUpdate(values);
					}
				}.execute();

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A portrait 3000×4000 image becomes 1920×2560, and a landscape 4000×3000 becomes 2560×1920.
	 * Square images take the else branch and become 1920×1920, and smaller images are scaled up,
	 * so 1000×1500 becomes 1920×2880.
	 */
	private Bitmap resizeImage(Bitmap bitmap) {

		Bitmap rebitmap = null;

		// Scale so that the shorter side becomes 1920 px, keeping the aspect ratio
		if (bitmap.getWidth() < bitmap.getHeight()) {
			int width = 1920;
			int height = (int) (((double) width / (double) bitmap.getWidth()) * (double) bitmap.getHeight());

			rebitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		} else {
			int height = 1920;
			int width = (int) (((double) height / (double) bitmap.getHeight()) * (double) bitmap.getWidth());

			rebitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}

		return rebitmap;
	}

	/**
	 * Orders page files by the number after the last '_' rather than by name, so "Page_10" sorts
	 * after "Page_9". A name without a number between the last '_' and the last '.' throws
	 * NumberFormatException from the constructor.
	 */
	class SortedPage implements Comparable {
		public File f;
		public boolean isExpanded = false;
		public long pageNumber;

		public SortedPage(File file) {
			f = file;
			String filename = f.getName();
			int lastdot = filename.lastIndexOf('.');
			int lastus = filename.lastIndexOf('_');
			pageNumber = Long.parseLong(filename.substring(lastus + 1, lastdot));
		}

		@Override
		public int compareTo(Object o) {
			long otherPageNumber = ((SortedPage) o).pageNumber;
			// Explicit comparisons avoid the int overflow that subtracting two longs and casting
			// the difference could cause.
			return pageNumber < otherPageNumber ? -1 : pageNumber == otherPageNumber ? 0 : 1;
		}
	}

	/**
	 * Backs the drag-sort list from filelist_edit; getItem and getItemId are not used by the code
	 * here, and row numbers are simply position + 1.
	 */
	class PageAdaptor extends BaseAdapter {

		LayoutInflater minflater = null;
		Context context = null;

		PageAdaptor(Context mcontext) {
			minflater = LayoutInflater.from(mcontext);
			context = mcontext;
		}

		@Override
		public int getCount() {
			return filelist_edit.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses row views and their ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if (convertView == null) {
				convertView = minflater.inflate(R.layout.pagerow, null);
				holder = new ViewHolder();

				holder.pageno = (TextView) convertView.findViewById(R.id.pageno);
				holder.pageimg = (ImageView) convertView.findViewById(R.id.docimg);
				holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.pageno.setText("" + (position + 1));

			// Each bind decodes the full thumbnail file on the UI thread.
			holder.pageimg.setImageBitmap(BitmapFactory.decodeFile(filelist_edit.get(position).f.getPath()));
			return convertView;
		}
	}

	class ViewHolder {
		TextView pageno;
		ImageView pageimg;
		ImageView dragHandle;
	}

	/**
	 * Builds DOC_FOLDER.pdf in a "SmartScan" folder on external storage, then acts on sharetype. A
	 * failure during the build is stored in error, and pdffilepath is what the share, open and
	 * e-mail steps use.
	 */
	public class SharePdf extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = null;
		Exception error = null;
		File pdfF = null;
		String pdffilepath = null;
		String sharetype = null;

		SharePdf(String shareoptions) {
			sharetype = shareoptions;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(mContext, "", "Loading...", true);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A failure while building the PDF is kept for onPostExecute, which then tells the
			// user instead of running the share action.
			try {
				setfilelistpreview();
				String filename = Global.globalObj.DOC_FOLDER;
				File file = new File(Environment.getExternalStorageDirectory(), "SmartScan");
				file.mkdir();
				pdfF = new File(file, filename + ".pdf");

				String path = pdfF.getAbsolutePath();
				pdffilepath = path;

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// Only the exact strings tested below change the page size; any other stored value
				// keeps A4.
				String pdfpagesize = prefs.getString("pdfpagesize", "A4");

				// Zero margins on every side let the scaled image fill the page edge to edge.
				Document document = new Document(PageSize.A4, 0, 0, 0, 0);
				float pdfpagewidth = PageSize.A4.getWidth();
				float pdfpageheight = PageSize.A4.getHeight();

				if (pdfpagesize.equals("A5")) {
					document = new Document(PageSize.A5, 0, 0, 0, 0);
					pdfpagewidth = PageSize.A5.getWidth();
					pdfpageheight = PageSize.A5.getHeight();
				}
				if (pdfpagesize.equals("Letter")) {
					document = new Document(PageSize.LETTER, 0, 0, 0, 0);
					pdfpagewidth = PageSize.LETTER.getWidth();
					pdfpageheight = PageSize.LETTER.getHeight();
				}
				if (pdfpagesize.equals("Legel")) {
					document = new Document(PageSize.LEGAL, 0, 0, 0, 0);
					pdfpagewidth = PageSize.LEGAL.getWidth();
					pdfpageheight = PageSize.LEGAL.getHeight();
				}
				if (pdfpagesize.equals("Tabloid")) {
					document = new Document(PageSize.TABLOID, 0, 0, 0, 0);
					pdfpagewidth = PageSize.TABLOID.getWidth();
					pdfpageheight = PageSize.TABLOID.getHeight();
				}
				if (pdfpagesize.equals("Postcard")) {
					document = new Document(PageSize.POSTCARD, 0, 0, 0, 0);
					pdfpagewidth = PageSize.POSTCARD.getWidth();
					pdfpageheight = PageSize.POSTCARD.getHeight();
				}

				// FileOutputStream truncates an existing file, so exporting the same document
				// again replaces its earlier PDF.
				PdfWriter.getInstance(document, new FileOutputStream(path));
				document.open();
				for (int i = 0; i < filelist_preview.size(); i++) {
					com.lowagie.text.Image image = com.lowagie.text.Image
							.getInstance(filelist_preview.get(i).f.getAbsolutePath());
					// Fit the image to the page width, or to the page height if it is too tall
					float widthreq = pdfpagewidth;
					// On A4 (595×842 pt), a 1920×2560 image gets 595 × 2560 / 1920 ≈ 793 pt of
					// height, which fits. A 1920×3000 image would need about 930 pt, so it is
					// limited to 842 pt high and about 539 pt wide.
					float heightreq = pdfpagewidth / image.getWidth() * image.getHeight();
					if (heightreq > pdfpageheight) {
						heightreq = pdfpageheight;
						widthreq = pdfpageheight / image.getHeight() * image.getWidth();
					}
					image.scaleAbsoluteWidth(widthreq);
					image.scaleAbsoluteHeight(heightreq);
					image.setAlignment(com.lowagie.text.Image.ALIGN_CENTER);
					image.setBorderWidth(8f);

					document.add(image);
					// Each image is followed by a page break, giving one image per PDF page.
					document.newPage();
				}

				document.close();
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null)
				dialog.dismiss();
			if (error != null) {
				Toast.makeText(mContext, "failed to create PDF", Toast.LENGTH_LONG).show();
				return;
			}
			if (sharetype.equals("Share PDF")) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("application/pdf");
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				Uri uri = FileProvider.getUriForFile(mContext, "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", new File(pdffilepath));
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(shareIntent, "Share via"));
			} else if (sharetype.equals("Open PDF")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				File file = new File(pdffilepath);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", file), "application/pdf");
				startActivity(intent);
			} else if (sharetype.equals("Save as PDF")) {
				Toast.makeText(mContext, "saved as " + pdffilepath, Toast.LENGTH_LONG).show();
			} else if (sharetype.equals("Email to Myself")) {
				// The address is kept in the "Settings" file, a different file from the lower-case
				// "settings" that holds the OCR language.
				String mailid = mContext.getSharedPreferences("Settings", mContext.MODE_PRIVATE).getString("shareemail",
						"Enter or change your default delivery mailid here");
				// The placeholder default means no address has been saved yet, so the user is
				// asked for one first.
				if (mailid.startsWith("Enter or change")) {
					final EditText input = new EditText(mContext);

					input.setGravity(Gravity.TOP);
					input.setLines(1);
					LinearLayout ll = new LinearLayout(mContext);
					ll.addView(input);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					layoutParams.setMargins(20, 0, 20, 0);
					input.setLayoutParams(layoutParams);

					new AlertDialog.Builder(mContext).setTitle("Enter default delivery mailid").setView(ll)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									String value = input.getText().toString().trim();
									if (!value.equals("")) {
										// A non-empty address that fails validation closes the
										// dialog without saving or sending.
										if (ValidateEmail(value)) {
											SharedPreferences mSettings = mContext.getSharedPreferences("Settings",
													mContext.MODE_PRIVATE);
											SharedPreferences.Editor editor = mSettings.edit();
											editor.putString("shareemail", value);
											editor.commit();
											Toast.makeText(mContext, "you can change this emailid in your settings",
													Toast.LENGTH_LONG).show();

											InputMethodManager m = (InputMethodManager) getActivity()
													.getSystemService(Context.INPUT_METHOD_SERVICE);
											if (m != null) {
												try {
													m.hideSoftInputFromWindow(
															getActivity().getCurrentFocus().getWindowToken(),
															InputMethodManager.HIDE_NOT_ALWAYS);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											Emailtomyself(value);
										}

									} else {
										Toast.makeText(mContext, "empty string not allowed", Toast.LENGTH_LONG).show();
									}
								}
							}).setNegativeButton("Cancel", null).show();
				} else {
					Emailtomyself(mailid);
				}
			}
			super.onPostExecute(result);
		}

		public boolean ValidateEmail(String email) {
			String EMAIL_PATTERN = "^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,4})$";
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(email);
			return matcher.matches();
		}

		/**
		 * Sends the PDF as an attachment to the given address; the last matching mail app in the
		 * loop is chosen. If the PDF file is missing or unreadable, no intent is started.
		 */
		public void Emailtomyself(String email) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, Global.globalObj.DOC_FOLDER);
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
			// Prefer the Gmail app when it is installed
			ResolveInfo best = null;
			for (final ResolveInfo info : matches)
				if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
					best = info;
			if (best != null)
				emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

			File file = new File(pdffilepath);
			if (file.exists() && file.canRead()) {
				Uri uri = FileProvider.getUriForFile(mContext, "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", file);
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(emailIntent);
			}
		}

		/**
		 * Re-reads Edited on the background thread so the PDF reflects the pages on disk,
		 * replacing the field that the pager and title also read.
		 */
		public void setfilelistpreview() {
			Global globalins = Global.getInstance(mContext);
			File files[] = new File(Global.APP_FOLDER + "/" + globalins.DOC_FOLDER + "/Edited/").listFiles();
			filelist_preview = new ArrayList<SortedPage>();
			for (int i = 0; i < files.length; i++) {
				SortedPage sf = new SortedPage(files[i]);
				filelist_preview.add(sf);
			}
			Collections.sort(filelist_preview);

		}
	}

	/**
	 * Supplies the pager pages and loads each Edited image through the ImageLoader singleton. The
	 * count comes from filelist_edit but images come from filelist_preview, so Edited must hold at
	 * least as many pages as Thumbnail.
	 */
	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private DisplayImageOptions options;

		ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// No disk cache, no scaling and RGB_565, which uses 2 bytes per pixel instead of 4;
			// EXIF orientation is applied, and images fade in over 300 ms.
			options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(false)
					.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return filelist_edit.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.docimg);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.spin);
			ImageLoader.getInstance().displayImage(Uri.fromFile(filelist_preview.get(position).f).toString(),
					imageView, options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// Fall back to decoding the file directly
							imageView.setImageBitmap(
									BitmapFactory.decodeFile(filelist_preview.get(position).f.getAbsolutePath()));
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page view belongs to the object returned by instantiateItem, which is that same
			// view.
			return view.equals(object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no pager state across recreation; notifyChange sets the current
			// item again.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	/**
	 * In list view the title is the document name; in page view it is "current/total", so pager
	 * item 2 of 5 pages shows "3/5".
	 */
	public void setActionBar() {
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setCustomView(null);
		if (mDetailsLayout.getVisibility() == View.INVISIBLE) {
			actionBar.setTitle(Global.globalObj.DOC_FOLDER);
		} else {
			actionBar.setTitle("");
			actionBar.setTitle((pager.getCurrentItem() + 1) + "/" + filelist_preview.size());
		}
	}

	/**
	 * Configures the shared ImageLoader singleton: low thread priority (NORM_PRIORITY - 2 is 3),
	 * one cached size per image, a 50 MiB (52428800 byte) disk cache with MD5 file names, and LIFO
	 * order so the most recently requested pages load first.
	 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024);
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Implemented in onCreateView and stored in the static singleTapCallback.
	 */
	interface webviewcallback {
		void onSingleTap();
	}
}
