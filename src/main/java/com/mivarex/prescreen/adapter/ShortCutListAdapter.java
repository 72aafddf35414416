/*
 * Shows one icon per drawable id in mShortcutInfos and makes each row act on click according to
 * the mode fixed at construction. In TYPE_QUICK_START mode a click maps the row's position to a
 * quick-start type with getTypeByPosition and asks the provider, through
 * PreScreenProviderUtils.call, for the entries of that type. A single entry is launched at once,
 * while several are offered in a single-choice WindowDialog. In TYPE_QUICK_START_EDIT mode a click
 * opens the shortcut editor activity with the row's position and type. Row order and type mapping
 * must stay aligned, because the index alone picks the type.
 */
package com.mivarex.prescreen.adapter;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;
import com.mivarex.prescreen.quickstart.QuickStartManager;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.ResourceUtils;
import com.mivarex.prescreen.view.WindowDialog;

import java.util.ArrayList;

public class ShortCutListAdapter extends RecyclerView.Adapter<ShortCutListAdapter.QuickStartViewHodler> {
    /**
     * Values for mType; 0 launches quick starts on click, 1 opens the editor, and any other value
     * leaves clicks with no effect, since onClick has no fallback branch.
     */
    public static final int TYPE_QUICK_START = 0;
    public static final int TYPE_QUICK_START_EDIT = 1;

    /**
     * Package name that sends an entry to the provider's "open_car" call instead of
     * QuickStartManager; both launch paths compare against it.
     */
    public static final String TENCENT_MM_CAR_CODE = "tencent_mm_car_code";

    private Context mContext;
    /**
     * Drawable resource ids, one per row; the array length is the item count, and each index also
     * decides the row's quick-start type.
     */
    private int[] mShortcutInfos;
    private int mType;

    public ShortCutListAdapter(int[] shortcutInfos, Context context, int type){
        mShortcutInfos = shortcutInfos;
        mContext = context;
        mType = type;
    }

    @Override
    public int getItemCount(){
        return mShortcutInfos.length;
    }

    @NonNull
    @Override
    public QuickStartViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        return new QuickStartViewHodler(LayoutInflater.from(mContext).inflate(R.layout.shortcut_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull QuickStartViewHodler viewHolder, int position){
        // The position is passed along so the click listener can later derive the quick-start type
        // and the editor extras.
        viewHolder.bindItem(position, mShortcutInfos[position]);
    }

    class QuickStartViewHodler extends RecyclerView.ViewHolder{
        private ImageView mImageView;

        public QuickStartViewHodler(View itemView){
            super(itemView);
            mImageView = itemView.findViewById(R.id.iv_shortcut);
        }

        private void bindItem(int position, int shortcutInfo){
            mImageView.setImageResource(shortcutInfo);
            // A new listener is set on every bind because holders are reused for other rows; it
            // captures the position at bind time.
            itemView.setOnClickListener(new OnItemClickListener(position));
        }
    }

    class OnItemClickListener implements View.OnClickListener{
        private int position;
        public OnItemClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v){
            if(mType == TYPE_QUICK_START){
                Bundle bundle = new Bundle();
                // Positions 0 to 2 map to a type string; any later position sends null.
                bundle.putString("quick_start_type", getTypeByPosition(position));
                bundle.putInt("quick_start_show", 1);
                // A null result, a missing key or an empty list all end the click silently, with
                // nothing launched or logged.
                Bundle result = PreScreenProviderUtils.call(mContext, "query_quick_start_by_type", null, bundle);
                if(result != null){
                    // The class loader must be set before reading parcelables, or the Bundle may
                    // be unable to unmarshal the QuickStart objects.
                    result.setClassLoader(QuickStart.class.getClassLoader());
                    if(result.containsKey("key_quick_start_list")){
                        final ArrayList<QuickStart> quickStartList = result.getParcelableArrayList("key_quick_start_list");
                        if(quickStartList != null && quickStartList.size() > 0){
                            // With exactly one entry no chooser is shown; the entry is launched
                            // and logged with its package name.
                            if(quickStartList.size() == 1){
                                QuickStart mQuickStart = quickStartList.get(0);
                                if(TENCENT_MM_CAR_CODE.equals(mQuickStart.packageName)){
                                    startMMCarCode();
                                } else {
                                    QuickStartManager.getDefault().start(mQuickStart);
                                }
                                JunkLogUtil.shortcutClick(mContext, mQuickStart.packageName);
                            } else {
                                // The expand event is logged before the dialog appears, so it is
                                // recorded even if the user then cancels.
                                JunkLogUtil.shortcutClick(mContext, "quick_start_expand");
                                String[] titles = new String[quickStartList.size()];
                                for (int i = 0; i < quickStartList.size(); i++) {
                                    // Each entry's title is passed to ResourceUtils.getStringId,
                                    // and the returned id is read as the displayed text.
                                    titles[i] = mContext.getResources().getString(ResourceUtils.getStringId(mContext, quickStartList.get(i).title));
                                }
                                new WindowDialog(mContext).setSingleChoiceItems(titles, -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Titles were built in list order, so the chosen index
                                        // maps straight back to its entry, e.g. which = 1 picks
                                        // quickStartList.get(1).
                                        QuickStart mQuickStart = quickStartList.get(which);
                                        if (TENCENT_MM_CAR_CODE.equals(mQuickStart.packageName)) {
                                            startMMCarCode();
                                        } else {
                                            QuickStartManager.getDefault().start(mQuickStart);
                                        }
                                        JunkLogUtil.shortcutClick(mContext, mQuickStart.packageName);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(android.R.string.cancel, null).show();
                            }
                        }
                    }
                }
            } else if(mType == TYPE_QUICK_START_EDIT){
                Intent intent = new Intent("com.mivarex.prescreen.action.FrequentlyShortcutEditActivity");
                intent.putExtra("position", position);
                intent.putExtra("type", getTypeByPosition(position));
                // Needed when mContext is not an Activity, since starting an activity from such a
                // context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The editor slides in with open_side_move_in while the current screen stays put
                // with no_anim.
                mContext.startActivity(intent, ActivityOptions.makeCustomAnimation(mContext, R.anim.open_side_move_in, R.anim.no_anim).toBundle());
            }
        }
    }

    private void startMMCarCode() {
        // No arguments are sent and the returned Bundle is ignored, so success or failure is not
        // checked.
        PreScreenProviderUtils.call(mContext, "open_car", null, null);
    }

    /**
     * Fixed row-to-type mapping shared by both click modes: 0 gives "quick_scan", 1 "quick_pay", 2
     * "quick_car", and any other position gives null.
     */
    private String getTypeByPosition(int position) {
        switch (position) {
            case 0:
                return "quick_scan";
            case 1:
                return "quick_pay";
            case 2:
                return "quick_car";
        }
        return null;
    }
}
