/*
 * Shows a swipe-to-refresh list of games fetched from the push SDK's Mgs service. onViewCreated
 * installs an adapter and calls refresh, which asks Mgs for games with this fragment as the
 * callback. onGamesReceived then keeps the games that have started, sorts them by position,
 * switches between the list and an empty-state message, and copies the result into the adapter.
 * Each row is bound from the game's dates, SMS content, price and images, and its buttons report
 * clicks to a listener that opens the rules PDF or starts play. Answer choices become rows of
 * buttons built once their container has a measured width.
 */
package com.dalsanex.rougefm.fragment.games;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.RequestOptions;

import com.dalsanex.mgs.callbacks.GetGamesCallback;
import com.dalsanex.mgs.configuration.MGS;
import com.dalsanex.mgs.configuration.MgsGame;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.interfaces.IMyViewHolderClicks;
import com.dalsanex.rougefm.utils.SwipeRefreshLayoutWithEmpty;

import push.sdk.core.PushManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the fragment and as the GetGamesCallback, so the same instance both requests games and
 * receives them in onGamesReceived.
 */
public class GamesFragment extends Fragment implements GetGamesCallback {

    /**
     * Filtered, position-sorted games from the last callback; the adapter keeps its own copy,
     * which setSourceItems refreshes from this list.
     */
    protected ArrayList<MgsGame> mGames = new ArrayList<>();
    protected ArrayList<MgsGame> mTempGames = new ArrayList<>();

    /**
     * Parses the start and end date strings received with each game; mDateFormat_out rewrites them
     * for display on each row.
     */
    protected SimpleDateFormat mDateFormat_in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected SimpleDateFormat mDateFormat_out = new SimpleDateFormat("dd/MM/yyyy à HH:mm");

    protected Context mContext;
    protected Calendar now;

    // UI
    protected RecyclerView mRecyclerView;
    protected GamesRecyclerAdapter mAdapter;
    protected TextView emptyView;
    protected SwipeRefreshLayoutWithEmpty swipeRefreshLayout;

    /**
     * Puts the redirection string in the arguments only when it is non-null; with null, no
     * arguments bundle is set at all.
     */
    public static GamesFragment newInstance(String redirection) {
        GamesFragment fragment = new GamesFragment();
        Bundle bundle = new Bundle();

        if (redirection != null) {
            bundle.putString("redirection", redirection);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    public GamesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_games, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        // Reports an analytics screen view on every resume, not just the first creation.
        super.onResume();

        // Send analytics view
        FManager.Companion.getInstance().sendView(getActivity(), "mgs", GamesFragment.class.getName());
    }

    // Init UI components once the view is inflated
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Order matters: the adapter must be installed before refresh, because onGamesReceived
        // casts mRecyclerView.getAdapter() to GamesRecyclerAdapter and would fail on a null
        // adapter.
        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();

        emptyView = view.findViewById(R.id.empty);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The spinner is turned on before the first request and is only turned off in
        // onGamesReceived, so it stays visible until the callback arrives.
        swipeRefreshLayout.setRefreshing(true);

        now = Calendar.getInstance();

        // Setup RecyclerView
        mRecyclerView = view.findViewById(R.id.rv_games);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mTempGames.clear();
        mTempGames.addAll(mGames);

        // Builds the adapter from the current mGames, which is empty on a first creation; the real
        // data comes later through setSourceItems.
        setAdapter();

        refresh();
    }

    /**
     * Used both by the first load and by swipe-to-refresh; the answer arrives through
     * onGamesReceived on this fragment.
     */
    public void refresh() {

        PushManager.getInstance().getMgs().getGames(this);

    }

    /**
     * The click listener looks the game up in mGames by adapter position; this lines up with the
     * rows because setSourceItems copies mGames in the same order. Only the rules and participate
     * button ids are handled, and any other caller view does nothing.
     */
    private void setAdapter() {
        // Init
        mRecyclerView.setAdapter(new GamesRecyclerAdapter(getContext(), mGames, new IMyViewHolderClicks() {
            @Override
            public void onItemClick(View caller, int position, String data) {
                MgsGame game = mGames.get(position);

                switch (caller.getId()) {
                    case R.id.reglement:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Wraps the encoded rules PDF URL in a web viewer URL so it opens in a
                        // browser as HTML, not as a PDF file.
                        intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + Uri.encode(game.getPdfGameRules())), "text/html");
                        startActivity(intent);
                        break;
                    case R.id.participate:
                        PushManager.getInstance().getMgs().play(getActivity(), game);
                        break;
                }
            }
        }));
    }

    /**
     * Renders one card per game from sourceItems, a list it owns, so later changes to mGames
     * appear only after setSourceItems and a notify call.
     */
    public class GamesRecyclerAdapter extends RecyclerView.Adapter<GameViewHolder> {

        ArrayList<MgsGame> sourceItems = new ArrayList<MgsGame>();
        public IMyViewHolderClicks mListener;

        public GamesRecyclerAdapter(Context context, ArrayList<MgsGame> games, IMyViewHolderClicks listener) {
            // The context argument is not stored; binding uses the fragment's own getContext and
            // getResources.
            this.sourceItems.addAll(games);
            this.mListener = listener;
        }

        /**
         * Builds answer buttons for a game into ll, clearing whatever a recycled row left there.
         * Button widths depend on ll's measured width, so the work is deferred to the next global
         * layout pass, when that width is known.
         */
        private void populateButtons(final MgsGame game, final LinearLayout ll) {
            ll.removeAllViews();

            // wait ll to be drawn before populating
            ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    final Context context = getContext();
                    if (context != null) {

                        // calculate distribution
                        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        ((LinearLayout.LayoutParams) params).gravity = Gravity.END;
                        ll.setLayoutParams(params);
                        ll.setOrientation(LinearLayout.VERTICAL);

                        // Removes the listener on its first run, so the buttons are built once per
                        // populateButtons call and not on every later layout pass.
                        ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Keeps a 10-pixel slack from the measured width; for example, a
                        // 1010-pixel container gives maxWidth 1000.
                        final int maxWidth = ll.getWidth() - 10;

                        // Form titles take precedence; SMS answers are used only when the game has
                        // no form entries. With neither, no row is added and ll stays empty.
                        List<String> btnLabels = new ArrayList<>();
                        if (game.getForm() != null && game.getForm().size() > 0) {
                            for (MgsGame.Form fo : game.getForm()) {
                                btnLabels.add(fo.getTitre());
                            }
                        } else if (game.getSmsContent().getAnswers() != null && game.getSmsContent().getAnswers().size() > 0) {
                            btnLabels.addAll(game.getSmsContent().getAnswers());
                        }

                        if (btnLabels.size() > 0) {

                            // create LinearLayout and add Buttons
                            LinearLayout llw = new LinearLayout(context);
                            llw.setOrientation(LinearLayout.HORIZONTAL);

                            // Running width of buttons already placed in the current row, used to
                            // decide when to start a new row.
                            int x = 0;
                            final int btnWidth;
                            // One label takes the full width. Two or four labels share rows of
                            // two, minus four margins. Three or five and more share rows of three,
                            // minus six margins. With maxWidth 1000 and an 8-pixel margin, two
                            // labels give (1000 - 32) / 2 = 484 each.
                            if (btnLabels.size() == 1) btnWidth = maxWidth;
                            else if (btnLabels.size() == 2) {
                                btnWidth = (maxWidth - (int)getResources().getDimension(R.dimen.btn_margin) * 4) / 2;
                            } else if (btnLabels.size() == 3) {
                                btnWidth = (maxWidth - (int)getResources().getDimension(R.dimen.btn_margin) * 6) / 3;
                            } else if (btnLabels.size() == 4) {
                                btnWidth = (maxWidth - (int)getResources().getDimension(R.dimen.btn_margin) * 4) / 2;
                            } else {
                                btnWidth = (maxWidth - (int)getResources().getDimension(R.dimen.btn_margin) * 6) / 3;
                            }

                            for (String label : btnLabels) {
                                Button button = new Button(context);
                                button.setBackgroundResource(R.drawable.selector_games_button);
                                button.setTextColor(context.getResources().getColor(R.color.colorAccent));
                                button.setText(label);
                                button.setPadding(5, 0, 5, 0);
                                // The label is kept as the view's tag, so the click handler reads
                                // the chosen answer from the clicked view, not from a loop
                                // variable.
                                button.setTag(label);
                                ViewGroup.LayoutParams btn_params = new LinearLayout.LayoutParams(btnWidth, (int) getResources().getDimension(R.dimen.btn_height));
                                ((LinearLayout.LayoutParams) btn_params).setMargins((int) getResources().getDimension(R.dimen.btn_margin), (int) getResources().getDimension(R.dimen.btn_margin), (int) getResources().getDimension(R.dimen.btn_margin), (int) getResources().getDimension(R.dimen.btn_margin));
                                button.setLayoutParams(btn_params);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String answer = (String) v.getTag();
                                        MGS.getInstance(context).play(getActivity(), game, answer);
                                    }
                                });

                                // Only button widths are summed, not their margins, so the
                                // row-break test counts margins only through the reduced btnWidth.
                                x += btnWidth;

                                // create new horizontal LinearLayout if there is not enough space
                                if (x >= maxWidth) {
                                    // Trace with width 484 and maxWidth 1000: x goes 484, 968,
                                    // then 1452 on the third button, so the first two close this
                                    // row and the third starts a new one with x reset to 484; the
                                    // fourth then fits beside it at 968.
                                    ll.addView(llw, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    ((LinearLayout.LayoutParams) llw.getLayoutParams()).gravity = Gravity.RIGHT;

                                    llw = new LinearLayout(context);
                                    llw.setOrientation(LinearLayout.HORIZONTAL);

                                    x = btnWidth;
                                }

                                llw.addView(button);
                            }
                            // Adds the last row, which holds the buttons placed since the most
                            // recent break.
                            ll.addView(llw, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            ((LinearLayout.LayoutParams) llw.getLayoutParams()).gravity = Gravity.RIGHT;
                        }
                    }
                }
            });
        }

        @Override
        public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_games, parent, false);
            return new GameViewHolder(view, mListener);
        }

        @Override
        public void onBindViewHolder(final GameViewHolder holder, int position) {
            // Every visibility below is set explicitly in both branches, because holders are
            // recycled and would otherwise keep state from a previous game.
            final MgsGame game = sourceItems.get(position);
            RequestOptions options = new RequestOptions();
            if (game != null) {
                if (game.getStartDate() != null && game.getEndDate() != null) {
                    holder.mDatesTextView.setVisibility(View.VISIBLE);

                    try {
                        // Both dates are parsed with the input pattern and reformatted; if either
                        // fails to parse, the whole dates line is hidden instead of showing
                        // partial text.
                        holder.mDatesTextView.setText(getResources().getString(R.string.dates, mDateFormat_out.format(mDateFormat_in.parse(game.getStartDate())), mDateFormat_out.format(mDateFormat_in.parse(game.getEndDate()))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        holder.mDatesTextView.setVisibility(View.GONE);
                    }
                } else {
                    holder.mDatesTextView.setVisibility(View.GONE);
                }
                if (game.getSubtitle() != null && game.getSubtitle().length()>0){
                    holder.mSubtitleTextView.setVisibility(View.VISIBLE);
                    holder.mSubtitleTextView.setText(Html.fromHtml(game.getSubtitle()));
                }
                else {
                    holder.mSubtitleTextView.setVisibility(View.GONE);
                }
                // Reset to a neutral state first; the SMS and non-SMS branches below then reveal
                // only the controls that apply to this game.
                holder.mPaymentImageView.setVisibility(View.GONE);
                holder.mPriceTextView.setVisibility(View.GONE);
                holder.mLayoutAnswers.removeAllViews();
                holder.mLayoutAnswers.setVisibility(View.GONE);
                holder.mParticipate.setOnClickListener(null);
                holder.mParticipate.setVisibility(View.GONE);
                holder.mParticipate.setText(R.string.games_participate);

                // SMS games show a price line only when a shortcode is present, and a participate
                // button only when there is a message to send.
                if (game.getSmsContent() != null) {
                    if (game.getShortcode() != null) {
                        holder.mPriceTextView.setVisibility(View.VISIBLE);
                        holder.mPriceTextView.setText(Html.fromHtml(getResources().getString(R.string.sms_price, game.getSmsContent().getMessage(), game.getShortcode())));
                    }

                    if (game.getSmsContent().getMessage() != null) {
                        holder.mParticipate.setVisibility(View.VISIBLE);
                        holder.mParticipate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the adapter position when clicked, not the one from
                                // binding, so a moved row still resolves to its current game.
                                if (mListener != null) mListener.onItemClick(v, holder.getAdapterPosition(), game.getSmsContent().getMessage());
                            }
                        });
                    }

                    // When answers exist they replace the single participate button with a grid of
                    // answer buttons, each of which starts play with its own answer.
                    if (game.getSmsContent().getAnswers() != null && game.getSmsContent().getAnswers().size() > 0) {
                        holder.mParticipate.setVisibility(View.GONE);
                        holder.mLayoutAnswers.setVisibility(View.VISIBLE);
                        populateButtons(game, holder.mLayoutAnswers);
                    } else {
                        holder.mLayoutAnswers.removeAllViews();
                        holder.mLayoutAnswers.setVisibility(View.GONE);
                    }
                } else {
                    // Non-SMS games always get a participate button, whose label shows the price
                    // when it is above zero, for example 1.5 renders as "1.5€", and the free label
                    // otherwise, including when the price is null.
                    holder.mParticipate.setVisibility(View.VISIBLE);
                    holder.mParticipate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) mListener.onItemClick(v, holder.getAdapterPosition(), null);
                        }
                    });

                    if (game.getPrice() != null && game.getPrice() > 0d) {
                        holder.mParticipate.setText(getResources().getString(R.string.participate_xxx, game.getPrice() + "€"));
                    } else {
                        holder.mParticipate.setText(getResources().getString(R.string.participate_free));
                    }
                }

                // All images share one default RequestOptions instance, and each image view is
                // hidden when its URL is null so a recycled row never keeps an old picture
                // visible.
                if (game.getPictoPayment() != null) {
                    com.bumptech.glide.Glide.with(getContext())
                            .load(game.getPictoPayment())
                            .apply(options)
                            .into(holder.mPaymentImageView);
                    holder.mPaymentImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.mPaymentImageView.setVisibility(View.GONE);
                }

                if (game.getCgu() != null) {
                    holder.mCGUTextView.setText(game.getCgu());
                    holder.mCGUTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.mCGUTextView.setVisibility(View.GONE);
                }

                if (game.getBannerUrl() != null) {
                    com.bumptech.glide.Glide.with(getContext())
                            .load(game.getBannerUrl())
                            .apply(options)
                            .into(holder.mImageView);
                    holder.mImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.mImageView.setVisibility(View.GONE);
                }

                if (game.getPictoAsteriskUrl() != null) {
                    com.bumptech.glide.Glide.with(getContext())
                            .load(game.getPictoAsteriskUrl())
                            .apply(options)
                            .into(holder.mPriceImageView);
                    holder.mPriceImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.mPriceImageView.setVisibility(View.GONE);
                }

                // The rules button goes through the same listener as participate; setAdapter tells
                // them apart by the clicked view's id.
                if (game.getPdfGameRules() != null) {
                    holder.mReglement.setVisibility(View.VISIBLE);
                    holder.mReglement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) mListener.onItemClick(v, holder.getAdapterPosition(), null);
                        }
                    });
                } else {
                    holder.mReglement.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return sourceItems.size();
        }

        /**
         * Replaces the adapter's copy of the games; callers must then call notifyDataSetChanged,
         * as onGamesReceived does, for the list to redraw.
         */
        public void setSourceItems(ArrayList<MgsGame> games) {
            sourceItems.clear();
            sourceItems.addAll(games);
        }
    }

    /**
     * Looks up each row's views once and forwards clicks on the whole card to the shared listener
     * with no data string.
     */
    public static class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public IMyViewHolderClicks mListener;

        protected TextView mDatesTextView;
        protected TextView mSubtitleTextView;
        protected TextView mPriceTextView;
        protected TextView mCGUTextView;
        protected ImageView mImageView;
        protected ImageView mPaymentImageView;
        protected ImageView mPriceImageView;
        protected Button mReglement;
        protected Button mParticipate;
        protected LinearLayout mLayoutAnswers;

        public GameViewHolder(View itemView, IMyViewHolderClicks listener) {
            super(itemView);
            mListener = listener;

            mDatesTextView = itemView.findViewById(R.id.dates);
            mSubtitleTextView = itemView.findViewById(R.id.subtitle);
            mPriceTextView = itemView.findViewById(R.id.price);
            mCGUTextView = itemView.findViewById(R.id.cgu);
            mImageView = itemView.findViewById(R.id.image);
            mPaymentImageView = itemView.findViewById(R.id.icon_payment_method);
            mPriceImageView = itemView.findViewById(R.id.icon_price);
            mReglement = itemView.findViewById(R.id.reglement);
            mParticipate = itemView.findViewById(R.id.participate);
            mLayoutAnswers = itemView.findViewById(R.id.layout_answers);

            // Clicks on the card itself are routed through onClick below, separately from the
            // rules and participate buttons.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            mListener.onItemClick(v, getAdapterPosition(), null);
        }
    }

    /**
     * Rebuilds mGames from scratch on each response, so a refresh never keeps games from an
     * earlier call. A null games list gives an empty result, which then shows one of the
     * empty-state messages.
     */
    @Override
    public void onGamesReceived(ArrayList<MgsGame> games, String message, Integer responseCode) {
        // Remove existing games
        mGames.clear();

        if (games != null) {
            // Add games that have already started
            for (MgsGame game : games) {
                try {
                    // Only games with no start date or whose start time is already past are kept.
                    // A start date that fails to parse drops that game and leaves the others.
                    if (game.getStartDate() == null || mDateFormat_in.parse(game.getStartDate()).getTime() < System.currentTimeMillis()) {
                        mGames.add(game);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

        // Sorts in ascending position order; each kept game needs a non-null position, since
        // compareTo is called on it directly.
        if (mGames.size() > 0) {
            Collections.sort(mGames, new Comparator<MgsGame>() {
                @Override
                public int compare(MgsGame lhs, MgsGame rhs) {
                    return lhs.getPosition().compareTo(rhs.getPosition());
                }
            });
        }

        // Three outcomes: code 200 with games shows the list, code 200 with none shows the
        // no-games text, and any other code shows the connection text whatever the list holds.
        if (responseCode == 200 && mGames.size() != 0) {
            // Update UI
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        } else if (responseCode == 200 && mGames.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.emptyText_games_nogames);

        } else {
            mRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.emptyText_games_noconnexions);

        }

        // Always stops the spinner and pushes the new list to the adapter, including on error, so
        // a failed refresh also clears rows shown from an earlier load.
        swipeRefreshLayout.setRefreshing(false);
        ((GamesRecyclerAdapter) mRecyclerView.getAdapter()).setSourceItems(mGames);
        ((GamesRecyclerAdapter) mRecyclerView.getAdapter()).notifyDataSetChanged();
    }

}
