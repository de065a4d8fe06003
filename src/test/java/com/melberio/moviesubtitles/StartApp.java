/*
 * Runs the app by hand from the test runner. One test launches MainActivity and applies the system
 * properties in a fixed order: type, then search, then tap. It then prints the visible text of the
 * final screen as an indented tree. search only has effect together with type. tap picks from the
 * suggestions while still on MainActivity, and from the search results otherwise.
 */
package com.melberio.moviesubtitles;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (see README): MainActivity launched in Robolectric, its host, on the
 * stand-in site. -Dtype=TEXT types into the search box, -Dsearch then submits it, and -Dtap=N
 * taps the Nth row of the list on screen; the screen the user ends on is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost.start();
        Activity screen = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        String text = System.getProperty("type");
        if (text != null) {
            EditText searchBox = screen.findViewById(R.id.searchBoxId);
            searchBox.setText(text);
            // Lets the suggestion fetch finish before a tap reads the list.
            AppHost.idle();
            if (System.getProperty("search") != null) {
                searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                screen = AppHost.open(screen, SearchResultsActivity.class);
            }
        }
        String tap = System.getProperty("tap");
        if (tap != null) {
            // Picks the list of whichever screen is current.
            RecyclerView list = screen.findViewById(screen instanceof MainActivity ? R.id.autocompleteRVId : R.id.movieSearchResultRVId);
            // N is an adapter position from 0; a row that is not laid out fails, and a value that
            // is not a number throws NumberFormatException.
            AppHost.tap(list, Integer.parseInt(tap));
            screen = AppHost.open(screen, SubtitlesResultActivity.class);
        }
        System.out.println("==== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped with their whole subtree, so a hidden spinner prints
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before TextView because EditText is one; it prints in brackets even when empty.
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ProgressBar) {
            System.out.println(indent + "(loading)");
        } else if (view instanceof ViewGroup) {
            // Only RecyclerView children are indented and numbered; i is the child index on
            // screen, not the adapter position.
            String inner = view instanceof RecyclerView ? indent + "  " : indent;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (view instanceof RecyclerView) {
                    System.out.println(indent + "- row " + i);
                }
                print(((ViewGroup) view).getChildAt(i), inner);
            }
        }
    }
}
