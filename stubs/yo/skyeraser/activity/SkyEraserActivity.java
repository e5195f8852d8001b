/*
 * Stand-in for the photo landscape editor (the sky eraser), a program of its own that this app
 * starts by intent for a result. The stand-in opens and shows nothing; the app's requests to it are
 * recorded by the system.
 */
package yo.skyeraser.activity;

import androidx.appcompat.app.AppCompatActivity;

public class SkyEraserActivity extends AppCompatActivity {
}
