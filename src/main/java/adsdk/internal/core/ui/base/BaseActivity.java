package adsdk.internal.core.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
