/*
 * Stand-in for the photo landscape editor (the sky eraser), a program of its own that this app
 * starts by intent for a result. The stand-in shows one Save button: a save returns the landscape
 * that it was opened with, changed; back returns RESULT_CANCELED, as any activity's back does.
 */
package yo.skyeraser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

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
        setResult(RESULT_OK, new Intent().setData(getIntent().getData())
                .putExtra("extra_has_changes", true).putExtra("param_landscape_updated", true));
        finish();
    }
}
