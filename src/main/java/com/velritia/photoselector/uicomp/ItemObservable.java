/*
 * Keeps observers, each added at most once, and calls each with a change code and data when a
 * subclass reports a change.
 */
package com.velritia.photoselector.uicomp;

import java.util.ArrayList;
import java.util.List;

/**
 * An item that tells its observers when it changes (what: the kind of change).
 */
public class ItemObservable {

    public interface Observer {
        void onItemChanged(int what, Object data);
    }

    private final List<Observer> observers = new ArrayList<>();

    public void addObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    protected void notifyChanged(int what, Object data) {
        // Iterating over a copy lets an observer add or remove observers, itself included, during
        // its callback.
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onItemChanged(what, data);
        }
    }
}
