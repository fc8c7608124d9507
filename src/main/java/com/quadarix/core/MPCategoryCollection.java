/*
 * Wraps a list of categories; the list is kept as given, not copied.
 */
package com.quadarix.core;

import java.util.List;

public class MPCategoryCollection {
    private final List<MPCategory> categories;

    MPCategoryCollection(List<MPCategory> categories) {
        this.categories = categories;
    }

    public List<MPCategory> getCategories() {
        return categories;
    }
}
