/*
 * Hosts the quick-start card: a collapsed layout with a 5-column grid of up to ten quick starts
 * (or an empty placeholder) and a 3-column shortcut grid, plus an expand layout shown while
 * editing. onFinishInflate wires the children and must run before setQuickStartList, which swaps
 * the shared list the inner adapter reads. The expand indicator either opens QuickStartActivity
 * or, once bindExpandDetector has been called, asks the detector to expand. The detector then
 * drives onExpandStart, onLayoutExpand, onExpandEnd, onShrinkStart and onShrinkEnd, which resize
 * and fade the two layouts, update mExpandState and forward changes to AssistHolderController.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.ShortCutListAdapter;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.formiuihome.AssistHolderController;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;
import com.mivarex.prescreen.quickstart.ContactManager;
import com.mivarex.prescreen.quickstart.QuickStartActivity;
import com.mivarex.prescreen.quickstart.QuickStartManager;
import com.mivarex.prescreen.ui.GuidingManager;
import com.mivarex.prescreen.util.Device;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.util.ResourceUtils;
import com.mivarex.prescreen.util.TencentReportUtils;
import com.mivarex.prescreen.view.shortcut.ExpandDetectorLayout;
import com.mivarex.prescreen.view.shortcut.QuickStartExpandView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the detector's expand-layout listener, supplying the collapsed layout's size and
 * top.
 */
public class QuickStartContainerView extends FrameLayout implements View.OnClickListener, AssistHolderController.ActivityResultReceiver, ExpandDetectorLayout.OnExpandLayoutListener {

    private static final String TAG = "QuickStartContainerView";
    /**
     * Package-name values the adapter's click handler routes to tool actions instead of launching
     * an app.
     */
    public static final String QUICK_START_TOOLS_FLASH_LIGHT = "flashlight";
    public static final String QUICK_START_TOOLS_NIGHT_MODE_SWITCH = "mode_switch";

    /**
     * Flashlight clicks broadcast this action carrying EXTRA_TOGGLE_ID under KEY_EXTRA_TOGGLE_ID.
     */
    public static final String ACTION_TRIGGER_TOGGLE = "com.miui.app.ExtraStatusBarManager."
            + "action_TRIGGER_TOGGLE";
    public static final String KEY_EXTRA_TOGGLE_ID = "com.miui.app.ExtraStatusBarManager."
            + "extra_TOGGLE_ID";
    public static final int EXTRA_TOGGLE_ID = 11;

    private Context mContext;
    private ExpandDetectorLayout mExpandDetector;
    /**
     * Corner radius for the expand layout's outline, applied whenever clipToOutline is on.
     */
    private int mInitRadius;
    private int mCardPaddingLeft;
    private QuickStartExpandView mExpandLayout;
    private LinearLayout mShrinkLayout;
    private RecyclerView mShortCutRecyclerView;
    private RecyclerView mQuickStartRecyclerView;
    private QuickStartRecyclerAdapter mQuickStartAdapter;

    private View mEmptyView;
    private RelativeLayout mExpandIndicator;
    private int[] mShortcuts = new int[]{R.drawable.ic_shortcut_scan, R.drawable.ic_shortcut_pay, R.drawable.ic_shortcut_car};
    private ShortCutListAdapter mShortCutListAdapter;
    /**
     * Owned by this view and read by index from QuickStartRecyclerAdapter, so positions in the
     * grid match indices here.
     */
    private ArrayList<QuickStart> mQuickStarts = new ArrayList<>();

    /**
     * Height difference between the expand and collapsed layouts, taken at expand start.
     */
    private int mMaxShrinkDownDy;
    /**
     * Offset of the expand layout's top from the quick-start grid's top, refreshed at expand and
     * shrink start.
     */
    private int mShrinkDownDy;
    private int mScreenHeight;
    private int mScreenWidth;
    private int mShrinkLayoutTop;
    /**
     * Last detector callback seen; stays null until the first expand begins.
     */
    private State mExpandState;

    public QuickStartContainerView(@NonNull Context context) {
        this(context, null);
    }

    public QuickStartContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickStartContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QuickStartContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * The incoming list is copied, so later changes to the caller's list are not seen. An empty or
     * null list shows the placeholder and hides the grid without notifying the adapter.
     */
    public void setQuickStartList(List<QuickStart> quickStartList) {
        mQuickStarts.clear();
        if (quickStartList != null) {
            mQuickStarts.addAll(quickStartList);
        }

        if (mQuickStarts.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mQuickStartRecyclerView.setVisibility(View.GONE);
        } else {
            // Visibility is only switched back when coming out of the empty state.
            if (mQuickStartRecyclerView.getVisibility() != View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
                mQuickStartRecyclerView.setVisibility(View.VISIBLE);
            }
            if (mQuickStartAdapter != null) {
                mQuickStartAdapter.notifyDataSetChanged();
            }
        }
    }

    public boolean showQuickStartContainer() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflated children are looked up here; the setters and detector callbacks dereference
        // them without null checks.
        mInitRadius = getResources().getDimensionPixelOffset(R.dimen.card_corners);
        mCardPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.card_title_margin_start);
        mExpandLayout = findViewById(R.id.expand_content);
        mExpandLayout.setVisibility(GONE);
        mShrinkLayout = findViewById(R.id.shrink_content);
        mShortCutRecyclerView = findViewById(R.id.shortcut_recycler_view);
        mQuickStartRecyclerView = findViewById(R.id.quick_start_recycler_view);
        mEmptyView = findViewById(R.id.quick_start_empty_container);
        mExpandIndicator = findViewById(R.id.expand_indicator);
        mExpandIndicator.setOnClickListener(this);
        //设置圆角
        mExpandLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mInitRadius);
            }
        });
        mExpandLayout.setClipToOutline(true);

        // Scrolling is disabled on both axes, so with the ten-item cap in getItemCount the grid
        // shows at most two rows of five.
        mQuickStartRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Three columns hold the three shortcut drawables in mShortcuts as one row.
        mShortCutRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mQuickStartAdapter = new QuickStartRecyclerAdapter(getContext());
        // Stable ids come from getItemId, which returns the position.
        mQuickStartAdapter.setHasStableIds(true);
        mQuickStartRecyclerView.setAdapter(mQuickStartAdapter);
        ((DefaultItemAnimator) mQuickStartRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mShortCutListAdapter = new ShortCutListAdapter(mShortcuts, mContext, 0);
        mShortCutRecyclerView.setAdapter(mShortCutListAdapter);
    }

    /**
     * Guiding starts only when the manager asks for it, a detector is bound and neither expanded
     * nor expanding, and at least one quick start exists. The highlight hole is computed around
     * the collapsed layout and rejected unless both its top and bottom are positive.
     */
    public void triggerGuidingIfNeed() {
        // Start guiding if need.
        if (GuidingManager.getInstance().needGuiding(1)
                && (mExpandDetector != null) && !mExpandDetector.isExpanded() && !mExpandDetector.isExpanding()
                && mQuickStarts.size() > 0) {
            Rect holePos = GuidingManager.getInstance().calculateHolePos(mShrinkLayout);
            if (holePos != null && holePos.top > 0 && holePos.bottom > 0) {
                GuidingManager.getInstance().startGuiding(holePos.left, holePos.top, holePos.right, holePos.bottom);
                //标记为false
                PreferenceUtils.saveQuickStartGuidingLayerStatus(mContext, false);
            }
        }
    }

    @Override
    public void onResult(Bundle result) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.expand_indicator) {
            // The MIUI-home page binds itself as the expand detector. The overlay binds none: its
            // editor is the QuickStartActivity screen.
            if (mExpandDetector == null) {
                getContext().startActivity(new Intent(getContext(), QuickStartActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // Passes a value 3 beyond the detector's release threshold into startExpand.
                mExpandDetector.startExpand(mExpandDetector.getThresholdYOnUp() + 3.0f);
            }
            JunkLogUtil.clickLog(getContext(), "/home/shortcuts/editor");
        }
    }

    /**
     * Requires a non-null detector, since it is dereferenced immediately; this view becomes its
     * listener.
     */
    public void bindExpandDetector(ExpandDetectorLayout expandDetector) {
        mExpandDetector = expandDetector;
        mExpandDetector.setExpandLayoutListener(this);
    }

    @Override
    public int getShrinkLayoutHeight() {
        return mShrinkLayout == null ? 0 : mShrinkLayout.getHeight();
    }

    @Override
    public int getShrinkLayoutTop() {
        // Reports this container's own top, not the collapsed layout's top.
        return getTop();
    }

    @Override
    public int getShrinkLayoutWidth() {
        return mShrinkLayout == null ? 0 : mShrinkLayout.getWidth();
    }

    /**
     * Once fully expanded, the collapsed layout is removed and outline clipping is dropped so the
     * full-screen layout has square corners.
     */
    @Override
    public void onExpandEnd() {
        mExpandLayout.setVisibility(View.VISIBLE);
        mShrinkLayout.setVisibility(View.GONE);
        mExpandLayout.setClipToOutline(false);//去掉圆角
        AssistHolderController.getInstance().isShowLayoutRadius(false);
        AssistHolderController.getInstance().updateStatusBar(true);
        mExpandState = State.EXPAND_END;
        TencentReportUtils.clickShortcutEdit(getContext());
    }

    /**
     * Both layouts are visible while the expand animates. The expand layout is sized to the screen
     * height without the navigation bar and the display width, and setLayoutParams is called only
     * if a dimension changed.
     */
    @Override
    public void onExpandStart() {
        mExpandLayout.setVisibility(View.VISIBLE);
        mShrinkLayout.setVisibility(View.VISIBLE);
        mExpandLayout.setClipToOutline(true);//增加圆角
        AssistHolderController.getInstance().isShowLayoutRadius(true);
        mScreenHeight = Device.getRealDisplayHeightWithoutNav(mContext);
        mScreenWidth = Device.getDisplayWidth(mContext);
        boolean update = false;
        ViewGroup.LayoutParams params = mExpandLayout.getLayoutParams();
        if (params.height != mScreenHeight) {
            params.height = mScreenHeight;
            update = true;
        }

        if (params.width != mScreenWidth) {
            params.width = mScreenWidth;
            update = true;
        }

        if (update) {
            mExpandLayout.setLayoutParams(params);
        }
        mShrinkLayoutTop = getShrinkLayoutTop();

        // Example: expand layout top 0 and grid top 120 give -120.
        mShrinkDownDy = mExpandLayout.getTop() - mQuickStartRecyclerView.getTop();
        mMaxShrinkDownDy = mExpandLayout.getMeasuredHeight() - mShrinkLayout.getMeasuredHeight();
        Log.d("QuickStartContainerView", "QuickStartContainerView -> onExpandStart: mShrinkLayoutTop = "
                + mShrinkLayoutTop + "---mShrinkDownDy = " + mShrinkDownDy + "---mMaxShrinkDownDy = " + mMaxShrinkDownDy);
        // The expand layout reloads its quick-start data each time an expand begins.
        mExpandLayout.refreshQuickStartDatas();
        mExpandState = State.EXPAND_START;
    }

    @Override
    public void onLayoutExpand(float completedRatio, int targetHeight, int targetWidth) {
        Log.d("QuickStartContainerView", "QuickStartContainerView -> onLayoutExpand: ratio = " +
                completedRatio + "---targetHeight = " + targetHeight + "---targetWidth = " + targetWidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mExpandLayout
                .getLayoutParams();
        layoutParams.height = targetHeight;
        layoutParams.width = targetWidth;
        mExpandLayout.setLayoutParams(layoutParams);
        mExpandLayout.setAlpha(completedRatio);
        mShrinkLayout.setAlpha(1.0f - getZoomRatio(completedRatio, 0.6f));
        AssistHolderController.getInstance().onLayoutExpand(completedRatio, targetHeight, targetWidth);
    }

    public View getExpandIndicator() {
        return mExpandIndicator;
    }

    @Override
    public void onShrinkEnd(ExpandDetectorLayout.ShrinkSource shrinkSource) {
        Log.d("QuickStartContainerView", "QuickStartContainerView -> onShrinkEnd: " +
                "exapndState = " + mExpandState + "---shrinkSource = " + shrinkSource);
        AssistHolderController.getInstance().updateStatusBar(false);
        // Hiding is posted so it runs after the current callback finishes, not during it.
        post(new Runnable() {
            @Override
            public void run() {
                mExpandLayout.setVisibility(GONE);
            }
        });
        mExpandState = State.SHRINK_END;
    }

    @Override
    public void onShrinkStart() {
        mExpandLayout.setClipToOutline(true);
        AssistHolderController.getInstance().isShowLayoutRadius(true);
        mShrinkDownDy = mExpandLayout.getTop() - mQuickStartRecyclerView.getTop();
        Log.d("QuickStartContainerView", "QuickStartContainerView -> onShrinkStart: " +
                "expandState = " + mExpandState + "---mShrinkDownDy = " + mShrinkDownDy);
        mShrinkLayout.setVisibility(View.VISIBLE);
        mShrinkLayout.setAlpha(1.0f);
        mExpandState = State.SHRINK_START;
    }

    /**
     * Scales value so that max maps to 1, e.g. value 0.3 with max 0.6 gives 0.5; a non-positive
     * max yields 0.
     */
    private float getZoomRatio(float value, float max) {
        if (max <= 0) {
            return 0.0f;
        } else {
            return 1f / max * value;
        }
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subTitleView;
        private ImageView iconView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            subTitleView = itemView.findViewById(R.id.sub_title);
        }
    }


    /**
     * Binds mQuickStarts entries to grid cells and handles their clicks; the click listener is set
     * once per created view.
     */
    private class QuickStartRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> implements View.OnClickListener {

        private Context mContext;

        public QuickStartRecyclerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.quick_start_recycler_item, parent, false);
            view.setOnClickListener(this);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            // Contact entries use the cached contact info or look it up, falling back to a stock
            // icon when it has no drawable. If no info is found, the recycled cell keeps its
            // previous icon and title.
            QuickStart quickStart = mQuickStarts.get(position);
            if ("contacts".equals(quickStart.type)) {
                ContactManager.ContactInfo contactInfo = quickStart.contactInfo;
                if (contactInfo == null) {
                    contactInfo = QuickStartManager.getDefault().getContactInfo(quickStart);
                }

                if (contactInfo != null) {
                    Drawable drawable = contactInfo.drawable;
                    if (drawable != null) {
                        holder.iconView.setImageDrawable(drawable);
                    } else {
                        holder.iconView.setImageDrawable(mContext.getDrawable(R.drawable.new_contacts));
                    }
                    holder.titleView.setText(contactInfo.displayName);
                }
            } else {
                holder.iconView.setImageResource(ResourceUtils.getDrawableId(mContext, quickStart.icon));
                holder.titleView.setText(ResourceUtils.getStringId(mContext, quickStart.title));
            }
            holder.subTitleView.setVisibility(GONE);
            // The position stored here is what onClick uses to find the clicked entry.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            // Caps the grid at ten entries regardless of list size.
            return Math.min(10, mQuickStarts.size());
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            QuickStart quickStart = mQuickStarts.get(position);
            //处理转为小工具的quickStart
            switch (quickStart.packageName) {
                case QUICK_START_TOOLS_FLASH_LIGHT:  //转为广播
                    Intent intent = new Intent(ACTION_TRIGGER_TOGGLE);
                    intent.putExtra(KEY_EXTRA_TOGGLE_ID, EXTRA_TOGGLE_ID);
                    mContext.sendBroadcast(intent);
                    break;
                case QUICK_START_TOOLS_NIGHT_MODE_SWITCH:
                    PreScreenProviderUtils.call(mContext, "switch_mode", null, null);  //切换模式
                    break;
                default:
                    QuickStartManager.getDefault().start(quickStart);
                    break;
            }
            //日志上报
            JunkLogUtil.shortcutClick(mContext, quickStart.packageName);
            //腾讯上报
            TencentReportUtils.clickShortcut(mContext, quickStart.packageName, position + 1);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a cell keeps its id when a different entry moves into that
            // slot.
            return position;
        }
    }

    /**
     * Used to indicate the layout position on expand or shrink.
     */
    private enum State {
        EXPAND_START,
        EXPAND_END,
        SHRINK_START,
        SHRINK_END
    }
}
