package app.landscape.category;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.function.IntFunction;

/** An object that is parcelled whole, as a serializable; its CREATOR is a {@link SerialCreator}. */
public interface SerialParcelable extends Parcelable, Serializable {
    @Override
    default int describeContents() {
        return 0;
    }

    @Override
    default void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    /** Reads back an object that was parcelled whole, as a serializable. */
    final class SerialCreator<T> implements Parcelable.Creator<T> {
        private final IntFunction<T[]> arrays;

        SerialCreator(IntFunction<T[]> arrays) {
            this.arrays = arrays;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T createFromParcel(Parcel in) {
            return (T) in.readSerializable();
        }

        @Override
        public T[] newArray(int size) {
            return arrays.apply(size);
        }
    }
}
