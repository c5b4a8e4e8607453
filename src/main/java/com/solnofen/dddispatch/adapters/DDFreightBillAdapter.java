/*
 * Binds one list of rounds into a scrolling freight-bill screen. Entries whose roundno is one of
 * nine marker strings become section cards: notes, clock-in, staging, scale tags, foreman bills,
 * down time, training, trailer swap and cleaning. Every other entry becomes an editable round card
 * with load and dump times, tons, scale tag, load number, toll, meals and breaks. Section cards
 * draw on lists handed over through setExtraParams, while round cards draw on the round itself.
 * Time edits open DDArrivalDepartChooseMapActivity; dialog and toll edits fill the shared
 * mRoundRequest and schedule the buffered mApiBufferRunnable, which ends in
 * DDFreightBillActivity.updateDataToServer. One Handler drives the delayed data fill, the
 * per-minute site-time refresh and that upload buffer, and disableUserActivity blocks changes.
 */
package com.solnofen.dddispatch.adapters;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.activities.DDArrivalDepartChooseMapActivity;
import com.solnofen.dddispatch.activities.DDDownTimeActivity;
import com.solnofen.dddispatch.activities.DDFreightBillActivity;
import com.solnofen.dddispatch.activities.DDNonBillableTimeActivity;
import com.solnofen.dddispatch.dialogs.DDUserInputAlertDialog;
import com.solnofen.dddispatch.dialogs.DDUserTimePickAlertDialog;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBRoundRequest;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBillNotesRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDownTimeBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBNotesBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBRoundValidateBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDForemenBillsBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFreightBill;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDRound;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDScaleTagBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDTrainingTimeBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.WebServiceUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Uses the raw RecyclerView.Adapter type, so each bind casts the holder by its view type.
 * getItemViewType and onCreateViewHolder must stay in step so that every cast in onBindViewHolder
 * matches the holder that was built.
 */
public class DDFreightBillAdapter extends RecyclerView.Adapter {

    /**
     * Delay in milliseconds before mApiBufferRunnable runs after each updateDataInServer call. It
     * is static, so it is shared by every adapter instance.
     */
    private static int UPDATE_DELAY = 1500;
    /**
     * Host activity: it supplies strings, dialogs and navigation, and it receives deletes, scroll
     * requests and upload calls.
     */
    DDFreightBillActivity mFreightBillActivity;
    /**
     * Set true whenever a toll change or a dialog edit is accepted; it is public and no code in
     * this class clears it.
     */
    public boolean isDataForUpdate;
    /**
     * Origin and destination texts, shown unchanged on every round card.
     */
    private String mOrigin, mDestination;
    /**
     * Adapter position of the round card to open on its next bind, or -1 for none.
     * manageParentView and navigateToTimeChoose set it, and setParentViewState reads and resets
     * it.
     */
    public int mOpenedPos = -1;
    /**
     * When true, edits, deletes and time pickers show a refusal dialog instead of acting; only
     * setDisableButton sets it.
     */
    private boolean disableUserActivity;
    /**
     * A single request object shared by all round cards. The toll switch and the input dialogs
     * write fbrid plus the changed field into it, and mApiBufferRunnable reads its dstdepart.
     * Being public, it can be reached from outside the adapter.
     */
    public DDFBRoundRequest mRoundRequest = new DDFBRoundRequest();
    /**
     * Work date and shift start, both set in setExtraParams. formatTimeToDisplay compares
     * mWorkDate with each time's dd-MMM-yy form, and both values go to DDUtility.getWorkDate and
     * to the time chooser.
     */
    String mWorkDate;
    String mWorkStartTime;
    /**
     * Pay-change text and its flag, used only by the foreman-bills card.
     */
    private String payChangeMsg;
    private boolean hasPayChanges;
    /**
     * View type codes for the marker rows. Ordinary rounds get the default type from
     * RecyclerView.Adapter, which is 0 and so differs from all of these.
     */
    private int TYPE_NOTES = 1;
    private int TYPE_CLOCK_IN = 2;
    private int TYPE_STAGING = 3;
    private int TYPE_SCALE_TAG = 4;
    private int TYPE_FBILLS = 5;
    private int TYPE_DOWN = 6;
    private int TYPE_TRAINING = 7;
    private int TYPE_SWAP = 8;
    private int TYPE_CLEANING = 9;
    /**
     * Counts the delayed reposts of mApiBufferRunnable while editing. It starts at 1 and goes back
     * to 0 after each upload, so the first cycle reposts twice and later cycles three times.
     */
    private int mApiRetryCount = 1;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter. The delayed data fill, the site-time ticks and the upload buffer all run
     * through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Rows shown by the list, in order. Marker rows are told apart by roundno, and an entry may be
     * null, in which case its card is hidden.
     */
    private ArrayList<DDRound> mRounds = new ArrayList<>();
    /**
     * Section data lists. They start empty and are replaced by the freight bill's lists in
     * setExtraParams.
     */
    private ArrayList<DDFBNotesBean> mNotes = new ArrayList<>();
    private ArrayList<DDScaleTagBean> scaleTags = new ArrayList<>();
    private ArrayList<DDDownTimeBean> downTimes = new ArrayList<>();
    private ArrayList<DDTrainingTimeBean> trainingTimes = new ArrayList<>();
    private ArrayList<DDTrainingTimeBean> cleaningTimes = new ArrayList<>();
    private ArrayList<DDTrainingTimeBean> trailerSwappingTimes = new ArrayList<>();
    private ArrayList<DDForemenBillsBean> foremenFbills = new ArrayList<>();

    /**
     * Upload buffer. If no time edit has started, it uploads on its first run, one UPDATE_DELAY
     * after scheduling. Once isStartedEditing is set, it reposts itself until mApiRetryCount
     * passes 2. Example from a fresh adapter while editing: the count goes from 1 to 2 with a
     * repost, then from 2 to 3 with another repost, and then 3 fails the test, so the upload runs
     * 4.5 s after the first scheduling.
     */
    private Runnable mApiBufferRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStartedEditing && mApiRetryCount <= 2) {
                isApiWaiting = true;
                mApiRetryCount++;
                // The pending copy is removed before the runnable is posted again through
                // updateDataInServer.
                mHandler.removeCallbacks(this);
                updateDataInServer();
            } else {
                isApiWaiting = false;
                mHandler.removeCallbacksAndMessages(this);
                // The second argument is true only when the shared request carries a dump
                // departure time.
                mFreightBillActivity.updateDataToServer(false, mRoundRequest.dstdepart != null);
                mApiRetryCount = 0;
            }
        }
    };
    /**
     * isApiWaiting is set by mApiBufferRunnable while it is reposting. isStartedEditing is set by
     * showPickerDialog, and no code in this class clears it.
     */
    private boolean isApiWaiting;
    private boolean isStartedEditing;

    /**
     * Keeps the given list as the row source, so getItemCount and every bind read the list as it
     * stands at that moment.
     */
    public DDFreightBillAdapter(ArrayList<DDRound> mRounds, String mOrigin, String mDestination, DDFreightBillActivity mFreightBillActivity) {
        this.mRounds = mRounds;
        this.mOrigin = mOrigin;
        this.mDestination = mDestination;
        this.mFreightBillActivity = mFreightBillActivity;
    }

    /**
     * Must run before the section cards bind, because their lists, the pay-change message and the
     * work date used by the time displays come only from here. hasPayChanges is true only for a
     * non-null "Y" in either letter case.
     */
    public void setExtraParams(DDFreightBill fb, String workDateNormal, String startTime) {
        this.mWorkDate = workDateNormal;
        this.mWorkStartTime = startTime;
        scaleTags = fb.scaletags;
        foremenFbills = fb.fbills;
        downTimes = fb.downtimes;
        mNotes = fb.noteList;
        hasPayChanges = (fb.haspaychanges != null && fb.haspaychanges.equalsIgnoreCase("Y"));
        payChangeMsg = fb.paychanges;
        trainingTimes = fb.trainingtimes;
        cleaningTimes = fb.cleaningtimes;
        trailerSwappingTimes = fb.switchingtimes;
    }

    @Override
    public int getItemViewType(int position) {
        // Each marker is compared without regard to case. A null round or a null roundno gets the
        // default type, which sends the row down the round-card path. Example: roundno
        // "-104-ROUND" yields TYPE_SCALE_TAG, while "3" yields the default.
        if (mRounds.get(position) != null && mRounds.get(position).roundno != null) {
            if (mRounds.get(position).roundno.equalsIgnoreCase("-101-round")) {
                return TYPE_NOTES;
            } else if (mRounds.get(position).roundno.equalsIgnoreCase("-102-round")) {
                return TYPE_CLOCK_IN;
            } else if (mRounds.get(position).roundno.equalsIgnoreCase("-103-round")) {
                return TYPE_STAGING;
            } else if (mRounds.get(position).roundno.equalsIgnoreCase("-104-round")) {
                return TYPE_SCALE_TAG;
            } else if (mRounds.get(position).roundno.equalsIgnoreCase("-105-round")) {
                return TYPE_FBILLS;
            } else if (mRounds.get(position).roundno.equalsIgnoreCase("-106-round")) {
                return TYPE_DOWN;
            } else if (mRounds.get(position).roundno.equalsIgnoreCase("-107-round")) {
                return TYPE_TRAINING;
            } else if (mRounds.get(position).roundno.equalsIgnoreCase("-108-round")) {
                return TYPE_SWAP;
            } else if (mRounds.get(position).roundno.equalsIgnoreCase("-109-round")) {
                return TYPE_CLEANING;
            }
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Down, training, trailer-swap and cleaning rows share the down_time layout and
        // FBDownTimeViewHolder, and onBindViewHolder fills them differently. Any unmatched type,
        // including the default, gets a full round card.
        RecyclerView.ViewHolder viewHolder;
        View v;
        if (viewType == TYPE_CLOCK_IN) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fbill_clockin_card, parent, false);
            viewHolder = new FBClockInViewHolder(v);
        } else if (viewType == TYPE_NOTES) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_in_rounds, parent, false);
            viewHolder = new FBNotesViewHolder(v);
        } else if (viewType == TYPE_STAGING) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.staging_card, parent, false);
            viewHolder = new FBStagingViewHolder(v);
        } else if (viewType == TYPE_SCALE_TAG) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scale_tags, parent, false);
            viewHolder = new FBScaleTagsViewHolder(v);
        } else if (viewType == TYPE_DOWN) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.down_time, parent, false);
            viewHolder = new FBDownTimeViewHolder(v);
        } else if (viewType == TYPE_TRAINING) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.down_time, parent, false);
            viewHolder = new FBDownTimeViewHolder(v);
        } else if (viewType == TYPE_SWAP) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.down_time, parent, false);
            viewHolder = new FBDownTimeViewHolder(v);
        } else if (viewType == TYPE_CLEANING) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.down_time, parent, false);
            viewHolder = new FBDownTimeViewHolder(v);
        } else if (viewType == TYPE_FBILLS) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fbill_pdf, parent, false);
            viewHolder = new FBillsViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fbill_round_row_item, parent, false);
            viewHolder = new FBViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The round is read for every type, but only the round-card path checks it for null. A
        // null entry never gets a marker type, so marker rows always have a round.
        final DDRound round = mRounds.get(position);

        if (viewHolder.getItemViewType() == TYPE_NOTES) {
            setNotes(round, (FBNotesViewHolder) viewHolder);
        } else if (viewHolder.getItemViewType() == TYPE_CLOCK_IN) {
            showClockinDetails(round, (FBClockInViewHolder) viewHolder);
        } else if (viewHolder.getItemViewType() == TYPE_STAGING) {
            showStagingDetails(round, (FBStagingViewHolder) viewHolder);
        } else if (viewHolder.getItemViewType() == TYPE_SCALE_TAG) {
            // The tags come from the freight bill's scaleTags list; the marker round only supplies
            // the freight bill id handed to the tag adapter.
            setScaleTags((FBScaleTagsViewHolder) viewHolder, round.freightbillid);
        } else if (viewHolder.getItemViewType() == TYPE_DOWN) {
            setDownTimeList((FBDownTimeViewHolder) viewHolder);
        } else if (viewHolder.getItemViewType() == TYPE_TRAINING) {
            setNonBillableList((FBDownTimeViewHolder) viewHolder, viewHolder.itemView.getContext().getString(R.string.training_time), trainingTimes, DDNonBillableTimeActivity.TRAINING);
        } else if (viewHolder.getItemViewType() == TYPE_CLEANING) {
            setNonBillableList((FBDownTimeViewHolder) viewHolder, viewHolder.itemView.getContext().getString(R.string.equipment_cleaning), cleaningTimes, DDNonBillableTimeActivity.CLEANING);
        } else if (viewHolder.getItemViewType() == TYPE_SWAP) {
            setNonBillableList((FBDownTimeViewHolder) viewHolder, viewHolder.itemView.getContext().getString(R.string.trailer_swap), trailerSwappingTimes, DDNonBillableTimeActivity.TRAILER_SWAP);
        } else if (viewHolder.getItemViewType() == TYPE_FBILLS) {
            setForemenBills((FBillsViewHolder) viewHolder);
        } else {
            final FBViewHolder holder = (FBViewHolder) viewHolder;
            // A null entry keeps its slot in the list but collapses to nothing.
            if (round == null) {
                holder.itemView.setVisibility(View.GONE);
                return;
            }
            // The title, the header times and every listener are set at once, so taps already work
            // before the delayed fill below.
            setTitleArrivalAndDepartTime(round, holder);
            setClickListeners(round, holder);
            // Times, tons, meals, breaks and the open or closed state are filled 200 ms later on
            // the adapter's handler. The position is captured now, so setParentViewState compares
            // mOpenedPos with the position the card had at bind time.
            mHandler.postDelayed(() -> {
                setDataInViews(round, holder, position);
            }, 200);
            // The card gets a red border while the round has any validation entry. This test runs
            // before setValidationErrors filters the list.
            if (round.valarr != null && round.valarr.size() > 0) {
                holder.mCardView.setBackgroundResource(R.drawable.red_border_round_rect);
            } else {
                holder.mCardView.setBackgroundColor(Color.WHITE);
            }

            // Validation marks are set now rather than in the delayed fill, so they match the
            // border chosen just above.
            setValidationErrors(holder, round);
        }
    }

    /**
     * A recycled round card stops its site-time refreshes; binding it again starts them anew.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof FBViewHolder) {
            mHandler.removeCallbacks(((FBViewHolder) holder).mLoadSiteTick);
            mHandler.removeCallbacks(((FBViewHolder) holder).mDumpSiteTick);
        }
    }

    /**
     * Builds a new tag adapter on each bind; whether its delete is disabled follows
     * disableUserActivity at bind time.
     */
    private void setScaleTags(FBScaleTagsViewHolder holder, String freightbillid) {
        DDScaleTagRecyclerAdapter scaleTagRecyclerAdapter = new DDScaleTagRecyclerAdapter(scaleTags, mFreightBillActivity, freightbillid);
        scaleTagRecyclerAdapter.setDisableDelete(disableUserActivity);
        // With more than three tags, the list height is capped at one and a half times the
        // size_128_dp dimension, so the tags scroll inside the card. The logged figure divides the
        // tag count by 6 as integers; for example, 5 tags log 0.
        if (scaleTags != null && scaleTags.size() > 3) {
            ViewGroup.LayoutParams layoutParams = holder.mScaleTags.getLayoutParams();
            Log.e("Height", (int) (holder.mScaleTags.getResources().getDimension(R.dimen.size_128_dp) * (scaleTags.size() / 6)) + "");
            layoutParams.height = (int) (holder.mScaleTags.getResources().getDimension(R.dimen.size_128_dp) * 1.5);
            holder.mScaleTags.setLayoutParams(layoutParams);
        }
        holder.mScaleTags.setAdapter(scaleTagRecyclerAdapter);
        // The upload link hands off to the activity's scan screen.
        holder.uploadTV.setOnClickListener(v -> {
            mFreightBillActivity.gotoScanScreen();
        });
    }

    /**
     * Down-time list under a title that folds it open and shut. Tapping an item opens
     * DDDownTimeActivity through the host unless user activity is disabled; the flag is read at
     * tap time, not at bind time.
     */
    private void setDownTimeList(FBDownTimeViewHolder holder) {
        DDDownTimeRecyclerAdapter downTimeRecyclerAdapter = new DDDownTimeRecyclerAdapter(downTimes, null, true) {
            @Override
            public void itemClicked() {
                if (disableUserActivity) {
                    return;
                }
                mFreightBillActivity.navigateToTimesActivity(DDDownTimeActivity.class, null);
            }
        };
        holder.downTimeRV.setAdapter(downTimeRecyclerAdapter);

        // The list's current visibility decides the new state, and the splitter and the arrow icon
        // follow it while the truck icon stays on the left.
        holder.title.setOnClickListener(v -> {
            if (holder.downTimeRV.getVisibility() == View.VISIBLE) {
                holder.downTimeRV.setVisibility(View.GONE);
                holder.splitter.setVisibility(View.GONE);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_truck, 0, R.drawable.ic_expand_more_black_24px, 0);
            } else {
                holder.downTimeRV.setVisibility(View.VISIBLE);
                holder.splitter.setVisibility(View.VISIBLE);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_truck, 0, R.drawable.ic_expand_less_black_24px, 0);
            }
        });
    }

    /**
     * Shared by the training, trailer-swap and cleaning rows. The list parameter shadows the
     * trainingTimes field and holds whichever of the three lists the caller passed. TRAINING gets
     * the coach icon, and the other two get the truck icon.
     */
    private void setNonBillableList(FBDownTimeViewHolder holder, String title, ArrayList<DDTrainingTimeBean> trainingTimes, int type) {
        int iconImageRes;
        if (type == DDNonBillableTimeActivity.TRAINING) {
            iconImageRes = R.drawable.ic_coach;
        } else {
            iconImageRes = R.drawable.ic_down_truck;
        }
        // On every bind the title starts with the collapsed arrow, whatever the list's current
        // visibility.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(iconImageRes, 0, R.drawable.ic_expand_more_black_24px, 0);
        holder.title.setText(title);
        // The edit and delete callbacks do nothing here. An item tap opens the non-billable screen
        // for this type unless user activity is disabled when the tap happens. The final false is
        // passed through to DDTrainingTimeRecyclerAdapter.
        DDTrainingTimeRecyclerAdapter trainingTimeRecyclerAdapter = new DDTrainingTimeRecyclerAdapter(trainingTimes, new DDTrainingTimeRecyclerAdapter.DDTrainingItemClickListener() {
            @Override
            public void itemEdit(DDTrainingTimeBean bean) {

            }

            @Override
            public void itemDelete(DDTrainingTimeBean bean) {

            }

            @Override
            public void itemClicked(DDTrainingTimeBean bean) {
                if (disableUserActivity) {
                    return;
                }
                mFreightBillActivity.gotoNonBillableActivity(type, null);
            }
        }, false);
        holder.downTimeRV.setAdapter(trainingTimeRecyclerAdapter);
        // The same fold toggle as the down-time row, reusing the icon chosen above.
        holder.title.setOnClickListener(v -> {
            if (holder.downTimeRV.getVisibility() == View.VISIBLE) {
                holder.downTimeRV.setVisibility(View.GONE);
                holder.splitter.setVisibility(View.GONE);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(iconImageRes, 0, R.drawable.ic_expand_more_black_24px, 0);
            } else {
                holder.downTimeRV.setVisibility(View.VISIBLE);
                holder.splitter.setVisibility(View.VISIBLE);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(iconImageRes, 0, R.drawable.ic_expand_less_black_24px, 0);
            }
        });
    }

    /**
     * Foreman-bills list plus the pay-change notice. The message gets the contact text appended
     * and becomes visible only when the freight bill flagged pay changes and also sent a message.
     */
    private void setForemenBills(FBillsViewHolder holder) {
        DDForemenFbillsRecyclerAdapter adapter = new DDForemenFbillsRecyclerAdapter(foremenFbills);
        holder.mFBills.setAdapter(adapter);
        if (hasPayChanges && payChangeMsg != null) {
            holder.paychangeTxt.setText(payChangeMsg + holder.itemView.getContext().getString(R.string.conatct_double_d));
            holder.paychangeTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides whether a round card is open, in priority order. First comes a round id the activity
     * asked to open, then the current round or the card last opened at this position, then the
     * round's saved isExpanded. The first two open the card through performClick on the title,
     * which runs manageParentView and so also scrolls to the card and calls updateDataToServer.
     */
    private void setParentViewState(final DDRound round, FBViewHolder holder, int position) {
        if (DDFreightBillActivity.sRoundId != null && DDFreightBillActivity.sRoundId.equalsIgnoreCase(round.fbroundid)) {
            //open round automatically
            DDFreightBillActivity.sRoundId = null;
            // Clicks only when the card is closed, because the click toggles and would otherwise
            // close an open card.
            if (holder.mLoadParent.getVisibility() != View.VISIBLE) {
                holder.mRoundTitle.performClick();
            }
        } else if ((round.iscurrent != null && round.iscurrent.equalsIgnoreCase("Y")) || (mOpenedPos == position)) {        //scroll to current round and open
            if (holder.mLoadParent.getVisibility() != View.VISIBLE) {
                holder.mRoundTitle.performClick();
            }
            // manageParentView has just stored this position in mOpenedPos. Resetting it stops
            // later binds at the same position from reopening a card the user has closed.
            mOpenedPos = -1;
            holder.itemView.requestFocus();
        } else if (round.isExpanded) {
            holder.mLoadParent.setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.title_divider).setVisibility(View.VISIBLE);
        } else {
            holder.mLoadParent.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.title_divider).setVisibility(View.GONE);
        }
        // The warning icon follows round.isDataHole() on every bind.
        if (round.isDataHole()) {
            holder.itemView.findViewById(R.id.warning).setVisibility(View.VISIBLE);
        } else {
            holder.itemView.findViewById(R.id.warning).setVisibility(View.GONE);
        }
    }

    /**
     * Header line: the round-number title, then load arrival and dump departure in h:mm aa,
     * lower-cased. Example: when they format as "7:05 AM" and "3:40 PM", the line reads "7:05 am -
     * 3:40 pm". If only the departure formats, it reads " - 3:40 pm", and if neither does, the
     * line is hidden.
     */
    private void setTitleArrivalAndDepartTime(DDRound round, FBViewHolder holder) {
        String arrivaltime = DDUtility.changeDateFormat(round.getSrcarrival(), "MMddyyHHmm", "h:mm aa");
        String departtime = DDUtility.changeDateFormat(round.getDstdepart(), "MMddyyHHmm", "h:mm aa");
        holder.mRoundTitle.setText(String.format(mFreightBillActivity.getString(R.string.round_1_s), round.roundno));
        if (arrivaltime == null && departtime == null) {
            holder.mStartEnd.setVisibility(View.GONE);
        } else {
            holder.mStartEnd.setVisibility(View.VISIBLE);
            holder.mStartEnd.setText(((arrivaltime != null) ? arrivaltime.toLowerCase() : "") + ((departtime != null) ? (" - " + departtime.toLowerCase()) : ""));
        }
        // The standby block appears when either standby value is present and not "0". Load standby
        // comes first, then a newline, then dump standby, and trim drops the newline when the dump
        // part is absent. Example: load "15" with dump "0" gives a single load line.
        if ((round.getSrcstandby() != null && !round.getSrcstandby().equalsIgnoreCase("0")) || (round.getDststandby() != null && !round.getDststandby().equalsIgnoreCase("0"))) {
            holder.mStandByTitle.setVisibility(View.VISIBLE);
            holder.mStandBy.setVisibility(View.VISIBLE);
            String timeValue = "";
            if (round.getSrcstandby() != null && !round.getSrcstandby().equalsIgnoreCase("0")) {
                timeValue = "@ " + String.format(mFreightBillActivity.getString(R.string.load_1_s_mins), round.getSrcstandby());
            }
            if (timeValue != null && timeValue.length() > 0) {
                timeValue += "\n";
            }
            if (round.getDststandby() != null && !round.getDststandby().equalsIgnoreCase("0")) {
                timeValue += "@ " + String.format(mFreightBillActivity.getString(R.string.dump), round.getDststandby());
            }
            holder.mStandBy.setText(timeValue.trim());
            holder.itemView.invalidate();
        } else {
            // With no standby the text reads N/A, and the block's visibility is left as it was.
            holder.mStandBy.setText(R.string.na);
        }
    }

    /**
     * Wires the header, load, dump and text-entry listeners. The text-entry ones are wired again
     * inside setDataInViews, after the toll switch has been set from the round.
     */
    private void setClickListeners(final DDRound round, final FBViewHolder holder) {
        setMainClickListeners(holder, round);
        setLoadClickListeners(holder, round);
        setUnLoadClickListeners(holder, round);
        setEditTextChangeListener(holder, round);
    }

    /**
     * Notes list built from the freight bill's notes; tapping a single note does nothing. The
     * whole card and the list open the add-note screen, but when user activity is disabled the
     * method returns before wiring those taps.
     */
    private void setNotes(DDRound round, FBNotesViewHolder holder) {
        DDFreightBillNotesAdapter notesAdapter = new DDFreightBillNotesAdapter(mNotes, false) {
            @Override
            public void itemClicked(final String type, final String id, final String notes) {
            }
        };
        holder.mNotes.setAdapter(notesAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(holder.mNotes.getContext(), DividerItemDecoration.VERTICAL);
        holder.mNotes.addItemDecoration(dividerItemDecoration);
        if (disableUserActivity) {
            return;
        }
        holder.mNotes.setOnClickListener(v -> mFreightBillActivity.gotoAddNoteScreen());
        holder.itemView.setOnClickListener(v -> mFreightBillActivity.gotoAddNoteScreen());
    }

    /**
     * Staging card: a foldable body showing the marker round's arrival and departure. Each time is
     * split by DDUtility.changeDateFormat into an h:mm value and a period from the aa pattern.
     */
    private void showStagingDetails(DDRound round, FBStagingViewHolder holder) {
        holder.mTitle.setOnClickListener(view -> {
            if (holder.mParentView.getVisibility() == View.VISIBLE) {
                holder.mParentView.setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.splitter).setVisibility(View.GONE);
                holder.mTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24px, 0);
            } else {
                holder.itemView.findViewById(R.id.splitter).setVisibility(View.VISIBLE);
                holder.mTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_black_24px, 0);
                holder.mParentView.setVisibility(View.VISIBLE);
            }
        });
        holder.mArrival.setText(DDUtility.changeDateFormat(round.srcarrival, "MMddyyHHmm", "h:mm"));
        holder.mArrivalPeriod.setText(DDUtility.changeDateFormat(round.srcarrival, "MMddyyHHmm", "aa"));
        holder.mDeparture.setText(DDUtility.changeDateFormat(round.srcdepart, "MMddyyHHmm", "h:mm"));
        holder.mDeparturePeriod.setText(DDUtility.changeDateFormat(round.srcdepart, "MMddyyHHmm", "aa"));
    }

    /**
     * Delayed part of a round-card bind. Load and dump times come first, then toll, tons, load
     * number, origin and destination, scale tag, meals and breaks. setParentViewState runs last,
     * so a card opened here already shows its data.
     */
    private void setDataInViews(DDRound round, FBViewHolder holder, int position) {
        //load section
        setLoadTime(round, holder);
        //Dump section
        setDumpTime(round, holder);

        //Toll
        holder.mToll.setOnCheckedChangeListener(null);
        // The change listener was cleared just before, so setting the saved value here sends no
        // update. The setEditTextChangeListener call that follows puts the listener back.
        holder.mToll.setChecked(round.hastoll.equalsIgnoreCase("Y"));

        setEditTextChangeListener(holder, round);
        // Tons are shown with the tn suffix string after a space; showUserInputDialog strips "TN"
        // from the text before editing it.
        holder.mTons.setText((round.tons != null) ? (round.tons + " " + mFreightBillActivity.getString(R.string.tn)) : "");
        //Load
        holder.mLoadNo.setText((round.loadnum != null) ? round.loadnum : "");
        holder.mWatermark.setText(round.roundno);
        holder.mOrigin.setText(mOrigin);
        holder.mDestination.setText(mDestination);
        holder.mScaleNo.setText((round.scaletagno != null) ? round.scaletagno : "");
        //Meals Section
        setMealTime(round, holder);
        setBreakTime(round, holder);
        setParentViewState(round, holder, position);
    }

    //1st and 2nd meal times
    private void setMealTime(DDRound round, FBViewHolder holder) {
        // The meal icon and all meal rows depend on hasmeal being "Y". With the flag set, each row
        // appears only when its stored time is non-empty, and setMealTime2 handles the second
        // meal. Without the flag, all four rows are hidden even if times exist.
        if (round.hasmeal != null && round.hasmeal.equalsIgnoreCase("Y")) {
            holder.itemView.findViewById(R.id.meal_img).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(round.meal1st)) {
                holder.mealStartTime(View.VISIBLE);
                String mealStartTime = DDUtility.changeDateFormat(round.meal1st, "MMddyyHHmm", "h:mm");
                holder.mMealStartTime.setText((mealStartTime == null) ? "" : mealStartTime);
                holder.mMealStartTimePeriod.setText(DDUtility.changeDateFormat(round.meal1st, "MMddyyHHmm", "aa"));
            } else {
                holder.mealStartTime(View.GONE);
            }
            if (!TextUtils.isEmpty(round.meal1end)) {
                holder.mealEndTime(View.VISIBLE);
                String mealEndtime = DDUtility.changeDateFormat(round.meal1end, "MMddyyHHmm", "h:mm");
                holder.mMealEndTime.setText((mealEndtime == null) ? "" : mealEndtime);
                holder.mMealEndTimePeriod.setText(DDUtility.changeDateFormat(round.meal1end, "MMddyyHHmm", "aa"));
            } else {
                holder.mealEndTime(View.GONE);
            }
            setMealTime2(round, holder);
        } else {
            holder.itemView.findViewById(R.id.meal_img).setVisibility(View.GONE);
            holder.mealStartTime(View.GONE);
            holder.mealEndTime(View.GONE);
            holder.meal2StartTime(View.GONE);
            holder.meal2EndTime(View.GONE);
        }
    }

    /**
     * Shows the second meal's start and end row by row when non-empty. It is reached only through
     * setMealTime when hasmeal is "Y".
     */
    private void setMealTime2(DDRound round, FBViewHolder holder) {
        if (!TextUtils.isEmpty(round.meal2st)) {
            holder.meal2StartTime(View.VISIBLE);
            String meal2StartTime = DDUtility.changeDateFormat(round.meal2st, "MMddyyHHmm", "h:mm");
            holder.mMeal2StartTime.setText((meal2StartTime == null) ? "" : meal2StartTime);
            holder.mMeal2StartTimePeriod.setText(DDUtility.changeDateFormat(round.meal2st, "MMddyyHHmm", "aa"));
        } else {
            holder.meal2StartTime(View.GONE);
        }
        if (!TextUtils.isEmpty(round.meal2end)) {
            holder.meal2EndTime(View.VISIBLE);
            String meal2endTime = DDUtility.changeDateFormat(round.meal2end, "MMddyyHHmm", "h:mm");
            holder.mMeal2EndTime.setText((meal2endTime == null) ? "" : meal2endTime);
            holder.mMeal2EndTimePeriod.setText(DDUtility.changeDateFormat(round.meal2end, "MMddyyHHmm", "aa"));
        } else {
            holder.meal2EndTime(View.GONE);
        }
    }

    /**
     * The break icon follows hasbreak, but each break row follows only its own time, so a stored
     * break time shows even when hasbreak is not "Y".
     */
    private void setBreakTime(DDRound round, FBViewHolder holder) {
        if (!TextUtils.isEmpty(round.hasbreak) && round.hasbreak.equalsIgnoreCase("Y")) {
            holder.itemView.findViewById(R.id.break_time_img).setVisibility(View.VISIBLE);
        } else {
            holder.itemView.findViewById(R.id.break_time_img).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(round.break1st)) {
            holder.breakTime1Time(View.VISIBLE);
            String break1 = DDUtility.changeDateFormat(round.break1st, "MMddyyHHmm", "h:mm");
            holder.mBreakTime1.setText((break1 == null) ? "" : break1);
            holder.mBreakTime1Period.setText(DDUtility.changeDateFormat(round.break1st, "MMddyyHHmm", "aa"));
        } else {
            holder.breakTime1Time(View.GONE);
        }
        if (!TextUtils.isEmpty(round.break2st)) {
            holder.breakTime2Time(View.VISIBLE);
            String break2 = DDUtility.changeDateFormat(round.break2st, "MMddyyHHmm", "h:mm");
            holder.mBreakTime2.setText((break2 == null) ? "" : break2);
            holder.mBreakTime2Period.setText(DDUtility.changeDateFormat(round.break2st, "MMddyyHHmm", "aa"));
        } else {
            holder.breakTime2Time(View.GONE);
        }
    }

    /**
     * Load arrival and departure go through formatTimeToDisplay, so a time on a day other than the
     * work date gets a small grey date in front. The period is formatted separately. The site time
     * is blanked before updateLoadSiteAndStandTime decides whether to show it. Each pencil icon
     * turns gold when the round's showArrivalEdit or showDepartEdit returns true.
     */
    private void setLoadTime(DDRound round, FBViewHolder holder) {
        if (round.getSrcarrival() != null) {
            CharSequence arrivalTime = formatTimeToDisplay(round.getSrcarrival());
            holder.mLoadArrivalTime.setText((arrivalTime == null) ? "" : arrivalTime);
            holder.mLoadArrivalTimePeriod.setText(DDUtility.changeDateFormat(round.getSrcarrival(), "MMddyyHHmm", "aa"));
        } else {
            holder.mLoadArrivalTime.setText("");
        }
        if (round.getSrcdepart() != null) {
            CharSequence departTime = formatTimeToDisplay(round.getSrcdepart());
            holder.mLoadDepartTime.setText((departTime == null) ? "" : departTime);
            holder.mLoadDepartTimePeriod.setText(DDUtility.changeDateFormat(round.getSrcdepart(), "MMddyyHHmm", "aa"));
        } else {
            holder.mLoadDepartTime.setText("");
        }
        holder.mLoadSiteTime.setText("");
        updateLoadSiteAndStandTime(round, holder);
        holder.mLoadArrivalTimePeriod.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mFreightBillActivity.getApplicationContext(), round.showArrivalEdit() ? R.drawable.ic_mode_edit_gold_18px : R.drawable.ic_mode_edit_black_18px), null);
        holder.mLoadDepartTimePeriod.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mFreightBillActivity.getApplicationContext(), round.showDepartEdit() ? R.drawable.ic_mode_edit_gold_18px : R.drawable.ic_mode_edit_black_18px), null);
    }


    /**
     * Site time is the number of minutes since arrival at the load site. It shows only while the
     * round has arrived there but not departed, and only from 1 to 120 minutes. While shown, it
     * re-posts itself every minute so the count keeps moving; the holder's earlier refresh is
     * removed first, so each holder has at most one.
     */
    private void updateLoadSiteAndStandTime(DDRound round, FBViewHolder holder) {
        mHandler.removeCallbacks(holder.mLoadSiteTick);
        String loadArrivalTime = round.getSrcarrival();
        String loadDepartTime = round.getSrcdepart();
        // The outer test passes whenever either time is missing or the round's current flag is "Y"
        // or null. The inner test then requires an arrival without a departure, which is the only
        // case in which minutes are counted.
        if (loadArrivalTime == null || loadDepartTime == null || round.iscurrent == null || round.iscurrent.equalsIgnoreCase("Y")) {
            if (loadArrivalTime != null && loadDepartTime == null) {
                // The current clock as HHmm is joined after the prefix from DDUtility.getWorkDate,
                // so the value handed to getTimeDifference is read with the same MMddyyHHmm
                // pattern as the arrival.
                String timeNow = new SimpleDateFormat("HHmm", Locale.US).format(new Date());
                String workDate = DDUtility.getWorkDate(timeNow, mWorkDate, mWorkStartTime) + timeNow;
                // Dividing milliseconds by 60000 gives whole minutes, truncated. A 2,700,000 ms
                // gap shows 45, while 59,000 ms gives 0 and hides the row.
                long time = DDUtility.getTimeDifference(workDate, loadArrivalTime, "MMddyyHHmm") / 60000;
                // Below 1 minute or above 120 the row hides and no refresh is posted, so the
                // ticking stops.
                if (time < 1 || time > 120) {
                    holder.loadSiteTimeVisibility(View.GONE);
                } else {
                    holder.loadSiteTimeVisibility(View.VISIBLE);
                    // A new runnable is stored in the holder on each pass, so that onViewRecycled
                    // and the next call can remove exactly the one still pending.
                    holder.mLoadSiteTick = () -> {
                        updateLoadSiteAndStandTime(round, holder);
                    };
                    mHandler.postDelayed(holder.mLoadSiteTick, 1000 * 60);
                    holder.mLoadSiteTime.setText(String.format("%d", time));
                }
            } else {
                holder.loadSiteTimeVisibility(View.GONE);
            }
        } else {
            holder.loadSiteTimeVisibility(View.GONE);
        }

        // Stand time shows the raw srcstandby text when it is present and not "0"; it does not
        // tick.
        if (round.getSrcstandby() != null && !round.getSrcstandby().equalsIgnoreCase("0")) {
            holder.loadStandTimeVisibility(View.VISIBLE);
            holder.mLoadStandTime.setText(round.getSrcstandby());
        } else {
            holder.loadStandTimeVisibility(View.GONE);
        }
    }


    /**
     * Dump-side counterpart of setLoadTime. It uses the dump arrival and departure, and
     * showDstArrival and showDstDepart decide the pencil colours.
     */
    private void setDumpTime(DDRound round, FBViewHolder holder) {
        if (round.getDstarrival() != null) {
            CharSequence dumpArrivalTime = formatTimeToDisplay(round.getDstarrival());
            holder.mDumpArrivalTime.setText((dumpArrivalTime == null) ? "" : dumpArrivalTime);
            holder.mDumpArrivalTimePeriod.setText(DDUtility.changeDateFormat(round.getDstarrival(), "MMddyyHHmm", "aa"));
        } else {
            holder.mDumpArrivalTime.setText("");
        }
        if (round.getDstdepart() != null) {
            CharSequence dumpDepartTime = formatTimeToDisplay(round.getDstdepart());
            holder.mDumpDepartTime.setText((dumpDepartTime == null) ? "" : dumpDepartTime);
            holder.mDumpDepartTimePeriod.setText(DDUtility.changeDateFormat(round.getDstdepart(), "MMddyyHHmm", "aa"));
        } else {
            holder.mDumpDepartTime.setText("");
        }
        updateDumpStandAndSiteTime(round, holder);
        holder.mDumpArrivalTimePeriod.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mFreightBillActivity.getApplicationContext(), round.showDstArrival() ? R.drawable.ic_mode_edit_gold_18px : R.drawable.ic_mode_edit_black_18px), null);
        holder.mDumpDepartTimePeriod.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mFreightBillActivity.getApplicationContext(), round.showDstDepart() ? R.drawable.ic_mode_edit_gold_18px : R.drawable.ic_mode_edit_black_18px), null);
    }

    /**
     * Dump-side counterpart of updateLoadSiteAndStandTime. It removes the holder's earlier dump
     * tick and shows whole minutes since dump arrival only while there is no dump departure and
     * the count is from 1 to 120, re-posting itself each minute. Dump stand time shows dststandby
     * when it is present and not "0".
     */
    private void updateDumpStandAndSiteTime(DDRound round, FBViewHolder holder) {
        mHandler.removeCallbacks(holder.mDumpSiteTick);
        String dumparrivalTime = round.getDstarrival();
        String dumpdepartTime = round.getDstdepart();
        if (dumparrivalTime == null || dumpdepartTime == null || round.iscurrent == null || round.iscurrent.equalsIgnoreCase("Y")) {
            if (dumparrivalTime != null && dumpdepartTime == null) {
                String timeNow = new SimpleDateFormat("HHmm", Locale.US).format(new Date());
                String workDate = DDUtility.getWorkDate(timeNow, mWorkDate, mWorkStartTime) + timeNow;
                long time = DDUtility.getTimeDifference(workDate, dumparrivalTime, "MMddyyHHmm") / 60000;
                if (time < 1 || time > 120) {
                    holder.dumpSiteTimeVisibility(View.GONE);
                } else {
                    holder.dumpSiteTimeVisibility(View.VISIBLE);
                    holder.mDumpSiteTime.setText(String.format("%d", time));
                    holder.mDumpSiteTick = () -> {
                        updateDumpStandAndSiteTime(round, holder);
                    };
                    mHandler.postDelayed(holder.mDumpSiteTick, 1000 * 60);
                }
            } else {
                holder.dumpSiteTimeVisibility(View.GONE);
            }
        } else {
            holder.dumpSiteTimeVisibility(View.GONE);
        }
        if (round.getDststandby() != null && !round.getDststandby().equalsIgnoreCase("0")) {
            holder.dumpStandTimeVisibility(View.VISIBLE);
            holder.mDumpStandTime.setText(round.getDststandby());
        } else {
            holder.dumpStandTimeVisibility(View.GONE);
        }
    }

    /**
     * Four header views all fold the card through manageParentView. Delete is refused with a
     * dialog while user activity is disabled; otherwise the activity deletes by round id. Every
     * meal and break view opens the meals or break screen, with no disabled check.
     */
    private void setMainClickListeners(FBViewHolder holder, final DDRound round) {
        holder.itemView.findViewById(R.id.title_parent).setOnClickListener(v -> {
            manageParentView(holder, round);
        });
        holder.mStartEnd.setOnClickListener(v -> {
            manageParentView(holder, round);
        });
        holder.mRoundTitle.setOnClickListener(v -> {
            manageParentView(holder, round);
        });
        holder.expandBtn.setOnClickListener(v -> {
            manageParentView(holder, round);
        });
        holder.mDelete.setOnClickListener(v -> {
            if (disableUserActivity) {
                mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.you_cant_delete_round));
                return;
            }
            mFreightBillActivity.deleteFBRound(round.fbroundid);
        });
        holder.mMealStartTime.setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.mMealStartTimePeriod.setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.itemView.findViewById(R.id.meal_start_title).setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.mMeal2StartTime.setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.itemView.findViewById(R.id.meal_2_start_title).setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.mMeal2StartTimePeriod.setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.mMeal2EndTimePeriod.setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.itemView.findViewById(R.id.meal_2_end_title).setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.mMeal2EndTime.setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.mMealEndTimePeriod.setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.mMealEndTime.setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.itemView.findViewById(R.id.meal_end_title).setOnClickListener(v -> mFreightBillActivity.gotoMealsScreen());
        holder.mBreakTime1.setOnClickListener(v -> mFreightBillActivity.gotoBreakTimeScreen());
        holder.mBreakTime1Period.setOnClickListener(v -> mFreightBillActivity.gotoBreakTimeScreen());
        holder.mBreakTime2.setOnClickListener(v -> mFreightBillActivity.gotoBreakTimeScreen());
        holder.mBreakTime2Period.setOnClickListener(v -> mFreightBillActivity.gotoBreakTimeScreen());
        holder.itemView.findViewById(R.id.break_2_time_title).setOnClickListener(v -> mFreightBillActivity.gotoBreakTimeScreen());
        holder.itemView.findViewById(R.id.break_1_title).setOnClickListener(v -> mFreightBillActivity.gotoBreakTimeScreen());
    }

    /**
     * Toggles the card body and stores the state in round.isExpanded, so setParentViewState can
     * restore it on a later bind. Opening records the adapter position in mOpenedPos and asks the
     * activity to scroll there, while closing resets it to -1. Both branches then call
     * updateDataToServer(false, false).
     */
    private void manageParentView(FBViewHolder holder, DDRound round) {
        if (holder.mLoadParent.getVisibility() == View.VISIBLE) {
            holder.mLoadParent.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.title_divider).setVisibility(View.GONE);
            holder.expandBtn.setImageResource(R.drawable.ic_expand_more_black_24px);
            round.isExpanded = false;
            mOpenedPos = -1;

        } else {
            holder.mLoadParent.setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.title_divider).setVisibility(View.VISIBLE);
            holder.expandBtn.setImageResource(R.drawable.ic_expand_less_black_24px);
            round.isExpanded = true;
            holder.itemView.requestFocus();
            mOpenedPos = holder.getAdapterPosition();
            mFreightBillActivity.scrollTo(-1, mOpenedPos);
        }
        mFreightBillActivity.updateDataToServer(false, false);
    }

    /**
     * Three views open the load-arrival picker (type 1), and three more send the load-departure
     * tap through loadDepartClickListeners. The type numbers match the cases in
     * navigateToTimeChoose and the slots read by getValidTime.
     */
    private void setLoadClickListeners(final FBViewHolder holder, final DDRound round) {
        holder.mLoadArrivalTime.setOnClickListener(v -> {
            showPickerDialog(holder.mLoadArrivalTimePeriod, round, holder, 1, mFreightBillActivity.getString(R.string.load_arrival_time));
        });
        holder.itemView.findViewById(R.id.arrival_txt).setOnClickListener(v -> {
            showPickerDialog(holder.mLoadArrivalTimePeriod, round, holder, 1, mFreightBillActivity.getString(R.string.load_arrival_time));
        });
        holder.mLoadArrivalTimePeriod.setOnClickListener(v -> {
            showPickerDialog(holder.mLoadArrivalTimePeriod, round, holder, 1, mFreightBillActivity.getString(R.string.load_arrival_time));
        });
        holder.mLoadDepartTime.setOnClickListener(v -> {
            loadDepartClickListeners(holder, round);
        });
        holder.itemView.findViewById(R.id.depart_title).setOnClickListener(v -> {
            loadDepartClickListeners(holder, round);
        });
        holder.mLoadDepartTimePeriod.setOnClickListener(v -> {
            loadDepartClickListeners(holder, round);
        });
    }

    private void loadDepartClickListeners(FBViewHolder holder, DDRound round) {
        // A 'Y' lock on the departure shows a please-wait dialog and does nothing else.
        if (round.srcdepartlock != 0 && round.srcdepartlock == 'Y') {    //lock
            mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.please_wait_processing_value));
            return;
        }
        // A departure can be picked only after an arrival exists.
        if (round.getSrcarrival() == null) {
            mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.enter_arrival_time));
        } else {
            // Fills the in-memory srcload from the arrival when it is missing, so getValidTime for
            // type 3 finds a load time below a missing departure.
            if (round.getSrcload() == null) {                //set load to arrival time if no load time is selected
                round.srcload = round.getSrcarrival();
            }
            showPickerDialog(holder.mLoadDepartTimePeriod, round, holder, 3, mFreightBillActivity.getString(R.string.load_depart_time));
        }
    }

    /**
     * Dump arrival (type 4) requires a load departure, for all three of its views. Dump departure
     * goes through setDumpDepartClickEventListener.
     */
    private void setUnLoadClickListeners(final FBViewHolder holder, final DDRound round) {
        holder.mDumpArrivalTime.setOnClickListener(v -> {
            if (round.getSrcdepart() == null) {
                mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.enter_load_depart_time));
            } else {
                showPickerDialog(holder.mDumpArrivalTimePeriod, round, holder, 4, mFreightBillActivity.getString(R.string.dump_arrival_time));
            }
        });
        holder.mDumpArrivalTimePeriod.setOnClickListener(v -> {
            if (round.getSrcdepart() == null) {
                mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.enter_load_depart_time));
            } else {
                showPickerDialog(holder.mDumpArrivalTimePeriod, round, holder, 4, mFreightBillActivity.getString(R.string.dump_arrival_time));
            }
        });
        holder.itemView.findViewById(R.id.dump_arrival_txt).setOnClickListener(v -> {
            if (round.getSrcdepart() == null) {
                mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.enter_load_depart_time));
            } else {
                showPickerDialog(holder.mDumpArrivalTimePeriod, round, holder, 4, mFreightBillActivity.getString(R.string.dump_arrival_time));
            }
        });
        holder.mDumpDepartTime.setOnClickListener(v -> {
            setDumpDepartClickEventListener(round, holder);
        });
        holder.itemView.findViewById(R.id.dump_depart_title).setOnClickListener(v -> {
            setDumpDepartClickEventListener(round, holder);
        });
        holder.mDumpDepartTimePeriod.setOnClickListener(v -> {
            setDumpDepartClickEventListener(round, holder);
        });
    }

    /**
     * The same lock and ordering rule as the load departure. A 'Y' dstdepartlock shows the wait
     * dialog, and a missing dump arrival is asked for before the type 5 picker opens.
     */
    private void setDumpDepartClickEventListener(DDRound round, FBViewHolder holder) {
        if (round.dstdepartlock != 0 && round.dstdepartlock == 'Y') {    //lock
            mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.please_wait_processing_value));
            return;
        }
        if (round.getDstarrival() == null) {
            mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.arrival_dump_location));
        } else {
            showPickerDialog(holder.mDumpDepartTimePeriod, round, holder, 5, mFreightBillActivity.getString(R.string.dump_depart_time));
        }
    }

    /**
     * The touch listeners take focus and clear any validation error on the field, then return
     * false so the tap still reaches the click listeners. The title view and the field open the
     * same dialog, with tag 0 for tons, 1 for scale tag and 2 for load number.
     */
    private void setEditTextChangeListener(FBViewHolder holder, DDRound round) {
        holder.mScaleNo.setOnTouchListener((v, event) -> {
            holder.mScaleNo.requestFocus();
            holder.mScaleNo.setError(null);
            return false;
        });
        holder.mTons.setOnTouchListener((v, event) -> {
            holder.mTons.requestFocus();
            holder.mTons.setError(null);
            return false;
        });
        holder.mLoadNo.setOnTouchListener((v, event) -> {
            holder.mLoadNo.requestFocus();
            return false;
        });
        holder.mTonTL.setOnClickListener(v -> {
            showUserInputDialog(holder.mTons, round.fbroundid, 0, mFreightBillActivity.getString(R.string.tons));
        });
        holder.mScaleTL.setOnClickListener(v -> {
            showUserInputDialog(holder.mScaleNo, round.fbroundid, 1, mFreightBillActivity.getString(R.string.scale_tag));
        });
        holder.mLoadTL.setOnClickListener(v -> {
            showUserInputDialog(holder.mLoadNo, round.fbroundid, 2, mFreightBillActivity.getString(R.string.cumulative_load_no));
        });
        holder.mTons.setOnClickListener(v -> {
            showUserInputDialog(holder.mTons, round.fbroundid, 0, mFreightBillActivity.getString(R.string.tons));
        });
        holder.mScaleNo.setOnClickListener(v -> {
            showUserInputDialog(holder.mScaleNo, round.fbroundid, 1, mFreightBillActivity.getString(R.string.scale_tag));
        });
        holder.mLoadNo.setOnClickListener(v -> {
            showUserInputDialog(holder.mLoadNo, round.fbroundid, 2, mFreightBillActivity.getString(R.string.cumulative_load_no));
        });
        // Toll switch. A refused change flips the switch back to its former state. An accepted
        // change writes "1" or "0" and the round id into the shared request and schedules the
        // buffered upload.
        holder.mToll.setOnCheckedChangeListener((v, isChecked) -> {
            if (disableUserActivity) {
                mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.you_cant_update_submitted));
                holder.mToll.setChecked(!isChecked);
                return;
            }
            if (!isNetworkAvailable()) {
                mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.no_network));
                holder.mToll.setChecked(!isChecked);
                return;
            }
            isDataForUpdate = true;
            mRoundRequest.hastoll = isChecked ? "1" : "0";
            mRoundRequest.fbrid = round.fbroundid;
            updateDataInServer();
        });
    }

    /**
     * Edits tons, scale tag or load number through DDUserInputAlertDialog. Tags 0 and 2 get a
     * signed decimal number input type and tag 1 gets plain text. The dialog starts with the
     * field's current text, with "TN" removed for tons.
     */
    private void showUserInputDialog(final TextView view, final String roundid, final int tag, String title) {
        if (disableUserActivity) {
            mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.you_cant_update_submitted));
            return;
        }
        view.requestFocus();
        if (!isNetworkAvailable()) {
            mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.no_network));
            return;
        }
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        if (tag == 1) {
            inputType = InputType.TYPE_CLASS_TEXT;
        }
        String text = view.getText().toString();
        if (text != null && tag == 0) {
            text = text.replaceAll("TN", "").trim();
        }
        new DDUserInputAlertDialog() {
            @Override
            public void dialogDismissed(String notes) {
                // A null result leaves everything unchanged.
                if (notes == null) {
                    return;
                }
                // The round id is written before validation, so it stays in the shared request
                // even when the value below is refused.
                mRoundRequest.fbrid = roundid;
                if (tag == 0) {
                    try {
                        // For tons, an empty value passes unchecked and is stored empty, while
                        // anything that parses above 90 or fails to parse is refused. Example:
                        // "95" is refused, and "12.5" is stored as "12.5" and shown with the tn
                        // suffix.
                        if (!TextUtils.isEmpty(notes) && Double.parseDouble(notes) > 90) {
                            mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.enter_valid_tonnage));
                            return;
                        }
                        mRoundRequest.tons = notes;
                        notes = notes + " " + mFreightBillActivity.getString(R.string.tn);
                    } catch (NumberFormatException ex) {
                        mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.enter_valid_tonnage));
                        return;
                    }
                } else if (tag == 1) {
                    mRoundRequest.scaletagno = notes;
                } else {
                    try {
                        // The load number must parse as a whole number no greater than 999, so
                        // "2.5" or an empty value is refused. The value is rewritten from the
                        // parsed int, so "007" is stored and shown as "7".
                        int load = Integer.parseInt(notes);
                        if (load > 999) {
                            mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.enter_valid_load_no));
                            return;
                        }
                        notes = load + "";
                        mRoundRequest.loadnum = notes;
                    } catch (NumberFormatException ex) {
                        mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.enter_valid_load_no));
                        return;
                    }
                }
                // Only accepted values reach here. The field shows the new text at once and the
                // upload is buffered.
                isDataForUpdate = true;
                view.setText(notes);
                updateDataInServer();
            }
        }.create(mFreightBillActivity, text).setTitle(title).setInputType(inputType).show();
    }

    /**
     * Gate for every time picker. It refuses when user activity is disabled or there is no
     * network. Otherwise it marks editing as started, which makes mApiBufferRunnable repost itself
     * before uploading, and opens the chooser.
     */
    private void showPickerDialog(TextView description, DDRound round, FBViewHolder holder, int type, String title) {
        if (disableUserActivity) {
            mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.you_cant_update_submitted));
        } else if (!isNetworkAvailable()) {
            mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.no_network));
        } else {
            isStartedEditing = true;
            navigateToTimeChoose(type, holder, round);
        }
    }

    /**
     * Opens the arrival and departure chooser for a result under TIME_CHOOSE_REQ. LOAD_DUMP and
     * ARRIVAL_DEPART carry L or D and A or D for the type. HAS_SYS_VALUE tells whether the round
     * has a non-empty system value for that time, and ORIG_DT is the start time from getValidTime.
     * Type 2 sends no title.
     */
    private void navigateToTimeChoose(int type, FBViewHolder holder, DDRound round) {
        Intent intent = new Intent(mFreightBillActivity, DDArrivalDepartChooseMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fbid", round.freightbillid);

        boolean hasSysVal = false;
        switch (type) {
            case 1: //load arrival
                intent.putExtra("LOAD_DUMP", "L");
                intent.putExtra("ARRIVAL_DEPART", "A");
                intent.putExtra("title", mFreightBillActivity.getString(R.string.load_arrival_time));
                hasSysVal = !TextUtils.isEmpty(round.srcarrivalsys);
                break;
            case 2: //Load Load
                intent.putExtra("LOAD_DUMP", "L");
                intent.putExtra("ARRIVAL_DEPART", "A");
                hasSysVal = !TextUtils.isEmpty(round.srcloadsys);
                break;
            case 3: //load depart
                intent.putExtra("LOAD_DUMP", "L");
                intent.putExtra("ARRIVAL_DEPART", "D");
                intent.putExtra("title", mFreightBillActivity.getString(R.string.load_depart_time));
                hasSysVal = !TextUtils.isEmpty(round.srcdepartsys);
                break;
            case 4: //Dump arrival
                intent.putExtra("LOAD_DUMP", "D");
                intent.putExtra("ARRIVAL_DEPART", "A");
                intent.putExtra("title", mFreightBillActivity.getString(R.string.dump_arrival_time));
                hasSysVal = !TextUtils.isEmpty(round.dstarrivalsys);
                break;
            case 5: //Dump Depart
                intent.putExtra("LOAD_DUMP", "D");
                intent.putExtra("ARRIVAL_DEPART", "D");
                hasSysVal = !TextUtils.isEmpty(round.dstdepartsys);
                intent.putExtra("title", mFreightBillActivity.getString(R.string.dump_depart_time));
                break;
        }
        intent.putExtra("HAS_SYS_VALUE", hasSysVal);
        intent.putExtra("ORIG_DT", getValidTime(round, type));
        intent.putExtra("fbillroundid", round.fbroundid);
        intent.putExtra("type", type);
        intent.putExtra("work_date", mWorkDate);
        intent.putExtra("start_time", mWorkStartTime);
        mFreightBillActivity.startActivityForResult(intent, DDFreightBillActivity.TIME_CHOOSE_REQ);
        // Remembers this card's position so setParentViewState reopens it when the list is bound
        // again.
        mOpenedPos = holder.getAdapterPosition();
    }

    /**
     * Returns the chosen field's own value when set, else the nearest earlier time in the order
     * load arrival, load, load departure, dump arrival, dump departure. It returns null when none
     * of those is set. The type works as a count: type 4 checks index 3 (dump arrival), then 2, 1
     * and 0. Example: type 4 with no dump arrival but a load departure set returns the load
     * departure.
     */
    private String getValidTime(DDRound round, int position) {
        final String[] timeArray = {round.getSrcarrival(), round.getSrcload(), round.getSrcdepart(), round.getDstarrival(), round.getDstdepart()};
        while (position > 0) {
            if (timeArray[position - 1] != null) {
                return timeArray[position - 1];
            }
            --position;
        }
        return null;
    }

    /**
     * Schedules mApiBufferRunnable UPDATE_DELAY milliseconds from now.
     */
    private void updateDataInServer() {
        mHandler.postDelayed(mApiBufferRunnable, UPDATE_DELAY);
    }

    /**
     * Edits notes for a round, or the text in titleView. With isRound the dialog starts from
     * round.notes, otherwise from the view's current text. A non-null result is shown in the view
     * at once and sent through updateFBRoundNotes with the round id.
     */
    private void showNotesDialog(View titleView, final DDRound round, final boolean isRound, String title) {
        if (disableUserActivity) {
            mFreightBillActivity.showDialog(mFreightBillActivity.getString(R.string.you_cant_update_submitted));
            return;
        }
        final TextView tv = (TextView) titleView;

        DDUserInputAlertDialog notesDialog = new DDUserInputAlertDialog() {
            @Override
            public void dialogDismissed(final String notes) {
                if (notes == null) {
                    return;
                }
                tv.setText(notes);
                final DDFBillNotesRequest notesRequest = new DDFBillNotesRequest(null);
                notesRequest.fbrid = round.fbroundid;
                notesRequest.notes = notes;
                mFreightBillActivity.updateFBRoundNotes(notesRequest, isRound);
            }
        };
        notesDialog = notesDialog.create(mFreightBillActivity, ((isRound) ? round.notes : tv.getText().toString()));
        if (title != null) {
            notesDialog.setTitle(title);
        }
        notesDialog.show();
    }

    /**
     * Builds HTML for a time. When the time's dd-MMM-yy date differs from mWorkDate, a small grey
     * MMM d date comes first, followed by the bold h:mm time. Example: a time on the day after the
     * work date shows its short date in grey before the bold time, while a same-day time shows
     * only the bold time. If the date does not format, no date part is added.
     */
    private Spanned formatTimeToDisplay(String dateTime) {
        String actualDate = DDUtility.changeDateFormat(dateTime, "MMddyyHHmm", "dd-MMM-yy");
        String date = "";
        if (actualDate != null && !actualDate.equalsIgnoreCase(mWorkDate)) {
            date += "<small><font color=\"#b4b2b2\" >" + DDUtility.changeDateFormat(dateTime, "MMddyyHHmm", "MMM d") + "</small></font>  ";
        }
        String time = " <b>" + DDUtility.changeDateFormat(dateTime, "MMddyyHHmm", "h:mm") + "</b>";
        return DDUtility.getFromHtml(date + time);
    }

    /**
     * Marks a round card with its validation entries and lists them in mValidateRV; tapping an
     * entry in that list scrolls to the matching field.
     */
    private void setValidationErrors(FBViewHolder holder, DDRound round) {
        // Holders are recycled, so the marks of the round shown before are cleared first.
        holder.mValidateRV.setVisibility(View.GONE);
        for (int id : new int[]{R.id.arrival_txt, R.id.depart_title, R.id.dump_arrival_txt, R.id.dump_depart_title}) {
            ((TextView) holder.itemView.findViewById(id)).setTextColor(holder.mTitleColors);
        }
        holder.mTons.setError(null);
        holder.mScaleNo.setError(null);
        holder.mMealEndTime.setError(null);
        holder.mMeal2EndTime.setError(null);
        // The clearing above always runs, so a round with no entries ends with no marks and the
        // warning list hidden.
        if (round.valarr == null || round.valarr.size() < 1) {
            return;
        }
        // First pass marks the fields. The four time fields turn their titles red; tons, scale tag
        // and the two meal ends get the entry's message as an inline error; scaletagimage goes to
        // the activity's scale-tag error. A dbfield that matches no case leaves position at -1 and
        // marks nothing.
        Iterator<DDFBRoundValidateBean> iterator = round.valarr.iterator();
        while (iterator.hasNext()) {
            DDFBRoundValidateBean bean = iterator.next();
            TextView titleView = null;
            int position = -1;
            switch (bean.dbfield) {
                case "srcarrival":
                    position = 0;
                    break;
                case "srcdepart":
                    position = 1;
                    break;
                case "dstarrival":
                    position = 2;
                    break;
                case "dstdepart":
                    position = 3;
                    break;
                case "tonnage":
                    position = 4;
                    break;
                case "scaletag":
                    position = 5;
                    break;
                case "1stMeal":
                    position = 6;
                    break;
                case "2ndMeal":
                    position = 7;
                    break;
                case "scaletagimage":
                    position = 8;
                    break;
            }

            switch (position) {
                case 0:
                    titleView = holder.itemView.findViewById(R.id.arrival_txt);
                    break;
                case 1:
                    titleView = holder.itemView.findViewById(R.id.depart_title);
                    break;
                case 2:
                    titleView = holder.itemView.findViewById(R.id.dump_arrival_txt);
                    break;
                case 3:
                    titleView = holder.itemView.findViewById(R.id.dump_depart_title);
                    break;
                case 4:
                    holder.mTons.setError(bean.msg);
                    break;
                case 5:
                    holder.mScaleNo.setError(bean.msg);
                    break;
                case 6:
                    holder.mMealEndTime.setError(bean.msg);
                    break;
                case 7:
                    holder.mMeal2EndTime.setError(bean.msg);
                    break;
                case 8:
                    mFreightBillActivity.showScaleTagError();
                    break;
            }
            if (titleView != null) {
                titleView.setTextColor(Color.RED);
            }
        }
        // The missinghazard entry is removed from the round's own list before listing, so the
        // warning list does not show it.
        round.valarr = getFilteredValidationArray(round.valarr);
        DDRoundValidateWarningAdapter validateWarningAdapter = new DDRoundValidateWarningAdapter(round.valarr) {
            @Override
            public void itemClicked(String field, int viewHeight) {
                // Warning taps act only on an open card, because a folded body has no target on
                // screen.
                if (holder.mLoadParent.getVisibility() != View.VISIBLE) {
                    return;
                }
                TextView titleView = null;
                int position = -1;
                // The same mapping as the first pass, except that scaletagimage has no case here,
                // and tons, scale tag and the meal ends point to the field itself.
                switch (field) {
                    case "srcarrival":
                        position = 0;
                        break;
                    case "srcdepart":
                        position = 1;
                        break;
                    case "dstarrival":
                        position = 2;
                        break;
                    case "dstdepart":
                        position = 3;
                        break;
                    case "tonnage":
                        position = 4;
                        break;
                    case "scaletag":
                        position = 5;
                        break;
                    case "1stMeal":
                        position = 6;
                        break;
                    case "2ndMeal":
                        position = 7;
                        break;
                }
                switch (position) {
                    case 0:
                        titleView = holder.itemView.findViewById(R.id.arrival_txt);
                        break;
                    case 1:
                        titleView = holder.itemView.findViewById(R.id.depart_title);
                        break;
                    case 2:
                        titleView = holder.itemView.findViewById(R.id.dump_arrival_txt);
                        break;
                    case 3:
                        titleView = holder.itemView.findViewById(R.id.dump_depart_title);
                        break;
                    case 4:
                        titleView = holder.mTons;
                        break;
                    case 5:
                        titleView = holder.mScaleNo;
                        break;
                    case 6:
                        titleView = holder.mMealEndTime;
                        break;
                    case 7:
                        titleView = holder.mMeal2EndTime;
                        break;
                }
                if (titleView == null) {
                    return;
                }
                int[] loc = new int[2];
                titleView.getLocationOnScreen(loc);
                // viewHeight is subtracted from the target's screen y, and a result below 1
                // ignores the tap. Example: a target at y 900 with viewHeight 300 fades the field
                // and scrolls to 600, while at y 250 the result is -50 and nothing happens.
                if (loc[1] - viewHeight < 1) {
                    return;
                }
                titleView.startAnimation(AnimationUtils.loadAnimation(mFreightBillActivity, R.anim.fade_short));
                mFreightBillActivity.scrollTo(loc[1] - viewHeight, -1);
            }
        };
        holder.mValidateRV.setAdapter(validateWarningAdapter);
        holder.mValidateRV.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the first entry whose dbfield is "missinghazard" and then stops, so later duplicates
     * stay. It changes the given list in place and returns that same list. Example: [srcarrival,
     * missinghazard, tonnage] becomes [srcarrival, tonnage].
     */
    private ArrayList<DDFBRoundValidateBean> getFilteredValidationArray(ArrayList<DDFBRoundValidateBean> filedArr) {
        ListIterator<DDFBRoundValidateBean> iter = filedArr.listIterator();
        while (iter.hasNext()) {
            if (iter.next().dbfield.equals("missinghazard")) {
                iter.remove();
                break;
            }
        }
        return filedArr;
    }

    @Override
    public int getItemCount() {
        // The count includes marker rows and null entries, since they share the list.
        return mRounds.size();
    }

    /**
     * Tap handlers read this flag when they run, and the scale-tag, notes and clock-in cards read
     * it at bind time. Cards already bound keep whatever they set from the earlier value.
     */
    public void setDisableButton(boolean disableUserActivity) {
        this.disableUserActivity = disableUserActivity;
    }

    /**
     * Clock-in card for the marker round. Its srcarrival is rendered as HTML rather than parsed as
     * a time, and the confirm button is hidden once the marker round's hasmeal is "Y". When user
     * activity is disabled, both controls are hidden and no listeners are set.
     */
    private void showClockinDetails(final DDRound round, FBClockInViewHolder holder) {
        holder.mClockInTime.setText(DDUtility.getFromHtml(round.srcarrival));
        if (round.hasmeal != null && round.hasmeal.equalsIgnoreCase("Y")) {
            holder.mConfirmBtn.setVisibility(View.GONE);
        } else {
            holder.mConfirmBtn.setVisibility(View.VISIBLE);
        }
        if (disableUserActivity) {
            holder.mEnterDiffValue.setVisibility(View.GONE);
            holder.mConfirmBtn.setVisibility(View.GONE);
            return;
        }
        // Entering a different time opens a time-pick dialog preset with the system arrival and
        // the notes. The chosen time and notes go, with the work date and shift start, to the
        // activity's clock-in call.
        holder.mEnterDiffValue.setOnClickListener(v -> {
            new DDUserTimePickAlertDialog(mFreightBillActivity) {
                @Override
                protected void dialogDismissed(final String startTime, final String notes) {
                    mFreightBillActivity.invokeAddClockInApi(startTime, notes, mWorkDate, mWorkStartTime);
                }
            }.create(round.srcarrivalsys, round.notes).show();
        });
        holder.mConfirmBtn.setOnClickListener(v -> {
            mFreightBillActivity.invokeConfirmClockIn();
        });
    }

    /**
     * The network counts as available only when WebServiceUtility reports APIError.NONE.
     */
    private boolean isNetworkAvailable() {
        return (WebServiceUtility.isProperNetworkAvailable(mFreightBillActivity) == APIError.NONE);
    }

    /**
     * Holds every view of a round card, looked up once. It also carries the two site-time
     * runnables, so each card has at most one pending refresh per site, and the title colours
     * needed to undo red validation marks.
     */
    class FBViewHolder extends RecyclerView.ViewHolder {
        TextView mStandByTitle;
        TextView mStandBy;
        ImageButton expandBtn;
        TextView mStartEnd;
        //Load Section
        TextView mLoadArrivalTime, mLoadTL;
        View mCardView;
        TextView mLoadDepartTime, mLoadSiteTime;
        TextView mLoadArrivalTimePeriod, mLoadDepartTimePeriod, mLoadStandTime;
        //Dump Section
        TextView mDumpArrivalTime, mDumpDepartTime;
        TextView mDumpArrivalTimePeriod, mDumpDepartTimePeriod, mDumpSiteTime, mDumpStandTime;
        TextView mOrigin, mDestination;
        View mLoadParent;
        TextView mRoundTitle;
        TextView mWatermark, mScaleNo, mTons, mTonTL, mScaleTL;
        TextView mLoadNo;
        Switch mToll;
        TextView mDelete;
        RecyclerView mValidateRV;
        //first meal details
        TextView mMealStartTime, mMealStartTimePeriod;
        TextView mMealEndTime, mMealEndTimePeriod;
        //second meal details
        TextView mMeal2StartTime, mMeal2StartTimePeriod;
        TextView mMeal2EndTime, mMeal2EndTimePeriod;
        //Break times
        TextView mBreakTime1, mBreakTime2;
        //Break time periods
        TextView mBreakTime1Period, mBreakTime2Period;
        //Site time refreshes and the time titles' own colours
        Runnable mLoadSiteTick, mDumpSiteTick;
        /**
         * Captured from the load arrival title at construction, before any red mark, and reused
         * for all four time titles.
         */
        ColorStateList mTitleColors;

        FBViewHolder(View itemView) {
            super(itemView);
            mStandByTitle = itemView.findViewById(R.id.standby_time_parent);
            mStandBy = itemView.findViewById(R.id.standby_time_);

            expandBtn = itemView.findViewById(R.id.expand);
            mStartEnd = itemView.findViewById(R.id.start_end);
            mLoadArrivalTime = itemView.findViewById(R.id.arrival_time);
            mLoadTL = itemView.findViewById(R.id.enter_load_no_title);
            mCardView = itemView.findViewById(R.id.round_parent);
            mLoadDepartTime = itemView.findViewById(R.id.depart_time);
            mLoadSiteTime = itemView.findViewById(R.id.site_time);
            mLoadArrivalTimePeriod = itemView.findViewById(R.id.arrival_time_am);
            mLoadDepartTimePeriod = itemView.findViewById(R.id.depart_time_am);
            mLoadStandTime = itemView.findViewById(R.id.stand_time);

            mDumpArrivalTime = itemView.findViewById(R.id.dump_arrival_time);
            mDumpDepartTime = itemView.findViewById(R.id.dump_depart_time);
            mDumpArrivalTimePeriod = itemView.findViewById(R.id.dump_arrival_time_am);
            mDumpDepartTimePeriod = itemView.findViewById(R.id.dump_depart_time_am);
            mDumpSiteTime = itemView.findViewById(R.id.dump_site_time);
            mDumpStandTime = itemView.findViewById(R.id.dump_stand_time);
            mOrigin = itemView.findViewById(R.id.origin);
            mDestination = itemView.findViewById(R.id.destination);
            mLoadParent = itemView.findViewById(R.id.load_parent);
            mRoundTitle = itemView.findViewById(R.id.round_title);
            mWatermark = itemView.findViewById(R.id.watermark);
            mScaleNo = itemView.findViewById(R.id.enter_scale_tag);
            // With input type TYPE_NULL these fields take no typed input; their values arrive only
            // through showUserInputDialog.
            mScaleNo.setInputType(InputType.TYPE_NULL);
            mTons = itemView.findViewById(R.id.enter_tones);
            mTonTL = itemView.findViewById(R.id.enter_tones_title);
            mScaleTL = itemView.findViewById(R.id.enter_scale_tag_title);

            mTons.setInputType(InputType.TYPE_NULL);
            mLoadNo = itemView.findViewById(R.id.enter_load);
            mLoadNo.setInputType(InputType.TYPE_NULL);
            mToll = itemView.findViewById(R.id.toll);
            mDelete = itemView.findViewById(R.id.delete);
            mValidateRV = itemView.findViewById(R.id.warning_rv);
            // The layout manager is set once here; each bind only swaps the adapter.
            mValidateRV.setLayoutManager(new LinearLayoutManager(mFreightBillActivity));
            //meals
            mMealStartTime = itemView.findViewById(R.id.meal_1_start_time);
            mMealStartTimePeriod = itemView.findViewById(R.id.meal_1_start_time_am);

            mMealEndTime = itemView.findViewById(R.id.meal_1_end_time);
            mMealEndTimePeriod = itemView.findViewById(R.id.meal_1_end_time_am);

            mMeal2StartTime = itemView.findViewById(R.id.meal_2_start_time);
            mMeal2StartTimePeriod = itemView.findViewById(R.id.meal_2_start_time_am);

            mMeal2EndTime = itemView.findViewById(R.id.meal_2_end_time);
            mMeal2EndTimePeriod = itemView.findViewById(R.id.meal_2_end_time_am);

            //breaks
            mBreakTime1 = itemView.findViewById(R.id.break_1_time);
            mBreakTime2 = itemView.findViewById(R.id.break_2_time);

            mBreakTime1Period = itemView.findViewById(R.id.break_1_time_am);
            mBreakTime2Period = itemView.findViewById(R.id.break_2_time_am);
            mTitleColors = ((TextView) itemView.findViewById(R.id.arrival_txt)).getTextColors();
        }

        /**
         * Each visibility helper switches a value together with its title, unit and divider, so a
         * row is never shown in part.
         */
        private void loadSiteTimeVisibility(int visible) {
            itemView.findViewById(R.id.depart_time_divider).setVisibility(visible);
            mLoadSiteTime.setVisibility(visible);
            itemView.findViewById(R.id.time_site_txt).setVisibility(visible);
            itemView.findViewById(R.id.site_time_unit).setVisibility(visible);
        }

        private void dumpSiteTimeVisibility(int visible) {
            itemView.findViewById(R.id.dump_depart_time_divider).setVisibility(visible);
            mDumpSiteTime.setVisibility(visible);
            itemView.findViewById(R.id.dump_time_site_txt).setVisibility(visible);
            itemView.findViewById(R.id.dump_site_time_unit).setVisibility(visible);
        }

        private void loadStandTimeVisibility(int visible) {
            itemView.findViewById(R.id.time_site_divider).setVisibility(visible);
            mLoadStandTime.setVisibility(visible);
            itemView.findViewById(R.id.stand_time_title).setVisibility(visible);
            itemView.findViewById(R.id.stand_time_unit).setVisibility(visible);
        }

        private void dumpStandTimeVisibility(int visible) {
            itemView.findViewById(R.id.dump_time_site_divider).setVisibility(visible);
            mDumpStandTime.setVisibility(visible);
            itemView.findViewById(R.id.dump_stand_time_title).setVisibility(visible);
            itemView.findViewById(R.id.dump_stand_time_unit).setVisibility(visible);
        }

        private void mealStartTime(int visible) {
            mMealStartTime.setVisibility(visible);
            mMealStartTimePeriod.setVisibility(visible);
            itemView.findViewById(R.id.meal_1_start_time_divider).setVisibility(visible);
            itemView.findViewById(R.id.meal_start_title).setVisibility(visible);
        }

        private void mealEndTime(int visible) {
            mMealEndTime.setVisibility(visible);
            mMealEndTimePeriod.setVisibility(visible);
            itemView.findViewById(R.id.meal_1_end_time_divider).setVisibility(visible);
            itemView.findViewById(R.id.meal_end_title).setVisibility(visible);
        }


        private void meal2StartTime(int visible) {
            mMeal2StartTime.setVisibility(visible);
            mMeal2StartTimePeriod.setVisibility(visible);
            itemView.findViewById(R.id.meal_2_start_time_divider).setVisibility(visible);
            itemView.findViewById(R.id.meal_2_start_title).setVisibility(visible);
        }

        private void meal2EndTime(int visible) {
            mMeal2EndTime.setVisibility(visible);
            mMeal2EndTimePeriod.setVisibility(visible);
            itemView.findViewById(R.id.meal_2_end_time_divider).setVisibility(visible);
            itemView.findViewById(R.id.meal_2_end_title).setVisibility(visible);
        }

        private void breakTime1Time(int visible) {
            mBreakTime1.setVisibility(visible);
            mBreakTime1Period.setVisibility(visible);
            itemView.findViewById(R.id.break_1_time_divider).setVisibility(visible);
            itemView.findViewById(R.id.break_1_title).setVisibility(visible);
        }

        private void breakTime2Time(int visible) {
            mBreakTime2.setVisibility(visible);
            mBreakTime2Period.setVisibility(visible);
            itemView.findViewById(R.id.break_2_time_divider).setVisibility(visible);
            itemView.findViewById(R.id.break_2_time_title).setVisibility(visible);
        }
    }

    class FBStagingViewHolder extends RecyclerView.ViewHolder {
        TextView mArrival;
        TextView mArrivalPeriod;
        TextView mDeparture;
        TextView mDeparturePeriod;
        TextView mTitle;
        /**
         * The staging body folds under mTitle through the toggle in showStagingDetails.
         */
        View mParentView;

        FBStagingViewHolder(View itemView) {
            super(itemView);
            mArrival = itemView.findViewById(R.id.arrival_time);
            mArrivalPeriod = itemView.findViewById(R.id.arrival_time_am);
            mDeparture = itemView.findViewById(R.id.depart_time);
            mDeparturePeriod = itemView.findViewById(R.id.depart_time_am);
            mTitle = itemView.findViewById(R.id.staging_title);
            mParentView = itemView.findViewById(R.id.data_parent_staging);
        }
    }

    class FBNotesViewHolder extends RecyclerView.ViewHolder {
        RecyclerView mNotes;

        FBNotesViewHolder(View itemView) {
            super(itemView);
            mNotes = itemView.findViewById(R.id.notes_rv);
        }
    }

    class FBClockInViewHolder extends RecyclerView.ViewHolder {
        TextView mClockInTime;
        View mConfirmBtn;
        View mEnterDiffValue;

        FBClockInViewHolder(View itemView) {
            super(itemView);
            mClockInTime = itemView.findViewById(R.id.started_time);
            mConfirmBtn = itemView.findViewById(R.id.confirm_btn);
            mEnterDiffValue = itemView.findViewById(R.id.enter_diff_time);
        }
    }

    class FBScaleTagsViewHolder extends RecyclerView.ViewHolder {
        RecyclerView mScaleTags;
        TextView uploadTV;

        FBScaleTagsViewHolder(View itemView) {
            super(itemView);
            mScaleTags = itemView.findViewById(R.id.scale_tag_rv);
            uploadTV = itemView.findViewById(R.id.upload_scale_tag);
            // On a drag, asks the parent not to intercept, so the outer list does not take the
            // gesture while the tag list scrolls. Returning false leaves every event to the tag
            // list's normal handling.
            RecyclerView.OnItemTouchListener touch = new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_MOVE)
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            };
            mScaleTags.addOnItemTouchListener(touch);

        }
    }

    class FBDownTimeViewHolder extends RecyclerView.ViewHolder {
        RecyclerView downTimeRV;
        TextView title;
        View splitter;

        FBDownTimeViewHolder(View itemView) {
            super(itemView);
            downTimeRV = itemView.findViewById(R.id.down_time_rv);
            title = itemView.findViewById(R.id.tv_title);
            // The divider is added once here, since each bind only swaps the adapter.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(downTimeRV.getContext(), DividerItemDecoration.VERTICAL);
            downTimeRV.addItemDecoration(dividerItemDecoration);
            splitter = itemView.findViewById(R.id.splitter1);
        }
    }

    class FBillsViewHolder extends RecyclerView.ViewHolder {
        RecyclerView mFBills;
        TextView paychangeTxt;

        FBillsViewHolder(View itemView) {
            super(itemView);
            mFBills = itemView.findViewById(R.id.fbill_rv);
            paychangeTxt = itemView.findViewById(R.id.paychange_msg);
        }
    }
}
