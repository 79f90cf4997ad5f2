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

import com.c.b.ah;
import com.c.b.f.du;
import com.c.b.m;
import com.c.b.s;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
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

public class PreviewFragment2 extends androidx.fragment.app.c
{
	ViewGroup rootView = null; 
	Context context = null;
	ArrayList<PageFile> pages = null;
	ArrayList<PageFile> pageFiles = null;
	DragSortListView pageList = null;
	PageListAdapter pageListAdapter = null;
	PagerAdapter pagerAdapter = null;
	MyWebView webView = null;
	int currentPosition = -1;
	View detailsLayout = null;
	final int requestCamera = 1;
	final int requestPerspectiveCrop = 3;
	final int requestRotate = 4;
	final int requestEffect = 5;
	final int requestEdit = 6;
	final int resultNone = 9;
	ViewPager pager = null;
	public static PreviewCallback callback = null;
	boolean firstLoad = true;
	String[] fileNameArray = null;
	String[] pageNameArray = null;
	HashMap<String, String> fileNameMap = null;
	HashMap<String, String> pageNameMap = null;

	/**
	 * onResume override: reloads the pages from disk and installs a back-key handler. While a
	 * single page is open, Back closes the page detail view instead of leaving the fragment.
	 */
	@Override
	public void D() 
	{
		Log.e("","onresume of fragment called");
		loadEditedPages();
		updateActionBar();
		androidx.appcompat.app.e activity = (androidx.appcompat.app.e) p();
		androidx.appcompat.app.a_2 actionBar = activity.f();
		if(!actionBar.d())
			actionBar.b();
		B().setFocusableInTouchMode(true);
		B().requestFocus();
		B().setOnKeyListener( new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey( View v, int keyCode, KeyEvent event )
		    {
		        // Only ACTION_UP is handled, so the matching ACTION_DOWN still reaches other
		        // handlers. Returning true consumes the event only when the detail view was open.
		        if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
		        {   
		        	if(detailsLayout.getVisibility()==View.VISIBLE)
		        	{
		    			detailsLayout.setVisibility(View.INVISIBLE);
		    			rootView.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
		    			p().invalidateOptionsMenu(); 
		    			((DocInboxFragment) p().m().a(R.id.content_frame1)).enableMenu();
		    			updateActionBar();
		        		return true;
		        	}
		        }
		        return false;
		    }
		});
		super.D();
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = (ViewGroup)inflater.inflate(R.layout.preview, null); 
		context = rootView.getContext();
		initViews();
		callback = new PreviewCallback(){};
		return rootView; 
	} 
	
	public void initViews()
	{
		webView = (MyWebView)rootView.findViewById(R.id.WebView);
		pageList = (DragSortListView)rootView.findViewById(R.id.page_list_edit);
		loadPageList();
		pager = (ViewPager)rootView.findViewById(R.id.pager);
		initImageLoader(p());
		pagerAdapter = new PagerAdapter(p());
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		pager.a(new ViewPager.f()
		{
			@Override
			public void b(int state) 
			{
				
			}
			@Override
			public void a(int position, float positionOffset, int positionOffsetPixels) 
			{
				Log.e("","onscrolled"+position);
			}
			@Override
			public void a(int position) 
			{
				currentPosition = position;
				androidx.appcompat.app.e activity = (androidx.appcompat.app.e) p();
				androidx.appcompat.app.a_2 actionBar = activity.f();
				// Page numbers start at 1 for display, so position 0 of 5 pages shows "1/5".
				actionBar.a((position+1)+"/"+pageFiles.size());
			}
		});
		
        pageList.setDropListener(new DragSortListView.h() 
        {
	    	@Override
	    	public void a_(int from,int to)
	    	{
	        	if(from!=to)
	        	{
	        		// All the swapping happens in onPreExecute on the UI thread. doInBackground
	        		// does nothing, so this task only delays the reload to onPostExecute.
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
	    						// The swaps go by the names in pages, which is loaded once and not
	    						// refreshed inside the loop. The names therefore refer to the
	    						// order before the drag, and each swap is applied to the file
	    						// names at index i and i+1 of that list.
	    						for (int i = from; i+1 <= to; i++) 
	    						{
	    							DocumentManager.instance.swapPageFiles(pages.get(i).file.getName(), pages.get(i+1).file.getName());
	    						}
	    					}
	    					else if(from>to)
	    					{
	    						for (int i = from; i-1 >= to; i--) 
	    						{
	    							DocumentManager.instance.swapPageFiles(pages.get(i).file.getName(), pages.get(i-1).file.getName());
	    						}
	    					}
	    					super.onPreExecute();
	    				}
	    				protected void onPostExecute(Void v) 
	    				{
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
			    DocumentManager.instance.keepPageId = false;
			    com.crashlytics.android.a_2.a("Device Name tablet:"+DocumentManager.getDeviceName());
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p());
							Intent intent = new Intent(p(), CameraNewLib.class);
							startActivityForResult(intent, requestCamera);
			}
        });
		detailsLayout = (View)rootView.findViewById(R.id.details_layout);
	}
	
	@Override
	public void a(int requestCode, int resultCode, Intent data) 
	{
			Log.e("","on activity result of fragment preview called");
			if(requestCode == requestPerspectiveCrop)
			{
				if(resultCode == resultNone)//no crop
				{
					return;
				}
				else if(resultCode == p().RESULT_CANCELED)//cancel
				{
					return;
				}
				else
				{
					Intent intent = new Intent(context, Rotate.class);
					startActivityForResult(intent, requestRotate);
				}
			}
			else if(requestCode==requestRotate)
			{
				// Leaving Rotate without a result goes back to PerspectiveCrop, starting again
				// from the Original image. Cancelling at each step therefore keeps the user
				// cycling between crop and rotate.
				if(resultCode == resultNone || resultCode == p().RESULT_CANCELED)//no rotate or cancel
				{
					// The page id is the numeric part between the last '_' and the last '.' of the
					// thumbnail name, so "Page_42.jpg" gives 42. Setting keepPageId makes the edit
					// flow write back to this page instead of creating a new one.
					String pageFileName = pages.get(currentPosition).file.getName();
					int index = pageFileName.lastIndexOf('.');
					int secondIndex = pageFileName.lastIndexOf('_');
					String pageId = pageFileName.substring(secondIndex + 1, index);
					DocumentManager.instance.pageId = Long.parseLong(pageId);
					DocumentManager.instance.keepPageId = true;
					// The Original, Edited and Thumbnail folders are sibling directories holding
					// files with the same name. Swapping the folder name in the path moves between
					// the versions of one page.
					Bitmap imgtoedit = BitmapFactory.decodeFile(pages.get(currentPosition).file.getAbsolutePath().replace("Thumbnail", "Original"));
					DocumentManager.getInstance(context).setBitmap(imgtoedit);
					startActivityForResult(new Intent(context, PerspectiveCrop.class),requestPerspectiveCrop);
				}
				else
				{
					startActivityForResult(new Intent(context, EffectOnImage.class),requestEffect);
				}
			}
			else if(requestCode==requestEffect)
			{
				// Leaving the effect screen without a result returns to Rotate, so the crop,
				// rotate and effect steps form a back-navigable chain.
				if(resultCode == resultNone || resultCode == p().RESULT_CANCELED)//no effect or cancel
				{
					Intent intent = new Intent(context, Rotate.class);
					startActivityForResult(intent, requestRotate);
				}
				else
				{
					loadEditedPages();
				}
			}
			else if(requestCode == requestCamera || requestCode == requestEdit || requestCode==requestEffect)
			{
				loadEditedPages();
				if(requestCode == requestCamera)
					scrollToBottom();
			}
			super.a(requestCode, resultCode, data);
	}
	
	@Override
	public void a(Bundle savedInstanceState) 
	{
		super.a(savedInstanceState);
		c(true);
	}
	
	boolean showMenu = true;
	
	@SuppressWarnings("deprecation")
	@Override 
	public void a(Menu menu, MenuInflater menuInflater) 
	{
		if(showMenu)
		{
			if(detailsLayout.getVisibility() == View.INVISIBLE)
			{
				MenuItem name = menu.add(DocumentManager.instance.docName.toUpperCase());
				name.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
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
				moreMenu.add((CharSequence)"OCR (All Pages)");
				moreMenu.add((CharSequence)"Rename");
			      
				moreMenu.add((CharSequence)"Remove Ad");
				moreMenu.add((CharSequence)"Buy pro");
				moreMenu.add((CharSequence)"Rate us");
				moreMenu.add((CharSequence)"Settings");
				MenuItem moreItem = moreMenu.getItem();
				moreItem.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				View v = (View)p().findViewById(R.id.content_frame1);
				v.setVisibility(View.VISIBLE);
			}
			else
			{
				menu.add( "ReEdit").setIcon(R.drawable.ic_action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add( "OCR").setIcon(R.drawable.ic_action_ocr_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add("SharePage").setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				SubMenu moreMenu = menu.addSubMenu("more");
				moreMenu.add((CharSequence)"Replace");
				moreMenu.add((CharSequence)"Revert");
				moreMenu.add((CharSequence)"DeletePage");
				MenuItem moreItem = moreMenu.getItem();
				moreItem.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				View v = (View)p().findViewById(R.id.content_frame1);
				v.setVisibility(View.GONE);
			}
		}
		super.a(menu, menuInflater);
	}
	
	@Override
	public boolean a(MenuItem item) 
	{
		if(item.getItemId() == android.R.id.home)
		{
			if(detailsLayout.getVisibility() == View.VISIBLE)
			{
				detailsLayout.setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
				p().invalidateOptionsMenu();
				((DocInboxFragment) p().m().a(R.id.content_frame1)).enableMenu();
				updateActionBar();
				return true;
			}
			else
			{
				p().onBackPressed();
				return true;
			}
		}
		String chose = item.getTitle().toString();
		if(chose.equals("Open PDF")||chose.equals("Share PDF")||chose.equals("Save as PDF")||chose.equals("Email to Myself"))
		{
            (new ExportTask(chose)).execute();
		}

		boolean deletedoc=false;
		// The document name is added to the menu in upper case, so tapping that title item also
		// opens the rename dialog.
		if(chose.equals(DocumentManager.instance.docName.toUpperCase())|| chose.equals("Rename")) 
		{
			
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

						// Renaming a document means renaming its folder under basePath. The result
						// of renameTo is only logged, and docName is updated even when the rename
						// fails.
						File dir = new File(DocumentManager.basePath+"/"+DocumentManager.instance.docName+"/");
						String oldname = DocumentManager.instance.docName;
						Log.e("","rename"+(boolean)dir.renameTo(new File(DocumentManager.basePath+"/"+fileName+"/")));
						DocumentManager.instance.docName = fileName;
						((DocInboxFragment)p().m().a(R.id.content_frame1)).refreshList(false);
						p().invalidateOptionsMenu();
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
					File dir = new File(DocumentManager.basePath+"/"+DocumentManager.instance.docName+"/");
					deleteRecursive(dir);
					((DocInboxFragment) p().m().a(R.id.content_frame1)).refreshList(true);
					p().invalidateOptionsMenu();
				}
			}).create().show();
		}
		if(item.getTitle().toString().equals("ReEdit"))
		{
			String pageFileName = pages.get(currentPosition).file.getName();
			int index = pageFileName.lastIndexOf('.');
			int secondIndex = pageFileName.lastIndexOf('_');
			String pageId = pageFileName.substring(secondIndex + 1, index);
			DocumentManager.instance.pageId = Long.parseLong(pageId);
			DocumentManager.instance.keepPageId = true;
			Bitmap imgtoedit = BitmapFactory.decodeFile(pages.get(currentPosition).file.getAbsolutePath().replace("Thumbnail", "Edited"));
			DocumentManager.getInstance(context).setBitmap(imgtoedit);
			startActivityForResult(new Intent(context, EffectOnImage.class),requestEdit);
		}
		if(item.getTitle().toString().equals("DeletePage"))
		{
			String pageFileName = pages.get(currentPosition).file.getName();
			int index = pageFileName.lastIndexOf('.');
			int secondIndex = pageFileName.lastIndexOf('_');
			String pageId = pageFileName.substring(secondIndex + 1, index);
			DocumentManager.instance.pageId = Long.parseLong(pageId);
			DocumentManager.instance.keepPageId = true;
			Bitmap imgtoedit = BitmapFactory.decodeFile(pages.get(currentPosition).file.getAbsolutePath().replace("Thumbnail", "Edited"));
			DocumentManager.getInstance(context).setBitmap(imgtoedit);

			File folder = new File(DocumentManager.basePath+"/"+DocumentManager.instance.docName+"/");
			String editedfilename = "Edited/Page_"+DocumentManager.instance.pageId+".jpg";
			File editedFile = new File(folder,editedfilename);
			if (editedFile.exists()) {
				boolean deleteOk = editedFile.delete();
				Log.e("","DSC:Editedfiledelete"+deleteOk);
			}

			String originalfilename = "Original/Page_"+DocumentManager.instance.pageId+".jpg";
			File originalFile = new File(folder,originalfilename);
			if (originalFile.exists()) {
				boolean deleteOk = originalFile.delete();
				Log.e("","DSC:Originalfiledelete"+deleteOk);
			}

			String filename = "Thumbnail/Page_"+DocumentManager.instance.pageId+".jpg";
			File thumbnailFile = new File(folder,filename);
			if (thumbnailFile.exists()) {
				boolean deleteOk = thumbnailFile.delete();
				Log.e("","DSC:Thumbnailfiledelete"+deleteOk);
			}
			DocumentManager.instance.setBitmap(null);
			// Once the Edited folder is empty, the whole document folder is removed and the
			// fragment is popped. Otherwise the view moves back one page, but only when it is not
			// already on the first page.
			File[] files = new File(DocumentManager.basePath+"/"+DocumentManager.instance.docName+"/Edited/").listFiles();
			// listFiles returns null if the folder is missing or can't be read. That case is
			// treated the same as having no pages.
			if(files == null || (files!=null && files.length<=0))
			{
				deleteRecursive(folder);
				t().b();
				deletedoc = true;
			}
			else
			{
				// After deleting the last page in the list, currentPosition would run past the
				// end, so it is stepped back by one.
				if(currentPosition - 1 >= 0)
					currentPosition = currentPosition - 1;
				loadEditedPages();

				androidx.appcompat.app.e activity = (androidx.appcompat.app.e) p();
				androidx.appcompat.app.a_2 actionBar = activity.f();
				actionBar.a((currentPosition+1)+"/"+pageFiles.size());
			}
			((DocInboxFragment) p().m().a(R.id.content_frame1)).refreshList(deletedoc);
			p().invalidateOptionsMenu();
		}
		if(item.getTitle().toString().equals("OCR (All Pages)")) 
		{
			Intent intent = new Intent(p(), MultiExtractResult.class);
			a(intent);
		}
		if(item.getTitle().toString().equals("OCR")) 
		{
			String pageFileName = pages.get(currentPosition).file.getName();
			int index = pageFileName.lastIndexOf('.');
			int secondIndex = pageFileName.lastIndexOf('_');
			String pageId = pageFileName.substring(secondIndex + 1, index);
			DocumentManager.instance.pageId = Long.parseLong(pageId);
			DocumentManager.instance.keepPageId = true;
			String imagePath = (pages.get(currentPosition).file.getAbsolutePath());
			Intent intent = new Intent(p(), ExtractResult.class);
			intent.putExtra("image-path", imagePath.replace("Thumbnail", "Edited"));
			a(intent);
		}
		String option = item.getTitle().toString();
		if(option.equals("Replace") || option.equals("Crop") || option.equals("Quick Crop") || option.equals("Rotate") || 
				option.equals("Enhance") || option.equals("Draw") || option.equals("Text Highlight") || option.equals("Add Caption")  || option.equals("SharePage") || option.equals("Revert"))
		{
			String pageFileName = pages.get(currentPosition).file.getName();
			int index = pageFileName.lastIndexOf('.');
			int secondIndex = pageFileName.lastIndexOf('_');
			String pageId = pageFileName.substring(secondIndex + 1, index);
			DocumentManager.instance.pageId = Long.parseLong(pageId);
			DocumentManager.instance.keepPageId = true;
			Bitmap imgtoedit = null;
			if(option.equals("Revert"))
				imgtoedit = BitmapFactory.decodeFile(pages.get(currentPosition).file.getAbsolutePath().replace("Thumbnail", "Original"));
			else
				imgtoedit = BitmapFactory.decodeFile(pages.get(currentPosition).file.getAbsolutePath().replace("Thumbnail", "Edited"));
			DocumentManager.getInstance(context).setBitmap(imgtoedit);
		}
		if (item.getTitle().toString().equals("Replace"))
		{
			DocumentManager.instance.keepPageId = true;
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p());
							Intent intent = new Intent(p(), CameraNewLib.class);
							startActivityForResult(intent, requestCamera);
		}
		if (item.getTitle().toString().equals("Quick Crop"))
		{
			DocumentManager.instance.pendingSave = true;
			Intent intent = new Intent(p(), PerspectiveCrop.class);
	        intent.putExtra("isquickcrop",true);
			startActivityForResult(intent,requestEdit);
		} 
		if (item.getTitle().toString().equals("Crop")) 
		{
			DocumentManager.instance.pendingSave = true;
			Intent intent = new Intent(p(), PerspectiveCrop.class);
			startActivityForResult(intent,requestEdit);
		}
		if (item.getTitle().toString().equals("Rotate")) 
		{
			DocumentManager.instance.pendingSave = true;
			Intent intent = new Intent(p(), Rotate.class);
			startActivityForResult(intent,requestEdit);
		}
        if (item.getTitle().toString().equals("Revert")) 
		{
					Intent intent = new Intent(p(), Revert.class);
				startActivityForResult(intent,requestEdit);
		}
		if (item.getTitle().toString().equals("Enhance")) 
		{
			Intent intent = new Intent(p(), EffectOnImage.class);
			startActivityForResult(intent,requestEdit);		
		}
        if (item.getTitle().toString().equals("Draw")) 
		{
			Intent intent = new Intent(p(), FingerPaint.class);
			File folder = new File(DocumentManager.basePath+"/"+DocumentManager.instance.docName+"/");
 	// image file name 
			String filename = "Edited/Page_"+DocumentManager.instance.pageId+".jpg";
			File destinationFile = new File(folder,filename);
			intent.putExtra("image-path",destinationFile.getAbsolutePath());
			intent.putExtra("option","draw");
			startActivityForResult(intent,requestEdit);	
		}
        if (item.getTitle().toString().equals("Text Highlight")) 
        {
			Intent intent = new Intent(p(), FingerPaint.class);
			File folder = new File(DocumentManager.basePath+"/"+DocumentManager.instance.docName+"/");
 	// image file name 
			String filename = "Edited/Page_"+DocumentManager.instance.pageId+".jpg";
			File destinationFile = new File(folder,filename);
			intent.putExtra("image-path",destinationFile.getAbsolutePath());
			intent.putExtra("option","highlight");
			startActivityForResult(intent,requestEdit);	
		}
        if (item.getTitle().toString().equals("Add Caption")) 
		{
			Intent intent = new Intent(p(), AddCaption.class);
			File folder = new File(DocumentManager.basePath+"/"+DocumentManager.instance.docName+"/");
 		// image file name 
			String filename = "Edited/Page_"+DocumentManager.instance.pageId+".jpg";
			File destinationFile = new File(folder,filename);
			intent.putExtra("image-path",destinationFile.getAbsolutePath());
			p().startActivityForResult(intent,requestEdit);
		}
        if (item.getTitle().toString().equals("SharePage")) 
		{
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/png");
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			File folder = new File(DocumentManager.basePath+"/"+DocumentManager.instance.docName+"/");
		// image file name 
			String filename = "Edited/Page_"+DocumentManager.instance.pageId+".jpg";
			File destinationFile = new File(folder,filename);
			Uri uri =  FileProvider.a(p(),
					"com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider",
					destinationFile);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
			a(Intent.createChooser(sharingIntent,"Share via"));
		}
       
		return super.a(item);
	}
	
	/**
	 * Deletes the children first and then the node itself, because File.delete only removes empty
	 * directories. The return value reflects only the top-level delete.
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
						boolean deleteOk = files[i].delete();
					}
				}
			}
		}
		return file.delete();
	}
	
	/**
	 * Reloads both lists from disk and rebuilds the pager adapter, since the adapter caches
	 * nothing and a new page count needs a new adapter. The inbox list is refreshed on every call
	 * except the first, because the first call comes from onResume right after the initial load.
	 */
	public void loadEditedPages()
	{
		loadThumbnails();
		File[] files = new File(DocumentManager.basePath+"/"+DocumentManager.instance.docName+"/Edited/").listFiles();
		pageFiles = new ArrayList<PageFile>();
		if(files != null)
		{
			for (int file = 0; file <files.length; file++) 
			{
				PageFile pageFile = new PageFile(files[file]);
				pageFiles.add(pageFile);
			}
			Collections.sort(pageFiles);
			pageListAdapter.notifyDataSetChanged();
			pagerAdapter = new PagerAdapter(p());
			pager.setAdapter(pagerAdapter);
			// When currentPosition is -1 (nothing selected yet), ViewPager clamps it to the first
			// page.
			pager.setCurrentItem(currentPosition);
			webView.setVisibility(View.INVISIBLE);
			pageList.setVisibility(View.VISIBLE);
		}
		if(!firstLoad)
			((DocInboxFragment) p().m().a(R.id.content_frame1)).refreshList(false);
		firstLoad = false;
	}
	
	public void loadPageList()
	{
		loadThumbnails();
		File[] files = new File(DocumentManager.basePath+"/"+DocumentManager.instance.docName+"/Edited/").listFiles();
		pageFiles = new ArrayList<PageFile>();
		if(files != null)
		{
			for (int file = 0; file <files.length; file++) 
			{
				PageFile pageFile = new PageFile(files[file]);
				pageFiles.add(pageFile);
			}
			Collections.sort(pageFiles);
			pageListAdapter = new PageListAdapter(context);
			pageList.setAdapter(pageListAdapter);
			pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					currentPosition = position;
					pager.a(currentPosition, false);
					rootView.findViewById(R.id.fabBtn).setVisibility(View.INVISIBLE);
					detailsLayout.setVisibility(View.VISIBLE);
					p().invalidateOptionsMenu();
					((DocInboxFragment) p().m().a(R.id.content_frame1)).disableMenu();
					updateActionBar();
				}
	        });
			webView.setVisibility(View.INVISIBLE);
			pageList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reads the Thumbnail folder into pages, sorted by id. If the folder cannot be listed, the
	 * document is treated as gone: its folder is deleted and the fragment is popped from the back
	 * stack.
	 */
	public void loadThumbnails() 
	{
		DocumentManager instt = DocumentManager.getInstance(context);
			File docfile = new File(DocumentManager.basePath+"/"+instt.docName+"/Thumbnail/");
			Log.e("","docfile docfile.getAbsolutePath()"+docfile.getAbsolutePath());
			File[] files = docfile.listFiles();
			pages = new ArrayList<PageFile>();
			if(files != null)
			{
				for (int file = 0; file <files.length; file++) 
				{
					PageFile pageFile = new PageFile(files[file]);
					pages.add(pageFile);
				}
				Collections.sort(pages);
			}
			else
			{
				File dir = new File(DocumentManager.basePath+"/"+DocumentManager.instance.docName+"/");
				deleteRecursive(dir);
				t().b();
			}
	}
		
	/**
	 * Builds the read-only view as an HTML table with one numbered header row and one image row
	 * per Edited page, shown in a WebView in place of the list.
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
		
		DocumentManager instt = DocumentManager.getInstance(context);
		
		File[] files = new File(DocumentManager.basePath+"/"+instt.docName+"/Edited/").listFiles();
		pageFiles = new ArrayList<PageFile>();
		// listFiles can return null here, because this method has no null check, unlike
		// loadEditedPages.
		for (int file = 0; file <files.length; file++) 
		{
			PageFile pageFile = new PageFile(files[file]);
			pageFiles.add(pageFile);
		}
		Collections.sort(pageFiles);
		
		int deviceWidth = ((WindowManager) p().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();  
		
		String docHtml = ("<html>"+"<head>"+"<style type='text/css'>"+"<style>"+"table,th,td"+"{border:"+(dpToPx(1))+"px solid black;"+"border-collapse:collapse;}"+"th,td"+"{hspace=\"2\"}"+"th"+"{text-align:left;padding-top:"+(dpToPx(10))+"px;padding-right:"+(dpToPx(10))+"px;padding-left:"+(dpToPx(10))+"px;padding-bottom:"+(dpToPx(9))+"px;Margin-left:"+(dpToPx(2))+"px;Margin-right:"+(dpToPx(2))+"px;Margin-top:"+(dpToPx(2))+"px;font-family:verdana;color:black;font-size:"+(dpToPx(20))+"px;}"+"thh"+"{text-align:left;font-family:verdana;color:black;font-size:"+(dpToPx(8))+"px;margin:\""+(dpToPx(10))+"px\";}"+"p"+"{background-color:gray;}"+"p.padding"+"{padding-top:"+(dpToPx(10))+"px;padding-right:"+(dpToPx(4))+"px;padding-left:"+(dpToPx(4))+"px;padding-bottom:"+(dpToPx(10))+"px;color:black;font-size:"+(dpToPx(16))+"px;font-style:italic;Margin-left:"+(dpToPx(2))+"px;Margin-right:"+(dpToPx(2))+"px;Margin-top:"+(dpToPx(2))+"px;}"+"</style>"+"</head>"+"<body style=\"margin: 0; padding: 0  width:100%; height: 100%; \">"+"<table>");
		
		// A random query value between 1,000,000 and 7,999,999 is added to each image URL, so the
		// WebView reloads edited images instead of reusing stale copies.
		String randnum = "?cachekey="+(new Random().nextInt(7000000)+1000000);
		for(int i=0;i<pageFiles.size();i++)
		{
			// Spaces are encoded as %20 so that file paths containing spaces still form usable
			// URLs. Each image is 4 px narrower than the screen to leave room for the table
			// borders.
			docHtml+= "<tr><th bgcolor=lightgray>"+String.format("%02d", i + 1)+"</th></tr>" +
					"<tr><td><img "+" border=\"0\" margin:\"0\" padding:\"0\" src=file://"+pageFiles.get(i).file.getPath().replaceAll(" ","%20") + randnum + " alt=\"File not available\" width=\"" + (deviceWidth - 4) + "px\" ></td></tr>";
		}
		
		docHtml += ("</table>"+"</body>"+"</html>");
		
		webView.loadDataWithBaseURL("", docHtml, "text/html", "utf-8", "");
		webView.setVisibility(View.VISIBLE);
		pageList.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * There are two action bar modes. In list mode the bar shows a custom view with a renameable
	 * title and a read/edit toggle. In detail mode the custom view is removed and the bar shows
	 * "current/total".
	 */
	public void updateActionBar()
	{
		androidx.appcompat.app.e activity = (androidx.appcompat.app.e) p();
		androidx.appcompat.app.a_2 actionBar = activity.f();
		String title = null;
		if(detailsLayout.getVisibility() == View.INVISIBLE)
		{
			actionBar.c(true);
			actionBar.a(false);
			actionBar.d(true);
			actionBar.b(false);
			View customNav = p().getLayoutInflater().inflate(R.layout.custom_action_bar, null);
		    customNav.findViewById(R.id.title_str).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View vw) 
				{
					final EditText input = new EditText(context);
					input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
					input.setGravity(Gravity.TOP);
					input.setLines(1);
					input.setText(DocumentManager.instance.docName);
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

								File dir = new File(DocumentManager.basePath + "/" + DocumentManager.instance.docName + "/");
								String oldname = DocumentManager.instance.docName;
								// This rename uses the upper-case name for the folder but stores
								// the typed case in docName. The folder and docName can then
								// differ in case.
								Log.e("", "rename" + (boolean) dir.renameTo(new File(DocumentManager.basePath + "/" + fileName.toUpperCase() + "/")));
								DocumentManager.instance.docName = fileName;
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
			((ImageView)customNav.findViewById(R.id.show_option)).setImageDrawable(s().getDrawable(R.drawable.ic_action_view));
			customNav.findViewById(R.id.show_option).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The toggle's state is stored in the view tag: "read" means the list is
					// showing, and "edit" means the HTML view is showing. The layout must give the
					// tag an initial value, or equals here throws.
					if(v.getTag().equals("read"))
					{
						v.setTag("edit");
						showHtmlView();
						((ImageView)v).setImageDrawable(s().getDrawable(R.drawable.ic_action_edit));
					}
					else
					{
						v.setTag("read");
						loadPageList();
						((ImageView)v).setImageDrawable(s().getDrawable(R.drawable.ic_action_view));
					}
				}
			});
			((TextView)customNav.findViewById(R.id.title_str)).setText(" "+DocumentManager.instance.docName.toUpperCase()+" ");
			title = "Documents";
		}
		else
		{
			actionBar.c(true); 
			actionBar.a(false);
			actionBar.d(true);
			actionBar.b(true);
			actionBar.a((View)null);
			title = (pager.getCurrentItem()+1)+"/"+pageFiles.size();
			
		}
		actionBar.a(title);
	}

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
			holder.thumbnail.setImageBitmap(DocumentManager.instance.loadScaledBitmap(pages.get(position).file.getAbsolutePath()));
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
	 * Orders pages by the number after the last '_' and before the last '.' in the file name, so
	 * "Page_1700.jpg" sorts before "Page_1800.jpg". Any file in the folder whose name lacks that
	 * numeric part throws NumberFormatException here.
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
			timestamp = Long.parseLong(fileName.substring(secondIndex + 1, index));
		}

		@Override
		public int compareTo(Object obj) 
		{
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
	 * Pages are counted from the Thumbnail list (pages) but loaded from the Edited list
	 * (pageFiles). The two lists must hold the same page ids in the same order, or a position can
	 * show the wrong image or run past the end of pageFiles.
	 */
	private class PagerAdapter extends androidx.viewpager.widget.a_2
	{
		private LayoutInflater inflater;
		/**
		 * Image loader display options shared by every page this adapter creates.
		 */
		private com.d.a.b.c_2 imageOptions;
 
		PagerAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			imageOptions = new com.d.a.b.c_2.a_2().a(true).b(false).a(com.d.a.b.a.d.NONE).a(Bitmap.Config.RGB_565).c(true).a(new com.d.a.b.c.b_2(300)).a();
		}

		@Override
		public int a()
		{
			return pages.size();
		}

		@Override
		public Object a(ViewGroup view, int position) 
		{
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			final ImageView docImage= (ImageView) imageLayout.findViewById(R.id.docimg);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.spin);

			d_2.a().a(Uri.decode(Uri.fromFile(pageFiles.get(position).file).toString()), docImage, imageOptions, new com.d.a.b.f.c() 
			{
				@Override
				public void a(String arg0, View arg1)
				{
					spinner.setVisibility(View.VISIBLE);
				}
				@Override
				public void a(String arg0, View arg1, Bitmap arg2) 
				{
					spinner.setVisibility(View.GONE);
				}
				@Override
				public void a(String arg0, View arg1, com.d.a.b.a.b_2 arg2)
				{
					docImage.setImageBitmap(DocumentManager.instance.loadScaledBitmap(pageFiles.get(position).file.getAbsolutePath()));
					switch (arg2.a())
					{
						default:
							break;
					}
					spinner.setVisibility(View.GONE);
				}
			});
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public boolean a(View view, Object object) 
		{
			return view.equals(object);
		}
		@Override public void a(Parcelable state, ClassLoader loader) {}
		
		@Override public Parcelable b() {return null;}
		
		@Override
		public void a(ViewGroup container, int position, Object object) 
		{
			container.removeView((View) object);
		}
		
	}

	/**
	 * Configures the shared image loader, including a 50 MB disc cache and LIFO task order so the
	 * most recently requested pages load first. It runs on every view creation.
	 */
	public void initImageLoader(Context context) 
	{
		e_2.a_2 config = new e_2.a_2(context);
		config.a(3);
		config.a();
		config.a(new com.d.a.a.a.b.c());
		config.b(50 * 1024 * 1024);
		config.a(com.d.a.b.a.g.LIFO);
		config.b();
		d_2.a().a(config.c());
	}
	
	/**
	 * Converts using xdpi rather than the logical density. On a 320 xdpi screen, 10 dp becomes
	 * round(10 × 320 / 160) = 20 px.
	 */
	public int dpToPx(int dp)
	{
	    DisplayMetrics displayMetrics = s().getDisplayMetrics();
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
	
	/**
	 * The selection is posted so that it runs after the list has laid out its new rows. Otherwise
	 * the last index may not exist yet.
	 */
	public  void scrollToBottom()
	{
	    pageList.clearFocus();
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
	public class ExportTask extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog progressDialog = null;
		File pdfFile = null;
		String pdfPath = null;
		String action = null;
		ExportTask(String action)
		{
			this.action = action;
		}
		
		/**
		 * Writes every Edited page to SmartScan/<docName>.pdf with zero margins and the page size
		 * chosen in preferences, A4 by default. Any failure is only printed, so onPostExecute
		 * still runs with a missing or partial file.
		 */
		protected Void buildPdf(Void... params)
		{
			try 
	        {
				loadPages();
				String docName = DocumentManager.instance.docName;
				File folder = new File("/mnt/sdcard/SmartScan");
				folder.mkdir();
				pdfFile = new File(folder, docName+".pdf");
                pdfPath = pdfFile.getAbsolutePath();
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p());
                String pagesize=prefs.getString("pdfpagesize", "A4");
                com.c.b.k document = new com.c.b.k(ah.k, 0f, 0f, 0f, 0f);
                float newWidth=ah.k.ab();
                float newHeight=ah.k.ae();
                if(pagesize.equals("A5")) {
                    document = new com.c.b.k(ah.l, 0f, 0f, 0f, 0f);
                    newWidth=ah.l.ab();
                    newHeight=ah.l.ae();
                }
                if(pagesize.equals("Letter")) {
                    document = new com.c.b.k(ah.a, 0f, 0f, 0f, 0f);
                    newWidth=ah.a.ab();
                    newHeight=ah.a.ae();
                }
                // The preference value is compared as "Legel", so it must be stored with that
                // exact spelling.
                if(pagesize.equals("Legel")) {
                    document = new com.c.b.k(ah.c, 0f, 0f, 0f, 0f);
                    newWidth=ah.c.ab();
                    newHeight=ah.c.ae();
                }
                if(pagesize.equals("Tabloid")) {
                    document = new com.c.b.k(ah.d, 0f, 0f, 0f, 0f);
                    newWidth=ah.d.ab();
                    newHeight=ah.d.ae();
                }
                if(pagesize.equals("Postcard")) {
                    document = new com.c.b.k(ah.f, 0f, 0f, 0f, 0f);
                    newWidth=ah.f.ab();
                    newHeight=ah.f.ae();
                }
                // The writer must be attached before the document is opened, or adding images
                // fails.
                du.a(document, new FileOutputStream(pdfPath));
                document.a();
				for(int i=0;i<pageFiles.size();i++)
				{
					s image = s.a(pageFiles.get(i).file.getAbsolutePath());
					// scale the page image to the page width, or to the page height if it would be too tall
                    float iheight = newWidth / image.ab() * image.ae();
                    float iwidth;
                    if (iheight >newHeight){
                        iwidth = newHeight / image.ae() * image.ab();
                        iheight = newHeight;
                    } else {
                        iwidth = newWidth;
                    }
                    image.a(iwidth);
                    image.b(iheight);
					image.a(1);
                    image.q(8.0f);
					document.a((m) image);
				}

				document.b();
	        }
	        catch (Exception e)
	        {
	          e.printStackTrace();
	        }
			return null;
		}
		
		public void loadPages()
		{
			DocumentManager instt = DocumentManager.getInstance(context);
			File[] files = new File(DocumentManager.basePath+"/"+instt.docName+"/Edited/").listFiles();
			pageFiles = new ArrayList<PageFile>();
			for (int file = 0; file <files.length; file++) 
			{
				PageFile pageFile = new PageFile(files[file]);
				pageFiles.add(pageFile);
			}
			Collections.sort(pageFiles);
		}
		
		@Override
		protected void onPreExecute() 
		{
			// ProgressDialog.show already displays the dialog, so the show call that follows has
			// no further effect.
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
			if(action.equals("Share PDF"))
			{
				Intent share = new Intent(Intent.ACTION_SEND); 
				share.setType("application/pdf"); 
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				Uri uri =  FileProvider.a(p(),
						"com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider",
						new File(pdfPath));
				share.putExtra(Intent.EXTRA_STREAM, uri);
				a(Intent.createChooser(share, "Share via") );
			}
			else if(action.equals("Open PDF"))
			{
				Intent target = new Intent(Intent.ACTION_VIEW);
				target.setDataAndType(Uri.fromFile(new File(pdfPath)),"application/pdf");
				a(target);
			}
			else if(action.equals("Save as PDF"))
			{
				Toast.makeText(context, "saved as "+pdfPath, Toast.LENGTH_LONG).show();
			}
			else if(action.equals("Email to Myself"))
			{
				// The default value is a prompt sentence, not an address. Its prefix signals that
				// no address has been saved yet.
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
								// An address that fails validation is dropped silently, with no
								// message and no email sent.
								if(isValidEmail(address))
								{
									SharedPreferences.Editor edit = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
									edit.putString("shareemail", address);
									edit.commit();
									Toast.makeText(context, "you can change this emailid in your settings", Toast.LENGTH_LONG).show();
									InputMethodManager imm = (InputMethodManager) p().getSystemService(Context.INPUT_METHOD_SERVICE);
									if (null != imm) {
										try {
											imm.hideSoftInputFromWindow(p().getCurrentFocus()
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
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, DocumentManager.instance.docName);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			PackageManager pm = p().getPackageManager();
			List<ResolveInfo> activitiesList = pm.queryIntentActivities(intent, 0);
			ResolveInfo best = null;
			// Prefers a Gmail handler when one is installed, and keeps the last match if there are
			// several. Otherwise the intent is left open to any sender.
			for(final ResolveInfo info : activitiesList)
				if (info.activityInfo.packageName.endsWith(".gm") || 
						info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
			if (best != null)
				intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
			File pictureFile = new File(pdfPath);
			// The email is only sent when the PDF exists and can be read, so a failed build sends
			// nothing and shows no message.
			if (pictureFile.exists() && pictureFile.canRead()) {
				Uri uri =  FileProvider.a(p(),
						"com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider",
						pictureFile);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				a(intent);
			}
		}
	}
	
}
