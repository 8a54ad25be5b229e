// Stand-in for FloatingSearchView (com.arlib.floatingsearchview), whose only served build needs the old Android support library: a search bar with a home action, a query field, a clear button, the overflow menu's actions and a list of suggestions under the bar.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import androidx.appcompat.view.menu.MenuBuilder;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class FloatingSearchView extends FrameLayout {
    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    private final ImageButton leftAction;
    private final EditText queryInput;
    private final ImageButton clearButton;
    private final LinearLayout menuView;
    private final LinearLayout suggestionsSection;
    private String oldQuery = "";

    private OnSearchListener searchListener;
    private OnHomeActionClickListener homeActionClickListener;
    private OnMenuItemClickListener menuItemClickListener;
    private OnFocusChangeListener focusChangeListener;
    private OnQueryChangeListener queryChangeListener;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);

        leftAction = new ImageButton(context);
        leftAction.setId(idNamed("left_action"));
        leftAction.setImageResource(android.R.drawable.ic_menu_revert);
        leftAction.setOnClickListener(v -> {
            if (homeActionClickListener != null) {
                homeActionClickListener.onHomeClicked();
            }
        });

        queryInput = new EditText(context);
        queryInput.setId(idNamed("search_bar_text"));
        queryInput.setSingleLine(true);
        queryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                if (searchListener != null) {
                    searchListener.onSearchAction(getQuery());
                }
                return true;
            }
            return false;
        });
        queryInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (focusChangeListener != null) {
                if (hasFocus) {
                    focusChangeListener.onFocus();
                } else {
                    focusChangeListener.onFocusCleared();
                }
            }
        });

        clearButton = new ImageButton(context);
        clearButton.setId(idNamed("clear_btn"));
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(v -> clearQuery());
        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                String newQuery = s.toString();
                if (!newQuery.equals(oldQuery)) {
                    String previous = oldQuery;
                    oldQuery = newQuery;
                    if (queryChangeListener != null) {
                        queryChangeListener.onSearchTextChanged(previous, newQuery);
                    }
                }
            }
        });

        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);

        bar.addView(leftAction);
        bar.addView(queryInput, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(clearButton);
        bar.addView(menuView);

        suggestionsSection = new LinearLayout(context);
        suggestionsSection.setOrientation(LinearLayout.VERTICAL);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(bar);
        column.addView(suggestionsSection);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Only floatingSearch_menu is read from the layout here. Other attributes the library
        // supports, such as the search hint, are ignored, while the library applies them.
        if (attrs != null) {
            int menuRes = attrs.getAttributeResourceValue(APP_NAMESPACE, "floatingSearch_menu", 0);
            if (menuRes != 0) {
                inflateOverflowMenu(menuRes);
            }
        }
    }

    private int idNamed(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    /** Shows the menu's items as action buttons at the end of the bar. */
    public void inflateOverflowMenu(int menuId) {
        menuView.removeAllViews();
        Menu menu = new MenuBuilder(getContext());
        new MenuInflater(getContext()).inflate(menuId, menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            ImageButton button = new ImageButton(getContext());
            button.setId(item.getItemId());
            button.setImageDrawable(item.getIcon());
            button.setContentDescription(item.getTitle());
            button.setOnClickListener(v -> {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onActionMenuItemSelected(item);
                }
            });
            menuView.addView(button);
        }
    }

    public String getQuery() {
        return queryInput.getText().toString();
    }

    public void clearQuery() {
        queryInput.setText("");
    }

    /** Shows the given suggestions under the bar, replacing the ones shown before. */
    public void swapSuggestions(List<? extends SearchSuggestion> newSearchSuggestions) {
        suggestionsSection.removeAllViews();
        for (final SearchSuggestion suggestion : newSearchSuggestions) {
            TextView row = new TextView(getContext());
            row.setText(suggestion.getBody());
            row.setOnClickListener(v -> {
                if (searchListener != null) {
                    searchListener.onSuggestionClicked(suggestion);
                }
            });
            suggestionsSection.addView(row);
        }
    }

    public void clearSuggestions() {
        suggestionsSection.removeAllViews();
    }

    public boolean setSearchFocused(boolean focused) {
        boolean changed = focused != queryInput.hasFocus();
        if (focused) {
            queryInput.requestFocus();
        } else {
            queryInput.clearFocus();
        }
        return changed;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        this.homeActionClickListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        this.queryChangeListener = listener;
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newSearchText);
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public interface OnMenuItemClickListener {
        void onActionMenuItemSelected(MenuItem item);
    }

    public interface OnFocusChangeListener {
        void onFocus();

        void onFocusCleared();
    }
}
