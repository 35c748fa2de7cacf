/*
 * Counts with an AtomicInteger, so updates from several threads are not lost, and can push each
 * new value to java.util.Observer listeners held in an ObservableList. Each mutator takes a notify
 * flag; when it is false, observers are not told of the change.
 */
package app.alarm;

import com.selsatec.android.ObservableList;

import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

public class ObservableCounter {
    private final AtomicInteger count = new AtomicInteger(0);
    private final ObservableList observers;

    public ObservableCounter() {
        observers = new ObservableList();
    }

    public void addObserver(Observer observer) {
        observers.addObserver(observer);
    }

    public int addToCount(int value, boolean notify) {
        int newValue = count.addAndGet(value);

        if (notify) {
            observers.notifyObservers(newValue);
        }

        return newValue;
    }

    public void reset(boolean notify) {
        setCount(0, notify);
    }

    public int getCount() {
        // Negative values are reported as 0 here, while addToCount and increment return the raw
        // value. At -2, getCount gives 0 but increment gives -1.
        int count = this.count.get();
        if (count < 0) {
            count = 0;
        }

        return count;
    }

    public int increment(boolean notify) {
        int newValue = count.incrementAndGet();

        if (notify) {
            observers.notifyObservers(newValue);
        }

        return newValue;
    }

    public void removeObserver(Observer observer) {
        observers.removeObserver(observer);
    }

    public void setCount(int value, boolean notify) {
        count.set(value);

        if (notify) {
            observers.notifyObservers(value);
        }
    }
}
