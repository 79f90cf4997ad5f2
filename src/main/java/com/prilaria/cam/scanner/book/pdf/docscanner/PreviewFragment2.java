/*
 * Shows one scanned document whose pages live as numbered JPEG files in Thumbnail, Edited and
 * Original subfolders of APP_FOLDER/DOC_FOLDER, and lets the user reorder, view, edit, share,
 * delete and export them. A draggable thumbnail list and an HTML read view share the screen;
 * tapping a row opens a detail ViewPager and switches the options menu and action bar into
 * per-page mode. Menu items are matched by their title strings, and page actions pass the chosen
 * page to other activities through Global.globalObj fields (pageno, replace, issave and a shared
 * bitmap) before starting them. Results come back through onActivityResult, which reloads both
 * page lists from disk and asks the inbox fragment in content_frame1 to refresh. ExportTask builds
 * a PDF from the Edited pages off the main thread and then opens, shares, saves or emails it.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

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

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.Image;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreviewFragment2 extends androidx.fragment.app.Fragment
{
	ViewGroup rootView = null; 
	Context context = null;
	/**
	 * Pages found in the Thumbnail folder, sorted by their numeric suffix; both adapters take
	 * their counts from this list.
	 */
	ArrayList<PageFile> pages = null;
	/**
	 * Pages found in the Edited folder, sorted the same way; the pager images, the HTML view and
	 * the PDF read from this list, so position i here must be the same page as position i in
	 * pages.
	 */
	ArrayList<PageFile> pageFiles = null;
	DragSortListView pageList = null;
	PageListAdapter pageListAdapter = null;
	PagerImageAdapter pagerAdapter = null;
	MyWebView webView = null;
	/**
	 * Index of the page shown in the detail pager, into both pages and pageFiles; it stays -1
	 * until a row is tapped or the pager is swiped.
	 */
	int currentPosition = -1;
	View detailsLayout = null;
	/**
	 * Request codes tell onActivityResult which step of the edit chain returned; resultNone is a
	 * result code, not a request code, that an activity returns when its step was skipped.
	 */
	final int requestCamera = 1;
	final int requestPerspectiveCrop = 3;
	final int requestRotate = 4;
	final int requestEffect = 5;
	final int requestEdit = 6;
	final int resultNone = 9;
	ViewPager pager = null;
	/**
	 * Static, so it is shared by every instance and replaced each time a view is created; the
	 * interface declares no methods.
	 */
	public static PreviewCallback callback = null;
	/**
	 * Lets loadEditedPages skip the inbox refresh on its first call and refresh on every later
	 * one.
	 */
	boolean firstLoad = true;
	String[] fileNameArray = null;
	String[] pageNameArray = null;
	HashMap<String, String> fileNameMap = null;
	HashMap<String, String> pageNameMap = null;

	@Override
	public void onResume() 
	{
		Log.e("","onresume of fragment called");
		// Reloads both lists from disk on every resume so changes made in the camera or editing
		// activities show up, then rebuilds the action bar to match the current mode.
		loadEditedPages();
		updateActionBar();
		androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
		androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
		if(!actionBar.isShowing())
			actionBar.show();
		// The root view only receives key events while it is focusable and focused, which the
		// back-key listener below depends on.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey( View v, int keyCode, KeyEvent event )
		    {
		        // Acting only on ACTION_UP handles one back press once; a press while the detail
		        // view is hidden returns false so the activity handles it as usual.
		        if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
		        {   
		        	// Back from the detail view returns to the list mode: the detail layout is
		        	// hidden, the capture button shown again, the menu rebuilt and the inbox
		        	// fragment's menu enabled before the action bar is reset.
		        	if(detailsLayout.getVisibility()==View.VISIBLE)
		        	{
		    			detailsLayout.setVisibility(View.INVISIBLE);
		    			rootView.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
		    			getActivity().invalidateOptionsMenu(); 
		    			((DocInboxFragment2) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1)).enableMenu();
		    			updateActionBar();
		        		return true;
		        	}
		        }
		        return false;
		    }
		});
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflated without a parent; context is taken from the inflated view and is used by the
		// adapters and dialogs created later.
		rootView = (ViewGroup)inflater.inflate(R.layout.preview, null); 
		context = rootView.getContext();
		initViews();
		// An anonymous empty implementation, since PreviewCallback declares no methods.
		callback = new PreviewCallback(){};
		return rootView; 
	} 
	
	public void initViews()
	{
		// webView and pageList are looked up before loadPageList runs because it sets their
		// visibility and attaches the list adapter.
		webView = (MyWebView)rootView.findViewById(R.id.WebView);
		pageList = (DragSortListView)rootView.findViewById(R.id.page_list_edit);
		loadPageList();
		pager = (ViewPager)rootView.findViewById(R.id.pager);
		// ImageLoader is configured before the pager adapter exists, because instantiateItem calls
		// ImageLoader.getInstance().displayImage for each page it builds.
		initImageLoader(getActivity());
		pagerAdapter = new PagerImageAdapter(getActivity());
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state) 
			{
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
				Log.e("","onscrolled"+position);
			}
			@Override
			public void onPageSelected(int position) 
			{
				currentPosition = position;
				androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
				androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
				// The title shows the one-based page over the Edited page count, so selecting
				// position 2 of 10 pages gives "3/10".
				actionBar.setTitle((position+1)+"/"+pageFiles.size());
			}
		});
		
        pageList.setDropListener(new DragSortListView.DropListener() 
        {
	    	@Override
	    	public void drop(int from,int to)
	    	{
	        	// A drop onto the same row changes nothing and skips the reload.
	        	if(from!=to)
	        	{
	        		// The swaps run in onPreExecute on the main thread and doInBackground returns
	        		// at once, so the task only defers the reload to onPostExecute.
	        		new AsyncTask<Void, Void, Void>() 
					{
	    		    	ProgressDialog progressDialog = null;
	    				@Override
	    				protected Void doInBackground(Void... params) 
	    				{
	    					return null;
	    				}
	    				@Override
	    				protected void onPreExecute() 
	    				{
	    					// move the dragged page step by step to its new position
	    					if(from<to)
	    					{
	    						// Dragging from 1 to 3 swaps pages 1 and 2, then 2 and 3, so the
	    						// page at row 1 ends at row 3 and the two in between move up by
	    						// one.
	    						for (int i = from; i+1 <= to; i++) 
	    						{
	    							Global.globalObj.exchangePages(pages.get(i).file.getName(), pages.get(i+1).file.getName());
	    						}
	    					}
	    					else if(from>to)
	    					{
	    						// Dragging from 3 to 1 swaps pages 3 and 2, then 2 and 1, moving
	    						// the dragged page up while the rows in between move down.
	    						for (int i = from; i-1 >= to; i--) 
	    						{
	    							Global.globalObj.exchangePages(pages.get(i).file.getName(), pages.get(i-1).file.getName());
	    						}
	    					}
	    					super.onPreExecute();
	    				}
	    				protected void onPostExecute(Void v) 
	    				{
	    					// Rereads both folders so the list and pager show the new order, then
	    					// redraws the list rows.
	    					loadEditedPages();
	    					pageListAdapter.notifyDataSetChanged();
	    					super.onPostExecute(v);
	    				};
	    			}.execute();	
	        	}
			}
		});
		
		rootView.findViewById(R.id.fabBtn).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
			    // Clearing replace makes the camera capture a new page, in contrast to the replace
			    // flag set for edits of an existing page.
			    Global.globalObj.replace = false;
			    com.crashlytics.android.Crashlytics.log("Device Name tablet:"+Global.getDeviceName());
							Intent intent = new Intent(getActivity(), AndroidCamera.class);
							startActivityForResult(intent, requestCamera);
			}
        });
		detailsLayout = rootView.findViewById(R.id.details_layout);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
			Log.e("","on activity result of fragment preview called");
			// Edit chain: crop leads to rotate, rotate to effect, and effect success reloads the
			// pages; cancelling or skipping crop ends the chain.
			if(requestCode == requestPerspectiveCrop)
			{
				if(resultCode == resultNone)//no crop
				{
					return;
				}
				else if(resultCode == getActivity().RESULT_CANCELED)//cancel
				{
					return;
				}
				else
				{
					// After a crop the chain goes on to rotation, and that result arrives as
					// requestRotate below.
					Intent intent = new Intent(context, Rotate.class);
					startActivityForResult(intent, requestRotate);
				}
			}
			else if(requestCode==requestRotate)
			{
				if(resultCode == resultNone || resultCode == getActivity().RESULT_CANCELED)//no rotate or cancel
				{
					// The page id is the numeric part between the last '_' and the last '.' of the
					// thumbnail name, so "Page_42.jpg" gives 42. Setting replace makes the edit
					// flow write back to this page instead of creating a new one.
					String pageFileName = pages.get(currentPosition).file.getName();
					int index = pageFileName.lastIndexOf('.');
					int secondIndex = pageFileName.lastIndexOf('_');
					String pageId = pageFileName.substring(secondIndex + 1, index);
					Global.globalObj.pageno = Long.parseLong(pageId);
					Global.globalObj.replace = true;
					Bitmap imgtoedit = BitmapFactory.decodeFile(pages.get(currentPosition).file.getAbsolutePath().replace("Thumbnail", "Original"));
					Global.getInstance(context).setBitmap(imgtoedit);
					startActivityForResult(new Intent(context, PerspectiveCrop.class),requestPerspectiveCrop);
				}
				else
				{
					// A rotation that was applied leads on to the effect step.
					startActivityForResult(new Intent(context, EffectOnImage.class),requestEffect);
				}
			}
			else if(requestCode==requestEffect)
			{
				if(resultCode == resultNone || resultCode == getActivity().RESULT_CANCELED)//no effect or cancel
				{
					// Cancelling or skipping the effect step goes back to rotation, so the user
					// can step backwards through the chain.
					Intent intent = new Intent(context, Rotate.class);
					startActivityForResult(intent, requestRotate);
				}
				else
				{
					// The effect step is the last in the chain, so its success reloads the pages
					// from disk.
					loadEditedPages();
				}
			}
			else if(requestCode == requestCamera || requestCode == requestEdit || requestCode==requestEffect)
			{
				loadEditedPages();
				// A new capture is added as the last page, so the list scrolls down to show it.
				if(requestCode == requestCamera)
					scrollToBottom();
			}
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}
	
	boolean showMenu = true;
	
	@SuppressWarnings("deprecation")
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) 
	{
		if(showMenu)
		{
			// The invisible detail layout means list mode, with document-level items; otherwise
			// the per-page items for the detail view are built.
			if(detailsLayout.getVisibility() == View.INVISIBLE)
			{
				// The document name itself is a menu item, and selecting it opens the same rename
				// dialog as the Rename item.
				MenuItem name = menu.add(Global.globalObj.DOC_FOLDER.toUpperCase());
				name.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// Every title added here is matched by exact string in onOptionsItemSelected, so a
				// change to a title must be made in both places.
				SubMenu share = menu.addSubMenu("shareoptions");
				share.add("Share PDF");
				share.add("Open PDF");
				share.add("Save as PDF");
				share.add("Email to Myself");
				MenuItem shareItem = share.getItem();
				shareItem.setIcon(R.drawable.ic_action_share);
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				menu.add("Delete").setIcon(R.drawable.ic_action_deleten).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				SubMenu moreMenu = menu.addSubMenu("more");
				moreMenu.add("OCR (All Pages)");
				moreMenu.add("Rename");
			      
				moreMenu.add("Remove Ad");
				moreMenu.add("Buy pro");
				moreMenu.add("Rate us");
				moreMenu.add("Settings");
				MenuItem moreItem = moreMenu.getItem();
				moreItem.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				// The inbox fragment container is shown in list mode and hidden in detail mode, so
				// the detail pager has the screen to itself.
				View v = getActivity().findViewById(R.id.content_frame1);
				v.setVisibility(View.VISIBLE);
			}
			else
			{
				menu.add( "ReEdit").setIcon(R.drawable.ic_action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add( "OCR").setIcon(R.drawable.ic_action_ocr_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add("SharePage").setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				SubMenu moreMenu = menu.addSubMenu("more");
				moreMenu.add("Replace");
				moreMenu.add("Revert");
				moreMenu.add("DeletePage");
				MenuItem moreItem = moreMenu.getItem();
				moreItem.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				View v = getActivity().findViewById(R.id.content_frame1);
				v.setVisibility(View.GONE);
			}
		}
		super.onCreateOptionsMenu(menu, menuInflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Up from the detail view returns to list mode like the back key; otherwise it goes back
		// to the previous screen.
		if(item.getItemId() == android.R.id.home)
		{
			if(detailsLayout.getVisibility() == View.VISIBLE)
			{
				detailsLayout.setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
				getActivity().invalidateOptionsMenu();
				((DocInboxFragment2) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1)).enableMenu();
				updateActionBar();
				return true;
			}
			else
			{
				getActivity().onBackPressed();
				return true;
			}
		}
		// Actions are chosen by title text; the checks below are separate ifs, so one title can
		// run more than one block, as Replace and Revert also run the shared page setup further
		// down.
		String chose = item.getTitle().toString();
		if(chose.equals("Open PDF")||chose.equals("Share PDF")||chose.equals("Save as PDF")||chose.equals("Email to Myself"))
		{
            (new ExportTask(chose)).execute();
		}

		// Set only when deleting a page empties the document, and passed to the inbox refresh.
		boolean deletedoc=false;
		if(chose.equals(Global.globalObj.DOC_FOLDER.toUpperCase())|| chose.equals("Rename")) 
		{
			
			// Single-line, capitalised-words input for the new document name, inset 20 px on each
			// side.
			final EditText input = new EditText(context);
			input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			input.setGravity(Gravity.TOP);
			input.setLines(1);
			LinearLayout container = new LinearLayout(context);
			container.addView(input);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(20, 0, 20, 0);
			input.setLayoutParams(params);
			new AlertDialog.Builder(context).setTitle("Rename").setView(container).setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String fileName = input.getText().toString().trim();
					if(!fileName.equals("")){

						// Renaming a document means renaming its folder under APP_FOLDER. A failed
						// rename leaves the document as it was.
						File dir = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
						// Renaming the folder is what renames the document; DOC_FOLDER is changed
						// only after the rename succeeds, so the fragment never points at a folder
						// that does not exist.
						boolean renamed = dir.renameTo(new File(Global.APP_FOLDER+"/"+fileName+"/"));
						Log.e("","rename"+renamed);
						if (!renamed) {
							Toast.makeText(context, "rename failed", Toast.LENGTH_LONG).show();
							return;
						}
						Global.globalObj.DOC_FOLDER = fileName;
						((DocInboxFragment2)getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1)).refreshList(false);
						getActivity().invalidateOptionsMenu();
					}
					else{
						Toast.makeText(context, "empty string not allowed", Toast.LENGTH_LONG).show();
					}
				}

			})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
		}
		// Deletion needs a Yes in the dialog; it removes the whole document folder, then refreshes
		// the inbox with true.
		if(chose.equals("Delete"))
		{
			new AlertDialog.Builder(context).setMessage("Are you sure, want to delete this document?").setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{
				}
			}).setPositiveButton("Yes", new  DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{
					File dir = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
					deleteRecursive(dir);
					((DocInboxFragment2) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1)).refreshList(true);
					getActivity().invalidateOptionsMenu();
				}
			}).create().show();
		}
		if(item.getTitle().toString().equals("ReEdit"))
		{
			// The page id comes from the thumbnail name as in the existing note above, so
			// "Page_7.jpg" sets pageno to 7.
			String pageFileName = pages.get(currentPosition).file.getName();
			int index = pageFileName.lastIndexOf('.');
			int secondIndex = pageFileName.lastIndexOf('_');
			String pageId = pageFileName.substring(secondIndex + 1, index);
			Global.globalObj.pageno = Long.parseLong(pageId);
			Global.globalObj.replace = true;
			// ReEdit starts from the Edited image, so the effect screen works on the current
			// version rather than the Original.
			Bitmap imgtoedit = BitmapFactory.decodeFile(pages.get(currentPosition).file.getAbsolutePath().replace("Thumbnail", "Edited"));
			Global.getInstance(context).setBitmap(imgtoedit);
			startActivityForResult(new Intent(context, EffectOnImage.class),requestEdit);
		}
		// Deleting a page removes its Edited, Original and Thumbnail files, each only if present,
		// all named Page_<pageno>.jpg.
		if(item.getTitle().toString().equals("DeletePage"))
		{
			String pageFileName = pages.get(currentPosition).file.getName();
			int index = pageFileName.lastIndexOf('.');
			int secondIndex = pageFileName.lastIndexOf('_');
			String pageId = pageFileName.substring(secondIndex + 1, index);
			Global.globalObj.pageno = Long.parseLong(pageId);
			Global.globalObj.replace = true;
			Bitmap imgtoedit = BitmapFactory.decodeFile(pages.get(currentPosition).file.getAbsolutePath().replace("Thumbnail", "Edited"));
			Global.getInstance(context).setBitmap(imgtoedit);

			File folder = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
			String editedfilename = "Edited/Page_"+Global.globalObj.pageno+".jpg";
			File editedFile = new File(folder,editedfilename);
			if (editedFile.exists()) {
				boolean deleteOk = editedFile.delete();
				Log.e("","DSC:Editedfiledelete"+deleteOk);
			}

			String originalfilename = "Original/Page_"+Global.globalObj.pageno+".jpg";
			File originalFile = new File(folder,originalfilename);
			if (originalFile.exists()) {
				boolean deleteOk = originalFile.delete();
				Log.e("","DSC:Originalfiledelete"+deleteOk);
			}

			String filename = "Thumbnail/Page_"+Global.globalObj.pageno+".jpg";
			File thumbnailFile = new File(folder,filename);
			if (thumbnailFile.exists()) {
				boolean deleteOk = thumbnailFile.delete();
				Log.e("","DSC:Thumbnailfiledelete"+deleteOk);
			}
			Global.globalObj.setBitmap(null);
			File[] files = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/Edited/").listFiles();
			// When no Edited pages remain, or the folder is gone, the whole document folder is
			// removed and the fragment is popped from the back stack.
			if(files == null || (files!=null && files.length<=0))
			{
				deleteRecursive(folder);
				getFragmentManager().popBackStack();
				deletedoc = true;
			}
			else
			{
				// Stepping back one keeps the pager on the page before the deleted one; at
				// position 0 it stays at 0, which is then the next page.
				if(currentPosition - 1 >= 0)
					currentPosition = currentPosition - 1;
				loadEditedPages();

				androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
				androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
				// The title is set from the reloaded Edited list, so after deleting page 3 of 5 it
				// shows "2/4".
				actionBar.setTitle((currentPosition+1)+"/"+pageFiles.size());
			}
			((DocInboxFragment2) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1)).refreshList(deletedoc);
			getActivity().invalidateOptionsMenu();
		}
		if(item.getTitle().toString().equals("OCR (All Pages)")) 
		{
			Intent intent = new Intent(getActivity(), MultiExtractResult.class);
			startActivity(intent);
		}
		if(item.getTitle().toString().equals("OCR")) 
		{
			String pageFileName = pages.get(currentPosition).file.getName();
			int index = pageFileName.lastIndexOf('.');
			int secondIndex = pageFileName.lastIndexOf('_');
			String pageId = pageFileName.substring(secondIndex + 1, index);
			Global.globalObj.pageno = Long.parseLong(pageId);
			Global.globalObj.replace = true;
			String imagePath = (pages.get(currentPosition).file.getAbsolutePath());
			Intent intent = new Intent(getActivity(), ExtractResult.class);
			// OCR reads the Edited version of the page, found by swapping Thumbnail for Edited in
			// the path.
			intent.putExtra("image-path", imagePath.replace("Thumbnail", "Edited"));
			startActivity(intent);
		}
		// Shared setup for every page-level action: it parses pageno from the current thumbnail,
		// sets replace and places the page bitmap in Global before the action-specific block below
		// starts its activity.
		String option = item.getTitle().toString();
		if(option.equals("Replace") || option.equals("Crop") || option.equals("Quick Crop") || option.equals("Rotate") || 
				option.equals("Enhance") || option.equals("Draw") || option.equals("Text Highlight") || option.equals("Add Caption")  || option.equals("SharePage") || option.equals("Revert"))
		{
			String pageFileName = pages.get(currentPosition).file.getName();
			int index = pageFileName.lastIndexOf('.');
			int secondIndex = pageFileName.lastIndexOf('_');
			String pageId = pageFileName.substring(secondIndex + 1, index);
			Global.globalObj.pageno = Long.parseLong(pageId);
			Global.globalObj.replace = true;
			Bitmap imgtoedit = null;
			// Revert loads the Original image; every other action loads the Edited one.
			if(option.equals("Revert"))
				imgtoedit = BitmapFactory.decodeFile(pages.get(currentPosition).file.getAbsolutePath().replace("Thumbnail", "Original"));
			else
				imgtoedit = BitmapFactory.decodeFile(pages.get(currentPosition).file.getAbsolutePath().replace("Thumbnail", "Edited"));
			Global.getInstance(context).setBitmap(imgtoedit);
		}
		if (item.getTitle().toString().equals("Replace"))
		{
			// Replace retakes the current page with the camera, and the result reloads the list
			// and scrolls to the bottom.
			Global.globalObj.replace = true;
							Intent intent = new Intent(getActivity(), AndroidCamera.class);
							startActivityForResult(intent, requestCamera);
		}
		if (item.getTitle().toString().equals("Quick Crop"))
		{
			// Crop, Quick Crop and Rotate set issave before starting, and all return as
			// requestEdit, which reloads the pages.
			Global.globalObj.issave = true;
			Intent intent = new Intent(getActivity(), PerspectiveCrop.class);
	        intent.putExtra("isquickcrop",true);
			startActivityForResult(intent,requestEdit);
		} 
		if (item.getTitle().toString().equals("Crop")) 
		{
			Global.globalObj.issave = true;
			Intent intent = new Intent(getActivity(), PerspectiveCrop.class);
			startActivityForResult(intent,requestEdit);
		}
		if (item.getTitle().toString().equals("Rotate")) 
		{
			Global.globalObj.issave = true;
			Intent intent = new Intent(getActivity(), Rotate.class);
			startActivityForResult(intent,requestEdit);
		}
        if (item.getTitle().toString().equals("Revert")) 
		{
					Intent intent = new Intent(getActivity(), Revert.class);
				startActivityForResult(intent,requestEdit);
		}
		if (item.getTitle().toString().equals("Enhance")) 
		{
			Intent intent = new Intent(getActivity(), EffectOnImage.class);
			startActivityForResult(intent,requestEdit);		
		}
        if (item.getTitle().toString().equals("Draw")) 
		{
			Intent intent = new Intent(getActivity(), FingerPaint.class);
			// Draw and Text Highlight pass the Edited file path for pageno and differ only in the
			// option extra.
			File folder = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
 	// image file name 
			String filename = "Edited/Page_"+Global.globalObj.pageno+".jpg";
			File destinationFile = new File(folder,filename);
			intent.putExtra("image-path",destinationFile.getAbsolutePath());
			intent.putExtra("option","draw");
			startActivityForResult(intent,requestEdit);	
		}
        if (item.getTitle().toString().equals("Text Highlight")) 
        {
			Intent intent = new Intent(getActivity(), FingerPaint.class);
			File folder = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
 	// image file name 
			String filename = "Edited/Page_"+Global.globalObj.pageno+".jpg";
			File destinationFile = new File(folder,filename);
			intent.putExtra("image-path",destinationFile.getAbsolutePath());
			intent.putExtra("option","highlight");
			startActivityForResult(intent,requestEdit);	
		}
        if (item.getTitle().toString().equals("Add Caption")) 
		{
			Intent intent = new Intent(getActivity(), AddCaption.class);
			File folder = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
 		// image file name 
			String filename = "Edited/Page_"+Global.globalObj.pageno+".jpg";
			File destinationFile = new File(folder,filename);
			intent.putExtra("image-path",destinationFile.getAbsolutePath());
			getActivity().startActivityForResult(intent,requestEdit);
		}
        if (item.getTitle().toString().equals("SharePage")) 
		{
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/png");
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			File folder = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
		// image file name 
			String filename = "Edited/Page_"+Global.globalObj.pageno+".jpg";
			File destinationFile = new File(folder,filename);
			// The authority must match a FileProvider declared for the app; the content URI lets
			// the receiving app read a file stored in the app folder.
			Uri uri =  FileProvider.getUriForFile(getActivity(),
					"com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider",
					destinationFile);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(sharingIntent,"Share via"));
		}
       
		// Items not matched above fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Deletes each child, recursing into subdirectories, and then the file itself; the result is
	 * only that of the last delete, so a failed child delete shows up as false for a non-empty
	 * directory.
	 */
	public boolean deleteRecursive(File file)
	{
		if (file.exists())
		{
			File[] files = file.listFiles();
			if (null != files)
			{
				for(int i = 0; i < files.length; i++)
				{
					if (files[i].isDirectory())
					{
						deleteRecursive(files[i]);
					}
					else
					{
						files[i].delete();
					}
				}
			}
		}
		return file.delete();
	}
	
	/**
	 * Refreshes pages from Thumbnail first, then pageFiles from Edited, and reuses the list
	 * adapter, which loadPageList must have created.
	 */
	public void loadEditedPages()
	{
		loadThumbnails();
		File[] files = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/Edited/").listFiles();
		pageFiles = new ArrayList<PageFile>();
		if(files != null)
		{
			for (int i = 0; i <files.length; i++) 
			{
				PageFile pageFile = new PageFile(files[i]);
				pageFiles.add(pageFile);
			}
			// Sorting by numeric suffix, not by name, puts Page_10 after Page_9.
			Collections.sort(pageFiles);
			pageListAdapter.notifyDataSetChanged();
			// A new pager adapter rebuilds every page view, so edited images are shown instead of
			// views already built.
			pagerAdapter = new PagerImageAdapter(getActivity());
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(currentPosition);
			webView.setVisibility(View.INVISIBLE);
			pageList.setVisibility(View.VISIBLE);
		}
		// Skipped on the first call, so the initial load does not refresh the inbox fragment.
		if(!firstLoad)
			((DocInboxFragment2) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1)).refreshList(false);
		firstLoad = false;
	}
	
	/**
	 * Like loadEditedPages, but creates the list adapter and row click handler; the read/edit
	 * toggle calls it to return from the HTML view.
	 */
	public void loadPageList()
	{
		loadThumbnails();
		File[] files = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/Edited/").listFiles();
		pageFiles = new ArrayList<PageFile>();
		if(files != null)
		{
			for (int i = 0; i <files.length; i++) 
			{
				PageFile pageFile = new PageFile(files[i]);
				pageFiles.add(pageFile);
			}
			Collections.sort(pageFiles);
			// The adapter is only created when the Edited folder can be listed, so a missing
			// folder leaves pageList without a new adapter.
			pageListAdapter = new PageListAdapter(context);
			pageList.setAdapter(pageListAdapter);
			pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// A tap jumps the pager to the page without animation, hides the capture
					// button and switches the menu, inbox menu and action bar into detail mode.
					currentPosition = position;
					pager.setCurrentItem(currentPosition, false);
					rootView.findViewById(R.id.fabBtn).setVisibility(View.INVISIBLE);
					detailsLayout.setVisibility(View.VISIBLE);
					getActivity().invalidateOptionsMenu();
					((DocInboxFragment2) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1)).disableMenu();
					updateActionBar();
				}
	        });
			webView.setVisibility(View.INVISIBLE);
			pageList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Refills pages from the Thumbnail folder; if that folder cannot be listed the document is
	 * treated as gone, its folder deleted and the fragment popped.
	 */
	public void loadThumbnails() 
	{
		Global documentManager = Global.getInstance(context);
			File docfile = new File(Global.APP_FOLDER+"/"+documentManager.DOC_FOLDER+"/Thumbnail/");
			Log.e("","docfile docfile.getAbsolutePath()"+docfile.getAbsolutePath());
			File[] files = docfile.listFiles();
			pages = new ArrayList<PageFile>();
			if(files != null)
			{
				for (int i = 0; i <files.length; i++) 
				{
					PageFile pageFile = new PageFile(files[i]);
					pages.add(pageFile);
				}
				Collections.sort(pages);
			}
			else
			{
				File dir = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
				deleteRecursive(dir);
				getFragmentManager().popBackStack();
			}
	}
		
	/**
	 * Renders the whole document read-only as an HTML table with a numbered header row above each
	 * Edited page image, and swaps it in for the list.
	 */
	public void showHtmlView() 
	{
		final WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
			webSettings.setBuiltInZoomControls(true);	
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		Global documentManager = Global.getInstance(context);
		
		File[] files = new File(Global.APP_FOLDER+"/"+documentManager.DOC_FOLDER+"/Edited/").listFiles();
		pageFiles = new ArrayList<PageFile>();
		// listFiles returns null for a missing Edited folder, which lists no pages.
		for (int i = 0; files != null && i <files.length; i++) 
		{
			PageFile pageFile = new PageFile(files[i]);
			pageFiles.add(pageFile);
		}
		Collections.sort(pageFiles);
		
		// The screen width in pixels sets each image's width, less 4 px so it fits inside the
		// table borders.
		int deviceWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();  
		
		// Every size in the style sheet goes through dpToPx, so borders, padding and fonts scale
		// with the screen.
		String docHtml = ("<html>"+"<head>"+"<style type='text/css'>"+"<style>"+"table,th,td"+"{border:"+(dpToPx(1))+"px solid black;"+"border-collapse:collapse;}"+"th,td"+"{hspace=\"2\"}"+"th"+"{text-align:left;padding-top:"+(dpToPx(10))+"px;padding-right:"+(dpToPx(10))+"px;padding-left:"+(dpToPx(10))+"px;padding-bottom:"+(dpToPx(9))+"px;Margin-left:"+(dpToPx(2))+"px;Margin-right:"+(dpToPx(2))+"px;Margin-top:"+(dpToPx(2))+"px;font-family:verdana;color:black;font-size:"+(dpToPx(20))+"px;}"+"thh"+"{text-align:left;font-family:verdana;color:black;font-size:"+(dpToPx(8))+"px;margin:\""+(dpToPx(10))+"px\";}"+"p"+"{background-color:gray;}"+"p.padding"+"{padding-top:"+(dpToPx(10))+"px;padding-right:"+(dpToPx(4))+"px;padding-left:"+(dpToPx(4))+"px;padding-bottom:"+(dpToPx(10))+"px;color:black;font-size:"+(dpToPx(16))+"px;font-style:italic;Margin-left:"+(dpToPx(2))+"px;Margin-right:"+(dpToPx(2))+"px;Margin-top:"+(dpToPx(2))+"px;}"+"</style>"+"</head>"+"<body style=\"margin: 0; padding: 0  width:100%; height: 100%; \">"+"<table>");
		
		// One random seven-digit value, from 1000000 to 7999999, is added as a query to every
		// image URL, so each render asks for the files again after an edit.
		String cacheDisabler = "?cachekey="+(new Random().nextInt(7000000)+1000000);
		for(int i=0;i<pageFiles.size();i++)
		{
			// The header number is zero-padded to two digits, giving "01" for the first page;
			// spaces in the path become %20 so the file URL stays valid.
			docHtml+= "<tr><th bgcolor=lightgray>"+String.format("%02d", i + 1)+"</th></tr>" +
					"<tr><td><img "+" border=\"0\" margin:\"0\" padding:\"0\" src=file://"+pageFiles.get(i).file.getPath().replaceAll(" ","%20") + cacheDisabler + " alt=\"File not available\" width=\"" + (deviceWidth - 4) + "px\" ></td></tr>";
		}
		
		docHtml += ("</table>"+"</body>"+"</html>");
		
		webView.loadDataWithBaseURL("", docHtml, "text/html", "utf-8", "");
		webView.setVisibility(View.VISIBLE);
		pageList.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * List mode gets a custom view with a tappable document title and a read/edit toggle; detail
	 * mode drops the custom view, shows the up arrow and titles the bar with the page position.
	 */
	public void updateActionBar()
	{
		androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
		androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
		String title = null;
		if(detailsLayout.getVisibility() == View.INVISIBLE)
		{
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			View customNav = getActivity().getLayoutInflater().inflate(R.layout.custom_action_bar, null);
		    // Tapping the title opens a rename dialog prefilled and preselected with the current
		    // name.
		    customNav.findViewById(R.id.title_str).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View vw) 
				{
					final EditText input = new EditText(context);
					input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
					input.setGravity(Gravity.TOP);
					input.setLines(1);
					input.setText(Global.globalObj.DOC_FOLDER);
					input.setSelectAllOnFocus(true);
					LinearLayout container = new LinearLayout(context);
					container.addView(input);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(20, 0, 20, 0);
					input.setLayoutParams(params);
					new AlertDialog.Builder(context).setTitle("Rename").setView(container).setPositiveButton("Ok",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String fileName = input.getText().toString().trim();
							if(!fileName.equals("")){

								File dir = new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/");
								// Same rename rule as the menu: DOC_FOLDER changes only on
								// success, after which the HTML view is rebuilt from the renamed
								// folder.
								boolean renamed = dir.renameTo(new File(Global.APP_FOLDER + "/" + fileName + "/"));
								Log.e("", "rename" + renamed);
								if (!renamed) {
									Toast.makeText(context, "rename failed", Toast.LENGTH_LONG).show();
									return;
								}
								Global.globalObj.DOC_FOLDER = fileName;
								showHtmlView();
								((TextView)vw).setText(fileName);
							} else {
								Toast.makeText(context, "empty string not allowed", Toast.LENGTH_LONG).show();
							}
						}

					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				}
			});
			((ImageView)customNav.findViewById(R.id.show_option)).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_view));
			customNav.findViewById(R.id.show_option).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The tag holds the mode: "read" switches to the HTML view and sets the tag to
					// "edit", otherwise it returns to the page list and sets it back to "read".
					if(v.getTag().equals("read"))
					{
						v.setTag("edit");
						showHtmlView();
						((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_edit));
					}
					else
					{
						v.setTag("read");
						loadPageList();
						((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_view));
					}
				}
			});
			((TextView)customNav.findViewById(R.id.title_str)).setText(" "+Global.globalObj.DOC_FOLDER.toUpperCase()+" ");
			actionBar.setCustomView(customNav);
			title = "Documents";
		}
		else
		{
			actionBar.setDisplayShowTitleEnabled(true); 
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setCustomView(null);
			// Uses the pager's current item, so with 4 pages and item 1 the title is "2/4".
			title = (pager.getCurrentItem()+1)+"/"+pageFiles.size();
			
		}
		actionBar.setTitle(title);
	}

	/**
	 * Rows of the draggable list: a one-based page number and a thumbnail for each entry in pages.
	 */
	class PageListAdapter extends BaseAdapter 
	{
		LayoutInflater inflater = null;	
		Context context = null;
	
		PageListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			this.context = context;
		}
		
		@Override
		public int getCount() 
		{
			return pages.size();
		}

		@Override
		public Object getItem(int arg0) 
		{
			return null;
		}

		@Override
		public long getItemId(int arg0) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) 
		{
			PageRowHolder holder;	
			// Reuses recycled rows and keeps their child views in a holder tag, so findViewById
			// runs only when a row is first inflated.
			if(row == null)
			{
				row = inflater.inflate(R.layout.pagerow, null);
				holder  = new PageRowHolder();
				holder.pageNumber = (TextView)row.findViewById(R.id.pageno);
				holder.thumbnail = (ImageView)row.findViewById(R.id.docimg);
				holder.dragHandle= (ImageView)row.findViewById(R.id.drag_handle);
				row.setTag(holder);
			}
			else
			{
				holder = (PageRowHolder)row.getTag();
			}
			holder.pageNumber.setText(""+(position+1));
			holder.thumbnail.setImageBitmap(Global.globalObj.getBitmapToDisplay(pages.get(position).file.getAbsolutePath()));
			return row;
		}
	}
	
	class PageRowHolder
	{
		ImageView thumbnail;
		TextView pageNumber;
		ImageView dragHandle;
	}
	
	/**
	 * Pairs a page file with the number after its last '_', which orders every page list.
	 */
	class PageFile implements Comparable<Object>
	{
		public File file;
		public long timestamp;
		public boolean selected = false;
		
		public PageFile(File file)
		{
			this.file = file;
			String fileName = this.file.getName();
			int index = fileName.lastIndexOf('.');
			int secondIndex = fileName.lastIndexOf('_');
			// For "Page_7.jpg", '_' is at 4 and '.' at 6, so the suffix is "7"; a name without a
			// numeric part there throws NumberFormatException.
			timestamp = Long.parseLong(fileName.substring(secondIndex + 1, index));
		}

		@Override
		public int compareTo(Object obj) 
		{
			// Ascending by number; equal numbers compare as 0, so their order after sorting
			// depends on the sort, not the names.
			PageFile objPageFile = (PageFile)obj;
			if(timestamp < objPageFile.timestamp)
				return -1;
			else if(timestamp ==  objPageFile.timestamp)
				return 0;
			else 
				return 1;
		}
	}
	
	interface PreviewCallback
	{
		
	}
	
	/**
	 * Builds one detail view per page: a spinner while the Edited image loads, then the image at
	 * its own size.
	 */
	private class PagerImageAdapter extends androidx.viewpager.widget.PagerAdapter
	{
		private LayoutInflater inflater;
		private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
 
		PagerImageAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			// No disk caching, no scaling, two bytes per pixel with RGB_565, EXIF orientation
			// applied and a 300 ms fade-in.
			imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(false).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();
		}

		@Override
		public int getCount()
		{
			// The count comes from pages while images come from pageFiles, so the Thumbnail and
			// Edited folders must hold the same pages.
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) 
		{
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			final ImageView docImage= (ImageView) imageLayout.findViewById(R.id.docimg);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.spin);

			// The file URI is decoded back to a plain path string before loading.
			ImageLoader.getInstance().displayImage(Uri.decode(Uri.fromFile(pageFiles.get(position).file).toString()), docImage, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() 
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
					spinner.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
				{
					spinner.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason)
				{
					// If the loader fails, the page falls back to Global's display bitmap for the
					// Edited file and the spinner is hidden.
					docImage.setImageBitmap(Global.globalObj.getBitmapToDisplay(pageFiles.get(position).file.getAbsolutePath()));
					spinner.setVisibility(View.GONE);
				}
			});
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			// instantiateItem returns the view itself, so a page object matches only its own view.
			return view.equals(object);
		}
		/**
		 * The pager keeps no adapter state across recreation; loadEditedPages rebuilds the adapter
		 * instead.
		 */
		@Override public void restoreState(Parcelable state, ClassLoader loader) {}
		
		@Override public Parcelable saveState() {return null;}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			container.removeView((View) object);
		}
		
	}

	/**
	 * Configures the loader that the pager adapter uses; it runs from initViews each time the
	 * fragment's view is created.
	 */
	public void initImageLoader(Context context) 
	{
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
		// 50 * 1024 * 1024 is 52,428,800 bytes of disk cache.
		config.diskCacheSize(50 * 1024 * 1024);
		// LIFO loads the most recently requested image first, which favours the page just swiped
		// to.
		config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
		config.writeDebugLogs();
		ImageLoader.getInstance().init(config.build());
	}
	
	public int dpToPx(int dp)
	{
	    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    // Uses the physical horizontal dpi over 160, so at an xdpi of 320, 10 dp gives 20 px.
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
	
	public  void scrollToBottom()
	{
	    pageList.clearFocus();
	    // Posted so the selection runs after the list has laid out the new rows; the last row is
	    // at count - 1.
	    pageList.post(new Runnable()
	    {
	        @Override
	        public void run() 
	        {
	            // Select the last row so it will scroll into view...
	        	pageList.setSelection(pageListAdapter.getCount() - 1);
	        }
	    });
	}
	
	public ArrayList<String> fileNames = null;
	public ArrayList<String> pageNames = null;
	/**
	 * Builds the PDF off the main thread, then does the chosen action on the main thread in
	 * onPostExecute.
	 */
	public class ExportTask extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog progressDialog = null;
		File pdfFile = null;
		String pdfPath = null;
		String action = null;
		Exception error = null;
		ExportTask(String action)
		{
			this.action = action;
		}
		
		/**
		 * Writes every Edited page to SmartScan/<docName>.pdf with zero margins and the page size
		 * chosen in preferences, A4 by default. A failure is kept in error, and onPostExecute
		 * then reports it instead of acting on a missing or partial file.
		 */
		protected Void buildPdf(Void... params)
		{
			try 
	        {
				loadPages();
				String docName = Global.globalObj.DOC_FOLDER;
				// The folder is created if needed, and the PDF is named after the document,
				// replacing any earlier export of it.
				File folder = new File("/mnt/sdcard/SmartScan");
				folder.mkdir();
				pdfFile = new File(folder, docName+".pdf");
                pdfPath = pdfFile.getAbsolutePath();
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The stored page size name picks the PDF page size; a value matching none of the
                // checks keeps A4.
                String pagesize=prefs.getString("pdfpagesize", "A4");
                com.lowagie.text.Document document = new com.lowagie.text.Document(PageSize.A4, 0f, 0f, 0f, 0f);
                float newWidth=PageSize.A4.getWidth();
                float newHeight=PageSize.A4.getHeight();
                if(pagesize.equals("A5")) {
                    document = new com.lowagie.text.Document(PageSize.A5, 0f, 0f, 0f, 0f);
                    newWidth=PageSize.A5.getWidth();
                    newHeight=PageSize.A5.getHeight();
                }
                if(pagesize.equals("Letter")) {
                    document = new com.lowagie.text.Document(PageSize.LETTER, 0f, 0f, 0f, 0f);
                    newWidth=PageSize.LETTER.getWidth();
                    newHeight=PageSize.LETTER.getHeight();
                }
                if(pagesize.equals("Legel")) {
                    document = new com.lowagie.text.Document(PageSize.LEGAL, 0f, 0f, 0f, 0f);
                    newWidth=PageSize.LEGAL.getWidth();
                    newHeight=PageSize.LEGAL.getHeight();
                }
                if(pagesize.equals("Tabloid")) {
                    document = new com.lowagie.text.Document(PageSize.TABLOID, 0f, 0f, 0f, 0f);
                    newWidth=PageSize.TABLOID.getWidth();
                    newHeight=PageSize.TABLOID.getHeight();
                }
                if(pagesize.equals("Postcard")) {
                    document = new com.lowagie.text.Document(PageSize.POSTCARD, 0f, 0f, 0f, 0f);
                    newWidth=PageSize.POSTCARD.getWidth();
                    newHeight=PageSize.POSTCARD.getHeight();
                }
                // The writer must be attached before open, and every page is added between open
                // and close.
                PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
                document.open();
				for(int i=0;i<pageFiles.size();i++)
				{
					Image image = Image.getInstance(pageFiles.get(i).file.getAbsolutePath());
					// scale the page image to the page width, or to the page height if it would be too tall
                    float iheight = newWidth / image.getWidth() * image.getHeight();
                    float iwidth;
                    // On a 595 by 842 page, a 1000 by 2000 image would be 1190 tall at full width,
                    // so it is fitted to height instead: 421 by 842; a 1000 by 1000 image becomes
                    // 595 by 595.
                    if (iheight >newHeight){
                        iwidth = newHeight / image.getHeight() * image.getWidth();
                        iheight = newHeight;
                    } else {
                        iwidth = newWidth;
                    }
                    image.scaleAbsoluteWidth(iwidth);
                    image.scaleAbsoluteHeight(iheight);
					image.setAlignment(Image.MIDDLE);
                    image.setBorderWidth(8.0f);
					document.add(image);
				}

				// Closing finishes the PDF file; if an exception comes before this the file may be
				// left partial, and error is set.
				document.close();
	        }
	        catch (Exception e)
	        {
	          e.printStackTrace();
	          error = e;
	        }
			return null;
		}
		
		/**
		 * Rereads the Edited folder into pageFiles, so the PDF reflects the files on disk when the
		 * export runs.
		 */
		public void loadPages()
		{
			Global documentManager = Global.getInstance(context);
			File[] files = new File(Global.APP_FOLDER+"/"+documentManager.DOC_FOLDER+"/Edited/").listFiles();
			pageFiles = new ArrayList<PageFile>();
			for (int i = 0; i <files.length; i++) 
			{
				PageFile pageFile = new PageFile(files[i]);
				pageFiles.add(pageFile);
			}
			Collections.sort(pageFiles);
		}
		
		@Override
		protected void onPreExecute() 
		{
			// The progress dialog cannot be cancelled by the user and stays until onPostExecute
			// dismisses it.
			progressDialog = ProgressDialog.show(context, "", "Loading...",true);
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			buildPdf(arg0);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			if(progressDialog != null)
				progressDialog.dismiss();
			// A failed build only shows a toast, so no action is tried on a partial file.
			if(error != null)
			{
				Toast.makeText(context, "failed to create PDF", Toast.LENGTH_LONG).show();
				return;
			}
			if(action.equals("Share PDF"))
			{
				Intent share = new Intent(Intent.ACTION_SEND); 
				share.setType("application/pdf"); 
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				Uri uri =  FileProvider.getUriForFile(getActivity(),
						"com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider",
						new File(pdfPath));
				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share, "Share via") );
			}
			else if(action.equals("Open PDF"))
			{
				Intent target = new Intent(Intent.ACTION_VIEW);
				target.setDataAndType(FileProvider.getUriForFile(getActivity(),
						"com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider",
						new File(pdfPath)),"application/pdf");
				// The read grant lets the viewer app open the content URI.
				target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(target);
			}
			else if(action.equals("Save as PDF"))
			{
				Toast.makeText(context, "saved as "+pdfPath, Toast.LENGTH_LONG).show();
			}
			else if(action.equals("Email to Myself"))
			{
				// The default value starts with "Enter or change" and marks that no delivery
				// address has been saved yet.
				final String receiveAddress = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("shareemail", "Enter or change your default delivery mailid here");
				if(receiveAddress.startsWith("Enter or change"))
				{
					final EditText editText = new EditText(context);
					editText.setGravity(Gravity.TOP);
					editText.setLines(1);
					LinearLayout container = new LinearLayout(context);
					container.addView(editText);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(20, 0, 20, 0);
					editText.setLayoutParams(params);
					new AlertDialog.Builder(context).setTitle("Enter default delivery mailid").setView(container).setPositiveButton("Ok",new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							String address = editText.getText().toString().trim();
							if(!address.equals(""))
							{
								// An invalid address closes the dialog without saving, toasting or
								// sending.
								if(isValidEmail(address))
								{
									SharedPreferences.Editor edit = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
									edit.putString("shareemail", address);
									// The address is saved before the email starts, so later
									// exports skip the dialog.
									edit.commit();
									Toast.makeText(context, "you can change this emailid in your settings", Toast.LENGTH_LONG).show();
									InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									if (null != imm) {
										try {
											imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
													.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
										}catch (Exception e){
											e.printStackTrace();
										}
									}
									shareByEmail(address);
								}
							}
							else
							{
								Toast.makeText(context, "empty string not allowed", Toast.LENGTH_LONG).show();
							}
						}
					}).setNegativeButton("Cancel", null)
					.show();
				}else
					shareByEmail(receiveAddress);
			}
			super.onPostExecute(result);
		} 
		
		public boolean isValidEmail(String eml)
		{
			boolean valid = false;
			String emailValidator = "^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,4})$";
			Pattern pattern = Pattern.compile(emailValidator);
			Matcher matcher = pattern.matcher(eml);
			valid = matcher.matches();
			return valid;
		}
		
		public  void shareByEmail(String receiverEmail){
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {receiverEmail});
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, Global.globalObj.DOC_FOLDER);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> activitiesList = pm.queryIntentActivities(intent, 0);
			ResolveInfo best = null;
			// The last app whose package ends in ".gm" or whose activity name contains "gmail" is
			// chosen.
			for(final ResolveInfo info : activitiesList)
				if (info.activityInfo.packageName.endsWith(".gm") || 
						info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
			// If none matches, the intent stays implicit and Android resolves the handler itself.
			if (best != null)
				intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
			File pictureFile = new File(pdfPath);
			// The email is only sent when the PDF exists and can be read; a failed build is
			// reported before this.
			if (pictureFile.exists() && pictureFile.canRead()) {
				Uri uri =  FileProvider.getUriForFile(getActivity(),
						"com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider",
						pictureFile);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(intent);
			}
		}
	}
	
}
