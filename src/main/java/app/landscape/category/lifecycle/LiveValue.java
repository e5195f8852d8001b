package app.landscape.category.lifecycle;

import androidx.lifecycle.MutableLiveData;

/** A value that screens observe. */
public class LiveValue<T> extends MutableLiveData<T> {
}
