/*
 * Activities that extend this close when the up arrow is tapped; returning true marks the
 * navigation as handled.
 */
package adsdk.internal.core.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's screens: the up arrow closes the screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
