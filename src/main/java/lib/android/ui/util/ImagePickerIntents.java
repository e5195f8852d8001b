package lib.android.ui.util;

import android.content.Intent;

/** Intents that pick a file or a storage folder. */
public final class ImagePickerIntents {
    private ImagePickerIntents() {
    }

    /** Picks a file (a landscape or an image). */
    public static Intent createIntent() {
        return new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    /** Picks a storage folder (a document tree), which is how the storage requests read their result. */
    public static Intent createPhotoIntent() {
        return new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    }
}
