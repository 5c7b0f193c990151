/*
 * Empty AppCompatActivity subclass with no fields, methods or behaviour of its own.
 */
package gold.akamako.globy.digital;

import androidx.appcompat.app.AppCompatActivity;

public class PharmaActivity extends AppCompatActivity {
}
