package com.velrenix.photoframes.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import org.json.JSONArray;

/**
 * Grid of the suits listed by the server's suits.json (a JSON array of paths relative to
 * {@link AppConstants#suitServerUrl}).
 */
public class SuitListFragment extends GridFragment {
    private SuitSelectListener listener;
    private RequestQueue queue;

    public interface SuitSelectListener {
        void onSuitSelected(String path, String filePath);
    }

    public static SuitListFragment newInstance(SuitSelectListener listener) {
        SuitListFragment fragment = new SuitListFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = Volley.newRequestQueue(getContext());
        queue.add(new JsonArrayRequest(AppConstants.suitServerUrl + "suits.json",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            items.add(response.optString(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            Toast.makeText(getContext(), "Could not load suits", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    @Override
    public void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    @Override
    protected View getCell(String item, View convertView, ViewGroup parent) {
        View cell = thumbnailCell(convertView, parent);
        Glide.with(this).load(AppConstants.suitServerUrl + item).into(thumbnail(cell));
        return cell;
    }

    @Override
    protected void onPick(String item) {
        listener.onSuitSelected(AppConstants.suitServerUrl, item);
        getActivity().onBackPressed();
    }
}
