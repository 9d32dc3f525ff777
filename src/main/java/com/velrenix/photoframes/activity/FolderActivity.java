/*
 * Shows the images of one folder in a grid and lets the user open or delete each one. On create,
 * the activity sets the shared static folder, then starts a background scan. The scan feeds each
 * file path into the list that the adapter and click listener share, one path at a time on the UI
 * thread. A tap opens the preview screen for that path, and a long press offers a menu that
 * removes the entry from the list and its row from the media store.
 */
package com.velrenix.photoframes.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.velrenix.photoframes.common.AdUtils;
import com.velrenix.photoframes.common.FileUtils;
import com.lovelyring.photoframes.R;

import java.io.File;
import java.util.ArrayList;

public class FolderActivity extends BaseActivity {

    /**
     * Static so that the scan task reads it in onPreExecute; onCreate sets it before starting the
     * task.
     */
    public static File currentFolder;

    FolderAdapter adapter;
    /**
     * The single list behind the grid. It is cleared in onPreExecute, grown in onProgressUpdate
     * and shrunk in deleteItem, all of which run on the UI thread, so the adapter never sees it
     * change mid-layout.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    ScanFolderTask loadTask;
    AdapterView.OnItemClickListener  itemClickListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The position comes from the grid, which is backed by the same list, so any index it
            // passes is in range while the list is non-empty.
            if (imagePaths != null && imagePaths.size() > 0) {

                Intent iv = new Intent(FolderActivity.this, PreviewActivity.class);
                iv.putExtra("IMG_PATH", imagePaths.get(position));
                iv.putExtra("FOLDER_ACTIVITY", "FOLDER");
                startActivityForResult(iv, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        // Must run before the scan task is created, because onPreExecute copies this static into
        // the task's folder.
        currentFolder = FileUtils.getImageFolder(this);
        try {
            GridView gv = (GridView) findViewById(R.id.gridview);
           adapter = new FolderAdapter(this);
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(itemClickListener);
            gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    PopupMenu popup = new PopupMenu(FolderActivity.this, view);
                    popup.getMenuInflater().inflate(R.menu.folder_item_long_click_menu, popup.getMenu());


                    // Any item in the popup deletes the entry, since the chosen item is not
                    // inspected.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            adapter.deleteItem(position);
                            return true;
                        }
                    });
                    popup.show();

                    return true;
                }
            });
        } catch (Exception e2) {

        }
        try {
              // execute runs onPreExecute on this thread before returning, so exceptions thrown
              // there land in this catch; the listing itself runs later on a worker thread.
              loadTask=  new ScanFolderTask(adapter);
            loadTask.execute();
        }catch (Exception ex){

        }
        AdUtils.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));

    }

    /**
     * Finds media store rows whose DATA column equals the file's absolute path and deletes only
     * the first match, by appending its _ID to the external images URI; with no match nothing is
     * deleted.
     */
    private void deleteFromMediaStore(File toDelete){
        String[] projection = new String[] { MediaStore.Images.Media._ID };
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[] { toDelete.getAbsolutePath() };
        ContentResolver contentResolver = getContentResolver();
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        }
        c.close();

    }


    public class FolderAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        public Context context;

        public FolderAdapter(Context context) {
            this.context = context;
            this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }

        void clearPaths(){
            imagePaths.clear();
        }

        void addPath(String p){
            imagePaths.add(p);
            notifyDataSetChanged();
        }


        /**
         * Removes the path at pos from the list before deleting its media store row, then
         * refreshes the grid so the removed cell disappears.
         */
        void deleteItem(int pos){
            String path = imagePaths.get(pos);
            imagePaths.remove(pos);

            deleteFromMediaStore(new File(path));
            notifyDataSetChanged();
        }

        public int getCount() {
            return imagePaths.size();
        }

        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        /**
         * Every row reports id 0; callers identify items by position.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when the grid offers one; Glide replaces any earlier request on the
         * same ImageView, so a recycled cell does not show the previous picture.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.suit_fragment_row, null);
            }
            ImageView imageview = (ImageView) convertView.findViewById(R.id.imageview_suit_frag_row);
            Glide.with(FolderActivity.this).load(imagePaths.get(position)).into(imageview);

            return convertView;
        }
    }
    /**
     * Lists the current folder on a worker thread and publishes each entry's absolute path, one
     * per progress update, so the grid fills as the scan runs. Entries are not filtered by type,
     * and their order is whatever listFiles returns.
     */
    public class ScanFolderTask extends AsyncTask<Void,String,Void>{

        File folder;
        FolderAdapter adapter;
        public ScanFolderTask(FolderAdapter adapter ){
            super();
            this.adapter = adapter;

        }

        @Override
        protected void onPreExecute() {
            getFolderPath("creation");
            folder = FolderActivity.currentFolder;
            // clearPaths does not notify the adapter; the grid is refreshed by the first added
            // path or by onScanFinished.
            adapter.clearPaths();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                File[] files = folder.listFiles();
                // listFiles returns null when the path is not a readable directory, so the scan
                // ends with an empty grid.
                if(files==null){
                    return null;
                }
                for (File file : files) {
                    publishProgress(file.getAbsolutePath());
                    // Checked after each publish, so a cancelled task stops after at most one more
                    // path.
                    if (isCancelled()) break;
                }
            }catch (Exception ex){

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            addScannedPath(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onScanFinished(aVoid);
        }

        protected void addScannedPath(String...path){
            // Each publishProgress call passes exactly one path, so only path[0] is read.
            adapter.addPath(path[0]);
            super.onProgressUpdate(path);
        }

        protected void onScanFinished(Void v){
            // Also covers a folder with no files, where no addPath call has refreshed the grid
            // after the clear.
            adapter.notifyDataSetChanged();
            super.onPostExecute(v);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
