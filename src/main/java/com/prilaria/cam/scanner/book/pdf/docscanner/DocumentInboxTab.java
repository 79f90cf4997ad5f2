/*
 * Lists each document folder under Global.APP_FOLDER, newest first, with a page count and
 * thumbnail per row, and an optional case-insensitive name filter driven by the action-bar search.
 * loadDocListActual rescans the folder, rebuilds the shared Global.globalObj.documentsnames and
 * refills the list the adapter draws from. Tapping a row stores its name in Global's DOC_FOLDER
 * and shows PreviewTab in content_frame2. The add button and the multi-image share intent both
 * pick the first unused NewDocNN name from documentsnames before pages are saved through Global,
 * so a list load must have run first. Two static-style bitmap helpers for rounded corners and drop
 * shadows sit alongside.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class DocumentInboxTab extends Fragment {


	/**
	 * Root of the inflated tab layout; it is searched for the list, the add button and the
	 * empty-state view, and its context becomes mContext.
	 */
	ViewGroup container=null;
	Context mContext=null;

	/**
	 * The same list object is handed to the adapter in createView, so clearing and refilling it
	 * here is what the adapter shows after notifyDataSetChanged.
	 */
	ArrayList<DocumentBox> doclist=null;
	DocumentAdaptor docAdaptor=null;

	ListView doclistview=null;
	final int CAMERA_REQUEST=1;

	ArrayList<DocumentBox> searchresultfiles=null;
	ArrayList<DocumentBox> allfiles=null;
	String searchstr=null;
	/**
	 * When false, onCreateOptionsMenu adds no search menu; hideSearch and showSearch flip it and
	 * force the menu to be rebuilt.
	 */
	boolean showsearch=true;

	/**
	 * hh with a gives a 12-hour clock plus an AM/PM marker; month names follow the default locale.
	 */
	SimpleDateFormat dfDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		// Inflated with no parent, so the root's layout parameters from the XML are not applied;
		// createView needs this field set before it runs.
		this.container = (ViewGroup) inflater.inflate(R.layout.doc_box_tab, null);
		this.mContext = this.container.getContext();
		createView();
		return this.container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);


		Intent receivedIntent = getActivity().getIntent();
		String receivedAction = receivedIntent.getAction();
		String type = receivedIntent.getType();
		// a recreated screen keeps what it imported the first time
		if (savedInstanceState == null && receivedAction != null) {
			if (receivedAction.equals(Intent.ACTION_SEND_MULTIPLE)
					&& type != null) {

				if (type.startsWith("image/")) {
					final ArrayList<Uri> imageUris = receivedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

					if (imageUris != null) {

						// mContext is only set in onCreateView, which runs after onCreate, so the
						// import is posted four seconds later, by which time the view, adapter and
						// documentsnames exist.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								new AsyncTask<Void, Void, Void>() {
									ProgressDialog pd=null;

									int uploadingno=0;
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
									protected Void doInBackground(Void... params) {


										// Finds the first NewDoc name not in documentsnames: with
										// NewDoc00 and NewDoc01 taken, the checks go NewDoc00,
										// NewDoc00, NewDoc01, then NewDoc02 is free and kept; past
										// 99 the number grows to three digits.
										int i=0;
										String doccname = "NewDoc00";
										while ((Global.globalObj.documentsnames.contains(doccname))) {

											doccname="NewDoc" + String.format("%02d", i);
											++i;
										}
										// All shared images go into this one new document; these
										// Global fields are set before any page is saved.
										Global.globalObj.DOC_FOLDER = doccname;
										Global.globalObj.replace=false;

										for(i=0;i<imageUris.size();++i){
											// 1-based counter read by onProgressUpdate, so the
											// third of five images shows "(3/5)"; images that
											// later fail to decode are still counted.
											uploadingno=i+1;
											publishProgress();
											Bitmap bitmap=null;

											try {
												InputStream inp = mContext.getContentResolver().openInputStream(imageUris.get(i));
												try {
													bitmap = BitmapFactory.decodeStream(inp);
												} catch (OutOfMemoryError e) {
													try {

														BitmapFactory.Options opt = new BitmapFactory.Options();
														// Retries at half width and height, a quarter of the
														// pixels, from the start of a new stream.
														opt.inSampleSize = 2;
														inp.close();
														inp = mContext.getContentResolver().openInputStream(imageUris.get(i));
														bitmap = BitmapFactory.decodeStream(inp, null, opt);
													} catch (Exception e1) {
														e1.printStackTrace();
													}
												}
												inp.close();
											} catch (Exception e) {
												e.printStackTrace();
											}

											// An image that does not decode adds no page.
											if (bitmap == null) {
												continue;
											}
											// Every page is normalised to 1920 on one side before
											// being passed to Global and saved as both "Original"
											// and "Edited".
											bitmap = resizeImage(bitmap);
											Global.getInstance(mContext).setBitmap(bitmap);
											Global.globalObj.savePageMain("Original");
											Global.globalObj.savePageMain("Edited");
										}
										return null;
									}

									@Override
									protected void onPostExecute(Void aVoid) {
										// Runs on the UI thread, so the list and adapter can be
										// rebuilt here after the background saves, unless the
										// screen has been recreated meanwhile.
										if (isAdded()) {
											loadDocList();
											docAdaptor.notifyDataSetChanged();
										}

										try {
											if (pd != null) {
												pd.dismiss();
											}
										}catch(Exception e){e.printStackTrace();}

										super.onPostExecute(aVoid);
									}

									@Override
									protected void onProgressUpdate(Void... values) {
										pd.setMessage("Please Wait....("+uploadingno+"/"+imageUris.size()+")");
										super.onProgressUpdate(values);
									}
								}.execute();
							}
						},4000);
					}

				}
			}
		}
	}

	/**
	 * Scales so the shorter side becomes 1920 px, upscaling small images too. Portrait 1080x2400
	 * gives ratio 1.777… and height 4266; landscape 4000x3000 gives ratio 0.64 and width 2560; a
	 * square image takes the else branch.
	 */
	private Bitmap resizeImage(Bitmap bitmap) {
		Bitmap rebitmap;
		if(bitmap.getWidth()<bitmap.getHeight()) {

			int width = 1920;
			double ratio = (double) width / bitmap.getWidth();
			int height = (int) (ratio * bitmap.getHeight());
			rebitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}else{
			int height = 1920;
			double ratio = (double) height / bitmap.getHeight();
			int width = (int) (ratio * bitmap.getWidth());
			rebitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return rebitmap;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu,
									MenuInflater inflater) {



		// The search menu appears only when searching is allowed and at least one document exists;
		// loadDocListActual invalidates the menu after each load so this is re-evaluated.
		if(showsearch==true) {
			if (doclist != null) {
				if(doclist.size()>0) {
					getActivity().getMenuInflater().inflate(R.menu.menu_main_tab, menu);
					SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

					final SearchView searchView = (SearchView) menu.findItem(R.id.action_search_sub).getActionView();
					// Assumes current activity is the searchable activity
					if (searchView != null) {
						searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
						searchView.setIconifiedByDefault(true); // Start collapsed as an icon
					}


					final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
						public boolean onQueryTextChange(String newText) {

							return false;
						}

						public boolean onQueryTextSubmit(String query) {
							Log.e("", "SEARCH:" + query);


							// A non-null searchstr makes loadDocListActual filter by name and skip
							// the visibility changes and the auto-selection of row 0; the add
							// button is hidden while results are shown.
							searchstr = query;
							loadDocList();
							docAdaptor.notifyDataSetChanged();
							container.findViewById(R.id.fabBtn).setVisibility(View.GONE);
							return true;
						}
					};


					SearchView.OnCloseListener searchclose = new SearchView.OnCloseListener() {
						@Override
						public boolean onClose() {

							// Clearing the query restores the full list, selects the newest row
							// again and brings the add button back.
							searchstr = null;
							loadDocList();
							docAdaptor.notifyDataSetChanged();
							container.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
							return false;
						}
					};


					searchView.setOnQueryTextListener(queryTextListener);
					searchView.setOnCloseListener(searchclose);
				}
			}
		}

		super.onCreateOptionsMenu(menu, inflater);


	}

	/**
	 * Both toggles only take effect through invalidateOptionsMenu, which calls onCreateOptionsMenu
	 * again.
	 */
	public void hideSearch(){
		showsearch=false;
		getActivity().invalidateOptionsMenu();
	}

	public void showSearch(){
		showsearch=true;
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Reloads without the automatic selection of loadDocList; the adapter refresh and optional
	 * click happen only when loadDocListActual reports a non-empty, unfiltered list.
	 */
	public void loadDocsAndNotifyChanges(boolean performclick){
		if(loadDocListActual()) {
			docAdaptor.notifyDataSetChanged();
			if(performclick==true) {
				doclistview.performItemClick(doclistview.getAdapter().getView(0, null, null), 0, doclistview.getItemIdAtPosition(3));

			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}else {

			// Menu actions are matched by their title text, so changing a title string in the menu
			// resources stops its branch from running.
			if(item.getTitle().toString().equals("Remove Ad")==true){
				MainActivity.mi.iapCall();
			}

			if(item.getTitle().toString().equals("Buy pro")==true){
				final String appPackageName="com.prilaria.cam.scanner.book.pdf.docscanner.pro";
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
				myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				startActivity(myAppLinkToMarket);
			}


			// Opens the store page for this app; if no app handles market links the exception is
			// caught and nothing opens.
			if(item.getTitle().toString().equals("Rate us")==true){
				final String appPackageName="com.prilaria.cam.scanner.book.pdf.docscanner";
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
				myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			if(item.getTitle().toString().equals("Settings")==true){


				Intent intent=new Intent(mContext,SettingsActivity.class);
				startActivity(intent);

			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Resets the search, wires the adapter to the empty shared list, then loads it; this must run
	 * after container and mContext are set in onCreateView.
	 */
	public void createView(){

		searchstr=null;
		doclistview=(ListView)container.findViewById(R.id.listView1);


		docAdaptor=new DocumentAdaptor(mContext);
		doclist=new ArrayList<DocumentBox>();
		docAdaptor.setDocList(doclist);
		doclistview.setAdapter(docAdaptor);
		doclistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Global globalins=Global.getInstance(mContext);

				// position indexes the filtered, sorted list the adapter holds, so the name stored
				// is the folder shown in that row.
				globalins.DOC_FOLDER=docAdaptor.doclist.get(position).docname;
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame2, new PreviewTab()).commitAllowingStateLoss();
			}
		});


		loadDocList();
		container.findViewById(R.id.fabBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i=0;
				String doccname = "NewDoc00";
				// Same name search as the share import; documentsnames comes from the last list
				// load, so names of folders created since then are not seen.
				while ((Global.globalObj.documentsnames.contains(doccname))) {

					doccname="NewDoc" + String.format("%02d", i);
					++i;
				}
				Global.globalObj.DOC_FOLDER = doccname;
				Global.globalObj.replace=false;


				Crashlytics.log("Device Name:"+Global.getDeviceName());


				Intent intent=null;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity() /* Activity context */);
				if(prefs.getString("cameraoption","cameranew").equals("cameranew")) {
					intent = new Intent(getActivity(), AndroidCamera.class);
				}else {
					intent = new Intent(getActivity(), AndroidCamera.class);
				}

				// The result comes back to onActivityResult with CAMERA_REQUEST, which rescans the
				// folder so the new document appears.
				startActivityForResult(intent, CAMERA_REQUEST);
			}
		});
	}




	/**
	 * After an unfiltered load with at least one document, clicks and checks row 0 so the newest
	 * document is opened in the preview pane.
	 */
	public void loadDocList(){
		if(loadDocListActual()) {
			docAdaptor.notifyDataSetChanged();
			doclistview.performItemClick(doclistview.getAdapter().getView(0, null, null), 0, doclistview.getItemIdAtPosition(0));
			doclistview.setItemChecked(0, true);
		}
	}

	/**
	 * Returns true only when no search is active and at least one document folder was found; in
	 * every search case it returns false and leaves the views as they were.
	 */
	public boolean loadDocListActual(){
		boolean toreturn=false;
		// Rebuilt from scratch on each load and filled with every folder name regardless of the
		// search filter, so name generation sees all documents.
		Global.globalObj.documentsnames=new ArrayList<String>();
		doclist.clear();
		File docdir = new File(Global.APP_FOLDER + "/");

		File[] doclistfiles=docdir.listFiles();

		Global.getInstance(mContext);

		// listFiles returns null when the app folder does not exist, which leaves the list empty
		// and shows the empty state.
		if(doclistfiles!=null) {
			for(int i=0;i<doclistfiles.length;++i){
				if(doclistfiles[i].isDirectory()) {
					DocumentBox db = new DocumentBox(doclistfiles[i]);

					String filename = doclistfiles[i].getName();

					db.docname = filename;
					Global.globalObj.documentsnames.add(db.docname);

					// Filtering is a case-insensitive substring match on the folder name with the
					// query trimmed, so " inv " matches "Invoice01".
					if (searchstr == null) {
						doclist.add(db);
					} else {
						if (filename.toLowerCase().contains(searchstr.trim().toLowerCase())) {
							doclist.add(db);
						}
					}
				}
			}
			// reverseOrder inverts DocumentBox.compareTo, so the most recently modified folder
			// comes first.
			Collections.sort(doclist,Collections.reverseOrder());
		}

		// With no documents the list and the preview frame of the activity are hidden and the
		// no_items view shown; the menu is refreshed either way so the search item follows the
		// count.
		if(searchstr==null) {
			if (doclist.size() == 0) {
				doclistview.setVisibility(View.GONE);
				container.findViewById(R.id.no_items).setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.content_frame2).setVisibility(View.GONE);
				getActivity().invalidateOptionsMenu();
			} else {
				doclistview.setVisibility(View.VISIBLE);
				container.findViewById(R.id.no_items).setVisibility(View.GONE);
				getActivity().findViewById(R.id.content_frame2).setVisibility(View.VISIBLE);
				toreturn=true;
				getActivity().invalidateOptionsMenu();
			}
		}
		return toreturn;
	}

	class ViewHolder {
		TextView docname;
		TextView modifieddate;
		TextView noofPages;
		ImageView docimg;
	}

	/**
	 * One document folder; lastModified is captured once at construction, so sorting uses the time
	 * at load, not a live value.
	 */
	class DocumentBox implements Comparable{
		public File dir;
		public long lastModified;
		String docname;

		public DocumentBox(File file) {
			dir = file;
			lastModified = file.lastModified();
		}

		/**
		 * Compares by lastModified ascending: 100 against 200 gives -1, equal times give 0; the
		 * cast fails with ClassCastException for anything but a DocumentBox.
		 */
		public int compareTo(Object obj) {
			long otherModified = ((DocumentBox)obj).lastModified;
			return (lastModified < otherModified) ? -1 : ((lastModified == otherModified) ? 0 : 1);
		}
	}


	//DocBox Adapter --Start
	class DocumentAdaptor extends BaseAdapter {

		LayoutInflater minflater=null;
		Context context=null;

		ArrayList<DocumentBox> doclist=null;
		DocumentAdaptor(Context mcontext){
			minflater=LayoutInflater.from(mcontext);
			context=mcontext;
		}

		/**
		 * Keeps the caller's list reference rather than a copy, so changes made by
		 * loadDocListActual show up after notifyDataSetChanged.
		 */
		public void setDocList(ArrayList<DocumentBox> doclistIn){
			doclist=doclistIn;
		}

		@Override
		public int getCount() {
			return doclist.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled; a new row is inflated and its views cached in a ViewHolder tag
			// only when no old row is passed in.
			if (convertView == null) {

				convertView = minflater.inflate(R.layout.inboxrow,  null);
				holder = new ViewHolder();

				holder.docname=(TextView)convertView.findViewById(R.id.docname);
				holder.modifieddate = (TextView)convertView.findViewById(R.id.date);
				holder.noofPages = (TextView)convertView.findViewById(R.id.no_of_pages);
				holder.docimg=(ImageView)convertView.findViewById(R.id.docimg);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.docname.setText(doclist.get(position).docname);
			// java.sql.Date is used here only as a millisecond wrapper for the formatter.
			holder.modifieddate.setText(dfDate.format(new Date(doclist.get(position).lastModified)));


			// The page count is the number of files in the document's Thumbnail folder; listFiles
			// returns null when that folder is missing, and the catch then shows no pages.
			File[] page_imgs=new File(doclist.get(position).dir.getAbsolutePath() + "/Thumbnail/").listFiles();


			try{
				if(page_imgs.length==1){
					holder.noofPages.setText(String.format("%d Page", page_imgs.length));
				} else {
					holder.noofPages.setText(String.format("%d Pages", page_imgs.length));
				}
			}catch(Exception e){
				e.printStackTrace();
				holder.noofPages.setText("0 Pages");
			}


			// Thumbnail names end in "_<timestamp>.<ext>"; show the older of the first and last
			try{
				File f1 = page_imgs[0];
				String filename1 = f1.getName();
				int lastdot1 = filename1.lastIndexOf('.');
				// For a name like "page_1700.jpg" this parses 1700; a name without '_' or '.'
				// throws, and the row shows no image.
				Long t1 = Long.parseLong(filename1.substring(filename1.lastIndexOf('_') + 1, lastdot1));


				File f2= page_imgs[page_imgs.length-1];
				String filename2 = f2.getName();
				int lastdot2 = filename2.lastIndexOf('.');
				Long t2 = Long.parseLong(filename2.substring(filename2.lastIndexOf('_') + 1, lastdot2));

				// listFiles gives no guaranteed order, so both ends are compared; an empty or
				// missing Thumbnail folder throws, and the catch clears the image so a recycled
				// row does not keep another document's thumbnail.
				File file=t1<t2 ? f1 : f2;
				holder.docimg.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			}catch (Exception e){
				e.printStackTrace();
				holder.docimg.setImageBitmap(null);
			}


			return convertView;
		}

	}

	/**
	 * Draws a white rounded rectangle, then draws the bitmap with SRC_IN so only pixels inside
	 * that shape survive, clipping the corners, then strokes a border in the given color over the
	 * same outline.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap,int color, int cornerDips, int borderDips, Context context) {
		Bitmap output = Bitmap.createBitmap(bitmap
						.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Dip sizes become pixels for the current density, e.g. 2 dip at density 2.0 gives 4 px;
		// the cast truncates fractions.
		final int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderDips, context.getResources().getDisplayMetrics());
		final int cornerSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerDips, context.getResources().getDisplayMetrics());

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx,
				paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));




		canvas.drawBitmap(bitmap, rect, rect, paint);

		//Draw Border
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderSizePx);
		canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);

		return  output;
	}



	/**
	 * Shrinks the bitmap inside a same-sized canvas and paints gray-to-light-gray gradients on the
	 * left, right and bottom margins to suggest a shadow.
	 */
	public Bitmap drawShadow(Bitmap bitmap,int leftRightThk,int bottomThk,int padTop){

		Bitmap scaledBitmap=null;
		int w=bitmap.getWidth();
		int h=bitmap.getHeight();

		// For a 100x120 bitmap with leftRightThk 5, bottomThk 10 and padTop 4 the image becomes
		// 90x106; sizes of zero or less make createScaledBitmap throw.
		int newW=w-(leftRightThk*2);
		int newH=h-(bottomThk+padTop);
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;

		Bitmap bmp = Bitmap.createBitmap(w, h, conf); // this creates a MUTABLE bitmap

		scaledBitmap=Bitmap.createScaledBitmap(bitmap, newW, newH, false);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Canvas c = new Canvas(bmp);


		// With leftRightThk 5 this is 6, so the left strip spans x 0 to 6, the right strip x 90 to
		// 100 and the bottom strip x 3 to 99 from y 106 to 120.
		int leftMargin=(leftRightThk+7)/2;
		Shader lshader=new LinearGradient(0, 0, leftMargin, 0,
				Color.GRAY, Color.LTGRAY, Shader.TileMode.CLAMP);
		paint.setShader(lshader);
		c.drawRect(0, padTop, leftMargin, newH, paint);

		Shader rshader=new LinearGradient(w-leftMargin, 0, w, 0,
				Color.GRAY, Color.LTGRAY, Shader.TileMode.CLAMP);
		paint.setShader(rshader);
		c.drawRect(newW, padTop, w, newH, paint);

		Shader bshader=new LinearGradient(0, newH, 0, bitmap.getHeight(),
				Color.GRAY, Color.LTGRAY, Shader.TileMode.CLAMP);
		paint.setShader(bshader);
		c.drawRect(leftMargin-3, newH, newW+leftMargin+3, bitmap.getHeight(), paint);


		// Drawn last so the image covers the inner parts of the shadow strips; it sits at x 5 to
		// 95 and y 0 to 106 in the example above.
		c.drawBitmap(scaledBitmap, leftRightThk, 0, null);

		return bmp;


	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("", "on activity result of fragment docinbox called");

		// The list is rescanned whatever the result code, so a cancelled capture also reloads the
		// list.
		if(requestCode==CAMERA_REQUEST) {
			loadDocList();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}




	/**
	 * Restores the plain "Documents" title with no custom view and no up arrow, undoing action-bar
	 * changes made by other screens.
	 */
	public void  setActionBar(){
		ActionBar  actionbar = ((AppCompatActivity)getActivity()).getSupportActionBar();

		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setCustomView(null);
		actionbar.setTitle("Documents");
	}

	@Override
	public void onResume() {

		setActionBar();



		ActionBar  actionbar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		// Another screen may have hidden the action bar, so it is shown again each time this tab
		// resumes.
		if(actionbar.isShowing()==false){
			actionbar.show();
		}
		super.onResume();
	}

}
