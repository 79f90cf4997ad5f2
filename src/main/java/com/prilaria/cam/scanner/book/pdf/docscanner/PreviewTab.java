/*
 * Shows one scanned document whose pages are stored as Page_<n>.jpg files in the Original, Edited
 * and Thumbnail subfolders of Global.APP_FOLDER/DOC_FOLDER, and lets the user reorder, edit, OCR,
 * share and export them. The fragment switches between a draggable thumbnail list and a full-page
 * ViewPager (the details layout), and the options menu and action bar are rebuilt from whether
 * that layout is visible. Page actions store the page number and its bitmap in the shared Global
 * object before starting an editor activity. onActivityResult or onResume then reloads both page
 * lists through notifyChange. SharePdf writes the Edited images into one A4 PDF and hands it to a
 * share, view or email intent.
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

import com.crashlytics.android.Crashlytics;
import com.prilaria.cam.scanner.book.pdf.docscanner.ocr.ManageLanguages;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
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

public class PreviewTab extends Fragment {
	/**
	 * Root view inflated from R.layout.preview; every findViewById in the fragment goes through
	 * it, so it must be set before createView runs.
	 */
	ViewGroup container=null;
	Context mContext=null;
	/**
	 * Pages from the Thumbnail folder, sorted by page number; selectpos indexes this list to find
	 * the file name, and so the page number, that every page action works on.
	 */
	ArrayList<SortedPage> filelist_edit = null;
	/**
	 * Pages from the Edited folder, sorted by page number. This list feeds the pager images, the
	 * "n/total" action bar counter, the web view and the PDF, and notifyChange, showPagesToEdit,
	 * loadWebView and SharePdf each replace it with a new list.
	 */
	ArrayList<SortedPage> filelist_preview = null;
	
	/**
	 * Static field, set in onCreateView to an empty anonymous implementation of the member-less
	 * interface below.
	 */
	public static webviewcallback singleTapCallback = null;
	DragSortListView pagelist = null;
			
	PageAdaptor pageada = null;
	ImageAdapter pageradaptor = null;
	MyWebView mWebView = null;
	/**
	 * Position of the current page in the sorted lists; it stays -1 until a list row is tapped or
	 * a pager page is selected, and page actions read filelist_edit.get(selectpos).
	 */
	int selectpos = -1;
	View mDetailsLayout = null;
	/**
	 * Request codes for startActivityForResult. PERSPECTIVE, ROTATE and EFFECT form a chain in
	 * onActivityResult, while CAMERA and EDIT results only refresh the lists.
	 */
	final int CAMERA_REQUEST = 1;
    final int PERSPECTIVE_REQUEST = 3;
    final int ROTATE_REQUEST = 4;
    final int EFFECT_REQUEST = 5;
    final int EDIT_REQUEST = 6;
    /**
     * A result code, not a request code: an editor returning it makes onActivityResult step back
     * to the previous screen of the chain.
     */
    final int GO_BACK = 9;
	ViewPager pager= null;
	/**
	 * Lets notifyChange skip the document inbox reload on its first call and run it on every later
	 * call.
	 */
	boolean isfirsttime = true;
	boolean showoptionsmenu = true;
	/**
	 * Language tables filled each time the single-page OCR dialog is built; codes and langs are
	 * parallel arrays matched by index.
	 */
	String[] codes = null;
	String[] langs = null;
	HashMap<String,String> nameByCode = null;
	HashMap<String,String> codeByName = null;
	public ArrayList<String> langcodelist = null;
	public ArrayList<String> langnamelist = null;
	@Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setHasOptionsMenu(true);
	     
	   }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the view is attached only when the fragment returns it;
		// mContext is taken from it before createView, because the adapters built there need a
		// context.
		this.container =( ViewGroup)inflater.inflate(R.layout.preview, null);
		mContext = this.container.getContext();
		createView();
		singleTapCallback = new webviewcallback(){};
		return this.container;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Two menus: the list mode one, while the details layout is invisible, and the single-page
		// one. onOptionsItemSelected dispatches on these titles as strings, so a title changed
		// here must be changed there too.
		if(showoptionsmenu)
		{
			if(mDetailsLayout.getVisibility() == View.INVISIBLE){
				// The document name itself is an action item; selecting it opens the same rename
				// dialog as "Rename".
				menu.add(Global.globalObj.DOC_FOLDER.toUpperCase()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				SubMenu subMenu1 = menu.addSubMenu("shareoptions");
				
				subMenu1.add("Share PDF");
				subMenu1.add("Open PDF");
				subMenu1.add("Save as PDF"); 
				subMenu1.add("Email to Myself");
				MenuItem subMenu1Item = subMenu1.getItem();
				subMenu1Item.setIcon(R.drawable.ic_action_share);
				subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add("Delete").setIcon(R.drawable.ic_action_deleten).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				SubMenu subMenu2 = menu.addSubMenu("more");
				subMenu2.add("OCR (All Pages)");
				subMenu2.add("Rename");
				subMenu2.add("Remove Ad");
				subMenu2.add("Buy pro");
				subMenu2.add("Rate us");
				subMenu2.add("Settings");
				MenuItem subMenu2Item = subMenu2.getItem();
				subMenu2Item.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_light);
				subMenu2Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// The document inbox frame is shown in list mode and hidden (GONE) while a single
				// page is open.
				getActivity().findViewById(R.id.content_frame1).setVisibility(View.VISIBLE);
				
			}
			else{
				
				SubMenu subMenu = menu.addSubMenu("ReEdit");
				subMenu.add("Crop");
				subMenu.add("Rotate");
				subMenu.add("Enhance");
				subMenu.add("Add Caption");
				MenuItem subMenuItem = subMenu.getItem();
				subMenuItem.setIcon(R.drawable.ic_action_edit);
				subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				menu.add("OCR").setIcon(R.drawable.ic_action_ocr_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add("SharePage").setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				SubMenu subMenu1 = menu.addSubMenu("more");
				subMenu1.add("Replace");
				subMenu1.add("Revert");
				subMenu1.add("DeletePage");
				
				
				MenuItem subMenu1Item = subMenu1.getItem();
				subMenu1Item.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_light);
				subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				getActivity().findViewById(R.id.content_frame1).setVisibility(View.GONE);
				
			}
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // The up button closes the single-page view and restores the list-mode button, search,
		 // menu and action bar. When no page is open it behaves like the back key.
		 if (item.getItemId() == android.R.id.home)
		 {
			 if(mDetailsLayout.getVisibility() == View.VISIBLE)
			 {
			        mDetailsLayout.setVisibility(View.INVISIBLE);
			        container.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
			        getActivity().invalidateOptionsMenu();
			        ( (DocumentInboxTab)getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1) ).showSearch();
			        setActionBar();
			 }
			 else
			 {
				 getActivity().onBackPressed();
			 }
			 return true;
			
			 
		 }
		 // Dispatch is by title through separate if blocks rather than else-if; the titles are all
		 // distinct, so one selection runs one block.
		 String itemtitle = item.getTitle().toString();
		 
		 if(itemtitle.equals("Open PDF") || itemtitle.equals("Share PDF") 
				 || itemtitle.equals("Save as PDF") || itemtitle.equals("Email to Myself")){
			 SharePdf sp = new SharePdf(itemtitle);
			 sp.execute();
		 }
		 // Unlike the rename dialog in setActionBar, this one keeps the typed name's case and
		 // reloads the inbox instead of the web view.
		 if(itemtitle.equals(Global.globalObj.DOC_FOLDER.toUpperCase()) || itemtitle.equals("Rename"))
		 {
			 final EditText input = new EditText(mContext);
			 input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			input.setGravity(Gravity.TOP);
			input.setLines(1);
			 LinearLayout ll = new LinearLayout(mContext);
			 ll.addView(input);
			 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					 LinearLayout.LayoutParams.MATCH_PARENT,
					 LinearLayout.LayoutParams.MATCH_PARENT);
					 layoutParams.setMargins(20, 0, 20, 0);
					 input.setLayoutParams(layoutParams);
			 AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("Rename")
			.setView(ll)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			   String value = input.getText().toString().trim();
			   if(!value.equals("")){
			   
				String s = Global.globalObj.DOC_FOLDER;
				String newFileName = value;
				// Renames the document folder and then points DOC_FOLDER at the new name; a failed
				// rename, as onto another document's name, leaves the document as it was.
				File appDirectory = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
				File newFile = new File(Global.APP_FOLDER+"/"+newFileName+"/");
				boolean renamed = appDirectory.renameTo(newFile);
				Log.e("","rename"+renamed);
				if (!renamed) {
					Toast.makeText(mContext, "rename failed", Toast.LENGTH_LONG).show();
					return;
				}
				// DOC_FOLDER changes only after renameTo succeeds, so every path built from it
				// afterwards points at the renamed folder.
				Global.globalObj.DOC_FOLDER = newFileName;
				((DocumentInboxTab) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1)).loadDocsAndNotifyChanges(false);
				getActivity().invalidateOptionsMenu();
			   }
			   else
			   {
				   Toast.makeText(mContext, "empty string not allowed", Toast.LENGTH_LONG).show();
			   }
			  }
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			  }
			})
			.show();
		 }
		 // Removes the whole document folder, all three subfolders included, then reloads the
		 // inbox with true, the same value DeletePage passes when the last page is removed.
		 if(itemtitle.equals("Delete"))
		 {
			 AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		     ad.setMessage("Are you sure, want to delete this document?").setNegativeButton("No",
		       new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface arg0, int arg1) {

		        }

		       }).setPositiveButton("Yes",
		       new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface arg0, int arg1) {
		        	File appDirectory = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
		        	deleteDirectory(appDirectory);
		        	((DocumentInboxTab) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1)).loadDocsAndNotifyChanges(true);
		        	getActivity().invalidateOptionsMenu();
		        }
		       }).create().show();
		 }
		 // The page number comes from the thumbnail file name: for "Page_12.jpg" the last '_' is
		 // at 4 and the last '.' at 7, so substring(5, 7) gives 12. The Edited, Original and
		 // Thumbnail files with that number are then deleted.
		 if (item.getTitle().toString().equals("DeletePage")) {
             String filename = filelist_edit.get(selectpos).f.getName();
             int lastdot = filename.lastIndexOf('.');
             int lastus = filename.lastIndexOf('_');
             Global.globalObj.pageno = Long.parseLong(filename.substring(lastus + 1, lastdot));
             Global.globalObj.replace = true;
		           
		        	 String thumbnailPath = filelist_edit.get(selectpos).f.getAbsolutePath();
		        	 Bitmap b = BitmapFactory.decodeFile(thumbnailPath.replace("Thumbnail", "Edited"));
		            	Global globalins = Global.getInstance(mContext);
		            	globalins.setBitmap(b);
		        	 File appDirectory = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
		        String pagename = "Edited/Page_"+(Global.globalObj.pageno)+".jpg";
		        			 File file = new File(appDirectory,pagename);
		        			  if(file.exists()){
		        				  Log.e("", "DSC:Editedfiledelete"+file.delete());
		        			  }
		        			pagename = "Original/Page_"+(Global.globalObj.pageno)+".jpg";
		        			 File file1 = new File(appDirectory,pagename);
		        			  if(file1.exists()){
		        				  Log.e("", "DSC:Originalfiledelete"+file1.delete());
		        			  }
		        			  pagename = "Thumbnail/Page_"+(Global.globalObj.pageno)+".jpg";
				        	  File file2 = new File(appDirectory,pagename);
		        			  if(file2.exists()){
		        				  Log.e("", "DSC:Thumbnailfiledelete"+file2.delete());
		        			  }
		        				  Global.globalObj.setBitmap(null);
		        		boolean performclick = false;
		        		
		        				// If Edited still has pages, the selection moves back one so it
		        				// stays in range: deleting the third of three pages at index 2
		        				// leaves index 1 and the title "2/2". If no pages are left, the
		        				// folder is removed and the fragment pops off the back stack.
		        				File[] doclistfiles = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/Edited/").listFiles();
		        				   if(doclistfiles != null && doclistfiles.length > 0)
		        				   {
		        					   // At index 0 the selection stays at 0, which after the
		        					   // reload points at the page that followed the deleted one.
		        					   if(selectpos-1 >= 0)
		        						   selectpos--;
		        					   notifyChange();
		        					  ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		        						
		        							actionBar.setTitle( (selectpos+1)+"/"+filelist_preview.size() );
		        					   
		        				   }
		        				   else{
			        					   deleteDirectory(appDirectory);
		        							getFragmentManager().popBackStack();
		        							performclick = true;
		        				   }
		        				   
		        				   ( (DocumentInboxTab)getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1) ).loadDocsAndNotifyChanges(performclick);
		        		            getActivity().invalidateOptionsMenu();
		 		
		 }
		 
		 
		 if (item.getTitle().toString().equals("OCR (All Pages)")) {
			 
			Intent in = new Intent(getActivity(),MultiExtractResult.class);
			startActivity(in);
		 }
		 //OCR
		 if (item.getTitle().toString().equals("OCR")) 
		 {
			 // Page number and replace flag are set the same way as for the edit actions, even
			 // though only the image path is passed to ExtractResult.
			 String filename = filelist_edit.get(selectpos).f.getName();
           int lastdot = filename.lastIndexOf('.');
           int lastus = filename.lastIndexOf('_');
           Global.globalObj.pageno = Long.parseLong(filename.substring(lastus + 1, lastdot));
           
           Global.globalObj.replace = true;
			  final String thumbnailPath = filelist_edit.get(selectpos).f.getAbsolutePath();
				
			      //pop up for lang selection
					 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					  
					  
					  builder.setTitle("Select Language");
					    
					  codes = getResources().getStringArray(R.array.iso6393);
					  langs = getResources().getStringArray(R.array.languagenames);
					  
					  nameByCode = new HashMap<String,String>();
					  codeByName = new HashMap<String,String>();
					  // Builds lookups in both directions from the parallel iso6393 and
					  // languagenames arrays, so codes[i] names the same language as langs[i].
					  for(int i=0;i<codes.length;i++)
					  {
						  nameByCode.put(codes[i], langs[i]);
						  codeByName.put(langs[i],codes[i]);
					  
					  }
					  langnamelist = new ArrayList<String>();
					  langcodelist = new ArrayList<String>();
					  // Only languages that have a ".traineddata" file in DATA_PATH/tessdata and a
					  // code in the iso6393 array are offered; for example "deu.traineddata"
					  // yields the code "deu".
					  File[] fs = new File(MainActivity.DATA_PATH+"/tessdata").listFiles();
					  for(int i=0;i<fs.length;i++)
					  {
						 try{
							 if(fs[i].getName().contains(".traineddata"))
							 {
								 String code = fs[i].getName().replace(".traineddata", "");
								 
								 if(nameByCode.containsKey(code))
								 {
									
									 langcodelist.add(code);
									 langnamelist.add(nameByCode.get(code));
								 }
								 
								 
							 }
							 
						 }catch(Exception e)
						 {
							 e.printStackTrace();
						 }
					  
					  }
					  
				
					  // langnames and langcodelist share indexes, so the index the dialog reports
					  // can be mapped straight back to a code.
					  final String[] langnames = new String[langnamelist.size()];
					  langnamelist.toArray(langnames);
						SharedPreferences sharedpreferences = mContext.getSharedPreferences("settings",Context.MODE_PRIVATE);
						String lang = sharedpreferences.getString("lang", "eng");
						
					  // The checked row is the index of the saved "lang" code, default "eng"; if
					  // that language is not installed indexOf gives -1 and no row is checked. A
					  // tap saves the choice at once, before OK is pressed.
					  builder.setSingleChoiceItems(langnames, langcodelist.indexOf(lang), new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialogInterface, int i) {
				            	SharedPreferences sharedpreferences = mContext.getSharedPreferences("settings",Context.MODE_PRIVATE);
								  SharedPreferences.Editor editor = sharedpreferences.edit();
								  editor.putString("lang", langcodelist.get(i));
								  editor.commit();
				            }
				        });
				    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialogInterface, int i) {
				            Intent in = new Intent(getActivity(),
													ExtractResult.class);
													// Replacing "Thumbnail" in the thumbnail path gives
													// the Edited image of the same page, since the three
													// folders use the same file names.
													in.putExtra("image-path", thumbnailPath.replace("Thumbnail", "Edited"));
													startActivity(in);
				        }
				    });
				    // The negative button opens the language manager instead of cancelling, so the
				    // OCR run is abandoned until a language is installed.
				    builder.setNegativeButton("Other Lang", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialogInterface, int i) {
			            	Intent langintent = new Intent(getActivity(),ManageLanguages.class);
			    			startActivity(langintent);
			            	Toast.makeText(mContext, "please install language you need.", Toast.LENGTH_LONG).show();

				        }
				    });
				    AlertDialog alertDialog = builder.create();
				    alertDialog.show();
				
		 }
		 
		 if(itemtitle.equals("Replace") || itemtitle.equals("Crop")
          		|| itemtitle.equals("Quick Crop") || itemtitle.equals("Rotate") 
          		|| itemtitle.equals("Enhance")|| itemtitle.equals("Draw") 
          		|| itemtitle.equals("Text Highlight") || itemtitle.equals("Add Caption") || itemtitle.equals("SharePage") || itemtitle.equals("Revert"))
	            {
            // Every action in this block first records the selected page's number and sets
            // replace, so the editor started below works on that page rather than adding a new
            // one.
            String filename = filelist_edit.get(selectpos).f.getName();
            int lastdot = filename.lastIndexOf('.');
            int lastus = filename.lastIndexOf('_');
            Global.globalObj.pageno = Long.parseLong(filename.substring(lastus + 1, lastdot));
            Global.globalObj.replace = true;
            
            final String thumbnailPath = filelist_edit.get(selectpos).f.getAbsolutePath();
            Bitmap b;
            
            // Revert starts from the Original image; all other actions start from the current
            // Edited image. The bitmap is handed over through Global rather than through the
            // intent.
            if(!itemtitle.equals("Revert"))
            {
            	b = BitmapFactory.decodeFile(thumbnailPath.replace("Thumbnail", "Edited"));
            }
            else{
            	b = BitmapFactory.decodeFile(thumbnailPath.replace("Thumbnail", "Original"));
            }
        	Global globalins = Global.getInstance(mContext);
        	globalins.setBitmap(b);
            // Keeps replace true, unlike the floating add button, which clears it before starting
            // the same camera activity.
            if (item.getTitle().toString().equals("Replace")) {
            	 Global.globalObj.replace = true;
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				Intent cameraintent = null;
				if(prefs.getString("cameraoption", "cameranew").equals("cameranew"))
					cameraintent = new Intent(getActivity(),AndroidCamera.class);
				else
					cameraintent = new Intent(getActivity(),AndroidCamera.class);
		 		startActivityForResult(cameraintent,CAMERA_REQUEST);
            }
            if (item.getTitle().toString().equals("Quick Crop")) {
            	// Crop and Rotate set issave before starting, while Revert and Enhance leave it
            	// unchanged.
            	Global.globalObj.issave=true;
            	 Intent perspective = new Intent(getActivity(),PerspectiveCrop.class);
            	 perspective.putExtra("isquickcrop", true);
    		     startActivityForResult(perspective,EDIT_REQUEST);
            }
            if (item.getTitle().toString().equals("Crop")) {
            	Global.globalObj.issave=true;
               	 Intent perspective = new Intent(getActivity(),PerspectiveCrop.class);
       		     startActivityForResult(perspective,EDIT_REQUEST);
               }
            if (item.getTitle().toString().equals("Rotate")) {
            	Global.globalObj.issave=true;
              	 Intent intent = new Intent(getActivity(),Rotate.class);
              	 
      		     startActivityForResult(intent,EDIT_REQUEST);
              }
            if (item.getTitle().toString().equals("Revert")) {
              	 Intent intent = new Intent(getActivity(),Revert.class);
      		     startActivityForResult(intent,EDIT_REQUEST);
              }
            
            if (item.getTitle().toString().equals("Enhance")) {
            	 Intent intent = new Intent(getActivity(),EffectOnImage.class);
      		     startActivityForResult(intent,EDIT_REQUEST);
              }
           
            
            if (item.getTitle().toString().equals("Draw")) {
            	Intent in = new Intent(getActivity(),
						FingerPaint.class);
			        	File appDirectory = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
			        	String pagename = "Edited/Page_"+(Global.globalObj.pageno)+".jpg";
			        			 File file = new File(appDirectory,pagename);
			        			 in.putExtra("image-path", file.getAbsolutePath());
					            in.putExtra("option", "draw");
					            startActivityForResult(in,EDIT_REQUEST);
            }
           
            if (item.getTitle().toString().equals("Text Highlight")) {
            	Intent in = new Intent(getActivity(),
						FingerPaint.class);
	        	File appDirectory = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
	        	String pagename = "Edited/Page_"+(Global.globalObj.pageno)+".jpg";
	        			 File file = new File(appDirectory,pagename);
	        			 in.putExtra("image-path", file.getAbsolutePath());
			            in.putExtra("option", "highlight");
			            startActivityForResult(in,EDIT_REQUEST);
            }
            
            // Started from the activity rather than the fragment, so its result goes to the
            // activity's onActivityResult and not to this fragment's.
            if (item.getTitle().toString().equals("Add Caption")) {
            	Intent in = new Intent(getActivity(),
						AddCaption.class);
            	File appDirectory = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
	        	String pagename = "Edited/Page_"+(Global.globalObj.pageno)+".jpg";
	        			 File file = new File(appDirectory,pagename);
	        			 in.putExtra("image-path", file.getAbsolutePath());
					            getActivity().startActivityForResult(in,EDIT_REQUEST);
            }
            
            if (item.getTitle().toString().equals("SharePage")) {
            	
            	
                  Intent shareIntent = new Intent(Intent.ACTION_SEND);
                  shareIntent.setType("image/png");
                  shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                	
                  
              	File appDirectory = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
	        	String pagename = "Edited/Page_"+(Global.globalObj.pageno)+".jpg";
	        			 File file = new File(appDirectory,pagename);
	        			 Uri uri = Uri.parse("file://"+file.getAbsolutePath());
                  shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                  
                  // The share chooser comes from getNativeShareIntent, which sends the Edited page
                  // through a content URI.
                  startActivity(getNativeShareIntent(mContext, file));
 				
            }
            
		}
		 return super.onOptionsItemSelected(item);
	}
	/**
	 * Lists every activity that accepts ACTION_SEND of image/jpeg and wraps each in an explicit
	 * LabeledIntent with the app's own label and icon and read permission on the content URI. The
	 * app's save-to-gallery entry is appended, and the first entry becomes the chooser's base
	 * intent.
	 */
	public Intent getNativeShareIntent(Context context, File file) {
	    PackageManager pm = context.getPackageManager();
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    Uri contentUri = FileProvider.getUriForFile(context, "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", file);
	    sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
	    sendIntent.setType("image/jpeg");
	 
	    List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
	    List<LabeledIntent> intentList = new ArrayList<>();
	    for (int i = 0; i < resInfo.size(); i++) {
	        // Extract the label, append it, and repackage it in a LabeledIntent
	        ResolveInfo ri = resInfo.get(i);
	        // Each target gets its own intent with component, package, action, type and stream set
	        // again, because an explicit intent cannot reuse the generic sendIntent.
	        String packageName = ri.activityInfo.packageName;
	        Intent intent = new Intent();
	        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
	        intent.setPackage(packageName);
	        intent.setAction(Intent.ACTION_SEND);
	        // Add extras, which will be the same as above.
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
	        intent.setType("image/jpeg");
	    	
	        intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.getIconResource()));
	    }
	 
	    // Add the save-to-gallery option
	    intentList.add(getSaveToGalleryIntent(context,file));
	 
	    // convert intentList to array
	    // take the first intent out of intent list as openInChooser cannot take empty array
	    Intent openInChooser = Intent.createChooser(intentList.remove(0), "Share");
	    // The gallery entry is always appended, so intentList has at least one element when
	    // remove(0) runs, even if no installed app handles the send.
	    LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
	    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
	 
	    return openInChooser;
	}
	
	/**
	 * An explicit intent to SaveToGalleryActivity, which gets the image's absolute file path as
	 * the "fileuri" extra rather than a content URI.
	 */
	private LabeledIntent getSaveToGalleryIntent(Context context,File imgfile) {
	    Intent intent = new Intent(context,SaveToGalleryActivity.class);
	    intent.putExtra("fileuri",imgfile.getAbsolutePath());
	    return new LabeledIntent(
	            intent,
	            "com.prilaria.cam.scanner.book.pdf.docscanner", 
	            "Save to gallery", 
	            R.drawable.ic_action_saveto_gallery
	            );
	}
	
	/**
	 * Deletes depth first: files are removed and subfolders recursed into before the folder
	 * itself. The result is only that of deleting path, so it is false for a folder that does not
	 * exist or that still holds a file that could not be removed.
	 */
	public boolean deleteDirectory(File path) {
	    if( path.exists() ) {
	      File[] files = path.listFiles();
	      if (files != null) {
	      for(int i=0; i<files.length; i++) {
	         if(files[i].isDirectory()) {
	           deleteDirectory(files[i]);
	         }
	         else {
	           files[i].delete();
	         }
	      }
	      }
	    }
	    return( path.delete() );
	  }
	/**
	 * Order matters: showPagesToEdit needs mWebView and pagelist, and the pager adapter needs the
	 * lists that showPagesToEdit fills. mDetailsLayout is looked up last, so nothing in this method
	 * may read it.
	 */
	public void createView()
	{
		mWebView = (MyWebView) container.findViewById(R.id.WebView);
		pagelist = (DragSortListView) container.findViewById(R.id.page_list_edit);
		showPagesToEdit();
		
			{
			 pager = (ViewPager) container.findViewById(R.id.pager);
		      // The image loader is set up before the pager adapter exists, because
		      // instantiateItem displays pages through ImageLoader.getInstance().
		      initImageLoader(getActivity()); 
			 pageradaptor = new ImageAdapter(getActivity());
				pager.setAdapter(pageradaptor);
				
				pager.setCurrentItem(0);
      	
				// Swiping the pager keeps selectpos and the "position/total" title in step; for
				// the third of seven pages the title is "3/7".
				pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                     public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels) {
                    	Log.e("","onscrolled"+position);

                    }

                    @Override
                    public void onPageSelected(int position) {

                    	selectpos = position;
                    	ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
						
						actionBar.setTitle( (position+1)+"/"+filelist_preview.size() );
                  
                    }
        });
			
			}
		
		pagelist.setDropListener (new DragSortListView.DropListener() {

            @Override
            public void drop(final int from, final int to) {
            	// Dropping a row back where it started does nothing, so no page files are touched.
            	if(from != to)
            	{
            		new AsyncTask<Void, Void, Void>() {
        			ProgressDialog dialog = null;

        			@Override
        			protected void onPreExecute() 
        			{
        			// move the page step by step to its new position
        			if(from < to)
        			{
        				// Moves a page down one neighbour at a time: a drop from 1 to 3 calls
        				// exchangePages for index pairs (1,2) and then (2,3). filelist_edit is not
        				// reloaded until onPostExecute, so each call uses the names listed before
        				// the drag.
        				for(int tempfrom = from;(tempfrom+1) <= to;tempfrom++)
        				{
        					Global.globalObj.exchangePages(
        							filelist_edit.get(tempfrom).f.getName(),
        							filelist_edit.get((tempfrom + 1)).f.getName());
        					
        				}
        				
        			}
        			else if(from > to)
        					{
        				// Moves a page up the same way: a drop from 4 to 2 exchanges index pairs
        				// (4,3) and then (3,2).
        				for(int tempfrom = from;(tempfrom -1) >= to;tempfrom--)
        				{
        					Global.globalObj.exchangePages(
        							filelist_edit.get(tempfrom).f.getName(),
        									filelist_edit.get(
        											(tempfrom - 1))
        											.f.getName());
        					
        				}
        				
        					}
        			
        			super.onPreExecute();
        		}

        		@Override
        		protected Void doInBackground(Void... arg0) {
        			
        			
        			return null;
        		}

        		@Override
        		protected void onPostExecute(Void result) {
        			// notifyChange rebuilds filelist_edit from disk before the list adapter
        			// redraws, so the rows show the new order.
        			notifyChange();
        			pageada.notifyDataSetChanged();
        			super.onPostExecute(result);
        		}

        		
        	}.execute();
            	  
            	}
            }
        });
        
        // The add button starts the camera with replace false, so the capture is added as a new
        // page; the CAMERA_REQUEST result then scrolls the list to its end.
        container.findViewById(R.id.fabBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Global.globalObj.replace = false;
				Crashlytics.log("Device Name tablet:"+Global.getDeviceName());
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				Intent cameraintent = null;
				if(prefs.getString("cameraoption", "cameranew").equals("cameranew"))
					cameraintent = new Intent(getActivity(),AndroidCamera.class);
				else
					cameraintent = new Intent(getActivity(),AndroidCamera.class);
		 		startActivityForResult(cameraintent,CAMERA_REQUEST);
		 		
			}
		});
        // Looked up only after all listeners are attached; they read it when an event fires, not
        // during this method.
        mDetailsLayout = container.findViewById(R.id.details_layout);
	}
	
	public void moveToBottom(){
		pagelist.clearFocus();

		// The selection is posted so it runs after the list has laid out the refreshed adapter;
		// getCount - 1 is the last page.
		pagelist.post(new Runnable() {
		    @Override
		    public void run() {
		        pagelist.setSelection(pageada.getCount() - 1);
		    }
		}); 
	};
	/**
	 * Rebuilds both page lists from disk and replaces the pager adapter, rather than notifying it,
	 * so pages whose files changed are loaded again, and then returns the pager to selectpos. If
	 * the Edited folder cannot be listed, only filelist_edit is rebuilt.
	 */
	public void notifyChange(){
		 
		 fetchPageToEdit();
		 File[] files = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/Edited/").listFiles();
		 filelist_preview = new ArrayList<SortedPage>();
		 if(files != null){
			 for(int i = 0;i<files.length;i++){
				 SortedPage sf = new SortedPage(files[i]);
				 filelist_preview.add(sf);
			 }
				
			 Collections.sort(filelist_preview);
			 pageada.notifyDataSetChanged();
			 pageradaptor = new ImageAdapter(getActivity());
				pager.setAdapter(pageradaptor);
				pager.setCurrentItem(selectpos);
				mWebView.setVisibility(View.INVISIBLE);
				pagelist.setVisibility(View.VISIBLE);
		 }
		 if(!isfirsttime)
			( (DocumentInboxTab)getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1) ).loadDocsAndNotifyChanges(false);
		 isfirsttime = false;
		 
	}
	/**
	 * Orders page files by the number in their names, so "Page_10.jpg" comes after "Page_9.jpg",
	 * whereas plain name order would put it first. A file name without an '_' followed by digits
	 * and a later '.' makes the constructor throw.
	 */
	class SortedPage implements Comparable
	{
		public boolean isExpanded = false;;
		public File f;
		public long pageNumber;
		public SortedPage(File file)
		{
			f = file;

    		String filename = f.getName();
            int lastdot = filename.lastIndexOf('.');
            int lastus = filename.lastIndexOf('_');
            // For "Page_7.jpg", lastus is 4 and lastdot is 6, so the parsed text is "7".
            pageNumber = Long.parseLong(filename.substring(lastus + 1, lastdot));
		}
		@Override
		public int compareTo(Object o) {

		      long otherPageNumber = ((SortedPage)o).pageNumber;
		        return (pageNumber < otherPageNumber ? -1 : 
		                (pageNumber == otherPageNumber ? 0 : 1));
		}
	}
	
	/**
	 * Enters the thumbnail list mode: the lists are rebuilt, a new list adapter is set, and the
	 * web view is hidden. All of this happens only when the Edited folder can be listed.
	 */
	public void showPagesToEdit(){
		
		
		fetchPageToEdit();
		File[] files = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/Edited/").listFiles();
		filelist_preview = new ArrayList<SortedPage>();
		if(files != null){
			 for(int i = 0;i<files.length;i++){
				 SortedPage sf = new SortedPage(files[i]);
				 filelist_preview.add(sf);
			 }
				
			 Collections.sort(filelist_preview);
			 
			 
		
		pageada = new PageAdaptor(mContext);
		pagelist.setAdapter(pageada);
		pagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a row opens that page in the pager without animation, hides the add
				// button and switches menu, search and action bar to the single-page layout.
				selectpos = position;
				pager.setCurrentItem(selectpos, false);
				container.findViewById(R.id.fabBtn).setVisibility(View.INVISIBLE);

		        mDetailsLayout.setVisibility(View.VISIBLE);
		        getActivity().invalidateOptionsMenu();
		        ( (DocumentInboxTab)getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1) ).hideSearch();
		        setActionBar();
				
			}
		});
			
		
		mWebView.setVisibility(View.INVISIBLE);
		pagelist.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Lists the Thumbnail folder into filelist_edit. Only when the folder cannot be listed at all
	 * (listFiles returns null, for example because it does not exist) is the document deleted and
	 * the fragment popped. An existing but empty folder just gives an empty list.
	 */
	public void fetchPageToEdit(){
		Global globalins = Global.getInstance(mContext);
		File docfile = new File(Global.APP_FOLDER+"/"+globalins.DOC_FOLDER+"/Thumbnail/");
		Log.e("","docfile docfile.getAbsolutePath()"+docfile.getAbsolutePath());
		File[] files = docfile.listFiles();
			 filelist_edit = new ArrayList<SortedPage>();
		     
			 if(files != null){
				 for(int i = 0;i<files.length;i++){
					 SortedPage sf = new SortedPage(files[i]);
                 filelist_edit.add(sf);
				 }
				 Collections.sort(filelist_edit);
           }
			 else
			 {
				 // no pages left: remove the document and leave the preview
				 File appDirectory = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
		        	deleteDirectory(appDirectory);
		        	FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.popBackStack();
			 }
              
	}
	
	/**
	 * Builds the read mode view: an HTML table with a two-digit page header row ("%02d" turns page
	 * 3 into "03") and one image row per Edited page, each image displayWidth - 4 pixels wide.
	 */
	public void loadWebView(){
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		Global globalins = Global.getInstance(mContext);
		File[] files = new File(Global.APP_FOLDER+"/"+globalins.DOC_FOLDER+"/Edited/").listFiles();
		filelist_preview = new ArrayList<SortedPage>();
		for(int i = 0;i<files.length;i++){
			 SortedPage sf = new SortedPage(files[i]);
			 filelist_preview.add(sf);
		 }
			
		 Collections.sort(filelist_preview);
		 
		 Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 

		 // Used only for the width attribute of each image.
		 int displayWidth =   display.getWidth();	
		 
		 String html = 
		 "<html><head><style type='text/css'>" +
		    "<style>table,th,td{" +
		    
		    "border:"+dpToPx(1)+"px solid black;border-collapse:collapse;}"+
		    
		    
		    "th,td{"+
		    "hspace=\"2\""+
		    "}"+
		    "th{" +
		    "text-align:left;" +
		    "padding-top:"+dpToPx(10)+"px;padding-right:"+dpToPx(10)+"px;padding-left:"+dpToPx(10)+"px;padding-bottom:"+dpToPx(9)+"px;"+
		    
		    "Margin-left:"+dpToPx(2)+"px;"+
		    "Margin-right:"+dpToPx(2)+"px;"+
		    "Margin-top:"+dpToPx(2)+"px;"+
		    
		    "font-family:verdana;color:black;"+
		    "font-size:"+dpToPx(20)+ "px;}"
		    
		    +"thh{" +
		    "text-align:left;"+
		    
		    "font-family:verdana;color:black;"+
		    "font-size:"+dpToPx(8)+ "px;"+ 
		    "margin:\""+dpToPx(10)+"px\";"
		    
		    + "}"
		    
		    
		    +"p{"+
		    "background-color:gray;"+
		    "}"+
		    "p.padding{"+
		    "padding-top:"+dpToPx(10)+"px;padding-right:"+dpToPx(4)+"px;padding-left:"+dpToPx(4)+"px;padding-bottom:"+dpToPx(10)+"px;"+
		    "color:black;"+
		    
		    "font-size:"+dpToPx(16)+ "px;"+
		    "font-style:italic;"+
		    
		    "Margin-left:"+dpToPx(2)+"px;"+
		    "Margin-right:"+dpToPx(2)+"px;"+
		    "Margin-top:"+dpToPx(2)+"px;"+
		    "}"+
		    
		    "</style></head>"+
		    
		    "<body style=\"margin: 0; padding: 0  width:100%; height: 100%; \">"+
		    
		    "<table>";
		 Random rand = new Random();

		    // nextInt(7000000) gives 0 to 6999999, so the key lies between 1000000 and 7999999.
		    int  randInt = rand.nextInt(7000000) + 1000000;
		String html1 = 
				 
				 
				    "</table>"+
				    "</body>"+
				    "</html>";

		 // random query so the web view does not show stale cached images
		 String query ="?cachekey="+randInt; 
		 for(int i = 0;i<filelist_preview.size();i++)
		 {
			 html = html +"<tr><th bgcolor=lightgray>" 
		 
		 + String.format("%02d", (i+1))
		 +"</th>"	
		+ "</tr>"
	     + "<tr><td><img  border=\"0\" margin:\"0\" padding:\"0\" src=file://"+ 
			 filelist_preview.get(i).f.getPath().replaceAll(" ", "%20")+
			 query+
			  " alt=\"File not available\""+
			  " width=\""+ (displayWidth-4) +"px\" "

		 +"></td>"
		+"</tr>";
			 }


		 html = html+html1;
		
		mWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		mWebView.setVisibility(View.VISIBLE);
		pagelist.setVisibility(View.INVISIBLE);
		
	}
	
	interface webviewcallback
	{
	}
	
	/**
	 * Feeds the drag-sort list from filelist_edit. Only positions are used, so getItem returns
	 * null and getItemId returns 0.
	 */
	class PageAdaptor extends BaseAdapter{
		LayoutInflater minflater = null;
		Context context = null;
		PageAdaptor(Context mcontext){
			minflater = LayoutInflater.from(mcontext);
			context = mcontext;
		}
		@Override
		public int getCount() {
			return filelist_edit.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			if(convertView == null){
				convertView = minflater.inflate(R.layout.pagerow, null);
				
					h = new ViewHolder();
					
					h.pageno = (TextView) convertView.findViewById(R.id.pageno);
					
					h.pageimg = (ImageView)convertView.findViewById(R.id.docimg);
					h.dragHandle = (ImageView)convertView.findViewById(R.id.drag_handle);
					
					convertView.setTag(h);
				
			}else{
				h = (ViewHolder)convertView.getTag();
			}
			
			// The number shown is the position in sorted order plus one, not the number in the
			// file name, so after deletions the row numbers stay continuous, such as 1, 2, 3 for
			// files 1, 4 and 9.
			h.pageno.setText(""+(position+1));
       
			Bitmap b = Global.globalObj.getBitmapToDisplay(filelist_edit.get(position).f.getAbsolutePath());
			h.pageimg.setImageBitmap(b);
			
			return convertView;
		}
	
		
	}
	
	
	
	
	class ViewHolder
	{
		TextView pageno;
		ImageView pageimg;
		ImageView dragHandle;
	}
	
	public int dpToPx(int dp)
	{
	    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    // Scales by the screen's horizontal physical density over the 160 dpi baseline; with an
	    // xdpi of 320, 10 dp becomes Math.round(10 * 2.0) = 20 px.
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
	
	
	@Override
    public void onResume() {
		Log.e("", "onresume of fragment called");
		// Each resume reloads the page lists, so pages changed in another activity show up when
		// the user comes back here.
		notifyChange();
		
		setActionBar();
		
		 ActionBar actionbar = ((AppCompatActivity)getActivity()).getSupportActionBar();
         if(!actionbar.isShowing())
    	    	actionbar.show();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back while a single page is open returns to the list, with the same steps as the up
        // button. Returning false otherwise lets the back key reach the activity.
        getView().setOnKeyListener( new View.OnKeyListener() {
          @Override
          public boolean onKey( View v, int keyCode, KeyEvent event ) {
           // to add on key listener for details view 
        	  if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && mDetailsLayout.getVisibility() == View.VISIBLE) {
					
					 mDetailsLayout.setVisibility(View.INVISIBLE);
				        container.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
				        getActivity().invalidateOptionsMenu();
				        ( (DocumentInboxTab)getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame1) ).showSearch();
				        setActionBar();
				        return true;
				}
        	  return false;
          } 
        } ); 
        super.onResume();
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Check which request we're responding to
		Log.e("", "on activity result of fragment preview called");
		// Perspective crop, rotate and effect run as a chain. Success moves on to the next screen,
		// and GO_BACK or a cancel moves to the previous one; cancelling the crop ends the chain.
		if (requestCode == PERSPECTIVE_REQUEST) 
	       {
	    	   if (resultCode == GO_BACK) 
	    	   {
	    		   
	    		return;   
	    	   }
	    	   else if (resultCode == getActivity().RESULT_CANCELED)
	    	   {
	    		   return;
	    	   }
	 			 Intent intent = new Intent(mContext,Rotate.class);
		    	 startActivityForResult(intent, ROTATE_REQUEST);
	   } //if (requestCode == PERSPECTIVE_REQUEST) 
	  
	   else if (requestCode == ROTATE_REQUEST) 
	       {
	    	   // A successful rotate opens the effect screen. The early return still calls super,
	    	   // which the shared call at the end would otherwise make.
	    	   if (resultCode != GO_BACK && resultCode != getActivity().RESULT_CANCELED) 
		        {
	    		   Intent intent = new Intent(mContext,EffectOnImage.class);
		    	 startActivityForResult(intent, EFFECT_REQUEST);
		    	 super.onActivityResult(requestCode, resultCode, data);
		    	 return;
		        }
				// going back from rotate reopens the perspective crop
				String filename = filelist_edit.get(selectpos).f.getName();
		          int lastdot = filename.lastIndexOf('.');
		          int lastus = filename.lastIndexOf('_');
		          // Stepping back from rotate reloads the page's Original image into Global, so
		          // the crop starts over from the unedited scan.
		          Global.globalObj.pageno = Long.parseLong(filename.substring(lastus + 1, lastdot));
		          Global.globalObj.replace = true;
				    Bitmap b = BitmapFactory.decodeFile(filelist_edit.get(selectpos).f.getAbsolutePath().replace("Thumbnail", "Original"));
			    	
			    	Global globalins = Global.getInstance(mContext);
		        	globalins.setBitmap(b);
		    	   Intent perspective = new Intent(mContext,PerspectiveCrop.class);
			       startActivityForResult(perspective,PERSPECTIVE_REQUEST);
	    	   
	       } //if (requestCode == ROTATE_REQUEST) 
	   
	   else if (requestCode == EFFECT_REQUEST) 
       {
	    	   // Only a successful effect step ends the chain with a reload of the lists; stepping
	    	   // back reopens rotate.
	    	   if (resultCode != GO_BACK && resultCode != getActivity().RESULT_CANCELED) 
	 		  {
	    		   notifyChange();
	    		   
	    		   super.onActivityResult(requestCode, resultCode, data);
	    		   return;
	    		   
	 		  }
		        // going back from the effect screen reopens rotate
		        Intent intent = new Intent(mContext,Rotate.class);
		        
		    	startActivityForResult(intent, ROTATE_REQUEST);
	    	   
	       }
	  
		 
	   else if (requestCode == CAMERA_REQUEST || requestCode == EFFECT_REQUEST || requestCode == EDIT_REQUEST) 
       {
		   // Camera and editor results both reload the pages; only a camera result scrolls the
		   // list to the end, where a newly added page appears in number order.
		   notifyChange();
		   if (requestCode == CAMERA_REQUEST) 
        		moveToBottom();
		   
	   	
       }
	super.onActivityResult(requestCode, resultCode, data);
	
	
	
	}
	
	/**
	 * List mode gets a custom view whose title renames the document and whose button toggles
	 * between the thumbnail list and the web view. The single-page mode drops the custom view and
	 * shows an up arrow and a "current/total" counter such as "2/5".
	 */
	public void setActionBar(){
		
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		if(mDetailsLayout.getVisibility() == View.INVISIBLE){
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
	actionBar.setDisplayShowCustomEnabled(true);
	actionBar.setDisplayHomeAsUpEnabled(false);
	LayoutInflater inflator = getActivity().getLayoutInflater() ;
    View cView = inflator.inflate(R.layout.custom_action_bar, null);
    
    
    cView.findViewById(R.id.title_str).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(final View arg0) {
final EditText input = new EditText(mContext);
			
			input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			input.setGravity(Gravity.TOP);
			input.setLines(1);
			LinearLayout ll = new LinearLayout(mContext);
			ll.addView(input);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(20, 0, 20, 0);
			input.setLayoutParams(layoutParams);
			new AlertDialog.Builder(mContext).setTitle("Rename")
					.setView(ll)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String value = input.getText().toString().trim();
							if(!value.equals("")){
							
							String s = Global.globalObj.DOC_FOLDER;
							// Names typed here are upper-cased before the folder is renamed, and
							// on success the title text and the web view are refreshed.
							String newFileName = value.toUpperCase();
							File appDirectory = new File(Global.APP_FOLDER+"/"+Global.globalObj.DOC_FOLDER+"/");
							File newFile = new File(Global.APP_FOLDER+"/"+newFileName.toUpperCase()+"/");
							boolean renamed = appDirectory.renameTo(newFile);
							Log.e("","rename"+renamed);
							if (!renamed) {
								Toast.makeText(mContext, "rename failed", Toast.LENGTH_LONG).show();
								return;
							}
							Global.globalObj.DOC_FOLDER = newFileName;
							loadWebView();
							((TextView)arg0).setText(newFileName);
							
							}
							else
							{
								Toast.makeText(mContext, "empty string not allowed", Toast.LENGTH_LONG).show();
							}
							
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).show();
		}
	});
    
    ((ImageView)cView.findViewById(R.id.show_option)).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_view));
    cView.findViewById(R.id.show_option).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// The button's tag flips between "read" and "edit"; since getTag() is called on
			// directly, custom_action_bar has to give the view an initial tag.
			if((arg0.getTag()).equals("read"))
			    {
				arg0.setTag("edit");
				loadWebView();
				((ImageView)arg0).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_edit));
			    }
			    else
			    {
			    	arg0.setTag("read");
			    	showPagesToEdit();
			    	((ImageView)arg0).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_view));
			    	
			    }
			
		}
	});
    ((TextView)cView.findViewById(R.id.title_str)).setText(" "+Global.globalObj.DOC_FOLDER.toUpperCase()+" ");
    actionBar.setCustomView(cView);
    actionBar.setTitle("Documents");
        
	}
	else{
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setCustomView(null);
		// Counts from the pager's current item, so the title matches the page shown even if
		// selectpos was not updated.
		actionBar.setTitle( (pager.getCurrentItem()+1)+"/"+filelist_preview.size() );
		
	}
	
	}
	/**
	 * Sets up the shared image loader: lower thread priority, one cached size per image in memory,
	 * MD5 disk-cache names within a 50 MiB limit, and LIFO order, so the most recently requested
	 * page loads first.
	 */
	public void initImageLoader(Context context) {
		
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
		
		
	}
	/**
	 * Pager adapter for the single-page view. The page count comes from filelist_edit and each
	 * image from filelist_preview at the same position, so the Thumbnail and Edited folders are
	 * expected to hold the same pages.
	 */
	private class ImageAdapter extends PagerAdapter {
		 
		private LayoutInflater inflater;
		private DisplayImageOptions options;
 
		ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			
			// Pages are shown unscaled in RGB_565, which needs half the memory per pixel of
			// ARGB_8888, are not cached on disk, follow EXIF orientation and fade in over 300 ms.
			options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheOnDisk(false)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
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
			
			
			
			ImageLoader.getInstance()
			.displayImage(Uri.fromFile(filelist_preview.get(position).f).toString(), imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
 
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// If the loader fails, the page is decoded through Global.getBitmapToDisplay
					// instead, so the pager still shows an image.
					imageView.setImageBitmap(Global.globalObj.getBitmapToDisplay(filelist_preview.get(position).f.getAbsolutePath()));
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
			return view.equals(object);
		}
 
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
 
		@Override
		public Parcelable saveState() {
			// Returning no state means the pager keeps nothing across a configuration change;
			// notifyChange sets a new adapter and position anyway.
			return null;
		}
	}
	/**
	 * Builds the document's PDF in the background while a progress dialog blocks the screen, then
	 * acts on the chosen menu title: share, open, report the saved path, or email.
	 */
	public class SharePdf extends AsyncTask<Void, Void, Void> {    
            ProgressDialog dialog = null;
            Exception error = null;
            File pdfF = null;
            String pdffilepath = null;
            String sharetype = null;
            SharePdf (String shareoptions)
            {
            		sharetype = shareoptions;
            }
                    @Override
                    protected void onPreExecute() 
                    {
                            dialog = ProgressDialog.show(mContext, "", 
                                            "Loading...", true);
                            dialog.show();
                            super.onPreExecute();
                    }
                    
                    @Override
                    protected Void doInBackground(Void... arg0) {
                            try {
                            	// The page list is rebuilt from the Edited folder on the
                            	// background thread, so the PDF reflects the files as they are at
                            	// that moment.
                            	setfilelistpreview();
                                
                                    String filename = Global.globalObj.DOC_FOLDER;
                                    // save PDF in SmartScan Folder.
                                    File file = new File(Environment.getExternalStorageDirectory(), "SmartScan");
  	                              file.mkdir();
                                    // The PDF is named after the document folder, so exporting the
                                    // same document again writes over the earlier file in the same
                                    // folder.
                                    pdfF = new File(file, filename+".pdf");
                                    
                                    String path = pdfF.getAbsolutePath();
                                    pdffilepath = path;
                                    // Zero margins let each page image use the whole A4 page of
                                    // 595 by 842 points.
                                    Document document = new Document(PageSize.A4,0,0,0,0);
                                    PdfWriter.getInstance(document, new FileOutputStream(path));
                                    document.open();
                                     
                                    for (int i=0;i<filelist_preview.size();i++)
                                    {
                                    	Image image = Image.getInstance(filelist_preview.get(i).f.getAbsolutePath());
                                    	// fit the page into A4 keeping its aspect ratio
                                    	float widthreq = PageSize.A4.getWidth();
                                       	// Fits the image to the page width and, if it would then
                                       	// be too tall, to the height instead. A 1000 by 2000 image
                                       	// first gets 595 by 1190; 1190 exceeds 842, so it becomes
                                       	// 421 by 842.
                                       	float heightreq = (PageSize.A4.getWidth()/image.getWidth())*image.getHeight();
                                       	if(heightreq>PageSize.A4.getHeight())
                                       	{
                                       		heightreq = PageSize.A4.getHeight();
                                       		widthreq = (PageSize.A4.getHeight()/image.getHeight())*image.getWidth();
                                       		
                                       	}
                                       	image.scaleAbsoluteWidth(widthreq);
                                       	image.scaleAbsoluteHeight(heightreq);
                                       	image.setAlignment(Image.ALIGN_CENTER);
                        		        image.setBorderWidth(8);
                                    	document.add(image);
                                    	
                                    }
                                    
                                    document.close();
                                    
                            } 
                            
                            catch (Exception e) {
                                    // Any failure, including a missing Edited folder, is kept
                                    // for onPostExecute, which tells the user instead of using
                                    // the file at pdffilepath.
                                    e.printStackTrace();
                                    error = e;
                            } 
                            return null;
                    }
                    
                    @Override
                    protected void onPostExecute(Void result) 
                    {
                            if(dialog != null)
                                    dialog.dismiss();
                            // A failure anywhere in doInBackground ends here with a toast, before
                            // any intent for the file is built.
                            if(error != null)
                            {
                            	Toast.makeText(mContext, "failed to create PDF", Toast.LENGTH_LONG).show();
                            	return;
                            }
                            if(sharetype.equals("Share PDF"))
                            {
                            
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("application/pdf");
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            Uri uri = FileProvider.getUriForFile(mContext, "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", new File(pdffilepath));
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(shareIntent, "Share via"));
                            }
                            else if(sharetype.equals("Open PDF"))
                            {
                            	Intent intent = new Intent(Intent.ACTION_VIEW);
                            	File file = new File(pdffilepath);
                            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            	intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", file), "application/pdf");
                            	startActivity(intent);
                            }
                            else if(sharetype.equals("Save as PDF"))
                            {
                            	Toast.makeText(mContext, "saved as "+pdffilepath, Toast.LENGTH_LONG).show();
                            }
                            else if(sharetype.equals("Email to Myself"))
                            {
		                			// The address is kept in the "Settings" preference file,
		                			// separate from the lower-case "settings" file that stores the
		                			// OCR language. While the stored value still starts with the
		                			// placeholder text, the user is asked for an address first.
		                			String mailid = mContext.getSharedPreferences("Settings",    Context.MODE_PRIVATE).getString("shareemail", 
		                					"Enter or change your default delivery mailid here");
		                			if(mailid.startsWith("Enter or change"))
		                			{
		                				final EditText input = new EditText(mContext);
			                			input.setGravity(Gravity.TOP);
			                			input.setLines(1);
			                			LinearLayout ll = new LinearLayout(mContext);
			                			ll.addView(input);
			                			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			                					LinearLayout.LayoutParams.MATCH_PARENT,
			                					LinearLayout.LayoutParams.MATCH_PARENT);
			                			layoutParams.setMargins(20, 0, 20, 0);
			                			input.setLayoutParams(layoutParams);
			                			new AlertDialog.Builder(mContext).setTitle("Enter default delivery mailid")
			                					.setView(ll)
			                					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			                						public void onClick(DialogInterface dialog,
			                								int whichButton) {
			                							String value = input.getText().toString().trim();
			                							if(!value.equals("") ){
			                								// Only an address that passes ValidateEmail is saved
			                								// and used; any other non-empty entry closes the
			                								// dialog without saving or sending.
			                								if(ValidateEmail(value))
				                							{
			                							
				                						SharedPreferences mSettings = mContext.getSharedPreferences("Settings",    Context.MODE_PRIVATE);
					                					SharedPreferences.Editor editor= mSettings.edit();
					                							
					                							editor.putString("shareemail",value);
					                							editor.commit();
					                							Toast.makeText(mContext, "you can change this emailid in your settings", Toast.LENGTH_LONG).show();
					                							
					                							InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);   
																		if (m != null) {
																		    try {
																				m.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
																			} catch (Exception e) {
																				e.printStackTrace();
																		
																		
																			}   
																		}
																		
				                							Emailtomyself(value);
				                							
				                							}
			                							}
			                							else
			                							{
			                								Toast.makeText(mContext, "empty string not allowed", Toast.LENGTH_LONG).show();
			                							}
			                						}
			                					})
			                					.setNegativeButton("Cancel", null).show();
		                			}
		                			else
		                			{
		                				Emailtomyself(mailid);
		                			}
                               	
                            }
                            super.onPostExecute(result);
                    }
                    public boolean ValidateEmail(String email)
                    {
                    	String EMAIL_PATTERN = 
                    		       "^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@" +
                    		          "[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\." +
                    		          "([a-zA-Z]{2,4})$"; 
                    		     Pattern pattern = Pattern.compile(EMAIL_PATTERN);
                    		     Matcher matcher = pattern.matcher(email);
                    	return matcher.matches();   		 	
                    }
                    /**
                     * Sends the PDF as an attachment addressed to the given email, with the
                     * document name as subject.
                     */
                    public void Emailtomyself(String email)
                    {
                    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
  		             emailIntent .setType("text/plain");
  		             String to[] = {email};
  		             emailIntent .putExtra(Intent.EXTRA_EMAIL, to);
  		             emailIntent .putExtra(Intent.EXTRA_SUBJECT, Global.globalObj.DOC_FOLDER);  
					emailIntent.putExtra(Intent.EXTRA_TEXT, "");  
					PackageManager pm = getActivity().getPackageManager();
					
					List<ResolveInfo> matches = pm.queryIntentActivities(
					emailIntent, 0);
					
					// prefer the Gmail app when it is installed
					ResolveInfo best = null;
					// Any match counts as preferred, and when several match the last one in the
					// list wins and becomes the explicit target; with no match the system picks
					// the handler.
					for (final ResolveInfo info : matches)
					if (info.activityInfo.packageName.endsWith(".gm") ||
					info.activityInfo.name.toLowerCase().contains("gmail"))
						best = info;
					if (best != null)
					emailIntent.setClassName(best.activityInfo.packageName,
					best.activityInfo.name);
  		             
  		         // the attachment
					File file = new File(pdffilepath);
					// The intent is started only when the PDF exists and is readable; otherwise
					// nothing is sent and no message is shown.
					if (file.exists() && file.canRead())  {
					Uri uri = FileProvider.getUriForFile(mContext, "com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", file);
					emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				
  		              startActivity(emailIntent);
					}
                    }
                    /**
                     * Called from doInBackground, so it replaces filelist_preview off the main
                     * thread.
                     */
                    public void setfilelistpreview()
                    {
                    	Global globalins = Global.getInstance(mContext);
        				File[] files = new File(Global.APP_FOLDER+"/"+globalins.DOC_FOLDER+"/Edited/").listFiles();
        				filelist_preview = new ArrayList<SortedPage>();
        				for(int i = 0;i<files.length;i++){
        					 SortedPage sf = new SortedPage(files[i]);
        					 filelist_preview.add(sf);
        				 }
						Collections.sort(filelist_preview);
                    }
            }                
}
