package app.landscape.category;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.function.IntFunction;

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
