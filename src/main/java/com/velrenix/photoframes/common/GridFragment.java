package com.velrenix.photoframes.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lovelyring.photoframes.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen grid over {@link #items}; subclasses make the cells and handle a pick.
 */
public abstract class GridFragment extends Fragment {
    protected final List<String> items = new ArrayList<>();
    protected final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCell(items.get(position), convertView, parent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.grid_fragment, container, false);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(items.get(position));
            }
        });
        return grid;
    }

    protected abstract View getCell(String item, View convertView, ViewGroup parent);

    protected abstract void onPick(String item);

    /** A new or reused suit_fragment_row cell. */
    protected View thumbnailCell(View convertView, ViewGroup parent) {
        return convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.suit_fragment_row, parent, false);
    }

    /** The thumbnail ImageView of a suit_fragment_row cell. */
    protected static ImageView thumbnail(View cell) {
        return (ImageView) cell.findViewById(R.id.imageview_suit_frag_row);
    }

    /** Names of the files in an asset folder. */
    protected void listAssets(String folder) {
        try {
            for (String name : getContext().getAssets().list(folder)) {
                items.add(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
