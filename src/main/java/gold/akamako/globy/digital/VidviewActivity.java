/*
 * Empty AppCompatActivity subclass; the tests use it only as an intent target.
 */
package gold.akamako.globy.digital;

import androidx.appcompat.app.AppCompatActivity;

public class VidviewActivity extends AppCompatActivity {
}
