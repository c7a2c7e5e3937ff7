// Replacement for RxBinding 2's RxSearchView (rxbinding-appcompat-v7), whose served artifact takes the old support-library SearchView; this one takes androidx.appcompat.widget.SearchView.
package com.jakewharton.rxbinding2.support.v7.widget;

import androidx.appcompat.widget.SearchView;

import io.reactivex.Observable;

public final class RxSearchView {

    private RxSearchView() {
    }

    /**
     * The view's query text: its current text on subscription, then the text after each change.
     * Subscribe on the main thread. The view's OnQueryTextListener is taken for the subscription
     * (so only the latest subscriber hears changes) and cleared on dispose.
     */
    public static Observable<CharSequence> queryTextChanges(final SearchView view) {
        // No main-thread check; RxBinding's errors when subscribed off the main thread.
        return Observable.create(emitter -> {
            emitter.onNext(view.getQuery());
            view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(newText);
                    }
                    return true;
                }
            });
            emitter.setCancellable(() -> view.setOnQueryTextListener(null));
        });
    }
}
