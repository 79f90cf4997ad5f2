/*
 * Lists each document folder under the app folder, newest first, and opens the chosen one in a
 * preview fragment placed in content_frame2. loadDocuments refills the documents list, which the
 * adapter reads by reference, and also rebuilds Global's documentsnames, which the new-name loops
 * in the FAB handler and the shared-image import read. reloadDocuments then clicks the first row,
 * so the preview follows the newest document after each camera return, import or search. A search
 * query filters the list by name, and the options menu with its search box is built only while the
 * menu is enabled and the list is non-empty. Images shared with a multi-item send are imported
 * into one new document on a background task a few seconds after creation.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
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

import androidx.appcompat.widget.SearchView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class DocInboxFragment2 extends androidx.fragment.app.Fragment {
    /**
     * Inflated in onCreateView and kept so later handlers can look up the list, the empty view and
     * the FAB.
     */
    ViewGroup rootView = null;
    Context context = null;
    /**
     * The same list object is handed to the adapter in initViews, so loadDocuments clears and
     * refills it in place rather than replacing it.
     */
    ArrayList<DocItem> documents = null;
    DocListAdapter adapter = null;
    ListView listView = null;
    final int CAMERA_REQUEST = 1;
    ArrayList<DocItem> docsBackup = null;
    ArrayList<DocItem> docsCache = null;
    /**
     * Null means no filter; while set, loadDocuments keeps only folders whose name contains it,
     * ignoring case and outer spaces.
     */
    String searchQuery = null;
    /**
     * Row dates show day, short month name, year and 12-hour time with an AM/PM marker.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
    /**
     * Read by onCreateOptionsMenu; flipped by disableMenu and enableMenu.
     */
    boolean menuEnabled = true;


    /**
     * Scales so the shorter side becomes 1920 pixels while the aspect ratio is kept, enlarging
     * smaller images too. A 1000x2000 portrait bitmap becomes 1920x3840; a 3000x1500 landscape one
     * gets height 1920 and width 3840; a square one takes the else branch and becomes 1920x1920.
     */
    private Bitmap scaleBitmap(Bitmap bm) {
        int width = 1920;
        int height = width;



        if (bm.getWidth() < bm.getHeight()) {
            // The cast to double keeps the ratio from truncating to an integer before it is
            // multiplied.
            height = (int)( ((double)width / bm.getWidth()) * bm.getHeight());
        } else {
            width = (int)( ((double)height / bm.getHeight()) * bm.getWidth());
        }


        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    @Override
    public void onResume() {
        // Restores this screen's action bar setup on every resume and unhides the bar if it was
        // hidden.
        setupActionBar();

        androidx.appcompat.app.ActionBar ab = ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar();
        if (ab.isShowing() == false)
            ab.show();

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout params are not resolved against
        // container; the Context is then taken from the inflated view.
        rootView = (ViewGroup) inflater.inflate(R.layout.doc_box_tab, null);
        context = rootView.getContext();

        // initViews needs rootView and context set first, since it looks up views and builds the
        // adapter with that context.
        initViews();
        return rootView;
    }

    /**
     * Rebuilding the options menu makes onCreateOptionsMenu skip inflation while menuEnabled is
     * false.
     */
    public void disableMenu() {
        menuEnabled = false;
        getActivity().invalidateOptionsMenu();
    }

    public void enableMenu() {
        menuEnabled = true;
        getActivity().invalidateOptionsMenu();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("","on activity result of fragment docinbox called");
        // Any result from the camera screen, including a cancel, reloads the list, so a document
        // saved there shows up.
        if(requestCode == CAMERA_REQUEST) {
            reloadDocuments();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Handles images shared into the app as a multi-item send; each shared image becomes a
        // page of one new document.
        // A recreated screen keeps what it imported the first time.
        if (savedInstanceState == null && Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                final ArrayList<Uri> imageUris =  intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if(imageUris == null) return;
                // The import is posted 4000 ms later on a Handler of the creating thread and
                // starts only then; the task uses context, so the fragment's view must exist by
                // that time.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        AsyncTask importImages = new AsyncTask<Void, Void, Void>() {
                            ProgressDialog progressDialog = null;
                            int done = 0;
                            // Shows a dialog the user cannot dismiss; finishImport closes it.
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(context);
                                progressDialog.setTitle("Saving");
                                progressDialog.setMessage("Please Wait....");
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                super.onPreExecute();
                            }

                            // Runs off the UI thread through doInBackground; it picks one new
                            // document name and saves every decodable image into it as a page.
                            protected Void importImages(Void... params) {
                                String name = "New Document 00";
                                int n = 0;
                                // Picks the first "New Document NN" name not already in documentsnames.
                                // The first two candidates are both "New Document 00", because n
                                // starts at 0 after the initial value. documentsnames must already be
                                // filled by loadDocuments.
                                while (Global.globalObj.documentsnames.contains(name)) {
                                    name = "New Document " + String.format("%02d", n);
                                    n++;
                                }
                                Global.globalObj.DOC_FOLDER = name;
                                // replace is set to false before pages are saved into the new
                                // document name.
                                Global.globalObj.replace = false;

                                for (int i=0; i < imageUris.size(); i++) {
                                    // done counts images reached so far, including ones later
                                    // skipped, and publishProgress makes updateProgress show it,
                                    // e.g. (2/5) while the second of five is read.
                                    done = i + 1;
                                    publishProgress();
                                    Bitmap bitmap = null;
                                    InputStream is;
                                    try {
                                        is = context.getContentResolver().openInputStream(imageUris.get(i));
                                        try {
                                            // If decoding fails with OutOfMemoryError, the retry
                                            // below reads a new stream from the start.
                                            bitmap = BitmapFactory.decodeStream(is);
                                        } catch (OutOfMemoryError e) {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            // A sample size of 2 decodes at half width and half
                                            // height, about a quarter of the pixels.
                                            options.inSampleSize = 2;
                                            try {
                                                is.close();
                                                is = context.getContentResolver().openInputStream(imageUris.get(i));
                                                bitmap = BitmapFactory.decodeStream(is, null, options);
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                        is.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // skip images that could not be opened or decoded
                                    if (bitmap == null)
                                        continue;
                                    bitmap = scaleBitmap(bitmap);
                                    // savePageMain takes no bitmap argument, so the scaled bitmap
                                    // is put on the shared Global instance first, then saved for
                                    // "Original" and for "Edited".
                                    Global.getInstance(context).setBitmap(bitmap);
                                    Global.globalObj.savePageMain("Original");
                                    Global.globalObj.savePageMain("Edited");
                                }

                                return null;
                            }

                            protected void finishImport(Void result) {
                                // Runs on the UI thread after the import, so the list picks up the
                                // new document folder, unless the screen went away meanwhile.
                                if (isAdded()) {
                                    reloadDocuments();
                                    adapter.notifyDataSetChanged();
                                }
                                try {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                super.onPostExecute(result);
                            }

                            // Runs on the UI thread once per publishProgress call and shows the
                            // latest value of done.
                            protected void updateProgress(Void... values) {
                                progressDialog.setMessage("Please Wait....(" + done + "/" + imageUris.size() + ")");
                                super.onProgressUpdate(values);
                            }

                            // The three overrides only forward to the named helpers, so each keeps
                            // its usual AsyncTask thread: doInBackground off the UI thread, the
                            // other two on it.
                            @Override
                            protected Void doInBackground(Void... voids) {
                                return importImages(voids);
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                finishImport(aVoid);
                            }

                            @Override
                            protected void onProgressUpdate(Void... values) {
                                updateProgress(values);
                            }
                        };

                        importImages.execute(new Void[0]);

                    }
                };
                handler.postDelayed(runnable, 4000);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is inflated while the menu is disabled or no documents are listed; loadDocuments
        // calls invalidateOptionsMenu when it finds an empty list, which drops the menu.
        if (menuEnabled) {
        if (documents != null && documents.size() > 0) {
        getActivity().getMenuInflater().inflate(R.menu.menu_main_tab, menu);
            // Associate searchable configuration with the SearchView
            SearchManager searchManager =
                    (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);


            MenuItem searchItem = menu.findItem(R.id.action_search_sub);
            androidx.appcompat.widget.SearchView searchView =
                    (androidx.appcompat.widget.SearchView) searchItem.getActionView();

            if (null != searchView) {
                searchView.setSearchableInfo(searchManager
                        .getSearchableInfo(getActivity().getComponentName()));
                searchView.setIconifiedByDefault(true);
            }


            // Only a submitted query filters; typing alone changes nothing, as onQueryTextChange
            // returns false.
            androidx.appcompat.widget.SearchView.OnQueryTextListener listener = new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.e("","SEARCH:"+query);
                    searchQuery = query;
                    // While a query is set, loadDocuments returns false, so reloadDocuments
                    // returns before notifying and the adapter is notified here instead.
                    reloadDocuments();
                    adapter.notifyDataSetChanged();
                    // The FAB stays hidden while results are filtered and is shown again on close.
                    rootView.findViewById(R.id.fabBtn).setVisibility(View.GONE);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            };

            androidx.appcompat.widget.SearchView.OnCloseListener closeListener = new androidx.appcompat.widget.SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchQuery = null;
                    reloadDocuments();
                    adapter.notifyDataSetChanged();
                    rootView.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
                    // Returning false lets the SearchView also do its own collapse.
                    return false;
                }
            };
            searchView.setOnQueryTextListener(listener);
            searchView.setOnCloseListener(closeListener);
        }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Loads the folders and, if asked, clicks the first row to open its preview; nothing is
     * notified when loadDocuments returns false.
     */
    public void refreshList(boolean autoSelect) {
        boolean loaded = loadDocuments();
        if (!loaded) return;
        adapter.notifyDataSetChanged();
        if (autoSelect) {
            listView.performItemClick(
                    listView.getAdapter().getView(0, null, null),
                    0,
                    listView.getItemIdAtPosition(3));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        // Menu items are matched by their visible title, not by id; every check runs and the
        // method ends in super.
        if(item.getTitle().toString().equals("Remove Ad")) {
            MainActivity.mi.iapCall();
        }



        if(item.getTitle().toString().equals("Buy pro")) {
            // Opens the store page of a separate package through the market: scheme.
            String APP_ID = "com.prilaria.cam.scanner.book.pdf.docscanner.pro";
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + APP_ID));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(intent);
        }

        if(item.getTitle().toString().equals("Rate us")) {
            String APP_ID = "com.prilaria.cam.scanner.book.pdf.docscanner";
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + APP_ID));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // A missing handler for the market: link is caught and logged here.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        if(item.getTitle().toString().equals("Settings")) {
            startActivity(new Intent(context, SettingsActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    public void initViews() {
        // A freshly built view starts unfiltered.
        searchQuery = null;
        listView = (ListView)rootView.findViewById(R.id.listView1);
        adapter = new DocListAdapter(context);
        documents = new ArrayList<DocItem>();
        // Adapter and fragment share this list object, which is why loadDocuments never reassigns
        // documents.
        adapter.setDocs(documents);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The document is chosen by setting the shared DOC_FOLDER before the preview fragment
                // is shown.
                Global.getInstance(context).DOC_FOLDER = adapter.docs.get(position).name;

                // Each click replaces content_frame2 with a new preview built for the folder just
                // set.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame2, new PreviewFragment2())
                        .commit();
            }
        });

        // Loading here also fills documentsnames, which the FAB's name search below relies on.
        reloadDocuments();


        rootView.findViewById(R.id.fabBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same first-free-name search as the shared-image import, over the names
                // loadDocuments recorded.
                String name = "New Document 00";
                int n = 0;
                while (Global.globalObj.documentsnames.contains(name)) {
                    name = "New Document " + String.format("%02d", n);
                    n++;
                }
                Global.globalObj.DOC_FOLDER = name;
                Global.globalObj.replace = false;

                // Logs the device name to Crashlytics before the camera opens.
                com.crashlytics.android.Crashlytics.log("Device Name:" + Global.getDeviceName());
                PreferenceManager.getDefaultSharedPreferences(getActivity());
                Intent intent = new Intent(getActivity(), AndroidCamera.class);
                // Started for a result so onActivityResult sees CAMERA_REQUEST and reloads the
                // list.
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        });
    }

    /**
     * After a successful load, clicks and checks row 0, the newest document, which sets DOC_FOLDER
     * and shows its preview; when loadDocuments returns false nothing else happens.
     */
    public void reloadDocuments() {
        boolean loaded = loadDocuments();
        if (!loaded) return;
        adapter.notifyDataSetChanged();
        listView.performItemClick(
                listView.getAdapter().getView(0, null, null),
                0,
                listView.getItemIdAtPosition(0));
        listView.setItemChecked(0, true);
    }

    /**
     * Returns true only when no search is active and at least one folder exists. With no folders
     * it shows the empty view, hides content_frame2 and returns false; while searching it returns
     * false without touching visibility or the menu.
     */
    public boolean loadDocuments() {
        // documentsnames is rebuilt from every document folder, including ones hidden by the search
        // filter, so new-name checks still see all names.
        Global.globalObj.documentsnames = new ArrayList<String>();
        documents.clear();
        File folder = new File(Global.APP_FOLDER + "/");
        File[] files = folder.listFiles();
        Global.getInstance(context);
        // listFiles gives null if the folder is missing or unreadable, which then counts as no
        // documents.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Only directories directly under APP_FOLDER count as documents; plain files there
                // are skipped.
                if (files[i].isDirectory()) {
                    DocItem docItem = new DocItem(files[i]);
                    docItem.name = files[i].getName();
                    Global.globalObj.documentsnames.add(docItem.name);
                    if (searchQuery != null) {
                        // Example: the query " Inv " is trimmed and lowered to "inv", so a folder
                        // named "Invoice 02" matches.
                        if (!docItem.name.toLowerCase().contains(searchQuery.trim().toLowerCase()))
                            continue;
                    }
                    documents.add(docItem);
                }
            }
            // DocItem orders by modified time ascending, so the reversed order puts the most
            // recently modified folder at row 0.
            Collections.sort(documents, Collections.<DocItem>reverseOrder());
        }
        if (searchQuery == null) {
        if (documents.size() == 0) {
            listView.setVisibility(View.GONE);
            rootView.findViewById(R.id.no_items).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.content_frame2).setVisibility(View.GONE);
            getActivity().invalidateOptionsMenu();
            return false;
        } else {
            listView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_items).setVisibility(View.GONE);
            getActivity().findViewById(R.id.content_frame2).setVisibility(View.VISIBLE);
        }

            getActivity().invalidateOptionsMenu();
            return true;
        }
        return false;
    }

    /**
     * Plain "Documents" title with no up arrow, no logo and the custom view cleared.
     */
    public void setupActionBar() {
        androidx.appcompat.app.ActionBar ab = ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setCustomView(null);
        ab.setTitle("Documents");
    }

    /**
     * Wraps one document folder; modified is read once in the constructor, so later changes to the
     * folder do not re-sort a loaded list.
     */
    class DocItem implements Comparable {
        public File file;
        public long modified;
        String name;

        public DocItem(File file) {
            this.file = file;
            modified = file.lastModified();
        }

        @Override
        public int compareTo(Object x) {
            long otherModified = ((DocItem)x).modified;
            if (modified < otherModified)
                return -1;
            else if (modified == otherModified)
                return 0;
            else
                return 1;
        }
    }

    /**
     * Reads its rows from the list passed to setDocs, which must be set before the ListView asks
     * for a count.
     */
    class DocListAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        Context context = null;
        ArrayList<DocItem> docs = null;

        public void setDocs(ArrayList<DocItem> docs) {
            this.docs = docs;
        }

        DocListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public int getCount() {
            return docs.size();
        }

        public Object getItem(int position) {
            return null;
        }

        /**
         * Every row reports id 0, so the id in onItemClick carries nothing; the click handler goes
         * by position.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View v, final ViewGroup root) {
            ViewHolder vh;
            // Rows are inflated once and their child views kept in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (v == null) {
                v = inflater.inflate(R.layout.inboxrow, null);
                vh = new ViewHolder();
                vh.nameView = (TextView)v.findViewById(R.id.docname);
                vh.dateView = (TextView)v.findViewById(R.id.date);
                vh.pagesView = (TextView)v.findViewById(R.id.no_of_pages);
                vh.thumbView = (ImageView)v.findViewById(R.id.docimg);
                v.setTag(vh);
            } else {
                vh = (ViewHolder)v.getTag();
            }

            vh.nameView.setText(docs.get(position).name);
            // modified is in epoch milliseconds; wrapping it in a java.sql.Date lets the shared
            // SimpleDateFormat format it.
            vh.dateView.setText(dateFormat.format(new java.sql.Date(docs.get(position).modified)));

            File folder = new File(docs.get(position).file.getAbsolutePath() + "/Thumbnail/");
            // files is null if the folder is missing; the page count and thumbnail blocks then
            // throw, their exceptions are caught, and those views show no pages and no image.
            File files[] = folder.listFiles();
            try {
                // One file reads "1 Page"; 0 or 3 files read "0 Pages" and "3 Pages".
                vh.pagesView.setText(files.length == 1 ? String.format("%d Page", files.length) : String.format("%d Pages", files.length) );
            } catch (Exception e) {
                e.printStackTrace();
                vh.pagesView.setText("0 Pages");
            }
            try {
                // Only the first and last entries from listFiles are compared, and the File API
                // does not fix their order. The number between the last '_' and the last '.' is
                // parsed, e.g. "p_120.jpg" gives 120, and the file with the smaller number is
                // shown; on equal numbers the last entry wins. An empty folder or text that does
                // not parse throws and leaves the image empty.
                File file1 = files[0];
                String name1 = file1.getName();
                int underscore_pos = name1.lastIndexOf('_');
                int dot_pos = name1.lastIndexOf('.');
                String token1 = name1.substring(underscore_pos+1, dot_pos);
                Long time1 = Long.parseLong(token1);

                File file2 = files[files.length-1];
                String name2 = file2.getName();
                int underscore_pos2 = name2.lastIndexOf('_');
                int dot_pos2 = name2.lastIndexOf('.');
                String token2 = name2.substring(underscore_pos2+1, dot_pos2);
                Long time2 = Long.parseLong(token2);

                File file;
                if (time1 < time2)
                    file = file1;
                else
                    file = file2;
                vh.thumbView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
                vh.thumbView.setImageBitmap(null);
            }
            return v;
        }
    }

    /**
     * Holds the four child views of one row and is stored as that row's tag.
     */
    class ViewHolder {
        TextView nameView;
        TextView dateView;
        TextView pagesView;
        ImageView thumbView;
    }

}
