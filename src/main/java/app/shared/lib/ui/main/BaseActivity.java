package app.shared.lib.ui.main;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import com.mivinex.merlin.R;

import java.util.Locale;

/**
 * Base of the app's activities. Before any resource is loaded it applies the language stored by
 * setLanguage ("languageCode"); the night mode set through AppCompatDelegate is applied by
 * AppCompatActivity when the activity is created.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String languageCode = base.getSharedPreferences(base.getString(R.string.lang_pref_name), MODE_PRIVATE)
                .getString("languageCode", null);
        if (languageCode != null) {
            Configuration configuration = new Configuration();
            configuration.setLocale(Locale.forLanguageTag(languageCode));
            applyOverrideConfiguration(configuration);
        }
    }
}
