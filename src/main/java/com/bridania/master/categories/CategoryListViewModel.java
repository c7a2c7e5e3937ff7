/*
 * Wraps the category query in a lazy Single: nothing reads the database until someone subscribes,
 * the subscriber picks the thread, and an exception from the query arrives as an error.
 */
package com.bridania.master.categories;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.model.Categories;
import com.bridania.master.model.ModelQueries;

import io.reactivex.Single;

import java.util.List;

public class CategoryListViewModel extends ViewModel {
    public Single<List<Categories>> getCategoryList(Database db) {
        return Single
            .fromCallable(() -> loadCategories(db));
    }

    private List loadCategories(Database db) throws Exception {
        return ModelQueries.getAllCategoriesWithParents(db);
    }
}
