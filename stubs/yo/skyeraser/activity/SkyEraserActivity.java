/*
 * Stand-in for the photo landscape editor (the sky eraser), a program of its own that this app
 * starts by intent for a result. The stand-in shows one Save button. On a new photo
 * (ACTION_OPEN_NEW_PHOTO) a save does the plain part of the editor's save: it writes a landscape
 * file, a zip of manifest.json and the photo, into the user's landscape folder, puts its info into
 * LandscapeInfoCollection and returns that file's address; on a landscape it returns that landscape,
 * changed. Back returns RESULT_CANCELED, as any activity's back does.
 */
package yo.skyeraser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import showcase.viewitem.AuthorLandscapeRepository;
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask;

public class SkyEraserActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button save = new Button(this);
        save.setId(yo.app.R.id.save);
        save.setText("Save");
        save.setOnClickListener(view -> save());
        setContentView(save);
    }

    private void save() {
        Uri landscape = getIntent().getData();
        if ("yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO".equals(getIntent().getAction())) {
            try {
                landscape = saveNewLandscape(landscape);
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        setResult(RESULT_OK, new Intent().setData(landscape)
                .putExtra("extra_has_changes", true).putExtra("param_landscape_updated", true));
        finish();
    }

    /** Writes the photo as a new landscape file of the user's and gives its address. */
    private Uri saveNewLandscape(Uri photo) throws IOException {
        File folder = AuthorLandscapeRepository.companion.getFolder();
        folder.mkdirs();
        // Named after the photo: hills.png makes hills.yla, or hills 2.yla when that one exists.
        String name = String.valueOf(photo.getLastPathSegment());
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        File file = new File(folder, title + ".yla");
        for (int n = 2; file.exists(); n++) {
            file = new File(folder, title + " " + n + ".yla");
        }
        try (InputStream in = getContentResolver().openInputStream(photo);
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("photo" + name.substring(title.length())));
            in.transferTo(zip);
        }
        LandscapeManifestLoadTask load = new LandscapeManifestLoadTask(Uri.fromFile(file).toString());
        load.doRun();
        load.getInfo().setTimestamp(file.lastModified());
        return Uri.fromFile(file);
    }
}
