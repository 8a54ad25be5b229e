// Stand-in for FloatingSearchView (com.arlib.floatingsearchview), whose only served build needs the old Android support library: a suggestion shown under the search bar.
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {
    String getBody();
}
