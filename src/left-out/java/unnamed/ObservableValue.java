/*
 * Holds one value and calls notifyChange whenever set receives a different reference. Both other
 * constructors leave the value null.
 */
package unnamed;

import java.io.Serializable;

public class ObservableValue<T> extends ObservableBase implements Serializable {

    public static final long serialVersionUID = 1L;
    public T mValue;

    public ObservableValue(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        // Compares references, not equals, so an equal but distinct object still notifies.
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }

    public ObservableValue() {
    }

    public ObservableValue(ObservableDependency... dependencies) {
        super(dependencies);
    }
}
