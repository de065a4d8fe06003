/*
 * Feeds a RecyclerView with movie rows followed by one extra trailing row for an ad. The item
 * count is the list size plus one, and getItemViewType picks the ad layout only for the position
 * equal to the list size. onCreateViewHolder inflates one of two layouts into the same holder
 * type, and onBindViewHolder fills either a movie's text and poster or the ad slot. Binding the ad
 * row, unless ad-free, stores its image view in the adapter and starts a background task that
 * fetches an ad and loads its image there, falling back to a bundled drawable. Taps on rows go to
 * the registered listener, and tapping the ad image opens a store page.
 */
package com.melberio.moviesubtitles.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.melberio.moviesubtitles.R;
import com.melberio.moviesubtitles.model.AdModel;
import com.melberio.moviesubtitles.model.Movie;
import com.melberio.moviesubtitles.utils.SubtitleUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder>{

    private OnItemClickListener listener;
    private List<Movie> movies;
    /**
     * Image view of the most recently bound ad row. It is written in onBindViewHolder and read by
     * FetchAdImageTask when its fetch finishes, so a later bind changes where a pending result
     * lands.
     */
    private ImageView adImage;
    private static final String TAG = MovieAdapter.class.getSimpleName();
    private Context context;
    /**
     * When true the ad row is still counted and inflated, but it gets no click handler and no
     * image fetch.
     */
    private Boolean adFree;


    /**
     * Replaces the backing list and redraws all rows; the trailing ad row follows the new list's
     * last item.
     */
    public void setMovies(List<Movie> movies){
        this.movies = movies;
        this.notifyDataSetChanged();
    }

    /**
     * Valid only for movie rows: the ad row's position equals the list size and would be out of
     * range here.
     */
    public Movie getItem(int position){
        return this.movies.get(position);
    }

    public List<Movie> getMovies(){
        return movies;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 movies the count is 4, so positions 0 to 2 are movies and position 3 is the ad.
        if (position == movies.size()) {
            return R.layout.ad_layout;
        }else{
            return R.layout.movie_layout;
        }
    }


    /**
     * Launch Ad Page on PlayStore.
     */
    private static void openPlayStore(String packageName, Context context) {
        Locale current = SubtitleUtils.getCurrentLocale(context);
        Crashlytics.log("Logging: opened app from ad, " + current.getDisplayCountry() + " :: " + current.getDisplayLanguage());
        // Tries the store app's market scheme first; the catch below falls back to the web page
        // for the same package id when no activity handles that scheme.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Lollipop and later get NEW_DOCUMENT and older versions get CLEAR_WHEN_TASK_RESET; in
        // both cases NO_HISTORY keeps the store page out of the back stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Runs only when the market scheme has no handler, and opens the same package page
            // over plain HTTP.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }


    /**
     * One holder type serves both layouts, and fields whose ids are absent from the inflated
     * layout stay null, so each bind branch touches only its own views.
     */
    class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView movieImage;
        TextView nameView;
        TextView yearView;
        TextView genreView;
        TextView durationView;
        TextView ratingView;
        TextView actorsView;
        ImageView adImage;

        MovieViewHolder(View view){
            super(view);
            view.setOnClickListener(this);
            movieImage = view.findViewById(R.id.movieImageId);
            nameView= view.findViewById(R.id.movieNameId);
            yearView = view.findViewById(R.id.movieYearId);
            genreView = view.findViewById(R.id.movieGenreId);
            durationView = view.findViewById(R.id.movieDurationId);
            ratingView = view.findViewById(R.id.movieRatingId);
            actorsView = view.findViewById(R.id.movieActorsId);
            adImage = view.findViewById(R.id.adImageId);
        }

        @Override
        public void onClick(View view) {
            // Needs setOnItemClickListener to have been called before the first tap. The position
            // may be the ad row's, equal to the list size, or NO_POSITION during a layout change.
            listener.onItemClick(view, getAdapterPosition());

        }


    }

    public MovieAdapter(List<Movie> movies, Context context, Boolean adFree) {
        this.movies = movies;
        this.context = context;
        this.adFree = adFree;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType is the layout id returned by getItemViewType, so it doubles as the resource to
        // inflate.
        if (viewType == R.layout.movie_layout){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.movie_layout, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_layout, parent, false);
        }
        return new MovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MovieViewHolder holder, int position) {
        if (position == movies.size()){
            //Ad Place holder
            if (!this.adFree) {
                // Saved so the asynchronous task can reach this view once its result arrives.
                adImage = holder.adImage;
                holder.adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPlayStore("com.example.adapp", holder.adImage.getContext());
                    }
                });
                // A new task starts on every bind of the ad row, for example each time it scrolls
                // back into view.
                new FetchAdImageTask(this).execute("");
            }
        }else {
            Movie movie = movies.get(position);
            // The poster is scaled to fill the view and cropped around its centre, with the
            // bundled placeholder shown while it loads.
            Picasso.get().load(movie.getImageSource()).placeholder(R.drawable.mov).fit().centerCrop().into(holder.movieImage);
            holder.nameView.setText(movie.getName());
            holder.yearView.setText(movie.getYear());
            holder.genreView.setText(movie.getGenre());
            holder.durationView.setText(movie.getMin());
            holder.ratingView.setText(movie.getRating());
            holder.actorsView.setText(movie.getActors());
        }
    }



    @Override
    public int getItemCount() {
        // Plus one for the trailing ad row, which is present even when the list is empty.
        return movies.size()+1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Background task for fetching app Ad
     * Downloads Ad from remote and shows it.
     */
    private static class FetchAdImageTask extends AsyncTask<String, Void, AdModel> {

        /**
         * Weak, so a pending fetch does not keep the adapter, and through it the context, from
         * being collected.
         */
        private WeakReference<MovieAdapter> adapterRef;

        FetchAdImageTask(MovieAdapter adapter) {
            adapterRef = new WeakReference<MovieAdapter>(adapter);
        }

        @Override
        protected AdModel doInBackground(String... params) {
            return fetchAd(params);
        }

        @Override
        protected void onPostExecute(AdModel ad) {
            showAdImage(ad);
        }

        /**
         * Runs on the background thread. Any exception, including a null dereference if the
         * adapter is already gone, yields null, so the fallback image is shown.
         */
        protected AdModel fetchAd(String... params) {
            try {
                return SubtitleUtils.getAdFromRemote(adapterRef.get().context);
            } catch (Exception e) {
                return null;
            }

        }

        /**
         * Runs on the main thread. It does nothing once the adapter is gone or before any ad row
         * has been bound; otherwise it loads the remote ad image, or the bundled ad drawable when
         * the fetch returned null.
         */
        protected void showAdImage(AdModel ad) {
            try {
                MovieAdapter parent = adapterRef.get();
                if (parent != null && parent.adImage != null) {
                    if (ad != null) {
                        Picasso.get().load(ad.getImage()).into(parent.adImage);
                    } else {
                        Picasso.get().load(R.drawable.ad).into(parent.adImage);
                    }
                }
            } catch (Exception e) {
                Crashlytics.setString(MovieAdapter.getTag(), "FetchAdImageTask.onPostExecute");
                Crashlytics.log("Logging: FetchAdImageTask.onPostExecute throed exception " + (e.getMessage()==null?"Exception: FetchSubtitlesResultsTask":e.getMessage()));
                Crashlytics.logException(e);
            }
        }
    }



    /**
     * Lets the static nested task tag its crash reports with this class's name.
     */
    static String getTag(){
        return TAG;
    }

}
