/*
 * Lists the document folders under the app folder, newest first, with page counts and a thumbnail.
 * It also starts new documents from the camera, the gallery, a multi-image picker result or images
 * shared into the app. refreshDocs rebuilds the docs list, shared by reference with the adapter,
 * and the global documentsnames from disk, filtered by searchQuery when a search was submitted.
 * Every way of creating a document first picks an unused "New Document NN" name and stores it,
 * with replace set to false, in the shared Global before pages are saved or PreviewFragment is
 * opened. Imports decode each image, scale it and save it as an Original and an Edited page on a
 * background task behind a progress dialog, then reload the list.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import android.app.Activity;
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

import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class DocInboxFragment extends androidx.fragment.app.Fragment {
    ViewGroup rootView = null;
    Context context = null;
    /**
     * The same list object is given to the adapter in setupViews, so whatever refreshDocs puts
     * here is what the list view shows after notifyDataSetChanged.
     */
    ArrayList<DocEntry> docs = null;
    DocInboxAdapter adapter = null;
    ListView listView = null;
    /**
     * Request code whose result reloads the list.
     */
    final int requestRefresh = 1;
    ArrayList<DocEntry> allDocs=null;
    ArrayList<DocEntry> visibleDocs=null;
    /**
     * Submitted search text; null means no filter, and only then does refreshDocs toggle the
     * empty-state view.
     */
    String searchQuery=null;

    /**
     * Scales so the shorter side becomes 1920 pixels with the aspect ratio kept, enlarging small
     * images as well as shrinking large ones. Portrait 1000x2000 becomes 1920x3840; landscape
     * 3000x1500 becomes 3840x1920, and a square goes to 1920x1920.
     */
    private Bitmap scaleBitmap(Bitmap bm) {
        int max = 1920;
        if (bm.getWidth() < bm.getHeight())
            return Bitmap.createScaledBitmap(bm, max, (int) ((double) max / bm.getWidth() * bm.getHeight()), true);
        else
            return Bitmap.createScaledBitmap(bm, (int) ((double) max / bm.getHeight() * bm.getWidth()), max, true);
    }

    /**
     * Imports picked images into one new document on a background thread. The progress dialog is
     * created in onPreExecute on the UI thread before doInBackground runs.
     */
    private void saveImages(final ArrayList<Image> images) {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog dialog = null;
            int savedCount = 0;

            @Override
            protected Void doInBackground(Void... voids) {
                // Finds the first free name. If "New Document 00" is taken, the first pass (i = 0)
                // yields that same name again, so the next real try is "New Document 01", then
                // "02", and so on, checked against documentsnames as last rebuilt by refreshDocs.
                String docName = "New Document 00";
                for (int i = 0; Global.globalObj.documentsnames.contains(docName); i++) {
                    docName = "New Document " + String.format("%02d", i);
                }
                // Pages are written to the document named in the shared Global, so the
                // name must be set before any savePage call.
                Global.globalObj.DOC_FOLDER = docName;
                Global.globalObj.replace = false;

                for (int i = 0; i < images.size(); i++) {
                    // Set before publishProgress so the dialog reads (2/5) while the second of
                    // five images is being saved.
                    savedCount = i + 1;
                    publishProgress();
                    Image selectedImage = images.get(i);
                    Bitmap original = BitmapFactory.decodeFile(selectedImage.path);
                    // An image that does not decode adds no page.
                    if (original == null)
                        continue;
                    Bitmap scaledBitmap = scaleBitmap(original);
                    // The scaled bitmap is handed to the shared Global, then saved once as an
                    // Original page and once as an Edited page.
                    Global.getInstance(context).setBitmap(scaledBitmap);
                    Global.globalObj.savePageMain("Original");
                    Global.globalObj.savePageMain("Edited");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Reloading from disk rebuilds both the list and the documentsnames used for picking
                // new names.
                refreshDocs();
                adapter.notifyDataSetChanged();
                // Dismissal is wrapped so that a failure there, after the list is already
                // refreshed, is only logged.
                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                // Runs on the UI thread after each publishProgress and reads the count set in
                // doInBackground.
                dialog.setMessage("Please Wait....(" + savedCount + "/" + images.size() + ")");
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(context);
                dialog.setTitle("Saving");
                dialog.setMessage("Please Wait....");
                // Neither a touch outside nor back cancels the dialog, so it stays until
                // onPostExecute dismisses it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                super.onPreExecute();
            }
        }.execute();
    }

    @Override
    public void onResume() {
        setupActionBar();
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        // Makes the action bar visible each time this fragment resumes, after setupActionBar has
        // set its title and flags.
        if (!actionBar.isShowing()) {
            actionBar.show();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the context used for dialogs, the adapter and decoding comes
        // from this root view.
        rootView = (ViewGroup) inflater.inflate(R.layout.doc_box, null);
        context = rootView.getContext();
        setupViews();
        return rootView;
    }

    public void setupViews() {
        // A newly built view starts unfiltered.
        searchQuery=null;
        listView = (ListView) rootView.findViewById(R.id.listView1);

        adapter = new DocInboxAdapter(context);
        docs = new ArrayList<DocEntry>();
        adapter.setDocs(docs);
        listView.setAdapter(adapter);
        // Fills the shared list before the first draw.
        refreshDocs();
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes adapter.docs, the filtered newest-first list, so the tapped
                // row's folder name becomes the current document before PreviewFragment opens.
                Global.getInstance(context).DOC_FOLDER = adapter.docs.get(position).name;
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame,
                                new PreviewFragment()).addToBackStack("pr").commit();
            }

        });

        // The floating button starts a camera document. It picks a free name as saveImages does,
        // creates the Original, Edited and Thumbnail folders, then opens PreviewFragment with
        // pickby set to camera.
        rootView.findViewById(R.id.fabBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String docName = "New Document 00";
                for (int i = 0; Global.globalObj.documentsnames.contains(docName); i++) {
                    docName = "New Document " + String.format("%02d", i);
                }

                Global.globalObj.DOC_FOLDER = docName;

                Global.globalObj.replace = false;
                new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Original/").mkdirs();
                new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Edited/").mkdirs();
                new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Thumbnail/").mkdirs();

                PreviewFragment preview = new PreviewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("pickby", "camera");
                preview.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, preview).addToBackStack("pr").commit();

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        Log.e("", "on activity result of fragment docinbox called");
        // A result for requestRefresh reloads from disk whatever the result code is.
        if (requestCode == requestRefresh) {
            refreshDocs();
            adapter.notifyDataSetChanged();
        }
        if (requestCode == 2000) {
            // Request 2000 with an OK result carries the picked images in the images extra.
            if (resultCode == Activity.RESULT_OK && data != null) {
                saveImages(data.<Image>getParcelableArrayListExtra("images"));
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Intent receivedIntent = getActivity().getIntent();
        String receivedAction = receivedIntent.getAction();
        String receivedType = receivedIntent.getType();
        // This handles images shared into the app. ACTION_SEND carries a single Uri, and
        // ACTION_SEND_MULTIPLE carries a list.
        // A recreated screen keeps what it imported the first time.
        if (savedInstanceState == null && receivedAction != null && (receivedAction.equals(Intent.ACTION_SEND_MULTIPLE) || receivedAction.equals(Intent.ACTION_SEND))) {
            // Only image MIME types are imported; other shared content is ignored.
            if (receivedType != null && receivedType.startsWith("image/")) {
                final ArrayList<Uri> imageUris;
                if (receivedAction.equals(Intent.ACTION_SEND_MULTIPLE))
                    imageUris = receivedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                else if (receivedAction.equals(Intent.ACTION_SEND)) {
                    imageUris = new ArrayList<Uri>();
                    // A single share's Uri is wrapped in a list so both actions go through the
                    // same loop.
                    imageUris.add((Uri) receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM));
                } else
                    imageUris = null;
                if (imageUris != null) {
                    // The import starts 4000 ms later on this handler's thread, then runs as a
                    // background task shaped like saveImages.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AsyncTask<Void, Void, Void>() {
                                ProgressDialog dialog = null;
                                int savedCount = 0;

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    String docName = "New Document 00";
                                    for (int i = 0; Global.globalObj.documentsnames.contains(docName); i++) {
                                        docName = "New Document " + String.format("%02d", i);
                                    }
                                    Global.globalObj.DOC_FOLDER = docName;
                                    Global.globalObj.replace = false;
                                    for (int i = 0; i < imageUris.size(); i++) {
                                        savedCount = i + 1;
                                        publishProgress();
                                        Bitmap original = null;
                                        try {
                                            // Each shared item is read as a stream through the
                                            // content resolver.
                                            InputStream input = context.getContentResolver().openInputStream(imageUris.get(i));
                                            try {
                                                original = BitmapFactory.decodeStream(input);
                                            } catch (OutOfMemoryError e) {
                                                // After running out of memory at full size, the
                                                // stream is reopened, because the first read
                                                // consumed it. It is decoded again with inSampleSize
                                                // 2, which halves each side, so a 4000x3000 image
                                                // comes back as 2000x1500.
                                                try {
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inSampleSize = 2;
                                                    input.close();
                                                    input = context.getContentResolver().openInputStream(imageUris.get(i));
                                                    original = BitmapFactory.decodeStream(input, null, options);
                                                } catch (Exception | OutOfMemoryError ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            input.close();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // original stays null when opening, reading or closing
                                        // failed, so that image adds no page and the loop moves
                                        // on.
                                        if (original != null) {
                                            Bitmap scaledBitmap = scaleBitmap(original);
                                            Global.getInstance(context).setBitmap(scaledBitmap);
                                            Global.globalObj.savePageMain("Original");
                                            Global.globalObj.savePageMain("Edited");
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    // Reloads so the new document appears and its name joins
                                    // documentsnames.
                                    refreshDocs();
                                    adapter.notifyDataSetChanged();
                                    try {
                                        if (dialog != null)
                                            dialog.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    super.onPostExecute(result);
                                }

                                @Override
                                protected void onProgressUpdate(Void... values) {
                                    dialog.setMessage("Please Wait....(" + savedCount + "/" + imageUris.size() + ")");
                                    super.onProgressUpdate(values);
                                }

                                @Override
                                protected void onPreExecute() {
                                    dialog = new ProgressDialog(context);
                                    dialog.setTitle("Saving");
                                    dialog.setMessage("Please Wait....");
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    super.onPreExecute();
                                }
                            }.execute();
                        }
                    }, 4000L);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu comes from the activity's inflater, and the search item's action view is the
        // androidx appcompat SearchView.
        getActivity().getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search_sub);
        SearchView searchView =
                (SearchView) searchItem.getActionView();

        if (null != searchView) {
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(true);
        }


        // Set listeners for SearchView
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            // Filtering happens only on submit, and the floating button is hidden while results
            // are filtered.
            public boolean onQueryTextSubmit(String newText) {
                Log.e("","SEARCH:"+newText);
                searchQuery=newText;
                refreshDocs();
                adapter.notifyDataSetChanged();
                rootView.findViewById(R.id.fabBtn).setVisibility(View.GONE);
                return true;
            }

            public boolean onQueryTextChange(String s) {
                // Returning false leaves typing to the SearchView's default handling, so the list
                // does not change until submit.
                return false;
            }
        };

        SearchView.OnCloseListener onCloseListener=new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Closing the search clears the filter, reloads the full list and shows the
                // floating button again.
                searchQuery=null;
                refreshDocs();
                adapter.notifyDataSetChanged();
                rootView.findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
                return false;
            }
        };

        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnCloseListener(onCloseListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            ((MainActivity) getActivity()).openLeftDrawer();
            return super.onOptionsItemSelected(item);
        }
        // Items other than home are matched by their title text, so a changed menu title no longer
        // triggers its action here.
        if (item.getTitle().toString().equals("Remove Ad")) {
            MainActivity.mi.iapCall();
        }
        if (item.getTitle().toString().equals("Import from Gallery")) {

            // Uses the same free-name search as the other create paths, makes the three folders,
            // then opens PreviewFragment with pickby set to galery.
            String docName = "New Document 00";
            for (int i = 0; Global.globalObj.documentsnames.contains(docName); i++) {
                docName = "New Document " + String.format("%02d", i);
            }

            Global.globalObj.DOC_FOLDER = docName;

            Global.globalObj.replace = false;
            new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Original/").mkdirs();
            new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Edited/").mkdirs();
            new File(Global.APP_FOLDER + "/" + Global.globalObj.DOC_FOLDER + "/Thumbnail/").mkdirs();
            PreviewFragment preview = new PreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("pickby", "galery");
            preview.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, preview).addToBackStack("pr").commit();

        }
        if(item.getTitle().toString().equals("Buy pro")) {
            String appPackageName="com.prilaria.cam.scanner.book.pdf.docscanner.pro";
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName));
            // NO_HISTORY drops the store page from the back stack once it is left, and
            // NEW_DOCUMENT opens it as its own task in recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(intent);
        }
        if(item.getTitle().toString().equals("Rate us")) {
            String appPackageName="com.prilaria.cam.scanner.book.pdf.docscanner";
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (item.getTitle().toString().equals("Settings")) {
            startActivity(new Intent(context, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(null);
        actionBar.setTitle("Documents");
    }

    public void refreshDocs() {
        // documentsnames is rebuilt from every folder, including ones hidden by the search. That way
        // new-name picking sees all documents.
        Global.globalObj.documentsnames = new ArrayList<String>();
        docs.clear();
        String docsDir = Global.APP_FOLDER + "/";
        File dir = new File(docsDir);
        // listFiles returns null when the app folder is missing or unreadable, which leaves docs
        // empty and shows the empty-state view.
        File[] files = dir.listFiles();
        Global.getInstance(context);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Only subfolders count as documents; plain files in the app folder are skipped.
                if (files[i].isDirectory()) {

                    DocEntry d = new DocEntry(files[i]);
                    d.name = files[i].getName();
                    Global.globalObj.documentsnames.add(d.name);
                    // Matching is a case-insensitive substring test on the trimmed query, so "inv
                    // " matches a folder named "Invoices".
                    if(searchQuery == null || d.name.toLowerCase().contains(searchQuery.trim().toLowerCase())) {
                        docs.add(d);
                    }
                }
            }
            // DocEntry orders by lastModified ascending, so the reversed order puts the most
            // recently modified folder first.
            Collections.sort(docs, Collections.reverseOrder());
        }

        // While a search is active, the list and empty-state views keep their current visibility,
        // even when nothing matches.
        if(searchQuery==null) {
            if (docs.size() == 0) {
                listView.setVisibility(View.GONE);
                rootView.findViewById(R.id.no_items).setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.no_items).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds each row from the DocEntry at that position and from the files in that folder's
     * Thumbnail subfolder.
     */
    class DocInboxAdapter extends BaseAdapter {

        LayoutInflater inflater = null;
        Context context = null;
        ArrayList<DocEntry> docs = null;

        DocInboxAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;

        }

        public void setDocs(ArrayList<DocEntry> docs) {
            this.docs = docs;
        }

        @Override
        public int getCount() {
            return docs.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not looked up through getItem; the click handler reads adapter.docs
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            RowViewHolder holder;
            // Recycled rows reuse the holder stored in their tag instead of looking their views up
            // again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.inboxrow, null);
                holder = new RowViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.docname);
                holder.dateText  = (TextView) convertView.findViewById(R.id.date);
                holder.pagesText = (TextView) convertView.findViewById(R.id.no_of_pages);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.docimg);
                convertView.setTag(holder);
            } else {
                holder = (RowViewHolder) convertView.getTag();
            }

            holder.nameText.setText(docs.get(position).name);
            holder.dateText.setText(dateFormat.format(new Date(docs.get(position).lastModified)));


            // The page count is the number of files in Thumbnail: 1 shows "1 Page", 3 shows "3
            // Pages". A missing folder makes listFiles return null, the length access throws, and
            // "0 Pages" is shown.
            File dir = new File(docs.get(position).dir.getAbsolutePath() + "/Thumbnail/");
            File[] files = dir.listFiles();
            try {
                holder.pagesText.setText(files.length == 1 ? String.format("%d Page", files.length) : String.format("%d Pages", files.length));
            } catch (Exception e) {
                e.printStackTrace();
                holder.pagesText.setText("0 Pages");
            }

            try {
                // The thumbnail is the first or last listed file, whichever has the smaller number
                // between its last underscore and last dot, so of names ending _7.jpg and _2.jpg
                // the _2 file wins. An empty or missing folder, or a name without that number,
                // throws and clears the image.
                File first_file = files[0];
                String first_file_name = first_file.getName();
                Long first_file_no = Long.parseLong(first_file_name.substring(first_file_name.lastIndexOf('_') + 1, first_file_name.lastIndexOf('.')));
                File last_file = files[files.length - 1];
                String last_file_name = last_file.getName();
                Long last_file_no = Long.parseLong(last_file_name.substring(last_file_name.lastIndexOf('_') + 1, last_file_name.lastIndexOf('.')));
                File selected_file = first_file_no < last_file_no ? first_file : last_file;
                holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(selected_file.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
                holder.thumbnail.setImageBitmap(null);
            }
            return convertView;

        }

    }

    /**
     * Holds a row's views so getView can refill them on reuse without findViewById.
     */
    class RowViewHolder {
        TextView nameText;
        TextView pagesText;
        ImageView thumbnail;
        TextView dateText;

    }

    /**
     * One document folder, with its modification time read once at creation; compareTo orders
     * entries by that time, oldest first.
     */
    class DocEntry implements Comparable {
        String name;

        public DocEntry(File dir) {
            this.dir = dir;
            this.lastModified = dir.lastModified();
        }

        @Override
        public int compareTo(Object other) {
            long otherModified = ((DocEntry) other).lastModified;
            if (lastModified < otherModified)
                return -1;
            else if (lastModified == otherModified) // same time
                return 0;
            else
                return 1;
        }

        public File dir;
        public long lastModified;
    }

    /**
     * Row dates show day, short month name, year and 12-hour time with an AM/PM marker, in the
     * default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
}
