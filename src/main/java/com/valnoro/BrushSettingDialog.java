/*
 * Shows a full-screen dialog listing brushes, and each row has an icon, a switch for the
 * auto-colour flag and a colour swatch. Rows read and write BrushPrefs under the brush's asset
 * name, which comes from BrushManager by row position, so the icon array and the manager's brushes
 * must share one order. The swatch's marker child follows the switch. Clicking the swatch is
 * refused while auto colour is on; otherwise a colour picker opens, and confirming saves the
 * colour and repaints the swatch.
 */
package com.valnoro;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrenix.photoframes.activity.BaseActivity;
import com.lovelyring.photoframes.R;

import yuku.ambilwarna.AmbilWarnaDialog;

public class BrushSettingDialog extends Dialog {
    public BrushSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews(){
        // This must run before setContentView, because window features can't be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.brush_setting);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_brush_setting);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The row count is the length of the icon array, and each row index is also passed to
        // getBrush.
        recyclerView.setAdapter(new BrushAdapter(BaseActivity.brushIcons));
    }

    class BrushAdapter extends RecyclerView.Adapter {
        private int[] brushIcons;
        private BrushManager brushManager;
        public BrushAdapter(int[] brushIcons) {
            this.brushIcons = brushIcons;
            brushManager = BrushManager.getInstance(getContext());
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BrushViewHolder) holder, position);
        }

        public BrushViewHolder inflateHolder(ViewGroup parent, int itemType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.brush_adapter_item, parent, false);
            BrushViewHolder holder = new BrushViewHolder(view);
            return holder;
        }

        public void bindHolder(final BrushViewHolder holder, final int position) {
            holder.preview.setImageResource(brushIcons[position]);
            // The tag is set before setChecked, so if a recycled holder's old listener fires, it
            // parses the new position and writes back the value just read.
            holder.toggle.setTag(position + "");
            final String assetName=brushManager.getBrush(position).getAssetName();
            // flag is read once here and drives both the switch and the swatch marker below.
            boolean flag = BrushPrefs.getFlag(getContext(), assetName);
            holder.toggle.setChecked(flag);
            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int i = Integer.parseInt(buttonView.getTag() + "");

                    String key = brushManager.getBrush(i).getAssetName();
                    if (isChecked) {
                        BrushPrefs.setFlag(getContext(), key, true);
                        // The swatch's last child is shown while auto colour is on and hidden when
                        // it is off.
                        holder.colorSwatch.getChildAt(holder.colorSwatch.getChildCount() - 1).setVisibility(View.VISIBLE);
                    } else {
                        BrushPrefs.setFlag(getContext(), key, false);
                        holder.colorSwatch.getChildAt(holder.colorSwatch.getChildCount() - 1).setVisibility(View.INVISIBLE);
                    }

                }
            });

            holder.colorSwatch.setTag(position + "");
            // The swatch's first child shows the stored colour, or red when none was saved.
            holder.colorSwatch.getChildAt(0).setBackgroundColor(BrushPrefs.getColor(getContext(),assetName));
            if(flag)
                holder.colorSwatch.getChildAt(holder.colorSwatch.getChildCount() - 1).setVisibility(View.VISIBLE);
            else
                holder.colorSwatch.getChildAt(holder.colorSwatch.getChildCount() - 1).setVisibility(View.INVISIBLE);
            holder.colorSwatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = Integer.parseInt(v.getTag() + "");
                    final String key = brushManager.getBrush(i).getAssetName();
                    // A manual colour can only be picked when auto colour is off for this brush.
                    if(BrushPrefs.getFlag(getContext(),key)){
                        Toast.makeText(getContext(),"Please off Auto Color first...",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The picker opens on the stored colour, and cancelling saves nothing.
                    int color = BrushPrefs.getColor(getContext(), key);
                    AmbilWarnaDialog colorPickerDialog=new AmbilWarnaDialog(getContext(), color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {

                        }

                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            // Saves under the asset name and repaints this holder's swatch at
                            // once, without rebinding.
                            BrushPrefs.setColor(getContext(), key, color);
                            holder.colorSwatch.getChildAt(0).setBackgroundColor(color);
                        }
                    });
                    colorPickerDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return brushIcons.length;
        }

        /**
         * Holds the three views of a row: the icon, the switch, and the colour swatch, whose first
         * child shows the colour and whose last child is the auto-colour marker.
         */
        class BrushViewHolder extends RecyclerView.ViewHolder {
            public ImageView preview;
            public SwitchCompat toggle;
            public RelativeLayout colorSwatch;

            public BrushViewHolder(View itemView) {
                super(itemView);
                preview = (ImageView) itemView.findViewById(R.id.imageview_brush_setting_item);
                toggle = (SwitchCompat) itemView.findViewById(R.id.switch_setting_item);
                colorSwatch = (RelativeLayout) itemView.findViewById(R.id.select_c_brush_sett_item);
            }
        }
    }
}
