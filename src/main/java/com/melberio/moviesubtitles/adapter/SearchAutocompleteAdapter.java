/*
 * Shows autocomplete suggestions as a RecyclerView of title rows, one per MovieAC. setMovies swaps
 * the list and refreshes all rows, and onBindViewHolder copies each suggestion's title into the
 * row's text view. A tap on a row reports the row view and its adapter position to the listener
 * registered with setOnItemClickListener, which the caller can map back through getItem.
 */
package com.melberio.moviesubtitles.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melberio.moviesubtitles.R;
import com.melberio.moviesubtitles.model.MovieAC;

import java.util.List;

public class SearchAutocompleteAdapter extends RecyclerView.Adapter<SearchAutocompleteAdapter.AutocompleteViewHolder>{

    private OnItemClickListener listener;
    private List<MovieAC> movies;
    private static final String TAG = SearchAutocompleteAdapter.class.getSimpleName();


    public void setMovies(List<MovieAC> movies){
        this.movies = movies;
        // Redraws every row, since the new list may differ from the old one in both length and
        // content.
        this.notifyDataSetChanged();
    }

    public MovieAC getItem(int position){
        return this.movies.get(position);
    }


    class AutocompleteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;

        AutocompleteViewHolder(View view){
            super(view);
            view.setOnClickListener(this);
            titleView = view.findViewById(R.id.movieName);
        }


        @Override
        public void onClick(View view) {
            // Requires a listener to have been set before the first tap; the position may be
            // NO_POSITION while the row is being removed.
            listener.onItemClick(view, getAdapterPosition());

        }

    }

    public SearchAutocompleteAdapter(List<MovieAC> movies) {
        this.movies = movies;
    }

    @Override
    public AutocompleteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_autocomplete, parent, false);
        return new AutocompleteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AutocompleteViewHolder holder, int position) {
        MovieAC movie = movies.get(position);
        holder.titleView.setText(movie.getMovie());

    }



    @Override
    public int getItemCount() {
        // No extra rows here, so every position from 0 to size minus 1 maps directly to getItem.
        return movies.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
