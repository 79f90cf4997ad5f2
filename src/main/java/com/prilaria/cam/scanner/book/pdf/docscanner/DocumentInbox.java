/*
 * A fragment that lists each document folder under Global.APP_FOLDER, newest first, and creates
 * new documents from the camera, from gallery picks or from images shared in from other apps.
 * loadDocList rebuilds both the visible list and Global.globalObj.documentsnames. The three
 * creation paths read documentsnames to pick a free "NewDocNN" name and store it in
 * Global.globalObj.DOC_FOLDER. Each imported image is decoded, scaled so its shorter side is 1920
 * px, and passed to Global through setBitmap, then saved twice with savePageMain, as "Original"
 * and as "Edited". A search query narrows the list to folder names that contain it.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.Activity;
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
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class DocumentInbox extends Fragment {
    /**
     * Root view inflated from doc_box in onCreateView; createView, loadDocList and the search
     * listeners look up their child views through it.
     */
    ViewGroup container = null;
    /**
     * Context of the inflated view; it is set in onCreateView, so code that runs before the view
     * exists cannot use it.
     */
    Context mContext = null;
    /**
     * The same list object is handed to the adapter in createView, so loadDocList's clear and add
     * calls change the adapter's data directly; notifyDataSetChanged must follow each reload.
     */
    ArrayList<DocumentBox> doclist = null;
    DocumentAdaptor docAdaptor = null;
    ListView doclistview = null;
    /**
     * Request code for the camera activity; onActivityResult reloads the list for it whatever the
     * result code is.
     */
    final int CAMERA_REQUEST = 1;


    public DocumentInbox() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parentGroup, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view gets no layout parameters from the
        // fragment's container.
        container = (ViewGroup) inflater.inflate(R.layout.doc_box,null);
        mContext = container.getContext();
        createView();
        return container;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        //images shared to the app from other apps are saved as a new document
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // a recreated screen keeps what it imported the first time
        if (savedInstanceState == null && (Intent.ACTION_SEND_MULTIPLE.equals(action) || Intent.ACTION_SEND.equals(action)) && type != null) {
            // Only image MIME types such as "image/jpeg" are imported; other shared types are
            // ignored.
            if (type.startsWith("image/")) {
                final ArrayList<Uri> imageUris;
                ArrayList<Uri> imageUris_orig = null;
                if(action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    imageUris_orig = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                }
                else if(action.equals(Intent.ACTION_SEND)) {
                    imageUris_orig = new ArrayList<Uri>();
                    // A single share carries one Uri in EXTRA_STREAM, so it is wrapped in a
                    // one-item list and both actions use the same loop below.
                    imageUris_orig.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                }
                // Copied into a final local so the anonymous Runnable and AsyncTask can capture
                // it.
                imageUris = imageUris_orig;
                if(imageUris != null) {
                    // The Handler posts to the thread that creates it here, the main thread. The
                    // task runs 4000 ms later and uses mContext, docAdaptor and documentsnames,
                    // which exist only after onCreateView and createView have run.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AsyncTask<Void,Void,Void> multiimgs = new AsyncTask<Void,Void,Void>() {
                                ProgressDialog pd=null;
                                // One-based number of the image being processed; the background
                                // loop writes it and onProgressUpdate reads it for the dialog
                                // text.
                                int uploadingno=0;
                                @Override
                                protected void onPreExecute() {

                                    // The dialog cannot be dismissed by the user; only
                                    // onPostExecute closes it.
                                    pd=new ProgressDialog(mContext);
                                    pd.setTitle("Saving");
                                    pd.setMessage("Please Wait....");
                                    pd.setCanceledOnTouchOutside(false);
                                    pd.setCancelable(false);
                                    pd.show();
                                    super.onPreExecute();
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    //Pick an unused document name for saving this document
                                    int i = 0;
                                    String doccname = "NewDoc00";
                                    // Probes names in order. With NewDoc00 and NewDoc01 taken, the
                                    // loop tries NewDoc00 at i=0, NewDoc01 at i=1 and settles on
                                    // NewDoc02 at i=2. The "%02d" format gives NewDoc100 once i
                                    // reaches 100.
                                    while (Global.globalObj.documentsnames.contains(doccname)) {
                                        doccname = "NewDoc" + String.format("%02d", i);

                                        i++;
                                    }
                                    // DOC_FOLDER and replace tell Global which folder savePageMain
                                    // writes into and that pages are added to it, so both must be
                                    // set before the loop.
                                    Global.globalObj.DOC_FOLDER = doccname;
                                    Global.globalObj.replace = false;

                                    for (i = 0; i < imageUris.size(); i++) {
                                        // Set before decoding, so an image that later fails still
                                        // moves the counter. For three images the dialog shows
                                        // (1/3), (2/3) and (3/3).
                                        uploadingno=i+1;
                                        publishProgress();
                                        Bitmap b = null;
                                        try {
                                            // The content resolver opens the shared Uri; if it
                                            // throws, the outer catch logs the error and b stays
                                            // null.
                                            InputStream inputStream = mContext.getContentResolver().openInputStream(imageUris.get(i));

                                            try {
                                                b = BitmapFactory.decodeStream(inputStream);
                                            } catch (OutOfMemoryError ex) {
                                                try {
                                                    BitmapFactory.Options o = new BitmapFactory.Options();
                                                    // After an OutOfMemoryError, the image is decoded
                                                    // again at half width and half height, from the
                                                    // start of a new stream.
                                                    o.inSampleSize = 2;
                                                    inputStream.close();
                                                    inputStream = mContext.getContentResolver().openInputStream(imageUris.get(i));
                                                    // The retry needs a fresh stream because the failed
                                                    // decode has already consumed part of the first one.
                                                    b = BitmapFactory.decodeStream(inputStream, null, o);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            inputStream.close();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        // An image that does not decode adds no page.
                                        if (b == null) {
                                            continue;
                                        }
                                        // resizeImage returns a new bitmap, and b now points to
                                        // it; the full-size decode is no longer referenced.
                                        b=resizeImage(b);
                                        // Global keeps this bitmap; the two savePageMain calls
                                        // that follow write it out as the same page in the
                                        // "Original" and "Edited" forms.
                                        Global.getInstance(mContext).setBitmap(b);
                                        Global.globalObj.savePageMain("Original");
                                        Global.globalObj.savePageMain("Edited");

                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // Runs on the main thread after the loop, so the new folder
                                    // shows up in the list and its name joins documentsnames.
                                    loadDocList();
                                    docAdaptor.notifyDataSetChanged();

                                    try {
                                        // The dismiss is wrapped in a try block, so a failure to
                                        // close the dialog is only logged.
                                        if(pd!=null){
                                        pd.dismiss();}
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }


                                    super.onPostExecute(aVoid);
                                }

                                @Override
                                protected void onProgressUpdate(Void... values) {
                                    // Runs on the main thread for each publishProgress call and
                                    // reads the latest uploadingno.
                                    pd.setMessage("Please Wait....("+uploadingno+"/"+imageUris.size()+")");
                                    super.onProgressUpdate(values);
                                }
                            };
                            multiimgs.execute();
                        }
                    }, 4000);



                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates menu_main through the activity's inflater, not the inflater passed in.
        getActivity().getMenuInflater().inflate(R.menu.menu_main, menu);

        //Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search_sub).getActionView();
        if (searchView != null) {
            // Uses the activity's searchable configuration for the SearchView.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(true);
        }

        //Set Listeners on the searchView
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling; the list is filtered only
                // when a query is submitted.
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                Log.e("","SEARCH:"+query);
                // Storing the query switches loadDocList into filter mode. The add button is
                // hidden so no document is created while results are shown.
                searchstr=query;
                loadDocList();
                docAdaptor.notifyDataSetChanged();

                container.findViewById(R.id.fabBtn).setVisibility(View.GONE);
                return true;
            }
        };

        SearchView.OnCloseListener searchclose = new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clearing searchstr lists every folder again, brings the add button back and
                // restores the empty-state handling.
                searchstr=null;
                loadDocList();
                docAdaptor.notifyDataSetChanged();
                container.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);

                return false;
            }
        };

        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnCloseListener(searchclose);

                super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button opens the activity's left drawer; this cast requires the host to be
        // MainActivity.
        if(item.getItemId() == android.R.id.home){
            MainActivity parent = (MainActivity) getActivity();
            parent.openLeftDrawer();
            return super.onOptionsItemSelected(item);
        }

        // Menu items are matched by their title text, so renaming a title in the menu resource
        // breaks its branch here.
        if(item.getTitle().toString().equals("Remove Ad")) {
            MainActivity.mi.iapCall();
        }
        if(item.getTitle().toString().equals("Import from Gallery")){
            // checkandWriteTessDatafile runs on Global before the gallery picker starts.
            Global.globalObj.checkandWriteTessDatafile();

            Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
            //set limit on number of images that can be selected
            intent.putExtra("limit", 1000);
            // The picker returns its choice under request code 2000. The "limit" extra sets how
            // many images can be selected at once, here up to 1000.
            startActivityForResult(intent, 2000);
        }
        if(item.getTitle().toString().equals("Buy pro")) {
            String appPackageName = "com.prilaria.cam.scanner.book.pdf.docscanner.pro";
            // Opens the store listing through a market: URI. There is no ActivityNotFoundException
            // handler here as there is for "Rate us".
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(i);


        }
        if(item.getTitle().toString().equals("Rate us")) {
            String appPackageName = "com.prilaria.cam.scanner.book.pdf.docscanner";
            Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        if(item.getTitle().toString().equals("Settings")) {

            Intent intent=new Intent(mContext,SettingsActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Current search query; null means no filter. loadDocList reads it and the search listeners
     * change it.
     */
    String searchstr=null;
    public void createView()
    {

        // Each new view starts unfiltered, even if a query was active before.
        searchstr=null;
        doclistview = (ListView)container.findViewById(R.id.listView1);
        // The adapter is created and bound before loadDocList runs, so the list already points at
        // doclist when it is filled.
        docAdaptor =new DocumentAdaptor(mContext);
        doclist = new ArrayList<DocumentBox>();
        docAdaptor.setDocList(doclist);
        doclistview.setAdapter(docAdaptor);
        loadDocList();
        docAdaptor.notifyDataSetChanged();
        //Click on a doc
        doclistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

                Global globalins = Global.getInstance(mContext);
                // The row position indexes the adapter's list, which is the same filtered and
                // sorted doclist that is on screen. DOC_FOLDER then names the folder that Preview
                // opens.
                globalins.DOC_FOLDER=docAdaptor.doclist.get(pos).docname;
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // commitAllowingStateLoss lets the replace go through even after the activity has
                // saved its state. The "pr" back stack entry lets Back return to this list.
                fragmentManager.beginTransaction().replace(R.id.content_frame, new Preview()).addToBackStack("pr").commitAllowingStateLoss();


            }
        });
        //Click plus icon

        container.findViewById(R.id.fabBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pick an unused document name, then go to camera
                int i = 0;
                String doccname = "NewDoc00";
                // Same probing as the import path. It relies on documentsnames being current,
                // which loadDocList keeps up to date.
                while (Global.globalObj.documentsnames.contains(doccname)) {
                    doccname = "NewDoc" + String.format("%02d", i);

                    i++;
                }
                Global.globalObj.DOC_FOLDER = doccname;
                Global.globalObj.replace = false;
                Crashlytics.log("Device Name:" + Global.getDeviceName());
                Intent cameraintent;
                SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The preference defaults to "cameranew" when unset; both branches start
                // AndroidCamera.
                String opt = mSharedPreferences.getString("cameraoption", "cameranew");
                if (opt.equals("cameranew")) {
                    cameraintent = new Intent(getActivity(), AndroidCamera.class);
                } else {
                    cameraintent = new Intent(getActivity(), AndroidCamera.class);
                }

                // On return, onActivityResult reloads the list so the new document shows up.
                startActivityForResult(cameraintent,CAMERA_REQUEST );

            }
        });
    }

    ArrayList<DocumentBox> searchresultfiles=null;
    ArrayList<DocumentBox> allfiles=null;

    public void loadDocList(){
        // documentsnames is rebuilt from disk on every load, so it always lists all folders, even
        // when a search hides some of them.
        Global.globalObj.documentsnames=new ArrayList<>();
        doclist.clear();
        // listFiles returns null if the folder is missing or unreadable; the loop and the sort are
        // then skipped and the list stays empty.
        File docdir = new File(Global.APP_FOLDER+"/");
        File[] doclistfiles = docdir.listFiles();
        Global.getInstance(mContext);
        if(doclistfiles!=null) {
            for (int i = 0; i < doclistfiles.length; i++) {
                // Only folders count as documents; loose files in the app folder are ignored.
                if (doclistfiles[i].isDirectory()) {
                    DocumentBox db = new DocumentBox(doclistfiles[i]);
                    String filename = doclistfiles[i].getName();
                    db.docname = filename;
                    Global.globalObj.documentsnames.add(db.docname);
                    if(searchstr==null)
                        doclist.add(db);
                    else
                    if(filename.toLowerCase().contains(searchstr.trim().toLowerCase()))
                    {
                        doclist.add(db);
                    }
                }
            }
            // DocumentBox orders by last-modified time ascending, so the reversed sort puts the
            // most recently modified folder first.
            Collections.sort(doclist, Collections.reverseOrder());
        }
        // Empty-state switching only happens without a query; a search that finds nothing leaves
        // the current visibility unchanged.
        if(searchstr==null) {
            if (doclist.size() == 0) {
                doclistview.setVisibility(View.GONE);
                container.findViewById(R.id.no_items).setVisibility(View.VISIBLE);
            } else {
                doclistview.setVisibility(View.VISIBLE);

                container.findViewById(R.id.no_items).setVisibility(View.GONE);
            }
        }
    }
    /**
     * One list row: a document folder and its last-modified time, read once when the row is built.
     */
    class DocumentBox  implements Comparable
    {
        public File dir;
        public long lastModified;
        String docname;
        public DocumentBox(File file){
            dir=file;
            lastModified=file.lastModified();
        }
        /**
         * Compares by lastModified alone. Folders with equal times compare as 0 and keep their
         * listFiles order, because Collections.sort is stable.
         */
        public int compareTo(Object o) {
            long otherModified = ((DocumentBox) o).lastModified;
            // Uses explicit comparisons rather than subtracting, so large time gaps cannot
            // overflow an int result.
            return lastModified < otherModified ? -1 : lastModified == otherModified ? 0 : 1;
        }
    }
    class DocumentAdaptor extends BaseAdapter{
        LayoutInflater minflater =null;
        Context context=null;
        ArrayList<DocumentBox> doclist =null;
        DocumentAdaptor(Context mcontext){
            super();
            minflater=LayoutInflater.from(mcontext);
            context=mcontext;
        }
        /**
         * Stores the caller's list reference itself, so later changes to doclist in the fragment
         * reach the adapter.
         */
        public void setDocList(ArrayList<DocumentBox> doclistIn){

            doclist = doclistIn;
        }
        public int getCount() {

            return doclist.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
        public View getView(final int position, View myView, ViewGroup parent) {
            ViewHolder holder=null;
            // A recycled row already carries its ViewHolder as its tag, so findViewById runs only
            // when a row is first inflated.
            if (myView == null) {

                myView = minflater.inflate(R.layout.inboxrow, null);
                holder = new ViewHolder();
                holder.docname = (TextView) myView.findViewById(R.id.docname);
                holder.modifieddate = (TextView) myView.findViewById(R.id.date);
                holder.noofPages = (TextView) myView.findViewById(R.id.no_of_pages);
                holder.docimg = (ImageView) myView.findViewById(R.id.docimg);
                myView.setTag(holder);

            }   else{
                holder=(ViewHolder)myView.getTag();
            }
            holder.docname.setText(doclist.get(position).docname);

            // dfDate formats in 12-hour time with AM/PM, for example "05 Mar 2021 03:07 PM".
            holder.modifieddate.setText(dfDate.format(new java.sql.Date(doclist.get(position).lastModified)));
            // listFiles returns null if the Thumbnail folder is missing. The exceptions that
            // follow are caught, and the row then shows no pages and no image.
            File[] page_imgs=new File(doclist.get(position).dir.getAbsolutePath()+"/"+"Thumbnail"+"/").listFiles();
            try {
                // One thumbnail file counts as one page, so a single page reads "1 Page", three
                // read "3 Pages", and an empty folder reads "0 Pages".
                if (page_imgs.length == 1) {

                    holder.noofPages.setText(String.format("%d Page", page_imgs.length));
                }
                else
                    holder.noofPages.setText(String.format("%d Pages", page_imgs.length));
            }catch (Exception ex){
                ex.printStackTrace();
                holder.noofPages.setText("0 Pages");
            }
            try {
                // An empty Thumbnail folder throws here, and the catch clears the image.
                File f1 = page_imgs[0];
                String filename1 = f1.getName(); //page_100.jpg
                int lastdot1 = filename1.lastIndexOf('.');
                // Takes the number between the last '_' and the last '.', so "page_100.jpg" gives
                // 100. A name without that pattern throws and the row shows no image.
                Long t1 = Long.parseLong(filename1.substring(filename1.lastIndexOf('_') + 1, lastdot1));
                File f2 = page_imgs[page_imgs.length-1];
                String filename2 = f2.getName(); //page_100.jpg
                int lastdot2 = filename2.lastIndexOf('.');
                Long t2 = Long.parseLong(filename2.substring(filename2.lastIndexOf('_') + 1, lastdot2));

                // Only the first and last entries returned by listFiles are compared. For
                // page_100.jpg and page_205.jpg, page_100.jpg is shown.
                File file = t1 < t2 ? f1 : f2;
                // The full thumbnail file is decoded on the main thread each time the row is
                // bound.
                Bitmap b=BitmapFactory.decodeFile(file.getAbsolutePath());
                holder.docimg.setImageBitmap(b);
            }catch (Exception e){
                e.printStackTrace();
                holder.docimg.setImageBitmap(null);
            }
            return myView;

        }

    }
    /**
     * Caches a row's child views so that a recycled row can be filled again without new lookups.
     */
    class ViewHolder{
        TextView docname;
        TextView modifieddate;
        TextView noofPages;
        ImageView docimg;

    }

    /**
     * Shared by every row. SimpleDateFormat keeps internal state, so it is only used here from the
     * adapter on the main thread.
     */
    SimpleDateFormat dfDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
    // draw the bitmap with a gradient shadow on the sides and bottom
    public Bitmap drawShadow(Bitmap bitmap,int leftRightThk,int bottomThk,int padTop) {
        // The output keeps the input size. The page is scaled down into the middle, leaving side
        // and bottom margins that are painted with gradients.
        int w=bitmap.getWidth();
        int h=bitmap.getHeight();

        int newW=w-(leftRightThk*2);
        // With w=200, h=300, leftRightThk=10, bottomThk=8 and padTop=0, the page is scaled to 180
        // by 292.
        int newH=h-(bottomThk+padTop);


        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(w, h, conf); // this creates a MUTABLE bitmap
        Bitmap sbmp=Bitmap.createScaledBitmap(bitmap, newW, newH, false);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas c = new Canvas(bmp);

        int pad=7;

        // The gradient strip is half of the thickness plus pad, so with a thickness of 10 it is
        // (10+7)/2 = 8 px wide.
        int l2=(leftRightThk+pad)/2;
        // left part of the gradient
        Shader lshader  = new LinearGradient(0, 0f, l2, 0f,
                Color.GRAY, Color.LTGRAY, Shader.TileMode.CLAMP);
        paint.setShader(lshader);
        //LEFT
        c.drawRect(0, padTop, l2, newH, paint);

        // right part of the gradient
        Shader rshader  = new LinearGradient(w-l2, 0f, w, 0f,
                Color.GRAY, Color.LTGRAY, Shader.TileMode.CLAMP);
        paint.setShader(rshader);

        //RIGHT
        c.drawRect(newW, padTop, w, newH, paint);

        // bottom part of the gradient
        Shader bshader  = new LinearGradient(0, newH, 0f, bitmap.getHeight(),
                Color.GRAY, Color.LTGRAY, Shader.TileMode.CLAMP);
        paint.setShader(bshader);
        // The bottom strip reaches 3 px beyond the side strips, from x=5 to x=191 in the example,
        // so its corners meet them.
        c.drawRect(l2-3 , newH, l2+newW+3, bitmap.getHeight(), paint);

        // The scaled page is drawn last, at x=leftRightThk and y=0, on top of the strips.
        c.drawBitmap(sbmp, leftRightThk, 0, null);

        return  bmp;

    }

    /**
     * Returns a new bitmap of the same size, with the corners cut round and a border stroke in the
     * given color.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int cornerDips, int borderDips, Context context) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                                            bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Converts density-independent sizes to pixels, so 4 dip on a screen with density 2.0
        // becomes 8 px.
        int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderDips,
                                                           context.getResources().getDisplayMetrics());
        int cornerSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerDips,
                                                           context.getResources().getDisplayMetrics());

        // prepare canvas for transfer
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawARGB(0, 0, 0, 0);
        // Paints an opaque rounded mask. The SRC_IN mode below keeps bitmap pixels only where this
        // mask is present, which makes the corners transparent.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), cornerSizePx, cornerSizePx, paint);

        // draw bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, src, paint);

        // draw border
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSizePx);
        // The stroke is centered on the edge of the rectangle, so only its inner half lands inside
        // the bitmap.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), cornerSizePx, cornerSizePx, paint);

        return output;
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("","on activity result of fragment docinbox called");
        // The list is reloaded for any camera result, including a cancel, because the camera
        // activity may already have written pages.
        if(requestCode==CAMERA_REQUEST){
            loadDocList();
            docAdaptor.notifyDataSetChanged();
        }

        // A gallery import needs RESULT_OK and an intent carrying the "images" list from the
        // picker.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            createDocFromMultiImgs(images);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Mirrors the shared-image import, but decodes file paths from the picker rather than content
     * Uris. Its dialog and list refresh follow the same order.
     */
    private void createDocFromMultiImgs(final ArrayList<Image> finalimages) {
        AsyncTask<Void,Void,Void> multiimgs = new AsyncTask<Void,Void,Void>() {
            ProgressDialog pd=null;
            int uploadingno=0;
            @Override
            protected void onPreExecute() {

                pd=new ProgressDialog(mContext);
                pd.setTitle("Saving");
                pd.setMessage("Please Wait....");
                pd.setCanceledOnTouchOutside(false);
                pd.setCancelable(false);
                pd.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                //Pick an unused document name for saving this document
                int i = 0;
                String doccname = "NewDoc00";
                while (Global.globalObj.documentsnames.contains(doccname)) {
                    // Same name probing as the other paths. It runs on the background thread while
                    // documentsnames belongs to the fragment.
                    doccname = "NewDoc" + String.format("%02d", i);

                    i++;
                }
                Global.globalObj.DOC_FOLDER = doccname;
                Global.globalObj.replace = false;

                for (i = 0; i < finalimages.size(); i++) {
                    uploadingno=i+1;
                    publishProgress();
                    // decodeFile returns null for an unreadable path; that image adds no page.
                    Bitmap b = BitmapFactory.decodeFile(finalimages.get(i).path);
                    if (b == null) {
                        continue;
                    }
                    b=resizeImage(b);
                    Global.getInstance(mContext).setBitmap(b);
                    Global.globalObj.savePageMain("Original");
                    Global.globalObj.savePageMain("Edited");

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                loadDocList();
                docAdaptor.notifyDataSetChanged();

                try {
                    if(pd!=null){
                        pd.dismiss();}
                }catch (Exception e){
                    e.printStackTrace();
                }


                super.onPostExecute(aVoid);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                pd.setMessage("Please Wait....("+uploadingno+"/"+finalimages.size()+")");
                super.onProgressUpdate(values);
            }
        };
        multiimgs.execute();
    }

    /**
     * Sets the shorter side to 1920 px and keeps the aspect ratio, scaling up as well as down. For
     * example, 1000×2000 becomes 1920×3840 and 3000×2000 becomes 2880×1920.
     */
    private Bitmap resizeImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap rebitmap=null;
        // A square image takes the else branch and becomes 1920×1920.
        if (width < height)
        {
            int newWidth = 1920;
            // The double division keeps the ratio exact before truncation; integer division of
            // 1920/width would give 0 for any width over 1920.
            int newheight = (int) ((double) newWidth / width * height);
            // Filtering is turned on (true) for a smoother scaled image.
            rebitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newheight, true);

        } else {
            int newHeight = 1920;
            int newwidth = (int) ((double) newHeight / height * width);
            rebitmap = Bitmap.createScaledBitmap(bitmap, newwidth, newHeight, true);
        }
        return rebitmap;
    }

    /**
     * Sets a plain "Documents" title with the home-as-up button. The home button then reaches
     * onOptionsItemSelected and opens the drawer.
     */
    public void setActionBar(){
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(null);
        actionBar.setTitle("Documents");
    }

    @Override
    public void onResume() {
        // The action bar is reset on every resume, because screens shown on top of this fragment
        // may change or hide it.
        setActionBar();
        ActionBar actionbar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        if(!actionbar.isShowing())
            actionbar.show();

        super.onResume();
    }
}
